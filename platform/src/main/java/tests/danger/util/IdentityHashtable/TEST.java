/*
 * Checks that IdentityHashtable tells keys apart by reference, not by equals or hashCode. Five
 * keys that are all equal and share one hash code must stay five separate entries. The test checks
 * the count, both enumerations, get, remove, and put's return value, which is the previous value
 * for a key already present.
 */
package tests.danger.util.IdentityHashtable;

import danger.util.IdentityHashtable;

import java.util.Enumeration;

import junit.framework.TestCase;

public class TEST extends TestCase {

    /**
     * Every instance returns hash 0 and equals any other TestObj, so an equals-based table would
     * fold all five keys into one entry, and all of them fall into the same hash bucket.
     */
    private static final class TestObj {
        @Override
        public int hashCode() {
            return 0;
        }
        
        @Override
        public boolean equals(Object obj) {
            return obj instanceof TestObj;
        }
    }

    public void test() {
        IdentityHashtable hashtable = new IdentityHashtable();
        
        TestObj key1 = new TestObj();
        TestObj key2 = new TestObj();
        TestObj key3 = new TestObj();
        TestObj key4 = new TestObj();
        TestObj key5 = new TestObj();
        
        String value1 = "a";
        String value2 = "b";
        String value3 = "c";
        String value4 = "d";
        String value5 = "e";

        // These assertions confirm the keys really are equal under equals, which makes the later
        // count of five an actual test of identity comparison.
        assertEquals(key1, key1);
        assertEquals(key1, key2);
        assertEquals(key1, key3);
        assertEquals(key1, key4);
        assertEquals(key1, key5);

        assertEquals(key2, key2);
        assertEquals(key2, key3);
        assertEquals(key2, key4);
        assertEquals(key2, key5);

        assertEquals(key3, key3);
        assertEquals(key3, key4);
        assertEquals(key3, key5);

        assertEquals(key4, key4);
        assertEquals(key4, key5);

        assertEquals(key5, key5);
        
        
        hashtable.put(key1, value1);
        hashtable.put(key2, value2);
        hashtable.put(key3, value3);
        hashtable.put(key4, value4);
        hashtable.put(key5, value5);
        
        // isEmpty()
        assertFalse(hashtable.isEmpty());
        
        // size()
        assertTrue(hashtable.size() == 5);
        
        // keys()
        int keyCount = 0;
        // Each enumerated key is compared with == to the five originals, so an equal but different
        // object would fail.
        for (Enumeration keys = hashtable.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            assertTrue(key instanceof TestObj);
            assertTrue(key == key1 ||
                       key == key2 ||
                       key == key3 ||
                       key == key4 ||
                       key == key5);
            keyCount++;
        }
        assertTrue(keyCount == 5);
        
        // elements()
        int valueCount = 0;
        for (Enumeration elements = hashtable.elements(); elements.hasMoreElements();) {
            Object value = elements.nextElement();
            assertTrue(value instanceof String);
            assertTrue(value == value1 ||
                       value == value2 ||
                       value == value3 ||
                       value == value4 ||
                       value == value5);
            valueCount++;
        }
        // Five entries were put and none removed yet, so the enumeration must yield exactly five
        // values.
        assertTrue(valueCount == 5);

        // get()
        assertTrue(hashtable.get(key1) == value1);

        // remove()
        assertTrue(hashtable.remove(key2) == value2);
        
        // put()
        assertTrue(hashtable.put(key3, value3) == value3);

        // put()
        assertTrue(hashtable.put(key4, value5) == value4);

        // get()
        assertTrue(hashtable.get(key5) == value5);
    }
}
