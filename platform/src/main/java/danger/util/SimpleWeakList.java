package danger.util;

import java.lang.ref.WeakReference;

/**
 * A list of listeners held through weak references, so that being on the list doesn't keep
 * a listener alive. Entries whose object was collected are dropped as the list is used.
 * <p>
 * Subclasses deliver to each entry by overriding accept(Object) or accept(Object, Object);
 * forEachAccept() and forEachAccept(Object) call them for each live entry, in the order the
 * entries were added. Delivery works on a snapshot, so a listener may add or remove entries
 * while it is called.
 */
public class SimpleWeakList
{
	private WeakReference[] mItems;
	private int mCount;

	public SimpleWeakList()
	{
		this(4);
	}

	public SimpleWeakList(int capacity)
	{
		mItems = new WeakReference[Math.max(1, capacity)];
	}

	/**
	 * Appends item. The same item may stand on the list more than once.
	 *
	 * @throws NullPointerException when item is null
	 */
	public synchronized void add(Object item)
	{
		if (item == null)
			throw new NullPointerException("null item");
		compact();
		if (mCount == mItems.length) {
			WeakReference[] grown = new WeakReference[mItems.length * 2];
			System.arraycopy(mItems, 0, grown, 0, mCount);
			mItems = grown;
		}
		mItems[mCount++] = new WeakReference(item);
	}

	/**
	 * Removes the first entry that matches target (see matchesTarget); an item added twice
	 * takes two removes.
	 *
	 * @throws IllegalArgumentException when no entry matches target
	 */
	public synchronized void remove(Object target)
	{
		compact();
		for (int i = 0; i < mCount; i++) {
			Object item = mItems[i].get();
			if (item != null && matchesTarget(item, target)) {
				System.arraycopy(mItems, i + 1, mItems, i, mCount - i - 1);
				mItems[--mCount] = null;
				return;
			}
		}
		throw new IllegalArgumentException("not in list: " + target);
	}

	/**
	 * Whether an entry matches target.
	 */
	public synchronized boolean contains(Object target)
	{
		for (int i = 0; i < mCount; i++) {
			Object item = mItems[i].get();
			if (item != null && matchesTarget(item, target))
				return true;
		}
		return false;
	}

	/**
	 * The number of live entries.
	 */
	public synchronized int size()
	{
		compact();
		return mCount;
	}

	/**
	 * The entry at index, or null if its object has been collected since size() was asked.
	 */
	public synchronized Object get(int index)
	{
		if (index < 0 || index >= mCount)
			throw new ArrayIndexOutOfBoundsException(index);
		return mItems[index].get();
	}

	/**
	 * Calls accept(item) for each live entry.
	 */
	public void forEachAccept()
	{
		Object[] items = snapshot();
		for (int i = 0; i < items.length; i++)
			accept(items[i]);
	}

	/**
	 * Calls accept(item, data) for each live entry.
	 */
	public void forEachAccept(Object data)
	{
		Object[] items = snapshot();
		for (int i = 0; i < items.length; i++)
			accept(items[i], data);
	}

	/**
	 * Delivers to one entry. Subclasses that use forEachAccept() override this.
	 */
	protected void accept(Object item)
	{
	}

	/**
	 * Delivers data to one entry. Unless overridden it hands on to accept(item).
	 */
	protected void accept(Object item, Object data)
	{
		accept(item);
	}

	/**
	 * Whether item, an entry of the list, stands for target in remove and contains. Unless
	 * overridden an entry matches only itself.
	 */
	protected boolean matchesTarget(Object item, Object target)
	{
		return item == target;
	}

	private synchronized Object[] snapshot()
	{
		compact();
		Object[] items = new Object[mCount];
		int n = 0;
		for (int i = 0; i < mCount; i++) {
			Object item = mItems[i].get();
			if (item != null)
				items[n++] = item;
		}
		if (n < items.length) {
			Object[] live = new Object[n];
			System.arraycopy(items, 0, live, 0, n);
			items = live;
		}
		return items;
	}

	/** Drops the entries whose object has been collected. */
	private void compact()
	{
		int n = 0;
		for (int i = 0; i < mCount; i++) {
			if (mItems[i].get() != null)
				mItems[n++] = mItems[i];
		}
		for (int i = n; i < mCount; i++)
			mItems[i] = null;
		mCount = n;
	}
}
