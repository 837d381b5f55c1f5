package danger.text.span;

import danger.util.StringWrapper;

/**
 * An unchanging String with spans: a snapshot of spanned text.
 */
public final class SpannedString extends SpannableStringInternal
    implements CharSequence, Spanned, StringWrapper {

    public SpannedString(CharSequence source) {
	// A plain String has no spans, so it is kept as is.
	if (source instanceof String) {
	    mString = (String) source;
	    mLength = source.length();
	} else {
	    init(source, 0, source.length());
	}
    }

    public SpannedString(CharSequence source, int start, int end) {
	if (source instanceof String) {
	    mString = ((String) source).substring(start, end);
	    mLength = end - start;
	} else {
	    init(source, start, end);
	}
    }

    /**
     * Returns a copy with that appended.  The spans keep their offsets.
     */
    public SpannedString suffixWith(String that) {
	SpannedString that_s = new SpannedString(this);
	that_s.mString = new StringBuffer().append(that_s.mString).append(that).toString();
	that_s.mLength = that_s.mString.length();
	return that_s;
    }

    /**
     * Returns a copy with that put in front.  The spans move right by its
     * length.
     */
    public SpannedString prefixWith(String that) {
	SpannedString that_s = new SpannedString(this);
	that_s.mString = new StringBuffer().append(that).append(that_s.mString).toString();
	that_s.mLength = that_s.mString.length();
	that_s.adjustSpansBy(that.length());
	return that_s;
    }
}
