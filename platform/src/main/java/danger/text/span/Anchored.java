package danger.text.span;

/**
 * Text, or a view of text, that can move to a named {@link AnchorSpan}.
 */
public interface Anchored {
    /**
     * Moves to the anchor with the given name, and returns true if it was
     * found.
     */
    public boolean moveToAnchor(String name);
}
