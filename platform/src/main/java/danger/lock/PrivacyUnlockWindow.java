package danger.lock;

import danger.system.SysApp;

/**
 * Base for windows that verify the user. They are never full screen and do not block keyguard
 * timers; the keyguard timer is restarted on enter.
 */
public abstract class PrivacyUnlockWindow extends BaseSystemLockWindow
{
    /**
     * Privacy unlock windows are never full screen, so this does nothing.
     *
     *@param inFullScreen ignored.
     */
    public final void setFullScreen(boolean inFullScreen) {
    }

    /** 
     * The keyguard window, unlock window and screen saver window to
     * block keyguard timers if they're active. */
    public final boolean blocksKeyGuard() {
        return false;
    }
    
    /**
     * Mark the privacy unlock as active when this window is entered.
     */
    public void onEnter()
    {
        super.onEnter();
        SystemLockManager.setInPrivacyUnlock();

        // Restart the keyguard timer while the window is up.
        SystemLockManager.resetKeyGuardTimer();
        SysApp.autoActivateBacklight();
    }

    protected PrivacyUnlockWindow()
    {
        // Calls the superclass because this class's setFullScreen is a final no-op.
        super.setFullScreen(false);
    }
}
