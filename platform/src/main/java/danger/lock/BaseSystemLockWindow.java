package danger.lock;

import danger.ui.ScreenWindow;

/**
 * Base for every system lock window. It blocks floating controls and the chooser, holds at most
 * one custom view and passes onEnter/onExit to it.
 */
public abstract class BaseSystemLockWindow extends ScreenWindow
{
    /*
     * System lock windows block resources.
     */
    public final boolean blocksFloatingControls() {
        return true;
    }

    public final boolean blocksChooser() {
        return true;
    }

    /**
     * This replaces the CustomSystemLockView and places the new view at the
     * top left corner of the window.
     *
     * @param customView the CustomSystemLockView subclass.
     */
    public void setCustomView(CustomSystemLockView customView) {
        // The old view is hidden and removed before the new one is added, so only one custom view
        // is ever a child.
        if (mCustomView != null) {
            mCustomView.hide();
            removeChild(mCustomView);
        }
        addChildAt(customView, 0);
        customView.setPosition(0, 0);
        customView.show();
        mCustomView = customView;
    }

    protected CustomSystemLockView mCustomView;

    /**
     * Called when this window has entered the current display state.
     */
    public void onEnter()
    {
        debug("enter");

        if (mCustomView != null) mCustomView.onEnter();
    }

    /**
     * Called when this window is going away from the current display state.
     */
    public void onExit()
    {
        debug("exit");

        if (mCustomView != null) mCustomView.onExit();

        // Update the system lock state in the manager.
        SystemLockManager.setInSystemLock();
    }

    /** 
     * Log a debug message by prefixing it with the name of the class.
     * @param s the debug string to show
     */
    public void debug(String s) {
        SystemLockManager.debug(getClass().getName() + ": " + s);
    }
}
