package danger.text.span;

/**
 * A span that is told when the text under it changes.  The calls come
 * from {@link StandardSpannable}: textWillChange() before the change,
 * textChanged() after it, and afterTextChanged() once the text may be
 * changed again.
 */
public interface TextWatcherSpan {
    /** The type key to look up text watcher spans with. */
    public static final Class TEXT_WATCHER_SPAN_TYPE = TextWatcherSpan.class;

    /**
     * The before characters at offset are about to be replaced.
     */
    public void textWillChange(Spanned text, int offset, int before);

    /**
     * The before characters at offset have been replaced by after new ones.
     * The text must not be changed from here.
     */
    public void textChanged(Spanned text, int offset, int before, int after);

    /**
     * The change is complete, and the text may be changed again.
     */
    public void afterTextChanged(Spanned text);
}
