package danger.ui;

/**
 * A vertical bar that shows which part of a longer content is in view: the
 * thumb's position and length stand for the first visible unit and the
 * number of visible units, out of the content's total. Owners hand it the
 * numbers with {@link #setData(int, int, int)} and draw it at their right
 * edge. A scrollbar is always {@link #WIDTH} pixels wide. A floating
 * scrollbar is drawn with its own frame, for owners that have no border to
 * lean it against.
 */
public class Scrollbar extends Control {
    /** Width of every scrollbar. */
    public static final int WIDTH = 7;

    /** Scrolling speed-up for the wheel and trackball, shared by all scrollbars. */
    private static int sAcceleration = 12;

    private boolean mFloating;
    /** The number of units in view. */
    private int mBlock;
    /** The total number of units. */
    private int mMax;

    public Scrollbar() {
        this(false, null);
    }

    /**
     * @param inFloating whether the bar draws its own frame
     * @param inOwner the view whose content the bar shows (and which draws the bar), or null
     */
    public Scrollbar(boolean inFloating, View inOwner) {
        mFloating = inFloating;
        setAcceptFocus(false);
        setSize(WIDTH, 0);
    }

    /** How much wheel and trackball scrolling speeds up when repeated. */
    public static int getAcceleration() {
        return sAcceleration;
    }

    public static void setAcceleration(int inAcceleration) {
        sAcceleration = inAcceleration;
    }

    /** The width is fixed; only the height is taken. */
    public void setSize(int inWidth, int inHeight) {
        super.setSize(WIDTH, inHeight);
    }

    public void setFloating(boolean inFloating) {
        if (mFloating != inFloating) {
            mFloating = inFloating;
            invalidate();
        }
    }

    /**
     * @param inValue the first unit in view
     * @param inBlock the number of units in view
     * @param inMax the total number of units
     */
    public void setData(int inValue, int inBlock, int inMax) {
        mBlock = inBlock;
        mMax = inMax;
        setValue(inValue);
        invalidate();
    }

    /** Is there anything to scroll, i.e. does the bar draw a thumb? */
    public boolean getWillPaint() {
        return mMax > mBlock;
    }

    public void paint(Pen p) {
        if (!isTransparent()) {
            clear(p);
        }
        int w = getWidth();
        int h = getHeight();
        if (mFloating) {
            p.setColor(mStyle.getFrameColor(isEnabled(), false));
            p.drawRect(0, 0, w, h);
        } else {
            p.setColor(mStyle.getColor(Style.DIVIDER_COLOR));
            p.drawLine(0, 0, 0, h);
        }
        if (!getWillPaint() || h <= 4) {
            return;
        }
        int track = h - 4;
        int thumbLen = Math.max(4, (int) ((long) track * mBlock / mMax));
        int range = mMax - mBlock;
        int value = Math.min(Math.max(getValue(), 0), range);
        int thumbTop = 2 + (int) ((long) (track - thumbLen) * value / range);
        p.setColor(mStyle.getColor(Style.SCROLL_BAR_THUMB_COLOR));
        p.fillRect(2, thumbTop, w - 2, thumbTop + thumbLen);
    }
}
