package danger.ui;

import danger.util.TextBuffer;

/**
 * An editable, multi-line text box: the concrete class at the end of the
 * {@link Editor} layers (filters, keyboard editing, clipboard, undo, input
 * methods and auto-text).
 */
public class EditText extends Editor.AutoText {
    /** The meta key (shift, alt or caps lock) now latched; -1 for none. */
    private static int sActiveMetaKey = -1;

    public EditText() {
        this(null);
    }

    public EditText(String inLabel) {
        this(inLabel, true, true);
    }

    public EditText(String inLabel, boolean inAutoText, boolean inAutoCap) {
        super(inLabel, inAutoText, inAutoCap, new TextBuffer());
    }

    /**
     * The meta key that the keyboard has latched for the next key press, as
     * the event manager reported it (-1 when none is).
     */
    public static int getActiveMetaKey() {
        return sActiveMetaKey;
    }

    /** Called by the event manager when a meta key latches or is released. */
    public static void setActiveMetaKey(int inMetaKey) {
        sActiveMetaKey = inMetaKey;
    }

    /**
     * Sizes the box so that inNumChars average characters fit in one line.
     */
    public void setNumDisplayChars(int inNumChars) {
        setTextAreaWidthFor(getFont().charWidth('0') * inNumChars);
    }

    /**
     * Sizes the box so that inSample just fits in one line.
     */
    public void setTextWidth(String inSample) {
        setTextAreaWidthFor(getFont().getWidth(inSample));
    }

    private void setTextAreaWidthFor(int inTextWidth) {
        setWidth(inTextWidth + getLeftBorder() + getRightBorder());
    }
}
