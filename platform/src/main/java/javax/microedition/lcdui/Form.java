package javax.microedition.lcdui;

import danger.app.Listener;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Rect;
import danger.ui.ScrollView;
import danger.ui.View;
import danger.util.IdentityHashtable;
import danger.util.VectorUtils;

import java.util.Enumeration;
import java.util.Vector;

public class Form extends Screen {
    // Whitespace between items
    static final int ITEM_SEPARATOR = 3;
    
    // The items that are in this container.  Must be kept in synch with the
    // views that represent those items.
    Vector mItems;

    // My view is a ScrollView, with items' Views as children.
    private ScrollView mView;

    // because an item's view's parent is the ScrollView, not me, to find
    // out what item a child view belongs to, I need this mapping.
    private IdentityHashtable mViewToItem;
    
    ItemStateListener mItemStateListener;
    
    Listener mItemListener;
    
    public Form(String title) {
        this(title, null);
    }

    public Form(String title, Item[] items) {
        initialize();
        setTitle(title);
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                append(items[i]);
            }
        }
    }
    
    /**
     * The slot index is read inside the lock, so a concurrent append cannot shift it. ownItem runs
     * first, so a rejected item leaves the list unchanged.
     */
    public int append(Item item) {
        int slot;
        synchronized (getDisplayLock()) {
            ownItem(item);
            mItems.addElement(item);
            displayableChanged();
            slot = mItems.size() - 1;
        }
        return slot;
    }
    
    public int append(String str) {
        if (str == null) {
            throw new NullPointerException("null string");
        }
        return append(new StringItem(null, str));
    }
    
    public int append(Image img) {
        if (img == null) {
            throw new NullPointerException("null image");
        }
        return append(new ImageItem(null, img, ImageItem.LAYOUT_DEFAULT, null));
    }
    
    /**
     * get runs first, so an out-of-range index throws before any item is released.
     */
    public void delete(int itemNum) {
        synchronized (getDisplayLock()) {
            Item item = get(itemNum);
            item.setForm(null);
            mItems.removeElementAt(itemNum);
            displayableChanged();
        }
    }

    public void deleteAll() {
        synchronized (getDisplayLock()) {
            int numItems = mItems.size();
            // Every item is released first, so each can be appended to another container later.
            for (int i = 0; i < numItems; i++) {
                Item item = (Item) mItems.elementAt(i);
                item.setForm(null);
            }
            mItems.removeAllElements();
            displayableChanged();
        }
    }
    
    public Item get(int itemNum) {
        Item item;
        synchronized (getDisplayLock()) {
            item = (Item) mItems.elementAt(itemNum);
        }
        return item;
    }
    
    public void insert(int itemNum, Item item) {
        synchronized (getDisplayLock()) {
            ownItem(item);
            mItems.insertElementAt(item, itemNum);
            displayableChanged();
        }
    }

    /**
     * The new item is checked for ownership before the old one is released, so a rejected item
     * leaves the slot and its owner as they were.
     */
    public void set(int itemNum, Item item) {
        synchronized (getDisplayLock()) {
            ownItem(item);
            get(itemNum).setForm(null);
            mItems.setElementAt(item, itemNum);
            displayableChanged();
        }
    }

    public void setItemStateListener(ItemStateListener iListener) {
        synchronized (getDisplayLock()) {
            mItemStateListener = iListener;
        }
    }

    public int size() {
        int size;
        synchronized (getDisplayLock()) {
            size = mItems.size();
        }
        return size;            
    }
    
    public int getWidth() {
        return mView.getContentWidth();
    }
    
    /* package */ View getDangerView() {
        // Outer size uses the superclass width, while the layout below uses getWidth(), which this
        // class overrides to return the scroll view's content width.
        mView.setActualSize(super.getWidth(), getHeight());
        // Rebuilt from scratch on every layout, so only items actually placed below can be found
        // from their views afterwards.
        mViewToItem.clear();
        
        // Set up the old views and the new views, so I can compare
        // the two sets to see which need removed and which need added
        // to the view
        
        // An IdentityHashtable is used so views are compared by identity.
        
        // oldChildren is used so elements can be removed as they are visited,
        // and any remaining elements can be queried and removed from the 
        // hierarchy.
        IdentityHashtable oldChildren = new IdentityHashtable();  
        int size;
        int i;
        size = mView.childCount();
        for (i = 0; i < size; i++) {
            View oldChild = mView.getChildAt(i);
            oldChildren.put(oldChild, oldChild);
        }
        View child;
        // create the Vector that will have composite items broken
        // down into their constituent elements.
        size = mItems.size();
        // Capacity is only a guess; composite items may expand into more or fewer entries.
        Vector allItems = new Vector(size * 2);    
        for (i = 0; i < size; i++) {
            Item item = (Item) mItems.elementAt(i);
            danger.util.VectorUtils.addAll(allItems, item.getCompositeItemList());
        }
        
        // these Vectors are used per line.  They are used to hold the 
        // information that is needed to layout a line before that
        // information is calculated.
        
        // the ITEMs on the line
        Vector currentRow = new Vector();
        // each item's actual (visible) width
        Vector currentRowWidths = new Vector();
        // each item's preferred width.  For most items, this is the same 
        // as the visible width.  But for items that support LAYOUT_SHRINK,
        // then the visible width may be smaller than the preferred width
        // under shortage conditions.
        Vector currentRowPreferredWidths = new Vector();
        // each item's visible height.  Analogous to width.
        Vector currentRowHeights = new Vector();
        // each item's preferred height.  Analogous to width.
        Vector currentRowPreferredHeights = new Vector();
        // a Vector of the item's that have LAYOUT_SHRINK
        Vector currentRowWithShrink = new Vector();
        // a Vector of the item's that have LAYOUT_EXPAND
        Vector currentRowWithExpand = new Vector();
        // a Vector of the item's that have LAYOUT_VSHRINK
        Vector currentRowWithVShrink = new Vector();
        // a Vector of the item's that have LAYOUT_VEXPAND
        Vector currentRowWithVExpand = new Vector();
        
        // what type of line (left, center, or right) this is.
        int rowLayout = 0;
        // the width that is taken up by the current line
        int totalRowWidth = 0;
        // the y position.
        int ypos = 0;
        // the following is the index of the next child to put the new views
        // into.
        int childIndex = 0;

        // Both size and i are adjusted inside the loop: i-- makes the next pass revisit the same
        // index, and size grows when a StringItem is split.
        size = allItems.size();
        for (i = 0; i < size; i++) {
            boolean endRow = false;
            Item item = (Item) allItems.elementAt(i);
            int itemLayout = item.getLayout();

            int itemWidth = 
                ((itemLayout & Item.LAYOUT_SHRINK) != 0)?
                    item.getIndividualMinimumWidth()
                :
                    item.getIndividualPreferredWidth();
            
            int itemPreferredWidth = item.getIndividualPreferredWidth();
            
            // end the row if necessary
            if (!currentRow.isEmpty() && (
                // newline requested
                ((itemLayout & Item.LAYOUT_NEWLINE_BEFORE) != 0)
                // Hack!  If item is a StringItem without BUTTON
                // appearance and has a string that starts with new line,
                // then force new line also
                || (item instanceof StringItem && 
                    ((StringItem) item).getAppearanceMode() != 
                        StringItem.BUTTON && 
                    ((StringItem) item).getText() != null &&
                    ((StringItem) item).getText().startsWith("\n"))
                // item layout has changed
                || ((itemLayout & Item.LAYOUT_CENTER) != 0 &&
                    (itemLayout & Item.LAYOUT_CENTER) != rowLayout)
                // item may need full width
                || ((itemLayout & Item.LAYOUT_2) == 0 
                    && (item instanceof ChoiceGroup 
                        || item instanceof DateField || item instanceof Gauge
                        || item instanceof TextField))
               )){
             
                endRow = true;
                i--;
            }
            if (!endRow) {
                // StringItem figures out what space it has available.
            
                if (item instanceof StringItem &&
                    ((StringItem) item).isBreakable()) {
                    // The first piece gets only what is left on the current row after a separator;
                    // later pieces get the full width.
                    int fullWidth = getWidth();
                    int firstWidth = fullWidth;
                    if (!currentRow.isEmpty()) {
                        firstWidth -= (totalRowWidth + ITEM_SEPARATOR);
                    }
                     
                    // ask the StringItem to produce a list of StringItems.
                    Vector brokenItems = 
                        ((StringItem) item).
                            getBrokenStringItems(firstWidth, fullWidth);
                    // The item is replaced in place by its pieces. With size adjusted and i
                    // stepped back, the next pass handles the first piece at this index.
                    allItems.removeElementAt(i);
                    danger.util.VectorUtils.insertAll(allItems, brokenItems, i);
                    size += brokenItems.size() - 1;
                    // now, I'll do the first item that came off the 
                    // list, without doing linebreaking for it
                    i--;
                    // discard the rest of the inner loop for this item
                    continue;
                }
                
                boolean addToRow = false;
                
                // An empty row always accepts the item, even one wider than the form. This
                // guarantees progress after a pushed-back item.
                if (currentRow.isEmpty()) {
                    // start a new row
                    rowLayout = itemLayout & Item.LAYOUT_CENTER;
                    // A row whose first item has no alignment bits is laid out as left-aligned.
                    if (rowLayout == 0) {
                        rowLayout = Item.LAYOUT_LEFT;
                    }
                    addToRow = true;
                } else if (totalRowWidth + ITEM_SEPARATOR + itemWidth <= 
                            getWidth()) {
                    addToRow = true;
                } else {
                    // The item does not fit, so it is retried at the start of the next row.
                    i--;
                    endRow = true;
                }
                // Items with zero preferred width take no space and get no view in the scroll
                // view. A view they left from an earlier layout is removed with the leftovers.
                if (addToRow && itemPreferredWidth > 0) {
                    currentRow.addElement(item);
                    currentRowWidths.addElement(new Integer(itemWidth));
                    currentRowPreferredWidths.addElement(
                        new Integer(itemPreferredWidth));
                    // The index into currentRow, so the flag lists can address the parallel width
                    // and height arrays.
                    Integer addedIndex = new Integer(currentRow.size() - 1);
                    if ((itemLayout & Item.LAYOUT_SHRINK) != 0) {
                        currentRowWithShrink.addElement(addedIndex);
                    }
                    if ((itemLayout & Item.LAYOUT_EXPAND) != 0) {
                        currentRowWithExpand.addElement(addedIndex);
                    }
                    if ((itemLayout & Item.LAYOUT_VSHRINK) != 0) {
                        currentRowWithVShrink.addElement(addedIndex);
                    }
                    if ((itemLayout & Item.LAYOUT_VEXPAND) != 0) {
                        currentRowWithVExpand.addElement(addedIndex);
                        
                    }
                    totalRowWidth += ITEM_SEPARATOR + itemWidth;
                }
                
                // The last entry always closes its row. An item that overflowed an empty row is
                // also closed off alone here.
                if (i == size - 1 
                        // overflow
                        || totalRowWidth > getWidth() 
                        // newline forced
                        || ((itemLayout & Item.LAYOUT_NEWLINE_AFTER) != 0)
                        // Hack!  If item is a StringItem without BUTTON
                        // appearance, and has a string that ends 
                        // with new line, then force new line also
                        || (item instanceof StringItem && 
                            ((StringItem) item).getAppearanceMode() != 
                                StringItem.BUTTON 
                            && ((StringItem) item).getText() != null &&
                            ((StringItem) item).getText().endsWith("\n"))
                        // item may need full width
                        || ((itemLayout & Item.LAYOUT_2) == 0 
                            && (item instanceof ChoiceGroup
                                || item instanceof DateField
                                || item instanceof Gauge
                                || item instanceof TextField))
                        ) {
                    endRow = true;
                }
            }

            int rowSize = currentRow.size();
            if (endRow && rowSize > 0) {

                // we've got a request to end the current row, so we give
                // all elements that are in it positions and respective 
                // widths
                
                // the x locations of the children in this row
                int[] xs = new int[rowSize];
                // the actual widths of the children in this row
                int[] widths = integerVectorToIntArray(currentRowWidths);
                // the preferred widths of the children in this row
                int[] preferredWidths = 
                    integerVectorToIntArray(currentRowPreferredWidths);
                // calculate how much space is left over, if any
                int toDistribute = getWidth() - totalRowWidth;
 
                // Now, distribute the extra width to the items with 
                // LAYOUT_SHRINK
     
                if (toDistribute > 0 && !currentRowWithShrink.isEmpty()) {
                    // The "sink" is the sum of the differences between the
                    // preferred widths and the actual widths:
                    //   (P1 - X1) + (P2 - X2) + (P3 - X3) ...
                    // Each item gets a share of toDistribute proportional
                    // to the amount it can grow:
                    //   Xn' = Xn + (Pn - Xn) / sink * toDistribute
                    // If toDistribute covers the whole sink, every item
                    // gets its preferred width.
                    
                    int sink = 0;
                    int rowWithShrinkSize = currentRowWithShrink.size();
                    for (int j = 0; j < rowWithShrinkSize; j++) {
                        int index = ((Integer) 
                            currentRowWithShrink.elementAt(j)).intValue();
                        sink += (preferredWidths[index] - widths[index]);
                    }
                    
                    // Division by sink only happens when toDistribute < sink, so sink is positive
                    // there. Example: widths 20 and 30, preferred 60 and 50, sink 60, toDistribute
                    // 30 gives 20 + 20.5 -> 40 and 30 + 10.5 -> 40.
                    for (int j = 0; j < rowWithShrinkSize; j++) {
                        int index = ((Integer) 
                            currentRowWithShrink.elementAt(j)).intValue();
                        widths[index] = 
                            (toDistribute >= sink)?
                                preferredWidths[index]
                            :
                                // 0.5 added for rounding
                                widths[index] + (int) (((double) 
                                        (preferredWidths[index] - widths[index]) 
                                            / sink) * toDistribute + 0.5);
                    }
                    // If shrink items absorbed less than was available, the rest goes to the
                    // expand step. Otherwise this goes to zero or below and is clamped after it.
                    toDistribute -= sink;
                }
                // toDistribute is now the space left over, if any.

                // Now, give the rest to the items with LAYOUT_EXPAND
                
                if (toDistribute > 0 && !currentRowWithExpand.isEmpty()) {
                    int rowWithExpandSize = currentRowWithExpand.size();
                    // The remainder goes one pixel each to the first items. Example: 10 spread
                    // over 3 items gives 4, 3, 3.
                    int dividend = toDistribute / rowWithExpandSize;
                    int remainder = toDistribute % rowWithExpandSize;
                    for (int j = 0; j < rowWithExpandSize; j++) {
                        int index = ((Integer) 
                            currentRowWithExpand.elementAt(j)).intValue();
                        int currentWidth = widths[index];
                        widths[index] = currentWidth + 
                           (dividend + ((j < remainder)? 1 : 0));
                    }
                    toDistribute = 0;
                }
                // Rounded shrink shares can also leave this below zero, and placement must not
                // start left of zero.
                if (toDistribute < 0) {
                    toDistribute = 0;
                }
                
    
                // STEP #1
                
                // place the elements horizontally
    
                switch (rowLayout) {
                    default:
                    case Item.LAYOUT_LEFT: 
                        xs[0] = 0;
                        break;
                    case Item.LAYOUT_CENTER:
                        xs[0] = toDistribute / 2;
                        break;
                    case Item.LAYOUT_RIGHT:
                        xs[0] = toDistribute;
                        break;
                }
                // Unlike totalRowWidth, no separator comes before the first item.
                for (int j = 1; j < rowSize; j++) {
                    xs[j] = xs[j - 1] + ITEM_SEPARATOR + widths[j - 1]; 
                }
    
                // we have left and width for the item's views.  Set them here
                
                for (int j = 0; j < rowSize; j++) {
                    Item rowItem = (Item) currentRow.elementAt(j);
                    child = rowItem.getDangerView();
                    child.setLeft(xs[j]);
                    child.setWidth(widths[j]);
                    int itemHeight = 
                            ((rowItem.getLayout() & Item.LAYOUT_VSHRINK) != 0)?
                                rowItem.getIndividualMinimumHeight()
                            :
                                rowItem.getIndividualPreferredHeight();
                    
                    int itemPreferredHeight = 
                        rowItem.getIndividualPreferredHeight();

                    // Filled in row order, so these lists line up with currentRow indices for the
                    // arrays built below.
                    currentRowHeights.addElement(new Integer(itemHeight));
                    currentRowPreferredHeights.addElement(
                        new Integer(itemPreferredHeight));
                }
                
                // STEP #2
    
                // Do the vertical start position calculations
    
                // the y positions of the children in this row
                int[] ys = new int[rowSize];
                // the heights of the children in this row
                int[] heights = integerVectorToIntArray(currentRowHeights);
                // the preferred heights of the children in this row
                int[] preferredHeights = 
                        integerVectorToIntArray(currentRowPreferredHeights);
                
                // find the max height.
                
                int maxHeight = 0;
                // The row height comes from the heights chosen above, so a VSHRINK item's minimum
                // height counts here, not its preferred height.
                for (int j = 0; j < rowSize; j++) {
                    if (heights[j] > maxHeight) {
                        maxHeight = heights[j];
                    }
                }
                // if any item has LAYOUT_VSHRINK, it is its preferred
                // height, but no taller than the max height.
                int rowWithVShrinkSize = currentRowWithVShrink.size();
                for (int j = 0; j < rowWithVShrinkSize; j++) {
                    int index = ((Integer) 
                        currentRowWithVShrink.elementAt(j)).intValue();
                    heights[index] = Math.min(maxHeight, preferredHeights[index]);
                }

                // if any item has LAYOUT_VEXPAND, it is as tall as the row.
                int rowWithVExpandSize = currentRowWithVExpand.size();
                // Runs after the VSHRINK pass, so an item with both flags ends up the full row
                // height.
                for (int j = 0; j < rowWithVExpandSize; j++) {
                    int index = ((Integer) 
                        currentRowWithVExpand.elementAt(j)).intValue();
                    heights[index] = maxHeight;
                }
              
                for (int j = 0; j < rowSize; j++) {
                    item = (Item) currentRow.elementAt(j);
                    // The LAYOUT_VCENTER mask isolates the vertical bits. An item with neither bit
                    // set falls to the default and is bottom-aligned.
                    switch (item.getLayout() & Item.LAYOUT_VCENTER) {
                        default:
                        case Item.LAYOUT_BOTTOM:
                            ys[j] = ypos + maxHeight - heights[j];
                            break;
                        case Item.LAYOUT_VCENTER:
                            ys[j] = ypos + (maxHeight / 2) - (heights[j] / 2);
                            break;
                        case Item.LAYOUT_TOP:
                            ys[j] = ypos;
                            break;
                    }
                }
                // STEP #3
                // put the views into the scroll view.
                View oldFocusOwner = mView.getFocusedChild();
                for (int j = 0; j < rowSize; j++) {
                    Item rowItem = (Item) currentRow.elementAt(j);
                    child = rowItem.getDangerView();
                    mViewToItem.put(child, rowItem);
                    // items with commands must be focusable
                    if (!rowItem.mCommands.isEmpty()) {
                        child.setAcceptFocus(true);
                    }

                    child.setTop(ys[j]);
                    child.setHeight(heights[j]);
                    // if the view already was my child, just move it to
                    // the target position.  Otherwise, replace whatever
                    // view sits at the target position with it.
                    if (oldChildren.remove(child) == null) {
                        // new item to put in this form
                        boolean setFocus = false;
                        child.setVisible(true);
                        View toRemove = mView.getChildAt(childIndex);
                        if (toRemove != null) {
                            // remove the view in the target position,
                            // passing its focus on to the new view
                            boolean isFocusOwner = false;
                            if (toRemove == oldFocusOwner) {
                                isFocusOwner = true;
                            }
                            setFocus = isFocusOwner;
                            // Drop it from the leftover set as well, so the final sweep does not
                            // try to remove it a second time.
                            oldChildren.remove(toRemove);
                            mView.removeChild(toRemove);
                        }
                        mView.addChildAt(child, childIndex);
                        if (setFocus) {
                            mView.setFocusedChild(child);
                        }
                    } else {
                        mView.moveChildToIndex(child, childIndex);
                    }
                    // childIndex counts placed views across all rows, so scroll-view child order
                    // matches layout order.
                    childIndex++;
                }

                // On to the next row...
                ypos += maxHeight + ITEM_SEPARATOR;
                currentRow.removeAllElements();
                currentRowWidths.removeAllElements();
                currentRowPreferredWidths.removeAllElements();
                currentRowHeights.removeAllElements();
                currentRowPreferredHeights.removeAllElements();
                currentRowWithShrink.removeAllElements();
                currentRowWithExpand.removeAllElements();
                currentRowWithVShrink.removeAllElements();
                currentRowWithVExpand.removeAllElements();
                totalRowWidth = 0;
            }
        }
        // any views left in oldChildren should be deleted
        Enumeration iter = oldChildren.keys();
        while (iter.hasMoreElements()) {
            mView.removeChild((View) iter.nextElement());
        }
    
        // for the size to actually adjust properly, the below method
        // must be called.
        mView.calcBottom();

        return mView;
    }
    
    /* package */ View getDangerViewNoRebuild() {
        return mView;
    }

    void itemLayoutChanged(Item item) {
        displayableChanged();
    }

    /*package*/ void focus(Item item) {
        View child = item.getDangerViewNoRebuild();
        mView.setFocusedChild(child);
        mView.keepRectInView(child, child.getBounds());
    }

    void focusChildAfter(Item item) {
        mView.setFocusedChild(mView.getNextFocusableChild(item.getDangerView()));
    }

    void focusChildBefore(Item item) {
        mView.setFocusedChild(mView.getPrevFocusableChild(item.getDangerView()));
    }

    void addCommandsToMenu(Menu menu) {
        // Works on a copy, so merging item commands into it leaves the form's own mCommands
        // unchanged.
        Vector allCommands = (Vector) mCommands.clone();
        int numItems = mItems.size();
        for (int i = 0; i < numItems; i++) {  
            Vector itemCommands = ((Item) mItems.elementAt(i)).mCommands;
            int numCommands = itemCommands.size();
            for (int j = 0; j < numCommands; j++) {
                danger.util.VectorUtils.insertUniqueSorted(
                    allCommands, 
                    (Command) itemCommands.elementAt(j), 
                    Command.COMPARATOR);
            }
        }
        addCommandsToMenu(menu, allCommands);
    }
    
    /**
     * A command the focused item owns takes precedence and is routed to that item's listener. Form
     * commands go to the form's listener. Anything else stays in the menu, disabled.
     */
    final void adjustActionMenuState(Menu actionMenu) {
        // first, find the item that has focus
        Item focusedItem = null;
        View view = mView.getFocusedChild();
        if (view != null) {
            focusedItem = (Item) mViewToItem.get(view);
        }
        int numCommands = actionMenu.itemCount();
        for (int i = 0; i < numCommands; i++) {
            MenuItem mi = actionMenu.getItem(i);
            Command cmd = (Command) mi.getEventArg();
            if (focusedItem != null && 
                danger.util.VectorUtils.
                    eqIndexOf(focusedItem.mCommands, cmd) >= 0) {
                mi.setListener(focusedItem.mListener);
                mi.enable();
            } else
            if (danger.util.VectorUtils.eqIndexOf(mCommands, cmd) >= 0) {
                mi.setListener(mListener);
                mi.enable();
            } else {
                mi.disable();
            }
        }
    }
        
    private final void ownItem(Item item) {
        // An item may belong to only one Form or Alert. This also means re-adding, or setting an
        // item into the slot it already holds, throws.
        if (item.getForm() != null || item.getAlert() != null) {
            throw new IllegalStateException("item already owned");
        }
        item.setForm(this);
    }
    
    /**
     * Returns false, with no menu shown, when nothing is focused, the focused view maps to no
     * item, or the item adds no commands.
     */
    final boolean showItemCommandMenu(boolean springLoaded) {
        View view = mView.getFocusedChild();
        if (view != null) {
            Item item = (Item) mViewToItem.get(view);
            if (item != null) {
                Menu itemCommandMenu = new Menu("Item Actions");
                itemCommandMenu.setAcceptFocus(false);
                itemCommandMenu.setWindow(mView.getWindow());
                if (item.addCommandsToMenu(itemCommandMenu)) {
                    Rect r = view.getInterestingRect();
                    r = view.localToGlobal(r);
                    itemCommandMenu.setOpenWindowOffset(r.left, r.top);
                    itemCommandMenu.enterMenu(springLoaded);
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Expects every element to be an Integer; the array keeps the vector's order.
     */
    private static final int[] integerVectorToIntArray(Vector integerVector){
        int[] retval = new int[integerVector.size()];
        for (int i = 0; i < retval.length; i++) {
            retval[i] = ((Integer) integerVector.elementAt(i)).intValue();
        }
        return retval;
    }

    // Constructor helper
    private final void initialize() {
        mItems = new Vector();
        mViewToItem = new IdentityHashtable();
        mItemListener = new Listener() {

            // Only state changes are forwarded: first to the item's own listener, then to the
            // form's ItemStateListener. A state change carries the changed item's view as its
            // argument (see Item.mStateListener).
            public boolean receiveEvent(danger.app.Event evt) {               
                if (evt.argument instanceof View) {
                    View view = (View) evt.argument;
                    Item item = (Item) mViewToItem.get(view);
                    if (item == null) {
                        return false;
                    }

                    if (item.mListener != null) {
                        item.mListener.handleEvent(evt);
                    }
                    if (mItemStateListener != null) {
                        mItemStateListener.itemStateChanged(item);
                    }
                    return true;
                }
                return false;
            }
        };
        mView = new ScrollView(0, 0, super.getWidth(), getHeight()) {
            
            void childFocused(View prevChild, View child) {
                Item item = (Item) mViewToItem.get(child);
                
                // close the owner in the focus groups that were left,
                // since an input connection may still be open even
                // though focus moved away.

                View newGroup = mFocusGroup;
                View oldGroup = null;
                if (prevChild != null) {
                    oldGroup = prevChild.getFocusGroup();
                }
                // Walks outward from the current focus group until it reaches the group the
                // previous child was in. Only the nearest IOwner on that path is closed.
                while (newGroup != null && newGroup != oldGroup) {
                    if (newGroup instanceof Item.IOwner) {
                        Item.IOwner owner = (Item.IOwner) newGroup;
                        owner.close();
                        break;
                    }
                    newGroup = newGroup.getParentFocusGroup();
                }

                // if the item is scroll-friendly, don't scroll.
                if (item.getDelegate() instanceof PageScrollDelegate) {
                    PageScrollDelegate pDel = (PageScrollDelegate) 
                        item.getDelegate();
                    if (pDel.isScrollFriendly()) {
                        return;
                    }
                }

                mView.keepRectInView(child, child.getBounds());

            }
        };
    }    
}
