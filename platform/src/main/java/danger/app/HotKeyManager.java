package danger.app;

import danger.audio.Meta;
import danger.system.HardwareCapabilities;
import danger.system.Preferences;
import danger.util.DEBUG;
import danger.util.SimpleWeakList;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class maintains the hotkey preferences.  The persistent data has the following form:
 * 
 * "cls1:c1;cls2:c2;...".  Each application class is associated a unique character.
 * 
 * Note that the current implementation essentially turns the typed string into a hashtable
 * for efficiency.
 * 
 * You can query values by appName (via hotKeyForAppName), by Bundle (via hotKeyForApp), and by keystroke (via appForHotKey).
 * In addition, you can assign hotkeys using assignHotKey.
 */
public class HotKeyManager
{
    /**
     * Constant used by applications to refer to the left shoulder button
    */
    public static final char LEFT_SHOULDER_BUTTON = '\uf022';

    /**
     * Constant used by applications to refer to the right shoulder button
    */
    public static final char RIGHT_SHOULDER_BUTTON = '\uf023';

    /**
     * Maps application names to their hot key characters, with some helper methods.
     */
    private static final class Table
    {
		Hashtable mHashtable;
		
	    final void assign(String entries)
		{
		mHashtable.clear();
		if (entries == null) return;
		int ptr = 0;
		int end = entries.length();
		while (ptr < end) {
		    int colon = entries.indexOf(':', ptr);
		    if (colon == -1) break;
		    
		    String cls = entries.substring(ptr, colon);
		    char c = entries.charAt(colon+1);
		    // A character that fails validation is stored as '\0', the same value get returns for
		    // a missing name.
		    c = validateHotKey(c);
		    String key = Character.valueOf(c).toString();
		    put(cls,  key.charAt(0));
		    // Each entry is "cls:c;", so after the colon the key takes one character and the
		    // separator one more. For example, "a.B:x;c.D:y;" yields a.B=x and c.D=y.
		    ptr = colon + 3;        // skip over the key character and the trailing ';'
		}
	    }
		final void put(String appName,  char shortcut)
		{
		    Character c = new Character(shortcut);
		    mHashtable.put(appName, c);
		}

	    final char get(String appName)
		{
		try {
		    Character c = (Character)mHashtable.get(appName);
		    return c.charValue();
		} catch (Throwable t) {
		    return 0;
		}
	    }
		final int size()
		{
			return mHashtable.size();
		}
	    final void assign(Table t)
		{
		    mHashtable.clear();
		    
		    Enumeration tkeys = t.mHashtable.keys();
		    while (tkeys.hasMoreElements()) {
			String appName = (String)tkeys.nextElement();
			put(appName,  t.get(appName));
		    }
		}

	    final void dump()
		{
		    int i = 0;
		    Enumeration tkeys = mHashtable.keys();
		    Enumeration telements = mHashtable.elements();
		    while (tkeys.hasMoreElements()) {
			DEBUG.p("" + (i++) + " " + (String)tkeys.nextElement() + " = " + (Character)telements.nextElement());
		    }
		}

	    final Enumeration keys()
		{
		    return mHashtable.keys();
		}

		final boolean remove(String appName)
		{
		    boolean removed=false;
			if (mHashtable.remove(appName) != null)
				removed=true;
		    return removed;
		}
	    
	    private final void init()
		{
		    mHashtable = new Hashtable(16);
		}

		Table(String entries)
		{
		    init();
		    assign(entries);
		}

	    Table(String[] hotKeys)
		{
		    init();
		    if (hotKeys == null) return;
		    int count = hotKeys.length;

		    // Entries alternate an app name and a key string; only the first character of the key
		    // string is used.
		    if (count % 2 != 0) throw new RuntimeException("Invalid number of strings in hotkey defaults array.");

		    for (int i = 0; i < count; i += 2) put(hotKeys[i], hotKeys[i+1].charAt(0));
		}
    }
    
    
    /**
     * Listeners are notified when hotkeys change
     */
    static class HotKeyListeners extends SimpleWeakList
    {
	protected void accept(Object listener)
	    {
		Listener l = (Listener)listener;
		l.sendEvent(new Event(l, EventType.EVENT_JUMP_SHORTCUTS_CHANGED));
	    }
    }
	
    /**
     * This is the master hotkey table, created lazily under the class lock in getShortcuts.
     */
    private static Table	sShortcuts;
    private static Table	sDefaults;
    
    /**
     * We synchronize on the HotKeyListener when we add to this list.
     */
    private static HotKeyListeners sListeners = new HotKeyListeners();
    
    /**
     * The lock is the HotKeyManager class object, the component type of the array class named
     * here. The table is read from preferences only on first use.
     */
    private static final Table getShortcuts()
	{
		Class lock =  sHotKeyManagerClass;
		if (lock == null)
			lock = sHotKeyManagerClass = classForName("[Ldanger.app.HotKeyManager;", false);
		  
		synchronized(lock) {
		    if (sShortcuts == null) {
			sShortcuts = new Table(Preferences.getStringValue(getHotKeyPreferenceKey()));
		    }

		    return sShortcuts;
		}
	}

    /**
     * Registers a listener to be notified when hotkeys change.
     */
    public static void registerForHotKeyChangedEvents(Listener l)
	{
	    synchronized(sListeners) {
		sListeners.add(l);
	    }
	}
    
	public static void restore()
	{
		Table shortcuts = getShortcuts();

		shortcuts.assign(Preferences.getStringValue(getHotKeyPreferenceKey()));

		if (shortcuts.size() == 0) {
		    restoreDefaults();
		    save();
		}
	}

    public static void restoreDefaults()
    {
	Table shortcuts = getShortcuts();
	shortcuts.assign(sDefaults);
	save();
    }

    private static final void save()
		{
		Table shortcuts = getShortcuts();
		
	StringBuffer sbKeys = new StringBuffer();
		
			for (Enumeration keys = shortcuts.keys(); keys.hasMoreElements();) {
				String cls = (String)keys.nextElement();
			   
	sbKeys.append(cls);
			
			sbKeys.append(':');
				sbKeys.append(shortcuts.get(cls));
				sbKeys.append(';');
			}
			
			Preferences.setStringValue(getHotKeyPreferenceKey(), sbKeys.toString());
	// Every save notifies all listeners, so one assignHotKey call can send several
	// EVENT_JUMP_SHORTCUTS_CHANGED events.
	sListeners.forEachAccept();
    }

    private static final String getHotKeyPreferenceKey()
    {
	// Devices with shoulder buttons keep their map under a separate preference key.
	return HardwareCapabilities.hasShoulderButtons()? "HKEYS_M1": "HKEYS";
    }
	
	private HotKeyManager()
	{
	}
	
	static
	{
		if (HardwareCapabilities.hasShoulderButtons()) sDefaults = new Table(ResourceDatabase.getSysStringArray(ResourceIDs.ID_HOTKEY_DEFAULTS_WITH_SHOULDER_BUTTONS));
		else sDefaults = new Table(ResourceDatabase.getSysStringArray(ResourceIDs.ID_HOTKEY_DEFAULTS_WITHOUT_SHOULDER_BUTTONS));
		       	
		// restore() must run after sDefaults is set. An empty stored table falls back to
		// restoreDefaults, which copies sDefaults.
		restore();
    	    }
    
    private static final void removeHotKeyForAppName(String hotKeyAppName)
		{
			Table shortcuts=getShortcuts();
			
			if (shortcuts.remove(hotKeyAppName))
				save();
		}

    private static final void setHotKeyForAppName(String hotKeyAppName, char c)
		{
		if (c == '\0') return;

			c = validateHotKey(c);
		
			if (c == '\0') return;

			getShortcuts().put(hotKeyAppName, c);
			save();
		}

    private static final String appNameForHotKey(char hotKey)
		{
		if (hotKey == '\0') return null;

			Table shortcuts = getShortcuts();

			// This is a linear scan, and the first name in enumeration order that holds the key
			// wins.
			for (Enumeration keys=shortcuts.keys(); keys.hasMoreElements();) {
				String appName=(String)keys.nextElement();
				if (hotKey == shortcuts.get(appName))
			 	   return appName;
			}
	
			return null;
		}

    public static char hotKeyForApp(Bundle app)
		{
		// Entries may be keyed by the bare class name or by "name,className"; the bare form is
		// tried first.
		String appName = app.getClassName();
		char c = hotKeyForAppName(appName);
		if (c == '\0') {
			// try the full name
		    String longAppName = nameFromBundle(app);
		    c = hotKeyForAppName(longAppName);
		    }
		return c;
		}
	
	private static final String nameFromBundle(Bundle app)
		{		
		return app.getName() + ',' + app.getClassName();
		}

	private static final Bundle bundleFromName(String s)
		{
		    if (s == null) return null;

		    // The string is split at the first comma: "Notes,x.Notes" gives the name "Notes" and
		    // the class "x.Notes".
		    int commaIndex = s.indexOf(',');
		    if (commaIndex == -1) {
			return Bundle.findByClassName(s);
		    }

			String name = s.substring(0, commaIndex);
		    String className = s.substring(commaIndex+1, s.length());
		    return Bundle.findByNameAndClassName(name, className);
		}

    public static char hotKeyForAppName(String className)
    {
	Table shortcuts = getShortcuts();
	return shortcuts.get(className);
    }

    public static char validateHotKey(char c)
    {
	if (c == '\0') return c;
	
	switch (c) {
	case LEFT_SHOULDER_BUTTON:
	case RIGHT_SHOULDER_BUTTON:
	case ',':
	case '.':
	case '@':
	    return c;
	}
	
	// For example, 'Q' becomes 'q', while '5' or ' ' becomes '\0'.
	if (Character.isLowerCase(c)) return c;
	if (Character.isUpperCase(c)) return Character.toLowerCase(c);

	return '\0';
    }

    /**
     * Assigns a hot key to an application.  Any application that held the key loses it.
     * '\0' or '\b' -- clear the hot key of the application
     * any other character -- validate it and assign it to the application
     */
    public static void assignHotKey(Bundle inApp, char inKey)
    {
	char key = validateHotKey(inKey);

	String oldAppName = appNameForHotKey(key);

	if (oldAppName != null) {
	    removeHotKeyForAppName(oldAppName);
	}

	// '\b' validates to '\0', so no other app loses its key, and both name forms of inApp are
	// cleared.
	if (inKey == '\b' || inKey == '\0') {
	    removeHotKeyForAppName(inApp.getClassName());
	    removeHotKeyForAppName(nameFromBundle(inApp));
	} else {
	    // Only the "name,className" form is written, and the bare class-name entry is dropped. If
	    // inKey fails validation, nothing is stored and any existing long-form entry stays.
	    removeHotKeyForAppName(inApp.getClassName());
	    setHotKeyForAppName(nameFromBundle(inApp), key);
	}
    }

    public static Bundle appForHotKey(char inKey)
    {
	char key = validateHotKey(inKey);
	String longAppName = appNameForHotKey(key);
	return bundleFromName(longAppName);
    }

    /**
     * Handles launching a hotkey, if there is one attached.
     * Returns true if a launch happened, and the event was handled.
     * Returns false if the key is not associated with an app, and
     * the launch did not happen.
     */
    public static boolean handleJumpShortcut(char inKey)
    {
	char key = validateHotKey(inKey);
	if (key == '\0') return false;

	// space is never a shortcut
	if (inKey == ' ')
	    return false;

	Bundle a = appForHotKey(key);
	if (a != null) {
	    // A launch happens only when the target is not already in front. If the app in front is
	    // anything other than the phone bundle, this returns false.
	    if (a != Registrar.currentBundle()) {
		Registrar.bringToForeground(a);
		Bundle b = Registrar.getLauncherBundle();
		b.sysSendEvent(b.event(SystemEventIds.SYSTEM_CHECK_PENDING_SYSTEM_UPGRADE_OFFER));
		Meta.play(Meta.JUMP_SHORTCUT);
		return true; 
	    }
	    if (a == Registrar.getPhoneBundle()) {
	    	// the phone is already in front: ask it to hide its FDN settings
	    	IPCMessage msg = new IPCMessage();
	    	msg.addItem("action", "hide-fdn-settings");
			Registrar.sendMessage("telephone", msg, null);
			return true;
	    }
	}
	return false;
    }
    
    // class lookup used for the lock in getShortcuts
    static Class classForName(String s, boolean isClass)
    {
    	try {
	        Class c = Class.forName(s);
			// With isClass false, the array's component type is returned.
			return isClass? c: c.getComponentType();
    	}
		catch(ClassNotFoundException e)
	   	{
	    	throw new NoClassDefFoundError(e.getMessage());
		}
    }
	static Class sHotKeyManagerClass;
}
