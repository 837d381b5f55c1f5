/*
 * A popup window that lays out the picker data's icons in a grid, draws them with the current
 * selection highlighted, and turns wheel, arrow, navigation and key input into selection moves or
 * events sent to the picker data's event listener. The constructor sets the cell size from the
 * data's icon cell size, then calcSize fixes the row count, column count and window size that
 * drawing and movement rely on. Moves all go through setCurrentSelection, and getFirstVisibleEntry
 * derives the scrolled view from the selection alone, so painting keeps no separate scroll state.
 * Choosing, capturing and dismissing are reported only by posting Events with the negative EVENT_
 * codes.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;

public class IconPickerWindow extends Window
{
	int getCurrentSelection()				{ return mCurrentSelection; }
	void setCurrentSelection(int inIndex)	{ mCurrentSelection = inIndex; }

	/**
	 * Picks the grid shape and window size from the icon count. With more icons than getMaxRows,
	 * rows are clamped to that maximum and the arrows are turned on with a taller base height;
	 * otherwise rows equal the icon count, which leaves room for one column. Columns are the
	 * largest count up to getMaxColumns whose full grid the icons still fill, e.g. 20 icons, 4
	 * rows, 6 max columns: 6 needs 24 icons, so 5 is chosen.
	 */
	void calcSize(Rect outDim)
	{
		int numIcons = mPickerData.getIconCount();
		outDim.left = 0; outDim.top = 0;
		if (numIcons > mPickerData.getMaxRows())
		{
			mNumRows = mPickerData.getMaxRows();
			mShowArrows = true;
			outDim.bottom = 10;
		}
		else
		{
			outDim.bottom = 2;
			mNumRows = numIcons;
		}

		mNumColumns = 1;
		for (int i=mPickerData.getMaxColumns(); i >= 1; i--)
		{
			if (numIcons >= (mNumRows * i))
			{
				mNumColumns = i;
				break;
			}
		}

		// ARROW_ROW_HEIGHT is added even when mShowArrows is false.
		outDim.bottom += mRowHeight * mNumRows;
		outDim.bottom += ARROW_ROW_HEIGHT;
		outDim.right = mColumnWidth * mNumColumns;
		outDim.right += 7;
	}

	public void paint(Pen p)
	{
		// The frame fills the background, so it must be drawn before the contents or it would
		// cover the icons.
		drawOpenMenuFrame(p);
		drawOpenMenuContents(p);
	}

	/**
	 * Draws an outline in the window shadow colour, fills the interior with the background colour,
	 * then draws a second outline in the shadow frame colour, all with a 2-pixel pen between push
	 * and pop.
	 */
	public void drawOpenMenuFrame(Pen p)
	{
		Rect r = getBounds();

		p.push();
		p.setSize(2, 2);
		r.inset(1, 1);

		p.setColor(mStyle.getColor(Style.WINDOW_SHADOW_COLOR));
		p.drawRoundRect(r, 3, 3);

		r.translate(-1, -1);
		r.left++;
		r.top++;
		r.inset(1, 1);

		p.setColor(mStyle.getBackgroundColor(false));
		p.fillRect(r);
		r.inset(-2, -2);
		r.right--;
		r.bottom--;

		p.setColor(mStyle.getColor(Style.WINDOW_SHADOW_FRAME_COLOR));
		p.drawRoundRect(r, 3, 3);

		p.pop();
		RectCache.release(r);
	}

	/**
	 * Paints only the slice of icons that fits the grid, then the arrows. E.g. 5 columns, 4 rows
	 * and a first entry of 5 give entries 5 up to but not including 25, cut back to 23 when only
	 * 23 icons exist.
	 */
	public void drawOpenMenuContents(Pen p)
	{
		Rect r = getBounds();
		int firstEntry = getFirstVisibleEntry();
		if (firstEntry < 0) firstEntry = 0;
		int lastEntry = (firstEntry + (mNumRows * mNumColumns));
		if (lastEntry > mPickerData.getIconCount())
			lastEntry = mPickerData.getIconCount();

		r.inset(3,3);
		r.right--;

		// Cells start below the arrow row only when arrows are shown; r is then shrunk to one cell
		// that is moved across the grid.
		if (mShowArrows)
			r.top += ARROW_ROW_HEIGHT;
		r.right = r.left + mColumnWidth;
		r.bottom = r.top + mRowHeight;

		int colIndex = 0;

		p.setColor(mStyle.getColor(Style.SELECTION_BACKGROUND_COLOR));

		for (int i=firstEntry; i < lastEntry; i++)
		{
			Bitmap icon = mPickerData.getIconAt(i);

			// The highlight is filled before the icon is drawn so the icon stays on top; a null
			// icon leaves only the highlight or an empty cell.
			if (i == getCurrentSelection())
				p.fillRoundRect(r, 2, 2);
			if (icon != null)
				p.drawBitmap(
					r.left + (mColumnWidth-icon.getWidth())/2,
					r.top + (mRowHeight-icon.getHeight())/2,
					icon);
			colIndex++;
			// After the last column the cell moves back mNumColumns-1 widths to the first column
			// and down one row; with 3 columns the third cell sits two widths right of the first.
			if (colIndex == mNumColumns)
			{
				colIndex = 0;
				r.translate(-(mColumnWidth * (mNumColumns-1)), 0);
				r.translate(0, mRowHeight);
			}
			else
				r.translate(mColumnWidth, 0);
		}
		// Reloads r with the window bounds, since the cell walk moved it, to place the arrows.
		getBounds(r);
		r.inset(2,2);
		if (mShowArrows)
		{
			// Centres the 5-pixel arrow. The up arrow appears when entries before firstEntry are
			// hidden, the down arrow when lastEntry stops short of the icon count.
			int arrowLeft = r.left + (r.right - 5 - 1)/2;
			// direction 0 points up, 1 points down
			if (firstEntry != 0)
				Style.drawArrow(p, mStyle, arrowLeft, r.top + 2, 5, 3, false, 0);
			if (mPickerData.getIconCount() != lastEntry)
				Style.drawArrow(p, mStyle, arrowLeft, r.bottom-5, 5, 3, false, 1);
		}
		RectCache.release(r);
	}

	/**
	 * Works out the scroll position from the selection. Without arrows, or while the selection is
	 * within the first half-page, the view starts at 0. Near the end it shows the last page so the
	 * final partial row is at the bottom; otherwise it starts half a page of rows above the
	 * selection's row. With 5 columns, 4 rows and 23 icons: selection 12 gives row start 10 minus
	 * 10 = 0; selection 17 passes the end test (27 >= 25) and gives 25 - 20 = 5.
	 */
	int getFirstVisibleEntry()
	{
		int numItems = mPickerData.getIconCount();
		int firstEntry;
		int selection = getCurrentSelection();

		if (mShowArrows && (selection > (((mNumRows/2)*mNumColumns))))
		{
			if (selection+(mNumRows/2)*mNumColumns >=
				(numItems - (numItems % mNumColumns) + mNumColumns))
			{
				firstEntry = (numItems - (numItems % mNumColumns));
				if ((numItems % mNumColumns) != 0)
					firstEntry += mNumColumns;
				firstEntry -= (mNumRows * mNumColumns);
			}
			else
			{
				firstEntry = selection - (selection % mNumColumns);
				firstEntry -= (mNumRows/2)*mNumColumns;
			}
		}
		else
			firstEntry = 0;
		return firstEntry;
	}

	/**
	 * Handles presses. Arrow left and right with the menu button held jump to the row's edge;
	 * navigation with it held, and unlisted widgets, go to Window.
	 */
	public boolean eventWidgetDown(int inWhichWidget, Event inEvent)
	{
		switch (inWhichWidget)
		{
			case EventType.DEVICE_WHEEL:
				advanceHilite(1);
				return true;

			case EventType.DEVICE_NAVIGATION:
				if (!inEvent.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON))
				{
					moveFocus(inEvent.getHorizontalCount(),
						inEvent.getVerticalCount());
					return true;
				}
				return super.eventWidgetDown(inWhichWidget, inEvent);

			case EventType.DEVICE_ARROW_LEFT:
				if (inEvent.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON))
					moveFocusToEdge(FOCUS_LEFTWARD);
				else
					moveFocusLeft();
				return true;

			case EventType.DEVICE_ARROW_UP:
				moveFocusUp();
				return true;

			case EventType.DEVICE_ARROW_RIGHT:
				if (inEvent.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON))
					moveFocusToEdge(FOCUS_RIGHTWARD);
				else
					moveFocusRight();
				return true;

			case EventType.DEVICE_ARROW_DOWN:
				moveFocusDown();
				return true;

			// When a full page does not fit, pageToEnd steps down row by row as far as it can.
			case EventType.DEVICE_WHEEL_PAGE_DOWN:
				if (!advanceHilite(mNumColumns*mNumRows))
					pageToEnd();
				return true;

			// Sends the dismissal event but returns false, reporting the press as not handled.
			case EventType.DEVICE_BUTTON_JUMP:
				new Event(mPickerData.getEventListener(),
					EVENT_PICKER_DISMISSED).sendToTarget();
				return false;

			default:
				return super.eventWidgetDown(inWhichWidget, inEvent);
		}
	}

	/**
	 * Handles releases; unlisted widgets return false and, unlike presses, are not passed to
	 * Window.
	 */
	public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		switch (inWhichWidget)
		{
			case EventType.DEVICE_WHEEL:
				reverseHilite(1);
				return true;

			case EventType.DEVICE_WHEEL_BUTTON:
				select();
				return true;

			case EventType.DEVICE_WHEEL_PAGE_UP:
				if (!reverseHilite(mNumColumns*mNumRows))
					pageToHome();
				return true;

			case EventType.DEVICE_BUTTON_RIGHT_SHOULDER:
				(new Event(mPickerData.getEventListener(), EVENT_CAPTURE_SELECTED)).sendToTarget();
				return true;

			case EventType.DEVICE_BUTTON_CANCEL:
			case EventType.DEVICE_BUTTON_MENU:
			case EventType.DEVICE_BUTTON_BACK:
				(new Event(mPickerData.getEventListener(), EVENT_WINDOW_DISMISSED)).sendToTarget();
				return true;
		}
		return false;
	}

	/**
	 * Reports auto-hiding with the same dismissal event as the jump button; the constructor calls
	 * autoHideIfIdle(true).
	 */
	protected void autoHide()
	{
		(new Event(mPickerData.getEventListener(), EVENT_PICKER_DISMISSED)).sendToTarget();
	}

	/* FOCUS_RIGHTWARD moves to the right end of the row, FOCUS_LEFTWARD to the left end */
	boolean moveFocusToEdge(int inDir)
	{
		int selection = getCurrentSelection();

		switch (inDir)
		{
			case FOCUS_RIGHTWARD:
				{
					// Moves right by the cells left in the row but no further than the last icon:
					// 5 columns, 13 icons, selection 11 has 3 cells left but 1 icon after it, so
					// it advances 1. A zero step, or any other direction, returns true without
					// moving.
					int checkSpot = selection % mNumColumns;
					int testRight = (mNumColumns-(checkSpot+1));
					int diff = mPickerData.getIconCount()-selection-1;
					if (testRight > diff) testRight = diff;
					if (testRight != 0)
						return advanceHilite(testRight);
				}
				break;

			case FOCUS_LEFTWARD:
				{
					int checkSpot = selection % mNumColumns;
					if (checkSpot != 0)
						return reverseHilite(checkSpot);
				}
				break;

			default:
				// do nothing
		}
		return true;
	}

	public boolean eventKeyUp(char inChar, Event inEvent)
	{
		if ('\r' == inChar)
			select();
		else
			return false;
		return true;
	}

	boolean moveFocusDown()
	{
		return advanceHilite(mNumColumns);
	}

	boolean moveFocusUp()
	{
		return reverseHilite(mNumColumns);
	}

	/**
	 * Stops at the row's first column rather than wrapping, returning false.
	 */
	boolean moveFocusLeft()
	{
		if ((getCurrentSelection() % mNumColumns) != 0)
			return reverseHilite(1);
		return false;
	}

	boolean moveFocusRight()
	{
		if (((getCurrentSelection()+1) % mNumColumns) != 0)
			return advanceHilite(1);
		return false;
	}

	/**
	 * Applies both parts of a navigation move and repaints, as the two helpers do not invalidate.
	 * For a rightward move the row changes first, so moveFocusHorizontal's row and last-icon
	 * clamps act on the row reached.
	 */
	private final void moveFocus(int h, int v)
	{
    	if (h > 0)
    	{
        	moveFocusVertical(v);
        	moveFocusHorizontal(h);
      	}
    	else
    	{
        	moveFocusHorizontal(h);
        	moveFocusVertical(v);
      	}
      	invalidate();
	}

	private final void moveFocusHorizontal(int h)
	{
		int maxh;

		// Clamps h to the current row: 4 columns, selection 5 (column 1), h=5 clamps to 2, giving
		// 7, then 6 if there are only 7 icons.
		maxh = (getCurrentSelection()) % mNumColumns;
        maxh = (mNumColumns - maxh) - 1;
        if (h > maxh)
        	h = maxh;
        else
        {
        	maxh = -((getCurrentSelection()) % mNumColumns);
        	if (h < maxh)
        		h = maxh;
      	}
        int temp = getCurrentSelection();
        setCurrentSelection(temp + h);
        if (getCurrentSelection() >= mPickerData.getIconCount())
        	setCurrentSelection(mPickerData.getIconCount() -1);
	}

	/**
	 * Moves v rows within the column. Above the top, whole rows are added back: 4 columns,
	 * selection 6, v=-3 gives -6, then 2. Past the end, whole rows are removed: 10 icons,
	 * selection 5, v=2 gives 13, then 9.
	 */
	private final void moveFocusVertical(int v)
	{
		int newval;
        newval = (getCurrentSelection()) + (mNumColumns * v);
        if (newval < 0)
        {
        	newval += (mNumColumns * ((mNumColumns - newval -1) / mNumColumns));
        }
        else if (newval >= mPickerData.getIconCount())
        {
        	newval -= (mNumColumns * ((newval - mPickerData.getIconCount() + mNumColumns) / mNumColumns));
        }
      	setCurrentSelection(newval);
	}

	/**
	 * Moves forward only if the result stays below the icon count: 10 icons, selection 6, num 4
	 * would reach 10, so nothing moves and false is returned.
	 */
	boolean advanceHilite(int num)
	{
		int selection = getCurrentSelection();

		if (selection < mPickerData.getIconCount()-num)
		{
			setCurrentSelection(selection+num);
			invalidate();
			return true;
		}
		return false;
	}

	/**
	 * Steps down a row at a time while the next row stays below the icon count, keeping the
	 * column: 4 columns, 10 icons, selection 1 ends at 9.
	 */
	public boolean pageToEnd()
	{
		while (advanceHilite(mNumColumns))
			;
		invalidate();
		return true;
	}

	/**
	 * Moves back only if the result stays at 0 or above.
	 */
	boolean reverseHilite(int num)
	{
		int selection = getCurrentSelection();
		if (selection >= num)
		{
			setCurrentSelection(selection - num);
			invalidate();
			return true;
		}
		return false;
	}

	public boolean pageToHome()
	{
		while (reverseHilite(mNumColumns))
			;
		invalidate();
		return true;
	}

	/**
	 * Posts the highlighted index in the event's data; the window is not closed here.
	 */
	void select()
	{
		Event event;
		event = new Event(mPickerData.getEventListener(), EVENT_ICON_SELECTED);
		event.data = getCurrentSelection();
		event.sendToTarget();
	}

	static final int ARROW_ROW_HEIGHT = 5;


	/**
	 * Relies on the picker also being an IconPickerData, which the cast requires.
	 */
	public IconPickerWindow(IconPicker inPicker)
	{
		this((IconPickerData) inPicker);
	}

	IconPickerWindow(IconPickerData inData)
	{
		super();
		mPickerData = inData;

		// Each cell pads the icon cell size by 2 pixels per side; these must be set before
		// calcSize reads them.
		mRowHeight = 2+inData.getIconCellHeight()+2;
		mColumnWidth = 2+inData.getIconCellWidth()+2;
		System.err.println("mRowHeight: "+mRowHeight);
		System.err.println("mColumnWidth: "+mColumnWidth);

		Rect r = RectCache.uninitialized();

		calcSize(r);
		setSize(r.getWidth(), r.getHeight());
		RectCache.release(r);

		setCurrentSelection(inData.getCurrentSelection());
		autoHideIfIdle(true);
	}

	IconPickerData mPickerData;
	/**
	 * Grid shape written by calcSize and read by drawing, scrolling and most move methods.
	 */
	int mNumRows;
	int mNumColumns;
	int mRowHeight;
	int mColumnWidth;
	/**
	 * Set only when icons exceed the maximum row count; enables scrolling in getFirstVisibleEntry
	 * and the arrows in drawing.
	 */
	boolean mShowArrows;

	int mCurrentSelection;

	/**
	 * Codes posted to the listener: capture for the right shoulder, selection with the index in
	 * data, and separate dismissal codes for cancel, menu and back versus jump or auto-hide.
	 */
	static final int EVENT_CAPTURE_SELECTED = -1;
	static final int EVENT_ICON_SELECTED = -2;
	static final int EVENT_WINDOW_DISMISSED = -3;
	static final int EVENT_PICKER_DISMISSED = -4;
}
