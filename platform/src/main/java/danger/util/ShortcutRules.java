package danger.util;

import danger.system.Preferences;

public final class ShortcutRules {
    /**
     * Only one instance is ever created, but the flags are static, so every reference reads and
     * writes the same bits.
     */
    private static ShortcutRules    sMe      = null;
    private static int              sFlags;
    private static final int        AUTO_CAPITALIZATION = 0x0001;
    private static final int        AUTO_REPLACE = 0x0002;
    
    static Class sClass;
    
    static final void initialize() {
        getInstance();
    }

    public static final ShortcutRules getInstance() {
        Class c = sClass;
        if (c == null) {
            // Loads the array type of this class and takes its component type, which is
            // ShortcutRules' own Class object; that object is the lock for creating the instance.
            c = sClass = classForName(
                "[Ldanger.util.ShortcutRules;", false);
        }
        synchronized (c) {
            if (sMe == null) {
                sMe = new ShortcutRules();
            }
        }
        return sMe;
    }
  
    /**
     * Permanently save the properties of this ShortcutRules.
     */
    public final void save() {
        // Setters change only memory; nothing persists until save is called.
        Preferences.setIntValue("AUTOTEXTFLAGS", sFlags);
    }
    
    /**
     * Restore the properties of this ShortcutRules.
     */
    public final void restore() {
        // With no stored value, both auto capitalization and auto replace start enabled.
        sFlags = Preferences.getIntValue(
                    "AUTOTEXTFLAGS", AUTO_CAPITALIZATION | AUTO_REPLACE);
    }

    /**
     * Retrieves whether auto capitalization is enabled
     * 
	 * @return	true if auto capitalization is enabled,
	 * 			false if not
	 */
	public final boolean getAutoCapitalization() { 
	    return (sFlags & AUTO_CAPITALIZATION) != 0;
	}
    
    /**
     * Sets whether auto capitalization is enabled.
     *
     * Auto capitalization is enabled by default.
     *
     * @param flag   true = enable auto capitalization,
     *               false = do not enable auto capitalization
     * @see getAutoCapitalization
     * @see setAutoReplace
     * @see getAutoReplace
     */
    public final void setAutoCapitalization(boolean flag) {
        setFlag(AUTO_CAPITALIZATION, flag);
    }
    
    /**
	 * Retrieves whether auto replacement is enabled
	 * 
	 * @return	true if auto replacement is enabled,
	 * 			false if not
	 */
	public final boolean getAutoReplace() { 
	    return (sFlags & AUTO_REPLACE) != 0;
	}
    
    /**
     * Sets whether auto replacement is enabled.
     * 
     * @param flag   true = enables text replacement,
     *               false = disables text replacement
     * @see getAutoReplace
     */
    public final void setAutoReplace(boolean flag) {
        setFlag(AUTO_REPLACE, flag);
    }
    
    /**
     * Enables or disables a property of this ShortcutRules.
     */
    private static final void setFlag(int flag, boolean value) {
        if (value) {
            sFlags |= flag;
        }
        else {
            sFlags &= ~flag;
        }
    }

    /**
     * Looks up a class by name; unless keepArray is set, the component
     * type of the named array class is returned.
     */
    static Class classForName(String name, boolean keepArray) {
        try {
            Class c = Class.forName(name);
            if (!keepArray) {
                // For a name that is not an array type, the component type is null.
                c = c.getComponentType();
            }
            return c;
        } catch (ClassNotFoundException e) {
            String m = e.getMessage();
            // Rethrown as an Error so callers need not handle a checked exception.
            throw new NoClassDefFoundError(m);
        }
    }

    private ShortcutRules() { restore(); }
}
