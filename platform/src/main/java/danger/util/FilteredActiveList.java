/*
 * Presents a filtered view of a source ActiveList, keeping in mVisibles the ascending raw source
 * indices of the items isVisible accepts, with only the first mVisibleCount entries valid. An
 * InternalDelegate registered on the source receives its change events, patches mVisibles under a
 * lock on that same delegate object, and then forwards the events to this view's own delegates
 * with indices translated into visible positions. Reads such as getItem and forEach go through
 * mVisibles to fetch items from the source. A subclass that changes what isVisible accepts must
 * call visibilityChanged so the index table is rebuilt.
 */
package danger.util;

/** An ActiveList view of another ActiveList that only exposes the items for which
 *  isVisible returns true.
 */
public class FilteredActiveList implements ActiveList {

    // ----------------------------------------------------------------
    // Subclass overrides
    // ----------------------------------------------------------------

    protected boolean isVisible(Object item) {
        return true;    // Nothing is filtered by default
    }

    // ----------------------------------------------------------------
    // Public API
    // ----------------------------------------------------------------

    /** You should always call this after changing isVisible for your own items. */
    public void visibilityChanged() {
        // The rebuild runs under the lock, but delegates are told afterwards, outside it; a full
        // reorder event is sent because any number of items may have appeared or vanished.
        synchronized(this.mInternalDelegate) {
            updateVisibles();        
        }
                
        if (null != this.mDelegates) {
            this.mDelegates.onItemsReordered(this);
        }
    }
    
    public void setList(ActiveList list) {
        synchronized(this.mInternalDelegate) {
            // Setting the same list again does nothing, so the delegate is never registered twice
            // on one source.
            if (list == this.mList) {
                return;
            }
    
            // Detaching from the old source makes the InternalDelegate stop getting its events.
            if (null != this.mList) {
                this.mList.removeDelegate(this.mInternalDelegate);
            }
    
            this.mList = list;
    
            if (null != list) {
                list.addDelegate(this.mInternalDelegate);
            }
    
            updateVisibles();
        }
    }
    
    // ----------------------------------------------------------------
    // ActiveList Implementation
    // ----------------------------------------------------------------

    public final void addDelegate(Delegate delegate) {
        if (null == delegate) {
            throw new NullPointerException("delegate == null");
        }

        synchronized(this.mInternalDelegate) {
            if (null == this.mDelegates) {
                this.mDelegates = new WeakDelegateList();
            }
            this.mDelegates.add(delegate);
        }
    }

    public final void removeDelegate(Delegate delegate) {
        synchronized(this.mInternalDelegate) {
            if (null == this.mDelegates) {
                // Calling this before any delegate was ever added throws instead of being ignored.
                throw new IllegalArgumentException("not a delegate: " + delegate);
            }
            this.mDelegates.remove(delegate);
        }
    }

    public final int size() {
        return(this.mVisibleCount);
    }

    public Object getItem(int which) {
        synchronized(this.mInternalDelegate) {
            if (which < 0 || which >= this.mVisibleCount) {
                throw new IllegalArgumentException("which out of range");
            }

            // Visible position which is mapped to its raw source index through mVisibles.
            return(this.mList.getItem(this.mVisibles[which]));
        }
    }

    public void getItems(int srcStart, int srcEnd, Object[] dest, int destStart) {
        final int amt = srcEnd - srcStart;
        final int destLen = dest.length;

        synchronized(this.mInternalDelegate) {
            final int sz = this.mVisibleCount;

            // OR-ing the three values gives a negative result when any one of them is negative, so
            // a single test covers all three; amt is srcEnd minus srcStart, so srcStart 2 and
            // srcEnd 5 copy 3 items.
            if ( (srcStart | destStart | amt) < 0
                 || srcEnd > sz
                 || destStart + amt > destLen) {
                throw new IndexOutOfBoundsException();
            }

            for (int i = 0; i < amt; ++i) {
                final int item = this.mVisibles[srcStart + i];
                dest[destStart + i] = this.mList.getItem(item);
            }
        }
    }

    public void forEach(ForEach callback) {
        synchronized(this.mInternalDelegate) {
            final int sz = this.mVisibleCount;

            for (int i = 0; i < sz; ++i) {
                callback.receive(this.mList.getItem(this.mVisibles[i]));
            }
        }
    }

    public int eqIndexOf(Object item) {
        synchronized(this.mInternalDelegate) {
            final int sz = this.mVisibleCount;

            for (int i = 0; i < sz; ++i) {
                final Object one = this.mList.getItem(this.mVisibles[i]);
                if (one == item) {
                    return(i);
                }
            }

            return(-1);
        }
    }

    // ----------------------------------------------------------------
    // Private API
    // ----------------------------------------------------------------

    private final void updateVisibles() {
        if (null == this.mList) {
            this.mVisibleCount = 0;
            return;
        }

        final int sz = this.mList.size();
        final int visLen = this.mVisibles.length;

        // Too small an array grows to one and a half times the size plus 10. Otherwise, when the
        // array is longer than 30 and above a quarter of the size, it is reallocated to size plus
        // 10: with 100 source items, a 50-slot array becomes 160 slots and a 160-slot array
        // becomes 110.
        if (visLen < sz) {
            this.mVisibles = new int[(3 * sz / 2) + 10];
        } else if (visLen > sz / 4 && visLen > 30) {
            this.mVisibles = new int[sz + 10];
        }

        // Walking the source in order keeps mVisibles sorted ascending, which rawToVisibleCeil
        // needs.
        int at = 0;

        for (int i = 0; i < sz; ++i) {
            if (isVisible(this.mList.getItem(i))) {
                this.mVisibles[at] = i;
                ++at;
            }
        }

        this.mVisibleCount = at;
    }

    /**
     * Binary search of {@link #mVisibles} for the first index whose raw
     * index is greater than or equal to raw. This is the position of raw
     * if it is visible, or the position where it would be inserted otherwise.
     */
    private final int rawToVisibleCeil(int raw) {
        int min = 0;
        int max = this.mVisibleCount;
        // Example with mVisibles [1,4,7] and raw 5: guess 1 holds 4, so min becomes 2; guess 2
        // holds 7, so max becomes 2; the loop ends and 2 is returned.
        int guess = (min + max) >> 1;

        while (max > min) {
            final int guessVal = this.mVisibles[guess];
            if (guessVal == raw) {
                return(guess);
            } else if (guessVal < raw) {
                min = guess + 1;
            } else {
                max = guess;
            }

            guess = (min + max) >> 1;
        }

        return(guess);
    }

    /**
     * raw is the new item's index in the source after insertion. For mVisibles [1,4,7] and raw 3,
     * index is 1 and the table becomes [1,3,5,8]: later entries move up one slot and each gains 1
     * because their source items moved down one place.
     */
    private final int insertVisible(int raw) {
        final int index = rawToVisibleCeil(raw);

        if (this.mVisibleCount == this.mVisibles.length) {
            int[] newVis = new int[(3 * this.mVisibleCount / 2) + 10];
            System.arraycopy(this.mVisibles, 0, newVis, 0, this.mVisibleCount);
            this.mVisibles = newVis;
        }

        for (int i = this.mVisibleCount; i > index; --i) {
            this.mVisibles[i] = this.mVisibles[i - 1] + 1;
        }

        this.mVisibles[index] = raw;
        ++this.mVisibleCount;

        return(index);
    }

    /**
     * Only the raw indices at or after the new item's position gain 1; the visible count is
     * unchanged.
     */
    private final void insertInvisible(int raw) {
        final int index = rawToVisibleCeil(raw);

        if (this.mVisibleCount == this.mVisibles.length) {
            int[] newVis = new int[(3 * this.mVisibleCount / 2) + 10];
            System.arraycopy(this.mVisibles, 0, newVis, 0, this.mVisibleCount);
            this.mVisibles = newVis;
        }

        for (int i = this.mVisibleCount - 1; i >= index; --i) {
            ++this.mVisibles[i];
        }
    }

    /**
     * raw must be a visible entry, so the ceiling search finds it exactly. For [1,3,5,8] and raw
     * 3, later entries slide down and lose 1, giving [1,4,7].
     */
    private final int removeVisible(int raw) {
        final int index = rawToVisibleCeil(raw);

        for (int i = index + 1; i < this.mVisibleCount; ++i) {
            this.mVisibles[i - 1] = this.mVisibles[i] - 1;
        }

        --this.mVisibleCount;
        return(index);
    }

    private final void removeInvisible(int raw) {
        final int index = rawToVisibleCeil(raw);

        for (int i = index; i < this.mVisibleCount; ++i) {
            --this.mVisibles[i];
        }
    }

    /**
     * Compacts in place: entries inside [rawStart, rawEnd) are dropped and those after lose
     * rawLen. For [1,4,7,12] with range 3 to 8, 4 and 7 go and 12 becomes 7, leaving [1,7].
     */
    private final void removeRange(int rawStart, int rawEnd) {
        final int rawLen = rawEnd - rawStart;
        int at = 0;

        for (int i = 0; i < this.mVisibleCount; ++i) {
            final int idx = this.mVisibles[i];

            if (idx < rawStart) {
                ++at;
            } else if (idx >= rawEnd) {
                this.mVisibles[at] = this.mVisibles[i] - rawLen;
                ++at;
            }
        }

        this.mVisibleCount = at;
    }

    // ----------------------------------------------------------------
    // Object Implementation
    // ----------------------------------------------------------------

    public FilteredActiveList() {
        this(null);
    }

    public FilteredActiveList(ActiveList list) {
        this.mList = list;
        this.mVisibleCount = 0;
        this.mDelegates = null;
        if (null != list) {
            // An empty source gives a zero-length array here; insertVisible grows it when the
            // first visible item arrives.
            this.mVisibles = new int[list.size()];
            updateVisibles();
            // The table is built before registering, so incoming events patch an already
            // consistent table.
            list.addDelegate(this.mInternalDelegate);
        } else {
            this.mVisibles = new int[10];
        }
    }

    // ----------------------------------------------------------------
    // Private objects
    // ----------------------------------------------------------------

    private ActiveList mList;
    /**
     * Raw source indices of visible items, ascending; slots at or past mVisibleCount are unused.
     */
    private int[] mVisibles;
    private int mVisibleCount;
    /**
     * Stays null until addDelegate is first called, which is why forwarding checks for null.
     */
    private WeakDelegateList mDelegates;
    /**
     * Serves as both the source listener and the lock guarding mList, mVisibles and mVisibleCount.
     */
    private final InternalDelegate mInternalDelegate = new InternalDelegate();

    private class InternalDelegate implements Delegate {

        public void onItemUpdated(ActiveList list, Object item, int index) {
            synchronized(mInternalDelegate) {
                // Events from a list other than the current source, such as one just replaced by
                // setList, are ignored.
                if (list != mList) {
                    return;
                } else if (null == mDelegates) {
                    return;
                } else if (!isVisible(item)) {
                    return;
                }

                // A visible item is present in mVisibles, so the ceiling search returns its exact
                // position.
                index = rawToVisibleCeil(index);
            }

            mDelegates.onItemUpdated(FilteredActiveList.this, item, index);
        }

        public void onItemAdded(ActiveList list, Object item, int index) {
            synchronized(mInternalDelegate) {
                if (list != mList) {
                    return;
                } else if (!isVisible(item)) {
                    insertInvisible(index);
                    return;
                }

                index = insertVisible(index);
            }

            if (null != mDelegates) {
                mDelegates.onItemAdded(FilteredActiveList.this, item, index);
            }
        }

        public void onRangeAdded(ActiveList list, Object[] items, int start) {
            synchronized(mInternalDelegate) {
                if (list != mList) {
                    return;
                }

                // Each item is applied in turn at start plus i, so every call sees the earlier
                // ones already counted; listeners get one add event per visible item rather than a
                // range event.
                for (int i = 0; i < items.length; ++i) {
                    onItemAdded(list, items[i], start + i);
                }
            }
        }

        public void onItemRemoved(ActiveList list, Object item, int index) {
            synchronized(mInternalDelegate) {
                if (list != mList) {
                    return;
                } else if (!isVisible(item)) {
                    removeInvisible(index);
                    return;
                }

                index = removeVisible(index);
            }

            if (null != mDelegates) {
                mDelegates.onItemRemoved(FilteredActiveList.this, item, index);
            }
        }

        public void onRangeRemoved(ActiveList list, Object[] items, int start) {
            Object[] visItems;
            int visStart;

            synchronized(mInternalDelegate) {
                if (list != mList) {
                    return;
                }

                final int len = items.length;
                final int end = start + len;

                // Ceiling positions of start and end bound the visible entries inside the removed
                // range. With mVisibles [1,4,7,12], start 3 and five items, visStart is 1 and
                // visEnd is 3, so items[1] and items[4] are reported.
                visStart = rawToVisibleCeil(start);
                final int visEnd = rawToVisibleCeil(end);

                final int visLen = visEnd - visStart;

                if (0 == visLen) {
                    visItems = null;
                } else {
                    visItems = new Object[visLen];

                    for (int i = 0; i < visLen; ++i) {
                        final int idx = mVisibles[visStart + i];
                        // These items are gathered before removeRange rewrites mVisibles, since
                        // afterwards the raw indices no longer match the removed array.
                        visItems[i] = items[idx - start];
                    }
                }

                removeRange(start, end);
            }

            if (null != visItems && null != mDelegates) {
                mDelegates.onRangeRemoved(FilteredActiveList.this, visItems, visStart);
            }
        }

        public void onItemsReordered(ActiveList list) {
            synchronized(mInternalDelegate) {
                if (list != mList) {
                    return;
                }
                // A reorder can move any item, so the table is rebuilt from scratch rather than
                // patched.
                updateVisibles();
            }

            if (null != mDelegates) {
                mDelegates.onItemsReordered(FilteredActiveList.this);
            }
        }
    }
}
