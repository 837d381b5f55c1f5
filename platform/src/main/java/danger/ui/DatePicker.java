package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.internal.Date;
import danger.util.LocaleUtils;
import danger.util.format.DateFormat;

/**
 * A control that shows a date and lets the user pick another: clicking it
 * opens a month calendar ({@link DatePickerView}) in a window of its own,
 * starting at the shown date. Picking a day closes the calendar, shows the
 * new date and sends the control's event.
 */
public class DatePicker extends Control {
    /** Sent by the calendar when a day is picked; the argument is the Date. */
    private static final int EVENT_DATE_PICKED = 1;
    private static final int MARGIN = 3;

    private Date mDate;
    private ScreenWindow mPickerWindow;

    public DatePicker() {
        setAcceptFocus(true);
        setDate(new Date());
    }

    /** Shows the given date. */
    public void setDate(Date inDate) {
        mDate = inDate;
        Font f = mStyle.getLabelFont(true);
        String widest = DateFormat.widestWithFormat(LocaleUtils.getMediumDateFormat(), f);
        setSize(f.getWidth(widest) + 2 * MARGIN, f.getAscent() + f.getDescent() + 2 * MARGIN);
        invalidate();
    }

    public boolean eventWidgetUp(int inWhichWidget, Event inEvent) {
        if (inWhichWidget == EventType.DEVICE_WHEEL_BUTTON) {
            openPicker();
            return true;
        }
        return super.eventWidgetUp(inWhichWidget, inEvent);
    }

    public boolean receiveEvent(Event e) {
        if (e.type == EVENT_DATE_PICKED && e.argument instanceof Date) {
            if (mPickerWindow != null) {
                mPickerWindow.hide();
                mPickerWindow = null;
            }
            setDate((Date) e.argument);
            sendEvent();
            return true;
        }
        return super.receiveEvent(e);
    }

    public void paint(Pen p) {
        super.paint(p);
        boolean enabled = isEnabled();
        Rect r = getBounds();
        if (isFocused()) {
            drawFocusBox(p, r);
        } else {
            drawIdleBox(p, r);
        }
        RectCache.release(r);
        Font f = mStyle.getLabelFont(enabled);
        p.setFont(f);
        // The focus box is a frame on the background: the date keeps the unfocused text colour
        p.setColor(mStyle.getTextColor(enabled, false));
        p.drawText(MARGIN, MARGIN + f.getAscent(),
                   DateFormat.withFormat(LocaleUtils.getMediumDateFormat(), mDate));
    }

    /**
     * Opens the calendar at the shown month, with the shown day picked. Back with no day focused
     * closes it and leaves the date as it was.
     */
    private void openPicker() {
        mPickerWindow = new ScreenWindow(getTitle()) {
            public boolean eventWidgetUp(int inWhichWidget, Event inEvent) {
                if (super.eventWidgetUp(inWhichWidget, inEvent))
                    return true;
                if (inWhichWidget != EventType.DEVICE_BUTTON_BACK)
                    return false;
                hide();
                mPickerWindow = null;
                return true;
            }
        };
        DatePickerView view = new DatePickerView(mDate.getMonth(), mDate.getYear());
        view.setTitle(mDate.getMonthString().toUpperCase() + ' ' + mDate.getYear());
        view.setEvent(this, EVENT_DATE_PICKED);
        view.setPosition(0, 0);
        view.setSize(mPickerWindow.getWidth(), mPickerWindow.getHeight());
        mPickerWindow.addChild(view);
        view.show();
        view.mFocusDay = mDate.getDay();
        mPickerWindow.setFocusedChild(view);
        mPickerWindow.show();
    }
}
