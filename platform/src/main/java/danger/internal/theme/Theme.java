package danger.internal.theme;

import danger.audio.Tone;
import danger.ui.Bitmap;
import danger.ui.Style;

import java.util.Hashtable;

/**
 * A theme: named bitmaps, sounds, styles and values that give the launcher ring and the system
 * windows their look, such as "ring-background" or "ring-draw-solid-ovals".
 *
 * A theme is described by its description file (theme.txt), whose lines read
 * <code>key = value</code>; empty lines and lines starting with '#' are skipped. For a value
 * (string, boolean, integer) the value is the text itself; for a bitmap, sound or style it is
 * the name of the file, in the theme's directory, that the subclass loads. A key the
 * description lacks is loaded from a file of that name. Loaded resources are kept. A resource
 * this theme cannot supply comes from the default theme (ThemeManager.getDefaultTheme()).
 * @hide
 */
public abstract class Theme
{
	/** The directory that holds the theme's files. */
	private final String mPath;

	/** The description's entries, key to value text. */
	private final Hashtable mValues = new Hashtable();

	/** Bitmaps, sounds and styles already loaded, by key. */
	private final Hashtable mCache = new Hashtable();

	/** Creates a theme without a description or files, whose resources all come from elsewhere. */
	protected Theme()
	{
		mPath = "";
	}

	/**
	 * @param path the path of the theme's description file; its directory holds the files
	 * @param description the text of the description file
	 */
	protected Theme(String path, String description)
	{
		int slash = path != null ? path.lastIndexOf('/') : -1;
		mPath = slash >= 0 ? path.substring(0, slash) : "";
		parse(description);
	}

	private final void parse(String description)
	{
		if (description == null)
			return;
		int start = 0;
		int len = description.length();
		while (start < len) {
			int end = description.indexOf('\n', start);
			if (end < 0)
				end = len;
			String line = description.substring(start, end).trim();
			start = end + 1;
			if (line.length() == 0 || line.charAt(0) == '#')
				continue;
			int eq = line.indexOf('=');
			if (eq <= 0)
				continue;
			mValues.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
	}

	/** Loads a bitmap from the file named file in the theme directory path; null if there is none. */
	protected abstract Bitmap loadBitmap(String path, String file);

	/** Loads a sound from the file named file in the theme directory path; null if there is none. */
	protected abstract Tone loadSound(String path, String file);

	/** Loads a style from the file named file in the theme directory path; null if there is none. */
	protected abstract Style loadStyle(String path, String file);

	/** Loads the raw bytes of a bitmap file; null if there is none. */
	protected abstract byte[] loadBitmapData(String path, String file);

	/** The name of the file that holds the resource with the given key. */
	private final String fileFor(String key)
	{
		String file = (String)mValues.get(key);
		return file != null ? file : key;
	}

	/** The default theme, or null when this theme is the default one. */
	private final Theme fallback()
	{
		Theme def = ThemeManager.getDefaultTheme();
		return def != this ? def : null;
	}

	/** Returns the theme's name: its "name" value, or null when it has none. */
	public String getName()
	{
		return getString("name");
	}

	/** Returns true if the description gives a value for key. */
	public boolean hasValue(String key)
	{
		return mValues.containsKey(key);
	}

	/** Sets the value of key. */
	protected final void setString(String key, String value)
	{
		if (value == null)
			mValues.remove(key);
		else
			mValues.put(key, value);
	}

	/** Returns the text value of key, or the default theme's; null when neither has one. */
	public String getString(String key)
	{
		String value = (String)mValues.get(key);
		if (value == null) {
			Theme def = fallback();
			if (def != null)
				value = def.getString(key);
		}
		return value;
	}

	/** Returns the value of key read as a boolean ("true", "yes" or "1"); false when it has none. */
	public boolean getBoolean(String key)
	{
		String value = getString(key);
		return value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1"));
	}

	/** Returns the value of key read as an integer; 0 when it has none or it is not a number. */
	public int getInteger(String key)
	{
		String value = getString(key);
		if (value == null)
			return 0;
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Returns the bitmap for key, or null. */
	public Bitmap getBitmap(String key)
	{
		Object o = mCache.get(key);
		if (o instanceof Bitmap)
			return (Bitmap)o;
		Bitmap b = loadBitmap(mPath, fileFor(key));
		if (b == null) {
			Theme def = fallback();
			return def != null ? def.getBitmap(key) : null;
		}
		mCache.put(key, b);
		return b;
	}

	/** Returns the undecoded bytes of the bitmap for key, or null. */
	public byte[] getBitmapData(String key)
	{
		byte[] data = loadBitmapData(mPath, fileFor(key));
		if (data == null) {
			Theme def = fallback();
			return def != null ? def.getBitmapData(key) : null;
		}
		return data;
	}

	/** Returns the sound for key, or null. */
	public Tone getSound(String key)
	{
		Object o = mCache.get(key);
		if (o instanceof Tone)
			return (Tone)o;
		Tone t = loadSound(mPath, fileFor(key));
		if (t == null) {
			Theme def = fallback();
			return def != null ? def.getSound(key) : null;
		}
		mCache.put(key, t);
		return t;
	}

	/** Returns the style for key, or null. */
	public Style getStyle(String key)
	{
		Object o = mCache.get(key);
		if (o instanceof Style)
			return (Style)o;
		Style s = loadStyle(mPath, fileFor(key));
		if (s == null) {
			Theme def = fallback();
			return def != null ? def.getStyle(key) : null;
		}
		mCache.put(key, s);
		return s;
	}

	/**
	 * Returns the chooser's icon for a chooser category (see the Registrar's CHOOSER_CATEGORY_
	 * names): the bitmap "chooser-category-&lt;category&gt;-large" or "-small".
	 */
	public Bitmap getChooserCategoryBitmap(String category, boolean large)
	{
		return getBitmap("chooser-category-" + category + (large ? "-large" : "-small"));
	}
}
