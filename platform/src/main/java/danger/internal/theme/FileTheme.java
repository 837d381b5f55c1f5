package danger.internal.theme;

import danger.audio.Tone;
import danger.ui.Bitmap;
import danger.ui.Style;

/**
 * Theme class for loading resources out of a file.
 * @hide
 */
public final class FileTheme extends Theme
{
    /**
     * Each resource is a file named by its key inside the theme directory. For example, path "t"
     * and key "bg.png" read "t/bg.png". A missing or unreadable file yields null.
     */
    protected final Bitmap loadBitmap (String path, String key)
    {
        return FileUtils.loadBitmap(FileUtils.makePath(path, key));
    }
    protected final Tone loadSound (String path, String key)
    {
        return FileUtils.loadSound(FileUtils.makePath(path, key));
    }
    protected final Style loadStyle (String path, String key)
    {
        String s = FileUtils.loadTextFile(FileUtils.makePath(path, key));
        // A missing text file gives a null Style rather than an empty one.
        return (s == null) ? null : new Style(s);
    }
    
    protected final byte[] loadBitmapData(String path, String key)
    {
        return FileUtils.loadDontThrow(FileUtils.makePath(path, key));
    }
    
    /**
     * @param path Path to the theme resources.
     * @param name Description of the theme.
     */
    public FileTheme(String path, String name)
    {
        super(path, name);
    }
}
