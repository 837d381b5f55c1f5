package danger.text.span;

/**
 * A span that adds Font style bits (bold, italic, underline,
 * strike-through, ...) to the font of its text.
 */
public interface StyleSpan extends CharacterHeightAffectingSpan {
    /** Returns the Font style bits to add. */
    public int getStyle();

    public class Standard implements StyleSpan {
	private int mStyle;

	public Standard(int style) {
	    mStyle = style;
	}

	public int getStyle() {
	    return mStyle;
	}
    }
}
