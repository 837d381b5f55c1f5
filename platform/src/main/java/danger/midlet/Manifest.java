/*
 * Holds a MIDlet suite's descriptor attributes as a key/value map, built either from text or from
 * a bundle's manifest and descriptor files, with bundle-built instances cached per bundle. For a
 * bundle, the numbered MIDlet-N and MIDlet-Push-N entries are replaced in the map by MIDletInfo
 * and PushInfo objects, counted from 1 up to the first missing number. init() runs once per
 * instance to resolve MIDlet classes and icons and to collect the required and optional
 * permissions into a set. PushInfo wraps registration with PushRegistry for a MIDlet's push
 * entries.
 */
package danger.midlet;

import danger.app.Application;
import danger.app.Bundle;
import danger.util.WeakHashtable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Manifest extends ConfigurationMap
{
	public static final String NAME = "MIDlet-Name";
	public static final String VERSION = "MIDlet-Version";
	public static final String VENDOR = "MIDlet-Vendor";
	public static final String ICON = "MIDlet-Icon";
	public static final String DESCRIPTION = "MIDlet-Description";
	public static final String INFO_URL = "MIDlet-Info-URL";
	public static final String JAR_URL = "MIDlet-Jar-URL";
	public static final String JAR_SIZE = "MIDlet-Jar-Size";
	public static final String DATA_SIZE = "MIDlet-Data-Size";
	public static final String PROFILE = "MicroEdition-Profile";
	public static final String CONFIGURATION = "MicroEdition-Configuration";
	public static final String PERMISSIONS = "MIDlet-Permissions";
	public static final String PERMISSIONS_OPT = "MIDlet-Permissions-Opt";
	public static final String INSTALL_NOTIFY = "MIDlet-Install-Notify";
	public static final String DELETE_NOTIFY = "MIDlet-Delete-Notify";
	public static final String DELETE_CONFIRM = "MIDlet-Delete-Confirm";
	public static final String PROTECTION_DOMAIN = "com.ixrador.MIDlet-Protection-Domain";	// non-standard
	
	private static final String MIDLET_PREFIX = "MIDlet-";
	private static final String PUSH_PREFIX = "MIDlet-Push-";

	/**
	 * Manifests cached per bundle, held weakly.
	 */
	private static final WeakHashtable sManifests = new WeakHashtable();
	
	public static Manifest getCurrentManifest()
	{
		return getCurrentManifest(true);
	}
	
	public static Manifest getManifest(Application app)
	{
		return getManifest(app, true);
	}
	
	static Manifest getManifest(Bundle bundle)
	{
		return getManifest(bundle, true);
	}
	
	static Manifest getCurrentManifest(boolean init)
	{
		return getManifest(Application.getCurrentApp(), init);
	}
	
	static Manifest getManifest(Application a, boolean init)
	{
		return getManifest(a.getBundle(), init);
	}
	
	public static Manifest getManifest(Bundle b, boolean init)
	{
		// The first request for a bundle parses its files and caches the result, and later
		// requests reuse it. Passing init true at any time runs the one-time setup, so a manifest
		// first fetched with false can be completed later.
		Manifest m = (Manifest) sManifests.get(b);
		
		if (m == null) {
			m = new Manifest(b);
			sManifests.put(b, m);
		}
		
		if (init) m.init();
		
		return m;
	}
	
	public String getStringAttribute(String key)
	{
		// A missing key returns null.
		return (String) get(key);
	}
	
	public boolean getBooleanAttribute(String key)
	{
		// Only the exact string "true" counts; a missing key gives false.
		return "true".equals(get(key));
	}
	
	public int getIntAttribute(String key)
	{
		// A missing or non-numeric value throws NumberFormatException.
		return Integer.parseInt((String) get(key));
	}
	
	public int getNumMIDlets() { return mNumMIDlets; }
	public MIDletInfo getMIDlet(int num) { return (MIDletInfo) get(MIDLET_PREFIX + num); }
	
	public MIDletInfo getMIDlet(String className)
	{
		// A linear scan over MIDlet-1 through MIDlet-N; returns null when no entry names the
		// class.
		for (int i = 1; i <= mNumMIDlets; i++) {
			MIDletInfo info = getMIDlet(i);
			if (className.equals(info.midletClassName))
				return info;
		}
		return null;
	}
	
	public int getNumPush() { return mNumPush; }
	public PushInfo getPush(int num) { return (PushInfo) get(PUSH_PREFIX + num); }

	public void registerPushForMIDlet(String midletClassName)
	{
		// Registers every push entry for the class; unregistering later undoes only the entries
		// whose registration succeeded.
		for (int i = 1; i <= mNumPush; i++) {
			PushInfo info = getPush(i);
			if (midletClassName.equals(info.midletClassName))
				info.register();
		}
	}
	
	public void unregisterPushForMIDlet(String midletClassName)
	{
		for (int i = 1; i <= mNumPush; i++) {
			PushInfo info = getPush(i);
			if (midletClassName.equals(info.midletClassName))
				info.unregister();
		}
	}
	
	public boolean checkPermission(String permission)
	{
		// True only for names listed in MIDlet-Permissions or MIDlet-Permissions-Opt, and only
		// once init() has filled the set.
		return mPermissions.containsKey(permission);
	}

	
	private Hashtable	mPermissions;
	private int	mNumMIDlets;
	private int mNumPush;
	private boolean mInit;
	
	
	public static final class MIDletInfo
	{
		public final String		name;
		public final int 		num;
		public final String		iconName;
		
		public final String	midletClassName;
		public Class		midletClass;
		public Image		icon;
		
		public final MIDlet newInstance()
		{
			// The class is placed in the security manager's thread-local while it is constructed,
			// and the previous value is restored in finally, even on failure. Any exception,
			// including one from an unresolved class, is printed and null is returned.
			ThreadLocal tl = MIDletSecurityManager.getApprovedMIDletClass();
			Object oldval = tl.get();
			
			try {
				tl.set(midletClass);
				return (MIDlet) midletClass.newInstance();
			} catch (Exception e) {
				System.err.println("Could not instantiate " + midletClass);
				e.printStackTrace();
				return null;
			} finally {
				tl.set(oldval);
			}
		}

		
		private final void init()
		{
			// A missing class leaves midletClass null and skips the icon. A failed icon load is
			// printed and leaves icon null, and the stream is closed even when image creation
			// throws.
			try {
				midletClass = Class.forName(midletClassName);
			} catch (ClassNotFoundException e) {
				System.err.println("Could not find class " + midletClassName);
			}
			if (midletClass != null) {
				if (iconName != null && iconName.length() > 0) {
					try {
						InputStream in = midletClass.getResourceAsStream(iconName);
						try {
							icon = Image.createImage(in);
						} finally {
							if (in != null) in.close();
						}
					} catch (Exception e) {
						System.err.println("Could not load icon " + iconName);
					}
				}
			}
		}

		
		private MIDletInfo(String name, String icon, String className, int num)
		{
			this.name = name;
			this.num = num;
			iconName = icon;
			midletClassName = className;
		}
	}

	public static final class PushInfo
	{
		public final String connection;
		public final String midletClassName;
		public final String allowedSender;
		
		private boolean mRegistered;

		public final void register() {
			try {
				PushRegistry.registerConnection(connection, midletClassName, allowedSender);
				// The flag is set only after registerConnection returns, so unregister() skips
				// entries whose registration failed.
				mRegistered = true;
			} catch (ConnectionNotFoundException e) {
				System.err.println("Unsupported connection: " + connection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public final void unregister() {
			if (mRegistered) {
				PushRegistry.unregisterConnection(connection);
				mRegistered = false;
			}
		}

		
		private PushInfo(String connection, String midletClassName, String allowedSender)
		{
			this.connection = connection;
			this.midletClassName = midletClassName;
			this.allowedSender = allowedSender;
		}
	}
	
	
	/**
	 * ConfigurationMap override.
	 */
	boolean parseKeyValuePair(String key, String value)
	{
		// Empty keys are rejected; a repeated key overwrites the earlier value.
		if (key.length() > 0) {
			put(key, value);
			return true;
		}
		return false;
	}
	
	private final String getMIDletString(int num)
	{
		return (String) get(MIDLET_PREFIX + num);
	}

	private final String getPushString(int num)
	{
		return (String) get(PUSH_PREFIX + num);
	}

	private final void setMIDlet(int num, MIDletInfo info)
	{
		put(MIDLET_PREFIX + num, info);
	}

	private final void setPush(int num, PushInfo info)
	{
		put(PUSH_PREFIX + num, info);
	}
	
	private final void initPermissions()
	{
		mPermissions = new Hashtable();
	}
	
	/**
	 * Synchronous constructor reads from the InputStream on the caller's thread.
	 */
	public Manifest(InputStream source)
		throws IOException
	{
		this(inputStreamToString(source));
	}
	
	public Manifest(String source)
	{
		initPermissions();
		parseText(source);
		init();
	}
	
	private Manifest(Bundle bundle)
	{
		initPermissions();
	
		readFile(bundle, "/META-INF/MANIFEST.MF");
		readFile(bundle, "/META-INF/com/ixrador/MIDlet.jad");

		String s;
		// Entries are read as MIDlet-1, MIDlet-2 and so on until the first missing number. Each
		// value is split into name, icon and class, and the string in the map is replaced by a
		// MIDletInfo under the same key.
		while ((s = getMIDletString(mNumMIDlets + 1)) != null) {
			String[] fields = splitAtCommas(s, 3);
			mNumMIDlets += 1;
			setMIDlet(mNumMIDlets, new MIDletInfo(fields[0], fields[1], fields[2], mNumMIDlets));
		}
		// Push values split into connection, MIDlet class and allowed sender.
		while ((s = getPushString(mNumPush + 1)) != null) {
			String[] fields = splitAtCommas(s, 3);
			mNumPush += 1;
			setPush(mNumPush, new PushInfo(fields[0], fields[1], fields[2]));
		}
	}
	
	private final void init()
	{
		// The guard makes repeated getManifest(..., true) calls load classes and icons only once.
		if (mInit) return;
		mInit = true;

		for (int i = 1; i <= mNumMIDlets; i++)
			getMIDlet(i).init();
		
		// Required and optional permissions are merged into one comma-separated list, so "a" and
		// "b" give "a,b". With no required list, an optional list is joined to an empty string,
		// and the text starts with a comma.
		String permissions = getStringAttribute(PERMISSIONS);
		if (permissions == null) permissions = "";
		String permOpt = getStringAttribute(PERMISSIONS_OPT);
		if (permOpt != null)
			permissions = permissions + "," + permOpt;
		permOpt = null;
		String[] permissionArray = split(permissions, ",");
		permissions = null;
		for (int i = 0; i < permissionArray.length; i++)
			mPermissions.put(permissionArray[i], permissionArray[i]);
	}
}
