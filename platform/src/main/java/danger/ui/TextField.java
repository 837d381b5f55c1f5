package danger.ui;

import danger.util.TextInputFilter;

/**
 * A one-line {@link EditText}: line breaks are filtered out of the input.
 */
public class TextField extends EditText {
    public TextField() {
        this(null);
    }

    public TextField(String inLabel) {
        this(inLabel, true, true);
    }

    public TextField(String inLabel, boolean inAutoText, boolean inAutoCap) {
        super(inLabel, inAutoText, inAutoCap);
        setInputFilter(TextInputFilter.newNewlineFilter());
    }
}
