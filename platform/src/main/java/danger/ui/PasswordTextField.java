/*
 * Keeps a separate display buffer that PasswordImpl updates on every text change, and returns that
 * buffer as the field's display text; it also offers no selection to grab.
 */
package danger.ui;

import danger.util.TextBuffer;

public class PasswordTextField extends TextField {

    protected void onTextChanged(int start, int oldLen, int newLen){

        // Either this method or getDisplayText may run first, so both create the buffer on demand.
        if (mDisplayText == null) {
            mDisplayText = new TextBuffer();
        }

        PasswordImpl.onTextChanged(mDisplayText, start, oldLen, newLen);

        super.onTextChanged(start, oldLen, newLen);
    }

    protected CharSequence getDisplayText(){
        if (mDisplayText == null)
            mDisplayText = new TextBuffer ();
        return mDisplayText;
    }
    /**
     * With null and false here, the selected text cannot be grabbed.
     */
    public CharSequence grabSelectionSequence (){ return null; }
    public boolean canGrabSelection(){ return false; }

    /** Creates a new instance of PasswordTextField */
    public PasswordTextField() {
        this (null);
    }

    public PasswordTextField(String label){
        super (label);
    }

    private TextBuffer mDisplayText;
}
