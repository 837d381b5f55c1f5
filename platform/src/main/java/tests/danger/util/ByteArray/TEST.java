/*
 * Tests ByteArray.containsIgnoreCase, which looks for a key within the len bytes that start at
 * offset and ignores letter case. The tests cover argument checks, empty keys, full and partial
 * matches across lower, upper and mixed case, the edges of the range, and non-ASCII letters in
 * UTF-8. Each test builds its byte arrays from strings and calls the static method directly,
 * sharing no state. Methods whose names begin with an underscore are not picked up, because JUnit
 * 3 runs only public methods whose names start with test.
 */
package tests.danger.util.ByteArray;

import danger.util.ByteArray;

import junit.framework.TestCase;

public class TEST extends TestCase {

    protected final static boolean VERBOSE = true;

    protected static void log(String msg) {
        System.out.println("DEBUG: " + msg);
    }

    public void _test_compareTo() {

    }

    public void _test_contains() {

    }

    /**
     * A null argument must give NullPointerException and a bad range IllegalArgumentException. The
     * bytes-null case passes the empty range (0, 0) and the key-null case passes a valid range, so
     * each try has only one bad argument. Offset 1 with len 1 fails only because 1 + 1 exceeds the
     * array length of 1; offset 1 with len 0 is valid, as the zero-length test shows.
     */
    public void test_containsIgnoreCase_Exceptions() throws Exception {
        try {
            ByteArray.containsIgnoreCase(null, 0, 0, new byte[1]);
            fail("NullPointerException expected: bytes null");
        } catch (NullPointerException e) {
        }

        try {
            ByteArray.containsIgnoreCase(new byte[1], 0, 0, null);
            fail("NullPointerException expected: key null");
        } catch (NullPointerException e) {
        }

        try {
            ByteArray.containsIgnoreCase(new byte[1], 1, 1, new byte[0]);
            fail("IllegalArgumentException expected: offset out of bounds");
        } catch (IllegalArgumentException e) {
        }

        try {
            ByteArray.containsIgnoreCase(new byte[1], 0, 2, new byte[0]);
            fail("IllegalArgumentException expected: len out of bounds");
        } catch (IllegalArgumentException e) {
        }

        try {
            // A negative offset and a negative len are each rejected on their own, even when
            // offset + len stays inside the array (-1 + 1 = 0).
            ByteArray.containsIgnoreCase(new byte[1], -1, 1, new byte[0]);
            fail("IllegalArgumentException expected: offset neg, out of bounds");
        } catch (IllegalArgumentException e) {
        }

        try {
            ByteArray.containsIgnoreCase(new byte[1], 0, -1, new byte[0]);
            fail("IllegalArgumentException expected: len negative");
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * An empty key counts as found in every valid range. That includes an empty array and the
     * empty range at offset 1 of a one-byte array, where offset equals the length.
     */
    public void test_containsIgnoreCase_SearchForZeroLength() throws Exception {
        assertTrue("0-length array not contained in 0-length array", 
                ByteArray.containsIgnoreCase(new byte[0], 0, 0, new byte[0]));
        assertTrue("0-length array not contained in array: 0,1",
                ByteArray.containsIgnoreCase(new byte[1], 0, 1, new byte[0]));
        assertTrue("0-length array not contained in array: 1,0", 
                ByteArray.containsIgnoreCase(new byte[1], 1, 0, new byte[0]));
    }

    public void test_containsIgnoreCase_IgnoreCaseFullWord() throws Exception {
        // The strings are ASCII, so UTF-8 gives one byte per letter, and the three 11-byte arrays
        // differ only in letter case.
        byte[] mixed = "LoomixFeets".getBytes("utf-8");
        byte[] lower = "loomixfeets".getBytes("utf-8");
        byte[] upper = "LOOMIXFEETS".getBytes("utf-8");

        // All nine pairings of the three case forms, as searched array and as key, must match over
        // the full length, so case is ignored on both sides.
        assertTrue("Should ignore case: full word, mixed in mixed", 
                ByteArray.containsIgnoreCase(mixed, 0, mixed.length, mixed));
        assertTrue("Should ignore case: full word, lower in mixed", 
                ByteArray.containsIgnoreCase(mixed, 0, mixed.length, lower));
        assertTrue("Should ignore case: full word, upper in mixed", 
                ByteArray.containsIgnoreCase(mixed, 0, mixed.length, upper));

        assertTrue("Should ignore case: full word, mixed in lower", 
                ByteArray.containsIgnoreCase(lower, 0, lower.length, mixed));
        assertTrue("Should ignore case: full word, lower in lower", 
                ByteArray.containsIgnoreCase(lower, 0, lower.length, lower));
        assertTrue("Should ignore case: full word, upper in lower", 
                ByteArray.containsIgnoreCase(lower, 0, lower.length, upper));

        assertTrue("Should ignore case: full word, mixed in upper", 
                ByteArray.containsIgnoreCase(upper, 0, upper.length, mixed));
        assertTrue("Should ignore case: full word, lower in upper", 
                ByteArray.containsIgnoreCase(upper, 0, upper.length, lower));
        assertTrue("Should ignore case: full word, upper in upper", 
                ByteArray.containsIgnoreCase(upper, 0, upper.length, upper));
    }

    public void test_containsIgnoreCase_IgnoreCasePartialWord_True() throws Exception {

        byte[] mixed = "LoomixFeets".getBytes("utf-8");
        byte[] lower = "loomixfeets".getBytes("utf-8");
        byte[] upper = "LOOMIXFEETS".getBytes("utf-8");

        // Keys from the middle, start and end of the word, and single or repeated letters, must be
        // found whatever the case on either side.
        byte[] omix = "oMiX".getBytes("utf-8");
        assertTrue("Should ignore case: partial word oMiX in mixed", 
                ByteArray.containsIgnoreCase(mixed, 0, mixed.length, omix));
        assertTrue("Should ignore case: partial word oMiX in lower", 
                ByteArray.containsIgnoreCase(lower, 0, lower.length, omix));
        assertTrue("Should ignore case: partial word oMiX in upper", 
                ByteArray.containsIgnoreCase(upper, 0, upper.length, omix));

        byte[] some = "LOO".getBytes("utf-8");
        assertTrue("Should ignore case: partial word LOO in mixed", 
                ByteArray.containsIgnoreCase(mixed, 0, mixed.length, some));
        assertTrue("Should ignore case: partial word LOO in lower", 
                ByteArray.containsIgnoreCase(lower, 0, lower.length, some));
        assertTrue("Should ignore case: partial word LOO in upper", 
                ByteArray.containsIgnoreCase(upper, 0, upper.length, some));

        byte[] some2 = "feets".getBytes("utf-8");
        assertTrue("Should ignore case: partial word feets in mixed", 
                ByteArray.containsIgnoreCase(mixed, 0, mixed.length, some2));
        assertTrue("Should ignore case: partial word feets in lower", 
                ByteArray.containsIgnoreCase(lower, 0, lower.length, some2));
        assertTrue("Should ignore case: partial word feets in upper", 
                ByteArray.containsIgnoreCase(upper, 0, upper.length, some2));

        byte[] some3 = "e".getBytes("utf-8");
        assertTrue("Should ignore case: partial word e in mixed", 
                ByteArray.containsIgnoreCase(mixed, 0, mixed.length, some3));
        assertTrue("Should ignore case: partial word e in lower", 
                ByteArray.containsIgnoreCase(lower, 0, lower.length, some3));
        assertTrue("Should ignore case: partial word e in upper", 
                ByteArray.containsIgnoreCase(upper, 0, upper.length, some3));

        // In L-o-o-m-i-x-F-e-e-t-s, "ee" can match only the adjacent pair at positions 7 and 8,
        // and "eet" only positions 7 to 9.
        byte[] some4 = "ee".getBytes("utf-8");
        assertTrue("Should ignore case: partial word ee in mixed", 
                ByteArray.containsIgnoreCase(mixed, 0, mixed.length, some4));
        assertTrue("Should ignore case: partial word ee in lower", 
                ByteArray.containsIgnoreCase(lower, 0, lower.length, some4));
        assertTrue("Should ignore case: partial word ee in upper", 
                ByteArray.containsIgnoreCase(upper, 0, upper.length, some4));

        byte[] some5 = "eet".getBytes("utf-8");
        assertTrue("Should ignore case: partial word eet in mixed", 
                ByteArray.containsIgnoreCase(mixed, 0, mixed.length, some5));
        assertTrue("Should ignore case: partial word eet in lower", 
                ByteArray.containsIgnoreCase(lower, 0, lower.length, some5));
        assertTrue("Should ignore case: partial word eet in upper", 
                ByteArray.containsIgnoreCase(upper, 0, upper.length, some5));
    }
    /**
     * A key must match in full. A longer run of a repeated letter, a byte past the end of the
     * range, or a key longer than the whole range each gives false.
     */
    public void test_containsIgnoreCase_IgnoreCasePartialWord_False() throws Exception {

        byte[] mixed = "LoomixFeets".getBytes("utf-8");
        byte[] lower = "loomixfeets".getBytes("utf-8");
        byte[] upper = "LOOMIXFEETS".getBytes("utf-8");

        // The word has only two e's in a row, so "eee" fails even though "e" and "ee" match.
        byte[] some6 = "eee".getBytes("utf-8");
        assertFalse("Should ignore case: partial word eee not in mixed", 
                ByteArray.containsIgnoreCase(mixed, 0, mixed.length, some6));
        assertFalse("Should ignore case: partial word eee not in lower", 
                ByteArray.containsIgnoreCase(lower, 0, lower.length, some6));
        assertFalse("Should ignore case: partial word eee not in upper", 
                ByteArray.containsIgnoreCase(upper, 0, upper.length, some6));

        byte[] some7 = "feets!".getBytes("utf-8");
        assertFalse("Should ignore case: partial word feets! not in mixed", 
                ByteArray.containsIgnoreCase(mixed, 0, mixed.length, some7));
        assertFalse("Should ignore case: partial word feets! not in lower", 
                ByteArray.containsIgnoreCase(lower, 0, lower.length, some7));
        assertFalse("Should ignore case: partial word feets! not in upper", 
                ByteArray.containsIgnoreCase(upper, 0, upper.length, some7));

        // "loomixfeets!" is 12 bytes against an 11-byte range, so it cannot fit anywhere.
        byte[] some8 = "loomixfeets!".getBytes("utf-8");
        assertFalse("Should ignore case: extra letters not in mixed", 
                ByteArray.containsIgnoreCase(mixed, 0, mixed.length, some8));
        assertFalse("Should ignore case: extra letters not in lower", 
                ByteArray.containsIgnoreCase(lower, 0, lower.length, some8));
        assertFalse("Should ignore case: extra letters not in upper", 
                ByteArray.containsIgnoreCase(upper, 0, upper.length, some8));
    }

    /**
     * "Feet" sits at positions 6 to 9 of the 11-byte word. A range (offset, len) finds it only
     * when offset is at most 6 and offset + len is at least 10.
     */
    public void test_containsIgnoreCase_PartialWordOffsets() throws Exception {
        byte[] alpha = "LoomixFeets".getBytes("utf-8");
        byte[] beta = "feet".getBytes("utf-8");
        /*
         containsIgnoreCase("LoomixFeets", 0, "feet") true
         containsIgnoreCase("LoomixFeets", 1, "feet") true
         containsIgnoreCase("LoomixFeets", 2, "feet") true
         containsIgnoreCase("LoomixFeets", 3, "feet") true
         containsIgnoreCase("LoomixFeets", 4, "feet") true
         containsIgnoreCase("LoomixFeets", 5, "feet") true
         containsIgnoreCase("LoomixFeets", 6, "feet") true
         containsIgnoreCase("LoomixFeets", 7, "feet") false - truncated from end
         containsIgnoreCase("LoomixFeets", 8, "feet") false
         */

        assertTrue("Partial word should be in full length",
                ByteArray.containsIgnoreCase(alpha, 0, alpha.length, beta));

        assertTrue("Partial word should be in end of word (-1)",
                ByteArray.containsIgnoreCase(alpha, 1, alpha.length - 1, beta));

        assertTrue("Partial word should be in end of word (-2)",
                ByteArray.containsIgnoreCase(alpha, 2, alpha.length - 2, beta));

        assertTrue("Partial word should be in end of word (-3)",
                ByteArray.containsIgnoreCase(alpha, 3, alpha.length - 3, beta));

        assertTrue("Partial word should be in end of word (-4)",
                ByteArray.containsIgnoreCase(alpha, 4, alpha.length - 4, beta));

        assertTrue("Partial word should be in end of word (-5)",
                ByteArray.containsIgnoreCase(alpha, 5, alpha.length - 5, beta));

        assertTrue("Partial word should be in end of word (-6)",
                ByteArray.containsIgnoreCase(alpha, 6, alpha.length - 6, beta));

        // Offset 7 starts after the F at position 6, so only "eets" is left and the key cannot
        // match.
        assertFalse("Partial word should not be in end of word (too small)",
                ByteArray.containsIgnoreCase(alpha, 7, alpha.length - 7, beta));

        assertFalse("Partial word should not be in end of word (too small)",
                ByteArray.containsIgnoreCase(alpha, 8, alpha.length - 8, beta));

        // With offset 0, len 10 ends the range just after the t at position 9, so it matches. Len
        // 9 cuts that t off, which is why the next assert is false.
        assertTrue("Partial word should be in beg of word (-1)",
                ByteArray.containsIgnoreCase(alpha, 0, alpha.length - 1, beta));

        assertFalse("Partial word should not be in beg of word (-2)",
                ByteArray.containsIgnoreCase(alpha, 0, alpha.length - 2, beta));

        // Offset 1 with len 9 reaches position 9 and matches, while len 8 stops at position 8.
        // Offset 2 with len 8 again ends at 9, so it matches.
        assertTrue("Partial word should be in middle of word (1,-2)",
                ByteArray.containsIgnoreCase(alpha, 1, alpha.length - 2, beta));

        assertFalse("Partial word should not be in middle of word (1,-3)",
                ByteArray.containsIgnoreCase(alpha, 1, alpha.length - 3, beta));

        assertTrue("Partial word should be in middle of word (2,-3)",
                ByteArray.containsIgnoreCase(alpha, 2, alpha.length - 3, beta));
    }

    public void test_containsIgnoreCase_NonAscii() throws Exception {
        byte[] first = "\u00C0\u00C1\u00C2\u00F0\u00F1\u00F2".getBytes("utf-8");
        byte[] second = "\u00E0\u00E1\u00E2\u00D0\u00D1\u00D2".getBytes("utf-8");

        assertTrue("Should ignore case: non-ascii, second in first", 
                ByteArray.containsIgnoreCase(first, 0, first.length, second));
        assertTrue("Should ignore case: non-ascii, first in second",
                ByteArray.containsIgnoreCase(second, 0, second.length, first));
    }

    public void _test_decodeUtf8Char() {

    }

    public void _test_endsWith() {

    }

    public void _test_equals() {

    }

    public void _test_fromStream() {

    }

    public void _test_indexOf() {

    }

    public void _test_readInt() {

    }

    public void _test_readShort() {

    }


    public void _test_regionMatches() {

    }

    public void _test_startsWith() {

    }

    public void _test_startsWithIgnoreCase() {

    }

    public void _test_writeInt() {

    }

    public void _test_writeShort() {

    }

}
