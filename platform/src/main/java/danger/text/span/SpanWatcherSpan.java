package danger.text.span;

/**
 * A span that is told when spans near it are set, moved or removed.
 */
public interface SpanWatcherSpan {
    /** The type key to look up span watcher spans with. */
    public static final Class SPAN_WATCHER_SPAN_TYPE = SpanWatcherSpan.class;

    /**
     * The span has been attached to [start, end).
     */
    public void spanAdded(Spannable text, Object span, int start, int end, int flags);

    /**
     * The span has moved from [start, end) to [nextStart, nextEnd), or its
     * flags have changed.
     */
    public void spanChanged(Spannable text, Object span, int start, int end, int flags,
			    int nextStart, int nextEnd, int nextFlags);

    /**
     * The span, which covered [start, end), has been removed.
     */
    public void spanRemoved(Spannable text, Object span, int start, int end, int flags);
}
