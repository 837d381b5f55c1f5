package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.system.Hardware;
import danger.text.CollationKey;
import danger.text.CollationKeyUtils;
import danger.text.Collator;
import danger.text.DangerCollator;
import danger.text.span.CharacterSpan;
import danger.util.Collections;
import danger.util.LineBreaker;
import danger.util.StringUtils;
import danger.util.VectorUtils;

import java.util.Comparator;
import java.util.Vector;

public class ListView extends Control
{

    // orders MenuItems by title, ignoring case
    public final static Comparator CASE_INSENSITIVE_COMPARATOR =
                                                new caseInsensitiveComparator();

    // orders MenuItems by title using the locale collator
    public final static Comparator LOCALE_SENSITIVE_COMPARATOR =
                                                new localeSensitiveComparator();

    private final static int BORDER_SIDE_MARGIN = 2;    // for 1-pixel border
    private final static int BORDER_TOP_MARGIN = 2;     // for 1-pixel border, 1 pixel gradient ramp

    private final static int TEXT_OFFSET = 3;           // amount to indent text, if no icon
    private final static int SCROLLBAR_GAP = 2;         // gap around scrollbar, in overlay style

    // -------------------------------------------------------------
    // Public methods
    /**
     * Set whether the items should wrap when they get longer than the list.
     * @param wrap true if they should wrap.
     */
    public void setWrap(boolean wrap)
    {
        // The wrap width is the view width minus the text column offset.
        mWrap = wrap;
        for (int i = 0, n = mListItems.size(); i < n; i++) {
            MenuItem item = (MenuItem)mListItems.elementAt(i);
            item.setWrap(wrap, getWidth() - mTextLeftOffset);
        }

    }

    /**
     * Whether the items wrap when they get longer than the list
     * (default is false).
     * @see #setWrap
     */
    public boolean getWrap()
    {
        return mWrap;
    }

    /**
        Appends an item to the end of the list.  The item's title will be
        inTitle, with event type 0.
        The item will be added in a position defined by the comparator
        specified for the list and whether insertSorted is on.
        @see ListView#setInsertSorted
        @see ListView#setComparator
     */
    public final MenuItem addItem(String inTitle)
    {
        return addItem(inTitle, null, 0, 0, null);
    }

    /**
        Appends an item to the end of the list.  The item's title will be
        inTitle, with event type 0.
        The item will be added in a position defined by the comparator
        specified for the list and whether insertSorted is on.
     */
    public final MenuItem addItem(CharSequence inTitle)
    {
        return addItem(inTitle, null, 0, 0, null);
    }

    /**
        Appends an item to the end of the list.  The item's field will be
        inTitle, and the event will have eventWhat as its what, with nulls
        for inList and inArgument.
        The item will be added in a position defined by the comparator
        specified for the list and whether insertSorted is on.
    */
    public final MenuItem addItem(String inTitle, int inEventType)
    {
        return addItem(inTitle, null, inEventType, 0, null);
    }

    /**
        Appends an item to the end of the list.  The item's field will be
        inTitle, and the event will have eventWhat as its what, with nulls
        for inList and inArgument.
        The item will be added in a position defined by the comparator
        specified for the list and whether insertSorted is on.
    */
    public final MenuItem addItem(CharSequence inTitle, int inEventType)
    {
        return addItem(inTitle, null, inEventType, 0, null);
    }

    /**
        Appends an item to the end of the list.  The item's field will be
        inTitle, and the event will have eventWhat as its what, with a null
        listener.
        The item will be added in a position defined by the comparator
        specified for the list and whether insertSorted is on.
    */
    public final MenuItem addItem(String inTitle, int inEventType, int inData, Object inArgument)
    {
        return addItem(inTitle, null, inEventType, inData, inArgument);
    }

    /**
        Appends an item to the end of the list.  The item's field will be
        inTitle, and the event will have eventWhat as its what, with a null
        listener.
        The item will be added in a position defined by the comparator
        specified for the list and whether insertSorted is on.
    */
    public final MenuItem addItem(CharSequence inTitle, int inEventType, int inData, Object inArgument)
    {
        return addItem(inTitle, null, inEventType, inData, inArgument);
    }

    /**
        Appends an item to the end of the list.  The item's field will be
        inTitle, and when selected it will generate an event with inEventWhat
        as its what, with the passed list and inData, inArgument as the
        other members of the Event.
        The item will be added in a position defined by the comparator
        specified for the list and whether insertSorted is on.

        @see ListView#addItem(MenuItem)
    */
    public final MenuItem addItem(String inTitle, Listener inList,
                            int inEventWhat, int inData, Object inArgument)
    {
        return addItem(inTitle, inList, inEventWhat, 0, inData, inArgument);
    }

    /**
        Appends an item to the end of the list.  The item's field will be
        inTitle, and when selected it will generate an event with inEventWhat
        as its what, with the passed list and inData, inArgument as the
        other members of the Event.
        The item will be added in a position defined by the comparator
        specified for the list and whether insertSorted is on.

        @see ListView#addItem(MenuItem)
    */
    public final MenuItem addItem(CharSequence inTitle, Listener inList,
                            int inEventWhat, int inData, Object inArgument)
    {
        return addItem(inTitle, inList, inEventWhat, 0, inData, inArgument);
    }

    /**
        Appends an item to the end of the list.  The item's field will be
        inTitle, and when selected it will generate an event with inEventWhat
        as its what, and custom as an additional event value, with the passed list and inData, inArgument as the
        other members of the Event.
        The item will be added in a position defined by the comparator
        specified for the list and whether insertSorted is on.

        @see ListView#addItem(MenuItem)
    */
    final public MenuItem addItem(String inTitle, Listener inList,
                            int inEventWhat, int custom, int inData, Object inArgument)
    {
        return addItem((CharSequence)inTitle, inList, inEventWhat, custom, inData, inArgument);
    }

    /**
        Appends an item to the end of the list.  The item's field will be
        inTitle, and when selected it will generate an event with inEventWhat
        as its what, and custom as an additional event value, with the passed list and inData, inArgument as the
        other members of the Event.
        The item will be added in a position defined by the comparator
        specified for the list and whether insertSorted is on.
        If inEventWhat is Integer.MIN_VALUE, no event is set on the item.

        @see ListView#addItem(MenuItem)
    */
    public final MenuItem addItem(CharSequence inTitle, Listener inList,
                            int inEventWhat, int custom, int inData, Object inArgument)
    {
        MenuItem menuItem = new MenuItem();

        menuItem.setTitle(inTitle);
        if (inEventWhat != Integer.MIN_VALUE) {
            menuItem.setEvent(inList, inEventWhat, custom, inData, inArgument);
        }
        return addItem(menuItem);
    }

    /** Inserts or appends an item to the list, depending on whether insertSorted is on.
        The MenuItem's font will be changed to the font for this control.
        @see ListView#setInsertSorted
        @see ListView#setComparator
     */
    public final MenuItem addItem(MenuItem item)
    {
        // Fonts are applied before insertion, so every item in the list carries the list's fonts.
        item.setFont(mFont, mDisabledFont);
        if (mInsertSorted)
            VectorUtils.insertSorted(mListItems, item, mComparator);
        else
            mListItems.addElement(item);
        // The first item added becomes the selection. Later additions leave the selected index as
        // it is.
        if (-1 == mValue) {
            mValue = 0;
        }
        if (mAutoResize)
            doAutoResize();
        else
            recalcDisplayArea();
        updateScrollbar();
        // -1 marks the icon width as stale, so the next paint measures it again.
        mMaxIconWidth = -1;
        return item;
    }

    /**
     * Replaces this ListView's internal items Vector with another Vector.
     * If the list is not set to autoresize, this does not redraw,
     * but resets the selection to the top of the list.
     *
     * @param items A Vector, containing MenuItems, to use as the ListView's data.
     * @see danger.ui.MenuItem
     */
    public void setItems(Vector items)
    {
        // The caller's Vector becomes the list's storage, so later changes to it show up in this
        // list.
        mListItems = items;
        if (mAutoResize)
            doAutoResize();
        else
            recalcDisplayArea();
        mValue = -1;
        setSelection(0);
        // An empty list leaves setSelection before it updates the scrollbar.
        updateScrollbar();
    }

    /** Return the selected item, or null if there is no selection.
     */
    public MenuItem getSelectedItem()
    {
        if (mValue < 0) {
            return null;
        }
        return (MenuItem)mListItems.elementAt(mValue);
    }

    /** Return the item with the specified index.
     */
    public MenuItem getItem(int inIndex)
    {
        return (MenuItem)mListItems.elementAt(inIndex);
    }

    /** Return the text of the item with the specified index.
     */
    public String getItemText(int inIndex)
    {
        MenuItem menuItem = (MenuItem)mListItems.elementAt(inIndex);

        if (menuItem != null) {
            return menuItem.getTitle();
        } else {
            return null;
        }
    }

    /** Set the data for an existing item.  If the item at that index
        is null, this function has no effect.
    */
    public void setItem(int inIndex, String  inTitle, int eventWhat, int inData, Object inArgument)
    {
        setItem(inIndex, inTitle, null, eventWhat, inData, inArgument);
    }

    /** Set the data for an existing item.  If the item at that index
        is null, this function has no effect.
    */
    public void setItem(int inIndex, CharSequence inTitle, int eventWhat, int inData, Object inArgument)
    {
        setItem(inIndex, inTitle, null, eventWhat, inData, inArgument);
    }

    /** Set the data for an existing item.  If the item at that index
        is null, this function has no effect.
    */
    public void setItem(int inIndex, String inTitle, Listener inList, int eventWhat, int inData, Object inArgument)
    {
        setItem(inIndex, (CharSequence)inTitle, inList, eventWhat, inData, inArgument);
    }

    /** Set the data for an existing item.  If the item at that index
        is null, this function has no effect.
    */
    public void setItem(int inIndex, CharSequence inTitle, Listener inList, int eventWhat, int inData, Object inArgument)
    {
        MenuItem menuItem = (MenuItem)mListItems.elementAt(inIndex);
        mMaxIconWidth = -1;
        if (menuItem != null) {
            menuItem.setTitle(inTitle);
            menuItem.setEvent(inList, eventWhat, inData, inArgument);
        }
    }

    /**
     * Remove an item from the list.
     * The ListView's selection is updated so that it remains on the element
     * it previously pointed to.
     */
    public void removeItem(int inIndex)
    {
        int itemCount = mListItems.size();

        mListItems.removeElementAt(inIndex);

        // Items after inIndex move down one index, so a selection past it keeps its item. A
        // removed selection keeps its index, which now holds the following item, unless it was the
        // last item; then it moves to the new last item. Removing the only item leaves no
        // selection. Example: with 5 items and 4 selected, removing 4 selects 3.
        if (mValue > inIndex) {
            mValue--;
        } else if (mValue == inIndex) {
            // this one's gone away.
            if (itemCount == 1) {
                // no more items.
                mValue = -1;
            } else {
                // previous item will now be at this index:
                if (inIndex == itemCount-1) {
                    mValue--;    // was last item, so previous is at mValue - 1
                }
            }
        }
    
        if (mAutoResize)
            doAutoResize();
        else
            recalcDisplayArea();

        mMaxIconWidth = -1;
        updateScrollbar();
    }

    /** Remove all elements from the list.
     */
    public void removeAllItems() {
        mListItems.removeAllElements();
        mValue = -1;      // nothing to be selected now.
        // Painting and line counting start from this index, so it must not point past an empty
        // list.
        mFirstVisibleEntry = 0;
        if (mAutoResize)
            doAutoResize();
        else
            recalcDisplayArea();
        mMaxIconWidth = -1;
        updateScrollbar();
    }

    /** Return the current number of items in the list.
    */
    public int itemCount()
    {
        return mListItems.size();
    }

    /** Return the index of the first visible item.
    */
    int getFirstVisibleEntry()
    {
        return mFirstVisibleEntry;
    }

    /**
     * The ListView uses setMargins to determine the visual appearance,
     * based on whether it has a border;
     * setHasBorder overrides setMargins().
     */
    public void onSetHasBorder(boolean inHasBorder)
    {
        int l, t, r, b;

        if (inHasBorder) {
            // All four sides use the side margin. Without a border the scrollbar floats over the
            // items.
            l = t = r = b = BORDER_SIDE_MARGIN;
        } else {
            l = t = r = b = 0;
        }
        setMargins(l, t, r, b);
        mScrollbar.setFloating(!inHasBorder);
        resizeScrollbar();
    }

    /** Set the margins for this list.  Top, bottom, left and right all must be
        non-negative.
    */
    public void setMargins(int inLeft, int inTop, int inRight, int inBottom)
    {
        mLeftMargin = inLeft;
        mTopMargin = inTop;
        mRightMargin = inRight;
        mBottomMargin = inBottom;
        // The number of whole lines that fit depends on the margins.
        recalcDisplayArea();
    }

    // -------------------------------------------------------------
    // Private methods

    private final void scrollToShow(int inEntry)
    {
        int oldNumDisplayLines = -1;
        int upperLimit = 0;     // keep the entry at least this many lines below the top
        int lowerLimit = 0;
        int itemCount = mListItems.size();

        // A zero line count means no layout has happened yet, so the limits below would be
        // meaningless.
        if (mNumDisplayLines == 0)
            return;         // we have not been laid out yet.

        if (mToolTipHandler != null) {
            mToolTipHandler.resetTimer();
        }

        recalcDisplayArea();

        while (true) {

            // if this is a different size list we have, recompute parameters

            if (mNumDisplayLines != oldNumDisplayLines)
            {
                // The limits keep a few lines of context around the entry. With 10 lines the entry
                // stays on page lines 2 to 7, with 5 lines on 1 to 3, and with 2 lines anywhere.
                if (mNumDisplayLines < 3)
                {
                    upperLimit = 0;
                    lowerLimit = mNumDisplayLines - 1;
                }
                else if (mNumDisplayLines < 8)
                {
                    upperLimit = 1;
                    lowerLimit = mNumDisplayLines - 2;
                }
                else
                {
                    upperLimit = 2;
                    lowerLimit = mNumDisplayLines - 3;
                }
            }

            // This is the entry's line offset from the top of the page. The loop moves the page
            // one entry at a time until that offset lies between upperLimit and lowerLimit.
            int firstFullyVisible = inEntry - mFirstVisibleEntry;

            if (firstFullyVisible < upperLimit)
            {
                if (mFirstVisibleEntry == 0)   // no place up to go
                    return;

                --mFirstVisibleEntry;
            }
            else if (firstFullyVisible > lowerLimit)
            {
                // The last item is already on the page, so scrolling further down would only leave
                // empty space.
                if (mFirstVisibleEntry + mNumDisplayLines >= itemCount)
                    break;

                ++mFirstVisibleEntry;
            }
            else
                break;      // was in the middle of the page

            // Items can differ in height, so the number of lines that fit changes as the first
            // entry moves. It is measured again on every step.
            recalcDisplayArea();
        }
    }

    /**
     * Sets whether the list shows its interior scrollbar.
     *
     * @param hasScroll true if the list should have an interior scrollbar.
     *
     */
    public void setHasScrollbar(boolean hasScroll) {
        mHasScrollbar = hasScroll;
        if (hasScroll) {
            mScrollbar.show();
        }
        else {
            mScrollbar.hide();
        }
    }

    /**
     * Whether the list has an interior scrollbar.
     *
     * @see #setHasScrollbar
     */
    public boolean getHasScrollbar() {
        return mHasScrollbar;
    }

    private final void resizeScrollbar()
    {
        // The scrollbar sits flush against the right edge. This must run again after any change of
        // size; a list not sized yet (height 0) gives it no height.
        mScrollbar.setSize(0, Math.max(0, getHeight() - 1));
        mScrollbar.setPosition(getWidth() - mScrollbar.getWidth(), 0);
        updateScrollbar();
    }

    private final void updateScrollbar() {
        // The scrollbar receives the first visible item, the number of lines per page and the item
        // count. Call this after any of them changes.
        mScrollbar.setData(mFirstVisibleEntry,  // the index of the first visible item
                mNumDisplayLines,
                mListItems.size());
    }

    private final void recalcMaxIconWidth()
    {
        int maxWidth = 0;
        for (int i = 0, n = mListItems.size(); i < n; ++i) {
            MenuItem item = (MenuItem)mListItems.elementAt(i);
            Bitmap icon = item.getIcon();

            if (icon != null) {
                int width = icon.getWidth();

                if (width > maxWidth) {
                    maxWidth = width;
                }
            }
        }
        // This is 0 when no item has an icon, and then the text column has no icon space.
        mMaxIconWidth = maxWidth;
    }

    public int getContentWidth()
    {
        int scrollWidth = 0;
        if (mHasScrollbar) {
            scrollWidth = mScrollbar.getWidth();
        }
        return getWidth() - scrollWidth;
    }

    // Fills the background the items are drawn on top of.
    protected void drawBackground(Pen pen, Rect bound)
    {
        pen.setColor(mStyle.getBackgroundColor(false));
        pen.fillRoundRect(bound, 5, 5);
        drawIdleBox(pen, bound, true);
    }


    public final void paint(Pen pen) {
        Rect rect = getBounds();
        int itemCount = mListItems.size();
        boolean hasFocus = isFocused();         // the highlight is only drawn when we have focus.

        if (mMaxIconWidth < 0) {
            recalcMaxIconWidth();
        }

        // The text column starts after the widest icon plus TEXT_OFFSET, so that all titles line
        // up. Wrapping depends on that column, so items are re-wrapped when it moves.
        int oldTextLeftOffset = mTextLeftOffset;
        mTextLeftOffset = (mMaxIconWidth > 0) ? mMaxIconWidth + TEXT_OFFSET : 0;

        if (mTextLeftOffset != oldTextLeftOffset) {
            setWrap(mWrap);
        }

        drawBackground(pen, rect);

        rect.left = mLeftMargin;
        rect.top += mTopMargin;
        rect.right = (mHasScrollbar ? (getContentWidth() - SCROLLBAR_GAP) : getWidth())
                        - mRightMargin;

        // get visible [top, bottom] of the pen.

        final int visibleTop = pen.getVisibleTop();
        final int visibleBottom = pen.getVisibleBottom();


        // This is cleared before the items are drawn. drawItem sets it only for the hilited item,
        // so a true value implies a valid mValue in showToolTip.
        mNeedsToolTip = false;
        // Items above the visible part are skipped but still advance rect, so later items land in
        // the right place. Painting stops once rect passes the visible bottom.
        for (int i = mFirstVisibleEntry;  i < itemCount;  ++i)
        {
            MenuItem item = (MenuItem)mListItems.elementAt(i);
            rect.bottom = rect.top + getLineHeight(item);

            // don't draw it if it's not in the visible portion

            if (rect.bottom >= visibleTop)
            {
            
                boolean enabled = false;    // flag bit 1 marks a disabled item
                if ((item.getFlags() & 1) == 0)
                    enabled = true;

                boolean hilite = false;
                if (hasFocus && i == mValue && enabled)
                    hilite = true;

                // draw selection background, if it is selected
                if (hilite)
                    drawSelection(pen, rect);

                // The inset is applied only after the selection fill and is undone after drawing,
                // so the fill spans the full row.
                rect.left += TEXT_OFFSET;
                rect.right -= TEXT_OFFSET;

                // setup the font for the label
                Font font = item.getFont(enabled);
                pen.setFont(font);

                MenuItem prevItem = null;
                MenuItem nextItem = null;
                if (i > 0) {
                    prevItem = (MenuItem)mListItems.elementAt(i-1);
                }
                if (i < itemCount-1) {
                    nextItem = (MenuItem)mListItems.elementAt(i+1);
                }

                drawListItem(pen, item, rect, hilite, prevItem, nextItem);

                rect.left -= TEXT_OFFSET;
                rect.right += TEXT_OFFSET;
            }

            rect.translate(0, getLineHeight(item));

            if (rect.top > visibleBottom)
                break;
        }

        // paint the interior scrollbar, if autoresize is false and the scrollbar will paint.

        if (!autoResize()) {
            // With autoresize on, the list is as tall as its items, and the scrollbar child is not
            // painted.
            if (mHasScrollbar
                &&
                    (   mScrollbar != null
                        &&
                        mScrollbar.getWillPaint()))

                paintChildren(pen);
        }

        RectCache.release(rect);
    }

    /**
     * Has this viewer take the keyboard focus. If inFromAbove is true,
     * select the first item (or nothing, if the list is empty); if false,
     * select the last item.
     *
     * @param inFromAbove True if focus arrives from above; false if it
     *  arrives from below (take it from the end).
     */
    public void takeFocus(boolean inFromAbove) {
        if (inFromAbove) {
            if (itemCount() == 0) {
                mValue = -1;
            } else {
                mValue = 0;
            }
        } else {
            // Coming from below selects the last item. On an empty list that also gives -1.
            mValue = mListItems.size() - 1;
        }
        
        scrollToShow(mValue);
        updateScrollbar();
        // Focus arriving from elsewhere starts a fresh typed search.
        resetKeyInput();

        super.takeFocus(inFromAbove);
    }

    /**
     * Sets whether this ListView can take focus when it's empty
     * (see also {@link #canFocusWhenEmpty}).
     *
     * @param f boolean for whether this ListView may take focus when
     *          it is empty
     *
     * @see #isFocusable
     */
    public void setFocusWhenEmpty(boolean f) {
        mCanFocusWhenEmpty = f;
    }
    /**
     * Whether this view can take focus when it's empty (see also
     * {@link #setFocusWhenEmpty}).
     *
     * @return boolean returns whether this can take focus while empty
     *
     * @see #isFocusable
     */
    public boolean canFocusWhenEmpty() {
        return mCanFocusWhenEmpty;
    }

    /**
     * Whether this View can take focus: the superclass must allow it,
     * and the list must have items or be allowed to focus when empty.
     *
     * @return boolean true if this View can take focus.
     */
    public boolean isFocusable() {
        // Focus also requires the superclass to allow it.
        return super.isFocusable() && (mListItems.size() > 0 || mCanFocusWhenEmpty);
    }

    /**
     * Retrieve the portion of the rectangle that this View
     * wants to be visible, if it currently has focus: the line
     * of the selected item.
     *
     * @return Rect the rectangle that we would like to be visible.
     */
    public Rect getInterestingRect(Rect inRect)
    {
        inRect.left = mLeftMargin;
        inRect.top = mTopMargin;
        inRect.right = getWidth() - mRightMargin;

        // With autoresize on, every item is laid out from the top, so the offset is counted from
        // item 0.
        int start = !mAutoResize ? mFirstVisibleEntry : 0;

        for (int i = start; i < mValue; ++i)
        {
            MenuItem item = (MenuItem)mListItems.elementAt(i);
            inRect.translate(0, getLineHeight(item));
        }

        // With no valid selection, the rect is one default line high at the top margin.
        if ((mValue < 0) || (mValue >= mListItems.size())) {
            inRect.bottom = inRect.top + getLineHeight();
        } else {
            MenuItem item = (MenuItem)mListItems.elementAt(mValue);
            inRect.bottom = inRect.top + getLineHeight(item);
        }
        return inRect;
    }

    /**
     * This is a hook for subclasses that draw an item depending on its neighbours. prevItem and
     * nextItem are null at the ends of the list. The default ignores them.
     */
    protected void drawListItem(Pen pen, MenuItem inItem, Rect inRect, boolean inferenceFlag, MenuItem prevItem, MenuItem nextItem)
    {
        drawListItem(pen, inItem, inRect, inferenceFlag);
    }

    protected void drawListItem(Pen pen, MenuItem inItem, Rect inRect, boolean inferenceFlag) {
        Style mStyle = this.mStyle;
        // The label colour also reflects the view's own enabled state, while the font chosen in
        // drawItem depends only on the item's flag.
        boolean enabled = isEnabled() && ((inItem.getFlags() & 1) == 0);
        pen.setColor(mStyle.getLabelColor(enabled, inferenceFlag));
        drawItem(pen, inRect, inItem, inferenceFlag);
    }

    protected void drawSelection(Pen pen, Rect location)
    {
        // paint the hilited item with a rounded rect
        pen.setColor(mStyle.getColor(Style.SELECTION_BACKGROUND_COLOR));
        pen.fillRoundRect(location, SELECTION_ARC_SIZE, SELECTION_ARC_SIZE);
    }


    protected void drawItem(Pen pen, Rect rect, MenuItem inItem, boolean hilite)
    {

        boolean enabled = ((inItem.getFlags() & 1) == 0);
        Font font = inItem.getFont(enabled);
        CharSequence text = inItem.getTitleSequence();
        int w = CharacterSpan.Series.getWidth(font, text);
        int rwidth = rect.getWidth();

        Bitmap icon = inItem.getIcon();

        // draw the icon, if there is one
        if (icon != null) {
            int left = rect.left;
            // center it vertically
            int top = (rect.top + rect.bottom) / 2 - icon.getHeight() / 2;
            boolean dimmed = false;

            // if selected and the icon is grayscale, dim the icon
            if (hilite && icon.isGrayscale()) {
                dimmed = true;
            }
            pen.drawBitmap(left, top, icon, dimmed);
        }

        int y = rect.top + font.getAscent();

        // center text if we have an icon
        if (icon != null) {
            // This moves the baseline so the text block is centred in the row. For a line height
            // of 24, ascent 10 and descent 4, the baseline moves down by 12 - 7 = 5.
            y += getLineHeight(inItem) / 2 - (font.getAscent() + font.getDescent()) / 2;
        }

        // draw the label
        if (w > rwidth) {
            if (mWrap) {
                // draw wrapping text
                CharSequence[] wrapLines = LineBreaker.breakSequence(text,
                                                                            font, rwidth);
                // Each wrapped line moves the baseline down by ascent plus descent.
                for (int k = 0, n = wrapLines.length; k < n; k++)
                {
                    CharacterSpan.Series.drawText(pen, rect.left + mTextLeftOffset, y, wrapLines[k]);
                    y += font.getAscent() + font.getDescent();
                }
            } else {
                // draw truncated text
                CharSequence st = StringUtils.truncateSequence(text, rwidth, font, 2);
                CharacterSpan.Series.drawText(pen, rect.left + mTextLeftOffset, y, st);
                // A tool tip is wanted only when the hilited title had to be cut short, or when
                // the item asks for one.
                if (hilite) {
                    // only hilited MenuItems can wish to display a tool tip
                    mNeedsToolTip = true;
                }
            }
        } else {
            // draw plain label
            CharacterSpan.Series.drawText(pen, rect.left + mTextLeftOffset, y, text);
        }

        // optionally needs tooltip
        mNeedsToolTip |= hilite && inItem.hasToolTip();
        mToolTipY = rect.bottom;
    }


    protected void recalcDisplayArea() 
    {
        // Only items that fit completely are counted. With a height of 50, margins of 2 and 2, and
        // items 15 high, 3 lines fit (45), and a fourth would overrun by 14.
        mNumDisplayLines = 0;

        int numEntries = getHeight() - mTopMargin - mBottomMargin;
        int itemCount = mListItems.size();

        for (int i = mFirstVisibleEntry; i < itemCount;  ++i)
        {
            MenuItem item = (MenuItem)mListItems.elementAt(i);
            numEntries -= getLineHeight(item);
            if (numEntries < 0)
                return;

            ++mNumDisplayLines;
        }
    }

    /**
     * Return the number of lines that fit in a page, counting
     * from the currently hilited item.
     *
     * @param inDirection The direction you wish to go; true == up
     */
    private final int getPageLines(boolean inDirection)
    {
        int numEntries = getPageHeight();
        // When the page is the list itself, its margins do not hold items.
        if (numEntries == getHeight())
            numEntries -= (mTopMargin + mBottomMargin);

        int numLines = 0;
        int itemCount = mListItems.size();
        if (mValue < 0 || mValue >= itemCount)
            return numLines;
        // The count includes the hilited item and walks toward the top or bottom. It stops at the
        // first item that no longer fits or at the end of the list.
        for (int i = mValue; ; i += inDirection ? -1 : 1)
        {
            MenuItem item = (MenuItem)mListItems.elementAt(i);
            numEntries -= getLineHeight(item);
            if (numEntries < 0)
                return numLines;

            numLines++;

            if (inDirection)
            {
                if (i == 0)
                    break;
            }
            else
            {
                if (i == itemCount-1)
                    break;
            }
        }

        // We're done, report back the number of lines

        return numLines;
    }

    /**
     * Replace the height of the list control with an integral number of lines.
     * This is useful in conjunction with the height parameter in event
     * handlers which control
     * the height of the list (sliders, for example); if you snap the
     * final value of the height into place in unknown units, you will
     * get partial items being rendered.
     */
    public void snapHeight()
    {
        if (autoResize())
            return;

        // Whole items are added while they stay below the original height, and the rest is filled
        // with lines of the default height. With a height of 100, margins totalling 4 and items 20
        // high: 84, then 104 would not fit. A remainder of 16 with a default line of 15 adds one
        // line, giving 99.
        int origHeight = getHeight();
        int height = mTopMargin + mBottomMargin;
        int itemCount = mListItems.size();
        for (int i = 0; i < itemCount ;  ++i)
        {
            MenuItem item = (MenuItem)mListItems.elementAt(i);
            int newHeight = height + getLineHeight(item);
            if (newHeight >= origHeight)
                break;

            height = newHeight;
        }

        // now, if we have leftover, add some more

        int lineHeight = getLineHeight();
        int remainder = origHeight - height;
        int numLines = remainder / lineHeight;
        height += numLines * lineHeight;

        setHeight(height);
        resizeScrollbar();
    }

    public boolean eventWidgetDown(int inWhichWidget, Event inEvent)
    {
        switch (inWhichWidget)
        {
        case EventType.DEVICE_NAVIGATION:
            {
                // A positive count moves down and a negative count moves up. With alt
                // held, the move goes straight to the end or the start.
                int count = inEvent.getVerticalCount();
                if (count > 0)
                {
                    if ((inEvent.modifiers & EventType.EVENT_MODIFIER_ALT) != 0)
                    {
                        // When the hilite cannot move because it is at an end or the target is
                        // disabled, the event falls through to the superclass.
                        if (pageToEnd())
                            return true;
                    }
                    else
                    {
                        if (advanceHilite(count))
                            return true;
                    }
                }
                else if (count < 0)
                {
                    if ((inEvent.modifiers & EventType.EVENT_MODIFIER_ALT) != 0)
                    {
                        if (pageToHome())
                            return true;
                    }
                    else
                    {
                        if (reverseHilite(-count))
                            return true;
                    }
                }
            }
            break;

        case EventType.DEVICE_WHEEL_PAGE_DOWN:
            if ((inEvent.modifiers & EventType.EVENT_MODIFIER_ALT) != 0)
            {
                if (pageToEnd())
                    return true;
            }
            else
            {
                // The wheel count is multiplied by a page of lines measured downward from the
                // hilite.
                if (advanceHilite(inEvent.getWheelCount() * getPageLines(false)))
                    return true;
            }
            break;

        // These codes are handled on both down and up: down advances and up reverses.
        case EventType.DEVICE_MULTIPLE_WHEEL:
        case EventType.DEVICE_WHEEL:
            if (advanceHilite(inEvent.getWheelCount()))
                return true;
            break;

        case EventType.DEVICE_ARROW_DOWN:
            if ((inEvent.modifiers & EventType.EVENT_MODIFIER_ALT) != 0)
            {
                if (pageToEnd())
                    return true;
            }
            else
            {
                if (advanceHilite(inEvent.getWheelCount()))
                    return true;
            }
            break;

        case EventType.DEVICE_ARROW_UP:
            if ((inEvent.modifiers & EventType.EVENT_MODIFIER_ALT) != 0)
            {
                if (pageToHome())
                    return true;
            }
            else
            {
                if (reverseHilite(inEvent.getWheelCount()))
                    return true;
            }
            break;

        }

        return super.eventWidgetDown(inWhichWidget, inEvent);
    }

    public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
    {
        switch (inWhichWidget)
        {
        case EventType.DEVICE_WHEEL_PAGE_UP:
            if ((inEvent.modifiers & EventType.EVENT_MODIFIER_ALT) != 0)
            {
                if (pageToHome())
                    return true;
            }
            else
            {
                // The page is measured upward from the hilite.
                if (reverseHilite(inEvent.getWheelCount() * getPageLines(true)))
                    return true;
            }
            break;

        case EventType.DEVICE_MULTIPLE_WHEEL:
        case EventType.DEVICE_WHEEL:
            if (reverseHilite(inEvent.getWheelCount()))
                return true;
            break;

        // The release, not the press, triggers selection.
        case EventType.DEVICE_WHEEL_BUTTON:
            select();
            return true;
        }

        return super.eventWidgetUp(inWhichWidget, inEvent);
    }

    private String mKeyString;  // key sequence collected so far
    private int mLastKeyTime;   // last keystroke timestamp

    private final void resetKeyInput()
    {
        mLastKeyTime = 0;
        mKeyString = "";
    }

    public boolean eventKeyDown(char inChar, Event inEvent)
    {
        // Backspace only clears the search string and is always consumed.
        if (inChar == '\b') {
            resetKeyInput();
            return true;
        }

        // Give the user more than a second between key strokes when
        // doing keyboard navigation.

        int now = Hardware.getSystemTime();
        int delta = now-mLastKeyTime;

        // A pause over 1500 starts a new search string. So does a clock that reads earlier than
        // the last keystroke, such as one that wrapped.
        if (delta > 1500 || now < mLastKeyTime) {
            mKeyString = "";
        }

        // The character that is searched comes from inEvent.data, not from inChar.
        char ch = (char)inEvent.data;
        mLastKeyTime = now;
        mKeyString += Character.toLowerCase(ch);

        // If this string on its own didn't get a hit, it's still worth
        // remembering without the previous chars. Otherwise hitting 'b'
        // after an unmatched 'a' would fail because it can't match the
        // prefix "ab".

        if (handlePrefixHilite() == -1) {
            if (mKeyString.length() > 1) {
                // The retry keeps only the newest letter, folded to lower case.
                mKeyString = Character.toString(Character.toLowerCase(ch));
                handlePrefixHilite();
            }
        }
        return true;
    }

    public boolean eventKeyUp(char inChar, Event inEvent)
    {
        if ('\r' == inChar) {
            select();
            return true;
        }
        return false;
    }

    public boolean eventShortcut(char c, Event e) {
        switch (c) {
            case Shortcut.PAGE_UP_BUTTON:
                    // navigate to the beginning of the list
                    if (pageToHome()) {
                        return true;
                    }
                    break;
            case Shortcut.PAGE_DOWN_BUTTON:
                    // navigate to the end of the list
                    if (pageToEnd()) {
                        return true;
                    }
                    break;
        }
        return super.eventShortcut(c, e);
    }

    private final int handlePrefixHilite() {

        // If there are no items then there's no point going any further.

        int sz = mListItems.size();
        if (sz == 0) {
            return -1;
        }

        // Try to find something.

        DangerCollator dc = (DangerCollator) DangerCollator.getInstance();
        // A prefix that starts with an upper case letter keeps TERTIARY in the strength, so case
        // must match. The lower case branch below drops it.
        int strength = Collator.PRIMARY | Collator.TERTIARY | Collator.IDENTICAL;

        // If the prefix string starts with a lower case character, then ignore case.

        boolean lower = Character.isLowerCase(mKeyString.charAt(0));

        if (lower) {
            strength = Collator.PRIMARY | Collator.IDENTICAL;
        }

        // If the prefix string only contains ignorables, ignore it and return
        // early. However, the character has already been added to the search
        // string, so a later keystroke can still extend it into a match.

        CollationKey ck = dc.getCollationKey(mKeyString, strength);
        String base = CollationKeyUtils.getBase(ck);
        String accent = CollationKeyUtils.getAccent(ck);
        String casing = CollationKeyUtils.getCase(ck);
        String punctuation = CollationKeyUtils.getPunctuation(ck);

        if ( base.equals("") && accent.equals("") &&
             casing.equals("") && punctuation.equals("") ) {
            return -1;
        }

        // OK, let's find it. Scan a circular list starting at the last
        // hilite position, or the one after that if just one char.

        int startIndex, stopIndex;
        // With a multi-letter prefix the scan starts on the current hilite, so it stays put while
        // more letters keep matching. A single letter starts one past it, so pressing the same
        // letter again moves to the next match. For sz = 5 and mValue = 3, one letter scans 4, 0,
        // 1, 2, 3, and a longer prefix scans 3, 4, 0, 1, 2.
        if (mKeyString.length() > 1) {
            startIndex = mValue;
            stopIndex = (mValue+sz-1)%sz;
        } else {
            startIndex = (mValue+1)%sz;
            stopIndex = mValue;
        }

        // Walk the list.

        for (int n = startIndex; true; n = (n+1)%sz) {

            // If the item is not available for hilite, continue.

            MenuItem mi = (MenuItem) mListItems.elementAt(n);
            // Dividers, disabled and hidden items can never take the hilite by typing, but they
            // still count toward reaching stopIndex.
            if (mi.isDivider() || mi.isDisabled() || mi.isHidden()) {
                if (n == stopIndex) {
                    return -1;
                } else {
                   continue;
                }
            }

            // If this item is a match, make it the current hilite and return.

            if (dc.startsWith(mi.getTitle(), mKeyString, strength)) {
                mValue = n;
                scrollToShow(mValue);
                updateScrollbar();
                invalidate();
                return mValue;
            }

            // If we've already looked at all the items, we lose.

            if (n == stopIndex) {
                return -1;
            }
        }
    }

    public boolean pageToHome()
    {
        // Short.MAX_VALUE is just a count larger than any list, so the clamp lands on the first or
        // last item.
        return reverseHilite(Short.MAX_VALUE);
    }

    public boolean pageToEnd()
    {
        return advanceHilite(Short.MAX_VALUE);
    }

    protected boolean advanceHilite(int inNumLines)
    {
        // The target is clamped to the last item. With mValue 3 and 10 items, moving 20 lines
        // lands on 9. An empty list gives -1, which equals mValue, so the result is false.
        int newIdx = mValue + inNumLines<mListItems.size()-1?mValue+inNumLines:(mListItems.size()-1);
        if (mValue != newIdx)
        {
            MenuItem item = getItem(newIdx);
            // A disabled target stops the move rather than skipping past it, and false lets the
            // event reach the superclass.
            if (item.isDisabled())
                return false;

            mValue = newIdx;
            resetKeyInput();
            scrollToShow(mValue);
            updateScrollbar();
            // Any exception thrown while keeping the line in the parent's view, including one from
            // a null mParent, is swallowed, and the new selection stands.
            try {
                Rect destRect = RectCache.uninitialized();
                getInterestingRect(destRect);
                mParent.keepRectInView(this, destRect);
                invalidate();
                RectCache.release(destRect);
             } catch (Exception scrollRect) {};
       
            return true;
        }
        return false;
    }

    protected boolean reverseHilite(int inNumLines)
    {
        // The target is clamped to the first item, and then to the last for a short list. An empty
        // list gives -1 and returns false.
        int newIdx = mValue - inNumLines>-1?mValue - inNumLines:0;
        if (newIdx>=mListItems.size()) newIdx = mListItems.size()-1;
        if (mValue != newIdx)
        {
            MenuItem item = getItem(newIdx);
            if (item.isDisabled())
                return false;

            mValue = newIdx;
            resetKeyInput();
            scrollToShow(mValue);
            updateScrollbar();
            try {
                Rect destRect = RectCache.uninitialized();
                getInterestingRect(destRect);
                mParent.keepRectInView(this, destRect);
                invalidate();
                RectCache.release(destRect);
             } catch (Exception scrollRect) {};
       
            return true;
        }
        return false;
    }

    /**
     * return true if the parent should set the rect of this to give it focus.
     * In its most common case, when the user (clicking or tabbing) gets
     * focusWithin, you expect to get it there.
     *
     * We only want to give our parent viewer focus if we're showing
     * the first item in our list; otherwise, we should hand focus to the
     * first visible item.
     */
    public boolean willFocusWithin(Rect newFocus, boolean inFromAbove) {
        int lineHeight;
        if (mFirstVisibleEntry < mListItems.size()) {
            MenuItem firstItem = (MenuItem)(mListItems.elementAt(mFirstVisibleEntry));
            lineHeight = getLineHeight(firstItem);
        } else {
            lineHeight = getLineHeight();
        }
        if (inFromAbove) {
            // mTop and mHeight are this view's own position and height, compared against the rect
            // the parent proposes.
            if (newFocus.top > mTop) {
                // we're showing something besides the first item
                return false;
            }
            if (newFocus.bottom < mTop + lineHeight + mTopMargin) {
                // whatever's visible is so small we'd rather give focus to
                // the container.
                return false;
            }
        } else {
            if (newFocus.bottom < mTop + mHeight) {
                // we're not even showing the last item in the list
                return false;
            }
            if (newFocus.top > mTop + mHeight - (lineHeight + mBottomMargin)) {
                // whatever's visible is so small we'd rather give focus to
                // the container.
                return false;
            }
        }

        return true;
    }

    public void setSelection(int item) {
        // A negative index is ignored, which leaves the selection unchanged.
        if ((item < 0) || (item >= mListItems.size())) {
            return;
        }

        mValue = item;
        scrollToShow(item);
        updateScrollbar();
    }

    public void setSelection(MenuItem item) {
        setSelection(VectorUtils.eqIndexOf(mListItems, item));
    }

    void select()
    {
        if (mListItems.size() == 0)
            return;
        
        // The list's own event is sent first, then the item's event, but only for an item that is
        // enabled and shown.
        sendEvent();

        MenuItem item = (MenuItem)mListItems.elementAt(mValue);

        if (item != null && !item.isDisabled() && !item.isHidden())
        {
            item.sendEvent();
        }
    }

    public void setLineHeight(int lineHeight) {
        // Passing 0 goes back to each item's own height.
        mLineHeight = lineHeight;
        if (mAutoResize)
            doAutoResize();
        else
            recalcDisplayArea();
    }

    /**
     * Sizes the list to show inNumLines lines of the standard line height.
     */
    public void setNumDisplayLines(int inNumLines) {
        setHeight(mTopMargin + mBottomMargin + inNumLines * getLineHeight());
        recalcDisplayArea();
    }

    /**
     * Returns the number of pixels that each item in this ListView takes up.
     */
    public int getLineHeight() {
        // A line height of 0 means none has been set; the default is the font's ascent plus
        // descent plus 1. Ascent 12 and descent 3 give 16.
        if (mLineHeight != 0) {
            return mLineHeight;
        } else {
            return mFont.getAscent() + mFont.getDescent() + 1;
        }
    }

    private final int getLineHeight(MenuItem item) {
        // A set line height overrides every item's own height.
        if (mLineHeight != 0) {
            return mLineHeight;
        } else {
            return item.getLineHeight();
        }
    }

    public void setFont(Font inFont)
    {
        setFont(inFont, inFont);
    }

    public void setFont(Font inFont, Font disabledFont)
    {
        mFont = inFont;
        mDisabledFont = disabledFont;

        int itemCount = mListItems.size();
        for (int i = 0; i < itemCount;  ++i)
        {
            MenuItem item = (MenuItem) mListItems.elementAt(i);
            item.setFont(mFont, mDisabledFont);
        }

        if (mAutoResize)
            doAutoResize();
        else
            recalcDisplayArea();
    }

    /** Set the selected index to the new value, clamped to the last item,
        and update the scrollbar.
    */
    public void setValue(int inValue)
    {
        // Only the upper end is clamped. On an empty list the value becomes -1.
        if (inValue >= mListItems.size())
            inValue = mListItems.size() - 1;

        super.setValue(inValue);
        updateScrollbar();
    }

    /** Set the size, and update the scrollbar properly */
    public void setSize(int inWidth, int inHeight)
    {
        // Wrapping depends only on width, so a change in height alone does not re-wrap.
        boolean reWrap = inWidth != getWidth();
        super.setSize(inWidth, inHeight);
        if (reWrap)
            setWrap(mWrap);
        // The number of lines that fit depends on height, so it is measured again on every resize.
        recalcDisplayArea();
        resizeScrollbar();
    }

    /**
       Sets whether this list resizes itself to enclose all items exactly.
       When the height changes, the parent is asked to reflow its children.
    */
    public final void autoResize(boolean inAutoResize)
    {
        mAutoResize = inAutoResize;
        if (mAutoResize)
            doAutoResize();
    }

    public final boolean autoResize()
    {
        return mAutoResize;
    }

    void doAutoResize()
    {
        // A height of 0 means the list has not been placed yet, so the parent is not asked to
        // reflow.
        int oldHeight = getHeight();

        Rect bounds = RectCache.uninitialized();
        calcListSize(bounds);
        setHeight(bounds.getHeight());
        RectCache.release(bounds);

        recalcDisplayArea();
        if (mParent != null && oldHeight != 0) {
            // The parent receives the change in height, so that the views after this one can move
            // by it.
            mParent.reflowChildren(this, getHeight() - oldHeight);
        }
        resizeScrollbar();
    }

    /**
     * Asks this list how large it would be, were it as inclusive of all
     * its data as possible.
     *
     * @param outRect A rect which will be filled in
     *
     * @see danger.ui.RectCache
     */
    void calcListSize(Rect outRect)
    {
        // The height is both margins plus every item's line height. Three 15-high items with
        // margins 2 and 2 give 49.
        outRect.top = 0;
        outRect.left = 0;
        outRect.right = getWidth();
        outRect.bottom = mTopMargin + mBottomMargin;

        int itemCount = mListItems.size();
        for (int i = 0; i < itemCount ;  ++i)
        {
            MenuItem item = (MenuItem)mListItems.elementAt(i);
            outRect.bottom += getLineHeight(item);
        }
    }


    /**
     * Check over all your items and resize the list to be as wide as the
     * widest of them, measured with the disabled font.
     */

    public void resizeToFitWidestItem()
    {
        int width = 0;
        int itemCount = mListItems.size();

        recalcMaxIconWidth();

        for (int i = 0; i < itemCount; i++) {
            MenuItem item = (MenuItem) mListItems.elementAt(i);

            // false picks the disabled font for measuring.
            Font font = item.getFont(false);
            width = Math.max(width,
                             CharacterSpan.Series.getWidth(font, item.getTitleSequence()));
        }

        if (mMaxIconWidth > 0) {
            // Example: widest title 80, icon 16, margins 2 and 2: 80 + 2 + 16 + 2 = 100, then 106
            // with the text offsets, then 110.
            width += mLeftMargin + mMaxIconWidth + 2;
        }

        width += TEXT_OFFSET + TEXT_OFFSET;
        width += mLeftMargin + mRightMargin;

        setWidth(width);

        resizeScrollbar();
    }

    // cached widest icon width; -1 means it must be recalculated.

    private int mMaxIconWidth;

    /** Re-sort the items using the list's comparator.
    */
    public void sort()
    {
        // mValue keeps its index, so after sorting the selection follows the position, not the
        // item.
        Collections.sort(mListItems, mComparator);
    }

    /** Tell the list to use a certain comparator to compare items.  This comparator will
        be used whenever a new item is added and mInsertSorted is true.
     */
    public void setComparator(Comparator inComparator)
    {
        // Items already in the list are not re-sorted; call sort for that.
        mComparator = inComparator;
    }

    /** If this is false, then new items will be appended (on addItem() ); otherwise,
        they will be inserted in a place that will keep the items sorted.  The sort
        is based on the comparator set with setComparator().
        The default value for this is false.
    */
    public void setInsertSorted(boolean inSorted)
    {
        // This affects only items added later.
        mInsertSorted = inSorted;
    }

    /** Returns whether or not calling addItem() will insert the item in sorted order.
    */
    public boolean getInsertSorted()
    {
        return mInsertSorted;
    }
    
    /**
     * Shows the tool tip for the item that is currently hilited,
     * if it needs one.
     */
    public void showToolTip() {
        if (!mNeedsToolTip) return;

        MenuItem item = (MenuItem)(mListItems.elementAt(mValue));

        // mToolTipY is the bottom set during the last paint, and mNeedsToolTip is true only when
        // the hilited item was drawn.
        ToolTipWindow.showToolTip(item, localToGlobalH(mLeftMargin), localToGlobalV(mToolTipY), mMaxToolTipLines, getWindow());
    }

    // -------------------------------------------------------------
    // Private initialize members, etc.

    private void initFields()
    {
        // default values
        mNumDisplayLines = 0;
        mLeftMargin = BORDER_SIDE_MARGIN;
        mTopMargin = BORDER_TOP_MARGIN;
        mRightMargin = BORDER_SIDE_MARGIN;
        mBottomMargin = BORDER_SIDE_MARGIN;

        mFirstVisibleEntry = 0;

        mWrap = false;
        // An empty list may take focus by default.
        mCanFocusWhenEmpty = true;
        mKeyString = "";
    }

    public ListView()
    {
        initFields();

        mValue = -1; // no item selected

        // The items must exist before setFont, which walks them.
        mListItems = new Vector();
        mComparator = null;

        // use the system font
        setFont(Font.findSystemFont());
        // The scrollbar is created after setFont, which does not reach it here while autoresize is
        // off. resizeScrollbar needs it to exist.
        mScrollbar = new Scrollbar();
        resizeScrollbar();
        mScrollbar.show();
        addChild(mScrollbar);
    }

    static private class caseInsensitiveComparator implements Comparator
    {
        public int compare (Object key1, Object key2)
        {
            // expects keys to be MenuItems
            MenuItem item1 = (MenuItem)key1;
            MenuItem item2 = (MenuItem)key2;
            // Titles are compared directly, so a null title throws here.
            return item1.getTitle().compareToIgnoreCase(item2.getTitle());
        }
    }

    static private class localeSensitiveComparator implements Comparator
    {
        private Collator mCollator;
    
        public int compare (Object key1, Object key2)
        {
            // expects keys to be MenuItems
            MenuItem item1 = (MenuItem)key1;
            MenuItem item2 = (MenuItem)key2;

            // The collator is fetched on the first comparison and reused after that.
            if (mCollator == null) {
                mCollator = Collator.getInstance();
            }
            return mCollator.compare(item1.getTitle(), item2.getTitle());
        }
    }


    // -------------------------------------------------------------
    // Protected members

    static final int SELECTION_ARC_SIZE = 3;    // size of arc for corners of selection

    protected Font mFont;
    private Font mDisabledFont;
    protected Vector/*<MenuItem>*/ mListItems;
    protected Comparator mComparator;
    protected int mTextLeftOffset;

    protected int mNumDisplayLines, mLeftMargin, mTopMargin,
        mRightMargin, mBottomMargin, mLineHeight;

    private boolean mHasScrollbar;
    protected Scrollbar mScrollbar;
    private int mFirstVisibleEntry;
    private boolean mWrap;
    protected boolean mAutoResize, mInsertSorted;
    protected boolean mCanFocusWhenEmpty;

    private int mToolTipY;
}
