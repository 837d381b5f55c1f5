/*
 * Paints an oval fitted to the view's width and height through the given Pen. It fills first and
 * frames second, and each part is drawn only when its flag holds.
 */
package danger.ui.geometry;

import danger.ui.Geometry;
import danger.ui.Pen;

/**
 * An oval filling the view's bounds.
 */
public class Oval extends Geometry {
    public void paint(Pen inPen) {
        if (isFilled()) {
            inPen.setColor(getFillColor());
            inPen.fillOval(0, 0, getWidth(), getHeight());
        }
        // The frame comes after the fill, so the fill never covers the outline.
        if (isFramed()) {
            inPen.setColor(getFrameColor());
            inPen.drawOval(0, 0, getWidth(), getHeight());
        }
    }
}
