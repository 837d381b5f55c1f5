package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.audio.Meta;
import danger.system.Hardware;
import danger.text.CollationKey;
import danger.text.CollationKeyUtils;
import danger.text.Collator;
import danger.text.DangerCollator;
import danger.text.span.CharacterSpan;
import danger.util.Collections;
import danger.util.Folder;
import danger.util.StringUtils;

import java.util.Comparator;
import java.util.Vector;

/**
 * FolderView draws a simple folders/items list.
 * A given folder may be empty. A folder may be opened to reveal its content or left closed.
 * Folders are added with {@link #addFolder(Folder)} or {@link #createFolder}.
 * See also {@link danger.util.Folder}.
 *
 * <h4>Empty Folders</h4>
 * You may want to display something when there are no folders.  To do so, 
 * subclass FolderView and override the drawEmptyList method.
 *<p>
 * <h4>Customized Item Titles</h4>
 * To customize item titles, 
 * subclass FolderView and override the getItemTitle method.
 *<p>
 * <h4>Tool Tips</h4>
 * FolderView implements the {@link danger.ui.ToolTipOwner ToolTipOwner}
 * interface.  While it has focus, a {@link danger.ui.ToolTipWindow ToolTipWindow}
 * shows the tool tip of the selected folder, or the full title of the
 * selected item when that title had to be truncated.
 * {@link #setMaxToolTipLines} sets the maximum number of lines that 
 * can be used (before the last line is truncated).
 */ 
public class FolderView extends Container
    implements ToolTipOwner
{
    /** When doing keyboard selection, number of neighboring lines visible */
    final static int CONTEXT_LINES = 2;

    /** Number of pixels between the folder icon and the folder title */
    public static final int COLUMN_GAP = 2;

    /** Number of pixels of the border */
    private static final int BORDER_SIZE = 2;

    /** 
        The sequence of Folder entries of this view.
        Use {@link danger.ui.FolderView#addFolder} and
        {@link danger.ui.FolderView#removeFolder} to change it,
        and {@link #sortFolders} to sort it.
     */
    protected Vector mFolders;

    protected int mLineHeight;		/// Line height for a single line of text

    protected int mNumDisplayLines;	/// number of lines that can be displayed onscreen at a time

    protected boolean mHasBorder;	/// True if the list is drawn with a border

    private boolean mHasScrollbar;	/// True if this folder appears with a Scrollbar

    public Font mFontPlain;		/// font used for item entries

    public Font mFontBold;		/// bold system font, for folder titles

    public int mAscent;			/// font ascent for main font

    protected int mCurrentFolder;	/// selected folder
    protected int mCurrentItem;	/// selected item from that folder

    private Scrollbar mScrollbar;
    private ToolTipHandler mToolTipHandler;
    private int mMaxToolTipLines;

    // saved selection, restored
    private Object mSavedSelection;	// = folder.items[mSavedItem], or null if item=-1
    private Folder mSavedFolder;
    private int mSavedFolderNum;
    private int mSavedItemNum;
    private int mSavedVisibleItemsAbove;

    private int mFirstVisible;

    private boolean mNeedsItemToolTip;

    private int mLastKeyTime;
    private String mPrefixString;

    // --- Folder methods ---

    /**
        Create a new Folder with the given title and add it.
        See also {@link danger.util.Folder} and 
        {@link danger.ui.FolderView#addFolder}.
        @param inTitle Folder title
    */ 
    public Folder createFolder(String inTitle)
    {
	return addFolder(new Folder(inTitle));
    }

    /** 
        Append the given Folder to this view.
        Returns the Folder, or the existing folder if the name was not unique.
    */ 
    public Folder addFolder(Folder f)
    {
	if (f == null)
	    return null;

	// Titles are compared without regard to case, so "Mail" and "mail" count as the same folder.
	Folder result = getFolder(f.getTitle());
	if (result != null)
	{
	    // ignoring attempt to add duplicate name to FolderView
	    return result;
	}
	f.setView(this);
	mFolders.addElement(f);
	// The first folder added becomes the selection.
	if (-1 == mCurrentFolder)
	    setSelection(0, -1);
	adjustActionMenuState();
	invalidate();
	return f;
    }

    /**
	Remove all folders and all folder items.
    */
    public void removeAll()
    {
	mFolders = new Vector();
	mCurrentFolder = -1;
	mCurrentItem = -1;
	onSelectionChanged();
	invalidate();
    }

    /** 
        Remove the named folder, and return the Folder object.
    */ 
    public Folder removeFolder(String inTitle)
    {
        return removeFolder(getFolderIndex(inTitle));
    }

    /** 
        Remove the numbered folder, and return the Folder object.
    */
    public Folder removeFolder(int inFolderNum)
    {
	int sz;

	if (inFolderNum < 0)
	    return null;
	sz = mFolders.size();
	if (inFolderNum >= sz)
	    return null;

	// Indices are corrected before removal so the selection still refers to the same folder.
	// Removing a folder below the selected one shifts the selection down one. Removing the
	// selected folder keeps the index, so the next folder takes its place, unless it was the last
	// folder; then the previous folder's line is selected.
	if (inFolderNum < mCurrentFolder)
	    mCurrentFolder--;
	else if (inFolderNum == mCurrentFolder)
	{
	    if (1 == sz)
	    {
		mCurrentFolder = -1;
		mCurrentItem = -1;
	    }
	    else if (mCurrentFolder == sz -1)
	    {
		mCurrentFolder--;
		mCurrentItem = -1;
	    }
	}
	Folder folder = (Folder)mFolders.elementAt(inFolderNum);
	mFolders.removeElementAt(inFolderNum);
	// Clamps the kept item index to the folder now at that position.
	setSelection(mCurrentFolder, mCurrentItem);
	invalidate();
	return folder;
    }

    /** 
        Remove the indexed item from the indexed folder and return it.
   */
    public Object removeFolderItem(int inFolderNum, int inItemNum)
    {
	Folder f = getFolder(inFolderNum);
	Object o = f.getItem(inItemNum);
	f.removeItemAt(inItemNum);
	if (inFolderNum == mCurrentFolder && -1 != mCurrentItem)
	{
	    // An emptied folder gives max -1, which moves the selection to its folder line.
	    if (inItemNum < mCurrentItem)
		mCurrentItem--;
	    int max = f.size() - 1;
	    if (mCurrentItem > max)
		mCurrentItem = max;
	    setSelection(mCurrentFolder, mCurrentItem);
	    invalidate();
	    return o;
	}
	invalidate();
	return o;
    }

    /** 
        Remove the given item from the named folder and return it,
        or return null if the folder does not contain the item.
   */  
    public Object removeFolderItem(String inFolderTitle, Object inItemValue)
    {
        int folderNum = getFolderIndex(inFolderTitle);
        Folder f = getFolder(folderNum);
        int itemIndx = f.eqIndexOf(inItemValue);
	if (itemIndx == -1)
	    return null;
        return removeFolderItem(folderNum, itemIndx);
    }


    /** 
        Remove the indexed item from the named folder and return it.
   */
    public Object removeFolderItem(String inFolderTitle, int inItemNum)
    {
        int folderNum = getFolderIndex(inFolderTitle);
        return removeFolderItem(folderNum, inItemNum);
    }

    /**
     * removeAllFolderItems This method removes all the items in
     * the folder with the given name.
   */
    public void removeAllFolderItems(String inFolderTitle)
    {
        int folderNum = getFolderIndex(inFolderTitle);
        Folder f = getFolder(folderNum);
	f.removeAllItems();
	if (folderNum == mCurrentFolder)
	{
	    mCurrentItem = -1;
	    setSelection(mCurrentFolder, mCurrentItem);
	}
	invalidate();
    }

    /** Sort the top-level folders with the given comparator.
    */ 
    public void sortFolders(Comparator inMethod)
    {
	// Only the order changes. mCurrentFolder keeps its index, which may now hold a different
	// folder.
	Collections.sort(mFolders, inMethod);
	updateScrollbar();
	invalidate();
    }

    /** Sort the items in each of the folders of this FolderView
     * with the given comparator.
    */ 
    public void sortAllFolderItems(Comparator inMethod)
    {
	int sz = mFolders.size();
	for (int i = 0; i < sz; i++)
	{
	    Folder f = (Folder)mFolders.elementAt(i);
	    f.sort(inMethod);
	}
	updateScrollbar();
	invalidate();
    }

    /** Number of top level folders in this FolderView */
    public int folderCount() {
	return mFolders.size();
    }

    /**
     * Return the Folder with the given name, or null if
     * no such Folder exists.
    */ 
    public Folder getFolder(String inFolderTitle)
    {
	int sz = mFolders.size();
	for (int i = 0; i < sz; i++)
	{
	    Folder f = (Folder)mFolders.elementAt(i);
	    if (f.getTitle().equalsIgnoreCase(inFolderTitle))
		return f;
	}
	return null;
    }

    /**
     * Return the given top-level folder from
     * this FolderView's list of Folders.
    */
    public Folder getFolder(int inFolderNum)
    {
	if (inFolderNum < 0)
	    return null;
	else if (inFolderNum >= mFolders.size())
	    return null;
	return (Folder)mFolders.elementAt(inFolderNum);
    }

    public int getFolderIndex(Folder inFolder) 
    {
        return getFolderIndex(inFolder.getTitle());
    }
    
    public int getFolderIndex(String inFolderTitle)
    {
	int sz = mFolders.size();
	for (int i = 0; i < sz; i++)
	{
	    Folder f = (Folder)mFolders.elementAt(i);
	    if (f.getTitle().equalsIgnoreCase(inFolderTitle))
		return i;
	}
	return -1;
    }

    public void setFolders( Vector listOfFolders ) {
      // The given Vector is stored as is and becomes the live folder list.
      mFolders = listOfFolders;
      mCurrentFolder = -1;
      mCurrentItem = -1;
      setSelection(0, -1);
      invalidate();
    }

    /**
     * Return the list of folders for this class.
    */ 
    public Vector getFolders()
    {
	return mFolders;
    }

    /**
        Returns the object that is 'Selected' at the current
        moment: null if nothing is selected, the folder if
        no item is selected, otherwise the selected item.
    */ 
    public Object getSelection()
    {
	if (-1 == mCurrentFolder)
	    return null;
	if (-1 == mCurrentItem)
	    return mFolders.elementAt(mCurrentFolder);
	return getFolder(mCurrentFolder).getItem(mCurrentItem);
    }

    // --- Rendering and metrics methods ---

    /**
	Set the size of this FolderView
	@param inWidth The new width
	@param inHeight The new height
     */    
    public void setSize(int inWidth, int inHeight)
    {
	super.setSize(inWidth, inHeight);
	recalcMetrics();
    }	

    /**
	Internal method to recalculate metrics for the FolderView.
     */ 
    protected void recalcMetrics()
    {
	mFontPlain = Font.findSystemFont();
	mFontBold = Font.findBoldSystemFont();
	// The extra pixel separates lines. With a border, 2 * BORDER_SIZE is taken off the height
	// first; for example, 100 pixels with a 13-pixel line height give (100 - 4) / 13 = 7 lines.
	mLineHeight = mFontPlain.getAscent() + mFontPlain.getDescent() + 1;

	if (mHasBorder)
	{
	    mNumDisplayLines = (getHeight() - (BORDER_SIZE * 2)) / mLineHeight;
	}
	else
	{
	    mNumDisplayLines = (getHeight()) / mLineHeight;
	}
	mAscent = mFontPlain.getAscent();

	invalidate();
    }

    /**
	Find the linear index of the selected line among all
	visible lines, or -1 if there are no folders.
     */ 
    int selectionIndex()
    {
    	if (mFolders.size() == 0)
	    return -1;

	// Folder 0's line is row 0, so its item n is row n + 1.
	if (mCurrentFolder == 0)
	    return mCurrentItem + 1;

	int index = 0;
	for (int i = 0; i < mCurrentFolder; i++)
	{
	    Folder f = getFolder(i);
	    index++;
	    if (f.isOpen())
	        index += f.size();
	}
	index += mCurrentItem + 1;
	return index;
    }

    /**
        Indicates whether to show a scrollbar.  The scrollbar
	appears on the right hand side of the FolderView.
	@param inHasScrollbar true if the scrollbar will be drawn
    */ 
    public void setHasScrollbar(boolean inHasScrollbar)
    {
	mHasScrollbar = inHasScrollbar;
    }

    /** Indicates whether this FolderView has a scrollbar,
	which will appear at the right of the FolderView box.
     */ 
    public boolean getHasScrollbar() {
	return mHasScrollbar;
    }

    private final void updateScrollbar() {
	updateScrollbar( getVisibleItemCount() );
    }

    /**
     * The scrollbar spans only the rows actually shown, plus 6 pixels. For example, 3 rows with a
     * 12-pixel line height and more display lines than rows give 3 * 12 + 6 = 42 pixels, and a
     * scrollbar height of 41.
     */
    private final void updateScrollbar( int visibleItemCount )
    {
	Rect m = getBounds();
	if (visibleItemCount < mNumDisplayLines) {
	    m.bottom = m.top + visibleItemCount * mLineHeight + 6;
	} else {
	    m.bottom = m.top + mNumDisplayLines * mLineHeight + 6;
	}
	mScrollbar.setSize(0, m.getHeight() - 1);
	int val = getFirstEntry( visibleItemCount );

	mScrollbar.setData( val,		// value
			    mNumDisplayLines,	// block
			    visibleItemCount );	// max
	RectCache.release(m);
    }

    /** The effective width of this FolderView, in pixels */ 
    public int getContentWidth()
    {
	int adjust = 0;
	if (mHasScrollbar)
	    adjust = mScrollbar.getWidth();
	return getWidth() - adjust;
    }
    
    /**
        Paint this FolderView.  You may override to draw
        additional details before or after each line.
   */
    public void paint(Pen p)
    {
	Rect r = getBounds();
	int selection = selectionIndex();
	int visibleItemCount = getVisibleItemCount();

	if (mFolders.size() == 0)
	{
	    drawBackground(p, r, false, false);
	    drawEmptyList(p);
	    RectCache.release(r);
	    return;
	}

	int firstEntry = getFirstEntry(visibleItemCount);
	// Saved so that getFirstEntry() scrolls only when the selection nears an edge, rather than
	// recentring on every paint.
	mFirstVisible = firstEntry;
	int lastEntry = firstEntry + mNumDisplayLines;
	if (lastEntry > visibleItemCount)
	    lastEntry = visibleItemCount;

	boolean more_above = firstEntry == 0 ? false : true;
	boolean more_below = lastEntry == visibleItemCount ? false : true;

	drawBackground(p, r, more_above, more_below);
	Rect clipRect = p.getClip();

	if (mHasBorder) {
	    r.left = BORDER_SIZE;
	    r.top = BORDER_SIZE;
	    r.right = r.left + getWidth() - (BORDER_SIZE * 2);
	} else {
	    r.left = 0;
	    r.top = 0;
	    r.right = r.left + getWidth();
	}
	r.bottom = r.top + mLineHeight;

	// The above, current and below rows slide down together one line per drawn row, so each line
	// is drawn knowing its neighbours. At the top (above is {-1,-1}) and past the end, getFolder()
	// returns null, so the neighbour passed on is null.
	int[] above_ref = new int[2];
	int[] item_ref = new int[2];
	int[] below_ref = new int[2];

	if (firstEntry > 0) {
	    getVisibleItemAt(firstEntry - 1, above_ref, visibleItemCount);
	    item_ref[0] = above_ref[0];
	    item_ref[1] = above_ref[1];
	    getNextVisibleItem(item_ref);
	} else {
	    above_ref[0] = -1;
	    above_ref[1] = -1;
	    getVisibleItemAt(firstEntry, item_ref, visibleItemCount);
	}
	below_ref[0] = item_ref[0];
	below_ref[1] = item_ref[1];
	getNextVisibleItem(below_ref);

	// draw the visible lines
	for (int i = firstEntry; i < lastEntry; i++)
	{
	    boolean selected = false;

	    if (i == selection)
		selected = true;

	    // only draw entry if it would be in the given clip rect
	    if (r.bottom > clipRect.top && r.top < clipRect.bottom)
	    {
		Object entry;
		if (item_ref[1] >= 0) {
		    entry =  getFolder(item_ref[0]).getItem(item_ref[1]);
		} else {
		    entry = getFolder(item_ref[0]);
		}
		Object above;
		if (above_ref[1] >= 0) {
		    above =  getFolder(above_ref[0]).getItem(above_ref[1]);
		} else {
		    above = getFolder(above_ref[0]);
		}
		Object below;
		if (below_ref[1] >= 0) {
		    below =  getFolder(below_ref[0]).getItem(below_ref[1]);
		} else {
		    below = getFolder(below_ref[0]);
		}
		
		// highlight the selected line while focused
		if (selected && isFocused()) {
		    p.setColor(mStyle.getColor(Style.SELECTION_BACKGROUND_COLOR));
		    p.fillRoundRect(r, 3, 3);
		}

		p.setColor(mStyle.getLabelColor(true, (selected && isFocused())));
		if (entry instanceof Folder)
		{
                    drawFolderLine(p, entry, r, selected, above, below);
		}
		else
                    drawItemLine(p, entry, r, selected, above, below);
	    }
	    r.translate(0, mLineHeight);
	    above_ref[0] = item_ref[0];
	    above_ref[1] = item_ref[1];
	    item_ref[0] = below_ref[0];
	    item_ref[1] = below_ref[1];
	    getNextVisibleItem(below_ref);
	}

	// draw scrollbar at the right edge
	if (mHasScrollbar)
	{
	    p.offset(getWidth() - mScrollbar.getWidth(), 0);
	    updateScrollbar( visibleItemCount );
	    mScrollbar.paint(p);
	}
	RectCache.release(r);
	RectCache.release(clipRect);
    }    

    /**
	Draw a single folder line.
     @param p The pen to paint with
     @param inEntry The entry in this list
     @param r The region to paint
     @param inSelected True if the item is selected.
	*/
    protected void drawFolderLine(Pen p, Object inEntry, Rect r, boolean inSelected)
    {
	Folder f = (Folder)inEntry;
	int toviscolumns = COLUMN_GAP + f.getOpenIcon().getWidth();
	int xoffset = r.left + toviscolumns;
	CharSequence s = f.getTitleSequence();
	s = StringUtils.truncateSequence(s, r.right - xoffset, mFontBold, 2);
	p.setFont(mFontBold);
	CharacterSpan.Series.drawText(p, xoffset, r.top + mAscent, s);

	Bitmap b;
	if (f.isOpen())
	    b = f.getOpenIcon();
	else
	    b = f.getClosedIcon();

	// The icon is centred vertically in the line. Titles start past the icon width plus
	// COLUMN_GAP, while items are indented by COLUMN_GAP only.
	p.drawBitmap(r.left + COLUMN_GAP - 1, (r.top + r.bottom - b.getHeight()) / 2, b);
    }
    
    /**
	Draw a single folder line, given its neighboring entries.
     @param p The pen to paint with
     @param inEntry The entry in this list
     @param r The region to paint
     @param inSelected True if the item is selected.
     @param above The entry on the line above
     @param below The entry on the line below
	*/
    protected void drawFolderLine(Pen p, Object inEntry, Rect r, boolean inSelected, Object above, Object below)
    {
	// default is to call the simple drawFolderLine() routine
	drawFolderLine(p, inEntry, r, inSelected);
    }
    
    /**
        Draw a single item line.
        Each item in your folder will be drawn this way when you do not
        override the method.
     @param p The pen to paint with
     @param inEntry The entry in this list
     @param r The region to paint
     @param inSelected True if the item is selected.
	*/
    protected void drawItemLine(Pen p, Object inEntry, Rect r, boolean inSelected)
    {
	int xoffset = (COLUMN_GAP + r.left);
	CharSequence title = getItemTitle(inEntry);
	CharSequence titleTruncated = StringUtils.truncateSequence(title, r.right - xoffset, mFontPlain, 2);
	p.setFont(mFontPlain);
	CharacterSpan.Series.drawText(p, xoffset, r.top + mAscent, titleTruncated);
	// a truncated selected title is shown in full as a tool tip
	if (inSelected)
	{
	    // The flag reflects the most recent paint of the selected line, and getToolTip() decides
	    // from it whether an item gets a tip.
	    if (titleTruncated.equals(title))
		mNeedsItemToolTip = false;
	    else
		mNeedsItemToolTip = true;
	}
    }
    
    /**
        Draw a single item line, given its neighboring entries.
     @param p The pen to paint with
     @param inEntry The entry in this list
     @param r The region to paint
     @param inSelected True if the item is selected.
     @param above The entry on the line above
     @param below The entry on the line below
	*/
    protected void drawItemLine(Pen p, Object inEntry, Rect r, boolean inSelected, Object above, Object below)
    {
	// default is to call the simple drawItemLine() routine
	drawItemLine(p, inEntry, r, inSelected);
    }
    
    /**
	Override this when you want to change the appearance of 
	an empty list.  The default is to show nothing.
     @param p The pen to paint with
     */
    protected void drawEmptyList(Pen p)
    {
    }

    /**
	Get the title to draw for this object.  Override this
	method when you wish to get a particular String for an object.
       @param inItem The item to be drawn by this method
       @return The String for that item.
     */
    public CharSequence getItemTitle(Object inItem)
    {
	if (inItem != null)
	    return inItem.toString();
	return "null";
    }

    // --- Click-Interface and Ordering Methods ---
  
    /**
     	Toggle the open state of this folder.  Normally
	opening and closing a folder is handled by
	{@link #eventWidgetUp} and {@link #eventKeyUp}.
	
	@param f The folder to toggle the open state of
    */
    protected void toggleFolder(Folder f)
    {
	if (f == null)
	    return;
	f.setOpen(!f.isOpen());
	invalidate();
    }

    /** Set the open state of this folder.
	@param folder Folder to open
 	@param open	True to open a folder, false to close it
	*/
    private final void openFolder(Folder folder, boolean open)
    {
        if (folder == null || folder.isOpen() == open)
            return;
        folder.setOpen(open);
        invalidate();
    }
    

    /**
        Called when the user activates an item.  The default
        does nothing; override it to act on the item.
     @param item Item to select
    */
    protected void selectItem(Object item)
    {
    }

    /**
	Move the selection in response to trackball and button widgets.
    */
    public boolean eventWidgetDown(int inWhichWidget, Event e)
    {
        switch (inWhichWidget)
        {
	    case EventType.DEVICE_NAVIGATION:
	    {
		// vertical motion; unhandled motion goes to the container
		byte v = e.getVerticalCount();
		boolean handled;
		// Vertical motion that cannot move the selection goes to the container, but the event is
		// still reported as handled.
		if (v > 0)
		{
		    // With alt held, motion moves by whole folders rather than by lines.
		    if ((e.modifiers & EventType.EVENT_MODIFIER_ALT) != 0)
			handled = folderDown(1);
		    else
			handled = advanceHilite(v);
		    if (!handled)
			super.eventWidgetDown(inWhichWidget, e);
		    return true;
		}
		if (v < 0)
		{
		    if ((e.modifiers & EventType.EVENT_MODIFIER_ALT) != 0)
			handled = folderUp(1);
		    else
			handled = reverseHilite(-v);
		    if (!handled)
			super.eventWidgetDown(inWhichWidget, e);
		    return true;
		}
		break;
	    }

	    case EventType.DEVICE_WHEEL_PAGE_DOWN:
		if ((e.modifiers & EventType.EVENT_MODIFIER_ALT) != 0)
		    return folderDown(32767);
		return pageDown(e.getWheelCount());

	    case EventType.DEVICE_MULTIPLE_WHEEL:
	    case EventType.DEVICE_WHEEL:
		if ((e.modifiers & EventType.EVENT_MODIFIER_ALT) != 0)
		{
		    folderDown(e.getWheelCount());
		    return true;
		}
		return advanceHilite(e.getWheelCount());

	    case EventType.DEVICE_ARROW_DOWN:
		if ((e.modifiers & EventType.EVENT_MODIFIER_ALT) != 0)
		{
		    folderDown(1);
		    return true;
		}
		return advanceHilite(1);

	    case EventType.DEVICE_ARROW_RIGHT:
		if ((e.modifiers & EventType.EVENT_MODIFIER_TRACKBALL) == 0)
		{
		    folderDown(1);
		    return true;
		}
		if (-1 == mCurrentItem)
		{
		    openFolder(getFolder(mCurrentFolder), true);
		    return true;
		}
		break;

	    case EventType.DEVICE_ARROW_UP:
		if ((e.modifiers & EventType.EVENT_MODIFIER_ALT) != 0)
		{
		    folderUp(1);
		    return true;
		}
		return reverseHilite(1);

	    case EventType.DEVICE_ARROW_LEFT:
		if ((e.modifiers & EventType.EVENT_MODIFIER_TRACKBALL) == 0)
		{
		    folderUp(1);
		    return true;
		}
		if (-1 != mCurrentItem && (e.modifiers & EventType.EVENT_MODIFIER_ALT) == 0)
		    break;
		// When an item was selected, the folder is closed and the selection is returned to its
		// folder line.
		int origFolder = -1;
		if (mCurrentItem != -1)
		    origFolder = mCurrentFolder;
		openFolder(getFolder(mCurrentFolder), false);
		if (origFolder >= 0)
		    setSelection(origFolder, -1);
		return true;
	} // end switch
	return super.eventWidgetDown(inWhichWidget, e);
    }

    public boolean eventWidgetUp(int inWhichWidget, Event e)
    {
        switch (inWhichWidget)
        {
	    case EventType.DEVICE_WHEEL_PAGE_UP:
		if ((e.modifiers & EventType.EVENT_MODIFIER_ALT) != 0)
		    return folderUp(32767);
		return pageUp(e.getWheelCount());

	    case EventType.DEVICE_MULTIPLE_WHEEL:
	    case EventType.DEVICE_WHEEL:
		if ((e.modifiers & EventType.EVENT_MODIFIER_ALT) != 0)
		{
		    folderUp(e.getWheelCount());
		    return true;
		}
		return reverseHilite(e.getWheelCount());

    	    case EventType.DEVICE_WHEEL_BUTTON:
        	if (-1 == mCurrentItem)
        	{
                    toggleFolder(getFolder(mCurrentFolder));
        	}
       		else
        	{
                    selectItem(getFolder(mCurrentFolder).getItem(mCurrentItem));
        	}
                return true;
	} // end switch
	return super.eventWidgetUp(inWhichWidget, e);
    }

    /** 
        Allow shortcuts for this FolderView:
        the page-up shortcut moves up one folder,
        the page-down shortcut moves down one folder.
    */
    public boolean eventShortcut(char c, Event e)
    {
        if (c == Shortcut.PAGE_UP_BUTTON)
        {
            return folderUp(1);
        }
        else if (c == Shortcut.PAGE_DOWN_BUTTON)
        {
            return folderDown(1);
        }
        else
            return super.eventShortcut(c,e);
    }

    /** Move up and down an entire page of items */
    private final boolean pageUp(int count)
    {
	boolean moved = false;
	int num_visible = getVisibleItemCount();
	for ( int i = 0; i < count; ++i )
	{
	    int here = selectionIndex();
	    int first_visible = getFirstEntry(num_visible);
            // getFirstEntry() reads mFirstVisible, so the value it returns is stored before the
            // next step is computed.
            mFirstVisible = first_visible;
	    boolean movedNow;
	    if ( 0 == first_visible )
		movedNow = reverseHilite( here );
	    else
	    if (here - first_visible <= CONTEXT_LINES)
		movedNow = reverseHilite( mNumDisplayLines );
		else
	    movedNow = reverseHilite( here - first_visible - CONTEXT_LINES );
	    if ( !movedNow )
		break;
	    moved = true;
	}
	    return moved;
	}

    /**
     * Each step moves the selection to the lowest row that still leaves CONTEXT_LINES below it, or
     * a full page if it is already there. For example, with 8 display lines, first visible row 0,
     * 20 rows and the selection on row 3, 3 < 8 - 2 - 1, so it advances 8 - 2 - 1 - 3 = 2 rows, to
     * row 5. When the last page is already shown, it jumps to the end.
     */
    private final boolean pageDown(int count)
    {
	int num_visible = getVisibleItemCount();
	boolean moved = false;
	for ( int i = 0; i < count; ++i )
	{
	    int here = selectionIndex();
	    int first_visible = getFirstEntry(num_visible);
            mFirstVisible = first_visible;
	    boolean movedNow;
	    if ( mNumDisplayLines + first_visible >= num_visible )
		movedNow = advanceHilite( num_visible - here );
	    else
	    if (here - first_visible >= mNumDisplayLines - CONTEXT_LINES - 1)
		movedNow = advanceHilite( mNumDisplayLines );
		else
	    movedNow = advanceHilite( mNumDisplayLines - CONTEXT_LINES - 1 - (here - first_visible));
	    if ( !movedNow )
		break;
	    moved = true;
	}
	    return moved;
	}

         
   /**
    * Handle a repeated key input like a key down.
    * @param inChar the character just keyed
    * @param e the entire KeyEvent
    */
public boolean eventKeyRepeat(char inChar, Event e)
    {
        // Repeated keys feed the type-ahead prefix like single presses.
        eventKeyDown(inChar, e);
        return true;        // swallow event
    }    

    private final void resetKeyInput()
    {
        mLastKeyTime = 0;
        mPrefixString = "";
    }
    
    /** Jump to an item by typing its first characters.
	@param inChar the character just keyed
	@param e the entire KeyEvent
    */
    public boolean eventKeyDown(char inChar, Event e)
    {
        char theChar = (char)e.data;
        // Return always, and space or '@' while STATE_AT_AND_SPACE_PAGE is set, bypass the
        // type-ahead prefix and go to the container.
        if (theChar == '\r'
            || ((getState() & STATE_AT_AND_SPACE_PAGE) != 0
                && (theChar == ' ' || theChar == '@')))
            return super.eventKeyDown(inChar, e);

        if (inChar == '\b')
        {
            resetKeyInput();
            return true;
        }

        // Type-ahead: keys less than 1500 ms apart extend the prefix. A time earlier than the last
        // key (the clock went backwards or wrapped) also starts a new prefix.
        int when = Hardware.getSystemTime();
        if (when - mLastKeyTime > 1500 || when < mLastKeyTime)
            mPrefixString = "";

        mLastKeyTime = when;

        mPrefixString += theChar;

        // Now the char is appended to the end of the old
        // prefix. If the longer prefix matches nothing,
        // match the new character alone instead.

        if (mCurrentItem == -1)     // current selection is a folder
        {   
            int newSelection = matchFolderPrefix(mPrefixString, mCurrentFolder);
            // A longer prefix that matches nothing is retried with the new character alone.
            if (newSelection == -1 && mPrefixString.length() > 1)
            {
                mPrefixString = Character.toString(theChar);
                newSelection = matchFolderPrefix(mPrefixString, mCurrentFolder);
            }
            if (newSelection != -1)
            {
                setSelection(newSelection, -1);
            }
        }
        else
        {
            int newItem = matchFolderItemPrefix(mPrefixString, mCurrentItem);
            if (newItem == -1 && mPrefixString.length() > 1)
            {
                mPrefixString = Character.toString(theChar);
                newItem = matchFolderItemPrefix(mPrefixString, mCurrentItem);
            }
            if (newItem != -1)
            {
                setSelection(mCurrentFolder, newItem);
            }
        }
        return true;
    }

    /**
        Backspace removes the selected item; return toggles the
        selected folder or selects the selected item.
    */ 
    public boolean eventKeyUp(char inChar, Event e)
    {
	switch(inChar)
	{
	  case '\b':
            if (-1 == mCurrentItem)
	    	return true;	// we swallowed a keyup, so the UI behaves better.
	    // Backspace on an item removes it; on a folder line the key is only swallowed.
	    Meta.play(Meta.DELETE_ITEM);
            removeFolderItem(mCurrentFolder, mCurrentItem);
	    return true;	// swallowed
        case '\r':
      	  if (mCurrentItem == -1)
              toggleFolder(getFolder(mCurrentFolder));
      	  else
              selectItem(getFolder(mCurrentFolder).getItem(mCurrentItem));
	  return true;	  
	}

	// pass it on!
	return false;
    }

    /**	Match the given full or partial string with the indexed folder.
	@return the matched folder index, or -1
	@param currSelection start looking from here
    	@param inPrefix
    */
    private final int matchFolderPrefix(String inPrefix, int currSelection)
    {

        // a prefix with an empty collation key matches nothing
        DangerCollator dc = (DangerCollator)DangerCollator.getInstance();
        CollationKey ck = dc.getCollationKey(inPrefix, Collator.PRIMARY | Collator.IDENTICAL);
        if (CollationKeyUtils.getBase(ck).equals("") 
            && CollationKeyUtils.getAccent(ck).equals("") 
            && CollationKeyUtils.getCase(ck).equals("") 
            && CollationKeyUtils.getPunctuation(ck).equals(""))
            return -1;

        int matchIndex = -1;
        int sz = folderCount(), startValue, endValue;
        if (sz == 0)
            return -1;

        // With a longer prefix the current entry is tried first, so typing more letters can stay
        // on it. With a single character the search starts after it, so pressing the same letter
        // repeatedly cycles through matches. With 5 folders and the selection on 3, the order is
        // 3,4,0,1,2 for a longer prefix and 4,0,1,2,3 for a single character.
        if (inPrefix.length() > 1)          // search current item first
        {
            startValue = currSelection;
            endValue = (currSelection + sz - 1) % sz;
        }
        else                                // the currSelection needn't match at this point!
        {
            startValue = (currSelection + 1) % sz;
            endValue = currSelection;
        }

        // Circular scan that stops after endValue, so every entry is tried once at most.
        for (int i = startValue; ; i = (i+1) % sz)
        {
            Folder f = (Folder)mFolders.elementAt(i);

            if ( dc.startsWith( f.getTitle(), inPrefix, Collator.PRIMARY | Collator.IDENTICAL ) )
	    {
		matchIndex = i;
		break;
	    }

            if (i == endValue)
                break;
        }
        
	return matchIndex;
    }

    /**	Match the given full or partial string with the indexed item in the
        current folder.
	@return the matched item index, or -1
	@param inPrefix
    */
    protected int matchFolderItemPrefix(String inPrefix, int currItem)
    {
        
        // a prefix with an empty collation key matches nothing
        DangerCollator dc = (DangerCollator)DangerCollator.getInstance();
        CollationKey ck = dc.getCollationKey(inPrefix, Collator.PRIMARY | Collator.IDENTICAL);
        if (CollationKeyUtils.getBase(ck).equals("") 
            && CollationKeyUtils.getAccent(ck).equals("") 
            && CollationKeyUtils.getCase(ck).equals("") 
            && CollationKeyUtils.getPunctuation(ck).equals(""))
            return -1;

	Folder f = (Folder)mFolders.elementAt(mCurrentFolder);
        int matchIndex = -1;
	int sz = f.size(), startValue, endValue;
        
        if (inPrefix.length() > 1)          // search current item first
        {
            startValue = currItem;
            endValue = (currItem + sz - 1) % sz;
        }
        else                                // the currItem needn't match at this point!
        {
            startValue = (currItem + 1) % sz;
            endValue = currItem;
        }
            
	for (int i = startValue; ; i = (i+1) % sz)
	{
	    Object entry = f.getItem(i);

	    if ( dc.startsWith( getItemTitle(entry).toString(), inPrefix, Collator.PRIMARY | Collator.IDENTICAL ))
	    {
		matchIndex = i;
		break;
	    }

            if (i == endValue)
                break;
	}

	return matchIndex;
    }

    /**
	Move selection down by the given number of lines
    */
    protected boolean advanceHilite(int delta)
    {
	int folderIndex = mCurrentFolder;
	int itemIndex = mCurrentItem;
	Folder folder = getFolder(folderIndex);
	int sz = mFolders.size( );
	boolean selectionMoved;

	if (-1 == mCurrentFolder)
	    return false;
        
	// Walks one row per step, through open folders' items and into the next folder line. It stops
	// at the last row.
	for (int i = 1; i <= delta; i++)
	{
            folder = getFolder(folderIndex);
            if (!folder.isOpen())
            {
                if (folderIndex+1 >= sz)       // at very last folder, don't do anything
                    break;
                itemIndex = -1;
                folderIndex++;
            }
            else
            {
                if (itemIndex < folder.size()-1)
                    itemIndex++;
                else
                {
                    // at end of folder
                    if (folderIndex >= sz-1)
                        break;
                    itemIndex = -1;
                    folderIndex++;
                }
            }
	}
        
	selectionMoved = (folderIndex != mCurrentFolder || itemIndex != mCurrentItem);

	if (selectionMoved) {
	    setSelection(folderIndex, itemIndex);
	} else {
            // Nothing moved, so the limit of the list was hit.
            playLimitSound(true);
        }

        // Any movement ends the current type-ahead prefix.
        resetKeyInput();
	return selectionMoved;
    }

    private final boolean folderUp(int inNumFolders) {
	// if the user is currently in the middle
	// of a folder, moving out of it to its folder line
	// already counts as moving one folder
	if (mCurrentItem != -1)
	    inNumFolders--;
	// Leaving the current item for its own folder line counts as one folder, so folderUp(1) from
	// folder 3, item 2 selects folder 3's line. Out-of-range targets are clamped by
	// setSelection(), which is why 32767 reaches the first folder.
	setSelection(mCurrentFolder - inNumFolders, -1);
	return true;
    }
    
    private final boolean folderDown(int inNumFolders) {
	// Does nothing on the last folder, even from one of its items, but still reports the event as
	// handled.
	if (mCurrentFolder != mFolders.size() - 1)
	    setSelection(mCurrentFolder + inNumFolders, -1);
	return true;
    }
    

    /**
        Move selection up by the given number of lines
    */
    protected boolean reverseHilite(int delta)
    {
	int folderIndex = mCurrentFolder;
	int itemIndex = mCurrentItem;
	Folder folder = getFolder(folderIndex);
	boolean selectionMoved;

	if (-1 == mCurrentFolder)
	    return false;
	
	for (int i = 1; i <= delta; i++)
	{
            folder = getFolder(folderIndex);
            // Folder 0's line is the top row and cannot be passed.
            if (folderIndex == 0)
            {
                // we're in top-level, no going up
                if (itemIndex - 1 < -1)
                    break;
                else
                    itemIndex--;
            }
            else if (itemIndex > -1)
                itemIndex--;
            else
            {
                if (folderIndex - 1 < 0)        // we're already at first folder's first item
                    break;
                folderIndex--;
                folder = getFolder(folderIndex);
                // Moving up into an open folder lands on its last item. An empty open folder gives
                // size - 1 = -1, its folder line.
                if (folder.isOpen())
                    itemIndex = folder.size()-1;
                else
                    itemIndex = -1;
            }
	}

	selectionMoved = (folderIndex != mCurrentFolder || itemIndex != mCurrentItem);

	if (selectionMoved) {
	    setSelection(folderIndex, itemIndex);
	} else {
            playLimitSound(false);
        }

        resetKeyInput();
        return selectionMoved;
    }

    /** Override this to be notified when a different item or
	folder is selected.<p>
	In this method, call {@link #getSelection} to figure out
	what item was selected by the user.
    */
    public void onSelectionChanged()
    {
    }

    /**
        Sets the current selection directly, and leaves any
        others not-selected.
    */ 
    public void setSelection(int inFolderNum, int inItemNum)
    {
	// Clamps both indices into range. A closed folder always yields its folder line (item -1).
	// With no folders, getFolder() returns null and only onSelectionChanged() runs; mCurrentFolder
	// and mCurrentItem are left as they were.
	int oldFolder;
	int oldItem;
	Folder folder;
	int max;

	if (inFolderNum < 0)
	    inFolderNum = 0;
	max = mFolders.size() - 1;
	if (inFolderNum > max)
	    inFolderNum = max;
	folder = getFolder(inFolderNum);
	if (folder == null) {
	    onSelectionChanged();
	    return;
	}
        
	if (inItemNum < -1)
	    inItemNum = -1;
	max = folder.size() - 1;
	if (inItemNum > max)
	    inItemNum = max;
        if (!folder.isOpen())
            inItemNum = -1;
	oldFolder = mCurrentFolder;
	oldItem = mCurrentItem;
	mCurrentFolder = inFolderNum;
	mCurrentItem = inItemNum;
	adjustActionMenuState();
	// updateScrollbar() recomputes the first visible row. If that changed, the whole list shifted
	// and is redrawn. Otherwise only the old and new selected lines are invalidated.
	int oldValue = mScrollbar.getValue();
	updateScrollbar();
	int newValue = mScrollbar.getValue();
	onSelectionChanged();
	if (mToolTipHandler != null)
	    mToolTipHandler.resetTimer();

	if (oldValue != newValue)
	    invalidate();
	else
	{
	    // invalidateEntry() reads the scrollbar value, so it must run after updateScrollbar().
	    invalidateEntry(oldFolder, oldItem);
	    invalidateEntry(mCurrentFolder, mCurrentItem);
	}
    }

    public void takeFocus(boolean inFromAbove)
    {
        // The tool tip handler exists only while focused; setSelection() checks for null before
        // resetting its timer.
        mToolTipHandler = new ToolTipHandler(this);
        mToolTipHandler.resetTimer();
	    super.takeFocus(inFromAbove);
    }

    public void loseFocus()
    {
        mToolTipHandler.stopTimer();
        mToolTipHandler = null;
        super.loseFocus();
    }

    /**
	Indicates that the specified item has changed, so that the
	view can do any invalidation work that may be necessary.
	if (item = -1) it refers to the folder.
	@param inFolderNum index of folder containing invalid item
	@param inItemNum nominal (0-based) index of invalid item, or -1 for the folder line
    */
    protected void invalidateEntry(int inFolderNum, int inItemNum)
    {
	// The scrollbar value is the first visible row, so the entry's line sits (entry - firstEntry)
	// lines below the top edge.
	int firstEntry = mScrollbar.getValue();
	int entry = getEntryNumOfItem(inFolderNum, inItemNum);
	Rect r = getBounds();
	if (mHasBorder) {
	    r.left = BORDER_SIZE;
	    r.top = BORDER_SIZE;
	    r.right = r.left + getWidth() - (BORDER_SIZE * 2);
	} else {
	    r.left = 0;
	    r.top = 0;
	    r.right = r.left + getWidth();
	}

	r.bottom = r.top + mLineHeight;
	r.translate(0, mLineHeight * (entry - firstEntry));
	invalidate(r);
	RectCache.release(r);
    }

    /**
	Force an adjustment of the current selection location.
	Call this method after changing the folders or their items
	directly.
    */
    public void adjustSelection() {
	setSelection(mCurrentFolder, mCurrentItem);
    }

    int getFirstEntry() {
	return getFirstEntry( getVisibleItemCount() );
    }

    /**
     * Picks the first visible row so that the selection keeps CONTEXT_LINES rows of context on
     * both sides. The scroll position in mFirstVisible is kept until the selection comes within
     * that margin of an edge. For example, with 5 display lines, mFirstVisible 0 and the selection
     * on row 4, we get 4 + 2 >= 5, so the first row becomes 4 - 5 + 2 + 1 = 2. Rows 2..6 are then
     * shown, with two rows below the selection. The result is clamped so the last page is never
     * short and the first row is never negative.
     */
    int getFirstEntry(int visibleItemCount)
    {
	int firstEntry;
	int selection = selectionIndex();

	if ( visibleItemCount <= mNumDisplayLines )
	    firstEntry = 0;
	else if (selection - CONTEXT_LINES < mFirstVisible)
	    firstEntry = selection - CONTEXT_LINES;
	else if (selection + CONTEXT_LINES >= mFirstVisible + mNumDisplayLines)
	    firstEntry = selection - mNumDisplayLines + CONTEXT_LINES + 1;
	else
	    firstEntry = mFirstVisible;

	if ( firstEntry + mNumDisplayLines > visibleItemCount )
	    firstEntry = visibleItemCount - mNumDisplayLines;
	if ( firstEntry < 0 )
	    firstEntry = 0;

	return firstEntry;
    }

    void getVisibleItemAt(int inIndex, int[] item_ref) {
	getVisibleItemAt(inIndex, item_ref, getVisibleItemCount() );
    }

    // Return (folder, item) visible at row 'inIndex' (index into the
    // list of all visible items in the folders view)
    void getVisibleItemAt(int inIndex, int[] item_ref, int visibleItemCount)
    {
	int itemNum = 0;
        
	if (inIndex < 0)
	{
            item_ref[0] = -1;
	    return;
        }
	if (inIndex >= visibleItemCount)
	{
            item_ref[0] = -1;
	    return;
        }

	Folder f;
	int folderNum;
	int sz = mFolders.size();
	for (folderNum = 0; folderNum < sz; folderNum++)
	{
	    int sz2;
	    f = (Folder)mFolders.elementAt(folderNum);
	    if (itemNum == inIndex)
            {
                item_ref[0] = folderNum;
                item_ref[1] = -1;
		return;
            }
	    if (f.isOpen())
	    {
	        sz2 = f.size();
	    	if (sz2 <= 0)
		    ;
		else if (itemNum + sz2 >= inIndex)
                {
                    item_ref[0] = folderNum;
                    item_ref[1] = inIndex-itemNum-1;
        	    return;
	        }
		else
	            itemNum += sz2;
	    }
    	    itemNum++;
	}
	// index not found
        item_ref[0] = -1;
	return;
    }

    /**
     * Steps item_ref to the next row. After the last item of an open folder, or from a closed
     * folder's line, it moves to the next folder's line. Past the last folder, item_ref[0] equals
     * the folder count, so getFolder() later returns null for it.
     */
    void getNextVisibleItem(int[] item_ref)
    {
	Folder f;
	int items;
	
        if (item_ref[0] < 0)
            return;
        f = getFolder(item_ref[0]);
        if (f == null)
            return;
        if (!f.isOpen()) 
        {
            item_ref[0] +=1; item_ref[1] = -1;
	    return;
	}
        
        items = f.size();
        if ((item_ref[1] + 1) < items) {
            item_ref[1] += 1;
	    return;
        } else {
            item_ref[0] +=1; item_ref[1] = -1;
	    return;
        }
    }

    // Return linear row number of item 'inItemNum' in folder 'inFolderNum'
    // (index into the list of all visible items in the folders view)
    protected int getEntryNumOfItem(int inFolderNum, int inItemNum)
    {
	int itemNum = 0;

	Folder f;
	int folderNum;
	int sz = mFolders.size();
	for (folderNum = 0; folderNum < sz; folderNum++)
	{
	    f = (Folder)mFolders.elementAt(folderNum);
	    // Unknown folders fall back to row 0.
	    if (folderNum == inFolderNum)
		return itemNum + inItemNum + 1;
	    if (f.isOpen())
	        itemNum += f.size();
    	    itemNum++;
	}
	// folder not found
	return 0;
    }

    /** The window containing this FolderView may have menus
     * that are supposed to change when the list selection changes;
     * this method updates its action menu.
    */ 
    protected void adjustActionMenuState()
    {
	if (mWindow instanceof ScreenWindow)
	{
	    if (mWindow.isActionMenuVisible())
	    {
		ScreenWindow w = (ScreenWindow)mWindow;
		w.adjustActionMenuState(w.getActionMenu());
	    }
        
	}
    }

    /**
	Called at the proper time for painting;
	clears the view and, if it has a border, fills the
	area of the visible lines with the background color.
	You can override this to draw your own background.
    */
    public void drawBackground(Pen p, Rect r)
    {
	int visibleItemCount = getVisibleItemCount();
	clear(p);
	if (!mHasBorder) 
	    return;

	// With no rows there is nothing to fill after clearing. Otherwise the fill covers only the
	// shown rows, not the whole view.
	if (visibleItemCount == 0)
	{
	    return;
	}

	// fill the background inside the border
	r.inset(1, 1);
	p.setColor( mStyle.getBackgroundColor(false) );
	if (visibleItemCount < mNumDisplayLines) 
	{
	    r.bottom = r.top + (visibleItemCount * mLineHeight);
	}
	else
	    r.bottom = r.top + (mNumDisplayLines * mLineHeight);
	p.fillRoundRect(r, 3, 3);
    }

    /**
	Called at the proper time for painting.
	You may override this method
	to customize the look of the background.
	* @param p pen to draw with
	@param r the bounds of this view
	@param more_above true if more items can be scrolled up
	@param more_below true if more items can be scrolled down
    */
    public void drawBackground(Pen p, Rect r, boolean more_above, boolean more_below)
    {
	drawBackground(p,r);
    }

    /** Set the state of this FolderView to be bordered.
	@param inHasBorder true/false, true for border.
    */ 
    public void setHasBorder(boolean inHasBorder)
    {
	mHasBorder = inHasBorder;
	if (inHasBorder)
	{
	    mScrollbar.setFloating(false);
	    mScrollbar.setTransparent(true);
	}
	else
	{
	    mScrollbar.setFloating(true);
	    mScrollbar.setTransparent(false);
	}

	invalidate();
    }

    /** Indicates whether this folder is bordered
	@return true/false, true for border
    */ 
    public boolean getHasBorder()
    {
	return mHasBorder;
    }

    /** Return the selected folder index, or -1
	if no folder is selected.
    */
    public int getCurrentFolderIndex()
    {
	return mCurrentFolder;
    }
    
    /** Return the selected item in the selected folder, or -1
	if the folder itself is selected.
    */ 
    public int getCurrentItemIndex()
    {
	return mCurrentItem;
    }


    public void renameFolder(String inOldName, String inNewName)
    {
	Folder f = getFolder(inOldName);
	// With no folder of that title nothing is renamed, but the view is still redrawn.
	if (f != null)
	{
	    f.setTitle(inNewName);
	}
	invalidate();
    }

    /////////////////////////////////////////////////////////
    // Methods to maintain state
    
    /** Record the selection for later restoration
    */	
    protected final void recordSelection() {
	// Needs a selected folder; with mCurrentFolder at -1, elementAt() throws
	// ArrayIndexOutOfBoundsException.
	mSavedFolderNum = mCurrentFolder;
	mSavedItemNum = mCurrentItem;
	mSavedFolder = (Folder)mFolders.elementAt(mSavedFolderNum);
	if (mSavedItemNum != -1)
	    mSavedSelection = mSavedFolder.getItem(mSavedItemNum);
	else
	    mSavedSelection = null;
	mSavedVisibleItemsAbove = getVisibleItemsAbove(mCurrentFolder, mCurrentItem);
    }

    /** Restore the previous selection.
     	You must call {@link #recordSelection} before you can use this method
    */ 
    protected final void restoreSelection()
    {
	// Nothing is restored when the saved selection was a folder line.
	if (mSavedSelection == null) {
	    return;
	}
	Folder folder = (Folder)mFolders.elementAt(mSavedFolderNum);
	// Folders and items are matched by identity (==), not equals().
	if (folder != mSavedFolder)
	{
	    // different folders - select the new first folder
	    setSelection(0, -1);
	    return;
	}
	Object x = folder.getItem(mSavedItemNum);
	if (x == mSavedSelection)
	{
	    // Folder and item the same: just need to adjust visible region
	    int above = getVisibleItemsAbove(mSavedFolderNum, mSavedItemNum);
	    // Shifts the scroll position by as many rows as were added or removed above the selection,
	    // so it stays at the same screen line. For example, 7 rows above before and 9 now moves
	    // the first visible row down 2.
	    mFirstVisible += (above - mSavedVisibleItemsAbove);
	}
	else
	{
	    // Folder the same but item different: attempt to restore to new item
	    int numItems = folder.size();
	    for (int i = 0; i < numItems; i++) {
		x = folder.getItem(i);
		if (x == mSavedSelection) {
		    int above = getVisibleItemsAbove(mSavedFolderNum, i);
		    mFirstVisible += (above - mSavedVisibleItemsAbove);
		    setSelection(mSavedFolderNum, i);
		    return;
		}
	    }
	    // Couldn't find the previous item; just select folder
	    setSelection(mSavedFolderNum, -1);
	}
    }

    // Returns the count of visible lines in the folders view: every
    // folder line plus the items of the open folders
    protected final int getVisibleItemCount()
    {
	int numFolders = mFolders.size();
	int count = 0;
	for (int i = 0; i < numFolders; i++) {
	    Folder folder = (Folder)mFolders.elementAt(i);
	    count++;
	    if (folder.isOpen()) {
		count += folder.size();
            }
    	}
	return count;
    }

    // Utility function that returns the number of visible items
    // above the specified selected folder and item
    private final int getVisibleItemsAbove(int folder, int item) {
	int num_folders = mFolders.size();
	int count = 0;
	for (int i = 0; i < num_folders; i++) {
	    if (i >= folder) {
		break;
	    }
	    Folder f = (Folder)mFolders.elementAt(i);
	    count++;
	    if (f.isOpen()) {
		count += f.size();
	    }
	}
	// The result equals the selection's row number, as in selectionIndex(); the folder line itself
	// adds item + 1 = 0.
	return count + item + 1;
    }

    /**
     * TERMINOLOGY WARNING!
     * The following names might be confusing.
     * "global" means stuff to do with absolute screen coordinates
     * "local" means stuff to do with relative coordinates within the folder
     * "entry" means the number of the visible entry, counting all open folders as one line
     *
     * "item" refers to items within folder
     */

    public void showToolTip()
    {
        Folder folder = getFolder(mCurrentFolder);
        CharSequence tip = getToolTip(mCurrentFolder, mCurrentItem);
        if (StringUtils.isEmpty(tip))
            return;
        // The tip is placed right of the icon column and vertically centred on the selected row.
        ToolTipWindow.showToolTip(tip, COLUMN_GAP + folder.getOpenIcon().getWidth() + 5, localToGlobalV((selectionIndex() - getFirstEntry()) * mLineHeight + (mLineHeight >>> 1)), mMaxToolTipLines, getWindow());
    }

    /** Set the maximum number of lines that a
        tool tip can use before the last line is truncated.
        @param maxLines  The maximum number of lines to display in the ToolTipWindow */
    public void setMaxToolTipLines(int maxLines)
    {
        mMaxToolTipLines = maxLines;
    }

    /**
     * Returns the tool tip for the given folder or item: the folder's
     * tool tip for a folder line, the item title for an item whose
     * title was truncated, otherwise null. This
     * method is intended to be overridden to display any additional 
     * information.
     */
    public CharSequence getToolTip(int inFolderIndex, int inItemIndex)
    {
        Folder folder = getFolder(inFolderIndex);
        if (folder != null)
        {
            if (inItemIndex == -1)
                return folder.getToolTip();
            else if (mNeedsItemToolTip)
            {
                Object item = folder.getItem(inItemIndex);
                return getItemTitle(item);
            }
        }
        return null;
    }   

    private final void initFields()
    {
        mPrefixString = "";
	    mHasBorder = true;	// have border by default
    }
    
    public FolderView() {
	this(0, 0, 0, 0);
    }

    /**
	Create an empty FolderView in the specified area
	@param inSize Visible region
     */
    public FolderView( Rect inSize ) {
	this(inSize.left, inSize.top, inSize.right, inSize.bottom);
    }
	
    /**
	Create an empty FolderView list in the specified area
    */ 
    public FolderView(int inLeft, int inTop, int inRight, int inBottom)
    {
        // mHasBorder must be set before setSize(), which calls recalcMetrics() and reads it.
        initFields();
	mFolders = new Vector();
	setPosition(inLeft, inTop);
	setSize(inRight - inLeft, inBottom - inTop);
	recalcMetrics();
	// Set directly rather than through setSelection(), since mScrollbar, which setSelection()
	// uses, is created only below.
	mCurrentFolder = -1;
	mCurrentItem = -1;
	setAcceptFocus(true);

	mScrollbar = new Scrollbar(true, this);

	setAtAndSpacePage(true);
        setPreferredDirection(2);
    }

}
