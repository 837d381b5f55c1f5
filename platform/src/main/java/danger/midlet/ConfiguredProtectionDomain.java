/*
 * Holds per-group security settings for a named protection domain and falls back to the untrusted
 * domain's answers for any group that has no value. addSetting fills the tables, and the two
 * getters read them.
 */
package danger.midlet;

/**
 * A protection domain whose settings are configured per permission group.
 */

public class ConfiguredProtectionDomain extends ProtectionDomain {

	/**
	 * Both arrays are indexed by down-sampled group; a 0 entry means not configured.
	 */
	private int[] mAllowed;
	private int[] mDefault;
	
	public int getAllowedSettings(int perm) {
		int group = MIDletSecurityManager.downSampleGroup(perm);
		
		// A negative group or an empty slot defers to the untrusted domain.
		if (group < 0 || mAllowed[group] <= 0) {
			return ProtectionDomains.getUntrustedDomain().getAllowedSettings(perm);
		} else {
			return mAllowed[group];
		}
	}

	public int getDefaultSetting(int perm) {
		int group = MIDletSecurityManager.downSampleGroup(perm);
		
		if (group < 0 || mDefault[group] <= 0) {
			return ProtectionDomains.getUntrustedDomain().getDefaultSetting(perm);
		} else {
			return mDefault[group];
		}
	}

    /**
     * Adds a setting for the given permission
     */
    void addSetting(String permission, int allowed, int defaultLevel) {
        // Maps the permission name to its number and then to its down-sampled group; -1 means the
        // name has no group, and the call is ignored.
        int permNum = MIDletSecurityManager.getPermissionNum(permission);
        int group = MIDletSecurityManager.getPermissionGroup(permNum);
        group = MIDletSecurityManager.downSampleGroup(group);
        if (group == -1) {
            return;
        }
        
        // Expand "allowed" to include every less permissive setting
        switch (allowed) {
            case SecurityInfo.SETTING_AUTHORIZED:
                allowed |= SecurityInfo.SETTING_BLANKET_SESSION;
            case SecurityInfo.SETTING_BLANKET_SESSION:
                allowed |= SecurityInfo.SETTING_ONE_SHOT;
            case SecurityInfo.SETTING_ONE_SHOT:
                allowed |= SecurityInfo.SETTING_NEVER;
        }
        
        // A later call for the same group overwrites the earlier values.
        mAllowed[group] = allowed;
        mDefault[group] = defaultLevel;
    }
    
    private final void initArrays() {
        // Nine slots, so down-sampled group indices must lie in 0..8.
        mAllowed = new int[9];
        mDefault = new int[9];
    }
    
    ConfiguredProtectionDomain(String nickname) {
    	super(nickname);
        initArrays();
    }
}
