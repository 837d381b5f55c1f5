/*
 * Draws a closed popup menu as a rounded box showing the selected item's icon, truncated title and
 * popup arrows, and turns key and wheel input into selection changes. While closed, typed
 * characters build a prefix string that picks the matching item, sets it as the value and fires
 * both a selection-changed event and the item's own event. Releasing Enter or the wheel button
 * opens the menu. onEnter marks the current item and remembers the value, and onExit unmarks it
 * and may advance focus. The sizing helpers measure every item to fit the view's width and height.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.system.Hardware;
import danger.text.span.CharacterSpan;
import danger.util.StringUtils;

/**
A PopupMenu is a view which appears as a single line showing the selected
item with popup arrows beside it.  When the user enters the menu, a popup
appears with a list of items, any one of which can be selected.
*/

public class PopupMenu extends Menu
    {
    /**
     * Used only as horizontal padding: drawClosedMenu subtracts it, together with PAD_ARROW_RIGHT,
     * from the view width to keep text clear of the arrows.
     */
    static final int PAD_FONT_HEIGHT = 7;
    static final int PAD_ICON_LEFT = 8;
    static final int PAD_LABEL_LEFT = 8;
    static final int PAD_ARROW_RIGHT = 3;
    
	/**
	 * When false, eventKeyDown returns false for every key instead of running prefix search.
	 */
	private boolean			mHandleClosedPrefixSelection;  	/* Should the popup menu do prefix selection */
	/**
	 * Hardware.getSystemTime() of the last prefix key, or 0 after resetKeyInput; a later key more
	 * than 1500 units after it starts a new prefix.
	 */
	private int             mLastKeyTime;	/* Time of last keypress */
	private String          mPrefixString;	/* prefix string formed by user keys */

	/**
	 * Cleared by each key down and set by the first key up after it, so a further key up with no
	 * key down in between is swallowed and cannot reopen the menu.
	 */
	private boolean         mIsEntered;

	/**
	 * Kept from onEnter so onExit unmarks exactly the item that was marked, even if the value
	 * changed meanwhile.
	 */
	private MenuItem        mMarkedItem;

    /**
     * Value saved in onEnter; selectionChanged compares the current selection against it.
     */
    private int             mPreviousSelection;

    private Font            mClosedFont;
    
    /**
     * Defaults to true through initFields; onExit moves focus onward only while this is set.
     */
    private boolean         mAdvanceFocusOnExit;

	private final void initFields() {
		mHandleClosedPrefixSelection = true;
        mAdvanceFocusOnExit = true;
	}

	public void takeFocus(boolean inFromAbove)
	    {
	    // Clears any half-typed prefix so characters typed before focus left do not join the next
	    // search.
	    resetKeyInput();
	    super.takeFocus(inFromAbove);
	    }

	private final void resetKeyInput() {
		mLastKeyTime = 0;
		mPrefixString = "";
	}
    
    public void setAdvanceFocusOnExit(boolean advance) {
        mAdvanceFocusOnExit = advance;
    }

    /**
     * True when the open menu's selection differs from the value saved in onEnter.
     */
    boolean selectionChanged() {
        boolean changed = false;
        if (mCurrentSelection != mPreviousSelection)
            changed = true;
        return changed;
    }
    
    /**
    Set the font used to draw the label of the closed view.  By default
    the font of the selected menu item is used.
    */
    public void setClosedFont(Font inFont)
        {
        mClosedFont = inFont;
        }
        
    /**
    Return the font used to draw the label of the closed view.  The font
    that was set with {@link #setClosedFont}, or null if none was set.
    */
    public Font getClosedFont()
        {
        return mClosedFont;
        }
        
    protected void onStyleChanged(int inAttrID)
        {
        // Attribute 73 passes the menu font for true and attribute 74 the one for false to the
        // open window, when one exists, before the normal style handling runs.
        if (inAttrID == 73)
            {
            if (mOpenWindow != null)
                mOpenWindow.setStyleFont(73, mStyle.getMenuFont(true));
            }
        else if (inAttrID == 74)
            {
            if (mOpenWindow != null)
                mOpenWindow.setStyleFont(74, mStyle.getMenuFont(false));
            }
            
            
        super.onStyleChanged(inAttrID);
        }

    public void drawClosedMenu(Pen pen)
    {
	    // The rect is handed back to RectCache at the end, so it must not be kept past this
	    // method.
	    Rect r = getBounds();
	    Style.drawRoundedBox(pen, mStyle, r.left, r.top, r.right, r.bottom,isEnabled(), isFocused(), 5, getHasBorder());
	    
	    MenuItem mi = null;
	    // A value of -1 means no selection, so mi stays null and the menu's own title and style
	    // font are used.
	    if (-1 != mValue)
	        mi = getItem(mValue);
	    // The font is chosen in this order: the closed font, then the selected item's font, then
	    // the style's menu font; getBaseline repeats the same order.
	    Font font;
	    if (mClosedFont != null)
	        font = mClosedFont;
	    else if (mi != null)
	        font = mi.getFont(isEnabled());
	    else
	        font = mStyle.getMenuFont(isEnabled());
	        
	    Bitmap icon = null;
	    if (mi != null)
	        icon = mi.getIcon();
        int left = r.left;
        
        // Space for the label is the width minus the right padding, less the icon pad, icon width
        // and label pad when present. Example: width 100 with a 16-pixel icon gives 100-3-7=90,
        // then 82, then 66, then 58 pixels for the title.
        int widthAvailable = getWidth() - PAD_ARROW_RIGHT - PAD_FONT_HEIGHT;
        if (icon != null)
            {
            left += PAD_ICON_LEFT;
            widthAvailable -= PAD_ICON_LEFT;
            int iconLeft = left;
            int iconTop = getHeight() / 2 - icon.getHeight() / 2;
            boolean grayed = false;
            // The icon is drawn grayed only when the view is focused and the bitmap is grayscale.
            if (isFocused())
                {
                if (icon.isGrayscale())
                    grayed = true;
                }
            pen.drawBitmap(iconLeft, iconTop,icon, grayed);

            left += icon.getWidth();
            widthAvailable -= icon.getWidth();
            }
        
        CharSequence title = null;
        if (mi != null)
            title = mi.getTitleSequence();
        else
            title = getTitleSequence();
        // An empty title skips the label padding and text drawing, but the arrows are still drawn.
        if (title.length() != 0)
            {
            left += PAD_LABEL_LEFT;
            widthAvailable -= PAD_LABEL_LEFT;
            title = StringUtils.truncateSequence(title, widthAvailable, font, 2);
            
            pen.setFont(font);
            // When bit 8 of the font style is set, the text is drawn with an outline color plus a
            // fill color; otherwise a single text color is used.
            if ((font.getStyle() & 8) != 0)
                {
                pen.setTextOutlineColor(mStyle.getMenuTextOutlineColor(isEnabled(),isFocused()));
                pen.setColor(mStyle.getMenuTextOutlineFillColor(isEnabled(),isFocused()));
                }
            else
                {
                pen.setColor(mStyle.getMenuTextColor(isEnabled(),isFocused()));
                }
            // The baseline is the vertical center plus half the ascent, minus 1. Example: height
            // 20 and ascent 10 give 10+5-1=14, the same value getBaseline returns.
            CharacterSpan.Series.drawText(pen,left, (getHeight()/2 + font.getAscent()/2) - 1, title);
            }
            
        drawPopupArrows(pen,r);
        RectCache.release(r);
    }
    
    
    /**
     * Repeats drawClosedMenu's font choice and baseline formula so that aligned views line up with
     * the drawn label; both must change together.
     */
    public int getBaseline()
        {
        MenuItem mi = null;
        if (-1 != mValue)
            mi = getItem(mValue);
        Font font;
        if (mClosedFont != null)
            font = mClosedFont;
        else if (mi != null)
            font = mi.getFont(isEnabled());
        else
            font = mStyle.getMenuFont(isEnabled());
        return getHeight()/2 + font.getAscent()/2 - 1;
        }
    
    protected void drawPopupArrows(Pen pen, Rect r)
        {
        // Disabled menus draw no arrows.
        if (!isEnabled())
            return;
        Style.drawPopupArrows(pen,mStyle,
            r.right - PAD_ARROW_RIGHT - 8,
            r.top + (r.getHeight()-10)/2,7,4,isFocused());
        }
        
    /**
     * Clamps a value past the end to the last item (to -1 when there are no items) before passing
     * it to the open window, which must already exist.
     */
    void selectInitialItem()
        {
        mCurrentSelection = mValue;
        int count = itemCount();
        if (mCurrentSelection >= count)
            mCurrentSelection = count - 1;
        mOpenWindow.setSelection(mCurrentSelection);
        }
        
    public final void setValueWithItemID(int inItemID)
        {
        MenuItem mi = getItemWithID(inItemID);
        setValue(indexOfItem(mi));
        }
        
    public final int getValueAsItemID()
        {
        int value = getValue();
        MenuItem mi = getItem(value);
        return getIDOfItem(mi);
        }   

    public boolean eventKeyDown(char inKey, Event inEvent) {
    	mIsEntered = false;
		// The character is read from the event data rather than from inKey.
		int eventData = (char)inEvent.data;
		char digit = (char)eventData;

    	// Enter bypasses prefix search and falls through to return false, leaving it for
    	// eventKeyUp to open the menu.
    	if (mHandleClosedPrefixSelection == true && digit != '\r')
    	    {
    		int eventTime;
    		int newSelection;
    			
    		// Backspace clears the prefix and the key time, and the key is consumed.
    		if ('\b' == digit) {
    			resetKeyInput();
    			return true;
    		}
    			
    		eventTime = Hardware.getSystemTime();
    		// The prefix restarts after a gap of more than 1500 or when the clock reads earlier
    		// than the last key.
    		if (1500 < (eventTime - mLastKeyTime) || eventTime < mLastKeyTime)
    	        mPrefixString = "";
    	    
    	    mLastKeyTime = eventTime;
    	    mPrefixString += digit;
    		
    	    newSelection = getPrefixSelection(mPrefixString, mValue);
    	    // If the longer prefix matches nothing, the search is retried with this character
    	    // alone. Example: typing "a" then "b" with no item starting "ab" searches for "b".
    	    if (newSelection == -1 && mPrefixString.length() > 1)
    	    	{
    	        mPrefixString = Character.toString(digit);
    	        newSelection = getPrefixSelection(mPrefixString, mValue);
    			}
    		
    		// On a match the value is set, the view is repainted, a selection-changed event is
    		// sent, and then the item sends its own event.
    		if (-1 != newSelection)
    			{
    			setValue(newSelection);
    			invalidate();
    			sendSelectionChangedEvent();
                MenuItem mi = getItem(newSelection);
                mi.sendEvent();
    			}

			// While prefix handling is on, every key other than Enter is consumed, whether or not
			// anything matched.
			return true;
    		}


		return false;
	}
	
    public boolean eventKeyUp(char inKey, Event inEvent) {
        // A second key up with no key down between them is consumed and ignored.
        if (mIsEntered)
            return true;
        else
            mIsEntered = true;
        
        if ('\r' ==  inKey) {
    	    enterMenu();
		    return true;
        }
        
        // Every key up is consumed; only Enter opens the menu.
        return true;
    }
    
    public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	    {
	    switch (inWhichWidget)
	        {
	        // Releasing the wheel button opens the menu; any other widget goes to Menu.
	        case EventType.DEVICE_WHEEL_BUTTON:
	            enterMenu();
	            return true;
	        default:
	            return super.eventWidgetUp(inWhichWidget, inEvent);
	        }
	    }

    protected void onEnter() {
        mPreviousSelection = mValue;
        // The item is marked only when the value is a valid index, so -1 marks nothing.
        if ((mValue >= 0) && (mValue < itemCount())) {
            mMarkedItem = getItem(mValue);
            mMarkedItem.mark();
            }
        super.onEnter();
	    }

	protected void onExit() {
	    // If there was a marked item, ask it to unmark itself.
	    if (mMarkedItem != null) {
	        mMarkedItem.unmark();
	        mMarkedItem = null;
	        }
	
	    super.onExit();
        
        /*
        If advancing focus results in the currently focused view taking focus again
        (not very useful), please call setAdvanceFocusOnExit(false).
        */
        if (mAdvanceFocusOnExit)
            {
            Container c = getParentContainer();
            // Focus is advanced only when the container has a focusable child and that child is
            // currently on screen.
            View v = c.getFocusableChildInWindow(true);
            if (v != null)
                {
                if (v.getParentContainer().childIsOnScreen(v))
                    {
                    getParentContainer().advanceFocusInWindow();
                    }
                }
            }
	}
	
	private final int getLongestItemWidth() {
	    int longestItem = 0;
		int index, count;
		
		count = itemCount();
		for (index = 0; index < count; index++) {
		    MenuItem mi = getItem(index);
		    Font f = mi.getFont(true);
		    int w = CharacterSpan.Series.getWidth(f, mi.getTitleSequence());
		    // Each item's width is its title width plus 16, or 8 when the title is empty, plus
		    // icon width + 2. Example: a title 40 wide with a 12-pixel icon gives 40+16+12+2=70.
		    if (w != 0)
		        w += 16;
		    else
	            w += 8;
	        
	        Bitmap icon = mi.getIcon();
	        if (icon != null)
	            w += icon.getWidth() + 2;
	            
	        longestItem = Math.max(longestItem, w);
	        }
		
		return longestItem;
	}
	
	private final int getTallestItemHeight() {
		int tallestItemHeight = 0;
		int index, count;
	
		count = itemCount();
		for (index = 0; index < count; index++) {
		    MenuItem mi = getItem(index);
			int itemHeight = mi.getLineHeight();
			if (itemHeight > tallestItemHeight)
				tallestItemHeight = itemHeight;
			}
	
	    return tallestItemHeight;
		}
	
	public void resizeToFitLongestItem() {
		int newWidth;
		
		newWidth = getLongestItemWidth();
		// A floor of 16, then 13 more for the frame and arrows, capped at the screen width.
		// Example: longest item 70 gives 83.
		newWidth = Math.max(newWidth, 16);
		newWidth += 13;
		if (newWidth > Screen.getWidth())
			newWidth = Screen.getWidth();
		setWidth(newWidth);
	}
	
	public void resizeToFitTallestItem() {
	    int newHeight;
			newHeight = getTallestItemHeight();
			// With no items the height falls back to the menu font's ascent + descent + 1, before
			// 4 is added. Example: ascent 10 and descent 3 give 14, then 18.
			if (newHeight == 0) {
			    Font font = mStyle.getMenuFont(true);
				newHeight = font.getAscent() + font.getDescent() + 1;
			}
	
		newHeight += 4;
		setHeight(newHeight);
	}
	
	public void setHandleClosedPrefixSelection(boolean inOn) {
	    mHandleClosedPrefixSelection = inOn;
	}


    public PopupMenu()
        {
        this(null);
        }

    public PopupMenu(String inTitle) {
    	super(inTitle);
        initFields();
    	// Starts with no selection; drawClosedMenu and getBaseline treat -1 as no selected item.
    	mValue = -1; // no selection
    	enablePrefixHilite(true);
        setEllipsizeTruncatedMenuText(true);
    	// Called here before any items are added, so the starting height comes from the menu font.
    	resizeToFitTallestItem();
    }


}
