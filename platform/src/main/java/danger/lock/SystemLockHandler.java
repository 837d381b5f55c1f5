package danger.lock;

import danger.app.Bundle;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.ui.Screen;

/**
 * Handles the events that SystemLockQueue sends, one message each, to the "system-lock" provider
 * (the system app): it shows and hides the lock windows through their onEnter/onExit, which set
 * SystemLockManager's state, and then marks the event handled so that the queue takes the next.
 * Runs on the provider's thread.
 */
public class SystemLockHandler
{
    /** The lock window on screen, null while the system is not locked. */
    private static BaseSystemLockWindow sWindow;

    private static KeyGuardWindow sKeyGuardWindow;
    private static ScreenSaverWindow sScreenSaverWindow;
    private static DefaultPrivacyUnlockWindow sPrivacyUnlockWindow;
    private static DefaultKeyGuardView sDefaultKeyGuardView;

    /** The application whose resume waits for the privacy unlock, by class name. */
    private static String sHeldBackApp;

    /**
     * Handles the queue's current event, if the message is the one sent for it (a message that
     * arrives after its event timed out is dropped), and marks it handled.
     */
    public static void handleMessage(IPCMessage msg) {
        Event event = SystemLockManager.getCurrentEvent();
        if (event == null || msg.findInt("messageID") != SystemLockQueue.sMessageID) {
            return;
        }
        try {
            handleEvent(event);
        } finally {
            synchronized (event) {
                SystemLockManager.setQueueEventHandled(true);
                event.notifyAll();
            }
        }
    }

    private static void handleEvent(Event event) {
        SystemLockManager.debug("handle event: " + SystemLockManager.getEventString(event));
        switch (event.type) {
            case SystemLockManager.EVENT_ENTER_KEYGUARD:
                if (SystemLockManager.inKeyGuard()) {
                    break;
                }
                // the keyguard starts over an unlocked system only when no window or component
                // holds it off; then the timer starts over
                if (!SystemLockManager.inSystemLock()
                        && (Screen.keyGuardIsBlocked() || SystemLockManager.isKeyGuardConstrained())) {
                    SystemLockManager.resetKeyGuardTimer();
                    break;
                }
                enter(getKeyGuardWindow());
                break;

            case SystemLockManager.EVENT_ENTER_SCREEN_SAVER:
                if (!SystemLockManager.inScreenSaver()) {
                    if (sScreenSaverWindow == null) {
                        sScreenSaverWindow = ScreenSaverWindow.getInstance();
                        sScreenSaverWindow.setCustomView(new DefaultScreenSaverView(
                                sScreenSaverWindow.getWidth(), sScreenSaverWindow.getHeight()));
                    }
                    enter(sScreenSaverWindow);
                }
                break;

            case SystemLockManager.EVENT_ENTER_PRIVACY_UNLOCK:
                if (event.what == SystemLockManager.WHAT_FROM_APPLICATION) {
                    sHeldBackApp = (String) event.argument;
                }
                if (!SystemLockManager.inPrivacyUnlock()) {
                    if (sPrivacyUnlockWindow == null) {
                        sPrivacyUnlockWindow = new DefaultPrivacyUnlockWindow();
                    }
                    enter(sPrivacyUnlockWindow);
                }
                break;

            case SystemLockManager.EVENT_ENTER_SYSTEM_SLEEP:
                if (SystemLockManager.canEnterSystemSleep(true)) {
                    Hardware.enterSleepMode();
                }
                break;

            case SystemLockManager.EVENT_EXIT_SYSTEM_LOCK:
                exit(event);
                break;

            case SystemLockManager.EVENT_UPDATE_KEYGUARD_ALERT:
                // a key guard made later takes the alert when it is made
                if (sKeyGuardWindow != null) {
                    sKeyGuardWindow.updateAlert();
                }
                break;

            case SystemLockManager.EVENT_UPDATE_SELECTED_KEYGUARD_VIEW:
                // a key guard made later selects its view when it is made
                if (sKeyGuardWindow != null) {
                    CustomKeyGuardView view = getSelectedKeyGuardView();
                    if (sKeyGuardWindow.mCustomView != view) {
                        sKeyGuardWindow.setCustomView(view);
                    }
                }
                break;
        }
    }

    /**
     * Leaves the lock window on screen, if any, and enters the given one.
     */
    private static void enter(BaseSystemLockWindow window) {
        if (sWindow != null) {
            sWindow.onExit();
            sWindow.hide();
        }
        sWindow = window;
        window.show();
        window.onEnter();
    }

    /**
     * Leaves the system lock. In the privacy unlock only the unlock itself leaves it: an exit
     * queued behind a privacy unlock (an incoming call with security on) waits for the passcode.
     * The exit event that was set is sent once the lock is left.
     */
    private static void exit(Event event) {
        if (!SystemLockManager.inSystemLock()) {
            return;
        }
        if (SystemLockManager.inPrivacyUnlock()
                && event.what != SystemLockManager.WHAT_FROM_PRIVACY_UNLOCK
                && event.what != SystemLockManager.WHAT_FROM_DEBUG) {
            return;
        }
        if (sWindow != null) {
            sWindow.onExit();
            sWindow.hide();
            sWindow = null;
        }
        SystemLockManager.clearSystemLockFlags();

        Event exitEvent = SystemLockManager.getExitEvent();
        if (exitEvent != null) {
            SystemLockManager.setExitEvent(null);
            exitEvent.sendToTarget();
        }

        // the application whose resume the lock held back comes up
        String heldBackApp = (event.what == SystemLockManager.WHAT_FROM_APPLICATION)
                ? (String) event.argument : sHeldBackApp;
        sHeldBackApp = null;
        Bundle bundle = null;
        if (heldBackApp != null) {
            bundle = Bundle.findByClassName(heldBackApp);
        } else if (event.what == SystemLockManager.WHAT_FROM_KEY_PRESS) {
            // a key typed in the keyguard goes on to the phone
            bundle = Registrar.getPhoneBundle();
        }
        if (bundle != null) {
            Registrar.bringToForeground(bundle);
        }
    }

    private static KeyGuardWindow getKeyGuardWindow() {
        if (sKeyGuardWindow == null) {
            sKeyGuardWindow = KeyGuardWindow.getInstance();
            sKeyGuardWindow.setCustomView(getSelectedKeyGuardView());
            sKeyGuardWindow.updateAlert();
        }
        return sKeyGuardWindow;
    }

    /**
     * The registered view that the KGCW preference names, else the keyguard's own.
     */
    private static CustomKeyGuardView getSelectedKeyGuardView() {
        String className = Preferences.getStringValue(Preferences.KEY_GUARD_CUSTOM_WINDOW);
        CustomKeyGuardView view = (className == null) ? null
                : SystemLockManager.getKeyGuardView(className);
        if (view == null) {
            if (sDefaultKeyGuardView == null) {
                sDefaultKeyGuardView = new DefaultKeyGuardView(Screen.getWidth(), Screen.getHeight());
            }
            view = sDefaultKeyGuardView;
        }
        return view;
    }
}
