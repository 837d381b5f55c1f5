package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.audio.Meta;
import danger.internal.Date;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

/**
	A container is a parent view that automatically clips its children. Containers may have a focused child, to which events and the focus is shifted. Containers may be navigated by moving focus from child to child.

		
		@see View
*/
public class Container extends View 
{ 
	int mChildCount;
	View mChild;
	View mFocused;
	/** The focus group of the focused view below this container, or null. */
	protected View mFocusGroup;
	View mSaveFocus;
	View mAdvanceFocusFromMoveFocusLeaf;
	int mAdvanceFocusFromMoveFocusDirection;
    private boolean mReflowAdjustHeight;
   int mIDOffset;

public Container() {
    this(0, 0, 0, 0);
}
/**
 *	Create a container view with the given rectangle. Note that unlike other
 	* views, a container's origin and extent rectangle are not necessarily the
 	* same.
 */
public Container(Rect r) {
    this(r.left, r.top, r.right, r.bottom);
}
/**
	Creates a container view. Note that unlike other views, a container&apos;s origin and extent rectangle are not necessarily the same.
	*/
public Container(int left, int top, int right, int bottom) {
    super(left, top, right, bottom);
    init();
    setAcceptFocus(true);
}

public void addFromDialogResource(int id) {
    addFromDialogResource(id, null);
}

public void addFromDialogResource(int id, Listener listener) {
    ResourceDatabase db = getWindow().privateGetApp().getResources();
    db.addToContainerFromDialogResource(this, id, listener);
}

/**
 *	Create view/control hierarchy from a container resource, without a listener.
 	*/
public Container addFromContainerResource(int id) {
    return(addFromContainerResource(id, null));
}

/**
 *	Create view/control hierarchy from a container resource.
 */
public Container addFromContainerResource(int id, Listener listener) {
    return(addFromContainerResource(id, listener, null));
}

/**
 *	Create view/control hierarchy from a container resource.
 */
public Container addFromContainerResource(int id, Listener listener, Factory factory) {
    ResourceDatabase db = getWindow().privateGetApp().getResources();
    return(db.addToContainerFromContainerResource(this, id, listener, factory));
}

public Control getControlWithID(int id) {
    // The offset is added before lookup, so callers pass the ID without it. A view that is not a
    // Control yields null.
    View control = getDescendantWithID(id);
    if(control instanceof Control) return((Control) control);
    else return(null);
}

public View getChildWithID(int inID) {
	// Lookup goes through the window's ID map, so this needs the container to be in a window.
	View v = mWindow.getDescendantWithID(inID + mIDOffset);
        if ( v != null && v.mParent == this )
        	return(v);
        else
        	return(null);
}

public View getDescendantWithID(int inID) {
	View v = mWindow.getDescendantWithID(inID + mIDOffset);
        if ( v != null )
        {
		View parent = v.mParent;
		// Only v's ancestors are checked, so this container itself is never returned.
		while ( parent != null )
		{
			if ( parent == this )
				return(v);
			parent = parent.mParent;
		}
		return(null);
	}
	return(null);
}

/**
 *	Set a constant offset to be added to child IDs.
 *	This allows two child controls with the same ID to be far enough apart in ID space to allow them both to contain children with the same IDs from XRC resources.
 */
public void setIDOffset(int idOffset) {
    // Only later adds and lookups use the new offset. Views already registered keep the ID they
    // were added with.
    mIDOffset = idOffset;
}

/**
	Returns true if the indicated view is a child or child-of-a-child of this container.
	 */
public boolean isDescendant(View view) {
    for (Container cont = view.getParentContainer(); cont != null; cont = cont.getParentContainer()) {
        if (cont == this) return(true);
    }
    return(false);
}

public View getBottomChild() {
	return(getBottomChild(false));
}

public View getBottomChild(boolean visibleOnly) {
	View b = null, child;
	int bBot, vBot;
	
	if ( mChild == null )
		return(null);
	
	// This floor never wins against a real bottom. Ties keep the earlier child because the test is
	// strict.
	bBot = -268435455;
	
	for ( child = mChild; child != null; child = child.mNext )
	{
		vBot = child.getBottom();
		if ( vBot > bBot )
			if ( !visibleOnly || child.isVisible() )
			{
				b = child;
				bBot = vBot;
			}
	}
	
	return(b);
}

public View getRightMostChild()
{
	return(getRightMostChild(false));
}

public View getRightMostChild(boolean visibleOnly)
{
	View child, rightMost = null;
	int bRight, vRight;
	
	// Children whose right edge is at or left of minus the screen width are never reported, so the
	// result can be null even with children.
	bRight = -Screen.getWidth();
	
	for ( child = mChild; child != null; child = child.mNext )
	{
		vRight = child.getRight();
		if ( vRight > bRight )
			if ( !visibleOnly || child.isVisible() )
			{
				rightMost = child;
				bRight = vRight;
			}
	}
	
	return(rightMost);
}

public View getLeftMostChild(boolean visibleOnly)
{
	View child, leftMost = null;
	int bLeft, vLeft;
	
	// Children whose left edge is at or beyond the screen width are never reported.
	bLeft = Screen.getWidth();
	
	for ( child = mChild; child != null; child = child.mNext )
	{
		vLeft = child.getLeft();
		if ( vLeft < bLeft )
			if ( !visibleOnly || child.isVisible() )
			{
				leftMost = child;
				bLeft = vLeft;
			}
	}
	
	return(leftMost);
}

/**
	 Returns the first child.
	*/
public View getFirstChild() {
    return(mChild);
}

public View getLastChild() {
	View n, v = mChild;
	
	while ( v != null )
		if ( (n = v.mNext) == null )
			return(v);
		else
			v = n;
	return(null);
}

public View getChildAt(int n) {
	View v = mChild;
	
	// A negative index or one past the last child gives null.
	if ( n < 0 )
		return(null);
	while ( n > 0 && v != null )
	{
		v = v.mNext;
		n--;
	}
	
	return(v);
}

public int getChildIndex(View v)
{
	View n;
	int at = 0;
	
	for ( n = mChild; n != null; n = n.mNext, at++ )
		if ( n == v )
			return(at);
	
	return(-1);
}

/**
	Returns the number of children this container has.
	*/
public final int childCount() {
    return(mChildCount);
}

/**
	Add an additional child to this container, and invalidate its rectangle.
	*/
public void addChild(View child) {
    addChild(child, 0);
}

/**
	Add an additional child to this container, and invalidate its rectangle. If <code>id</code> is nonzero, the window maps the given ID to the given child.
	*/
public void addChild(View child, int id) {
    // The child is appended at the end of the list.
    if (child == null) throw new UIException("cannot add a null child");
    if (child.mParent != null) throw new UIException("child may only have one parent");
    if (mChild != null) {
        View v;
        for (v = mChild; v.mNext != null; v = v.mNext) {
            if (v.mNext == child) return;
        }
        v.mNext = child;
    } else {
        mChild = child;
    }
    mChildCount++;
    child.mParent = this;
    child.setWindow(mWindow);
    if (child.isVisibleInHierarchy()) {
        child.invalidate();
    }
    child.onAddedToParent();
    // A nonzero id is registered with the offset added; zero stays zero. The window is checked
    // only after the child is linked and notified, so when this throws the child is already
    // attached. A negative id without a window is ignored.
    if (mWindow != null) {
        mWindow.addToChildIDList(child, id != 0 ? id + mIDOffset : 0);
    } else if (id > 0) {
        throw new UIException("You must add the parent container to a window before calling addChild() with an id!");
    }
}

/**
	Add an additional child to this container where the second argument specifies the ordinal position within the current set of children, and invalidate its rectangle.
	*/
public void addChildAt(View child, int index) {
    addChildAt(child, index, 0);
}

/**
	Add an additional child to this container where the second argument specifies the ordinal position within the current set of children, and invalidate its rectangle. If <code>id</code> is nonzero, the window maps the given ID to the given child.
	*/
public void addChildAt(View child, int index, int id) {
    if (child == null) throw new UIException("cannot add a null child");
    if (child.mParent != null) throw new UIException("child may only have one parent");
    // index may be at most childCount(). An index equal to it appends, and 0 makes the child
    // first.
    if (index < 0) throw new UIException("index cannot be negative");
    if (mChild == null) {
        mChild = child;
    } else {
        View v = mChild, next;
        if (index == 0) {
            v = mChild;
            mChild = child;
            child.mNext = v;
        } else {
            v = getChildAt(index - 1);
            next = v.mNext;
            v.mNext = child;
            child.mNext = next;
        }
    }
    mChildCount++;
    child.mParent = this;
    child.setWindow(mWindow);
    if (child.isVisibleInHierarchy()) {
        child.invalidate();
    }
    child.onAddedToParent();
    if (mWindow != null) {
        mWindow.addToChildIDList(child, id != 0 ? id + mIDOffset : 0);
    } else if (id > 0) {
        throw new UIException("You must add the parent container to a window before calling addChildAt() with an id!");
    }
}

/**
	Remove a child from this container, invalidate this container if the child was visible, and remove the child from the window&apos;s ID mapping list.
	*/
public void removeChild(View child) {
    View v = mChild, x;
    if (child == null) throw new UIException("cannot remove null child");
    if (child.mParent != this) throw new UIException("child is not ours");
    // This container is invalidated rather than the child, because the child's window is cleared
    // below.
    if (child.isVisibleInHierarchy()) {
        invalidate();
    }
    // A focused child loses the focus before it is unlinked.
    if (child == mFocused) {
        mFocused = null;
        child.loseFocus();
    }
    if (child != v) {
        for (x = v; x != null; x = x.mNext) {
            if (x.mNext == child) {
                x.mNext = child.mNext;
                break;
            }
        }
    } else {
        mChild = mChild.mNext;
    }
    mChildCount--;
    child.mParent = null;
    child.mWindow = null;
    child.mNext = null;
    if (child == mSaveFocus) {
        mSaveFocus = null;
    }
    child.onRemovedFromParent();
    if (mWindow != null) {
        mWindow.removeChildFromIDList(child, mIDOffset);
    }
}

/**
	Remove all children, clearing the focus first.
	*/
public void removeAllChildren() {
    View next;
    if (mChild != null) {
        // Focus is cleared before any child is unlinked.
        setFocusedChild(null, true);
        for (View v = mChild; v != null; v = next) {
            // The next link is read before removeChild, because removeChild clears the child's
            // mNext.
            next = v.mNext;
            removeChild(v);
        }
    }
    mChild = null;
    mChildCount = 0;
}

/**
	Assuming that the child is already in the child list somewhere, just move it around (changing its Z order) without invalidating anything and without changing the window&apos;s child ID list. This is pretty fragile code since only minimal checking is done.
	*/
public void moveChildToIndex(View v, int i) {
    View n;
    // The view is unlinked first, so i counts positions among the remaining children. Neither the
    // count nor the ID list changes, and nothing is invalidated.
    if (v != mChild) {
        for (n = mChild; n != null; n = n.mNext) {
            if (n.mNext == v) {
                n.mNext = v.mNext;
                break;
            }
        }
    } else {
        mChild = mChild.mNext;
    }
    // If v was the only child the list is empty now, and v becomes the head again.
    if (mChild == null) {
        mChild = v;
    } else {
        View x;
        if (i == 0) {
            n = mChild;
            mChild = v;
            v.mNext = n;
        } else {
            n = getChildAt(i - 1);
            x = n.mNext;
            n.mNext = v;
            v.mNext = x;
        }
    }
}

/**
	Show all children.
	*/
public void showAllChildren() {
    View v;
    if (mChild != null) {
        for (v = mChild; v != null; v = v.mNext) {
            v.show();
        }
    }
}

/**
	Hide all children, clearing the focus first.
	*/
public void hideAllChildren() {
    View v;
    if (mChild != null) {
        setFocusedChild(null, true);
        for (v = mChild; v != null; v = v.mNext) {
            v.hide();
        }
    }
}

/**
	Clear the rectangle if this container is not transparent and paint all children that intersect with the clipping rectangle.
	*/
public void paint(Pen pen) {
    int state = getState();
    // Nothing is drawn unless STATE_VISIBLE is set. STATE_TRANSPARENT skips the background clear.
    if ((state & STATE_VISIBLE) == 0) return;
    if ((state & STATE_TRANSPARENT) == 0) {
        clear(pen);
    }
    paintChildren(pen);
}

/**
	Paint all children that intersect with the clipping rectangle.
	*/
public void paintChildren(Pen pen) {
    View v;
    int state;
    int ox, oy;
    int right, bottom;
    // clip and draw each child
    ox = mOriginX;
    oy = mOriginY;
    for (v = mChild; v != null; v = v.mNext) {
        state = v.getState();
        // make sure this state can be drawn
        if ((state & STATE_VISIBLE) == 0) continue;
        // get the clipped intersection, i.e., what is visible?
        int left = v.mLeft;
        int top = v.mTop;
        right = left + v.mWidth;
        bottom = top + v.mHeight;
        // The intersection test shifts the child's rect by this container's origin; the clip below
        // uses the unshifted rect.
        if (! boundsIntersect(left + ox, top + oy, right + ox, bottom + oy)) continue;
        // paint within the clipping rectangle. Note that since both the clip
        // rectangle and the view&apos;s rect are pen-relative, the draw origin
        // ends up being the same as the view&apos;s origin, and all draws should
        // view-relative instead of container-relative.
        pen.push();
        pen.setClip(left, top, right, bottom);
        // Offsetting by the child's position plus its own origin lets the child draw in its own
        // coordinates.
        pen.offset(left + v.mOriginX, top + v.mOriginY);
        if (! pen.isClipEmpty()) {
            v.paint(pen);
            // With STATE_DEBUG_BOUNDS set, a one-pixel outline is drawn over the child inside the
            // same clip.
            if ((state & STATE_DEBUG_BOUNDS) != 0) {
                pen.push();
                pen.setSize(1, 1);
                pen.setColor((255 << 16) | (0 << 8) | 0);
                pen.drawRect(0, 0, v.mWidth, v.mHeight);
                pen.pop();
            }
        }
        pen.pop();
    }
}

// ****************************************************************************
// ****************************************************************************

public boolean receiveEvent(Event e) {
	if (( mFocused != null ) && ( mFocused.receiveEvent(e) ))
		return(true);
	else
		return(super.receiveEvent(e));
}

public boolean eventWidgetDown(int inWidget, Event event) {
	// The focused child gets first chance only if it takes this event's direction itself;
	// otherwise the container navigates.
	if ( mFocused != null && mFocused.handlePreferredDirection(event) ) {
		if (mFocused.eventWidgetDown(inWidget, event)) {
			return true;
		}
		if (mFocused.convertAndHandleWidgetEvent(event)) {
			return true;
		}
	}
	switch ( inWidget )
	{
		case EventType.DEVICE_NAVIGATION:
		{
			if ( mWindow == null )
				return(false);
			else
			{
				boolean didMove = false;
				int v = event.getVerticalCount();
				int h = event.getHorizontalCount();
				// Vertical steps are used up before horizontal ones, one focus move per count.
				// Example: v=2, h=1 gives moveFocus(FOCUS_DOWNWARD) twice, then
				// moveFocus(FOCUS_RIGHTWARD). The first failed move ends the loop and reports whether
				// any earlier step moved.
				while ( (h != 0) || (v != 0) )
				{
					if ( v > 0 )
						if ( mWindow.moveFocus(FOCUS_DOWNWARD) )
						{
							didMove = true;
							v--;
						}
						else
							return(didMove);
					else
					if (v < 0 )
						if ( mWindow.moveFocus(FOCUS_UPWARD) )
						{
							didMove = true;
							v++;
						}
						else
							return(didMove);
					else
					if ( h > 0 )
						if ( event.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON) || event.modifierIsActive(EventType.EVENT_MODIFIER_ALT) )
						{
							if ( mWindow.moveFocusToEdge(FOCUS_RIGHTWARD) )
							{
								didMove = true;
								h--;
							}
							else
								return(didMove);
						}
						else if ( mWindow.moveFocus(FOCUS_RIGHTWARD) )
						{
							didMove = true;
							h--;
						}
						else
							return(didMove);
					else
					if ( event.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON) || event.modifierIsActive(EventType.EVENT_MODIFIER_ALT) )
					{
						if ( mWindow.moveFocusToEdge(FOCUS_LEFTWARD) )
						{
							didMove = true;
							h++;
						}
						else
							return(didMove);
					}
					else if ( mWindow.moveFocus(FOCUS_LEFTWARD) )
					{
						didMove = true;
						h++;
					}
					else
						return(didMove);
				}
				return(didMove);
			}
		}
		case EventType.DEVICE_ARROW_RIGHT:
		{
			if ( mWindow == null )
				return(false);
			else if ( event.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON) )
				return(mWindow.moveFocusToEdge(FOCUS_RIGHTWARD));
			else
			{
				// The limit sound is requested only when this container is the window itself.
				boolean didMove = mWindow.moveFocusAndPlayLimitSound(FOCUS_RIGHTWARD, this == mWindow);
				if ( didMove )
					superFocusFocusedLeaf();
				return(didMove);
			}
		}
		case EventType.DEVICE_ARROW_DOWN:
		{
			boolean didMove = false;
			
			// The body runs at most once: it either returns false or sets didMove.
			while ( ! didMove )
			{
				if ( mWindow == null || !mWindow.moveFocus(FOCUS_DOWNWARD) )
					return(false);
				else
					didMove = true;
			}
			
			superFocusFocusedLeaf();
			
			return(didMove);
		}
		case EventType.DEVICE_ARROW_UP:
		{
			boolean didMove = false;
			
			while ( ! didMove )
			{
				if ( mWindow == null || !mWindow.moveFocus(FOCUS_UPWARD) )
					return(false);
				else
					didMove = true;
			}
			
			superFocusFocusedLeaf();
			
			return(didMove);
		}
		case EventType.DEVICE_ARROW_LEFT:
		{
			if ( mWindow == null )
				return(false);
			else if ( event.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON) )
				return(mWindow.moveFocusToEdge(FOCUS_LEFTWARD));
			else
			{
				boolean didMove = mWindow.moveFocusAndPlayLimitSound(FOCUS_LEFTWARD, this == mWindow);
				if ( didMove )
					superFocusFocusedLeaf();
				return(didMove);
			}
		}
		case EventType.DEVICE_WHEEL:
		case EventType.DEVICE_MULTIPLE_WHEEL:
		{
			// With the trackball modifier active, focus does not move and false is returned so the event
			// stays unconsumed; only the window plays the limit sound.
			if (event.modifierIsActive(EventType.EVENT_MODIFIER_TRACKBALL)) {
                if (this == mWindow) {
                    playLimitSound();
                }
                return(false);
            } else {
                return(advanceFocus());
            }
		}
		default:
			return(false);
	}
}

public boolean eventWidgetUp(int inWidget, Event event) {
    if (mFocused != null && mFocused.eventWidgetUp(inWidget, event)) {
        return(true);
    }
    // The same widget codes that advance focus on the way down reverse it on the way up.
    if (( EventType.DEVICE_WHEEL == inWidget ) || ( EventType.DEVICE_MULTIPLE_WHEEL == inWidget )) {
        if (event.modifierIsActive(EventType.EVENT_MODIFIER_TRACKBALL)) {
            if (this == mWindow) {
                playLimitSound();
            }
        } else {
            return(reverseFocus());
        }
    }
    return(false);
}

public boolean eventWidgetHeld(int inWhichWidget, Event event) {
	if ( mFocused != null )
		if ( mFocused.eventWidgetHeld(inWhichWidget, event) )
			return(true);
	return(super.eventWidgetHeld(inWhichWidget, event));
}

public boolean eventShortcut(char inKey, Event event) {
    if (mFocused != null) {
        if (mFocused.eventShortcut(inKey, event)) {
            return(true);
        }
    }
    return(super.eventShortcut(inKey, event));
}

/**
	Dispatch key event to focused view.
*/
public boolean eventKeyDown(char c, Event event) {
    if (handlePagingKeys(event)) {
        return true;
    } else {
        return mFocused != null && mFocused.eventKeyDown(c, event);
    }
}

/**
	Dispatch key event to focused view.
*/
public boolean eventKeyRepeat(char c, Event event) {
    if (handlePagingKeys(event)) {
        return true;
    } else {
        return mFocused != null && mFocused.eventKeyRepeat(c, event);
    }
}

/**
	Dispatch key event to focused view.
*/
public boolean eventKeyUp(char c, Event event) {
    if (mFocused != null) {
        return(mFocused.eventKeyUp(c, event));
    }
    return(false);
}

/**
	Dispatch key event to focused view.
*/
public boolean eventKeyHeld(char c, Event event) {
    if (mFocused != null) {
        if (mFocused.eventKeyHeld(c, event)) {
            return(true);
        }
    }
    return(super.eventKeyHeld(c, event));
}

/**
	Dispatch pulse event to focused view.
*/
public boolean eventPeriodicPulse(int timestamp) {
    if (mFocused != null) {
        return(mFocused.eventPeriodicPulse(timestamp));
    }
    return(false);
}

/**
	Dispatch key event to focused view.
*/
public boolean eventRawKeyDown(int keycode, Event event) {
    if (mFocused != null) {
        return(mFocused.eventRawKeyDown(keycode, event));
    }
    return(false);
}

/**
	Dispatch key event to focused view.
*/
public boolean eventRawKeyRepeat(int keycode, Event event) {
    if (mFocused != null) {
        return(mFocused.eventRawKeyRepeat(keycode, event));
    }
    return(false);
}

/**
	Dispatch key event to focused view.
*/
public boolean eventRawKeyUp(int keycode, Event event) {
    if (mFocused != null) {
        return(mFocused.eventRawKeyUp(keycode, event));
    }
    return(false);
}

/**
	Dispatch key event to focused view.
*/
public boolean eventRawKeyHeld(int keycode, Event event) {
    if (mFocused != null) {
        return(mFocused.eventRawKeyHeld(keycode, event));
    }
    return(false);
}

/**
 *	Examine all descendant buttons to see if shortcut matches any of them, and let the first match dispatch it.
 	*/
public boolean handleButtonShortcut(char shortcut, Event event) {
    for (View view = getFirstChild(); view != null; view = view.getSibling()) {
        if (view instanceof Button) {
            if (((Button) view).matchAndDispatchShortcut(shortcut, event)) return(true);
        } else if (view instanceof Container) {
            if (((Container) view).handleButtonShortcut(shortcut, event)) return(true);
        }
    }
    return(false);
}

// ****************************************************************************
// ****************************************************************************

/**
	Get the focused child; return null if none.
	* @see #setFocusedChild(View)
	*/
public View getFocusedChild() {
    return(mFocused);
}

public View getFocusedLeaf() {
	View view = this, newView;
	
	while ( view instanceof Container )
		if ( (newView = ((Container)view).getFocusedChild()) == null )
			break;
		else
			view = newView;
	// Null means this container has no focused child, not that the container is the leaf.
	if ( view == this )
		return(null);
	else
		return(view);
}

/**
	Set the focused child to a new one, losing focus to the old one. If <code>inFromAbove</code> is true, then the child in fact was obtained from the parent (e.g., traveling down the hierarchy), otherwise it was from the child (traveling up the hierarchy).
	@see #getFocusedChild()
	*/
/**
	Records group as the focus group holding the focus, here and in the ancestors
	whose focus leads down to this container.
	*/
private final void noteFocusGroup(View group) {
    Container c = this;
    while (true) {
        c.mFocusGroup = group;
        Container parent = c.getParentContainer();
        if (parent == null || parent.mFocused != c) break;
        c = parent;
    }
}

public void setFocusedChild(View newFocus, boolean inFromAbove) {
    setFocusedChild(newFocus, (inFromAbove ? 1 : 0) + FOCUS_UPWARD);
}

public void setFocusedChild(View newFocus, int direction) {
    if (mFocused == newFocus) return;
    // A child that refuses to lose focus blocks every change, including clearing to null. A sound
    // plays and nothing else changes.
    if (mFocused != null && !mFocused.canLoseFocus()) {
        Meta.play(Meta.BEEP_COMMAND_REJECTED);
        return;
    }
    if (newFocus == null) {
        if (mFocused != null) {
            mFocused.loseFocus();
            mFocused = null;
        }
        // Clearing focus also forgets the saved child, so a later takeFocus starts from the first
        // or last focusable child.
        mSaveFocus = null;
        return;
    }
   if (newFocus.mParent != this) throw new IllegalArgumentException("not a child: " + newFocus);
    // A non-focusable child is ignored without error, and the current focus and saved child stay
    // as they were.
    if (! newFocus.isFocusable()) return;
    mSaveFocus = newFocus;
    if (mFocused != null) {
        // The traversal source is recorded before the old child loses focus, so the new child can
        // still see where focus came from.
        newFocus.setFocusTraversalFrom(mFocused);
        mFocused.loseFocus();
    } else {
        newFocus.setFocusTraversalFrom(null);
    }
    newFocus.setFocusTraversalDirection(direction);
    // FOCUS_DOWNWARD and FOCUS_RIGHTWARD count as entering from above. The boolean overload maps
    // true to FOCUS_DOWNWARD and false to FOCUS_UPWARD.
    boolean opposite = direction == FOCUS_DOWNWARD || direction == FOCUS_RIGHTWARD;
    newFocus.takeFocus(opposite);
    // mFocused changes only after takeFocus returns, so during takeFocus it still refers to the
    // previous child.
    mFocused = newFocus;
    noteFocusGroup(newFocus.getFocusGroup());
    // I&apos;m including everything down to my newly focused view up to this view so we
    // guarantee that we can see the focused view.
    Rect r = RectCache.uninitialized();
    // The interesting rect, in the new child's coordinates, is passed up so every ancestor can
    // bring the focused view into sight.
    newFocus.getInterestingRect(r);
    keepRectInView(newFocus, r);
    RectCache.release(r);
}

/**
	Container version of willFocusWithin. We check first whether the focus
	would land within the rectangle when entering from above, then when
	entering from below, and otherwise fall back to the view version.
	*/
public boolean willFocusWithin(Rect r) {
    boolean result;
    // The caller's rect is restored after each attempt and before returning, so callers see it
    // unchanged.
    Rect origR = RectCache.make(r);
	
	if ( willFocusWithin(r, true) )
		result = true;
	else
	{
		r.setTo(origR);
		if ( willFocusWithin(r, false) )
			result = true;
		else
		{
			r.setTo(origR);
			result = super.willFocusWithin(r);
		}
	}
    r.setTo(origR);
    RectCache.release(origR);
    return result;
}

/**
	Container version of willFocusWithin when dealing with a view that may have
	anyway-focus, and we only care about what will take focus given a focus
	traversal situation.
	*/
public boolean willFocusWithin(Rect r, boolean inFromAbove) {
    boolean result;
    Rect origR = RectCache.make(r);
    View theFocus;
	
        if ( inFromAbove )
        	theFocus = this.getFirstFocusableChild();
        else
        	theFocus = this.getLastFocusableChild();
        
	while ( theFocus != null )
	{
		// The rect is put into child coordinates for each test and reset from the copy afterwards,
		// so shifts never accumulate.
		r.translate(-getLeft(), -getTop());
		result = theFocus.willFocusWithin(r, inFromAbove);
		r.setTo(origR);
		if ( result )
		{
    			RectCache.release(origR);
			return(true);
		}
		else if ( inFromAbove )
			theFocus = getNextFocusableChild(theFocus);
		else
			theFocus = getPrevFocusableChild(theFocus);
	}
	result = super.willFocusWithin(origR);
	RectCache.release(origR);
	return(result);
}

/**
	Update the provided rectangle to indicate the &quot;interesting&quot; area of this view. For a container this is the interesting area of the focused child, translated into this container&apos;s coordinates; without a focused child the view version is used.
	*/
public Rect getInterestingRect(Rect r) {
    View c = getFocusedChild();
    if (c == null) return(super.getInterestingRect(r));
    c.getInterestingRect(r);
    r.translate(c.getLeft(), c.getTop());
    return(r);
}

/**
	Called when the bounding box of one of our child views has changed and want to ensure that the child is in the view.
	*@param inChangingView the child that is changing
	*@param inImportantRect rectangle in <code>inChangingView</code>&apos;s view coordinates that should be preserved
	*/
public boolean keepRectInView(View inChangingView, Rect inImportantRect) {
	// Only a focused container forwards the request. The rect is moved into the parent's
	// coordinates at each level and is modified in place; the root returns false.
	if ( this.isFocused() )
	{
		Container p = getParentContainer();
		if ( p != null )
		{
			inImportantRect.translate(getLeft(), getTop());
			return(p.keepRectInView(inChangingView, inImportantRect));
		}
		else
			return(false);
	}
	else
		return(false);
}

/**
	Forward to the focused child.
	*/
public boolean pageToHome() {
    View v;
    
    v = getFocusedChild();
    if (v != null)
        return(v.pageToHome());
    else
    	return(false);
}

/**
	Forward to the focused child.
	*/
public boolean pageToEnd() {
    View v;
    
    v = getFocusedChild();
    if (v != null)
        return(v.pageToEnd());
    else
    	return(false);
}

/**
	The smallest height of this container and all of its ancestors.
	*/
protected int getPageHeight() {
    // Example: this container is 300 high, its parent 200, its grandparent 250; the result is 200.
    int result = getHeight();
    for (View parent = mParent; parent != null; parent = parent.mParent) {
        int height = parent.getHeight();
        if (height < result) result = height;
    }
    return(result);
}

// ****************************************************************************
// ****************************************************************************

public void setFocusedChild(View newFocus) {
    setFocusedChild(newFocus, FOCUS_DOWNWARD);
}

public void setFocusedDescendant(View newFocus, boolean inFromAbove) {
    setFocusedDescendant(newFocus, (inFromAbove ? 1 : 0) + FOCUS_UPWARD);
}

public void setFocusedDescendant(View newFocus, int direction) {
        Container c;
	
        if (mFocused == newFocus) return;
        if (newFocus != null) { // relatively common
        	boolean focusable = true;
        	try
        	{
        		View parent = newFocus;
        		while ( parent != this )
        		{
        			// Any view on the path that is not focusable aborts the whole request
        			// silently. This covers newFocus and every ancestor below this container, but
        			// not this container itself.
        			if ( !parent.isFocusable() )
        				focusable = false;
        			parent = parent.mParent;
        		}
        		if ( ! focusable ) return;
        		} catch (NullPointerException ex) {
        			throw new IllegalArgumentException("not a descendant: " + newFocus);
        		}
	}
	// now, walk down to the current focused leaf and clear the focus of every
	// container between that leaf and this container.
	View v = mFocused;
	if (v != null) {
	    while (v instanceof Container) {
	        View child = ((Container) v).getFocusedChild();;
	        if (child == null) break;
	        v = child;
	    }
	    if (v != mFocused) {
	        // Focus is cleared from the old leaf's parent upward, stopping below this container.
	        // No intermediate container keeps a stale focused child.
	        for (Container c2 = v.mParent; c2 != this; c2 = c2.mParent) {
	            c2.setFocusedChild(null, true);
	        }
       	}
                if (newFocus == null) {
                	setFocusedChild(null, true);
                	return;
                }
       }
	// now, set newFocus as the focused leaf and work our way up to the top.
	c = newFocus.mParent;
	while (c != this) {
                c.setFocusedChild(newFocus, direction);
                newFocus = c;
                c = c.mParent;
        }
        setFocusedChild(newFocus, direction);
}
public void setFocusedDescendant(View newFocus) {
    setFocusedDescendant(newFocus, true);
}

/**
	Recurse down the focus hierarchy until we get to views that can&apos;t be containers.
	*/
public void setFocusToFirstDescendant() {
	Container me = this;
	View newFocus;
	
	while ( true )
	{
		newFocus = me.getFirstFocusableChild();
		// A level with no focusable child clears its focus, and since null is not a Container the
		// loop ends.
		me.setFocusedChild(newFocus);
		if ( newFocus instanceof Container )
			me = (Container) newFocus;
		else
			return;
	}
}

/**
	Scan the focus leaf to see if it is valid. By valid we mean that each
	focused item down the line is itself focusable.
	*/
public boolean focusedDescendantIsValid()
{
	View currFocus;
	Container curr;
	
	curr = this;
	while ( true )
	{
		// A container at the bottom of the chain with no focused child makes the chain invalid.
		if ( (currFocus = curr.getFocusedChild()) != null && currFocus.isFocusable() )
		{
			if ( currFocus instanceof Container )
				curr = (Container) currFocus;
			else
				return(true);
		}
		else
			return(false);
	}
}

/**
	Recurse down the tree of child containers, setting the passed-in listener for those that are controls.
	*/
public void setListenerForAllControls(Listener listener)
{
	View v;
	
	for ( v = mChild; v != null; v = v.mNext )
		if ( v instanceof Container )
		{
			if ( v instanceof Control )
				((Control)v).setEventListener(listener);
			((Container)v).setListenerForAllControls(listener);
		}
}

/**
	 Set the window pointer of this item. If you have children items, you need
	 * to also propagate the window pointer using <code>super.setWindow()</code> after
	 * you&apos;ve operated on the childrens&apos; windows.
	 *@hide
	 */
public void setWindow(Window inWindow) {
    // Children get the window before this view, as the method doc requires of subclasses.
    for (View v = mChild; v != null; v = v.mNext) {
        v.setWindow(inWindow);
    }
    super.setWindow(inWindow);
}

/**
	Advance the focus to the next focusable child if it fits in the window.
	While called from advanceFocusFromMoveFocus, the given leaf is focused
	instead. Returns true if the focus moved.
	*/
public boolean advanceFocus() {
    View next;
    // A direction other than FOCUS_NONE means advanceFocusFromMoveFocus is running. In that mode
    // the given leaf is focused through the window instead of stepping to the next child.
    if (mAdvanceFocusFromMoveFocusDirection != FOCUS_NONE) {
	if (mAdvanceFocusFromMoveFocusLeaf != null) {
		mWindow.setFocusedDescendant(mAdvanceFocusFromMoveFocusLeaf, mAdvanceFocusFromMoveFocusDirection);
		return(true);
	} else
		return(false);
    } else {
     next = getNextFocusableChild();
    	if ( next != null )
		return(moveFocusTo(next, true));
    	else
		return(false);
    }
}

boolean advanceFocusFromMoveFocus(View leaf, int direction) {
    boolean result;
    mAdvanceFocusFromMoveFocusLeaf = leaf;
    mAdvanceFocusFromMoveFocusDirection = direction;
    // FOCUS_RIGHTWARD and FOCUS_DOWNWARD move forward and all others move backward. This matches
    // setFocusedChild, where these two count as entering from above.
    switch (direction) {
        case FOCUS_RIGHTWARD:
        case FOCUS_DOWNWARD:
            result = advanceFocus();
            break;
        default:
            result = reverseFocus();
            break;
    }
    // Resetting to FOCUS_NONE returns advanceFocus and reverseFocus to plain child stepping for
    // later calls.
    mAdvanceFocusFromMoveFocusDirection = FOCUS_NONE;
    return result;
}

private final boolean moveFocusTo(View next, boolean inFromAbove) {
    boolean result;
	Rect windowBounds = getWindow().getBounds();
	Rect childBounds = next.localToWindow(next.getBounds());
	int y_offset = next.getOriginY();
	// The child's own vertical origin is removed so only its frame is compared, not its scrolled
	// content.
	childBounds.top -= y_offset;
	childBounds.bottom -= y_offset;
	// allow partial/full focus of next if:
	//   1. It&apos;s as high or higher then the window and min. part of it is showing
	//	OR
	//   2. It&apos;s contained in the window
	if (    ((childBounds.getHeight() >= windowBounds.getHeight()) &&
	          windowBounds.intersects(childBounds)) ||
	         ((childBounds.top >= windowBounds.top) &&
	          (childBounds.bottom <= windowBounds.bottom))) {
		setFocusedChild(next, inFromAbove);
		result = true;
	} else {
		result = false;
	}
    RectCache.release(windowBounds);
    RectCache.release(childBounds);
    return result;
}

public boolean advanceFocusInWindow() {
    if (advanceFocus()) return(true);
    Container parent = getParentContainer();
    // Each level climbs to its parent when it cannot advance, and only the root plays the limit
    // sound.
    if (parent != null) return(parent.advanceFocusInWindow());
    playLimitSound(true);
    return(false);
}

public View getFocusableChildInWindow(boolean next) {
    View child = null;
    if (next) {
        child = getNextFocusableChild();
    } else {
        child = getPrevFocusableChild();
    }
    if (child != null) {
        return(child);
    } else {
        Container parent = getParentContainer();
        // Each parent is asked relative to its own focused child.
        return(parent == null ? null : parent.getFocusableChildInWindow(next));
    }
}

public View getNextFocusableChild() {
    return(getNextFocusableChild(mFocused));
}

/**
 *	Get the next focusable child after the one passed in. If the passed in child is not a child of this container, an IllegalArgumentException is thrown.
 	*/
public View getNextFocusableChild(View current) {
    // A container with no focused child has no next child.
    if (current == null) return(null);
	if ( current.mParent != this )
		throw new IllegalArgumentException("not a child: " + current);
	// get the next focusable item
	do {
    	current = current.mNext;
    	if (current == null) {
    	    return(null);
    	}
	} while (! current.isFocusable());
    return(current);
}

/**
	Move the focus to the previous focusable child if it fits in the window.
	While called from advanceFocusFromMoveFocus, the given leaf is focused
	instead. Returns true if the focus moved.
	*/
public boolean reverseFocus() {
    View prev;
    if (mAdvanceFocusFromMoveFocusDirection != FOCUS_NONE) {
         if (mAdvanceFocusFromMoveFocusLeaf != null) {
                 mWindow.setFocusedDescendant(mAdvanceFocusFromMoveFocusLeaf, mAdvanceFocusFromMoveFocusDirection);
                 return(true);
         } else {
             return(false);
          }
    } else {
    	prev = getPrevFocusableChild();
    	if ( prev != null )
		return(moveFocusTo(prev, false));
    	else
		return(false);
    }
}

public View getPrevFocusableChild() {
    return(getPrevFocusableChild(mFocused));
}

/**
 *	Get the previous focusable child before the one passed in. If the passed in child is not a child of this container, an IllegalArgumentException is thrown.
 	*/
public View getPrevFocusableChild(View current) {
    View v, result = null;
    
    if (current == null) {
        return(null);
    }
    // Both branches return the nearest focusable child before current. Above 20 children, the
    // children before current are copied into an array and scanned backwards. At or below 20, the
    // whole prefix is walked and the last focusable one seen is kept.
    if (mChildCount > 20) {
        // many children: copy the children before current into an array and
        // scan it backwards for the nearest focusable one
        View children[] = new View[mChildCount];
        int n = 0;
        for (v = mChild; v != current; v = v.mNext) {
            if (n < mChildCount) {
                children[n++] = v;
            } else {
                break;
            }
        }
        // Filling all mChildCount slots without meeting current means the whole list was consumed,
        // so current is not a child.
        if (n == mChildCount) throw new IllegalArgumentException("not a child: " + current);
        for (int i = n - 1; i >= 0; i--) {
            if (children[i].isFocusable()) {
                return(children[i]);
            }
        }
    } else {
        // few children: walk the list and remember the last focusable one
        try {
        	for (v = mChild; v != current; v = v.mNext) {
        	    if (v.isFocusable()) {
        	    	result = v;
        	    }
        	}
        	return(result);
        } catch (NullPointerException ex) {
        	throw new IllegalArgumentException("not a child: " + current);
        }
    }
    return(result);
}

/**
	When an item changes size or visibility, we need to reflow the child
	views below it. This routine is called with the number of pixels that the
	item either shrank (negative) or grew (positive), moves the children below
	it, optionally adjusts this container's height, and invalidates it.
*/
public void reflowChildren(View inBaseChild, int inAmount) {
	View v = mChild;
	int bottom = (inBaseChild == null) ? 0 : inBaseChild.getBottom();
	// Example: the base child grew by 20 to a bottom of 100, so lowBounds is 80. Every other child
	// with a top of at least 80 moves down 20. A null base moves all children.
	int lowBounds = bottom - inAmount;
	
	while ( v != null )
	{
		if ( (inBaseChild == null) || ((v != inBaseChild) && (v.mTop >= lowBounds)) )
		{
			// Children that place themselves vertically are skipped.
			if ( !v.hasDynamicVerticalPosition() )
				// children are moved within the parent&apos;s coordinate system
				v.setPosition(v.mLeft, v.mTop+inAmount);
		}
		v = v.mNext;
	}
	// The height follows the reflow unless setReflowAdjustHeight(false) was called; init sets it
	// to true.
	if ( mReflowAdjustHeight )
        	setHeight(getHeight() + inAmount);
        invalidate();
}

/**
	How this container deals with reflow. The default is for the container
	itself to change its height when it needs to reflow its children. Set to
	false to have the container keep its current size.
	*/
public void setReflowAdjustHeight(boolean adjust) {
    mReflowAdjustHeight = adjust;
}

/**
	Check the passed in child to see if it is currently on the screen or not.
	This is conservative; any children that intersect the scrolling viewport
	will report as on the screen here. Without a scrolling ancestor, the
	child&apos;s visibility is returned.
	*/
public boolean childIsOnScreen(View child) {
	View scrollView;
	Rect scrollRect;
	Rect childRect;
	boolean result;
	
	// Require that the child be ours
	if ( child.mParent != this )
		throw new UIException("child is not ours");
	scrollView = getScrollViewAncestor();
	if ( scrollView == null )
		return(child.isVisible());
	if ( !scrollView.isVisible() )
		return(false);
	scrollRect = scrollView.getFrame();
	// The scroll rect is always view-relative, and we want it to be parent-relative.
	scrollRect.translate(-scrollView.getLeft(), -scrollView.getTop());
	// Next, if we&apos;re scrolling, we need to translate the bounds but not the width.
	scrollRect.translate(-scrollView.mOriginX, -scrollView.mOriginY);
	// Now convert the scrolling rect to being global.
        scrollView.localToGlobal(scrollRect);
	// Now we take our child rect and make it global. The child&apos;s bounds will be
	// child-relative, so this will turn into a global value.
	childRect = child.getBounds();
	child.localToGlobal(childRect);
	// clean up the rects at the end
	try { result = childRect.intersects(scrollRect); } finally {
	    RectCache.release(scrollRect);
	    RectCache.release(childRect);
	}
	return(result);
}

/**
	Resize this view to be as large as necessary to fit all children, with the provided margins.
	This routine will resize the view to the smallest size that fits all
	children with the surrounding margins, and will also move the children to
	account for any necessary shifting.
	*/
public void snapToChildren(int inLeft, int inTop, int inRight, int inBottom) {
	// resize ourselves and move children so we can fit them all with the
	// given margins. First, get the smallest bounding box of the children.
	View child = mChild;
	if ( child == null )
		setSize(inLeft+inRight, inTop+inBottom);
	else
	{
		int left = child.mLeft;
		int right = left+child.mWidth;
		int top = child.mTop;
		int bottom = top+child.mHeight;
		int val;
		int deltaX;
		int deltaY;
		
		child = child.mNext;
		while ( child != null )
		{
			if ( (val = child.mLeft) < left )
				left = val;
			if ( (val = child.mTop) < top )
				top = val;
			if ( (val = child.mLeft+child.mWidth) > right )
				right = val;
			if ( (val = child.mTop+child.mHeight) > bottom )
				bottom = val;
			child = child.mNext;
		}
		// Example: children span x 10 to 60 and y 5 to 45, with all margins 4. The size becomes 58
		// by 48, and children shift by 6 and 1, so the leftmost lands at x 4.
		setSize(inLeft+inRight + (right-left), inTop+inBottom + (bottom-top));
		deltaX = left-inLeft;
		deltaY = top-inTop;
		child = mChild;
		while (child != null)
		{
			child.setPosition(child.mLeft - deltaX, child.mTop - deltaY);
			child = child.mNext;
		}
	}
}

/**
	Resize the height of this container to encompass all of its children.
	*/
public void snapHeightToChildren(int gap) {
    snapHeightToChildren(gap, false);
}

public void snapHeightToChildren(int gap, boolean visibleOnly) {
    View bottomChild = getBottomChild(visibleOnly);
    if (bottomChild != null) {
        // Height is measured from 0, not from the topmost child. With no children it is just the
        // gap.
        setHeight(bottomChild.getBottom() + gap);
    } else {
        setHeight(gap);
    }
}

/**
	Resize the width of this container to encompass all of its children.
	*/
public void snapWidthToChildren(int gap) {
    snapWidthToChildren(gap, false);
}

public void snapWidthToChildren(int gap, boolean visibleOnly) {
    View rightMost = getRightMostChild(visibleOnly);
    if (rightMost != null) {
        setWidth(rightMost.getRight() + gap);
    } else {
        setWidth(gap);
    }
}

/**
 *	Enable this container and all its children.
 	*/
public void enable() {
    for (View child = mChild; child != null; child = child.mNext) {
        child.enable();
    }
    super.enable();
}

/**
 *	Disable this container and all its children.
 	*/
public void disable() {
    for (View child = mChild; child != null; child = child.mNext) {
        child.disable();
    }
    super.disable();
}

// ****************************************************************************
// Protected methods
// ****************************************************************************

protected View getFirstFocusableChild() {
    View theView;
    for (theView = this.getFirstChild(); theView != null; theView = theView.getSibling()) {
        if (theView.isFocusable()) {
            return(theView);
        }
    }
    return(null);
}

protected View getLastFocusableChild() {
	View theView;
	View theFocus = null;
	
        for (theView = this.getFirstChild(); theView != null; theView = theView.getSibling()) {
		if ( theView.isFocusable() )
			theFocus = theView;
	}
	return(theFocus);
}

/**
	Callback that is done when this view receives focus. The focus is passed
	on to the saved child, or otherwise to the first or last focusable child
	depending on <code>inFromAbove</code>.
	*/
public void takeFocus(boolean inFromAbove) {
    super.takeFocus(inFromAbove);
    // The saved child is preferred. Otherwise the first or last focusable child is chosen
    // depending on where focus came from.
    int direction = getFocusTraversalDirection(inFromAbove);
    if (mSaveFocus == null) {
    	View theFocus;
        if ( inFromAbove )
            theFocus = getFirstFocusableChild();
        else
            theFocus = getLastFocusableChild();
        setFocusedChild(theFocus, direction);
    } else {
        setFocusedChild(mSaveFocus, direction);
    }
}

/**
	Callback that is done when this view loses focus. The focused child is
	remembered so it can get the focus back later.
	*/
public void loseFocus() {
    View saved = getFocusedChild();
    if (saved != null) {
        setFocusedChild(null, true);
    }
    mSaveFocus = saved;
    super.loseFocus();
}

/**
 *	Substitute the arguments into the title of the control with the given ID, using the StringFormat utility class.
 */
public void setFormatTextForControlWithID(int id, String inArg0) {
    setFormatTextForControlWithID(id, inArg0, null, null);
}

public void setFormatTextForControlWithID(int id, String inArg0, String inArg1) {
    setFormatTextForControlWithID(id, inArg0, inArg1, null);
}

public void setFormatTextForControlWithID(int id, String inArg0, String inArg1, String inArg2) {
    setFormatTextForControlWithID(id, new String[] {inArg0, inArg1, inArg2});
}

public void setFormatTextForControlWithID(int id, String[] inArgs) {
    // The cast picks the CharSequence[] overload; Java arrays are covariant, so no copy is needed.
    setFormatTextForControlWithID(id, (CharSequence[]) inArgs);
}

public void setFormatTextForControlWithID(int id, CharSequence[] inArgs) {
    Control control = getControlWithID(id);
    if (control != null) {
        CharSequence oldTitle = control.getTitleSequence();
        CharSequence newTitle = StringFormat.withFormat(oldTitle, inArgs);
        control.setTitle(newTitle);
        // A Button's size depends on its title, so it is recalculated after the change.
        if (control instanceof Button) {
            ((Button) control).calcSize();
        }
    }
}

/**
 *	Substitute the arguments into the text of the text control with the given ID, using the StringFormat utility class.
 */
public void setFormatTextForTextControlWithID(int id, String inArg0) {
    setFormatTextForTextControlWithID(id, inArg0, null, null);
}

public void setFormatTextForTextControlWithID(int id, String inArg0, String inArg1) {
    setFormatTextForTextControlWithID(id, inArg0, inArg1, null);
}

public void setFormatTextForTextControlWithID(int id, String inArg0, String inArg1, String inArg2) {
    setFormatTextForTextControlWithID(id, new String[] {inArg0, inArg1, inArg2});
}

public void setFormatTextForTextControlWithID(int id, String[] inArgs) {
    setFormatTextForTextControlWithID(id, (CharSequence[]) inArgs);
}

public void setFormatTextForTextControlWithID(int id, CharSequence[] inArgs) {
    Control control = getControlWithID(id);
    if (control instanceof TextControl) {
        CharSequence oldText = ((TextControl) control).getTextSequence();
        CharSequence newText = StringFormat.withFormat(oldText, inArgs);
        if (control instanceof StaticText) {
            ((StaticText) control).setText(newText, 16);
        } else {
            ((TextControl) control).setText(newText);
        }
    }
}

/**
 *	Substitute the date into the title of the control with the given ID, using the DateFormat utility class.
 */
public void setFormatDateForControlWithID(int id, Date inDate) {
    Control control = getControlWithID(id);
    if (control != null) {
        CharSequence oldTitle = control.getTitleSequence();
        CharSequence newTitle = DateFormat.withFormat(oldTitle, inDate);
        control.setTitle(newTitle);
        if (control instanceof Button) {
            ((Button) control).calcSize();
        }
    }
}

/**
 *	Substitute the date into the text of the text control with the given ID, using the DateFormat utility class.
 */
public void setFormatDateForTextControlWithID(int id, Date inDate) {
    Control control = getControlWithID(id);
    if (control instanceof TextControl) {
        CharSequence oldText = ((TextControl) control).getTextSequence();
        CharSequence newText = DateFormat.withFormat(oldText, inDate);
        if (control instanceof StaticText) {
            ((StaticText) control).setText(newText, 16);
        } else {
            ((TextControl) control).setText(newText);
        }
    }
}

// ****************************************************************************
// ****************************************************************************

/**
 *	A Control that is a child of this container has been modified.
 	*/
void onChildValueChanged(Control control) {
}

/**
	A child has been moved from the given position.
*/
protected void onChildPositionChanged(View child, int oldx, int oldy) {
}

/**
	The indicated child has been resized. <code>oldWidth</code> and <code>oldHeight</code> hold the values before the resize.
*/
protected void onChildSizeChanged(View child, int oldWidth, int oldHeight) {
}

// called when the visibility of a child changes
protected void onChildVisibilityChanged(View child, boolean visible) {
}

/**
 * Super-focus the window's focused leaf if it is a ScrollingTextBox that
 * allows it.
 */
private final void superFocusFocusedLeaf() {
    // This reads the window's focused leaf, not this container's, so mWindow must be set.
    final View leaf = mWindow.getFocusedLeaf();
    if (leaf instanceof ScrollingTextBox) {
        ScrollingTextBox box = (ScrollingTextBox)leaf;
        if (box.canSuperFocus())
            box.setSuperFocused(true);
    }
}

private final void init() {
    // FOCUS_NONE marks that advanceFocusFromMoveFocus is not running.
    mAdvanceFocusFromMoveFocusDirection = FOCUS_NONE;
    mReflowAdjustHeight = true;
}

}
