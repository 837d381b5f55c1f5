package danger.text.span;

import danger.ui.Menu;

/**
 * A span that does something when the user clicks on its text, such as a
 * link.
 */
public interface ClickableSpan {
    /** The type key to look up clickable spans with. */
    public static final Class CLICKABLE_SPAN_TYPE = ClickableSpan.class;

    /**
     * Handles a click on the span in text, and returns true if the click
     * was handled.
     */
    public boolean click(Spanned text);

    /**
     * Returns the context menu for the span in text, or null if it has
     * none.
     */
    public Menu getContextMenu(Spanned text);
}
