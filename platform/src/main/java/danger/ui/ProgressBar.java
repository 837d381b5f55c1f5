package danger.ui;

/**
 * A horizontal bar that shows how far a job has got: the part of the bar
 * from the left up to the value (between the minimum and maximum value) is
 * filled. A negative value means the progress is unknown; the bar then
 * shows moving stripes, which {@link #advanceState()} moves one step on
 * (callers do that on a timer and invalidate the bar).
 */
public class ProgressBar extends Control {
    private static final int DEFAULT_WIDTH = 100;
    private static final int DEFAULT_HEIGHT = 10;
    /** Width of one stripe of the unknown-progress pattern. */
    private static final int STRIPE = 6;

    private int mMinValue;
    private int mMaxValue;
    /** Which step of the stripe animation is shown. */
    private int mState;

    public ProgressBar() {
        this(0, 0, 100);
    }

    /**
     * @param inMinValue the value of an empty bar
     * @param inValue the value shown first
     * @param inMaxValue the value of a full bar
     */
    public ProgressBar(int inMinValue, int inValue, int inMaxValue) {
        mMinValue = inMinValue;
        mMaxValue = inMaxValue;
        setValue(inValue);
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        setAcceptFocus(false);
    }

    public void setMinValue(int inMinValue) {
        mMinValue = inMinValue;
        invalidate();
    }

    public void setMaxValue(int inMaxValue) {
        mMaxValue = inMaxValue;
        invalidate();
    }

    public void setValue(int inValue) {
        super.setValue(inValue);
        invalidate();
    }

    /** Moves the unknown-progress stripes one step on. */
    public void advanceState() {
        mState = (mState + 1) % (2 * STRIPE);
    }

    public void paint(Pen p) {
        super.paint(p);
        int w = getWidth();
        int h = getHeight();
        boolean enabled = isEnabled();

        p.setColor(mStyle.getFrameColor(enabled, false));
        p.drawRect(0, 0, w, h);

        int left = 1;
        int right = w - 1;
        int value = getValue();
        p.setColor(mStyle.getForegroundColor(enabled, false));
        if (value < 0) {
            // Unknown progress: diagonal-looking stripes shifted by the state.
            p.push();
            p.setClip(left, 1, right, h - 1);
            for (int x = left - 2 * STRIPE + mState; x < right; x += 2 * STRIPE) {
                p.fillRect(x, 1, x + STRIPE, h - 1);
            }
            p.pop();
        } else {
            int range = mMaxValue - mMinValue;
            int filled = 0;
            if (range > 0) {
                int v = Math.min(Math.max(value, mMinValue), mMaxValue) - mMinValue;
                filled = (int) ((long) (right - left) * v / range);
            }
            if (filled > 0) {
                p.fillRect(left, 1, left + filled, h - 1);
            }
        }
    }
}
