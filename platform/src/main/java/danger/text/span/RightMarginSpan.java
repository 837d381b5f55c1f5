package danger.text.span;

import danger.ui.Font;
import danger.ui.Pen;

/**
 * A paragraph span that widens the right margin of its lines, and may draw
 * in the room it makes.  drawRightMargin() must return the room that
 * modifyRightMargin() added.
 */
public interface RightMarginSpan extends ParagraphSpan {
    /**
     * Returns the right margin of the line starting at start, given the
     * margin the spans before this one made.
     */
    public int modifyRightMargin(int margin, Object[] spans, Font f, CharSequence text,
				 int parStart, int start, int paragraphDistance);

    /**
     * Draws in the margin whose right edge is x, on the line from top to
     * bottom, and returns the room taken.  highlights are the margin
     * highlight spans at the end of the line, or null.
     */
    public int drawRightMargin(Pen p, int x, int top, int baseline, int bottom,
			       Object[] spans, CharSequence text, int parStart, int start,
			       int paragraphDistance, Object[] highlights);
}
