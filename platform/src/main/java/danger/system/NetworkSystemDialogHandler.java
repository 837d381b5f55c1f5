package danger.system;

import danger.app.Event;
import danger.app.Listener;
import danger.ui.AlertWindow;
import danger.ui.DialogWindow;

/**
 * Shows a dialog that the service sent (SystemDialogFromNetwork): an alert with its title and
 * text and an OK button, plus a button named by the details title that opens a second alert with
 * the details, when there are any. A dialog whose expiration time (system date, in seconds) has
 * passed is not shown; otherwise it dismisses itself at that time. An expiration time of 0
 * never expires.
 */
final class NetworkSystemDialogHandler extends Listener
{
    private static final int EVENT_OK = 1;
    private static final int EVENT_DETAILS = 2;

    /** Button flags: the default button, labelled OK. */
    private static final int FLAGS_OK = 0x1 | 0x4;

    private final SystemDialogFromNetwork mInfo;
    private AlertWindow mAlert;

    NetworkSystemDialogHandler(SystemDialogFromNetwork info)
    {
        mInfo = info;
    }

    /** Milliseconds until the dialog expires; 0 when it never does, negative once it has. */
    private final int msLeft()
    {
        int expiration = mInfo.getExpirationTime();
        if (expiration == 0)
            return 0;
        long left = (long)(expiration - Hardware.getDate()) * 1000;
        return left > 0 ? (int)Math.min(left, Integer.MAX_VALUE) : -1;
    }

    void show()
    {
        int left = msLeft();
        if (left < 0)
            return;
        mAlert = new AlertWindow(mInfo.getTitle(), mInfo.getText());
        mAlert.setListener(this);
        mAlert.addFrameButton(DialogWindow.BOTTOM_POSITION1, (String)null, FLAGS_OK,
                              EVENT_OK, 0, null, (char)0);
        if (mInfo.hasMoreDetails()) {
            mAlert.addFrameButton(DialogWindow.BOTTOM_POSITION2, mInfo.getDetailsTitle(), 0,
                                  EVENT_DETAILS, 0, null, (char)0);
        }
        if (left > 0)
            mAlert.setAutoDismiss(left, null);
        mAlert.show();
    }

    public boolean receiveEvent(Event e)
    {
        switch (e.type) {
        case EVENT_OK:
            mAlert.hide();
            return true;
        case EVENT_DETAILS:
            mAlert.hide();
            AlertWindow details = new AlertWindow(mInfo.getDetailsTitle(), mInfo.getDetailsText());
            details.setListener(this);
            details.addFrameButton(DialogWindow.BOTTOM_POSITION1, (String)null, FLAGS_OK,
                                   EVENT_OK, 0, null, (char)0);
            mAlert = details;
            details.show();
            return true;
        }
        return super.receiveEvent(e);
    }
}
