/*
 * Paints a rectangle covering the view's bounds through the given Pen. It fills first when
 * isFilled holds, then draws the frame over the fill when isFramed holds.
 */
package danger.ui.geometry;

import danger.ui.Geometry;
import danger.ui.Pen;

/**
 * A rectangle filling the view's bounds.
 */
public class Rectangle extends Geometry {
    public void paint(Pen inPen) {
        if (isFilled()) {
            inPen.setColor(getFillColor());
            inPen.fillRect(0, 0, getWidth(), getHeight());
        }
        if (isFramed()) {
            inPen.setColor(getFrameColor());
            inPen.drawRect(0, 0, getWidth(), getHeight());
        }
    }
}
