/*
 * Keeps an ordered list of items in a Vector and reports each change twice: first to the protected
 * on* hooks a subclass can override, while the lock on mItems is held, then to the registered
 * ActiveList delegates after the lock is released. Items that are ActiveObjects get this list
 * added as their delegate, so their update() calls come back through onUpdate and are passed on as
 * item-updated events with the item's current index. The mItems Vector is also the lock for the
 * delegate list, so mutations, bulk reads and delegate registration all share one monitor.
 */
package danger.util;

import java.util.Comparator;
import java.util.Vector;

public class StdActiveList
    implements ActiveList, ActiveObject.Delegate
{
    /**
     * Holds the items in order and doubles as the monitor for every synchronized block in this
     * class.
     */
    private Vector              mItems = new Vector();
    /**
     * Counts ActiveObject items that were added through the single-item and range insert paths;
     * the remove paths decrement it only while it is above zero.
     */
    private int                 mActiveItemCount = 0;
    /**
     * Created lazily by the first addDelegate call, so it stays null (and notifications are
     * skipped) until someone listens.
     */
    private ActiveList.WeakDelegateList    mDelegates = null;

    public boolean equals(Object other)
    {
        if (other == this) return true;
        // Requires the exact same runtime class, so a subclass instance never equals a plain
        // StdActiveList, even with identical items.
        if (other == null || other.getClass() != getClass()) return false;
        return ((StdActiveList) other).mItems.equals(mItems);
    }

    public int hashCode()
    {
        // Derived from the Vector alone, matching equals, which also compares only the items.
        return mItems.hashCode();
    }

    public final void addDelegate(ActiveList.Delegate delegate)
    {
        if (delegate == null)
            throw new NullPointerException("delegate == null");
        // Taken on mItems so creating the lazy list and adding to it cannot race with another
        // registration.
        synchronized (mItems) {
            if (mDelegates == null)
                mDelegates = new ActiveList.WeakDelegateList();
            mDelegates.add(delegate);
        }
    }

    public final void removeDelegate(ActiveList.Delegate delegate)
    {
        synchronized (mItems) {
            // A list that never had a delegate has no delegate list, so removal is rejected here
            // instead of being ignored.
            if (mDelegates == null)
                throw new IllegalArgumentException(
                    "not a delegate: " + delegate);
            mDelegates.remove(delegate);
        }
    }

    public final int size()
    {
        return mItems.size();
    }

    public final Object getItem(int which)
    {
        return mItems.elementAt(which);
    }

    public final void getItems(
            int srcStart, int srcEnd, Object[] dest, int destStart)
    {
        final int amt = srcEnd - srcStart;
        final int destLen = dest.length;

        synchronized (mItems) {
            final int sz = mItems.size();
            // OR-ing the three values is negative if any one of them is negative, so a single test
            // rejects a bad start, a bad destination or a reversed range; for example srcStart 3
            // and srcEnd 1 give amt -2 and throw.
            if ((srcStart | destStart | amt) < 0 ||
                srcEnd > sz ||
                destStart + amt > destLen) {
                throw new IndexOutOfBoundsException();
            }
            for (int i = 0; i < amt; i++)
                dest[destStart + i] = mItems.elementAt(srcStart + i);
        }
    }

    public final void forEach(ActiveList.ForEach callback)
    {
        // The callback runs while the lock is held, so it sees a stable list but blocks every
        // other thread that touches this list until it returns.
        synchronized (mItems) {
            int i;
            final int sz = mItems.size();
            for (i=0; i<sz; i++)
                callback.receive(mItems.elementAt(i));
        }
    }

    public final int eqIndexOf(Object item)
    {
        synchronized (mItems) {
            return VectorUtils.eqIndexOf(mItems, item);
        }
    }

    /**
     * Adds an item to the end of the list.
     * If the item is an ActiveObject, it must either be tied to a single
     * ActiveList, or else this list must appear only once in the item's list
     * of delegates.
     */
    public final void addItem(Object item)
    {
        final int index;
        synchronized (mItems) {
            // The index is taken before appending, so for a list of 4 items the new item is
            // reported at index 4.
            index = mItems.size();
            mItems.addElement(item);
            if (item instanceof ActiveObject) {
                mActiveItemCount++;
                ((ActiveObject) item).addDelegate(this);
            }
            onItemAdded(item, index);
        }
        // External delegates are called outside the lock, after the subclass hook, so their
        // callbacks do not run while mItems is locked.
        if (mDelegates != null)
            mDelegates.onItemAdded(this, item, index);
    }

    /**
     * Inserts an item into the list at the specified index.
     * If the item is an ActiveObject, it must either be tied to a single
     * ActiveList, or else this list must appear only once in the item's list
     * of delegates.
     */
    public final void insertItemAt(Object item, int index)
    {
        synchronized (mItems) {
            mItems.insertElementAt(item, index);
            if (item instanceof ActiveObject) {
                mActiveItemCount++;
                ((ActiveObject) item).addDelegate(this);
            }
            onItemAdded(item, index);
        }
        if (mDelegates != null)
            mDelegates.onItemAdded(this, item, index);
    }

    /**
     * Inserts a range of items into the list at the specified index.
     * If any of the items are ActiveObjects, they must either be tied to a
     * single ActiveList, or else this list must appear only once in the
     * item's list of delegates.
     */
    public final void insertRangeAt(
            Object[] items, int srcStart, int srcEnd, int destStart)
    {
        synchronized (mItems) {
            final int amt = srcEnd - srcStart;
            final int sz = mItems.size();
            // Also rejects a destination past the end; destStart equal to the current size is
            // allowed and appends the range.
            if ((srcStart | destStart | amt) < 0  ||
            srcEnd > items.length             ||
            destStart > sz) {
                throw new IndexOutOfBoundsException();
            }

            {
                // make a copy of the array so that changes to the source
                // array are not reflected by the delegate
                Object[] newItems = new Object[amt];
                System.arraycopy(items, srcStart, newItems, 0, amt);
                items = newItems;
            }

            // Each item goes in at destStart + i so the range keeps its source order; inserting
            // items A and B at index 2 puts A at 2 and B at 3.
            for (int i = 0; i < amt; i++) {
                Object item = items[i];
                mItems.insertElementAt(item, destStart + i);
                if (item instanceof ActiveObject) {
                    mActiveItemCount++;
                    ((ActiveObject) item).addDelegate(this);
                }
            }
            // Hooks and delegates get the private copy, whose length is exactly the number of
            // inserted items.
            onRangeAdded(items, destStart);
        }

        if (mDelegates != null)
            mDelegates.onRangeAdded(this, items, destStart);
   }

    public final void insertItemSorted(Comparator comparator, Object item)
    {
        final int index;
        synchronized (mItems) {
            // VectorUtils.insertSorted both places the item and returns where it landed, and that
            // index is what gets reported.
            index = VectorUtils.insertSorted(mItems, item, comparator);
            if (item instanceof ActiveObject) {
                mActiveItemCount++;
                ((ActiveObject) item).addDelegate(this);
            }
            onItemAdded(item, index);
        }
        if (mDelegates != null)
            mDelegates.onItemAdded(this, item, index);
    }

    public final void removeItem(Object item)
    {
        final int index;
        synchronized (mItems) {
            // Removes by the rule of VectorUtils.eqRemoveElement; -1 means nothing matched, and
            // the early return then sends no notification at all.
            index = VectorUtils.eqRemoveElement(mItems, item);
            if (index == -1)
                return;
            // The subclass hook runs before this list detaches itself from an ActiveObject item.
            onItemRemoved(item, index);
            if (mActiveItemCount > 0 && item instanceof ActiveObject) {
                mActiveItemCount--;
                ((ActiveObject) item).removeDelegate(this);
            }
        }
        if (mDelegates != null)
            mDelegates.onItemRemoved(this, item, index);
    }

    public final void removeItemAt(int index)
    {
        final Object item;
        synchronized (mItems) {
            // The element is read before removal so it can be reported; an out-of-range index
            // throws from the Vector before anything changes or is notified.
            item = mItems.elementAt(index);
            mItems.removeElementAt(index);
            onItemRemoved(item, index);
            if (mActiveItemCount > 0 && item instanceof ActiveObject) {
                mActiveItemCount--;
                ((ActiveObject) item).removeDelegate(this);
            }
        }
        if (mDelegates != null)
            mDelegates.onItemRemoved(this, item, index);
    }

    public final void removeRange(int start, int end)
    {
        final Object[] items;
        synchronized (mItems) {
            final int sz = mItems.size();
            // An empty range (start equal to end) is accepted but changes nothing and sends no
            // event.
            if (start < 0 || end > sz || start > end)
                throw new IllegalArgumentException("bad range");
            if (start == end)
                return;

            // removeRange0 calls the onRangeRemoved hook itself while the lock is still held.
            items = removeRange0(start, end, sz);
        }
        if (mDelegates != null)
            mDelegates.onRangeRemoved(this, items, start);
    }

    public final void removeAllItems()
    {
        final Object[] items;
        synchronized (mItems) {
            final int sz = mItems.size();
            // An already empty list returns early, so delegates never see an empty range removal.
            if (sz == 0)
                return;
            items = removeRange0(0, sz, sz);
        }
        if (mDelegates != null)
            mDelegates.onRangeRemoved(this, items, 0);
    }

    public final void sort(Comparator comparator)
    {
        synchronized (mItems) {
            // Reordering is reported as one event with no indexes, so listeners must re-read the
            // whole list.
            Collections.sort(mItems, comparator);
            onItemsReordered();
        }
        if (mDelegates != null)
            mDelegates.onItemsReordered(this);
    }

    /**
     * Called when an ActiveObject item reports a change; the item is looked up through
     * VectorUtils.eqIndexOf, and an object not in this list produces no event.
     */
    public void onUpdate(ActiveObject obj)
    {
        final int index;
        synchronized (mItems) {
            index = VectorUtils.eqIndexOf(mItems, obj);
            if (index == -1)
                return;
            onItemUpdated(obj, index);
        }
        if (mDelegates != null)
            mDelegates.onItemUpdated(this, obj, index);
    }

    public void onItemUpdated(Object item, int index)
    {  }

    protected void onItemAdded(Object item, int index)
    { }

    protected void onRangeAdded(Object[] items, int start)
    { }

    protected void onItemRemoved(Object item, int index)
    { }

    protected void onRangeRemoved(Object[] items, int start)
    { }

    protected void onItemsReordered()
    { }

    /**
     * Assumes the lock on mItems is held and start, end, and sz are
     * valid. Removes the given range and returns it as a freshly
     * allocated object array.
     */
    private final Object[] removeRange0(int start, int end, int sz)
    {
        // The removed items are collected into a new array before the Vector shrinks, so listeners
        // get them in their old order.
        final int len = end - start;
        final Object[] items = new Object[len];
        // Three paths: the whole list is copied in one call and cleared, a tail range is cut off
        // with setSize, and a middle range is removed element by element.
        if (len == sz) {
            mItems.copyInto(items);
            mItems.removeAllElements();
        } else {
            for (int i = 0; i < len; i++)
                items[i] = mItems.elementAt(i + start);
            if (end == sz) {
                mItems.setSize(start);
            } else {
                // Removing from the highest index down keeps the indexes of the elements still to
                // be removed unchanged; for start 1 and end 3 index 2 goes first, then index 1.
                for (int i = end - 1; i >= start; i--)
                    mItems.removeElementAt(i);
            }
        }
        onRangeRemoved(items, start);
        return items;
    }
}
