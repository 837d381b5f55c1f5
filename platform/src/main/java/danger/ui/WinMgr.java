/*
 * Keeps each window's Shadow in circular doubly linked lists, one per application plus a system
 * list, each headed by a Shadow whose window is null; walking below from a head goes front to
 * back, walking above goes back to front. show and hide link and unlink windows, and windows on
 * the active application list or the system list get an offscreen cache bitmap. invalidate widens
 * a damage rectangle and queues one paint event, startPaint and endPaint bracket drawing into the
 * cache, and assemble copies caches back to front onto the screen, slipping the title bar under a
 * chosen window.
 */
package danger.ui;

import danger.app.Application;
import danger.app.Dispatcher;
import danger.app.EventType;
import danger.app.Listener;

final class WinMgr {

  static final boolean DEBUG = false;

  /**
   * Guards the lists, flags and caches; adjust_title, assemble and cache_and_invalidate take no
   * lock themselves and rely on their callers holding it.
   */
  static private Object    LOCK;
  /**
   * Head of the list now on screen; show(Application) swaps it and isApplicationActive compares
   * its app.
   */
  static private Shadow    app_wlist;
  static private Shadow    sys_wlist;
  /**
   * Empty head both lists point at after boot, so every walk stops at once before any application
   * is installed.
   */
  static private Shadow    null_wlist;
  /**
   * title is the title bar's own Shadow, kept off every list; title_under is the window it is
   * drawn beneath, or null.
   */
  static private Shadow    title,title_under;
  /**
   * Pen on Screen.sRoot at the origin that assemble_list draws every cache through.
   */
  static private Pen       spen;
  /**
   * Owns sys_wlist and also becomes the owner of windows attached while no application is current.
   */
  static private Application SYSAPP;
  static private Dispatcher title_dispatcher;

  // menu row layout as triples of (height, left inset, right inset);
  // a negative height ends the row that many pixels above the window bottom
  static int menurlist[] = {
		1, 5, 7,
		1, 3, 5,
		1, 2, 4,
		2, 1, 3,
		2, 0, 1,
		-6, 0, 0,
		1, 1, 0,
		1, 2, 1,
		1, 3, 1,
		1, 4, 2,
		1, 5, 3,
		1, 7, 5 };

  static {
	  LOCK = new Object();
  }

  /**
   * Gives win a new Shadow owned by the current app or SYSAPP, self-linked so it sits on no list
   * and has no cache until show; a second call for the same window is ignored.
   */
  static final void attach(Window win,boolean toSystem) {
    if ( win.mShadow != null ) return;
    
    Application app;
    
    synchronized (LOCK) {
        app = Application.getCurrentApp();

	if (app == null) {
            app = SYSAPP;
	}
        
        Shadow s = new Shadow();

	s.current = RectCache.zeroed();

        app.getShadow();

        s.app     = app;
        s.handler = app;

        s.window  = win;
        win.mShadow = s;

        // A self-linked Shadow means not shown; show tests s.above != s for exactly this.
        s.above = s;
        s.below = s;
        
        if ( toSystem ) {
            makeSystem(win);
        }
    }
  }

  static final void makeSystem(Window win) {
    synchronized (LOCK) {
      Shadow s = win.mShadow;
      s.flags |= 0x100; // system window
    }
  }

  /**
   * Resets the application's list head to empty and points it back at the application; if
   * getShadow throws, nothing changes.
   */
  static final void attach(Application app) {
    Shadow s;
    try {
      s = app.getShadow();
    } catch (Throwable t) { return; }
    s.app     = app;
    s.handler = app;
    s.above = s;
    s.below = s;
  }

  static final void detach( Application app ) {
    try {
      app.getShadow();
    } catch (Throwable t) {
      return;
    }
  }


  /**
   * Widens the damage rectangle dLeft..dBottom to cover the given edges; it never shrinks here. A
   * window without a cache, i.e. not on screen, is ignored.
   */
  static final void invalidate( Window win, int l, int t, int r, int b ) {
    Shadow s = win.mShadow;

    synchronized (LOCK) {
      if ( s.cache == null ) return;

      if ( l < s.dLeft   ) s.dLeft   = l;
      if ( r > s.dRight  ) s.dRight  = r;
      if ( t < s.dTop    ) s.dTop    = t;
      if ( b > s.dBottom ) s.dBottom = b;

      s.flags |= 0x10; // damaged

      // queue a single update event until the next paint
      if ( (s.flags & 0x400) == 0 ) {
        // startPaint clears 0x400, so any number of invalidations before it runs send one
        // EVENT_WINDOW_PAINT.
        s.flags |= 0x400;
          s.window.sendEvent(EventType.EVENT_WINDOW_PAINT);
      }
    }
  }

  /**
   * Unlinks and self-links the window; if it had a cache it was on screen, so the title is
   * re-picked and the screen recomposed without it before the cache is dropped.
   */
  static final void hide( Window win ) {
    Shadow s;
    try {
      s = win.mShadow;
    } catch (Throwable t) { return; }
    synchronized (LOCK) {
          
      s.above.below = s.below;
      s.below.above = s.above;
      
      s.above = s;
      s.below = s;

      if ( s.cache != null ) {
        adjust_title();
        assemble();
      }
      s.cache = null;
    }
  }


  /**
   * Moves the window to the front of the system list when flagged 0x100, else of its app's list;
   * only when that list is on screen does it re-pick the title and build a fresh full-size cache
   * with a full invalidate.
   */
  static final void show( Window win ) {
    Shadow s;
    try {
      s = win.mShadow;
    } catch (Throwable t) { return; }
    synchronized (LOCK) {

      // menus are blitted as a stack of inset rows built from menurlist
      if ( win instanceof MenuWindow ) {
        int lc = menurlist.length;
        s.rlist = new int[(lc/3)*4];
        int dc = 0,ts=0;
        // Each row is left, top, right edge, bottom in window coordinates. For width w and height
        // h the first five rows span y 0 to 7 with left insets 5,3,2,1,0 and right edges w-7 to
        // w-1; the -6 entry covers 0..w from y 7 to h-6; the last six rows end exactly at y h.
        for ( int ix = 0; ix < lc; ) {
          if ( menurlist[ix] < 0 ) {
            s.rlist[dc]   = 0;
            s.rlist[dc+1] = ts;
            s.rlist[dc+2] = win.mWidth;
            s.rlist[dc+3] = ts = (win.mHeight+menurlist[ix]);
          } else {
          s.rlist[dc]   = menurlist[ix+1];
          s.rlist[dc+1] = ts;
          s.rlist[dc+2] = win.mWidth-menurlist[ix+2];
          s.rlist[dc+3] = ts += menurlist[ix];
          }
          dc += 4;
          ix += 3;
        }
      }

      // Unlinking first lets show on a visible window bring it to the front rather than link it
      // twice.
      if ( s.above != s ) {  // Windows is visible...
        s.below.above = s.above; // remove from list...
        s.above.below = s.below;
      }

      // add at front...
      Shadow topdown;
      boolean hasTitle = false; // is this window in a list on screen?

      if ( (s.flags & 0x100) != 0 ) {  // system window?
        topdown = sys_wlist;
	hasTitle = true;
      } else { // ok app win
        topdown = s.app.getShadow();
        // An app window counts as on screen when its app's list is the active one, or when its
        // app's head is sys_wlist, as for SYSAPP.
        if ( topdown == app_wlist ) {
	  hasTitle = true;
	}
	else
	if ( topdown == sys_wlist ) hasTitle = true;
      }

      // Linking just below the head is the front position, since walks from head.below go front to
      // back.
      s.above = topdown;
      s.below = topdown.below;
      topdown.below.above = s; // put into list
      topdown.below = s;

      if ( hasTitle ) {
        adjust_title();
        cache_and_invalidate( s );
      }

    }
  }


  /**
   * Only the fields change; the cache keeps its old size until cache_and_invalidate runs again,
   * and nothing is repainted here.
   */
  static final void setSize( Window win, int w, int h ) {
    synchronized (LOCK) {
      win.mWidth = w;
      win.mHeight = h;
    }
  }


  static final void setPosition( Window win, int l, int t ) {
    synchronized (LOCK) {
      win.mLeft = l;
      win.mTop = t;
    }
  }

  /**
   * Returns null when the window has no cache, so callers must skip drawing then; otherwise clears
   * the queued bit so a later invalidate can queue another paint, and marks painting.
   */
  static final Pen startPaint( Window win, Pen pen ) {
    Shadow s = win.mShadow;
    synchronized (LOCK) {
      if ( s.cache == null ) return null;
      // clear queued, set painting
      s.flags = (s.flags&~0x400)|0x200;
      return s.cache.createPen( 0, 0 );
    }
  }

  /**
   * Clears painting and, when the window is on screen, recomposes the whole screen from every
   * cache.
   */
  static final void endPaint( Window win ) {
    Shadow s = win.mShadow;
    synchronized (LOCK) {
      s.flags &= ~0x200;
      if ( s.cache != null ) assemble();
    }
  }

  /**
   * Walks from lo, the rearmost window, toward the front via above, so nearer windows overdraw
   * farther ones; it stops at the head, whose window is null, so an empty list draws nothing, not
   * even the title bar.
   */
  static final void assemble_list( Shadow lo ) {
    for ( Shadow s = lo;
      s.window != null;
      s = s.above ) {

      // the title bar is drawn just beneath the window it sits under
      if ( title_under == s ) {
        // The catch lets compositing continue when no title window was installed and title is
        // still null.
        try {
        spen.drawBitmap( 0, 0, title.cache, 0, 0,
                240,24 );
        } catch (Throwable t) {
          System.err.println("no title cache!");
        }
      }

      // Menus copy only their inset rows, each placed at the window origin plus the row's left and
      // top, so the cut corners show whatever lies behind.
      if ( s.rlist != null ) {
        int rlist[] = s.rlist;
        int rc      = rlist.length;
        int y       = s.window.mTop;
        int x       = s.window.mLeft;
        for ( int ix = 0; ix < rc; ix+=4 ) {
          spen.drawBitmap( (x+rlist[ix]),
                         (y+rlist[ix+1]),
             s.cache,
                             rlist[ix],
                             rlist[ix+1],
                             rlist[ix+2],
			     rlist[ix+3]);
        }
      } else {
      spen.drawBitmap( s.window.mLeft,s.window.mTop, s.cache );
      }
    }
  }

  /**
   * App windows first, then system ones, so system windows always cover application windows.
   */
  static final void assemble() {
    assemble_list( app_wlist.above );
    assemble_list( sys_wlist.above );
    Screen.sRoot.off2On();
  }

  /**
   * Makes app the on-screen application; ignored for SYSAPP, for an app whose getShadow throws,
   * and for the app already active.
   */
  static final void show( Application app ) {
    if ( app == SYSAPP ) return;

    synchronized (LOCK) {

      Shadow new_wlist;
      try {
        new_wlist = app.getShadow();
      } catch (Throwable t) { return; }

      if ( new_wlist == app_wlist ) return;

      Shadow s;

      // expire old cache, and potentially free
      // it's offscreen surface.
      for ( s = app_wlist.below; s.window != null ; s = s.below ) {
        s.cache = null;
      }

      // regenerate the caches of the new application's windows.
      for ( s = new_wlist.below; s.window != null ; s = s.below ) {
        cache_and_invalidate( s );
      }

      // Swapped after the caches so adjust_title, which reads app_wlist, picks the title from the
      // new app.
      app_wlist = new_wlist;

      adjust_title();
    }
  }

  /**
   * Example: a 100x50 window at 10,20 gets a 100x50 bitmap and invalidates 10,20,110,70, queuing a
   * paint of the whole window.
   */
  private static final void cache_and_invalidate( Shadow s ) {
    Window win = s.window;

    s.cache = new Bitmap( win.mWidth,win.mHeight );

    invalidate( win,
                win.mLeft,win.mTop,
                (win.mLeft + win.mWidth),
                (win.mTop  + win.mHeight)
              );

  }

	/**
	 * Searches the active app's windows front to back for the first titled one (flag 8), sets
	 * title_under to it and copies its title, fonts, icon and subtitle into TitleBar; a failure
	 * there, such as a window that is not a ScreenWindow, is swallowed but title_under stays set.
	 */
	static private final void adjust_title() {

		Shadow s = app_wlist.below;
		
		title_under = null;

		for(; s.window != null; s = s.below) {
			if((s.flags & 8) != 0) { // titled
				title_under = s;
				try {
					TitleBar t = TitleBar.getInstance();
					ScreenWindow win = (ScreenWindow) s.window;
					t.setTitle( win.getTitle(),
					win.getTitleFont() );
					t.setIcon( win.getIcon() );
					t.setSubTitle( win.getSubTitle(),
					win.getSubTitleFont() );
				} catch (Throwable t) {
				}
				return;
			}
		}

		title_under = app_wlist.above;  // no titled window: under the rearmost one.
		
	}

  /**
   * Toggles the titled flag; an on-screen window re-picks the title and recomposes at once, a
   * hidden one waits for show.
   */
  static final void setTitled( Window win, boolean onOff ) {
    synchronized(LOCK){
      Shadow s = win.mShadow;
      if ( onOff ) s.flags |= 8;
      else      s.flags &= ~8;

      if ( s.cache != null ) {
        adjust_title();
        assemble();
      }
    }
  }

  static final void setFullScreen( Window win, boolean onOff ) {
    synchronized(LOCK){
      Shadow s = win.mShadow;
      if ( onOff ) s.flags |= 2;
      else      s.flags &= ~2;

      if ( s.cache != null ) {
        adjust_title();
        assemble();
      }
    }
  }

  /**
   * The system list takes priority: its front window wins over the active app's front window.
   */
  static final Window getActiveWindow() {
    synchronized (LOCK) {
      Shadow s = sys_wlist.below;
      if ( s.window != null ) return s.window;
      s = app_wlist.below;
      if ( s.window != null ) return s.window;
      return null;
    }
  }

  /**
   * Same priority as getActiveWindow, but skips any window that is not a ScreenWindow.
   */
  static final Window getActiveScreenWindow() {
    synchronized (LOCK) {
      Shadow s;
      for ( s = sys_wlist.below; s.window != null; s = s.below ) {
        if ( s.window instanceof ScreenWindow )
          return (ScreenWindow) s.window;
      }
      for ( s = app_wlist.below; s.window != null; s = s.below ) {
        if ( s.window instanceof ScreenWindow )
          return (ScreenWindow) s.window;
      }
      return null;
    }
  }

  /**
   * Not locked; compares against the app stored in the active head, which stays null for
   * null_wlist.
   */
  static final boolean isApplicationActive( Application app ) {
    return app_wlist.app == app;
  }

  /**
   * First call only: adopts win's Shadow as the title bar, self-linked so no list walk reaches it
   * and drawn from its own cache via title_under; its handler is a Listener on a Dispatcher
   * running on a new "Title Painter" thread.
   */
  static final void installTitleWindow(Window win) {
	System.err.println("[title] "+win);
	if ( title == null ) {
	title = win.mShadow;
	title.flags = 2;

      title_dispatcher = new Dispatcher();
      (new Thread( title_dispatcher,"Title Painter")).start();
      title.handler = new Listener( title_dispatcher );

	title.above = title;
	title.below = title;

	title.cache = new Bitmap( win.mWidth, win.mHeight );
	}
  }

  /**
   * First call only: SYSAPP's head becomes sys_wlist, emptied; boot resets sys_wlist to
   * null_wlist, so boot must come first.
   */
  static final void installSystemApp(Application app) {
	System.err.println("[sysapp] "+app);
	if ( SYSAPP == null ) {
	SYSAPP = app;
	sys_wlist = app.getShadow();
	sys_wlist.above = sys_wlist;
	sys_wlist.below = sys_wlist;
	}
  }

  /**
   * Not locked; an empty list's head has a null window, so that case returns null too.
   */
  static final Window getFrontWindow(Application app) {
	try {
	return app.getShadow().below.window;
	} catch (Throwable t) { return null; }
  }

  static final ScreenWindow getFrontScreenWindow(Application app) {
    synchronized (LOCK) {
      try {
	Shadow s = app.getShadow().below;
	while ( s.window != null ) {
		if ( s.window instanceof ScreenWindow )
              	 return (ScreenWindow) s.window;
		s = s.below;
	}
	  return null;
      } catch (Throwable t) {
        return null;
      }
    }
  }

  /**
   * Must run before any other call, since until then app_wlist, sys_wlist and spen are null.
   */
  static final void boot() {
    System.err.println("[boot] WinMgr Startup");
    null_wlist = new Shadow();
    null_wlist.above = null_wlist;
    null_wlist.below = null_wlist;

    app_wlist = null_wlist;
    sys_wlist = null_wlist;

    spen = Screen.sRoot.createPen( 0, 0 );
  }

  /**
   * Prints system then application windows front to back with their screen positions.
   */
  static final void dump(boolean a) {
    System.err.println("-- system --");
    for ( Shadow s = sys_wlist.below; s.window != null; s = s.below ) {
      System.err.println(" "+s.window+" @ "+s.window.mLeft+","+s.window.mTop);
    }
    System.err.println("-- application --");
    for ( Shadow s = app_wlist.below; s.window != null; s = s.below ) {
      System.err.println(" "+s.window+" @ "+s.window.mLeft+","+s.window.mTop);
    }
    System.err.println("-- end --");
  }

}
