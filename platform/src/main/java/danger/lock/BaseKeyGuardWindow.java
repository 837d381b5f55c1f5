package danger.lock;

import danger.app.Event;
import danger.app.EventType;
import danger.audio.Profile;
import danger.audio.ProfileGallery;
import danger.system.KeyboardManager;
import danger.system.Security;
import danger.system.SysApp;
import danger.system.Sysctl;

/**
 * Shared base for the keyguard and screen saver windows. It is always full screen and blocks
 * keyguard timers. It turns any non-widget key, or a menu/back chord, into a call to
 * handleExitRequest(), which each subclass defines.
 */
abstract class BaseKeyGuardWindow extends BaseSystemLockWindow
{
    /**
     * Keyguard windows are always full screen, so this does nothing.
     *
     *@param inFullScreen ignored.
     */
    public final void setFullScreen(boolean inFullScreen) {
    }

    /** 
     * The keyguard window, unlock window and screen saver window to
     * block keyguard timers if they're active. */
    public final boolean blocksKeyGuard() {
        return true;
    }
    
    public boolean receiveEvent(Event e) {
        switch (e.type) {
        case EventType.EVENT_HINGE_CHANGED:
            switch (e.what) {
            // Only WHAT_HINGE_OPENED counts as an exit request. Other values of that type fall
            // through to the superclass.
            case EventType.WHAT_HINGE_OPENED:
                handleExitRequest();
                return true;
            }
            break;
        }
        return super.receiveEvent(e);
    }

    /**
     * We need to use raw key up/down events to detect the "unlocking keys",
     * which are any key up or down events.  Although the handler for this
     * is 'raw', we interpret the key as a character as well.
     */

    public boolean eventRawKeyUp(int rawKey, Event e) {
        //
        // Eat all raw key up events that are not widgets.  Without security
        // the key is shown in the phone; with security an exit is requested.
        //
        if (!KeyboardManager.isWidget(rawKey)) {
            debug("request exit system lock: key press");

            // Without security, a key press goes to the phone (as the translated character) and
            // does not unlock.
            if (!Security.isSecurityEnabled()) {
                int key = KeyboardManager.translateKey(rawKey, 0, KeyboardManager.OVERLAY_PHONECHOP);
                char chr = (char) key;
                debug("key: " + chr);

                SystemLockManager.showNumberInPhone(key);
                return true;
            }

            handleExitRequest();

            return true;
        }
        return super.eventRawKeyUp(rawKey, e);
    }

    /**
     * Number of power button presses since the last release.
     */

    private int mButtonDowns;

    public boolean eventWidgetUp(int widget, Event e) {
        switch(widget) {
          case -18:
            /* Revert back to full-off on release. */
            SysApp.deactivateBacklight();
            // Resetting here makes mButtonDowns count only the down events since the last release.
            mButtonDowns = 0;
            return true;
        }
        return super.eventWidgetUp(widget, e);
    }

    public boolean eventWidgetDown(int widget, Event e) {
        switch(widget) {
            case -18:
                mButtonDowns++;
                // Downs 1 to 22 force the backlight on. The 23rd and later turn it off until a
                // release resets the count.
                if (mButtonDowns < 23) {
                    SysApp.activateBacklightForced();
                } else {
                    /* Force back into full stop from the 23rd press on. */
                    SysApp.deactivateBacklight();
                }
                return true;
            case EventType.DEVICE_BUTTON_MENU:
                //
                // Menu and back held together exit the system lock.
                // 
                if (e.modifierIsActive(EventType.EVENT_MODIFIER_BACK_BUTTON)) {
                    debug("request exit system lock: menu-back");
                    handleExitRequest();
                    return true;
                }
                break;
            case EventType.DEVICE_BUTTON_BACK:
                //
                // Back and menu held together exit the system lock.
                // 
                if (e.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON)) {
                    debug("request exit system lock: back-menu");
                    handleExitRequest();
                    return true;
                }
                break;
        }
        return super.eventWidgetDown(widget, e);
    }

    /**
     * Shortcut consumption is ignored in system lock windows.
     */
    protected final void onShortcutConsumed(char key, boolean onShift) {
    }

    /**
     * Unimplemented in the superclass, this should be called when the user
     * has given a proper exit request (such as with the three finger salute
     * or any other key) after it has been verified.  Each subclass will have
     * to determine which code to run since the system lock managers have
     * diverging behavior when leaving.
     */
    public abstract void handleExitRequest();

    /**
     * Sets up timers, backlight, alerts and key clicks when the window is entered.
     */
    public void onEnter() {
        super.onEnter();

        // Stop the keyguard timer and restart the system sleep timer while
        // the window is up.
        SystemLockManager.stopKeyGuardTimer();
        SystemLockManager.resetSystemSleepTimer();
        SysApp.disableBacklight();
        SysApp.deactivateBacklight();

        SysApp.disableSystemAlerts();

        // The old setting is saved for onExit. Clicks are muted only if the value was 1.
        mKeyclickPrev = Sysctl.getLong("drivers.audio_codec.keyclick");
        if (mKeyclickPrev == 1) {
            Sysctl.setLong("drivers.audio_codec.keyclick", 0);
        }
    }

    /**
     * When we leave the keyguard, we restart the keyguard timer and stop the
     * system sleep timer. 
     */
    public void onExit() {
        super.onExit();
        SystemLockManager.resetKeyGuardTimer();
        SystemLockManager.stopSystemSleepTimer();
        SysApp.enableBacklight();

        SysApp.enableSystemAlerts();

        // Restore state of key clicks.  If drivers.audio_codec.keyclick
        // was one and the current profile's trackball volume isn't zero,
        // then set it back to one.
        Profile profile = ProfileGallery.getCurrent();
        int trackballVolume = profile.getTrackballVolume();
        if (mKeyclickPrev == 1 && trackballVolume != 0) {
            Sysctl.setLong("drivers.audio_codec.keyclick", 1);
        }
    }

    private long mKeyclickPrev;

    public BaseKeyGuardWindow() {
        // Calls the superclass because this class's setFullScreen is a final no-op.
        super.setFullScreen(true);
        dropOrphanedEvents(false);
    }

}
