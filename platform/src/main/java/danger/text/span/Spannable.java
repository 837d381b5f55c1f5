package danger.text.span;

/**
 * Text to which spans can be attached and from which they can be removed.
 * <p>
 * The flags of a span say how its ends react to text inserted at them:
 * bit 1 keeps inserts at the start outside the span, bit 2 takes inserts
 * at the end into it, and bit 4 marks a paragraph span, whose ends stay at
 * line starts.
 */
public interface Spannable extends Spanned {

    /**
     * Attaches the span to the range [start, end), or moves it there if it
     * is already attached.
     */
    public void setSpan(Object what, int start, int end, int flags);

    /**
     * Detaches the span.  Nothing happens if it is not attached.
     */
    public void removeSpan(Object what);
}
