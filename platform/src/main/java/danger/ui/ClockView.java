package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.internal.Date;
import danger.util.LocaleUtils;
import danger.util.format.DateFormat;

/**
 * The title bar's clock: the time of day in the user's short time format,
 * drawn right-aligned in the label font with the text outline color. It
 * follows the minute ticks and changes of the time format.
 */
public class ClockView extends StatusView {
    private String mTime;

    public ClockView() {
        super();
        setAcceptFocus(false);
        EventManager.registerForTimeChangedEvent(this);
        EventManager.registerForTimeFormatChangedEvent(this);
        resize();
        update();
    }

    public final void paint(Pen p) {
        super.paint(p);
        if (mTime == null) {
            return;
        }
        Font f = mStyle.getLabelFont(true);
        p.setFont(f);
        p.setColor(mStyle.getColor(Style.TEXT_COLOR));
        p.setTextOutlineColor(mStyle.getColor(Style.TEXT_OUTLINE_COLOR));
        p.drawText(getWidth() - f.getWidth(mTime), f.getAscent(), mTime);
    }

    public boolean receiveEvent(Event e) {
        switch (e.type) {
        case EventType.EVENT_TIME_FORMAT_CHANGED:
            resize();
            update();
            return true;
        case EventType.EVENT_TIME_CHANGED:
            update();
            return true;
        default:
            return super.receiveEvent(e);
        }
    }

    protected void onStyleChanged(int why) {
        if (why == Style.LABEL_FONT) {
            resize();
        }
    }

    /** Makes room for the widest time the format can give. */
    private final void resize() {
        Font f = mStyle.getLabelFont(true);
        String widest = DateFormat.widestWithFormat(LocaleUtils.getShortTimeFormat(), f);
        setSize(f.getWidth(widest), f.getAscent() + f.getDescent());
    }

    private final void update() {
        mTime = DateFormat.withFormat(LocaleUtils.getShortTimeFormat(), new Date());
        invalidate();
    }
}
