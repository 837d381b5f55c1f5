/*
 * Shows the activity icons reported by NotificationManager, either all side by side or one at a
 * time, picked by the manager's cycle index. update refetches both icon sets (normal and chooser)
 * and the index, then resize fits the view to the current layout. The listener given to the
 * constructor is sent events when the size changes and when the icon count changes. Repaints
 * without a resize happen when only the cycle index moves.
 */
package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.SystemEventIds;
import danger.util.MathUtils;

public final class ActivityStatusView extends StatusView
{
    /**
     * Width used only for a horizontal layout with no icons; every layout uses DEFAULT_HEIGHT.
     */
    static private final int					DEFAULT_WIDTH = 15;
    static private final int					DEFAULT_HEIGHT = 11;

    /**
     * Show all enabled activity icons in a horizontal row.
     */
    static public final int						LAYOUT_HORIZONTAL = 1;
    /**
     * Show one of the enabled activity icons, and cycle through them periodically.
     */
    static public final int						LAYOUT_STACKED = 2;

    /**
     * The constructor clamps this to LAYOUT_HORIZONTAL..LAYOUT_STACKED; paint and resize treat any
     * value other than LAYOUT_HORIZONTAL as stacked.
     */
    private int									mLayout;
    private Bitmap[]							mBitmaps;
    private Bitmap[]							mBitmapsInChooser;
    /**
     * Taken from NotificationManager.getActivityIconCycleIndex and used to index whichever set
     * getBitmaps returns.
     */
    private int									mCurrentBitmapIndex;
    private boolean								mInChooser;
    private int									mSpacing;
    private Listener							mChangedListener;
    /**
     * Count at the last update, so the count-changed event is sent only when the count really
     * differs.
     */
    private int									mOldBitmapCount;

    final void setLayout(int layout)
    {
        mLayout = layout;
        update();
    }
    
    public final void paint(Pen pen)
    {
        Bitmap[] bitmaps = getBitmaps();
        if (bitmaps == null) return;
        
        final int width = getWidth(), height = getHeight();

    	switch (mLayout) {
    		case LAYOUT_HORIZONTAL: {
    	        int x = 0;
    	        for (int i = 0; i < bitmaps.length; i++) {
    	            // Centres each icon vertically, e.g. view height 11 and icon height 7 give y =
    	            // 2.
    	            pen.drawBitmap(x, (height - bitmaps[i].getHeight()) / 2, bitmaps[i]);
    	            x += bitmaps[i].getWidth() + mSpacing;
    	        }
    	        break;
    		}
    		default: {
    	        // Stacked mode draws only the icon at the cycle index, centred both ways.
    	        final Bitmap bitmap = bitmaps[mCurrentBitmapIndex];
    	        pen.drawBitmap((width - bitmap.getWidth()) / 2,
    	                (height - bitmap.getHeight()) / 2, bitmap);
    	        break;
    		}
    	}
    }

    public final boolean receiveEvent(danger.app.Event event)
    {
        switch (event.type) {
        	case SystemEventIds.PENDING_ICON_MANAGER_BITMAP_FLASH_INDEX_CHANGED:
        		updateFlashBitmapIndex();
        		break;
        	case SystemEventIds.PENDING_ICON_MANAGER_INDICATORS_CHANGED:
        		update();
        		break;
        }
        return super.receiveEvent(event);
    }
    
    /**
     * Resizes the view to fit the current layout and set of bitmaps.
     */
    private final void resize()
    {
        int width, height;
        
    	switch (mLayout) {
    		case LAYOUT_HORIZONTAL: {
    	        int n = bitmapCount();
    	        if (n == 0) {
    	            width = DEFAULT_WIDTH;
    	        } else {
    	            // Spacing goes only between icons, e.g. widths 5, 6 and 4 with spacing 3 give
    	            // 15 + 2 * 3 = 21.
    	            width = getTotalBitmapWidth() + ((n - 1) * mSpacing);
    	        }
    	        height = DEFAULT_HEIGHT;
    	        break;
    		}
    		default: {
    	        // Widest icon, so cycling between icons of different widths never needs a resize.
    	        width = getMaxBitmapWidth();
    	        height = DEFAULT_HEIGHT;
    		}
    	}
    	
    	// Invalidation and the size-changed event happen only when the size actually changes.
    	if ((mWidth != width) || (mHeight != height)) {
            setSize(width, height);
            invalidate();
            
            if (mChangedListener != null) {
                danger.app.Event e = new danger.app.Event(mChangedListener, SystemEventIds.PENDING_STATUS_VIEW_SIZE_CHANGED);
            	e.sendToTarget();
            }
    	}
    }
    
    private final void update()
    {
        // Both sets are fetched so that setInChooser switches to fresh data; getBitmaps picks
        // between them.
        mBitmaps = NotificationManager.getVisibleActivityIcons(false);
        mBitmapsInChooser = NotificationManager.getVisibleActivityIcons(true);
        mCurrentBitmapIndex = NotificationManager.getActivityIconCycleIndex();
        // Resize runs first, so a size-changed event goes out before any count-changed event.
        resize();

        int newBitmapCount = bitmapCount();
        if ((newBitmapCount != mOldBitmapCount) && (mChangedListener != null)) {
            danger.app.Event e = new danger.app.Event(mChangedListener, SystemEventIds.PENDING_STATUS_VIEW_BITMAP_COUNT_CHANGED);
            e.sendToTarget();
        }
        mOldBitmapCount = newBitmapCount;
    }

    private final int getTotalBitmapWidth()
    {
        int width = 0;
        Bitmap[] bitmaps = getBitmaps();
    	if (bitmaps == null) return 0;
    
    	for (int i = 0; i < bitmaps.length; i++) {
    		width += bitmaps[i].getWidth();
    	}
    	return width;
    }

    private final int getMaxBitmapWidth()
    {
        int maxWidth = 0;
        Bitmap[] bitmaps = getBitmaps();
        if (bitmaps == null) return 0;

        for (int i = 0; i < bitmaps.length; i++) {
            int width = bitmaps[i].getWidth();
            if (width > maxWidth) maxWidth = width;
        }
        return maxWidth;
    }
    
    private final void updateFlashBitmapIndex()
    {
        // A flash only moves the index, so this repaints without refetching or resizing.
        int newValue = NotificationManager.getActivityIconCycleIndex();
    	if (mCurrentBitmapIndex != newValue) {
    		mCurrentBitmapIndex = newValue;
    		invalidate();
    	}
    }

    public final int bitmapCount()
    {
        Bitmap[] bitmaps = getBitmaps();        
    	return bitmaps == null ? 0 : bitmaps.length;
    }

    /**
     * Returns the current set of bitmaps, either for the chooser or not.
     */
    private final Bitmap[] getBitmaps()
    {
        return mInChooser ? mBitmapsInChooser : mBitmaps;
    }

    public final void setInChooser(boolean value)
    {
        // Repaints, and recomputes the size for the newly chosen set.
        if (mInChooser == value) return;
        
        mInChooser = value;
        invalidate();
        // update refetches the sets and resizes to the newly selected one.
        update();
    }
    
    public final void setSpacing(int spacing)
    {
        if (mSpacing == spacing) return;
        
        mSpacing = spacing;
        // Spacing changes only the horizontal width, so no refetch is needed.
        resize();
    }

    private final void initDefaults()
    {
        mInChooser = false;
        mSpacing = 3;
    }
    
    /**
     *  @param  changedListener
     *          if non-null, a listener to receive changes to this view.
     */
    public ActivityStatusView(int layout, Listener changedListener)
    {
        initDefaults();
        mLayout = MathUtils.clamp(layout, LAYOUT_HORIZONTAL, LAYOUT_STACKED);
        mChangedListener = changedListener;
        setAcceptFocus(false);
        
        NotificationManager.registerActivityIconListener(this);   
    	// mOldBitmapCount starts at 0, so this first update notifies the listener if icons are
    	// already visible.
    	update();
    	mOldBitmapCount = bitmapCount();
        
        setTransparent(true);
    }
}
