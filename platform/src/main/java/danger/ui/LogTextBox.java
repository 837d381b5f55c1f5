package danger.ui;

import danger.app.Event;
import danger.text.span.Spannable;
import danger.util.TextBuffer;
import danger.util.TextBufferLike;

/**
 * A vertically scrollable text box that displays text and links.
 * Text can be appended to the end of the text box.
 */
public class LogTextBox extends LinkTextBox implements Spannable {

    /**
     * Set the maximum number of characters the log can contain.  When
     * appending text increases past this limit, whole lines are removed
     * from the beginning.
     **/
    public void setLimit(int limit) {
        mLimit = limit;
        // Reports a zero-length change at offset 0, so the new limit takes effect without any text
        // being edited.
        onTextChanged(0, 0, 0);
    }

    /**
     * Get the log's maximum number of characters.
     **/
    public int getLimit() {
        return mLimit;
    }

    @Override
    public boolean eventShortcut(char inKey, Event event) {
        if (!isEnabled()) return false;
        // These two shortcut keys jump to the top and bottom. A disabled box handles no shortcuts
        // at all.
        if (inKey == Shortcut.PAGE_UP_BUTTON) {
            pageToHome();
            return true;
        } else if (inKey == Shortcut.PAGE_DOWN_BUTTON) {
            pageToEnd();
            return true;
        } else {
            return super.eventShortcut(inKey, event);
        }
    }

    /**
     * Overwrite the current text.  This is less efficient than appending
     * to the end of the text, and should be used only when needed.
     */
    public void setText(String s) {
        setText((CharSequence) s);
    }

    /**
     * Overwrite the current text.  This is less efficient than appending
     * to the end of the text, and should be used only when needed.
     */
    public void setText(CharSequence s) {
        // The lock is held across both clear and append, so anything else that locks the contents
        // never sees the log empty in between.
        synchronized (getContents()) {
            clear();
            append(s);
        }
    }

    /**
     * Remove all text from the log.
     */
    public void clear() {
        ((TextBufferLike)getContents()).clear();
        // Empty contents have nothing to scroll, so the view returns to the top.
        setVerticalScroll(0);
    }

    /**
     * Append text to the bottom of the log, and remove text from
     * the top if the limit is set and the log is full.
     * 
     * @param s characters to append
     */
    public void append(CharSequence s) {
        synchronized (getContents()) {
            TextBufferLike text = (TextBufferLike)getContents();
            // Text always goes at the end, wherever the caret was.
            text.setInsertionPoint(text.length());
            text.insert(s);
        }
    }

    // Implementation of Spannable interface, just forward the calls
    // to our internal TextBuffer
    public void setSpan(Object key, int start, int end, int flags) {
        ((Spannable)getContents()).setSpan(key, start, end, flags);
    }

    public void removeSpan(Object key) {
        ((Spannable)getContents()).removeSpan(key);
    }

    @Override
    public void afterTextChanged() {
        // The limit is applied first, so the base class handles the already-trimmed text.
        enforceLimit();
        super.afterTextChanged();
    }

    private final void enforceLimit() {
        // A limit of 0 or -1 means no trimming.
        if (mLimit > 0) {
            // Trim lines until the limit is met.  Try to trim to the next
            // newline if possible, otherwise just trim to the limit.
            synchronized (getContents()) {
                int len = length();
                if (len > mLimit) {
                    int oldv = getVerticalScroll();
                    int oldht = getTextHeight();
                    int skip = len - mLimit;
                    // The scan moves the cut forward until it sits just after a line break. With
                    // 120 chars and a limit of 100, it starts at 20; if char 24 is '\n', the cut
                    // moves to 25.
                    for (; skip < len; skip++) {
                        char c = charAt(skip - 1);
                        if (c == '\r' || c == '\n') {
                            break;
                        }
                    }
                    if (skip == len) {
                        skip = len - mLimit;
                    }
                    TextBufferLike text = (TextBufferLike)getContents();
                    text.setInsertionPoint(skip);
                    text.delete(skip);
                    // Shifts the scroll by the height removed above it, so the visible lines stay
                    // put. If more was removed than was scrolled, it clamps to the top.
                    int v = oldv + (getTextHeight() - oldht);
                    if (v < 0) {
                        setVerticalScroll(0);
                    } else {
                        setVerticalScroll(v);
                    }
                }
            }
        }
    }

    private int mLimit;

    public LogTextBox() {
        this(null, -1, new TextBuffer());
    }

    /**
     * @param title 
     * not used
     */
    public LogTextBox(String title) {
        this(title, -1, new TextBuffer());
    }

    /**
     * @param limit maximum character limit, or -1 for no limit
     */
    public LogTextBox(int limit) {
        this(null, limit, new TextBuffer());
    }

    /**
     * @param title 
     * not used
     * @param limit maximum character limit, or -1 for no limit
     * @param buffer TextBuffer instance to use as backing store
     */
    public LogTextBox(String title, int limit, TextBuffer buffer) {
        super(null, buffer, Font.findSystemFont(), 14, 20);
        mLimit = limit;
    }

}
