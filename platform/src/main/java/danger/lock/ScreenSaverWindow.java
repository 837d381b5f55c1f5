package danger.lock;

import danger.app.Event;
import danger.app.EventType;
import danger.system.Hardware;
import danger.system.Security;
import danger.system.Sysctl;

/**
 * Singleton screen saver window. Most presses lead to the keyguard first instead of leaving the
 * lock.
 */
public class ScreenSaverWindow extends BaseKeyGuardWindow
{
    public static ScreenSaverWindow getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenSaverWindow();
        }
        return sInstance;
    }

    /**
     * DEVICE_NAVIGATION is swallowed while the screen saver is up; navigation
     * widgets and the power button switch to the keyguard.
     */
    public boolean eventWidgetDown(int inWidget, Event e) {
        switch (inWidget) {
            case EventType.DEVICE_NAVIGATION:
                // Consumed here, so the base class never sees it.
                return true;

            case EventType.DEVICE_BUTTON_CANCEL:
            case EventType.DEVICE_BUTTON_DONE:
            case EventType.DEVICE_BUTTON_JUMP:
            case EventType.DEVICE_BUTTON_MENU:
            case EventType.DEVICE_BUTTON_BACK:
                // Uses break, not return: after the switch, the press still reaches the base
                // class, where the menu/back chords can also request an exit.
                SystemLockManager.enterKeyGuardFromScreenSaver();
                break;
            case -18:
                // The power button switches to the keyguard and is consumed only when
                // drivers.lcd.power is not 1. Otherwise the base class treats it as a backlight
                // press.
                if (Sysctl.getLong("drivers.lcd.power") != 1) {
                    SystemLockManager.enterKeyGuardFromScreenSaver();
                    return true;
                }
                break;
        }
        return super.eventWidgetDown(inWidget, e);
    }

    public void handleExitRequest() {
        if (Security.isSecurityEnabled()) {
            SystemLockManager.enterPrivacyUnlockFromScreenSaver();
        } else {
            SystemLockManager.exitSystemLockFromScreenSaver();
        }
    }

    public void onEnter() {
        super.onEnter();

        SystemLockManager.setInScreenSaver();

        //
        // Disable phone polling while the screen saver is up.
        //
        Hardware.getPhoneInterface().setPollDisabled(true);
    }

    public void onExit() {
        super.onExit();

        Hardware.getPhoneInterface().setPollDisabled(false);
    }
    
    private static ScreenSaverWindow sInstance;

    private ScreenSaverWindow() {
    }
}
