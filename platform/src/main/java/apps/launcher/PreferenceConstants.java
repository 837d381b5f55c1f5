package apps.launcher;

/**
 * Ids of the preference modules that the launcher's Preferences submenu opens; a module window
 * reports its own with getPrefsSubMenuItemID.
 */
interface PreferenceConstants
{
	int PREFS_SYSTEM_INFO = 14;
	int PREFS_TRACKBALL = 15;
}
