/*
 * Sorts small string Vectors by natural order and by first character, then checks binarySearch
 * hits and misses on the results.
 */
package tests.danger.util.Collections;

import java.util.Comparator;
import java.util.Vector;

import danger.util.Collections;

import junit.framework.TestCase;

/**
 * Checks Collections.sort and Collections.binarySearch on Vectors.
 */
public class TEST extends TestCase {
    static Vector vector(Object[] items) {
        Vector v = new Vector();
        for (int i = 0; i < items.length; i++) {
            v.addElement(items[i]);
        }
        return v;
    }

    public void test_sortNaturalOrder() {
        Vector v = vector(new Object[] { "pear", "apple", "fig" });
        Collections.sort(v);
        assertEquals(vector(new Object[] { "apple", "fig", "pear" }), v);
        // A miss gives -(insertion point) - 1: banana belongs at index 1, so -2.
        assertEquals(2, Collections.binarySearch(v, "pear"));
        assertEquals(-2, Collections.binarySearch(v, "banana"));
    }

    public void test_sortWithComparatorIsStable() {
        Comparator byFirstChar = new Comparator() {
            public int compare(Object a, Object b) {
                return ((String) a).charAt(0) - ((String) b).charAt(0);
            }
        };
        Vector v = vector(new Object[] { "b2", "a1", "b1", "a2" });
        Collections.sort(v, byFirstChar);
        // b2 and b1 tie on first character; a stable sort keeps b2 first, as in the input.
        assertEquals(vector(new Object[] { "a1", "a2", "b2", "b1" }), v);
        // bx ties with the b entries at 2 and 3, so either match passes; c would insert at 4,
        // giving -5.
        assertTrue(Collections.binarySearch(v, "bx", byFirstChar) >= 2);
        assertEquals(-5, Collections.binarySearch(v, "c", byFirstChar));
    }
}
