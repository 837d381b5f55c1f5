package danger.ui;

import danger.util.TextBuffer;

/**
 * A multi-line {@link EditText} that shows a mask character for each
 * character typed; the text can't be copied out as a selection.
 */
public class PasswordEditText extends EditText {
    private TextBuffer mDisplayText;

    public PasswordEditText() {
        this(null);
    }

    public PasswordEditText(String inLabel) {
        super(inLabel, false, false);
    }

    protected void onTextChanged(int start, int oldLen, int newLen) {
        PasswordImpl.onTextChanged(getMaskedText(), start, oldLen, newLen);
        super.onTextChanged(start, oldLen, newLen);
    }

    protected CharSequence getDisplayText() {
        return getMaskedText();
    }

    public CharSequence grabSelectionSequence() {
        return null;
    }

    public boolean canGrabSelection() {
        return false;
    }

    private TextBuffer getMaskedText() {
        if (mDisplayText == null) {
            mDisplayText = new TextBuffer();
        }
        return mDisplayText;
    }
}
