/*
 * Holds the default values and short string keys for user preferences, and exposes static typed
 * getters and setters that all go through one shared PreferencesStorage. init must run before any
 * of them: it creates that storage, records the preference version in Settings when none is
 * stored, and creates the notification filter. restorePreferences then pushes the stored light
 * meter, key repeat and contrast values to Hardware. It captures the hardware contrast first so
 * that value can act as the default. Booleans are kept as the ints 1 and 0.
 */
package danger.system;

/**
 * Preferences is the low level storage for user visible Preferences data.
 */
public class Preferences
{
    /**
     * The inverse of the Config flag, so this default is true exactly when that flag returns
     * false.
     */
    public static final boolean DEFAULT_SCREEN_SAVER_LCD_OFF_ENABLED =
        !Config.SCREEN_SAVER_DEFAULTS_TO_PILL_CLOCK();
    public static final boolean DEFAULT_KEY_GUARD_ENABLED = true;
    public static final int DEFAULT_KEY_GUARD_DELAY = 60000;
    public static final int DEFAULT_KEY_GUARD_CUSTOM_MESSAGE_MAX_WIDTH = 200;
    public static final int DEFAULT_SYSTEM_SLEEP_DELAY = 2000;
    public static final boolean DEFAULT_AUTO_BACKLIGHT_ENABLED = true;
    public static final int DEFAULT_BACKLIGHT_DELAY = 15;
    public static final boolean DEFAULT_USE_LIGHT_METER = true;
    public static final int DEFAULT_KEY_REPEAT_DELAY = 2;
    public static final int DEFAULT_KEY_REPEAT_RATE = 10;
    public static final int DEFAULT_AUTO_TEXT_FLAGS = 3;
    public static final int DEFAULT_PENDING_RING = 0;
    /**
     * 10 * 60 = 600 seconds.
     */
    public static final int DEFAULT_PENDING_RING_SECONDS = 10 * 60;
    // Note: all of the time preferences default values with a number of
    // seconds relative to midnight.
    public static final boolean kDefaultSwitchToEnabled = false;
    // 22 hours
    public static final int DEFAULT_SWITCH_TO_TIME = 22 * 60 * 60;
    public static final boolean kDefaultSwitchBackEnabled = false;
    // 7:30am
    public static final int DEFAULT_SWITCH_BACK_TIME = (7 * 60 * 60) + (30 * 60);
    public static final boolean DEFAULT_WEEK_SCHEDULE_ENABLED = false;
    public static final int DEFAULT_WEEK_SCHEDULE_VALUE = 0;
    public static final int DEFAULT_VERTICAL_TRACKBALL_SPEED = 4;
    public static final int DEFAULT_HORIZONTAL_TRACKBALL_SPEED = 4;
    public static final boolean DEFAULT_ALLOW_TRACKBALL_CLICKS = true;
    public static final boolean DEFAULT_SCREEN_SAVER_ENABLED = true;
    /**
     * 5 * 60 = 300; the secondary delay below uses the same value.
     */
    public static final int DEFAULT_SCREEN_SAVER_PRIMARY_DELAY = 5 * 60;
    public static final int DEFAULT_SCREEN_SAVER_SECONDARY_DELAY = 5 * 60;
    // Preference keys
    public static final String KEY_GUARD_ENABLED = "KGRD";
    public static final String KEY_GUARD_DELAY = "KGDL";
    public static final String KEY_GUARD_CUSTOM_IMAGE = "KGCI";
    public static final String KEY_GUARD_CUSTOM_MESSAGE = "UMSG";
    public static final String KEY_GUARD_CUSTOM_WINDOW = "KGCW";

    public static final String SCREEN_SAVER_PRIMARY_DELAY = "SSPD";
    public static final String SCREEN_SAVER_SECONDARY_DELAY = "SSSD";
    public static final String SCREEN_SAVER_ENABLED = "SSEN";
    public static final String SCREEN_SAVER_LCD_OFF_ENABLED = "SSLO";
    public static final String SYSTEM_SLEEP_DELAY = "SLDL";
    public static final String LUGGAGE_TAG = "LTAG";
    public static final String AUTO_BACKLIGHT_ENABLED = "AUBK";
    public static final String BACKLIGHT_DELAY = "BKLT";
    public static final String USE_LIGHT_METER = "LTMR";
    public static final String SCREEN_CONTRAST = "CTRA";
    public static final String KEY_REPEAT_DELAY = "KDLY";
    public static final String KEY_REPEAT_RATE = "KRAT";
    
    // trackball settings
    public static final String VERTICAL_TRACKBALL_SPEED = "TRKV";
    public static final String HORIZONTAL_TRACKBALL_SPEED = "TRKH";
    public static final String ALLOW_TRACKBALL_CLICKS = "TRCL";
    public static final String HOT_KEYS_WITHOUT_SHOULDER_BUTTONS = "HKEYS";
    public static final String HOT_KEYS_WITH_SHOULDER_BUTTONS = "HKEYS_M1";

    public static final String AUTO_TEXT_FLAGS = "AUTOTEXTFLAGS";
    public static final String AUTO_TEXT_RULES = "AUTOTEXTRULES";
    public static final String AUTO_TEXT_USER_RULES = "AUTOTEXTUSERRULES";

    public static final String SPEED_DIAL = "SPEEDDIAL";

    public static final String PENDING_RING_TONE = "PENDINGRING";
    public static final String PENDING_RING_SECONDS = "PENDINGRINGSECONDS";

    // "Case" control

    public static final String SWITCH_TO_ENABLED = "SWITCHTOENABLED";
    public static final String SWITCH_TO_PROFILE = "SWITCHTOPROFILE";
    public static final String SWITCH_TO_TIME = "SWITCHTOTIME";
    public static final String SWITCH_BACK_ENABLED = "SWITCHBACKENABLED";
    public static final String SWITCH_BACK_PROFILE = "SWITCHBACKPROFILE";
    public static final String SWITCH_BACK_TIME = "SWITCHBACKTIME";
    public static final String WEEK_SCHEDULE_ENABLED = "WEEKSCHEDENABLED";
    public static final String WEEK_SCHEDULE_VALUE = "WEEKSCHEDVALUE";
    public static final String WEEK_SCHEDULE_PROFILE = "WEEKSCHEDPROFILE";

    // Input method settings
    public static final String INPUTMETHOD_FAVORITES = "INPUT-FAVORITES";

    public static final String CHOOSER_THEME = "chooser_theme";
    public static final String CHOOSER_JUMP_APP = "chooser_jump_app";
    /**
     * Values for CHOOSER_JUMP_APP.
     */
    public static final int JUMP_TO_MYFAVES = 0;
    public static final int JUMP_TO_PHONE = 1;

    // Bluetooth
    public static final String BT_ON = "BT_ON";

    public static final String BT_VISIBILITY = "BT_VISIBILITY";

    public static final String BT_DEVICE_NAME = "BT_DEVICE_NAME";

    public static final String BT_AUTH_MODE = "BT_AUTH_MODE";

    public static final String BT_ENCRYPTION = "BT_ENCRYPTION";

    public static final String BT_TRUST_LEVEL = "BT_TRUST_LEVEL";

    public static final String BT_AUTO_TRY_PIN = "BT_AUTO_TRY_PIN";

    public static final String ALLOW_OTA_WHILE_ROAMING = "ROAMING_OTA";
    
    public static final int ALLOW_OTA_WHILE_ROAMING_DEFAULT = 0; // false

    /**
     * Written to Settings.PREFERENCE_VERSION by init when no version is stored there.
     */
    static final int CURRENT_VERSION = 1;

    /**
     * Created at the end of init, so it stays null until init has run.
     */
    static NotificationFilter sNotificationFilter;

    /**
     * Reads through sStorage, so init must already have run.
     */
    static void restorePreferences()
    {
        // The light meter setting is applied first, and a failure to apply
        // it is ignored.
        try
        {
            Hardware.useLightMeter(getBooleanValue(USE_LIGHT_METER, DEFAULT_USE_LIGHT_METER));
        }
        catch (Throwable e)
        {
        }

        // Unlike the light meter call above, these calls are not wrapped, so an exception from
        // them leaves the rest of this method unrun.
        Hardware.setKeyRepeatDelay(getIntValue(KEY_REPEAT_DELAY, DEFAULT_KEY_REPEAT_DELAY));
        Hardware.setKeyRepeatRate(getIntValue(KEY_REPEAT_RATE, DEFAULT_KEY_REPEAT_RATE));

        // This must come before the setContrast below, so sDefaultContrast keeps the hardware
        // value rather than the stored preference.
        sDefaultContrast = Hardware.getContrast();
        // With no stored contrast, the default is the current hardware value, so the call
        // reapplies the same contrast.
        Hardware.setContrast(getIntValue(SCREEN_CONTRAST, Hardware.getContrast()));
    }

    public static void init()
    {
        int version;

        // -1 is the marker for no version stored yet.
        version = Settings.getIntValue(Settings.PREFERENCE_VERSION, -1);

        // are we a new device?
        boolean virgin =
            Settings.getBooleanValue(Settings.NEW_DEVICE_SIGNATURE, false);

        // The storage constructor copies the whole preferences database into Settings, so that
        // copy is done before the version check below.
        sStorage = new PreferencesStorage();

        // The version is written only when the NEW_DEVICE_SIGNATURE setting reads false and no
        // version was found; otherwise Settings is left as it is.
        if (!virgin && version == -1)
        {
            // No version stored yet, record the current one
            Settings.setIntValue(Settings.PREFERENCE_VERSION, CURRENT_VERSION);
        }

        sNotificationFilter = new NotificationFilter();
    }

    static void convertFrom10()
    {
        // No known conversions
    }

    /**
     * Only a stored 1 reads as true. For example, a stored 2 gives false, and with nothing stored
     * the default becomes 1 or 0 before that test.
     */
    public static boolean getBooleanValue(String key, boolean defValue)
    {
        boolean isTrue = false;

        int v = getIntValue(key, defValue ? 1 : 0);
        if (v == 1)
            isTrue = true;

        return isTrue;
    }

    public static void setBooleanValue(String key, boolean value)
    {
        // true is stored as 1 and false as 0, which is the encoding getBooleanValue expects.
        int i = value ? 1 : 0;
        setIntValue(key, i);
    }

    /**
     * Every accessor below dereferences sStorage, which is null until init has run.
     */
    public static int getIntValue(String key, int defValue)
    {
        return sStorage.getIntValue(key, defValue);
    }

    public static void setIntValue(String key, int value)
    {
        sStorage.setIntValue(key, value);
    }

    public static String getStringValue(String key)
    {
        return sStorage.getStringValue(key);
    }

    /**
     * A null value is stored as an empty string, so a later getStringValue returns "" rather than
     * null.
     */
    public static void setStringValue(String key, String value)
    {
        sStorage.setStringValue(key, value);
    }

    public static byte[] getByteValue(String key)
    {
        return sStorage.getByteValue(key);
    }

    public static void setByteValue(String key, byte[] value)
    {
        // Data under KEY_GUARD_CUSTOM_IMAGE is kept only in the preferences database, not in
        // Settings.
        sStorage.setByteValue(key, value);
    }

    public static void remove(String key)
    {
        sStorage.remove(key);
    }

    /** The seconds of inactivity after which the backlight goes off. */
    public static int getBacklightDelay()
    {
        return getIntValue(BACKLIGHT_DELAY, DEFAULT_BACKLIGHT_DELAY);
    }

    /**
     * The value is stored as given, with no range check.
     */
    public static void setBacklightDelay(int secs)
    {
        setIntValue(BACKLIGHT_DELAY, secs);
    }

    /** The screen contrast the user chose; the hardware's default contrast when none is stored. */
    public static int getScreenContrast()
    {
        return getIntValue(SCREEN_CONTRAST, sDefaultContrast);
    }

    public static void setScreenContrast(int contrast)
    {
        setIntValue(SCREEN_CONTRAST, contrast);
    }

    /**
     * This is 0 until restorePreferences has run, because it is a static int with no initializer.
     */
    public static int getDefaultContrast()
    {
        return sDefaultContrast;
    }


    static PreferencesStorage sStorage;
    static int sDefaultContrast; // Hardware contrast before the stored preference was applied
}
