package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.text.span.CharacterSpan;
import danger.util.LineBreaker;
import danger.util.StringUtils;

// This class exists to show a balloon ToolTip in its own window
// rather than within the current screen pane.  Hand it a
// menuitem's tooltip string through showToolTip() and it
// semi-automagically does the ToolTip stuff.

public final class ToolTipWindow extends DialogWindow {
    
    /** The tool tip delay in milliseconds */
    public static final int TIP_DELAY_MS = 2000;  // 2 seconds
    
    /** This is a flag that we were constructed with to indicate
     *  that we may be moved left to make room for the text
     */
    public static final int FLAG_MOVABLE_LEFT =  1;
    
    /**
     * Internal bit kept in mFlags next to the caller's flags. Once onHide sets it, the tip can
     * never be shown again, so callers must not pass this bit in inFlags.
     */
    private static final int FLAG_HIDDEN = 0x00010000;
    
    /** The font shared by all tool tips. */
    private static Font sFont = null;
    
    /** Some member storage for our ToolTip data. */
    private CharSequence mTip;
    private int mTipWidth;
    private int mTipHeight;
    private int mTipLeft;
    private int mTipTop;
    private int mOrigTop;
    private int mMaxLines;
    private int mFlags;
    
    
    /** Our parent window & stuff. */
    private Window mWindow;    
    
    /** Shows the tool tip of a menu item. */
    public static final ToolTipWindow showToolTip(MenuItem inMenuItem,
                                                  int inLeftX, int inTopY,
                                                  int inMaxLines, Window window) {
        return showToolTip(inMenuItem.getToolTip(), inLeftX, inTopY, inMaxLines, window);
    }
    
    public static final ToolTipWindow showToolTip(CharSequence inTip,
                                                  int inLeftX, int inTopY,
                                                  int inMaxLines, Window window) {
        return showToolTip(inTip, inLeftX, inTopY, inMaxLines, window, 0);
    }
    
    public static final ToolTipWindow showToolTip(CharSequence inTip,
                                                  int inLeftX, int inTopY,
                                                  int inMaxLines, Window window,
                                                  int inFlags) {
        // Only show a tip over the active window.
        Window frontWindow = WindowManager.getActiveWindow();
        // Returns null when the target window is not the active one or the system app window is in
        // front, so callers must handle a null tip.
        if (window != frontWindow || WindowManager.sysAppWindowIsFrontWindow())
            return null;
        // The constructor lays out with no line limit. setMaxLines then shrinks that layout before
        // show() puts the tip on screen.
        ToolTipWindow tt = new ToolTipWindow(inTip, inLeftX, inTopY, window, inFlags);
        tt.setMaxLines(inMaxLines);
        tt.show();
        return tt;
    }
    
    /**
     * The height is recomputed only when the unlimited layout is taller than the cap. For example,
     * ascent 10 and descent 3 with 2 lines cap at 2*13+10 = 36 pixels. Zero means no limit in
     * calcSize and paint.
     */
    private final void setMaxLines(int maxLines) {
        if (maxLines == mMaxLines)
            return;
        mMaxLines = maxLines;
        // adjust the height if necessary to match the max lines
        final int h = mMaxLines * (sFont.getAscent() + sFont.getDescent()) + 10;
        if (mTipHeight > h) {
            calcSize();
        }
    }

    
    public final boolean blocksChooser() {
        return false;
    }
    
    /**
     * Only the size calcSize computed is accepted. Any other request is dropped, so outside layout
     * cannot stretch the tip.
     */
    public final void setSize(int inWidth, int inHeight) {
        if (inWidth != mTipWidth || inHeight != mTipHeight)
            return;
        super.setSize(inWidth, inHeight);
    }
    
    /**
     * Likewise, only the position calcSize computed is applied.
     */
    public final void setPosition(int inX, int inY) {
        if (inX != mTipLeft || inY != mTipTop)
            return;
        super.setPosition(inX, inY);
    }
    
    public final void paint(Pen inPen) {
        final int kRadius = 4;
        final int kBorder = mStyle.getColor(Style.TITLE_BAR_TEXT_OUTLINE_COLOR);
        
        inPen.setColor(mStyle.getColor(Style.TITLE_BAR_PILL_COLOR));
        inPen.fillRoundRect(0, 0, mWidth, mHeight, kRadius, kRadius);
        inPen.setColor(kBorder);
        inPen.drawRoundRect(0, 0, mWidth, mHeight, kRadius, kRadius);
        
        inPen.setColor(0x00FFFFFF);
        inPen.setTextOutlineColor(kBorder);
        inPen.setFont(sFont);
        
        // This next set of logic is all about getting the wrapping correct.
        CharSequence[] lines = LineBreaker.breakSequence(mTip, sFont, (this.getWidth() - 10));
        int x0 = 5;
        int y  = sFont.getAscent() + 5;
        int l  = lines.length;
        
        // The last visible line gets "..." appended and is truncated back to the inner width, so
        // the cut shows.
        if (l > mMaxLines && mMaxLines > 0) {
            lines[mMaxLines - 1] =
                StringUtils.truncateSequence(lines[mMaxLines - 1] + "...",
                                             (this.getWidth() - 10),
                                             sFont, 2);
            l = mMaxLines;
        }
        
        for (int i = 0; i < l; ++i) {
            danger.text.span.CharacterSpan.Series.drawText(inPen, x0, y, lines[i]);
            y += sFont.getAscent() + sFont.getDescent();
        }
    }
    
    
    public final void show() {
        if ((mFlags & FLAG_HIDDEN) != 0)
            throw new UIException("Can't show a ToolTipWindow once it's been hidden");
        super.show();
    }
    
    /**
     * A show request that arrives after a hide hides again instead.
     */
    protected final void showInternal() {
        // Once hidden, a ToolTipWindow never shows up again.
        if ((mFlags & FLAG_HIDDEN) == 0)
            super.showInternal();
        else
            this.hide();
    }
    
    // Hide when the given window is our parent window.
    final void hideIfParentWindow(Window window) {
        if (window == mWindow)
            this.hide();
    }
    
    // Mark ourselves as hidden so we can't be shown again.
    protected final void onHide() {
        // Set on every hide, whatever triggers it, so show() throws from then on.
        mFlags |= FLAG_HIDDEN;
        super.onHide();
    }
    
    public final boolean wantsSendButton() {
        return mWindow.wantsSendButton();
    }
    
    public final boolean wantsEndButton() {
        return mWindow.wantsEndButton();
    }
    
    /**
     * Event -64 is the one registered in the constructor, and it dismisses the tip.
     */
    public final boolean receiveEvent(Event event) {
        switch (event.type) {
            case EventType.EVENT_ENTERING_KEY_GUARD:
                this.hide();
                break;
        }
        
        return super.receiveEvent(event);
    }
    
    /**
     * Any widget release dismisses the tip and reaches the parent. Only -9 returns false; every
     * other widget is reported handled.
     */
    public final boolean eventWidgetUp(int inWhichWidget, Event anEvent) {
        hide();
        mWindow.eventWidgetUp(inWhichWidget, anEvent);
        if (inWhichWidget == EventType.DEVICE_BUTTON_JUMP) {
            return false;
        }
        // Otherwise we eat the event.
        return true;
    }
    
    /**
     * Only presses of -32 and -12 dismiss the tip and reach the parent. Other presses leave the
     * tip up and go unhandled.
     */
    public final boolean eventWidgetDown(int inWhichWidget, Event anEvent) {
        boolean handled = false;
        switch (inWhichWidget) {
            case EventType.DEVICE_NAVIGATION:
            case EventType.DEVICE_WHEEL_PAGE_DOWN:
                hide();
                mWindow.eventWidgetDown(inWhichWidget, anEvent);
                handled = true;
                break;
        }
        return handled;
    }
    
    public final boolean eventWidgetHeld(int inWhichWidget, Event anEvent) {
        hide();
        return mWindow.eventWidgetHeld(inWhichWidget, anEvent);
    }

    
    /**
     * Keys always reach the parent and are always reported handled.
     */
    public final boolean eventKeyDown(char inChar, Event anEvent) {
        hide();
        mWindow.eventKeyDown(inChar, anEvent);
        return true;
    }
    
    public final boolean eventShortcut(char inKey, Event event) {
        hide();
        return mWindow.eventShortcut(inKey, event);
    }

    
    // Private methods ////////////////////////////////////////////////////////
    private final void calcSize() {
        CharSequence [] lines = LineBreaker.breakSequence(mTip, sFont, mTipWidth - 10);
        int numLines = lines.length;
        int maxWidth;
        int width;
        
        if (mMaxLines != 0 && mMaxLines < numLines)
            numLines = mMaxLines;
        
        // Multi-line text that may move left is shifted so the whole text fits on one row against
        // the right screen edge.
        if (numLines != 1) {
            if ((mFlags & FLAG_MOVABLE_LEFT) != 0 && mTipLeft > 4) {
                // To keep this simple, using some recursion to get
                // a layout for the window's cliprect.
                maxWidth = CharacterSpan.Series.getWidth(sFont, mTip);
                // Keeps the right edge 4 pixels from the screen plus 10 for padding. For example,
                // screen 240 and text 150 give left 76 and width 160. Left never goes below 4.
                mTipLeft = Screen.getWidth() - 4 - 10 - maxWidth;
                if (mTipLeft < 4)
                    mTipLeft = 4;
                mTipWidth = Screen.getWidth() - 4 - mTipLeft;
                // With the left at 4, the nested call takes the wrapping branch below and does not
                // come back here.
                calcSize();
                
                // finally, set the right positioning again.
                mTipLeft = Screen.getWidth() - 4 - mTipWidth;
                if (mTipLeft != 4)
                    setLeft(mTipLeft);
                return;
            } else {
                maxWidth = 0;
                for (int i = 0; i < numLines; ++i) {
                    width = 10 + CharacterSpan.Series.getWidth(sFont, lines[i]);
                    if (width > maxWidth)
                        maxWidth = width;
                }
                mTipWidth = maxWidth;
            }
        } else
            mTipWidth = 10 + CharacterSpan.Series.getWidth(sFont, mTip);
        
        // Each line is ascent plus descent, with 5 pixels of padding top and bottom. The top is
        // moved up so the bottom stays 2 pixels above the screen's bottom.
        mTipHeight = numLines * (sFont.getAscent() + sFont.getDescent()) + 10;
        mTipTop = mOrigTop;
        int max_h = Screen.getHeight() - 2;
        if ((mTipTop + mTipHeight) > max_h) {
            mTipTop = max_h - mTipHeight;
        }
        // Position goes before size. Both match the fields just set, so the overrides let them
        // through.
        setPosition(mTipLeft, mTipTop);
        setSize(mTipWidth, mTipHeight);
    }
    
    // our constructor.
    private ToolTipWindow(CharSequence inTip, int inLeftX, int inTopY,
                          Window window, int inFlags) {
        
        // One font serves all tips and is created on first construction.
        if (sFont == null) {
            // Use the system font unless you have a really good reason not to.
            sFont = Font.findOutlineSystemFont();
        }
        
        mWindow = window;
        
        Application.registerForEvent(this, EventType.EVENT_ENTERING_KEY_GUARD);
        
        mTip = StringUtils.stringOrSpannedString(inTip);
        mTipLeft = inLeftX;
        mOrigTop = inTopY;
        mFlags = inFlags;
        
        if (mTipLeft > 190)
            mTipLeft = 4;
        // The starting width runs from the tip's left x to 4 pixels short of the screen's right
        // edge. calcSize narrows it to the text.
        mTipWidth = (Screen.getWidth() - 4) - mTipLeft;
        
        calcSize();
        
        this.setSleepScreenMessage("");
        setWindowStyle(SYSTEM_DIALOG_STYLE);
    }

}
