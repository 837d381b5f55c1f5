package danger.text.span;

import danger.ui.Pen;

/**
 * A span that draws over its text after the text and its decorations are
 * drawn.
 */
public interface OverlaySpan extends CharacterSpan {
    /**
     * Draws over the run from left, width wide, on the line from top to
     * bottom; allSpans are all the character spans of the run.
     */
    public void overlay(Pen p, int left, int width, int top, int baseline, int bottom,
			Object[] allSpans);
}
