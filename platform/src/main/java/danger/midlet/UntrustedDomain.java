/*
 * A fixed permission table for the untrusted domain, with nothing read from configuration.
 * getAllowedSettings gives a bit mask of permitted settings for each permission group, and
 * getDefaultSetting gives the starting setting for the same groups. ProtectionDomains creates the
 * instance and puts it in its map under UNTRUSTED before it parses the text resource.
 */
package danger.midlet;

public final class UntrustedDomain extends ProtectionDomain {

    /**
     * Returns bit masks of allowed settings: 6 is 2|4, 14 is 2|4|8, 30 is 2|4|8|16. Unlisted
     * groups allow nothing.
     */
    public final int getAllowedSettings(int permissionGroup) {
         switch (permissionGroup) {
            case MIDletSecurityManager.GROUP_PHONE_CALL:
                // Phone call, messaging, write access and location share mask 6, while read access
                // gets only bit 2.
                return 6;
            case MIDletSecurityManager.GROUP_NET_ACCESS:
                return 30;
            case MIDletSecurityManager.GROUP_LOCAL_CONNECTIVITY:
                return 30;
            case MIDletSecurityManager.GROUP_APPLICATION_AUTO_INVOCATION:
                return 14;
            case MIDletSecurityManager.GROUP_MESSAGING:
                return 6;
            case MIDletSecurityManager.GROUP_MULTIMEDIA_RECORDING:
                return 14;
            case MIDletSecurityManager.GROUP_READ_USER_DATA_ACCESS:
                return 2;
            case MIDletSecurityManager.GROUP_WRITE_USER_DATA_ACCESS:
                return 6;
            case MIDletSecurityManager.GROUP_LOCATION:
                return 6;
        }
        return 0;
    }

    /**
     * Each default lies within its group's mask above; for example, GROUP_NET_ACCESS defaults to 8,
     * inside 30. Unlisted permissions return -1.
     */
    public final int getDefaultSetting(int permission) {
        // The argument is matched against the same nine group constants as getAllowedSettings, so
        // both methods cover the same groups.
        switch (permission) {
            case MIDletSecurityManager.GROUP_PHONE_CALL:
                return MIDletSecurityManager.SETTING_ONESHOT;
            case MIDletSecurityManager.GROUP_NET_ACCESS:
                return MIDletSecurityManager.SETTING_SESSION;
            case MIDletSecurityManager.GROUP_LOCAL_CONNECTIVITY:
                return MIDletSecurityManager.SETTING_SESSION;
            case MIDletSecurityManager.GROUP_APPLICATION_AUTO_INVOCATION:
                return MIDletSecurityManager.SETTING_SESSION;
            case MIDletSecurityManager.GROUP_MESSAGING:
                return MIDletSecurityManager.SETTING_ONESHOT;
            case MIDletSecurityManager.GROUP_MULTIMEDIA_RECORDING:
                return MIDletSecurityManager.SETTING_ONESHOT;
            case MIDletSecurityManager.GROUP_READ_USER_DATA_ACCESS:
                return MIDletSecurityManager.SETTING_NO;
            case MIDletSecurityManager.GROUP_WRITE_USER_DATA_ACCESS:
                return MIDletSecurityManager.SETTING_ONESHOT;
            case MIDletSecurityManager.GROUP_LOCATION:
                return MIDletSecurityManager.SETTING_ONESHOT;
        }
        // Callers should check for -1 before treating the result as a setting.
        return -1;
    }

    /**
     * Package-private, so code outside danger.midlet gets the instance through ProtectionDomains.
     */
    UntrustedDomain() {
        super(NAME);
    }

    /**
     * This is the same string as the map key in ProtectionDomains, so a "domain UNTRUSTED" line in
     * the resource counts as a redefinition.
     */
    public static final String NAME = "UNTRUSTED";

}
