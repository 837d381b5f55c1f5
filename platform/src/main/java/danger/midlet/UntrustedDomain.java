package danger.midlet;

public final class UntrustedDomain extends ProtectionDomain {

    /**
     * Returns bit masks of allowed settings: 6 is 2|4, 14 is 2|4|8, 30 is 2|4|8|16. Unlisted
     * groups allow nothing.
     */
    public final int getAllowedSettings(int permissionGroup) {
         switch (permissionGroup) {
            case 2:
                return 6;
            case 26:
                return 30;
            case 27:
                return 30;
            case 28:
                return 14;
            case 29:
                return 6;
            case 30:
                return 14;
            case 31:
                return 2;
            case 32:
                return 6;
            case 49:
                return 6;
        }
        return 0;
    }

    /**
     * Each default lies within its group's mask above; for example, 26 defaults to 8, inside 30.
     * Unlisted permissions return -1.
     */
    public final int getDefaultSetting(int permission) {
        switch (permission) {
            case 2:
                return 4;
            case 26:
                return 8;
            case 27:
                return 8;
            case 28:
                return 8;
            case 29:
                return 4;
            case 30:
                return 4;
            case 31:
                return 2;
            case 32:
                return 4;
            case 49:
                return 4;
        }
        return -1;
    }

    UntrustedDomain() {
        super(NAME);
    }

    public static final String NAME = "UNTRUSTED";

}
