package danger.ui;

import danger.app.Event;
import danger.app.EventType;

class IconListWindow extends Window
{
    private ListView mListView = new ListView();
    private int mNumDisplayLines, mTotalItemsHeight;

    /**
     *	Sets the index of the hilighted item.
     */
    public void setValue( int index )
    {
	mListView.setValue(index);
    }

    /**
     *	Add an item to the list.
     */
    public void addItem(MenuItem item)
    {
	// store the number of lines the screen can show
	if (mNumDisplayLines == 0)
	    mNumDisplayLines = Screen.getHeight() / item.getLineHeight();

	mListView.addItem(item);

	// store the total of the heights of all the items added
	mTotalItemsHeight = mListView.itemCount() * item.getLineHeight();

	// while all items fit on the screen, size the list to hold them all
	if(mTotalItemsHeight < Screen.getHeight())
	    mListView.setSize(mListView.getWidth(), mTotalItemsHeight);
	adjustHeight();
	invalidate();
    }

    /**
     *	Draws a frame and background around the list.  
     *
     *	<blockquote><pre>
     *	        ------------
     *	       /            \
     *	      |  icon icon   |
     *	       \____________/
     *	</pre></blockquote>
     */
    public void paint( Pen pen )
    {
	Rect bounds = getBounds();

	// Each step below changes the same rect, so the order of the insets and shifts decides where
	// every frame lands.
	pen.push();

	// draw a rect around the entire frame
	pen.setSize( 2, 2 );
	bounds.inset(1,1);
	pen.setColor( getStyleColor(Style.WINDOW_SHADOW_COLOR) );
	pen.drawRoundRect( bounds, 3, 3 );
	
	// pad out the contained list a tad, filling in the background
	bounds.translate(-1,-1);
	++bounds.left;
	++bounds.top;
	bounds.inset(1,1);
	pen.setColor(getStyleColor(Style.BACKGROUND_COLOR));
	pen.fillRect(bounds);

	// draw the containment box border around the list
	bounds.inset(-2,-2);
	--bounds.right;
	--bounds.bottom;
	pen.setColor(getStyleColor(Style.WINDOW_SHADOW_FRAME_COLOR));
	pen.drawRoundRect(bounds,3,3);

	pen.pop();

	paintChildren(pen);
	paintArrows(pen,bounds);
    }

    /**
     *	The user is driving the show and it's our job to make
     *	sure the window stays correctly sized so the arrows
     *	are correctly drawn.
     */
    public boolean eventWidgetDown( int widget, Event event )
    {
	boolean handled = super.eventWidgetDown(widget,event);

	// Height is readjusted after the base handling, only for these widget codes.
	switch 	(widget)
	{
	    case EventType.DEVICE_NAVIGATION:
	    case EventType.DEVICE_WHEEL_PAGE_DOWN:
	    case EventType.DEVICE_WHEEL_PAGE_UP:
	    case EventType.DEVICE_MULTIPLE_WHEEL:
	    case EventType.DEVICE_ARROW_DOWN:
	    case EventType.DEVICE_ARROW_UP:
	    case EventType.DEVICE_WHEEL:
		adjustHeight();
	}

	return handled;
    }

    /**
     *	Hides the window on the widgets that close the list; everything
     *	else goes to the default handling.
     */
    public boolean eventWidgetUp(int widget, Event event)
    {
	switch ( widget )
	{
	    case EventType.DEVICE_BUTTON_CANCEL:
	    case EventType.DEVICE_BUTTON_DONE:
	    case EventType.DEVICE_BUTTON_MENU:
	    case EventType.DEVICE_BUTTON_BACK:

		hide();
		return true;

	    default:
		return super.eventWidgetUp(widget,event);
	}
    }

    /**
     *	Snap to the child list, then grow to the total item height
     *	if there are more items below, so the scroll arrows show.
     */
    private final void adjustHeight() 
    {
	snapToKids();

	// Grows to the full item height whenever items remain below, so paintArrows can draw the down
	// arrow.
	if(moreBelow()) 
	    setHeight(mTotalItemsHeight);
    }

    private final void snapToKids()
    {
	snapToChildren(2, 2, 3, 3);
    }

    /**
     *	Returns true if there are any items above the top of this scrolling
     *	list.  Used to determine whether the user needs to see a scroll arrow.
     */
    private final boolean moreAbove()
    {
	return (mListView.getFirstVisibleEntry() != 0);
    }

    /**
     *	Returns true if there are any items below the bottom of this scrolling
     *	list.  Used to determine whether the user needs to see a scroll arrow.
     */
    private final boolean moreBelow()
    {
	// E.g. 15 items, first visible 3, 10 lines: 15 > 13, so there is more below.
	return (mListView.itemCount() > mListView.getFirstVisibleEntry() + mNumDisplayLines);
    }

    /**
     *	Call this to draw the tiny little arrows at the top
     *	and the bottom to indicate scroll capabilities.
     */
    private final void paintArrows( Pen pen, Rect bounds )
    {
	if(moreAbove()) 
	    drawUpArrow(pen,bounds.getWidth(),bounds.top + 3);

	// The down arrow is placed from the screen height, not from bounds.
	if(moreBelow()) 
	    drawDownArrow(pen,bounds.getWidth(),Screen.getHeight() - 2);
    }

    /**
     *	Draw the arrow indicating that moving up will yield results.
     */
    private final void drawUpArrow( Pen p, int width, int y )
    {
	// A 5-by-3 arrow centred in the width, e.g. width 140 gives x 67.
	Style.drawArrow( p, getStyle(), ( width - 5 ) / 2, y + 1, 5, 3, false, 0 );
    }

    /**
     *	Draw the arrow indicating that moving down will yield results.
     */
    private final void drawDownArrow( Pen p, int width, int height )
    {
	Style.drawArrow( p, getStyle(), ( width - 5 ) / 2, height - 3 - 2, 5, 3, false, 1 );
    }

    /**
     *	Initialize the view. */
    public IconListWindow()
    {
        addChild( mListView );
	mListView.setPosition( 0, 0 );
        mListView.setSize( 140, 10 );
        // The list height is then set only by addItem.
        mListView.autoResize( false );
	mListView.setFont( Font.findBoldSystemFont() );

        mListView.setHasBorder( false );
        mListView.show();
	
        setFocusedChild( mListView );
        
        snapToKids();
	autoHideIfIdle(true);
    }

};
