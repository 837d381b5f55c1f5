/*
 * Holds the permission state of one MIDlet suite under one protection domain, cached in a static
 * Hashtable keyed by vendor, suite and domain so callers share one instance. It keeps two parallel
 * arrays: mSettings, one stored byte per permission, and mPermissions, the runtime ALLOWED, DENIED
 * or UNKNOWN answer derived from it. The constructor loads the stored bytes from Settings, pads
 * them with domain defaults, then runs computePermissionsFromSettings, which normalizes values and
 * saves. setSetting, revert and restoreDefaults keep both arrays in step and mark the object
 * dirty; save writes only when dirty. checkpoint and revert let a caller undo a batch of setting
 * changes.
 */
package danger.midlet;

import danger.system.Settings;

import java.util.Hashtable;

final class SecurityInfo extends FlashInfo {

    /**
     * Stored setting values, from the most to the least permissive. They are the same bits as
     * MIDletSecurityManager's SETTING_ values.
     */
    static final int SETTING_AUTHORIZED = 16;
    static final int SETTING_BLANKET_SESSION = 8;
    static final int SETTING_ONE_SHOT = 4;
    static final int SETTING_NEVER = 2;

    /**
     * Rebuilds mPermissions from mSettings in one pass. Stored 0 and 1 are rewritten as
     * SETTING_NEVER and SETTING_AUTHORIZED, and some unset entries are filled from the domain;
     * anything changed is then saved.
     */
    final void computePermissionsFromSettings() {
        mPermissions = new int[MIDletSecurityManager.NUM_PERMISSION_BYTES];
        for (int i=0; i < MIDletSecurityManager.NUM_PERMISSION_BYTES; ++i) {
            switch (mSettings[i]) {
                case -1:
                    // Only permissions whose group is GROUP_UNKNOWN take a domain default here;
                    // other -1 entries stay UNKNOWN.
                    if (MIDletSecurityManager.getPermissionGroup(i) == MIDletSecurityManager.GROUP_UNKNOWN
                            && mProtectionDomain.getDefaultSetting(i) != -1) {
                        // take the domain default and examine this entry again
                        mSettings[i] = (byte) mProtectionDomain.getDefaultSetting(i);
                        // Decrementing lets the loop's ++i revisit this index. With i=5 and a
                        // default of 16, mSettings[5] becomes 16 and the next pass maps it to
                        // ALLOWED. A default of -1 is excluded above, so the revisit cannot
                        // repeat.
                        i -= 1;
                        mDirty = true;
                    } else {
                        mPermissions[i] = MIDletSecurityManager.UNKNOWN;
                    }
                    break;
                case 0:
                    mSettings[i] = SETTING_NEVER;
                    mPermissions[i] = MIDletSecurityManager.DENIED;
                    mDirty = true;
                    break;
                case 1:
                    mSettings[i] = SETTING_AUTHORIZED;
                    mPermissions[i] = MIDletSecurityManager.ALLOWED;
                    mDirty = true;
                    break;
                case SETTING_NEVER:
                    mPermissions[i] = MIDletSecurityManager.DENIED;
                    break;
                case SETTING_ONE_SHOT:
                case SETTING_BLANKET_SESSION:
                    mPermissions[i] = MIDletSecurityManager.UNKNOWN;
                    break;
                case SETTING_AUTHORIZED:
                    mPermissions[i] = MIDletSecurityManager.ALLOWED;
                    break;
                default:
                    break;
            }
        }
        save();
    }

    final int getPermission(int perm) {
        return mPermissions[perm];
    }

    /**
     * Changes only the runtime answer; mSettings and mDirty are untouched, so save does not
     * persist it, and a later setSetting or revert on this index overwrites it.
     */
    final void setPermission(int perm, int value) {
        if (value != MIDletSecurityManager.DENIED && value != MIDletSecurityManager.ALLOWED && value != MIDletSecurityManager.UNKNOWN)
            throw new IllegalArgumentException("invalid permission value");
        mPermissions[perm] = value;
    }

    final int getSetting(int perm) {
        return mSettings[perm];
    }

    final void setSetting(int perm, int value) {
        // An unchanged value does nothing and leaves mDirty alone. An invalid value, including the
        // stored forms 0 and 1, throws before either array is changed.
        if (value != mSettings[perm]) {
            switch (value) {
                case -1:
                case SETTING_ONE_SHOT:
                case SETTING_BLANKET_SESSION:
                    mPermissions[perm] = MIDletSecurityManager.UNKNOWN;
                    break;
                case SETTING_NEVER:
                    mPermissions[perm] = MIDletSecurityManager.DENIED;
                    break;
                case SETTING_AUTHORIZED:
                    mPermissions[perm] = MIDletSecurityManager.ALLOWED;
                    break;
                default:
                    throw new IllegalArgumentException("invalid setting value");
            }
            mSettings[perm] = (byte) value;
            mDirty = true;
        }
    }

    final int getAllowedSettings(int permissionGroup) {
        return mProtectionDomain.getAllowedSettings(permissionGroup);
    }

    final ProtectionDomain getProtectionDomain() {
        return mProtectionDomain;
    }

    final Object checkpoint() {
        // Captures a copy of the settings and the dirty flag, not mPermissions; the returned token
        // is meant for revert.
        return new CheckpointInfo(mSettings.clone(), mDirty);
    }

    final void revert(Object o) {
        CheckpointInfo info = (CheckpointInfo) o;
        byte[] changed = mSettings;
        mSettings = info.settings.clone();
        mDirty = info.dirty;
        // Only the permissions whose settings go back are recomputed, so the others keep what
        // setPermission gave them.
        for (int i=0; i < MIDletSecurityManager.NUM_PERMISSION_BYTES; ++i) {
            int s = mSettings[i];
            // Same mapping as setSetting: SETTING_AUTHORIZED is ALLOWED; -1, one-shot and
            // blanket-session are UNKNOWN; anything else is DENIED.
            if (s != changed[i])
                mPermissions[i] = s == SETTING_AUTHORIZED ? MIDletSecurityManager.ALLOWED : (s == -1 || s == SETTING_ONE_SHOT || s == SETTING_BLANKET_SESSION) ? MIDletSecurityManager.UNKNOWN : MIDletSecurityManager.DENIED;
        }
    }

    final void restoreDefaults() {
        // Goes through setSetting, so only entries that differ change and mark the object dirty;
        // nothing is written until save is called.
        for (int i=0; i < MIDletSecurityManager.NUM_PERMISSION_BYTES; ++i) {
            setSetting(i, mProtectionDomain.getDefaultSetting(i));
        }
    }

    final void save() {
        if (mDirty) {
            boolean isDefault = true;
            for (int i=0; i < MIDletSecurityManager.NUM_PERMISSION_BYTES; ++i) {
                // When every entry matches the domain default, the stored entry is removed rather
                // than written. The constructor then rebuilds the same array from the domain.
                if (mSettings[i] != mProtectionDomain.getDefaultSetting(i)) {
                    isDefault = false;
                    break;
                }
            }
            if (isDefault) {
                Settings.remove(mSettingsKey);
            } else {
                // The array is cloned so later changes to mSettings do not reach the stored value.
                Settings.setByteValue(
                    mSettingsKey,
                    mSettings.clone());
            }
            Settings.save();
            mDirty = false;
        }
    }

    // Static

    static final SecurityInfo getSecurityInfo(
        String vendorName, String suiteName, String protectionDomain) {
        // One entry per suite and protection domain; the separator keeps "ab"+"c" apart from
        // "a"+"bc".
        String concat = new StringBuffer()
            .append(vendorName)
            .append(':')
            .append(suiteName)
            .append(':')
            .append(protectionDomain)
            .toString();
        // Lookup and construction share the lock, so concurrent callers with the same key get one
        // instance.
        synchronized (sSecurityInfos) {
            SecurityInfo retval = (SecurityInfo) sSecurityInfos.get(concat);
            if (retval == null) {
                retval = new SecurityInfo(vendorName, suiteName, protectionDomain);
                sSecurityInfos.put(concat, retval);
            }
            return retval;
        }
    }

    private SecurityInfo(String vendorName, String suiteName, String protectionDomain) {
        // mSettingsKey, read below, is inherited from FlashInfo.
        super("MIDP_SECURITY", vendorName, suiteName);
        mProtectionDomain = ProtectionDomains.getDomain(protectionDomain);
        byte[] settings = Settings.getByteValue(mSettingsKey);
        // A missing or short stored array is extended. With 10 stored bytes and
        // NUM_PERMISSION_BYTES of 12, bytes 0 to 9 are copied and entries 10 and 11 take the
        // domain defaults.
        if (settings == null || settings.length < MIDletSecurityManager.NUM_PERMISSION_BYTES) {
            // pad missing entries with the domain defaults
            mSettings = new byte[MIDletSecurityManager.NUM_PERMISSION_BYTES];
            int i = 0;
            if (settings != null) {
                i = settings.length;
                System.arraycopy(
                    settings, 0,
                    mSettings, 0,
                    i);
            }
            for (; i < MIDletSecurityManager.NUM_PERMISSION_BYTES; ++i) {
                mSettings[i] = (byte) mProtectionDomain.getDefaultSetting(i);
            }
        } else {
            mSettings = settings.clone();
        }
        computePermissionsFromSettings();
    }

    private byte[] mSettings;
    private int[] mPermissions;
    private boolean mDirty;

    private final ProtectionDomain mProtectionDomain;

    /**
     * Opaque token returned by checkpoint; only revert reads it.
     */
    private static final class CheckpointInfo {
        private CheckpointInfo(byte[] settings, boolean dirty) {
            this.settings = settings;
            this.dirty = dirty;
        }
        byte[] settings;
        boolean dirty;
    }

    // statics

    private static final Hashtable sSecurityInfos = new Hashtable();

}
