/*
 * Draws the visible pending icons of one type, either side by side or one at a time, cycling
 * through them. The view registers itself as a pending-icon listener. Indicators-changed events
 * refetch both icon sets and the cycle index, resize the view and report count changes.
 * Flash-index events only move the shown index and repaint. Changes in size and count are posted
 * as events to the optional changed listener.
 */
package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.SystemEventIds;
import danger.util.MathUtils;

/**
 * A view for showing pending icons (see
 * {@link NotificationManager#registerPendingIcon}).
 *
 */
public final class PendingStatusView extends StatusView
{
    /**
     * Type bitmaps layed out side by side.  The first pending icon is to the
     * left, subsequent icons to the right.
     */
    public static final int LAYOUT_HORIZONTAL = 1;
    
    /**
     * Type bitmaps layed out on top of each other; one bitmap is shown at a
     * time.  Used to "flip" through a list of bitmaps.
     */
    public static final int LAYOUT_STACKED = 2;
    
    /**
     * This width is used only in horizontal layout when no icons are visible.
     */
    private static final int DEFAULT_WIDTH = 15;
    private static final int DEFAULT_HEIGHT = 11;
    
    public final void setLayout(int layout)
    {
        // Unlike the constructor, this stores the value without clamping. paint and resize treat
        // any value other than LAYOUT_HORIZONTAL as stacked.
        mLayout = layout;
        update();
    }
    
    public final void paint(Pen p)
    {
        Bitmap[] bitmaps = getBitmaps();
        
        if (bitmaps == null) {
            return;
        }
        int width  = getWidth();
        int height = getHeight();

        switch (mLayout) {
          case LAYOUT_HORIZONTAL: {
              int x = 0;

              // Icons are centred vertically and advanced by their width plus the spacing. For
              // example, two 10-wide icons with spacing 3 are drawn at x 0 and x 13.
              for (int i = 0; i < bitmaps.length; i++) {
                  p.drawBitmap(x, (height - bitmaps[i].getHeight()) / 2,
                  	       bitmaps[i]);
                  x += bitmaps[i].getWidth() + mSpacing;
              }
              break;
          }
          case LAYOUT_STACKED:
          default: {
              // The index comes from getPendingIconCycleIndex, which stays below the visible count
              // that sized this array.
              Bitmap bm = bitmaps[mCurrentBitmapIndex];
              p.drawBitmap((width - bm.getWidth()) / 2,
                           (height - bm.getHeight()) / 2,
                           bm);
              break;
            }
        }
    }

    public final boolean receiveEvent(Event ev)
    {
        switch (ev.type) {
          case SystemEventIds.PENDING_ICON_MANAGER_INDICATORS_CHANGED:
            update();
            break;
          case SystemEventIds.PENDING_ICON_MANAGER_BITMAP_FLASH_INDEX_CHANGED:
            updateFlashBitmapIndex();
            break;
        }
        // The event is still passed to StatusView after it is handled here.
        return super.receiveEvent(ev);
    }
    
    /**
     * In horizontal layout the width is the sum of the icon widths plus the gaps, so icons 10 and
     * 12 wide with spacing 3 give 25. In stacked layout the width is that of the widest icon, and
     * 0 when there are none. The height is always 11. Nothing is reported unless the size actually
     * changes.
     */
    private final void resize()
    {
        int n, w, h;
        switch (mLayout) {
        case LAYOUT_HORIZONTAL:
            n = bitmapCount();
            if (n == 0) {
                w = DEFAULT_WIDTH;
            } else {
                w = getTotalBitmapWidth() + (n - 1) * mSpacing;
            }
            h = DEFAULT_HEIGHT;
            break;
        case LAYOUT_STACKED:
        default:
            w = getMaxBitmapWidth();
            h = DEFAULT_HEIGHT;
            break;
        }
        if (mWidth == w && mHeight == h) {
            return;
        }
        setSize(w, h);
        invalidate();
        if (mChangedListener != null) {
            Event ev = new Event(mChangedListener,
                                 SystemEventIds.PENDING_STATUS_VIEW_SIZE_CHANGED);
            ev.sendToTarget();
        }
    }
    
    /**
     * Both icon sets are fetched, for either chooser mode. A separate event reports a change in
     * icon count.
     */
    private final void update()
    {
        mBitmaps = NotificationManager.getVisiblePendingIcons(mType, false);
        mBitmapsInChooser = NotificationManager.getVisiblePendingIcons(mType, true);
        // The index is refetched here because a change in visibility resets the shared cycle to 0.
        mCurrentBitmapIndex = NotificationManager.getPendingIconCycleIndex(mType);
        resize();
        int nc = bitmapCount();
        // The count event is sent after any size event from resize, and only when the count
        // differs from the last update.
        if (nc != mOldBitmapCount && mChangedListener != null) {
            Event ev = new Event(mChangedListener, SystemEventIds.PENDING_STATUS_VIEW_BITMAP_COUNT_CHANGED);
            ev.sendToTarget();
        }
        mOldBitmapCount = nc;
    }
    
    private final int getTotalBitmapWidth()
    {
        Bitmap[] bitmaps = getBitmaps();
        if (bitmaps == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < bitmaps.length; i++) {
            width += bitmaps[i].getWidth();
        }
        return width;
    }

    private final int getMaxBitmapWidth()
    {
        Bitmap[] bitmaps = getBitmaps();
        if (bitmaps == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < bitmaps.length; i++) {
            int w = bitmaps[i].getWidth();
            if (w > width) {
                width = w;
            }
        }
        return width;
    }
    
    /**
     * Repaints only when the index has actually moved, so ticks with a single visible icon cause
     * no redraw.
     */
    private final void updateFlashBitmapIndex()
    {
        int newIndex = NotificationManager.getPendingIconCycleIndex(mType);
        if (mCurrentBitmapIndex != newIndex) {
            mCurrentBitmapIndex = newIndex;
            invalidate();
        }
    }
    
    public final int bitmapCount()
    {
        Bitmap[] bitmaps = getBitmaps();
        return (bitmaps != null) ? bitmaps.length : 0;
    }
    
    /**
     * Which array is used depends on mInChooser, so widths, counts and painting all follow the
     * current mode.
     */
    final private Bitmap[] getBitmaps()
    {
        return mInChooser ? mBitmapsInChooser : mBitmaps;
    }
    
    public final void setInChooser(boolean inChooser)
    {
        // Switching refreshes the size and count, then repaints.
        if (mInChooser == inChooser) {
            return;
        }
        mInChooser = inChooser;
        update();
        invalidate();
    }

    public final void setSpacing(int spacing)
    {
        if (mSpacing == spacing) {
            return;
        }
        mSpacing = spacing;
        resize();
    }
    
    private final void initDefaults()
    {
        mInChooser = false;
        mSpacing = 3;
    }

    /*
     * Create a new PendingStatusView of the specified type.
     * @see #LAYOUT_HORIZONTAL
     * @see #LAYOUT_STACKED
     */
    public PendingStatusView(int type, int layout, Listener changedListener)
    {
        super();
        initDefaults();
        mType = type;
        // A layout outside 1..2 is clamped to the nearest value, so 0 becomes LAYOUT_HORIZONTAL
        // and 5 becomes LAYOUT_STACKED.
        mLayout = MathUtils.clamp(layout, LAYOUT_HORIZONTAL, LAYOUT_STACKED);
        mChangedListener = changedListener;
        setAcceptFocus(false);
        // The view registers before its first update, so no change in indicators is missed after
        // the initial fetch.
        NotificationManager.registerPendingIconListener(this);
        update();
        mOldBitmapCount = bitmapCount();
    }

    private Bitmap[] mBitmaps, mBitmapsInChooser;
    private int mType, mLayout, mCurrentBitmapIndex, mOldBitmapCount;
    private Listener mChangedListener;
    private boolean mInChooser;
    private int mSpacing;
}
