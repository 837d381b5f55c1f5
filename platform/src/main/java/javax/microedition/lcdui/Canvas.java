package javax.microedition.lcdui;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Timer;
import danger.midlet.GameAction;
import danger.midlet.GameCanvasManager;
import danger.system.KeyboardManager;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Pen;
import danger.ui.RadioStatusView;
import danger.ui.Rect;
import danger.ui.View;

import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * The <code>Canvas</code> class is a base class for writing applications 
 * that need to handle low level events and to issue graphics calls for 
 * drawing to the display.
 *
 */
public abstract class Canvas extends Displayable
{
	/**
 	 * Game action codes.
 	 */
    public static final int UP = 1;
	public static final int DOWN = 6;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int FIRE = 8;
	public static final int GAME_A = 9;
	public static final int GAME_B = 10;
	public static final int GAME_C = 11;
	public static final int GAME_D = 12;
	
	/* key codes of the standard keypad */
	public static final int KEY_NUM0 = '0';
	public static final int KEY_NUM1 = '1';
	public static final int KEY_NUM2 = '2';
	public static final int KEY_NUM3 = '3';
	public static final int KEY_NUM4 = '4';
	public static final int KEY_NUM5 = '5';
	public static final int KEY_NUM6 = '6';
	public static final int KEY_NUM7 = '7';
	public static final int KEY_NUM8 = '8';
	public static final int KEY_NUM9 = '9';	
	public static final int KEY_STAR = '*';
	public static final int KEY_POUND = '#';
	
	/* Trackball repeat and release emulation */
	private static final int TRACKBALL_DELAY = 50;
    private static final int TRACKBALL_TIMER = 100;
    private static final int TRACKBALL_REPEAT = 1000;
    private static final int TRACKBALL_RELEASE = 1001;

	/**
     * The backing View.
     */
	final Container mView;
	boolean mPendingRepaint;
	private boolean mIsGameCanvas;
	Rect mInvalidRect;
	private Rect mUnionRect;
	Bitmap mTripleBuffer;
	Pen mTripleBufferPen,mDisplayPen;
	Timer mTrackballTimer;
	DisplayGraphics mReusableGraphics;
	GameAction mGameAction;
	Vector mTrackballEvents;
	
	/**
     * Trackball state class.
     */
	private static final class TrackballEvent 
	{
		public final int getType()
		{
		    return mType;
		}
		
	    int mDirection;
		int mType;
	
		public final int getDirection()
		{
		    return mDirection;
		}
		
		TrackballEvent(int t, int dir)
		{
		    mType = t;
		    mDirection = dir;
		}
	}
	
	 /**
     * <p>The <code>keyPressed</code> method is called when a 
     * key press occurs.
     */
	protected void keyPressed(int keyCode) {}

    /**
     * <p>The <code>keyReleased</code> method is called when a 
     * key release occurs.
     */
	protected void keyReleased(int keyCode) {}
    
	/**
     * <p>The <code>keyRepeated</code> method is called when a 
     * key is held down and some predefined contraints are met.
     */
	protected void keyRepeated(int keyCode) {}
	
    /**
     * <p>The <code>pointerDragged</code> method is called when a 
     * pointer is dragged  and some predefined contraints are met.
     */
	protected void pointerDragged(int x, int y) {}	
	
	/**
     * <p>The <code>pointerPressed</code> method is called when a 
     * pointer is pressed.
     */
	protected void pointerPressed(int x, int y) {}
	
	/**
     * <p>The <code>pointerReleased</code> method is called when a 
     * pointer is released. 
     */
	protected void pointerReleased(int x, int y) {}
	
    public boolean isDoubleBuffered()
	{
	    return true;
	}
	
	public boolean hasPointerEvents()
	{
	    return false;
	}

	public boolean hasPointerMotionEvents()
	{
	    return false;
	}
	
	public boolean hasRepeatEvents()
	{
	    return true;
	}
	
    public int getKeyCode(int gameAction) 
	{
        return mGameAction.dangerToCustom(this, mGameAction.getKeyCode(gameAction));
    }
	
    public String getKeyName(int keyCode) 
	{
        return mGameAction.getKeyName(mGameAction.customToDanger(this, keyCode));
    }
	
    public int getGameAction(int keyCode)
	{
        return mGameAction.getGameAction(mGameAction.customToDanger(this, keyCode));
    }

    /**
     * <p>The <code>paint</code> method is called when it is time to 
     * refresh the display.
     *
     * @param g - the Graphics object to be used for rendering the Canvas.
     */
    protected abstract void paint(Graphics g);

    /**
     * <p>Requests a repaint of the entire <code>Canvas</code> area.</p>
     */
    public final void repaint()
	{
        // Covers the whole canvas, (0,0) to (getWidth(), getHeight()), so a full-screen mode
        // change is followed automatically.
        repaint(0, 0, getWidth(), getHeight());
    }

    /**
     * <p>Requests a repaint of the specified area of the screen.</p>
     *
     * <p>While a paint is in progress, a GameCanvas copies the area
     * straight from its buffer; other canvases collect the area and
     * invalidate it once the paint is done.</p>
     *
     * @param x - the x value of the region to repaint
     * @param y - the y value of the region to repaint
     * @param width - the width of the region to repaint
     * @param height - the height of the region to repaint
    */
    public final void repaint(int x, int y, int width, int height)
	{
        // The display lock orders this against paint, which sets and clears mDisplayPen under the
        // same lock.
        synchronized (getDisplayLock())
		{
            // A non-null mDisplayPen means a paint is in progress on the view.
            if (mDisplayPen != null) 
			{
	
                // A GameCanvas copies the area from the buffer to the screen at once. The
                // rectangle is given as corners, so repaint(10,20,30,40) copies source
                // (10,20)-(40,60) to (10,20).
                if (mIsGameCanvas)
                {
		                mDisplayPen.drawBitmap(
		                    x,
		                    y,
		                    mTripleBuffer,
		                    x, y,
		                    x + width, y + height);
	            } 
				else 
				{
	                // Other canvases only collect the area here. The union grows mInvalidRect, and
	                // paint invalidates it after the paint ends, so the request is not lost to the
	                // running paint.
	                mUnionRect.left = x;
		            mUnionRect.top = y;
	                mUnionRect.right = x + width;
	                mUnionRect.bottom = y + height;
	                mInvalidRect.union(mUnionRect); 	
                }            
            }
			else
            {
                // With no paint running, invalidate the view and flag the repaint so
                // serviceRepaints has something to wait for.
                mView.invalidate(x, y, x + width, y + height);
                mPendingRepaint = true;
            }
        }
    }

    /**
     * <p>If appropriate this will allow any pending
     * <code>repaint</code> calls to run immediately, instead of
     * waiting for the implementation to run them.</p>
     */
    public final void serviceRepaints() 
	{
        final Object LOCK = getDisplayLock();
        synchronized (LOCK)
		{                
            // Does nothing unless a repaint is pending and the canvas is shown.
            if ((mDisplayPen == null) && mPendingRepaint && isShown())
			{
                // On the dispatching thread the window paint is run directly instead of waiting
                // for it.
                if (Application.getCurrentApp().isDispatchingThread()) 
				{
                    Display.MIDletScreenWindow win=(Display.MIDletScreenWindow)mView.getWindow();
                    // The view may not be attached to a window yet; then nothing is painted.
                    if(win!=null)
                    	((Display.MIDletScreenWindow)mView.getWindow()).callOnWindowPaint();
                }
				else
				{
                    try
					{
                        // Other threads block until paint or hide clears mPendingRepaint and calls
                        // notifyAll. An interrupt ends the wait early without error.
                        while (mPendingRepaint)
                            LOCK.wait();
                    }
					catch (InterruptedException e) {}
                }
            }
        }
    }

    View getDangerView()
	{
	    return mView;
	}

    public void setFullScreenMode(boolean mode)
	{
        synchronized (getDisplayLock())
		{
            // Nothing is rebuilt when the mode does not change.
            if (mode != getFullScreenMode())
			{
            	super.setFullScreenMode(mode);
	            // The size differs between the two modes, so the view is resized and the buffer,
	            // its pen and the Graphics are all recreated.
	            mView.setSize(getWidth(), getHeight());
            	initTripleBuffer();
            	
            	if (mode)
            		mView.addChild(new DisappearingRadioStatusView(getHeight()));   
                else
            		mView.removeAllChildren();
        	}
		}
    }
    
    /**
     * Status view that draws only for MIN_TIME (3000 ms) after the last event of type
     * EVENT_NETWORK_ACTIVITY, and stays invisible otherwise.
     */
    private static final class DisappearingRadioStatusView extends RadioStatusView
    {
    	private static final int X_POS = 2;
    	private static final int Y_OFFSET= 9;
		private static final int MIN_TIME = 3000;
 		private long mLastNetworkActivity;
    
        public final boolean receiveEvent(Event event)
        {
        	if (event.type == EventType.EVENT_NETWORK_ACTIVITY)
        		mLastNetworkActivity = System.currentTimeMillis();
			return super.receiveEvent(event);
        }
        
        public final void paint(Pen pen)
        {
    		if (System.currentTimeMillis() <= (mLastNetworkActivity + MIN_TIME))
    			super.paint(pen);
    	}
        
        DisappearingRadioStatusView(int containerHeight)
        {
        	show();
            // Sits X_POS pixels from the left, with its bottom Y_OFFSET above the container
            // bottom. With container height 200 and own height 12, y = 200 - 9 - 12 = 179.
            setPosition(X_POS, containerHeight - Y_OFFSET - getHeight());
        }
    }

   /**
     * <p>Called when the Canvas has been made visible on the
     * Display.</p>
    */
	protected void showNotify() {}
     
     /**
     * <p>Called when the Canvas has been made invisible on the
     * Display</p>
     */
    protected void hideNotify() {}
         
    /**
     * Creates a Canvas.
     */
    protected Canvas()
	{
        // Fields come first: the view's handlers below use mGameAction and mTrackballEvents, and
        // repaint depends on mIsGameCanvas.
        initFields();
        initTripleBuffer();
        mView = new Container(0, 0, getWidth(), getHeight())
		{
            public final boolean receiveEvent(Event event)
			{
				// pending trackball repeat or release
				if (event.type == EventType.EVENT_TIMER)
				{
					// Each such event consumes exactly one queued entry, oldest first.
					TrackballEvent tbEvent = (TrackballEvent)mTrackballEvents.elementAt(0);
					int dir = tbEvent.getDirection();
					int type = tbEvent.getType();
					
					mTrackballEvents.removeElementAt(0);
					switch (type)
					{
						case TRACKBALL_REPEAT:
							if (!GameCanvasManager.ignoreRepeated(Canvas.this, mGameAction, dir))
                            	keyRepeated(mGameAction.dangerToCustom(Canvas.this, dir));
							// The delay is rearmed only while entries remain, so a gesture plays
							// out one entry per delay.
							if (mTrackballEvents.size() > 0)
		            			mTrackballTimer.resetDelay(TRACKBALL_DELAY);
							return true;
						case TRACKBALL_RELEASE:
							if (!GameCanvasManager.ignoreReleased(Canvas.this, mGameAction, dir))
                            	keyReleased(mGameAction.dangerToCustom(Canvas.this, dir));
	                        if (mTrackballEvents.size() > 0)
		            			mTrackballTimer.resetDelay(TRACKBALL_DELAY);
							return true;
					}
				} 
				return super.receiveEvent(event);
            }
			
			public final boolean eventWidgetDown(int w, Event event)
			{
                switch (w)
                {
                    case EventType.DEVICE_NAVIGATION: // trackball motion
                    {
						// Each axis becomes one press, one queued repeat per further step, then
						// one queued release. With h = 3 that is a press now, two repeats, then a
						// release.
						int h = event.getHorizontalCount();
						int v = event.getVerticalCount();
						int tran;
						
						if (h != 0)
						{
							// Positive counts map to KEY_RIGHT (horizontal) and KEY_DOWN (vertical);
							// negative counts to KEY_LEFT and KEY_UP.
							if (h > 0)
							{
								tran = GameAction.KEY_RIGHT;
								h -= 1;
							}
							else
							{
								tran = GameAction.KEY_LEFT;
								h += 1;
							}
							if (!GameCanvasManager.ignorePressed(Canvas.this, mGameAction, tran))
                            	keyPressed(mGameAction.dangerToCustom(Canvas.this, tran));
                            while (h != 0)
                            {
                            	if (h > 0) h -= 1; else h+= 1;
                            	mTrackballEvents.addElement(new TrackballEvent(TRACKBALL_REPEAT, tran));
                            }
                            mTrackballEvents.addElement(new TrackballEvent(TRACKBALL_RELEASE, tran));
                        }
                        // Vertical entries are queued after horizontal ones, so a diagonal motion
                        // plays the horizontal key sequence first.
                        if (v != 0)
						{
							if (v > 0)
							{
								tran = GameAction.KEY_DOWN;
								v -= 1;
							}
							else
							{
								tran = GameAction.KEY_UP;
								v += 1;
							}
							if (!GameCanvasManager.ignorePressed(Canvas.this, mGameAction, tran))
                            	keyPressed(mGameAction.dangerToCustom(Canvas.this, tran));
                            while (v != 0)
                            {
                            	if (v > 0) v -= 1; else v+= 1;
                            	mTrackballEvents.addElement(new TrackballEvent(TRACKBALL_REPEAT, tran));
                            }
                            mTrackballEvents.addElement(new TrackballEvent(TRACKBALL_RELEASE, tran));
						}                            
						// The timer is created fresh for every motion event and fires once after
						// TRACKBALL_DELAY ms.
						mTrackballTimer=new Timer(TRACKBALL_DELAY, false, this, TRACKBALL_TIMER, null);
						mTrackballTimer.start();
                        return true;
                    }
                }

                return super.eventWidgetDown(w, event);
            }

            public final boolean eventRawKeyDown(int k, Event event)
			{
			    // A zero result from the keyboard table falls back to the widget or modifier
			    // table. Only keys still zero go to the superclass.
			    int tran = KeyboardManager.translateKey(k, 0);
			    if (tran == 0)
					tran = GameAction.translateWidgetOrModifier(k);
			    if (tran != 0)
			    {
                    if (!GameCanvasManager.ignorePressed(Canvas.this, mGameAction, tran))
                        keyPressed(mGameAction.dangerToCustom(Canvas.this, tran));
                    // For these keys, simulate a release right after the press.
                    if ((k == 108) || (k == 107))
                        eventRawKeyUp(k, event);
                    return true;
                }
				return super.eventRawKeyDown(k, event);
            }

            // Held and repeat events both reach the MIDlet as keyRepeated.
            public final boolean eventRawKeyHeld(int k, Event event)
			{
			    int tran = KeyboardManager.translateKey(k, 0);
			    if (tran == 0)
					tran = GameAction.translateWidgetOrModifier(k);
			    if (tran != 0)
			    {
                    if (!GameCanvasManager.ignoreRepeated(Canvas.this, mGameAction,tran))
                        keyRepeated(mGameAction.dangerToCustom(Canvas.this, tran));
                    return true;
    			}
				return super.eventRawKeyHeld(k, event);
            }

            public final boolean eventRawKeyRepeat(int k, Event event)
			{
			   	int tran = KeyboardManager.translateKey(k, 0);
			    if (tran == 0)
					tran = GameAction.translateWidgetOrModifier(k);
			    if (tran != 0)
			    {
                    if (!GameCanvasManager.ignoreRepeated(Canvas.this, mGameAction, tran))
                        keyRepeated(mGameAction.dangerToCustom(Canvas.this, tran));
                    return true;
                }
				return super.eventRawKeyRepeat(k, event);
            }

            public final boolean eventRawKeyUp(int k, Event event)
			{
	 		    int tran = KeyboardManager.translateKey(k, 0);
			    if (tran == 0)
					tran = GameAction.translateWidgetOrModifier(k);
			    if (tran != 0)
			    {
                    if (!GameCanvasManager.ignoreReleased(Canvas.this, mGameAction, tran))
                        keyReleased(mGameAction.dangerToCustom(Canvas.this, tran));
                    return true;
    			}
				 return super.eventRawKeyUp(k, event);
           }

            public final void paint(Pen displayPen)
			{
				final Object LOCK = Canvas.this.getDisplayLock();

			    Thread thread = Thread.currentThread();
				// The thread runs the paint at maximum priority; the original priority is restored
				// in the finally block even if paint throws.
				int thiefPriority = thread.getPriority();
				thread.setPriority(Thread.MAX_PRIORITY);


                Graphics g;
                synchronized (LOCK)
				{
                    // Popping and pushing again restores the pen state saved in initTripleBuffer,
                    // so settings left by the previous paint do not carry over.
                    mTripleBufferPen.pop();
                    mTripleBufferPen.push();

                        mReusableGraphics.setPen(mTripleBufferPen);

                    // From here until the finally block, repaint calls are routed into
                    // mInvalidRect or straight to the screen.
                    mDisplayPen = displayPen;
                    mInvalidRect.left = mInvalidRect.top = mInvalidRect.right = mInvalidRect.bottom = 0;
                    g = mReusableGraphics;

                }
                try
				{
                    // The MIDlet's paint runs outside the lock, so other threads can still call
                    // repaint meanwhile.
                    Canvas.this.paint(g);

					synchronized (LOCK) 
					{

						displayPen.drawBitmap(0, 0, mTripleBuffer);
					}
                }
				finally
				{
                    synchronized (LOCK)
					{

                        // Cleared even when paint throws, so later repaints are not left
                        // collecting into a rectangle nobody invalidates.
                        mDisplayPen = null;

                        // Areas requested during the paint get one more paint.
                        if (!mInvalidRect.isEmpty())
                            mView.invalidate(mInvalidRect);

                        mPendingRepaint = false;
                        // Wakes all threads waiting in serviceRepaints.
                        LOCK.notifyAll();

                    }

					thread.setPriority(thiefPriority);
                }

                // Children, that is the status view, are drawn over the buffer only in full screen
                // mode.
                if (getFullScreenMode())
                    paintChildren(displayPen);
            }

            public final void show()
			{
                // Work is done only on the change to visible. The pending flag makes
                // serviceRepaints wait for the first paint.
                if (!isVisible())
				{
                	synchronized (Canvas.this.getDisplayLock())
					{
                		// On twelve-key devices, enable the phone-pad overlay
                		// while the Canvas is shown.
	                    if (mDisplay != null && mDisplay.useTwelvePad())
	                    	KeyboardManager.setActiveOverlay(KeyboardManager.OVERLAY_PHONECHOP);
	                    	
	                    mPendingRepaint = true;
                	}

                    showNotify();
                }

                super.show();
            }

            public final void hide()
			{
				// Captured before super.hide changes visibility.
				boolean wasVisible = isVisible();
				
			    super.hide();
			    
			    if (wasVisible)
				{
				    KeyboardManager.setActiveOverlay(null);

                    final Object LOCK = getDisplayLock();

					synchronized (LOCK)
					{
                        // Clearing the flag and notifying releases a serviceRepaints caller that
                        // would otherwise wait for a paint that no longer comes.
                        mPendingRepaint = false;
					    LOCK.notifyAll();
					}

					GameCanvasManager.canvasHidden(Canvas.this);

                    hideNotify();
                }
            }
        };

        mView.setAcceptFocus(true);
    }

    /**
     * Runs at construction and on every full-screen change. Each call replaces the buffer, its pen
     * and the Graphics, and starts the buffer white.
     */
    private final void initTripleBuffer()
	{
        final int w = getWidth(), h = getHeight();
        mTripleBuffer = new Bitmap(w, h);
        mTripleBufferPen = mTripleBuffer.createPen();
        // The pen state is saved before the white color is set; paint pops back to this saved
        // state before each paint.
        mTripleBufferPen.push();
        mTripleBufferPen.setColor(0xffffff);
        mTripleBufferPen.fillRect(0, 0, w, h);
        mReusableGraphics =
            GraphicsFactory.getDefaultFactory().newDisplayGraphics(
                mTripleBuffer);

        /*
        * Hand the buffer to the GameCanvas manager, so that a
        * GameCanvas can draw into it directly.
        */
        GameCanvasManager.setTripleBuffer(
            this,
            new Image(mTripleBuffer, true));
    }

    private final void initFields()
	{
	    mTrackballEvents = new Vector();
	    mGameAction = GameAction.getGameAction(this);
	    // Selects the repaint path: direct copy for a GameCanvas, collected invalidation
	    // otherwise.
	    mIsGameCanvas = (this instanceof GameCanvas);
	    mInvalidRect = new Rect();
        mUnionRect = new Rect();
	}
}
