package danger.app;

import danger.audio.Tone;
import danger.system.Settings;
import danger.ui.AlertWindow;
import danger.ui.AnimatedBitmap;
import danger.ui.BaseMenu;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.DialogWindow;
import danger.ui.Factory;
import danger.ui.ImageCodec;
import danger.ui.Menu;
import danger.ui.ScreenWindow;
import danger.ui.SplashScreen;
import danger.ui.TextInputAlertWindow;
import danger.ui.Window;
import danger.util.ByteArray;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The resources of an application bundle, or of the system: strings, string arrays, ints,
 * bitmaps, bitmap arrays, dialogs, screens, splash screens, containers, menus, alerts, text input
 * alerts, ring tone arrays, named Java resources (files) and raw data, each addressed by its type
 * and numeric id. A lookup that this database cannot satisfy goes on to the system database,
 * {@link #sSystemDB}, so an application sees every system resource that it does not replace.
 *
 * <h3>Stored form</h3>
 * A database is built from one image, a byte array in which every integer is 4 bytes,
 * little-endian (the order danger.util.ByteArray reads):
 * <pre>
 *   int count                          number of records
 *   count records, each:
 *     int  type                        one of the TYPE_ constants, or any other number for raw data
 *     int  id                          resource id
 *     int  localeLength                0 for the default record; else the length of
 *     byte locale[localeLength]        an ASCII locale tag such as "fr_FR" or "fr"
 *     int  dataLength
 *     byte data[dataLength]
 * </pre>
 * The TYPE_ numbers are 0x10000 plus the resource editor's number for the kind
 * (tools.dre.DangerResource.kResType_*), which keeps them apart from raw data types. The data of
 * each type:
 * <ul>
 * <li>TYPE_STRING: the text in UTF-8.
 * <li>TYPE_STRING_ARRAY: int n, then n times an int length and that many bytes of UTF-8 text.
 * <li>TYPE_INT: one int.
 * <li>TYPE_BITMAP: an image file (PNG, GIF, JPEG or WBMP) that ImageCodec.decodeImage reads;
 *     getAnimatedBitmap reads the same data as an animation.
 * <li>TYPE_BITMAP_ARRAY: int n, then n times an int length and that many bytes of image file.
 * <li>TYPE_ALERT and TYPE_TEXT_INPUT_ALERT: the record AlertResourceDecoder reads;
 *     TYPE_DIALOG, TYPE_SCREEN, TYPE_SPLASH_SCREEN and TYPE_CONTAINER: the record
 *     DialogResourceDecoder reads; TYPE_MENU: the record MenuResourceDecoder reads;
 *     TYPE_RING_TONE_ARRAY: the record RingToneArrayResourceDecoder reads.
 * <li>TYPE_JAVA_RESOURCE: a named file; the id is its resource number. The data is an int name
 *     length, the name in UTF-8 without a leading '/' (e.g. "META-INF/MANIFEST.MF"), then the
 *     file's bytes.
 * <li>Any other type is raw data, handed out by getResource(type, id): sounds use type 3,
 *     sequences type 4, fonts type 1000.
 * </ul>
 * A string with a locale tag is the translation of the default string of the same id. Strings
 * are looked up in the current locale (Settings.getLocale()), then in its language alone ("fr"
 * for "fr_FR"), then in the default record. The default locale's name is the string
 * AppResources.ID_LOCALE.
 *
 * <h3>Bundle files</h3>
 * The simulator's bundle files (sim-m2.dat, application.dat, bundles_m2...) hold any number of
 * bundles back to back, read by danger.app.SimLoader, each as:
 * <pre>
 *   int  nameLength
 *   byte name[nameLength]              the bundle's internal name in UTF-8, e.g. "midp"
 *   int  flags                         bit 0 set: the system bundle; its database becomes sSystemDB
 *   int  imageLength
 *   byte image[imageLength]            the bundle's resource database image, as above
 * </pre>
 * The application's name, class, flags, vendor and chooser category are the strings
 * AppResources.ID_APP_NAME, ID_APP_CLASS, ID_APP_FLAGS, ID_APP_VENDOR and ID_CHOOSER_CATEGORY
 * of that database (see the Bundle constructor).
 */
public class ResourceDatabase
{
	public static final int TYPE_ALERT = 0x10000;
	public static final int TYPE_BITMAP = 0x10001;
	public static final int TYPE_BITMAP_ARRAY = 0x10002;
	public static final int TYPE_DIALOG = 0x10004;
	public static final int TYPE_INT = 0x10006;
	public static final int TYPE_MENU = 0x10007;
	public static final int TYPE_RING_TONE_ARRAY = 0x10008;
	public static final int TYPE_SCREEN = 0x10009;
	public static final int TYPE_SPLASH_SCREEN = 0x1000C;
	public static final int TYPE_STRING = 0x1000D;
	public static final int TYPE_STRING_ARRAY = 0x1000E;
	public static final int TYPE_TEXT_INPUT_ALERT = 0x1000F;
	public static final int TYPE_CONTAINER = 0x10010;
	public static final int TYPE_JAVA_RESOURCE = 0x10016;

	/** The system's resources; set by the loader when it reads the system bundle. */
	static ResourceDatabase sSystemDB;

	/** Default records, by key(type, id). */
	private final Hashtable mResources = new Hashtable();

	/** Localised records: locale tag to a Hashtable of records by key(type, id). */
	private final Hashtable mLocales = new Hashtable();

	/** The Java resources in the order of the image. */
	private final Vector mJavaResources = new Vector();

	/** Decoded bitmaps and bitmap arrays, by id, so that every caller shares them. */
	private final Hashtable mBitmaps = new Hashtable();
	private final Hashtable mBitmapArrays = new Hashtable();

	/**
	 * Builds a database from a whole image.
	 */
	public ResourceDatabase(byte[] image)
	{
		this(image, 0, image.length);
	}

	/**
	 * Builds a database from the image that fills length bytes of data from offset.
	 *
	 * @throws IllegalArgumentException if the image is cut short
	 */
	public ResourceDatabase(byte[] data, int offset, int length)
	{
		int end = offset + length;
		int p = offset;
		int count = readInt(data, p, end);
		p += 4;
		for (int i = 0; i < count; i++) {
			int type = readInt(data, p, end);
			int id = readInt(data, p + 4, end);
			int localeLength = readInt(data, p + 8, end);
			p += 12;
			String locale = "";
			if (localeLength > 0) {
				check(p, localeLength, end);
				locale = utf8(data, p, localeLength);
				p += localeLength;
			}
			int dataLength = readInt(data, p, end);
			p += 4;
			check(p, dataLength, end);
			byte[] bytes = new byte[dataLength];
			System.arraycopy(data, p, bytes, 0, dataLength);
			p += dataLength;
			addResource(new Resource(type, id, locale, bytes));
		}
	}

	private final void addResource(Resource r)
	{
		Object key = key(r.getType(), r.getID());
		if (r.getLocale().length() == 0) {
			mResources.put(key, r);
			if (r.getType() == TYPE_JAVA_RESOURCE)
				mJavaResources.addElement(r);
		} else {
			Hashtable table = (Hashtable)mLocales.get(r.getLocale());
			if (table == null) {
				table = new Hashtable();
				mLocales.put(r.getLocale(), table);
			}
			table.put(key, r);
		}
	}

	private static final Object key(int type, int id)
	{
		return new Long(((long)type << 32) | (id & 0xffffffffL));
	}

	private static final int readInt(byte[] data, int p, int end)
	{
		check(p, 4, end);
		return ByteArray.readInt(data, p);
	}

	private static final void check(int p, int len, int end)
	{
		if (len < 0 || p + len > end)
			throw new IllegalArgumentException("resource image cut short at " + p);
	}

	private static final String utf8(byte[] data, int offset, int length)
	{
		try {
			return new String(data, offset, length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(data, offset, length);
		}
	}

	// ------------------------------------------------------------------
	// lookups

	/** The default record of this database alone, without the system fallback. */
	private final Resource findOwn(int type, int id)
	{
		return (Resource)mResources.get(key(type, id));
	}

	/**
	 * Returns the record of the given type and id, from this database or else from the system
	 * database, or null when neither holds it.
	 */
	final Resource find(int type, int id)
	{
		Resource r = findOwn(type, id);
		if (r == null && this != sSystemDB && sSystemDB != null)
			r = sSystemDB.findOwn(type, id);
		return r;
	}

	/** The data of a record, or null. */
	private final byte[] findData(int type, int id)
	{
		Resource r = find(type, id);
		return r != null ? r.getData() : null;
	}

	/**
	 * Returns the raw resource of the given type and id, or null when there is none.
	 */
	public Resource getResource(int type, int id)
	{
		return find(type, id);
	}

	/**
	 * Returns the string with the given id in the current locale, or null when there is none.
	 */
	public String getString(int id)
	{
		return getLocaleString(currentLocale(), id);
	}

	/**
	 * Returns the string with the given id in the given locale, in its language, or else the
	 * default string; null when there is none.
	 */
	public String getLocaleString(String locale, int id)
	{
		Resource r = findLocalised(locale, id);
		if (r == null && this != sSystemDB && sSystemDB != null)
			r = sSystemDB.findLocalised(locale, id);
		return r != null ? utf8(r.getData(), 0, r.getSize()) : null;
	}

	private final Resource findLocalised(String locale, int id)
	{
		Object key = key(TYPE_STRING, id);
		if (locale != null && locale.length() > 0 && !mLocales.isEmpty()) {
			Hashtable table = (Hashtable)mLocales.get(locale);
			Resource r = table != null ? (Resource)table.get(key) : null;
			int sep = locale.indexOf('_');
			if (r == null && sep > 0) {
				table = (Hashtable)mLocales.get(locale.substring(0, sep));
				r = table != null ? (Resource)table.get(key) : null;
			}
			if (r != null)
				return r;
		}
		return (Resource)mResources.get(key);
	}

	/**
	 * The current locale, such as "en_US"; null when neither database holds translations, so that
	 * plain lookups do not need the settings.
	 */
	private final String currentLocale()
	{
		if (mLocales.isEmpty() && (sSystemDB == null || sSystemDB.mLocales.isEmpty()))
			return null;
		return Settings.getLocale().toString();
	}

	/** Returns the string array with the given id, or null. */
	public String[] getStringArray(int id)
	{
		byte[] d = findData(TYPE_STRING_ARRAY, id);
		if (d == null)
			return null;
		int n = ByteArray.readInt(d, 0);
		String[] a = new String[n];
		int p = 4;
		for (int i = 0; i < n; i++) {
			int len = ByteArray.readInt(d, p);
			a[i] = utf8(d, p + 4, len);
			p += 4 + len;
		}
		return a;
	}

	/** Returns the int with the given id, or 0 when there is none. */
	public int getInt(int id)
	{
		byte[] d = findData(TYPE_INT, id);
		return d != null ? ByteArray.readInt(d, 0) : 0;
	}

	/**
	 * Returns the bitmap with the given id, or null. The bitmap is decoded once and shared; it
	 * remembers this database and its id (Bitmap.FromResource).
	 */
	public Bitmap getBitmap(int id)
	{
		Resource r = findOwn(TYPE_BITMAP, id);
		if (r == null)
			return (this != sSystemDB && sSystemDB != null) ? sSystemDB.getBitmap(id) : null;
		synchronized (mBitmaps) {
			Integer key = new Integer(id);
			Bitmap b = (Bitmap)mBitmaps.get(key);
			if (b == null) {
				b = ImageCodec.decodeImage(r.getData());
				if (b == null)
					return null;
				b = b.wrapAsResource(this, id);
				mBitmaps.put(key, b);
			}
			return b;
		}
	}

	/** Returns the bitmap array with the given id, or null. The array is decoded once. */
	public Bitmap[] getBitmapArray(int id)
	{
		Resource r = findOwn(TYPE_BITMAP_ARRAY, id);
		if (r == null)
			return (this != sSystemDB && sSystemDB != null) ? sSystemDB.getBitmapArray(id) : null;
		synchronized (mBitmapArrays) {
			Integer key = new Integer(id);
			Bitmap[] a = (Bitmap[])mBitmapArrays.get(key);
			if (a == null) {
				byte[] d = r.getData();
				int n = ByteArray.readInt(d, 0);
				a = new Bitmap[n];
				int p = 4;
				for (int i = 0; i < n; i++) {
					int len = ByteArray.readInt(d, p);
					a[i] = ImageCodec.decodeImage(d, p + 4, len);
					p += 4 + len;
				}
				mBitmapArrays.put(key, a);
			}
			return a;
		}
	}

	/**
	 * Returns the animation stored as the bitmap with the given id, or null. flags are
	 * AnimatedBitmap's creation flags: 1 decodes every frame at once, 2 conserves memory.
	 */
	public AnimatedBitmap getAnimatedBitmap(int id, int flags)
	{
		byte[] d = findData(TYPE_BITMAP, id);
		return d != null ? ImageCodec.decodeAnimatedBitmap(d, flags) : null;
	}

	/**
	 * Returns the animation stored at index of the bitmap array with the given id, or null.
	 */
	public AnimatedBitmap getAnimatedBitmapFromArray(int id, int index, int flags)
	{
		byte[] d = findData(TYPE_BITMAP_ARRAY, id);
		if (d == null || index < 0 || index >= ByteArray.readInt(d, 0))
			return null;
		int p = 4;
		for (int i = 0; i < index; i++)
			p += 4 + ByteArray.readInt(d, p);
		byte[] image = new byte[ByteArray.readInt(d, p)];
		System.arraycopy(d, p + 4, image, 0, image.length);
		return ImageCodec.decodeAnimatedBitmap(image, flags);
	}

	/** Returns the bitmap at index of the bitmap array with the given id, or null. */
	public Bitmap getBitmapFromArray(int id, int index)
	{
		Bitmap[] a = getBitmapArray(id);
		return (a != null && index >= 0 && index < a.length) ? a[index] : null;
	}

	/** Returns the number of bitmaps in the bitmap array with the given id; 0 when there is none. */
	public int getBitmapArrayCount(int id)
	{
		Resource r = find(TYPE_BITMAP_ARRAY, id);
		return r != null ? ByteArray.readInt(r.getData(), 0) : 0;
	}

	/** Returns the ring tones of the ring tone array with the given id, null-terminated; or null. */
	public Tone[] getRingToneArray(int id)
	{
		byte[] d = findData(TYPE_RING_TONE_ARRAY, id);
		return d != null ? new RingToneArrayResourceDecoder(owner(TYPE_RING_TONE_ARRAY, id), d).getRingToneArray() : null;
	}

	// ------------------------------------------------------------------
	// windows and views

	/**
	 * The database that holds the record of the given type and id: this one, or the system
	 * database when the lookup falls back to it. The decoders resolve the ids inside a record
	 * against the database that holds it.
	 */
	private final ResourceDatabase owner(int type, int id)
	{
		return findOwn(type, id) != null ? this : sSystemDB;
	}

	public AlertWindow getAlert(int id, Listener listener)
	{
		return getAlert(id, listener, null);
	}

	public AlertWindow getAlert(int id, Listener listener, Factory factory)
	{
		byte[] d = findData(TYPE_ALERT, id);
		return d != null ? new AlertResourceDecoder(owner(TYPE_ALERT, id), d, listener, factory).decodeAlert() : null;
	}

	public TextInputAlertWindow getTextInputAlert(int id, Listener listener)
	{
		return getTextInputAlert(id, listener, null);
	}

	public TextInputAlertWindow getTextInputAlert(int id, Listener listener, Factory factory)
	{
		byte[] d = findData(TYPE_TEXT_INPUT_ALERT, id);
		return d != null ? new AlertResourceDecoder(owner(TYPE_TEXT_INPUT_ALERT, id), d, listener, factory).decodeTextInputAlert() : null;
	}

	public DialogWindow getDialog(int id, Listener listener)
	{
		return getDialog(id, listener, (Factory)null);
	}

	/** Builds the dialog, creating its window and views through the given factory. */
	public DialogWindow getDialog(int id, Listener listener, Factory factory)
	{
		byte[] d = findData(TYPE_DIALOG, id);
		return d != null ? new DialogResourceDecoder(null, owner(TYPE_DIALOG, id), d, listener, factory).decodeDialog() : null;
	}

	/** Fills the given dialog window from the dialog resource, and returns it. */
	public DialogWindow getDialog(int id, Listener listener, DialogWindow into)
	{
		byte[] d = findData(TYPE_DIALOG, id);
		return d != null ? new DialogResourceDecoder(into, owner(TYPE_DIALOG, id), d, listener).decodeDialog() : null;
	}

	public ScreenWindow getScreen(int id)
	{
		return getScreen(id, null);
	}

	public ScreenWindow getScreen(int id, Listener listener)
	{
		byte[] d = findData(TYPE_SCREEN, id);
		return d != null ? new DialogResourceDecoder(null, owner(TYPE_SCREEN, id), d, listener).decodeScreen() : null;
	}

	public SplashScreen getSplashScreen(int id)
	{
		byte[] d = findData(TYPE_SPLASH_SCREEN, id);
		return d != null ? new DialogResourceDecoder(null, owner(TYPE_SPLASH_SCREEN, id), d, null).decodeSplashScreen(null) : null;
	}

	/** Adds the views of a dialog resource to the container. */
	public void addToContainerFromDialogResource(Container container, int id, Listener listener)
	{
		byte[] d = findData(TYPE_DIALOG, id);
		if (d != null)
			new DialogResourceDecoder(container.getWindow(), owner(TYPE_DIALOG, id), d, listener).addToContainerFromDialogResource(container);
	}

	/** Adds the container that a container resource describes to the container, and returns it. */
	public Container addToContainerFromContainerResource(Container container, int id, Listener listener, Factory factory)
	{
		byte[] d = findData(TYPE_CONTAINER, id);
		return d != null ? new DialogResourceDecoder(container.getWindow(), owner(TYPE_CONTAINER, id), d, listener, factory).addToContainerFromContainerResource(container) : null;
	}

	public Menu getMenu(int id)
	{
		return getMenu(id, null, null);
	}

	public Menu getMenu(int id, Listener listener)
	{
		return getMenu(id, listener, null);
	}

	/**
	 * Builds the menu; baseWindow is the window whose text editing commands its items act on.
	 */
	public Menu getMenu(int id, Listener listener, Window baseWindow)
	{
		byte[] d = findData(TYPE_MENU, id);
		if (d == null)
			return null;
		Menu menu = new Menu("");
		new MenuResourceDecoder(owner(TYPE_MENU, id), d, listener, baseWindow).decodeMenu(menu);
		return menu;
	}

	/** Adds the items of a menu resource to the menu. */
	public void addToMenuFromResource(BaseMenu menu, int id, Listener listener, Window baseWindow)
	{
		byte[] d = findData(TYPE_MENU, id);
		if (d != null)
			new MenuResourceDecoder(owner(TYPE_MENU, id), d, listener, baseWindow).decodeMenu(menu);
	}

	/** Adds the item with the given item id of a menu resource to the menu. */
	public void addMenuItemFromResource(BaseMenu menu, int id, int itemID, int eventData, Object eventArg, Listener listener)
	{
		byte[] d = findData(TYPE_MENU, id);
		if (d != null)
			new MenuResourceDecoder(owner(TYPE_MENU, id), d, listener, null).addMenuItemToMenu(menu, itemID, eventData, eventArg);
	}

	// ------------------------------------------------------------------
	// Java resources

	/** Returns the number of Java resources in this database. */
	public int getJavaResourceCount()
	{
		return mJavaResources.size();
	}

	/** Returns the name of the Java resource at index, e.g. "themes/blue/theme.txt". */
	public String getJavaResourceName(int index)
	{
		byte[] d = ((Resource)mJavaResources.elementAt(index)).getData();
		return utf8(d, 4, ByteArray.readInt(d, 0));
	}

	/** Opens the Java resource with the given resource number, or returns null. */
	public InputStream getJavaResourceAsStream(int resno)
	{
		Resource r = findOwn(TYPE_JAVA_RESOURCE, resno);
		return r != null ? javaResourceStream(r) : null;
	}

	/**
	 * Opens the Java resource with the given path, with or without its leading '/'; null when
	 * this database holds no such file.
	 */
	public InputStream findAbsoluteJavaResource(String path)
	{
		String name = path.startsWith("/") ? path.substring(1) : path;
		for (int i = 0; i < mJavaResources.size(); i++) {
			if (name.equals(getJavaResourceName(i)))
				return javaResourceStream((Resource)mJavaResources.elementAt(i));
		}
		return null;
	}

	private static final InputStream javaResourceStream(Resource r)
	{
		byte[] d = r.getData();
		int start = 4 + ByteArray.readInt(d, 0);
		return new ByteArrayInputStream(d, start, d.length - start);
	}

	// ------------------------------------------------------------------
	// the system database

	public static ResourceDatabase getSystemResources()
	{
		return sSystemDB;
	}

	/** An empty database, which the static getters read while no system bundle is loaded. */
	private static final ResourceDatabase EMPTY = new ResourceDatabase(new byte[4]);

	private static ResourceDatabase sys()
	{
		ResourceDatabase db = sSystemDB;
		return db != null ? db : EMPTY;
	}

	/**
	 * Returns the locales that the system resources offer: the default locale (the string
	 * ID_LOCALE) and every locale that has translations.
	 */
	public static String[] getAvailableLocales()
	{
		Vector v = new Vector();
		ResourceDatabase db = sSystemDB;
		if (db != null) {
			Resource def = db.findOwn(TYPE_STRING, AppResources.ID_LOCALE);
			if (def != null)
				v.addElement(utf8(def.getData(), 0, def.getSize()));
			for (Enumeration e = db.mLocales.keys(); e.hasMoreElements(); ) {
				Object locale = e.nextElement();
				if (!v.contains(locale))
					v.addElement(locale);
			}
		}
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}

	public static String getSysString(int id)
	{
		return sys().getString(id);
	}

	public static String getSysLocaleString(String locale, int id)
	{
		return sys().getLocaleString(locale, id);
	}

	public static String[] getSysStringArray(int id)
	{
		return sys().getStringArray(id);
	}

	public static int getSysInt(int id)
	{
		return sys().getInt(id);
	}

	public static Bitmap getSysBitmap(int id)
	{
		return sys().getBitmap(id);
	}

	public static Bitmap[] getSysBitmapArray(int id)
	{
		return sys().getBitmapArray(id);
	}

	public static Bitmap getSysBitmapFromArray(int id, int index)
	{
		return sys().getBitmapFromArray(id, index);
	}

	public static int getSysBitmapArrayCount(int id)
	{
		return sys().getBitmapArrayCount(id);
	}

	public static Tone[] getSysRingToneArray(int id)
	{
		return sys().getRingToneArray(id);
	}

	public static Resource getSysResource(int type, int id)
	{
		return sys().getResource(type, id);
	}

	public static AlertWindow getSysAlert(int id)
	{
		return sys().getAlert(id, null);
	}

	public static AlertWindow getSysAlert(int id, Listener listener)
	{
		return sys().getAlert(id, listener);
	}

	public static TextInputAlertWindow getSysTextInputAlert(int id, Listener listener)
	{
		return sys().getTextInputAlert(id, listener);
	}

	public static DialogWindow getSysDialog(int id)
	{
		return sys().getDialog(id, null);
	}

	public static DialogWindow getSysDialog(int id, Listener listener)
	{
		return sys().getDialog(id, listener);
	}

	public static DialogWindow getSysDialog(int id, Listener listener, DialogWindow into)
	{
		return sys().getDialog(id, listener, into);
	}
}
