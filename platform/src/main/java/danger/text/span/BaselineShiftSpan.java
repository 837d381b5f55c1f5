package danger.text.span;

import danger.ui.Font;

/**
 * A span that moves its text above or below the baseline.
 */
public interface BaselineShiftSpan extends CharacterHeightAffectingSpan {
    /**
     * Returns the number of pixels to move the baseline down for text in
     * the given font; a negative value raises the text.
     */
    public int getBaselineShift(Font f);

    /**
     * Raises text by a third of the ascent (superscript) or lowers it by
     * the descent (subscript).
     */
    public class Standard implements BaselineShiftSpan {
	private final boolean mRaise;

	public Standard(boolean raise) {
	    mRaise = raise;
	}

	public int getBaselineShift(Font f) {
	    if (mRaise) {
		return -(f.getAscent() / 3);
	    }
	    return f.getDescent();
	}
    }
}
