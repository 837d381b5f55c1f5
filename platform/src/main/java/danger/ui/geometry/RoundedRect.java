package danger.ui.geometry;

import danger.ui.Geometry;
import danger.ui.Pen;

/**
 * A rectangle with rounded corners filling the view's bounds; the arc
 * gives the width and height of the corner ovals.
 */
public class RoundedRect extends Geometry {
    private int mArcWidth = 8;
    private int mArcHeight = 8;

    public void setArc(int inArcWidth, int inArcHeight) {
        mArcWidth = inArcWidth;
        mArcHeight = inArcHeight;
        invalidate();
    }

    public void paint(Pen inPen) {
        if (isFilled()) {
            inPen.setColor(getFillColor());
            inPen.fillRoundRect(0, 0, getWidth(), getHeight(), mArcWidth, mArcHeight);
        }
        if (isFramed()) {
            inPen.setColor(getFrameColor());
            inPen.drawRoundRect(0, 0, getWidth(), getHeight(), mArcWidth, mArcHeight);
        }
    }
}
