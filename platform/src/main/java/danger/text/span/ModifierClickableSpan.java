package danger.text.span;

import danger.app.Event;

/**
 * A clickable span that also handles clicks made with modifier keys held.
 */
public interface ModifierClickableSpan extends ClickableSpan {
    /**
     * Handles a click on the span in text; event holds the modifiers.
     * Returns true if the click was handled.
     */
    public boolean click(Spanned text, Event event);
}
