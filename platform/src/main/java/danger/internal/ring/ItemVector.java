/*
 * Wraps a raw Vector holding the Item children of a FolderItem or a Model, which delegate to it
 * for storage, lookup, reordering and sorting. Positions are zero-based and passed straight to the
 * Vector, so an out-of-range index throws. The search methods reach into FolderItem children, and
 * FolderItem in turn searches its own ItemVector.
 */
package danger.internal.ring;

import danger.util.VectorUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class ItemVector {

    //
    // Public API:
    //

    public void setSize(int size) { mItems.setSize(size); }
    
    /**
     * Slots created by setSize or the sized constructor hold null until setItemAt fills them, so
     * this can return null.
     */
    public Item getItem(int index) { return (Item) mItems.elementAt(index); }

    public void removeItem(int index) { mItems.removeElementAt(index); }

    public Item setItemAt(Item item, int index) { 
        mItems.setElementAt(item, index);
        return item;
    }

    public Item addItem(Item item) { 
        mItems.addElement(item);
        return item;
    }
    
    /**
     * Shifts the item at index and all later items up by one; index may equal size() to append.
     */
    public Item addItemAt(Item item, int index) { 
        mItems.insertElementAt(item, index);
        return item;
    }

    public void removeAllItems() { mItems.removeAllElements(); }

    public int size() { return mItems.size(); }
    
    /**
     * Searches for an item matching {@code tester}.
     *
     * @param tester The {@link ItemTester} that determines whether a candidate item is correct.
     * @param searchFolders Whether or not to recurse into folders to search for the item.
     * @return The matching item, or {@code null} if none found. Note that only the first
     *      encountered matching item is returned.
     */ 
     public Item findItem(ItemTester tester, boolean searchFolders) {
        Item item;
        int sz;
        sz = size();
        // The first pass checks only this level, so a direct match wins even when an earlier
        // folder also holds a match.
        for (int i = 0; i < sz; i++) {
            item = getItem(i);
            if (tester.test(item)) {
                return item;
            }
        }
        
        // FolderItem.findItem passes false, so this second pass searches one folder level deep and
        // no further.
        if (searchFolders) {
            for (int i = 0; i < sz; i++) {
                item = getItem(i);
                if (item.isFolder()) {
                    FolderItem fi = (FolderItem) item;
                    Item result = fi.findItem(tester);
                    if (result != null) { return result; }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Checks only folders at this level for a direct child; an item that sits at this level itself
     * gives null.
     */
    public FolderItem findItemFolder(Item item) {
        int sz = size();
        Item el;
        for (int i = 0; i < sz; i++) {
            el = getItem(i);
            if (el.isFolder()) {
                FolderItem fi = (FolderItem) el;
                if (fi.hasItem(item)) {
                    return fi;
                }
            }
        }
        return null;
    }
    
    public int indexOf(Item item) { return VectorUtils.eqIndexOf(mItems, item); }
  
    public boolean hasItem(Item item) { return indexOf(item) != -1; }
    
    /**
     * Holds the first item aside before overwriting its slot; for [A,B,C], swap(0,2) gives
     * [C,B,A].
     */
    public void swap(int index1, int index2) {
        Item i1 = getItem(index1);
        mItems.setElementAt(mItems.elementAt(index2), index1);
        mItems.setElementAt(i1, index2);
    }
    
    /**
     * newIndex counts positions after the removal: for [A,B,C,D], moveItem(0,2) gives [B,C,D] and
     * then [B,C,A,D].
     */
    public void moveItem(int oldIndex, int newIndex) { 
        if (oldIndex == newIndex) return;
        
        Item tmp = getItem(oldIndex);    // get the item
        removeItem(oldIndex);                   // remove the item
        addItemAt(tmp, newIndex);               // add the item back
    }
    
    public void sort(Comparator comparator) {
        // Collections.sort is stable, so items that compare equal keep their order.
        Collections.sort(mItems, comparator);
    }
    
    public void sortByFolderLabel() { sort(new ByFolderLabelComparator()); }
    
    
    //
    // private implementation details
    //

    private final void initFields() {
        mItems = new Vector();
    }

    //
    // member variables
    //
    
    private Vector mItems;
    
    
    //
    // Constructors
    //
    
    public ItemVector() { 
        initFields();
    }
   
    /**
     * Copies the item references into a new Vector, so both vectors share the same Item objects.
     */
    public ItemVector(ItemVector other) {
        initFields();
        int sz = other.size();
        setSize(sz);
        for (int i = 0; i < sz; i++) {
            setItemAt(other.getItem(i), i);
        }
    }

    public ItemVector(int size) {
        initFields();
        mItems.setSize(size);
    }
    
    
    //
    // Inner Classes:
    //
    
    private static final class ByFolderLabelComparator implements Comparator {
        /**
         * Compares with String.compareTo, which orders by character code and is case-sensitive.
         */
        public final int compare(Object i1, Object i2) {
            return ((Item) i1).getFolderLabel().toString().compareTo(
                ((Item) i2).getFolderLabel().toString());
        }
    }
    
}
