package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.audio.Meta;
import danger.util.Collections;
import danger.util.Folder;

import java.util.Comparator;
import java.util.Vector;

//because selections are handled both here and in FolderView,
//various functions must have the same name but different
//parameter sets. They call their local implementation
//first and then call the function from FolderView.
public class
MultiFolderView
    extends FolderView
{
//-----------------------------------------------------------------------------
    // FolderView overrides ----------------------------------------------------

    protected void
    drawItemLine( Pen pen, Object item, Rect r, boolean selected,
                  Object above, Object below )
    {
	if ( mSelections.size() == 0 )
	{
	    pen.setColor( mStyle.getLabelColor(
			      true, selected && isFocused() ) );
	    drawItemLine( pen, item, r, selected, selected, above, below );
	}
	else
	{
	    boolean insel = isSelected(item);
	    boolean selabove = isSelected(above);
	    boolean selbelow = isSelected(below);
	    // Clears the whole row first so a row that has just left the selection loses its old fill.
	    pen.setColor( mStyle.getBackgroundColor( false )  );
	    pen.fillRect( r );
	    if (insel)
	    {
		pen.setColor( mStyle.getColor( 14 ) );
		if (selabove || selbelow)
		{
		    // stretch the rounded fill past the clip so it joins
		    // the selected neighbours
		    pen.push();
		    pen.setClip( r.left, r.top, r.right, r.bottom );
		    if (selabove)
			r.top -= 3;
		    if (selbelow)
			r.bottom += 3;
		    pen.fillRoundRect( r, 3, 3 );
		    // r belongs to the caller and is used again below for the highlight and the label, so
		    // the stretch must be undone here.
		    if (selabove)
			r.top += 3;
		    if (selbelow)
			r.bottom -= 3;
		    pen.pop();
		}
		else
		{
		    pen.fillRoundRect( r, 3, 3 );
		}
	    }
	    if (selected)
	    {
		drawHighlight( pen, r );
	    }
	    pen.setColor( mStyle.getLabelColor(
			      true, insel && isFocused() ) );
	    drawItemLine( pen, item, r, insel, selected, above, below );
	}
    }

    /**
     * hilite is not used here; this overload exists so the two drawing paths differ by parameter
     * set.
     */
    protected void
    drawItemLine( Pen pen, Object item, Rect r, boolean selected,
                  boolean hilite, Object above, Object below )
    {
	super.drawItemLine( pen, item, r, selected, above, below );
    }

    protected void
    drawFolderLine( Pen pen, Object item, Rect r, boolean selected,
                    Object above, Object below )
    {
	if ( mSelections.size() == 0 )
	{
	    pen.setColor( mStyle.getLabelColor(
			      true, selected && isFocused() ) );
	    drawFolderLine( pen, item, r, selected, selected, above, below );
	}
	else
	{
	    // Folders never join a selection, so their fill is never merged with neighbours.
	    boolean insel = isSelected(item);
	    if (insel)
	    {
		pen.setColor( mStyle.getColor( 14 ) );
	    }
	    else
	    {
		pen.setColor( mStyle.getBackgroundColor( false )  );
	    }
	    pen.fillRoundRect( r, 3, 3 );
	    if (selected)
	    {
		drawHighlight( pen, r );
	    }
	    pen.setColor( mStyle.getLabelColor(
			      true, insel && isFocused() ) );
	    drawFolderLine( pen, item, r, insel, selected, above, below );
	}
    }

    protected void
    drawFolderLine( Pen pen, Object item, Rect r, boolean selected,
                    boolean hilite, Object above, Object below )
    {
	super.drawFolderLine( pen, item, r, selected, above, below );
    }

    protected void
    drawHighlight( Pen pen, Rect r )
    {
	pen.setColor( mStyle.getColor( Style.SELECTION_BACKGROUND_COLOR ) );
	// The pen is reset to 1 afterwards so later drawing is not drawn at width 2.
	pen.setSize( 2, 2 );
	pen.drawRoundRect( r.left, r.top, r.right - 1, r.bottom - 1, 3, 3 );
	pen.setSize( 1, 1 );
    }

    public boolean
    eventWidgetDown( int wid, Event ev )
    {
	// While mClicking is set after a toggle, these widgets fall through to plain navigation
	// instead of extending the selection.
	if (ev.modifierIsActive( EventType.EVENT_MODIFIER_CAPS ) && !mClicking)
	{
	    switch( wid )
	    {
	    case EventType.DEVICE_ARROW_UP:
		if (ev.modifierIsActive( EventType.EVENT_MODIFIER_ALT ))
		    return selectToStart();
		else
		    return reverseSelection();
	    case EventType.DEVICE_ARROW_DOWN:
	    case EventType.DEVICE_WHEEL:
		if (ev.modifierIsActive( EventType.EVENT_MODIFIER_ALT ))
		    return selectToEnd();
		else
		    return advanceSelection();
	    case EventType.DEVICE_NAVIGATION:
	    {
		boolean b;
		// The sign gives the direction and the size gives the step count. Any nonzero count
		// consumes the event even if nothing moved; zero falls through to the reset below.
		byte clicks = ev.getVerticalCount();
		if (clicks > 0)
		{
		    if (ev.modifierIsActive( EventType.EVENT_MODIFIER_ALT ))
			b = selectToEnd();
		    else
			b = advanceSelection( (int)clicks );
		    return true;
		}
		else if (clicks < 0)
		{
		    if (ev.modifierIsActive( EventType.EVENT_MODIFIER_ALT ))
			b = selectToStart();
		    else
			b = reverseSelection( -(int)clicks );
		    return true;
		}
		break;
	    }
	    case EventType.DEVICE_MULTIPLE_WHEEL:
		return false;
	    case EventType.DEVICE_WHEEL_PAGE_DOWN:
		if (ev.modifierIsActive( EventType.EVENT_MODIFIER_ALT ))
		    return selectToEnd();
		else
		    return selectPageDown( 1 );
	    }
	}
	// Any event not consumed above drops the anchor and direction, so the next extension works
	// them out again from the neighbours.
	mAnchor = null;
	mDirection = 0;
	// mClicking is cleared only once modifier 1 is no longer active.
	if (!ev.modifierIsActive( EventType.EVENT_MODIFIER_CAPS ))
	    mClicking = false;
	return super.eventWidgetDown( wid, ev );
    }

    public boolean
    eventWidgetUp( int wid, Event ev )
    {
	if (ev.modifierIsActive( EventType.EVENT_MODIFIER_CAPS )
	    && wid == EventType.DEVICE_WHEEL_BUTTON)
	{
	    mClicking = true;
	    return toggleSelection();
	}
	if (ev.modifierIsActive( EventType.EVENT_MODIFIER_CAPS )
	    && !mClicking)
	{
	    switch( wid )
	    {
	    case EventType.DEVICE_MULTIPLE_WHEEL:
		return false;
	    case EventType.DEVICE_WHEEL:
		if (ev.modifierIsActive( EventType.EVENT_MODIFIER_ALT ))
		    return selectToStart();
		else
		    return reverseSelection();
	    case EventType.DEVICE_WHEEL_PAGE_UP:
		if (ev.modifierIsActive( EventType.EVENT_MODIFIER_ALT ))
		    return selectToStart();
		else
		    return selectPageUp( 1 );
	    }
	}
	else
	{
	    mAnchor = null;
	    mDirection = 0;
	    // Without modifier 1 these widgets drop the whole multiple selection and consume the
	    // event.
	    if ((wid == EventType.DEVICE_WHEEL_BUTTON
		 || wid == EventType.DEVICE_BUTTON_BACK
		 || wid == EventType.DEVICE_BUTTON_CANCEL)
		&& numSelections() > 0)
	    {
		mSelections = new Vector();
		invalidate();
		return true;
	    }
	}
	mAnchor = null;
	mDirection = 0;
	if (!ev.modifierIsActive( EventType.EVENT_MODIFIER_CAPS ))
	    mClicking = false;
	return super.eventWidgetUp( wid, ev );
    }

    public boolean
    eventKeyUp( char ascii, Event ev )
    {
	if (ev.modifierIsActive( EventType.EVENT_MODIFIER_CAPS ))
	{
	    if (ascii == '\r')
	    {
		mClicking = true;
		return toggleSelection();
	    }
	}
	else
	{
	    mAnchor = null;
	    mDirection = 0;
	    mClicking = false;
	    if (ascii == '\r' && numSelections() > 0)
	    {
		mSelections = new Vector();
		invalidate();
		return true;
	    }
	}
	mAnchor = null;
	mDirection = 0;
	mClicking = false;
	return super.eventKeyUp( ascii, ev );
    }

    public boolean
    eventShortcut( char ascii, Event ev )
    {
	if (ev.modifierIsActive( EventType.EVENT_MODIFIER_CAPS ))
	{
	    if (ascii == '\u0013')
	    {
		selectToStart();
		return true;
	    }
	    else if (ascii == '\u0014')
	    {
		selectToEnd();
		return true;
	    }
	}
	return super.eventShortcut( ascii, ev );
    }

    public boolean
    eventRawKeyUp( int which, Event ev )
    {
	switch( which )
	{
	case 88:
	case 90:
	    mAnchor = null;
	    mDirection = 0;
	    mClicking = false;
	}
	return super.eventRawKeyUp( which, ev );
    }

    public boolean
    toggleSelection()
    {
	// A folder is refused with a sound and changes nothing.
	Object sel = getSelection();
	if (sel instanceof Folder)
	{
	    Meta.play( Meta.BEEP_COMMAND_REJECTED );
	    return false;
	}
	if (isSelected(sel))
	    removeItemFromSelection(sel);
	else
	    addItemToSelection(sel);
	// After a toggle the run may no longer be contiguous, so anchor and direction are rebuilt on
	// the next extension.
	mAnchor = null;
	mDirection = 0;
	invalidate();
	return true;
    }

    public boolean
    advanceSelection( int n )
    {
	boolean moved = false;
	// Stops at the first step that fails and returns true if at least one step moved; n <= 0
	// returns false.
	for (int i = 0;
	     i < n && advanceSelection();
	     ++i)
	    moved = true;
	return moved;
    }

    public boolean
    advanceSelection()
    {
	// mDirection is 1 while extending down, -1 while extending up and 0 when not yet known.
	Object a, b;    // previous, next selections

	// folders can't be part of a selection
	if (getSelection() instanceof Folder)
	{
	    Meta.play( Meta.BEEP_COMMAND_REJECTED );
	    return false;
	}

	// don't extend selection off the bottom of the list
	if (!canExtendBelow())
	{
	    Meta.play( Meta.SCROLL_LIMIT );
	    return false;
	}

	// if there aren't any selections, remember the currently
	// selected item, select the item below it, and anchor
	// the new selection at the remembered item
	if (mSelections.size() == 0)
	{
	    a = getSelection();
	    if (advanceHilite( 1 ))
	    {
		b = getSelection();
		addItemToSelection(a);
		addItemToSelection(b);
		mAnchor = a;
		mDirection = 1;
		return true;
	    }
	    return false;
	}

	// save the currently selected item
	a = getSelection();
	// Read before the hilite moves, because afterwards the current index points at the next item.
	boolean issel = false;

	// save the selection status of the item above the one we're on
	Folder f = getFolder(getCurrentFolderIndex());
	int n = getCurrentItemIndex();
	if (n > 0)
	{
	    Object x = f.getItem(n - 1);
	    if (isSelected(x))
		issel = true;
	}

	// move the hilite down one item and adjust the selection
	if (advanceHilite( 1 ))
	{
	    b = getSelection();
	    if (mDirection > 0)     // already extending downward
	    {
		if (isSelected(a))  // is currently selected
		{
		    if (!isSelected(b))
			addItemToSelection(b);  // add next item to selection
		}
		else                        // is currently unselected
		{
		    if (isSelected(b))
		    {
			removeItemFromSelection(b);
		    }
		}
		// A selection never keeps a single item: when one is left it is dropped and the state is
		// reset.
		if (numSelections() == 1)   // selecting only one item unselects it
		{
		    a = mSelections.elementAt(0);
		    removeItemFromSelection(a);
		    mAnchor = null;
		    mDirection = 0;
		}
		return true;
	    }
	    else if (mDirection < 0)    // selection was extended upward
	    {
		// Reaching the anchor while moving down reverses the direction instead of shrinking past
		// it.
		if (a == mAnchor)       // moving off the anchor
		{
		    if (!isSelected(b))
			addItemToSelection(b);  // extend the selection down
		    mDirection = -mDirection;
		}
		else                        // shrinking from the top
		{
		    if (isSelected(a)
			&& !issel
			)
			removeItemFromSelection(a); // contract from the top
		}
		if (numSelections() == 1)   // selecting only one item unselects it
		{
		    a = mSelections.elementAt(0);
		    removeItemFromSelection(a);
		    mAnchor = null;
		    mDirection = 0;
		}
		return true;
	    }
	    else        // no direction established yet
	    {
		if (isSelected(a))
		{
		    if (isSelected(b))  // moving within a selected run
		    {
			if (issel)
			{
			    // run continues above, anchor at its top
			    findAnchorAbove();
			    mDirection = 1;
			}
			else
			{
			    // at the top of the run, contract from above
			    findAnchorBelow();
			    mDirection = -1;
			    removeItemFromSelection(a);
			}
		    }
		    else
		    {              // grows downward
			mDirection = 1;
			addItemToSelection(b);
			findAnchorAbove();
		    }
		}
		else if (isSelected(b)) // join the run below
		{
		    mDirection = 1;
		    addItemToSelection(a);
		    findAnchorAbove();
		}
		else
		{              // grow from nothing
		    mDirection = 1;
		    addItemToSelection(a);
		    addItemToSelection(b);
		    findAnchorAbove();
		}
		if (numSelections() == 1)   // selecting only one item unselects it
		{
		    a = mSelections.elementAt(0);
		    removeItemFromSelection(a);
		    mAnchor = null;
		    mDirection = 0;
		}
		return true;
	    }
	}
	return false;
    }

    public boolean
    reverseSelection( int n )
    {
	boolean moved = false;
	for (int i = 0;
	     i < n && reverseSelection();
	     ++i)
	    moved = true;
	return moved;
    }

    public boolean
    reverseSelection()
    {
	// Worked example: nothing selected, hilite on item 3. Advance selects 3 and 4 with anchor 3
	// and direction 1. Reverse then sees item 4 is not the anchor and item 5 is not selected,
	// removes 4, and the lone 3 is dropped too.
	Object a, b;    // previous, next selections

	// folders can't be part of a selection
	if (getSelection() instanceof Folder)
	{
	    Meta.play( Meta.BEEP_COMMAND_REJECTED );
	    return false;
	}

	// don't extend selection off the top of the list
	if (!canExtendAbove())
	{
	    Meta.play( Meta.SCROLL_LIMIT );
	    return false;
	}

	// if there aren't any selections, remember the currently
	// selected item, select the item above it, and anchor
	// the new selection at the remembered item
	if (mSelections.size() == 0)
	{
	    a = getSelection();
	    if (reverseHilite( 1 ))
	    {
		b = getSelection();
		addItemToSelection(a);
		addItemToSelection(b);
		mAnchor = a;
		mDirection = -1;
		return true;
	    }
	    return false;
	}

	// save the currently selected item
	a = getSelection();
	boolean issel = false;

	// save the selection status of the item below the one we're on
	Folder f = getFolder(getCurrentFolderIndex());
	int n = getCurrentItemIndex();
	// Read before the hilite moves, for the same reason as in advanceSelection.
	if (n + 1 < f.size())
	{
	    Object x = f.getItem(n + 1);
	    if (isSelected(x))
		issel = true;
	}

	// move the hilite up one item and adjust the selection
	if (reverseHilite( 1 ))
	{
	    b = getSelection();
	    if (mDirection < 0)     // already extending upward
	    {
		if (isSelected(a))  // is currently selected
		{
		    if (!isSelected(b))
			addItemToSelection(b);  // add next item to selection
		}
		else                        // is currently unselected
		{
		    if (isSelected(b))
		    {
			removeItemFromSelection(b);
		    }
		}
		if (numSelections() == 1)   // selecting only one item unselects it
		{
		    a = mSelections.elementAt(0);
		    removeItemFromSelection(a);
		    mAnchor = null;
		    mDirection = 0;
		}
		return true;
	    }
	    else if (mDirection > 0)    // selection was extended downward
	    {
		if (a == mAnchor)       // moving off the anchor
		{
		    if (!isSelected(b))
			addItemToSelection(b);  // extend the selection up
		    mDirection = -mDirection;
		}
		else                        // shrinking from the bottom
		{
		    if (isSelected(a)
			&& !issel
			)
			removeItemFromSelection(a); // contract from the bottom
		}
		if (numSelections() == 1)   // selecting only one item unselects it
		{
		    a = mSelections.elementAt(0);
		    removeItemFromSelection(a);
		    mAnchor = null;
		    mDirection = 0;
		}
		return true;
	    }
	    else        // no direction established yet
	    {
		if (isSelected(a))
		{
		    if (isSelected(b))  // moving within a selected run
		    {
			if (issel)
			{
			    // run continues below, anchor at its bottom
			    findAnchorBelow();
			    mDirection = -1;
			}
			else
			{
			    // at the bottom of the run, contract from below
			    findAnchorAbove();
			    mDirection = 1;
			    removeItemFromSelection(a);
			}
		    }
		    else
		    {              // grows upward
			mDirection = -1;
			addItemToSelection(b);
			findAnchorBelow();
		    }
		}
		else if (isSelected(b))  // join the run above
		{
		    mDirection = -1;
		    addItemToSelection(a);
		    findAnchorBelow();
		}
		else
		{              // grow from nothing
		    mDirection = - 1;
		    addItemToSelection(a);
		    addItemToSelection(b);
		    findAnchorBelow();
		}
		if (numSelections() == 1)   // selecting only one item unselects it
		{
		    a = mSelections.elementAt(0);
		    removeItemFromSelection(a);
		    mAnchor = null;
		    mDirection = 0;
		}
		return true;
	    }
	}
	return false;
    }

    public boolean
    selectPageDown( int n )
    {
	boolean moved = false;
	int num_visible = getVisibleItemCount();
	for (int i = 0;
	     i < n;
	     ++i)
	{
	    int here = selectionIndex();
	    int first_visible = getFirstEntry(num_visible);
	    // On the last page the count can overshoot; advanceSelection(int) stops at the bottom.
	    if (first_visible + mNumDisplayLines >= num_visible)
		// last page, select all to end
		moved |= advanceSelection(num_visible - here);
	    else
	    {
		int lineno = here - first_visible;
		// Targets the line 3 above the page end. With mNumDisplayLines 10 and lineno 3 this
		// advances 10 - 3 - 3 = 4 lines, landing on line 7; from line 7 or lower it advances a
		// full page.
		if (lineno >= (mNumDisplayLines - 2 - 1))
		    // near the bottom, select down mNumDisplayLines lines
		    moved |= advanceSelection( mNumDisplayLines );
		else
		    // select down towards the bottom of the page
		    moved |= advanceSelection(
			mNumDisplayLines - 2 - 1 - lineno );
	    }
	}
	return moved;
    }

    public boolean
    selectPageUp( int n )
    {
	boolean moved = false;
	int num_visible = getVisibleItemCount();
	for (int i = 0;
	     i < n;
	     ++i)
	{
	    int here = selectionIndex();
	    int first_visible = getFirstEntry(num_visible);
	    if (first_visible == 0)
		// first page, select all to start
		moved |= reverseSelection(here);
	    else
	    {
		int lineno = here - first_visible;
		// Otherwise reverses lineno - 2 lines to land on line 2; with lineno 6 that is 4 steps.
		if (lineno <= 2)
		    // near the top, select up mNumDisplayLines lines
		    moved |= reverseSelection( mNumDisplayLines );
		else
		    // select up towards the top of the page
		    moved |= reverseSelection( lineno - 1 - 1 );
	    }
	}
	return moved;
    }

    /**
     * Walks down from the current item through the contiguous selected run and anchors at its last
     * item. If the current item is not selected, mAnchor is left unchanged.
     */
    private final void
    findAnchorBelow()
    {
	Folder f = getFolder(getCurrentFolderIndex());
	int n = f.size();
	int i = getCurrentItemIndex();
	for ( ;
	      i < n;
	      ++i )
	{
	    Object x = f.getItem(i);
	    if (!isSelected(x))
		break;
	    else
		mAnchor = x;
	}
    }

    /**
     * Same walk upward, starting at the current item, anchoring at the top of the run.
     */
    private final void
    findAnchorAbove()
    {
	Folder f = getFolder(getCurrentFolderIndex());
	int i = getCurrentItemIndex();
	for ( ;
	      i >= 0;
	      --i )
	{
	    Object x = f.getItem(i);
	    if (!isSelected(x))
		break;
	    else
		mAnchor = x;
	}
    }

    public boolean
    selectToEnd()
    {
	// folders can't be part of a selection
	if (getSelection() instanceof Folder)
	{
	    Meta.play( Meta.BEEP_COMMAND_REJECTED );
	    return false;
	}

	// don't extend selection off the bottom of the list
	if (!canExtendBelow())
	{
	    Meta.play( Meta.SCROLL_LIMIT );
	    return false;
	}

	// Anchor and direction are not changed here.
	Folder f = getFolder(getCurrentFolderIndex());
	int n = f.size();
	int i = getCurrentItemIndex();
	for ( ;
	      i < n;
	      ++i )
	{
	    Object x = f.getItem(i);
	    if (!isSelected(x))
		addItemToSelection(x);
	}
	// Goes through the override below, so with a selection present the hilite stays in this
	// folder.
	setSelection(getCurrentFolderIndex(), n - 1);
	return true;
    }

    public boolean
    selectToStart()
    {
	// folders can't be part of a selection
	if (getSelection() instanceof Folder)
	{
	    Meta.play( Meta.BEEP_COMMAND_REJECTED );
	    return false;
	}

	// don't extend selection off the top of the list
	if (!canExtendAbove())
	{
	    Meta.play( Meta.SCROLL_LIMIT );
	    return false;
	}

	Folder f = getFolder(getCurrentFolderIndex());
	int here = getCurrentItemIndex();
	for (int i = 0;
	     i <= here;
	     ++i )
	{
	    Object x = f.getItem(i);
	    if (!isSelected(x))
		addItemToSelection(x);
	}
	setSelection(getCurrentFolderIndex(), 0);
	return true;
    }

    public boolean
    canExtendBelow()
    {
	Object selection = getSelection();
	// False with no hilited item, on a folder, or on the last item of the folder.
	if (selection == null
	    || selection instanceof Folder
	    || (getCurrentItemIndex() == getFolder(
		getCurrentFolderIndex()).size() - 1)
	    )
	    return false;
	return true;
    }

    public boolean
    canExtendAbove()
    {
	Object selection = getSelection();
	if (selection == null
	    || selection instanceof Folder
	    || (getCurrentItemIndex() == 0)
	    )
	    return false;
	return true;
    }

    public boolean
    isSelected( Object item )
    {
	if (Collections.binarySearch( mSelections, item, mComparator ) >= 0)
	    return true;
	return false;
    }

    public int
    numSelections()
    {
	return mSelections.size();
    }

    public Vector
    getSelections()
    {
	Vector v;

	// Returns a new Vector so callers cannot break the sorted order of mSelections. Elements are
	// in comparator order, not list order.
	if (mSelections.size() != 0)
	{
	    int n = mSelections.size();
	    v = new Vector( n );
	    for (int i = 0; i < n; i++)
	    {
		Object x = mSelections.elementAt(i);
		v.addElement(x);
	    }
	}
	else
	{
	    // With no multiple selection the hilited item alone is returned, so the result is never
	    // empty.
	    v = new Vector( 1 );
	    v.addElement( getSelection() );
	}
	return v;
    }

    public void
    removeItemFromSelection( Object item )
    {
	int i = Collections.binarySearch( mSelections, item, mComparator );
	if (i >= 0)
	{
	    mSelections.removeElementAt(i);
	    invalidate();
	}
    }

    /**
     * Keeps mSelections sorted by mComparator so isSelected and removeItemFromSelection can binary
     * search. A miss comes back as the complement of the insertion point, so ~ turns it into the
     * index that keeps the order. Callers add only items that are not yet selected, since a hit
     * would give a negative index.
     */
    public void
    addItemToSelection( Object item )
    {
	// keep mSelections sorted so isSelected can binary search
	mSelections.insertElementAt(
	    item,~Collections.binarySearch( mSelections, item, mComparator ) );
	invalidate();
    }

    public void
    setSelection( int folder_index, int item_index )
    {
	// With a multiple selection the hilite cannot leave the current folder: a request for an
	// earlier folder pins it at index -1, a later one at the last item.
	if (numSelections() == 0)
	    super.setSelection(folder_index, item_index);
	else
	{
	    int fi = getCurrentFolderIndex();
	    int i = getCurrentItemIndex();
	    if (folder_index == fi)
		super.setSelection(folder_index, item_index);
	    else
	    {
		// a multiple selection can't leave the current folder
		if (folder_index < fi)
		    super.setSelection(fi, -1);
		else
		    super.setSelection(fi, getFolder(fi).size() - 1);
		// The sound plays only when the clamp left the hilite where it already was.
		if (fi == getCurrentFolderIndex() && i == getCurrentItemIndex())
		    Meta.play( Meta.SCROLL_LIMIT );
	    }
	}
    }

//-----------------------------------------------------------------------------
    // initialize --------------------------------------------------------------

    private final void
    init()
    {
	// Runs after super() returns, so mSelections is still null while FolderView's own constructor
	// runs.
	mSelections = new Vector();
	mComparator = new MultiFolderItemComparator();
	mAnchor = null;
	mDirection = 0;
	mClicking = false;
    }

    /**
     * Sorted by mComparator; holds no folders.
     */
    private Vector mSelections;
    private Comparator mComparator;
    /**
     * Fixed end of the run being extended, or null when it must be worked out again.
     */
    private Object mAnchor;
    private int mDirection;
    /**
     * Set by a toggle; while set, modifier 1 navigation does not extend the selection.
     */
    private boolean mClicking;

    private class
    MultiFolderItemComparator
	implements Comparator
    {
        // Distinct objects sharing an identity hash, in the order first compared
        private final Vector mTies = new Vector();

        /**
         * Orders by object identity, not equals, so the selection holds the exact item objects and
         * its order has nothing to do with list position. Equal hashes of distinct objects are
         * ordered by when they were first compared.
         */
        public int
	compare( Object a, Object b )
	{
	    if (a == b)
		return 0;
	    int ha = System.identityHashCode(a), hb = System.identityHashCode(b);
	    if (ha != hb)
		return (ha < hb) ? -1 : 1;
	    return (tieRank(a) < tieRank(b)) ? -1 : 1;
	}

	private int
	tieRank( Object o )
	{
	    for (int i = 0; i < mTies.size(); i++)
		if (mTies.elementAt(i) == o)
		    return i;
	    mTies.addElement(o);
	    return mTies.size() - 1;
	}
    }

    public
    MultiFolderView()
    {
	super();
	init();
    }
}
