package danger.text.span;

/**
 * A sequence of characters with markup objects (spans) attached to ranges
 * of it.  The text and the spans can be read but not changed through this
 * interface; see {@link Spannable} for that.
 * <p>
 * A span kind is a Class: a lookup with a kind returns only the spans that
 * are instances of it, and a null kind matches every span.
 */
public interface Spanned extends CharSequence {

    /**
     * Returns the offset where the span starts, or -1 if it is not attached
     * to this text.
     */
    public int getSpanStart(Object span);

    /**
     * Returns the offset one past the end of the span, or -1 if it is not
     * attached to this text.
     */
    public int getSpanEnd(Object span);

    /**
     * Returns the flags the span was set with, or 0 if it is not attached
     * to this text.
     */
    public int getSpanFlags(Object span);

    /**
     * Returns the first offset after start and before limit where a span of
     * the given kind starts or ends, or limit if there is none.
     */
    public int nextSpanTransition(int start, int limit, Class kind);

    /**
     * Returns the spans of the given kind that end after start and begin
     * before end, or null if there are none.
     */
    public Object[] getSpansOverlapping(int start, int end, Class kind);

    /**
     * Returns all spans of the given kind, or null if there are none.
     */
    public Object[] getAllSpans(Class kind);
}
