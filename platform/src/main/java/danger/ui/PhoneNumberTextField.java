package danger.ui;

/**
 * A one-line field for phone numbers: no auto-text or auto-capitalization,
 * and the keys type through the phone overlay so the number row is at hand.
 */
public class PhoneNumberTextField extends TextField {
    public PhoneNumberTextField() {
        this(null);
    }

    public PhoneNumberTextField(String inLabel) {
        super(inLabel, false, false);
        setUseOverlay(true);
    }
}
