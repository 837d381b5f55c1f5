/*
 * Draws the system title bar across the top of the screen: a rounded pill at the left that holds
 * an optional icon, a title and an optional subtitle. The TitleBarCluster of status views is
 * anchored at the right, and a marquee notifier sits at the right edge. getInstance() builds the
 * single instance, wraps it in a TitleBarWindow and installs that window; the constructor records
 * the instance in sTitleBar before initialize() runs. setTitle, setSubTitle, setIcon and size
 * changes all lead to recalcSize(), which re-lays out the cluster, then sizes the pill and
 * truncates the text to the space left. paint() redraws the pill and records mActionMenuOffset for
 * getActionMenuOffset().
 */
package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.internal.ring.RingView;
import danger.system.Bitmaps;
import danger.system.Clock;
import danger.system.Settings;
import danger.text.span.CharacterSpan;
import danger.util.StringUtils;

/**
 * System-wide title bar, created once through getInstance() and hosted
 * in its own TitleBarWindow.
 */
public class TitleBar extends Container {
    private Font mFont;
    private Font mOutlineFont;
    /**
     * Pixels from the left edge to where the action menu may start. paint resets it to 0 and sets
     * it only after drawing an icon or the banner, so it reflects the last paint.
     */
    private int mActionMenuOffset;
    private Bitmap mHiptopBanner;
    /**
     * Pill width in pixels, set by recalcSize to the wider of the title and subtitle tabs, capped
     * 2 pixels short of the cluster's left edge.
     */
    private int mPillWidth;
    /**
     * Ascent plus descent of mTitleFont, recomputed whenever setTitle switches font; paint uses it
     * to center a lone title vertically.
     */
    private int mTitleFontHeight; // Cache to avoid computing repeatedly
    private Font mTitleFont;
    private CharSequence mTitle;
    /**
     * The title cut to the pill's text width by recalcSize; paint draws this, never mTitle itself.
     */
    private CharSequence mTitleTruncated;
    private Font mSubTitleFont;
    private CharSequence  mSubTitle;
    /**
     * Left stale when the subtitle is cleared, but paint reads it only while mSubTitle is
     * non-null.
     */
    private CharSequence  mSubTitleTruncated;
    private Bitmap mIcon;
    private TitleBarNotifier mMarqueeNotifier;
    private TitleBarCluster  mCluster;
    /**
     * While non-null, drawn at the origin after the children, so it covers the whole bar.
     */
    private Bitmap mOverrideBitmap;

    /**
     * Both operands are compile-time constants, so this is 24 even though they are declared below;
     * the extra 2 pixels are the gap strip under the bar.
     */
    static final int TITLE_BAR_AND_GAP_HEIGHT = TitleBar.TITLE_BAR_HEIGHT + TitleBar.TITLE_BAR_GAP;

    static final int TITLE_BAR_GAP = 2;

    static final int TITLE_BAR_HEIGHT = 22;
    static final int ROUND_RECT_ARC_SIZE = 8;

    private static final int TITLE_TAB_SPACING = 6;
    private static final int HIPTOP_BANNER_LEFT = 0;
    private static final int STATUS_SPACING = 2;

    /**
     * Runs from the constructor after the fonts are chosen, because recalcSize at its end measures
     * text with them.
     */
    void initialize() {
        final int display_width = Screen.getWidth();

        mHiptopBanner = Bitmaps.get(-1423);

        setSize(display_width, TITLE_BAR_AND_GAP_HEIGHT);
        setBackgroundColor(mStyle.getColor(Style.TITLE_BAR_BACKGROUND_COLOR));

        // The cluster must already be a child when recalcSize runs: TitleBarCluster.update() skips
        // layout when it is off screen and not parented to a TitleBar.
        mCluster = new TitleBarCluster();
        addChild(mCluster);
        mCluster.show();

        //The marquee notifier
        mMarqueeNotifier = new TitleBarNotifier();
        mMarqueeNotifier.setTransparent(false);
        mMarqueeNotifier.setPosition(
            getWidth() - mMarqueeNotifier.getWidth(),
            0);
        addChild(mMarqueeNotifier);
        // The marquee methods below reach the notifier through NotificationManager rather than
        // mMarqueeNotifier, so they follow whichever notifier is currently active.
        NotificationManager.setActiveNotifier(mMarqueeNotifier);

        // With HIDE_TBAR set, the cluster and notifier are hidden, but the bar still paints its
        // own pill and title.
        if (Settings.getBooleanValue("HIDE_TBAR", false)) {
            mCluster.hide();
            mMarqueeNotifier.hide();
        }

        //Keep the title bar from taking focus!
        setAcceptFocus(false);

        recalcSize();
    }

    /**
     * Example with no icon, a 100-pixel title and the cluster's left edge at 200: the tab is 100 +
     * 12 = 112 and the cap is 198, so the pill is 112 and the text width 100. With a 16-pixel icon
     * the tab is 100 + 30 = 130 and the text width is 130 - 12 - 18 = 100.
     */
    private final void recalcSize() {
        int titleTabWidth, subTitleTabWidth = 0, subTitleWidth = 0;
        if (mSubTitle != null) {
            subTitleWidth = CharacterSpan.Series.getWidth(
                                 mSubTitleFont, mSubTitle);
        }
        final int titleWidth = CharacterSpan.Series.getWidth(
                                 mTitleFont, mTitle);

        if (mIcon == null) {
            /* Text */
            titleTabWidth = titleWidth + (2 * TITLE_TAB_SPACING);
            if (mSubTitle != null) {
                subTitleTabWidth = subTitleWidth + (2 * TITLE_TAB_SPACING);
            }
        } else {
            /* Text and icon */
            final int minWidth = 8 + mIcon.getWidth() + TITLE_TAB_SPACING;
            titleTabWidth = titleWidth + minWidth;
            if (mSubTitle != null) {
                subTitleTabWidth = subTitleWidth + minWidth;
            }
        }

        // The cluster is updated first because the width it settles on decides how far right the
        // pill may reach.
        mCluster.update();

        mCluster.setPosition(getWidth()-mCluster.getWidth(), 0);

        int maxPillWidth = mCluster.getLeft() - STATUS_SPACING;

        mPillWidth = Math.max(titleTabWidth, subTitleTabWidth);
        // When the cap wins, the text width below shrinks and truncation shortens the title and
        // subtitle to fit.
        mPillWidth = Math.min(mPillWidth, maxPillWidth);


        int textWidth = mPillWidth - 2 * TITLE_TAB_SPACING;
        if (mIcon != null) {
            textWidth -= (2 + mIcon.getWidth());
        }

        mTitleTruncated =
            StringUtils.truncateSequence(mTitle, textWidth, mTitleFont,
                                         2);

        if (mSubTitle != null) {
            mSubTitleTruncated =
                StringUtils.truncateSequence(mSubTitle, textWidth,
                                             mSubTitleFont, 2);
        }
        invalidate();
    }

    protected void onChildSizeChanged(View child, int oldWidth, int oldHeight){
        recalcSize();
    }

    public void onViewSizeChanged(View view, int oldH, int oldV) {
        recalcSize();
    }

    /* The singleton */
    private static TitleBar sTitleBar;
    /**
     * Volatile, so the unlocked first check in getInstance sees true only after the window has
     * been built and installed; it is set last inside the lock.
     */
    private static volatile boolean sInstanceInitialized = false;
    private static Object sGetInstanceLock = new Object();

    public static TitleBar getInstance() {
        if (!sInstanceInitialized) {
            synchronized (sGetInstanceLock) {
                if (!sInstanceInitialized) {
                    // The constructor stores itself in sTitleBar, which is the value getInstance
                    // returns.
                    TitleBar tb = new TitleBar();
                    TitleBarWindow tbw = new TitleBarWindow();
                    tbw.addChild(tb);
                    tbw.show();
                    Clock.setTrackMinutes(true);
                    WindowManager.installTitleWindow(tbw);
                    sInstanceInitialized = true;
                }
            }
        }
        return sTitleBar;
    }

    /* Get number of pixels between left side of TitleBar & ActionMenu */
    static int getActionMenuOffset() {
        // Reads sTitleBar directly, so getInstance must have run first. A full-screen front window
        // always yields 0.
        final ScreenWindow frontScreen =
            Application.getCurrentApp().getFrontScreenWindow();
        if (frontScreen != null && frontScreen.isFullScreen())
            return 0;
        return sTitleBar.mActionMenuOffset;
    }

    Font getFont() {return mFont;}
    Font getOutlineFont() {return mOutlineFont;}

    /**
     * Lets the active notifier do its idle work.
     * @return the notifier's idle result, or 0 if there is no active notifier
     */
    int idle(){
        TitleBarNotifier n = NotificationManager.getActiveNotifier();
        if (n != null) {
            return n.idle();
        } else {
            return 0;
        }
    }

    /**
     * hideMarqueeAlerts
     * @return true if Marquee was showing, and false if it wasn't.
     */
    static boolean hideMarqueeAlerts() {
        TitleBarNotifier n = NotificationManager.getActiveNotifier();
        if (n != null && n.showingMarqueeAlert()) {
            n.clearAll();
            return true;
        }
        return false;
    }

    void marqueeTextChanged(MarqueeAlert alert) {
        TitleBarNotifier n = NotificationManager.getActiveNotifier();
        if (n != null) {
            n.textChanged(alert);
        }
    }

    void addMarqueeAlert(MarqueeAlert alert) {
        TitleBarNotifier n = NotificationManager.getActiveNotifier();
        if (n != null) {
            n.add(alert);
        }
    }

    void  removeMarqueeAlert(MarqueeAlert alert) {
        TitleBarNotifier n = NotificationManager.getActiveNotifier();
        if (n != null) {
            n.remove(alert);
        }
    }

    void clearMarqueeAlerts() {
        TitleBarNotifier n = NotificationManager.getActiveNotifier();
        if (n != null) {
            n.clearAll();
        }
    }

    static boolean inChooser() {
        boolean inChooser = false;

        // Before the window manager has painted, the chooser state is unknown and true is
        // reported.
        if (WindowManager.hasPainted()) {
            Window window = WindowManager.getActiveScreenWindow();
            if (window != null) {
                // follow the focus chain looking for a RingView.
                View view = window.getFocusedChild();
                // Descends only through Containers; a focused view that is not a Container ends
                // the walk with no RingView found.
                while (view != null && !(view instanceof RingView)) {
                    view = (view instanceof Container)
                        ? ((Container)view).getFocusedChild()
                        : null;
                }
                inChooser = view != null ? true : false;
            }
        } else {
            inChooser = true; // we don't know
        }

        return inChooser;
    }

    public void paint( Pen pen ) {
        boolean inChooser = inChooser();

        final int titleLength = mTitle.length();
        final Rect r = getBounds();
        // Leaves out the 2-pixel gap at the bottom, so the pill and text area are TITLE_BAR_HEIGHT
        // tall.
        r.bottom -= TITLE_BAR_GAP;

        // In the chooser the whole width becomes one pill; otherwise the bar is plain background,
        // and a separate pill may be drawn below.
        if (inChooser) {
            pen.setColor(mStyle.getColor(Style.TITLE_BAR_OVER_CHOOSER_PILL_COLOR));
            pen.fillRoundRect(r, ROUND_RECT_ARC_SIZE, ROUND_RECT_ARC_SIZE);
            // square off the corners at the bottom of the TitleBar
            pen.fillRect(0, TITLE_BAR_HEIGHT - ROUND_RECT_ARC_SIZE,
                            ROUND_RECT_ARC_SIZE, TITLE_BAR_HEIGHT);
            pen.fillRect(r.right - ROUND_RECT_ARC_SIZE, TITLE_BAR_HEIGHT - ROUND_RECT_ARC_SIZE,
                            r.right, TITLE_BAR_HEIGHT);
        } else {
            pen.setColor(mStyle.getColor(Style.TITLE_BAR_BACKGROUND_COLOR));
            pen.fillRect(r);
        }

        // this must always come after the background paint, so that
        // the paint always starts at 0.

        pen.setColor(mStyle.getColor(Style.TITLE_BAR_BACKGROUND_COLOR));
        pen.fillRect(r.left, r.bottom, r.right, r.bottom + TITLE_BAR_GAP); // gap

        mActionMenuOffset = 0; // set as if no title is showing

        // With an empty title and no icon, nothing is drawn in the pill area and the offset stays
        // 0.
        if ((mIcon != null) || (titleLength != 0)) {
            if (!inChooser) {
                r.right = mPillWidth;
                pen.setColor(mStyle.getColor(Style.TITLE_BAR_PILL_COLOR));
                pen.fillRoundRect(r, ROUND_RECT_ARC_SIZE, ROUND_RECT_ARC_SIZE);
                // square off the corners at the bottom of the TitleBar
                pen.fillRect(0, TITLE_BAR_HEIGHT - ROUND_RECT_ARC_SIZE,
                                ROUND_RECT_ARC_SIZE, TITLE_BAR_HEIGHT);
                pen.fillRect(r.right - ROUND_RECT_ARC_SIZE, TITLE_BAR_HEIGHT - ROUND_RECT_ARC_SIZE,
                                r.right, TITLE_BAR_HEIGHT);
            }

            int x;
            // Reached only with an icon and an empty title, since the outer test needs one of the
            // two; in the chooser the banner then takes the icon's place.
            if (inChooser && titleLength == 0) {
                pen.drawBitmap(HIPTOP_BANNER_LEFT, 0, mHiptopBanner);
                x = mHiptopBanner.getWidth() + 1;
                mActionMenuOffset = x;
            } else {
                int iconWidth;
                int y;
                x = 6;

                if (mIcon != null) {
                    iconWidth = mIcon.getWidth();
                    // Centers the icon vertically; for bounds from 0 to 22, a 16-pixel icon lands
                    // at y = 3.
                    y = ((r.bottom + r.top) - mIcon.getHeight()) / 2;
                    pen.drawBitmap(x, y, mIcon);
                    x += iconWidth + 2;
                    mActionMenuOffset = 7 + iconWidth;
                }

                pen.setColor(mStyle.getColor(Style.TITLE_BAR_TEXT_COLOR));
                pen.setTextOutlineColor(
                    mStyle.getColor(Style.TITLE_BAR_TEXT_OUTLINE_COLOR));

                pen.setFont(mTitleFont);

                int top;
                // With a subtitle, the title starts 1 pixel above the top and the subtitle one
                // title ascent lower; a lone title is centered using the cached font height.
                if (mSubTitle != null) {
                    top = r.top - 1;
                } else {
                    top = r.top + ((r.bottom - r.top) - mTitleFontHeight) / 2;
                }
                CharacterSpan.Series.drawText(pen, x, top + mTitleFont.getAscent(),
                    mTitleTruncated);

                if (mSubTitle != null) {
                    top += mTitleFont.getAscent();
                    pen.setFont(mSubTitleFont);
                    CharacterSpan.Series.drawText(pen, x, top + mSubTitleFont.getAscent(),
                                                  mSubTitleTruncated);
                }
            }
        }

        // The rectangle from getBounds() goes back to RectCache here, so r must not be used after
        // this line.
        RectCache.release(r);

        paintChildren(pen);
		if (mOverrideBitmap != null)
			pen.drawBitmap(00, 00, mOverrideBitmap);

    }

    public boolean receiveEvent(Event event) {
        boolean ret = false;
        switch ( event.type ) {
            default:
                ret = super.receiveEvent( event );
        }
        return ret;
    }

    void setTitle(CharSequence s, Font font) {
        s = StringUtils.stringOrSpannedString(s);

        // A null font means keep the current font, so a repeat call with the same text and no font
        // does nothing.
        if (s.equals(mTitle) && (font == null || (mTitleFont == font))) {
            return;
        }

        mTitle = s;

        if (font != null && mTitleFont != font) {
            mTitleFont = font;
            mTitleFontHeight = mTitleFont.getAscent() + mTitleFont.getDescent();
        }

        recalcSize();
    }

    void setSubTitle(CharSequence subTitle, Font font) {
        subTitle = StringUtils.stringOrSpannedString(subTitle);

        // Clearing an absent subtitle does nothing; clearing a present one resizes, so the pill
        // can shrink.
        if (subTitle == null && mSubTitle == null) {
            return;
        }

        if (subTitle == null) {
            mSubTitle = null;
            recalcSize();
            return;
        }

        if (mSubTitle != null && subTitle.equals(mSubTitle)
            && (font == null || mSubTitleFont == font)) {
            return;
        }

        mSubTitle = subTitle;

        if (font != null && mSubTitleFont != font) {
            mSubTitleFont = font;
        }

        recalcSize();
    }

    void setIcon(Bitmap inBitmap) {
        // Icons taller than 20 pixels are discarded rather than scaled, leaving the bar with no
        // icon.
        if (null != inBitmap && inBitmap.getHeight() > 20) {
            // Don't resize the icon, just drop it.
            mIcon = null;
            recalcSize();
        } else {
            if (inBitmap == mIcon) {
                /* No need to redraw */
                return;
            }
            mIcon = inBitmap;
            recalcSize();
        }
    }

    public void setOverrideBitmap(Bitmap overrideBitmap) {
        mOverrideBitmap = overrideBitmap;
        invalidate();
    }

    public void dumpConnectionStates(){
        mCluster.dumpConnectionStates();
    }

    /**
     * While the active app window is full screen, repaint requests for the bar are dropped,
     * including those from recalcSize and setOverrideBitmap.
     */
    public void invalidate() {
        // only invalidate if the current window is not full screen.
        final Window w = Screen.getActiveAppWindow();
        if (w != null && w.isFullScreen())
            return;

        super.invalidate();
    }

    TitleBar() {
        // Recorded first; getInstance returns this field, not the local it constructs.
        sTitleBar  = this;
        mTitle     = "";
        mSubTitle  = null;
        mIcon      = null;

        mTitleFont = Font.findBoldOutlineSystemFont();
        mSubTitleFont = Font.findOutlineSystemFont();
        mTitleFontHeight = mTitleFont.getAscent() + mTitleFont.getDescent();

        initialize();
    }

    /**
     * Full-screen window that hosts the TitleBar; show() only marks it
     * visible.
     */
    private static final class TitleBarWindow extends ScreenWindow
    {
        public final void show() { justSetVisible(true); }
        TitleBarWindow() { super(true); }
    }
}
