/*
 * Tests FilteredActiveList, a view over a StdActiveList source that shows only the items its
 * isVisible accepts and passes the source's change events on to its own delegates, with indices
 * counted in the filtered view. Each test builds a source, attaches a filtered list through the
 * constructor or setList, registers a TestDelegate and then changes only the source. TestDelegate
 * turns every callback into text, so each assertion checks the exact order of events, with their
 * items and indices. TestFAL keeps only items whose text starts with "s", while the plain
 * FilteredActiveList used here shows every item.
 */
package tests.danger.util.FilteredActiveList;

import danger.util.ActiveList;
import danger.util.FilteredActiveList;
import danger.util.StdActiveList;
import danger.util.StdActiveObject;

import junit.framework.TestCase;

public class TEST
    extends TestCase
{
    /**
     * A delegate only hears about changes made after it is registered: td1 sees both additions,
     * and td2 sees only the second one, at index 1.
     */
    public void test_addDelegate()
    {
        StdActiveList sal =
            new StdActiveList();
        FilteredActiveList fal =
            new FilteredActiveList(sal);

        TestDelegate
            td1 =
            new TestDelegate(fal),
            td2 =
            new TestDelegate(fal);

        fal.addDelegate(td1);
        sal.addItem("item");
        fal.addDelegate(td2);
        sal.addItem("schmitem");

        assertEquals("(#1)",
                     "add(item,0);add(schmitem,1);",
                     td1.get());

        assertEquals("(#2)",
                     "add(schmitem,1);",
                     td2.get());
    }

    /**
     * After removeDelegate a delegate gets no more events, so "skritem", added after both
     * removals, shows up in neither record.
     */
    public void test_removeDelegate()
    {
        StdActiveList sal =
            new StdActiveList();
        FilteredActiveList fal =
            new FilteredActiveList(sal);

        TestDelegate
            td1 =
            new TestDelegate(fal),
            td2 =
            new TestDelegate(fal);

        fal.addDelegate(td1);
        fal.addDelegate(td2);
        sal.addItem("item");
        fal.removeDelegate(td1);
        sal.addItem("schmitem");
        fal.removeDelegate(td2);
        sal.addItem("skritem");

        assertEquals("(#1)",
                     "add(item,0);",
                     td1.get());

        assertEquals("(#2)",
                     "add(item,0);add(schmitem,1);",
                     td2.get());
    }

    /**
     * Source order is item, schmitem, bitem, skritem, so the filtered view holds schmitem at 0 and
     * skritem at 1.
     */
    public void test_isVisible()
    {
        StdActiveList
            sal =
            new StdActiveList();
        TestFAL
            fal =
            new TestFAL();
        TestDelegate
            td =
            new TestDelegate(fal);

        fal.setList(sal);
        fal.addDelegate(td);

        sal.addItem("item");
        sal.addItem("schmitem");
        sal.addItem("bitem");
        sal.addItem("skritem");

        assertEquals("(#1)",
                     "add(schmitem,0);" +
                     "add(skritem,1);",
                     td.get());

        assertEquals("(#2)",
                     2,
                     fal.size());

        td.reset();
        // Source index 2 is the hidden "bitem", so removing it raises no event but shifts skritem
        // down in the source.
        sal.removeItemAt(2);

        assertEquals("(#3)",
                     "",
                     td.get());

        assertEquals("(#4)",
                     "skritem",
                     fal.getItem(1));

        // Source index 1 is now "schmitem", which is visible at filtered index 0, so a single
        // remove event is expected.
        sal.removeItemAt(1);

        assertEquals("(#5)",
                     "remove(schmitem,0);",
                     td.get());

        assertEquals("(#6)",
                     1,
                     fal.size());

        td.reset();
        // removeRange takes an exclusive end, so (0,2) clears both remaining items. Only skritem
        // was visible, and it is still reported as a range of one at filtered index 0.
        sal.removeRange(0,2);

        assertEquals("(#7)",
                     "removeRange([skritem],0);",
                     td.get());
    }

    /**
     * The size counts only items starting with "s" and goes up only when such an item is added.
     */
    public void test_size()
    {
        StdActiveList sal = new StdActiveList();
        TestFAL fal = new TestFAL();
        fal.setList(sal);

        sal.addItem("item");
        assertEquals("(#1)", 0, fal.size());
        sal.addItem("schmitem");
        assertEquals("(#2)", 1, fal.size());
        sal.addItem("bitem");
        assertEquals("(#3)", 1, fal.size());
        sal.addItem("skritem");
        assertEquals("(#4)", 2, fal.size());
        sal.addItem("lightem");
        assertEquals("(#5)", 2, fal.size());
    }

    /**
     * The visible items are schmitem, skritem and sitem, so valid filtered indices run from 0 to
     * 2.
     */
    public void test_getItem()
    {
        StdActiveList sal = new StdActiveList();
        TestFAL fal = new TestFAL();
        fal.setList(sal);

        sal.addItem("item");
        sal.addItem("whitem");
        sal.addItem("schmitem");
        sal.addItem("bitem");
        sal.addItem("skritem");
        sal.addItem("sitem");
        sal.addItem("lightem");

        assertEquals("(#1)", "schmitem", fal.getItem(0));
        assertEquals("(#2)", "skritem", fal.getItem(1));
        assertEquals("(#3)", "sitem", fal.getItem(2));

        // Both an index below zero and an index equal to the size are rejected with
        // IllegalArgumentException.
        try
        {
            fal.getItem(-1);
            fail("(#4) no exception");
        }
        catch(IllegalArgumentException ex) { }
        
        try
        {
            fal.getItem(3);
            fail("(#5) no exception");
        }
        catch(IllegalArgumentException ex) { }
    }

    /**
     * getItems takes a start and an exclusive end in the filtered view, then a destination array
     * and an offset into it.
     */
    public void test_getItems()
    {
        StdActiveList sal = new StdActiveList();
        TestFAL fal = new TestFAL();
        fal.setList(sal);

        sal.addItem("item");
        sal.addItem("whitem");
        sal.addItem("schmitem");
        sal.addItem("bitem");
        sal.addItem("skritem");
        sal.addItem("sitem");
        sal.addItem("lightem");

        Object[] arr =
            new Object[3];

        fal.getItems(0, 3, arr, 0);

        assertEquals("(#1)", "schmitem", arr[0]);
        assertEquals("(#2)", "skritem", arr[1]);
        assertEquals("(#3)", "sitem", arr[2]);

        // Copies filtered item 1 ("skritem") into arr[2] and leaves arr[0] and arr[1] as they
        // were.
        fal.getItems(1, 2, arr, 2);

        assertEquals("(#4)", "schmitem", arr[0]);
        assertEquals("(#5)", "skritem", arr[1]);
        assertEquals("(#6)", "skritem", arr[2]);

        try
        {
            // A null destination fails with NullPointerException rather than
            // IndexOutOfBoundsException.
            fal.getItems(0, 3, null, 0);
            fail("(#4) no exception");
        }
        catch(NullPointerException ex) { }

        try
        {
            fal.getItems(0, 3, arr, -1);
            fail("(#5) no exception");
        }
        catch(IndexOutOfBoundsException ex) { }

        try
        {
            // Three items starting at offset 1 would need arr[1] to arr[3], one slot past the end
            // of the 3-element array.
            fal.getItems(0, 3, arr, 1);
            fail("(#6) no exception");
        }
        catch(IndexOutOfBoundsException ex) { }

        try
        {
            fal.getItems(-1, 0, arr, 0);
            fail("(#7) no exception");
        }
        catch(IndexOutOfBoundsException ex) { }

        try
        {
            // An end of 4 runs past the filtered size of 3, even though the source holds 7 items.
            fal.getItems(2, 4, arr, 0);
            fail("(#8) no exception");
        }
        catch(IndexOutOfBoundsException ex) { }
    }

    /**
     * forEach visits only the visible items, in source order, so the four "s" items are joined in
     * sequence.
     */
    public void test_forEach()
    {
        StdActiveList sal = new StdActiveList();
        TestFAL fal = new TestFAL();
        fal.setList(sal);

        sal.addItem("item");
        sal.addItem("whitem");
        sal.addItem("rightem");
        sal.addItem("schmitem");
        sal.addItem("bitem");
        sal.addItem("skritem");
        sal.addItem("sitem");
        sal.addItem("lightem");
        sal.addItem("smitem");

        final StringBuffer sb =
            new StringBuffer();

        fal.forEach(new ActiveList.ForEach()
        {
            public final void receive(Object item)
            {
                sb.append(item);
            }
        });

        assertEquals("(#1)",
                     "schmitemskritemsitemsmitem",
                     sb.toString());
    }

    /**
     * The source holds schmitem, bitem, lightem, skritem and sitem. The filtered positions are
     * schmitem 0, skritem 1 and sitem 2.
     */
    public void test_eqIndexOf()
    {
        StdActiveList sal = new StdActiveList();
        TestFAL fal = new TestFAL();
        fal.setList(sal);

        sal.addItem("schmitem");
        sal.addItem("bitem");
        sal.addItem("lightem");
        sal.addItem("skritem");
        sal.addItem("sitem");

        // The lookups pass the same interned string literals that were added, so each search is
        // given the very objects held in the list.
        assertEquals("(#1)", 0, fal.eqIndexOf("schmitem"));
        assertEquals("(#2)", 1, fal.eqIndexOf("skritem"));
        assertEquals("(#3)", 2, fal.eqIndexOf("sitem"));
        // A hidden item gives -1 even though it is in the source.
        assertEquals("(#4)", -1, fal.eqIndexOf("bitem"));
        assertEquals("(#5)", -1, fal.eqIndexOf("lightem"));
    }

    /**
     * Checks that an item changing in place is reported at its filtered index, which shifts as
     * items before it are removed.
     */
    public void test_onItemUpdated()
    {
        StdActiveList sal =
            new StdActiveList();

        FilteredActiveList fal =
            new FilteredActiveList();

        fal.setList(sal);

        // Each hashCode call bumps x and calls update(), which reaches the delegate as
        // onItemUpdated. toString shows the current count, so the recorded text shows how many
        // updates have happened.
        StdActiveObject item =
            new StdActiveObject()
        {
            int x;

            public final String toString()
            {
                return new StringBuffer("sublime").append(x).toString();
            }

            // The update is fired before returning, and the delegate reads toString while
            // recording it, so the first call records "sublime1".
            public final int hashCode()
            {
                ++x;
                update();
                return 42;
            }

            // Called from the instance initializer below, so x is 0 before the first hashCode
            // call.
            private final void initialize() { x = 0; }
            { initialize(); }
        };
        
        sal.addItem("0");
        sal.addItem("1");
        sal.addItem("2");
        sal.addItem(item);
        sal.addItem("4");
        sal.addItem("5");
        sal.addItem("6");

        TestDelegate td =
            new TestDelegate(fal);

        fal.addDelegate(td);
        td.reset();
        item.hashCode();

        assertEquals("(#1)",
                     "update(sublime1,3);",
                     td.get());

        // Removing "1" moves the item from source index 3 to 2. With every item visible, its
        // filtered index is also 2.
        sal.removeItemAt(1);

        td.reset();
        item.hashCode();

        assertEquals("(#2)",
                     "update(sublime2,2);",
                     td.get());

        // Removing "0" moves the item to index 1, while removing index 4 (then "6") comes after it
        // and does not move it.
        sal.removeItemAt(0);
        sal.removeItemAt(4);

        td.reset();
        item.hashCode();

        assertEquals("(#3)",
                     "update(sublime3,1);",
                     td.get());

        // Under TestFAL only the item's text "sublime…" starts with "s"; "2", "4" and "5" are
        // hidden, so the item is at filtered index 0.
        fal = new TestFAL();
        fal.setList(sal);
        td = new TestDelegate(fal);
        fal.addDelegate(td);
        td.reset();
        item.hashCode();

        assertEquals("(#4)",
                     "update(sublime4,0);",
                     td.get());
    }

    /**
     * Inserting a range into the source is reported as one add event per visible item, not as
     * addRange.
     */
    public void test_onRangeAdded()
    {
        StdActiveList sal =
            new StdActiveList();
        FilteredActiveList fal =
            new FilteredActiveList(sal);
        TestDelegate td =
            new TestDelegate(fal);

        fal.addDelegate(td);
        td.reset();

        // insertRangeAt is given the array, 0, the array's length and a source position, so the
        // whole array is inserted at that position.
        sal.insertRangeAt(new String[] { "a", "b", "c" }, 0, 3, 0);

        assertEquals("(#1)",
                     "add(a,0);add(b,1);add(c,2);",
                     td.get());

        td.reset();

        // Inserting at source position 2 gives a,b,x,y,c, so x and y land at 2 and 3.
        sal.insertRangeAt(new String[] { "x", "y" }, 0, 2, 2);

        assertEquals("(#2)",
                     "add(x,2);add(y,3);",
                     td.get());

        td.reset();

        sal.insertRangeAt(new String[] { "q" }, 0, 1, 0);

        assertEquals("(#3)",
                     "add(q,0);",
                     td.get());

        sal = new StdActiveList();
        fal = new TestFAL();
        fal.setList(sal);
        td = new TestDelegate(fal);
        fal.addDelegate(td);
        td.reset();

        // Of the five inserted items only "s0" passes the filter, so one add at 0 is recorded.
        sal.insertRangeAt(new String[] { "0", "s0", "1", "2", "3" }, 0, 5, 0);

        assertEquals("(#4)",
                     "add(s0,0);",
                     td.get());

        td.reset();

        // The source becomes 0,s0,1,sx,sy,z0,z1,2,3. Only s0 comes before the insertion point, so
        // sx and sy get filtered indices 1 and 2.
        sal.insertRangeAt(new String[] { "sx", "sy", "z0", "z1" }, 0, 4, 3);

        assertEquals("(#5)",
                     "add(sx,1);add(sy,2);",
                     td.get());

        td.reset();

        // "simple" comes before s0 in the source, so it becomes filtered index 0.
        sal.insertRangeAt(new String[] { "a", "b", "c", "simple" }, 0, 4, 0);

        assertEquals("(#6)",
                     "add(simple,0);",
                     td.get());
    }

    /**
     * A source range removal comes through as one removeRange event listing only the visible items
     * removed, starting at the first one's filtered index.
     */
    public void test_onRangeRemoved()
    {
        StdActiveList sal =
            new StdActiveList();
        sal.addItem("zero");
        sal.addItem("one");
        sal.addItem("two");
        sal.addItem("three");
        sal.addItem("four");
        sal.addItem("five");
        sal.addItem("six");
        sal.addItem("seven");
        sal.addItem("eight");

        FilteredActiveList fal =
            new FilteredActiveList(sal);
        TestDelegate td =
            new TestDelegate(fal);

        fal.addDelegate(td);
        td.reset();

        // The end is exclusive, so (1,3) removes "one" and "two".
        sal.removeRange(1, 3);

        assertEquals("(#1)",
                     "removeRange([one,two],1);",
                     td.get());

        td.reset();

        // After the first removal the list begins zero,three,four,five,six, and these five are
        // removed.
        sal.removeRange(0, 5);

        assertEquals("(#2)",
                     "removeRange([zero,three,four,five,six],0);",
                     td.get());

        td.reset();

        // Only seven and eight remain, so (1,2) removes "eight".
        sal.removeRange(1, 2);

        assertEquals("(#3)",
                     "removeRange([eight],1);",
                     td.get());

        td.reset();

        // The visible items are s0,s1,s2,s3, mixed with hidden x items.
        sal = new StdActiveList();
        sal.addItem("s0");
        sal.addItem("x0");
        sal.addItem("s1");
        sal.addItem("x1");
        sal.addItem("x2");
        sal.addItem("s2");
        sal.addItem("x3");
        sal.addItem("x4");
        sal.addItem("x5");
        sal.addItem("s3");

        fal = new TestFAL();
        fal.setList(sal);
        td = new TestDelegate(fal);
        fal.addDelegate(td);
        td.reset();

        // Removes s0,x0,s1,x1. The hidden x items are left out of the reported array.
        sal.removeRange(0, 4);

        assertEquals("(#4)",
                     "removeRange([s0,s1],0);",
                     td.get());

        td.reset();

        // The source is now x2,s2,x3,x4,x5,s3. Removing x3 and x4 touches no visible item, so no
        // event is expected.
        sal.removeRange(2, 4);

        assertEquals("(#5)",
                     "",
                     td.get());

        td.reset();

        // Removes s2 and x5. s2 was first in the filtered view, so the start is 0.
        sal.removeRange(1, 3);

        assertEquals("(#6)",
                     "removeRange([s2],0);",
                     td.get());

        td.reset();

        // Only x2 and s3 remain, so s3 is reported at filtered index 0.
        sal.removeRange(0, 2);

        assertEquals("(#7)",
                     "removeRange([s3],0);",
                     td.get());
    }

    public void test_onItemsReordered()
    {
        StdActiveList sal =
            new StdActiveList();

        FilteredActiveList fal =
            new FilteredActiveList(sal);

        TestDelegate td = new TestDelegate(fal);
        fal.addDelegate(td);
        td.reset();

        // Sorting the source comes through as a single reorder event without indices.
        sal.sort(String.CASE_INSENSITIVE_ORDER);

        assertEquals("(#1)",
                     "reorder();",
                     td.get());
    }

    /**
     * Test filter: keeps only items whose toString starts with "s".
     */
    public static class TestFAL
        extends FilteredActiveList
    {
        public boolean isVisible(Object item)
        {
            return item.toString().startsWith("s");
        }
    }

    /**
     * Records every callback as text in mStr, and throws if a callback names any list other than
     * the one it was built with.
     */
    public static class TestDelegate
        implements ActiveList.Delegate
    {
        /**
         * The list expected as the first argument of every callback. Since the filtered list is
         * passed in, events that name the source list fail the test.
         */
        private
        ActiveList
            mAL;
        
        /**
         * Running record of events, cleared by reset and read by get.
         */
        private
        String
            mStr;

        public String get()
        {
            return mStr;
        }

        public void reset()
        {
            mStr = "";
        }

        public void onItemUpdated(ActiveList list, Object item, int index)
        {
            if(list != mAL)
            {
                throw new RuntimeException("bad list");
            }

            mStr += "update(" + item + ',' + index + ");";
        }

        public void onItemAdded(ActiveList list, Object item, int index)
        {
            if(list != mAL)
            {
                throw new RuntimeException("bad list");
            }

            mStr += "add(" + item + ',' + index + ");";
        }

        /**
         * Formats range additions as addRange([a,b],start); with commas only between items.
         */
        public void onRangeAdded(ActiveList list, Object[] items, int start)
        {
            if(list != mAL)
            {
                throw new RuntimeException("bad list");
            }

            mStr += "addRange([";
            for(int i = 0; i < items.length; ++i)
            {
                if(i != 0)
                {
                    mStr += ',';
                }
                mStr += items[i];
            }
            mStr += "]," + start + ");";
        }

        public void onItemRemoved(ActiveList list, Object item, int index)
        {
            if(list != mAL)
            {
                throw new RuntimeException("bad list");
            }

            mStr += "remove(" + item + ',' + index + ");";
        }

        public void onRangeRemoved(ActiveList list, Object[] items, int start)
        {
            if(list != mAL)
            {
                throw new RuntimeException("bad list");
            }

            mStr += "removeRange([";
            for(int i = 0; i < items.length; ++i)
            {
                if(i != 0)
                {
                    mStr += ',';

                }
                mStr += items[i];
            }
            mStr += "]," + start + ");";
        }

        public void onItemsReordered(ActiveList list)
        {
            if(list != mAL)
            {
                throw new RuntimeException("bad list");
            }

            mStr += "reorder();";
        }

        /**
         * Starts the record empty. Without this, get would return null, and the first += would
         * give text beginning with "null".
         */
        private final void initialize() { mStr = ""; }

        { initialize(); }

        public TestDelegate(ActiveList al) { mAL = al; }
    }
}
