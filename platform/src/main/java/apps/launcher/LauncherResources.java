package apps.launcher;

/**
 * Ids of the launcher's own resources (in its bundle, apps.launcher) and of the events its
 * windows send.
 */
interface LauncherResources
{
	/** Screen resource of the trackball preferences (a TrackballWindow). */
	int ID_TRACKBALL_SCREEN = 141;
	/** Alert that asks whether to restore the trackball defaults; its OK button sends EVENT_RESTORE_CONFIRMED. */
	int ID_TRACKBALL_RESTORE_ALERT = 70;

	/** Title of the launcher's screen. */
	int ID_LAUNCHER_TITLE = 45;
	/** Title of the system information screen, and of its menu item. */
	int ID_SYSTEM_INFO_TITLE = 46;
	/** Menu item and title of the trackball preferences. */
	int ID_TRACKBALL_TITLE = 47;
	/** Menu item of the preferences submenu. */
	int ID_PREFERENCES = 48;
	/** Menu items that revert a module's changes and restore its defaults. */
	int ID_REVERT = 50;
	int ID_RESTORE_DEFAULTS = 51;
	/** Menu item that switches the system information between basic and advanced mode. */
	int ID_ADVANCED = 52;

	/** Events of the launcher's ring, menus and alerts. */
	int EVENT_LAUNCH_APP = 1001;
	int EVENT_SHOW_SYSTEM_INFO = 1002;
	int EVENT_SHOW_TRACKBALL = 1003;
	int EVENT_TOGGLE_ADVANCED = 1004;
	int EVENT_REVERT = 1005;
	int EVENT_RESTORE_DEFAULTS = 1006;
	int EVENT_RESTORE_CONFIRMED = 1007;
	/** The first item of a module's action menu (its resource): closes the module. */
	int EVENT_DONE = 1008;
}
