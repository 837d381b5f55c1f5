/*
 * Backs a CustomItem with a platform View and turns raw keys, arrow keys, the wheel and trackball
 * motion into either the item's keyPressed/keyRepeated/keyReleased callbacks or traversal steps.
 * Traversal state is mHasFocus plus mTraversalRect, an x, y, width, height array in view
 * coordinates. takeFocus and invokeTraverse fill that rect with the visible part of the view, let
 * the item traverse, and if the item keeps focus they clamp the rect and ask the parent to scroll
 * it into view. When the item gives focus up, invokeTraverse moves focus to the form's next or
 * previous item. These traversal steps run under the item's display lock.
 */
package javax.microedition.lcdui;

import danger.app.Event;
import danger.app.EventType;
import danger.midlet.GameAction;
import danger.system.KeyboardManager;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;

/**
 * The backing View of a CustomItem.
 */
final class CustomItemView extends View
{
	public final void takeFocus(boolean inFromAbove)
	{
		super.takeFocus(inFromAbove);
		
		// we can't allow our CustomItem to be manipulated while the CustomItem's paint() is in progress.
		synchronized (customItem.getDisplayLock())
		{
			final int direction;
			
			// If the view already has focus, direction 0 asks the item to traverse in place;
			// otherwise the side focus enters from picks DOWN or UP.
			if (mHasFocus)
			{
				direction = 0;
			}
			else
			{
				if (inFromAbove)
					direction = Canvas.DOWN;
				else
					direction = Canvas.UP;
			}
			
			initTraversalRect();
			// The item may rewrite mTraversalRect, and its return value decides whether later
			// navigation stays inside the item.
			mHasFocus =
					customItem.traverse(direction, customItem.getViewportWidth(), customItem.getViewportHeight(), mTraversalRect);
			// if (mHasFocus) then traversal stays inside the item.
			if (mHasFocus)
			{
				adjustScrollPosition();
			}
		}
	}
	
	public final void loseFocus()
	{
		super.loseFocus();
		customItem.traverseOut();
		// Cleared after traverseOut so the next takeFocus picks its direction from the entry side.
		mHasFocus = false;
	}
	
	/*
	 * The following 4 methods (eventRawKeyXXXX) deliver key events to the
	 * CustomItem via the keyXXXX() MIDP API. Navigation keys are not
	 * forwarded; their repeats traverse the item instead.
	 */
	public final boolean eventRawKeyDown(int k, Event event)
	{
		// Keyboard translation is tried first, then the widget/modifier mapping; a result of 0
		// means the key is not handled here and goes to the superclass.
		int tran = KeyboardManager.translateKey(k, 0);
		    if (tran == 0)
				tran = GameAction.translateWidgetOrModifier(k);
				
		    if (tran == 0)
            {
				return super.eventRawKeyDown(k, event);
            }
        
			// Navigation keys are consumed on press without effect, because movement happens on
			// their repeat events.
			switch (tran)
            {
            	case GameAction.KEY_UP:
            	case GameAction.KEY_DOWN:
            	case GameAction.KEY_LEFT:
            	case GameAction.KEY_RIGHT:
            	case GameAction.KEY_NAVIGATE_FORWARD:
            	case GameAction.KEY_NAVIGATE_BACK:
				    // do nothing, do not forward to CustomItem.
					// these keys are only used for navigation; see eventRawKeyRepeat
					break;
			default:
         
				customItem.keyPressed(tran);
				break;
            }
            
			return true;
	}
	
	public final boolean eventRawKeyHeld(int k, Event event)
	{
		int tran = KeyboardManager.translateKey(k, 0);
		    if (tran == 0)
				tran = GameAction.translateWidgetOrModifier(k);
				
		    if (tran == 0)
            return super.eventRawKeyHeld(k, event);

			switch (tran)
            {
            	case GameAction.KEY_UP:
            	case GameAction.KEY_DOWN:
            	case GameAction.KEY_LEFT:
            	case GameAction.KEY_RIGHT:
            	case GameAction.KEY_NAVIGATE_FORWARD:
            	case GameAction.KEY_NAVIGATE_BACK:
				    // do nothing, do not forward to CustomItem.
					// these keys are only used for navigation; see eventRawKeyRepeat
					break;
				default:
					customItem.keyRepeated(tran);
					break;
            }
            
			return true;
	}
	
	public final boolean eventRawKeyRepeat(int k, Event event)
	{
		int tran = KeyboardManager.translateKey(k, 0);
		    if (tran == 0)
				tran = GameAction.translateWidgetOrModifier(k);
				
		    if (tran == 0)
			return super.eventRawKeyRepeat(k, event);
        
            // On exit, forward and down move focus to the next form item and back and up to the
            // previous one; RIGHT and LEFT follow the same rule.
            switch (tran)
            {
                case GameAction.KEY_NAVIGATE_FORWARD:
                case GameAction.KEY_DOWN:
                    return invokeTraverse(Canvas.DOWN, true);
                    
                case GameAction.KEY_NAVIGATE_BACK:
                case GameAction.KEY_UP:
                    return invokeTraverse(Canvas.UP, false);
                    
                case GameAction.KEY_RIGHT:
                    return invokeTraverse(Canvas.RIGHT, true);
                    
                case GameAction.KEY_LEFT:
                    return invokeTraverse(Canvas.LEFT, false);
                    
            // Every other translated key is passed to the item as a repeat, and the event counts
            // as consumed.
            default:
                customItem.keyRepeated(tran);
                break;
            
            }
            
		return true;
	}
	
	public final boolean eventRawKeyUp(int k, Event event)
	{
        int tran = KeyboardManager.translateKey(k, 0);
		    if (tran == 0)
		        tran = GameAction.translateWidgetOrModifier(k);
		        
	    if (tran == 0)
	        return super.eventRawKeyUp(k, event);
        
            switch (tran)
            {
            	case GameAction.KEY_UP:
            	case GameAction.KEY_DOWN:
            	case GameAction.KEY_LEFT:
            	case GameAction.KEY_RIGHT:
            	case GameAction.KEY_NAVIGATE_FORWARD:
            	case GameAction.KEY_NAVIGATE_BACK:
				    // do nothing, do not forward to CustomItem.
				    // these keys are only used for navigation; see eventRawKeyRepeat
				    break;
				    
                default:
					customItem.keyReleased(tran);
					break;
            }
            
			return true;
	}
	
	public final boolean eventWidgetDown(int w, Event event)
	{
		switch (w)
        {
            case EventType.DEVICE_NAVIGATION: // trackball motion
			{
				// Each unit of the horizontal count becomes one traversal step, then each unit of
				// the vertical count; for example h = 2, v = -1 gives RIGHT, RIGHT, UP.
				int h = event.getHorizontalCount();
				int v = event.getVerticalCount();
				
				while (h != 0)
				{
					if (h > 0)
					{
						invokeTraverse(Canvas.RIGHT, true);
						h -= 1;
					}
					else
					{
						invokeTraverse(Canvas.LEFT, false);
						h += 1;
					}
				}
				
				while (v != 0)
				{
					if (v > 0)
					{
						invokeTraverse(Canvas.DOWN, true);
						v -= 1;
					}
					else
					{
						invokeTraverse(Canvas.UP, false);
						v += 1;
					}
				}
				
				return true;
			}
			// The wheel counts as a downward step when it is pressed.
			case EventType.DEVICE_ARROW_DOWN:
			case EventType.DEVICE_WHEEL:
				invokeTraverse(Canvas.DOWN, true);
				return true;
                
			case EventType.DEVICE_ARROW_RIGHT:
				invokeTraverse(Canvas.RIGHT, true);
				return true;
                
			case EventType.DEVICE_ARROW_UP:
				invokeTraverse(Canvas.UP, false);
				return true;
                
			case EventType.DEVICE_ARROW_LEFT:
				invokeTraverse(Canvas.LEFT, false);
				return true;
		}
		
		return super.eventWidgetDown(w, event);
	}
	
    public final boolean eventWidgetHeld(int w, Event event)
    {
    	switch (w)
        {
        	// Holds on arrows and the wheel are consumed so that the superclass does not act on
        	// them; no traversal is repeated.
        	case EventType.DEVICE_ARROW_DOWN:
			case EventType.DEVICE_ARROW_RIGHT:
			case EventType.DEVICE_ARROW_UP:
			case EventType.DEVICE_ARROW_LEFT:
			case EventType.DEVICE_WHEEL:
				return true;
        }
        
		return super.eventWidgetHeld(w, event);
    }
    
    public final boolean eventWidgetUp(int w, Event event)
    {
    	switch (w)
        {
	        case EventType.DEVICE_ARROW_UP:
			case EventType.DEVICE_ARROW_DOWN:
			case EventType.DEVICE_ARROW_LEFT:
			case EventType.DEVICE_ARROW_RIGHT:
				return true;
			case EventType.DEVICE_WHEEL: // the wheel rolled up, not the release of a roll down
				return invokeTraverse(Canvas.UP, false);
        }
        
		return super.eventWidgetUp(w, event);
    }
    
	public final void paint(Pen pen)
	{
		// The item paints with the whole view size, not the viewport size, through its shared
		// graphics object.
		customItem.mReusableGraphics.setPen(pen);
		customItem.paint(
						customItem.mReusableGraphics,
						customItem.mView.getWidth(),
						customItem.mView.getHeight());
	}
	
	public final void setSize(int width, int height)
	{
        // The comparison is made before super.setSize replaces the old size, so sizeChanged fires
        // only on a real change.
        final boolean notify = width != getWidth() || height != getHeight();
        super.setSize(width, height);
        if (notify)
            customItem.sizeChanged(width, height);
	}
	
    final CustomItem customItem;

	public final Rect getInterestingRect(Rect outRect)
	{
		// The copy is taken under the display lock so that it never sees a traversal half way
		// through updating mInterestingRect.
		synchronized (customItem.getDisplayLock())
		{
			outRect.setTo(mInterestingRect);
		}
		
		return outRect;
	}
	
	public final boolean willFocusWithin(Rect r)
	{
		// Returns true when the frame overlaps r at all; the intersection is written back into me.
		Rect me = getFrame();
		
		me.intersection(r, me);
		
		return !me.isEmpty();
	}
	
	/**
	 * Four ints, x, y, width, height, relative to this view; this array is what
	 * customItem.traverse reads and updates.
	 */
	private int[] mTraversalRect;
	/**
	 * The rectangle last handed to the parent to keep in view, in left/top/right/bottom form.
	 */
	private Rect mInterestingRect;
	private boolean mHasFocus;
	
	private final void initTraversalRect()
	{
		Rect me = getFrame();
		Rect viewport = new Rect();
		
		// The parent's origin, negated, is the top-left corner of the visible area in the parent's
		// coordinates. Example: a frame spanning y 100 to 300, origin Y -150 and viewport height
		// 200 give a visible y range of 150 to 300, which becomes top 50 and height 150 after the
		// translate.
		viewport.setPosition(-getParent().getOriginX(), -getParent().getOriginY());
		viewport.setSize(customItem.getViewportWidth(), customItem.getViewportHeight());
		
		me.intersection(viewport, viewport);
		
		viewport.translate(-me.left, -me.top);
		
		/* ensure that the traversal rect is within the frame of this View */
		
		mTraversalRect[0] = viewport.left;
		mTraversalRect[1] = viewport.top;
		mTraversalRect[2] = viewport.right - viewport.left;
		mTraversalRect[3] = viewport.bottom - viewport.top;
		
		// Widths or heights that come out negative are clamped to 0, so the item never receives a
		// negative size.
		if (mTraversalRect[2] < 0)
		{
			mTraversalRect[2] = 0;
		}
		
		if (mTraversalRect[3] < 0)
		{
			mTraversalRect[3] = 0;
		}
	}
	
	private final void adjustScrollPosition()
	{
		// The item may return a rect larger than the viewport; width and height are clamped to 0
		// through the viewport size before scrolling.
		final int vpwidth = customItem.getViewportWidth();
		final int vpheight = customItem.getViewportHeight();
		
		if (mTraversalRect[2] < 0)
		{
			mTraversalRect[2] = 0;
		}
		else
		if (mTraversalRect[2] > vpwidth)
		{
			mTraversalRect[2] = vpwidth;
		}
		
		if (mTraversalRect[3] < 0)
		{
			mTraversalRect[3] = 0;
		}
		else
		if (mTraversalRect[3] > vpheight)
		{
			mTraversalRect[3] = vpheight;
		}
		
		mInterestingRect.left = mTraversalRect[0];
		mInterestingRect.top = mTraversalRect[1];
		mInterestingRect.right = mTraversalRect[0] + mTraversalRect[2];
		mInterestingRect.bottom = mTraversalRect[1] + mTraversalRect[3];
		
		// The parent container scrolls so that the rect stays visible.
		getParentContainer().keepRectInView(this, mInterestingRect);
	}
	
	private final boolean invokeTraverse(int canvasDir, boolean forwardOnExit)
	{
		synchronized (customItem.getDisplayLock())
		{
			// Focus leaves the item when it was not focused or when traverse returns false;
			// otherwise the new rect is scrolled into view.
			boolean exit = true;
			
			if (mHasFocus)
			{
                initTraversalRect();
				mHasFocus = customItem.traverse(canvasDir, customItem.getViewportWidth(), customItem.getViewportHeight(), mTraversalRect);
				
				if (mHasFocus)
				{
					adjustScrollPosition();
					exit = false;
				}
			}
			
			if (exit)
			{
				Form form = customItem.getForm();
				
				if (form != null)
				{
					if (forwardOnExit)
					{
						form.focusChildAfter(customItem);
					}
					else
					{
						form.focusChildBefore(customItem);
					}
				}
			}
		}
		
		// The event always counts as handled, whether focus stayed inside the item or moved to a
		// neighbour.
		return true;
	}
	
    private final void initFields()
	{
        mTraversalRect = new int[4];
		mInterestingRect = new Rect();
	}
	
	CustomItemView(CustomItem item)
	{
		customItem = item;
		// The fields must exist before any focus or key event reaches the view.
		initFields();
	}
}
