package danger.ui;

import danger.util.TextBuffer;

/**
 * Shared by the password text controls: they keep the typed text hidden by
 * drawing a second buffer that holds one mask character per typed one.
 */
final class PasswordImpl {
    /** Drawn in place of each typed character. */
    static final char MASK_CHAR = '*';

    private PasswordImpl() {
    }

    /**
     * Mirrors a change of the real text into the masked display text: the
     * oldLen characters at start were replaced by newLen new ones.
     */
    static void onTextChanged(TextBuffer display, int start, int oldLen, int newLen) {
        synchronized (display) {
            display.setInsertionPoint(start + oldLen);
            display.delete(oldLen);
            for (int i = 0; i < newLen; i++) {
                display.insertChar(MASK_CHAR);
            }
        }
    }
}
