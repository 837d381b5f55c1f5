package danger.ui;

import danger.util.TextBuffer;

/**
 * A selectable text box whose text is an editable {@link TextBuffer}. The
 * buffer is kept for the box's whole life: setting the text replaces the
 * buffer's contents in place, so the spans that the editing layers
 * ({@link Editor}) keep on it, such as the undo record and the selection
 * markers, stay attached.
 */
public abstract class MutableTextBox extends SelectTextBox {
    /** Text width in columns and tab stop of a new box, as for SelectTextBox. */
    private static final int DEFAULT_COLUMNS = 13;
    private static final int DEFAULT_TAB = 20;

    MutableTextBox(String label, TextBuffer buffer) {
        super(label, buffer, Font.findSystemFont(), DEFAULT_COLUMNS, DEFAULT_TAB);
        setAcceptFocus(true);
    }

    public void setText(String inText) {
        setText((CharSequence) inText);
    }

    /**
     * Replaces the whole text; the insertion point moves to the end.
     */
    public void setText(CharSequence inText) {
        if (inText == null) {
            inText = "";
        }
        TextBuffer tb = (TextBuffer) getContents();
        synchronized (tb) {
            tb.clear();
            tb.insert(inText);
        }
        setInsertionPoint(tb.length());
    }

    /** Removes all the text, as an edit of the buffer. */
    public void clear() {
        TextBuffer tb = (TextBuffer) getContents();
        synchronized (tb) {
            tb.clear();
        }
        setInsertionPoint(0);
    }
}
