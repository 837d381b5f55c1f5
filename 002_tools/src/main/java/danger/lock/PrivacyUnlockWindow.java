/*
 * Lock window that is not full screen and reports that it does not block the key guard; entering
 * it marks the lock manager as in privacy unlock, restarts the key guard timer and lets the
 * backlight come on automatically.
 */
package danger.lock;

import danger.system.LightManager;

public abstract class PrivacyUnlockWindow
    extends BaseSystemLockWindow
{
    protected PrivacyUnlockWindow()
    {
        super.setFullScreen( false );
    }

    public final void setFullScreen( boolean isFullScreen )
    {
    }

    public final boolean blocksKeyGuard()
    {
        return false;
    }

    public void onEnter()
    {
        super.onEnter();

        SystemLockManager.setInPrivacyUnlock();
        SystemLockManager.resetKeyGuardTimer();

        LightManager.autoActivateBacklight();

    }
}
