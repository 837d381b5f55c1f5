package danger.util;

import danger.SystemStrings;
import danger.system.Preferences;
import danger.system.Settings;
import danger.system.Strings;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/** 
 * An extension of {@link java.util.Dictionary} for autotext shortcuts.
 *
 * <p> A Dictionary can be thought of as a set of ordered pairs, where the
 * first object is a 'key'. The standard interface allows you to put and get
 * by key, and to iterate over keys or values.
 *
 * <p> ShortcutDictionary is very similar, but has these additional features:
 * <ul>
 * <li> Keys must be Strings, and are case-insensitive.
 * <li> 'BuiltIn' data is kept separate from user-added 'User' data, to allow
 *      restoring defaults on demand.
 * <li> While Values must be Strings, these can include meta-key strings.  If
 *      found, the resolved meta-key strings are substituted, using
 *      MetaKeyDictionary.
 * </ul>
 */
public final class ShortcutDictionary extends Dictionary
{
    /**
     * All data lives in static fields, and the single instance works on them. Everything stays
     * null until initialize() runs.
     */
    private static ShortcutDictionary sMe = null;
    private static Hashtable sBuiltInTable = null;
    private static Hashtable sUserTable = null;
    /**
     * Every mutation sets this flag; save() writes nothing while it is false.
     */
    private static boolean sDirty = false;

    /**
    * A convenience call to unambiguously initialize all dictionary pieces:
    * this ShortcutDictionary instance, plus the ShortcutRules and
    * MetaKeyDictionary static classes.
    */
    public static final void initialize()
    {
        // Repeated calls do not reload the dictionary, but they do re-run ShortcutRules and
        // MetaKeyDictionary initialization each time.
        if (sMe == null) {
            sMe = new ShortcutDictionary();
        }
        ShortcutRules.initialize();
        MetaKeyDictionary.initialize();
    }
    
    /** Retrieve the singleton instance of ShortcutDictionary. */
    public static final ShortcutDictionary getInstance()
    {
        // This returns null until initialize() has been called.
        return sMe;
    }

    /**
     * Re-read contents from underlying persistence on demand.
     *
     * Does nothing unless initialize() has been called.
     */
    public static final void reload()
    {
        if (sMe != null) {
            sMe.restore();
        }
    }
    
    /** Restores data from persistent store */
    private final void restore()
    {
        String serialized;
        
        // first the built-in rules
        serialized = Preferences.getStringValue("AUTOTEXTRULES" +
	                                      Settings.getLocale().toString());
        // Built-in rules are stored per locale. When the locale key is missing, the unsuffixed key
        // is read once and then removed, and the dirty flag makes save() rewrite the rules under
        // the locale key.
        if (serialized == null) {
            // If no rule exists for the current locale, get the default rule.
            serialized = Preferences.getStringValue("AUTOTEXTRULES");
            // If the default rule exists, migrate it to the new scheme.
            Preferences.remove("AUTOTEXTRULES");
            sDirty = true;
        }
        
        // When neither key exists, the built-in defaults from the string table are used.
        if (serialized == null) {
            restoreDefaults();
        } else {
            try {
                // A parse failure on stored data falls back to defaults instead of leaving the
                // table null.
                sBuiltInTable = parseStringArray(serialized);
            } catch (Exception e) {
                DEBUG.p("Failed to restore auto text settings...using defaults");
                e.printStackTrace();
                restoreDefaults();
            }
        }
        
        // next the user-defined data
        serialized = Preferences.getStringValue("AUTOTEXTUSERRULES");
        // A missing or unparsable user entry yields an empty table, never null.
        if (serialized == null) {
            sUserTable = new Hashtable();
        } else {
            try {
                sUserTable = parseStringArray(serialized);
            } catch (Exception e) {
                DEBUG.p("Failed to restore user auto text settings.");
                e.printStackTrace();
                sUserTable = new Hashtable();
            }
        }
        
        // persist if the rules were migrated or reset to the defaults
        if (sDirty) {
            // This must run after both tables are loaded, because save() enumerates both.
            save();
        }
    }

    /** Restores built-in defaults. */
    public final void restoreDefaults()
    {
        // This replaces only the built-in table. Because get() checks user rules first, user keys
        // that collide are dropped below so the defaults take effect. Nothing is written until
        // save() is called.
        String defaultRules = Strings.get(SystemStrings.ID_DEFAULT_SHORTCUTS);
        
        try {
            sBuiltInTable = parseStringArray(defaultRules);
        } catch (Exception e) {
            DEBUG.p("Failed to restore default auto text settings.");
            e.printStackTrace();
            sBuiltInTable = new Hashtable();
        }
        // During the first restore() the user table is still null, and this call returns without
        // doing anything.
        removeDuplicatesFromUserTable();
        sDirty = true;
    }

    /** Removes all user rules, leaving only built-in rules. */
    public final void removeUserRules()
    {
        // sanity-check
        if (sUserTable != null) {
	        // This sets the dirty flag, so the next save() persists the cleared table.
	        sUserTable.clear();
	        sDirty = true;
	    }
    }
    
    /**
     * Returns true if ShortcutDictionary contains any rules which were added
     * by the user.
     */
    public final boolean hasUserRules()
    {
        // sanity-checks
        if ((sUserTable == null) || (sUserTable.isEmpty())) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Removes from the user table every key that is also contained in the
     * built-in table.  Called after the built-in table has been restored
     * to its defaults.
     */
    private final void removeDuplicatesFromUserTable()
    {
        // sanity-checks
        if ((sBuiltInTable == null) || (sUserTable == null)) {
            return;
        }
    
        Enumeration e = sBuiltInTable.keys();
        while (e.hasMoreElements())  {
            String builtInKey = (String) e.nextElement();
            // checking just the key covers all dups
            sUserTable.remove(builtInKey);
        }
    }
    
    /**
     * Parses a String of key/tab/value/tab/key/tab/value...
     *
     * @param dataString a serialized form of the shortcut strings to be added
     * @exception RuntimeException thrown if an entry has a missing key
     *      or value.
     */
    private final Hashtable parseStringArray(String dataString)
            throws RuntimeException
    {
        Hashtable resultTable = new Hashtable();
        // Delimiters are returned as tokens, so the stream alternates key, delim, value, delim.
        // Example: "brb\tbe right back\t" gives key "brb". An empty key or value shows up as a
        // delimiter token, which the checks below catch. A missing trailing delimiter makes
        // nextToken throw NoSuchElementException. An empty input yields an empty table.
        StringTokenizer st = new StringTokenizer(dataString, "\t\0", true);
        String key, delim, value;
        char testChar;
        
        while (st.hasMoreElements()) {
            
            // first get a key candidate
            key = st.nextToken();
            
            // verify key is a suitable shortcut
            testChar = key.charAt(0);
            if ((testChar == '\t') || (testChar == '\0')) {
                throw new RuntimeException("Autotext entry with no key.");
            }

            // get the tab delim before value
            delim = st.nextToken();
            
            // get the value
            value = st.nextToken();
            
            // check value
            testChar = value.charAt(0);
            if ((testChar == '\t') || (testChar == '\0')) {
                throw new RuntimeException("Autotext entry with no value.");
            }
            
            // set key for case-insensitivity
            key = key.toLowerCase();
            
            // get the delim between keys
            delim = st.nextToken();
            
            resultTable.put(key, value);
        }
        
        return resultTable;
    }
    
    /**
     * Saves current rules to persistent storage.
     *
     * @see #restore()
     */
    public final void save()
    {
        // check sDirty, do not write unless table has changed
        if (!sDirty) {
            // The dirty flag keeps unchanged tables from being rewritten on every call.
            return;
        }
        
        StringBuffer pairString = new StringBuffer(); 
        Enumeration e; 
        
        pairString.setLength(0);
        e = sBuiltInTable.keys();
        String key, value;
        while (e.hasMoreElements())  {
            key = sanitize((String) e.nextElement());
            value = sanitize((String) sBuiltInTable.get(key));
                     
            // Pairs left empty after stripping are dropped, because on reload they would parse as
            // an entry with no key or no value and throw.
            if (!key.equals("") && (!value.equals(""))) {
                pairString.append(key);
                pairString.append("\t");
                pairString.append(value);
                pairString.append("\t");
            }
        }
        
        // 1st persist locale-specific built-in autotext rules
        Preferences.setStringValue(
	        "AUTOTEXTRULES" + Settings.getLocale().toString(),
	        pairString.toString());
        
        // 2nd persist user rules
        pairString.setLength(0);
        e = sUserTable.keys();
        while (e.hasMoreElements())  {
            key = (String) e.nextElement();
            value = sanitize((String) sUserTable.get(key));
            key = sanitize(key);
                     
            if ((!key.equals("")) && (!value.equals(""))) {
                pairString.append(key);
                pairString.append("\t");
                pairString.append(value);
                pairString.append("\t");
            }
        }
        
        // User rules are kept under one key shared by all locales, unlike the per-locale built-in
        // rules.
        Preferences.setStringValue(
                "AUTOTEXTUSERRULES", pairString.toString());
        
        sDirty = false;
    }

    /**
     * Loops through a shortcut or autotext String and removes restricted
     * characters.
     *
     * @param dataString String that needs sanitization
     * @return a copy of String containing no illegal characters
     */
    private final String sanitize(String dataString)
    {
        // When there is nothing to strip, the same instance is returned. Example: "a\tb" becomes
        // "ab".
        if ((dataString.indexOf('\t') < 0) 
                && (dataString.indexOf('\0') < 0)) {
            return dataString;
        }
        
        StringBuffer sb = new StringBuffer();
        int len = dataString.length();
        char testChar;
        for (int i=0; i<len; i++) {
            testChar = dataString.charAt(i);
            if ((testChar != '\t') && (testChar != '\0')) {
                sb.append(testChar);
            }
        }
        return sb.toString();
    }
    
    /**
     * Returns the number of key-value pairs
     * in this dictionary.
     *
     * Note: Does not include duplicates, so total number of matchable
     * autotext rules may actually be higher.
     */
     public final int size()
     {
         // This is the sum of both tables, so a key present in both is counted twice.
         return sBuiltInTable.size() + sUserTable.size();
     }

    /**
     * Returns true if the autotext dictionary is
     * empty, false if there are any pairs.
     */
     public final boolean isEmpty()
     {
         return (sBuiltInTable.isEmpty() & sUserTable.isEmpty());
     }

    /**
     * Returns an enumeration of the keys in this
     * dictionary. 
     *
     * Note: Does not include duplicates
     */
     public final Enumeration keys()
     {
         // This merged copy lets user values overwrite built-in ones, so each key appears once,
         // and the backing tables are not exposed.
         Hashtable ht = new Hashtable();
         
         ht.putAll(sBuiltInTable);
         ht.putAll(sUserTable);
         
         return ht.keys();
     }

    /**
     * Returns an enumeration of the built-in keys in this
     * dictionary. 
     */
     public final Enumeration builtInKeys()
     {
         return sBuiltInTable.keys();
     }

    /**
     * Returns an enumeration of the user keys in this
     * dictionary. 
     */
     public final Enumeration userKeys()
     {
         return sUserTable.keys();
     }

    /**
     * Returns an enumeration of the values in
     * this dictionary. 
     *
     * Note: Does not include duplicates
     */
     public final Enumeration elements()
     {
         // For a key present in both tables, only the user value is enumerated.
         Hashtable ht = new Hashtable();
         
         ht.putAll(sBuiltInTable);
         ht.putAll(sUserTable);
         
         return ht.elements();
     }

    /**
     * Returns an enumeration of the built-in values in
     * this dictionary. 
     */
     public final Enumeration builtInElements()
     {
         return sBuiltInTable.elements();
     }

    /**
     * Returns an enumeration of the user values in
     * this dictionary. 
     */
     public final Enumeration userElements()
     {
         return sUserTable.elements();
     }

    /**
     * Returns the value to which the key is mapped in
     * this dictionary. 
     * If the value is a meta-key, it will be resolved before
     * returning the String to the caller.
     *
     * @param key the key against which the value will be looked up
     * @return the value associated with key, or null if no such value exists
     */
     public final Object get(Object key)
     {
         // first look for a user-rule
         String resolvedString = null;

         // The key must be a String, or a ClassCastException is thrown. It is lowercased to match
         // the stored form.
         final String lowerCaseKey = ((String) key).toLowerCase();
         
         resolvedString = (String) sUserTable.get(lowerCaseKey);
         // then look for a built-in (default) rule
         if (resolvedString == null) {
             resolvedString = (String) sBuiltInTable.get(lowerCaseKey);
         }

         // If the value is a meta-string, replace it here
         if (resolvedString != null) {
             // A non-null lookup result replaces the stored value in what is returned.
             String metaString = MetaKeyDictionary.lookup(resolvedString);
             if (metaString != null) {
                 return metaString;
             }    
         }
         
         return resolvedString;
     }

    /**
     * Inserts a key and a value into the user rules, removing any
     * built-in rule with the same key.
     *
     * @param key the key to be placed into this shortcut dictionary
     * @param value the value
     * @return the previous user value of the specified key in this
     *         dictionary, or null if it did not have one.
     * @exception NullPointerException if the key or value is null
     */
     public final Object put(Object key, Object value)
            throws NullPointerException
     {
         // A null key throws at toLowerCase. A null value throws NullPointerException from
         // Hashtable.put, after the key has been lowercased but before anything is stored.
         String keyString = (String) key;
         String lowerCaseKey = keyString.toLowerCase();
         
         // first set the user table
         Object retVal = sUserTable.put(lowerCaseKey, value);
         // then remove ANY entry with the same key in built-in table,
         // so the user rule overrides what was there before
         sBuiltInTable.remove(lowerCaseKey);

         sDirty = true;
         
         return retVal;
     }


    /**
     * Removes the rule for this key from
     * the autotext dictionary. All associated data is also removed.
     *
     * @param key the key that need be removed
     * @return the value to which the key had been mapped in the registry, 
     *         or null if the key didn't have a mapping
     */
     public final Object remove(Object key)
     {
         Object result;
         // The key is matched as given, not lowercased; pass the lowercase form that put() and the
         // parser store.
         result = sUserTable.remove(key);
         
         if (result == null) {
             // The user table is checked first, so for a key present in both tables only the user
             // entry goes and the built-in one becomes visible again.
             result = sBuiltInTable.remove(key);
         }
         
         if (result != null) {
             sDirty = true;
         }
         
         return result;
     }

    /**
     * Removes all shortcuts from the dictionary.
     */
     public final void removeAll()
     {
         sBuiltInTable.clear();
         sUserTable.clear();
         sDirty = true;
     }

    /**
     * Facility to lookup data with oldKey, then re-register with newKey.
     *
     * @param oldKey lookup key
     * @param newKey new key
     * @return the value if oldKey exists, null if not
     */
    public final Object updateKey(String oldKey, String newKey)
    {
        // A null newKey leaves oldKey untouched.
        if (newKey == null) {
            return null;
        }
        Object value = remove(oldKey);
        if (value != null) {
            // The value always moves into the user table, whichever table it came from, and put()
            // removes any built-in entry under newKey.
            put(newKey, value);
            sDirty = true;
        }
        return value;
    }

    private ShortcutDictionary()
    {
        // restore() may itself save, for example after a locale migration or a fallback to
        // defaults.
        restore();
        // The flag is cleared so a freshly loaded dictionary is not counted as unsaved.
        sDirty = false;
    }
}
