/*
 * Supplies a theme whose four loaders, for bitmaps, sounds, styles and raw bitmap data, each
 * return null, so it loads nothing for any path or key.
 */
package danger.internal.theme;

import danger.audio.Tone;
import danger.ui.Bitmap;
import danger.ui.Style;

public final class DefaultTheme extends Theme
{
    protected final Bitmap loadBitmap (String path, String key)
    {
        return null;
    }
    protected final Tone loadSound (String path, String key)
    {
        return null;
    }
    protected final Style loadStyle (String path, String key)
    {
        return null;
    }
    protected final byte[] loadBitmapData (String path, String key)
    {
        return null;
    }
}
