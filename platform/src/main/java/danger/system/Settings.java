package danger.system;

import danger.app.Bundle;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.internal.Date;
import danger.ui.EventManager;
import danger.util.DEBUG;
import danger.util.LocaleUtils;
import danger.util.StringUtils;

import java.util.Locale;

/**
 * Class used to get and set the volatile properties of the system.
 * These values can be changed by the user, a running application, or the OS.
 * The values are read and written through an installed SettingsImpl.
 */
public class Settings
{

    public static void installImpl(SettingsImpl inImpl)
    {
        // Every accessor goes straight to sImpl, so this must run before any other method.
        // Installing again redirects all later reads and writes.
        sImpl = inImpl;
    }

    static void restoreDeviceSettings()
    {
        // The locale check runs before the keymap is set. A null or empty stored locale is left as
        // it is.
        String locale = sImpl.getStringValue(LOCALE);

        // if the locale string is valid, check to see if it is included in this device.
        if (locale != null && !locale.equals(""))
        {
            String allowedLocales[] = ResourceDatabase.getAvailableLocales();

            // the valid locale will be contained in the list of available locales.
            boolean found = false;
            for (int i = 0; i < allowedLocales.length && !found; i++)
            {
                if (locale.equals(allowedLocales[i]))
                {
                    found = true;
                }
            }

            // Stored locale is not available on this device
            if (!found)
            {
                // The replacement comes from the partner configuration, or "en_US" when that is
                // null or empty.
                String dfltLocale = Config.PARTNER_LOCALE();
                if (dfltLocale == null || dfltLocale.equals(""))
                {
                    dfltLocale = "en_US";
                }
                System.err.println("@@@ Locale non existent: " + locale);
                System.err.println("@@@ Using default locale: " + dfltLocale);
                sImpl.setStringValue(LOCALE, dfltLocale);
            }
        }

        // The keyboard locale is separate from LOCALE. If its keymap fails, setKeymapForLocale
        // falls back to the Java default locale and stores it.
        setKeymapForLocale(getKeyboardLocale().toString());

        // Pushes the persisted hinge count into Hardware; an unset count gives 0.
        Hardware.setHingeRotationCount(getHingeRotationCount());
    }

    /**
     * Returns a boolean representation of the set flag.
     */
    public static boolean getBooleanValue(String key, boolean defvalue)
    {
        boolean result = false;
        // Only a stored 1 reads as true; any other stored number, such as 2 or -1, reads as false.
        // The default is passed through as 1 or 0, so it follows the same rule.
        int value = sImpl.getIntValue(key, defvalue ? 1 : 0);
        if (value == 1)
        {
            result = true;
        }
        return result;
    }

    /**
     * Sets the value as a boolean (stored as int 1 or 0)
     */
    public static void setBooleanValue(String key, boolean value)
    {
        sImpl.setIntValue(key, value ? 1 : 0);
    }

    /**
     * Returns the integer representation of the value stored as the key.
     */
    public static int getIntValue(String key, int defvalue)
    {
        return sImpl.getIntValue(key, defvalue);
    }

    /**
     * Sets the value as an int.
     */
    public static void setIntValue(String key, int value)
    {
        sImpl.setIntValue(key, value);
    }

    /**
     * Gets a String value from the database
     */
    public static String getStringValue(String key)
    {
        return sImpl.getStringValue(key);
    }

    /**
     * Saves a String value to the database
     */
    public static void setStringValue(String key, String value)
    {
        sImpl.setStringValue(key, value);
    }

    /**
     * Gets a byte[] value from the database
     */
    public static byte[] getByteValue(String key)
    {
        return sImpl.getByteValue(key);
    }

    /**
     * Saves a byte[] value to the database
     */
    public static void setByteValue(String key, byte[] value)
    {
        sImpl.setByteValue(key, value);
    }

    /**
     * Forces a save of the settings.
     */
    public static void save()
    {
        sImpl.save();
    }

    /**
     * Restore the settings.
     */
    public static void restore()
    {
        sImpl.restore();
    }

    /**
     * clear out all settings
     */
    public static void clear()
    {
        sImpl.clear();
        // Saves right after clearing so the empty state is persisted.
        sImpl.save();
    }

    /**
     * Clear out all settings, but preserve:
     * o Main service setup:
     *        SERVICE_HOST
     *        SERVICE_PORT
     *        SERVICE_SECURE
     *        SERVICE_RE_DIRECTOR
     * o Current web proxy host
     */
    public static void clearAllExceptServiceSettings()
    {
        // Values are read through the getters, so fallbacks are captured too. An unset port comes
        // back as 25025, and an unset host as the configured dispatcher or the built-in host. An
        // unset secure flag comes back as false. Without a service panel, the re-director reads as
        // true and the proxy host as null. These effective values are then stored explicitly.
        String host = getServiceHost();
        int port = getServicePort();
        boolean useSecure = getServiceSecure();
        boolean redirector = getServiceReDirector();
        String proxy = getWebProxyHost();

        // clear() saves the empty store before the values below are written, so they are saved
        // again once written.
        clear();

        setServiceHost(host);
        setServicePort(port);
        setServiceSecure(useSecure);
        setServiceReDirector(redirector);
        setWebProxyHost(proxy);
        sImpl.save();
    }

    /**
     * Clear out settings to Factory Defaults.
     * VIRGINHIPTOP is set again after clearing.
     */
    public static void clearToFactoryDefaults()
    {
        // Unlike clear(), this path writes one value before saving.
        sImpl.clear();
        // Written between clear and save so the new-device marker is persisted; it is the same key
        // as NEW_DEVICE_SIGNATURE. isNewDevice returns true afterwards.
        setIntValue("VIRGINHIPTOP", 1);
        sImpl.save();
    }

    /**
     * removes the data for the stored key.
     */
    public static void remove(String key)
    {
        sImpl.remove(key);
    }

    /**
     * Deletes all authentication information (user, name, password and
     * keys).
     */
    public static void clearAuthenticationInfo()
    {
        // Removes only these keys. All other settings survive, including DEVICE_MASTER_CODE_KEY.
        remove(USER_ID);
        remove(USER_NAME);
        remove(PASSWORD);
        remove(USERS_FIRST_NAME);
        remove(USERS_LAST_NAME);
        remove(SIMID);
        remove(DEVICE_CODE_KEY);
        // The master code is kept.

        sImpl.save();
    }

    /**
     * Stores an APN in the given slot and updates any connection ("apn0",
     * "apn1" etc) that was using the previously stored APN.
     */
    public static void setStoredAPN(int index, String name, String apn,
            String username, String password, boolean apnNetwork)
    {
        String idx = Integer.toString(index);
        // Read before the slot is overwritten. Once the new values are written, the old APN can no
        // longer be matched against the connections.
        String oldAPN = getStoredAPN(index);
        boolean inUse[] = new boolean[4];
        // A connection is updated only when its "apnN" string equals the old stored APN exactly.
        // With no old APN (null), none are touched. Only the four connection slots apn0 to apn3
        // are checked.
        inUse[0] = (oldAPN != null && oldAPN.equals(Settings.getStringValue("apn0")));
        inUse[1] = (oldAPN != null && oldAPN.equals(Settings.getStringValue("apn1")));
        inUse[2] = (oldAPN != null && oldAPN.equals(Settings.getStringValue("apn2")));
        inUse[3] = (oldAPN != null && oldAPN.equals(Settings.getStringValue("apn3")));

        sImpl.setStringValue(STORED_APN_NAME + idx, name);
        sImpl.setStringValue(STORED_APN + idx, apn);
        sImpl.setStringValue(STORED_APN_USER + idx, username);
        sImpl.setStringValue(STORED_APN_PASS + idx, password);
        setBooleanValue(STORED_APN_DEFAULT + idx, apnNetwork);

        // Only the APN, user name and password are copied into matching connections. The display
        // name and the default flag stay in the stored slot.
        for (int i = 0; i < inUse.length; i++)
        {
            if (inUse[i])
            {
                Settings.setStringValue("apn" + i, apn);
                Settings.setStringValue("network_username" + i, username);
                Settings.setStringValue("network_password" + i, password);
            }
        }
    }

    public static int addStoredAPN(String name, String apn, String username,
            String defaultPassword, boolean apnNetwork)
    {
        // Stored slots run from 0 to 9, and the first slot whose APN is null or empty is reused.
        // With slots 0 and 2 taken, a new APN goes into slot 1. Returns -1 when all ten are in
        // use.
        for (int idx = 0; idx < 10; idx++)
        {
            if (!hasStoredAPN(idx))
            {
                setStoredAPN(idx, name, apn, username, defaultPassword, apnNetwork);
                return idx;
            }
        }
        return -1;
    }

    public static void discardStoredAPN(int index)
    {
        // Only the APN string is cleared; name, user, password and default flag stay stored.
        // hasStoredAPN now reports the slot free, and addStoredAPN overwrites all five values when
        // it reuses it.
        sImpl.setStringValue(STORED_APN + Integer.toString(index), null);
    }

    public static boolean hasStoredAPN(int index)
    {
        String apn = getStoredAPN(index);
        return apn != null && apn.length() > 0;
    }

    public static boolean storedAPNIsDefault(int index)
    {
        // A slot whose default flag was never written counts as default.
        return getBooleanValue(STORED_APN_DEFAULT + Integer.toString(index), true);
    }

    public static String getStoredAPNName(int index)
    {
        return sImpl.getStringValue(STORED_APN_NAME + Integer.toString(index));
    }

    public static String getStoredAPN(int index)
    {
        return sImpl.getStringValue(STORED_APN + Integer.toString(index));
    }

    public static String getStoredAPNUserName(int index)
    {
        return sImpl.getStringValue(STORED_APN_USER + Integer.toString(index));
    }

    public static String getStoredAPNPassword(int index)
    {
        return sImpl.getStringValue(STORED_APN_PASS + Integer.toString(index));
    }

    /*
     * Data Connect settings
     */

    /**
     * Returns a boolean representation of the USBNETWORKING flag.
     */
    public static boolean isUSBNetworkingEnabled()
    {
        return getBooleanValue(USBNETWORKING, false);
    }

    /**
     * Enables or disables the USBNETWORKING flag.
     */
    public static void enableUSBNetworking(boolean flag)
    {
        setBooleanValue(USBNETWORKING, flag);
    }

    /**
     * Returns a boolean representation of the DATA_ROAMING flag.
     */
    public static boolean isDataRoamingEnabled()
    {
        // Defaults to off when the data_roaming_defaults_off option is set.
        return getBooleanValue(DATA_ROAMING,
                !Config.hasOption("data_roaming_defaults_off"));
    }

    /**
     * Enables or disables the DATA_ROAMING flag.
     */
    public static void enableDataRoaming(boolean flag)
    {
        sImpl.setIntValue(DATA_ROAMING, flag ? 1 : 0);
    }

    /*
     * Miscellaneous settings
     */

    /**
     * Returns a boolean representation of the auto chat flag.
     */
    public static boolean enableAutoChat()
    {
        return getBooleanValue(ENABLE_AUTO_CHAT, false);
    }

    /**
     * Returns a boolean representation of the skip chat sounds flag for the
     * current chat session.
     */
    public static boolean skipCurrentChatSounds()
    {
        return getBooleanValue(SKIP_CURRENT_CHAT_SOUNDS, false);
    }

    /**
     * Set Home PLMN
     */
    static void setHomePLMN(String inValue)
    {
        sImpl.setStringValue(HOME_PLMN, inValue);
    }

    /**
     * Get Home PLMN
     */
    public static String getHomePLMN()
    {
        return sImpl.getStringValue(HOME_PLMN);
    }

    // default time format, read lazily from the system resources
    private static int sDefaultTimeFormat;

    /**
     * Get the users time format. Falls back to the default time format
     * from the system resources.
     */
    public static int getTimeFormat()
    {
        Class c = settingsClass;
        if (c == null)
        {
            // The array descriptor names an array of Settings, and passing false returns its
            // component type, so c ends up as the Settings class itself. The result is cached in
            // settingsClass and used only as the lock below.
            c = settingsClass = loadClass("[Ldanger.system.Settings;", false);
        }
        synchronized (c)
        {
            // Zero marks "not yet read", so a resource value of 0 would be read and parsed again
            // on every call. Integer.parseInt throws NumberFormatException if the resource string
            // is not a decimal integer.
            if (sDefaultTimeFormat == 0)
            {
                String t = ResourceDatabase.getSysString(-2072);
                sDefaultTimeFormat = Integer.parseInt(t);

            }
        }
        // The stored format wins. The resource default is used only while TIME_FORMAT is unset.
        return sImpl.getIntValue(TIME_FORMAT, sDefaultTimeFormat);
    }

    /**
     * Set the users time format and notify listeners if it changed.
     */
    public static void setTimeFormat(int format)
    {
        // Compares against the effective format, including the resource default. Setting the value
        // already in effect writes nothing and sends no event.
        if (format != getTimeFormat())
        {
            sImpl.setIntValue(TIME_FORMAT, format);
            EventManager.sendTimeFormatChangedEvent();
        }
    }

    /**
     * Enables or disables packet tracing
     */
    public static void enablePacketTracing(boolean flag)
    {
        setBooleanValue(kPacketTracing, flag);
    }

    /**
     * Returns the current packet tracing flag
     */
    public static boolean getPacketTracing()
    {
        return getBooleanValue(kPacketTracing, false);
    }

    /**
     * Sets whether the radio reset log should be sent.
     */
    public static void setSendRadioResetLog(boolean sendLog)
    {
        setBooleanValue(SEND_RADIO_RESET_LOG, sendLog);
    }

    /**
     * Returns whether the radio reset log should be sent.
     **/
    public static boolean getSendRadioResetLog()
    {
        return getBooleanValue(SEND_RADIO_RESET_LOG, false);
    }

    /**
     * Sets whether the event log should be sent.
     **/
    public static void setSendEventLog(boolean sendLog)
    {
        setBooleanValue(SEND_EVENT_LOG, sendLog);
    }

    /**
     * Returns whether the event log should be sent.
     **/
    public static boolean getSendEventLog()
    {
        return getBooleanValue(SEND_EVENT_LOG, false);
    }

    // USER settings
    /**
     * Set userID
     */
    public static void setUserID(int value)
    {
        sImpl.setIntValue(USER_ID, value);
    }

    /**
     * Get userID
     */
    public static int getUserID()
    {
        return getIntValue(USER_ID, -1);
    }

    public static void setSimulatorPartnerID(int value)
    {
        sImpl.setIntValue(SIM_PARTNER_ID, value);
    }

    public static int getSimulatorPartnerID()
    {
        return getIntValue(SIM_PARTNER_ID, -1);
    }

    /**
     * Get Main Service Hostname
     */
    public static String getServiceHost()
    {
        // A configured dispatcher overrides any stored host. The stored value is ignored while the
        // dispatcher is set.
        if (Config.DISPATCHER() != null)
        {
            return Config.DISPATCHER();
        }

        String str = sImpl.getStringValue(SERVICE_HOST);
        // Empty and null stored hosts both fall back to the built-in host.
        if (StringUtils.isEmpty(str))
        {
            str = "dispatcher.service.example";
        }
        return str;
    }

    /**
     * Get main service port
     */
    public static int getServicePort()
    {
        int portval = getIntValue(SERVICE_PORT, -1); // Factory Default

        // Only negative values fall back to 25025, including the unset default -1. A stored 0 is
        // returned as is.
        if (portval < 0)
        {
            portval = 25025;
        }

        return portval;
    }

    /**
     * Should main service connect to secure port?
     */
    public static boolean getServiceSecure()
    {
        int tmp = getIntValue(SERVICE_SECURE, -1);
        // Only a stored 1 means secure. Unset (-1) and 0 both mean not secure.
        return (tmp == 1);
    }

    /**
     * Redirector to use main service or test service?
     */
    public static boolean getServiceReDirector()
    {
        // always default re-dir to true if there is no service panel.
        if (!Config.hasOption("has_service_panel"))
        {
            return true;
        }
        return (getBooleanValue(SERVICE_RE_DIRECTOR, true));
    }

    /**
     * Get Web Proxy Hostname
     */
    public static String getWebProxyHost()
    {
        // web proxy is only configurable for devices with service panels.
        if (!Config.hasOption("has_service_panel"))
        {
            return null;
        }
        return sImpl.getStringValue(WEB_PROXY_HOST);
    }

    /**
     * Get Web Proxy Port
     */
    public static int getWebProxyPort()
    {
        int portval = getIntValue(WEB_PROXY_PORT, -1); // Factory Default
        if (portval < 0)
        {
            // Same rule as the service port: a negative value, including unset, falls back to
            // 25027.
            portval = 25027;
        }
        return portval;
    }

    public static String getBrowserProxyMachine()
    {
        return sImpl.getStringValue(BROWSER_PROXY_MACHINE);
    }

    public static int getBrowserProxyPort()
    {
        int portval = getIntValue(BROWSER_PROXY_PORT, -1); // Factory Default
        // No fallback here; -1 means no port is stored.
        return portval;
    }

    /**
     * Get Repeater Hostname
     */
    public static String getRepeaterHost()
    {
        String str = sImpl.getStringValue(REPEATER_HOST);
        // Empty and null stored hosts both fall back to the built-in relay host.
        if (StringUtils.isEmpty(str))
        {
            str = "relay.service.example";
        }
        return str;
    }

    /**
     * Is this account deactivated?
     */
    public static boolean getAccountDeactivated()
    {
        return getBooleanValue(ACCOUNT_DEACTIVATED, false);
    }

    /**
     * Get the users pass code.
     */
    static String getDevicePassCode()
    {
        return sImpl.getStringValue(DEVICE_CODE_KEY);
    }

    static String getDeviceMasterCode()
    {
        return sImpl.getStringValue(DEVICE_MASTER_CODE_KEY);
    }

    static String getSystemRSAKey()
    {
        return sImpl.getStringValue(SYSTEM_RSA_KEY);
    }

    static void setSystemRSAKey(String key)
    {
        sImpl.setStringValue(SYSTEM_RSA_KEY, key);
    }

    /**
     * Set the main service host
     */
    public static void setServiceHost(String host)
    {
        sImpl.setStringValue(SERVICE_HOST, host);
    }

    /**
     * Set the main service port
     */
    public static void setServicePort(int port)
    {
        sImpl.setIntValue(SERVICE_PORT, port);
    }

    /**
     * Set whether the main service should use a secure connection
     */
    public static void setServiceSecure(boolean flag)
    {
        sImpl.setIntValue(SERVICE_SECURE, flag ? 1 : 0);
    }

    /**
     * Should we use redirector or default to test service?
     */
    public static void setServiceReDirector(boolean flag)
    {
        sImpl.setIntValue(SERVICE_RE_DIRECTOR, flag ? 1 : 0);
    }

    /**
     * Set the web proxy host
     */
    public static void setWebProxyHost(String host)
    {
        sImpl.setStringValue(WEB_PROXY_HOST, host);
    }

    /**
     * Set the web proxy port
     */
    public static void setWebProxyPort(int port)
    {
        sImpl.setIntValue(WEB_PROXY_PORT, port);
    }

    public static void setBrowserProxyMachine(String host)
    {
        sImpl.setStringValue(BROWSER_PROXY_MACHINE, host);
    }

    public static void setBrowserProxyPort(int port)
    {
        sImpl.setIntValue(BROWSER_PROXY_PORT, port);
    }

    /**
     * Set whether this account has been deactivated.
     */
    public static void setAccountDeactivated(boolean flag)
    {
        sImpl.setIntValue(ACCOUNT_DEACTIVATED, flag ? 1 : 0);
    }

    /**
     * Set the users pass code.
     */
    static void setDevicePassCode(String code)
    {
        sImpl.setStringValue(DEVICE_CODE_KEY, code);
    }

    /**
     * Set the users master code.
     */
    static void setDeviceMasterCode(String code)
    {
        sImpl.setStringValue(DEVICE_MASTER_CODE_KEY, code);
    }

    /**
     * Set the last shutdown time. Pass in null to indicate un-graceful shutdown.
     */
    public static void setLastShutdownTime(Date aShutdownDate)
    {
        // -1 marks an ungraceful shutdown. A shutdown time whose int value is -1 would therefore
        // read back as null.
        int value = -1;
        if (aShutdownDate != null)
        {
            value = aShutdownDate.getTime();
        }
        sImpl.setIntValue(LAST_SHUTDOWN, value);
    }

    /**
     * Get last shutdown time. null if last time was an ungraceful shutdown.
     */
    public static Date getLastShutdownTime()
    {
        Date aDate = null;
        int milSecs = getIntValue(LAST_SHUTDOWN, -1);
        // The default -1 means a key that was never written also yields null.
        if (milSecs != -1)
        {
            // We have a valid integer
            aDate = new Date();
            aDate.setTime(milSecs);
        }
        return aDate;
    }

    /**
     * Get the users user name.
     */
    public static String getUserName()
    {
        return sImpl.getStringValue(USER_NAME);
    }

    /**
     * Set the username
     */
    public static void setUserName(String un)
    {
        sImpl.setStringValue(USER_NAME, un);
    }

    /**
     * Get the users password.
     */
    public static String getPassword()
    {
        return sImpl.getStringValue(PASSWORD);
    }

    /**
     * Set the password
     */
    public static void setPassword(String passwd)
    {
        sImpl.setStringValue(PASSWORD, passwd);
    }

    /**
     * Gets the default locale
     */
    public static Locale getLocale()
    {
        // first check to see if there is a saved locale
        String locale = sImpl.getStringValue(LOCALE);
        // Only null triggers the partner fallback. A stored empty string is handed to LocaleUtils
        // as it is.
        if ((locale == null))
        {
            // Fall back to the partner locale rather than the
            // Java default locale.
            locale = Config.PARTNER_LOCALE();
        }

        Locale loc;
        if (locale == null)
        {
            loc = new Locale("en", "US");
            // A call to this getter stores en_US when neither a stored nor a partner locale
            // exists.
            setLocale(loc);
        }
        else
        {
            String lang = LocaleUtils.getLanguageFromString(locale);
            String country = LocaleUtils.getRegionFromString(locale);
            String var = LocaleUtils.getVariantFromString(locale);
            loc = new Locale(lang, country, var);
        }

        return loc;
    }

    /**
     * Sets the default locale
     */
    public static void setLocale(String locale)
    {
        sImpl.setStringValue(LOCALE, locale);
    }

    /**
     * Sets the default locale
     */
    public static void setLocale(Locale locale)
    {
        setLocale(locale.toString());
    }

    /**
     * Gets the keyboard locale
     */
    public static Locale getKeyboardLocale()
    {
        String locale;

        // first check to see if there is a saved locale
        locale = sImpl.getStringValue(KEYBOARD_LOCALE);
        if ((locale == null))
        {
            // Fall back to the partner locale rather than the
            // Java default locale.
            locale = Config.PARTNER_LOCALE();
        }

        Locale loc;
        if (locale == null)
        {
            // Unlike getLocale, the fallback here is the Java default locale, and it is stored as
            // well.
            loc = Locale.getDefault();
            setKeyboardLocale(loc);
        }
        else
        {
            String lang = LocaleUtils.getLanguageFromString(locale);
            String country = LocaleUtils.getRegionFromString(locale);
            String var = LocaleUtils.getVariantFromString(locale);
            loc = new Locale(lang, country, var);
        }

        return loc;
    }

    /**
     * Sets the keyboard locale
     */
    public static void setKeyboardLocale(String locale)
    {
        sImpl.setStringValue(KEYBOARD_LOCALE, locale);
        // The keymap is applied for the locale re-read and re-parsed from storage, passed in its
        // Locale toString form.
        setKeymapForLocale(getKeyboardLocale().toString());
    }

    /**
     * Sets the keymap for the specified locale. If that fails, the keyboard
     * locale is reset to the default locale.
     */
    private final static void setKeymapForLocale(String locale)
    {
        String keymap[];
        if (Config.SIMULATOR())
        {
            // ask the simulator what it wants
            keymap = sImpl.getSimKeymap();
        }
        else
        {
            // otherwise use the system string values
            keymap = ResourceDatabase.getSysStringArray(-10000);
        }

        try
        {
            // Any exception from the keymap setter is treated as "this locale has no keymap on
            // this device".
            KeyboardManager.setKeymap(keymap, locale.toString());
        }
        catch (Exception e)
        {
            // not a valid keymap for this device,
            Locale defaultLocale = Locale.getDefault();
            // This check ends the recursion. setKeyboardLocale calls back into this method, and a
            // failure for the default locale itself stops here instead of retrying.
            if (!locale.equals(defaultLocale.toString()))
            {
                // fall back to the default locale
                DEBUG.p("----Failed to set keymap for locale: " + locale);
                DEBUG.p("----Setting keymap to default");
                setKeyboardLocale(defaultLocale);
            }
        }
    }

    /**
     * Sets the keyboard locale
     */
    public static void setKeyboardLocale(Locale locale)
    {
        setKeyboardLocale(locale.toString());
    }

    /**
     * Gets the alloted mail storage quota
     */
    public static int getMailQuota()
    {
        return getIntValue(MAIL_QUOTA_KEY, -1);
    }

    /**
     * Sets the mail quota
     */
    public static void setMailQuota(int quota)
    {
        setIntValue(MAIL_QUOTA_KEY, quota);
    }

    /**
     * Gets the user's first name. Returns null if none provided.
     */
    public static String getUserFirstName()
    {
        return sImpl.getStringValue(USERS_FIRST_NAME);
    }

    /**
     * Sets the user's first name.
     */
    public static void setUserFirstName(String firstName)
    {
        sImpl.setStringValue(USERS_FIRST_NAME, firstName);
    }

    /**
     * Gets the user's last name. Returns null if none provided.
     */
    public static String getUserLastName()
    {
        return sImpl.getStringValue(USERS_LAST_NAME);
    }

    /**
     * Sets the user's last name.
     */
    public static void setUserLastName(String lastName)
    {
        sImpl.setStringValue(USERS_LAST_NAME, lastName);
    }

    /**
     * Set to true only if the system thinks it's a new device
     */
    static void setNewDevice(boolean flag)
    {
        // true stores 1. false removes the key, and only when a value is present.
        if (flag)
        {
            sImpl.setIntValue(NEW_DEVICE_SIGNATURE, 1); // save a value
        }
        else
        {
            if (getIntValue(NEW_DEVICE_SIGNATURE, -1) != -1)
            {
                remove(NEW_DEVICE_SIGNATURE);
            }
        }
    }

    /**
     * returns true if it has been marked as a new device
     */
    static boolean isNewDevice()
    {
        int val = getIntValue(NEW_DEVICE_SIGNATURE, -1);
        // Any positive value counts, not just 1; unset reads as -1 and gives false.
        if (val > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * This method is used to read the cached SIM ID from the Settings database.
     */
    static String getCachedSIMID()
    {
        return sImpl.getStringValue(SIMID);
    }

    /**
     * This method is used to save the cached SIM ID to the Settings database.
     */
    static void setCachedSIMID(String ID)
    {
        sImpl.setStringValue(SIMID, ID);
    }

    /**
     * Call this to get debugging flags for AT driver
     */
    public static int getDebugATDriverFlags()
    {
        return getIntValue(DEBUG_AT_FLAGS, -1);
    }

    /**
     * Set the value of AT Driver flags
     */
    public static void setDebugATDriverFlags(int flags)
    {
        sImpl.setIntValue(DEBUG_AT_FLAGS, flags);
    }

    /**
     * Call this to determine if we should allow network audio playback at all
     */
    public static boolean getNetworkAudioFeedbackEnabled()
    {
        int networkAudioFeedbackEnabled =
            sImpl.getIntValue(SETTINGS_NETWORK_AUDIO_FEEDBACK_ENABLED, -1);
        boolean result = false;
        // Unset reads as -1, so playback stays disallowed until a positive value is stored. Unlike
        // getBooleanValue, any positive number counts as true.
        if (networkAudioFeedbackEnabled > 0)
        {
            result = true;
        }
        return result;
    }

    /**
     * Call this to determine if we should currently play network audio
     */
    public static boolean getNetworkAudioFeedback()
    {
        int networkAudioFeedbackEnabled =
            sImpl.getIntValue(SETTINGS_PLAY_NETWORK_AUDIO_FEEDBACK, -1);
        boolean result = false;
        // Same rule as above: only a positive stored value turns playback on, and unset gives
        // false.
        if (networkAudioFeedbackEnabled > 0)
        {
            result = true;
        }
        return result;
    }

    /**
     * Call this to set whether we should currently play network audio
     */
    public static void setNetworkAudioFeedback(boolean enabled)
    {
        sImpl.setIntValue(SETTINGS_PLAY_NETWORK_AUDIO_FEEDBACK, enabled ? 1 : 0);
    }
    
    public static int getHingeRotationCount()
    {
        return sImpl.getIntValue(HINGE_ROTATION_COUNT, 0);
    }

    public static void setHingeRotationCount(int rotations)
    {
        sImpl.setIntValue(HINGE_ROTATION_COUNT, rotations);
    }


    public static String getDefaultBrowser()
    {
        return sImpl.getStringValue(DEFAULT_BROWSER);
    }

    public static void setDefaultBrowser(String defaultBrowser)
    {
        sImpl.setStringValue(DEFAULT_BROWSER, defaultBrowser);
    }

    /**
     * Get the value used as the default chunking size for reading Bigobjects.
     */
    public static int getBigObjectChunkSize()
    {
        return sImpl.getIntValue(BIG_OBJECT_CHUNK_SIZE, 1024);
    }

    /**
     * Set the value to be used as the default chunking size for reading Bigobjects.
     */
    public static void setBigObjectChunkSize(int chunkSize)
    {
        sImpl.setIntValue(BIG_OBJECT_CHUNK_SIZE, chunkSize);
    }

    /**
     * Get the value being used as the timeout interval for senders to wait for
     * responses from the service when a request is made.
     */
    public static int getServiceSenderTimeoutInterval()
    {
        return sImpl.getIntValue(SERVICE_SENDER_INTERVAL, 5000);
    }

    /**
     * Set the value to be used as the timeout interval for senders to wait for
     * responses from the service when a request is made.
     */
    public static void setServiceSenderTimeoutInterval(int timeoutInterval)
    {
        sImpl.setIntValue(SERVICE_SENDER_INTERVAL, timeoutInterval);
    }

    /**
     * Get the previously set Bluetooth device address.
     */
    public static String getBluetoothAddress()
    {
        return sImpl.getStringValue(BT_DEVICE_ADDRESS);
    }

    /**
     * Set the Bluetooth device address.
     */
    public static void setBluetoothAddress(String address)
    {
        sImpl.setStringValue(BT_DEVICE_ADDRESS, address);
    }

    /**
     * Returns the value representing the type of wired headset plugged in
     */
    public static int getWiredHeadsetType()
    {
        return sImpl.getIntValue(WIRED_HEADSET_TYPE, 3);
    }

    /**
     * Set the value representing the type of wired headset currently connected
     */
    public static void setWiredHeadsetType(int wiredHeadsetType)
    {
        sImpl.setIntValue(WIRED_HEADSET_TYPE, wiredHeadsetType);
    }

    public static String getMy5AppName()
    {
        String appName = sImpl.getStringValue(MY_5_APP_NAME);
        // The bundle display name is only returned, never stored. If there is no bundle, the
        // stored value (null or empty) is returned.
        if (StringUtils.isEmpty(appName))
        {
            Bundle my5Bundle = Registrar.getMy5Bundle();
            if (my5Bundle != null)
            {
                appName = my5Bundle.getDisplayName();
            }
        }
        return appName;
    }

    public static void setMy5AppName(String appName)
    {
        sImpl.setStringValue(MY_5_APP_NAME, appName);
    }

    public static String getMy5UserName()
    {
        return sImpl.getStringValue(MY_5_USER_NAME);
    }

    public static void setMy5UserName(String user)
    {
        // Null or empty removes the key rather than storing an empty string.
        if (user == null || user.length() == 0)
        {
            sImpl.remove(MY_5_USER_NAME);
        }
        else
        {
            sImpl.setStringValue(MY_5_USER_NAME, user);
        }
    }

    public static String getMy5SimIdentifier()
    {
        return sImpl.getStringValue(MY_5_SIM_IDENTIFIER);
    }

    public static void setMy5SimIdentifier(String sim)
    {
        // Same rule as the user name: null or empty removes the key.
        if (sim == null || sim.length() == 0)
        {
            sImpl.remove(MY_5_SIM_IDENTIFIER);
        }
        else
        {
            sImpl.setStringValue(MY_5_SIM_IDENTIFIER, sim);
        }
    }

    /**
     * Load a class or array type given the class or array name.
     */
    static Class loadClass(String className, boolean keepArray)
    {
        try
        {
            Class cls = Class.forName(className);
            // support array classes
            if (!keepArray)
            {
                // For an array name this yields the element class. For a non-array name,
                // getComponentType returns null.
                cls = cls.getComponentType();
            }
            return cls;
        }
        catch (ClassNotFoundException e)
        {
            // Converts the checked exception into an Error, so callers need no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    // Preference stuff
    public static String PREFERENCE_VERSION = "PRFV";
    public static String PREFERENCE_DATA = "PRFD";


    static String KEY_GUARD_ENABLED10 = "KGRD";
    static String KEY_GUARD_DELAY10 = "KGDL";
    
    static String DEEP_SLEEP_DELAY10 = "DSDL";
    static String DEEP_SLEEP_ENABLED10 = "DSEN";
    
    static String LUGGAGE_TAG_KEY10 = "LTAG";
    static String SLEEP_MESSAGE_KEY10 = "UMSG";
    
    static String AUTOMATIC_BACKLIGHT10 = "AUBK";
    static String BACKLIGHT_DELAY10 = "BKLT";

    static String KEY_DELAY10 = "KDLY";
    static String KEY_RATE10 = "KRAT";
    static String HOT_KEYS10 = "HKEYS";
        
    static String AUTO_TEXT_RULE10 = "AUTOTEXTRULE";
    static String kAutoTextDictionary10 = "AUTOTEXTDICT";
   
    static String SPEED_DIAL10 = "SPEEDDIAL";

    /**
     * These strings are the names under which values are stored. Renaming one leaves values saved
     * under the old name unread.
     */
    static String DATA_ROAMING = "DATAROAMING";
    static String HOME_PLMN = "HOME_PLMN";
    static String USER_ID = "USERID";
    static String SIMID = "SIMID";
    static String DEVICE_CODE_KEY = "PASSCODE";
    static String DEVICE_MASTER_CODE_KEY = "MSCODE";
    static String USER_NAME = "USERNAME";
    static String PASSWORD = "PASSWORD";
    static String USERS_FIRST_NAME = "FIRSTNAME";
    static String USERS_LAST_NAME = "LASTNAME";
    /**
     * clearToFactoryDefaults writes the same literal directly; the two must stay in step.
     */
    static String NEW_DEVICE_SIGNATURE = "VIRGINHIPTOP";
    static String MAIL_QUOTA_KEY = "MAILQUOTA";
    static String LAST_SHUTDOWN = "SHUTDOWN";
    static String SERVICE_HOST = "SVCHST";
    static String SERVICE_PORT = "SVCPORT";
    static String SERVICE_SECURE = "SVCSEC";
    static String SERVICE_RE_DIRECTOR = "SVCREDIR";

    static String WEB_PROXY_HOST = "WPRXYHST";
    static String WEB_PROXY_PORT = "WPRXYPORT";

    static String BROWSER_PROXY_MACHINE = "BROWSER_PROXY";
    static String BROWSER_PROXY_PORT = "BROWSER_PROXY_PORT";

    static String REPEATER_HOST = "RPTHST";

    static String ACCOUNT_DEACTIVATED = "BAD_ACCT";

    public static String TIME_ZONE_ID = "TMZN";

    /**
     * Key for the time format setting.
     */
    public static String TIME_FORMAT = "TMFRMT";
    static String SYSTEM_RSA_KEY = "RSAKEY";

    static String ENABLE_AUTO_CHAT = "enable_auto_chat";
    static String SKIP_CURRENT_CHAT_SOUNDS = "skip_chat_sounds";

    static String USBNETWORKING = "usb_networking";
    static String kPacketTracing = "packet_tracing";

    /**
     * Debug flags for the AT driver
     */
    static String DEBUG_AT_FLAGS = "at_driver";

    /**
     * Send the radio reset log?
     **/
    static String SEND_RADIO_RESET_LOG = "send_radio_reset_log";
    /**
     * Send the event log?
     **/
    static String SEND_EVENT_LOG = "send_event_log";

    /**
     * Simulator Partner ID.
     */
    static String SIM_PARTNER_ID = "sim_partner_id";

    public static String ALLOW_PRIVACY_LOCK_KEY = "allow_privacy_lock";
    private static String LOCALE = "LOCALE";
    private static String KEYBOARD_LOCALE = "KEYBOARDLOCALE";

    /**
     * Is network audio playback allowed by the phone at all?
     * @see Settings#getNetworkAudioFeedbackEnabled()
     */
    private static String SETTINGS_NETWORK_AUDIO_FEEDBACK_ENABLED = "CONNECT_AUDIO_ENABLED";

    /**
     * Should we currently play network audio feedback
     */
    private static String SETTINGS_PLAY_NETWORK_AUDIO_FEEDBACK = "CONNECT_AUDIO";
    
    private static String HINGE_ROTATION_COUNT = "HINGE_ROTATION_COUNT";

	/**
     * Should we allow jump shortcuts.
     */
    public static String JUMP_SHORTCUTS_ENABLED = "CLASSIC_JUMP_SHORTCUTS_ENABLED";

    /**
     * Default browser for the device
     */
    public static String DEFAULT_BROWSER = "DEF_BROWSER";

    public static String NUM_BROWSER_WINDOWS = "NUM_BROWSER_WINDOWS";

    /**
     * Slot keys are formed by appending the slot index. For example, "ST_APN" + 3 gives "ST_APN3",
     * and "ST_APN_NAME" + 3 gives "ST_APN_NAME3".
     */
    private static String STORED_APN_NAME = "ST_APN_NAME";
    private static String STORED_APN = "ST_APN";
    private static String STORED_APN_USER = "ST_APN_USER";
    private static String STORED_APN_PASS = "ST_APN_PASS";
    private static String STORED_APN_DEFAULT = "ST_APN_DEFAULT";

    private static String BIG_OBJECT_CHUNK_SIZE = "BIG_OBJ_CHUNK_SIZE";
    private static String SERVICE_SENDER_INTERVAL = "SERVICE_SENDER_INTERVAL";

    private static String BT_DEVICE_ADDRESS = "BT_DEVICE_ADDRESS";
    private static String WIRED_HEADSET_TYPE = "WIRED_HEADSET_TYPE";

    /**
     * Keys used to track the duration of the OTA download and its
     * interruptions.
     */
    public static String OTA_START_TIME = "OTA_START";
    public static String OTA_PAUSES = "OTA_PAUSES";
    public static String OTA_PAUSE_DURATION = "OTA_PAUSE_DURATION";
    public static String OTA_LAST_VALUE = "OTA_LAST_VALUE";
    public static String OTA_PAUSE_TIME = "OTA_PAUSE_TIME";

    private static String MY_5_APP_NAME = "MY_5_APP_NAME";
    private static String MY_5_USER_NAME = "MY_5_USER_NAME";
    private static String MY_5_SIM_IDENTIFIER = "MY_5_SIM_IDENTIFIER";

    /**
     * Underlying settings implementation.
     **/
    static SettingsImpl sImpl;
    /**
     * Lock object for getTimeFormat, filled on first use.
     */
    static Class settingsClass;
}
