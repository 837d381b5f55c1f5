package danger.ui;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.app.SystemEventIds;

/**
 * Receives the title bar's events on the title bar's own dispatcher thread.
 * When the title bar is marked unresponsive the window manager sends it an
 * "unresponsive" event; the event only arrives once the title thread runs
 * again, so receiving it means the title bar responds again.
 */
class TitleListener extends Listener {
    TitleListener(Dispatcher inDispatcher) {
        super(inDispatcher);
    }

    public boolean receiveEvent(Event e) {
        if (e.type == SystemEventIds.APPLICATION_NO_LONGER_UNRESPONSIVE) { // unresponsive
            WindowManager.titleBarNoLongerUnresponsive();
            return true;
        }
        return super.receiveEvent(e);
    }
}
