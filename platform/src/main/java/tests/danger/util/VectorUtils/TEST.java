/*
 * Checks three VectorUtils helpers on a java.util.Vector of strings. eqIndexOf has to find a given
 * instance by identity, insertSorted has to keep the vector ordered and return the insertion
 * index, and insertUniqueSorted has to reject any element that compares equal and return a
 * negative code instead. The sorted tests each run once with natural String order and once with
 * String.CASE_INSENSITIVE_ORDER.
 */
package tests.danger.util.VectorUtils;

import danger.util.VectorUtils;

import java.util.Comparator;
import java.util.Vector;

import junit.framework.TestCase;

public class TEST extends TestCase {

    public void test_eqIndexOf() {

        // new String gives instances that are equal but not identical; only index 3 uses the
        // literal. A lookup by equals would return 0 for every "blort" and 5 for every "biff", so
        // these expectations pass only if eqIndexOf matches by reference.
        String[] strings = new String[] {
            new String("blort"),
            new String("blort"),
            new String("blort"),
            "blort",
            new String("blort"),
            new String("biff"),
            new String("biff"),
            new String("biff"),
            new String("biff"),
        };

        Vector v = new Vector();

        for (int i = 0;  i < strings.length;  i++) {
            v.addElement(strings[i]);
        }

        // Each equal but distinct instance must be found at its own index.

        assertEquals("(#1)", 0, VectorUtils.eqIndexOf(v, strings[0]));
        assertEquals("(#2)", 1, VectorUtils.eqIndexOf(v, strings[1]));
        assertEquals("(#3)", 2, VectorUtils.eqIndexOf(v, strings[2]));
        assertEquals("(#4)", 3, VectorUtils.eqIndexOf(v, strings[3]));
        assertEquals("(#5)", 4, VectorUtils.eqIndexOf(v, strings[4]));
        assertEquals("(#6)", 5, VectorUtils.eqIndexOf(v, strings[5]));
        assertEquals("(#7)", 6, VectorUtils.eqIndexOf(v, strings[6]));
        assertEquals("(#8)", 7, VectorUtils.eqIndexOf(v, strings[7]));
        assertEquals("(#9)", 8, VectorUtils.eqIndexOf(v, strings[8]));
    }

    public void test_insertSorted1() {

        Vector v = new Vector();

        // Trace: "blort" goes to 0 in the empty vector, "splat" sorts after it at 1, "foo" falls
        // between them at 1 and pushes "splat" to 2, and "zorch" appends at 3.
        assertEquals("(#1)", 0, VectorUtils.insertSorted(v, "blort"));
        assertEquals("(#2)", 1, VectorUtils.insertSorted(v, "splat"));
        assertEquals("(#3)", 1, VectorUtils.insertSorted(v, "foo"));
        assertEquals("(#4)", 3, VectorUtils.insertSorted(v, "zorch"));
 
        // NOTE: we cannot be sure whether the second "blort" will go above or below
        // the first one.
        //
        // Same with "zorch."

        {
            int x = VectorUtils.insertSorted(v, "blort");
            assertTrue("(#5)", (x == 0) || (x == 1));
            x = VectorUtils.insertSorted(v, "zorch");
            assertTrue("(#6)", (x == 4) || (x == 5));
        }

        // assertSame holds because equal string literals are the same interned instance, so the
        // inserted objects themselves must be stored.
        assertSame("(#7)", "blort", v.elementAt(0));
        assertSame("(#8)", "blort", v.elementAt(1));
        assertSame("(#9)", "foo", v.elementAt(2));
        assertSame("(#10)", "splat", v.elementAt(3));
        assertSame("(#11)", "zorch", v.elementAt(4));
        assertSame("(#12)", "zorch", v.elementAt(5));
    }

    public void test_insertSorted2() {

        Vector v = new Vector();
        // Ignoring case, "FOO" and "SPLAT" sort as "foo" and "splat", so the expected indices
        // match the natural-order test.
        Comparator comp = String.CASE_INSENSITIVE_ORDER;

        assertEquals("(#1)", 0, VectorUtils.insertSorted(v, "blort", comp));
        assertEquals("(#2)", 1, VectorUtils.insertSorted(v, "SPLAT", comp));
        assertEquals("(#3)", 1, VectorUtils.insertSorted(v, "FOO", comp));
        assertEquals("(#4)", 3, VectorUtils.insertSorted(v, "zorch", comp));
 
        // NOTE: we cannot be sure whether the second "blort" will go above or below
        // the first one.
        //
        // Same with "zorch."

        {
            int x = VectorUtils.insertSorted(v, "blort", comp);
            assertTrue("(#5)", (x == 0) || (x == 1));
            x = VectorUtils.insertSorted(v, "zorch", comp);
            assertTrue("(#6)", (x == 4) || (x == 5));
        }

        assertSame("(#7)", "blort", v.elementAt(0));
        assertSame("(#8)", "blort", v.elementAt(1));
        // The stored elements keep the spelling they were inserted with; the comparator affects
        // only their position.
        assertSame("(#9)", "FOO", v.elementAt(2));
        assertSame("(#10)", "SPLAT", v.elementAt(3));
        assertSame("(#11)", "zorch", v.elementAt(4));
        assertSame("(#12)", "zorch", v.elementAt(5));
    }

    public void test_insertUniqueSorted1() {

        Vector v = new Vector();

        // For new elements the returned index is the insertion point, traced the same way as in
        // test_insertSorted1.
        assertEquals("(#1)", 0, VectorUtils.insertUniqueSorted(v, "blort"));
        assertEquals("(#2)", 1, VectorUtils.insertUniqueSorted(v, "splat"));
        assertEquals("(#3)", 1, VectorUtils.insertUniqueSorted(v, "foo"));
        assertEquals("(#4)", 3, VectorUtils.insertUniqueSorted(v, "zorch"));

        // Attempts to insert a second instance will fail and return a negative index.

        assertEquals("(#5)", -1, VectorUtils.insertUniqueSorted(v, "blort"));
        assertEquals("(#6)", -2, VectorUtils.insertUniqueSorted(v, "foo"));
        assertEquals("(#7)", -3, VectorUtils.insertUniqueSorted(v, "splat"));
        assertEquals("(#8)", -4, VectorUtils.insertUniqueSorted(v, "zorch"));

        assertSame("(#9)", "blort", v.elementAt(0));
        assertSame("(#10)", "foo", v.elementAt(1));
        assertSame("(#11)", "splat", v.elementAt(2));
        assertSame("(#12)", "zorch", v.elementAt(3));
    }

    public void test_insertUniqueSorted2() {

        Vector v = new Vector();
        Comparator comp = String.CASE_INSENSITIVE_ORDER;

        assertEquals("(#1)", 0, VectorUtils.insertUniqueSorted(v, "blort", comp));
        assertEquals("(#2)", 1, VectorUtils.insertUniqueSorted(v, "SPLAT", comp));
        assertEquals("(#3)", 1, VectorUtils.insertUniqueSorted(v, "FOO", comp));
        assertEquals("(#4)", 3, VectorUtils.insertUniqueSorted(v, "zorch", comp));

        // Attempts to insert a second instance will fail and return a negative index.

        assertEquals("(#5)", -1, VectorUtils.insertUniqueSorted(v, "blort", comp));
        // Under the case-insensitive comparator, lower-case "foo" equals the stored "FOO" at index
        // 1, so the result is -2.
        assertEquals("(#6)", -2, VectorUtils.insertUniqueSorted(v, "foo", comp));
        assertEquals("(#7)", -3, VectorUtils.insertUniqueSorted(v, "splat", comp));
        assertEquals("(#8)", -4, VectorUtils.insertUniqueSorted(v, "zorch", comp));

        // Upper-case spellings also count as duplicates, and the first stored spelling of each
        // entry stays in place, as the checks below confirm.
        assertEquals("(#9)", -1, VectorUtils.insertUniqueSorted(v, "BLORT", comp));
        assertEquals("(#10)", -2, VectorUtils.insertUniqueSorted(v, "FOO", comp));
        assertEquals("(#11)", -3, VectorUtils.insertUniqueSorted(v, "SPLAT", comp));
        assertEquals("(#12)", -4, VectorUtils.insertUniqueSorted(v, "ZORCH", comp));

        assertSame("(#13)", "blort", v.elementAt(0));
        assertSame("(#14)", "FOO", v.elementAt(1));
        assertSame("(#15)", "SPLAT", v.elementAt(2));
        assertSame("(#16)", "zorch", v.elementAt(3));
    }
}
