/*
 * Supplies fixed integer identifiers for resources and for the items inside them. The negative
 * values, from -8000 down to -11194, carry names ending in kinds such as ALERT, DIALOG, MENU,
 * GRID, STRING or ICON. The small positive values name buttons, fields, menu items and panes, and
 * each group restarts near 1, so the same number appears under many names. Code uses these names
 * rather than the literal numbers. Every field is a compile-time constant, so javac copies its
 * value into each class that uses it, and a changed value reaches those classes only when they are
 * recompiled.
 */
package danger.app;

/**
 * Only constants are declared here. Any field of an interface is implicitly public, static and
 * final, so the written modifiers add nothing. A class that implements the interface can use the
 * names unqualified. Each value is a literal, so any of them can serve as a switch case label, as
 * long as two labels in one switch do not share a value.
 */
public interface ResourceIDs {
	/**
	 * The top-level run starts at -8000 and mostly falls by one per line down to -8169, so a new
	 * entry at the end of this run would continue the count, for example -8170.
	 */
	public final static int ID_DELETE_RING_TONE_DIALOG = -8000;
	public final static int ID_NEEDS_PUK_ALERT = -8001;
	public final static int ID_IMEI_ALERT = -8002;
	public final static int ID_HOTKEY_DEFAULTS_WITHOUT_SHOULDER_BUTTONS = -8003;
	public final static int ID_HOTKEY_DEFAULTS_WITH_SHOULDER_BUTTONS = -8004;
	public final static int ID_RECORD_VOLUME_ICON = -8005;
	public final static int ID_RECORDER_RECORDING_ICON = -8006;
	public final static int ID_RECORDER_PAUSED_ICON = -8007;
	public final static int ID_RECORD_TIMER_BITMAP = -8008;
	public final static int ID_RADIO_NOT_FOUND_ALERT = -8009;
	public final static int ID_ACCOUNT_DISABLED_ALERT = -8010;
	public final static int ID_NEED_LOGIN_ALERT = -8011;
	public final static int ID_INVALID_APN_ALERT = -8012;
	public final static int ID_PHONE_IN_USE_ALERT = -8013;
	public final static int ID_SIM_NOT_READY_ALERT = -8014;
	public final static int ID_RADIO_OFF_ALERT = -8015;
	public final static int ID_ROAMING_RADIO_OFF_ALERT = -8016;
	public final static int ID_ROAMING_DATA_OFF_ALERT = -8017;
	public final static int ID_RADIO_UNREGISTERED_ALERT = -8018;
	public final static int ID_NETWORK_UNAVAILABLE_ALERT = -8019;
	public final static int ID_LOGIN_SCREEN_ALERT = -8020;
	public final static int ID_MISMATCHED_PIN_ALERT = -8021;
	public final static int ID_ENTER_PIN_CODE_ALERT = -8022;
	public final static int ID_ENTER_PUK_ALERT = -8023;
	public final static int ID_ENTER_NET_PIN_ALERT = -8024;
	public final static int ID_RINGTONE_RECORDED_DIALOG = -8025;
	/**
	 * The name is used as it stands; it sits in the same run as its neighbours at -8026.
	 */
	public final static int ID_NON_XXX_SIM_ALERT = -8026;
	public final static int ID_SIM_NOT_ENABLED_ALERT = -8027;
	public final static int ID_SIM_DISABLED_ALERT = -8028;
	public final static int ID_SIM_LOCKED_ALERT = -8029;
	public final static int ID_DEACTIVATION_ALERT = -8030;
	public final static int ID_AUDIOPREVIEW_INVALID_DATA_ALERT = -8031;
	public final static int ID_POWERING_OFF_DIALOG = -8032;
	public final static int ID_AUDIO_RECORDED_DIALOG = -8033;
	public final static int ID_YOUR_NEW_RINGTONE_STRING = -8034;
	public final static int ID_SPECIAL_GRID_MENU = -8035;
	public final static int ID_MATH_GRID = -8036;
	public final static int ID_LATIN_EX_GRID = -8037;
	public final static int ID_PUNCTUATION_GRID = -8038;
	public final static int ID_CURRENCY_GRID = -8039;
	public final static int ID_NEW_RINGTONE_STRING = -8040;
	public final static int ID_FAVORITES_PAGE_STRING = -8041;
	public final static int ID_RECENT_PAGE_STRING = -8042;
	public final static int ID_LATIN_PAGE_STRING = -8043;
	public final static int ID_MATH_PAGE_STRING = -8044;
	public final static int ID_PUNCTUATION_PAGE_STRING = -8045;
	public final static int ID_CURRENCY_PAGE_STRING = -8046;
	public final static int ID_NEW_FAVORITE_ALERT = -8047;
	public final static int ID_GREEK_PAGE_STRING = -8048;
	public final static int ID_RECORD_AUDIO_TIME_REMAINING_TEXT = -8049;
	public final static int ID_GREEK_GRID = -8050;
	public final static int ID_SPACE_BAR_SHORTCUT = -8051;
	public final static int ID_DELETE_FAVORITE_DIALOG = -8052;
	public final static int ID_FAVORITE_MENU_TEXT = -8053;
	public final static int ID_ALL_GRID_TITLE = -8054;
	public final static int ID_TEXT_EDIT_MENU = -8055;
	public final static int ID_SPECIAL_CHARACTER_KEYS = -8056;
	/**
	 * Although the name speaks of a width, the value is -8057, one step in the same run as the
	 * identifiers around it, so it cannot itself be a pixel count.
	 */
	public final static int ID_MIN_FRAME_BUTTON_WIDTH = -8057;
	public final static int ID_SYMBOLS_GRID = -8058;
	public final static int ID_SYMBOLS_PAGE_STRING = -8059;
	public final static int ID_EMPTY_FAV_NOTE = -8060;
	public final static int ID_RESTARTING_ALERT = -8061;
	public final static int ID_NETWORK_AUTHORIZATION_FAILED_ALERT = -8062;
	public final static int ID_PIN2_PROMPT_ENABLE_LABEL = -8063;
	public final static int ID_RECORDED_AUDIO_TOTAL_TIME = -8064;
	public final static int ID_SOUND_CONTROL_BACKGROUND_LARGE = -8065;
	public final static int ID_DELETE_THEME_DIALOG = -8066;
	public final static int ID_WRITE_ERROR_ALERT = -8067;
	public final static int ID_RECORD_AUDIO_0_SECONDS = -8068;
	public final static int ID_RECORD_AUDIO_1_SECOND = -8069;
	public final static int ID_RECORD_AUDIO_N_SECONDS = -8070;
	public final static int ID_RECORD_AUDIO_TITLE_RECORDING = -8071;
	public final static int ID_RECORD_AUDIO_TITLE_RECORDED = -8072;
	public final static int ID_RECORD_AUDIO_TITLE_STAND_BY = -8073;
	public final static int ID_RECORD_AUDIO_VOICE_NOTE = -8074;
	public final static int ID_RECORD_AUDIO_VOICE_NOTE_DATE = -8075;
	public final static int ID_RECORD_AUDIO_TOTAL_TIME = -8076;
	public final static int ID_AUTH_BASE_MENU = -8077;
	public final static int ID_PICKER_ALL_SHORTCUT = -8078;
	public final static int ID_PICKER_NEW_SHORTCUT = -8079;
	public final static int ID_ENTER_PUK_AGAIN_ALERT = -8080;
	public final static int ID_PIN2_PROMPT_DISABLE_LABEL = -8081;
	public final static int ID_BATTERY_COVER_MESSAGE_WITHOUT_SD_CARD = -8082;
	public final static int ID_RECORD_AUDIO_TIME_ELAPSED = -8083;
	public final static int ID_RECORD_AUDIO = -8084;
	public final static int ID_DISCARD_AUDIO_ALERT = -8085;
	/**
	 * Although the name speaks of a threshold, the value is -8086, between -8085 and -8087 in the
	 * identifier run, so it is not a battery level in itself.
	 */
	public final static int ID_LOW_BATTERY_WARNING_THRESHOLD = -8086;
	public final static int ID_YOUR_NEW_THEME_STRING = -8087;
	public final static int ID_MISSING_SIM_DIALOG = -8088;
	public final static int ID_ADD_TO_FAVORITES_HINT = -8089;
	public final static int ID_MODEMPORT_MODE_ALERT = -8090;
	public final static int ID_INSUFFICIENT_FUNDS_ALERT = -8091;
	public final static int ID_INSUFFICIENT_FUNDS_LOGIN_FAILED_ALERT = -8092;
	public final static int ID_BATTERY_COVER_REMOVED_ALERT = -8093;
	public final static int ID_SOUND_CONTROL_BACKGROUND_SMALL = -8094;
	public final static int ID_SOUND_CONTROL_HIGHLIGHT = -8095;
	public final static int ID_SPECIAL_CHARACTER_DEFAULT_FAVORITES = -8096;
	public final static int ID_SOUND_CONTROL_INCREASING = -8097;
	public final static int ID_SOUND_CONTROL_MINUS = -8098;
	public final static int ID_SOUND_CONTROL_PLUS = -8099;
	public final static int ID_CARD_NOT_RECOGNIZED_ALERT = -8100;
	public final static int ID_ENTER_PIN2_CODE_ALERT = -8101;
	public final static int ID_RETRY_PIN2_CODE_ALERT = -8102;
	public final static int ID_PUK2_ALERT = -8103;
	public final static int ID_PIN2_UNLOCK_ERROR_ALERT = -8104;
	public final static int ID_PIN2_PROMPT_ENABLE_TEXT = -8105;
	public final static int ID_PIN2_PROMPT_DISABLE_TEXT = -8106;
	public final static int ID_CHANGE_PIN_ALERT = -8107;
	public final static int ID_CHANGE_PIN2_ALERT = -8108;
	public final static int ID_ENTER_PUK_ALERT_REAL = -8109;
	public final static int ID_NEW_PIN_ALERT = -8110;
	public final static int ID_NEW_PIN2_ALERT = -8111;
	public final static int ID_ENTER_PUK2_ALERT_REAL = -8112;
	public final static int ID_PIN_UNLOCK_ERROR_ALERT = -8113;
	public final static int ID_DEACTIVATING_SIM_PIN_ALERT = -8114;
	public final static int ID_ACTIVATING_SIM_PIN_ALERT = -8115;
	public final static int ID_CHANGING_PIN_ALERT = -8116;
	public final static int ID_CHANGING_PIN2_ALERT = -8117;
	public final static int ID_ATTEMPTING_PIN_ALERT = -8118;
	public final static int ID_ATTEMPTING_PIN2_ALERT = -8119;
	public final static int ID_ENABLING_FDN_ALERT = -8120;
	public final static int ID_DISABLING_FDN_ALERT = -8121;
	public final static int ID_ENTER_PIN_CODE_NEW_ALERT = -8122;
	public final static int ID_ENTER_PIN_ACTIVATE_PIN_ALERT = -8123;
	public final static int ID_ENTER_PIN_DEACTIVATE_PIN_ALERT = -8124;
	public final static int ID_RETRY_PIN_CODE_ALERT = -8125;
	public final static int ID_CANT_DISABLE_SIM_ALERT = -8126;
	public final static int ID_LINK_URL_CONTEXT_MENU = -8127;
	public final static int ID_LINK_PHONE_CONTEXT_MENU = -8128;
	public final static int ID_LINK_EMAIL_CONTEXT_MENU = -8129;
	/**
	 * This follows the same pattern as the width name above: -8130 is a negative identifier in the
	 * run, not a size.
	 */
	public final static int ID_PICKER_DIALOG_WIDTH = -8130;
	public final static int ID_PHOTOCROPPER_MENU = -8131;
	public final static int ID_EMERGENCY_PHONE_CALL_PLEASE_WAIT = -8132;
	public final static int ID_FOLDER_EDITOR_MENU = -8133;
	public final static int ID_SOUND_CONTROL_SPEAKERPHONE_MESSAGE = -8134;
	public final static int ID_SOUND_CONTROL_HEADSET_MESSAGE = -8135;
	public final static int ID_NEW_THEME_STRING = -8136;
	/**
	 * THUMB_WIDTH and THUMB_HEIGHT take -8137 and -8139, with ID_AUDIO_PREVIEW_WINDOW at -8138
	 * between them, so the declaration order here follows the numbers, not the grouping by name.
	 */
	public final static int THUMB_WIDTH = -8137;
	public final static int ID_AUDIO_PREVIEW_WINDOW = -8138;
	public final static int THUMB_HEIGHT = -8139;
	public final static int DIALOG_IMPORT = -8140;
	public final static int ID_RE_RECORD_ALERT = -8141;
	public final static int ALERT_IMPORT_SUCCESS = -8142;
	public final static int ALERT_IMPORT_FAILURE = -8143;
	public final static int ID_SOUND_CONTROL_ARROW_UP = -8144;
	public final static int ID_SOUND_CONTROL_ARROW_DOWN = -8145;
	public final static int ID_SOUND_CONTROL_MEDIA_ICONS_ACTIVE = -8146;
	public final static int ID_SOUND_CONTROL_MEDIA_ICONS_INACTIVE = -8147;
	public final static int ID_SOUND_CONTROL_PROFILE_MESSAGE_FORMAT = -8148;
	public final static int ID_SOUND_CONTROL_VOLUME_MESSAGE_FORMAT = -8149;
	public final static int ID_SOUND_CONTROL_PHONE_MESSAGE = -8150;
	public final static int ID_VOLUME_CONTROL_PANE = -8151;
	public final static int ID_PROFILE_CHANGED_CONTAINER_SMALL = -8152;
	public final static int ID_PROFILE_CHANGED_CONTAINER_LARGE = -8153;
	public final static int ID_SOUND_CONTROL_PROFILE_ICONS_ACTIVE = -8154;
	public final static int ID_SOUND_CONTROL_PROFILE_ICONS_INACTIVE = -8155;
	public final static int DIALOG_PROGRESS = -8156;
	public final static int PHOTOCROPPER_SCREEN = -8157;
	public final static int ID_SOUND_CONTROL_PHONE_ICONS_ACTIVE = -8158;
	public final static int ID_SOUND_CONTROL_PHONE_ICONS_INACTIVE = -8159;
	public final static int ID_MGIPICKER_CURRENT = -8160;
	public final static int ALERT_IMPORT_SUCCESS_PLURAL = -8161;
	public final static int ALERT_IMPORT_FAILURE_PLURAL = -8162;
	public final static int ID_MGIPICKER_CAPTURE = -8163;
	public final static int ID_MGIPICKER_SELECT = -8164;
	/**
	 * No constant in this interface takes -8165, so the run steps straight from -8164 to -8166.
	 */
	public final static int CONTACTDETAILS_MYCONTACT_ICON = -8166;
	public final static int CONTAINER_CONTACT_DETAILS = -8167;
	public final static int ID_UNLABELED_IM_ADDRESS_ALERT = -8168;
	public final static int ID_UNSUPPORTED_IM_SERVICE_ALERT = -8169;
	/**
	 * A separate small group starts at -8200. No constant here takes -8201, so it goes -8200,
	 * -8202, -8203.
	 */
	public final static int ID_LINK_SEND_URL_VIA = -8200;
	public final static int ID_LINK_SEND_VIA = -8202;
	public final static int ID_LINK_FOLLOW_FAILED = -8203;
	/**
	 * The values jump to the -10062 range. No constant in this interface takes -10063.
	 */
	public final static int ID_ATTEMPTING_SIM_UNLOCK_ALERT = -10062;
	public final static int ID_CONFIRM_POWER_OFF_ALERT = -10064;
	public final static int ID_UPGRADE_CLEANUP_ALERT = -10065;
	/**
	 * A further group starts at -11000. The entries after -11002 jump to -11133 and -11169, then
	 * run without gaps from -11180 to -11194.
	 */
	public final static int ID_SPECIAL_CHARACTER_QUICK_PICKS = -11000;
	public final static int ID_SPECIAL_CHARACTER_BIG_GRID = -11001;
	public final static int ID_UNICODE_CODE_PAGE_DATA = -11002;
	public final static int ID_CLEAR_FLASH_ALERT = -11133;
	public final static int ID_CLEAR_AUTH_ALERT = -11169;
	public final static int ID_SYSTEM_UPGRADE_SUCCESS_ALERT = -11180;
	public final static int ID_SIM_LOCKED_OUT_ALERT = -11181;
	public final static int ID_PUK_ACCEPTED_ALERT = -11182;
	public final static int ID_OPTIONAL_REGISTRATION_ALERT = -11183;
	public final static int ID_INVALID_PASSWORD_ALERT = -11184;
	public final static int ID_ACCOUNT_UPDATE_SUCCESS_ALERT = -11185;
	public final static int ID_NO_HOME_NETWORK_ALERT = -11186;
	public final static int ID_NETWORK_CONNECT_FAILED_ALERT = -11187;
	public final static int ID_RADIO_ERROR_ALERT = -11188;
	public final static int ID_AT_CHANNEL_TIMEOUT_ALERT = -11189;
	public final static int ID_SIM_INSERTED_ALERT = -11190;
	public final static int ID_FOLDER_EDITOR_DELETE_ALERT = -11191;
	public final static int ID_CANT_RECORD_WHILE_ON_PHONE_ALERT = -11192;
	public final static int ID_CANT_RECORD_BECAUSE_MEMORY_FULL_ALERT = -11193;
	public final static int ID_CANT_RECORD_BECAUSE_HARDWARE_PROBLEM_ALERT = -11194;
	/**
	 * From here on the values are small positive identifiers for the parts of a resource. Names in
	 * different groups share numbers: 1 is used by ID_POWER_OFF_BUTTON, ID_SHOW_LOGIN_BUTTON,
	 * ID_CONNECT_BUTTON and many others. The number alone therefore does not tell which group an
	 * item belongs to.
	 */
	public final static int ID_POWER_OFF_BUTTON = 1;
	/**
	 * The power-off group uses 1 and 3. No constant with the POWER_OFF prefix takes 2.
	 */
	public final static int ID_POWER_OFF_PROGRESS = 3;
	public final static int ID_SHOW_LOGIN_BUTTON = 1;
	public final static int ID_CONNECT_BUTTON = 1;
	public final static int ID_REPORT_BUTTON = 1;
	public final static int ID_ATREPORT_BUTTON = 1;
	public final static int ID_FOLDER_EDITOR_DISCARD_BUTTON = 1;
	/**
	 * The replace, theme-replace and favorite-replace groups each use the pair 2 and 3, for a text
	 * and a popup.
	 */
	public final static int ID_REPLACE_STATIC_TEXT = 2;
	public final static int ID_REPLACE_POPUP = 3;
	public final static int ID_REPLACE_THEME_STATIC_TEXT = 2;
	public final static int ID_REPLACE_THEME_POPUP = 3;
	public final static int ID_NEEDS_PUK_OK_BUTTON = 1;
	/**
	 * The sign-in button, password field and username field take 1, 2 and 3. A switch over these
	 * three can list all of them, because none of the three repeats another's value.
	 */
	public final static int ID_SIGN_IN_BUTTON = 1;
	public final static int ID_PASSWORD_FIELD = 2;
	public final static int ID_USERNAME_FIELD = 3;
	/**
	 * The PIN entry fields come in several small sets, each starting at 1. ID_NEW_PIN_FIELD and
	 * ID_NEW_NEW_PIN_FIELD both equal 1, so one switch cannot list both as case labels.
	 */
	public final static int ID_NEW_PIN_FIELD = 1;
	public final static int ID_CONFIRM_FIELD = 2;
	public final static int ID_ENABLE_BUTTON = 1;
	public final static int ID_ENTER_PIN_FIELD = 2;
	public final static int ID_PUK_FIELD = 1;
	public final static int ID_NEW_NEW_PIN_FIELD = 1;
	public final static int ID_NEW_CONFIRM_PIN_FIELD = 2;
	public final static int ID_NET_PIN_FIELD = 1;
	public final static int ID_OLD_PIN_FIELD = 2;
	public final static int ID_CONFIRM_PIN_FIELD = 3;
	public final static int ID_INSERT_MISSING_SIM_TEXT = 1;
	public final static int ID_MISSING_SIM_OK_BUTTON = 2;
	public final static int ID_VALIDATE_SIM_BUTTON = 3;
	public final static int ID_CONTINUE_BUTTON = 1;
	public final static int ID_RESTART_BUTTON = 2;
	public final static int ID_NON_SIM_CONTINUE_BUTTON = 1;
	public final static int ID_NON_SIM_RESTART_BUTTON = 2;
	public final static int ID_SIM_DISABLED_OK_BUTTON = 1;
	public final static int ID_SIM_DISABLED_RESTART_BUTTON = 2;
	public final static int ID_ADD_TO_FAVORITES_ITEM = 1;
	public final static int ID_FAVORITES_PAGE_ITEM = 2;
	public final static int ID_RECENT_PAGE_ITEM = 3;
	public final static int ID_REPLACE_FAV_TEXT = 2;
	public final static int ID_REPLACE_FAVORITE_POPUP = 3;
	/**
	 * The text edit items run without a break from 1 to 8, from ID_CUT_ITEM to ID_REDO_ITEM, in
	 * the order they are declared.
	 */
	public final static int ID_CUT_ITEM = 1;
	public final static int ID_COPY_ITEM = 2;
	public final static int ID_DICTIONARY_ITEM = 3;
	public final static int ID_PASTE_ITEM = 4;
	public final static int ID_SELECT_ALL_ITEM = 5;
	public final static int ID_INSERT_SPECIAL_ITEM = 6;
	public final static int ID_UNDO_ITEM = 7;
	public final static int ID_REDO_ITEM = 8;
	/**
	 * The link context items OPEN, SEND, ADD and COPY take 1 to 4.
	 */
	public final static int ID_LINK_CONTEXT_OPEN = 1;
	public final static int ID_LINK_CONTEXT_SEND = 2;
	public final static int ID_LINK_CONTEXT_ADD = 3;
	public final static int ID_LINK_CONTEXT_COPY = 4;
	/**
	 * OPEN_AS_SMS (2) and OPEN_AS_MMS (3) share values with SEND and ADD above.
	 * MAILTO_LINK_ADD_CONTACT is also 2. Where these meet in one switch, only one name per value
	 * can appear.
	 */
	public final static int ID_LINK_CONTEXT_OPEN_AS_SMS = 2;
	public final static int ID_LINK_CONTEXT_OPEN_AS_MMS = 3;
	public final static int ID_LINK_CONTEXT_PHONE_LINK_ADD_CONTACT = 5;
	public final static int ID_LINK_CONTEXT_MAILTO_LINK_ADD_CONTACT = 2;
	/**
	 * The recorder items cover 1 to 13 across the names that follow.
	 * ID_RECORD_AUDIO_TIME_REMAINING (7) and ID_RECORD_AUDIO_WAITING (8) equal kButton_Start and
	 * kButton_PlayPause, so one switch cannot list both names of either pair.
	 */
	public final static int ID_RECORD_AUDIO_CANCEL = 1;
	public final static int ID_TIME_INDICATOR = 2;
	public final static int ID_RECORDER_STATUS_ICON = 3;
	/**
	 * The kDetails_ and kButton_ names use a different naming style, but they sit in the same
	 * positive range, taking 5 to 10.
	 */
	public final static int kDetails_PlaybackProgressBar = 5;
	public final static int kDetails_Length = 6;
	public final static int kButton_Start = 7;
	public final static int kButton_PlayPause = 8;
	public final static int kButton_Rewind = 9;
	public final static int kButton_FastForward = 10;
	public final static int ID_RECORDER_INPUT_LEVEL = 4;
	public final static int ID_RECORD_AUDIO_WAITING = 8;
	public final static int ID_RECORD_AUDIO_TIME_REMAINING = 7;
	public final static int ID_RECORD_AUDIO_RECORDING = 13;
	public final static int ID_RECORDING_AUDIO_PROGRESS = 9;
	public final static int ID_RECORDING_AUDIO_TIME_REMAINING = 10;
	public final static int ID_RECORD_AUDIO_PAUSE_RECORDING = 11;
	public final static int ID_RECORD_AUDIO_STOP_RECORDING = 12;
	/**
	 * The folder items new, divider and settings take 1, 2 and 3.
	 */
	public final static int ID_NEW_FOLDER_ITEM = 1;
	public final static int ID_FOLDER_DIVIDER_ITEM = 2;
	public final static int ID_FOLDER_SETTINGS_ITEM = 3;
	public final static int ID_AUDIO_PREVIEW_PROGRESS_BAR = 2;
	public final static int ID_AUDIO_PREVIEW_INFO_TEXT = 3;
	public final static int ID_RECORDED_DONE_BUTTON = 1;
	public final static int ID_RINGTONE_NAME_FIELD = 5;
	/**
	 * The volume pane parts take every value from 1 to 10 once. LEGEND (9) is declared before
	 * PLUS_ICON (6), so reading the lines in order does not give the numeric order.
	 */
	public final static int ID_VOLUME_CONTROL_PANE_HIGHLIGHT = 1;
	public final static int ID_VOLUME_CONTROL_ARROW_UP = 2;
	public final static int ID_VOLUME_CONTROL_PANE_MESSAGE = 3;
	public final static int ID_VOLUME_CONTROL_PANE_SLIDER = 4;
	public final static int ID_VOLUME_CONTROL_PANE_SOUND_OR_MUTE_ICON = 5;
	public final static int ID_VOLUME_CONTROL_PANE_LEGEND = 9;
	public final static int ID_VOLUME_CONTROL_PANE_PLUS_ICON = 6;
	public final static int ID_VOLUME_CONTROL_PANE_INCREASING_ICON = 7;
	public final static int ID_VOLUME_CONTROL_PANE_MINUS_ICON = 8;
	public final static int ID_VOLUME_CONTROL_ARROW_DOWN = 10;
	/**
	 * ATTACHED_IMAGES and ID_PROGRESS both equal 1. The other import-view parts take 2 to 7, one
	 * value each.
	 */
	public final static int ATTACHED_IMAGES = 1;
	public final static int ID_IMPORT_SCROLL_VIEW = 7;
	public final static int ID_PROTO_GROUP_BOX = 6;
	public final static int CHECK_BOX_1 = 5;
	public final static int ID_THUMBNAIL = 2;
	public final static int ID_FILE_NAME_TEXT = 3;
	public final static int ID_FILE_SIZE_TEXT = 4;
	public final static int ID_PROGRESS = 1;
	/**
	 * The contact details parts take every value from 1 to 15 exactly once, with the outer view at
	 * 15. Declaration order again differs from numeric order: IDENTITY is 7, and NOTES_TEXT (13)
	 * comes after GROUPNOTES (14).
	 */
	public final static int CONTACT_DETAILS_VIEW = 15;
	public final static int CONTACT_DETAILS_IDENTITYICON = 1;
	public final static int CONTACT_DETAILS_IDENTITY = 7;
	public final static int CONTACT_DETAILS_IDENTITYNAME = 2;
	public final static int CONTACT_DETAILS_EDITBUTTON = 3;
	public final static int CONTACT_DETAILS_IDENTITYMYCONTACTICON = 4;
	public final static int CONTACT_DETAILS_IDENTITYFAVORITEICON = 5;
	public final static int CONTACT_DETAILS_IDENTITYNICKNAME = 6;
	public final static int CONTACT_DETAILS_GROUPPHONE = 8;
	public final static int CONTACT_DETAILS_GROUPEMAIL = 9;
	public final static int CONTACT_DETAILS_GROUPIM = 10;
	public final static int CONTACT_DETAILS_GROUPURL = 11;
	public final static int CONTACT_DETAILS_GROUPSTREETADDRESS = 12;
	public final static int CONTACT_DETAILS_GROUPNOTES = 14;
	/**
	 * NOTES_TEXT at 13 fills the value between GROUPURL (11) plus GROUPSTREETADDRESS (12) and
	 * GROUPNOTES (14). Any new part in this group would start at 16 so that no value repeats.
	 */
	public final static int CONTACT_DETAILS_NOTES_TEXT = 13;
}
