package danger.text.span;

import danger.ui.Font;
import danger.ui.Pen;

/**
 * A paragraph span that widens the left margin of its lines, and may draw
 * in the room it makes.  drawLeftMargin() must return the room that
 * modifyLeftMargin() added.
 */
public interface LeftMarginSpan extends ParagraphSpan {
    /**
     * Returns the left margin of the line starting at start, given the
     * margin the spans before this one made.
     */
    public int modifyLeftMargin(int margin, Object[] spans, Font f, CharSequence text,
				int parStart, int start, int paragraphDistance);

    /**
     * Draws in the margin at x on the line from top to bottom, and returns
     * the room taken.  highlights are the margin highlight spans at the
     * start of the line, or null.
     */
    public int drawLeftMargin(Pen p, int x, int top, int baseline, int bottom,
			      Object[] spans, CharSequence text, int parStart, int start,
			      int paragraphDistance, Object[] highlights);
}
