/*
 * Shows the current phone call duration text, right-aligned. The text is refetched and repainted
 * whenever the notification manager posts a duration-changed event.
 */
package danger.ui;

import danger.app.Event;
import danger.app.SystemEventIds;

final class PhoneCallDurationView extends StatusView 
{
    public final void paint(Pen p)
    {
        // A null duration draws nothing.
        if (mDuration == null) {
            return;
        }
        Font f = mStyle.getLabelFont(true);
        int width = f.getWidth(mDuration);
        p.setColor(mStyle.getTextColor(false));
        p.setFont(f);
        // The text's right edge is placed at the view's right edge, with its baseline at the font
        // ascent.
        p.drawText(mWidth - width, f.getAscent(), mDuration);
    }

    public final boolean receiveEvent(Event ev)
    {
        if (ev.type == SystemEventIds.NOTIFICATION_MANAGER_PHONE_CALL_DURATION_CHANGED) {
            update();
        }
        return super.receiveEvent(ev);
    }

    private final void resize()
    {
        Font f = mStyle.getLabelFont(false);
        // The width is taken from the sample "00:00:00" instead of the current text, so changes in
        // the duration do not resize the view.
        setSize(f.getWidth("00:00:00"),
                f.getAscent() + f.getDescent());
    }

    protected final void onStyleChanged(int why)
    {
        // Only changes to the label font affect the size.
        if (why == Style.LABEL_FONT) {
            resize();
        }
    }

    private final void update()
    {
        mDuration = NotificationManager.getPhoneCallDuration();
        invalidate();
    }

    public PhoneCallDurationView()
    {
        super();
        setAcceptFocus(false);
        NotificationManager.registerPhoneCallDurationListener(this);
        resize();
        update();
    }

    private String mDuration;
}
