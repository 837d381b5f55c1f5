package danger.text.span;

/**
 * A ColorSpan whose colors can be changed after it is set.
 */
public class MutableColorSpan implements ColorSpan {
    private int mForeground;
    private boolean mHasForeground;
    private int mBackground;
    private boolean mHasBackground;

    public MutableColorSpan(int foreground, boolean hasForeground,
			    int background, boolean hasBackground) {
	mForeground = foreground;
	mHasForeground = hasForeground;
	mBackground = background;
	mHasBackground = hasBackground;
    }

    public boolean hasForeground() {
	return mHasForeground;
    }

    public int getForeground() {
	return mForeground;
    }

    public boolean hasBackground() {
	return mHasBackground;
    }

    public int getBackground() {
	return mBackground;
    }

    public void setHasForeground(boolean has) {
	mHasForeground = has;
    }

    public void setForeground(int color) {
	mForeground = color;
    }

    public void setHasBackground(boolean has) {
	mHasBackground = has;
    }

    public void setBackground(int color) {
	mBackground = color;
    }
}
