/*
 * Exposes the phone's USB device controller to the rest of the system through static methods that
 * read and write `drivers.usb.*` sysctl keys. `init` starts a dispatcher thread with a listener
 * and sets up the descriptor identity strings and IDs. `update` then chooses which class
 * interfaces to expose and turns enumeration back on. State-change events flow from `processEvent`
 * through the listener into `handleStateChanged`, which runs an enumeration watchdog timer. When
 * enumeration stalls, the watchdog lowers the requested bus power, and a later detach after a
 * successful enumeration raises it again. Every method that touches shared state takes the single
 * static `lock`.
 */
package danger.system.usb;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCDebugHandler;
import danger.app.Listener;
import danger.app.Timer;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.HardwareCapabilities;
import danger.system.PowerManagement;
import danger.system.Settings;
import danger.system.Sysctl;
import danger.util.Logger;

/**
 * Every method is static, and each sysctl access runs under the shared `lock`. Java monitors are
 * reentrant, so nested calls such as `update` into `tearDown` into `setEnumEnabled` do not
 * deadlock.
 */
public class USBManager {
    // timer values
    private static final int ENUM_WAIT_TIME = 20000;    // timer to detect enumeration failure
    /**
     * This id is passed to the Timer as its event data, and `USBListener.receiveEvent` matches
     * `event.data` against it to route the expiry to `enumTimerFired`.
     */
    private static final int ENUM_WAIT_TIMER = 999;

    // USB power values
    private static final int MIN_POWER_LEVEL = 50;      // lowest acceptable setting to allow enumeration
    /**
     * This value is restored on detach once power had been lowered to `MIN_POWER_LEVEL` and the
     * previous enumeration succeeded.
     */
    private static final int MAX_POWER_LEVEL = 250;     // default maximum power draw

    // misc
    private static final int USB_SERIAL_NUMBER_LEN = 24;    // Len of unique string of ID

    // USB power attribute bits
    private static final int UC_BUS_POWERED = 0x80;
    private static final int UC_SELF_POWERED = 0x40;

    /**
     * Non-null only after `init`, so it also serves as the initialized flag. `processEvent` drops
     * every event while it is null.
     */
    private static USBListener sListener;
    private static DebugServices sDebugServices;
    private static Thread sDispatcherThread;

    /**
     * This holds the handle returned by `PowerManagement` for the `drivers.usb` module request
     * made during `init`.
     */
    private static String sPowerConstraintCookie;
    private static Timer sEnumTimer;
    /**
     * Set when `startEnumTimer` runs before a listener exists. `init` checks it after the listener
     * is created and starts the deferred timer.
     */
    private static boolean sNeedToStartEnumTimer;
    /**
     * This is set true by an enumeration-succeeded event or by a timer expiry that finds a nonzero
     * status. It is set false when the timer finds status 0. The detach handler reads it to decide
     * whether to restore full power.
     */
    private static boolean sLastEnumSuccessful = false;

    static Logger log = new Logger("usb");
    /**
     * All sysctl reads and writes and all timer bookkeeping share this one monitor, so a sequence
     * like disable, set power, enable is never interleaved with another caller.
     */
    static Object lock = new Object();

    // this class is not meant to be instantiatable
    private USBManager() {}

    //
    // initialization
    //

    // set up USB management
    public static void init()
    {
        // A second call returns right away because `sListener` is already set. This makes `init`
        // idempotent under concurrent callers.
        synchronized (lock) {
            // do not do initialization if it already completed
            if (sListener != null) {
                return;
            }

            log.info(">>> init USB management interface <<<");

            // instantiate dispatcher thread
            Dispatcher dispatcher = new Dispatcher();
            // The dispatcher runs on its own thread, so USB events and timer expiries are handled
            // off the caller's thread.
            sDispatcherThread = new Thread(dispatcher, "USBDispatcher");
            sDispatcherThread.start();

            // create listener and set as default on dispatcher
            sListener = new USBListener(dispatcher);
            // Making the listener the default means events sent through `sListener` and timer
            // events aimed at it reach `USBListener.receiveEvent`.
            dispatcher.setDefaultListener(sListener);

            // do other debug initialization
            if (Config.INTERNAL) {
                // The log level defaults to 255 when no `usb_log_level` setting exists.
                // `DebugServices` can change it later at runtime.
                int level = Settings.getIntValue("usb_log_level", 255);
                log.setLogLevel(level);
                sDebugServices = new DebugServices(dispatcher);
            }

            // set up power constraint for enumeration
            setPowerConstraint("USBManager_init", true);

            // set all these parameters before init'ing USB
            _init();

            // if we needed to start the enum timer before, do it now
            if (sNeedToStartEnumTimer) {
                // The flag is cleared before starting, so a later deferred request is not confused
                // with this one.
                sNeedToStartEnumTimer = false;
                startEnumTimer();
            }
        }
    }

    // set initial USB params
    private static void _init()
    {
        synchronized (lock) {
            log.debug("init USB state");

            // Disabling enumeration and all interfaces first keeps the host from seeing a
            // half-written descriptor. `_init` does not re-enable enumeration; `update` or
            // `forceRemoteOnline` does.
            tearDown();

            // set Vendor ID
            if (Config.optionIsSet("usb_vendor_id")) {
                // Each identity value uses a `Config` option when it is set and otherwise a
                // built-in default. The test is `optionIsSet`, not a zero value, so a configured 0
                // is written as is.
                setVendorID(Config.getOptionValue("usb_vendor_id"));
            } else {
                setVendorID(0x0da8);
            }

            // set default Product ID
            if (Config.optionIsSet("usb_product_id")) {
                setProductID(Config.getOptionValue("usb_product_id"));
            } else {
                setProductID(0x1006);
            }

            // set product revision
            if (Config.optionIsSet("usb_product_revision")) {
                setProductRevision(Config.getOptionValue("usb_product_revision"));
            } else {
                setProductRevision(0x1000);
            }

            // set string locale
            if (Config.optionIsSet("usb_locale_id")) {
                setStringLocale(Config.getOptionValue("usb_locale_id"));
            } else {
                setStringLocale(0x0409);
            }

            // set manufacturer string
            if (Config.optionIsSet("usb_manufacturer_name")) {
                setManufacturerString(Config.getStringOptionValue("usb_manufacturer_name"));
            } else {
                setManufacturerString("Acme");
            }

            // set product string
            if (Config.optionIsSet("usb_product_name")) {
                setProductString(Config.getStringOptionValue("usb_product_name"));
            } else {
                setProductString("hiptop");
            }

            // set serial number
            setSerialString(Hardware.getUniqueID(USB_SERIAL_NUMBER_LEN));

            // if we have removable media, set up mass storage
            if (HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_SD_CARD)) {
                // Mass storage is only initialized on hardware with the SD card feature.
                // `tearDown` and `update` guard it with the same capability check.
                MassStorageInterface.init();
            }
        }
    }

    //
    // enumeration timer
    //

    private static void startEnumTimer()
    {
        synchronized (lock) {
            // listener may not be initialized yet
            if (sListener != null) {
                // The Timer posts an `EVENT_TIMER` to `sListener` carrying `ENUM_WAIT_TIMER` as
                // its data after `ENUM_WAIT_TIME`. An enumeration-succeeded or detach event
                // cancels it first through `stopEnumTimer`.
                sEnumTimer = new Timer(ENUM_WAIT_TIME, false, sListener, ENUM_WAIT_TIMER);
                sEnumTimer.start();
            }
            else {
                // if listener not ready yet, start timer later.
                sNeedToStartEnumTimer = true;
            }
        }
    }

    private static void stopEnumTimer()
    {
        synchronized (lock) {
            // The null check makes repeated stops harmless, for example a success event followed
            // by a detach.
            if (sEnumTimer != null) {
                sEnumTimer.stop();
                sEnumTimer = null;
            }
        }
    }

    private static void enumTimerFired()
    {
        synchronized (lock) {
            // The timer has already fired, so the reference is dropped without calling stop, and a
            // later `stopEnumTimer` becomes a no-op.
            sEnumTimer = null;

            // we may have just finished enumeration as the timer was going off
            if (getEnumStatus() == 0) {
                // Status 0 at expiry means enumeration had not finished. Enumeration is switched
                // off, the power request drops to 50, and enumeration is switched back on, so the
                // host sees a fresh attach asking for less power. The lowered value stays in place
                // across reconnects until the detach handler restores it.
                sLastEnumSuccessful = false;

                // temporarily back down the power requested
                setEnumEnabled(false);
                setPowerMaximum(MIN_POWER_LEVEL);
                setEnumEnabled(true);
            }
            else {
                // Any status other than 0, including the -1 that `getEnumStatus` returns when the
                // sysctl read fails, is counted as success here.
                sLastEnumSuccessful = true;
            }
        }
    }

    //
    // set class interfaces enabled based on current settings and capabilities
    //

    public static void update()
    {
        // `update` tears everything down first, so the host disconnects. It then picks the product
        // ID and enables interfaces from settings and capabilities, and finally re-enables
        // enumeration. Each call therefore costs one disconnect and re-enumeration.
        synchronized (lock) {
            // first, tear down all existing interfaces
            tearDown();

            // collect settings
            log.debug("developer:            " + Config.DEVELOPER());
            log.debug("internal:             " + Config.INTERNAL);
            log.debug("usbdebug command:     " + Hardware.isRemoteEnabled());
            log.debug("remote_enabled:       " + Settings.getBooleanValue("remote_enabled", true));
            log.debug("has sd card feature:  " + HardwareCapabilities
                .hasFeature(HardwareCapabilities.FEATURE_SD_CARD));
            log.debug("mass_storage_enabled: " + Settings.getBooleanValue("mass_storage_enabled",
                true));

            // compute which interfaces are enabled
            boolean remote_enabled = (Config.DEVELOPER() || Config.INTERNAL ||
                    Hardware.isRemoteEnabled()) && Settings.getBooleanValue("remote_enabled", true);

            // Both `remote_enabled` and `mass_storage_enabled` default to true when the setting is
            // absent. Mass storage additionally needs the SD card hardware feature, and remote
            // needs one of developer, internal or the hardware remote flag.
            boolean mass_storage_enabled =
                HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_SD_CARD) &&
                Settings.getBooleanValue("mass_storage_enabled", true);

            // set correct PID based on settings; config options override the defaults
            int product_id = 0;

            // A configured ID of 0 counts as unset here. Both interfaces use `usb_mass_product_id`
            // or 0x1002, and mass storage alone uses 0x1102. Remote alone uses
            // `usb_remote_product_id` or 0x1006.
            if (mass_storage_enabled && remote_enabled) {
                product_id = Config.getOptionValue("usb_mass_product_id");
                if (product_id == 0) {
                    product_id = 0x1002;
                }
            }
            else if (mass_storage_enabled) {
                product_id = Config.getOptionValue("usb_mass_product_id");
                if (product_id == 0) {
                    product_id = 0x1102;
                }
                else {
                    // A configured mass-storage ID is shifted by 0x100 for the mass-only case, so
                    // a configured 0x2002 becomes 0x2102. The default pair 0x1002/0x1102 keeps the
                    // same spacing.
                    product_id += 0x100;
                }
            }
            else if (remote_enabled) {
                product_id = Config.getOptionValue("usb_remote_product_id");
                if (product_id == 0) {
                    product_id = 0x1006;
                }
            }

            // When neither interface is enabled, `product_id` stays 0 and 0 is written to the
            // sysctl.
            setProductID(product_id);

            // enable or disable remote interface
            RemoteInterface.setEnabled(remote_enabled);

            // enable or disable mass storage interface
            MassStorageInterface.setEnabled(mass_storage_enabled);

            // finally, enable enumeration
            setEnumEnabled(true);
        }
    }

    public static void forceRemoteOnline()
    {
        synchronized (lock) {
            // Unlike `update`, this path ignores settings, leaves mass storage disabled after
            // `tearDown`, and keeps whatever product ID was last written.
            tearDown();
            RemoteInterface.setEnabled(true);
            setEnumEnabled(true);
        }
    }

    private static void tearDown()
    {
        synchronized (lock) {
            // turn off enumeration to force a disconnect from the host
            setEnumEnabled(false);

            // turn off all interfaces
            RemoteInterface.setEnabled(false);
            // Mass storage is only touched on hardware with FEATURE_SD_CARD, matching the check in
            // _init().
            if (HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_SD_CARD)) {
                // On hardware without the SD card feature, `MassStorageInterface` is never
                // touched, matching the guard in `_init`.
                MassStorageInterface.setEnabled(false);
            }
        }
    }

    //
    // USB event processing
    //

    public static void processEvent(Event event)
    {
        // This check runs outside `lock`, so an event that arrives before `init` finishes setting
        // `sListener` is silently discarded.
        if (sListener == null) {
            return;
        }
        // Events are queued to the dispatcher thread rather than handled on the caller's thread,
        // and `receiveEvent` picks them up there.
        sListener.sendEvent(event);
    }

    private static void handleStateChanged(Event event)
    {
        // The switch is on `event.what`, while the listener has already filtered on `event.type`.
        // Codes not listed here are ignored.
        switch (event.what) {
        // USB attached
        case -10:
            // Each attach starts a fresh watchdog. Any earlier timer reference is replaced without
            // being stopped.
            log.info(">>> USB attached");

            // watch for enumeration failure
            startEnumTimer();
            break;

        // USB detached
        case -11:
            log.info("<<< USB detached");

            synchronized (lock) {
                stopEnumTimer();

                // reset maximum power level if it was lowered and the last enumeration
                // was successful
                if (getPowerMaximum() == MIN_POWER_LEVEL && sLastEnumSuccessful) {
                    // Full power comes back only after the lowered level has led to a successful
                    // enumeration. The disable, set, enable order makes the next attach advertise
                    // the new maximum.
                    setEnumEnabled(false);
                    setPowerMaximum(MAX_POWER_LEVEL);
                    setEnumEnabled(true);
                }
            }
            break;

        // enumeration succeeded
        case -12:
            synchronized (lock) {
                // Recording success before stopping the timer means a detach that follows sees the
                // flag set and can restore full power.
                sLastEnumSuccessful = true;
                stopEnumTimer();
            }
            break;

        // remote interface online
        case -20:
            RemoteInterface.handleOnlineEvent();
            break;

        // remote interface offline
        case -21:
            RemoteInterface.handleOfflineEvent();
            break;

        // mass storage soft eject
        case -32:
            MassStorageInterface.handleSoftEjectEvent();
            break;

        // mass storage online
        case -30:
            MassStorageInterface.handleOnlineEvent();
            break;

        // mass storage offline
        case -31:
            MassStorageInterface.handleOfflineEvent();
            break;
        }
    }

    //
    // endpoint state change
    //

    public static void setEnumEnabled(boolean enabled)
    {
        synchronized (lock) {
            log.debug((enabled ? "enabling" : "disabling") + " enumeration");

            try {
                String key = "drivers.usb.enum.enable";
                // The value is read back only for the debug log. A `RuntimeException` from either
                // call is logged and swallowed, so callers never learn that the write failed.
                Sysctl.setBoolean(key, enabled);
                log.debug(" . " + key + ": " + Sysctl.getBoolean(key));
            }
            catch (RuntimeException ex) {
                log.error("USBManager: error updating enumeration state: " + ex.toString());
            }
        }
    }

    public static boolean isEnumEnabled()
    {
        synchronized (lock) {
            try {
                // On a read failure this returns false, so callers cannot tell "disabled" from
                // "unknown".
                return Sysctl.getBoolean("drivers.usb.enum.enable");
            }
            catch (RuntimeException ex) {
                log.error("USBManager: error querying enumeration state: " + ex.toString());
                return false;
            }
        }
    }

    // access enumeration status
    public static long getEnumStatus()
    {
        synchronized (lock) {
            try {
                // This returns -1 on failure. `enumTimerFired` treats only 0 as not enumerated.
                return Sysctl.getLong("drivers.usb.enum.status");
            }
            catch (RuntimeException ex) {
                log.error("USBManager: error querying enumeration state: " + ex.toString());
                return -1;
            }
        }
    }

    //
    // USB parameter setting
    //

    public static void setVendorID(long vendor_id)
    {
        synchronized (lock) {
            log.debug("setting vendor   ID to " + vendor_id);
            try {
                String key = "drivers.usb.vendor_id";
                // Each setter follows the same pattern: write the key, read it back into the debug
                // log, and log and swallow any `RuntimeException`.
                Sysctl.setLong(key, vendor_id);
                log.debug(" . " + key + ": " + Sysctl.getLong(key));
            }
            catch (RuntimeException ex) {
                log.error("USBManager: error setting vendor ID: " + ex.toString());
            }
        }
    }

    public static long getVendorID()
    {
        synchronized (lock) {
            try {
                // Each numeric getter returns a sentinel on failure instead of throwing. It is 0
                // for IDs, revision, power maximum and attributes, and -1 for locale and
                // enumeration status.
                return Sysctl.getLong("drivers.usb.vendor_id");
            }
            catch (RuntimeException ex) {
                log.error("USBManager: error getting vendor ID: " + ex.toString());
                return 0;
            }
        }
    }

    public static void setProductID(long product_id)
    {
        synchronized (lock) {
            log.debug("setting product ID to " + product_id);
            try {
                String key = "drivers.usb.product_id";
                Sysctl.setLong(key, product_id);
                log.debug(" . " + key + ": " + Sysctl.getLong(key));
            }
            catch (RuntimeException ex) {
                log.error("USBManager: error setting product ID: " + ex.toString());
            }
        }
    }

    public static long getProductID()
    {
        synchronized (lock) {
            try {
                return Sysctl.getLong("drivers.usb.product_id");
            }
            catch (RuntimeException ex) {
                log.error("USBManager: error getting product ID: " + ex.toString());
                return 0;
            }
        }
    }

    public static void setProductRevision(long product_rev)
    {
        synchronized (lock) {
            log.debug("setting product revision to " + product_rev);
            try {
                String key = "drivers.usb.product_rev";
                Sysctl.setLong(key, product_rev);
                log.debug(" . " + key + ": " + Sysctl.getLong(key));
            }
            catch (RuntimeException ex) {
                log.error("USBManager: error setting product revision: " + ex.toString());
            }
        }
    }

    public static long getProductRevision()
    {
        synchronized (lock) {
            try {
                return Sysctl.getLong("drivers.usb.product_rev");
            }
            catch (RuntimeException ex) {
                log.error("USBManager: error getting product revision: " + ex.toString());
                return 0;
            }
        }
    }

    // maximum power consumption value
    public static void setPowerMaximum(long power_max)
    {
        synchronized (lock) {
            log.debug("setting maximum power to " + power_max);

            try {
                String key = "drivers.usb.power.maximum";
                Sysctl.setLong(key, power_max);
                log.debug(" . " + key + ": " + Sysctl.getLong(key));
            }
            catch (RuntimeException ex) {
                log.error("USBManager: error setting maximum power: " + ex.toString());
            }
        }
    }

    public static long getPowerMaximum()
    {
        synchronized (lock) {
            try {
                return Sysctl.getLong("drivers.usb.power.maximum");
            }
            catch (RuntimeException ex) {
                log.error("USBManager: error getting maximum power" + ex.toString());
                return 0;
            }
        }
    }

    // report the physical power attributes of this device
    public static void setPowerAttributes(long power_attributes)
    {
        synchronized (lock) {
            log.debug("setting power attributes to " + power_attributes);
            try {
                String key = "drivers.usb.power.attributes";
                Sysctl.setLong(key, power_attributes);
                log.debug(" . " + key + ": " + Sysctl.getLong(key));
            }
            catch (RuntimeException ex) {
                log.error("USBManager: error setting power attributes: " + ex.toString());
            }
        }
    }

    public static long getPowerAttributes()
    {
        synchronized (lock) {
            try {
                return Sysctl.getLong("drivers.usb.power.attributes");
            }
            catch (RuntimeException ex) {
                log.error("USBManager: error getting power attributes" + ex.toString());
                return 0;
            }
        }
    }

    // set locale for strings
    public static void setStringLocale(long locale_id)
    {
        synchronized (lock) {
            log.debug("setting string locale to '" + locale_id + "'");
            try {
                String key = "drivers.usb.strings.locale";
                Sysctl.setLong(key, locale_id);
                log.debug(" . " + key + ": " + Sysctl.getLong(key));
            }
            catch (RuntimeException ex) {
                log.error("USBManager: error setting string locale: " + ex.toString());
            }
        }
    }

    public static long getStringLocale()
    {
        synchronized (lock) {
            try {
                return Sysctl.getLong("drivers.usb.strings.locale");
            }
            catch (RuntimeException ex) {
                log.error("USBManager: error getting string locale: " + ex.toString());
                return -1;
            }
        }
    }

    public static void setManufacturerString(String s)
    {
        synchronized (lock) {
            log.debug("setting mfg to '" + s + "'");
            try {
                String key = "drivers.usb.strings.mfg";
                // String descriptors go through `setUCS2` and `getUCS2` rather than the long
                // accessors, matching the sysctl keys under `strings`.
                Sysctl.setUCS2(key, s);
                log.debug(" . " + key + ": " + Sysctl.getUCS2(key));
            }
            catch (RuntimeException ex) {
                log.error("USBManager: error setting mfg string: " + ex.toString());
            }
        }
    }

    public static String getManufacturerString()
    {
        synchronized (lock) {
            try {
                return Sysctl.getUCS2("drivers.usb.strings.mfg");
            }
            catch (RuntimeException ex) {
                log.error("USBManager: error getting mfg string: " + ex.toString());
                // The string getters return null on failure, so callers must handle null as well
                // as empty strings.
                return null;
            }
        }
    }

    public static void setProductString(String s)
    {
        synchronized (lock) {
            log.debug("setting product to '" + s + "'");
            try {
                String key = "drivers.usb.strings.product";
                Sysctl.setUCS2(key, s);
                log.debug(" . " + key + ": " + Sysctl.getUCS2(key));
            }
            catch (RuntimeException ex) {
                log.error("USBManager: error setting product string: " + ex.toString());
            }
        }
    }

    public static String getProductString()
    {
        synchronized (lock) {
            try {
                return Sysctl.getUCS2("drivers.usb.strings.product");
            }
            catch (RuntimeException ex) {
                log.error("USBManager: error getting product string: " + ex.toString());
                return null;
            }
        }
    }

    public static void setSerialString(String s)
    {
        synchronized (lock) {
            log.debug("setting serial number to '" + s + "'");
            try {
                String key = "drivers.usb.strings.serial";
                Sysctl.setUCS2(key, s);
                log.debug(" . " + key + ": " + Sysctl.getUCS2(key));
            }
            catch (RuntimeException ex) {
                log.error("USBManager: error setting serial string: " + ex.toString());
            }
        }
    }

    public static String getSerialString()
    {
        synchronized (lock) {
            try {
                return Sysctl.getUCS2("drivers.usb.strings.serial");
            }
            catch (RuntimeException ex) {
                log.error("USBManager: error getting serial string: " + ex.toString());
                return null;
            }
        }
    }

    //
    // power management
    //

    // request the USB power module, keeping the returned cookie for release
    private static void setPowerConstraint(String tag)
    {
        setPowerConstraint(tag, false);
    }

    /**
     * With `usingNative` true, the request goes through `requestModuleAndReleaseNative`. Either
     * way the tag gets a `_USB` suffix, so `init` registers `USBManager_init_USB`, and the
     * returned cookie replaces any earlier one.
     */
    private static void setPowerConstraint(String tag, boolean usingNative)
    {
        if (usingNative) {
            sPowerConstraintCookie = PowerManagement.requestModuleAndReleaseNative("drivers.usb",
                tag + "_USB");
        } else {
            sPowerConstraintCookie = PowerManagement.requestModule("drivers.usb", tag + "_USB");
        }
    }

    private static void clearPowerConstraint()
    {
        PowerManagement.releaseModule("drivers.usb", sPowerConstraintCookie);
    }

    //
    // debug handler for internal developer commands
    //

    static class DebugServices extends IPCDebugHandler {
        public DebugServices(Dispatcher dispatcher) {
            // Registered under the name `usb` on the USB dispatcher. It is only created when
            // `Config.INTERNAL` is set.
            super("usb", dispatcher);
        }

        public void ipcLogLevel(String[] args) {
            // Exactly one argument is required, and anything else only logs the usage line. The
            // parsed level is applied directly to the shared `log`.
            if (args.length != 1) {
                log.info("usage: send usb log-level <0-255>");
                return;
            }

            int level = Integer.parseInt(args[0]);
            log.info("setting debug log level to " + level);
            log.setLogLevel(level);
        }

        public void ipcDumpState(String[] args) {
            // This dumps every `drivers.usb` sysctl key through a shell command, the same keys the
            // accessors above read and write.
            Hardware.execCommand("sysctl -r drivers.usb");
        }

        public void ipcRemoteEnabled(String[] args) {
            log.info("remote enabled: " + Hardware.isRemoteEnabled());
        }
    }

    //
    // USB event listener
    //

    static class USBListener extends Listener
    {
        public USBListener(Dispatcher d)
        {
            super(d);
        }

        public boolean receiveEvent(Event event)
        {
            boolean didHandle = false;

            switch (event.type) {
            // state change event
            case -34767:
                // State-change events are not marked handled, so after `handleStateChanged` runs
                // they still reach `super.receiveEvent`.
                USBManager.handleStateChanged(event);
                break;
            case EventType.EVENT_TIMER:
                switch (event.data) {
                // Only the watchdog timer's id is consumed here. Timer events with other data fall
                // through to the superclass.
                case ENUM_WAIT_TIMER:
                    USBManager.enumTimerFired();
                    didHandle = true;
                    break;
                }
                break;
            }

            // The superclass only sees an event when this method has not claimed it.
            return didHandle || super.receiveEvent(event);
        }
    }
}
