package danger.text.span;

/**
   Helper methods for Spannable implementations: bounds checking of spans,
   adjustment of spans before a deletion, and notification of the text and
   span watchers attached to the text.
 */
public class StandardSpannable {

    /**
       This helper method checks the arguments passed into setSpan(),
       throwing a RuntimeException if they are invalid.
     */
    public static void boundsCheck(Object what, int start, int end, int flags, int len) {
	// Bit 1 marks a span as exclusive at its start and bit 2 as extending at its end; the deletion
	// and notification code below tests the same bits.
	boolean starts_after = ((flags & 1) != 0);
	boolean ends_after = ((flags & 2) != 0);
	
	if (start > end) {
	    throw new RuntimeException("setSpan(" + what + "): " + start + " > " + end);
	}

	// A zero-length span that is exclusive at its start but does not extend at its end is
	// rejected, e.g. start = end = 3 with flags 1.
	if (start == end && starts_after && !ends_after) {
	    throw new RuntimeException("setSpan(" + what + "): zero-length exclusive span at " +
				       start);
	}

	// start == len is allowed so a span may sit at the very end of the text; the earlier check
	// already ensures start <= end.
	if (start < 0 || end < 0 || start > len || end > len) {
	    throw new RuntimeException("setSpan(" + what + "): bounds violation " +
				       start + " to " + end +
				       " len " + len);
	}
    }

    /**
       Returns the span watchers that overlap either of the two ranges, or that
       start or end at the position of a zero-length range, or null if there
       are none.
     */
    private final static Object[] getSpanChangeNotifiers(Spannable text, int ostart, int oend,
							 int nstart, int nend) {
	int min = (ostart < nstart) ? ostart : nstart;
	int max = (oend > nend) ? oend : nend;

	// The range is widened by one on each side so that watchers only touching either range are
	// fetched too. For example, old 5..8 and new 10..12 query 4..13, and the loop below drops the
	// extras.
	Object[] r = text.getSpansOverlapping(min-1, max+1, SpanWatcherSpan.SPAN_WATCHER_SPAN_TYPE);
	if (r == null) {
	    return null;
	}
	int count = r.length;

	for (int i = 0; i < r.length; i++) {
	    int st = text.getSpanStart(r[i]);
	    int en = text.getSpanEnd(r[i]);

	    /*
	      Keep span if it overlaps either range or touches a zero-length range.
	    */
	    if ((en > ostart && st < oend) ||
		(en > nstart && st < nend) ||
                (ostart == st && oend == st) ||
                (ostart == en && oend == en) ||
		(nstart == st && nend == st) ||
                (nstart == en && nend == en)) {
		continue;
	    }

	    // Entries are nulled in place and compacted afterwards, so a new array is built only when
	    // something was dropped.
	    r[i] = null;
	    count--;
	}

	if (count == 0) {
	    return null;
	}

	if (count != r.length) {
	    Object[] newr = new Object[count];
	    int j = 0;
	    
	    // i counts copied entries and j scans r; the loop ends once count live entries have been
	    // copied.
	    for (int i = 0; i < count; j++) {
		if (r[j] != null) {
		    newr[i++] = r[j];
		}
	    }
	    r = newr;
	}

	return r;
    }

    /**
       Returns the text watchers affected by a change of before characters
       at offset, or null if there are none.
     */
    private final static Object[] getTextChangeNotifiers(Spanned text, int offset, int before) {
	// This uses the same one-character margin: offset 5 with before 3 queries 4..9, and each
	// span's flags then decide.
	int min = offset - 1;
	int max = offset + before + 1;

	Object[] r = text.getSpansOverlapping(min, max, TextWatcherSpan.TEXT_WATCHER_SPAN_TYPE);
	if (r == null) {
	    return null;
	}
	int count = r.length;

	for (int i = 0; i < r.length; i++) {
	    Object what = r[i];
	    int where = text.getSpanEnd(what);

	    if (where < offset) {
		/*
		  Span ends to the left of the change point (the range of the change).
		*/
		r[i] = null;
		count--;

		continue;
	    }
	    // A span ending exactly at the change point is notified only when it extends at its end
	    // (bit 2).
	    if (where == offset) {
		int flags = text.getSpanFlags(what);
		if ((flags & 2) == 0) {
		    /*
		      The span ends at offset and does not extend at its end,
		      so don't notify it.
		    */
		    r[i] = null;
		    count--;

		    continue;
		}
	    }

	    where = text.getSpanStart(what);

	    if (where > offset + before) {
		/*
		  Span starts to the right of the change point (after the range of the change).
		*/
		r[i] = null;
		count--;

		continue;
	    }
	    // A span starting exactly at the end of the changed range is skipped when it is exclusive
	    // at its start (bit 1).
	    if (where == offset + before) {
		int flags = text.getSpanFlags(what);
		if ((flags & 1) != 0) {
		    /*
		      The span starts at offset + before and is exclusive at its start,
		      so don't notify it.
		    */
		    r[i] = null;
		    count--;

		    continue;
		}
	    }
	}

	if (count == 0) {
	    return null;
	}

	if (count != r.length) {
	    Object[] newr = new Object[count];
	    int j = 0;
	    
	    for (int i = 0; i < count; j++) {
		if (r[j] != null) {
		    newr[i++] = r[j];
		}
	    }
	    r = newr;
	}

	return r;

    }

    private StandardSpannable() {
    }

    /**
       Called before the characters in [offset, offset + before) are deleted.
       Removes spans lying entirely inside the deleted range when they are
       flagged 8 or are exclusive at the start only, and moves the ends of
       paragraph spans (flag 4) that fall inside the range to a line start,
       removing those left empty.
     */
    public static final void alterSpansBeforeDeletion(Spannable text, int offset, int before) {
	// The extra character also takes in spans that begin right after the deleted range.
	Object[] spans = text.getSpansOverlapping(offset, offset + before + 1, null);
	if (spans == null) {
	    return;
	}

	int j;
	int len = text.length();
	int s, os;
	int e, oe;
	int flags;

	back:
	for (j = spans.length - 1; j >= 0; j--) {
	    flags = text.getSpanFlags(spans[j]);

	    /*
	      Remove spans lying entirely inside the deleted range.
	    */
	    if ((flags & 8) != 0 ||
		((flags & 1) != 0 &&
		 (flags & 2) == 0)) {
		s = text.getSpanStart(spans[j]);
		e = text.getSpanEnd(spans[j]);

		// Only spans wholly inside the deleted range are removed here. Others fall through to the
		// paragraph handling.
		if (s >= offset && e <= offset + before) {
		    text.removeSpan(spans[j]);
		    spans[j] = null;
		    continue;
		}
	    }
	    
	    /*
	      Move the ends of paragraph spans out of the deleted range.
	     */
	    if ((flags & 4) != 0) {
		os = text.getSpanStart(spans[j]);
		s = os;

		// A paragraph start whose preceding character is deleted moves forward to just after the
		// next newline or carriage return, or to the end of the text. Position offset + before is
		// tested against charAt(offset - 1), the character that will precede it once the range is
		// gone. For example, offset 10 and before 5 start the scan at 15 and look at charAt(9).
		if (s - 1 >= offset && s - 1 < offset + before) {
		    for (s = offset + before; s < len; s++) {
			int k = s;
			if (s == offset + before) {
			    k = offset;
			}

			if (k == 0) {
			    break;
			}

			char c = text.charAt(k-1);
			if (c == '\n' || c == '\r') {
			    break;
			}
		    }
		}
		
		oe = text.getSpanEnd(spans[j]);
		e = oe;

		// The end is moved by the same rule as the start.
		if (e - 1 >= offset && e - 1 < offset + before) {
		    for (e = offset + before; e < len; e++) {
			int k = e;
			if (e == offset + before) {
			    k = offset;
			}

			if (k == 0) {
			    break;
			}

			char c = text.charAt(k-1);
			if (c == '\n' || c == '\r') {
			    break;
			}
		    }
		}

		// A paragraph span collapsed to zero length is removed. It is kept only when the deletion
		// empties the text, or when it sits at the end of the text at position 0 or right after a
		// line break.
		if (s == e) {
		    int k = s;
		    if (s == offset + before) {
			k = offset;
		    }

		    if (len - before != 0 && (s != len ||
					      (k != 0 && text.charAt(k-1) != '\n' &&
					       text.charAt(k-1) != '\r'))) {
			text.removeSpan(spans[j]);
			continue;
		    }
		}

		// Paragraph spans get flag 4. Flag 6 (4 plus 2) goes to a span that ends at the end of
		// text not finishing with a line break, so that it also extends at its end.
		int nf = 4;
		if (e == len && e != 0 && (text.charAt(e-1) != '\n' && text.charAt(e-1) != '\r')) {
		    nf = 6;
		}

		// A position that stopped at offset + before is put back to its original value.
		if (s == offset + before) {
		    s = os;
		}
		if (e == offset + before) {
		    e = oe;
		}
		// Nothing is set when position and flags are unchanged.
		if (os == s && oe == e && flags == nf) {
		    continue back;
		}
		if (e == len) {
		    text.setSpan(spans[j], s, e, nf);
		} else {
		text.setSpan(spans[j], s, e, nf);
		}
	    }
	}
    }

    /**
       Notifies the text watchers affected by a change of before characters
       at offset using textWillChange(), in reverse order, and returns the
       state to pass to notifyTextChanged() and notifyAfterTextChanged(),
       or null if no watcher is affected.
     */
    public static final Object notifyTextWillChange(Spanned text, int offset, int before) {
	Object[] r = getTextChangeNotifiers(text, offset, before);
	if (r == null) {
	    return null;
	}

	// Watchers are sorted and then called from last to first. TextChange keeps this array, so the
	// later callbacks run in the same order.
	SpanUtils.sortSpans(text, r);

	for (int j = r.length - 1; j >= 0; j--) {
	    // A failing watcher is logged and does not stop the rest from being notified.
	    try {
		((TextWatcherSpan) r[j]).textWillChange(text, offset, before);
	    } catch (Throwable t) {
		t.printStackTrace();
	    }
	}

	// offset and before are stored so textChanged() and afterTextChanged() get the same values
	// that textWillChange() got.
	return new TextChange(text, r, offset, before);
    }

    /**
       Notifies the watchers collected by notifyTextWillChange() using
       textChanged(), in reverse order.
     */
    public static final void notifyTextChanged(Object s, int after) {
	if (s != null) {
	    ((TextChange) s).send(after);
	}
    }

    /**
       Notifies the watchers collected by notifyTextWillChange() using
       afterTextChanged(), in reverse order.
     */
    public static final void notifyAfterTextChanged(Object s) {
	if (s != null) {
	    ((TextChange) s).sendDone();
	}
    }

    /**
       Collects the span watchers affected by setting what to [nstart, nend)
       and returns the state to pass to notifySpanSetOrRemoved(), or null if
       none need notifying.  A span watcher that is being added is notified
       of itself as well.
     */
    public static final Object notifySpanWillBeSet(Spannable text, Object what, int nstart, int nend,
				    int nflags) {
	int ostart = text.getSpanStart(what);
	// A negative start means the span is not set yet, so only the new range matters.
	if (ostart < 0) {
	    Object[] r = getSpanChangeNotifiers(text, nstart, nend, nstart, nend);
	    
	    /*
	      If the thing to set is a span watcher, make sure it is in the list
	      as well.
	    */
	    if (what instanceof SpanWatcherSpan) {
		if (r == null) {
		    r = new Object[1];
		    r[0] = what;
		} else {
		    Object[] newr = new Object[r.length+1];
		    System.arraycopy(r, 0, newr, 0, r.length);
		    newr[r.length] = what;
		    r = newr;
		}
	    }

	    if (r == null) {
		return null;
	    }
	    SpanUtils.sortSpans(text, r);
	    return new SpanAdd(text, r, what, nstart, nend, nflags);
	}
	/*
	  The span is already set, so its watchers are told of the change.
	*/
	int oend = text.getSpanEnd(what);
	// Both the new and old ranges are passed, so watchers near either position are told.
	Object[] r = getSpanChangeNotifiers(text, nstart, nend, ostart, oend);
	if (r == null) {
	    return null;
	}
	SpanUtils.sortSpans(text, r);
	return new SpanChange(text, r, what, ostart, oend, text.getSpanFlags(what), nstart, nend,
			      nflags);
    }

    /**
       Sends the notifications collected by notifySpanWillBeSet() or
       notifySpanWillBeRemoved().
     */
    public static final void notifySpanSetOrRemoved(Object s) {
	if (s != null) {
	    ((SpanSetOrRemove) s).send();
	}
    }

    /**
       Collects the span watchers affected by removing what and returns the
       state to pass to notifySpanSetOrRemoved(), or null if the span is not
       set or no watcher needs notifying.
     */
    public static final Object notifySpanWillBeRemoved(Spannable text, Object what) {
	int ostart = text.getSpanStart(what);
	// Removing a span that is not set produces no notifications.
	if (ostart < 0) {
	    return null;
	}

	int oend = text.getSpanEnd(what);

	Object[] r = getSpanChangeNotifiers(text, ostart, oend, ostart, oend);
	if (r == null) {
	    return null;
	}
	SpanUtils.sortSpans(text, r);
	return new SpanRemove(text, r, what, ostart, oend, text.getSpanFlags(what));
    }

    private interface SpanSetOrRemove {
	public void send();
    }

    private static class SpanAdd implements SpanSetOrRemove {
	public Object[] mNotifiers;
	public Object mSpan;
	public int mIndex;
	public int mStart;
	public int mEnd;
	public int mFlags;
	public Spannable mText;

	public SpanAdd(Spannable text, Object[] r, Object what, int start, int end, int flags) {
	    mText = text;
	    mNotifiers = r;
	    mSpan = what;
	    mStart = start;
	    mEnd = end;
	    mFlags = flags;
	    mIndex = mNotifiers.length - 1;
	}

	public void send() {
	    while (mIndex >= 0) {
		try {
		    // The index is decremented before the call, so a watcher that throws is not called
		    // again and a second send() sends nothing.
		    int ix = mIndex--;
		    ((SpanWatcherSpan) mNotifiers[ix]).spanAdded(mText, mSpan, mStart, mEnd, mFlags);
		} catch (Throwable t) {
		    t.printStackTrace();
		}
	    }
	}
    }

    private static class SpanRemove implements SpanSetOrRemove {
	public Object[] mNotifiers;
	public Object mSpan;
	public int mIndex;
	public int mStart;
	public int mEnd;
	public int mFlags;
	public Spannable mText;

	public SpanRemove(Spannable text, Object[] r, Object what, int start, int end, int flags) {
	    mText = text;
	    mNotifiers = r;
	    mSpan = what;
	    mStart = start;
	    mEnd = end;
	    mFlags = flags;
	    mIndex = mNotifiers.length - 1;
	}

	public void send() {
	    while (mIndex >= 0) {
		try {
		    int ix = mIndex--;
		    ((SpanWatcherSpan) mNotifiers[ix]).spanRemoved(mText, mSpan, mStart, mEnd, mFlags);
		} catch (Throwable t) {
		    t.printStackTrace();
		}
	    }
	}
    }

    private static class SpanChange extends SpanAdd {
	public int mNewStart;
	public int mNewEnd;
	public int mNewFlags;

	public SpanChange(Spannable text, Object[] r, Object what, int start, int end, int flags,
		      int nstart, int nend, int nflags) {
	    // The inherited start, end and flags hold the old values. The new ones are kept
	    // separately.
	    super(text, r, what, start, end, flags);
	    mNewStart = nstart;
	    mNewEnd = nend;
	    mNewFlags = nflags;
	}

	public void send() {
	    while (mIndex >= 0) {
		try {
		    int ix = mIndex--;
		    ((SpanWatcherSpan) mNotifiers[ix]).spanChanged(mText, mSpan, mStart, mEnd,
							       mFlags, mNewStart, mNewEnd, mNewFlags);
		} catch (Throwable t) {
		    t.printStackTrace();
		}
	    }
	}
    }

    private static class TextChange {
	public Object[] mNotifiers;
	public Spanned mText;
	public int mOffset;
	public int mBefore;

	public TextChange(Spanned text, Object[] r, int offset, int before) {
	    mText = text;
	    mNotifiers = r;
	    mOffset = offset;
	    mBefore = before;
	}

	public void send(int after) {
	    // No index is kept here, so every call notifies all watchers again.
	    for (int j = mNotifiers.length - 1; j >= 0; j--) {
		try {
		    ((TextWatcherSpan) mNotifiers[j]).textChanged(mText, mOffset, mBefore, after);
		} catch (Throwable t) {
		    t.printStackTrace();
		}
	    }
	}

	public void sendDone() {
	    for (int j = mNotifiers.length - 1; j >= 0; j--) {
		try {
		    ((TextWatcherSpan) mNotifiers[j]).afterTextChanged(mText);
		} catch (Throwable t) {
		    t.printStackTrace();
		}
	    }
	}
    }
}
