package danger.text.span;

/**
   A character span that gives the alignment of text before a tab.
 */
public interface TabAlignmentSpan extends CharacterSpan {

    /** Return the current alignment mode */
    public int getAlignment();

    /**
     * This holds TabAlignmentSpan itself: its array class is loaded by name and the component type
     * is kept.
     */
    final Class TAB_ALIGNMENT_SPAN_TYPE = createTabAlignmentSpanType();

    /** Looks up the array class of this type once and caches it */
    static Class createTabAlignmentSpanType() {
	// The cache lives in a helper class because interface fields are final.
	Class c = TabAlignmentSpanClassLookup.cachedTabAlignmentSpanType;
	if (c == null) {
	    c = TabAlignmentSpanClassLookup.loadClass("[Ldanger.text.span.TabAlignmentSpan;", false);
	    TabAlignmentSpanClassLookup.cachedTabAlignmentSpanType = c;
	}
	return c;
    }

    public class Standard implements TabAlignmentSpan {
	private int mAlign;
	public int getAlignment() {
	    return mAlign;
	}
	public Standard(int alignment) {
	    mAlign = alignment;
	}
    }
}
