package danger.text.span;

/**
 * Helpers that order spans for drawing and notification.
 */
public final class SpanUtils {
    private SpanUtils() {
    }

    /**
     * Sorts spans of text in place by their start, and spans that start
     * together by their end, the longer first, so that a span comes before
     * the spans nested in it.  Spans that compare equal keep their order.
     * A null array is left alone.
     */
    public static void sortSpans(Spanned text, Object[] spans) {
	if (spans == null) {
	    return;
	}

	int n = spans.length;
	int[] starts = new int[n];
	int[] ends = new int[n];

	for (int i = 0; i < n; i++) {
	    starts[i] = text.getSpanStart(spans[i]);
	    ends[i] = text.getSpanEnd(spans[i]);
	}

	// Insertion sort: the arrays are short, and it keeps equal spans in
	// their order.
	for (int i = 1; i < n; i++) {
	    Object o = spans[i];
	    int s = starts[i];
	    int e = ends[i];
	    int j = i - 1;

	    while (j >= 0 && (starts[j] > s || (starts[j] == s && ends[j] < e))) {
		spans[j + 1] = spans[j];
		starts[j + 1] = starts[j];
		ends[j + 1] = ends[j];
		j--;
	    }
	    spans[j + 1] = o;
	    starts[j + 1] = s;
	    ends[j + 1] = e;
	}
    }

    /**
     * Sorts the paragraph spans of a line so that outer paragraphs come
     * before the ones nested in them; their margins then build from the
     * outside in.
     */
    public static void sortRulers(Spanned text, Object[] rulers) {
	sortSpans(text, rulers);
    }
}
