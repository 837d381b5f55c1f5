package danger.util;

import java.util.Comparator;
import java.util.Vector;

/**
 * Helpers for Vectors: identity search and removal, and insertion into sorted Vectors.
 * The sorted forms use a binary search, so the Vector must already be in order.
 */
public final class VectorUtils
{
	private VectorUtils()
	{
	}

	/**
	 * Index of the element that is the same object as item (== rather than equals), or -1.
	 */
	public static int eqIndexOf(Vector v, Object item)
	{
		int n = v.size();
		for (int i = 0; i < n; i++) {
			if (v.elementAt(i) == item)
				return i;
		}
		return -1;
	}

	/**
	 * Removes the element that is the same object as item.
	 *
	 * @return the index it stood at, or -1 when it wasn't there
	 */
	public static int eqRemoveElement(Vector v, Object item)
	{
		int index = eqIndexOf(v, item);
		if (index >= 0)
			v.removeElementAt(index);
		return index;
	}

	/**
	 * Appends every element of from to v.
	 */
	public static void addAll(Vector v, Vector from)
	{
		int n = from.size();
		v.ensureCapacity(v.size() + n);
		for (int i = 0; i < n; i++)
			v.addElement(from.elementAt(i));
	}

	/**
	 * Inserts every element of from into v, in order, starting at index.
	 */
	public static void insertAll(Vector v, Vector from, int index)
	{
		int n = from.size();
		v.ensureCapacity(v.size() + n);
		for (int i = 0; i < n; i++)
			v.insertElementAt(from.elementAt(i), index + i);
	}

	/**
	 * Inserts a Comparable item into a Vector sorted in its natural order.
	 *
	 * @return the index the item went to
	 */
	public static int insertSorted(Vector v, Object item)
	{
		return insertSorted(v, item, null);
	}

	/**
	 * Inserts item into a Vector sorted by comp (natural order when comp is null).
	 *
	 * @return the index the item went to
	 */
	public static int insertSorted(Vector v, Object item, Comparator comp)
	{
		int index = search(v, item, comp);
		if (index < 0)
			index = -(index + 1);
		v.insertElementAt(item, index);
		return index;
	}

	/**
	 * Inserts a Comparable item into a sorted Vector unless an equal element is there.
	 *
	 * @return the index the item went to, or -(index + 1) of the equal element already there
	 */
	public static int insertUniqueSorted(Vector v, Object item)
	{
		return insertUniqueSorted(v, item, null);
	}

	/**
	 * Inserts item into a Vector sorted by comp unless an element comparing equal is there.
	 *
	 * @return the index the item went to, or -(index + 1) of the equal element already there
	 */
	public static int insertUniqueSorted(Vector v, Object item, Comparator comp)
	{
		int index = search(v, item, comp);
		if (index >= 0)
			return -(index + 1);
		index = -(index + 1);
		v.insertElementAt(item, index);
		return index;
	}

	/**
	 * Binary search: the index of an equal element, or -(insertion point + 1).
	 */
	private static int search(Vector v, Object item, Comparator comp)
	{
		int low = 0;
		int high = v.size() - 1;

		while (low <= high) {
			int mid = (low + high) >>> 1;
			Object e = v.elementAt(mid);
			int c = (comp != null) ? comp.compare(e, item) : ((Comparable) e).compareTo(item);
			if (c < 0)
				low = mid + 1;
			else if (c > 0)
				high = mid - 1;
			else
				return mid;
		}
		return -(low + 1);
	}
}
