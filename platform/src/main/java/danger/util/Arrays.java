package danger.util;

import java.util.Comparator;

/**
 * Sorting and searching of object arrays, done by java.util.Arrays. The sort is stable.
 */
public final class Arrays
{
	private Arrays()
	{
	}

	public static void sort(Object[] a, Comparator comp)
	{
		java.util.Arrays.sort(a, comp);
	}

	/**
	 * Searches an array sorted by comp.
	 *
	 * @return the index of an element equal to key, or -(insertion point + 1)
	 */
	public static int binarySearch(Object[] a, Object key, Comparator comp)
	{
		return java.util.Arrays.binarySearch(a, key, comp);
	}
}
