package danger.midlet;

public final class UntrustedDomain extends ProtectionDomain {

    /**
     * Returns bit masks of allowed settings: 6 is 2|4, 14 is 2|4|8, 30 is 2|4|8|16. Unlisted
     * groups allow nothing.
     */
    public final int getAllowedSettings(int permissionGroup) {
         switch (permissionGroup) {
            case MIDletSecurityManager.GROUP_PHONE_CALL:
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
        switch (permission) {
            case MIDletSecurityManager.GROUP_PHONE_CALL:
                return 4;
            case MIDletSecurityManager.GROUP_NET_ACCESS:
                return 8;
            case MIDletSecurityManager.GROUP_LOCAL_CONNECTIVITY:
                return 8;
            case MIDletSecurityManager.GROUP_APPLICATION_AUTO_INVOCATION:
                return 8;
            case MIDletSecurityManager.GROUP_MESSAGING:
                return 4;
            case MIDletSecurityManager.GROUP_MULTIMEDIA_RECORDING:
                return 4;
            case MIDletSecurityManager.GROUP_READ_USER_DATA_ACCESS:
                return 2;
            case MIDletSecurityManager.GROUP_WRITE_USER_DATA_ACCESS:
                return 4;
            case MIDletSecurityManager.GROUP_LOCATION:
                return 4;
        }
        return -1;
    }

    UntrustedDomain() {
        super(NAME);
    }

    public static final String NAME = "UNTRUSTED";

}
