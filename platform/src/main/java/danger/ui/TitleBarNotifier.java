package danger.ui;

import java.util.Vector;

/**
 * Shows the posted {@link MarqueeAlert}s one after the other, scrolling each
 * message from the right edge to the left across the title bar. The view is
 * visible only while it has alerts. The notification thread drives the
 * scrolling by calling {@link #idle()}.
 */
public class TitleBarNotifier extends View {
    /** Pixels the text moves per step. */
    private static final int STEP = 4;
    /** Milliseconds between steps. */
    private static final int STEP_MILLIS = 80;
    private static final int ICON_GAP = 4;

    private final Vector mAlerts = new Vector();
    private MarqueeAlert mCurrent;
    private int mOffset;
    private int mPassesLeft;
    private Font mFont;

    public TitleBarNotifier() {
        mFont = Font.findBoldSystemFont();
        setSize(Screen.getWidth(), TitleBar.TITLE_BAR_HEIGHT);
        setBackgroundColor(mStyle.getColor(Style.TITLE_BAR_BACKGROUND_COLOR));
        setAcceptFocus(false);
        super.hide();
    }

    /** Is a marquee alert shown? */
    public synchronized boolean showingMarqueeAlert() {
        return mCurrent != null;
    }

    /** Adds an alert; it is shown once the alerts posted before it are done. */
    public synchronized void add(MarqueeAlert alert) {
        if (alert == null || mAlerts.contains(alert)) {
            return;
        }
        mAlerts.addElement(alert);
        if (mCurrent == null) {
            start(alert);
        }
    }

    /** Removes an alert, showing the next one if it was showing. */
    public synchronized void remove(MarqueeAlert alert) {
        if (!mAlerts.removeElement(alert)) {
            return;
        }
        if (alert == mCurrent) {
            next();
        }
    }

    /** Drops every alert. */
    public synchronized void clearAll() {
        mAlerts.removeAllElements();
        next();
    }

    /**
     * Drops every alert and returns them in posting order, e.g. to move
     * them to another notifier; null when there were none.
     */
    public synchronized MarqueeAlert[] removeAll() {
        if (mAlerts.isEmpty()) {
            return null;
        }
        MarqueeAlert[] alerts = new MarqueeAlert[mAlerts.size()];
        mAlerts.copyInto(alerts);
        clearAll();
        return alerts;
    }

    /** The text of an alert changed: a showing alert starts over. */
    public synchronized void textChanged(MarqueeAlert alert) {
        if (alert == mCurrent) {
            mOffset = 0;
            invalidate();
        }
    }

    /**
     * Moves the marquee one step on.
     * @return milliseconds until the next step, 0 when there is nothing to show
     */
    public synchronized int idle() {
        if (mCurrent == null) {
            return 0;
        }
        mOffset += STEP;
        if (mOffset > getWidth() + contentWidth(mCurrent)) {
            // The message has scrolled out to the left.
            mOffset = 0;
            if (--mPassesLeft <= 0) {
                mAlerts.removeElement(mCurrent);
                next();
                if (mCurrent == null) {
                    return 0;
                }
            }
        }
        invalidate();
        return STEP_MILLIS;
    }

    public void paint(Pen pen) {
        MarqueeAlert alert;
        int offset;
        synchronized (this) {
            alert = mCurrent;
            offset = mOffset;
        }
        super.paint(pen);
        if (alert == null) {
            return;
        }
        int x = getWidth() - offset;
        Bitmap icon = alert.getIcon();
        if (icon != null) {
            pen.drawBitmap(x, (getHeight() - icon.getHeight()) / 2, icon);
            x += icon.getWidth() + ICON_GAP;
        }
        pen.setFont(mFont);
        pen.setColor(mStyle.getColor(Style.TITLE_BAR_TEXT_COLOR));
        int y = (getHeight() + mFont.getAscent() - mFont.getDescent()) / 2;
        pen.drawText(x, y, alert.getText());
    }

    private int contentWidth(MarqueeAlert alert) {
        int w = mFont.getWidth(alert.getText());
        Bitmap icon = alert.getIcon();
        if (icon != null) {
            w += icon.getWidth() + ICON_GAP;
        }
        return w;
    }

    private void start(MarqueeAlert alert) {
        mCurrent = alert;
        mOffset = 0;
        mPassesLeft = Math.max(1, alert.getRepeatCount());
        show();
        invalidate();
    }

    private void next() {
        if (mAlerts.isEmpty()) {
            mCurrent = null;
            hide();
        } else {
            start((MarqueeAlert) mAlerts.elementAt(0));
        }
    }
}
