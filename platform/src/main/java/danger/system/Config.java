/*
 * Holds the device's build-wide configuration: fixed network constants, plus static fields and an
 * options table that stay at their defaults until install() fills them once from an IPCMessage.
 * The OPTIONS table maps the OPT_ keys to Integer flags or String values; hasOption,
 * getOptionValue and getStringOptionValue read it and treat a missing key or a value of the wrong
 * type as off, zero or empty. install() also settles whether the build counts as internal,
 * external or developer, and it can rewrite the developer and external entries. DEVELOPER() can
 * rewrite the developer entry again on each call by checking the phone's IMEI, and it switches USB
 * debugging on or off to match.
 */
package danger.system;

import danger.app.IPCMessage;

import java.util.Hashtable;

final public class Config
{
	final static public int GATEWAY_PORT = 25025;
	final static public int GATEWAY_SECURE_PORT = 5012;

	final static public int DIRECTOR_PORT = 5001;

	final static public boolean USE_IP_REDIRECTOR = true;

	final static public int WEBPROXY_PORT			= 25026;
	final static public int WEBPROXY_SECURE_PORT	= 25027;

	final static public String REPEATER_HOST = "repeater.prod1.example";

	final static public boolean CREATE_DEMO_DATA = false;

	private static String _DISPATCHER = null;
	private static String _BUILD_NAME = null;
	private static String _BOOT_APP = null;
	private static String _DEFAULT_APN = "";
	private static String _PRIMARY_DNS = "";
	private static String _SECONDARY_DNS = "";
	private static String _DEFAULT_NETWORK_USERNAME = "dummy";
	private static String _DEFAULT_NETWORK_PASSWORD = "dummy";
	private static String _DEFAULT_NETWORK_BAND = null;
	private static String _PARTNER_LOCALE = null;
	/**
	 * Starts as an empty array rather than null, and install() always replaces it with an array,
	 * so callers of SECRET_LOCALES() never get null.
	 */
	private static String[] _SECRET_LOCALES = new String[0];
	private static String[] _APP_ORDER = null;
	private static String[] _CATEGORY_MAP = null;
	/**
	 * Set by install() from "lock_to_imei_0" only when overrides are present; while null,
	 * DEVELOPER() skips the IMEI check entirely.
	 */
	private static String _ALLOWED_IMEI = null;
	/**
	 * True only when the message lacks "base_config_internal" and has "has_config_overrides"; with
	 * _ALLOWED_IMEI it switches on the per-device check in DEVELOPER().
	 */
	private static boolean _HAS_CONFIG_OVERRIDES = false;

	//
	//		B A S I C   I N F O   F E T C H E R S
	//

	public final static String DISPATCHER() {	return _DISPATCHER; }
	public final static String BUILD_NAME() { return _BUILD_NAME; }
	public final static String BOOT_APP() {	return _BOOT_APP; }
	public final static String DEFAULT_APN() {	return _DEFAULT_APN; }
	public final static String DEFAULT_PRIMARY_DNS() { return _PRIMARY_DNS; }
	public final static String DEFAULT_SECONDARY_DNS() { return _SECONDARY_DNS; }
	public final static String DEFAULT_NETWORK_USERNAME() {	return _DEFAULT_NETWORK_USERNAME; }
	public final static String DEFAULT_NETWORK_PASSWORD() {	return _DEFAULT_NETWORK_PASSWORD; }
	public final static String DEFAULT_NETWORK_BAND() {	return _DEFAULT_NETWORK_BAND; }
	public final static String PARTNER_LOCALE() { return _PARTNER_LOCALE; }
	public final static String[] SECRET_LOCALES() { return _SECRET_LOCALES; }
	public final static String[] APP_ORDER() { return _APP_ORDER; }
	public final static String[] CATEGORY_MAP() { return _CATEGORY_MAP; }

	/**
	 * Guards install() so only the first message is applied; later calls do nothing, even with
	 * different contents.
	 */
	private static boolean not_configured = true;

	/**
	 * Shared by every option reader and written by install() and DEVELOPER(); a flag counts as set
	 * only when its value is the Integer 1.
	 */
	private static Hashtable OPTIONS = new Hashtable();

	/** The value of INTERNAL(), kept for the callers that read it as a field; set by install(). */
	public static boolean INTERNAL = true;

	/**
	 * Keys for OPTIONS; flags are read through hasOption, and numeric or text entries through
	 * getOptionValue or getStringOptionValue.
	 */
	public static final String OPT_AUTH_WITH_ICCID = "auth_with_iccid";
	public static final String OPT_GOLDEN_GATE = "golden_gate";
	public static final String OPT_SHOW_USER_FRIENDLY_PUK_DIALOG = "show_user_friendly_puk_dialog";
	public static final String OPT_HIDE_VOICE_MAIL_RINGTONES_PICKER = "hide_voice_mail_ringtones_picker";
	public static final String OPT_IMMUTABLE_APN = "immutable_apn";
	public static final String OPT_MMS_MAX_MESSAGE_SIZE_BYTES = "mms_max_message_size_bytes";
	public static final String OPT_MMS_AUTODOWNLOAD_DEFAULTS_OFF = "mms_autodownload_defaults_off";
	public static final String OPT_MMS_DONT_SHOW_AUTODOWNLOAD_SETTING = "mms_dont_show_autodownload_setting";
	public static final String OPT_VOICE_NOTES_DISABLED = "voice_notes_disabled";
	public static final String OPT_REPLY_TO_MMS_BY_SMS_ALLOWED = "reply_to_mms_by_sms_allowed";
	public static final String OPT_DATA_ROAMING_DEFAULTS_OFF = "data_roaming_defaults_off";
	public static final String OPT_FPLMN_PROMPT = "fplmn_prompt";
	public static final String OPT_HAS_SERVICE_PANEL = "has_service_panel";
	public static final String OPT_DONT_PRELAUNCH = "dont_prelaunch";
	public static final String OPT_HAS_INSOMNIA = "has_insomnia";
	public static final String OPT_DIRECT_NET = "direct_net";
	public static final String OPT_ENABLE_FTA_AUDIO = "enable_fta_audio";
	public static final String OPT_SYSLOG_MENU_ENABLED = "syslog_menu_enabled";
	public static final String OPT_EDIT_APP_MENU_ENABLED = "edit_app_menu_enabled";
	public static final String OPT_NO_RINGTONES_FROM_MAIL = "no_ringtones_from_mail";
	public static final String OPT_EMAIL_VOICE_NOTES_ENABLED = "email_voice_notes_enabled";
	public static final String OPT_NO_RINGTONES_IN_FLASH = "no_ringtones_in_flash";
	public static final String OPT_GENIE_DEBUGGING = "genie_debugging";
	public static final String OPT_SIMULATOR = "simulator";
	public static final String OPT_EXTERNAL = "external";
	public static final String OPT_DEVELOPER = "developer";
	public static final String OPT_DEFAULT_TIMEZONE_ID = "default_time_zone_id";
	public static final String OPT_REGISTER_AUTOMATIC_AFTER_REBOOT = "register_automatic_after_reboot";
	public static final String OPT_AMR_ENCODE_RATE = "amr_encode_rate";
	public static final String OPT_RECORD_MAX_TIME = "record_max_time";
	public static final String OPT_IMEISV_GEM_3501 = "imeisv_gem_3501";
	public static final String OPT_IMEISV_GEM_3503 = "imeisv_gem_3503";
	public static final String OPT_IMEISV_ASPEN_035 = "imeisv_aspen_035";
	public static final String OPT_IMEISV_KEYSTONE = "imeisv_keystone";
	public static final String OPT_IMEISV_WHISTLER = "imeisv_whistler";
	public static final String OPT_BOOT_INTO_DIAGNOSTICS = "boot_into_diagnostics";
	public static final String OPT_SHOW_VOICE_MAIL_HINTS = "show_voicemail_hints";
	public static final String OPT_INVALID_APN_RETRY = "invalid_apn_retry_secs";
	public static final String OPT_DISABLE_CUSTOM_KEY_GUARD_IMAGE = "disable_custom_key_guard_image";
	public static final String OPT_DISABLE_SMS_EDIT_CANNED_MESSAGES = "disable_sms_edit_canned_messages";
	public static final String OPT_DEFAULT_VOICE_MAIL_NUMBER = "default_voice_mail_number";
	public static final String OPT_FORCE_READ_EULA = "force_read_eula";
	public static final String OPT_SHOW_VOICE_DATA_USAGE = "show_voice_and_data_usage";
	public static final String OPT_DRAW_DEVICE_NAME_IN_CREDITS = "draw_device_name_in_credits";
	public static final String OPT_MUTE_SHORTCUT_DEFAULT_OFF = "mute_shortcut_default_off";
	public static final String OPT_HIDE_RECORD_RINGTONE = "hide_record_ringtone";
	public static final String OPT_MAX_BLUETOOTH_DEVICES = "max_bluetooth_devices";
	public static final String OPT_MANDATORY_PURCHASE_TERMS = "mandatory_purchase_terms";
	public static final String OPT_QUICK_ACCESS_DISABLED = "quick_access_disabled";
	public static final String OPT_SCREEN_SAVER_DEFAULT_PILL_CLOCK = "screen_saver_default_pill_clock";
	public static final String OPT_SMS_AUTOSYNC_DATASTORES = "sms_autosync_datastores";
	public static final String OPT_PARTNER_NAME = "partner_name";
	public static final String OPT_BRAND_NAME = "brand_name";
	public static final String OPT_DEVICE_NAME = "device_name";
	public static final String OPT_ASCII_BRAND_NAME = "ascii_brand_name";
	public static final String OPT_ASCII_DEVICE_NAME = "ascii_device_name";

	public static final String OPT_CUSTOMER_CARE_CONTACT = "customer_care_contact";
	public static final String OPT_HIDE_CREDITS = "hide_credits";
	public static final String OPT_IMPORT_IMAGES_FROM_EMAIL = "import_images_from_email";
	public static final String OPT_ALWAYS_OTA_WHILE_ROAMING = "always_ota_while_roaming";
	public static final String OPT_OTA_WHILE_ROAMING_DEFAULT = "ota_while_roaming_default";

	//
	//		H E L P E R S
	//

	public static final boolean EXTERNAL() {
		// Reads the table on every call, so the result follows any later change to OPTIONS, unlike
		// the INTERNAL field, which is captured once at the end of install().
		return hasOption(OPT_EXTERNAL);
	}

	public static final boolean INTERNAL() {
		return !hasOption(OPT_EXTERNAL);
	}

	public static final boolean SIMULATOR() {
		return hasOption(OPT_SIMULATOR);
	}

	public static final boolean DEVELOPER() {

		// is this a devkey restricted build?
		if (_HAS_CONFIG_OVERRIDES && _ALLOWED_IMEI != null) {
			String phone_imei;
			try {
				phone_imei = Hardware.getPhoneInterface().getIMEI();
			}
			catch (Throwable e) {
				phone_imei = null;
			}
			if (phone_imei != null && phone_imei.equals(_ALLOWED_IMEI)) {
				// A match adds the developer flag even when install() did not set it, so a keyed
				// external build becomes a developer build on this device.
				OPTIONS.put(OPT_DEVELOPER, new Integer(1));
				System.err.println("DEVELOPER: Acme Loves You.");
			}
			else {
				System.err.println("<<< DEVICE IMEI '" + phone_imei + "' != '" +
				                   _ALLOWED_IMEI + "' >>>");
				// The developer option and the dev key are removed only when a real IMEI was read and
				// differs. A null IMEI leaves both in place.
				if (phone_imei != null && !phone_imei.equals(_ALLOWED_IMEI)) {
					OPTIONS.remove(OPT_DEVELOPER);
					Hardware.removeInvalidDevKey();
				}
			}
		}

		// Each call has the side effect of turning USB debugging on or off to match the result.
		if (hasOption(OPT_DEVELOPER)) {
			Hardware.enableUSBDebug(true);
			return true;
		}

		System.err.println("<<< THIS DEVICE DOES NOT HAVE A DEVELOPER KEYFILE >>>");
		Hardware.enableUSBDebug(false);
		return false;
	}

	public static final boolean NO_RINGTONES_FROM_MAIL() {
		return hasOption(OPT_NO_RINGTONES_FROM_MAIL);
	}

	public static final boolean NO_QUICK_ACCESS() {
		return hasOption(OPT_QUICK_ACCESS_DISABLED);
	}

	public static final boolean SCREEN_SAVER_DEFAULTS_TO_PILL_CLOCK() {
		return hasOption(OPT_SCREEN_SAVER_DEFAULT_PILL_CLOCK);
	}

	public static final boolean hasOption(String opt)
	{
		Object o = OPTIONS.get(opt);
		// Only the Integer 1 counts: a stored 2, or the String "1", gives false.
		if (o != null && o instanceof Integer) {
			Integer i = (Integer)o;
			return (i.intValue() == 1);
		}
		else
			return false;
	}

	public static final boolean optionIsSet(String opt)	// include non boolean opts
	{	return OPTIONS.containsKey(opt.intern()); }

	public static final int getOptionValue(String opt)
	{
		// A missing key and a stored 0 both give 0, so callers can't tell them apart; use
		// optionIsSet for that.
		Object o = OPTIONS.get(opt);
		if (o != null && o instanceof Integer) {
			return ((Integer)o).intValue();
		}
		else
			return 0;
	}

	public static final String getStringOptionValue(String opt)
	{
		Object o = OPTIONS.get(opt);
		// Returns an empty string for a missing key or an Integer value.
		if (o != null && o instanceof String) {
			return (String)o;
		}
		else
			return "";
	}

	/*
		ADMIN STUFF BELOW
	 */

	public final static void install(IPCMessage o)
	{
		if (not_configured) {
			not_configured = false;
			// OPTIONS is filled before any hasOption call below, so the checks that follow see the
			// message's own entries.
			o.copyIntsToTable(OPTIONS);
			o.copyStringsToTable(OPTIONS);

			// "has_config_overrides" is only checked when "base_config_internal" is absent; if
			// both are present, overrides stay off.
			String tmp = o.findString("base_config_internal");
			if (tmp == null) {
				tmp = o.findString("has_config_overrides");
				if (tmp != null)
					_HAS_CONFIG_OVERRIDES = true;
			}
			if (_HAS_CONFIG_OVERRIDES) {
				_ALLOWED_IMEI = o.findString("lock_to_imei_0");
				// An override without a key entry is downgraded: the developer flag is dropped,
				// the external flag is forced on, the dev key is removed and USB debugging is
				// turned off.
				if (_ALLOWED_IMEI == null) {
					System.err.println("Config: Override w/o devkey entry is invalid, removing");
					if (hasOption(OPT_DEVELOPER))
						OPTIONS.remove(OPT_DEVELOPER);
					if (!hasOption(OPT_EXTERNAL))
						OPTIONS.put(OPT_EXTERNAL, new Integer(1));
					Hardware.removeInvalidDevKey();
					Hardware.enableUSBDebug(false);
				}
				else {
					System.err.println("Config: Override w/key " + _ALLOWED_IMEI + " found.");
				}
			}
			// This check runs after the override handling, so a build forced to external above
			// doesn't take the internal branch that grants the developer flag.
			if (hasOption(OPT_EXTERNAL)) {
				if (hasOption(OPT_DEVELOPER))
					System.err.println("Config: DEVELOPER BUILD");
				else
					System.err.println("Config: EXTERNAL BUILD");
			}
			else {
				System.err.println("Config: INTERNAL BUILD");
				// Every build without the external flag gets the developer flag, so DEVELOPER()
				// returns true for internal builds unless the IMEI check removes the flag.
				OPTIONS.put(OPT_DEVELOPER, new Integer(1));
			}

			// Each string below replaces its default only when the key is present; an absent key
			// keeps the initial value.
			tmp = o.findString("dispatcher");
			if (tmp != null) {
				System.err.println("Config: dispatcher is '" + tmp + "'");
				_DISPATCHER = tmp;
			}

			tmp = o.findString("bootapp");
			if (tmp != null)
				_BOOT_APP = tmp;

			if (hasOption(OPT_GENIE_DEBUGGING))
				Hardware.enableGenieDebugging();

			tmp = o.findString("build_name");
			if (tmp != null) {
				System.err.println("Config: build_name is '" + tmp + "'");
				_BUILD_NAME = tmp;
			}
			tmp = o.findString("apn0");
			if (tmp != null) {
				_DEFAULT_APN = tmp;
			}
			tmp = o.findString("primary_dns");
			if (tmp != null) {
				_PRIMARY_DNS = tmp;
			}
			tmp = o.findString("secondary_dns");
			if (tmp != null) {
				_SECONDARY_DNS = tmp;
			}
			tmp = o.findString("network_username0");
			if (tmp != null) {
				_DEFAULT_NETWORK_USERNAME = tmp;
			}
			tmp = o.findString("network_password0");
			if (tmp != null) {
				_DEFAULT_NETWORK_PASSWORD = tmp;
			}
			tmp = o.findString("networkband");
			if (tmp != null) {
				_DEFAULT_NETWORK_BAND = tmp;
			}
			tmp = o.findString("locale");
			if (tmp != null) {
				_PARTNER_LOCALE = tmp;
			}
			// Falls back to wrapping a single "secret_locales" string in a one-element array, then
			// to an empty array, so the result is never null.
			String[] arr_tmp = o.findStringArray("secret_locales");	// array form takes precedence over a single string
			if (arr_tmp == null) {
				tmp = o.findString("secret_locales");
				if (tmp != null) {
					arr_tmp = new String[1];
					arr_tmp[0] = tmp;
				}
				else
					arr_tmp = new String[0];
			}
			_SECRET_LOCALES = arr_tmp;
			// Unlike the locales, these are stored as found and stay null when the message lacks
			// them.
			_APP_ORDER = o.findStringArray("app_order");
			_CATEGORY_MAP = o.findStringArray("category_map");
			// Refreshes the public INTERNAL field from the final table, after every change
			// install() makes to the external flag.
			INTERNAL = INTERNAL();
		}
	}
};
