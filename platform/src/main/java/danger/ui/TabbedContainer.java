package danger.ui;

import danger.app.Event;

import java.util.Vector;

/**
 * A container of pages ({@link Tab}s), of which one is shown at a time
 * below a row of tabs; the left and right widgets turn to the previous and
 * next page.
 */
public class TabbedContainer extends Container {
    private static final int TAB_PADDING = 3;
    private static final int ICON_GAP = 2;

    private final Vector mTabs = new Vector();
    private int mSelected = -1;

    public TabbedContainer() {
    }

    /** Adds a page with a tab titled inTitle; the first page is shown. */
    public Tab addTab(String inTitle) {
        Tab tab = new Tab(inTitle);
        mTabs.addElement(tab);
        addChild(tab);
        placeTab(tab);
        if (mSelected < 0) {
            selectTab(0);
        } else {
            tab.hide();
        }
        invalidate();
        return tab;
    }

    /** Shows the page at inIndex. */
    public void selectTab(int inIndex) {
        if (inIndex < 0 || inIndex >= mTabs.size() || inIndex == mSelected) {
            return;
        }
        if (mSelected >= 0) {
            ((Tab) mTabs.elementAt(mSelected)).hide();
        }
        mSelected = inIndex;
        ((Tab) mTabs.elementAt(mSelected)).show();
        invalidate();
    }

    public void setSize(int inWidth, int inHeight) {
        super.setSize(inWidth, inHeight);
        for (int i = 0; i < mTabs.size(); i++) {
            placeTab((Tab) mTabs.elementAt(i));
        }
    }

    public boolean eventWidgetDown(int inWhichWidget, Event inEvent) {
        if (inWhichWidget == -5 && mSelected > 0) {
            selectTab(mSelected - 1);
            return true;
        }
        if (inWhichWidget == -7 && mSelected < mTabs.size() - 1) {
            selectTab(mSelected + 1);
            return true;
        }
        return super.eventWidgetDown(inWhichWidget, inEvent);
    }

    public void paint(Pen p) {
        if (!isVisible()) {
            return;
        }
        if (!isTransparent()) {
            clear(p);
        }
        Font f = mStyle.getLabelFont(true);
        p.setFont(f);
        int height = tabHeight();
        int x = 0;
        for (int i = 0; i < mTabs.size(); i++) {
            Tab tab = (Tab) mTabs.elementAt(i);
            Bitmap icon = tab.getIcon();
            int width = 2 * TAB_PADDING + f.getWidth(tab.getTitle());
            if (icon != null) {
                width += icon.getWidth() + ICON_GAP;
            }
            boolean selected = (i == mSelected);
            if (selected) {
                p.setColor(mStyle.getColor(Style.SELECTION_BACKGROUND_COLOR));
                p.fillRect(x, 0, x + width, height);
            }
            p.setColor(mStyle.getFrameColor(true, selected));
            p.drawRect(x, 0, x + width, height + (selected ? 1 : 0));
            int textX = x + TAB_PADDING;
            if (icon != null) {
                p.drawBitmap(textX, (height - icon.getHeight()) / 2, icon);
                textX += icon.getWidth() + ICON_GAP;
            }
            p.setColor(mStyle.getTextColor(true, selected));
            p.drawText(textX, TAB_PADDING + f.getAscent(), tab.getTitle());
            x += width;
        }
        p.setColor(mStyle.getFrameColor(true, false));
        p.drawLine(x, height, getWidth(), height);
        paintChildren(p);
    }

    /** The height of the row of tabs. */
    private int tabHeight() {
        Font f = mStyle.getLabelFont(true);
        return f.getAscent() + f.getDescent() + 2 * TAB_PADDING;
    }

    /** Puts a page below the row of tabs, filling the rest of the container. */
    private void placeTab(Tab inTab) {
        int top = tabHeight() + 1;
        inTab.setPosition(0, top);
        inTab.setSize(getWidth(), Math.max(0, getHeight() - top));
    }
}
