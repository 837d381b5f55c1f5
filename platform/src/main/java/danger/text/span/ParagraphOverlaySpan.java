package danger.text.span;

import danger.ui.Pen;

/**
 * A paragraph span that draws over each of its lines once the line is
 * drawn, for borders and the like.
 */
public interface ParagraphOverlaySpan extends ParagraphSpan {
    /**
     * Draws over the line at x, width wide, from top to bottom.  lmargin and
     * rmargin are the margins the margin spans took, lskip the room left
     * before aligned text and rskip the room left after the text.
     */
    public void overlay(Pen p, int x, int lmargin, int lskip, int rskip, int rmargin,
			int width, int top, int baseline, int bottom, Object[] spans);
}
