package danger.ui.geometry;

import danger.ui.Geometry;
import danger.ui.Pen;

/**
 * A straight line across the view's bounds: horizontal or vertical through
 * the middle, or one of the two diagonals. The ends are worked out from the
 * view's size by {@link #computeLineBasedOnSize()}.
 */
public class Line extends Geometry {
    public static final int LINE_HORIZONTAL = 1;
    public static final int LINE_VERTICAL = 2;
    /** From the top left corner to the bottom right one. */
    public static final int LINE_TOP_LEFT_DIAGONAL = 3;
    /** From the top right corner to the bottom left one. */
    public static final int LINE_TOP_RIGHT_DIAGONAL = 4;

    private int mLineType = LINE_HORIZONTAL;
    private int mX1;
    private int mY1;
    private int mX2;
    private int mY2;

    public void setLineType(int inLineType) {
        mLineType = inLineType;
        computeLineBasedOnSize();
    }

    public void setSize(int inWidth, int inHeight) {
        super.setSize(inWidth, inHeight);
        computeLineBasedOnSize();
    }

    /** Places the line's ends in the view's current bounds. */
    public void computeLineBasedOnSize() {
        int right = Math.max(0, getWidth() - 1);
        int bottom = Math.max(0, getHeight() - 1);
        switch (mLineType) {
        case LINE_VERTICAL:
            mX1 = mX2 = right / 2;
            mY1 = 0;
            mY2 = bottom;
            break;
        case LINE_TOP_LEFT_DIAGONAL:
            mX1 = 0;
            mY1 = 0;
            mX2 = right;
            mY2 = bottom;
            break;
        case LINE_TOP_RIGHT_DIAGONAL:
            mX1 = right;
            mY1 = 0;
            mX2 = 0;
            mY2 = bottom;
            break;
        default:
            mX1 = 0;
            mX2 = right;
            mY1 = mY2 = bottom / 2;
            break;
        }
        invalidate();
    }

    public void paint(Pen inPen) {
        inPen.setColor(getFrameColor());
        inPen.drawLine(mX1, mY1, mX2, mY2);
    }
}
