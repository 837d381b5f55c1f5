package danger.ui;

import danger.app.Application;
import danger.app.Dispatcher;
import danger.app.EventType;
import danger.app.SystemEventIds;
import danger.system.SysApp;
import danger.system.SystemTimer;
import danger.util.DEBUG;

public final class WindowManager
{
	public static final boolean NEW = false;

	private static SystemTimer mPaintTimer = new SystemTimer();
	private static Dispatcher mTitleDispatcher;
	private static TitleListener mTitleListener;
	private static Shadow mWindowList;
	private static Shadow mSystemList;
	private static Shadow mTitle;
	private static Application mActiveApp;
	static Application SYSAPP;
	private static Pen sProtoPen;

	private static Shadow mPainting;
	private static boolean mCancelPaint;

	private static Window sLastActiveWindow;
	private static Window sLastActiveScreenWindow;

	static final int PAINT_TIMEOUT = 2000;
	static final int MAX_NUM_BUSY_PAINTS = 8;

	//
	// Make a window part of the system.
	//

	static final void attach(Window w, boolean is_system)
	{
		// A new window's shadow only links to itself, so the window stays off screen until show
		// links it in.
		synchronized (mWindowList)
		{
			Window oldActiveWindow = getActiveWindow();
			Window oldActiveScreenWindow = getActiveScreenWindow();

			// just in case a window gets added before a pen
			if (sProtoPen == null)
				sProtoPen = Screen.sRoot.createPen(0, 0);

			if (w.mShadow == null)
			{
				// A window created outside any app belongs to the system app.
				Application a = Application.getCurrentApp();
				if (a == null)
					a = SYSAPP;

				Shadow s = new Shadow();
				Shadow wlist = a.getShadow();

				if ((wlist.flags & 0x80) != 0)		// app is unloading
					throw new danger.ui.UIException("APP IS UNLOADING");

				s.app = a;
				s.handler = a;
				s.window = w;

				w.mShadow = s;

				// Temporarily, we set dLeft etc. to invalid values (i.e.
				// swapped top and left).  By storing dLeft in the same range
				// as mLeft etc. we save having to convert between the
				// coord systems multiple times during the maintenance of
				// the dirty rectangle.
				s.dLeft = 1000;
				// These values form an empty dirty rect. Any real rect replaces them through the
				// min/max updates: invalidating (10,20,50,60) on a fresh shadow gives exactly
				// (10,20,50,60). Coordinates of 1000 or more never lower dLeft or dTop.
				s.dTop = 1000;
				s.dBottom = 0;
				s.dRight = 0;

				// make the shadow a single element cyclic list. This way
				// none of the shadow manipulations have to check for adding
				// it as a new shadow in the middle of the list and will
				// also never let it get attached by accident.

				s.above = s;
				s.below = s;

				if (is_system)
				{
					System.err.println("SYSTEM WINDOW: " + w);
					makeSystem(w);
				}
			}

			checkNewActiveWindow(oldActiveWindow,  oldActiveScreenWindow);
		}
	}

	static final void makeSystem(Window w)
	{
		synchronized (mWindowList)
		{
			w.mShadow.app = mSystemList.app;
		}
	}

	//
	// Make an application part of the system.
	//

	public static final void attach(Application a)
	{
		if (a == null)
			return;

		synchronized (mWindowList)
		{
			Window oldActiveWindow = getActiveWindow();
			Window oldActiveScreenWindow = getActiveScreenWindow();

			Shadow s = a.getShadow();
			// A null app marks a shadow that is not yet linked, so attaching twice does nothing. A
			// new app goes to the very back of the Z order.
			if (s.app == null)
			{
				s.app = a;
				s.handler = a;
				s.above = mWindowList.above;
				s.below = mWindowList;
				mWindowList.above.below = s;
				mWindowList.above = s;
			}

			checkNewActiveWindow(oldActiveWindow,  oldActiveScreenWindow);
		}
	}

	//
	// Invalidate a rect in a window and in the windows above it,
	// skipping windows of unresponsive applications.
	//

	static final void invalidate(Window w, int left, int top, int right, int bottom)
	{
		synchronized (mWindowList)
		{
			try
			{
				// If the window is part of an unresponsive application,
				// don't allow invalidations.

				if (windowIsUnresponsive(w))
					return;

				// Propagate invalidate down ENTIRE Z order FROM w.

				Shadow ws = w.mShadow;
				Shadow s = ws;

				if (s.above == s)
					return;

				// The walk moves toward the front and stops at the first shadow without a window,
				// which is the next app's own shadow or the list head. So it covers w's own group,
				// plus whatever lies past a skipped SPECIAL shadow.
				while (s.window != null)
				{
					// An invalidation that reaches a window in front of w while that window is
					// painting cancels the paint. paintNext then restarts from the back, so w is
					// painted before the windows covering it.
					if (s == mPainting && s != ws)
						mCancelPaint = true;

					if (left < s.dLeft)
						s.dLeft = left;
					if (right > s.dRight)
						s.dRight = right;
					if (top < s.dTop)
						s.dTop = top;
					if (bottom > s.dBottom)
						s.dBottom = bottom;

					s.flags |= Shadow.DIRTY;
					s = s.above;

					// The SPECIAL shadow has no window and would end the walk. Stepping over it
					// lets an invalidation carry on into the system group, which show(Application)
					// places directly in front of the active app.
					if ((s.flags & Shadow.SPECIAL) != 0)
						s = s.above;	// Skip title bar

					// Skip any unresponsive windows.

					while (s.window != null && windowIsUnresponsive(s.window))
						s = s.above;
				}
			}

			catch (NullPointerException ex)
			{
				System.err.println("@@@ Invalidate Puked: " + ex);
				ex.printStackTrace();
			}

			// If the current active window is painting, it should have a
			// timeout associated with it; perhaps it's taking too long.

			if (mPainting == null)
			{
				paintNext(null);
			}
			else
			{
				if (mPaintTimer.hasExpired())
				{
					// If we are here, mPainting is not null.

					mPainting.window.mBusyPaintCount++;

					String wedgedName =
						(mPainting == mTitle) ?
						"TitleBar" :
						debugGetLabel(mPainting.window);

					System.err.println("### Paint Preempting " + wedgedName + " " +
							mPainting.window.mBusyPaintCount + " ###");

					// A window that overruns the timer MAX_NUM_BUSY_PAINTS times in a row is
					// marked unresponsive. endPaint resets the count, so only consecutive overruns
					// add up.
					if (mPainting.window.mBusyPaintCount >= MAX_NUM_BUSY_PAINTS)
					{
						if (mPainting == mTitle)
						{
							System.err.println("### 'Title Bar' is now unresponsive. ###");

							mTitle.handler.cancelEvents(0xFFFFFFE0, 0);
							markTitleBarUnresponsive(true);
						}
						else
						{
							System.err.println("### '" + debugGetLabel(mPainting.app) +
									"' is now unresponsive. ###");

							mPainting.app.cancelEvents(0xFFFFFFE0, 0);
							markAppUnresponsive(mPainting.app, true);
						}
						// Setting mCancelPaint and then clearing mPainting makes paintNext(null)
						// pass its mPainting == last check and start a fresh scan.
						mCancelPaint = true;
						mPainting = null;
						paintNext(null);
					}
					else
					{
						// The overrunning window is skipped for now but keeps DIRTY unless its app
						// is marked unresponsive.
						paintNext(mPainting);
					}
				}
			}
		}
	}

	//
	// Invalidate the active window (not the title).
	//

	private static final void invalidate(int left, int top, int right, int bottom)
	{
		// Find the topmost fullscreen window.

		Shadow s = mWindowList.below;
		// The private invalidate applies to the frontmost fullscreen window. It does nothing when
		// no shadow is FULLSCRN.
		while (((s.flags & Shadow.FULLSCRN) == 0))
		{
			if (s == mWindowList)
				return;

			s = s.below;
		}

		invalidate(s.window, left, top, right, bottom);
	}

	//
	// Remove an application from the system
	//

	public static final void detach(Application a)
	{
		if (a == null)
			return;

		synchronized (mWindowList)
		{
			Window oldActiveWindow = getActiveWindow();
			Window oldActiveScreenWindow = getActiveScreenWindow();

			Shadow wlist = a.getShadow();
			// This flag makes attach(Window) throw for this app while its windows are being torn
			// down.
			wlist.flags |= 0x80;		// app is unloading

			for (;;)
			{
				// keep hiding the application's windows (except the title bar)
				// until none is left.

				Shadow s = mWindowList.above;
				boolean done = true;

				// The scan restarts from the front after every hide, because hide relinks the list
				// under the loop. The title bar is left in place and moved by shuffleTitle
				// instead.
				for (; s != mWindowList; s = s.above)
				{
					if (s.app == a && s.window != null && s != mTitle)
					{
						hide(s.window);
						done = false;
						break;
					}
				}
				if (done)
					break;
			}
	
			// remove the shadow object from the window list
	
			wlist.above.below = wlist.below;
			// The app's own shadow is unlinked only after all its windows are gone.
			wlist.below.above = wlist.above;

			// make sure that no references are still around

			if (mActiveApp == a)
				mActiveApp = null;
			if (mTitle.app == a)
				mTitle.app = null;

			checkNewActiveWindow(oldActiveWindow,  oldActiveScreenWindow);
		}
	}
	
	//
	// Unlink a window from the window list.
	//

	static final void hide(Window w)
	{
		Shadow s = w.mShadow;
		Shadow wlist = w.mShadow.app.getShadow();

		synchronized (mWindowList)
		{
			// A shadow that points to itself is not in the list. This is the state attach leaves
			// it in, so a window that was never shown is ignored here.
			if (s.above == s)
				return;							// already hidden

			Window oldActiveWindow = getActiveWindow();
			Window oldActiveScreenWindow = getActiveScreenWindow();

			s.below.above = s.above;
			s.above.below = s.below;
			s.above = s;
			s.below = s;

			Shadow insert = mWindowList;
	
			// After the window is removed, the title goes to the frontmost titled shadow,
			// searching no further back than this app's own shadow.
			while (insert.below != wlist && (insert.flags & Shadow.TITLED) == 0)
				insert = insert.below;
	
			shuffleTitle(s.app, insert);

			// if the title bar is being shown detach it from the
			// permanent sys app too.

			if (mTitle.app == mSystemList.app &&		// sys titled
					s.app == mSystemList.app &&			// 'detached' shadow belongs
														// to current persistent sys app
					(s.flags & Shadow.TITLED) != 0)		// and is indeed titled
			{
				detachTitleFromSysApp();
			}

			// might need to invalidate a part of the screen

			if (s.app == mActiveApp || s.app == mSystemList.app)
				invalidate(w.mLeft, w.mTop, w.mLeft + w.mWidth, w.mTop + w.mHeight);

			checkNewActiveWindow(oldActiveWindow,  oldActiveScreenWindow);
		}	
	}

	//
	// Insert a window above all windows in its application.
	// w is assumed to be fullscreen w/in an application (always at the top
	// of its app's list).
	//

	static final void show(Window w)
	{
		if (w.mShadow == null)
			attach(w,false);
	
		Shadow s = w.mShadow;
		Application app = s.app;
		Shadow insert = app.getShadow();

		synchronized (mWindowList)
		{
			Window oldActiveWindow = getActiveWindow();
			Window oldActiveScreenWindow = getActiveScreenWindow();

			// The app's own shadow sits at the back of its group, so walking toward the front past
			// the group's windows gives the insertion point for the group's top.
			while (insert.app == app)
				insert = insert.above;
	
			// The window is already at the top of its group, so the list is not relinked and no
			// invalidation is sent.
			if (s != insert.below)				// not already shown
			{
				if (s.above != s)				// attached (but not shown)
				{
					s.below.above = s.above;
					s.above.below = s.below;
				}
				s.above = insert;
				s.below = insert.below;
				insert.below.above = s;
				insert.below = s;

				shuffleTitle(app, s);
				invalidate(w, w.mLeft, w.mTop, w.mLeft + w.mWidth, w.mTop + w.mHeight);
			}

			checkNewActiveWindow(oldActiveWindow,  oldActiveScreenWindow);
		}
	}

	//
	// Set a windows size.
	//

	static final void setSize(Window w, int width, int height)
	{
		// Clear old window, set new one to screen.

		synchronized (mWindowList)
		{
			int oldWidth = w.mWidth;
			int oldHeight = w.mHeight;

			if (!w.isVisible())
			{
				w.mWidth = width;
				w.mHeight = height;
				w.onSizeChanged(oldWidth, oldHeight);
			}
			else
			// Invalidate a window moving over the fullscreen
			// window.
			{
				Rect r = w.getFrame();
	
				w.mWidth = width;
				w.mHeight = height;
				w.onSizeChanged(oldWidth, oldHeight);

				// Only the active app and the system app are on screen, so other apps' moves and
				// resizes invalidate nothing. The union covers both where the window was and where
				// it is now.
				Application app = w.mShadow.app;
				if (app == mActiveApp || app == mSystemList.app)
				{
					Rect r2 = w.getFrame();
					r.union(r2);
					// Rects from getFrame go back to RectCache once used, and r2 goes back before
					// r.
					RectCache.release(r2);
					invalidate(r.left, r.top, r.right, r.bottom);
				}
				RectCache.release(r);
			}
		}
	}

	//
	// Set a windows position (top left corner).
	//

	static final void setPosition(Window w, int x, int y)
	{
		synchronized (mWindowList)
		{
			Rect r = w.getFrame();
	
			int oldX = w.mLeft;
			int oldY = w.mTop;

			w.mLeft = x;
			w.mTop = y;
			w.onPositionChanged(oldX, oldY);
			
			Application app = w.mShadow.app;
			if (app == mActiveApp || app == mSystemList.app)
			{
				Rect r2 = w.getFrame();
				r.union(r2);
				RectCache.release(r2);
				invalidate(r.left, r.top, r.right, r.bottom);
			}
			RectCache.release(r);
		}
	}

	//
	// Special version of shuffleTitle for detaching from the top window
	// system application. This will be called when we hide either the
	// top system window itself, OR all other system windows above it
	// have by themselves also been hidden.
	//

	private static final void detachTitleFromSysApp()
	{
		synchronized (mWindowList)
		{
			// Find the next titled window below (i.e. UNDER) the current system app.

			Shadow s = mSystemList;
			boolean found = false;

			// If no titled shadow is found, the title is unlinked entirely and its links are
			// nulled. doShuffleTitle relies on those nulls to fail and skip relinking.
			while (s.below != mSystemList)
			{
				if ((s.flags & Shadow.TITLED) != 0)
				{
					found = true;
					break;
				}
				s = s.below;
			}

			if (!found)
			{
				DEBUG.p("### WM.DetachTitleFromSysApp() - shadow for top app not found!");

				mTitle.app = null;
				mTitle.above.below = mTitle.below;
				mTitle.below.above = mTitle.above;
				mTitle.below = null;
				mTitle.above = null;
			}
			else
			{
				doShuffleTitle(s.app, s);
			}
		}
	}

	//
	// Move title bar to new shadow. This is called when we attach or detach a
	// window to an application or when we mark windows as titled or not titled.
	//

	private static final void shuffleTitle(Application app, Shadow s)
	{
		// If the title doesn't currently belong to us, don't shuffle it to us!
		if (mActiveApp != app && mSystemList.app != app)
			return;

		// A non-system app may not take the title while a system window other than the title
		// itself is titled. This keeps the title from jumping as background apps rearrange their
		// windows.
		if (app != mSystemList.app)
		{
			// Only allow new applications to move the title bar if the titled
			// window belongs to a system application. If we just let server
			// applications move the title around, you would see it jump around
			// as their windows moved around.

			try
			{
				Shadow s1 = mSystemList;
				boolean found = false;
	
				while (s1.app == mSystemList.app)
				{
					if ((s1.flags & Shadow.TITLED) != 0 && s1 != mTitle)
					{
						found = true;
						break;
					}
					s1 = s1.above;
				}
	
				// If we're here no titled window could be found above this windows.
				// Therefore we only leave if we could find such a window. The logic
				// is correct although it looks strange at first.

				if (found)
					return;
			}
			catch (Exception e)
			{
				// Ignore exceptions and let execution continue.
			}
		}

		// Only move the title bar if the current shadow is indeed titled, ie.
		// if indeed we need to move the title bar.

		if ((s.flags & Shadow.TITLED) == 0)
			return;

		doShuffleTitle(app, s);
	}

	private static final void doShuffleTitle(Application app, Shadow s)
	{
		try
		{
			// mTitle.app is set even when the relink below fails on a detached title.
			mTitle.app = app;
		
			// remove the old position
		
			mTitle.above.below = mTitle.below;
			mTitle.below.above = mTitle.above;
		
			// insert above shadow
		
			mTitle.below = s.below;
			mTitle.above = s;
			s.below.above = mTitle;
			s.below = mTitle;
		}
		catch (NullPointerException ex)
		{
			// We fail in the case of 'above' or 'below' being null, which
			// is the case once the title has been detached.
			return;
		}
		try {
			// If s holds no ScreenWindow, the cast throws and the title text and icon stay
			// unchanged.
			ScreenWindow swin = (ScreenWindow)s.window;
			
			TitleBar.getInstance().setTitle(swin.getmTitle(), swin.getTitleFont());
			TitleBar.getInstance().setIcon(swin.getIcon());
			TitleBar.getInstance().setSubTitle(swin.getmSubTitle(), swin.getSubTitleFont());
		}
		catch (Exception e)
		{}

		// Make sure (potentially) fullscreen windows don't have left over
		// dirty rects.

		Window w = mTitle.window;
		invalidate(w, w.mLeft, w.mTop, w.mLeft + w.mWidth, w.mTop + w.mHeight);
	}

	//
	// Returns a pen clipped to the dirty rect, or null if the window
	// shouldn't paint now.
	//

	static final Pen startPaint(Window w, Pen pen)
	{
		Shadow ws = w.mShadow;

		// If we are currently in the process of doing a screen on animation,
		// we can't draw anything since off2On accesses the shadows in a stale state.
		// For safety, we should do this test BEFORE entering the sync block.
		// We could get into a deadlock if the animation was waiting for the
		// same window to be in the middle of startPaint.

		sO2OThread.waitForO2O();

		// sync in case of an 'invalidate()' intervening before we're able to painting.

		synchronized (mWindowList)
		{
			// Is the window not the window we're expecting to paint?

			if (ws != mPainting)
				return null;

			// Has this paint been cancelled?

			if (mCancelPaint)
			{
				// Get next window in the Z order to paint.
				paintNext(w.mShadow);
				// Moving to the next window here keeps the chain going even though this window
				// will not paint.
				return null;
			}

			if (pen == null)
			{
				pen = Screen.sRoot.createPen(w.mLeft, w.mTop);
			}
			else
			{
				// this is a way faster way to create pens relative to the root window
				// by copying a prototype root window pen.

				pen.copy(sProtoPen);
				pen.offset(w.mLeft, w.mTop);
			}

			pen.setClipGlobal(ws.dLeft, ws.dTop, ws.dRight, ws.dBottom);
			pen.setClipGlobal(w.mLeft, w.mTop, w.mLeft + w.mWidth, w.mTop + w.mHeight);
	
			// Reset dirty bounding rect, since we are about to paint them.
			// Also clear the dirty flag.

			ws.dLeft = 1000;	// Swap top and left!
			// The dirty rect is reset before the empty-clip check, so a window whose clip turns
			// out empty is not queued to paint the same area again.
			ws.dTop = 1000;
			ws.dBottom = 0;
			ws.dRight = 0;
			ws.flags &= ~Shadow.DIRTY;		// No longer DIRTY.

			// Calling setClipGlobal maybe have erased the pen or at most set it to NULL
			// because our clip rects where no visible in this context.

			if (pen.isClipEmpty())
			{
				// Skip window, pen has no visible backing pixels.
				paintNext(w.mShadow);
				return null;
			}
			else
			{
				// This window is good to paint!
				return pen;
			}
		}
	}

	//
	//
	//

	static final void endPaint(Window w)
	{
		synchronized (mWindowList)
		{
			// Get next window in the Z order to paint.
	
			if (w.mShadow == mPainting)
				paintNext(w.mShadow);
			
			// The busy count is cleared even when w was no longer the window being painted.
			w.mBusyPaintCount = 0;
		}
	}

	//
	// Bring an application's window group to the front.
	//

	public static final void show(Application app)
	{
		if (app == null)
			return;

		// The system group is never moved; every other app is placed directly behind it, so system
		// windows always stay in front.
		if (app == mSystemList.app)
			return;

		synchronized (mWindowList)
		{
			Window oldActiveWindow = getActiveWindow();
			Window oldActiveScreenWindow = getActiveScreenWindow();

			mActiveApp = app;

			// find extents of application group

			Shadow top;
			Shadow bottom = app.getShadow();

			for (top = bottom; top.above.app == app; top = top.above)
				;

			// extract it

			top.above.below = bottom.below;
			// The whole group, from its app shadow up to its top window, is spliced out as one
			// block and reinserted intact.
			bottom.below.above = top.above;

			// insert it right next to the system application group

			Shadow insert = mSystemList;

			top.above = insert;
			bottom.below = insert.below;
			insert.below.above = bottom;
			insert.below = top;

			// add the title bar if needed

			while (insert.below != bottom && (insert.flags & Shadow.TITLED) == 0)
				insert = insert.below;

			shuffleTitle(app, insert);

			checkNewActiveWindow(oldActiveWindow,  oldActiveScreenWindow);
		}
	
	}

	//
	//
	//

	static final void setTitled(Window w, boolean is_titled)
	{
		synchronized (mWindowList)
		{
			Shadow s = w.mShadow;

			// Only the flag changes here. The title moves on the next show, hide or shuffle.
			if (is_titled)
				s.flags |= Shadow.TITLED;
			else
				s.flags &= ~Shadow.TITLED;
		}
	}

	//
	//
	//

	static final void setFullScreen(Window w, boolean is_fullscreen)
	{
		synchronized (mWindowList)
		{
			Shadow s = w.mShadow;
	
			if (is_fullscreen)
				s.flags |= Shadow.FULLSCRN;
			else
				s.flags &= ~Shadow.FULLSCRN;
		}
	}

	//
	//
	//

	static final Window getActiveWindow()
	{
		try 
		{
			// Before boot, mWindowList is null and synchronizing on it throws, so this returns
			// null.
			synchronized (mWindowList)
			{
				Shadow s = mWindowList.below;
	
				// The title and app shadows are skipped when they have no window. The frontmost
				// shadow with a window is the active one.
				while (s.window == null && s != mWindowList)
					s = s.below;
	
				return s.window;
			}
		}
		catch(Throwable t)
		{
		}
		
		return null;
	}
	
	//
	//
	//

	public static final boolean isWindowActive(Window inWindow)
	{
		return getActiveWindow() == inWindow;
	}

	//
	//
	//

	public static final String getActiveScreenWindowTitle()
	{
		ScreenWindow w = (ScreenWindow)getActiveScreenWindow();
		if (w != null)
			return w.getTitle();
		else
			return "";
	}

	//
	//
	//
	
	public static final CharSequence getActiveScreenWindowTitleSequence()
	{
		ScreenWindow w = (ScreenWindow)getActiveScreenWindow();
		if (w != null)
			return w.getTitleSequence();
		else
			return "";
	}	

	//
	//
	//

	public static final String getActiveScreenWindowName()
	{
		Window w = getActiveScreenWindow();
		return debugGetLabel(w);
	}

	public static final String getActiveWindowName()
	{
		Window w = getActiveWindow();
		return debugGetLabel(w);
	}

	//
	//
	//

	public static final Application getActiveScreenWindowApp()
	{
		Window w = getActiveScreenWindow();

		if (w != null)
			return w.privateGetApp();
		else
			return null;
	}

	//
	//
	//

	static final Window getActiveScreenWindow()
	{
		synchronized (mWindowList)
		{
			Window theWindow = null;
			Shadow s = mWindowList.below;

			while (s != mWindowList)
			{
				if (s.window != null && s.window instanceof ScreenWindow)
				{
					theWindow = s.window;
					break;
				}
	
				s = s.below;
			}

			return theWindow;
		}
	}

	//
	//
	//

	public static final boolean isScreenWindowActive(ScreenWindow w)
	{
		return getActiveScreenWindow() == w;
	}

	//
	// Returns whether the active screen window belongs to the given app.
	//

	public static final boolean isApplicationActive(Application app)
	{
		try
		{
			return getActiveScreenWindow().mShadow.app == app;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	//
	// one time installation of the title bar window.
	//

	public static final void installTitleWindow(Window w)
	{
		if (mTitle != null)
			return;

		mTitle = w.mShadow;
		// The title shadow's flags are replaced outright, so it ends up with FULLSCRN alone.
		mTitle.flags = Shadow.FULLSCRN;

		// allow event handlers to be created as well

		mTitleDispatcher = new Dispatcher();
		// The title bar gets its own dispatcher thread, so its events are handled apart from any
		// app.
		new Thread(mTitleDispatcher, "Title Painter").start();

		mTitleListener = new TitleListener(mTitleDispatcher);
		mTitle.handler = mTitleListener;
	}

	//
	// one time installation of the system application
	//

	public static final void installSystemApp(Application app)
	{
		synchronized (mWindowList)
		{
			// This works only once, after boot has made mSystemList equal the list head. The
			// system shadow is moved to the very front and flagged SPECIAL.
			if (mSystemList == mWindowList)
			{
				mSystemList = app.getShadow();

				// put the new system guy in front

				mSystemList.above.below = mSystemList.below;
				mSystemList.below.above = mSystemList.above;
				mSystemList.above = mWindowList;
				mSystemList.below = mWindowList.below;
				mWindowList.below.above = mSystemList;
				mWindowList.below = mSystemList;
				mSystemList.flags = Shadow.SPECIAL;
				SYSAPP = app;
			}
		}
	}

	//
	//search the list for the first occurring window for an application
	//

	public static final Window getFrontWindow(Application app)
	{

		Shadow s = app.getShadow();

		// The app's own shadow is at the back of its group, so the topmost window is reached by
		// walking toward the front. An app with no windows stays on its own shadow and gets null.
		while (s.above.app == app)
			s = s.above;

		if(s.window == null) return null;

		// If we were to allow the title to be returned, it is almost certain that it would match and we
		// would return the title even though we are looking for a particular application's window.

		if(s == mTitle) return null;

		return s.window;
	}

	//
	//
	//

	public static final boolean sysAppWindowIsFrontWindow()
	{
		return getFrontWindow(SYSAPP) != null;
	}

	//
	//
	//

	public static final ScreenWindow getFrontScreenWindow(Application app)
	{
		Shadow s = app.getShadow();

		while (s.above.app == app)
			s = s.above;

		// If we were to allow the title to be returned, it is almost certain that it would match and we
		// would return the title even though we are looking for a particular application's window.

		if(s.window == null) return null;
	
		if(s == mTitle) return null;

		// The search then walks back through the group for the first ScreenWindow. It may end on
		// the app shadow, which yields null.
		while (!(s.window instanceof ScreenWindow) && s.below.app == app)
			s = s.below;

		if(s.window instanceof ScreenWindow)
			return (ScreenWindow)s.window;
		else
			return null;
	}

	//
	// public static final void that boots the core of a windows
	//

	static final void boot()
	{
		System.err.println("WM:Boot()");
		
		// start by creating the master list (with pointers to itself)

		mWindowList = new Shadow();
		mWindowList.above = mWindowList;
		mWindowList.below = mWindowList;
		mSystemList = mWindowList;
	}

	/**
	 * w and sw are the active window and active screen window captured before the caller changed
	 * the list. Deactivate goes to the previous window first, then activate to the new one.
	 */
	private static final void checkNewActiveWindow(Window w, Window sw)
	{
		// Send activate events in case active window has changed.

		Window activeWindow = getActiveWindow();
		Window activeScreenWindow = getActiveScreenWindow();

		if (activeWindow != null && w != activeWindow)
		{
			// sLastActiveWindow is null until the first activation, so no deactivate is sent on
			// the first change.
			if (sLastActiveWindow != null)
				sLastActiveWindow.sendEvent(EventType.EVENT_WINDOW_DEACTIVATED);		// window will deactivate

			sLastActiveWindow = activeWindow;
			activeWindow.sendEvent(EventType.EVENT_WINDOW_ACTIVATED);				// window activated
			SysApp.activeWindowChanged();
		}

		if (activeScreenWindow != null && sw != activeScreenWindow)
		{
			if (sLastActiveScreenWindow != null)
				sLastActiveScreenWindow.sendEvent(EventType.EVENT_SCREEN_WINDOW_DEACTIVATED);	// screen window will deactivate

			sLastActiveScreenWindow = activeScreenWindow;
			activeScreenWindow.sendEvent(EventType.EVENT_SCREEN_WINDOW_ACTIVATED);			// screen window activated
			SysApp.activeWindowChanged();
		}
	}

	//
	//
	//

	private static final void debugPrint(String s, int formatLength)
	{
		int len = s.length();

		// A negative width pads on the right (left-aligned) and a positive one pads on the left.
		// For example, ("ab", -5) prints "ab   ". Strings at least as long as the width print
		// unpadded.
		if (len >= Math.abs(formatLength))
		{
			System.err.print(s);
		}
		else
		{
			if (formatLength < 0)
			{
				formatLength = -formatLength;

				System.err.print(s);

				for (int i = 0; i < formatLength - len; i++)
					System.err.print(" ");
			}
			else
			{
				for (int i = 0; i < formatLength - len; i++)
					System.err.print(" ");

				System.err.print(s);
			}
		}
	}

	//
	//
	//

	private static final String debugStripBeforePeriod(String s, int period)
	{
		int lastPeriod = -1;

		// period counts separators from the end: "a.b.C" gives "C" for 1 and "b.C" for 2. With
		// fewer separators the whole string comes back.
		for (int i = s.length() - 1; i >= 0 && lastPeriod == -1; --i)
		{
			if (s.charAt(i) == '.' || s.charAt(i) == '/')
			{
				--period;

				if (period == 0)
					lastPeriod = i;
			}
		}

		if (lastPeriod != -1)
			return s.substring(lastPeriod + 1);
		else
			return s;
	}

	//
	//
	//

	private static final String debugGetLabel(Application app)
	{
		if (app == null)
			return "null app";
		else
			return debugStripBeforePeriod(app.getBundle().getClassName(), 1);
	}

	//
	//
	//

	private static final String debugGetLabel(Window w)
	{
		if (w == null)
			return "null window";
		else
			return debugStripBeforePeriod(w.getClass().getName(), 1);
	}

	private static final boolean TRACECON = false;
	private static final boolean TRACEWM = false;
	private static final boolean TRACEINV = false;

	private static final boolean DEBUG_PAINTING = false;		// temporary debugging

	//
	// Some window stuff dumped to System.err
	//

	public static final void dumpWindowInfo(boolean activeOnly)
	{
		synchronized (mWindowList)
		{
			Shadow s = mWindowList.below;

			System.err.println("*** window manager debug ***");

			Window activeWindow = getActiveWindow();
			Application activeApp = getActiveScreenWindow().privateGetApp();

			boolean dumpRect = false;

			while (s != mWindowList)
			{
				boolean skip = false;

				if (activeOnly)
				{
					if (s.app == mSystemList.app)
					{
						skip = false;
					}
					else
					{
						skip = (s.app == activeApp) ? false : true;
					}
				}

				if (!skip)
				{
					debugPrint(debugGetLabel(s.app), 10); debugPrint(": ", 0);

					if (s.window == null)
						debugPrint("APP", -20);
					else
						debugPrint(debugGetLabel(s.window), -20);

					if (s == mTitle)
						debugPrint("TITLEBAR", -10);

					if ((s.flags & Shadow.TITLED) != 0)
						debugPrint("TITLED", -10);

					if ((s.flags & Shadow.FULLSCRN) != 0)
						debugPrint("FULL", -10);

					if ((s.flags & Shadow.VISIBLE) != 0)
						debugPrint("VISIBLE", -10);

					if ((s.flags & Shadow.FLOAT) != 0)
						debugPrint("FLOAT", -10);

					if ((s.flags & Shadow.DIRTY) != 0)
						debugPrint("DIRTY", -10);

					if ((s.flags & Shadow.SPECIAL) != 0)
						debugPrint("SPECIAL", -10);

					if (s.app == mSystemList.app)
						debugPrint("SYSTEM", -10);

					if (s.window != null)
					{
						if (s.window == activeWindow)
							debugPrint("ACTIVE", -10);

						if (windowIsUnresponsive(s.window))
							debugPrint("WEDGED", -10);

						if (s.window.mBusyPaintCount > 0)
							debugPrint("BUSY:" + s.window.mBusyPaintCount, -10);

						if (dumpRect)
							debugPrint("(" + s.dLeft + ',' + s.dTop + ") -> (" + 
										s.dRight + ',' + s.dBottom + ')', -10);
					}
					else
					{
						if ((s.flags & Shadow.WEDGED) != 0)
							debugPrint("WEDGED", -10);

						if (s.app == activeApp)
							debugPrint("ACTIVE", -10);
					}

					if (s.window != null && s.window.mCachedPen != null)
						debugPrint("PS:" + s.window.mCachedPen.maxStack(), -10);

					debugPrint("\n", 0);
				}

				s = s.below;
			}

			if (mPainting != null)
				System.err.println("*** painting: " + mPainting.window + " ***");
			else
				System.err.println("*** painting: NONE ***");
			System.err.println("\n");
		}
	}

	//
	// Sequential paint control. Send the event to the next window to paint
	// if the specified 'last' shadow is currently being painted. Do nothing
	// otherwise.
	//

	private static final void paintNext(Shadow last)
	{
		// find the window below who needs painting

		if (mPainting == last)
		{
			// Only the shadow named by last may advance the paint chain, so a stale endPaint or
			// startPaint is a no-op. The scan finds the frontmost FULLSCRN shadow, then walks
			// toward the front to the first DIRTY one. Windows behind that fullscreen window are
			// never painted, and painting runs back to front.
			mPainting = null;
			mCancelPaint = false;

			Shadow s = mWindowList.below;
			do
			{
				if ((s.flags & Shadow.FULLSCRN) != 0)
				{
					// Shadows that were painted had DIRTY cleared in startPaint, so each call
					// moves to the next dirty shadow further toward the front.
					while (s != mWindowList && (s.flags & Shadow.DIRTY) == 0)
						s = s.above;
	
					if (s != mWindowList)
					{
						mPainting = s;
						s.window.sendEvent(EventType.EVENT_WINDOW_PAINT);		// repaint
						// If this shadow's window does not call endPaint before the timer runs
						// out, the next invalidate preempts it and counts a busy paint.
						mPaintTimer.setTimeout(WindowManager.PAINT_TIMEOUT);
					}
					else if (last != null)
					{
						// Nothing left to paint: trigger the off->on transfer.
						sO2OThread.doit();
					}
					
					return;
				}

				s = s.below;
			}
			while (s != mWindowList);
		}
	}


	//
	//
	//

	private static final void markAppUnresponsive(Application app, boolean unresponsive)
	{
		synchronized (mWindowList)
		{
			// The system app can never be marked unresponsive, matching windowIsUnresponsive.
			if (app == mSystemList.app)
			{
				System.err.println("### Cannot screw with SysApp's unresponsive state.");
				return;
			}

			Shadow s = mWindowList.below;

			while (s != mWindowList)
			{
				if (s != mTitle)
				{
					if (s.window != null) 
					{
						if (s.app == app)
						{
							if (unresponsive)
								s.flags &= ~Shadow.DIRTY;
							else
								s.window.mBusyPaintCount = 0;	// reset busy count
						}

						if (!unresponsive)
							s.flags |= Shadow.DIRTY;
					}
					else
					{
						// Mark the application's own shadow.

						if (s.app == app)
						{
							if (unresponsive)
								s.flags |= Shadow.WEDGED;
							else
								s.flags &= ~Shadow.WEDGED;
						}
					}
				}

				s = s.below;
			}

			if (unresponsive)
			{
				// Clearing DIRTY above for an unresponsive app's windows makes paintNext step past
				// them. Setting DIRTY on every other window when the app recovers forces a full
				// repaint.
				app.sendEvent(SystemEventIds.APPLICATION_NO_LONGER_UNRESPONSIVE);		// unresponsive
			}
			else
			{
				Screen.sRoot.invalidate();
				getActiveWindow().invalidate();
			}
		}
	}
	

	//
	//
	//

	private static final void markTitleBarUnresponsive(boolean unresponsive)
	{
		synchronized (mWindowList)
		{
			if (unresponsive)
			{
				mTitle.flags |= Shadow.WEDGED;
				mTitle.flags &= ~Shadow.DIRTY;
	
				mTitle.handler.sendEvent(SystemEventIds.APPLICATION_NO_LONGER_UNRESPONSIVE);		// unresponsive
			}
			else
			{
				mTitle.flags &= ~Shadow.WEDGED;
				mTitle.window.mBusyPaintCount = 0;		// reset busy count
	
				mTitle.flags |= Shadow.DIRTY;
			}
		}

		if (!unresponsive)
			invalidateEverything();
	}


	//
	//
	//

	static final void invalidateEverything()
	{
		Screen.sRoot.invalidate();
		mTitle.window.invalidate();
	}

	//
	//
	//

	private static final boolean windowIsUnresponsive(Window w)
	{
		synchronized (mWindowList)
		{
			// Special case: System app windows can NEVER be unresponsive!

			if (w.mShadow.app == mSystemList.app)
				return false;

			if (w.mShadow == mTitle)
				return (mTitle.flags & Shadow.WEDGED) != 0;
			else
				return w.isUnresponsive();
		}
	}

	//
	// An application responds again.
	//

	public static final void noLongerUnresponsive(Application app)
	{
		System.err.println("### '" + debugGetLabel(app) + "' is no longer unresponsive. ###");
		markAppUnresponsive(app, false);
	}

	//
	// The title bar responds again.
	//

	public static final void titleBarNoLongerUnresponsive()
	{
		System.err.println("### 'Title Bar' is no longer unresponsive. ###");
		markTitleBarUnresponsive(false);
	}

	//
	// Thread that runs the off->on screen transfer when triggered.
	//

	static final O2OThread sO2OThread = new O2OThread();
	
	private static class O2OThread extends Thread
	{

		private boolean mDoit;
		boolean mHasPainted;


		public void doit()
		{
			synchronized (this)
			{
				// Setting mDoit blocks waitForO2O callers until run has done off2On and cleared
				// the flag.
				mDoit = true;
				notify();
			}
		}
		
		
		public void waitForO2O()
		{
			while (true)
			{
				synchronized (this)
				{
					if (mDoit)
						try
						{
							wait();
						}
						catch (InterruptedException ex)
						{
						}
					else
						break;
				}
			}
		}
		
		
		public void run()
		{
			while (true)
			{
				synchronized (this)
				{
					if (mDoit)
					{
						// off2On runs while this monitor is held, so waitForO2O cannot return
						// during the transfer.
						Screen.sRoot.off2On();
						mHasPainted = true;
						mDoit = false;
						notifyAll();
					}
					else
					{
						try
						{
							wait();
						}
						catch (InterruptedException ex)
						{
						}
					}
				}
			}
		}


		private final void resetHasPainted()
		{
			mHasPainted = false;
		}
		
		
		O2OThread()
		{
			resetHasPainted();
			mDoit = false;
			// The thread starts while the WindowManager class is being initialized.
			start();
		}
	}


	public static final boolean hasPainted()
	{
		return sO2OThread.mHasPainted;
	}
	

	/**
	 * Sometimes we really need to make sure that repainting has been taken care of.
	 */	
	public static final void waitForPaint()
	{
		// If we are currently in the process of doing a screen on animation,
		// we can't draw anything since off2On accesses the shadows in a stale state.

		sO2OThread.waitForO2O();
	}
	
	static int START = 0;
}
