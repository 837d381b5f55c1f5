/*
 * Builds one shared map of protection domains when the class loads: the untrusted domain is stored
 * first under "UNTRUSTED", then a text resource from the "midp" bundle is handed to parseText.
 * ConfigurationMap calls parseKeyValuePair for each key/value pair. A "domain" line starts a new
 * ConfiguredProtectionDomain, and later permission lines add settings to it. An "alias" line
 * defines a named list of permissions that expands when that name is used as a value. The parse
 * state lives only during construction. Lookups fall back to the untrusted domain.
 */
package danger.midlet;

import danger.app.Bundle;
import danger.app.Resource;

import java.util.Collection;
import java.util.HashMap;

public class ProtectionDomains extends ConfigurationMap {

    public static ProtectionDomain[] getDomains() {
        Collection c = INSTANCE.values();
        ProtectionDomain[] retval = new ProtectionDomain[c.size()];
        c.toArray(retval);
        return retval;
    }

    public static ProtectionDomain getDomain(String key) {
        // A suite with no declared domain is treated as untrusted, and so is any name missing from
        // the map, after a warning.
        if (key == null) return UNTRUSTED;
        ProtectionDomain domain = (ProtectionDomain) INSTANCE.get(key);
        if (domain == null) {
            System.err.println("unknown protection domain " + key + "; assuming untrusted");
            return UNTRUSTED;
        }
        return domain;
    }

    public static UntrustedDomain getUntrustedDomain() {
        return UNTRUSTED;
    }

    // the following are visible for ConfigurationMap
    boolean parseKeyValuePair(String key, String value) {
        // Redefining a name throws instead of returning false. This includes UNTRUSTED, which the
        // constructor stores before parsing.
        if (key.equals("domain")) {
            if (containsKey(value))
                throw new RuntimeException("attempt to redefine domain " + value);
            mCurrentDomain = new ConfiguredProtectionDomain(value);
            put(value, mCurrentDomain);
        } else if (key.equals("alias")) {
            // An alias line ends the current domain, so permission lines after it return false
            // until the next domain line.
            mCurrentDomain = null;
            // The first token names the alias and the rest are its members, e.g. "net, http,
            // https" maps net to all three entries.
            String[] alias = split(value, ", \t\n\r\f");
            mAliases.put(alias[0], alias);
        } else {
            if (mCurrentDomain == null) return false; // fail
            if (key.equals("allow")) {
                // blanket
                addSetting(value, MIDletSecurityManager.SETTING_BLANKET, MIDletSecurityManager.SETTING_BLANKET);
            } else {
                int idef = MIDletSecurityManager.SETTING_NO;
                // A key may carry a default in parentheses, as in max(default); without one the
                // default is SETTING_NO. A default numerically above the maximum (idef > ikey) is
                // rejected.
                int lparen = key.indexOf('(');
                if (lparen >= 0) {
                    int rparen = key.indexOf(')', lparen);
                    if (rparen <= lparen) return false;
                    idef = MIDletSecurityManager.translateSetting(
                        key.substring(lparen+1, rparen).trim());
                    if (idef == MIDletSecurityManager.UNKNOWN) return false;
                    key = key.substring(0, lparen).trim();
                }
                int ikey = MIDletSecurityManager.translateSetting(key);
                if (ikey == MIDletSecurityManager.UNKNOWN) return false;
                if (idef > ikey) return false;
                addSetting(value, ikey, idef);
            }
        }
        return true;
    }

    private final void addSetting(String value, int key, int defval) {
        String[] alias = (String[]) mAliases.get(value);
        if (alias != null) {
            // Index 0 is the alias name itself, so only the members from index 1 on receive the
            // setting.
            for (int i=1; i < alias.length; ++i)
                mCurrentDomain.addSetting(alias[i], key, defval);
        } else {
            mCurrentDomain.addSetting(value, key, defval);
        }
    }

    private ProtectionDomains() {

        // the untrusted domain isn't parsed from the file
        put("UNTRUSTED", UNTRUSTED);

        Bundle bndl = Bundle.findByName("midp");
        if (bndl != null) {
            Resource rsrc = bndl.getResources().getResource(PROTECTION_DOMAIN_DATA_TYPE, TEXT_RESOURCE_RES_ID);
            if (rsrc != null) {
                // The resource is read whole and decoded with the platform default charset.
                byte[] bytes = new byte[rsrc.getSize()];
                rsrc.getBytes(bytes, 0, bytes.length);
                mAliases = new HashMap();
                try {
                    parseText(new String(bytes));
                } finally {
                    // Parse state is cleared even if parsing throws, since it only means anything
                    // during construction.
                    mAliases = null;
                    mCurrentDomain = null;
                }
            }
        }
    }

    /**
     * Declared before INSTANCE, so static initialization has set it by the time the constructor
     * stores it.
     */
    private static final UntrustedDomain UNTRUSTED = new UntrustedDomain();

    private static final ProtectionDomains INSTANCE = new ProtectionDomains();

    private ConfiguredProtectionDomain mCurrentDomain;
    private HashMap mAliases;

    private static final int PROTECTION_DOMAIN_DATA_TYPE = 0xff;
    private static final int TEXT_RESOURCE_RES_ID = -10077;

}
