/*
 * Tracks the device's locked states (keyguard, screen saver, privacy unlock) and system sleep, all
 * in static fields. The public enter, exit and show methods do not change state. They post an
 * event to SystemLockQueue, with its type and an origin code, and the queue handles those events
 * one at a time. The setIn… methods and clearSystemLockFlags write the resulting mode into one bit
 * mask and notify EventManager when the device first locks or unlocks. Alongside this, the class
 * holds PowerManagement module requests through cookies, named constraints that block keyguard and
 * sleep, the pending keyguard alert, and the registries of custom views with their icons. It also
 * keeps the keyguard and sleep timers, the screen saver alarm, the beacon profiles and an
 * in-memory debug log. init must run first, because the timers, the alarm and the beacon slots are
 * created there.
 */
package danger.lock;

import danger.app.Alarm;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.app.Timer;
import danger.internal.Date;
import danger.net.HTTPConnection;
import danger.net.HiptopConnection;
import danger.system.BeaconProfile;
import danger.system.Config;
import danger.system.PowerManagement;
import danger.system.Preferences;
import danger.system.Security;
import danger.system.Settings;
import danger.ui.Bitmap;
import danger.ui.EventManager;
import danger.ui.NotificationManager;
import danger.util.DEBUG;
import danger.util.format.DateFormat;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

public class SystemLockManager {
    
    /* timers */
    public static  final int TIMER_ENTER_KEY_GUARD		= 1;
    /**
     * Ids handed to the two Timer objects that init builds: 1 for the keyguard timer and 2 for the
     * system sleep timer.
     */
    public static  final int TIMER_ENTER_SYSTEM_SLEEP	= 2;
    
    /* flag bits */
    static final int IN_SYSTEM_LOCK			= 0x01;
    /**
     * Bits of sSystemLockFlags. Every setIn… method assigns IN_SYSTEM_LOCK together with at most
     * one of the other three bits. The mask is therefore 0 (unlocked), 0x01 (locked with no mode),
     * or 0x01 plus one mode bit; keyguard, for example, gives 0x03.
     */
    static final int IN_KEYGUARD			= 0x02;
    static final int IN_SCREEN_SAVER		= 0x04;
    static final int IN_PRIVACY_UNLOCK		= 0x08;
    
    /* custom view lists */
    static Vector sKeyGuardViews =  new Vector();
    /**
     * Registered custom views, one list per lock mode. Each list is also the monitor that guards
     * both itself and its matching icon table.
     */
    static Vector sScreenSaverViews =  new Vector();
    static Vector sPrivacyUnlockViews = new Vector();
    
    /* custom view icons */
    static Hashtable sKeyGuardIcons =  new Hashtable();
    /**
     * Icons keyed by the view's class name rather than by the view object. A second view of the
     * same class therefore replaces the earlier icon. Only views whose class has an icon here are
     * returned by the get…ViewClassNames methods.
     */
    static Hashtable sScreenSaverIcons =  new Hashtable();
    static Hashtable sPrivacyUnlockIcons =  new Hashtable();
    
    /* keyguard handling */
    private static final int KEY_GUARD_KEY_HOLDING_INTERVAL	= 600;
    /**
     * Two key-down events count as part of one hold only when their timestamps are less than 900
     * (600 + 300) apart. The summed gaps must then reach 600 for keyGuardButtonDown to trigger the
     * keyguard.
     */
    private static final int KEY_GUARD_MAX_BUTTON_EVENT_DELTA	= KEY_GUARD_KEY_HOLDING_INTERVAL + 300;
    /**
     * 0 means no hold is being tracked; the next key-down starts a new one. keyGuardButtonClear
     * writes 0 here.
     */
    static int sKeyGuardButtonDownLastTimestamp;
    /**
     * Running sum of the accepted gaps between key-downs in the current hold, compared against
     * KEY_GUARD_KEY_HOLDING_INTERVAL.
     */
    static int sKeyGuardButtonDownTotalDelta;
    /**
     * Current lock mode as a combination of the IN_* bits; 0 means unlocked. Only the setIn…
     * methods and clearSystemLockFlags write it.
     */
    static int sSystemLockFlags;
    /**
     * Wall-clock milliseconds of the last write to sSystemLockFlags, set by stateChanged.
     */
    static long sStateChanged;
    
    /* application handling */
    static Application sSystemLockApp;
    
    /* system events */
    static Event sExitEvent;
    
    /* timers */
    static Timer sKeyGuardTimer;
    /**
     * Wake time is given in seconds from now (see resetScreenSaverAlarm), unlike the two Timers,
     * whose delays come from preferences.
     */
    static Alarm sScreenSaverAlarm;
    static Timer sSystemSleepTimer;
    
    /* system alert */
    static KeyGuardAlert sAlert;
    /**
     * Alert built lazily by getAlert from the four pending fields below whenever sAlertChanged is
     * set. All five alert fields and the flag are read and written under sAlertLock.
     */
    static String sAlertTitle;
    static CharSequence sAlertMessage;
    static Bitmap sAlertBitmap;
    static int sAlertStyle;
    static boolean sAlertChanged;
    /**
     * Monitor for every alert field. requestUpdateAlert re-enters it while updateAlert or
     * removeAlert already hold it, which Java's reentrant monitors allow.
     */
    static Object sAlertLock = new Object();
    
    /* constraint cookies */
    static String sUSBConstraintCookie;
    /**
     * Cookies returned by PowerManagement for each module request and handed back to
     * releaseModule. Each field keeps only the latest cookie, so a second set… call before the
     * matching clear… replaces the stored one.
     */
    static String sTrackballConstraintCookie;
    static String sKeyboardConstraintCookie;
    static String sLEDConstraintCookie;
    static String sLCDConstraintCookie;
    /**
     * Set true by setLCDConstraint before the LCD request is made, and false by clearLCDConstraint
     * after the release.
     */
    static boolean sLCDOn;
    static String sVibrateConstraintCookie;
    
    /* sleep constraints */
    static Vector sKeyGuardConstraints = new Vector();
    /**
     * Cookies from addKeyGuardConstraint and addSystemSleepConstraint. Any entry at all makes
     * isKeyGuardConstrained or isSystemSleepConstrained return true; empty means unconstrained.
     */
    static Vector sSystemSleepConstraints = new Vector();
    
    /* beacon profiles */
    static Vector sBeaconProfiles = new Vector();
    
    /* logging */
    static Vector sDebugLog = new Vector();
    /**
     * Cap on sDebugLog. Once the log's size exceeds this value, debug drops the oldest entry
     * before adding a new one.
     */
    static final int MAX_DEBUG_LOG_ENTRIES = 1000;
    static int sMessageID;			// not used
    
    /* event queue */
    static boolean sQueueEventHandled;
    
    /* is debug output being written to syslog */
    static boolean sDebugToSyslog;
    
    /* event types */
    public static final int EVENT_ENTER_KEYGUARD		= 1;
    /**
     * Values stored in Event.type for queued events; getEventTypeString turns them back into names
     * for the debug dump.
     */
    public static final int EVENT_ENTER_SCREEN_SAVER	= 2;
    public static final int EVENT_ENTER_PRIVACY_UNLOCK	= 3;
    public static final int EVENT_ENTER_SYSTEM_SLEEP	= 4;
    public static final int EVENT_EXIT_SYSTEM_LOCK		= 5;
    
    // these are not really events, but rather state changes -- but they are put in the queue
    // so we handle events equally
    public static final int EVENT_UPDATE_KEYGUARD_ALERT					= 6;
    /**
     * Like the types above, these share the queue so they are handled in order with the lock
     * transitions rather than concurrently with them.
     */
    public static final int EVENT_UPDATE_SELECTED_KEYGUARD_VIEW			= 7;
    public static final int EVENT_UPDATE_SELECTED_SCREEN_SAVER_VIEW		= 8;
    public static final int EVENT_UPDATE_SELECTED_PRIVACY_UNLOCK_VIEW	= 9;
    
    /* from whom? ************************************************************************************/
    public static final int WHAT_FROM_USER				= 1;	// literal user request (actions user requested)
    /**
     * Origin codes stored in Event.what, so a handler can tell who asked for the transition;
     * getEventWhatString maps them to names.
     */
    public static final int WHAT_FROM_TIMER				= 2;
    public static final int WHAT_FROM_MENU				= 3;	// literal user request
    public static final int WHAT_FROM_CUSTOMER_CARE		= 4;
    public static final int WHAT_FROM_KEYGUARD			= 5;	// action initiated from keyguard
    public static final int WHAT_FROM_SCREEN_SAVER		= 6;
    public static final int WHAT_FROM_PRIVACY_UNLOCK	= 7;
    public static final int WHAT_FROM_PHONE				= 8;
    public static final int WHAT_FROM_AUTHENTICATION	= 9;
    
    public static final int WHAT_FROM_NOTIFICATION_MANAGER	= 10;
    
    public static final int WHAT_FROM_KEY_PRESS	= 11;
    public static final int WHAT_FROM_APPLICATION	= 12;
    public static final int WHAT_FROM_BLUETOOTH = 13;
    public static final int WHAT_FROM_DEBUG = 14;
    
    /* beacon profiles */
    public static final int BEACON_PROFILE_NORMAL      = 0;
    /**
     * Indices into sBeaconProfiles. init sizes that vector to exactly 3, so 0–2 are the only slots
     * that get… and set… accept.
     */
    public static final int BEACON_PROFILE_PENDING     = 1;
    public static final int BEACON_PROFILE_LOW_BATTERY = 2;
    
    /* PUBLIC API ************************************************************************************/
    
    public static void init() {
        DEBUG.p("*** init system lock ***");
        
        // sSystemLockApp doubles as the "already initialised" marker, so repeated init calls only
        // log and do nothing more.
        if (sSystemLockApp == null) {
            // Both timers are created with a zero delay. resetKeyGuardTimer and
            // resetSystemSleepTimer later supply the real delay from preferences. The stop… and
            // reset… methods other than resetKeyGuardTimer dereference these fields without a null
            // check, so they need init to have run.
            sKeyGuardTimer = new Timer(0, false, null, TIMER_ENTER_KEY_GUARD, null);
            sSystemSleepTimer = new Timer(0, false, null, TIMER_ENTER_SYSTEM_SLEEP, null);
            sScreenSaverAlarm = new Alarm(0);
            
            // The calling application becomes the lock's owner. It is registered as the
            // "system-lock" provider, and getSystemLockBundle reads its bundle.
            sSystemLockApp = Application.getCurrentApp();
            Registrar.registerProvider("system-lock", sSystemLockApp,  0);
            
            /* constrain all components */
            setLCDConstraint("SystemLockManager_init", true);
            setLEDConstraint("SystemLockManager_init", true);
            setUSBConstraint("SystemLockManager_init", true);
            setTrackballConstraint("SystemLockManager_init", true);
            setKeyboardConstraint("SystemLockManager_init", true);
            setVibrateConstraint("SystemLockManager_init", true);
            
            // setup beacon profiles
            sBeaconProfiles.setSize(3);
            setBeaconProfile(BEACON_PROFILE_NORMAL, new BeaconProfile(0x00, 60, 0x00, 20, 2000));
            setBeaconProfile(BEACON_PROFILE_PENDING, new BeaconProfile(0x00, 0x00, 150, 25, 1500));
            setBeaconProfile(BEACON_PROFILE_LOW_BATTERY, new BeaconProfile(160, 0x00, 0x00, 30, 1500));
            
            /* event queue for synchronized, sequential event handling for all system lock events */
            SystemLockQueue.init();
        }
    }
    
    /**
     * This and every other enter/exit method only queue an event with its origin. The flags change
     * later, when SystemLockQueue handles the event, so inKeyGuard() and the other queries can
     * still be false when this returns.
     */
    public static void enterKeyGuardFromHoldingDone() {
        SystemLockQueue.addEvent(EVENT_ENTER_KEYGUARD, WHAT_FROM_USER);
    }
    
    public static void enterKeyGuardFromTimer() {
        SystemLockQueue.addEvent(EVENT_ENTER_KEYGUARD, WHAT_FROM_TIMER);
    }
    
    public static void enterKeyGuardFromMenu() {
        SystemLockQueue.addEvent(EVENT_ENTER_KEYGUARD, WHAT_FROM_MENU);
    }
    
    public static void enterKeyGuardFromCustomerCare() {
        SystemLockQueue.addEvent(EVENT_ENTER_KEYGUARD, WHAT_FROM_CUSTOMER_CARE);
    }
    
    public static void enterKeyGuardFromScreenSaver() {
        SystemLockQueue.addEvent(EVENT_ENTER_KEYGUARD, WHAT_FROM_SCREEN_SAVER);
    }
    
    public static void enterKeyGuardFromPhone() {
        SystemLockQueue.addEvent(EVENT_ENTER_KEYGUARD, WHAT_FROM_PHONE);
    }
    
    public static void enterKeyGuardFromNotificationManager() {
        SystemLockQueue.addEvent(EVENT_ENTER_KEYGUARD, WHAT_FROM_NOTIFICATION_MANAGER);
    }
    
    public static void enterKeyGuardFromBluetooth() {
        SystemLockQueue.addEvent(EVENT_ENTER_KEYGUARD, WHAT_FROM_BLUETOOTH);
    }
    
    public static void enterKeyGuardFromDebug() {
        SystemLockQueue.addEvent(EVENT_ENTER_KEYGUARD, WHAT_FROM_DEBUG);
    }
    
    public static void enterScreenSaverFromTimer() {
        SystemLockQueue.addEvent(EVENT_ENTER_SCREEN_SAVER, WHAT_FROM_TIMER);
    }
    
    public static void enterScreenSaverFromDebug() {
        SystemLockQueue.addEvent(EVENT_ENTER_SCREEN_SAVER, WHAT_FROM_DEBUG);
    }
    
    public static void enterPrivacyUnlockFromAuthentication(Event callback) {
        // The callback is stored before the event is queued, so it is already in place when the
        // privacy-unlock event is handled. It overwrites any callback set earlier.
        sExitEvent = callback;
        SystemLockQueue.addEvent(EVENT_ENTER_PRIVACY_UNLOCK, WHAT_FROM_AUTHENTICATION);
    }
    
    public static void enterPrivacyUnlockFromKeyGuard() {
        SystemLockQueue.addEvent(EVENT_ENTER_PRIVACY_UNLOCK, WHAT_FROM_KEYGUARD);
    }
    
    public static void enterPrivacyUnlockFromScreenSaver() {
        SystemLockQueue.addEvent(EVENT_ENTER_PRIVACY_UNLOCK, WHAT_FROM_SCREEN_SAVER);
    }
    
    public static void enterPrivacyUnlockFromPhone() {
        SystemLockQueue.addEvent(EVENT_ENTER_PRIVACY_UNLOCK, WHAT_FROM_PHONE);
    }
    
    public static void enterPrivacyUnlockFromApplication(final String appClassName) {
        // The application's class name travels as the event's data, alongside the origin code.
        SystemLockQueue.addEvent(EVENT_ENTER_PRIVACY_UNLOCK, WHAT_FROM_APPLICATION, appClassName);
    }
    
    public static void enterPrivacyUnlockFromDebug() {
        SystemLockQueue.addEvent(EVENT_ENTER_PRIVACY_UNLOCK, WHAT_FROM_DEBUG);
    }
    
    public static void exitSystemLockFromKeyGuard() {
        SystemLockQueue.addEvent(EVENT_EXIT_SYSTEM_LOCK, WHAT_FROM_KEYGUARD);
    }
    
    public static void exitSystemLockFromScreenSaver() {
        SystemLockQueue.addEvent(EVENT_EXIT_SYSTEM_LOCK, WHAT_FROM_SCREEN_SAVER);
    }
    
    public static void exitSystemLockFromPrivacyUnlock() {
        SystemLockQueue.addEvent(EVENT_EXIT_SYSTEM_LOCK, WHAT_FROM_PRIVACY_UNLOCK);
    }
    
    public static void exitSystemLockFromApplication(final String appClassName) {
        SystemLockQueue.addEvent(EVENT_EXIT_SYSTEM_LOCK, WHAT_FROM_APPLICATION, appClassName);
    }
    
    public static void exitSystemLockFromDebug() {
        SystemLockQueue.addEvent(EVENT_EXIT_SYSTEM_LOCK, WHAT_FROM_DEBUG);
    }
    
    public static void showNumberInPhone(int number) {
        // Queues a plain exit from the lock, with the pressed number carried as the event's data.
        SystemLockQueue.addEvent(EVENT_EXIT_SYSTEM_LOCK, WHAT_FROM_KEY_PRESS, number);
    }
    
    public static void showIncomingCall() {
        /* if in keyguard or screensaver */
        if (SystemLockManager.inKeyGuardOrScreenSaver()) {
            /* do we require authentication? */
            if (Security.isSecurityEnabled() == true) {
                SystemLockQueue.addEvent(EVENT_ENTER_PRIVACY_UNLOCK, WHAT_FROM_NOTIFICATION_MANAGER);
            }
        }
        SystemLockQueue.addEvent(EVENT_EXIT_SYSTEM_LOCK, WHAT_FROM_NOTIFICATION_MANAGER);
    }
    
    public static void showEventAlert() {
        /* if in keyguard or screensaver */
        if (SystemLockManager.inKeyGuardOrScreenSaver()) {
            /* do we require authentication? */
            if (Security.isSecurityEnabled() == true) {
                SystemLockQueue.addEvent(EVENT_ENTER_PRIVACY_UNLOCK, WHAT_FROM_NOTIFICATION_MANAGER);
            }
        }
        SystemLockQueue.addEvent(EVENT_EXIT_SYSTEM_LOCK, WHAT_FROM_NOTIFICATION_MANAGER);
    }
    
    public static void showBluetoothAlert() {
        /* if in keyguard or screensaver */
        if (SystemLockManager.inKeyGuardOrScreenSaver()) {
            /* do we require authentication? */
            if (Security.isSecurityEnabled() == true) {
                SystemLockQueue.addEvent(EVENT_ENTER_PRIVACY_UNLOCK, WHAT_FROM_NOTIFICATION_MANAGER);
            }
        }
        SystemLockQueue.addEvent(EVENT_EXIT_SYSTEM_LOCK, WHAT_FROM_NOTIFICATION_MANAGER);
    }
    
    public static void enterSystemSleep() {
        // Queued with no origin code, unlike the other entry points.
        SystemLockQueue.addEvent(EVENT_ENTER_SYSTEM_SLEEP);
    }
    
    /**
     * Stores the new alert content and marks it changed, but does not build the KeyGuardAlert.
     * Several updates made before the next getAlert therefore result in a single construction,
     * using the latest values.
     */
    public static void updateAlert(String title, CharSequence message, Bitmap bitmap, int style) {
        synchronized(sAlertLock) {
            debug("update alert: " + title);
            sAlertTitle = title;
            sAlertMessage = message;
            sAlertBitmap = bitmap;
            sAlertStyle = style;
            sAlertChanged = true;
            
            requestUpdateAlert();
        }
    }
    
    public static void removeAlert() {
        synchronized(sAlertLock) {
            // Clearing both the object and the changed flag makes getAlert return null, and stops
            // isAnythingPending from counting an alert.
            sAlert = null;
            sAlertChanged = false;
            
            requestUpdateAlert();
        }
    }
    
    private static final void requestUpdateAlert() {
        synchronized(sAlertLock) {
            /* check _in here_ if we are in screen saver */
            if (inScreenSaver()) {
                enterKeyGuardFromScreenSaver();
            }
            SystemLockQueue.addEvent(EVENT_UPDATE_KEYGUARD_ALERT, WHAT_FROM_NOTIFICATION_MANAGER);
        }
    }
    
    public static KeyGuardAlert getAlert() {
        synchronized(sAlertLock) {
            // Rebuilds only when content changed since the last call; otherwise it returns the
            // same object. After removeAlert it returns null.
            if (sAlertChanged == true) {
                sAlert = new KeyGuardAlert(sAlertTitle, sAlertMessage, sAlertBitmap, sAlertStyle);
                sAlertChanged = false;
            }
            return sAlert;
        }
    }
    
    public static boolean isAnythingPending() {
        boolean rv = false;
        synchronized(sAlertLock) {
            // An alert counts as pending while it is either built or still waiting to be built.
            rv = ((sAlert != null) || sAlertChanged);
        }
        Bitmap[] pending = NotificationManager.getVisiblePendingIcons(0, false);
        // Any non-null icon array from NotificationManager counts as pending, in addition to the
        // alert.
        rv = rv || (pending != null);
        return rv;
    }
    
    /* if keyguard - on "key down" */
    public static boolean keyGuardButtonDown(int nowTimestamp) {
        // Example with timestamps 1000, 1300, 1650. The first call stores 1000 and resets the
        // total to 0. The second has a delta of 300 (< 900), so the total becomes 300. The third
        // has a delta of 350, giving a total of 650 ≥ 600: keyguard is queued and the call returns
        // true. A gap of 900 or more is not added, but it does not reset the total either. Only
        // keyGuardButtonClear starts a fresh hold.
        if (sKeyGuardButtonDownLastTimestamp == 0) {
            // first key pressed to check
            sKeyGuardButtonDownLastTimestamp = nowTimestamp;
            sKeyGuardButtonDownTotalDelta = 0;
            
        } else {
            int delta = nowTimestamp - sKeyGuardButtonDownLastTimestamp;
            // The last timestamp is updated even when the gap is too long, so the next delta is
            // measured from this press.
            sKeyGuardButtonDownLastTimestamp = nowTimestamp;
            
            // in the case of restart delta will be negative
            if (delta < KEY_GUARD_MAX_BUTTON_EVENT_DELTA) {
                // tight enough together...
                
                sKeyGuardButtonDownTotalDelta += delta;
                
                if (sKeyGuardButtonDownTotalDelta >= KEY_GUARD_KEY_HOLDING_INTERVAL) {
                    SystemLockManager.enterKeyGuardFromHoldingDone();
                    return true;
                }
            }
        }
        
        return false;
    }
    
    // if keyguard - on "key up" or a different key press or keyguard-canceling UI event
    public static void keyGuardButtonClear() {
        sKeyGuardButtonDownLastTimestamp = 0;
    }
    
    public static boolean isKeyGuardConstrained() {
        // Logs every held cookie before answering, so the debug log shows which components are
        // blocking the keyguard.
        if (sKeyGuardConstraints.size() > 0) {
            debug("keyguard constrained");
            for (int i=0; i<sKeyGuardConstraints.size(); i++) {
                debug("    cookie: " + sKeyGuardConstraints.elementAt(i));
            }
            return true;
        }
        return false;
    }
    
    public static boolean isSystemSleepConstrained() {
        // Same as isKeyGuardConstrained, but for the sleep constraints; canEnterSystemSleep calls
        // it first.
        if (sSystemSleepConstraints.size() > 0) {
            debug("system sleep constrained");
            for (int i=0; i<sSystemSleepConstraints.size(); i++) {
                debug("    cookie: " + sSystemSleepConstraints.elementAt(i));
            }
            return true;
        }
        return false;
    }
    
    public static void setInKeyGuard() {
        // tell the world we're entering the keyguard,
        // but only if the keyguard isn't already started
        // (but it can go from privacy unlock to screen saver, etc.)
        if (sSystemLockFlags == 0) sendEnteringSystemLockEvent();
        
        // The mask is assigned, not OR-ed, so the new mode replaces whichever mode was set before.
        // For example, 0x05 (screen saver) becomes 0x03.
        sSystemLockFlags = IN_KEYGUARD | IN_SYSTEM_LOCK;
        stateChanged();
    }
    
    public static void setInScreenSaver() {
        // tell the world we're entering the keyguard (see comment above)
        if (sSystemLockFlags == 0) sendEnteringSystemLockEvent();
        
        // Replaces any previous mode bit, e.g. keyguard 0x03 becomes 0x05.
        sSystemLockFlags = IN_SCREEN_SAVER | IN_SYSTEM_LOCK;
        stateChanged();
    }
    
    public static void setInPrivacyUnlock() {
        // tell the world we're entering the keyguard (see comment above)
        if (sSystemLockFlags == 0) sendEnteringSystemLockEvent();
        
        // Replaces any previous mode bit, giving 0x09.
        sSystemLockFlags = IN_PRIVACY_UNLOCK | IN_SYSTEM_LOCK;
        stateChanged();
    }
    
    public static void setInSystemLock() {
        // tell the world we're entering the keyguard (see comment
        // above -- should never happen at that point, all the same)
        if (sSystemLockFlags == 0) sendEnteringSystemLockEvent();
        
        // Leaves only 0x01, so inSystemLock is true while inKeyGuard, inScreenSaver and
        // inPrivacyUnlock are all false.
        sSystemLockFlags = IN_SYSTEM_LOCK;
        stateChanged();
    }
    
    public static void clearSystemLockFlags() {
        // The leaving event is sent before the mask is cleared, on every call, whatever the
        // current flags are.
        sendLeavingSystemLockEvent();
        
        sSystemLockFlags = 0;
        stateChanged();
    }
    
    private static final void stateChanged() {
        // Only records the time of the change; nothing here notifies listeners.
        sStateChanged = System.currentTimeMillis();
    }
    
    private static final long sinceLastChange() {
        return System.currentTimeMillis() - sStateChanged;
    }
    
    public static boolean inSystemLock() {
        // Each query tests one bit of the mask; the mask is never negative, so a test > 0 works as
        // a bit test.
        return ((sSystemLockFlags & IN_SYSTEM_LOCK) > 0) ? true : false;
    }
    
    public static boolean inPrivacyLockedSystemLock() {
        // Both conditions are read live, so turning security on or off changes the answer without
        // touching the flags.
        return (inSystemLock() && Security.isSecurityEnabled()) ? true : false;
    }
    
    public static boolean inKeyGuard() {
        return ((sSystemLockFlags & IN_KEYGUARD) > 0) ? true : false;
    }
    
    public static boolean inScreenSaver() {
        return ((sSystemLockFlags & IN_SCREEN_SAVER) > 0) ? true : false;
    }
    
    public static boolean inKeyGuardOrScreenSaver() {
        return ((inKeyGuard() || inScreenSaver())) ? true : false;
    }
    
    public static boolean inPrivacyUnlock() {
        return ((sSystemLockFlags & IN_PRIVACY_UNLOCK) > 0) ? true : false;
    }
    
    // for components to "touch" the keyguard
    // (reset the keyguard timer so that it will be started after the last interaction)
    public static void resetKeyGuardTimer() {
        // While keyguard or screen saver is showing, touches do not re-arm the timer. Otherwise
        // the timer restarts with the KGDL preference (default 60000), so it fires only after the
        // last interaction. The null check makes this a no-op before init.
        if (inKeyGuardOrScreenSaver() == false) {
            if (sKeyGuardTimer != null) {
                sKeyGuardTimer.resetDelay(getKeyGuardDelay());
            }
        }
    }
    
    public static void stopKeyGuardTimer() {
        // No null check, unlike resetKeyGuardTimer: this requires init to have run.
        sKeyGuardTimer.stop();
    }
    
    public static void resetScreenSaverAlarm(int secondsFromNow) {
        // The wake time is set before activate, so the alarm goes live with the new time rather
        // than the old one.
        sScreenSaverAlarm.resetWake(secondsFromNow);
        sScreenSaverAlarm.activate();
    }
    
    public static void stopScreenSaverAlarm() {
        sScreenSaverAlarm.deactivate();
    }
    
    public static void resetSystemSleepTimer() {
        // Restarts the sleep timer with the SLDL preference (default 2000).
        sSystemSleepTimer.resetDelay(getSystemSleepDelay());
    }
    
    public static void stopSystemSleepTimer() {
        sSystemSleepTimer.stop();
    }
    
    public static void setExitEvent(Event callback) {
        if (callback != null) {
            // Only a non-null callback is logged; passing null simply clears the stored callback.
            debug(
                new StringBuffer()
                .append("setting exit event")
                .append(" - listener: ")
                .append(callback.target)
                .append(" type: ")
                .append(callback.type)
                .append(" what: ")
                .append(callback.what)
                .append(" data: ")
                .append(callback.data)
                .toString()
            );
        }
        sExitEvent = callback;
    }
    
    public static Event getExitEvent() {
        return sExitEvent;
    }
    
    public static Event getCurrentEvent() {
        // Delegates to the queue, which knows the event now being handled.
        return SystemLockQueue.getCurrentEvent();
    }
    
    private static final void sendEnteringSystemLockEvent() {
        EventManager.sendEnteringKeyGuardEvent();
    }
    
    private static final void sendLeavingSystemLockEvent() {
        EventManager.sendLeavingKeyGuardEvent();
    }
    
    public static String addKeyGuardConstraint(String component) {
        // A cookie is the component name, a dot and the current milliseconds, e.g. "Phone" at 5000
        // gives "Phone.5000". Two calls in the same millisecond yield equal strings. Both are
        // stored, and each remove drops one of them, so the count stays balanced.
        String cookie = new StringBuffer().append(component).append('.').append(System.currentTimeMillis()).toString();
        sKeyGuardConstraints.addElement(cookie);
        return cookie;
    }
    
    public static void removeKeyGuardConstraint(String cookie) {
        // removeElement drops the first equal string; an unknown cookie leaves the vector
        // unchanged.
        sKeyGuardConstraints.removeElement(cookie);
    }
    
    public static String addSystemSleepConstraint(String component) {
        String cookie = new StringBuffer().append(component).append('.').append(System.currentTimeMillis()).toString();
        sSystemSleepConstraints.addElement(cookie);
        return cookie;
    }
    
    public static void removeSystemSleepConstraint(String cookie) {
        sSystemSleepConstraints.removeElement(cookie);
    }
    
    public static void setLCDConstraint(String component) {
        setLCDConstraint(component, false);
    }
    
    public static void setLCDConstraint(String component, boolean releaseFromNative) {
        // The flag is set before the request, so isLCDOn reports true as soon as this method
        // starts.
        sLCDOn = true;
        if (releaseFromNative) {
            // The label sent to PowerManagement is the component with a module suffix, e.g.
            // "Phone" becomes "Phone_LCD". The LED, USB, trackball, keyboard and vibrate setters
            // below follow this same two-branch pattern with their own driver names and suffixes.
            sLCDConstraintCookie = PowerManagement.requestModuleAndReleaseNative("drivers.lcd",
                new StringBuffer().append(component).append("_LCD").toString());
        } else {
            sLCDConstraintCookie = PowerManagement.requestModule("drivers.lcd",
                new StringBuffer().append(component).append("_LCD").toString());
        }
    }
    
    public static void clearLCDConstraint() {
        // Releases whatever cookie the last setLCDConstraint stored.
        PowerManagement.releaseModule("drivers.lcd", sLCDConstraintCookie);
        sLCDOn = false;
    }

    /** True while the LCD is held powered, from setLCDConstraint() to clearLCDConstraint(). */
    public static boolean isLCDOn() {
        return sLCDOn;
    }

    /**
     * True when nothing holds a system sleep constraint and, if requireSystemLock is set, the
     * device is in the keyguard or the screen saver.
     */
    public static boolean canEnterSystemSleep(boolean requireSystemLock) {
        // This check also logs every held sleep cookie through isSystemSleepConstrained.
        if (isSystemSleepConstrained())
            return false;
        return !requireSystemLock || inKeyGuardOrScreenSaver();
    }
    
    public static void setLEDConstraint(String component) {
        setLEDConstraint(component, false);
    }
    
    public static void setLEDConstraint(String component, boolean releaseFromNative) {
        if (releaseFromNative) {
            // releaseFromNative selects requestModuleAndReleaseNative; the one-argument overload
            // above always passes false.
            sLEDConstraintCookie = PowerManagement.requestModuleAndReleaseNative("drivers.leds",
                new StringBuffer().append(component).append("_LED").toString());
        } else {
            sLEDConstraintCookie = PowerManagement.requestModule("drivers.leds",
                new StringBuffer().append(component).append("_LED").toString());
        }
    }
    
    public static void clearLEDConstraint() {
        // Releases only the cookie from the most recent setLEDConstraint.
        PowerManagement.releaseModule("drivers.leds", sLEDConstraintCookie);
    }
    
    public static void setUSBConstraint(String component) {
        setUSBConstraint(component, false);
    }
    
    public static void setUSBConstraint(String component, boolean releaseFromNative) {
        if (releaseFromNative) {
            sUSBConstraintCookie = PowerManagement.requestModuleAndReleaseNative("drivers.usb",
                new StringBuffer().append(component).append("_USB").toString());
        } else {
            sUSBConstraintCookie = PowerManagement.requestModule("drivers.usb",
                new StringBuffer().append(component).append("_USB").toString());
        }
    }
    
    public static void clearUSBConstraint() {
        // Releases only the cookie from the most recent setUSBConstraint.
        PowerManagement.releaseModule("drivers.usb", sUSBConstraintCookie);
    }
    
    public static void setTrackballConstraint(String component) {
        setTrackballConstraint(component, false);
    }
    
    public static void setTrackballConstraint(String component, boolean releaseFromNative) {
        if (releaseFromNative) {
            sTrackballConstraintCookie = PowerManagement.requestModuleAndReleaseNative("drivers.trackball",
                new StringBuffer().append(component).append("_TB").toString());
        } else {
            sTrackballConstraintCookie = PowerManagement.requestModule("drivers.trackball",
                new StringBuffer().append(component).append("_TB").toString());
        }
    }
    
    public static void clearTrackballConstraint() {
        // Releases only the cookie from the most recent setTrackballConstraint.
        PowerManagement.releaseModule("drivers.trackball", sTrackballConstraintCookie);
    }
    
    public static void setKeyboardConstraint(String component) {
        setKeyboardConstraint(component, false);
    }
    
    public static void setKeyboardConstraint(String component, boolean releaseFromNative) {
        if (releaseFromNative) {
            sKeyboardConstraintCookie = PowerManagement.requestModuleAndReleaseNative("drivers.keyboard",
                new StringBuffer().append(component).append("_KB").toString());
        } else {
            sKeyboardConstraintCookie = PowerManagement.requestModule("drivers.keyboard",
                new StringBuffer().append(component).append("_KB").toString());
        }
    }
    
    public static void clearKeyboardConstraint() {
        // Releases only the cookie from the most recent setKeyboardConstraint.
        PowerManagement.releaseModule("drivers.keyboard", sKeyboardConstraintCookie);
    }
    
    public static void setVibrateConstraint(String component) {
        setVibrateConstraint(component, false);
    }
    
    public static void setVibrateConstraint(String component, boolean releaseFromNative) {
        if (releaseFromNative) {
            sVibrateConstraintCookie = PowerManagement.requestModuleAndReleaseNative("drivers.vibrator",
                new StringBuffer().append(component).append("_VIBRATE").toString());
        } else {
            sVibrateConstraintCookie = PowerManagement.requestModule("drivers.vibrator",
                new StringBuffer().append(component).append("_VIBRATE").toString());
        }
    }
    
    public static void clearVibrateConstraint() {
        // Releases only the cookie from the most recent setVibrateConstraint.
        PowerManagement.releaseModule("drivers.vibrator", sVibrateConstraintCookie);
    }
    
    /* lets an application register a custom keyguard view */
    public static void registerKeyGuardView(CustomKeyGuardView view, Bitmap icon) {
        // Views are appended without a duplicate check, and a null icon simply leaves any existing
        // icon for that class in place.
        synchronized(sKeyGuardViews) {
            String className = view.getClass().getName();
            sKeyGuardViews.addElement(view);
            if (icon != null) {
                sKeyGuardIcons.put(className, icon);
            }
        }
        // Queued outside the lock, so the queue's handler can read the view list without
        // contending with this thread. Screen saver and privacy unlock registration below do not
        // queue a selection update.
        updateSelectedKeyGuardView();
    }
    
    public static void unregisterKeyGuardView(CustomKeyGuardView view) {
        synchronized(sKeyGuardViews) {
            String className = view.getClass().getName();
            // Vector.remove drops the first occurrence only. The icon is removed by class name.
            sKeyGuardViews.remove(view);
            sKeyGuardIcons.remove(className);
        }
        updateSelectedKeyGuardView();
    }
    
    /* lets an application register a custom screen saver view */
    public static void registerScreenSaverView(CustomScreenSaverView view, Bitmap icon) {
        // Like registerKeyGuardView, but no selection update is queued afterwards.
        synchronized(sScreenSaverViews) {
            String className = view.getClass().getName();
            sScreenSaverViews.addElement(view);
            if (icon != null) {
                sScreenSaverIcons.put(className, icon);
            }
        }
    }
    
    /* lets an application register a custom privacy unlock view */
    public static void registerPrivacyUnlockView(CustomPrivacyUnlockView view, Bitmap icon) {
        // Like registerScreenSaverView: the view is appended, and any icon is stored under its
        // class name.
        synchronized(sPrivacyUnlockViews) {
            String className = view.getClass().getName();
            sPrivacyUnlockViews.addElement(view);
            if (icon != null) {
                sPrivacyUnlockIcons.put(className, icon);
            }
        }
    }
    
    public static void updateSelectedKeyGuardView() {
        // The selection update is queued rather than applied, so it is ordered after any pending
        // lock transitions.
        SystemLockQueue.addEvent(EVENT_UPDATE_SELECTED_KEYGUARD_VIEW, 0);
    }
    
    public static void updateSelectedScreenSaverView() {
        SystemLockQueue.addEvent(EVENT_UPDATE_SELECTED_SCREEN_SAVER_VIEW, 1);
    }
    
    public static void updateSelectedPrivacyUnlockView() {
        SystemLockQueue.addEvent(EVENT_UPDATE_SELECTED_PRIVACY_UNLOCK_VIEW, 1);
    }
    
    public static CustomKeyGuardView getKeyGuardView(String className) {
        synchronized(sKeyGuardViews) {
            // Linear search by exact class name. The first registered view of that class wins, and
            // null is returned if none matches.
            for (int i=0; i<sKeyGuardViews.size(); i++) {
                CustomKeyGuardView currentView = (CustomKeyGuardView)sKeyGuardViews.elementAt(i);
                String currentClassName = currentView.getClass().getName();
                if (currentClassName.equals(className)) {
                    return currentView;
                }
            }
        }
        return null;
    }
    
    public static CustomScreenSaverView getScreenSaverView(String className) {
        synchronized(sScreenSaverViews) {
            // Same lookup as getKeyGuardView, over the screen saver list.
            for (int i=0; i<sScreenSaverViews.size(); i++) {
                CustomScreenSaverView currentView = (CustomScreenSaverView)sScreenSaverViews.elementAt(i);
                String currentClassName = currentView.getClass().getName();
                if (currentClassName.equals(className)) {
                    return currentView;
                }
            }
        }
        return null;
    }
    
    public static CustomPrivacyUnlockView getPrivacyUnlockView(String className) {
        synchronized(sPrivacyUnlockViews) {
            // Same lookup as getKeyGuardView, over the privacy unlock list.
            for (int i=0; i<sPrivacyUnlockViews.size(); i++) {
                CustomPrivacyUnlockView currentView = (CustomPrivacyUnlockView)sPrivacyUnlockViews.elementAt(i);
                String currentClassName = currentView.getClass().getName();
                if (currentClassName.equals(className)) {
                    return currentView;
                }
            }
        }
        return null;
    }
    
    public static Vector getKeyGuardViewClassNames() {
        synchronized(sKeyGuardViews) {
            // Only views whose class has an icon are listed. A view registered without one can
            // still be found by getKeyGuardView, but is not offered here. The returned Vector is a
            // new list, built while the lock is held.
            Vector classNames = new Vector();
            for (int i=0; i<sKeyGuardViews.size(); i++) {
                String className = sKeyGuardViews.elementAt(i).getClass().getName();
                if (sKeyGuardIcons.get(className) != null) {
                    classNames.addElement(className);
                }
            }
            return classNames;
        }
    }
    
    public static Vector getScreenSaverViewClassNames() {
        synchronized (sScreenSaverViews) {
            // Same icon filter as getKeyGuardViewClassNames.
            Vector classNames = new Vector();
            for (int i=0; i<sScreenSaverViews.size(); i++) {
                String className = sScreenSaverViews.elementAt(i).getClass().getName();
                if (sScreenSaverIcons.get(className) != null) {
                    classNames.addElement(className);
                }
            }
            return classNames;
        }
    }
    
    public static Vector getPrivacyUnlockViewClassNames() {
        synchronized(sPrivacyUnlockViews) {
            // Same icon filter as getKeyGuardViewClassNames.
            Vector classNames = new Vector();
            for (int i=0; i<sPrivacyUnlockViews.size(); i++) {
                String className = sPrivacyUnlockViews.elementAt(i).getClass().getName();
                if (sPrivacyUnlockIcons.get(className) != null) {
                    classNames.addElement(className);
                }
            }
            return classNames;
        }
    }
    
    public static Bitmap getKeyGuardViewIcon(String className) {
        synchronized(sKeyGuardViews) {
            // Read under the list's monitor so the result is consistent with concurrent
            // registration; returns null for an unknown class.
            return (Bitmap)sKeyGuardIcons.get(className);
        }
    }
    
    public static Bitmap getScreenSaverViewIcon(String className) {
        synchronized(sScreenSaverViews) {
            return (Bitmap)sScreenSaverIcons.get(className);
        }
    }
    
    public static Bitmap getPrivacyUnlockViewIcon(String className) {
        synchronized(sPrivacyUnlockViews) {
            return (Bitmap)sPrivacyUnlockIcons.get(className);
        }
    }
    
    /* get/set both keyguard and screen saver delays */
    public static int getKeyGuardDelay() {
        // The KGDL preference defaults to 60000 when unset. resetKeyGuardTimer passes it straight
        // to Timer.resetDelay.
        return Preferences.getIntValue("KGDL", 60000);
    }
    
    public static void setKeyGuardDelay(int delay) {
        Preferences.setIntValue("KGDL", delay);
        // Re-arms the timer at once, so the new delay applies from now rather than after the next
        // touch.
        resetKeyGuardTimer();
    }
    
    public static int getScreenSaverPrimaryDelay() {
        // -1 means no system setting, so the value falls back to the SSPD preference, default 300.
        // A setting of 120 returns 120 and ignores the preference.
        int delay = Settings.getIntValue("screen_saver_timeout", -1);
        if (delay == -1) {
            delay = Preferences.getIntValue("SSPD", 300);
        }
        return delay;
    }
    
    public static int getScreenSaverSecondaryDelay() {
        // Same fallback as the primary delay: the system setting first, then the SSSD preference,
        // default 300.
        int delay = Settings.getIntValue("screen_saver_secondary_timeout", -1);
        if (delay == -1) {
            delay = Preferences.getIntValue("SSSD", 300);
        }
        return delay;
    }
    
    public static int getSystemSleepDelay() {
        // The SLDL preference defaults to 2000 when unset.
        return Preferences.getIntValue("SLDL", 2000);
    }
    
    public static void setSystemSleepDelay(int delay) {
        Preferences.setIntValue("SLDL", delay);
        resetSystemSleepTimer();
    }
    
    public static Bundle getSystemLockBundle() {
        // Null until init has recorded the owning application.
        return (sSystemLockApp == null)?null:sSystemLockApp.getBundle();
    }
    
    public static BeaconProfile getBeaconProfile(int profile) {
        // Indices 3 and above return null, and a slot that was never set also yields null.
        if (profile >= sBeaconProfiles.size()) {
            return null;
        }
        return (BeaconProfile)sBeaconProfiles.elementAt(profile);
    }
    
    public static void setBeaconProfile(int profile, BeaconProfile settings){
        // Indices past the three slots are ignored silently.
        if (profile >= sBeaconProfiles.size()) {
            return;
        }
        sBeaconProfiles.setElementAt(settings, profile);
    }
    
    public static void setQueueEventHandled(boolean handled) {
        // Simple flag shared with the queue; this class neither reads nor writes it elsewhere.
        sQueueEventHandled = handled;
    }
    
    public static boolean queueEventHandled() {
        return sQueueEventHandled;
    }
    
    /* DEBUG API *************************************************************************************/
    
    public static void debug(String s) {
        // Logging happens only on internal builds. Otherwise nothing is stored or printed.
        if (Config.INTERNAL()) {
            Date d = new Date();
            // Dropping the oldest entry before appending keeps the log bounded near
            // MAX_DEBUG_LOG_ENTRIES.
            if (sDebugLog.size() > MAX_DEBUG_LOG_ENTRIES) {
                sDebugLog.removeElementAt(0);
            }
            
            String logEntry = getTimestampString(d) + ": " + s;
            sDebugLog.addElement(logEntry);
            
            if (sDebugToSyslog) {
                // The same formatted line also goes to syslog once debugToSyslog(true) has been
                // called.
                DEBUG.p(logEntry);
            }
        }
    }
    
    private static final String getTimestampString(Date d) {
        // Month/day and a 24-hour time, for example "3/7 14:05:09"; there is no year.
        return DateFormat.withFormat("M/d H:mm:ss", d);
    }
    
    public static void debugToSyslog(boolean debug) {
        sDebugToSyslog = debug;
    }
    
    public static void dumpLog(PrintStream ps) {
        int i = 0;
        
        ps.println("--START KEYGUARD LOG------------------------------------------------------");
        // Prints the entries oldest first, between start and stop marker lines.
        for (i=0; i<sDebugLog.size(); i++) {
            ps.println((String)sDebugLog.elementAt(i));
        }
        ps.println("--STOP KEYGUARD LOG-------------------------------------------------------");
    }
    
    public static void clearLog() {
        // Empties the in-memory log; syslog copies are unaffected.
        sDebugLog.clear();
    }
    
    public static void dumpQueue(PrintStream ps) {
        SystemLockQueue.dumpQueue(ps);
    }
    
    public static void dumpState(PrintStream ps) {
        ps.print("SLM: current state:");
        // The mode bits are printed only when IN_SYSTEM_LOCK is set; a mask of 0 prints " NONE".
        if (inSystemLock()) {
            ps.print(" SYSTEM LOCKED: ");
            if (inKeyGuard()) {
                ps.print(" KEYGUARD");
            }
            if (inScreenSaver()) {
                ps.print(" SCREEN SAVER");
            }
            if (inPrivacyUnlock()) {
                ps.print(" PRIVACY UNLOCK");
            }
        }
        else {
            ps.print(" NONE");
        }
        ps.println();
        
        ps.print("SLM: current alert:");
        // Reads sAlert directly rather than calling getAlert. An alert set by updateAlert but not
        // yet built therefore shows as NONE, or as the previous title.
        if (sAlert == null) {
            ps.print(" NONE");
        }
        else {
            ps.print(" " + sAlert.getTitle());
        }
        ps.println();
    }
    
    public static String getDebugOutput() {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        // Collects state, log and queue into memory. close flushes the stream before the bytes are
        // turned back into a String with the default charset.
        PrintStream ps = new PrintStream(bs);
        
        SystemLockManager.dumpState(ps);
        SystemLockManager.dumpLog(ps);
        SystemLockManager.dumpQueue(ps);
        
        ps.close();
        
        return new String(bs.toByteArray());
    }
    
    private static final String getEventTypeString(Event event) {
        // Unknown codes fall through to a fixed placeholder instead of throwing.
        switch (event.type) {
            case EVENT_ENTER_KEYGUARD:
                return "EVENT_ENTER_KEYGUARD";
            case EVENT_ENTER_SCREEN_SAVER:
                return "EVENT_ENTER_SCREEN_SAVER";
            case EVENT_ENTER_PRIVACY_UNLOCK:
                return "EVENT_ENTER_PRIVACY_UNLOCK";
            case EVENT_ENTER_SYSTEM_SLEEP:
                return "EVENT_ENTER_SYSTEM_SLEEP";
            case EVENT_EXIT_SYSTEM_LOCK:
                return "EVENT_EXIT_SYSTEM_LOCK";
            case EVENT_UPDATE_KEYGUARD_ALERT:
                return "EVENT_UPDATE_KEYGUARD_ALERT";
            case EVENT_UPDATE_SELECTED_KEYGUARD_VIEW:
                return "EVENT_UPDATE_SELECTED_KEYGUARD_VIEW";
            case EVENT_UPDATE_SELECTED_SCREEN_SAVER_VIEW:
                return "EVENT_UPDATE_SELECTED_SCREEN_SAVER_VIEW";
            case EVENT_UPDATE_SELECTED_PRIVACY_UNLOCK_VIEW:
                return "EVENT_UPDATE_SELECTED_PRIVACY_UNLOCK_VIEW";
        }
        
        return "UNKNOWN EVENT TYPE";
    }
    
    private static final String getEventWhatString(Event event) {
        // Codes without a case, such as 0, print as "UNKNOWN WHAT".
        switch (event.what) {
            case WHAT_FROM_USER:
                return "WHAT_FROM_USER";
            case WHAT_FROM_TIMER:
                return "WHAT_FROM_TIMER";
            case WHAT_FROM_MENU:
                return "WHAT_FROM_MENU";
            case WHAT_FROM_CUSTOMER_CARE:
                return "WHAT_FROM_CUSTOMER_CARE";
            case WHAT_FROM_KEYGUARD:
                return "WHAT_FROM_KEYGUARD";
            case WHAT_FROM_SCREEN_SAVER:
                return "WHAT_FROM_SCREEN_SAVER";
            case WHAT_FROM_PRIVACY_UNLOCK:
                return "WHAT_FROM_PRIVACY_UNLOCK";
            case WHAT_FROM_PHONE:
                return "WHAT_FROM_PHONE";
            case WHAT_FROM_AUTHENTICATION:
                return "WHAT_FROM_AUTHENTICATION";
            case WHAT_FROM_NOTIFICATION_MANAGER:
                return "WHAT_FROM_NOTIFICATION_MANAGER";
            case WHAT_FROM_KEY_PRESS:
                return "WHAT_FROM_KEY_PRESS";
            case WHAT_FROM_APPLICATION:
                return "WHAT_FROM_APPLICATION";
            case WHAT_FROM_BLUETOOTH:
                return "WHAT_FROM_BLUETOOTH";
            case WHAT_FROM_DEBUG:
                return "WHAT_FROM_DEBUG";
        }
        
        return "UNKNOWN WHAT";
    }
    
    public static String getEventString(Event event) {
        // For example, a keyguard entry from the timer reads "EVENT_ENTER_KEYGUARD,
        // WHAT_FROM_TIMER".
        return new StringBuffer().append(getEventTypeString(event)).append(", ").append(getEventWhatString(event)).toString();
    }
    
    public static void sendTalkback() {
        // Builds a form-encoded body with two fields: the full debug output and the connection's
        // user name, each URL-encoded.
        String data = "output=" +  URLEncoder.encode(getDebugOutput()) + "&user=" + URLEncoder.encode(HiptopConnection.getUserName());
        // Posts the body to a fixed talkback endpoint with a form content type. The success
        // message below is logged without checking the result of the post.
        HTTPConnection.post("http://talkback.example/site/talkback/post", "Content-Type: application/x-www-form-urlencoded", data.getBytes(), (short)0, 0);
        DEBUG.p("sent debug log to talkback server");
    }
}
