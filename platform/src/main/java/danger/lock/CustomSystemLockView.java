package danger.lock;

import danger.app.Application;
import danger.app.ResourceDatabase;
import danger.ui.Container;

/**
 * <p>This class is used to create custom views for use with the system lock
 * window framework.  Subclasses should handle any user interaction and
 * layout functionality as desired.
 */

abstract class CustomSystemLockView extends Container {
    /**
     * Returns the resources of the application that was current when the view was built, not when
     * this is called.
     */
    public final ResourceDatabase getResources() {
        return mResourceDB;
    }

    private ResourceDatabase mResourceDB;

    /**
     * This view cannot resize.  The size should be set only at
     * construction time.  Does nothing.
     *@param inWidth the width, ignored.
     *@param inHeight the height, ignored.
     */
    public final void setSize(int inWidth, int inHeight) {
    }

    /**
     * Width and height changes are ignored like setSize, so the size given to the constructor
     * stays fixed.
     */
    public final void setWidth(int inWidth) {
    }

    public final void setHeight(int inHeight) {
    }

    /**
     * This view does not accept the focus.  Does nothing.
     *
     * @param accept ignored.
     */

    public final void setAcceptFocus(boolean accept) {
    }

    /**
     * Called when the window is being entered.  Does nothing.
     */

    public void onEnter() {
    }

    /**
     * Called when the window is being exited.  Does nothing.
     */

    public void onExit() {
    }

    /** 
     * Log a debug message by prefixing it with the name of the class.
     *
     * @param s the debug string to show
     */
    public void debug(String s) {
        SystemLockManager.debug(getClass().getName() + ": " + s);
    }

    /**
     * Forwarding constructor from Container.  The size cannot be changed
     * afterwards.
     *
     *@param x the X position of the view
     *@param y the Y position of the view
     *@param width the width of the view.
     *@param height the height of the view.
     */

    public CustomSystemLockView(int x, int y, int width, int height) {
        super(x, y, width, height);
        // Captured once here; later changes of the current application do not affect it.
        mResourceDB = Application.getCurrentApp().getResources();

        // Calls the superclass because this class's setAcceptFocus is a final no-op, so the view
        // never takes focus.
        super.setAcceptFocus(false);
    }
}
