/*
 * Lets a color span's colors and flags be changed after creation, each setter writing one
 * inherited Standard field directly.
 */
package danger.text.span;

/**
 * A ColorSpan whose colors can be changed after it is set.
 */
public class MutableColorSpan extends ColorSpan.Standard {
    public MutableColorSpan(int foreground, boolean hasForeground,
			    int background, boolean hasBackground) {
	super(foreground, hasForeground, background, hasBackground);
    }

    /**
     * Clearing the flag keeps the stored color, which getForeground still returns.
     */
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
