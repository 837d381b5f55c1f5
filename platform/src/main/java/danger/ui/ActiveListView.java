package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.util.ActiveList;
import danger.util.ArrayUtils;
import danger.util.StringUtils;

/**
 * An <code>ActiveListView</code> shows information about
 * the Objects contained in an <code>ActiveList</code>.
 * Each row of the view presents the String value of one item.
 * <p>
 * To change the height (typically to match the view to the contents
 * of its list), call {@link #setHeight} (e.g. via a convenience
 * routine like {@link #snapHeight}).
 * <p>
 * You manage the contents of the <code>ActiveListView</code>
 * by operating on its underlying list.
 * <p>
 * Use {@link #itemActivated} (which is called when the user activates
 * an item) to handle selection events. Custom drawing can be provided by
 * overriding {@link #paintItemLine} and {@link #paintSelection}. (The
 * superclass implementations of those methods paint rounded-rect selection
 * highlights behind the focused list item.)
 */
public class ActiveListView
extends View
implements ActiveList.Delegate, ToolTipOwner
{
  ////////////////////////////////////////////////////////////
  //
  // Private vars
  //
  ////////////////////////////////////////////////////////////
  
  private ActiveList mList;
  
  private int mItemHeight;
  
  /**
   * Pixel y of the list content at the view's top edge: row i's top on screen is i*mItemHeight -
   * mVerticalOffset. With a border the topmost position is -BORDER_WIDTH.
   */
  private int mVerticalOffset;
  
  private Scrollbar mScrollbar;
  
  private boolean mHasBorder;
  
  private boolean mAutoResize;
  
  /**
   * Index into mList. Once vitals are updated it is -1 only for an empty list.
   */
  private int mFocusedItem;
  
  // Tracks the focused object, since the focused slot changes identity when items shift around:
  private Object mLastItemFocused;
  
  /**
   * Scratch buffer reused across paints and resized in paint.
   */
  private Object[] mItemsToPaint;
  
  private static final int BORDER_WIDTH = 2;
  
  private static final int CORNER_SIZE = 3;
  
  private static final int MINIMUM_DRAWN_ITEM_HEIGHT_PERCENT = 20;
  
  /**
   * Share of the view height kept as context above and below the focused row.
   */
  private static final int CONTEXT_PERCENT = 20;
  
  ////////////////////////////////////////////////////////////
  //
  // Properties data accessors &lcub;get,set&rcub;xxx
  //
  ////////////////////////////////////////////////////////////
  
  // - - - - - List - - - - -
  
  /** The list of items shown by this view. */
  public final ActiveList getList()
  {
    return mList;
  }
  
  /**
   * Sets the list of items shown by this view.
   * The view scrolls to the top of the list.
   */
  public synchronized final void setList(ActiveList list)
  {
    // Detaching from the old list first means its later changes stop arriving here.
    if (list == mList)
      return;
    if (mList != null)
      mList.removeDelegate(this);
    mList = list;
    if (list != null)
      list.addDelegate(this);
    mFocusedItem = -1;  // unfocus when setting a new list
    // The clamp in updateVitalsAndInvalidate turns -1 into row 0 for a non-empty list.
    updateVitalsAndInvalidate();
  }
  
  // - - - - - ItemHeight - - - - -
  
  /**
   * Sets the (minimum) height, in pixels, for lines in
   * this view.
   *
   * @param height the minimum height of each row, in pixels.
   *
   * @exception IllegalArgumentException if <code>height</code> is
   * &lt;= 0.
   */
  public synchronized final void setItemHeight(int height)
  {
    if (height <= 0)
      throw new IllegalArgumentException("height <= 0");
    // scale existing offset by old ratio:
    int verticalIndex = mVerticalOffset / mItemHeight;
    mItemHeight = height;
    mVerticalOffset = height * verticalIndex;
    updateVitalsAndInvalidate();
  }
  
  // - - - - - HasScrollbar - - - - -
  
  /**
   * Controls whether the view displays a scrollbar.
   * The method call commands immediate update of the display.
   *
   * Turning the scrollbar on turns auto-resize off.
   *
   * @see #setAutoResize
   */
  public synchronized final void setHasScrollbar(boolean hasScrollbar)
  {
    if (hasScrollbar)
    {
      if (mScrollbar != null)
        return;
      mScrollbar = new Scrollbar(!mHasBorder, this);
      // A scrollbar and auto-resize exclude each other, and setAutoResize(true) clears the
      // scrollbar in turn.
      mAutoResize = false;
    }
    else
    {
      if (mScrollbar == null)
        return;
      mScrollbar = null;
    }
    updateVitalsAndInvalidate();
  }
  
  /** Returns true if the view displays a scrollbar. */
  public final boolean getHasScrollbar()
  {
    return mScrollbar != null;
  }
  
  // - - - - - HasBorder - - - - -
  
  /**
   * Controls whether this view displays a rectangle around
   * its contents.
   * @see #getHasBorder
   */
  public synchronized final void setHasBorder(boolean hasBorder)
  {
    if (hasBorder == mHasBorder)
      return;
    
    mHasBorder = hasBorder;
    if (mScrollbar != null)
      mScrollbar.setFloating(!hasBorder);
    updateVitalsAndInvalidate();
  }
  
  /** @see #setHasBorder */
  public final boolean getHasBorder()
  {
    return mHasBorder;
  }
  
  // - - - - - AutoResize - - - - -
  
  /**
   * If autoResize is turned on, then the ActiveListView resizes
   * itself whenever its vitals are updated (e.g. when lines are
   * inserted or deleted from the list).
   * The view's height is calculated by {@link #snapHeight}.
   * <p>
   * Auto-resize mode turns off the scrollbar, since the list
   * will snap to its full shown height.
   * Calling {@link #setHasScrollbar}(true) afterwards turns
   * auto-resize off again.
   *
   * @see #setHasScrollbar
   */
  public synchronized final void setAutoResize(boolean autoResize)
  {
    if (autoResize == mAutoResize)
      return;
    mAutoResize = autoResize;
    // Turning auto-resize off leaves the scrollbar off and does not re-lay out, so the current
    // height stays.
    if (autoResize)
    {
      mScrollbar = null;
      updateVitalsAndInvalidate();
    }
  }
  
  /** @see #setAutoResize */
  public final boolean getAutoResize()
  {
    return mAutoResize;
  }
  
  ////////////////////////////////////////////////////////////
  //
  // Behaviors
  //
  ////////////////////////////////////////////////////////////
  
  /**
   * Resizes the view so that it is exactly tall enough to
   * show its entire list. This also resets the vertical offset
   * so that the first list row is at the top of the view.
   * If you want other behavior (for example, if you want to
   * maintain the same vertical offset, or if you want a fixed
   * height), you can just call {@link #setHeight}.
   */
  public synchronized final void snapHeight()
  {
    int height;
    int sz = getListSize();
    // Example: 5 rows of 12 with a border give 60 + 4 = 64 pixels.
    height = mItemHeight * sz;
    
    if (mHasBorder)
    {
      height += BORDER_WIDTH*2;
      mVerticalOffset = -BORDER_WIDTH;  // show top border
    }
    else
      mVerticalOffset = 0;
    setHeight(height);
  }
  
  ////////////////////////////////////////////////////////////
  // Focus
  ////////////////////////////////////////////////////////////
  
  /**
   * Returns the focused item of this
   * ActiveListView, or null if nothing is focused.
   */
  public synchronized final Object getFocusedItem()
  {
    int focusedItem = mFocusedItem;
    if (focusedItem == -1)
      return null;
    return mList.getItem(focusedItem);
  }
  
  
  /**
   * Attempts to set focus to the specified <code>item</code>,
   * which may or may not already be in the view's
   * list. If it is in the list, focus is set on the item and
   * this method returns true. Otherwise, this method returns
   * false (and does not directly affect focus).
   */
  public synchronized final boolean setFocusedItem(Object item)
  {
    if (mList == null)
      return false;
    int index = mList.eqIndexOf(item);
    if (index == -1)
      return false;
    setFocus(index);
    return true;
  }
  
  /**
   * Returns the index of the currently focused item in
   * this <code>ActiveListView</code>'s list, or -1 if
   * no item has focus.
   */
  public synchronized final int getFocus()
  {
    return mFocusedItem;
  }
  
  /**
   * Sets the focus to a particular item index in the list.
   */
  public synchronized final void setFocus(int index)
  {
    int sz = getListSize();
    if ((index < 0) || (index >= sz))
      throw new IndexOutOfBoundsException("index out of range");
    // Relative move. An index equal to the current focus is a zero step and returns without
    // updating.
    moveFocus(index - mFocusedItem);
  }
  
  ////////////////////////////////////////////////////////////
  // Event handling
  ////////////////////////////////////////////////////////////
  
  /** {@inheritDoc} */
  public boolean eventWidgetDown(int inWhichWidget, Event event)
  {
    boolean moved = false;
    
    // With alt active, each of these widgets jumps to an end instead of stepping.
    switch(inWhichWidget)
    {
      case EventType.DEVICE_NAVIGATION:
        if(event.modifierIsActive(EventType.EVENT_MODIFIER_TRACKBALL))
        {
          byte y = event.getVerticalCount();
          moved = moveFocus(y);
        }
        break;
      case EventType.DEVICE_WHEEL_PAGE_DOWN:
        if(event.modifierIsActive(EventType.EVENT_MODIFIER_ALT))
          moved = pageToEnd();
        else
          moved = pageFocus(event.getWheelCount());
        break;
      case EventType.DEVICE_MULTIPLE_WHEEL:
      case EventType.DEVICE_WHEEL:
        if(event.modifierIsActive(EventType.EVENT_MODIFIER_ALT))
          moved = pageToEnd();
        else
          moved = moveFocus(event.getWheelCount());
        break;
      case EventType.DEVICE_ARROW_DOWN:
        if(event.modifierIsActive(EventType.EVENT_MODIFIER_ALT))
          moved = pageToEnd();
        else
          moved = moveFocus(1);
        break;
      case EventType.DEVICE_ARROW_UP:
        if(event.modifierIsActive(EventType.EVENT_MODIFIER_ALT))
          moved = pageToHome();
        else
          moved = moveFocus(-1);
        break;
      default:
        break;
    }
    
    // Consumed only if focus actually moved, so at the ends the event reaches the superclass.
    if(moved)
      return true;
    return super.eventWidgetDown(inWhichWidget, event);
  }
  
  /** {@inheritDoc} */
  public boolean eventWidgetUp(int inWhichWidget, Event event)
  {
    boolean moved = false;
    
    // Up events mirror the down events with negated counts. DEVICE_WHEEL_BUTTON activates the
    // focused item and is always consumed.
    switch(inWhichWidget)
    {
      case EventType.DEVICE_WHEEL_PAGE_UP:
        if(event.modifierIsActive(EventType.EVENT_MODIFIER_ALT))
          moved = pageToHome();
        else
          moved = pageFocus(-event.getWheelCount());
        break;
      case EventType.DEVICE_MULTIPLE_WHEEL:
      case EventType.DEVICE_WHEEL:
        if(event.modifierIsActive(EventType.EVENT_MODIFIER_ALT))
          moved = pageToHome();
        else
          moved = moveFocus(-event.getWheelCount());
        break;
      case EventType.DEVICE_WHEEL_BUTTON:
        // getFocusedItem is null for an empty list, so itemActivated can receive null.
        itemActivated(getFocusedItem());
        return true;
      default:
        // nothing for us here
        break;
    }
    
    if(moved) return true;
    return super.eventWidgetUp(inWhichWidget, event);
  }
  
  /** {@inheritDoc} */
  public boolean eventKeyUp(char inChar, Event event)
  {
    switch(inChar)
    {
      case '\r':  // ENTER
        itemActivated(getFocusedItem());
        return true;
      default:
        // nothing for us here
        break;
    }
    
    return super.eventKeyUp(inChar, event);
  }
  
  /** {@inheritDoc} */
  public boolean eventShortcut(char c, Event e)
  {
    // home / end shortcuts
    switch(c) {
      // Falls through to the superclass when focus is already at that end.
      case Shortcut.PAGE_UP_BUTTON:
        if(pageToHome()) return true;
        break;
      case Shortcut.PAGE_DOWN_BUTTON:
        if(pageToEnd()) return true;
        break;
      default:
        break;
    }
    return super.eventShortcut(c, e);
  }
  
  /** Shifts focus all the way to the top of the list. */
  public boolean pageToHome()
  {
    // A step of the full size always reaches the first row once moveFocus clamps it.
    return moveFocus(-getListSize());
  }
  
  /** Shifts focus all the way to the end of the list. */
  public boolean pageToEnd()
  {
    return moveFocus(getListSize());
  }
  
  ////////////////////////////////////////////////////////////
  //
  // Methods
  //
  ////////////////////////////////////////////////////////////
  
  public synchronized void paint(Pen g)
  {
    int width = getWidth();
    int height = getHeight();
    
    if (!isTransparent())
    {
      g.setColor(mStyle.getColor(Style.BACKGROUND_COLOR));
      g.fillRect(0, 0, width, height);
    }
    
    // Allocate space to hold enough items to paint.
    int itemsToPaintCount = getMaxVisibleItems() + 1;
    {
      int itpLen = mItemsToPaint.length;
      // Reallocated only when too small or more than three times the needed size, so small height
      // changes reuse the buffer. Example: with 6 needed, a 16-slot array is kept and a 20-slot
      // one is replaced.
      if ( (itpLen != itemsToPaintCount) &&
           ((itpLen < itemsToPaintCount) || (itpLen > itemsToPaintCount*3)))
        mItemsToPaint = new Object[itemsToPaintCount];
    }
     
    while (true)
    {
      // Calculate the visible range taking the offset into account,
      // fetch those items, then paint them with focus highlights.
      int sz = getListSize();
      if (sz == 0)
      {
        paintEmptyList(g, width, height);
        return;
      }
      int voff = -mVerticalOffset;
      // mVerticalOffset plus the border, in whole rows. At the top position -2 this gives row 0.
      int topVisibleItem = (-voff + (mHasBorder?BORDER_WIDTH:0)) / mItemHeight;
      int botVisibleItem = topVisibleItem + itemsToPaintCount;
      if (botVisibleItem > sz)
      {
        botVisibleItem = sz;
        itemsToPaintCount = botVisibleItem - topVisibleItem;
      }
      
      try
      {
        // The list can change size between getListSize and this call. On IndexOutOfBoundsException
        // the vitals are re-clamped to the new size and the whole calculation repeats.
        mList.getItems(topVisibleItem, botVisibleItem, mItemsToPaint, 0);
      }
      catch (IndexOutOfBoundsException ex)
      {
        // The list changed size while painting. Just pull in the
        // new size and try again.
        System.err.println("NOTE: concurrent update while painting in ActiveListView; retrying...");
        updateVitalsAndInvalidate();
        continue;
      }
      
      if (mHasBorder)
      {
        g.setSize(2, 2);
        g.setColor(mStyle.getColor(Style.PANE_COLOR));
        // The border follows voff, so it scrolls with the rows instead of staying fixed to the
        // view.
        int bot = voff+sz*mItemHeight+1;
        g.drawRoundRect(0, voff-BORDER_WIDTH, width-BORDER_WIDTH+1, bot,
                        CORNER_SIZE, CORNER_SIZE);
      }
      
      if (mScrollbar != null)
      {
        int offset = width - mScrollbar.getWidth();
        // Shifts the pen so the scrollbar paints in its own coordinates at the right edge, then
        // shifts it back.
        g.offset(offset, 0);
        mScrollbar.paint(g);
        g.offset(-offset, 0);
      }
      
      g.setSize(1, 1); // Normal line width and line style
      
      // Paint the text items
      int left = (mHasBorder) ? BORDER_WIDTH : 0;
      int right = left + getContentWidth();
      int itemTop = voff + topVisibleItem * mItemHeight;
      int itemBot = itemTop + mItemHeight;
      // Index into mItemsToPaint, which was filled starting at the unadjusted top row.
      int itemAdjust = 0;  // shift into mItemsToPaint if the first item is skipped
      
      // A row must show at least 20% of its height to be drawn. At 12-pixel rows that is 2 pixels.
      int minHeight = (MINIMUM_DRAWN_ITEM_HEIGHT_PERCENT * mItemHeight / 100);
      // If at most minHeight pixels of the first row remain visible, painting starts with the next
      // row.
      if (itemBot <= minHeight) // too little of the item is visible to paint
      {
        topVisibleItem++;
        itemAdjust = 1;
        itemTop = itemBot; // Top is bottom...
      }
      
      int botTop = 0;
      // Drops rows from the bottom whose top lies within minHeight of the bottom edge or below it.
      while ( (botVisibleItem > topVisibleItem) && 
              ( (botTop = voff+(botVisibleItem-1)*mItemHeight) >= height-minHeight) )
        botVisibleItem--; // make sure bottom is in bounds
      
      for (int i = topVisibleItem; i < botVisibleItem; i++)
      {
        // Highlighted only while the view itself has focus.
        boolean focused = itemIsFocused(i) && isFocused();
        itemBot = itemTop + mItemHeight;
        paintItemLine(g, left, itemTop, right, itemBot,
                      focused,
                      mItemsToPaint[i - topVisibleItem + itemAdjust]);
        itemTop = itemBot;
        // The focused row's bottom becomes the y position showToolTip uses.
        if (focused)
          mToolTipY = itemBot;
      }
      
      // and end
      return;
    }
  }
  
  protected boolean itemIsFocused(int index)
  {
    return (index == mFocusedItem);
  }
  
  /**
   * Projects the currently focused item.
   */
  public synchronized Rect getInterestingRect(Rect rect)
  {
    getBounds(rect);
    // Only top and bottom are replaced, with the focused row's extent.
    if (mFocusedItem != -1)
    {
      int top = mFocusedItem * mItemHeight - mVerticalOffset;
      rect.top = top;
      rect.bottom = top + mItemHeight;
    }
    return rect;
  }
  
  ////////////////////////////////////////////////////////////
  // ActiveList Delegate Handling
  ////////////////////////////////////////////////////////////
  
  /**
   * Reports the updated item, and refreshes focus and view pos.
   */
  public void onItemUpdated(ActiveList list, Object updatedItem, int index)
  {
    synchronized (this)
    {
      if (list != mList)
        return;  // not our list
      
      boolean isFocused = false;
      if (index == mFocusedItem)
        isFocused = true;
      itemUpdated(updatedItem, isFocused);
      updateVitalsAndInvalidate();
    }
  }
  
  /**
   * Invalidate for usual onChange behavior, but also adjust
   * the focus slot to reflect items sliding down.
   */
  public void onItemAdded(ActiveList list, Object addedItem, int index)
  {
    synchronized (this)
    {
      if (list != mList)
        return;  // not our list
      
      // update mFocusedItem if we added before it
      if (index <= mFocusedItem)
      {
        // Shifting the offset by one row keeps the focused row at the same screen position. An
        // insertion at the focused index counts too, since the focused object slides down.
        mFocusedItem++;
        mVerticalOffset += mItemHeight;
      }
      updateVitalsAndInvalidate();
    }
  }
  
  /**
   * Invalidate for usual onChange behavior, but also adjust
   * the focus slot to reflect items sliding down.
   */
  public void onRangeAdded(ActiveList list, Object[] addedItems, int startIndex)
  {
    synchronized (this)
    {
      if (list != mList)
        return;  // not our list
      
      // update mFocusedItem if we added before it
      if (mFocusedItem >= startIndex)
      {
        // The focus and offset move by the whole range length.
        int l = addedItems.length;
        mFocusedItem += l;
        mVerticalOffset += mItemHeight*l;
      }
      updateVitalsAndInvalidate();
    }
  }
  
  /**
   * Invalidate for usual onChange behavior, but also adjust
   * the focus slot to reflect items sliding up.
   */
  public void onItemRemoved(ActiveList list, Object removedItem, int index)
  {
    synchronized (this)
    {
      if (list != mList)
        return;  // not our list
      
      // update mFocusedItem if we removed before it
      if (index < mFocusedItem)
      {
        // When the focused row itself is removed, the index stays, so the next item takes focus,
        // or the last one if the end was removed.
        mFocusedItem--;
        mVerticalOffset -= mItemHeight;
      }
      updateVitalsAndInvalidate();
    }
  }
  
  /**
   * Invalidate for usual onChange behavior, but also adjust
   * the focus slot to reflect items sliding up.
   */
  public void onRangeRemoved(ActiveList list, Object[] removedItems, int startIndex)
  {
    synchronized (this)
    {
      if (list != mList)
        return;  // not our list
      
      if (mFocusedItem >= startIndex)
      {
        int l = removedItems.length;
        int nextIndex = startIndex + l;
        // Focus inside the removed range moves to startIndex, and the offset shifts so that row
        // appears where the old focused row was. Example: rows 3..7 removed with focus 5 give
        // focus 3 and an offset two rows smaller.
        if (mFocusedItem < nextIndex)
        {
          mVerticalOffset -= (mFocusedItem-startIndex)*mItemHeight;
          mFocusedItem = startIndex;
        }
        else
        {
          mVerticalOffset -= l*mItemHeight;
          mFocusedItem -= l;
        }
      }
      updateVitalsAndInvalidate();
    }
  }
  
  /**
   * Invalidate for usual onChange behavior, but also try to do some tracking of
   * the focus slot.
   */
  public void onItemsReordered(ActiveList list)
  {
    synchronized (this)
    {
      if (list != mList)
        return;  // not our list
      
      if (mLastItemFocused != null)  // otherwise we have no focus to keep
      {
        // update focus record to match location of item preserving vertical offset
        int focusVerticalOffset = -mVerticalOffset + mFocusedItem*mItemHeight; // for snapping back to
        int index = list.eqIndexOf(mLastItemFocused);
        // If the object is gone, focus becomes -1, which the next update turns into row 0 (or
        // keeps at -1 for an empty list), and the offset is then re-clamped.
        if (index == -1)
          mLastItemFocused = null;
        mFocusedItem = index;
        mVerticalOffset = index*mItemHeight - focusVerticalOffset;
      }
      updateVitalsAndInvalidate();
    }
  }
  
  ////////////////////////////////////////////////////////////
  // for paint helper methods
  ////////////////////////////////////////////////////////////
  
  protected final int getContentWidth()
  {
    int rightBorder = 0;
    int leftBorder = 0;
    if (mHasBorder)
      leftBorder = BORDER_WIDTH;
    rightBorder = leftBorder;
    if (mScrollbar != null)
    {
      int sbw = mScrollbar.getWidth();
      // The right margin is the wider of the border and the scrollbar. Example: border 2 and
      // scrollbar 6 leave the width minus 8.
      if (sbw > rightBorder)
        rightBorder = sbw;
    }
    return getWidth() - leftBorder - rightBorder;
  }
  
  /**
   * This routine paints the view when the list is empty.
   * Subclasses that want to show something else when their
   * lists are empty should override this.
   * The base version draws the border, if present.
   */
  protected void paintEmptyList(Pen g, int width, int height)
  {
    // draw the border
    if (mHasBorder)
    {
      g.setSize(2, 2);
      g.setColor(mStyle.getColor(Style.PANE_COLOR));
      g.drawRoundRect(0, 0, width-1, height-1, CORNER_SIZE, CORNER_SIZE);
    }
    
  }
  
  
  protected void paintItemLine(Pen g, int left, int top, int right, int bottom,
                               boolean focused, Object item)
  {
    // Paint the focused line highlight, if focused
     
    if (focused)
    {
      paintSelection(g, left, top, right, bottom);
      // Focused text uses BACKGROUND_COLOR, the same color the background is filled with, so it contrasts
      // with the selection.
      g.setColor(mStyle.getColor(Style.BACKGROUND_COLOR));
    }
    else
      g.setColor(mStyle.getColor(Style.FOREGROUND_COLOR));
    
    Font font = g.getFont();
    int fontDescent = font.getDescent();
    int fontHeight = fontDescent + font.getAscent();
    // Baseline that centers ascent plus descent in the row. Example: rows 0..12, ascent 9 and
    // descent 3 give 6 + 6 - 3 = 9.
    top = (top + bottom)/2;
    top += fontHeight/2 - fontDescent;
    g.drawText(left+2, top, String.valueOf(item));
  }
  
  protected void paintSelection(Pen g, int left, int top, int right, int bottom)
  {
    g.setColor(mStyle.getColor(Style.SELECTION_BACKGROUND_COLOR));
    g.fillRoundRect(left, top, right, bottom, CORNER_SIZE, CORNER_SIZE);
  }
  
  ////////////////////////////////////////////////////////////
  //
  // Deferred methods
  //
  ////////////////////////////////////////////////////////////
  
  /**
   * This method is called whenever the user activates an object
   * in this list. If your
   * code wants to do something with whichever item the user chose,
   * you'll generally want to subclass
   * <code>ActiveListView</code> (or one of its subclasses) and then
   * override this method to do something with the selected object.
   *
   * @param selected the object that the user chose.
   */
  protected void itemActivated(Object selected)
  {
    return;
  }
  
  protected void itemFocused(Object focused)
  {
    return;
  }
  
  protected void itemUpdated(Object updated, boolean isFocused)
  {
    return;
  }
  
  ////////////////////////////////////////////////////////////
  // Instance methods
  ////////////////////////////////////////////////////////////
  
  private final int getAvoidAmount()
  {
    // Twenty percent of the view height, rounded to the nearest whole row, at least one row, plus
    // the border. Example: height 100 and 12-pixel rows give (20+6)/12 = 2 rows = 24, plus 2 = 26.
    int result = (getHeight() * CONTEXT_PERCENT / 100 + (mItemHeight >> 1)) / mItemHeight * mItemHeight;
     
    if (result < mItemHeight)
      result = mItemHeight;
    if (mHasBorder)
      result += BORDER_WIDTH;
    return result;
  }
  
  protected int getMaxVisibleItems()
  {
    // Whole rows only. A partial row is not counted.
    return getHeight() / mItemHeight;
  }
  
  // convenience to handle null list
  protected int getListSize()
  {
    // The field is read once so the null check and size() use the same list.
    ActiveList list = mList;
    return (list != null) ? list.size() : 0;
  }
  
  private final synchronized void updateVitalsAndInvalidate()
  {
    int sz = getListSize();
    int focusedItem = mFocusedItem;
    // After this clamp the focus is -1 exactly when the list is empty and otherwise lies in
    // 0..sz-1. A -1 on a non-empty list lands on row 0, and an overshoot lands on the last row.
    if (focusedItem >= sz)
      focusedItem = mFocusedItem = sz - 1;  // lowest possible adjustment
    else if (focusedItem < 0)
      focusedItem = mFocusedItem = 0 - ((sz == 0) ? 1 : 0);
    
    Object item = (focusedItem != -1) ? mList.getItem(focusedItem) : null;
    // Compared by identity, so itemFocused fires only when a different object (or null) becomes
    // focused, not when the same object moves to another index.
    if (item != mLastItemFocused)
    {
      // focus moved to a different item: hide any tooltip shown for the old one
      ToolTipHandler.hideToolTipForWindow(getWindow());
      itemFocused(item);
      mLastItemFocused = item;
    }
    // The tooltip is recomputed from getToolTipForItem on every update, replacing any text given
    // to setToolTip.
    mToolTip = getToolTipForItem(getFocusedItem());
    mNeedsToolTip = (mToolTip != null) && (mToolTip.length() > 0);
    resetToolTipTimer();
    
    if (mAutoResize)
    {
      // snapHeight resets the offset to the top, so auto-resize mode skips the avoidance scrolling
      // below.
      snapHeight();
    }
    else
    {
      // update all UI vitals
      int itemHeight = mItemHeight;
      int height = getHeight();
      int avoidAmount = getAvoidAmount();
      int focusTop = focusedItem * mItemHeight;
      
      // Try really hard to keep the focused item in view
      if (focusTop - mVerticalOffset < avoidAmount)
        mVerticalOffset = focusTop - avoidAmount;
      else
      {
        int avoidBelow = height - avoidAmount - mItemHeight;
        if (focusTop - mVerticalOffset > avoidBelow)
          mVerticalOffset = focusTop - avoidBelow;
      }
      
      // Aaaaand...the offset can't extend past the beginning or end...
      int maxVert = sz * itemHeight - height;
      if (mHasBorder)
        maxVert += BORDER_WIDTH;
      if (maxVert < 0)
        mVerticalOffset = (mHasBorder) ? -BORDER_WIDTH : 0;
      else if (mVerticalOffset > maxVert)
        mVerticalOffset = maxVert;
      else
      {
        int minVert = (mHasBorder) ? -BORDER_WIDTH : 0;
        if (mVerticalOffset < minVert)
          mVerticalOffset = minVert;
      }
      
      if (mScrollbar != null)
      {
        int totalHeight = sz * itemHeight;
        if (mHasBorder)
          totalHeight += BORDER_WIDTH*2;
        mScrollbar.setHeight(height);
        // Scroll position, visible height and full content height including both borders.
        mScrollbar.setData(mVerticalOffset, height, totalHeight);
      }
    }
    invalidate();
  }
  
  /**
   * Shifts the focus by the amount specified. If <code>amount</code>
   * is positive, shifts toward the bottom of the list. If negative,
   * toward the top.
   * 
   * @return true if focus changed, or false if it didn't.
   */
  protected boolean moveFocus(int amount)
  {
    if (amount == 0)
      return false;
    else // do it...
    {
      synchronized (this)
      {
        int oldFocus = mFocusedItem;
        // The raw target may fall outside the list. updateVitalsAndInvalidate clamps it, which is
        // what lets pageToHome and pageToEnd pass the whole list size as the step.
        int newFocus = oldFocus + amount;
        mFocusedItem = newFocus;
        updateVitalsAndInvalidate();
        // Compared after clamping, so a step that runs into either end reports false and the
        // caller passes the event on.
        if (mFocusedItem == oldFocus)
          return false;
        else
          return true;
      }
    }
  }
  
  private final boolean pageFocus(int amount)
  {
    if (amount == 0)
      return false;
    else
    {
      synchronized (this)
      {
        int newFocus = mFocusedItem;
        // Screen y of the focused row's top.
        int nowAt = -mVerticalOffset + newFocus * mItemHeight;
        if (amount > 0)
        {
          // down: get target focus nearest the bottom
          // but just pin the focus absolutely to the bottom if entire list is visible
          int listHeight = getHeight();
          int sz = getListSize();
          // Every row from the current offset to the end fits in the view, so paging down lands on
          // the last row and uses up the whole request.
          if (-mVerticalOffset + sz * mItemHeight < listHeight)  // all are visible
          {
            newFocus = sz-1; // goes to end
            amount = 0;
          }
          else
          {
            int avoidBelow = listHeight - getAvoidAmount() - mItemHeight;
            // The first page only brings focus down to the row at the lower avoid line, rounded up
            // to the row containing it. Each remaining page then adds a full view of rows.
            if (nowAt < avoidBelow)
            {
              newFocus = (avoidBelow + mVerticalOffset + mItemHeight-1) / mItemHeight;
              amount--;
            }
          }
        }
        else // amount < 0
        {
          // At the top position, including -BORDER_WIDTH, paging up goes straight to row 0.
          if (mVerticalOffset <= 0)
          {
            newFocus = 0; // goes to top
            amount = 0;
          }
          else
          {
            int avoidAmount = getAvoidAmount();
            if (nowAt > avoidAmount)
            {
              // Row containing the upper avoid line, rounded down. This uses up one page of the
              // request.
              newFocus = (avoidAmount + mVerticalOffset) / mItemHeight;
              amount++;
            }
          }
        }
        // Relative step from the current focus, getMaxVisibleItems rows per remaining page,
        // clamped by moveFocus.
        return moveFocus(newFocus-mFocusedItem + getMaxVisibleItems()*amount);
      }
    }
  }
  
  /**
   * Returns the index of the first visible item in the list view.
   * Will return 0 if the list is empty.
   */
  protected int getFirstVisibleItemIndex()
  {
    int sz = getListSize();
    if (sz == 0)
      return 0;
    int offset = (mHasBorder?BORDER_WIDTH:0);
    int topVisibleItem = (mVerticalOffset + offset) / mItemHeight;
    return topVisibleItem;
  }
  
  ////////////////////////////////////////////////////////////
  //
  // Tooltip stuff
  //
  ////////////////////////////////////////////////////////////
  
  protected CharSequence mToolTip;
  boolean mNeedsToolTip;
  ToolTipHandler mToolTipHandler;
  int mMaxToolTipLines;
  protected int mToolTipY;  // in local coords
  
  public final void setToolTip(CharSequence inToolTip)
  {
    mToolTip = StringUtils.stringOrSpannedString(inToolTip);
    // mNeedsToolTip is set here only for non-null text.
    if (inToolTip != null)
      mNeedsToolTip = true;
  }
  
  public final boolean hasToolTip()
  {
    return mToolTip != null;
  }
  
  public void showToolTip()
  {
    if (mNeedsToolTip)
      ToolTipWindow.showToolTip(mToolTip, localToGlobalH(10), localToGlobalV(mToolTipY), mMaxToolTipLines, getWindow());
  }
  
  public void setMaxToolTipLines(int maxLines)
  {
    mMaxToolTipLines = maxLines;
  }
  
  public final int getMaxToolTipLines(int maxLines)
  {
    return mMaxToolTipLines;
  }
  
  public void takeFocus(boolean inFromAbove)
  {
    super.takeFocus(inFromAbove);
    
    resetToolTipTimer();  // restart the tooltip timer
  }
  
  private final void resetToolTipTimer()
  {
    // If we don't have a handler yet, then create one.
    if (mToolTipHandler == null)
      mToolTipHandler = new ToolTipHandler(this);
    
    mToolTipHandler.resetTimer();
  }
  
  public void loseFocus()
  {
    if (mToolTipHandler != null)
    {
      mToolTipHandler.stopTimer();
      // The handler is recreated lazily by resetToolTipTimer, which also runs on every vitals
      // update.
      mToolTipHandler = null;
    }
    
    super.loseFocus();
  }
  
  public void onHide()
  {
    super.onHide();
    ToolTipHandler.hideToolTipForWindow(getWindow());
  }
  
  /**
   * Returns the tooltip to use for the specified <code>item</code>.
   * <code>ActiveListView</code> returns null. If you want to use
   * tooltips provided by item value in your view, then you'll need
   * to override this method (or a more specific class) and do the mapping.
   */
  protected CharSequence getToolTipForItem(Object item)
  {
    return null;
  }
  
  //////////////////////////////////////////////////////////////
  //
  // Constructor
  //
  //////////////////////////////////////////////////////////////
  
  /**
   * Creates the view with an empty position/size; it needs an
   * initial location. Also initializes other internal vars.
   */
  public ActiveListView()
  {
    this(0, 0, 0, 0);
  }
  
  /**
   * Creates the view with the given bounds. Also initializes
   * other internal vars.
   *
   * @param bounds initial screen bounds for this view, defining
   * position and size.
   */
  public ActiveListView(Rect bounds)
  {
    this(bounds.left, bounds.top, bounds.right, bounds.bottom);
  }
  
  /**
   * Creates the view with the given rectangle. Also initializes
   * other internal vars.
   *
   * @param x1 x-coordinate, in pixels, of the left side of the view's
   * rectangle.
   *
   * @param y1 y-coordinate, in pixels, of the top side of the view's
   * rectangle.
   *
   * @param x2 x-coordinate, in pixels, of the right side of the view's
   * rectangle.
   *
   * @param y2 y-coordinate, in pixels, of the bottom side of the
   * view's rectangle.
   */
  public ActiveListView(int x1, int y1, int x2, int y2)
  {
    // View vars
    setPosition(x1,y1);
    setSize(x2-x1, y2-y1);
    
    mList = null;
    mItemHeight = 12;
    // Matches the default border, putting the top border line at the view's top.
    mVerticalOffset = -BORDER_WIDTH;
    mFocusedItem = -1;
    setAcceptFocus(true);
    // Non-floating because the border is on by default.
    mScrollbar = new Scrollbar(false, this);  // create the scrollbar by default
    mHasBorder = true;
    mAutoResize = false;
    mLastItemFocused = null;
    
    // Internal vars
    mItemsToPaint = new Object[ArrayUtils.idealObjectArrayLength(10)];
  }
}
