/*
 * Stores text that can carry spans: a String source is kept as the string itself, and any other
 * sequence is passed to init with its range. suffixWith and prefixWith return a new instance built
 * from this one plus extra text. setSpan and removeSpan wrap each change in before and after
 * notifications while holding the instance lock.
 */
package danger.text.span;

import danger.util.StringWrapper;

public class SpannableString extends SpannableStringInternal implements CharSequence, Spanned, Spannable, StringWrapper {
    public SpannableString(CharSequence source)
    {
	if (source instanceof String)
	{
	    mString = (String) source;
	    mLength = source.length();
	}
	else
	{
	    init(source, 0, source.length());
	}
    }

    public SpannableString(CharSequence source, int start, int end)
    {
	if (source instanceof String)
	{
	    mString = ((String) source).substring(start, end);
	    mLength = end - start;
	}
	else
	{
	    init(source, start, end);
	}
    }

    public SpannableString
    suffixWith (String that)
    {
	SpannableString that_s = new SpannableString (this);
	final String s = that_s.mString;
	that_s.mString = new StringBuffer().append (s).append (that).toString();
	that_s.mLength = that_s.mString.length();
	return that_s;
    }

    public SpannableString
    prefixWith (String that)
    {
	SpannableString that_s = new SpannableString (this);
	final String s = that_s.mString;
	that_s.mString = new StringBuffer().append (that).append (s).toString();
	that_s.mLength = that_s.mString.length();
	// Only prefixing calls this, with the prefix length, because the original characters move
	// right by that amount; appending a suffix leaves their offsets unchanged.
	that_s.adjustSpansBy (that.length());
	return that_s;
    }

    public void setSpan(Object what, int start, int end, int flags)
    {
        synchronized (this) {
            // A notification still pending from an earlier call is delivered first, so the new one
            // cannot overwrite it.
            if (mSpanChangeNotification != null) {
                StandardSpannable.notifySpanSetOrRemoved(mSpanChangeNotification);
                mSpanChangeNotification = null;
            }
            // The will-be-set notice is taken before the span changes, and its result is delivered
            // after the change.
            mSpanChangeNotification = StandardSpannable.notifySpanWillBeSet(this, what, start, end, flags);
            super.setSpanInternal(what, start, end, flags);
            StandardSpannable.notifySpanSetOrRemoved(mSpanChangeNotification);
            mSpanChangeNotification = null;
        }
    }

    @Override
    public void removeSpan(Object what) {
        synchronized (this) {
            if (mSpanChangeNotification != null) {
                StandardSpannable.notifySpanSetOrRemoved(mSpanChangeNotification);
                mSpanChangeNotification = null;
            }
            mSpanChangeNotification = StandardSpannable.notifySpanWillBeRemoved(this, what);
            super.removeSpan(what);
            StandardSpannable.notifySpanSetOrRemoved(mSpanChangeNotification);
            mSpanChangeNotification = null;
        }
    }

    /**
     * Holds the notice between its before and after steps; set and cleared only under the lock.
     */
    private Object mSpanChangeNotification;
}
