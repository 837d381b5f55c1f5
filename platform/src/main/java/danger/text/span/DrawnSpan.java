package danger.text.span;

import danger.ui.Font;
import danger.ui.Pen;
import danger.util.LineBreakerArguments;

/**
 * A span that draws and measures its text itself.  The measuring methods
 * must agree with what drawText() draws.
 */
public interface DrawnSpan extends CharacterHeightAffectingSpan {
    /**
     * Draws len characters of text from start at x, with the line from top
     * to bottom and the baseline given, and returns the width drawn.
     */
    public int drawText(Pen pen, CharSequence text, int start, int len, int x,
			int top, int baseline, int bottom, Object[] spans);

    /** Returns the ink width of the characters as drawText() draws them. */
    public int getWidth(Font font, CharSequence text, int start, int len, Object[] spans);

    /** Returns the advance of the characters as drawText() draws them. */
    public int getAdvance(Font font, CharSequence text, int start, int len, Object[] spans);

    /**
     * Returns (ascent + descent) in the upper half-word and the descent in
     * the lower half-word for the characters in [start, end).
     */
    public int getVerticalDimensions(Font font, CharSequence text, int start, int end,
				     Object[] spans);

    /**
     * Looks for a line break in the span's text within wid_avail, recording
     * what it finds in args as LineBreaker does, and returns true if one
     * was found.
     */
    public boolean findLineBreakCandidate(Font font, int wid_avail, CharSequence text,
					  int end, LineBreakerArguments args, Object[] spans);
}
