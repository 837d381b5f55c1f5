package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.text.span.CharacterSpan;
import danger.util.StringUtils;

/**
 * Text box that scrolls its own content in response to wheel, arrow, page and joystick widgets
 * when mScrolling is on. With super focus enabled, it handles them only while super focused.
 */
public class ScrollingTextBox extends StaticTextBox {

    private boolean mScrolling;    

    /**
     * Turns the box's own handling of scroll, shoulder and arrow events on or off.
     */
    public void setScrolling(boolean enable) {
        mScrolling = enable;
    }
    
    public boolean getScrolling() {
        return mScrolling;
    }
    
    /**
     * If set, the label is displayed whenever the text is empty (0-length)
     * and the box is not taking input.
     */
    private CharSequence mLabelWhenEmpty;

    public void setLabelWhenEmpty(CharSequence label) {
        mLabelWhenEmpty = StringUtils.stringOrSpannedString(label);
        invalidate();
    }

    public CharSequence getLabelWhenEmpty() {
        return mLabelWhenEmpty;
    }

    /**
     * Returns true when the event was consumed here; anything not handled goes to the superclass.
     */
    public boolean eventWidgetUp(int widgetPressed, Event forWhat) {
      if (isOnScreen() && mScrolling) {
            // if not super focused then we just pretend nothing happened so we
            // don't handle any wheel events etc.
            //
            if (widgetPressed == -2) {
                // Widget -2 toggles super focus and is always consumed when super focus is
                // possible. Without it, -2 falls through like any other widget.
                if (canSuperFocus()) {
                    setSuperFocused(!isSuperFocused());
                    return true; // event handled
                }
            }

            if (canSuperFocus() && !isSuperFocused()) {
                return super.eventWidgetUp(widgetPressed, forWhat);
            }
            
            switch(widgetPressed) {
                case EventType.DEVICE_MULTIPLE_WHEEL:
                case EventType.DEVICE_WHEEL: {
                    // The wheel count sets how many scroll steps are tried, so one event can move
                    // several lines.
                    return handleUp(forWhat.getWheelCount(), widgetPressed, forWhat);
                }
                    
                case EventType.DEVICE_WHEEL_PAGE_UP: {
                    // Modifier 2 jumps straight to the start. Otherwise it pages by the wheel
                    // count, and a page that does not move falls through to the superclass.
                    if (forWhat.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
                        // move cursor to beginning
                        pageToHome();
                        return true; // event consumed
                    }
                    
                    if (pageUp(forWhat.getWheelCount())) {
                        return true; // event consumed
                    }
                        
                    break;
                }
                default:
                    break;
            }
        }

        // default event handling behavior
        return super.eventWidgetUp(widgetPressed, forWhat);
    }

    /**
     * Mirror of eventWidgetUp for the downward direction, plus the joystick (-32) and the keys
     * mapped to ARROW_UP and ARROW_DOWN by Shortcut.
     */
    public boolean eventWidgetDown(int widgetPressed, Event forWhat) {
      if (isOnScreen() && mScrolling) {

        if (canSuperFocus() && !isSuperFocused()) { 
            return super.eventWidgetDown(widgetPressed, forWhat);
        }

        switch(widgetPressed) {
            case EventType.DEVICE_NAVIGATION: {
                // The count is a byte. Negating it as an int is exact even for -128, so handleUp
                // always gets a positive amount.
                byte joyCount = forWhat.getVerticalCount();
                // Positive joyCount values is down, negative is up
                if (joyCount > 0) {
                    return handleDown(joyCount, widgetPressed, forWhat);
                }
                else if (joyCount < 0) {
                    return handleUp(-joyCount, widgetPressed, forWhat); // handleUp behaves sanely with positive counts
                }
                break;
            }
            case EventType.DEVICE_MULTIPLE_WHEEL:
            case EventType.DEVICE_WHEEL: {
                return handleDown(forWhat.getWheelCount(), widgetPressed, forWhat);
            }

            case EventType.DEVICE_WHEEL_PAGE_DOWN: {
                if (forWhat.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
                    // move cursor to end
                    pageToEnd();
                    return true; // event consumed
                }
                if (pageDown(forWhat.getWheelCount())) {
                    return true; // event consumed
                }
            
                break;
            }
            case EventType.DEVICE_ARROW_UP: {
                if (forWhat.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
                    // move cursor to beginning
                    pageToHome();
                    // The jump happens, but the event is still passed on rather than consumed.
                    return super.eventWidgetDown(widgetPressed, forWhat);
                }
                return handleUp(1, widgetPressed, forWhat);
            }
            case EventType.DEVICE_ARROW_DOWN: {
                if (forWhat.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
                    // move cursor to end
                    pageToEnd();
                    return super.eventWidgetDown(widgetPressed, forWhat);
                }
                return handleDown(1, widgetPressed, forWhat);
            }
            default:
                break;
            }
        }
        
        return super.eventWidgetDown(widgetPressed, forWhat);
    }

    /**
     * Tries one scroll step per unit of amount. It consumes the event only if at least one step
     * moved, so at the end of the text the parent can act on it.
     */
    private final boolean handleDown(int amount, int widgetPressed, Event forWhat) {
        // the text is only scrolled while the bottom of the box is on screen
        if (bottomOnScreen())
            {
                boolean foundScrolls = false;
                    
                for(int i = 0; i < amount; i++) {
                    if (scrollUp())
                        foundScrolls = true;
                }

                if (foundScrolls)
                    return true;  // event consumed
            }
        return super.eventWidgetDown(widgetPressed, forWhat);
    }

    /**
     * Same contract as handleDown, for the opposite direction.
     */
    private final boolean handleUp(int amount, int widgetPressed, Event forWhat) {
        // the text is only scrolled while the top of the box is on screen
        if (topOnScreen()) {
            boolean foundScrolls = false;
            
            for(int i = 0; i < amount; i++) {
                if (scrollDown())
                    foundScrolls = true;
            }
            
            if (foundScrolls)
                return true;  // event consumed
        }

        if (widgetPressed == -32 || widgetPressed == -6) {
            return super.eventWidgetDown(widgetPressed, forWhat);
        }
        return super.eventWidgetUp(widgetPressed, forWhat);
    }

    /**
     * True when the window's top edge, mapped into local coordinates, lies at or above the top
     * border, so the first text row is not cut off by the window.
     */
    private final boolean topOnScreen() {
        boolean plugin = false;

        Rect r = getWindow().getBounds();
        windowToLocal(r);

        try {
            if (r.top <= getTopBorder()) {
                plugin = true;
            }
        } finally {
            // Releasing in finally returns the rect to RectCache even if a border getter throws.
            RectCache.release(r);
        }

        return plugin;
    }

    /**
     * Same test as topOnScreen, applied to the bottom edge and the bottom border.
     */
    private final boolean bottomOnScreen() {
        boolean bottomon = false;

        Rect r = getWindow().getBounds();
        windowToLocal(r);

        try {
            if (r.bottom >= getHeight() - getBottomBorder()) {
                bottomon = true;
            }
        } finally {
            RectCache.release(r);
        }
        
        return bottomon;
    }
    
    /**
     * Reduces the rect to the text line under the window's centre point. The result has zero
     * width, at the centre's x coordinate.
     */
    public Rect getInterestingRect(Rect rect) {
        // Set the rect to be whichever line is closest to the center of the screen
        rect.top = rect.bottom = getWindow().getHeight() / 2;
        rect.left = rect.right = getWindow().getWidth() / 2;

        // map the point back local
        windowToLocal(rect);
        
        if (rect.top < 0) {
          rect.top = 0;
        }

        if (rect.bottom > getHeight()) {
          rect.top = getHeight();
        }

        // Line bounds are in text coordinates, so the vertical padding is added to place them in
        // the box.
        int ourLine = getLineForVertical(rect.top);
        rect.top = getLineTop(ourLine) + getVerticalPadding();
        rect.bottom = getLineBottom(ourLine) + getVerticalPadding();

        return rect;
    }

    private boolean mCanSuperFocus;
    private boolean mIsSuperFocused;

    /**
     * When we're superfocused, we handle scrolling events ourselves;
     * when we're not superfocused, they are passed on.  canSuperFocus() returns whether we're
     * able to become superfocused.
     */
    public void setCanSuperFocus(boolean whether) { mCanSuperFocus = whether; invalidate(); };
    public void setSuperFocused(boolean whether) { mIsSuperFocused = whether; invalidate(); };

    public boolean canSuperFocus() {
        return mCanSuperFocus;
    }

    public boolean isSuperFocused() {
        return mIsSuperFocused;
    }

    public int getTextColor() {
        // Focused but not yet super focused uses style color 0, the same index getBackgroundColor
        // returns.
        if (isFocused() && canSuperFocus() && !isSuperFocused()) {
            return mStyle.getColor(Style.BACKGROUND_COLOR);
        }
        else {
            return (mStyle.getTextColor(isEnabled(), false));
        }
    }

    public int getTextOutlineColor() {
        return mStyle.getTextOutlineColor(isEnabled(), false);
    }

    public int getBackgroundColor() {
            return mStyle.getColor(Style.BACKGROUND_COLOR);
    }

    public int getTextBackgroundColor() {
        if (isFocused() && canSuperFocus() && !isSuperFocused()) {
            return mStyle.getColor(Style.FOCUSED_BACKGROUND_COLOR);
        }
        else {
            return (super.getTextBackgroundColor());
        }
    }

    protected void drawContent(Pen pen) {
        // if we're empty ...
        if (length() == 0 && (!isFocused() || (canSuperFocus() && !isSuperFocused()))) {
            // The label is drawn only when it is set. An empty box with no label draws nothing,
            // since super.drawContent is skipped too.
            CharSequence label = mLabelWhenEmpty;
            
            // ... and we are configured to display a label just like an
            // entry field when empty ...
            if (label != null) {
                // ... then draw the label instead 
                Font font = mStyle.getLabelFont(isEnabled());
                pen.setFont(font);
                // y is a baseline, so the ascent is added to keep the glyphs inside the top
                // border.
                CharacterSpan.Series.drawText(pen, getLeftBorder(),
                                              getTopBorder() + font.getAscent(), label);
            }
        }
        else {
            // default to normal draw
            super.drawContent(pen);
        }        
    }

    protected int getFocusPadding() {
        return 0;
    }

    public ScrollingTextBox() {
        this(null);
    }

    public ScrollingTextBox(String label) {
        super(label);
        // Scrolling is on by default. Partial focus lets the box take focus while only part of it
        // is visible.
        initScrolling();
        setPartialFocusOK(true);
        setAcceptFocus(true);
    }

    ScrollingTextBox(String label, CharSequence text, Font font,
                     int tabSize, int paddingHint) {
        super(label,text, font, tabSize, paddingHint);
        initScrolling();
        setPartialFocusOK(true);
        setAcceptFocus(true);
    }

    private void initScrolling() {
        mScrolling = true;
    }

    /**
     * Entering from inside scrolls to the top. Otherwise it scrolls so the last text line sits at
     * the bottom of the text area.
     */
    public void takeFocus(boolean fromIn) {
        // if we need to un-superfocus ourselves because we're a scrolling text
        // box and can receive focus
        //
        if (canSuperFocus()) {
            // Super focus is cleared before focus is taken, so scroll events pass through until
            // the user asks for super focus again.
            setSuperFocused(false); // we're entering a new field 
        }
        
        super.takeFocus(fromIn);

        if (fromIn) {
            setVerticalScroll(0);
        }
        else {
            // calculation the remainder so that the short remainder line
            // is at the bottom
            //
            int v = (getTextHeight() - getTextAreaHeight());
            // Text shorter than the area would give a negative scroll: height 80 in area 120 gives
            // -40, clamped to 0. Height 300 in area 120 gives 180.
            if (v < 0) {
                    v = 0;
                }
            setVerticalScroll(v);
        }
    }
}
