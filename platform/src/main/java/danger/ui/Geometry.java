package danger.ui;

/**
 * Base class of the simple shapes a layout can hold (lines, ovals,
 * rectangles, rounded rectangles and triangles, in danger.ui.geometry). A
 * shape may be framed in the frame color and filled in the fill color, which
 * is the view's background color. The view itself is transparent: only the
 * shape is drawn.
 */
public class Geometry extends View {
    private boolean mFramed = true;
    private boolean mFilled;

    public Geometry() {
        setTransparent(true);
        setAcceptFocus(false);
    }

    public boolean isFramed() {
        return mFramed;
    }

    public void setFramed(boolean inFramed) {
        mFramed = inFramed;
        invalidate();
    }

    public boolean isFilled() {
        return mFilled;
    }

    public void setFilled(boolean inFilled) {
        mFilled = inFilled;
        invalidate();
    }

    public int getFrameColor() {
        return getStyleColor(Style.FRAME_COLOR);
    }

    public void setFrameColor(int inColor) {
        setStyleColor(Style.FRAME_COLOR, inColor);
        invalidate();
    }

    public int getFillColor() {
        return getBackgroundColor();
    }

    public void setFillColor(int inColor) {
        setBackgroundColor(inColor);
        invalidate();
    }
}
