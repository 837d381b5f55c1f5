/*
 * Holds process-wide configuration that install fills once from an IPCMessage; before that the
 * OPTIONS table is empty, so every flag query returns false and every getter returns its built-in
 * default. install copies the message's integer and string entries into OPTIONS, decides whether
 * config overrides are present and whether developer access is granted (locked to one IMEI with an
 * optional expiry), fixes the EXTERNAL/INTERNAL pair, then reads named settings into the static
 * fields. Flag methods such as SIMULATOR go through hasOption, which treats only an Integer value
 * of 1 as on. DEVELOPER re-checks the IMEI lock and expiry on each call and can change OPTIONS and
 * ask Hardware to drop overrides.
 */
package danger.system;

import danger.app.IPCMessage;
import danger.internal.Date;

import java.util.Hashtable;

public final class Config
{
  public static final int GATEWAY_PORT = 25025;
  public static final int GATEWAY_SECURE_PORT = 5012;
  public static final int DIRECTOR_PORT = 5001;
  public static final boolean USE_IP_REDIRECTOR = true;
  public static final int WEBPROXY_PORT = 25026;
  public static final int WEBPROXY_SECURE_PORT = 25027;
  public static final String REPEATER_HOST = "repeater.prod1.example";

  public static final boolean CREATE_DEMO_DATA = false;

  /**
   * These accessors return whatever install stored; dispatcher, build name and boot app stay null
   * until install finds their keys.
   */
  public static String DISPATCHER() { return _DISPATCHER; }
  public static String BUILD_NAME() { return _BUILD_NAME; }
  public static String BOOT_APP() { return _BOOT_APP; }
  public static String DEFAULT_APN() { return _DEFAULT_APN; }
  public static String DEFAULT_PRIMARY_DNS() { return _PRIMARY_DNS; }
  public static String DEFAULT_SECONDARY_DNS() { return _SECONDARY_DNS; }

  /**
   * Each keeps its built-in default unless install finds network_username0, network_password0 or
   * networkband respectively.
   */
  public static String DEFAULT_NETWORK_USERNAME() { return _DEFAULT_NETWORK_USERNAME; }
  public static String DEFAULT_NETWORK_PASSWORD() { return _DEFAULT_NETWORK_PASSWORD; }
  public static String DEFAULT_NETWORK_BAND() { return _DEFAULT_NETWORK_BAND; }

  public static String PARTNER_LOCALE() { return _PARTNER_LOCALE; }
  /**
   * Returns the stored array itself, not a copy; install always leaves it non-null, empty when no
   * secret_locales key exists.
   */
  public static String[] SECRET_LOCALES() { return _SECRET_LOCALES; }

  // Returns a list of package/class names in order, or null
  public static String[] APP_ORDER() { return _APP_ORDER; }

  // Returns flat list of (category_id, name, category_id, name, ...) or null.
  public static String[] CATEGORY_MAP() { return _CATEGORY_MAP; }

  private static String _DISPATCHER = null;
  private static String _BUILD_NAME = null;
  private static String _BOOT_APP = null;
  /**
   * These three start as empty strings rather than null and stay so unless install finds apn0,
   * primary_dns or secondary_dns.
   */
  private static String _DEFAULT_APN = "";
  private static String _PRIMARY_DNS = "";
  private static String _SECONDARY_DNS = "";

  private static String _DEFAULT_NETWORK_USERNAME = "dummy";
  private static String _DEFAULT_NETWORK_PASSWORD = "dummy";
  private static String _DEFAULT_NETWORK_BAND = null;
  private static String _PARTNER_LOCALE = null;
  private static String[] _SECRET_LOCALES = new String[0];
  private static String[] _APP_ORDER = null;
  private static String[] _CATEGORY_MAP = null;

  /**
   * Set only when install sees config overrides; DEVELOPER compares the handset's IMEI against it.
   */
  private static String _ALLOWED_IMEI = null;
  private static boolean _HAS_CONFIG_OVERRIDES = false;
  /**
   * Holds Unix GMT seconds as text; DEVELOPER parses it, and unparsable text becomes 0, which
   * counts as already expired.
   */
  private static String _CONFIG_OVERRIDE_EXPIRATION = null;

  /**
   * Cleared by the first install call so any later call has no effect.
   */
  private static boolean not_configured = true;
  /**
   * Keys are option names; values are Integer or String objects as copied from the message, plus
   * Integer 1 entries put here for the developer and external flags.
   */
  private static Hashtable OPTIONS = new Hashtable();

  /**
   * Start as an internal build; install always sets the two as an opposite pair.
   */
  public static boolean EXTERNAL = false;
  public static boolean INTERNAL = true;

  /**
   * Option names used as keys into OPTIONS; read them with hasOption, getOptionValue or
   * getStringOptionValue depending on the stored type.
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
  public static final String EMAIL_VOICE_NOTES_DISABLED = "email_voice_notes_disabled";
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
  /* Secs to wait before retrying data connection if initial failure was caused by an invalid APN. */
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
  public static final String OPT_SCREEN_SAVER_DEFAULT_PILL_CLOCK = "screen_saver_default_pill_clock";
  public static final String OPT_SMS_AUTOSYNC_DATASTORES = "sms_autosync_datastores";
  public static final String OPT_PARTNER_NAME = "partner_name";
  public static final String OPT_BRAND_NAME = "brand_name";
  public static final String OPT_DEVICE_NAME = "device_name";
  public static final String OPT_ASCII_BRAND_NAME = "ascii_brand_name";
  public static final String OPT_ASCII_DEVICE_NAME = "ascii_device_name";
  public static final String OPT_CUSTOMER_CARE_CONTACT = "customer_care_contact";
  public static final String OPT_HIDE_CREDITS = "hide_credits";

  /** Disables per contact image handling. */
  public static final String EMAIL_IMPORT_IMAGES_DISABLED = "email_import_images_disabled";

  /** Turn on system prop so RIL will always enable OTA updates while roaming */
  public static final String OPT_ALWAYS_OTA_WHILE_ROAMING = "always_ota_while_roaming";

  /** Default off/disabled for OTA while roaming in Calendar. */
  public static final String OPT_OTA_WHILE_ROAMING_DEFAULT = "ota_while_roaming_default";
  
  public static final String OPT_SHOW_WEEK_NUMBER = "show_week_number";

  /** Returns true if the build is a simulator build. */
  public static boolean SIMULATOR()
  {
    // False until install has copied a simulator entry whose value is the integer 1.
    return hasOption(OPT_SIMULATOR);
  }

  /** Returns true if there is a valid developer override
      key installed or an internal build occurred. */
  public static boolean DEVELOPER()
  {
    // Only an override with an IMEI lock is re-checked here; otherwise the result is just the
    // current developer option, which install sets for internal builds.
    if (_HAS_CONFIG_OVERRIDES && _ALLOWED_IMEI != null) {
      String imei = null;
      try {
        // Any failure reading the IMEI is treated as an unknown IMEI rather than propagating.
        imei = Hardware.getPhoneInterface().getIMEI();
      } catch (Throwable t) { imei = null; }

      if (imei != null && imei.equals(_ALLOWED_IMEI)) {
        // A lock with no expiration grants developer access indefinitely.
        if (_CONFIG_OVERRIDE_EXPIRATION == null) {
          // no expiration date means the lock never expires
          OPTIONS.put(OPT_DEVELOPER, new Integer(1));
        } else {
          // we have an expired override key if system.now() is larger
          int not_after = 0;
          try {
            // Unboxed to int; a bad value leaves 0, and since the current time is positive the key
            // is then reported expired.
            not_after = Integer.valueOf(_CONFIG_OVERRIDE_EXPIRATION);
          } catch (NumberFormatException exc) { not_after = 0; }
          int now = new Date().getUnixTimeGMT();
          // Example: not_after = now + 3*86400 + 500 grants access and prints 3 days, because the
          // integer division truncates.
          if (now > not_after) {
            OPTIONS.remove(OPT_DEVELOPER);
            System.err.println("DEVELOPER: Developer key expired!");
          } else {
            OPTIONS.put(OPT_DEVELOPER, new Integer(1));
            System.out.println("DEVELOPER: KEY EXPIRES IN " + ((not_after-now)/(60*60*24)) + " DAYS");
          }
        }
      } else {
        // indicate why we are disabling feature
        System.err.println("<<< DEVICE IMEI '" + imei + "' != '" + _ALLOWED_IMEI + "' >>>");

        // A null IMEI logs the mismatch but leaves the developer option as install set it.
        if (imei != null && !imei.equals(_ALLOWED_IMEI)) {
          // remove keyfile if installed for devel.
          OPTIONS.remove(OPT_DEVELOPER);
        }
      }
    }

    // if after all devel options are checked, no developer key is present
    // we want to remove config_override settings
    if (!hasOption(OPT_DEVELOPER)) {
      // re-read config settings from flash
      Hardware.removeConfigOverrides(false);
    } else {
      // The only path returning true: the developer option is still 1 after the checks above.
      return true;
    }

    // Reached after removeConfigOverrides(false) has been requested.
    System.err.println("<<< THIS DEVICE DOES NOT HAVE A DEVELOPER KEYFILE >>>");
    return false;
  }

  public static boolean NO_RINGTONES_FROM_MAIL()
  {
    return hasOption(OPT_NO_RINGTONES_FROM_MAIL);
  }

  public static boolean SCREEN_SAVER_DEFAULTS_TO_PILL_CLOCK()
  {
    return hasOption(OPT_SCREEN_SAVER_DEFAULT_PILL_CLOCK);
  }

  /**
   * Only an Integer equal to 1 counts, so a value of 2 or the string "1" reads as off.
   */
  public static boolean hasOption(String name)
  {
    Object v = OPTIONS.get(name);
    if (v != null && v instanceof Integer) {
      return ((Integer)v).intValue() == 1;
    }
    return false;
  }

  /**
   * True for any stored value, including 0 or a string; a null name throws NullPointerException
   * from intern.
   */
  public static boolean optionIsSet(String name)
  {
    // see if we have a value for a key.
    return OPTIONS.containsKey(name.intern());
  }

  /**
   * Returns 0 both when the key is absent and when it holds a string; use optionIsSet to tell
   * those apart from a stored 0.
   */
  public static int getOptionValue(String name)
  {
    Object v = OPTIONS.get(name);
    if (v != null && v instanceof Integer) {
      return ((Integer)v).intValue();
    }
    return 0;
  }

  /**
   * Returns an empty string when the key is absent or holds an Integer.
   */
  public static String getStringOptionValue(String name)
  {
    Object v = OPTIONS.get(name);
    if (v != null && v instanceof String) {
      return (String)v;
    }
    return "";
  }

  /**
   * Must run before flag queries mean anything; only the first call does any work.
   */
  public static void install(IPCMessage args)
  {
    if (not_configured) {
      not_configured = false;

      /** Loads ALL integer values from the config setting into OPTIONS.
          Generating a config override for "simulator 1" will enable the SIMULATOR option. */

      // copy over enabled flags first
      args.copyIntsToTable(OPTIONS);
      args.copyStringsToTable(OPTIONS);

      // first check to see if we are an internal build
      if (args.findString("base_config_internal") == null &&
          args.findString("has_config_overrides") != null)  {
        // Overrides count only when the message lacks base_config_internal and carries
        // has_config_overrides.
        _HAS_CONFIG_OVERRIDES = true;
      }

      // Dev only config overrides
      if (_HAS_CONFIG_OVERRIDES) {
        // pick up IMEI
        _ALLOWED_IMEI = args.findString("lock_to_imei_0");
        // An unlocked override drops developer access, forces the external flag on and asks
        // Hardware to remove the overrides.
        if (_ALLOWED_IMEI == null) {
          System.err.println("Config: Override w/o IMEI lock is invalid, removing");
          // remove external & developer options and request boot into EXTERNAL mode
          if (hasOption(OPT_DEVELOPER)) OPTIONS.remove(OPT_DEVELOPER);
          if (!hasOption(OPT_EXTERNAL)) OPTIONS.put(OPT_EXTERNAL, new Integer(1));
          Hardware.removeConfigOverrides(true);
        } else {
          // override set valid, grant developer flag
          System.err.println("Config: Override w/key " + _ALLOWED_IMEI + " found.");
          // Granted now; each later DEVELOPER call re-checks the IMEI and the expiry.
          OPTIONS.put(OPT_DEVELOPER, new Integer(1));

          // grab expiration date
          _CONFIG_OVERRIDE_EXPIRATION = args.findString("lock_to_imei_expires");
        }
      }

      // An external build with the developer flag is reported as a developer build.
      if (hasOption(OPT_EXTERNAL)) {
        EXTERNAL = true; INTERNAL = false;
        if (hasOption(OPT_DEVELOPER)) {
          System.err.println("Config: DEVELOPER BUILD");
        } else {
          System.err.println("Config: EXTERNAL BUILD");
        }
      } else {
        // if "external" isn't set, we are always an internal build
        EXTERNAL = false; INTERNAL = true;
        // An override without an IMEI lock forced the external option on above, so that case never
        // reaches this branch that grants developer access.
        System.err.println("Config: INTERNAL BUILD");
        // internal builds always allow DEVELOPER.
        OPTIONS.put(OPT_DEVELOPER, new Integer(1));
      }

      if (hasOption(OPT_EXTERNAL)) {
        // These checks only run with Java assertions enabled and only confirm the pair set just
        // above.
        assert EXTERNAL && !INTERNAL : "external build not created with EXTERNAL_BUILD=1, see bug 46492";
      } else {
        assert !EXTERNAL && INTERNAL : "external build not created with EXTERNAL_BUILD=1, see bug 46492";
      }

      // Each setting below replaces its default only when the key is present; a missing key leaves
      // the earlier value.
      String dispatcher = args.findString("dispatcher");
      if (dispatcher != null) {
        System.err.println("Config: dispatcher is '" + dispatcher + "'");
        _DISPATCHER = dispatcher;
      }
      String bootapp = args.findString("bootapp");
      if (bootapp != null) {
        _BOOT_APP = bootapp;
      }
      String build_name = args.findString("build_name");
      if (build_name != null) {
        System.err.println("Config: build_name is '" + build_name + "'");
        _BUILD_NAME = build_name;
      }
      String apn = args.findString("apn0");
      if (apn != null) {
        _DEFAULT_APN = apn;
      }
      String primary_dns = args.findString("primary_dns");
      if (primary_dns != null) {
        _PRIMARY_DNS = primary_dns;
      }
      String secondary_dns = args.findString("secondary_dns");
      if (secondary_dns != null) {
        _SECONDARY_DNS = secondary_dns;
      }
      String network_username = args.findString("network_username0");
      if (network_username != null) {
        _DEFAULT_NETWORK_USERNAME = network_username;
      }
      String network_password = args.findString("network_password0");
      if (network_password != null) {
        _DEFAULT_NETWORK_PASSWORD = network_password;
      }
      String network_band = args.findString("networkband");
      if (network_band != null) {
        _DEFAULT_NETWORK_BAND = network_band;
      }
      String locale = args.findString("locale");
      if (locale != null) {
        _PARTNER_LOCALE = locale;
      }
      // Accepts either an array or a single string; a single value becomes a one-element array,
      // and none becomes an empty array, so the field is never null.
      String[] secrets = args.findStringArray("secret_locales");
      if (secrets == null) {
        String secret = args.findString("secret_locales");
        if (secret != null) {
          secrets = new String[1];
          secrets[0] = secret;
        } else {
          secrets = new String[0];
        }
      }
      _SECRET_LOCALES = secrets;

      // Unlike secret locales these stay null when the keys are absent, matching the null return
      // noted on APP_ORDER and CATEGORY_MAP.
      _APP_ORDER = args.findStringArray("app_order");
      _CATEGORY_MAP = args.findStringArray("category_map");
    }
  }
}
