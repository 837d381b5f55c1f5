package danger.util;

import java.util.Comparator;
import java.util.Vector;

/**
 * Sorting and searching of Vectors. The sort is stable: elements that compare equal keep
 * their order. It is done by java.util.Collections.
 */
public final class Collections
{
	private Collections()
	{
	}

	/**
	 * Sorts a Vector of Comparable elements into their natural order.
	 */
	public static void sort(Vector v)
	{
		java.util.Collections.sort(v);
	}

	public static void sort(Vector v, Comparator comp)
	{
		java.util.Collections.sort(v, comp);
	}

	/**
	 * Searches a Vector sorted in natural order.
	 *
	 * @return the index of an element equal to key, or -(insertion point + 1)
	 */
	public static int binarySearch(Vector v, Object key)
	{
		return java.util.Collections.binarySearch(v, key);
	}

	/**
	 * Searches a Vector sorted by comp.
	 *
	 * @return the index of an element equal to key, or -(insertion point + 1)
	 */
	public static int binarySearch(Vector v, Object key, Comparator comp)
	{
		return java.util.Collections.binarySearch(v, key, comp);
	}
}
