package danger.ui;

import danger.app.Event;
import danger.font.FontManager;
import danger.system.Hardware;
import danger.text.span.CharacterSpan;
import danger.util.StringUtils;

/**
 * A PopupMenu is a {@link View view} that opens a {@link Menu menu} when
 * entered, and displays the title of the selected item when closed. Like all
 * other menu types, <code>PopupMenu</code> supports prefix hilite.
 *
 * To have the closed popup menu sized to match the currently selected
 * item, use setResizeToFitCurrentItem().
 */
public class PopupMenu extends Menu {

    public PopupMenu() {
        this(null);
    }

    /**
     * A value of -1 means nothing is selected, so the closed menu shows the menu's own title.
     * Sizing here runs before any items exist, so the height comes from the menu font.
     */
    public PopupMenu(String title) {
        super(title);
        mValue = -1;
        enablePrefixHilite(true);
        setEllipsizeTruncatedMenuText(true);
        resizeToFitTallestItem();
    }

    /**
     * The closed font is re-picked at the new size only while it is a system font variant. One set
     * explicitly by the caller is left alone.
     */
    public void onSystemFontChanged(int delta) {
        if (mUsingDefaultClosedFont) {
            int size = FontManager.getCurrentFontSize();
            setClosedFont(mClosedFont.findVariant(size));
        }
        // Resizing happens after super because item line heights may have changed with the font.
        // With fit-to-current on, both dimensions follow the item, even if one was set explicitly.
        super.onSystemFontChanged(delta);
        // Previous item may have changed height
        if (mExplicitHeight == false || mExplicitWidth == false) {
            if (mFitCurrentItem) {
                resizeToFitCurrentItem();
            } else {
                if (mExplicitHeight == false) {
                    resizeToFitTallestItem();
                }
                if (mExplicitWidth == false) {
                    resizeToFitLongestItem();
                }
            }
        }
    }

    /**
     * When in 'fit to current item' mode we want to resize the popup immediately
     */
    public void setValue(int index) {
        // Prefix typing and key navigation also come through here, so a fit-to-current popup
        // resizes on every change.
        super.setValue(index);
        if (mFitCurrentItem) {
            resizeToFitCurrentItem();
        }
        invalidate();
    }

    public void takeFocus(boolean forward) {
        // Typed prefixes never carry over from an earlier focus.
        resetKeyInput();
        super.takeFocus(forward);
    }

    private void resetKeyInput() {
        mLastKeyTime = 0;
        mPrefixString = "";
    }

    /**
     * By default when a popup exits it advances the focus in the window looking
     * for the next focusable object. Setting advanceFocusOnExit to false will
     * keep the focus on the popup.
     */
    public void setAdvanceFocusOnExit(boolean goForward) {
        this.mAdvanceFocusOnExit = goForward;
    }

    /**
     * Compares against the value recorded in onEnter.
     */
    boolean selectionChanged() {
        return mCurrentSelection != mPreviousSelection;
    }

    /**
     * Set a specific font to be used when the popup menu is
     * closed. When this is set, </code>PopupMenu</code> will no
     * longer use the menu item's to select the appropriate
     * font, rather, everything will be drawn with the specified
     * font. This should be set back to </code>null</code> to
     * restore the default behavior.
     * @see PopupMenu#getClosedFont
     */
    public void setClosedFont(Font f) {
        mClosedFont = f;
        // The system-font flag decides whether onSystemFontChanged may replace this font later.
        mUsingDefaultClosedFont = Font.isSystemFontVariant(mClosedFont);
    }

    /**
     * Get the font currently being used by the popup when the
     * menu closed. This may return <code>null</code> if the
     * default behavior of using the menu item's font is enabled.
     * @see PopupMenu#setClosedFont
     */
    public Font getClosedFont() {
        return mClosedFont;
    }

    /**
     * Passes menu font changes on to the open menu window, if any.
     */
    protected void onStyleChanged(int which) {
        // Each style code forwards the matching enabled or disabled menu font to the open window.
        // With no window open, only super is told.
        if (which == 73) {
            if (mOpenWindow != null) {
                mOpenWindow.setStyleFont(73, mStyle.getMenuFont(true));
            }
        } else if (which == 74) {
            if (mOpenWindow != null) {
                mOpenWindow.setStyleFont(74, mStyle.getMenuFont(false));
            }
        }
        super.onStyleChanged(which);
    }


    public void drawClosedMenu(Pen pen) {
        Rect bounds = getBounds();
        StyleManager.drawElement(getHasBorder() ? 6 : 7,
                                 pen, this, bounds);

        // choose a font
        MenuItem currentItem = null;
        // Font precedence is the explicit closed font, then the selected item's font, then the
        // style's menu font. getBaseline repeats this choice and must stay in step with it.
        if (-1 != mValue) {
            currentItem = getItem(mValue);
        }
        Font f;
        if (mClosedFont != null) {
            f = mClosedFont;
        } else if (currentItem != null) {
            f = currentItem.getFont(isEnabled());
        } else if (isEnabled()) {
            f = mStyle.getMenuFont(true);
        } else {
            f = mStyle.getMenuFont(false);
        }

        Bitmap icon = null;
        CharSequence sequence = null;
        if (currentItem != null) {
            icon = currentItem.getIcon();
            sequence = currentItem.getTitleSequence();
        } else {
            sequence = getTitleSequence();
        }
        
        // Example: for a 100 wide popup the text may use 100 - 3 - 7 = 90 pixels, less any icon
        // and label padding.
        int width = bounds.left;
        
        // Adjust drawing width to accomodate the arrow
        int availableWidth = getWidth() - PAD_ARROW_RIGHT - 7; // ARROW_WIDTH
        
        // Draw the icon if there is one. We're going to be a bit lax about
        // centering it vertically. If you make an icon that's too big, don't
        // be suprised if it overlaps the popup menu widget border.
        if (icon != null) {
            width += PAD_ICON_LEFT;
            availableWidth -= PAD_ICON_LEFT;
            pen.drawBitmap(width, (getHeight() / 2) - (icon.getHeight() / 2), icon, isFocused() && icon.isGrayscale());
            width += icon.getWidth();
            availableWidth -= icon.getWidth();
        }
        
        
        // Draw the title if there is one.
        if (sequence.length() != 0) {
            width += PAD_LABEL_LEFT;
            availableWidth -= PAD_LABEL_LEFT;
            sequence = StringUtils.truncateSequence(sequence, availableWidth, f, 2);
            if (isFocused() && isEnabled()) {
                // A focused, enabled popup draws its text in a variant of the same size with an
                // added style bit, plus a shadow.
                f = f.findVariant(f.getSize(), 1024);
                pen.setTextShadowColor(mStyle.getColor(129));
            }
            pen.setFont(f);
            if ((f.getStyle() & 8) != 0) {
                pen.setTextOutlineColor(mStyle.getMenuTextOutlineColor(isEnabled(), isFocused()));
                pen.setColor(mStyle.getMenuTextOutlineFillColor(isEnabled(), isFocused()));
            } else {
                pen.setColor(mStyle.getMenuTextColor(isEnabled(), isFocused()));
            }
            // Example: height 20 and ascent 12 give a baseline of 10 + 6 - 1 = 15.
            int center = (getHeight() / 2) + (f.getAscent() / 2) - 1;
            CharacterSpan.Series.drawText(pen, width, center, sequence);
        }
        
        drawPopupArrows(pen, bounds);
        // The bounds rect goes back to RectCache here and must not be used after this.
        RectCache.release(bounds);
    }

    public int getBaseline() {
        // Choose a font for a closed menu
        MenuItem currentItem = null;
        if (-1 != mValue) {
            currentItem = getItem(mValue);
        }
        Font f;
        if (mClosedFont != null) {
            f = mClosedFont;
        } else if (currentItem != null) {
            f = currentItem.getFont(isEnabled());
        } else if (isEnabled()) {
            f = mStyle.getMenuFont(true);
        } else {
            f = mStyle.getMenuFont(false);
        }
        // Calculate the baseline that would generate
        int center = (getHeight() / 2) + (f.getAscent() / 2) - 1;
        return center;
    }

    protected void drawPopupArrows(Pen pen, Rect bounds) {
        if (!isEnabled()) {
            return;
        }
        Style.drawPopupArrows(pen, mStyle, bounds.right - PAD_ARROW_RIGHT - 8, bounds.top + ((bounds.getHeight() - 10)/2), 7, 4, isFocused());
    }


    /**
     * Use the current position to record the last selected item
     */
    void selectInitialItem() {
        // The selection is clamped to the last item. With no items, or no value, it becomes -1.
        mCurrentSelection = mValue;
        int numItems = itemCount();
        if (mCurrentSelection >= numItems) {
            mCurrentSelection = numItems-1;
        }
        mOpenWindow.setSelection(mCurrentSelection);
    }

    public final void setValueWithItemID(int id) {
        setValue(indexOfItem(getItemWithID(id)));
    }

    public final int getValueAsItemID() {
        MenuItem item = getItem(getValue());
        return getIDOfItem(item);
    }

    public boolean eventKeyDown(char keyChar , Event event ) {
        // Clearing the flag lets the next key-up be acted on. Without it, eventKeyUp swallows
        // every key-up after the first.
        mIsEntered = false;

        char theKey = (char)event.data;
        if (mHandleClosedPrefixSelection && (theKey != '\r')) {
            // Backspace only clears the typed prefix. The selection is not changed.
            if (theKey == '\b') {
                resetKeyInput();
                return true;
            }
            int millis = Hardware.getSystemTime();
            // A pause of over 1.5 s starts a new prefix. So does the clock reading lower than the
            // last key time.
            if (millis - mLastKeyTime > 1500 ||
                millis < mLastKeyTime) { // detect system time wrp
                mPrefixString = "";
            }
            mLastKeyTime = millis;
            mPrefixString += theKey;
            int index = getPrefixSelection(mPrefixString, mValue);
            // If extending the prefix matches nothing, matching restarts from just the last key.
            // Typing "ab" with no "ab" item then tries "b".
            if (index == -1 && mPrefixString.length() > 1) {
                // restart the prefix with the last char
                mPrefixString = Character.toString(theKey);
                index = getPrefixSelection(mPrefixString, mValue);
            }
            // Order matters: the value is set first, then listeners hear of the change, then the
            // exit, then the item's own event. Every non-return key is consumed even when nothing
            // matches.
            if (index != -1) {
                setValue(index);
                sendSelectionChangedEvent();
		sendExitEvent(index);
	        getItem(index).sendEvent();
            }
            return true;
        }
        return false;
    }

    public boolean eventKeyUp(char keyChar, Event event) {
        if (mIsEntered) return true;

        mIsEntered = true;
        if ('\r' == keyChar) {
            enterMenu();
        }
        return true;
    }

    public boolean eventWidgetUp(int which, Event event) {
        switch (which) {
	case -2:
            enterMenu();
            return true;
        default:
            return super.eventWidgetUp(which, event);
        }
    }

    
    protected void onEnter() {
        mPreviousSelection = mValue;
        // Only an in-range value is marked. onExit unmarks whatever was marked.
        if (mValue >= 0 && mValue < itemCount()) {
            mMarkedItem = getItem(mValue);
            mMarkedItem.mark();
        }
        super.onEnter();
    }
    

    protected void onExit() {
        if (mMarkedItem != null) {
            mMarkedItem.unmark();
            mMarkedItem = null;
        }
        super.onExit();
        // Special handling. When we exit a select we do not surrender
        // focus, instead we advance the focus in the window.
        if (mAdvanceFocusOnExit) {
            // Focus moves on only when the next focusable view is visible on screen. Otherwise it
            // stays on the popup.
            View e = getParentContainer().getFocusableChildInWindow(true);
            if (e != null) {
                // Only advance if the next focusable child is still on
                // the screen
                if (e.getParentContainer().childIsOnScreen(e)) {
                    getParentContainer().advanceFocusInWindow();
                }
            }
        }
        if (mFitCurrentItem) {
            resizeToFitCurrentItem();
        }
    }

    // Autosizing stuff

    private int getLongestItemWidth() {
        int longest = 0;
        int c = itemCount();
        for (int i = 0; i < c; i++) {
            longest = Math.max(longest, getItemWidth(getItem(i)));
        }
        return longest;
    }

    private int getItemWidth(MenuItem item) {
        Font f = item.getFont(true);
        // Look up the string width
        int w = CharacterSpan.Series.getWidth(f, item.getTitleSequence());
        // If we have a string then add a margin on the string
        if (w != 0) {
            // Text gets padding on both sides, an empty title gets one pad, and an icon adds its
            // width plus 2. Example: text 50 and icon 12 give 50 + 16 + 12 + 2 = 80.
            w += 2 * PAD_LABEL_LEFT;
        } else {
            w += PAD_LABEL_LEFT;
        }
        // If there's an icon then add an icon margin and the width of
        // the icon
        Bitmap icon = item.getIcon();
        if (icon != null) {
            w += icon.getWidth() + 2;
        }
        return w;
    }

    private int getTallestItemHeight() {
        int tallest = 0;
        int c = itemCount();
        for (int i = 0; i < c; i++) {
            int h = getItem(i).getLineHeight();
            if (h > tallest) {
                tallest = h;
            }
        }
        return tallest;
    }

    public void resizeToFitLongestItem() {
        resizeWidthToFit(getLongestItemWidth());
        // Clearing the flag lets later font changes keep re-sizing the width.
        mExplicitWidth = false;
    }

    private void resizeWidthToFit(int w) {
        // Keep the stupid little arrows from beiung crammed together
        w = Math.max(w, 16);
        // And add the arrows back in again.
        w += 8 + PAD_ARROW_RIGHT + 2;
        // Set the max width on
        if (w > Screen.getWidth()) {
            w = Screen.getWidth();
        }
        setWidth(w, false);
    }

    public void resizeToFitTallestItem() {
        int h = getTallestItemHeight();
        if (h == 0) {
            // Note: If there are NO items then this value comes from
            // the menu font, not the element font.
            Font f = mStyle.getMenuFont(true);
            h = f.getAscent()+f.getDescent() + 1;
        }
        resizeHeightToFit(h);
        mExplicitHeight = false;
    }

    private void resizeHeightToFit(int h) {
        // Adds a 4 pixel margin to the content height.
        setHeight(h + 4, false);
    }

    public void setResizeToFitCurrentItem(boolean shouldFit) {
        mFitCurrentItem = shouldFit;
        // Re-runs the font-change sizing rules so the new mode takes effect at once.
        onSystemFontChanged(FontManager.getPreviousFontSize());
    }

    private void resizeToFitCurrentItem() {
        MenuItem item = null;
        if (mValue != -1) {
            item = getItem(mValue);
        }
        // With no selection the current size is kept.
        if (item != null) {
            resizeWidthToFit(getItemWidth(item));
            resizeHeightToFit(item.getLineHeight());
        }
    }

    // Prevent prefix hilite matching when menu is closed
    public void setHandleClosedPrefixSelection(boolean handle)
    {
        mHandleClosedPrefixSelection = handle;
    }
    private boolean mHandleClosedPrefixSelection = true;
    private int mLastKeyTime;
    private String mPrefixString;
    private boolean mIsEntered;
    private MenuItem mMarkedItem;
    private int mPreviousSelection;
    private Font mClosedFont;
    private boolean mUsingDefaultClosedFont;
    private boolean mFitCurrentItem;

    // Set to false to maintain focus ownership in Popup
    private boolean mAdvanceFocusOnExit = true;

    private static final int PAD_FONT_HEIGHT = 7;
    static final int PAD_ICON_LEFT = 8;
    static final int PAD_LABEL_LEFT = 8;
    static final int PAD_ARROW_RIGHT = 3;
}
