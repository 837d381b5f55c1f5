/*
 * Defines one shared numbering of int identifier constants, all negative, running from -9000 down
 * to -9387. They are fields of an interface, so a class that implements it can use the names
 * unqualified and any other class can write SystemStrings.NAME. Each value is a compile-time
 * constant, so code that reads one gets the number inlined when that code is built, and changing a
 * value means rebuilding every class that uses it. Values strictly decrease in declaration order
 * and no two are equal, but they run contiguously only from -9000 to -9189 and skip values after
 * that. Names with different prefixes all draw from this one number space.
 */
package danger;

/**
 * Interface fields are implicitly public, static and final, so the modifiers written on each line
 * add nothing. A new constant needs a value not yet used here; the lowest in use is -9387, on the
 * last entry, and keeping values distinct matters if any caller uses them as switch case labels,
 * where two equal constants would clash.
 */
public interface SystemStrings
{
    
    /**
     * From here through ID_CHOOSER_CATEGORY_TITLE_COMMUNITY_APPLICATIONS at -9189, each entry is
     * exactly one below the previous one. Within that run, an entry's value is -9000 minus its
     * position counted from zero; for example, ID_EDIT is at position 72 and so has the value
     * -9072.
     */
    public static final int ID_PHONE_END_ALL_CALLS = -9000;
    public static final int ID_IMPORT_FROM = -9001;
    public static final int ID_RECORD_NEW = -9002;
    public static final int ID_EULA_SCROLL_TEXT = -9003;
    public static final int ID_ATTACHED_STR = -9004;
    public static final int ID_DETACHED_STR = -9005;
    public static final int ID_ACTIVATION_MESSAGE = -9006;
    public static final int ID_I_ACCEPT = -9007;
    public static final int ID_RADIO_OFF_STR = -9008;
    public static final int ID_EMAIL_ADDRESS_FORMAT = -9009;
    public static final int ID_UNREGISTERED_STR = -9010;
    public static final int ID_PHONE_ADDRESS_FORMAT = -9011;
    public static final int ID_REGISTERED_HOME_STR = -9012;
    public static final int ID_ATTEMPTING_SIGN_IN = -9013;
    public static final int ID_AUDIO_INFO_FORMAT = -9014;
    public static final int ID_AUDIO_PREVIEW_TITLE = -9015;
    public static final int ID_AUDIO_STOP_BUTTON_TITLE = -9016;
    /**
     * The size-unit names are spread out rather than grouped: ID_KILOBYTES is -9017, ID_MEGABYTES
     * is -9025 and ID_GIGABYTES is -9030, while the decimal forms are -9024, -9029 and -9055. A
     * unit therefore cannot be chosen by adding an offset to a base constant; each has to be named
     * directly.
     */
    public static final int ID_KILOBYTES = -9017;
    public static final int ID_PHONE_WITH_LABEL_ADDRESS_FORMAT = -9018;
    public static final int ID_UNLABELED_STR = -9019;
    public static final int ID_BRIGHTNESS = -9020;
    public static final int ID_RING_FOLDER_MORE = -9021;
    public static final int ID_QUICK_ACCESS_TITLE = -9022;
    public static final int ID_CHOOSER_CATEGORY_TITLE_PHONE_MESSAGING = -9023;
    public static final int ID_DECIMAL_KILOBYTES = -9024;
    public static final int ID_MEGABYTES = -9025;
    public static final int ID_CANCEL = -9026;
    public static final int ID_QUICK_ACCESS_LAST_FORMAT = -9027;
    public static final int ID_SEARCHING_STR = -9028;
    public static final int ID_DECIMAL_MEGABYTES = -9029;
    public static final int ID_GIGABYTES = -9030;
    public static final int ID_QUICK_ACCESS_LAST_NONE = -9031;
    public static final int ID_QUICK_ACCESS_PENDING_NONE = -9032;
    public static final int ID_CHOOSER_CATEGORY_TITLE_INSTANT_MESSAGING = -9033;
    public static final int ID_CHOOSER_CATEGORY_TITLE_PIM = -9034;
    public static final int ID_CHOOSER_CATEGORY_TITLE_GAMES = -9035;
    public static final int ID_CHOOSER_CATEGORY_TITLE_APPLICATIONS = -9036;
    public static final int ID_COMMA = -9037;
    public static final int ID_CHOOSER_CATEGORY_TITLE_MIDLETS = -9038;
    public static final int ID_CHOOSER_CATEGORY_TITLE_TEST_APPLICATIONS = -9039;
    public static final int ID_CHOOSER_CATEGORY_TITLE_NETWORK_GAMES = -9040;
    public static final int ID_CHOOSER_CATEGORY_TITLE_SERVICES = -9041;
    public static final int ID_CONNECTING = -9042;
    public static final int ID_CHOOSER_CATEGORY_TITLE_MULTIMEDIA_APPLICATIONS = -9043;
    /**
     * The float-named entries do not form a block. ID_FLOAT_NAN is -9044, while ID_FLOAT_INFINITY,
     * ID_FLOAT_NEG_INFINITY and ID_FLOAT_EXP run from -9048 to -9050 with unrelated names in
     * between, so stepping from ID_FLOAT_NAN would land on ID_PREV.
     */
    public static final int ID_FLOAT_NAN = -9044;
    public static final int ID_PREV = -9045;
    public static final int ID_PREVIOUS = -9046;
    public static final int ID_THEME_NAMES = -9047;
    public static final int ID_FLOAT_INFINITY = -9048;
    public static final int ID_FLOAT_NEG_INFINITY = -9049;
    public static final int ID_FLOAT_EXP = -9050;
    /**
     * This entry uses the kRsrc_ prefix but takes its number from the same sequence as the ID_
     * entries around it, as kRsrc_CallLog and kRsrc_My5 do further down. A value already used
     * under one prefix cannot be given to a name with another prefix.
     */
    public static final int kRsrc_SpeedDial = -9051;
    public static final int ID_DATE_STAMP_STRING_PAIR = -9052;
    public static final int kRsrc_CallLog = -9053;
    public static final int ID_DEFAULT_SHORTCUTS = -9054;
    public static final int ID_DECIMAL_GIGABYTES = -9055;
    public static final int ID_BYTES_FMT = -9056;
    public static final int ID_NEW_THEME_RECEIVED = -9057;
    public static final int ID_TZ_GMT_PLUS10_TASMANIA = -9058;
    public static final int ID_RINGTONE = -9059;
    public static final int ID_MINIADDRESS_MATCH = -9060;
    public static final int ID_DISCARD = -9061;
    public static final int ID_DENIED_STR = -9062;
    public static final int ID_UNKNOWN_STR = -9063;
    public static final int ID_BROWSE_DATE_FORMAT_THIS_YEAR = -9064;
    public static final int ID_REGISTERED_ROAM_STR = -9065;
    public static final int ID_BROWSE_DATE_FORMAT_PREV_YEAR = -9066;
    public static final int ID_TZ_ATLANTIC_PUERTO_RICO = -9067;
    public static final int ID_TZ_GMT_MINUS330_NEWFOUNDLAND = -9068;
    public static final int ID_TZ_GMT_MINUS3_BRASILIA = -9069;
    public static final int ID_TZ_GMT_MINUS3_GREENLAND = -9070;
    public static final int ID_DONE = -9071;
    public static final int ID_EDIT = -9072;
    public static final int ID_CONTACTDETAIL_SEND_CALL = -9073;
    public static final int ID_EMERGENCY_HELP_TEXT = -9074;
    public static final int ID_MINIADDRESS_ADD_CONTACT_BUTTON_LABEL = -9075;
    public static final int ID_FAMILY_CONTACTS_ADDRESS_BOOK = -9076;
    public static final int ID_PHONE_EMPTY_LABEL = -9077;
    /**
     * The FAVORITES_ entries are -9078, -9079, -9080, -9086 and -9092. Only the first three are
     * adjacent, so any range check over this prefix would also catch the unrelated entries placed
     * between them.
     */
    public static final int FAVORITES_CONFIRMATION_TITLE = -9078;
    public static final int FAVORITES_CONF_ADD_MESSAGE = -9079;
    public static final int FAVORITES_CONF_REPLACE_MESSAGE = -9080;
    public static final int ID_ENTER_NEW_PIN_MESSAGE = -9081;
    public static final int ID_SELECT_ICON = -9082;
    public static final int ID_LABEL = -9083;
    public static final int ID_TZ_GMT_MINUS4_CHILE = -9084;
    public static final int ID_TZ_GMT_PLUS330_IRAN = -9085;
    public static final int FAVORITES_CONF_EDIT_MESSAGE = -9086;
    public static final int ID_TZ_GMT_PLUS430_AFGHANISTAN = -9087;
    public static final int ID_FIXED_USER_LOGIN_MESSAGE = -9088;
    public static final int ID_REQUIRED_FIELD_LABEL = -9089;
    public static final int ID_TZ_GMT_PLUS1245_CHATHAM = -9090;
    public static final int ID_FAMILY_CONTACTS_SPORTS = -9091;
    public static final int FAVORITES_CONF_ALREADY_EXISTS_MESSAGE = -9092;
    public static final int ID_STRING_ALL = -9093;
    public static final int kRsrc_My5 = -9094;
    /**
     * CIRCLE_CROPPER_HELP_TEXT is -9095 and SQUARE_CROPPER_HELP_TEXT is -9098, with other names
     * between the two, so neither value can be derived from the other.
     */
    public static final int CIRCLE_CROPPER_HELP_TEXT = -9095;
    public static final int ID_IMPORT_GROUP_NAME = -9096;
    /**
     * The four ID_PROFILE_ entries sit two apart and alternate with unrelated names: LOUD is
     * -9097, NORMAL is -9099, SOFT is -9101 and MUTE is -9103. A profile's value is thus -9097
     * minus twice its place in that order, but only while no entry is inserted or renumbered.
     */
    public static final int ID_PROFILE_LOUD = -9097;
    public static final int SQUARE_CROPPER_HELP_TEXT = -9098;
    public static final int ID_PROFILE_NORMAL = -9099;
    public static final int ID_TZ_GMT_PLUS3_MOSCOW = -9100;
    public static final int ID_PROFILE_SOFT = -9101;
    public static final int ID_FAMILY_CONTACTS_ACTIVITIES = -9102;
    public static final int ID_PROFILE_MUTE = -9103;
    public static final int ID_TZ_GMT_PLUS4_BAKU = -9104;
    public static final int ID_INCORRECT_PIN_CODE_LABEL = -9105;
    public static final int ID_INCORRECT_PIN_CODE_MESSAGE = -9106;
    public static final int ID_LIMITED_SERVICE_STR = -9107;
    public static final int ID_TZ_GMT_PLUS5_EKATERINBURG = -9108;
    public static final int ID_FAMILY_CONTACTS_ANIMALS = -9109;
    public static final int ID_INVALID_PASSWORD_MESSAGE = -9110;
    public static final int ID_INVALID_SIM_MARQUEE_MESSAGE = -9111;
    public static final int ID_INVALID_USERNAME_PASSWORD_MSG = -9112;
    public static final int ID_FAMILY_CONTACTS_DESIGNS = -9113;
    public static final int ID_FAMILY_CONTACTS_PERSONALITY = -9114;
    public static final int ID_LOCKED_OUT_SIM_MARQUEE_MESSAGE = -9115;
    public static final int ID_LOCKED_SIM_MARQUEE_MESSAGE = -9116;
    public static final int ID_LOGGED_IN = -9117;
    public static final int ID_LOGGING_IN = -9118;
    public static final int ID_LOGIN_BUTTON_LABEL = -9119;
    public static final int ID_TZ_GMT_PLUS5_ISLAMABAD = -9120;
    public static final int ID_LOGIN_MESSAGE = -9121;
    public static final int ID_LOGIN_PROGRESS = -9122;
    public static final int ID_LOGIN_PROGRESS_SUCCESS = -9123;
    public static final int ID_MISMATCHED_NEW_PIN_MESSAGE = -9124;
    public static final int ID_GSMCALL_ACTIVE_STR = -9125;
    public static final int ID_MISSING_SIM_MARQUEE_MESSAGE = -9126;
    public static final int ID_TZ_GMT_PLUS545_KATHMANDU = -9127;
    public static final int ID_MINIADDRESS_SELECT_CONTACT = -9128;
    public static final int ID_NAME = -9129;
    public static final int ID_TZ_GMT_PLUS6_ALMATY = -9130;
    public static final int ID_TZ_GMT_PLUS630_RANGOON = -9131;
    public static final int ICON_PICKER_TOOLTIP = -9132;
    public static final int ID_CONTACTDETAIL_SEND_SMS = -9133;
    /**
     * Values here follow the spelling order of the names, not the number in the suffix.
     * ID_NET_ERROR_CODE1 is -9134, ID_NET_ERROR_CODE11 is -9135 and ID_NET_ERROR_CODE2 is -9138,
     * so no error number can be turned into its constant by arithmetic from ID_NET_ERROR_CODE1.
     */
    public static final int ID_NET_ERROR_CODE1 = -9134;
    public static final int ID_NET_ERROR_CODE11 = -9135;
    public static final int ID_NET_ERROR_CODE12 = -9136;
    public static final int ID_NET_ERROR_CODE13 = -9137;
    public static final int ID_NET_ERROR_CODE2 = -9138;
    public static final int ID_NET_ERROR_CODE3 = -9139;
    public static final int ID_NET_ERROR_CODE4 = -9140;
    public static final int ID_NET_ERROR_CODE5 = -9141;
    public static final int ID_NET_ERROR_CODE6 = -9142;
    public static final int ID_NET_ERROR_CODE7 = -9143;
    public static final int ID_NET_ERROR_CODE9 = -9144;
    public static final int ID_NET_PIN_INCORRECT = -9145;
    public static final int ID_NET_PIN_INCORRECT_LABEL = -9146;
    public static final int ID_CONTACTDETAIL_SEND_PICTURE = -9147;
    public static final int ID_TZ_GMT_PLUS7_KRASNOYARSK = -9148;
    public static final int ID_TZ_GMT_PLUS8_IRKUTSK = -9149;
    public static final int ID_NO_CELL_STR = -9150;
    public static final int ID_TZ_GMT_PLUS9_YAKUTSK = -9151;
    public static final int ID_NETWORK_UNAVAILABLE_MARQUEE_MESSAGE = -9152;
    public static final int ID_TZ_GMT_PLUS930_ADELAIDE = -9153;
    public static final int ID_NEW = -9154;
    public static final int ID_TZ_GMT_PLUS930_DARWIN = -9155;
    public static final int ID_CONTACTDETAIL_ADDRESSFORMAT = -9156;
    public static final int ID_CONTACTDETAIL_QUOTED_NICKNAME = -9157;
    /**
     * The ID_LABEL_ names (HOME -9158, WORK -9167, MOBILE -9172, FAX -9178, PERSONAL -9179) are
     * scattered through the run, like the ID_CATEGORY_ names below. Any mapping from a label kind
     * to its constant must list each pairing explicitly.
     */
    public static final int ID_LABEL_HOME = -9158;
    public static final int ID_NEW_RING_TONE_RECEIVED = -9159;
    public static final int ID_TZ_GMT_PLUS10_CANBERRA = -9160;
    public static final int ID_UNKNOWN_STATUS_STR = -9161;
    public static final int ID_NEW_USER_LOGGED_IN_SUCCESS_LABEL = -9162;
    public static final int ID_NEXT = -9163;
    public static final int ID_TZ_GMT_PLUS10_VLADIVOSTOK = -9164;
    public static final int ID_TZ_GMT_PLUS11_MAGADAN = -9165;
    public static final int ID_NONE = -9166;
    public static final int ID_LABEL_WORK = -9167;
    public static final int ID_NOT_LOGGED_IN = -9168;
    public static final int ID_NOT_LOGGED_IN_MARQUEE_MESSAGE = -9169;
    public static final int ID_OK = -9170;
    public static final int ID_TZ_GMT_MINUS6_SASKATCHEWAN = -9171;
    public static final int ID_LABEL_MOBILE = -9172;
    public static final int ID_CONTACTDETAIL_GOTO_ADDRESS = -9173;
    public static final int ID_PIN_CODE_TOO_SHORT_MESSAGE = -9174;
    public static final int ID_CONTACTDETAIL_ADDRESSFORMAT_NOZIP = -9175;
    public static final int ID_CONTACTDETAIL_ADDRESSFORMAT_NOSTATE = -9176;
    public static final int ID_CONTACTDETAIL_ADDRESSFORMAT_NOCITY = -9177;
    public static final int ID_LABEL_FAX = -9178;
    public static final int ID_LABEL_PERSONAL = -9179;
    public static final int ID_PASSCODE_MASK = -9180;
    public static final int ID_CATEGORY_WORK = -9181;
    public static final int ID_PASTE = -9182;
    public static final int ID_CATEGORY_FAMILY = -9183;
    public static final int ID_CATEGORY_FRIENDS = -9184;
    public static final int ID_PHONE_CALL_VOLUME = -9185;
    public static final int ID_PHONE_END_CALL = -9186;
    public static final int ID_PHONE_END_CALL_SHORTCUT = -9187;
    public static final int ID_PHONE_IN_USE_LABEL = -9188;
    public static final int ID_CHOOSER_CATEGORY_TITLE_COMMUNITY_APPLICATIONS = -9189;
    /**
     * The contiguous run ends just above this line: the value steps from -9189 straight to -9192.
     * From this point on, an entry's position no longer gives its value.
     */
    public static final int ID_PHONE_NUMBER_STRING_PAIR = -9192;
    public static final int ID_PRESS_COMMA_TO_ADD_RECIPIENT = -9193;
    public static final int ID_BACK = -9194;
    public static final int ID_TZ_GMT_PLUS3_NAIROBI = -9195;
    public static final int ID_TZ_ALEUTIAN = -9196;
    public static final int ID_TZ_GMT_PLUS8_PERTH = -9198;
    public static final int ID_DATE_TIME_EDITOR_NO_DATE = -9204;
    public static final int ID_DATE_TIME_EDITOR_NO_TIME = -9205;
    public static final int ID_PRIVACY_LOCK_TITLE = -9206;
    public static final int ID_TZ_GMT_MINUS9_ANCHORAGE = -9207;
    public static final int ID_TZ_GMT_PLUS10_GUAM = -9208;
    public static final int ID_TZ_GMT_PLUS12_KAMCHATKA = -9209;
    public static final int ID_VOLUME_PICKER_PHONE = -9210;
    public static final int ID_VOLUME_PICKER_HEADSET = -9211;
    public static final int ID_TZ_GMT_MINUS6_EASTER = -9212;
    /**
     * Time zone names and marquee-message names are interleaved in this stretch, with each taking
     * the next free value. Numeric closeness therefore says nothing about topic.
     */
    public static final int ID_TZ_GMT_UK = -9213;
    public static final int ID_TZ_GMT_WESTERN_EUROPE = -9214;
    public static final int ID_RADIO_OFF_MARQUEE_MESSAGE = -9215;
    public static final int ID_TZ_GMT_PLUS1_CENTRAL_EUROPE = -9216;
    public static final int ID_TZ_GMT_PLUS1_NAMIBIA = -9217;
    public static final int ID_TZ_GMT_PLUS2_EASTERN_EUROPE = -9218;
    public static final int ID_RADIO_UNREGISTERED_MARQUEE_MESSAGE = -9219;
    public static final int ID_TZ_GMT_PLUS2_EGYPT = -9220;
    public static final int ID_TZ_GMT_PLUS2_ISRAEL = -9221;
    public static final int ID_TZ_GMT_PLUS3_IRAQ = -9222;
    public static final int ID_TZ_GMT_PLUS4_VICTORIA = -9223;
    public static final int ID_REMOVE = -9228;
    public static final int ID_VOLUME_PICKER_SPEAKER = -9229;
    public static final int ID_NOT_AVAIL_STR = -9230;
    public static final int ID_TZ_GMT_PLUS530_INDIA = -9232;
    public static final int ID_IM = -9235;
    public static final int ID_ROAMING_DATA_OFF_MARQUEE_MESSAGE = -9239;
    public static final int ID_EMOTICON_LABELS = -9240;
    public static final int ID_TZ_GMT_PLUS1030_LORD_HOWE = -9241;
    public static final int ID_ROAMING_MARQUEE_MESSAGE = -9242;
    public static final int ID_TZ_GMT_PLUS12_NZ = -9243;
    /**
     * Unlike the network error names, ID_SIM_ERROR_CODE1 through ID_SIM_ERROR_CODE8 are adjacent
     * and in suffix order. Here code n equals -9243 minus n; for example, ID_SIM_ERROR_CODE5 is
     * -9248. This holds only as long as these eight lines stay together and unrenumbered.
     */
    public static final int ID_SIM_ERROR_CODE1 = -9244;
    public static final int ID_SIM_ERROR_CODE2 = -9245;
    public static final int ID_SIM_ERROR_CODE3 = -9246;
    public static final int ID_SIM_ERROR_CODE4 = -9247;
    public static final int ID_SIM_ERROR_CODE5 = -9248;
    public static final int ID_SIM_ERROR_CODE6 = -9249;
    public static final int ID_SIM_ERROR_CODE7 = -9250;
    public static final int ID_SIM_ERROR_CODE8 = -9251;
    public static final int ID_EMOTICON_GLYPHS = -9252;
    public static final int ID_MISMATCHED_NEW_PIN2_MESSAGE = -9255;
    public static final int ID_CHANGE_PIN_OLD_PIN_WRONG_MESSAGE = -9256;
    public static final int ID_CHANGE_PIN2_OLD_PIN2_WRONG_MESSAGE = -9257;
    public static final int ID_ENTER_PUK_WRONG_MESSAGE = -9258;
    public static final int ID_ENTER_PUK2_WRONG_MESSAGE = -9259;
    public static final int ID_SIM_NOT_READY_MARQUEE_MESSAGE = -9260;
    public static final int ID_PIN2_CODE_TOO_SHORT_MESSAGE = -9261;
    public static final int ID_LINK_OPTIONS = -9265;
    public static final int ID_SLEEP_ALERT_POST_MESSAGE = -9268;
    public static final int ID_SORRY = -9269;
    public static final int ID_SOUND_CONTROLS_TITLE = -9274;
    public static final int ID_STRING_ATTEMPTS = -9277;
    public static final int ID_SYS_DIALOG_DETAILS = -9280;
    public static final int ID_TZ_ARIZONA = -9289;
    public static final int ID_TZ_ATLANTIC = -9290;
    public static final int ID_TZ_CENTRAL = -9291;
    public static final int ID_TZ_EASTERN = -9292;
    /**
     * The plain GMT offset names are ordered by their spelling, not by the size of the offset.
     * ID_TZ_GMT_MINUS1 is -9294 and is followed by MINUS10, MINUS11 and MINUS12 before MINUS2 at
     * -9298, so the offset in hours cannot be read off the value.
     */
    public static final int ID_TZ_GMT = -9293;
    public static final int ID_TZ_GMT_MINUS1 = -9294;
    public static final int ID_TZ_GMT_MINUS10 = -9295;
    public static final int ID_TZ_GMT_MINUS11 = -9296;
    public static final int ID_TZ_GMT_MINUS12 = -9297;
    public static final int ID_TZ_GMT_MINUS2 = -9298;
    public static final int ID_TZ_GMT_MINUS3 = -9299;
    public static final int ID_TZ_GMT_MINUS4 = -9300;
    public static final int ID_TZ_GMT_MINUS5 = -9301;
    public static final int ID_TZ_GMT_MINUS6 = -9302;
    /**
     * The value drops from -9302 to -9306 here, and ID_TZ_GMT_PLUS12 at -9309 follows
     * ID_TZ_GMT_PLUS10 at -9307. Neighbouring offsets in this list are not always one apart.
     */
    public static final int ID_TZ_GMT_PLUS1 = -9306;
    public static final int ID_TZ_GMT_PLUS10 = -9307;
    public static final int ID_TZ_GMT_PLUS12 = -9309;
    public static final int ID_TZ_GMT_PLUS13 = -9310;
    public static final int ID_TZ_GMT_PLUS2 = -9311;
    public static final int ID_TZ_GMT_PLUS3 = -9312;
    public static final int ID_TZ_GMT_PLUS4 = -9313;
    public static final int ID_TZ_GMT_PLUS6 = -9315;
    public static final int ID_TZ_GMT_PLUS7 = -9316;
    public static final int ID_TZ_GMT_PLUS8 = -9317;
    public static final int ID_TZ_GMT_PLUS9 = -9318;
    public static final int ID_TZ_INDIANA_EAST = -9320;
    public static final int ID_TZ_MOUNTAIN = -9321;
    public static final int ID_TZ_PACIFIC = -9322;
    public static final int ID_TEXT_EDIT = -9325;
    public static final int ID_TIME_STAMP_STRING_PAIR = -9326;
    public static final int ID_UNLOCK_STATUS_TEXT = -9334;
    public static final int ID_UPGRADE_SUCCESS_LABEL = -9337;
    public static final int ID_USER_IDSTRING_PAIR = -9339;
    public static final int ID_WAITING_FOR_ACTIVATION = -9346;
    public static final int ID_WRONG_COMBO_ALERT_HELP_TEXT = -9347;
    public static final int ID_WRONG_COMBO_ALERT_TITLE = -9349;
    public static final int ID_DANGER_LEGAL_AGREEMENT = -9357;
    public static final int ID_MENU_SHORTCUT_POWER_SWITCH = -9360;
    /**
     * ID_FIRST through ID_FAVORITE_ABBREV and ID_RECENT_ABBREV form a contiguous run from -9361 to
     * -9373, each one below the last.
     */
    public static final int ID_FIRST = -9361;
    public static final int ID_MIDDLE = -9362;
    public static final int ID_LAST = -9363;
    public static final int ID_NICKNAME = -9364;
    public static final int ID_COMPANY = -9365;
    public static final int ID_EMAIL = -9366;
    public static final int ID_PHONE = -9367;
    public static final int ID_ADD = -9368;
    public static final int ID_ADD_ALL = -9369;
    public static final int ID_INCLUDE_THIS_CONTACT = -9370;
    public static final int ID_ADD_TO_CONTACTS = -9371;
    public static final int ID_FAVORITE_ABBREV = -9372;
    public static final int ID_RECENT_ABBREV = -9373;
    /**
     * The value steps from -9373 to -9386 here.
     */
    public static final int ID_RECORD = -9386;
    /**
     * This is the lowest value declared, so any new entry placed after it and kept one below it
     * would take -9388.
     */
    public static final int ID_SEARCHING_ADDRESS_BOOK = -9387;
}
