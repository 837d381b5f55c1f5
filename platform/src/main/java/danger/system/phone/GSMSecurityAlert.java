/*
 * Text-input alert for PIN or PUK entry whose OK button stays disabled until at least
 * GSMSecurity.PIN_MIN_DIGIT characters are typed. create loads the alert from system resources
 * through GSMFactory, so a view whose class name ends in GSMSecurityAlert is built as this class.
 * onDecoded then finds the button and field and attaches a watcher that rechecks the length on
 * each change.
 */
package danger.system.phone;

import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.text.span.Spanned;
import danger.text.span.TextWatcherSpan;
import danger.ui.Button;
import danger.ui.Factory;
import danger.ui.TextField;
import danger.ui.TextInputAlertWindow;
import danger.ui.View;

class GSMSecurityAlert extends TextInputAlertWindow
{
    static class GSMFactory extends Factory
    {
        public View createView(String className)
        {
            // Matches on the suffix, so any package prefix before the class name works.
            if (className.endsWith("GSMSecurityAlert"))
                return new GSMSecurityAlert();

            return super.createView(className);
        }
    }

    public static TextInputAlertWindow create(int id, Listener listener)
    {
        ResourceDatabase rdb = ResourceDatabase.getSystemResources();
        return rdb.getTextInputAlert(id, listener, new GSMFactory());
    }

    public GSMSecurityAlert()
    {
        setGSMPINPUKMode(true);
        setWindowStyle(3);
    }

    private final void enableButtons()
    {
        // E.g. 3 characters disable OK and 4 enable it.
        if (mTextField.length() < GSMSecurity.PIN_MIN_DIGIT)
            mButton.disable();
        else
            mButton.enable();
    }

    public void onDecoded()
    {
        // 1: OK button, 2: input field
        mButton = (Button)getDescendantWithID(1);
        mTextField = (TextField)getDescendantWithID(2);

        // The watcher is attached only after mButton is set, because each change calls
        // enableButtons, which uses it.
        mTextField.setSpan(new TextChangedHandler(), 0, mTextField.length(), 2);

        // Sets the starting state, which is disabled while the field is shorter than the minimum.
        enableButtons();
    }

    private class TextChangedHandler implements TextWatcherSpan
    {
        public void textWillChange(Spanned what, int start, int length)
        {
        }

        public void textChanged(Spanned what, int start, int before, int coming)
        {
            enableButtons();
        }

        public void afterTextChanged(Spanned what)
        {
        }
    }

    private Button mButton;
    private TextField mTextField;
}
