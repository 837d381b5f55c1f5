/*
 * Declares the integer ids for system events, grouped by the component that raises them. Each
 * group has a BASE constant; its first id equals that base, and later ids count down by one from
 * it. Bases are mostly spaced 100 apart, running from -32867 down to -34567. Constants prefixed
 * WHAT_ are small sub-codes inside a group rather than ids on its base, and the trackball ids at
 * the end lie outside every base range.
 */
package danger.app;

public interface SystemEventIds extends EventType
{
    // System
    public static final int SYSTEM_BASE = -32867;
    /**
     * The first id in each group reuses its base value, so SYSTEM_OFFER_SYSTEM_UPGRADE and
     * SYSTEM_BASE are the same number; a new System id would take -32869, the next one down.
     */
    public static final int SYSTEM_OFFER_SYSTEM_UPGRADE = -32867;
    public static final int SYSTEM_CHECK_PENDING_SYSTEM_UPGRADE_OFFER = -32868;

    // ScreenWindow
    public static final int SCREEN_WINDOW_BASE = -32967;
    /**
     * SCREEN_WINDOW_BASE is SYSTEM_BASE minus 100 (-32867 - 100 = -32967); the same step separates
     * most later groups, which leaves each of them room for 100 ids before the next base.
     */
    public static final int SCREEN_WINDOW_PHONE_CALL_END = -32967;
    public static final int SCREEN_WINDOW_PHONE_CALL_VOLUME = -32968;
    public static final int SCREEN_WINDOW_PHONE_CALL_END_ALL = -32969;
    public static final int SCREEN_WINDOW_REPORT_CONNECTION_STATE = -32970;

    // RingTonePicker
    public static final int RING_TONE_PICKER_BASE = -33067;
    /**
     * RingTonePicker uses ten ids, from -33067 to -33076; FontMenu's base sits only 50 below, at
     * -33117, so this group can grow by at most 40 more ids before its values collide with
     * FontMenu's.
     */
    public static final int RING_TONE_PICKER_SELECT_RING_TONE = -33067;
    public static final int RING_TONE_PICKER_MENU_LOST_FOCUS = -33068;
    public static final int RING_TONE_PICKER_MENU_SELECTION_CHANGED = -33069;
    public static final int RING_TONE_PICKER_RECORD = -33070;
    public static final int RING_TONE_PICKER_RECORDED = -33071;
    public static final int RING_TONE_PICKER_IMPORT_FROM = -33072;
    public static final int RING_TONE_PICKER_RECORD_NEW = -33073;
    public static final int RING_TONE_PICKER_RINGTONE_RECORDED = -33074;
    public static final int RING_TONE_PICKER_RINGTONE_NAMED = -33075;
    public static final int RING_TONE_PICKER_RINGTONE_CANCELED = -33076;

    // FontMenu
    public static final int FONT_MENU_BASE = -33117;
    /**
     * FontMenu and RingToneDialog use a step of 50 instead of 100; RingToneDialog at -33167 brings
     * the sequence back in line with the 100-spaced pattern that continues with NumberEditor at
     * -33267.
     */
    public static final int FONT_MENU_SELECTED = -33117;

    // RingToneDialog
    public static final int RING_TONE_DIALOG_BASE = -33167;
    public static final int RING_TONE_DIALOG_DONE = -33167;

    // NumberEditor
    public static final int NUMBER_EDITOR_BASE = -33267;
    public static final int NUMBER_EDITOR_SELECT = -33267;
    public static final int NUMBER_EDITOR_CHANGE = -33268;

    // DateTimeEditor
    public static final int DATE_TIME_EDITOR_BASE = -33367;
    /**
     * The ids come in two runs: a SELECT id per field from -33367 to -33372, then a CHANGE id per
     * field, in the same field order, from -33373 to -33378.
     */
    public static final int DATE_TIME_EDITOR_MONTH_SELECT = -33367;
    public static final int DATE_TIME_EDITOR_DAY_SELECT = -33368;
    public static final int DATE_TIME_EDITOR_YEAR_SELECT = -33369;
    public static final int DATE_TIME_EDITOR_HOUR_SELECT = -33370;
    public static final int DATE_TIME_EDITOR_MINUTE_SELECT = -33371;
    public static final int DATE_TIME_EDITOR_AMPM_SELECT = -33372;
    public static final int DATE_TIME_EDITOR_MONTH_CHANGE = -33373;
    public static final int DATE_TIME_EDITOR_DAY_CHANGE = -33374;
    public static final int DATE_TIME_EDITOR_YEAR_CHANGE = -33375;
    public static final int DATE_TIME_EDITOR_HOUR_CHANGE = -33376;
    public static final int DATE_TIME_EDITOR_MINUTE_CHANGE = -33377;
    public static final int DATE_TIME_EDITOR_AMPM_CHANGE = -33378;
    /**
     * 24HOUR_CHANGE has no matching SELECT id, and NULL_SELECT after it closes the group at
     * -33380, fourteen ids below the base.
     */
    public static final int DATE_TIME_EDITOR_24HOUR_CHANGE = -33379;
    public static final int DATE_TIME_EDITOR_NULL_SELECT = -33380;

    // DateDialog
    public static final int DATE_DIALOG_BASE = -33467;
    public static final int DATE_DIALOG_DONE = -33467;
    public static final int DATE_DIALOG_PICK_DATE = -33468;


    // AudioPreviewWindow
    public static final int AUDIOPREVIEWWINDOW_BASE = -33567;
    public static final int AUDIO_PREVIEW_WINDOW_STOP = -33567;

    // Clock
    public static final int CLOCK_BASE = -33667;
    public static final int CLOCK_TIME_STRING_CHANGED = -33667;

    // NotificationManager
    public static final int NOTIFICATION_MANAGER_BASE = -33767;
    public static final int NOTIFICATION_MANAGER_PHONE_CALL_DURATION_CHANGED = -33767;

    // PendingIconManager
    public static final int PENDING_ICON_MANAGER_BASE = -33867;
    public static final int PENDING_ICON_MANAGER_INDICATORS_CHANGED = -33867;
    public static final int PENDING_ICON_MANAGER_BITMAP_FLASH_INDEX_CHANGED = -33868;

    // PendingStatusView
    public static final int PENDING_STATUS_VIEW_BASE = -33967;
    public static final int PENDING_STATUS_VIEW_SIZE_CHANGED = -33967;
    public static final int PENDING_STATUS_VIEW_BITMAP_COUNT_CHANGED = -33968;

    // Application
    public static final int APPLICATION_BASE = -34067;
    /**
     * Application has the most ids of any group, twelve from -34067 to -34078, still well above
     * Registrar's base at -34167.
     */
    public static final int APPLICATION_SPLASH_SCREEN_CHANGED = -34067;
    public static final int APPLICATION_SPLASH_SCREEN_PAINTED = -34068;
    public static final int APPLICATION_SPLASH_PAINT = -34069;
    public static final int APPLICATION_LAUNCHER_MENU_SHORTCUT = -34070;
    public static final int APPLICATION_NO_LONGER_UNRESPONSIVE = -34071;
    public static final int APPLICATION_LAUNCH = -34072;
    public static final int APPLICATION_SUSPEND = -34073;
    public static final int APPLICATION_RESUME = -34074;
    public static final int APPLICATION_QUIT = -34075;
    public static final int APPLICATION_LAUNCHER_MENU_SHORTCUT_HANDLED = -34076;
    public static final int APPLICATION_ICONS_CHANGED = -34077;
    public static final int APPLICATION_PENDING_ITEM_SELECTED = -34078;

    // Registrar
    public static final int REGISTRAR_BASE = -34167;
    public static final int REGISTRAR_APPLICATION_DISCARDED = -34167;
    public static final int REGISTRAR_APP_LIST_CHANGED = -34168;
    public static final int REGISTRAR_CHOOSER_SELECT_DEFAULT_APP = -34169;
    public static final int REGISTRAR_CHOOSER_SELECT_APP = -34170;

    // Bluetooth
    public static final int BLUETOOTH_BASE = -34267;
    public static final int BLUETOOTH_EVENT = -34267;
    public static final int BLUETOOTH_AUDIO_EVENT = -34268;
    /**
     * WHAT_ values are not event ids: they count down from -1 within their group, and Storage and
     * Battery reuse the same numbers, so a WHAT_ value can only be told apart from another by the
     * group it is declared in.
     */
    public static final int WHAT_BT_INQUIRY_RESULT = -1;
    public static final int WHAT_BT_NAME_RESULT = -2;
    public static final int WHAT_BT_PAIRING_RESULT = -3;
    public static final int WHAT_BT_PUSH_RESULT = -4;
    public static final int WHAT_BT_DEVICE_UPDATE = -5;
    public static final int WHAT_BT_DEVICE_LIST_UPDATE = -6;
    public static final int WHAT_BT_HEADSET_STATE_CHANGE = -7;
    public static final int WHAT_BT_STRING_COMMAND = -8;
    public static final int WHAT_BT_PIN_CANCELLED = -9;
    public static final int WHAT_BT_NAME_QUERY_COMPLETE = -10;
    public static final int WHAT_BT_AUDIO_FAILURE = -11;


    // Storage
    public static final int STORAGE_BASE = -34367;
    public static final int STORAGE_MOUNT_LIST_CHANGED = -34367;
    public static final int STORAGE_DEVICE_LIST_CHANGED = -34368;
    public static final int STORAGE_USB_STATE_CHANGED = -34369;
    /**
     * The USB sub-codes are declared between the storage event ids, whose numbering resumes after
     * them at -34370, so the event ids stay consecutive despite the interleaving.
     */
    public static final int WHAT_USB_ONLINE  = -1;
    public static final int WHAT_USB_OFFLINE = -2;
    public static final int WHAT_USB_SOFT_EJECT = -3;
    public static final int STORAGE_ACTIVITY_WRITE = -34370;
    public static final int WHAT_STORAGE_ACTIVITY_START = -1;
    public static final int WHAT_STORAGE_ACTIVITY_END = -2;

    // ThemeManager
    public static final int THEME_MANAGER_BASE = -34467;
    public static final int THEME_MANAGER_AVAILABLE_THEMES_CHANGED = -34467;
    public static final int THEME_MANAGER_ACTIVE_THEME_CHANGED = -34468;

    // Battery
    public static final int BATTERY_STATE_BASE = -34567;
    public static final int BATTERY_STATE_CHANGED = -34567;
    /**
     * Battery sub-codes again start at -1 and count down one per state, from discharging at -1 to
     * critical at -4.
     */
    public static final int WHAT_BATTERY_STATE_DISCHARGING = -1;
    public static final int WHAT_BATTERY_STATE_CHARGING    = -2;
    public static final int WHAT_BATTERY_STATE_FULL        = -3;
    public static final int WHAT_BATTERY_STATE_CRITICAL    = -4;
    
    /**
     * The trackball ids -28 to -31 lie outside every BASE range above and do not clash with any
     * WHAT_ code, whose values reach down only to -11.
     */
    public static final int DEVICE_TRACKBALL_LEFT = -28;
    public static final int DEVICE_TRACKBALL_RIGHT = -29;
    public static final int DEVICE_TRACKBALL_UP = -30;
    public static final int DEVICE_TRACKBALL_DOWN = -31;
}
