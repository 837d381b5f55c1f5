package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.Timer;

/**
 * Shared helper that shows the owner's tooltip once its 2 second timer
 * expires.
 */

public class ToolTipHandler extends Listener {
    private Timer mToolTipTimer;
    private ToolTipOwner mOwner;

    /**
     * The first call creates and starts a 2000 ms timer; later calls push its expiry 2000 ms
     * further out.
     */
    public void resetTimer() {
        if (mToolTipTimer == null) {
            mToolTipTimer = new Timer(2000, false, this);
            mToolTipTimer.start();
        } else {
            mToolTipTimer.resetDelay(2000);
        }
    }

    public void stopTimer() {
        // Does nothing until resetTimer() has created the timer.
        if (mToolTipTimer != null) {
            mToolTipTimer.stop();
        }
    }

    /* If the ToolTipWindow is parented to the specified window, hide it(!). */
    static final void hideToolTipForWindow(Window window) {
        final Window tipWin = WindowManager.getFrontWindow(WindowManager.SYSAPP);
        if (tipWin instanceof ToolTipWindow) {
            // this may or may not hide the tip.
            ((ToolTipWindow)tipWin).hideIfParentWindow(window);
        }
    }

    /**
     * Every event counts as handled, and only expiry of the timer shows the owner's tooltip.
     * mOwner must be non-null by then.
     */
    public boolean receiveEvent(Event e) {
        if (e.type == EventType.EVENT_TIMER) {
            // tooltip timer expired
            mOwner.showToolTip();
        }
        return true;
    }

    public ToolTipHandler(ToolTipOwner owner) {
        mOwner = owner;
    }
}
