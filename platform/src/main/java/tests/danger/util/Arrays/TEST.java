package tests.danger.util.Arrays;

import java.util.Comparator;

import danger.util.Arrays;

import junit.framework.TestCase;

/**
 * Checks Arrays.sort and Arrays.binarySearch with a comparator.
 */
public class TEST extends TestCase {
    /** Orders strings by length only, so strings of one length compare equal. */
    static final Comparator BY_LENGTH = new Comparator() {
        public int compare(Object a, Object b) {
            return ((String) a).length() - ((String) b).length();
        }
    };

    public void test_sortIsStable() {
        Object[] a = { "ccc", "b", "aa", "a", "dd" };
        Arrays.sort(a, BY_LENGTH);
        assertEquals("b", a[0]);
        assertEquals("a", a[1]);
        assertEquals("aa", a[2]);
        assertEquals("dd", a[3]);
        assertEquals("ccc", a[4]);
    }

    public void test_binarySearch() {
        Object[] a = { "a", "bb", "dddd" };
        assertEquals(1, Arrays.binarySearch(a, "xx", BY_LENGTH));
        // absent: -(insertion point + 1)
        assertEquals(-3, Arrays.binarySearch(a, "ccc", BY_LENGTH));
        assertEquals(-1, Arrays.binarySearch(a, "", BY_LENGTH));
        assertEquals(-4, Arrays.binarySearch(a, "eeeee", BY_LENGTH));
    }
}
