package danger.text.span;

/**
 * The shared storage of {@link SpannedString} and {@link SpannableString}:
 * an unchanging String and the spans attached to it.
 * <p>
 * Spans are kept in the order they were first set; each has a start, an
 * end and flags.
 */
abstract class SpannableStringInternal implements CharSequence, Spanned {
    String mString;
    int mLength;

    private Object[] mSpans;
    private int[] mSpanStarts;
    private int[] mSpanEnds;
    private int[] mSpanFlags;
    private int mSpanCount;

    SpannableStringInternal() {
    }

    /**
     * Copies the characters in [start, end) of source and, if source is
     * Spanned, the spans that overlap that range, clipped to it and moved
     * to the new offsets.  A span that only touches the range is left out
     * unless it is empty.  A {@link MutableSpan} is copied by its clone, so
     * the copy does not share its state with the source.  Text and span
     * watchers watch the source itself and are not copied.
     */
    final void init(CharSequence source, int start, int end) {
	if (source instanceof String) {
	    mString = ((String) source).substring(start, end);
	} else {
	    StringBuffer sb = new StringBuffer(end - start);
	    for (int i = start; i < end; i++) {
		sb.append(source.charAt(i));
	    }
	    mString = sb.toString();
	}
	mLength = end - start;

	if (!(source instanceof Spanned)) {
	    return;
	}

	Spanned sp = (Spanned) source;
	Object[] spans = sp.getAllSpans(null);
	if (spans == null) {
	    return;
	}

	for (int i = 0; i < spans.length; i++) {
	    Object o = spans[i];
	    if (o instanceof TextWatcherSpan || o instanceof SpanWatcherSpan) {
		continue;
	    }
	    int st = sp.getSpanStart(o);
	    int en = sp.getSpanEnd(o);
	    int fl = sp.getSpanFlags(o);

	    if (st == en) {
		if (st < start || st > end) {
		    continue;
		}
	    } else if (en <= start || st >= end) {
		continue;
	    }

	    if (st < start) {
		st = start;
	    }
	    if (en > end) {
		en = end;
	    }

	    if (o instanceof MutableSpan) {
		o = ((MutableSpan) o).clone();
	    }
	    setSpanInternal(o, st - start, en - start, fl);
	}
    }

    /**
     * Moves every span by delta characters, as after text was put in front
     * of the string.
     */
    final void adjustSpansBy(int delta) {
	for (int i = 0; i < mSpanCount; i++) {
	    mSpanStarts[i] += delta;
	    mSpanEnds[i] += delta;
	}
    }

    /**
     * Attaches the span to [start, end), or moves it there, without telling
     * any watcher.
     */
    final void setSpanInternal(Object what, int start, int end, int flags) {
	StandardSpannable.boundsCheck(what, start, end, flags, mLength);

	int i = indexOf(what);
	if (i < 0) {
	    if (mSpans == null) {
		mSpans = new Object[4];
		mSpanStarts = new int[4];
		mSpanEnds = new int[4];
		mSpanFlags = new int[4];
	    } else if (mSpanCount == mSpans.length) {
		int n = mSpanCount * 2;
		Object[] spans = new Object[n];
		int[] starts = new int[n];
		int[] ends = new int[n];
		int[] flagsa = new int[n];
		System.arraycopy(mSpans, 0, spans, 0, mSpanCount);
		System.arraycopy(mSpanStarts, 0, starts, 0, mSpanCount);
		System.arraycopy(mSpanEnds, 0, ends, 0, mSpanCount);
		System.arraycopy(mSpanFlags, 0, flagsa, 0, mSpanCount);
		mSpans = spans;
		mSpanStarts = starts;
		mSpanEnds = ends;
		mSpanFlags = flagsa;
	    }
	    i = mSpanCount++;
	    mSpans[i] = what;
	}

	mSpanStarts[i] = start;
	mSpanEnds[i] = end;
	mSpanFlags[i] = flags;
    }

    /**
     * Detaches the span without telling any watcher.
     */
    void removeSpan(Object what) {
	int i = indexOf(what);
	if (i < 0) {
	    return;
	}

	int move = mSpanCount - (i + 1);
	System.arraycopy(mSpans, i + 1, mSpans, i, move);
	System.arraycopy(mSpanStarts, i + 1, mSpanStarts, i, move);
	System.arraycopy(mSpanEnds, i + 1, mSpanEnds, i, move);
	System.arraycopy(mSpanFlags, i + 1, mSpanFlags, i, move);
	mSpanCount--;
	mSpans[mSpanCount] = null;
    }

    private final int indexOf(Object what) {
	for (int i = 0; i < mSpanCount; i++) {
	    if (mSpans[i] == what) {
		return i;
	    }
	}
	return -1;
    }

    public int getSpanStart(Object what) {
	int i = indexOf(what);
	return (i < 0) ? -1 : mSpanStarts[i];
    }

    public int getSpanEnd(Object what) {
	int i = indexOf(what);
	return (i < 0) ? -1 : mSpanEnds[i];
    }

    public int getSpanFlags(Object what) {
	int i = indexOf(what);
	return (i < 0) ? 0 : mSpanFlags[i];
    }

    public int nextSpanTransition(int start, int limit, Class kind) {
	for (int i = 0; i < mSpanCount; i++) {
	    if (kind != null && !kind.isInstance(mSpans[i])) {
		continue;
	    }
	    int st = mSpanStarts[i];
	    int en = mSpanEnds[i];
	    if (st > start && st < limit) {
		limit = st;
	    }
	    if (en > start && en < limit) {
		limit = en;
	    }
	}
	return limit;
    }

    public Object[] getSpansOverlapping(int start, int end, Class kind) {
	int count = 0;
	for (int i = 0; i < mSpanCount; i++) {
	    if (mSpanEnds[i] > start && mSpanStarts[i] < end
		&& (kind == null || kind.isInstance(mSpans[i]))) {
		count++;
	    }
	}
	if (count == 0) {
	    return null;
	}

	Object[] ret = new Object[count];
	int j = 0;
	for (int i = 0; i < mSpanCount; i++) {
	    if (mSpanEnds[i] > start && mSpanStarts[i] < end
		&& (kind == null || kind.isInstance(mSpans[i]))) {
		ret[j++] = mSpans[i];
	    }
	}
	return ret;
    }

    public Object[] getAllSpans(Class kind) {
	// every span overlaps the widest range
	return getSpansOverlapping(Integer.MIN_VALUE, Integer.MAX_VALUE, kind);
    }

    public final int length() {
	return mLength;
    }

    public final char charAt(int index) {
	return mString.charAt(index);
    }

    /**
     * Returns a copy of [start, end) with the spans that overlap it.
     */
    public CharSequence subSequence(int start, int end) {
	return new SpannedString(this, start, end);
    }

    public final String toString() {
	return mString;
    }
}
