package danger.midlet;

/**
 * Base for a named set of permission rules; the constructor is package-private, so only this
 * package can add domains.
 */
public abstract class ProtectionDomain {

    // Returns a bit mask of the settings allowed for the group.
    public abstract int getAllowedSettings(int permissionGroup);
    /**
     * Returns the initial setting for a permission, or -1 when the domain gives none.
     */
    public abstract int getDefaultSetting(int permission);
    public String getName() { return mName; }

    ProtectionDomain(String name) { mName = name; }

    private final String mName;

}
