package danger.ui;

import danger.app.Event;

/**
 * Types any Unicode character by its code: the user enters up to four
 * hexadecimal digits, and the character is inserted when the fourth digit
 * is typed or when return or space ends a shorter code. Backspace takes
 * back the last digit. Other keys are left to the text box.
 */
public class HexInputMethod extends InputMethod {
    private static final int MAX_DIGITS = 4;

    private int mCode;
    private int mNumDigits;

    public HexInputMethod(EditText inTarget) {
        super(inTarget);
    }

    public InputMethod createInstance(EditText inTarget) {
        return new HexInputMethod(inTarget);
    }

    public boolean eventKeyDown(char inKey, Event inEvent) {
        int digit = Character.digit(inKey, 16);
        if (digit >= 0) {
            mCode = (mCode << 4) | digit;
            if (++mNumDigits == MAX_DIGITS) {
                commit();
            }
            return true;
        }
        if (inKey == '\b' && mNumDigits > 0) {
            mCode >>= 4;
            mNumDigits--;
            return true;
        }
        if ((inKey == ' ' || inKey == '\r' || inKey == '\n') && mNumDigits > 0) {
            commit();
            return true;
        }
        return false;
    }

    public void done() {
        commit();
    }

    /** Inserts the character composed so far, if any, and starts afresh. */
    private void commit() {
        if (mNumDigits > 0 && mTarget != null) {
            mTarget.insertChar((char) mCode);
        }
        mCode = 0;
        mNumDigits = 0;
    }
}
