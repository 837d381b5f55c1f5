package danger.text.span;

import danger.ui.Font;

/**
 * A paragraph span that changes the height of its lines.
 */
public interface LineHeightSpan extends ParagraphSpan {
    /**
     * Returns the new (ascent + descent) in the upper half-word and the new
     * descent in the lower half-word, given the ascent and descent of the
     * line in [start, end) so far.
     */
    public int getVerticalDimensions(Font f, CharSequence text, int parStart,
				     int start, int end, Object[] spans,
				     int ascent, int descent, int paragraphDistance);
}
