/*
 * Draws a popup menu window for a BaseMenu and moves its selection in response to input. Items are
 * stacked top to bottom below an optional title and between fixed frame margins. When mMenuTooHigh
 * is set, the window shows a sliding range of items, from mFirstVisibleEntry to mLastVisibleEntry.
 * Navigation and wheel input go through advanceHilite and reverseHilite, which keep the shared
 * mCurrentSelection on BaseMenu in step with two private cursors. scrollToShow then shifts the
 * range so the selection stays clear of the edge hot zones. Choosing an item either opens its
 * submenu or exits the menu, sends the item's event and closes the parent menus.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.audio.Meta;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.text.span.CharacterSpan;
import danger.util.LineBreaker;
import danger.util.MathUtils;
import danger.util.StringUtils;

/**
 * The frame and selection-rect hooks are empty here, so subclasses supply the frame look.
 * showToolTip fulfils ToolTipOwner by building a tooltip for the selected item.
 */
public abstract class BaseMenuWindow extends Window
                                     implements ToolTipOwner
{
    /**
     * Static, so every menu window shares the same pair: index 0 for unselected rows, index 1 for
     * selected rows. The pair is filled lazily by getSubMenuArrowBitmap using the style of
     * whichever window first asks for it.
     */
    private static Bitmap[] sSubMenuArrowBitmaps = new Bitmap[2];
    /**
     * Pixel sizes used by layout. The fixed vertical overhead added in several places is
     * 2*(FRAME_SIZE+SHADOW_SIZE)+2*TOP_MARGIN = 2*(2+1)+2*2 = 10 pixels, before any title height.
     */
    static final int        FRAME_SIZE = 2;
    static final int		SHADOW_SIZE = 1;
	static final int    	ITEM_GAP = 2;
    static final int    	LEFT_MARGIN = 4;
    static final int    	TOP_MARGIN = 2;
    static final int    	RIGHT_MARGIN = 3;
    static final int    	BOTTOM_MARGIN = 2;
    static final int        SHORTCUT_GAP = 20;
    static final int        FRAME_ARC_SIZE = 5;
    private static final int SELECTION_ARC_SIZE = 3;

    /**
     * Type-ahead state: the system time of the last key and the prefix typed so far. The prefix is
     * dropped after a pause of more than 1500 ms.
     */
    private int				mLastKeyTime;
    private String			mPrefixString;
    /**
     * Exists only between onShow and onHide. scrollToShow restarts its timer on every selection
     * move.
     */
    private ToolTipHandler  mToolTipHandler;
    private int             mMaxToolTipLines;
    /**
     * Set during paint when the selected title had to be truncated. mToolTipY is the y just below
     * that title's baseline, where showToolTip places the tooltip.
     */
    private boolean         mNeedsToolTip;
    private int             mToolTipY;
    private ToolTipWindow   mToolTipWindow;

	/**
	 * The open window of a submenu entered through select, kept so onHide can hide it as well.
	 */
	BaseMenuWindow   mSubMenuWindow;
    BaseMenu	mBaseMenu;
    int         mTextOffset;
    int         mIndicatorWidth;
    int         mShortcutMargin;
    /**
     * Holds the selected row in global coordinates once computeSelectionRect or drawSelection has
     * run.
     */
    Rect        mSelectionRect;
    private boolean     mEnablePrefixHilite;
    int			mSubMenuArrowWidth;
    /**
     * Inclusive item-index range currently drawn. Readers clamp a negative first index to 0.
     */
    int			mFirstVisibleEntry;
    int			mLastVisibleEntry;
    
    protected MenuItem mAutoSelectItem;

    //The full height without any menu scrolling
    int     mFullHeight;
    //The height of the menu when scrolling the items
    int     mShortHeight;
    //The index of the first item to be shown at the bottom
    int     mFirstBottomItem;

    /**
     * When mMenuTooHigh is set, the scrolling paths are used. mAtMenuBottom and mNearMenuBottom
     * mark that the view reached the last or second-to-last item, which drops the title from the
     * fit in findLastVisibleItem.
     */
    boolean mMenuTooHigh;
    boolean mAtMenuBottom;
    boolean mNearMenuBottom;
    /**
     * Set by calcShortMenuHeight when every item fits the maximum height only without the title.
     */
    private boolean mHideTitleAtBottom;

    /**
     * Separate cursors for downward and upward moves. When no selectable item lies further on, a
     * cursor can move past the selection so the view still scrolls over disabled or divider rows.
     */
    private int mCurrentDownItem;
    private int mCurrentUpItem;
    /**
     * Defaults to true, which makes select send the item's event even if the selection did not
     * change.
     */
    private boolean mAlwaysSendEvents;
    boolean mWrap;

    
    //this is called in the BaseMenuWindow constructor so that the menu
    //has the same font setting as the parent menu.
    void setFontFromParent(BaseMenu inParentMenu) {
        //use the parent menu's style rather than the window's
        Font enabledFont = inParentMenu.getStyle().getMenuFont(true);
        Font disabledFont = inParentMenu.getStyle().getMenuFont(false);
        setStyleFont(Style.MENU_FONT, enabledFont);
        setStyleFont(Style.DISABLED_MENU_FONT, disabledFont);
    }

    /**
     * A new tooltip handler is made on each showing, and the type-ahead prefix is cleared so
     * earlier keystrokes do not carry over.
     */
    protected void onShow() {
        mToolTipHandler = new ToolTipHandler(this);
        mToolTipHandler.resetTimer();
        resetKeyInput();
        super.onShow();
    }

    /**
     * The wrap width is the current window width minus mTextOffset, so this must run after both
     * are set. Later width changes are not pushed to the items.
     */
    public void setWrap(boolean wrap) {
        mWrap = wrap;
        int nItems = mBaseMenu.itemCount();
        for (int i = 0; i < nItems; i++) {
            MenuItem item = mBaseMenu.getItem(i);
            item.setWrap(wrap, getWidth() - mTextOffset);
        }
    }

    public boolean getWrap() {
        return mWrap;
    }

    /**
     * Both navigation cursors start at the menu's current selection.
     */
    public void setParentMenu(BaseMenu inParentMenu) {
        mBaseMenu = inParentMenu;
        mCurrentDownItem = mBaseMenu.mCurrentSelection;
        mCurrentUpItem = mBaseMenu.mCurrentSelection;
    }

    public BaseMenu getParentMenu() {
        return mBaseMenu;
    }
    
    /**
     * Menus opened from a system dialog are made system windows before showing, so they are
     * handled at the same level as that dialog.
     */
    public void show() {
        Window w = mBaseMenu.getWindow();
        if (w instanceof DialogWindow && ((DialogWindow)w).isSystemDialog()) {
            WindowManager.makeSystem(this);
        }
        super.show();
    }
    
    /**
     * mNeedsToolTip is cleared first, so only a truncated selected title drawn during this paint
     * can set it again.
     */
    public void paint(Pen p) {
        int w = getWidth();
        int h = getHeight();
        mNeedsToolTip = false;
        drawOpenMenuFrame(p, w, h);
        drawOpenMenuContents(p, w, h);
    }

    /**
     * The tooltip timer is stopped and the handler dropped, so a later onShow starts fresh. Any
     * open tooltip and submenu are hidden along with this menu.
     */
    protected void onHide() {
        if (mToolTipHandler != null) {
            mToolTipHandler.stopTimer();
            mToolTipHandler = null;
        }
        if (mToolTipWindow != null) {
            mToolTipWindow.hide();
        }
        if (mSubMenuWindow != null) {
            mSubMenuWindow.hide();
        }
        super.onHide();
    }

    public void drawOpenMenuFrame(Pen p, int w, int h) {
    }
    
    /**
     * X offset of the check and mark icons within a row. Subclasses can override it.
     */
    int getCheckMarkOffset() {
    	return 6;
    }
    
    /**
     * Repeats the vertical walk of drawOpenMenuContents so the rect matches where the highlight is
     * drawn. For example, with no title and a selected first row of height 14, top = 2+2 = 4 and
     * bottom = 18. The rect is left unchanged if the selection is not an enabled row in the
     * visible range.
     */
    void computeSelectionRect() {
    	int firstVisible = mFirstVisibleEntry;
        if (firstVisible < 0) { firstVisible = 0; }
        int dividerHeight = mBaseMenu.mDividerHeight;
        int h = getTitleHeight() + FRAME_SIZE + TOP_MARGIN;
        mBaseMenu.itemCount();
        int bottom = mLastVisibleEntry;
        for (int i = firstVisible; i <= bottom; i++) {
        	MenuItem item = mBaseMenu.getItem(i);
            int flags = item.getFlags();
            // Items with flag 0x80 take no space and are not drawn.
            if ((flags & 0x80) != 0) {
                continue;
            }
            // Rows with flag 4 only add the divider height and can never hold the selection.
            if ((flags & 4) != 0) {
                h += dividerHeight;
            } else {
            	// A clear flag bit 1 means the row is enabled, so a disabled current selection
            	// produces no rect.
            	boolean enabled = (flags & 1) == 0;
            	//this is just looking for the line that has the selection in it
            	boolean selected = enabled && (i == mBaseMenu.mCurrentSelection);
            	int bottomY = h + item.getLineHeight();
            	if (selected) {
            		mSelectionRect.left = 0;
            		mSelectionRect.top = h;
            		mSelectionRect.right = getWidth();
            		mSelectionRect.bottom = bottomY;
                    localToGlobal(mSelectionRect);
                    return;
            	}
            	h = bottomY;
            }
        }
    }

    /**
     * The full row is recorded as the selection rect before the fill is inset 4 pixels on the left
     * and 6 on the right. Callers therefore get the whole row width.
     */
    private final void drawSelection(Pen p, int x, int y, int x2, int y2) {
		mSelectionRect.left = x;
		mSelectionRect.top = y;
		mSelectionRect.right = x2;
		mSelectionRect.bottom = y2;
        localToGlobal(mSelectionRect);
        x += 4;
        x2 -= 6;
        p.setColor(mStyle.getColor(Style.SELECTION_BACKGROUND_COLOR));
        p.fillRoundRect(x, y, x2, y2, SELECTION_ARC_SIZE, SELECTION_ARC_SIZE);
        onSelectionRectChanged();
    }
    
    protected void onSelectionRectChanged() {
        //do nothing...
    }

    /**
     * The line sits at half the divider height and is inset LEFT_MARGIN on the left and
     * RIGHT_MARGIN+4 on the right.
     */
    private final void drawDivider(Pen p, int x, int x2, int y) {
        x = x + LEFT_MARGIN;
        x2 = x2 - RIGHT_MARGIN - 4;
        y = y + mBaseMenu.mDividerHeight / 2;
        Style s = mStyle;
        p.setColor(s.getColor(Style.DIVIDER_COLOR));
        p.drawLine(x, y, x2, y);
    }

    protected void drawMenuText(MenuItem item, Pen p, int x, int y, int clipWidth, boolean selected) {
        drawMenuText(item, item.getTitleSequence(), p, x, y, clipWidth, selected);
    }

    /**
     * Fonts with style bit 8 get separate outline and fill colors. Both colors, like the plain
     * text color, come from the item's style for its enabled and selected state.
     */
    protected void drawMenuText(MenuItem item, CharSequence title, Pen p, int x, int y, int clipWidth, boolean selected) {
        Font itemFont = item.getFont();
        p.setFont(itemFont);
        if ((itemFont.getStyle() & 8) != 0) {
            p.setTextOutlineColor(
                    item.getStyle().getMenuTextOutlineColor(!item.isDisabled(),
                            selected));
            p.setColor(
                    item.getStyle().getMenuTextOutlineFillColor(
                            !item.isDisabled(), selected));
        } else {
            p.setColor(item.getStyle().getMenuTextColor(!item.isDisabled(),
                    selected));
        }
        int lines = 1;
        CharSequence[] splitText = null;
        // In wrap mode the title is broken to clipWidth and each line is drawn one line height
        // (ascent+descent) lower. No tooltip is flagged in this mode.
        if (mWrap) {
            splitText = LineBreaker.breakSequence(title, itemFont, clipWidth);
            lines = splitText.length;
        } else {
            // Without wrapping, the title is truncated to clipWidth. If the selected row shows
            // text that differs from its full title, a tooltip is requested for this paint.
            title = StringUtils.truncateSequence(title, clipWidth, itemFont, 2);
            if (selected && !title.toString().equals(item.getTitle())) {
                mNeedsToolTip = true;
                mToolTipY = y + itemFont.getDescent() + 1;
            }
        }
        // A single wrapped line, or the non-wrap case, is drawn from title directly rather than
        // from the split array.
        if (lines != 1) {
            for (int ii = 0; ii < lines; ii++) {
                CharacterSpan.Series.drawText(p, x, y, splitText[ii]);
                y += itemFont.getAscent() + itemFont.getDescent();
            }
        } else {
            CharacterSpan.Series.drawText(p, x, y, title);
        }
    }

    /**
     * The 5-pixel arrow is centered horizontally: for w = 100, x = (100-5)/2 = 47.
     */
    void drawUpArrow(Pen p, int w, int y) {
    	Style.drawArrow(p, mStyle, (w - 5) / 2, y + 1, 
                        5, 3, false, 
                        0);
    }

    /**
     * Placed 5 pixels above the bottom edge h, using the same centering as drawUpArrow.
     */
    void drawDownArrow(Pen p, int w, int h) {
        Style.drawArrow(p, mStyle, (w - 5) / 2, 
                        h - 3 - 2, 5, 
                        3, false, 1);
    }

    /**
     * h is the bottom y of the row, not its height: the caller passes y + lineHeight, so the row
     * height is h - y. Text centering example: y=4, h=22, ascent 10, descent 3 gives centerOffset
     * (18-14)/2 = 2 and textY 4+10+2 = 16.
     */
    protected void drawMenuItem(Pen p,
			     			    int x, 
						        int y, 
						        int w, 
						    	int h, 
						        MenuItem item, 
						        int checkMarkOffset,
						        boolean inEnabled, 
						        boolean inSelected
	                         ) {
        Font itemFont = item.getFont();
        int flags; 
        flags = item.getFlags();
        
        
        int shortcutWidth;
        // Clip width for the title. It reaches the shortcut margin when one is set; otherwise the
        // full width less frame and shadow, e.g. 120-20-2-1-2 = 95 with mWidth 120 and mTextOffset
        // 20.
        if (mShortcutMargin > 0) {
        	shortcutWidth = mShortcutMargin - (x + mTextOffset);
        } else {
        	shortcutWidth = mWidth - mTextOffset - FRAME_SIZE - SHADOW_SIZE - 2;
        }
        	
        int textY = y + itemFont.getAscent();
        Bitmap icon;
        icon = item.getIcon();
        
        //align the item in the menu display to the center of the 'max' height
        //depending on the font size this might not be the center.
	        int centerOffset = (h - y - 
    							(itemFont.getAscent() + 
                                 itemFont.getDescent() + 1)) / 2;
    	textY += centerOffset;
        drawMenuText(item, p, x + mTextOffset, textY, shortcutWidth, inSelected);
        // Flags 2, 8 and 0x10 are checked in that order, so only one indicator is drawn per row.
        // Icons are centered on the row midpoint (y+h)/2.
        if ((flags & 2) != 0) {
        	Bitmap checkmark = mBaseMenu.getCheckedIcon();
			    p.drawBitmap(x + checkMarkOffset,
						     ((y + h) / 2) - (checkmark.getHeight() / 2),
						     checkmark,
						     //doing the logical 'and' with inSelected will
						     //make the checkmark still be black for instances
						     //where we don't want them to turn white when
						     //selected.
						     (inSelected && 
						      (checkmark.isGrayscale() || 
						       mBaseMenu.getInvertCheckedIcon()))
                           );
        } else if ((flags & 8) != 0) {
        	Bitmap mark = mBaseMenu.getMarkedIcon();
	    	p.drawBitmap(x + checkMarkOffset,
				    	 ((y + h) / 2) - (mark.getHeight() / 2),
			    	     mark,
			    	     //see above
                         (inSelected && 
                          (mark.isGrayscale() || 
                          mBaseMenu.getInvertMarkedIcon())));
        } else if ((flags & 0x10) != 0) {
    	 	p.drawBitmap(w - 9, y, getSubMenuArrowBitmap(inSelected));
        }
        
        // The icon sits right of the indicator column. It is drawn inverted on a selected row if
        // it is grayscale or the item has flag 0x200.
        if (icon != null) {
            p.drawBitmap(x + 5 + mIndicatorWidth, 
			     		 ((y + h) / 2) - (icon.getHeight() / 2), icon, 
			     		 (inSelected && (icon.isGrayscale() || ((flags & 0x200) != 0))));
        }
        // w is reduced by mSubMenuArrowWidth - 4 before being handed to drawShortcut.
        int subMenuArrowOffset = mSubMenuArrowWidth - 4;
        x -= subMenuArrowOffset;
        w -= subMenuArrowOffset;
		// The shortcut is centered with the system style's disabled menu font metrics, not the
		// item's font.
		Font shortcutFont = Style.getSystemStyle().getMenuFont(false);
		int lineHeight = shortcutFont.getAscent() + shortcutFont.getDescent();
        int shortcutY = y + ((h - y - (lineHeight + 1)) / 2);
        item.drawShortcut(p, w, shortcutY, 2, inSelected);
    }

    /**
     * Both bitmaps are loaded once, and their palettes are rewritten with fixed grays plus this
     * window's background, frame, shadow and selection colors. Slot 6 is left at 0.
     */
    private final Bitmap getSubMenuArrowBitmap(boolean inSelected) {
        if (sSubMenuArrowBitmaps[0] == null) {
            sSubMenuArrowBitmaps[0] = new Bitmap(Bitmaps.get(-1185));
            sSubMenuArrowBitmaps[1] = new Bitmap(Bitmaps.get(-1190));
            int replace[] = new int[8];
            replace[0] = 0xFFFFFF; //white
            replace[1] = mStyle.getColor(Style.BACKGROUND_COLOR); 
            replace[2] = 0x999999; //gray
            replace[3] = mStyle.getColor(Style.MENU_FRAME_COLOR); 
            replace[4] = 0x444444; //dark gray
            replace[5] = mStyle.getColor(Style.MENU_SHADOW_COLOR); 
            replace[7] = mStyle.getColor(Style.SELECTION_BACKGROUND_COLOR); 
            sSubMenuArrowBitmaps[0].replacePaletteColors(replace);
            sSubMenuArrowBitmaps[1].replacePaletteColors(replace);
        }
        return (inSelected) ? sSubMenuArrowBitmaps[1] : sSubMenuArrowBitmaps[0];
    }

    /**
     * Places the selection near the middle of the view. Example: 20 items, 9 display lines
     * (centerIndex 4), selection 10 gives first = 6. If item 8 were hidden, the walk back counts
     * 9, 8 (hidden), 7, 6, 5 and gives first = 5. If the selection is within centerIndex of the
     * end, the bottom page starting at mFirstBottomItem is used.
     */
    protected void updateFirstVisibleEntry() {
            int nItems = mBaseMenu.itemCount();
            int currentItem = mBaseMenu.mCurrentSelection;
            int nLinesToDisplay = getNumDisplayLines();
            int centerIndex  = nLinesToDisplay / 2;
            int i;
            // Both bottom flags are cleared on every call; scrollToShow sets them again afterwards
            // when needed.
            mAtMenuBottom = mNearMenuBottom = false;
            if (!mMenuTooHigh) {
                mFirstVisibleEntry = 0;
            }
            else if (currentItem <= centerIndex) {
                mFirstVisibleEntry = 0;
            } else if (currentItem + centerIndex >= nItems) {
                mFirstVisibleEntry = mFirstBottomItem;
                if (currentItem == nItems - 1) {
                    mAtMenuBottom = true;
                }
            } else if (centerIndex != 0) {
                int nVisible = 0;
                int nInvisible = 0;
                for (i = currentItem - 1; i >= 0; i--) {
                    MenuItem item = mBaseMenu.getItem(i);
                    if (item.isHidden()) {
                        nInvisible++;
                    } else if (++nVisible == centerIndex) {
                        break;
                    }
                }
                mFirstVisibleEntry = currentItem - (nVisible + nInvisible);
            } else {
                mFirstVisibleEntry = currentItem;
            }
            firstVisibleEntryChanged();
    }
    
    /**
     * The height changes only if calcShortMenuHeight found a shorter bottom page. The short height
     * is used once the view reaches mFirstBottomItem; otherwise the full height is used. The last
     * visible index is recomputed afterwards because it depends on the new height.
     */
    void firstVisibleEntryChanged() {
        if (mFullHeight != mShortHeight) {
            int h = mFullHeight;
            if (mFirstVisibleEntry > 0 || mAtMenuBottom) {
                mBaseMenu.itemCount();
                if (mFirstVisibleEntry >= mFirstBottomItem) {
                    h = mShortHeight;
                }
            }
            if (h != getHeight()) {
                setHeight(h);
            }
        }
        updateLastVisibleEntry();
    }

    /**
     * When the menu is not too high, every item is considered visible.
     */
    private final void updateLastVisibleEntry() {
        int start = mFirstVisibleEntry;
        if (start < 0) { start = 0; }
        int lastItem;
        if (mMenuTooHigh) {
            lastItem = findLastVisibleItem(start);
        } else {
            lastItem = mBaseMenu.itemCount() - 1;
        }
        mLastVisibleEntry = lastItem;
    }

    /**
     * The title height is the title font's ascent plus descent plus 4 pixels of padding, or 0 when
     * the menu hides its title.
     */
    protected int getTitleHeight() {
        if (mBaseMenu.getShowTitle()) {
    		Font titleFont = mStyle.getFont(Style.DIALOG_TITLE_FONT);
        	return titleFont.getAscent() + titleFont.getDescent() + 4;
        } else { 
            return 0;
        }
    }

    /**
     * Drawing starts at y = FRAME_SIZE + TOP_MARGIN + title height and walks the visible range.
     * Each row's bottom becomes the next row's top, so row heights can differ. The scroll arrows
     * are decided after all rows are drawn.
     */
    public void drawOpenMenuContents(Pen p, int w, int h) {
        int checkMarkOffset = getCheckMarkOffset();

        // Draw each item starting at 'y' coordinate
        MenuItem item;
        int i, flags;
        int y;
        y = FRAME_SIZE + TOP_MARGIN;
        int dividerHeight = mBaseMenu.mDividerHeight;
        y += getTitleHeight();
        int nItems = mBaseMenu.itemCount();
        int firstVisible = mFirstVisibleEntry;
        int lastVisible = mLastVisibleEntry;

        if (firstVisible < 0) { firstVisible = 0; }
        for (i = firstVisible; i <= lastVisible; i++) {
            item = mBaseMenu.getItem(i);
            flags = item.getFlags();
            if ((flags & 0x80) != 0) {
                continue;
            }
            if ((flags & 4) != 0) {
                drawDivider(p, 0, w, y);
                y += dividerHeight;
            } else {
                boolean enabled = (flags & 1) == 0;
                boolean selected = enabled && (i == mBaseMenu.mCurrentSelection);
                int h2 = y + item.getLineHeight();
                int textOffset = 0;
                if (selected) {
                    drawSelection(p, 0, y, w, h2);
                }
                drawMenuItem(p, textOffset, y, w, h2, item, checkMarkOffset, enabled, selected);
                y = h2;
            }
        }
        // An arrow appears only if a non-hidden item lies beyond the range, so a run of hidden
        // items off the edge shows none.
        boolean vis_above = false;
        boolean vis_below = false;
        for (i = 0; i < mFirstVisibleEntry; i++) {
            item = mBaseMenu.getItem(i);
            flags = item.getFlags();
            if ((flags & 0x80) == 0) {
                vis_above = true;
                break;
            }
        }
        for (i = lastVisible + 1; i < nItems; i++) {
            item = mBaseMenu.getItem(i);
            flags = item.getFlags();
            if ((flags & 0x80) == 0) {
                vis_below = true;
                break;
            }
        }
        if (firstVisible != 0 && vis_above) {
            drawUpArrow(p, w, 0);
        }
        if (lastVisible + 1 < nItems && vis_below) {
            drawDownArrow(p, w, h);
        }
    }

    /**
     * A menu centered in its parent window is limited by that window's height; otherwise by the
     * screen height.
     */
    protected int getMaxHeight() {
        int maxHeight;
        if (mBaseMenu.isCenteredInParent() && mBaseMenu.getWindow() != null) {
            maxHeight = mBaseMenu.getWindow().getHeight();
        } else {
            maxHeight = Screen.getHeight();
        }
        return maxHeight;
    }

    /**
     * Saves the current height as the full height. For a too-high menu it then sums rows upward
     * from the last item to find the bottom page. Example: max 100 (99 after the one-pixel
     * reserve), overhead 10, ten 15-pixel rows. Rows 9..5 reach 85, and row 4 would reach 100 >
     * 99, so mFirstBottomItem = 5 and mShortHeight = 85.
     */
    protected void calcShortMenuHeight() {
        BaseMenu parent = mBaseMenu;
        int maxHeight = getMaxHeight();
        mFullHeight = getHeight();
        if (mMenuTooHigh) {
            int dividerHeight = parent.mDividerHeight;
            int i, flags, nItems = parent.itemCount();
            maxHeight -= 1;
            int shortHeight = mShortHeight = 2*(FRAME_SIZE + SHADOW_SIZE) + 2*TOP_MARGIN;
            mFirstBottomItem = 0;
            mHideTitleAtBottom = false;
            for (i = nItems - 1; i >= 0; i--) {
                MenuItem m = parent.getItem(i);
                flags = m.getFlags();
                if ((flags & 0x80) == 0) {
                    if ((flags & 4) != 0) {
                        shortHeight += dividerHeight;
                    } else {
                        shortHeight += m.getLineHeight();
                    }
                    // allow one more pixel once the first item is reached
                    if (i == 0) {
                        maxHeight += 1;
                    }
                    if (shortHeight > maxHeight) {
                        mFirstBottomItem = i + 1;
                        break;
                    }
                    // Updated only after the row fits, so mShortHeight never includes the row that
                    // overflowed.
                    mShortHeight = shortHeight;
                }
            }
            // Every row fits but not with the title, so the title is dropped once the view reaches
            // the bottom.
            if (mFirstBottomItem == 0 && getTitleHeight() + mShortHeight > maxHeight) {
                mHideTitleAtBottom = true;
            }
        } else {
            mShortHeight = mFullHeight;
            mFirstBottomItem = 0;
        }
    }

    /**
     * Returns the index before the first row that would overflow getHeight(), or the last index if
     * all fit. Hidden items add no height. If the start row itself overflows, start - 1 is
     * returned. The title counts only at the top and away from the bottom, plus one extra pixel
     * above the bottom page.
     */
    private final int findLastVisibleItem(int start) {
        MenuItem item;
        int maxH = getHeight();
        int dividerHeight = mBaseMenu.mDividerHeight;
        int h = 2*(FRAME_SIZE + SHADOW_SIZE) + 2*TOP_MARGIN;
        if (mBaseMenu.getShowTitle() && start == 0 && !mAtMenuBottom && !mNearMenuBottom) {
            h += getTitleHeight();
        }
        if (mFirstVisibleEntry < mFirstBottomItem) { h++; }
        int end = mBaseMenu.itemCount();
        for (int i = start; i < end; i++) {
            item = mBaseMenu.getItem(i);
            int flags = item.getFlags();
            if ((flags & 0x80) == 0) {
                if ((flags & 4) != 0) {
                    h += dividerHeight;
                } else {
                    h += item.getLineHeight();
                }
                if (h > maxH) {
                    return i - 1;
                }
            }
        }
        return end - 1;
    }

    /**
     * Event EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED closes this menu and is not passed on to the Window handling.
     */
    public boolean receiveEvent(Event event) {
        switch (event.type)
        {
        case EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED:
            mBaseMenu.exitMenu(false);
            return false;
        default:
            break;
        }
        return super.receiveEvent(event);
    }
    
    /**
     * A disabled window consumes every event. Vertical navigation moves by its count, or with ALT
     * by 0x7fff, which advanceHilite and reverseHilite clamp to the ends. A zero count and
     * unlisted widgets return false.
     */
    public boolean eventWidgetDown(int inWhichWidget, Event event) {
        if (!isEnabled())
            return true;
        
        switch (inWhichWidget)
        {
            case EventType.DEVICE_NAVIGATION:
                byte vOffset = event.getVerticalCount();
                if (vOffset != 0) {
                    if (vOffset > 0) {
                        if ((event.modifiers & EventType.EVENT_MODIFIER_ALT) != 0) {
                            advanceHilite(0x7fff);
                        } else {
                            advanceHilite(vOffset);
                        }
                    } else {
                        if ((event.modifiers & EventType.EVENT_MODIFIER_ALT) != 0) {
                            reverseHilite(0x7fff);
                        } else {
                            reverseHilite(-vOffset);
                        }
                    }
                    return true;
                }
                break;
            case EventType.DEVICE_WHEEL_PAGE_DOWN:
                pageDown(event.getWheelCount());
                return true;
            case EventType.DEVICE_MULTIPLE_WHEEL:
            case EventType.DEVICE_WHEEL:
                advanceHilite(event.getWheelCount());
                return true;
            // The jump button closes the menu but returns false, so the event is not reported as
            // consumed.
            case EventType.DEVICE_BUTTON_JUMP:
                mBaseMenu.exitMenu(false);
                return false;
            case EventType.DEVICE_ARROW_DOWN:
                if ((event.modifiers & EventType.EVENT_MODIFIER_ALT) != 0) {
                    advanceHilite(0x7fff);
                } else {
                    advanceHilite(1);
                }
                return true;
            case EventType.DEVICE_ARROW_UP:
                if ((event.modifiers & EventType.EVENT_MODIFIER_ALT) != 0) {
                    reverseHilite(0x7fff);
                } else {
                    reverseHilite(1);
                }
                return true;
        }
        return false;
    }
    
    /**
     * A spring-loaded menu only has spring loading cleared; otherwise the menu is flagged to close
     * on success. Menu shortcuts (mask 1) are tried before non-menu shortcuts (mask 0).
     */
    private final boolean handleSpecialShortcut(char inChar, Event event)
    {
        boolean closeMenus = false;
        boolean success = false;
        //just to undo any spring loading
        if (mBaseMenu.isSpringLoaded()) {
            mBaseMenu.setSpringLoaded(false);
        } else {
            closeMenus = true;
        }
        if (processShortcut(inChar, 1, event)) {
            success = true;
        } else if (processShortcut(inChar, 0, event)) {
            success = true;
        }
        if (success && closeMenus) {
            mBaseMenu.exitMenu(false);
        }
        return success;
    }
        
    public boolean eventWidgetUp(int inWhichWidget, Event event) {
        if (!isEnabled())
            return true;
        switch (inWhichWidget) {
            // Cancel closes this menu and every parent menu. Back and menu buttons close only this
            // level.
            case EventType.DEVICE_BUTTON_CANCEL:
                mBaseMenu.exitMenu(false);
                closeParents(mBaseMenu);
                return true;

            case EventType.DEVICE_WHEEL_PAGE_UP:
                pageUp(event.getWheelCount());
                return true;

            case EventType.DEVICE_MULTIPLE_WHEEL:
            case EventType.DEVICE_WHEEL:
                reverseHilite(event.getWheelCount());
                return true;
                
            case EventType.DEVICE_ARROW_DOWN:
            case EventType.DEVICE_ARROW_UP:
                //doing nothing, but we don't want these events to go
                //to the parent
                return true;
                
            // Right arrow opens the selected item's submenu, unless the first press only clears
            // spring loading.
            case EventType.DEVICE_ARROW_RIGHT:
                MenuItem item = getSelectedItem();
                if (item != null && item.hasSubmenu()) {
                    if (mBaseMenu.isSpringLoaded()) {
                        mBaseMenu.setSpringLoaded(false);
                    } else {
                        select();
                    }
                }
                return true;
            
            // Left arrow closes this level only when it is a submenu, so a top-level menu stays
            // open.
            case EventType.DEVICE_ARROW_LEFT:
                if (mBaseMenu.isSubmenu()) {
                    mBaseMenu.exitMenu(false);
                }
                return true;
                
            case EventType.DEVICE_BUTTON_MENU:
                mBaseMenu.exitMenu(false);
                return true;
                
            case EventType.DEVICE_BUTTON_BACK:
                mBaseMenu.exitMenu(false);
                return true;

            case EventType.DEVICE_WHEEL_BUTTON:    
                if (mBaseMenu.isSpringLoaded()) {
                    mBaseMenu.setSpringLoaded(false);
                } else {
                    select();
                }
                return true;
        }
        //don't forward the key to the owner window, just eat it
        //like the menu bar window
        char ch = Shortcut.shortcutCharFromWidget(inWhichWidget);
        if (ch != '\0') {
            return handleSpecialShortcut(ch, event);
        }
        return false;
    }
    
    private final void resetKeyInput() {
    	mLastKeyTime = 0;
    	mPrefixString = "";
    }
    
    /**
     * Type-ahead works only when prefix hilite is enabled, and Return is left for eventKeyUp. The
     * typed character is taken from event.data. Example: "s" then "t" within 1.5 s searches "st"
     * from the current selection; with no match it retries with just "t".
     */
    public boolean eventKeyDown(char inChar, Event event) {
        char ch = (char)event.data;
        if (mEnablePrefixHilite && inChar != '\r') {
            if (inChar == '\b') {
                resetKeyInput();
            } else {
                int cur = Hardware.getSystemTime();
                // The prefix also resets when the clock reads earlier than the last key.
                if (cur - mLastKeyTime > 1500 || cur < mLastKeyTime) {
                	mPrefixString = "";
                }
                mLastKeyTime = cur;
                mPrefixString += ch;
                int match = mBaseMenu.getPrefixSelection(mPrefixString, mBaseMenu.mCurrentSelection);
                
                if (match == -1 && mPrefixString.length() > 1) {
                	mPrefixString = Character.toString(ch);
                    match = mBaseMenu.getPrefixSelection(mPrefixString, mBaseMenu.mCurrentSelection);
                }
                
                if (match != -1) { setSelection(match); }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * A flagged first key-up after opening is ignored once. Return selects the current item, and
     * in prefix mode all other key-ups are swallowed. A submenu shortcut only moves the highlight
     * and records the item as the auto-select item. Unmatched keys beep and return false.
     */
    public boolean eventKeyUp(char inChar, Event event) {
	   	if (mBaseMenu.ignoreFirstKeyUp()) {
            mBaseMenu.setIgnoreFirstKeyUp(false);
            return false;
        } else if('\r' == inChar) {
            select();
            return true;
        }

        if (mEnablePrefixHilite) {		
            return true;
        }

        char ch = (char)event.data;
        MenuItem item = mBaseMenu.getItemFromShortcut(ch);
        if (item != null && item.hasSubmenu() && !item.isDisabled() && !item.isHidden()){
            setAutoSelectItem(item);
            setSelection(item);
            return true;
        }
        // The menu button decides which shortcut set is tried first; without it both sets are tried.
        boolean springLoaded = event.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON);
            
        if (processShortcut(ch, springLoaded ? 1 : 0, event)) {
            return true;
        }
        if (!springLoaded) {
            if (processShortcut(ch, 1, event)) {
                return true;
            }
        }

        Meta.play(Meta.BEEP_COMMAND_REJECTED);
        return false;
    }
    
    /**
     * Page buttons jump to the ends through the 0x7fff clamp. Any other character is matched only
     * against menu shortcuts.
     */
    public boolean eventShortcut(char inChar, Event event) {
        if (inChar == Shortcut.PAGE_DOWN_BUTTON) {
            advanceHilite(0x7fff);
            return true;
        } else if (inChar == Shortcut.PAGE_UP_BUTTON) {
            reverseHilite(0x7fff);
            return true;
        }
        return processShortcut(inChar, 1, event);
    }
    
    //*************** SCROLL LONG MENU SUPPORT *************

    public final void setEnablePrefixHilite(boolean inEnablePrefixHilite) {
        mEnablePrefixHilite = inEnablePrefixHilite;
    }
    
    /**
     * Closes only when no submenu is showing and the menu is set to hide when idle.
     */
    protected void autoHide() {
        if (!mBaseMenu.hasVisibleSubmenu() && mBaseMenu.getAutoHideIfIdle()) {
            mBaseMenu.exitMenu(false);
        }
    }

    /**
     * Mask 1 matches menu item shortcuts; any other value matches non-menu shortcuts. On success
     * this menu and all its parents are closed.
     */
    private final boolean processShortcut(char ch, int mask, Event e) {
        boolean success;
        if (mask == 1) {
            success = mBaseMenu.matchAndDispatchShortcut(ch, e);
        } else {
            success = mBaseMenu.matchAndDispatchNonMenuShortcut(ch, e);
        }
        if (success) {
        	mBaseMenu.exitMenu(true);
            closeParents(mBaseMenu);
            return true;
        }
        return false;
    }

	/**
	 * Repeats the page step, stopping after a step that began with the selection at item 0.
	 */
	private final void pageUp(int times) {
        for (int i = 0; i < times; i++) {
            boolean atTop = mBaseMenu.mCurrentSelection == 0 ? true : false;
            pageUp();
            if (atTop) {
                break;
            }
        }
    }
    
    /**
     * The first press moves the up cursor to the top hot zone; later presses move a full page.
     * Example: 10 lines (topZone 2) and the cursor at offset 6 gives reverseHilite(4), leaving
     * offset 2. The next press gives reverseHilite(10).
     */
    protected void pageUp() {
        int pageSize = getNumDisplayLines();
        if (mFirstVisibleEntry == 0) {
            reverseHilite(pageSize);
            return;
        }
        int topZone = getHotZoneTop(pageSize);
        int currentOffset = mCurrentUpItem - mFirstVisibleEntry;
        if (currentOffset == topZone) {
            reverseHilite(pageSize);
        } else {
            reverseHilite(currentOffset - topZone);
        }
    }
    
	/**
	 * Repeats the page step, stopping after a step that began at the last item.
	 */
	private final void pageDown(int times) {
        for (int i = 0; i < times; i++) {
            boolean atBottom = mBaseMenu.mCurrentSelection == mBaseMenu.itemCount() - 1 ? true : false;
            pageDown();
            if (atBottom) {
                break;
            }
        }
    }
    
    /**
     * Mirror of pageUp. With 10 lines, bottomZone is 7, so a cursor at offset 3 advances 4, and
     * later presses advance 10.
     */
    protected void pageDown() {
        int pageSize = getNumDisplayLines();
        if (mFirstVisibleEntry == mFirstBottomItem) {
            advanceHilite(pageSize);
            return;
        }
        int bottomZone = getHotZoneBottom(pageSize);
        int currentOffset = mCurrentDownItem - mFirstVisibleEntry;
        if (currentOffset == bottomZone) {
        	advanceHilite(pageSize);
        } else {
        	advanceHilite(bottomZone - currentOffset);
        }
    }
    
    /**
     * An off-screen selection below the view is only scrolled into view. Otherwise the target is
     * clamp(down cursor + moves), moved to the nearest enabled row at or below it, else above it.
     * If that is the current selection, only the cursor moves past the bottom hot zone to scroll
     * the view. A limit sound plays when the view cannot move.
     */
    protected void advanceHilite(int moves) {
        //If the selection is hidden, put it into view
        if (mBaseMenu.mCurrentSelection > mLastVisibleEntry) {
            scrollSelectionTo(mBaseMenu.mCurrentSelection);
            return;
        }
        
        int itemCount = mBaseMenu.itemCount();
        int tentativeSelection = MathUtils.clamp(mCurrentDownItem + moves, 0, itemCount - 1);
        //Prevent wrap-around by not moving the selection
        //if it is prevented by scrolling
        int selectMove = findEnabledItemDown(tentativeSelection);
        if (selectMove == -1) {
            selectMove = findEnabledItemUp(tentativeSelection);
        }
        if (selectMove != mBaseMenu.mCurrentSelection) {
            scrollSelectionTo(selectMove);
        } else {
            tentativeSelection = findItemOutsideHotZone(tentativeSelection, false);
            if (!scrollToShow(tentativeSelection)) {
                playLimitSound(true);
            }
            mCurrentDownItem = tentativeSelection;
        }
    }
    
    /**
     * Skips dividers, hidden and disabled items. Returns -1 when none remains at or after start.
     */
    private final int findEnabledItemDown(int start) {
        int count = mBaseMenu.itemCount();
        for (int i = start; i < count; i++) {
            MenuItem item = mBaseMenu.getItem(i);
            if (item.isDivider() || item.isHidden() || item.isDisabled()) {
                continue;
            }
            return i;
        }
        return -1;
    }
    
    /**
     * Same test as findEnabledItemDown, searching toward index 0.
     */
    private final int findEnabledItemUp(int start) {
        for (int i = start; i >= 0; i--) {
            MenuItem item = mBaseMenu.getItem(i);
            if (item.isDivider() || item.isHidden() || item.isDisabled()) {
                continue;
            }
            return i;
        }
        return -1;
    }

    /**
     * Mirror of advanceHilite, using the up cursor and searching above the target first.
     */
    protected void reverseHilite(int moves) {
        //If the selection is hidden, put it into view
        if (mBaseMenu.mCurrentSelection < mFirstVisibleEntry) {
            scrollSelectionTo(mBaseMenu.mCurrentSelection);
            return;
        }
        int tentativeSelection = MathUtils.clamp(mCurrentUpItem - moves, 0, mBaseMenu.itemCount() - 1);
        //Prevent wrap-around by not moving the selection
        //if it is prevented by scrolling
        int selectMove = findEnabledItemUp(tentativeSelection);
        if (selectMove == -1) {
            selectMove = findEnabledItemDown(tentativeSelection);
        }
        if (selectMove != mBaseMenu.mCurrentSelection) {
            scrollSelectionTo(selectMove);
        } else {
            tentativeSelection = findItemOutsideHotZone(tentativeSelection, true);
            if (!scrollToShow(tentativeSelection)) {
                playLimitSound(false);
            }
            mCurrentUpItem = tentativeSelection;
        }
    }

    /**
     * Places everything one before find and advances once, so the selection lands on the first
     * enabled item at or after find. If none exists, it lands on the nearest enabled item above.
     * For find = 0 the cursors start at -1.
     */
    void setInitialSelection(int find) {
        mCurrentDownItem = find - 1;
        mCurrentUpItem = find - 1;
        mBaseMenu.mCurrentSelection = find - 1;
        advanceHilite(1);
    }
    
    void setSelection(MenuItem find) {
    	setSelection(mBaseMenu.indexOfItem(find));
    }
    
    /**
     * Sets the selection directly, with no enabled check, then recenters the view, repaints and
     * notifies subclasses.
     */
    protected void setSelection(int find) {
        mCurrentDownItem = find;
        mCurrentUpItem = find;
        mBaseMenu.mCurrentSelection = find;
        //If we are scrolling, we must change the first
        //visible entry.
        updateFirstVisibleEntry();
        invalidate();
        onSelectionChanged();
    }
    
    protected MenuItem getSelectedItem() {
        return mBaseMenu.getSelectedItem();
    }
    
    protected void completelyCloseMenu() {
        mBaseMenu.exitMenu(false);
        closeParents(mBaseMenu);
    }
    
    //assumes that this is a valid index
    private final void scrollSelectionTo(int index)
    {
        mBaseMenu.mCurrentSelection = index;
        scrollToShow(index);
        mCurrentDownItem = index;
        mCurrentUpItem = index;
        onSelectionChanged();
    }

    /**
     * Restarts the tooltip timer and clears type-ahead. A menu with a bottom page is stepped one
     * row at a time until index sits between the hot zones, stopping at row 0 or mFirstBottomItem.
     * Otherwise it recenters and sets the bottom flags that drop the title. Returns whether the
     * view changed, always false when the menu is not too high.
     */
    private final boolean scrollToShow(int index) {
        int bottomZone;
        int topZone = 0;
        bottomZone = 0;
        int nOffsets = 0;
        boolean needUpdate = false;
        if (mToolTipHandler != null) {
            mToolTipHandler.resetTimer();
        }
        resetKeyInput();
        if (mMenuTooHigh) {
            int offset = 0;
            int nLines = getNumDisplayLines();
            //There were no items to display 
            //(or they were all off the screen)
            if (nLines == 0) {
                return false;
            }
            if (mFirstBottomItem != 0) {
                while (true) {
                    // Hot zones are recomputed only when the number of lines changes, since row
                    // heights can vary as the view moves.
                    if (nLines != nOffsets) {
                        /* Don't calculate these values unless we need
                         * them
                         */
                        nOffsets = nLines;
                        topZone = getHotZoneTop(nLines);
                        bottomZone = getHotZoneBottom(nLines);
                    }
                    offset = index - mFirstVisibleEntry;
                    if (offset < topZone) {
                        if (mFirstVisibleEntry == 0) {
                            break;
                        } else {
                            mFirstVisibleEntry--;
                            needUpdate = true;
                        }
                    } else if (offset <= bottomZone) {
                        break;
                    } else if (mFirstVisibleEntry == mFirstBottomItem) {
                        break;
                    } else {
                        mFirstVisibleEntry++;
                        needUpdate = true;
                    }
                    nLines = getNumDisplayLines();
                }
            } else {
                // Reaching the last item, or the second-to-last when the title must hide, sets a
                // bottom flag. Leaving those rows clears both flags.
                boolean wasNearBottom = mAtMenuBottom | mNearMenuBottom;
                updateFirstVisibleEntry();
                if (index == mBaseMenu.itemCount() - 1) {
                    mAtMenuBottom = true;
                    needUpdate = true;
                } else if (mHideTitleAtBottom && index == mBaseMenu.itemCount() - 2) {
                    mNearMenuBottom = true;
                    needUpdate = true;
                } else if (wasNearBottom) {
                    mAtMenuBottom = mNearMenuBottom = false;
                    needUpdate = true;
                }
            }
            if (needUpdate) {
                firstVisibleEntryChanged();
            }
        }
        invalidate();
        return needUpdate;
    }
    
    /**
     * Counts rows from the first visible entry until the next one overflows the window, always
     * including the title height. Hidden items are counted but add no height. Example: height 100,
     * overhead 10, no title, 15-pixel rows: six rows reach 100, the seventh would make 115, so the
     * result is 6.
     */
    int getNumDisplayLines() {
        int count = 0;
        int lineHeight = 2*(FRAME_SIZE + SHADOW_SIZE) + 2*TOP_MARGIN;
        lineHeight += getTitleHeight();
        
        int dividerHeight = mBaseMenu.mDividerHeight;
        int windowBottom = getHeight();
        int nItems = mBaseMenu.itemCount();
        
        MenuItem item;
        int i = mFirstVisibleEntry;
        while (i < nItems) {
            item = mBaseMenu.getItem(i);
            if (!item.isHidden()) {
                if (item.isDivider()) {
                    lineHeight += dividerHeight;
                } else {
                    lineHeight += item.getLineHeight();
                }
                if (lineHeight > windowBottom) {
                    return count;
                }
            }
            i++;
            count++;
        }
        return count;
    }
    
    /**
     * Fewer than 3 lines gives 0, fewer than 8 gives 1, otherwise 2. Together with
     * getHotZoneBottom, 6 lines keep the selection at offsets 1 to 4.
     */
    private final int getHotZoneTop(int nOffsets) {
        if (nOffsets < 3) {
            return 0;
        } else if (nOffsets < 8) {
            return 1;
        } else {
            return 2;
        }
    }
    
    /**
     * Last offset the selection may occupy before scrolling: nOffsets minus 1, 2 or 3 for the same
     * line bands as the top zone.
     */
    private final int getHotZoneBottom(int nOffsets) {
        if (nOffsets < 3) {
            return nOffsets - 1;
        } else if (nOffsets < 8) {
            return nOffsets - 2;
        } else {
            return nOffsets - 3;
        }
    }
    
    /**
     * Walks the index in one direction until it leaves the hot zone or hits an end. Example: first
     * 0, 10 lines (bottomZone 7), start 6 going down: 6, then 7, then 8, and 8 > 7 is returned.
     */
    private final int findItemOutsideHotZone(int currentIndex, boolean atTop) {
        int nLines = getNumDisplayLines();
        int topZone = getHotZoneTop(nLines);
        int bottomZone = getHotZoneBottom(nLines);
        int nItems = mBaseMenu.itemCount();
        
        while (true) {
            int first = currentIndex - mFirstVisibleEntry;
            if (atTop) {
                if (first < topZone || currentIndex == 0) {
                    return currentIndex;
                }
                currentIndex--;
            } else {
                if (first > bottomZone || currentIndex == nItems - 1) {
                    return currentIndex;
                }
                currentIndex++;
            }
        }
    }

    protected void onSelectionChanged() {
        //hook for subclasses
    }
    //*************** END SCROLL SUPPORT *************
    
	private final void closeParents(BaseMenu bm)
    {
        if (bm.isSubmenu() && bm.mParentWindow != null)
        {
            bm.mParentWindow.mBaseMenu.exitMenu(false);
            closeParents(bm.mParentWindow.mBaseMenu);
            bm.mParentWindow = null;
        }
    }

    
    /**
     * A null, disabled or hidden selection does nothing. A submenu item opens its submenu with
     * this window as parent. Otherwise whether to send is decided before exitMenu, and the event
     * is sent after this menu exits but before the parents close.
     */
    void select() {
    	MenuItem m;
        m = mBaseMenu.getSelectedItem();
        if (m != null && !m.isDisabled() && !m.isHidden()) {
            boolean selectionChanged;
            if (m.hasSubmenu()) {
                m.enterSubMenu(this);
                mSubMenuWindow = m.getSubMenu().mOpenWindow;
            } else {
                selectionChanged = mAlwaysSendEvents || mBaseMenu.selectionChanged();
                mBaseMenu.exitMenu(true);
                if (selectionChanged) {
                    m.sendEvent();
                }
                closeParents(mBaseMenu);
            }
        }
    }
    
    public void setAlwaysSendEvents(boolean toggle) {
        mAlwaysSendEvents = toggle;
    }
    
	/**
	 * Follows the owner window's setting, and is false without an owner.
	 */
	public boolean blocksChooser() {
		Window windy = mBaseMenu.getOwnerWindow();
		return (windy != null) ? windy.blocksChooser() : false;
	}
	
	protected final void hideActiveMenu(boolean onlyIfOrphaned) {
	    //do nothing...
	}
	
    protected void setAutoSelectItem(MenuItem item) {
        mAutoSelectItem = item;
    }
    
    protected final MenuItem getAutoSelectItem() {
        return mAutoSelectItem;
    }
    
    /**
     * Prefers the item's own tooltip. Otherwise a tooltip is shown only if the last paint
     * truncated the selected title. It is placed at the text column and at the y recorded by
     * drawMenuText.
     */
    public void showToolTip() {
    	MenuItem selected = mBaseMenu.getSelectedItem();
    	if (selected == null) {
            return;
    	}
        if (selected.hasToolTip()) {
            mToolTipWindow = ToolTipWindow.showToolTip(selected.getToolTip(), 
                    localToGlobalH(mTextOffset), 
                    localToGlobalV(mToolTipY), 
                    mMaxToolTipLines, 
                    this);
        } else if (mNeedsToolTip) {
            mToolTipWindow = ToolTipWindow.showToolTip(selected, 
                    localToGlobalH(mTextOffset), 
                    localToGlobalV(mToolTipY), 
                    mMaxToolTipLines, 
                    this);
        }
    }
    
    void setMaxToolTipLines(int max) {
        mMaxToolTipLines = max;
    }
    
    /**
     * By default there is no type-ahead or wrapping, both cursors are -1, and events are always
     * sent on select.
     */
    private final void initDefaults() {
        mPrefixString = "";
        mEnablePrefixHilite = false;
        mCurrentDownItem = -1;
        mCurrentUpItem = -1;
        mAlwaysSendEvents = true;
        mWrap = false;
    }
    
    /**
     * Builds a window with no menu. setParentMenu must be called before use, since most methods
     * read mBaseMenu without a null check.
     */
    BaseMenuWindow() {
        this(null);
    }

    /**
     * Defaults are set before the parent menu is attached, so setParentMenu's cursor values are
     * not overwritten. Fonts are copied from the parent menu, and idle auto-hide and vertical
     * placement are requested.
     */
    public BaseMenuWindow(BaseMenu inParentMenu) {
        initDefaults();
        if (inParentMenu != null) {
            setParentMenu(inParentMenu);
        }
        mSelectionRect = new Rect();
        autoHideIfIdle(true);
        if (inParentMenu != null) {
            setFontFromParent(inParentMenu);
        }
        setPreferredDirection(PREFER_VERTICAL_DIRECTION);
    }
}
