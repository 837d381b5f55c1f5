package danger.ui;

import danger.app.Event;
import danger.app.EventType;

 public class ScrollView extends Container
 {
 	private int mScrollBottom;
 	private boolean mScrollBottomValid;
 	int mScrollDelta;
 	Point mWorkPoint;
 	private boolean mHasScrollbar;
 	private Scrollbar mScrollbar;
 	int mScrollContext;
 	
 	public void reflowChildren(View inChangingChild, int inAmount)
 	{
 		super.reflowChildren(inChangingChild, inAmount);
 
 		View bottomChild = getBottomChild();
 		// With no bottom child, the method returns without invalidating the cached bottom or
 		// repainting.
 		if (bottomChild == null)
 			return;
 
 		// The cache must be marked stale before either setOrigin call below, because setOrigin
 		// clamps against getContentHeight and would otherwise use the old bottom.
 		mScrollBottomValid = false;
 		
 		// if the content shrank, pull the origin back so the content still
 		// reaches the bottom of the view
 		if (inAmount < 0)
 		{
 			int viewHeight = getHeight();
 			int childBot = bottomChild.getBottom();
 			int originY = getOriginY();
 			// For example, with the view 200 high, the bottom child now ending at 300 and the
 			// origin at -150, the content ends at 150 on screen, so the origin becomes -100.
 			if (childBot + originY < viewHeight)
 				setOrigin(viewHeight - childBot);
 		}
 		else
 		{
 			// if the thing that is changing is the focused item, then attempt to maintain it in the view
 			
 			if (getFocusedChild() == inChangingChild)
 			{
 				Rect ir = inChangingChild.getInterestingRect();
 				Point origin = getOrigin(mWorkPoint);
 				ir.translate(origin);
 				ir.top += inChangingChild.mTop;
 				ir.bottom += inChangingChild.mTop;
 
 				Rect viewRect = getBounds();
 				// ir is now in this view's coordinates. When it starts at or above the top, it is
 				// aligned with the top. When it runs past the bottom, the growth inAmount is also
 				// taken into account.
 				if (ir.top <= viewRect.top)
 					offsetOrigin(viewRect.top - ir.top);
 				else if (ir.bottom > viewRect.bottom)
 					offsetOrigin(viewRect.bottom - (ir.bottom + inAmount));
 				RectCache.release(viewRect);
 			}
 		}
 		invalidate();
 	}
 
 	/**
 	 * Add a child to the list at the bottom.
 	 * 
 	 * @param child child to add
 	 */
 	public void addChild(View child, int id)
 	{
 		super.addChild(child, id);
 		mScrollBottomValid = false;
 	}
 
 	public void addChildAt(View child, int index, int id)
 	{
 		super.addChildAt(child, index, id);
 		mScrollBottomValid = false;
 	}
 	/**
 	 * Recalculate the position of the scroll bottom.
 	 * 
 	 * <p>The scroll bottom is the bottom edge of the bottom-most child,
 	 * or 0 if there is none.
 	 */
 	public void calcBottom()
 	{
 		View child = getBottomChild(true);
 		if (child != null)
 			mScrollBottom = child.getBottom();
 		else
 			mScrollBottom = 0;
 
 		mScrollBottomValid = true;
 	}
 
 	/**
 	 * Return the bottom-most point of this view.
 	 */
 	public final int getContentHeight()
 	{
 		// The bottom is recalculated lazily. Every add, remove, move, resize or visibility change
 		// of a child clears the flag.
 		if (!mScrollBottomValid)
 			calcBottom();
 		return mScrollBottom;
 	}
 
 	/**
 	 * Remove all of the children from the list.
 	 */
 	public void removeAllChildren()
 	{
 		super.removeAllChildren();
 		mScrollBottom = 0;
 		// With no children the bottom is known to be 0, so setOrigin(0) can clamp without a
 		// recalculation.
 		mScrollBottomValid = true;
 		setOrigin(0);
 	}
 
 	/**
 	 * Remove a child from this pane.
 	 */
 	public void removeChild(View child)
 	{
 		super.removeChild(child);
 		mScrollBottomValid = false;
 	}
 
 	// size requests are ignored; use setActualSize to resize
 	public void setSize(int w, int h)
 	{
 	}
 
 	public void setActualSize(int w, int h)
 	{
 		// This bypasses the overridden setSize, which ignores all requests.
 		super.setSize(w, h);
 	}
 
 	public void setActualWidth(int w)
 	{
 		// The current height is kept.
 		setActualSize(w, mHeight);
 	}
 
 	public void setActualHeight(int h)
 	{
 		setActualSize(mWidth, h);
 	}
 
 	public boolean eventWidgetDown(int inWhichWidget, Event event)
 	{
 		boolean did_something = false;
 
 		// if we have a focused item, see if it wants to eat this
 		// event before continuing
 		if (mFocused != null)
 		{
 			// The focused child gets the event first only when it claims the event's direction.
 			if (mFocused.handlePreferredDirection(event))
 			{
 				if (mFocused.eventWidgetDown(inWhichWidget, event))
 					return true;
 				if (mFocused.convertAndHandleWidgetEvent(event))
 					return true;
 			}
 		}
 
 		// we didn't have a focused item, or it chose not to eat this event
 		switch (inWhichWidget)
 		{
 			case EventType.DEVICE_NAVIGATION :
 				{
 					// trackball: positive moves down, negative moves up
 					int v = event.getVerticalCount();
 					if (v > 0)
 					{
 						moveFocusDownOrScroll(v);
 						did_something = true;
 					}
 					else if (v < 0)
 					{
 						// A negative count is passed as a positive multiplier for an upward move.
 						moveFocusUpOrScroll(-v);
 						did_something = true;
 					}
 					break;
 				}
 
 			case EventType.DEVICE_MULTIPLE_WHEEL :
 			case EventType.DEVICE_WHEEL :
 				{
 					// move forward unless the modifier 64 is held
 					if (!event.modifierIsActive(EventType.EVENT_MODIFIER_TRACKBALL))
 						did_something = advanceFocusOrScroll(event.getWheelCount());
 					break;
 				}
 
 			case EventType.DEVICE_WHEEL_PAGE_DOWN :
 				{
 					// page down, or to the end with modifier 2
 					if ((event.modifiers & EventType.EVENT_MODIFIER_ALT) != 0)
 						did_something = pageToEnd();
 					else
 						did_something = pageDown(event.getWheelCount());
 					break;
 				}
 
 			case EventType.DEVICE_ARROW_DOWN :
 				{
 					did_something = moveFocusDownOrScroll(event.getWheelCount());
 					break;
 				}
 
 			case EventType.DEVICE_ARROW_RIGHT :
 				{
 					// if we can pull focus out, do it
 					did_something = (mWindow != null && mWindow.moveFocus(FOCUS_RIGHTWARD));
 					break;
 				}
 
 			case EventType.DEVICE_ARROW_LEFT :
 				{
 					// if we can pull focus out, do it
 					did_something = (mWindow != null && mWindow.moveFocus(FOCUS_LEFTWARD));
 					break;
 				}
 
 			case EventType.DEVICE_ARROW_UP :
 				{
 					did_something = moveFocusUpOrScroll(event.getWheelCount());
 					break;
 				}
 		}
 
 		return did_something;
 	}
 
 	public boolean eventWidgetUp(int inWhichWidget, Event event)
 	{
 		// if we have a focused item, see if it wants to eat this
 		// event before continuing
 		if (mFocused != null)
 		{
 			if (mFocused.eventWidgetUp(inWhichWidget, event))
 				return true;
 		}
 
 		// we didn't have a focused item, or it chose not to eat this event
 		
 		switch (inWhichWidget)
 		{
 			case EventType.DEVICE_MULTIPLE_WHEEL :
 			case EventType.DEVICE_WHEEL :
 			{
 				// move backward unless the modifier 64 is held
 				if (!event.modifierIsActive(EventType.EVENT_MODIFIER_TRACKBALL))
 					return reverseFocusOrScroll(event.getWheelCount());
 			}
 			break;
 
 			case EventType.DEVICE_WHEEL_PAGE_UP :
 				{
 					// page up, or to the top with modifier 2
 					if ((event.modifiers & EventType.EVENT_MODIFIER_ALT) != 0)
 						return pageToHome();
 					else
 						return pageUp(event.getWheelCount());
 				}
 		}
 
 		return false;
 	}
 
 	public boolean eventShortcut(char c, Event e)
 	{
 		boolean did_something = super.eventShortcut(c, e);
 
 		if (!did_something)
 		{
 			// These shortcuts are checked only when the superclass did not handle the character.
 			if (c == '\u0014')
 				return pageToEnd();
 			else if (c == '\u0013')
 				return pageToHome();
 		}
 		return did_something;
 	}
 
 	/**
 	 * This overrides Container's handling of directional focus changes.
 	 * 
 	 * <p>At this level, the focus only changes if the view can take focus
 	 * within the visible area.  Direction 3 means arriving from above, 2 from below.
 	 */
 	protected boolean focusChangedTo(View inView, boolean inFromAbove)
 	{
 		// Arriving from above gives 3, otherwise 2, matching canChangeFocusTo(View, int).
 		int arrivedIn = (inFromAbove ? 1 : 0) + 2;
 		if (canChangeFocusTo(inView, arrivedIn))
 		{
 			setFocusedChild(inView, arrivedIn);
 			return true;
 		}
 
 		return false;
 	}
 
 	/**
 	 * Same as {@link #canChangeFocusTo(danger.ui.View, boolean)}; directions
 	 * 3 and 0 count as arriving from above.
 	 */
 	protected boolean canChangeFocusTo(View inView, int arrivedIn)
 	{
 		boolean fromAbove = (arrivedIn == 3 || arrivedIn == 0);
 		return canChangeFocusTo(inView, fromAbove);
 	}
 
 	/**
 	 * Return true if the given object will take focus within the visible area.
 	 */
 	protected boolean canChangeFocusTo(View inView, boolean inFromAbove)
 	{
 		if (inView == null)
 			return false;
 
 		Point origin = getOrigin(mWorkPoint);
 
 		Rect bounds = getBounds();
 		bounds.translate(-origin.h, -origin.v);
 		// getBounds hands out a cached Rect, which must be released whatever willFocusWithin does.
 		try {
 		  return inView.willFocusWithin(bounds, inFromAbove);
 		} finally {
 		  // Success or not, release our Rect
 		  RectCache.release(bounds);
 		}
 	}
 
 	public boolean advanceFocus()
 	{
 		// While a direction is stored, focus goes to the stored leaf instead of advancing or
 		// scrolling. The method returns false when there is no leaf.
 		if (mAdvanceFocusFromMoveFocusDirection != -1)
 		{
 			if (mAdvanceFocusFromMoveFocusLeaf != null)
 			{
 				mWindow.setFocusedDescendant(mAdvanceFocusFromMoveFocusLeaf, mAdvanceFocusFromMoveFocusDirection);
 			}
 			return mAdvanceFocusFromMoveFocusLeaf != null;
 		}
 		else
 			return advanceFocusOrScroll(1);
 	}
 
 	protected boolean moveFocusDownOrScroll(int scrollMultiplier)
 	{
 		// The window is tried first, using bounds extended one scroll step downward. Then the view
 		// scrolls. Then an unconstrained focus move is tried. Only after all three fail is the
 		// limit sound played.
 		Rect bounds = getFocusBounds(false);
 
 		boolean moved = mWindow != null && mWindow.moveFocus(FOCUS_DOWNWARD, bounds, this);
 
 		RectCache.release(bounds);
 		if (moved)
 			return true;
 
 		int scrollBottom = getContentHeight();
 		// Scroll only when the content is at least as tall as the view and the origin has not yet
 		// reached its lowest value, mHeight - contentHeight.
 		if (mHeight <= scrollBottom && mHeight - scrollBottom != mOriginY)
 		{
 			offsetOrigin(-mScrollDelta * scrollMultiplier);
 			invalidate();
 			return true;
 		}
 		
 		if (mWindow != null && mWindow.moveFocus(FOCUS_DOWNWARD, true))
 		  return true;
 
 		playLimitSound(true); // Hit the lower limit
 
 		return false;
 	}
 
 	protected boolean advanceFocusOrScroll(int scrollMultiplier)
 	{
 		if (tryToAdvanceFocus())
 			return true;
 
 		int scrollBottom = getContentHeight();
 
 		if (mHeight <= scrollBottom && mHeight - scrollBottom != mOriginY)
 		{
 			offsetOrigin(-mScrollDelta * scrollMultiplier);
 			invalidate();
 			return true;
 		}
 
 		playLimitSound(true); // Hit the lower limit
 		
 		return false;
 	}
 
 	// Looks for a focusable child that can rightly get the focus, and focuses
 	// it.  Returns true if we did so.  This method does not scroll.
 
 	private final boolean tryToAdvanceFocus()
 	{
 		// This walks the following focusable children in order and focuses the first one that fits
 		// the visible area. It never scrolls.
 		View next = getNextFocusableChild();
 
 		if (canChangeFocusTo(next, true))
 		{
 			focusChangedTo(next, true);
 			return true;
 		}
 
 		for (View f = next; f != null; f = getNextFocusableChild(f))
 		{
 			if (canChangeFocusTo(f, true))
 			{
 				focusChangedTo(f, true);
 				return true;
 			}
 
 		}
 
 		return false;
 	}
 	
 	/**
 	* Change the scrolling offset and move the focus to a child that is
 	* now visible.
 	* <p>
 	* Three passes are made over the focusable children, in tabbing order
 	* when coming from above and in reverse order otherwise: first only
 	* entirely visible children, then partially visible ones, then any child.
 	*
 	* @param delta The amount added to the vertical origin, so a positive
 	*      value scrolls towards the top.
 	*/
 	public void offsetOriginAndSelect(int delta)
 	{
 		int old_origin = mOriginY;
 
 		offsetOrigin(delta);
 
 		boolean from_above;
 		
 		if (delta > 0)
 		{
 			// If the origin moved by the whole delta, the search starts from the trailing edge. A
 			// shorter move means the origin stopped at an end, and the search starts from that
 			// end. This is why pageToHome lands on the first focusable child and pageToEnd on the
 			// last. A zero delta counts as coming from above.
 			if (mOriginY - old_origin >= delta)
 				from_above = false;
 			else
 				from_above = true;
 		}
 		else
 		{
 			if (mOriginY - old_origin <= delta)
 				from_above = true;
 			else
 				from_above = false;
 		}
 
 		for (int pass = 0; pass < 3; pass++)
 		{
 			View v;
 			
 			if (from_above)
 				v = getFirstFocusableChild();
 			else
 				v = getLastFocusableChild();
 			
 			while (v != null)
 			{
 				if ((pass == 0 && entirelyVisible(v)) || (pass == 1 && atAllVisible(v)) || (pass == 2))
 				{
 					if (v == mFocused)
 					{
 						// the focused child is still a candidate: let a container
 						// move the focus among its own children
 						if (v instanceof Container)
 							if (tryToFocusWithin((Container) v, from_above))
 								return;
 					}
 					else
 					{
 						if (canChangeFocusTo(v, from_above))
 						{
 							if (v instanceof Container)
 							{
 								// On the last pass, a container is accepted even if none of its
 								// children can be focused in view.
 								if ((pass == 2 || tryToFocusWithin((Container) v, from_above)) && focusChangedTo(v, from_above))
 									return;
 							}
 							else
 							{
 								if (focusChangedTo(v, from_above))
 									return;
 							}
 						}
 					}
 				}
 
 				if (from_above)
 					v = getNextFocusableChild(v);
 				else
 					v = getPrevFocusableChild(v);
 			}
 		}
 	}
 	
 	private final boolean tryToFocusWithin(Container c, boolean from_above)
 	{
 		Point origin = getOrigin(mWorkPoint);
 
 		Rect bounds = getBounds();
 		bounds.translate(-origin.h, -origin.v);
 		try {
 		  return tryToFocusWithin(c, from_above, bounds.left, bounds.top, bounds.right, bounds.bottom);
 		} finally {
 		  // Success or not, release our Rect
 		  RectCache.release(bounds);
 		}
 	}
 	
 	/**
 	 * Visits the children of c looking for something to focus.  The values
 	 * given are the visible bounds in the coordinates of c's parent, before
 	 * adjusting for c's own position and origin.
 	 * 
 	 */
 	private final boolean tryToFocusWithin(Container c, boolean from_above, int left, int top, int right, int bottom)
 	{
 		Rect bounds = RectCache.uninitialized();
 
 		boolean result = false;
 		
 		for (int pass = 0; pass < 3; pass++)
 		{
 			View v;
 			
 			if (from_above)
 				v = c.getFirstFocusableChild();
 			else
 				v = c.getLastFocusableChild();
 			
 			// A container with no focusable children counts as success, so the caller can focus
 			// the container itself.
 			if (v == null)
 			{
 				result = true;
 				break;
 			}
 
 			while (v != null)
 			{
 				// bounds is translated on every iteration, so it is reset from the untranslated
 				// values each time.
 				bounds.left = left;
 				bounds.top = top;
 				bounds.right = right;
 				bounds.bottom = bottom;
 				
 				// mWorkPoint is a shared scratch point, so each getOrigin result must be used
 				// before the next call.
 				Point origin = c.getOrigin(mWorkPoint);
 				bounds.translate(-origin.h, -origin.v);
 
 				bounds.translate(-c.mLeft, -c.mTop);
 
 				// These are the bounds in c's coordinates. They are saved before willFocusWithin
 				// receives bounds and are handed to the nested call, which applies the
 				// grandchild's own offsets.
 				int nleft = bounds.left;
 				int ntop = bounds.top;
 				int nright = bounds.right;
 				int nbottom = bounds.bottom;
 				
 				if ((pass == 0 && entirelyVisible(v, bounds)) || (pass == 1 && atAllVisible(v, bounds)) || (pass == 2))
 				{
 					if (v.willFocusWithin(bounds, from_above))
 					{
 						if (!(v instanceof Container))
 						{
 							c.setFocusedChild(v, (from_above ? 1 : 0) + 2);
 							result = true; // mark success to break from both loops
 							break;
 						}
 						else
 						{
 							// On the last pass, any container is accepted without looking inside
 							// it.
 							if (pass == 2 || tryToFocusWithin((Container) v, from_above, nleft, ntop, nright, nbottom))
 							{
 								c.setFocusedChild(v, (from_above ? 1 : 0) + 2);
 								result = true; // mark success to break from both loops
 								break;
 							}
 						}
 					}
 				}
 
 				if (from_above)
 					v = c.getNextFocusableChild(v);
 				else
 					v = c.getPrevFocusableChild(v);
 			}
 			
 			// v is non-null here only when the inner loop stopped on a success.
 			if (v != null)
 			  break; // focus was set by the pass that succeeded
 		}
 		
 		RectCache.release(bounds);
 
 		return result;
 	}
 			
 	public boolean pageUp(int count)
 	{
 		boolean result = false;
 
 		// The loop stops at the first page that fails. The result is true if at least one page
 		// moved, and false for a count of 0 or less.
 		for (int index = 0; index < count; index++)
 		{
 			if (!pageUp())
 				break;
 
 			result = true;
 		}
 
 		return result;
 	}
 
 	public boolean pageUp()
 	{
 		if (mOriginY == 0)
 		{
 			// first try to get focus to the top
 			boolean changed = false;
 			
 			Container c = this;
 			// This walks down the chain of first focusable children, focusing each one that is on
 			// screen. Only the outermost level is checked with canChangeFocusTo. The walk stops at
 			// the first child that is off screen or refused.
 			while (c != null)
 			{
 				View v = c.getFirstFocusableChild();
 				if (v == null)
 				{
 					c = null;
 					continue;
 				}
 					
 				if ((this != c) || canChangeFocusTo(v, false))
 				{
 					if (c.childIsOnScreen(v))
 					{
 						if (c.getFocusedChild() != v)
 						{
 							// change focused child to get it to repaint!
 							c.setFocusedChild(v, 2);
 							changed = true;
 						}
 						if (v instanceof Container)
 							c = (Container) v;
 						else
 							c = null;
 					}
 					else
 						break;
 				}
 				else
 					break;
 			}
 			
 			if (changed)
 				return true;
 
 			// focus and origin are already at the top: let the focused child page to its own top
 			
 			View v = getFocusedChild();
 			if (v != null)
 			{
 				if (v.pageToHome())
 					return true;
 			}
 			
 			playLimitSound(false); // page-up limit
 			
 			return false;
 		}
 		else
 		{
 			// The shift applies to 3 * mScrollDelta, so a page keeps three quarters of a scroll
 			// step from the old page in view. For example, a height of 160 and a step of 16 give a
 			// delta of 160 - 12 = 148.
 			int delta = getHeight() - (3 * (mScrollDelta) >> 2);
 			offsetOriginAndSelect(delta);
 			invalidate();
 			return true;
 		}
 	}
 	
 	public boolean pageToEnd()
 	{
 		// The large delta is clamped by the origin limits, so it always ends at the bottom.
 		int delta = -32767; // get us to the bottom!
 		int oldY = getOriginY();
 		View oldFocus = getFocusedChild();
 		offsetOriginAndSelect(delta);
 		if (getOriginY() == oldY && getFocusedChild() == oldFocus)
 			playLimitSound(true);
 
 		invalidate();
 		return true;
 	}
 
 	public boolean pageToHome()
 	{
 		int delta = 32767; // get us to the top!
 		int oldY = getOriginY();
 		View oldFocus = getFocusedChild();
 		offsetOriginAndSelect(delta);
 		// The limit sound plays only when neither the origin nor the focus changed.
 		if (getOriginY() == oldY && getFocusedChild() == oldFocus)
 			playLimitSound(false);
 
 		invalidate();
 		return true;
 	}
 
 	public boolean pageDown(int count)
 	{
 		boolean result = false;
 
 		for (int index = 0; index < count; index++)
 		{
 			if (!pageDown())
 				break;
 
 			result = true;
 		}
 
 		return result;
 	}
 
 	public boolean pageDown()
 	{
 		int scrollBottom = getContentHeight();
 
 		if (mHeight <= scrollBottom && mHeight - scrollBottom != mOriginY)
 		{
 			// This mirrors pageUp. A height of 160 and a step of 16 give -148.
 			int delta = -getHeight() + (3 * (mScrollDelta) >> 2);
 			offsetOriginAndSelect(delta);
 			invalidate();
 			return true;
 		}
 		else
 		{
 			// first try to get focus to the bottom
 			boolean changed = false;
 			
 			Container c = this;
 			while (c != null)
 			{
 				View v = c.getLastFocusableChild();
 				if (v == null)
 				{
 					c = null;
 					continue;
 				}
 					
 				if ((this != c) || canChangeFocusTo(v, true))
 				{
 					if (c.childIsOnScreen(v)) // check if this child is on screen
 					{
 						if (c.getFocusedChild() != v)
 						{
 							// change focused child to get it to repaint!
 							c.setFocusedChild(v, 3);
 							changed = true;
 						}
 
 						if (v instanceof Container)
 							c = (Container) v;
 						else
 							c = null;
 					}
 					else
 						break;
 				}
 				else
 					break;
 			}
 			
 			if (changed)
 				return true;
 			
 			// try to get focused object to focus its contents
 			View v = getFocusedChild();
 			if (v != null)
 			{
 				if (v.pageToEnd())
 					return true;
 			}
 			
 			playLimitSound(true); // page down limit
 			
 			return false;
 		}
 	}
 		
 	protected View getFirstChildBelowTop()
 	{
 		// look for first object whose bottom is below the top of the view
 		int viewTop = -mOriginY;
 		
 		View v = mChild;
 		while (v != null)
 		{
 			// first look for one whose top is on screen
 			if (v.mTop >= viewTop)
 				return v;
 
 			// see if a child has at least one scroll step on screen
 			if (v.mTop + v.mHeight - mScrollDelta >= viewTop)
 				return v;
 
 			v = v.mNext;
 		}
 
 		return null;
 	}
 	
 	protected View getLastChildAboveBottom()
 	{
 		View v = mChild;
 		View last = null;
 
 		int viewBottom = (-mOriginY + mHeight);
 		int lowest = 0;
 		
 		while (v != null)
 		{
 			int bottom = v.mTop + v.mHeight;
 			
 			// The result is the last qualifying child in list order, not necessarily the lowest
 			// one.
 			if (bottom >= lowest)
 			{
 				// first choice: completely visible
 				if (bottom <= viewBottom)
 				{
 					last = v;
 				}
 				else if (v.mTop + mScrollDelta < viewBottom)
 					// second choice: at least one scroll step is visible
 				{
 					last = v;
 				}
 			}
 			
 			v = v.mNext;
 		}
 
 		return last;
 	}
 	
 	protected View getFirstVisibleChild()
 	{
 		// returns the first child that is at least partially visible
 		View v = mChild;
 		while (v != null)
 		{
 			if (atAllVisible(v))
 				return v;
 			v = v.mNext;
 		}
 		
 		return null;
 	}
 	
 	private final boolean entirelyVisible(View v)
 	{
 		// The visible content range is [-mOriginY, -mOriginY + mHeight). For example, an origin of
 		// -50 and a height of 100 show 50..150.
 		int top = -mOriginY;
 		int bottom = top + mHeight;
 
 		if ((v.mTop >= top) && ((v.mTop + v.mHeight) <= bottom))
 			return true;
 		return false;
 	}
 	
 	private final boolean entirelyVisible(View v, Rect r)
 	{
 		if ((v.mTop >= r.top) && ((v.mTop + v.mHeight) <= r.bottom))
 			return true;
 		return false;
 	}
 
 	private final boolean atAllVisible(View v)
 	{
 		int top = -mOriginY;
 		int bottom = top + mHeight;
 
 		// Touching edges do not count. A child ending exactly at top is not visible.
 		if ((v.mTop < bottom) && ((v.mTop + v.mHeight) > top))
 			return true;
 		return false;
 	}
 	
 	private final boolean atAllVisible(View v, Rect r)
 	{
 		if ((v.mTop < r.bottom) && ((v.mTop + v.mHeight) > r.top))
 			return true;
 		return false;
 	}
 
 	/**
 	 * Return the focus rectangle in the coordinate system of THIS container.
 	 */
 	void getFocusRect(Rect rect)
 	{
 		super.getFocusRect(rect);
 		// The origin is subtracted so the rectangle is in this container's content coordinates.
 		rect.translate(-mOriginX, -mOriginY);
 	}
 
 	/**
 	 * Return the visible bounds in global coordinates, extended by one
 	 * scroll step upward if focusUp is true, downward otherwise.
 	 */
 	Rect getFocusBounds(boolean focusUp)
 	{
 		// The returned Rect comes from localToGlobal(getBounds()), and the caller is responsible
 		// for releasing it.
 		Point origin = getOrigin(mWorkPoint);
 
 		Rect bounds = localToGlobal(getBounds());
 		bounds.translate(-origin.h, -origin.v);
 
 		// We need to give some room in which to move the focus.
 		if (focusUp)
 			bounds.top -= mScrollDelta;
 		else
 			bounds.bottom += mScrollDelta;
 		return bounds;
 	}
 
 	/**
 	 * Try to move the focus up through the window first; if that fails,
 	 * scroll up, or at the top try a plain focus move.
 	 */
 	protected boolean moveFocusUpOrScroll(int scrollMultiplier)
 	{
 		Rect bounds = getFocusBounds(true);
 
 		boolean moved = mWindow != null && mWindow.moveFocus(FOCUS_UPWARD, bounds, this);
 
 		RectCache.release(bounds);
 		if (moved)
 			return true;
 
 		// At the top, the method tries an unconstrained focus move before giving up.
 		if (mOriginY == 0)
 		{
 			if (mWindow != null && mWindow.moveFocus(FOCUS_UPWARD, true))
 			  return true;
 			
 			playLimitSound(false); // up arrow limit
 			
 			return false;
 		}
 
 		offsetOrigin(mScrollDelta * scrollMultiplier);
 		invalidate();
 		return true;
 	}
 
 	protected boolean reverseFocusOrScroll(int scrollMultiplier)
 	{
 		if (tryToReverseFocus())
 			return true;
 
 		if (mOriginY == 0)
 		{
 			playLimitSound(false); // Hit the upper limit
 			return false;
 		}
 
 		offsetOrigin(mScrollDelta * scrollMultiplier);
 		invalidate();
 		return true;
 	}
 
 	private final boolean tryToReverseFocus()
 	{
 		View prev = getPrevFocusableChild();
 		
 		if (canChangeFocusTo(prev, false))
 		{
 			focusChangedTo(prev, false);
 			return true;
 		}
 
 		for (View f = prev; f != null; f = getPrevFocusableChild(f))
 			if (canChangeFocusTo(f, false))
 			{
 				focusChangedTo(f, false);
 				return true;
 			}
 		
 		return false;
 	}
 
 	/**
 	 * Clamp the vertical origin so the view never scrolls above the top of
 	 * its content or past its bottom.  Relies on the content height being current.
 	 */
 	public void setOrigin(int inX, int inY)
 	{
 		// The vertical origin is kept within [mHeight - contentHeight, 0]. For example, a view 100
 		// high over content 300 high allows origins from -200 to 0. When the content is shorter
 		// than the view, the lower limit is positive, so the origin is forced to 0. This relies on
 		// mScrollBottomValid being cleared after any change to the children.
 		int scrollBottom = getContentHeight();
 		if (scrollBottom + inY < mHeight)
 			inY = mHeight - scrollBottom;
 
 		if (inY > 0)
 			inY = 0;
 
 		super.setOrigin(inX, inY);
 	}
 
 	/**
 	 * Try to keep inImportantRect within the visible bounds of this container,
 	 * leaving mScrollContext pixels of margin.  If a scroll happens, then return true.
 	 */
 	public boolean keepRectInView(View inChangingView, Rect inImportantRect)
 	{
 		boolean scrolled = false;
 
 		Rect childRect = RectCache.make(inImportantRect.left, inImportantRect.top, inImportantRect.right, inImportantRect.bottom);
 		childRect.translate(inChangingView.mLeft, inChangingView.mTop);
 
 		// The visible area is expressed in content coordinates, the same system as childRect.
 		Rect viewRect = getBounds();
 		viewRect.translate(-mOriginX, -mOriginY);
 
 		// need to compare to see if childRect is larger then viewRect
 		if (childRect.getHeight() > viewRect.getHeight() - (2 * mScrollContext))
 		{
 			if (childRect.top >= viewRect.top + mScrollContext)
 			{
 				// top is below the upper margin: align it with the margin
 				if (childRect.top > viewRect.top + mScrollContext)
 				{
 					offsetOrigin((viewRect.top + mScrollContext) - childRect.top);
 					scrolled = true;
 					invalidate();
 				}
 			}
 			else if (childRect.bottom <= viewRect.bottom - mScrollContext)
 			{
 				// top is clipped and bottom is above the lower margin:
 				// align the bottom with the lower margin
 				if (childRect.bottom < viewRect.bottom - mScrollContext)
 				{
 					offsetOrigin(-(childRect.bottom - (viewRect.bottom - mScrollContext)));
 					scrolled = true;
 					invalidate();
 				}
 			}
 		}
 		else
 		{
 			// scroll up if top is less than baseline
 			if (childRect.top < viewRect.top + mScrollContext)
 			{
 				offsetOrigin((viewRect.top + mScrollContext) - childRect.top);
 				scrolled = true;
 				invalidate();
 			}
 			else if (childRect.bottom > viewRect.bottom - mScrollContext)
 			{
 				// too low, scroll down
 				offsetOrigin(-(childRect.bottom - (viewRect.bottom - mScrollContext)));
 				scrolled = true;
 				invalidate();
 			}
 		}
 
 		RectCache.release(childRect);
 		RectCache.release(viewRect);
 
 		return scrolled;
 	}
 
 	/**
 	 * Set the delta when scrolling with the arrow keys or a wheel or trackball.
 	 */
 	public void setScrollDelta(int inDelta)
 	{
 		mScrollDelta = inDelta;
 	}
 
 	public void setScrollContext(int inContext)
 	{
 		mScrollContext = inContext;
 	}
 
 	public int getScrollContext()
 	{
 		return mScrollContext;
 	}
 
 	/**
 	 * Turn the scrollbar on or off.
 	 */
 	public void setHasScrollbar(boolean inHasScrollbar)
 	{
 		mHasScrollbar = inHasScrollbar;
 	}
 
 	public boolean getHasScrollbar()
 	{
 		return mHasScrollbar;
 	}
 
     public void paint(Pen p)
     {
 		// paint our children just like a container
 		super.paint(p);
 
 		// draw scrollbar?
 		if (mHasScrollbar)
 		{
 			// undo the origin
 			p.offset(getWidth() - mScrollbar.getWidth(), -mOriginY);
 			// The scrollbar is updated even when it is not painted.
 			updateScrollbar();
 
 			// only paint it when there is something to scroll
 			if (mOriginY != 0 || getContentHeight() > getHeight())
 				mScrollbar.paint(p);
 		}
     }
 
 	protected void updateScrollbar()
 	{
 		Rect bounds = getBounds();
 
 		int scrollBottom = getContentHeight();
 		
 		mScrollbar.setSize(0, bounds.getHeight() - 1);
 		
 		// This passes the scrolled distance, the visible height and the full content height.
 		mScrollbar.setData(-mOriginY, bounds.getHeight(), scrollBottom);
 
 		RectCache.release(bounds);
 	}
 
 	/**
 	 * Return the width of our content, minus the scrollbar width.
 	 */
 	public int getContentWidth()
 	{
 		int adjust = 0;
 
 		if (mHasScrollbar)
 			adjust += mScrollbar.getWidth();
 
 		// getContentWidth excludes the scrollbar's width only while the scrollbar is on.
 		return getWidth() - adjust;
 	}
 
 	protected void onChildVisibilityChanged(View child, boolean visible)
 	{
 		super.onChildVisibilityChanged(child, visible);
 		mScrollBottomValid = false;
 	}
 
 	protected void onChildPositionChanged(View child, int oldx, int oldy)
 	{
 		super.onChildPositionChanged(child, oldx, oldy);
 		// the bottom of the child may have changed
 		mScrollBottomValid = false;
 	}
 
 	protected void onChildSizeChanged(View child, int oldx, int oldy)
 	{
 		super.onChildSizeChanged(child, oldx, oldy);
 		// the bottom of the child may have changed
 		mScrollBottomValid = false;
 	}
 
 	private final void init()
 	{
 		mScrollBottomValid = false;
 		// This is the default margin, in pixels, that keepRectInView leaves around a rectangle.
 		mScrollContext = 20;
 	}
 
 	public ScrollView()
 	{
 		this(0, 0, 0, 0);
 	}
 
 	public ScrollView(Rect r)
 	{
 		this(r.left, r.top, r.right, r.bottom);
 	}
 
 	public ScrollView(int inLeft, int inTop, int inRight, int inBottom)
 	{
 		super(inLeft, inTop, inRight, inBottom);
 
 		init();
 
 		setAcceptFocus(true);
 
 		// This point must be created before anything calls getOrigin(mWorkPoint).
 		mWorkPoint = new Point();
 
 		// default scroll delta is one line of the system font
 		Font font = Font.findSystemFont();
 		// Arrow, wheel and trackball scrolling all move by this step times a multiplier.
 		mScrollDelta = font.getAscent() + font.getDescent();
 
 		mScrollbar = new Scrollbar(true, this);
 
 		// the scrollbar is on by default
 		setHasScrollbar(true);
 	}
 }
