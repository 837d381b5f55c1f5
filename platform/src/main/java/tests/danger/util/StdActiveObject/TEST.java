package tests.danger.util.StdActiveObject;

import danger.util.ActiveObject;
import danger.util.StdActiveObject;

import junit.framework.TestCase;

/**
 * Test suite for {@link danger.util.StdActiveObject}.
 */
public class TEST extends TestCase {
    /**
     * Test basic delegate registration business.
     */
    public void test_addDelegate() {
        TestDelegate td = new TestDelegate();
        TestDelegate td2 = new TestDelegate();
        StdActiveObject ao = new StdActiveObject();

        td.setObj(ao);
        td2.setObj(ao);
        ao.addDelegate(td);

        td.set("a");
        ao.update();
        td.set("b");
        ao.update();
        td.set("c");
        // Registering td a second time makes it run twice per update, hence the doubled "cc" and
        // "dd" in the expected string.
        ao.addDelegate(td);
        ao.update();
        ao.addDelegate(td2);
        td.set("d");
        td2.set("q");
        ao.update();

        // No bracketed prefix appears because every update comes from ao, the object each delegate
        // was set to.
        assertEquals("(#1)", "abccdd", td.get());
        assertEquals("(#2)", "q", td2.get());
    }

    /**
     * Test delegate removal, both good and bad.
     */
    public void test_removeDelegate() {
        TestDelegate td[] = new TestDelegate[10];
        StdActiveObject ao = new StdActiveObject();
        String expect;

        for (int i = 0; i < 10; i++) {
            td[i] = new TestDelegate();
            td[i].setObj(ao);
            td[i].set("a");
        }

        for (int i = 1; i < 10; i++) {
            for (int j = 0; j < i; j++) {
                ao.addDelegate(td[j]);
                // This clears what the previous round accumulated. Every delegate was removed at
                // the end of that round, so the adds here start from an empty list.
                td[j].reset();
            }

            expect = "";
            for (int k = 0; k < i; k++) {
                // 53 is prime and above every i used here, so k -> j visits each index 0..i-1
                // exactly once; for i = 4 the order is 1, 2, 3, 0. A delegate removed at step k
                // has seen k earlier updates, so it holds k 'a's.
                int j = ((k * 53) + 5) % i;
                ao.removeDelegate(td[j]);
                ao.update();
                assertEquals("(#" + i + '.' + k + ')', expect, td[j].get());
                expect += 'a';
            }
        }

        try {
            ao.removeDelegate(null);
            fail("(#11) no exception");
        } catch (IllegalArgumentException ex) {
            // Good.
        }

        // td[1] was already removed in the last round, so removing it again must be rejected.
        try {
            ao.removeDelegate(td[1]);
            fail("(#12) no exception");
        } catch (IllegalArgumentException ex) {
            // Good.
        }
    }

    /**
     * Class that implements {@link danger.util.ActiveObject.Delegate} such
     * that it appends the string given to it to an internal string holder
     * on every update, prefixed by the bracketed updating object if that
     * isn't the one it was set to trigger off.
     */
    public static class TestDelegate implements ActiveObject.Delegate {
        /** {@link ActiveObject} to trigger off. */
        private ActiveObject mAO;

        /** String to append on an update. */
        private String mStr;

        /** Accumulated string. */
        private String mAll;

        /**
         * Sets the object to trigger off.
         */
        public void setObj(ActiveObject ao) {
            mAO = ao;
        }

        /**
         * Sets the string to append upon update.
         */
        public void set(String s) {
            mStr = s;
        }

        /**
         * Gets the accumulated string.
         */
        public String get() {
            return mAll;
        }

        /**
         * Resets the internal state.
         */
        public void reset() {
            mAll = "";
        }

        // Documented in the interface.
        public void onUpdate(ActiveObject obj) {
            if (obj != mAO) {
                mAll += "[" + obj + ']';
            }

            mAll += mStr;
        }

        /** Constructs an instance. */
        public TestDelegate() {
            reset();
        }
    }
}
