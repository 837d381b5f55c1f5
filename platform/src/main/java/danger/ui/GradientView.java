package danger.ui;

/**
 * A view filled with a color gradient, running from top to bottom
 * (vertical) or from left to right (horizontal). A split gradient passes
 * through two more colors on its way, at two points given in percent of the
 * view's length.
 */
public class GradientView extends View {
    public static final int ORIENTATION_VERTICAL = 1;
    public static final int ORIENTATION_HORIZONTAL = 2;

    private int mOrientation = ORIENTATION_VERTICAL;
    /** The colors the gradient passes through, in order. */
    private int[] mColors = { 0xFFFFFF, 0x000000 };
    /** Where the inner colors of mColors lie, in percent. */
    private int[] mSplitPoints = new int[0];

    public GradientView() {
        setAcceptFocus(false);
    }

    public void setOrientation(int inOrientation) {
        mOrientation = inOrientation;
        invalidate();
    }

    /** A plain gradient from inStartColor to inEndColor. */
    public void setColors(int inStartColor, int inEndColor) {
        mColors = new int[] { inStartColor, inEndColor };
        mSplitPoints = new int[0];
        invalidate();
    }

    /**
     * A gradient through the colors in inColors; inSplitPoints holds, in
     * percent of the length, where each color but the first and last lies,
     * so it has two entries fewer than inColors.
     */
    public void setSplitGradientColors(int[] inColors, int[] inSplitPoints) {
        mColors = inColors.clone();
        mSplitPoints = inSplitPoints.clone();
        invalidate();
    }

    public void paint(Pen p) {
        boolean vertical = (mOrientation != ORIENTATION_HORIZONTAL);
        int length = vertical ? getHeight() : getWidth();
        int breadth = vertical ? getWidth() : getHeight();
        if (length <= 0) {
            return;
        }
        int segments = mColors.length - 1;
        for (int i = 0; i < length; i++) {
            int pos = (length > 1) ? (i * 100 * 256) / (length - 1) : 0; // percent, 8 fraction bits
            // Find the segment holding pos.
            int seg = 0;
            int start = 0;
            int end = (segments > 1) ? mSplitPoints[0] * 256 : 100 * 256;
            while (seg < segments - 1 && pos > end) {
                seg++;
                start = end;
                end = (seg < segments - 1) ? mSplitPoints[seg] * 256 : 100 * 256;
            }
            int color = (end > start)
                ? blend(mColors[seg], mColors[seg + 1], pos - start, end - start)
                : mColors[seg + 1];
            p.setColor(color);
            if (vertical) {
                p.fillRect(0, i, breadth, i + 1);
            } else {
                p.fillRect(i, 0, i + 1, breadth);
            }
        }
    }

    /** The color num/den of the way from c1 to c2. */
    private static int blend(int c1, int c2, int num, int den) {
        int r = ch(c1, 16) + (ch(c2, 16) - ch(c1, 16)) * num / den;
        int g = ch(c1, 8) + (ch(c2, 8) - ch(c1, 8)) * num / den;
        int b = ch(c1, 0) + (ch(c2, 0) - ch(c1, 0)) * num / den;
        return (r << 16) | (g << 8) | b;
    }

    private static int ch(int c, int shift) {
        return (c >> shift) & 0xFF;
    }
}
