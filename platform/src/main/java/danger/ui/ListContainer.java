/*
 * Provides a ScrollView that stacks child views top to bottom with fixed spacing. Added children
 * are stretched to the container width and placed below the current bottom child. A removed
 * child's height plus spacing is pulled out of the children after it, and autoResize optionally
 * fits the height to the last child and tells the parent. The wheel button, Enter and Backspace
 * send the configured select or delete event to the window, carrying the focused child and its
 * index.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;

public class ListContainer extends ScrollView {

    private int mSpacing;
    private boolean mAutoResize;
    /**
     * setSelectEvent and setDeleteEvent both write this one field, so the last call's listener
     * receives both events.
     */
    private Listener mListener;
    private int mSelectEvent;
    private int mDeleteEvent;

    public void addItem(View inView)
    {
        addChild(inView);
    }

    public void addChild(View inView) 
    {
        addChild(inView, false);
    }
    /**
     * Passing preserveWidth keeps the child's own width instead of matching the container.
     */
    public void addChild(View inView, boolean preserveWidth)
    {
        View lastView = getBottomChild();
	if (!preserveWidth) {
		inView.setWidth(getWidth());
	}
        if(lastView != null) {
            Layout.positionBelow(inView, lastView, 0, mSpacing);
        } else {
            inView.setPosition(0, 0);
        }
        super.addChild(inView);
        if (isFocused())
            setFocusedChild(inView);
        if(mAutoResize)
            this.autoResize();
    }

    public void removeItem(View inView)
    {
        removeChild(inView);
    }
    
    public void removeChild(View inView)
    {
        if(inView == null) {
            return;
        }
        View prevChild;
        View next;
        // find the child just before inView (null if there is none)
        for(prevChild = mChild; prevChild != null; prevChild = next) {
            next = prevChild.mNext;
            if(next == inView)
                break;
        }
        // Measured before removal, because the reflow shifts everything after prevChild up by this
        // amount.
        int height = inView.getHeight() + mSpacing;
        next = inView.mNext;
        super.removeChild(inView);
        reflowChildren(prevChild, -height);
	// Focus moves to the next child downward or, at the end, to the previous child upward. An
	// unfocused list remembers that child instead.
	if (isFocused()) {
		if (next != null) {
			setFocusedChild(next, FOCUS_DOWNWARD);
		} else {
			setFocusedChild(prevChild, FOCUS_UPWARD);
		}
	} else {
		mSaveFocus = next != null ? next : prevChild;
	}
    }

    public void removeItemAt(int i)
    {
        removeItem(getChildAt(i));
    }

    public void removeAllItems()
    {
        removeAllChildren();
    }

    public void removeAllChildren()
    {
        super.removeAllChildren();
        if(mAutoResize)
            this.autoResize();
    }

    public void reflowChildren(View inBaseChild, int inAmount)
    {
        super.reflowChildren(inBaseChild, inAmount);
        if(mAutoResize)
            this.autoResize();
    }

    /**
     * Height becomes the last child's bottom edge, or 0 when empty. The parent reflows only when
     * the height changed, by the difference.
     */
    public void autoResize()
    {
        View v;
        int h = 0;
        if((v = getLastChild()) != null) {
            h = v.getTop() + v.getHeight();
        }
	int oh = getHeight();
        if(oh != h) {
            setActualSize(getWidth(), h);
            if(mParent != null)
                mParent.reflowChildren(this, h-oh);
        }
        setOrigin(0, 0);
        invalidate();
    }

    void select()
    {
	View v;
	if ((v=getFocusedChild()) == null) {
		return;
	}
	if (mSelectEvent != 0) {
		Event e = getEvent();
		e.type = mSelectEvent;
		sendEventToWindow(e);
	}
    }

    void delete()
    {
	View v;
	if ((v=getFocusedChild()) == null) {
		return;
	}
	if (mDeleteEvent != 0) {
		Event e = getEvent();
		e.type = mDeleteEvent;
		sendEventToWindow(e);
	}
    }

    public void setSelectEvent(Listener inListener, int inType) {
	mListener = inListener;
	mSelectEvent = inType;
    }

    public void setDeleteEvent(Listener inListener, int inType) {
	mListener = inListener;
	mDeleteEvent = inType;
    }

    /**
     * Always builds a new event with type mSelectEvent; delete() overwrites the type. Argument i
     * is the focused child's index, or 0 when none.
     */
    Event getEvent() {
	View v = getFocusedChild();
	int i = 0;
	if (v != null) {
		i = getChildIndex(v);
	}
	return new Event(mListener, mSelectEvent, 0, i, v);
    }

    public boolean eventWidgetUp(int inWhichWidget, Event event) {
        switch(inWhichWidget) {
        case EventType.DEVICE_WHEEL_BUTTON:
            select();
            return true;
        default:
            return super.eventWidgetUp(inWhichWidget, event);
        }
    }

    public boolean showContextMenu(int enterMenuFlags) {
	// getEvent never returns null, so this always sends and returns true. The menu flags travel as
	// a boxed argument.
	Event e = getEvent();
	if (e != null) {
		e.what = -9;
		e.argument = new Integer(enterMenuFlags);
		sendEventToWindow(e);
		return true;
	}
	return false;
    }

    /**
     * Other keys return false without reaching the superclass.
     */
    public boolean eventKeyUp(char inChar, Event event) {
        switch(inChar) {
        case '\r':
        case '\n':
		select();
        	return true;
        case '\b':
		delete();
        	return true;
        }
	return false;
    }

    public ListContainer (int inSpacing, boolean inAutoResize)
    {
        mSpacing = inSpacing;
        mAutoResize = inAutoResize;
        this.setScrollFocusMargin(30);
    }
}
