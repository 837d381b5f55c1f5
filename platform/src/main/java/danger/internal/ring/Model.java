package danger.internal.ring;

import java.util.Comparator;

/**
 * <code>Model</code> is a Model for a Ring.
 *
 * @see Ring
 */
public class Model extends Notifier 
{

    //
    // Public API:
    //

    /**
     * Sets the event the model sends when it is modified.
     *
     * @param type The event type to send; an event's {@code type} can be {@code 0} for no event.
     */
    public void setChangedEventType(int type) { mChangedEventType = type; }
    
    /**
     * Adds a new item to the ring.
     *
     * @param item The <code>Item</code> to add.
     * @return The added item; this is a convenience for declarative calls to addItem.
     */ 
    public Item addItem(Item item) {
        mItems.addItem(item);
        changed();
        return item;
    }

    /**
     * Adds a new item to the ring at the given index.
     *
     * @param item The <code>Item</code> to add.
     * @param index The index at which to insert the item.
     * @return The added item; this is a convenience for declarative calls to addItem.
     */ 
    public Item addItemAt(Item item, int index) {
        mItems.addItemAt(item, index);
        changed();
        return item;
    }

    /**
     * Adds an item to an folder item at the specified index. Throws an exception if
     * the item at <code>folderIndex</code> is not a {@code FolderItem}.
     *
     * @param folderIndex The index of the folder into which to add the item.
     * @param item The <code>Item</code> to add.
     * @return The added item.
     */
    public Item addItemToFolder(int folderIndex, Item item) {
        // An out-of-range folderIndex throws from getItem before this check.
        FolderItem folder = getFolder(folderIndex);
        if (folder == null) {
            throw new RuntimeException("Item " + folderIndex + " is not a folder.");
        }
        folder.addItem(item);
        changed();
        return item;
    }
 
    /**
     * Add an item to an existing folder in the Ring.
     *
     * @param folder The target <code>FolderItem</code> into which to add the item.
     * @param item The <code>Item</code> to add.
     * @return The added item.
     */
    public Item addItemToFolder(FolderItem folder, Item item) { 
        // Only top-level folders qualify; a folder nested inside another folder is rejected.
        if (indexOf(folder) == -1) {
            throw new RuntimeException("Folder is not in ring: " +
                folder.getPreviewTitle());
        }
        // A change inside a folder is reported as a change to the whole model.
        folder.addItem(item);
        changed();
        return item;
    }
 
    /**
     * Freezes or thaws the ring; when frozen, model changes result in event notification
     * being postponed until the Model is thawed.
     *
     * @param frozen {@code true} to freeze; {@code false} to thaw.
     */
    public void setFrozen(boolean frozen) {
        // Freezes are not counted, so one thaw undoes any number of freezes.
        if (mFrozen == frozen) return;
        
        mFrozen = frozen;
        if (!mFrozen) {
            // If something changed, send an event:
            if (mDirty) {
                // Dirty is cleared before notifying. mFrozen is already false, so changed sends
                // the event now. Any number of changes made while frozen produce a single event.
                mDirty = false;
                changed();
            }
        }
    }
    
    public void freeze() { setFrozen(true); }
    public void thaw() { setFrozen(false); }
    
    public boolean isFrozen() { return mFrozen; }
    
    public int getNumItems() { return mItems.size(); }

    public Item getItem(int index) { return mItems.getItem(index); }

    public void removeAllItems() { mItems.removeAllItems(); changed(); }

    public void removeItem(int index) { mItems.removeItem(index); changed(); }

    /**
     * Convenience method to test whether an item is a {@code FolderItem}; this method
     * is semantically identical to:
     * <code>getItem(index) instanceof FolderItem;</code>
     */
    public boolean isFolder(int index) { return getFolder(index) != null; }
    
    /**
     * Convenience method to retrieve a {@code FolderItem} at {@code index}; this method
     * is semantically identical to:
     *
     * <code>if (getItem(index) instanceof FolderItem) { return (FolderItem) getItem(index); }
     *       else { return null; }</code>
     *
     * @param index the index
     * @return The FolderItem at {@code index} or {@code null} if there is no {@code FolderItem}
     * at the index.
     */
    public FolderItem getFolder(int index) {
        Item item = getItem(index);
        // getItem checks the index range; only a non-folder item gives null.
        return (item.isFolder() ? (FolderItem) item : null);
    }


    //
    // Private Methods
    //
    
    private final void changed() {
        // While frozen, changes are only recorded; setFrozen(false) later sends the one event.
        if (mFrozen) {
            mDirty = true;
        }
        else {
            notifyChanged();
        }
    }
    
    private final void notifyChanged() {
        // Type 0 means no event is sent.
        if (mChangedEventType != 0) {
            notifyObservers(mChangedEventType);
        }
    }
    
    public void dump() {
        System.out.println("    frozen: " + mFrozen);
        System.out.println("     dirty: " + mDirty);
        System.out.println(" num items: " + getNumItems());
        System.out.println("");
    }


    //
    // Item lookup and ordering:
    //
    
    public int indexOf(Item item) { return mItems.indexOf(item); }
    
    public boolean isEmpty() { return mItems.size() == 0; }
    
    public void swapItems(int index1, int index2) { mItems.swap(index1, index2); changed(); }
    
    public void swapItems(int folderIndex, int index1, int index2) {
        FolderItem folderItem = getFolder(folderIndex);
        // folderIndex must name a folder. Otherwise folderItem is null and this call throws.
        folderItem.swapItems(index1, index2);
    }
    
    public void moveItem(int oldIndex, int newIndex) { mItems.moveItem(oldIndex, newIndex); changed(); }
    
    /**
     * Searches the model for an item matching {@code tester}.
     *
     * @param tester The {@link ItemTester} that determines whether a candidate item is correct.
     * @param searchFolders Whether or not to recurse into folders to search for the item.
     * @return The matching item, or {@code null} if none found. Note that only the first
     *      encountered matching item is returned.
     */ 
    public Item findItem(ItemTester tester, boolean searchFolders) {
        // Recursion is limited to one folder level; see ItemVector.findItem.
        return mItems.findItem(tester, searchFolders);
    }
    
    public FolderItem findItemFolder(Item item) { return mItems.findItemFolder(item); }
    
    public void sort(Comparator comparator) {
        mItems.sort(comparator); 
        changed();
    }


    //
    // private implementation details
    //

    private final void initFields() {
        mItems = new ItemVector();
        // A new model starts thawed, clean and with no event type, so it sends nothing until
        // setChangedEventType is called.
        mFrozen = false;
        mChangedEventType = 0;
        mDirty = false;
    }


    //
    // member variables
    //
    
    /** The items in the ring. */
    private ItemVector mItems;
    
    /** Event to notify when the model changes. */
    private int mChangedEventType;
    
    /** Whether change notifications are held back until the model is thawed. */
    private boolean mFrozen;
    
    /** Set to true when an event was frozen; event is sent upon thaw when this is {@code true}. */
    private boolean mDirty;
    
    
    //
    // Constructors
    //
    
    public Model() {
        initFields();
    }

}
