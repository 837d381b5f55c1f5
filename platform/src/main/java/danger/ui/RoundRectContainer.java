package danger.ui;

/**
 * A container drawn as a rounded rectangle: the rectangle is filled in the
 * fill color, the children are drawn on it, and a frame of the given pen
 * size is drawn around it in the frame color.
 */
public class RoundRectContainer extends Container {
    private int mArcWidth = 8;
    private int mArcHeight = 8;
    private int mFillColor;
    private int mFrameColor;
    private int mFramePenSize = 1;

    public RoundRectContainer() {
        mFillColor = mStyle.getColor(Style.BACKGROUND_COLOR);
        mFrameColor = mStyle.getColor(Style.FRAME_COLOR);
        // The corners outside the rounded rectangle show the parent.
        setTransparent(true);
    }

    public void setArc(int inArcWidth, int inArcHeight) {
        mArcWidth = inArcWidth;
        mArcHeight = inArcHeight;
        invalidate();
    }

    public void setFillColor(int inColor) {
        mFillColor = inColor;
        invalidate();
    }

    public void setFrameColor(int inColor) {
        mFrameColor = inColor;
        invalidate();
    }

    /** The frame's thickness in pixels; 0 draws no frame. */
    public void setFramePenSize(int inSize) {
        mFramePenSize = inSize;
        invalidate();
    }

    public void paint(Pen pen) {
        if (!isVisible()) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        pen.setColor(mFillColor);
        pen.fillRoundRect(0, 0, w, h, mArcWidth, mArcHeight);
        paintChildren(pen);
        pen.setColor(mFrameColor);
        for (int i = 0; i < mFramePenSize && 2 * i < Math.min(w, h); i++) {
            pen.drawRoundRect(i, i, w - i, h - i, mArcWidth, mArcHeight);
        }
    }
}
