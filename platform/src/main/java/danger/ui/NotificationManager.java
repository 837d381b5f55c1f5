/*
 * Collects system dialog alerts into five lists, one per kind: phone, alarm, generic or control,
 * missed-call digest, and persistent control. A loop in run() repeatedly shows the
 * highest-priority alerts and hides the rest, then waits on mNotifyLock. Posting, removing or
 * refreshing an alert notifies that lock so the loop runs again. A repeating reminder ring is
 * driven by a bit mask of pending reasons and an Alarm whose firing arrives through receiveEvent.
 * Icon calls are forwarded to PendingIconManager, the active title-bar notifier is kept here, and
 * phone call duration changes are broadcast to registered listeners.
 */
package danger.ui;

import danger.app.Alarm;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.SystemEventIds;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.lock.SystemLockManager;
import danger.system.Authentication;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.system.SysApp;
import danger.util.DEBUG;
import danger.util.VectorUtils;

import java.util.Vector;

/**
 * Extends Listener so the pending-message Alarm, built with this instance as its target, can
 * deliver EVENT_ALARM to receiveEvent. The only instance is created by initialize().
 */
public class NotificationManager extends Listener {

    // Object used as a mutex
    static Object mNotifyLock = new Object();

    // Unique instance
    private static NotificationManager sInstance;

    // TitleBarNotifier implementation - default and currently active
    private static TitleBarNotifier sActiveNotifier;
    /**
     * The first notifier ever passed to setActiveNotifier becomes the default, and
     * restoreDefaultNotifier switches back to it.
     */
    private static TitleBarNotifier sDefaultNotifier;

    /**
     * Used by run() when TitleBar.idle() returns 0 but a marquee alert is showing. Object.wait(0)
     * would block until notified, so the loop polls every 500 ms instead.
     */
    static final int DEFAULT_WAIT_TIME = 500;     // Wait time if there are any marqueealerts pending

    /**
     * Bits ORed into m_pendingFlags; the reminder ring stays armed while any bit is set. Starting
     * MESSAGE (1) and SYSTEM_ALERT (4) gives 5, and stopping MESSAGE leaves 4, so the ring keeps
     * going.
     */
    public static final int FLAG_PENDING_MESSAGE = 0x00000001;
    public static final int FLAG_PENDING_MISSED_CALL_ALERT = 0x00000002;
    public static final int FLAG_PENDING_SYSTEM_ALERT = 0x00000004;
    public static final int FLAG_PENDING_SYSTEM_ALARM = 0x00000008;

    /**
     * Pending icon types
     */
    public static final int TITLE_BAR_ICON_PENDING = 0x00; // Pending icons
    /**
     * Values 0 to 2 are the whichBar arguments passed to PendingIconManager.
     */
    public static final int TITLE_BAR_ICON_STATE = 0x01;   // State icons
    public static final int TITLE_BAR_ICON_ACTIVITY = 0x02;// Activity icons
    /**
     * Count of the icon kinds above, not a kind itself.
     */
    public static final int TITLE_BAR_ICON_TYPES = 3;      // Number of types


    // Debug constants
    private static final boolean _DEBUG = false;

    // Alert types
    private static final int TYPE_GENERIC = 0x1;
    /**
     * These types pick the list in postAlert. GENERIC and CONTROL share mSystemAlertList, and
     * CONTROL differs only in not turning on the backlight.
     */
    private static final int TYPE_PHONE = 0x2;
    private static final int TYPE_ALARM = 0x3;
    private static final int TYPE_MISSED_PHONE = 0x4;
    private static final int TYPE_CONTROL = 0x5;
    private static final int TYPE_PERSISTENT_CONTROL = 0x6;

    // List of Listeners that are registered for phone call events
    private static Vector sPhoneCallListeners = new Vector();

    // Mutex for listener/notification
    private static Object sPhoneCallLock = new Object();

    // The phone call duration
    private static String sPhoneCallDuration = null;

    // Alerts
    private Vector mSystemAlertList = new Vector();

    // Alarms
    private Vector mSystemAlarmList;

    // Digest
    private Vector mAlertDigestList;

    // Controls
    private Vector mPersistentControlList;

    // Incoming calls
    private Vector mSystemPhoneAlerts;

    // Pending Message stuff
    private Alarm m_pendingMessageAlarm;

    /**
     * True from the moment internalStartPendingRing arms the alarm until internalStopPendingRing
     * deactivates it, so extra reasons do not restart the countdown.
     */
    private boolean m_pendingMessageAlarmActive;

    /**
     * Bit mask of FLAG_PENDING_* reasons currently wanting the reminder ring.
     */
    private int m_pendingFlags;

    /**
     * Tone played by the last reminder, kept so the next reminder or a stop can silence it.
     */
    private RingToneObject m_currPendingRing;


    /**
     * Idempotent: a second call does nothing. Static entry points that check sInstance are no-ops
     * before this runs; the ones that don't check need it to have run.
     */
    public static void initialize() {
        if (sInstance == null) {
            sInstance = new NotificationManager();
            new NotificationThread().start();
        }
    }

    private NotificationManager() {
        mSystemAlarmList = new Vector();
        mAlertDigestList = new Vector();
        mPersistentControlList = new Vector();
        mSystemPhoneAlerts = new Vector();
        // The alarm targets this listener, so when it fires, receiveEvent gets EVENT_ALARM.
        m_pendingMessageAlarm = new Alarm(1, this);
        m_pendingMessageAlarmActive = false;
        m_pendingFlags = 0;
    }

    /**
     * Returns false for every other event type so it is not treated as consumed here.
     */
    public boolean receiveEvent(Event event) {
        // the pending message alarm went off
        if (event.type == EventType.EVENT_ALARM) {
            pendingMessageRing();
            return true;
        } else {
            return false;
        }
    }

    //
    //  private routines
    //
    private final void pendingMessageRing() {
        // A preference value of 0 means no sound, but the alarm is still re-armed below, so the
        // reminder cycle continues silently.
        int soundID = Preferences.getIntValue("PENDINGRING", 0);

        if (soundID != 0) {
            RingToneObject ringObj = new RingToneObject(soundID);
            Meta.setLoop(ringObj, false);

            // Stops the previous reminder tone first so repeated reminders never play on top of
            // each other.
            if (m_currPendingRing != null) {
                Meta.stop(m_currPendingRing);
            }
            Meta.play(ringObj);
            m_currPendingRing = ringObj;
        }

        // Re-arming on every firing makes the reminder repeat every PENDINGRINGSECONDS (default
        // 600 s, i.e. 10 minutes) until internalStopPendingRing deactivates it.
        int after = Preferences.
                                getIntValue("PENDINGRINGSECONDS", 10 * 60); // 10min
        m_pendingMessageAlarm.resetWake(after);
    }

    //
    //  package routines
    //
    static void startPendingRing(int reason) {
        // Silently ignored before initialize() has created the instance.
        if (sInstance != null) {
            sInstance.internalStartPendingRing(reason);
        }
    }

    static void stopPendingRing(int reason) {
        if (sInstance != null) {
            sInstance.internalStopPendingRing(reason);
        }
    }
    /**
     * Stops the pending ring for pending messages, e.g. when an
     * incoming call needs the ringer turned off.
     */
    public static void stopCurrentPendingRing() {
        // Clears only the message bit; if a missed-call, system-alert or alarm reason is still
        // set, the reminder keeps ringing.
        stopPendingRing(FLAG_PENDING_MESSAGE);
    }

    private final void internalStartPendingRing(int reason) {
        // ORing makes a repeated start of the same reason a no-op for the mask.
        m_pendingFlags |= reason;
        // Only the first reason arms the timer; later reasons do not push the next ring back. With
        // a 600 s interval, a second reason added at 300 s still rings at 600 s.
        if (!m_pendingMessageAlarmActive) {
            int after = Preferences.
                                    getIntValue("PENDINGRINGSECONDS", 10 * 60);

            m_pendingMessageAlarmActive = true;
            m_pendingMessageAlarm.resetWake(after);
        }
    }

    private final void internalStopPendingRing(int reason) {
        // Clearing a reason that was never set is harmless. The ring stops only once every bit is
        // cleared.
        m_pendingFlags &= ~reason;
        if (m_pendingFlags == 0 && m_pendingMessageAlarmActive) {
            m_pendingMessageAlarmActive = false;
            // Deactivates the alarm and stops the current tone, but m_currPendingRing keeps its
            // reference, so a later reminder calls stop on it again before playing.
            m_pendingMessageAlarm.deactivate();
            if (m_currPendingRing != null) {
                Meta.stop(m_currPendingRing);
            }
        }
    }

    //
    //  notification stuff
    //
    public static void notify(RingToneObject ringObj, boolean loop) {
        // Plays the object's own id and filter, passing -1 for both playback and volume, with no
        // check that ringObj is non-null.
        notify(ringObj.mID, ringObj.mFilter, -1, loop, -1);
    }

    private static final void notify(int notID, int filter,
            int playback,
            boolean loop,
            int volume) {
        // Unlike stopNotify, nothing plays before initialize().
        if (sInstance != null) {
            Meta.setLoop(notID, loop);
            Meta.play(notID, volume, filter, playback, false);
        }
    }

    public static void stopNotify(RingToneObject ringObj) {
        stopNotify(ringObj.mID);
    }

    public static void stopNotify(int notID) {
        Meta.stop(notID);
    }

    public static void playNotifySound() {
        // Same path as playErrorSound; only the beep id differs, and both use filter 7 with
        // looping off.
        notify(Meta.BEEP_COMMAND_ACCEPTED, 7,
                -1, false,
                -1);
    }

    public static void playErrorSound() {
        notify(Meta.BEEP_COMMAND_REJECTED, 7, -1, false,
                -1);
    }

    /**
     * Adds a MarqueeAlert to the title bar and wakes up the notification
     * thread so it gets shown. If the screen saver is up, the key guard is
     * entered so the alert can be seen.
     */
    public static void marqueeAlertNotify(MarqueeAlert alert) {
        // Any exception is swallowed, so a failure here never reaches the caller and the alert may
        // simply not appear.
        try {
            // Need to add the alert as first step
            TitleBar.getInstance().addMarqueeAlert(alert);

            // Now do the marquee showing...
            synchronized (mNotifyLock) {
                // Wakes the run() loop so TitleBar.idle() is called at once instead of after the
                // current wait expires.
                mNotifyLock.notify();
            }

            // If we are in screen saver mode, then
            // we need to be able to show the alert
            if (SystemLockManager.inScreenSaver()) {
                // Leaving the screen saver for the key guard lets the marquee become visible.
                SystemLockManager.enterKeyGuardFromNotificationManager();
            }

        } catch (Exception e) {
        }
    }

    public static void marqueeAlertRemove(MarqueeAlert alert) {
        TitleBar.getInstance().removeMarqueeAlert(alert);
    }

    //
    //  System Alert stuff
    //
    static void systemAlertNotify(DialogWindow alert) {
        // Generic alerts are made pending by default, so they arm the reminder ring.
        systemAlertNotify(alert, true);
    }

    static void systemAlertNotify(DialogWindow alert, boolean makePending) {
        // Requires initialize() to have run. The pending reason is set only after postAlert
        // returns, so an alert whose posting throws never arms the ring.
        sInstance.postAlert(alert, TYPE_GENERIC);
        if (makePending) {
            sInstance.internalStartPendingRing(FLAG_PENDING_SYSTEM_ALERT);
        }
    }
    //
    // Phone Call stuff
    //
    static void incomingPhoneCallNotify(DialogWindow alert) {
        // Incoming calls arm no pending reason.
        sInstance.postAlert(alert, TYPE_PHONE);
    }

    static void missedPhoneCallNotify(DialogWindow alert, boolean makePending) {
        sInstance.postAlert(alert, TYPE_MISSED_PHONE);
        if (makePending) {
            sInstance.internalStartPendingRing(FLAG_PENDING_MISSED_CALL_ALERT);
        }
    }

    static void systemAlarmNotify(DialogWindow alert, boolean makePending) {
        sInstance.postAlert(alert, TYPE_ALARM);
        if (makePending) {
            sInstance.internalStartPendingRing(FLAG_PENDING_SYSTEM_ALARM);
        }
    }

    static void systemControlNotify(DialogWindow alert) {
        sInstance.postAlert(alert, TYPE_CONTROL);
    }

    static void systemPersistentControlNotify(DialogWindow alert) {
        sInstance.postAlert(alert, TYPE_PERSISTENT_CONTROL);
    }

    /**
     * Passes hideWindow = true, so the dialog is also hidden. onDialogWindowHide passes false
     * because the window is already hiding.
     */
    static void removeSystemAlert(DialogWindow alert) {
        sInstance.internalRemoveAlert(alert, true);
    }

    public static void updateSleepModeInfo(DialogWindow alert) {
        // Alerts with no AlertDialogInfo, such as ones never posted or already removed, are
        // ignored.
        AlertDialogInfo dlg = AlertDialogInfo.infoForAlert(alert);

        if (dlg == null) {
            return;
        }

        // Refreshes the stored title or sleep message before the key guard copy is rebuilt from
        // it.
        dlg.updateInfo(alert);

        // Need to post an event for updating sleep mode info
        sInstance.updateKeyGuardScreenAlert();
    }

    static void onDialogWindowHide(DialogWindow alert) {
        sInstance.internalRemoveAlert(alert, false);
    }


    /**
     * Search order is alarms, then system alerts, then the digest, then persistent controls,
     * newest first within each list. Phone alerts are never checked. The first entry with a
     * non-empty sleep message wins.
     */
    private final AlertDialogInfo getSleepModeAlertInfo() {
        AlertDialogInfo dlgs[] = new AlertDialogInfo[1];
        int idx;

        synchronized (mSystemAlarmList) {
            // idx-- > 0 visits size-1 down to 0, and an empty list skips the loop. For three
            // alarms it checks indexes 2, 1, 0.
            for (idx = mSystemAlarmList.size(); idx-- > 0;) {
                dlgs[0] = (AlertDialogInfo) mSystemAlarmList.elementAt(idx);
                if (dlgs[0].mSleepMessage != null &&
                        !dlgs[0].mSleepMessage.equals("")) {

                    return dlgs[0];
                }
            }
        }

        synchronized (mSystemAlertList) {
            for (idx = mSystemAlertList.size(); idx-- > 0;) {
                dlgs[0] = (AlertDialogInfo) mSystemAlertList.elementAt(idx);
                if (dlgs[0].mSleepMessage != null &&
                        !dlgs[0].mSleepMessage.equals("")) {

                    return dlgs[0];
                }
            }
        }

        synchronized (mAlertDigestList) {
            for (idx = mAlertDigestList.size(); idx-- > 0;) {
                dlgs[0] = (AlertDialogInfo) mAlertDigestList.elementAt(idx);
                if (dlgs[0].mSleepMessage != null &&
                        !dlgs[0].mSleepMessage.equals("")) {

                    return dlgs[0];
                }
            }
        }

        synchronized (mPersistentControlList) {
            for (idx = mPersistentControlList.size(); idx-- > 0;) {
                dlgs[0] =
 (AlertDialogInfo) mPersistentControlList.elementAt(idx);
                if (dlgs[0].mSleepMessage != null &&
                        !dlgs[0].mSleepMessage.equals("")) {

                    return dlgs[0];
                }
            }
        }
        return null;
    }

    private final void updateKeyGuardScreenAlert() {
        // With no qualifying alert, the key guard's alert is removed instead of being left stale.
        AlertDialogInfo dlg = getSleepModeAlertInfo();

        if (dlg != null) {
            SystemLockManager.updateAlert(dlg.mTitle, dlg.mSleepMessage,
                                          dlg.mBitmap, dlg.mStyle);
        } else {
            SystemLockManager.removeAlert();
        }
    }

    private final void postAlert(DialogWindow alert, int type) {
        // Set only for phone alerts, which cancel an in-progress INSF service login before
        // showing.
        boolean cancelINSFLogin = false;
        Vector alertList = null;

        switch (type) {
        case TYPE_GENERIC:
        case TYPE_CONTROL:
            alertList = mSystemAlertList;
            break;
        case TYPE_ALARM:
            alertList = mSystemAlarmList;

            break;
        case TYPE_PHONE:
            // phone is a special case since we only allow one phone alert at a time
            alertList = mSystemPhoneAlerts;
            cancelINSFLogin = true;
            break;
        case TYPE_MISSED_PHONE:
            alertList = mAlertDigestList;
            break;
        case TYPE_PERSISTENT_CONTROL:
            alertList = mPersistentControlList;
            break;
        default:
            throw new UIException("NotificationManager: invalid type");
        }

        // Created before the try so the catch block can discard it if any later step throws.
        AlertDialogInfo dlg = new AlertDialogInfo(alert);

        try {
            // cancel INSF login if there is one
            if (cancelINSFLogin) Authentication.cancelServiceLoginIfInINSF();

            // Turns the dialog into a system window before it can be shown by the run() loop.
            WindowManager.makeSystem(alert);

            // in the simulator, we need to inject wakeup event before posting
            if (Config.hasOption("simulator") && SystemLockManager.inSystemLock()
                    == true) {
                Hardware.wakeupFromSleep();
            }

            // Phone and alarm alerts switch the key guard or screen saver to their own screens.
            if (type == TYPE_PHONE) {
                if (SystemLockManager.inKeyGuardOrScreenSaver()) {
                    SystemLockManager.showIncomingCall();
                }
            } else if (type == TYPE_ALARM) {
                if (SystemLockManager.inKeyGuardOrScreenSaver()) {
                    SystemLockManager.showEventAlert();
                }
            }

            // Control alerts are queued without turning on the backlight.
            if (type != TYPE_CONTROL) {
                SysApp.autoActivateBacklight();
            }

            // Adding under mNotifyLock means the add happens either before run() scans the lists
            // or while it is waiting, and the notify then wakes it, so no wakeup is lost.
            synchronized (mNotifyLock) {
                synchronized (alertList) {
                    alertList.addElement(dlg);
                }
                mNotifyLock.notify();
            }

            // show the alert in screensaver mode
            updateKeyGuardScreenAlert();

        } catch (RuntimeException x) {
            // Rollback: removal matches by identity, so it is a no-op if the failure happened
            // before the add. The exception is then rethrown to the caller.
            dlg.discardInfo();
            synchronized (alertList) {
                VectorUtils.eqRemoveElement(alertList, dlg);
            }
            throw x;
        }
    }

    /**
     * Each list is checked under its own lock, one after another, so the answer is not atomic
     * across lists. It is false when the dialog has no info object.
     */
    public static boolean isPosted(DialogWindow alert) {
        boolean ret = false;
        AlertDialogInfo dlg = AlertDialogInfo.infoForAlert(alert);

        if (dlg != null) {
            ret =
 (checkPresence(sInstance.mSystemPhoneAlerts, dlg)
 ||
                    checkPresence(sInstance.mSystemAlertList, dlg) ||
                    checkPresence(sInstance.mSystemAlarmList, dlg) ||
                    checkPresence(sInstance.mAlertDigestList, dlg) ||
                    checkPresence(sInstance.mPersistentControlList, dlg));
        }
        return ret;
    }

    private final void internalRemoveAlert(DialogWindow alert,
            boolean hideWindow) {
        // Returns early for dialogs that were never posted or were already removed.
        AlertDialogInfo dlg = AlertDialogInfo.infoForAlert(alert);

        if (dlg == null) {
            return;
        }

        // discard dialogwindow info prior to having a dialog event
        dlg.discardInfo();

        boolean removedAlert = false;

        // The || chain short-circuits, so only the first list holding the info loses it, checked
        // in phone, alert, alarm, digest, persistent order.
        removedAlert =
 (((removeCheckPresence(mSystemPhoneAlerts, dlg)) ||
                (removeCheckPresence(mSystemAlertList, dlg))
                || (removeCheckPresence(mSystemAlarmList, dlg)) ||
                (removeCheckPresence(mAlertDigestList, dlg)) ||
                (removeCheckPresence(mPersistentControlList, dlg))) ||
                removedAlert);

        // Wakes run() so the next alert in priority can be shown in place of the removed one.
        synchronized (mNotifyLock) {
            mNotifyLock.notify();
        }

        // remove the sleepmode alert - if any
        updateKeyGuardScreenAlert();

        // hide the dialog
        if (hideWindow) dlg.hideDialog();

        // Each list that is now empty clears its own pending reason. The phone and persistent
        // lists have no reason, and the message bit is left alone.
        synchronized (mAlertDigestList) {
            if (mAlertDigestList.size() == 0) {
                sInstance.internalStopPendingRing(FLAG_PENDING_MISSED_CALL_ALERT);
            }
        }
        synchronized (mSystemAlertList) {
            if (mSystemAlertList.size() == 0) {
                sInstance.internalStopPendingRing(FLAG_PENDING_SYSTEM_ALERT);
            }
        }
        synchronized (mSystemAlarmList) {
            if (mSystemAlarmList.size() == 0) {
                sInstance.internalStopPendingRing(FLAG_PENDING_SYSTEM_ALARM);
            }
        }
    }

    public static boolean hasActiveAlarm() {
        // Reads the size without the list lock and requires initialize() to have run.
        return sInstance.mSystemAlarmList.size() > 0;
    }

    /**
     * Forces one more pass of the run() loop without changing any list.
     */
    public static void refreshAlert() {
        synchronized (mNotifyLock) {
            mNotifyLock.notify();
        }
    }

    //
    //  notification code
    //
    static void run() {
        // Each pass of the loop below shows at most one phone alert, then at most one alarm, then
        // system alerts, then the oldest digest entry, then persistent controls. Each level is
        // shown only when no higher one is, and the rest are hidden.
        boolean phoneAlertShown;
        boolean systemAlertsShown;
        boolean alarmShown;
        boolean digestShown;
        int timeoutMillis;
        int numAlerts;
        int i;

        // Never returns. Exceptions are caught per pass at the bottom, so one bad dialog does not
        // end the loop.
        while (true) {
            try {
                phoneAlertShown = false;
                alarmShown = false;
                systemAlertsShown = false;

                // The whole scan runs under mNotifyLock. The wait at the end releases it, which
                // lets posters add alerts and notify.
                synchronized (mNotifyLock) {
                    // go determine which dialog window to show
                    // only show the latest alert
                    AlertDialogInfo dlg = null;

                    synchronized (sInstance.mSystemPhoneAlerts) {
                        // more than one incoming alert ? (probably a bug...)
                        numAlerts = sInstance.mSystemPhoneAlerts.size();

                        // Hides every phone alert except the last; after the loop, i equals
                        // numAlerts-1. With 3 alerts, indexes 0 and 1 are hidden and index 2 is
                        // shown. Hidden ones stay in the list.
                        for (i = 0; i < numAlerts - 1; i++) {
                            dlg =
 (AlertDialogInfo) sInstance.mSystemPhoneAlerts.
                                    elementAt(i);
                            dlg.hideDialog();
                        }
                        if (numAlerts > 0) {
                            dlg =
 (AlertDialogInfo) sInstance.mSystemPhoneAlerts.
                                    elementAt(i);
                            // The mShown check stops the loop from re-showing an already visible
                            // dialog on every pass.
                            if (!dlg.mShown) {
                                dlg.showDialog();
                            }
                            phoneAlertShown = true;
                        }
                    }


                    synchronized (sInstance.mSystemAlarmList) {
                        numAlerts = sInstance.mSystemAlarmList.size();

                        // Older alarms are hidden and appended to the digest as missed. With 3
                        // alarms, indexes 0 and 1 move to the digest and index 2 stays.
                        for (i = 0; i < numAlerts - 1; i++) {
                            dlg =
 (AlertDialogInfo) sInstance.mSystemAlarmList.
                                    elementAt(i);
                            dlg.hideDialog();
                            // add them to alert digest as missed
                            synchronized (sInstance.mAlertDigestList) {
                                sInstance.mAlertDigestList.addElement(dlg);
                            }
                        }
                        if (numAlerts > 0) {
                            dlg =
 (AlertDialogInfo) sInstance.mSystemAlarmList.
                                    elementAt(i);
                            // The newest alarm yields to a phone alert or to disabled system
                            // alerts by being hidden, but it stays queued.
                            if (!phoneAlertShown && SysApp.systemAlertsEnabled
                                        ()) {
                                if (!dlg.mShown) {
                                    dlg.showDialog();
                                }
                                alarmShown = true;
                            } else {
                                dlg.hideDialog();
                            }

                            // keep only the latest alarm in the list; the older
                            // ones were moved to the digest
                            if (numAlerts > 1) {
                                // Rebuilds the list with only the newest alarm; the older ones now
                                // live in the digest.
                                sInstance.mSystemAlarmList.removeAllElements();
                                sInstance.mSystemAlarmList.addElement(dlg);
                            }
                        }
                    }

                    synchronized (sInstance.mSystemAlertList) {
                        numAlerts = sInstance.mSystemAlertList.size();

                        // All system alerts are shown together rather than only the latest, unless
                        // a phone alert or alarm is up.
                        for (i = 0; i < numAlerts; i++) {
                            // Don't show system alert when phone or alarm is up
                            dlg =
 (AlertDialogInfo) sInstance.mSystemAlertList.
                                    elementAt(i);
                            if (!phoneAlertShown && !alarmShown &&
                                    SysApp.systemAlertsEnabled()) {
                                if (!dlg.mShown) {
                                    dlg.showDialog();
                                }
                                systemAlertsShown = true;
                            } else {
                                dlg.hideDialog();
                            }
                        }
                    }


                    digestShown = false;

                    synchronized (sInstance.mAlertDigestList) {
                        numAlerts = sInstance.mAlertDigestList.size();
                        // Only element 0, the oldest digest entry, is shown. Later entries wait
                        // until it is removed.
                        if (numAlerts > 0) {
                            dlg =
 (AlertDialogInfo) sInstance.mAlertDigestList.
                                    elementAt(0);
                            if (!phoneAlertShown && !alarmShown &&
                                    !systemAlertsShown &&
                                    SysApp.systemAlertsEnabled()) {
                                if (!dlg.mShown) {
                                    dlg.showDialog();
                                }
                                digestShown = true;
                            } else {
                                dlg.hideDialog();
                            }
                        }
                    }

                    // Lowest priority: a persistent control appears only when nothing above it is
                    // showing. No flag is set for it.
                    synchronized (sInstance.mPersistentControlList) {
                        numAlerts = sInstance.mPersistentControlList.size();

                        for (i = 0; i < numAlerts; i++) {
                            // Don't show system persistent control alert when phone, alarm, system alert or digest is up
                            dlg =
 (AlertDialogInfo) sInstance.mPersistentControlList.
                                    elementAt(i);
                            if (!phoneAlertShown && !alarmShown &&
                                    !systemAlertsShown && !digestShown &&
                                    SysApp.systemAlertsEnabled()) {
                                if (!dlg.mShown) {
                                    dlg.showDialog();
                                }
                            } else {
                                dlg.hideDialog();
                            }
                        }
                    }

                    // Show what we have and wait some time
                    timeoutMillis = TitleBar.getInstance().idle();
                    // Always check if we are showing a marquee alert
                    if (timeoutMillis == 0 && isMarqueeAlertDisplaying()) {
                        // No Alarm to wait for, just wait the default MarqueeAlert time
                        timeoutMillis = DEFAULT_WAIT_TIME;
                    }

                    // Wait the amount of time allocated if it exists...
                    try {
                        // A timeout of 0 blocks until the next notify on mNotifyLock; a positive
                        // timeout wakes the loop for the title bar's next step.
                        mNotifyLock.wait(timeoutMillis);
                    } catch (InterruptedException e) {
                    }
                }
            } catch (Exception e) {
                // Logs the error and continues with the next pass.
                DEBUG.p("NotifMgr:run: caught " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * We are considered to be showing a MarqueeAlert if the active TitlebarNotifier says so
     */
    public static boolean isMarqueeAlertDisplaying() {
        // False when no notifier has been set yet.
        return (sActiveNotifier != null) ? sActiveNotifier.showingMarqueeAlert() : false;
    }

    //
    // Listener stuff
    //

    // getActiveNotifer() - Get the currently active notifier
    public static TitleBarNotifier getActiveNotifier() { return sActiveNotifier; }
    //
    // setActiveNotifier()
    // Set the active notifier
    //
    public static void setActiveNotifier(TitleBarNotifier notifier) {
        // Get the mutex and do it...
        synchronized(mNotifyLock) {
            // Set the default too if not set
            if (sDefaultNotifier == null) { sDefaultNotifier = notifier; }
            // If there is an active notifier, then move its marquee
            // alerts to the new active...
            if (sActiveNotifier != null) {
                // The old notifier's marquee alerts are moved to the new one so switching
                // notifiers does not lose them. A null result counts as no alerts.
                MarqueeAlert alerts[] = sActiveNotifier.removeAll();
                // Add to new active
                int size = 0;
                if (alerts != null) {size = alerts.length;}

                // The moves happen under mNotifyLock, so run() never sees the alerts half moved.
                for(int i = 0; i < size; i++) {
                    notifier.add(alerts[i]);
                }
            }
            // Finally set the active
            sActiveNotifier = notifier;
        }
    }

    //
    // restoreDefaultNotifier()
    // Make the default notifier the active one again
    //
    public static void restoreDefaultNotifier() { setActiveNotifier(sDefaultNotifier); }

    /**************************************************************************
     *
     * Static Private Helper
     *
     **************************************************************************/
    private static final boolean checkPresence(Vector list, Object obj) {
        // Matching uses VectorUtils.eqIndexOf under the list's own lock, the same lock postAlert
        // and run() use.
        synchronized (list) {
            int ix = VectorUtils.eqIndexOf(list, obj);
            if (ix < 0) {
                return false;
            }
        }
        return true;
    }

    private static final boolean removeCheckPresence(Vector list, Object obj) {
        // Index lookup and removal share one lock hold, so the index cannot go stale in between.
        synchronized (list) {
            int ix = VectorUtils.eqIndexOf(list, obj);
            if (ix < 0) {
                return false;
            }
            list.removeElementAt(ix);
        }
        return true;
    }

    static void debugSystemAlert(String s) {
    }
    //
    //  Pending Icons
    //

    //
    // registerPendingIconListener()
    // Pending icon listener
    //
    static void registerPendingIconListener(Listener listener) {
        // Goes to the same PendingIconManager.registerListener call as
        // registerActivityIconListener.
        PendingIconManager.registerListener(listener);
    }
    //
    // registerPendingIcon()
    // Register a pending icon.
    //
    public static void registerPendingIcon(int whichBar, String iconName, Bitmap icon, Bitmap inChooserIcon) {
        // whichBar is one of the TITLE_BAR_ICON_* values.
        PendingIconManager.registerIcon(whichBar, iconName, icon, inChooserIcon);
    }
    public static void registerPendingIcon(String iconName, Bitmap icon, Bitmap inChooserIcon) {
        // Without a bar argument, the icon goes to the pending bar.
        registerPendingIcon(TITLE_BAR_ICON_PENDING, iconName, icon, inChooserIcon);
    }
    //
    // deregisterAllPendingIcons()
    // Deregister all the icons registered so far
    //
    public static void deregisterAllPendingIcons() {
        PendingIconManager.deregisterAllIcons();
    }
    //
    // setPendingIconVisible()
    // Set a pending icon visible or not
    //
    public static void setPendingIconVisible(int whichBar, String iconName, boolean visible) {
        // Without the flag, mb_deliberate defaults to true; activity icons pass false.
        setPendingIconVisible(whichBar, iconName, visible, true);
    }
    public static void setPendingIconVisible(String iconName, boolean visible) {
        // Defaults to the pending bar and mb_deliberate = true.
        setPendingIconVisible(NotificationManager.TITLE_BAR_ICON_PENDING, iconName, visible, true);
    }
    public static void setPendingIconVisible(int whichBar,  String iconName, boolean visible, boolean mb_deliberate) {
        PendingIconManager.setIconVisible(whichBar, iconName, visible, mb_deliberate);
    }
    public static void setPendingIconVisible(String iconName, boolean visible, boolean mb_deliberate) {
        // Same as above, but the caller chooses mb_deliberate.
        setPendingIconVisible(NotificationManager.TITLE_BAR_ICON_PENDING, iconName, visible, mb_deliberate);
    }
    //
    // getVisiblePendingIcons()
    // Returns an array of pending icons registered and visible/displayable on the titlebar
    //
    public static Bitmap[] getVisiblePendingIcons(int whichBar, boolean forChooser) {
        // The set of icons returned depends on whichBar and on whether the chooser variant is
        // wanted.
        return PendingIconManager.getVisibleIcons(whichBar, forChooser);
    }
    //
    // getPendingIconCycleIndex()
    // Return which index into array to get next
    //
    static int getPendingIconCycleIndex(int whichBar) {
        // Returns PendingIconManager's cycle index for that bar.
        return PendingIconManager.getCycleIndex(whichBar);
    }

    //
    // Proc Icons
    //

    //
    // registerActivityIconListener()
    // Proc icon listener
    //
    static void registerActivityIconListener(Listener listener) {
        PendingIconManager.registerListener(listener);
    }
    //
    // registerActivityIcon()
    // Register a proc icon.
    //
    public static void registerActivityIcon(String iconName, Bitmap icon, Bitmap inChooserIcon) {
        // Activity icons are stored under TITLE_BAR_ICON_ACTIVITY in the same manager as pending
        // icons.
        PendingIconManager.registerIcon(TITLE_BAR_ICON_ACTIVITY, iconName, icon, inChooserIcon);
    }
    //
    // setActivityIconVisible()
    // Set a proc icon visible or not. The icon must have been registered prior to calling this
    // method.
    //
    public static void setActivityIconVisible(String iconName, boolean visible) {
        // Always passes mb_deliberate = false for activity icons.
        PendingIconManager.setIconVisible(TITLE_BAR_ICON_ACTIVITY, iconName, visible, false);
    }
    //
    // getVisibleActivityIcons()
    // Returns an array of activity icons registered and visible/displayable on the titlebar
    //
    public static Bitmap[] getVisibleActivityIcons(boolean forChooser) {
        // Same lookup as getVisiblePendingIcons, fixed to the activity bar.
        return PendingIconManager.getVisibleIcons(TITLE_BAR_ICON_ACTIVITY, forChooser);
    }
    //
    // getActivityIconCycleIndex()
    // Return which index into array to get next
    //
    static int getActivityIconCycleIndex() {
        // Cycle index for the activity bar.
        return PendingIconManager.getCycleIndex(TITLE_BAR_ICON_ACTIVITY);
    }

    //
    // Phone call duration stuff
    //

    // registerPhoneCallDurationListener() - Register for phoneCallDuration Listener
    static void registerPhoneCallDurationListener(Listener listener) {
        // Listeners are appended without a duplicate check, so a listener registered twice gets
        // two events per change.
        synchronized (sPhoneCallLock) {
            sPhoneCallListeners.addElement(listener);
        }
    }
    //
    // phoneCallDurationChanged() - Notify phone call duration changed
    //
    public static void phoneCallDurationChanged(String duration) {
        // The value is stored and the listeners are notified under one lock hold, so a listener
        // reading getPhoneCallDuration sees the new value.
        synchronized (sPhoneCallLock) {
            // Save the value
            sPhoneCallDuration = duration;
            // Notify the listeners
            notifyPhoneCallDurationListeners();
        }
    }
    //
    // getPhoneCallDuration() - Get the phone call duration
    //
    public static String getPhoneCallDuration() {
        synchronized (sPhoneCallLock) {
            // Null until the first phoneCallDurationChanged call.
            return sPhoneCallDuration;
        }
    }
    //
    // notifyPhoneCallDurationListeners() - Notify the call duration listeners
    //
    private static final void notifyPhoneCallDurationListeners() {
        // Re-entering sPhoneCallLock from phoneCallDurationChanged is allowed because Java
        // monitors are reentrant.
        synchronized(sPhoneCallLock) {
            int size = sPhoneCallListeners.size();
            for(int i = 0; i < size; i++) {
                Listener listener = (Listener) sPhoneCallListeners.elementAt(i);
                // The duration string is not passed to the Event constructor; listeners can read
                // it through getPhoneCallDuration.
                Event event = new Event(listener, SystemEventIds.NOTIFICATION_MANAGER_PHONE_CALL_DURATION_CHANGED);
                event.sendToTarget();
            }
        }
    }
}
