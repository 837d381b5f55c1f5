/*
 * Keeps one cached record per running application, holding its manifest, display, vendor and suite
 * names, preferences and security settings, and answers permission questions from that record.
 * Records are created lazily by getAppInfo and kept in a weak identity table keyed by the
 * Application. For a non-MIDlet application every field is null, and the permission methods then
 * grant everything. For a MIDlet, a permission must be declared in the manifest unless the domain
 * is untrusted. It is then looked up per permission, falling back to the permission's group when
 * unset.
 */
package danger.midlet;

import danger.app.Application;
import danger.util.WeakIdentityHashtable;

import javax.microedition.lcdui.Display;

public final class AppInfo {

    /**
     * Keyed by object identity, not equals(), with weak keys, so a record can go away together
     * with its Application.
     */
    private static final WeakIdentityHashtable sAppInfos = new WeakIdentityHashtable();
    final Application app;
    final Manifest manifest;
    final javax.microedition.lcdui.Display display;
    final String vendorName;
    final String suiteName;
    final PreferenceInfo preferenceInfo;
    final SecurityInfo securityInfo;

    /**
     * Returns an AppInfo instance for the caller Application.
     */
    public static final AppInfo getAppInfo() {
        return getAppInfo(Application.getCurrentApp());
    }

    /**
     * The check-then-put runs under the table's lock, so two threads asking for the same app get
     * the same instance.
     */
    static final AppInfo getAppInfo(Application app) {
        synchronized (sAppInfos) {
            AppInfo retval = (AppInfo)sAppInfos.get(app);
            if (retval == null) {
                retval = new AppInfo(app);
                sAppInfos.put(app, retval);
            }
            return retval;
        }
    }

    /**
     * If security is turned off, then this method always returns 1.
     */
    final int getPermission(int perm) {
        if (securityInfo == null) {
            // no security enforment - enforce it yourself!
            return MIDletSecurityManager.ALLOWED;
        } else if (perm < 0 || perm >= MIDletSecurityManager.NUM_PERMISSION_BYTES) {
            return MIDletSecurityManager.DENIED;
        }

        // Domains other than the untrusted one grant only the permissions named in the manifest;
        // the untrusted domain skips this check and goes straight to the stored values.
        if (!(securityInfo.getProtectionDomain() instanceof UntrustedDomain)) {
            if (!manifest.checkPermission(MIDletSecurityManager.getPermissionName(perm))) {
                return MIDletSecurityManager.DENIED;
            }
        }
        
        int retval = securityInfo.getPermission(perm);
        // Only an UNKNOWN result triggers the group lookup; ALLOWED or DENIED stored for the
        // permission itself wins over its group.
        if (retval == MIDletSecurityManager.UNKNOWN) {
            int group = MIDletSecurityManager.getPermissionGroup(perm);
            if (group != MIDletSecurityManager.GROUP_UNKNOWN) {
                // Fall back to the permission's group.
                retval = securityInfo.getPermission(group);
            }
        }
        return retval;
    }

    /**
     * Follows the same lookup as getPermission but without the manifest check; an index outside
     * 0..NUM_PERMISSION_BYTES-1, such as -1, yields SETTING_NEVER.
     */
    final int getSetting(int perm) {
        if (securityInfo == null) {
            // no security enforment - enforce it yourself!
            return SecurityInfo.SETTING_AUTHORIZED;
        } 
        if (perm < 0 || perm >= MIDletSecurityManager.NUM_PERMISSION_BYTES) {
            return SecurityInfo.SETTING_NEVER;
        }
        int retval = securityInfo.getSetting(perm);
        // Here -1 marks a setting that is not stored for this permission, so the group's setting
        // is used instead.
        if (retval == -1) {
            int group = MIDletSecurityManager.getPermissionGroup(perm);
            if (group != MIDletSecurityManager.GROUP_UNKNOWN) {
                // Fall back to the permission's group.
                retval = securityInfo.getSetting(group);
            }
        }
        return retval;
    }

    /**
     * Returns a bit mask of the SETTING_* flags that may be chosen for the group.
     */
    final int getAllowedSettings(int group) {
        if (securityInfo == null) {
            // no security enforment - enforce it yourself!
            return SecurityInfo.SETTING_AUTHORIZED
            | SecurityInfo.SETTING_BLANKET_SESSION
            | SecurityInfo.SETTING_ONE_SHOT
            | SecurityInfo.SETTING_NEVER;
        } 
        return securityInfo.getAllowedSettings(group);
    }

    public final PreferenceInfo getPreferenceInfo() {
        return preferenceInfo;
    }
    
    
    /**
     * @return true if the current application is untrusted.
     */
    public final boolean isUntrusted() {
        boolean untrusted = false;
        // Compares identity with the single untrusted-domain instance; with no security info the
        // answer is false.
        if (securityInfo != null
                            && securityInfo.getProtectionDomain() == ProtectionDomains.getUntrustedDomain()) {
            untrusted = true;
        }
        return untrusted;
    }
    
    private AppInfo(Application app) {
        this.app = app;
        if (app instanceof MIDletApplication) {
            MIDletApplication midletApp = (MIDletApplication)app;
            // The manifest must be read first because the vendor and suite names below come from
            // its attributes.
            this.manifest = Manifest.getManifest(midletApp);
            this.display = javax.microedition.lcdui.Display.getDisplay(midletApp.getCurrentMIDlet());
            this.vendorName = manifest.getStringAttribute("MIDlet-Vendor");
            this.suiteName = manifest.getStringAttribute("MIDlet-Name");
            this.preferenceInfo = PreferenceInfo.getPreferenceInfo(app.getBundle(), vendorName, suiteName);
            // Vendor and suite name select which stored preferences and security settings belong
            // to this suite; the domain is taken from a manifest attribute.
            this.securityInfo = SecurityInfo.getSecurityInfo(vendorName, suiteName,
                            manifest.getStringAttribute("com.ixrador.MIDlet-Protection-Domain"));
            // Runs once per record, right after the security info is fetched, so that permissions
            // are derived before any getPermission call.
            this.securityInfo.computePermissionsFromSettings();
        } else {
            this.manifest = null;
            this.display = null;
            this.vendorName = null;
            this.suiteName = null;
            this.preferenceInfo = null;
            this.securityInfo = null;
        }
    }
}
