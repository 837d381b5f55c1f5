package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.SystemEventIds;
import danger.app.Timer;
import danger.storage.StorageManager;
import danger.system.Bitmaps;
import danger.util.DEBUG;

/**
 * Mount status display widget that handles activity on the Memory Card.
 * Show a mount icon when the Memory Card is mounted and animate the
 * card icon while the Memory Card is written to.
 */
public class MemoryCardStatusView extends StatusView
{
	/** Don't allow changing the size of this view. */
	public void setSize(int width, int height)
	{
		// The size is fixed at 16x10 by the constructor.
		DEBUG.p("ERROR: Cannot call setSize(width, height) on a MemoryCardStatusView!");
	}
	
	/** Don't allow changing the width of this view. */
	public void setWidth(int width)
	{
		DEBUG.p("ERROR: Cannot call setWidth(width) on a MemoryCardStatusView!");
	}
	
	/** Don't allow changing the height of this view. */
	public void setHeight(int height)
	{
		DEBUG.p("ERROR: Cannot call setHeight(height) on a MemoryCardStatusView!");
	}
	
	/** {@inheritDoc} */
    public void paint(Pen pen)
    {
        Bitmap b = null;
        
        // Order sets precedence: inserted, then removed, then published, then writing. While
        // writing, the icon blinks as mCardShowing toggles. Otherwise nothing is drawn.
        if (mInserted)
            b = Bitmaps.get(sMemoryCardInsertedIcons[getIconIndex()]);
        else if (mRemoved)
            b = Bitmaps.get(sMemoryCardEjectedIcons[getIconIndex()]);
        else if (mPublished)
            b = Bitmaps.get(sMassStorageIcons[getIconIndex()]);
        else if (mWriting && mCardShowing)
            b = Bitmaps.get(sMemoryCardIcons[getIconIndex()]);
        if (b != null)
        {
            // Centers the icon inside the fixed-size view.
            int x = (getWidth() - b.getWidth()) / 2;
            int y = (getHeight() - b.getHeight()) / 2;
            pen.drawBitmap(x, y, b);
        }
    }

	
	/**
	 * Processes events. In addition to the normal event processing, this class
	 * listens for storage activity, storage mount and timer events in order to
	 * animate itself. 
	 * @param event the received Event.
	 * @return true if the event was handled, false otherwise.
	 */
	public boolean receiveEvent(Event event)
	{
		boolean handled = false;
		
		switch (event.type)
		{
			case EventType.EVENT_STORAGE_DEVICE_STATE_CHANGED:
				switch (event.what)
				{
					case EventType.WHAT_STORAGE_DEVICE_INSERTED:
						mInserted = true;
						mRemoved = false;
						// Restarts the countdown, so the newest insert or remove icon shows for
						// the full 3000 ms before the hide timer clears it.
						mHideTimer.resetDelay(HIDE_DELAY);
						break;
					case EventType.WHAT_STORAGE_DEVICE_REMOVED:
						mInserted = false;
						mRemoved = true;
						mHideTimer.resetDelay(HIDE_DELAY);
						break;
					case EventType.WHAT_STORAGE_DEVICE_PUBLISHED:
						mPublished = true;
						break;
					case EventType.WHAT_STORAGE_DEVICE_UNPUBLISHED:
						mPublished = false;
						break;
				}
				invalidate();
				handled = true;
				break;
				
			case SystemEventIds.STORAGE_ACTIVITY_WRITE:
				// Only -1 starts the blinking; every other value stops it.
				if (event.what == SystemEventIds.WHAT_STORAGE_ACTIVITY_START)
				{
					mAnimationTimer.start();
					mWriting = true;
				}
				else
				{
					mAnimationTimer.stop();
					mWriting = false;
				}
				invalidate();
				handled = true;
				break;
				
			case EventType.EVENT_TIMER:
				// The data holds the id each timer was built with.
				if (event.data == ANIMATION_TIMER)
				{
				    mCardShowing = !mCardShowing;
				}
				else if (event.data == HIDE_TIMER)
				{ 
					mInserted = false;
					mRemoved = false;
				}
				invalidate();
				handled = true;
				break;
		}	
		// Visibility is recomputed after every event. The blink flag alone never keeps the view
		// shown.
		if (!(mInserted || mRemoved || mWriting || mPublished))
			hide();
		else
			show();
		// The base class only sees events not handled here.
		return handled || super.receiveEvent(event) ? true : false;
	}
	
	/**
	 * Picks an index from 0 to 2; every icon array has three entries.
	 */
	private final int getIconIndex()
	{
	    if (mUseAlternateIcons)
	    {
	        return ALTERNATE;
	    }
	    else
	    {
	        return mInChooser ? INSIDE_CHOOSER : OUTSIDE_CHOOSER;
	    }
	}
	
	public void setUseAlternateIcons(boolean useAlternate)
	{
	    mUseAlternateIcons = useAlternate;
	}
	
	public void setInChooser(boolean inChooser)
	{
	    mInChooser = inChooser;
	}

	private Timer	mAnimationTimer;
	private Timer	mHideTimer;
	private boolean mCardShowing;
	private boolean mInserted;
	private boolean mRemoved;
	private boolean mWriting;
	private boolean mPublished;
	private boolean mInChooser;
	private boolean mUseAlternateIcons;
	
	private static final int STATUS_VIEW_WIDTH = 16;
	private static final int STATUS_VIEW_HEIGHT = 10;
	
	private static final int ANIMATION_DELAY = 200;
	private static final int HIDE_DELAY = 3000;
	
	private static final int OUTSIDE_CHOOSER = 0;
	private static final int INSIDE_CHOOSER = 1;
	private static final int ALTERNATE = 2;
	
	/**
	 * These ids must differ, or the timer event could not tell the two timers apart.
	 */
	private static final int ANIMATION_TIMER = -1;
	private static final int HIDE_TIMER = -2;

    private static int[] sMemoryCardIcons = { -1287, 
        -1288,
        -1292 };
		
	private static int[] sMemoryCardInsertedIcons =  { -1262,
        -1289,
        -1293 };
	
	private static int[] sMemoryCardEjectedIcons = { -1290,
        -1291,
        -1294 };
	
	private static int[] sMassStorageIcons = { -1285,
	    -1286,
	    -1286 };
			
	public MemoryCardStatusView()
	{
        // Calls the base class directly because this class's own setSize is blocked.
        super.setSize(STATUS_VIEW_WIDTH, STATUS_VIEW_HEIGHT);
        setAcceptFocus(false);
		
		mAnimationTimer = new Timer(ANIMATION_DELAY, true, this, ANIMATION_TIMER);
		mHideTimer = new Timer(HIDE_DELAY, false, this, HIDE_TIMER);
		
		StorageManager.registerStorageActivityListener(this);
		StorageManager.registerStorageDeviceListener(this);
		
		// Starts from the current mass-storage state; later changes arrive as events.
		mPublished = StorageManager.isMassStorageOnline();
	}		
}
