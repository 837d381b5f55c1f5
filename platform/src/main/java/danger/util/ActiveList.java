package danger.util;

/**
 * @interface ActiveList
 * A list which provides event method callbacks to its delegates.
 * Delegates are added using addDelegate().
 */
public interface ActiveList
{
	public interface Delegate 
	{
		/**
		 * Called when an item in the list changes. Note that for ordered
		 * lists, list order does not change. For unordered or sorted
		 * lists, the update may or may not trigger a change in order.
		 */
		public void onItemUpdated(ActiveList list, Object item, int index);
		
		/**
		 * Called when an item is added to the list.
		 */
		public void onItemAdded(ActiveList list, Object item, int index);
		
		/**
		 * Called when a range of items is added to the list.
		 * For unordered or sorted lists this is usually called after
		 * the operation that actually added the items. Note that the
		 * returned array should be treated as read-only and not
		 * dereferenced since it may be a reference to the collection's
		 * internal data.
		 */
		public void onRangeAdded(ActiveList list, Object[] items, int index);
		
		/**
		 * Called when an item is removed from the list.
		 */
		public void onItemRemoved(ActiveList list, Object item, int index);
		
		/**
		 * Called when a range of items is removed from the list.
		 * For unordered or sorted lists this is usually called before
		 * the operation that actually removed the items. Note that the
		 * returned array should be treated as read-only and not
		 * dereferenced since it may be a reference to the collection's
		 * internal data.
		 */
		public void onRangeRemoved(ActiveList list, Object[] items, int index);
		
		/**
		 * Called when the list's items are reordered.
		 * If the list is an unordered collection, this means the 
		 * collection has been sorted. If it's a sorted collection, this
		 * means that the sort criteria have changed and that it's been
		 * resorted.
		 */
		public void onItemsReordered(ActiveList list);
	}

	public interface ForEach 
	{
		public void receive(Object item);
	}

	/**
	 * Adds the specified ActiveList delegate.
	 * @param delegate the delegate
	 */
	public void addDelegate(Delegate delegate);
	
	/**
	 * Removes the specified ActiveList delegate.
	 * @param delegate the delegate
	 */
	public void removeDelegate(Delegate delegate);
	
	abstract public int size();
	
	abstract public Object getItem(int index);
	
	abstract public void getItems(
		int start, 
		int length, 
		Object[] storage, // this storage is read-only, do not dereference!
		int storageOffset);
	
	abstract public void forEach(ForEach fe);
	
	// Match items using a == operator.
	abstract public int eqIndexOf(Object item);

	/**
	 * @class WeakDelegateList
	 * A list which holds weak references to delegates.
	 */
	public static class WeakDelegateList 
	extends SimpleWeakList 
	implements Delegate {
		/**
		 * These codes are stored in mOperation. Subclasses add their own codes from 6 upward, so
		 * these must stay distinct from those.
		 */
		protected static final int ON_ITEM_UPDATED = 0;
		protected static final int ON_ITEM_ADDED = 1;
		protected static final int ON_ITEM_REMOVED = 2;
		protected static final int ON_RANGE_ADDED = 3;
		protected static final int ON_RANGE_REMOVED = 4;
		protected static final int ON_ITEMS_REORDERED = 5;
		
		/**
		 * These fields hold per-dispatch state. Each on* method fills them, accept() reads them
		 * for every delegate, and then the object references are cleared.
		 */
		protected int mOperation;
		protected ActiveList mList;
		protected Object mItem;
		protected Object[] mItems;
		protected int mIndex;
		
		/**
		 * The cast assumes that only Delegate objects were added to the list.
		 */
		public final Delegate getDelegate(int index) {
			return (Delegate)get(index);
		}
	
		public final void onItemUpdated(ActiveList list, Object item, int index) {
			mOperation = ON_ITEM_UPDATED;
			mList = list;
			mItem = item;
			mIndex = index;
			forEachAccept();
			mList = null;
			mItem = null;
		}
		
		public final void onItemAdded(ActiveList list, Object item, int index) {
			mOperation = ON_ITEM_ADDED;
			mList = list;
			mItem = item;
			mIndex = index;
			forEachAccept();
			mList = null;
			mItem = null;
		}
		
		/**
		 * mItems is cleared after dispatch. mIndex is a primitive and stays set.
		 */
		public final void onRangeAdded(ActiveList list, Object[] items, 
		int index) {
			mOperation = ON_RANGE_ADDED;
			mList = list;
			mItems = items;
			mIndex = index;
			forEachAccept();
			mList = null;
			mItems = null;
		}
		
		public final void onItemRemoved(ActiveList list, Object item, int index) {
			mOperation = ON_ITEM_REMOVED;
			mList = list;
			mItem = item;
			mIndex = index;
			forEachAccept();
			mList = null;
			mItem = null;
		}
		
		public final void onRangeRemoved(ActiveList list, Object[] items, 
		int index) {
			mOperation = ON_RANGE_REMOVED;
			mList = list;
			mItems = items;
			mIndex = index;
			forEachAccept();
			mList = null;
			mItems = null;
		}
		
		/**
		 * This event carries no item or index, so only mList is set.
		 */
		public final void onItemsReordered(ActiveList list) {
			mOperation = ON_ITEMS_REORDERED;
			mList = list;
			forEachAccept();
			mList = null;
		}
	
		/**
		 * Every item is cast to Delegate, so a non-Delegate in the list throws ClassCastException
		 * here. A code with no case falls through the switch and does nothing.
		 */
		protected void accept(Object item) {
			Delegate d = (Delegate)item;
			switch (mOperation) {
				case ON_ITEM_ADDED:
					d.onItemAdded(mList, mItem, mIndex);
					break;
				case ON_ITEM_UPDATED:
					d.onItemUpdated(mList, mItem, mIndex);
					break;
				case ON_ITEM_REMOVED:
					d.onItemRemoved(mList, mItem, mIndex);
					break;
				case ON_RANGE_ADDED:
					d.onRangeAdded(mList, mItems, mIndex);
					break;
				case ON_RANGE_REMOVED:
					d.onRangeRemoved(mList, mItems, mIndex);
					break;
				case ON_ITEMS_REORDERED:
					d.onItemsReordered(mList);
					break;
			}
		}
	
		public WeakDelegateList(int capacity) {
			super(capacity);
		}
		
		/**
		 * The default capacity is 4 slots.
		 */
		public WeakDelegateList() {
			this(4);
		}
	}
}
