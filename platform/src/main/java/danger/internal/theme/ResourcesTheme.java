package danger.internal.theme;

import danger.app.ResourceDatabase;
import danger.audio.Tone;
import danger.ui.Bitmap;
import danger.ui.Style;

/**
 * Theme class for loading resources out of a ResourceDatabase.
 * 
 * This class is not a static utility class, because we need a reference
 * to one or another ResourceDatabase to load the resources.
 * 
 * @hide
 */
public final class ResourcesTheme extends Theme
{
    /**
     * Keys resolve to Java resources inside mDB at path/key, and any missing resource gives null.
     */
    protected final Bitmap loadBitmap (String path, String key)
    {
        return JavaResourceUtils.loadBitmap(mDB, FileUtils.makePath(path, key));
    }
    protected final Tone loadSound (String path, String key)
    {
        return JavaResourceUtils.loadSound(mDB, FileUtils.makePath(path, key));
    }
    protected final Style loadStyle (String path, String key)
    {
        String s = JavaResourceUtils.loadTextFile(mDB, FileUtils.makePath(path, key));
        return (s == null) ? null : new Style(s);
    }
    
    protected final byte[] loadBitmapData(String path, String key)
    {
        return JavaResourceUtils.load(mDB, FileUtils.makePath(path, key));
    }
    
    /**
     * Set only by the constructor; every loader reads through it.
     */
    private ResourceDatabase mDB;
    
    /**
     * @param db Database to use for loading resources for this theme.
     * @param path Path to theme file.
     * @param description Description of theme.
     * @param name Name of theme.
     */
    public ResourcesTheme(ResourceDatabase db, String path, String description, String name)
    {
        // Theme receives the description as its second argument. The name parameter is stored
        // under the "name" key only after super returns.
        super(path, description);
        mDB = db;
        setString("name", name);
    }
}
