/*
 * Describes a foreground color, a background color or both for character text, each paired with a
 * flag that says whether the span sets that color; Standard keeps the four values as given.
 */
package danger.text.span;

/**
 * A span that gives its text a foreground and/or background color.
 */
public interface ColorSpan extends CharacterSpan {
    public boolean hasForeground();
    public int getForeground();
    public boolean hasBackground();
    public int getBackground();

    public class Standard implements ColorSpan {
	/**
	 * These fields are package-private so that MutableColorSpan can change them after the span is
	 * set.
	 */
	int mForeground;
	boolean mHasForeground;
	int mBackground;
	boolean mHasBackground;

	public Standard(int foreground, boolean hasForeground,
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
    }
}
