package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * A list of links, one per line, each an icon telling what kind of link it
 * is and the link's text. The wheel moves between the links while the view
 * has focus, and clicking sends the chosen link's event.
 */
public class LinkView extends Control {
    /** The icon of a web address. */
    public static final int GLOBE_ICON = 0;

    private static final int ICON_SIZE = 9;
    private static final int MARGIN = 3;

    private final Vector mLinks = new Vector();
    private int mSelection;

    private static final class Link {
        final int mIcon;
        final CharSequence mText;
        final Event mEvent;

        Link(int inIcon, CharSequence inText, Event inEvent) {
            mIcon = inIcon;
            mText = inText;
            mEvent = inEvent;
        }
    }

    public LinkView() {
        setAcceptFocus(true);
        updateHeight();
    }

    /**
     * Adds a link at the end of the list.
     * @param inIcon the kind of link, e.g. {@link #GLOBE_ICON}
     * @param inText the text shown
     * @param inEvent sent when the link is clicked
     */
    public void addLink(int inIcon, CharSequence inText, Event inEvent) {
        mLinks.addElement(new Link(inIcon, inText, inEvent));
        updateHeight();
        invalidate();
    }

    public boolean eventWidgetDown(int inWhichWidget, Event inEvent) {
        switch (inWhichWidget) {
        case EventType.DEVICE_ARROW_DOWN:
            if (mSelection < mLinks.size() - 1) {
                mSelection++;
                invalidate();
                return true;
            }
            break;
        case EventType.DEVICE_ARROW_UP:
            if (mSelection > 0) {
                mSelection--;
                invalidate();
                return true;
            }
            break;
        }
        return super.eventWidgetDown(inWhichWidget, inEvent);
    }

    public boolean eventWidgetUp(int inWhichWidget, Event inEvent) {
        if (inWhichWidget == EventType.DEVICE_WHEEL_BUTTON && mSelection < mLinks.size()) {
            Event e = ((Link) mLinks.elementAt(mSelection)).mEvent;
            if (e != null) {
                sendEventToWindow(new Event(e));
            }
            return true;
        }
        return super.eventWidgetUp(inWhichWidget, inEvent);
    }

    public void paint(Pen p) {
        super.paint(p);
        boolean enabled = isEnabled();
        if (getHasBorder()) {
            p.setColor(mStyle.getFrameColor(enabled, isFocused()));
            p.drawRect(0, 0, getWidth(), getHeight());
        }
        Font f = mStyle.getLabelFont(enabled);
        p.setFont(f);
        int lineHeight = lineHeight(f);
        int top = MARGIN;
        for (int i = 0; i < mLinks.size(); i++) {
            Link link = (Link) mLinks.elementAt(i);
            boolean selected = isFocused() && i == mSelection;
            if (selected) {
                p.setColor(mStyle.getColor(Style.SELECTION_BACKGROUND_COLOR));
                p.fillRect(1, top, getWidth() - 1, top + lineHeight);
            }
            p.setColor(mStyle.getTextColor(enabled, selected));
            drawIcon(p, link.mIcon, MARGIN, top + (lineHeight - ICON_SIZE) / 2);
            int x = MARGIN + ICON_SIZE + MARGIN;
            CharSequence text = StringUtils.truncateSequence(link.mText, getWidth() - x - MARGIN, f, 2);
            p.drawText(x, top + f.getAscent(), text);
            top += lineHeight;
        }
    }

    /** Draws the icon of a kind of link. */
    private static void drawIcon(Pen p, int inIcon, int x, int y) {
        if (inIcon != GLOBE_ICON) {
            return;
        }
        // A circle with a meridian and the equator.
        p.drawOval(x, y, x + ICON_SIZE, y + ICON_SIZE);
        p.drawOval(x + ICON_SIZE / 4, y, x + ICON_SIZE - ICON_SIZE / 4, y + ICON_SIZE);
        p.drawLine(x, y + ICON_SIZE / 2, x + ICON_SIZE - 1, y + ICON_SIZE / 2);
    }

    private static int lineHeight(Font f) {
        return Math.max(ICON_SIZE, f.getAscent() + f.getDescent()) + 2;
    }

    private void updateHeight() {
        int lines = Math.max(1, mLinks.size());
        setHeight(2 * MARGIN + lines * lineHeight(mStyle.getLabelFont(true)));
    }
}
