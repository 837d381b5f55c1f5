/*
 * Implements a top-level container that registers with WindowManager when constructed and hands
 * positioning, sizing, showing, hiding and painting to it. A bitmask of STATE_ flags controls
 * full-screen mode, dropping of UI events aimed at background windows, and hiding after a period
 * of inactivity driven by periodic pulses. Descendant views can be looked up by numeric ID through
 * an array the window owns. Directional focus moves either follow a view's explicit traversal ID
 * or collect candidate leaves in the region beyond the focused view and rank them by distance.
 * Queued events can be copied on to another window, which later stops the forwarding when it
 * deactivates.
 */
package danger.ui;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.internal.Date;
import danger.system.SystemTimer;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.util.Vector;

//##############################################################################
//##  Window
//##

 public class Window extends Container
{
//##
//##############################################################################


//#//##############################################################################
//#//##  Constants

	/**
	 *  Window state constants.
	 */
	protected static final int STATE_FULLSCREEN = 0x0040;
	protected static final int STATE_UNUSED1 = 0x0080;
	/**
	 * When set (the constructor always sets it), shouldDropEvent drops UI events that reach this
	 * window while another window of the same application is in front, unless that front window
	 * agrees to pass them.
	 */
	protected static final int STATE_DROP_ORPHANED_EVENTS = 0x0100;
	/**
	 * When set, each periodic pulse starts or checks an idle timer, and the window hides once
	 * AUTO_DISMISS_INTERVAL has passed with no UI event and no show().
	 */
	protected static final int STATE_AUTO_HIDE_IF_IDLE = 0x0200;

	/**
	 *  Auto-dismiss interval
	 */
	private static final int AUTO_DISMISS_INTERVAL = 15000;

//#//##
//#//##############################################################################


//#//##############################################################################
//#//##  Fields

	/**
	 *  The shadow that exposes a Window's private inner workings to the
	 *  window management classes.
	 */
	Shadow mShadow;

	/**
	 *  A cached Pen handed to WindowManager.startPaint() during a drawing pass.
	 */
	Pen mCachedPen;

	/**
	 * Null until doAutoHide first runs with auto-hide enabled; show() and every UI event in
	 * shouldDropEvent set it back to null, so the countdown restarts on the next pulse.
	 */
	private SystemTimer mIdleAutoHideTimer;
	/**
	 * Filled in as the target of the event copy in setEventForControlWithID when that event has no
	 * target of its own.
	 */
	protected Listener mDefaultListener;
	/**
	 * Applied on every show() call, including calls on a window that is already visible.
	 */
	private View mDefaultFocus;
	/**
	 * Windows that forwarded their queues to this one through forwardQueuedEvents; onDeactivate
	 * stops each of them and drops the list.
	 */
	private Vector mForwardingWindows;
	/**
	 * A second window whose queued events are forwarded together with this window's in
	 * forwardQueuedEvents, after which the link is cleared.
	 */
	private Window mForwardingMenuWindow;
	/**
	 * Indexed by child ID; slot 0 never holds an ID, so the length is one more than the highest
	 * allowed ID. Null until setMaxChildID receives a positive value.
	 */
	private View[] mIDMap;
	/**
	 * Holds the STATE_ bits, read and changed only through the matching setters and queries.
	 */
	private int mWindowState;
	protected int mBusyPaintCount;

//#//##
//#//##############################################################################


//#//##############################################################################
//#//##  Geometry Methods

	public void setPosition (int inX, int inY)
	{
		WindowManager.setPosition(this, inX, inY);
	}

	public void setSize (int inWidth, int inHeight)
	{
		WindowManager.setSize(this, inWidth, inHeight);
	}

	public void show ()
	{
		// Read before anything changes, so onShow fires only on a hidden-to-visible change; a
		// show() on a visible window still goes through WindowManager and restores the default
		// focus.
		boolean visibleFlag = !isVisible();
		// Discards any running idle timer so that auto-hide starts counting again after the window
		// is shown.
		mIdleAutoHideTimer = null;
		if (visibleFlag == true) {
			justSetVisible(true);
			// false means the application's active menu is hidden even when it is not orphaned.
			hideActiveMenu(false);
		}
		WindowManager.show(this);
		if (mDefaultFocus != null)
			setFocusedDescendant(mDefaultFocus);
		if (visibleFlag == true)
			onShow();
	}

	public void hide ()
	{
		// Recorded first so that onHide runs only if the window was visible; WindowManager and the
		// orphaned-menu check run in every case.
		boolean visibleFlag = isVisible();
		justSetVisible(false);
		WindowManager.hide(this);
		// true: only an orphaned active menu is hidden, unlike show(), which hides any active
		// menu.
		hideActiveMenu(true);
		if (visibleFlag)
			onHide();
	}

	public void setDefaultFocus (View inItem)
	{
		mDefaultFocus = inItem;
	}

	public View getDefaultFocus ()
	{
		return mDefaultFocus;
	}

	public boolean advanceFocus ()
	{
		if (super.advanceFocus())
			return true;
		// super found nothing further forward; the true flag selects the forward-limit sound, the
		// same flag eventWidgetDown uses.
		playLimitSound(true);
		return false;
	}

	public boolean reverseFocus ()
	{
		if (super.reverseFocus())
			return true;
		playLimitSound(false);
		return false;
	}

	/**
	 *  Hides the application's active menu; with inOrphansOnly set, only
	 *  if that menu has been orphaned.  Applications can override this.
	 */
	protected void hideActiveMenu (boolean inOrphansOnly)
	{
		if (inOrphansOnly)
			privateGetApp().hideActiveMenuIfOrphaned();
		else
			privateGetApp().hideActiveMenu();
	}

	/**
	 *  Paints the Window between WindowManager.startPaint() and
	 *  WindowManager.endPaint().
	 */
	protected final void onWindowPaint ()
	{
		// startPaint receives the Pen from the previous pass and may return that Pen or another;
		// null means nothing is painted and endPaint is not called.
		Pen pen = WindowManager.startPaint(this, mCachedPen);

		if (pen != null) {
			// The returned Pen is kept so the next paint pass can hand it back to startPaint.
			mCachedPen = pen;
			try {
				paint(pen);
				// When bit 0x20 of getState() is set, a one-pixel outline in color 0x0000ff00 is
				// drawn around the whole window; push and pop put the pen's size and color back
				// afterwards.
				if ((getState() & 0x20) != 0) {
					pen.push();
					pen.setSize(1, 1);
					pen.setColor(0x0000ff00);
					pen.drawRect(0, 0, mWidth, mHeight);
					pen.pop();
				}
			}
			catch (Throwable ex)
			{
				// Exceptions from painting are printed rather than rethrown, so endPaint below
				// still closes the pass.
				System.err.println("Window exception: " + ex);
				ex.printStackTrace();
			}
			WindowManager.endPaint(this);
		}
	}

	/**
	 *  Drives auto hiding of a window that has been idle.
	 */
	protected final void onPeriodicPulse ()
	{
		doAutoHide();
	}

	/**
	 *  Lets the front Window pass a UI event on to a Window behind it
	 *  that would otherwise drop it.  By default nothing is passed.
	 */
	public boolean willPassEventToWindow (Event inEvent, Window inFront)
	{
		return false;
	}

	protected final boolean shouldDropEvent (Event inEvent)
	{
		// Only UI events can be dropped; any other event returns false.
		if (inEvent.isUIEvent()) {
			// With no shadow or no owning application, every UI event is dropped.
			if (mShadow == null || mShadow.app == null)
				return true;

			// Any UI event counts as activity, even one dropped below, and resets the idle
			// auto-hide countdown.
			mIdleAutoHideTimer = null;

			Window front = WindowManager.getFrontWindow(mShadow.app);
			// Example: a background window that keeps the default drop flag drops a key press
			// unless the front window's willPassEventToWindow returns true; the front window
			// itself never drops.
			if (this != front &&
				(mWindowState & STATE_DROP_ORPHANED_EVENTS) != 0) {
				if (front != null &&
					front.willPassEventToWindow(inEvent, this))
					return false;
				return true;
			}
		}
		return false;
	}

	/**
	 *  Moves focus down to the last focusable children when there is no
	 *  ScrollView to scroll.
	 *
	 *  See also getLastFocusableChild() and eventWidgetUp() for more
	 *  information.
	 */
	public boolean eventWidgetDown (int inWhichWidget, Event inEvent)
	{
		// The focused view handles the page-down first; only when it declines does the window walk
		// down its own focus tree.
		if (inWhichWidget == EventType.DEVICE_WHEEL_PAGE_DOWN) {
			boolean moved = false;
			Container v = this;
			if (mFocused != null && mFocused.eventWidgetDown(inWhichWidget, inEvent))
				return true;
			// Each pass goes one level down: the container's last focusable child gets focus (mode
			// 3) if it does not already have it, and the walk continues into that child when it is
			// a Container. The walk stops at a ScrollView or at a child that is off screen,
			// leaving scrolling to super.
			while (v != null) {
				View child = v.getLastFocusableChild();
				if (child == null) {
					v = null;
					continue;
				}
				if ((v instanceof ScrollView) || !v.childIsOnScreen(child))
					break;
				if (v.getFocusedChild() != child) {
					v.setFocusedChild(child, 3);
					moved = true;
				}
				if (child instanceof Container) {
					v = (Container) child;
					continue;
				}
				v = null;
			}

			// Play the limit sound if nothing moved.

			if (moved)
				return true;
			// Also reached when the walk stopped at once at a ScrollView; the limit sound plays
			// and super.eventWidgetDown still runs.
			playLimitSound(true);
		}
		return super.eventWidgetDown(inWhichWidget, inEvent);
	}

	/**
	 *  Moves focus up to the first focusable children when there is no
	 *  ScrollView to scroll.
	 *
	 *  See also getFirstFocusableChild() and eventWidgetDown() for more
	 *  information.
	 */
	public boolean eventWidgetUp (int inWhichWidget, Event inEvent)
	{
		// Mirrors eventWidgetDown: it uses the first focusable child, focus mode 2 and the
		// backward-limit sound.
		if (inWhichWidget == EventType.DEVICE_WHEEL_PAGE_UP) {
			boolean moved = false;
			Container v = this;
			if (mFocused != null && mFocused.eventWidgetUp(inWhichWidget, inEvent))
				return true;
			while (v != null) {
				View child = v.getFirstFocusableChild();
				if (child == null) {
					v = null;
					continue;
				}
				if ((v instanceof ScrollView) || !v.childIsOnScreen(child))
					break;
				if (v.getFocusedChild() != child) {
					v.setFocusedChild(child, 2);
					moved = true;
				}
				if (child instanceof Container) {
					v = (Container) child;
					continue;
				}
				v = null;
			}

			// Play the limit sound if nothing moved.

			if (moved)
				return true;
			playLimitSound(false);
		}
		return super.eventWidgetUp(inWhichWidget, inEvent);
	}
	public void forwardQueuedEvents (Window inWindow)
	{
		// Each queued event is copied and retargeted to inWindow before delivery, so the queued
		// events themselves keep their original targets.
		if (mQueuedEvents != null) {
			int count = mQueuedEvents.size();
			for (int n = 0; n < count; ++n) {
				final Event event = new Event((Event) mQueuedEvents.elementAt(n));
				event.target = inWindow;
				inWindow.receiveEventInternal(event);
			}
		}
		// Forwarding starts only after the backlog has been delivered, which keeps queued events
		// ahead of new ones; the local queue is then discarded.
		startForwardingEvents(inWindow);
		mQueuedEvents = null;
		if (mForwardingMenuWindow != null) {
			// The linked menu window sends its own queue to the same destination, and the link is
			// cleared so this happens only once.
			mForwardingMenuWindow.forwardQueuedEvents(inWindow);
			mForwardingMenuWindow = null;
		}
		// Non-menu windows register with inWindow so that its onDeactivate can call
		// stopForwardingEvents on them; BaseMenuWindow instances are never registered.
		if (!(this instanceof BaseMenuWindow))
			inWindow.addForwardingWindow(this);
	}
	public void startQueueingEvents ()
	{
		super.startQueueingEvents();
	}
	void setForwardingMenuWindow (Window inWindow)
	{
		mForwardingMenuWindow = inWindow;
	}

//#//##
//#//##############################################################################


//#//##############################################################################
//#//##  Message Handling

	/**
	 *  This method is called when a message is received for the window.
	 *  By default it does nothing.
	 *
	 *  @param	inWhatMessage   The message constant.
	 *	@param	inOptionalInt   Optional integer data.
	 *  @param	inOtherData     Optional argument object.
	 */
	public void receiveMessage (int inWhatMessage, int inOptionalInt,
												   Object inOtherData)
	{
		// Nothing by default
	}

//#//##
//#//##############################################################################


//#//##############################################################################
//#//##  Quick Menu Methods

	/**
	 *  This method is used only for ActionMenus.  It indicates to the Window
	 *  in which the ActionMenu is displayed that the interior state of the
	 *  menu has changed in a manner that the window may want to account for
	 *  in its layout.  By default it does nothing.
	 */
	public void adjustActionMenuState (Menu inMenu)
	{
	}

	/**
	 *  This method is used only for ActionMenus.  It indicates to the Window
	 *  that its ActionMenu child is currently showing.  It accepts no arguments
	 *  because the ActionMenu is assumed to be a child Window.
	 */
	public boolean isActionMenuVisible ()
	{
		return false;
	}

//#//##
//#//##############################################################################


//#//##############################################################################
//#//##  Positioning Methods

	public void centerOnScreen ()
	{
		centerHorizontal();
		centerVertical();
	}

	public void centerHorizontal ()
	{
		// Example: a screen 240 wide and a window 101 wide give 120 - 50 = 70. Each half is
		// rounded separately, so this can differ by one from the (screen - size) / 2 form in
		// centerVertical, which gives 69.
		int x = Screen.getWidth() / 2;
		x -= getWidth() / 2;
		setLeft(x);
	}

	public void centerVertical ()
	{
		int h = getHeight();
		int screenHeight = Screen.getHeight();
		// Example: a screen 320 high and a window 100 high give a top of 110.
		int y = (screenHeight - h) / 2;
		setTop(y);
	}

	public void centerUnderTitleBar()
	{
		TitleBar tb = TitleBar.getInstance();
		int titleBarHeight = tb.getHeight();
		// Centers within the area below the title bar. Example: a title bar 20 high on a 320
		// screen leaves 300, so 150 - 50 = 100 for a window 100 high, and the top becomes 120.
		int screenHeight = Screen.getHeight() - titleBarHeight;
		int y = screenHeight / 2;
		y -= getHeight() / 2;

		setTop(titleBarHeight + y);
		centerHorizontal();
	}

//#//##
//#//##############################################################################


//#//##############################################################################
//#//##  Application Methods

	public Application getApplication ()
	{
		Application app = Application.getCurrentApp();
		if (app != null) {
			Bundle b = app.getBundle();
			if (b != null) {
				String bundleName = b.getName();
				String className = b.getClassName();
				// The exception is thrown only when the current app has a bundle with a non-null
				// name that is neither the listed system bundle nor under the "apps." prefix, its
				// class is not the listed launcher, and it does not own this window. With no
				// current app, no bundle or a null bundle name, no check is made.
				if (bundleName != null && !"sys:danger.system.SysApp".equals(bundleName) &&
					!bundleName.startsWith("apps.") &&
					!"danger.midlet.Launcher".equals(className) &&
					(app != mShadow.app))
					throw new SecurityException("untrusted applications cannot access the Application " +
						"of Windows they do not own");
			}
		}
		return privateGetApp();
	}

	Application privateGetApp ()
	{
		// Package-level access without the ownership check in getApplication; mShadow must be
		// non-null.
		return mShadow.app;
	}

	public final Listener getListener ()
	{
		return mShadow.handler;
	}

	public final void setApplication (Application inApp)
	{
		mShadow.app = inApp;
	}

//#//##
//#//##############################################################################


//#//##############################################################################
//#//##  Methods

	public boolean isFullScreen ()
	{
		boolean isFullScreen = false;
		if ((mWindowState & STATE_FULLSCREEN) != 0)
			isFullScreen = true;
		return isFullScreen;
	}
	public void setFullScreen (boolean inFlag)
	{
		if (inFlag)
			mWindowState |= STATE_FULLSCREEN;
		else
			mWindowState &= ~STATE_FULLSCREEN;
	}
	public void setTitled (boolean inTitled)
	{
		WindowManager.setTitled(this, inTitled);
	}
	public void setTitle (String inTitle) {} // override me
	/**
	 * Routes to the String overload that subclasses override; a null sequence becomes a null
	 * String.
	 */
	public void setTitle (CharSequence inTitle)
	{
		if (inTitle == null)
			setTitle((String) null);
		else
			setTitle(inTitle.toString());
	}
	public String getTitle ()
	{
		// Override
		return null;
	}
	/**
	 * By default returns getTitle(); the setTitleFormat methods use this value as their format
	 * pattern.
	 */
	public CharSequence getTitleSequence ()
	{
		// Override
		return getTitle();
	}
	public Window getWindowBelow ()
	{
		// Null when there is no shadow or nothing lies beneath this window.
		return (mShadow != null) && (mShadow.below != null) ?
					mShadow.below.window : null;
	}
	/**
	 * This query and the blocks and wants queries after it all return false by default; subclasses
	 * override them to return true.
	 */
	public boolean blocksChooser ()
	{
		return false;
	}
	public boolean blocksFloatingControls ()
	{
		return false;
	}
	public boolean blocksBackButton ()
	{
		return false;
	}
	public boolean blocksVolumeButtons ()
	{
		return false;
	}
	public boolean blocksKeyGuard ()
	{
		return false;
	}
	public boolean wantsSendButton ()
	{
		return false;
	}
	public boolean wantsEndButton ()
	{
		return false;
	}
	public void dropOrphanedEvents (boolean inFlag)
	{
		if (inFlag)
			mWindowState |= STATE_DROP_ORPHANED_EVENTS;
		else
			mWindowState &= ~STATE_DROP_ORPHANED_EVENTS;
	}
	public boolean isUnresponsive ()
	{
		boolean isUnresponsive = false;
		// Tests bit 0x0040 of the owning application's shadow flags; both mShadow and its app must
		// be non-null.
		if ((mShadow.app.getShadow().flags & 0x0040) != 0)
			isUnresponsive = true;
		return isUnresponsive;
	}
	public void autoHideIfIdle (boolean inFlag)
	{
		if (inFlag)
			mWindowState |= STATE_AUTO_HIDE_IF_IDLE;
		else
			mWindowState &= ~STATE_AUTO_HIDE_IF_IDLE;
	}
	public boolean autoHideIfIdle ()
	{
		boolean autohide = false;
		if ((mWindowState & STATE_AUTO_HIDE_IF_IDLE) != 0)
			autohide = true;
		return autohide;
	}
	private final void doAutoHide ()
	{
		// Runs on each periodic pulse. The first pulse with auto-hide on creates the timer, and
		// later pulses call autoHide once it has expired, so hiding takes at least
		// AUTO_DISMISS_INTERVAL after the pulse that created the timer.
		if (autoHideIfIdle()) {
			if (mIdleAutoHideTimer == null)
				mIdleAutoHideTimer = new SystemTimer(AUTO_DISMISS_INTERVAL);
			else if (mIdleAutoHideTimer.hasExpired())
				autoHide();
		}
	}
	/**
	 * Overridable hook called when the idle timer expires; by default it just hides.
	 */
	protected void autoHide ()
	{
		hide();
	}

//#//##
//#//##############################################################################


//#//##############################################################################
//#//##  ID-related Child Methods

	//
	//	Setting Up ID Children
	//

	public void setMaxControlID (int inIndex)
	{
		setMaxChildID(inIndex);
	}
	public void enableControlWithID (int inID)
	{
		// Does nothing when no control is found for the ID; the same holds for the show, hide,
		// event and argument setters below.
		Control c = getControlWithID(inID);
		if (c != null)
			c.enable();
	}
	public void disableControlWithID (int inID)
	{
		Control c = getControlWithID(inID);
		if (c != null)
			c.disable();
	}
	public void showControlWithID (int inID)
	{
		Control c = getControlWithID(inID);
		if (c != null)
			c.show();

	}
	public void hideControlWithID (int inID)
	{
		Control c = getControlWithID(inID);
		if (c != null)
			c.hide();
	}
	public void setDefaultListener (Listener inListener)
	{
		mDefaultListener = inListener;
	}
	public void setEventForControlWithID (int inID, Event inEvent)
	{
		Control c = getControlWithID(inID);
		if (c != null) {
			// A null event clears the control's event. Otherwise a new Event built from inEvent is
			// stored, and only that copy's missing target is set to mDefaultListener, so the
			// caller's event is left as it was.
			if (inEvent == null) {
				c.setEvent(null);
			} else {
				Event e = new Event(inEvent);
				if (e.target == null)
					e.target = mDefaultListener;
				c.setEvent(e);
			}
		}
	}
	public void setEventArgForControlWithID (int inID, Object inEventArg)
	{
		Control c = getControlWithID(inID);
		if (c != null)
			c.setEventArg(inEventArg);
	}

	//
	//	Search Children
	//

	public void setMaxChildID (int inID)
	{
		// Non-positive values are ignored. The map is reallocated to inID + 1 slots and keeps
		// existing entries that fit. Example: a map of length 5 grown by setMaxChildID(8) copies 5
		// slots into 9, while setMaxChildID(3) keeps slots 0 to 3 and drops the rest.
		if (inID > 0) {
			View[] newMap = new View[inID + 1];
			if (mIDMap != null) {
				int l = mIDMap.length;
				int max = (l < inID + 1) ? l : inID + 1;
				System.arraycopy(mIDMap, 0, newMap, 0, max);
			}
			mIDMap = newMap;
		}
	}
	public int incrementMaxChildID ()
	{
		// Adds exactly one slot and returns the new highest ID: a map of length 5 (IDs 1 to 4)
		// becomes length 6 and 5 is returned. The map must already exist.
		int l = mIDMap.length;
		setMaxChildID(l);
		return l;
	}
	public View getDescendantWithID (int inID)
	{
		// ID 0 means no ID; an ID out of range, or a map not yet allocated, raises an exception
		// that is caught and also yields null.
		if (inID == 0)
			return null;
		try {
			return mIDMap[inID];
		} catch (Exception ex) {
			return null;
		}
	}
	public int getIDOfChild (View inChild)
	{
		// The result is relative to the parent container's mIDOffset, which the private overload
		// subtracts from the map index.
		Container parent = inChild.getParentContainer();
		int offset = 0;
		if (parent != null)
			offset = parent.mIDOffset;
		return getIDOfChild(inChild, offset);
	}
	private final int getIDOfChild (View inChild, int inParentIDOffset)
	{
		if (mIDMap == null)
			return 0;
		int l = mIDMap.length;
		// Linear search from slot 1. Example: a child stored at index 12 under a parent with
		// offset 10 reports ID 2; 0 means it was not found.
		for (int n = 1; n < l; ++n) {
			if (mIDMap[n] == inChild) {
				inChild.getParentContainer();
				return n - inParentIDOffset;
			}
		}
		return 0;
	}
	public int getMaxDescendantID ()
	{
		if (mIDMap == null)
			return 0;
		// Searching downward means the first non-null slot is the highest assigned ID; an empty
		// map gives 0.
		for (int n = mIDMap.length - 1; n >= 1; --n) {
			if (mIDMap[n] != null)
				return n;
		}
		return 0;
	}
	void addToChildIDList (View inChild, int inID)
	{
		// IDs of 0 or less are not stored; a positive ID must be below the length set by
		// setMaxChildID.
		if (inID > 0)
			mIDMap[inID] = inChild;
	}
	void removeChildFromIDList (View inChild, int inOffset)
	{
		int id = getIDOfChild(inChild, inOffset);
		if (id != 0)
			mIDMap[id] = null;
	}

//#//##
//#//##############################################################################


//#//##############################################################################
//#//##  Text Methods

	public void setTitleFormatText (String inArg0)
	{
		setTitleFormatText(inArg0, null, null);
	}
	public void setTitleFormatText (String inArg0, String inArg1)
	{
		setTitleFormatText(inArg0, inArg1, null);
	}
	public void setTitleFormatText (String inArg0, String inArg1, String inArg2)
	{
		// Missing trailing arguments become null entries in a three-element array.
		String[] args = { inArg0, inArg1, inArg2 };
		setTitleFormatText(args);
	}
	public void setTitleFormatText (String[] inArguments)
	{
		// The current title sequence is the pattern, and the formatted result goes back through
		// setTitle, so what a later call formats depends on what getTitleSequence returns by then.
		CharSequence seq = getTitleSequence();
		CharSequence newSeq =
			StringFormat.withFormat(seq, inArguments);
		setTitle(newSeq);
	}
	public void setTitleFormatText (CharSequence[] inArguments)
	{
		CharSequence seq = getTitleSequence();
		CharSequence newSeq =
			StringFormat.withFormat(seq, inArguments);
		setTitle(newSeq);
	}
	public void setTitleFormatDate (Date inDate)
	{
		// Same flow as the text variants, with DateFormat putting inDate into the title pattern.
		CharSequence seq = getTitleSequence();
		CharSequence newSeq =
			DateFormat.withFormat(seq, inDate);
		setTitle(newSeq);
	}

//#//##
//#//##############################################################################


//#//##############################################################################
//#//##  Background Menus

	protected void onActivate() {}
	protected void onDeactivate() {
		// Stops forwarding from every window registered through forwardQueuedEvents, then drops
		// the list so the next activation starts empty.
		if (mForwardingWindows != null) {
			int count = mForwardingWindows.size();
			for (int n = 0; n < count; ++n) {
				Window w = (Window) mForwardingWindows.elementAt(n);
				w.stopForwardingEvents();
			}
			mForwardingWindows = null;
		}
	}

	//
	//	Focus Methods (override of new View-level methods)
	//

	boolean moveFocus (int inDirection, Rect inRect)
	{
		return moveFocus(inDirection, inRect, null);
	}
	boolean moveFocus (int inDirection, Rect inRect, Container inParent)
	{
		// Delegates to the owning window, which for a Window is itself because the constructor
		// sets mWindow to this.
		return mWindow.moveFocusFrom(getFocusedLeaf(), inDirection, inRect,
									 inParent);
	}
	boolean moveFocusToEdge (int inDirection)
	{
		// Focuses the farthest reachable leaf in inDirection; with nothing focused the search
		// starts from the first focusable child. Inside a ScrollView the search is limited to that
		// view's focus bounds for the side being approached.
		View newFocus = null;
		View focusedView = getFocusedLeaf();
		if (focusedView == null) {
			newFocus = getFirstFocusableChild();
			if (newFocus == null)
				return false;
		}
		ScrollView scrollView = (focusedView != null) ?
				focusedView.getScrollViewAncestor() : null;
		Rect focusRect = null;
		if (scrollView != null) {
			boolean top = false;
			if (inDirection == FOCUS_UPWARD ||
				inDirection == FOCUS_LEFTWARD)
				top = true;
			focusRect = scrollView.getFocusBounds(top);
		}
		boolean b = false;
		// Steps from each found leaf to the next one in the same direction and ends only when
		// leafToFocus finds nothing more.
		for (View currView = focusedView;;) {
			View nextView = leafToFocus(currView, inDirection, focusRect);
			if (nextView == null)
				break;
			newFocus = nextView;
			currView = nextView;
		}
		if (newFocus != null)
			b = moveFocusToLeaf(newFocus, inDirection, focusedView);
		if (focusRect != null)
			RectCache.release(focusRect);
		return b;
	}
	boolean moveFocus (int inDirection)
	{
		return moveFocusAndPlayLimitSound(inDirection, false);
	}
	boolean moveFocusAndPlayLimitSound (int inDirection,
												boolean inPlayLimitSound)
	{
		boolean b = moveFocus(inDirection, false);
		if (!b && inPlayLimitSound)
			playLimitSound();
		return b;
	}
	boolean moveFocus (int inDirection, boolean inOutside)
	{
		View focusedView = getFocusedLeaf();
		if (focusedView == null) {
			View firstChild = getFirstFocusableChild();
			return (firstChild != null) &&
					moveFocusToLeaf(firstChild, inDirection, null);
		}
		// Unless inOutside is set, a focused leaf inside a ScrollView limits the search to the
		// scroll view's focus bounds and to that scroll view's descendants.
		ScrollView scrollView = focusedView.getScrollViewAncestor();
		Rect focusRect = null;
		if (scrollView != null && !inOutside) {
			boolean top = false;
			if (inDirection == FOCUS_UPWARD ||
				inDirection == FOCUS_LEFTWARD)
				top = true;
			focusRect = scrollView.getFocusBounds(top);
		}
		boolean b;
		if (focusRect != null)
			b = moveFocusFrom(focusedView, inDirection, focusRect,
							  scrollView);
		else
			b = moveFocusFrom(focusedView, inDirection, focusRect);
		// When an up or down move fails and there is no leaf either above or below, the move turns
		// sideways: up becomes leftward and down becomes rightward.
		if (!b) {
			switch (inDirection) {
				case FOCUS_UPWARD:
				case FOCUS_DOWNWARD:
					// Nothing above or below: fall back to a sideways move.
					if (leafToFocus(focusedView, FOCUS_DOWNWARD) == null &&
						leafToFocus(focusedView, FOCUS_UPWARD) == null) {
						int newDirection = FOCUS_LEFTWARD;
						if (inDirection == FOCUS_DOWNWARD)
							newDirection = FOCUS_RIGHTWARD;
						return moveFocusFrom(focusedView, newDirection,
											 focusRect);
					}
					break;
			}
		}
		if (focusRect != null)
			RectCache.release(focusRect);
		return b;
	}
	private final boolean moveFocusFrom (View inFocusedView, int inDirection,
												Rect inRect)
	{
		return moveFocusFrom(inFocusedView, inDirection, inRect, null);
	}
	private final boolean moveFocusFrom (View inFocusedView, int inDirection,
												Rect inRect,
												Container inParent)
	{
		View newFocus = null;
		// With nothing focused, inParent must be non-null and supplies its first focusable child
		// as the target.
		if (inFocusedView == null) {
			newFocus = inParent.getFirstFocusableChild();
			if (newFocus == null)
				return false;
		}
		if (newFocus == null)
			newFocus = leafToFocus(inFocusedView, inDirection, inRect);
		// A found leaf is used only if it lies inside inParent when one is given; otherwise a
		// focused Container can still move focus among its own children through
		// advanceFocusFromMoveFocus.
		if ((newFocus != null) &&
			((inParent == null) || inParent.isDescendant(newFocus)))
			return moveFocusToLeaf(newFocus, inDirection, inFocusedView);
		else if (!(inFocusedView instanceof Container) ||
				 (!((Container) inFocusedView).advanceFocusFromMoveFocus(null,
					inDirection)))
			return false;
		return true;
	}
	private final boolean moveFocusToLeaf (View inLeaf, int inDirection,
										   View inFocusedView)
	{
		// A focused Container handles the move first; if it does not, the focused view's parent
		// moves focus toward inLeaf. With nothing focused, the leaf is focused directly. The
		// method always reports success.
		if (inFocusedView != null) {
			if (!(inFocusedView instanceof Container) ||
				(!((Container) inFocusedView).advanceFocusFromMoveFocus(null,
					inDirection))) {
				Container p = inFocusedView.getParentContainer();
				p.advanceFocusFromMoveFocus(inLeaf, inDirection);
			}
		} else
			setFocusedDescendant(inLeaf, inDirection);
		return true;
	}
	private final View leafToFocus (View inFocusedView, int inDirection)
	{
		return leafToFocus(inFocusedView, inDirection, null);
	}
	private final View leafToFocus (View inFocusedView, int inDirection,
											Rect inRect)
	{
		if (inFocusedView != null) {
			// A policy of -1 blocks movement in this direction. A non-zero ID names an explicit
			// target, used only when it is focusable and, if there is a region, fits within it
			// after conversion to its parent's coordinates; otherwise the geometric search below
			// runs.
			int id = inFocusedView.getFocusTraversalPolicy(inDirection);
			if (id == -1)
				return null;
			if (id != 0) {
				View v = getDescendantWithID(id);
				if (v != null) {
					Container p = v.getParentContainer();
					Rect localRect = null;
					if (inRect != null)
						localRect = p.globalToLocal(new Rect(inRect));
					if ((inRect == null) || v.willFocusWithin(localRect))
						if (v.isFocusable())
							return v;
				}
			}
		}
		Vector leaves = new Vector();
		Rect focusRect;
		if (inFocusedView != null) {
			focusRect = new Rect();
			inFocusedView.getFocusRect(focusRect);
		} else
			focusRect = new Rect(32767, 32767, -32767, -32767);
		if (inRect == null)
			inRect = new Rect(-32767, -32767, 32767, 32767);
		// Cuts the region down to the side beyond the focused rectangle; example: moving right
		// from a rect whose right edge is 80 raises the region's left edge to 80. This changes the
		// inRect object the caller passed.
		switch (inDirection) {
			case FOCUS_RIGHTWARD:
				if (inRect.left < focusRect.right)
					inRect.left = focusRect.right;
				break;
			case FOCUS_LEFTWARD:
				if (inRect.right > focusRect.left)
					inRect.right = focusRect.left;
				break;
			case FOCUS_UPWARD:
				if (inRect.bottom > focusRect.top)
					inRect.bottom = focusRect.top;
				break;
			case FOCUS_DOWNWARD:
				if (inRect.top < focusRect.bottom)
					inRect.top = focusRect.bottom;
		}
		getLeavesToFocusFrom(leaves, this, inFocusedView, focusRect,
							 inDirection, inRect);
		RectCache.release(focusRect);
		int c = leaves.size();
		if (c == 0)
			return null;
		// A single candidate is returned directly; two or more are ranked by closestLeafToFocus.
		if (c == 1)
			return (View) leaves.elementAt(0);
		return closestLeafToFocus(leaves, inFocusedView, inDirection);
	}
	private final static boolean getLeavesToFocusFrom (Vector inLeaves,
									Container inParent, View inFocusedView,
									Rect inFocusedRect, int inDirection,
									Rect inRect)
	{
		boolean foundLeaf = false;
		// For sideways moves the region is narrowed to the focused rectangle's vertical band, so
		// only views level with the current focus qualify.
		Rect newRect = inParent.globalToLocal(new Rect(inRect));
		if (inDirection == FOCUS_LEFTWARD ||
			inDirection == FOCUS_RIGHTWARD) {
			if (inFocusedRect.top > inRect.top)
				newRect.top = inParent.globalToLocalV(inFocusedRect.top);
			if (inFocusedRect.bottom < inRect.bottom)
				newRect.bottom = inParent.globalToLocalV(inFocusedRect.bottom);
		}
		Rect originalRect = RectCache.make(newRect);
		// Recurses into containers; a container that yields leaves, or that has focusable children
		// of its own, is never a candidate itself. A leaf qualifies if it fits the region or
		// overlaps both the focused rect and the region, and does not enclose the focused rect
		// along the movement axis.
		for (View currView = inParent.getFirstFocusableChild();
				currView != null;
				currView = inParent.getNextFocusableChild(currView)) {
			if (currView != inFocusedView) {
				if (currView instanceof Container) {
					if (getLeavesToFocusFrom(inLeaves,
								(Container) currView, inFocusedView,
								inFocusedRect, inDirection, inRect)) {
						foundLeaf = true;
						continue;
					}
					if (((Container) currView).getFirstFocusableChild() !=
					null)
						continue;
				}
				if ((currView.willFocusWithin(newRect) ||
					 isOverlappingFocusView(inFocusedRect, inRect, currView)) &&
					 !leafContains(currView, inFocusedRect, inDirection)) {
					inLeaves.add(currView);
					foundLeaf = true;
				}
				// newRect is reset after each tested leaf, so every sibling is tested against the
				// same region.
				newRect.setTo(originalRect);
			}
		}
		RectCache.release(originalRect);
		return foundLeaf;
	}
	private final static boolean leafContains(View inLeaf, Rect inFocusedRect,
			int direction)
	{
		boolean result = false;
		// True when the leaf strictly encloses the focused rect along the movement axis; for left
		// or right moves, leaf left < focused left and leaf right > focused right. Such views are
		// excluded as targets.
		Rect focusedRect = inLeaf.localToGlobal(inLeaf.getBounds());
		switch (direction) {
			case FOCUS_RIGHTWARD:
			case FOCUS_LEFTWARD:
				result = (focusedRect.left < inFocusedRect.left) &&
						 (focusedRect.right > inFocusedRect.right);
				break;
			case FOCUS_UPWARD:
			case FOCUS_DOWNWARD:
				result = (focusedRect.top < inFocusedRect.top) &&
						 (focusedRect.bottom > inFocusedRect.bottom);
		}
		return result;
	}
	private final static boolean isOverlappingFocusView (Rect inFocusedRect,
									Rect inRect, View inCheckView)
	{
		Rect focusView = RectCache.uninitialized();
		inCheckView.getFocusRect(focusView);
		boolean foundOne = false;
		if ((focusView.intersects(inFocusedRect)) &&
			(focusView.intersects(inRect)))
			foundOne = true;
		RectCache.release(focusView);
		return foundOne;
	}

	/**
	 *  Picks the leaf nearest in the given direction, then prefers leaves
	 *  overlapping it that lie closer to the focused view's side.
	 */
	private final static View closestLeafToFocus (Vector inLeaves,
								View inFocusedView, int inDirection)
	{
		View foundView = null;
		int currToSide = 32767;
		int currToEdge = 32767;
		Rect focusRect;
		if (inFocusedView != null) {
			focusRect = new Rect();
			inFocusedView.getFocusRect(focusRect);
		} else
			focusRect = new Rect(32767, 32767, -32767, -32767);
		int c = inLeaves.size();
		// First pass chooses the smallest edge distance. Up and down measure the gap between
		// facing edges, left and right compare horizontal centers. Example: moving down from a
		// bottom of 50, leaves with tops 60 and 90 score 10 and 40, so the first wins; on a tie
		// the earlier leaf stays.
		for (int n = 0; n < c; ++n) {
			View v = (View) inLeaves.elementAt(n);
			int dist;
			switch (inDirection) {
				case FOCUS_UPWARD:
					dist = focusRect.top - v.getGlobalBottom();
					break;
				case FOCUS_DOWNWARD:
					dist = v.getGlobalTop() - focusRect.bottom;
					break;
				case FOCUS_RIGHTWARD:
					dist = v.getGlobalCenterH() - ((focusRect.left + focusRect.right) / 2);
					break;
				default:
					dist = (focusRect.left + focusRect.right) / 2 - v.getGlobalCenterH();
			}
			if (dist < currToEdge) {
				currToEdge = dist;
				foundView = v;
			}
		}
		// Measures the winner's offset across the movement axis: its left edge for vertical moves,
		// its top edge for horizontal ones. For a frame button in a DialogWindow, focusRect.left
		// is first set to 32767, which makes that offset large. inFocusedView must be non-null
		// here.
		switch (inDirection) {
			case FOCUS_UPWARD:
			case FOCUS_DOWNWARD:
				Window w = inFocusedView.mWindow;
				if ((w instanceof DialogWindow) &&
					((DialogWindow) w).isFrameButton(foundView))
					focusRect.left = 32767;
				currToSide =
					Math.abs(foundView.getGlobalLeft() - focusRect.left);
				if (inDirection == FOCUS_UPWARD)
					currToEdge = focusRect.top - foundView.getGlobalBottom();
				else
					currToEdge = foundView.getGlobalTop() - focusRect.bottom;
				break;
		default:
			currToSide =
				Math.abs(foundView.getGlobalTop() - focusRect.top);
			if (inDirection == FOCUS_LEFTWARD)
				currToEdge =
					(focusRect.left + focusRect.right) / 2 - foundView.getGlobalCenterH();
			else
				currToEdge =
					foundView.getGlobalCenterH() - (focusRect.left + focusRect.right) / 2;
		}
		View topView = foundView;
		// Second pass looks only at leaves in the same row as the winner (vertical moves) or the
		// same column (horizontal moves). Example: with the focused left at 10 and the winner's
		// left at 100, a same-row leaf at left 20 has offset 10 < 90 and takes over.
		for (int n = 0; n < c; ++n) {
			View v = (View) inLeaves.elementAt(n);
			if (v == foundView)
				continue;
			int side = 0;
			switch (inDirection) {
				case FOCUS_UPWARD:
				case FOCUS_DOWNWARD:
					if (v.getGlobalTop() < foundView.getGlobalBottom() &&
					v.getGlobalBottom() > foundView.getGlobalTop())
						side = Math.abs(v.getGlobalLeft() - focusRect.left);
					else
						continue;
				break;
				default:
					if (v.getGlobalLeft() < foundView.getGlobalRight() &&
					v.getGlobalRight() > foundView.getGlobalLeft())
						side = Math.abs(v.getGlobalTop() - focusRect.top);
					else
						continue;
			}
			if (side <= currToSide) {
				int edge = 0;
				switch (inDirection) {
					case FOCUS_UPWARD:
						edge = focusRect.top - v.getGlobalBottom();
						break;
					case FOCUS_DOWNWARD:
						edge = v.getGlobalTop() - focusRect.bottom;
						break;
					case FOCUS_RIGHTWARD:
						edge = v.getGlobalCenterH() - (focusRect.left + focusRect.right) / 2;
						break;
					default:
						edge = (focusRect.left + focusRect.right) / 2 - v.getGlobalCenterH();
				}
				if ((side < currToSide) || (edge < currToEdge)) {
					topView = v;
					currToSide = side;
					currToEdge = edge;
				}
			}
		}
		RectCache.release(focusRect);
		return topView;
	}

//#//##
//#//##############################################################################


//#//##############################################################################
//#//##  Background Menu Forwarding

	private final void addForwardingWindow (Window inMenu)
	{
		// Created on first use; entries are added in the order the windows forwarded.
		if (mForwardingWindows == null)
			mForwardingWindows = new Vector();
		mForwardingWindows.addElement(inMenu);
	}

//#//##
//#//##############################################################################



//#//##############################################################################
//#//##  Construction

	/**
	 *  Creates a Window and attaches it to the WindowManager.  By default
	 *  a Window drops orphaned events.
	 */
	public Window ()
	{
		this(false);
	}
	public Window (Rect inFrame)
	{
		this(false, inFrame.left, inFrame.top, inFrame.right, inFrame.bottom);
	}
	Window (boolean inAppearAsUI)
	{
		// The default frame covers the full Screen width and height.
		this(inAppearAsUI, 0, 0, Screen.getWidth(), Screen.getHeight());
	}
	public Window (boolean inAppearAsUI, Rect inFrame)
	{
		this(inAppearAsUI, inFrame.left, inFrame.top, inFrame.right, inFrame.bottom);
	}
	public Window (int left, int top, int right, int bottom)
	{
		this(false, left, top, right, bottom);
	}
	public Window (boolean inAppearAsUI, int left, int top, int right, int bottom)
	{
		super(left, top, right, bottom);

		mBusyPaintCount = 0;

		// A Window is its own mWindow; moveFocus relies on this to delegate to itself.
		mWindow = this;
		// Every window starts out dropping orphaned UI events; dropOrphanedEvents(false) turns
		// this off.
		mWindowState |= STATE_DROP_ORPHANED_EVENTS;
		// Registration happens after the fields above are set up.
		WindowManager.attach(this, inAppearAsUI);
	}

//#//##
//#//##############################################################################
}
