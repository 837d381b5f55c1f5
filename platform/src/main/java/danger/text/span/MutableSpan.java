package danger.text.span;

/**
 * A span whose state can change after it is set.  When spanned text is
 * copied, a MutableSpan is copied by its clone, so that changing it later
 * does not change the copy.
 */
public interface MutableSpan {
    /** Returns a new span with the same state. */
    public Object clone();
}
