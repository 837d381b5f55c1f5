/*
 * Checks ByteArray.containsIgnoreCase(array, offset, length, pattern), which must report whether
 * pattern occurs, ignoring letter case, inside the window array[offset, offset+length). The error
 * checks come first: a null array or pattern must throw NullPointerException, and a window that
 * falls outside the array must throw IllegalArgumentException. The matching cases then use the
 * same 11 letters in three casings. They cover full, middle, start, end, single-byte and
 * repeated-byte patterns, patterns that run past the window, a sweep of offsets and lengths, and
 * accented letters in UTF-8.
 */
package tests.danger.util.ByteArray;

import danger.util.ByteArray;

import junit.framework.TestCase;

public class TEST extends TestCase {
    /**
     * Declares throws Exception because getBytes("utf-8") throws the checked
     * UnsupportedEncodingException; any unexpected exception type from the method under test also
     * escapes here and fails the test.
     */
    public void test_containsIgnoreCase()
            throws Exception {
        // Reset to false before each case, so a pass can only come from the catch of that case's
        // own try block.
        boolean exception;

        //
        // test boundary/error conditions before real test begins
        //

        // null input
        exception = false;
        try {
            // The range is empty (offset 0, length 0), yet a null array must still throw, so the
            // null check cannot be skipped for empty windows.
            ByteArray.containsIgnoreCase(null, 0 , 0, new byte[1]);
        } catch (NullPointerException e) {
            exception = true;
        }
        if (!exception) {
            fail("(#1) no exception");
        }

        exception = false;
        try {
            ByteArray.containsIgnoreCase(new byte[1], 0 , 0, null);
        } catch (NullPointerException e) {
            exception = true;
        }
        if (!exception) {
            fail("(#2) no exception");
        }

        // invalid range
        exception = false;
        try {
            // Offset 1 plus length 1 ends at 2, past the end of a 1-byte array; the empty pattern
            // shows that the range is checked before the trivial empty match.
            ByteArray.containsIgnoreCase(new byte[1], 1 , 1, new byte[0]);
        } catch (IllegalArgumentException e) {
            exception = true;
        }
        if (!exception) {
            fail("(#3) no exception");
        }

        exception = false;
        try {
            // Length 2 exceeds the 1-byte array even from offset 0.
            ByteArray.containsIgnoreCase(new byte[1], 0 , 2, new byte[0]);
        } catch (IllegalArgumentException e) {
            exception = true;
        }
        if (!exception) {
            fail("(#4) no exception");
        }

        exception = false;
        try {
            // A negative length is rejected, not treated as an empty window.
            ByteArray.containsIgnoreCase(new byte[1], 0 , -1, new byte[0]);
        } catch (IllegalArgumentException e) {
            exception = true;
        }
        if (!exception) {
            fail("(#5) no exception");
        }

        // empty arrays
        assertTrue("(#6)", ByteArray.containsIgnoreCase(new byte[0], 0, 0, new byte[0]));
        // An empty pattern counts as found in any valid window, including #8, where offset equals
        // the array length (1) and the window is empty.
        assertTrue("(#7)", ByteArray.containsIgnoreCase(new byte[1], 0, 1, new byte[0]));
        assertTrue("(#8)", ByteArray.containsIgnoreCase(new byte[1], 1, 0, new byte[0]));

        //
        // basic case insensitive matching
        //

        byte[] arrayLower = "CalvinSweet".getBytes("utf-8");
        // arrayLower holds the mixed-case spelling and arrayMixed the all-lowercase one; the
        // assertions below try every pair of casings in both roles, so each casing must match
        // every other casing.
        byte[] arrayMixed = "calvinsweet".getBytes("utf-8");
        byte[] arrayUpper = "CALVINSWEET".getBytes("utf-8");

        // full matches (all cases)
        assertTrue("(#9)", ByteArray.containsIgnoreCase(
                arrayLower, 0, arrayLower.length, arrayLower));
        assertTrue("(#10)", ByteArray.containsIgnoreCase(
                arrayLower, 0, arrayLower.length, arrayMixed));
        assertTrue("(#11)", ByteArray.containsIgnoreCase(
                arrayLower, 0, arrayLower.length, arrayUpper));

        assertTrue("(#12)", ByteArray.containsIgnoreCase(
                arrayMixed, 0, arrayMixed.length, arrayLower));
        assertTrue("(#13)", ByteArray.containsIgnoreCase(
                arrayMixed, 0, arrayMixed.length, arrayMixed));
        assertTrue("(#14)", ByteArray.containsIgnoreCase(
                arrayMixed, 0, arrayMixed.length, arrayUpper));

        assertTrue("(#15)", ByteArray.containsIgnoreCase(
                arrayUpper, 0, arrayUpper.length, arrayLower));
        assertTrue("(#16)", ByteArray.containsIgnoreCase(
                arrayUpper, 0, arrayUpper.length, arrayMixed));
        assertTrue("(#17)", ByteArray.containsIgnoreCase(
                arrayUpper, 0, arrayUpper.length, arrayUpper));

        // partial match
        byte[] arrayMidMixed = "aLvI".getBytes("utf-8");

        // A mixed-case pattern starting at index 1 checks matches that begin neither at the first
        // nor at the last byte.
        assertTrue("(#18)", ByteArray.containsIgnoreCase(
                arrayLower, 0, arrayLower.length, arrayMidMixed));
        assertTrue("(#19)", ByteArray.containsIgnoreCase(
                arrayMixed, 0, arrayMixed.length, arrayMidMixed));
        assertTrue("(#20)", ByteArray.containsIgnoreCase(
                arrayUpper, 0, arrayUpper.length, arrayMidMixed));

        // match at start
        byte[] arrayStartUpper = "CAL".getBytes("utf-8");

        assertTrue("(#21)", ByteArray.containsIgnoreCase(
                arrayLower, 0, arrayLower.length, arrayStartUpper));
        assertTrue("(#22)", ByteArray.containsIgnoreCase(
                arrayMixed, 0, arrayMixed.length, arrayStartUpper));
        assertTrue("(#23)", ByteArray.containsIgnoreCase(
                arrayUpper, 0, arrayUpper.length, arrayStartUpper));

        // match at end
        byte[] arrayEndLower = "sweet".getBytes("utf-8");

        // The 5-byte pattern fits only at start index 11 - 5 = 6, the last legal position, so the
        // scan must reach it.
        assertTrue("(#24)", ByteArray.containsIgnoreCase(
                arrayLower, 0, arrayLower.length, arrayEndLower));
        assertTrue("(#25)", ByteArray.containsIgnoreCase(
                arrayMixed, 0, arrayMixed.length, arrayEndLower));
        assertTrue("(#26)", ByteArray.containsIgnoreCase(
                arrayUpper, 0, arrayUpper.length, arrayEndLower));

        // single char
        byte[] singleChar = "e".getBytes("utf-8");

        // The letter e occurs twice; finding any one occurrence is enough.
        assertTrue("(#27)", ByteArray.containsIgnoreCase(
                arrayLower, 0, arrayLower.length, singleChar));
        assertTrue("(#28)", ByteArray.containsIgnoreCase(
                arrayMixed, 0, arrayMixed.length, singleChar));
        assertTrue("(#29)", ByteArray.containsIgnoreCase(
                arrayUpper, 0, arrayUpper.length, singleChar));

        // duplicated char
        byte[] dupChar = "ee".getBytes("utf-8");

        // The two adjacent e bytes sit at indices 8 and 9.
        assertTrue("(#30)", ByteArray.containsIgnoreCase(
                arrayLower, 0, arrayLower.length, dupChar));
        assertTrue("(#31)", ByteArray.containsIgnoreCase(
                arrayMixed, 0, arrayMixed.length, dupChar));
        assertTrue("(#32)", ByteArray.containsIgnoreCase(
                arrayUpper, 0, arrayUpper.length, dupChar));

        // duplicated chars
        byte[] dupChars = "eet".getBytes("utf-8");

        assertTrue("(#33)", ByteArray.containsIgnoreCase(
                arrayLower, 0, arrayLower.length, dupChars));
        assertTrue("(#34)", ByteArray.containsIgnoreCase(
                arrayMixed, 0, arrayMixed.length, dupChars));
        assertTrue("(#35)", ByteArray.containsIgnoreCase(
                arrayUpper, 0, arrayUpper.length, dupChars));

        // triplicated char
        byte[] tripChar = "eee".getBytes("utf-8");

        // The text never holds three e bytes in a row, so this pattern must not be found in any
        // casing.
        assertFalse("(#36)", ByteArray.containsIgnoreCase(
                arrayLower, 0, arrayLower.length, tripChar));
        assertFalse("(#37)", ByteArray.containsIgnoreCase(
                arrayMixed, 0, arrayMixed.length, tripChar));
        assertFalse("(#38)", ByteArray.containsIgnoreCase(
                arrayUpper, 0, arrayUpper.length, tripChar));

        // no match, array extends beyond original
        byte[] arrayLowerExt = "calvinsweet!".getBytes("utf-8");

        // The pattern is 12 bytes against an 11-byte window; its first 11 bytes match, so only the
        // length limit makes the result false.
        assertFalse("(#39)", ByteArray.containsIgnoreCase(
                arrayLower, 0, arrayLower.length, arrayLowerExt));
        assertFalse("(#40)", ByteArray.containsIgnoreCase(
                arrayMixed, 0, arrayMixed.length, arrayLowerExt));
        assertFalse("(#41)", ByteArray.containsIgnoreCase(
                arrayUpper, 0, arrayUpper.length, arrayLowerExt));

        // no match, array extends beyond original
        byte[] arrayPartialExt = "sweet!".getBytes("utf-8");

        // The first five bytes match the last five of the text, but the sixth would lie past the
        // end, so the result is false.
        assertFalse("(#42)", ByteArray.containsIgnoreCase(
                arrayLower, 0, arrayLower.length, arrayPartialExt));
        assertFalse("(#43)", ByteArray.containsIgnoreCase(
                arrayMixed, 0, arrayMixed.length, arrayPartialExt));
        assertFalse("(#44)", ByteArray.containsIgnoreCase(
                arrayUpper, 0, arrayUpper.length, arrayPartialExt));

        // checks with offset and length
        byte[] offsetMatch = "swee".getBytes("utf-8");

        // The bytes matching "swee" occupy indices 6 to 9; with window [o, 11) the match stays
        // inside while o <= 6, so #45 to #51 are true and offsets 7 and 8 cut off its first byte.
        assertTrue("(#45)", ByteArray.containsIgnoreCase(
                arrayLower, 0, arrayLower.length, offsetMatch));
        assertTrue("(#46)", ByteArray.containsIgnoreCase(
                arrayLower, 1, arrayLower.length - 1, offsetMatch));
        assertTrue("(#47)", ByteArray.containsIgnoreCase(
                arrayLower, 2, arrayLower.length - 2, offsetMatch));
        assertTrue("(#48)", ByteArray.containsIgnoreCase(
                arrayLower, 3, arrayLower.length - 3, offsetMatch));
        assertTrue("(#49)", ByteArray.containsIgnoreCase(
                arrayLower, 4, arrayLower.length - 4, offsetMatch));
        assertTrue("(#50)", ByteArray.containsIgnoreCase(
                arrayLower, 5, arrayLower.length - 5, offsetMatch));
        assertTrue("(#51)", ByteArray.containsIgnoreCase(
                arrayLower, 6, arrayLower.length - 6, offsetMatch));
        assertFalse("(#52)", ByteArray.containsIgnoreCase(
                arrayLower, 7, arrayLower.length - 7, offsetMatch));
        assertFalse("(#53)", ByteArray.containsIgnoreCase(
                arrayLower, 8, arrayLower.length - 8, offsetMatch));

        // Window [0, 10) still ends just after index 9, so it matches; #55 uses [0, 9), which
        // drops index 9 and fails.
        assertTrue("(#54)", ByteArray.containsIgnoreCase(
                arrayLower, 0, arrayLower.length - 1, offsetMatch));
        assertFalse("(#55)", ByteArray.containsIgnoreCase(
                arrayLower, 0, arrayLower.length - 2, offsetMatch));

        // Window [1, 10) matches, while [1, 9) in #57 loses the last e at index 9.
        assertTrue("(#56)", ByteArray.containsIgnoreCase(
                arrayLower, 1, arrayLower.length - 2, offsetMatch));
        assertFalse("(#57)", ByteArray.containsIgnoreCase(
                arrayLower, 1, arrayLower.length - 3, offsetMatch));

        // Window [2, 10) ends exactly where the match ends, so this checks an exact fit at the
        // window's right edge with a nonzero offset.
        assertTrue("(#58)", ByteArray.containsIgnoreCase(
                arrayLower, 2, arrayLower.length - 3, offsetMatch));


        // special characters
        byte[] specialBase = "\u00c0\u00c1\u00c2\u00f0\u00f1\u00f2".getBytes("utf-8");
        // Each of these Latin-1 letters encodes to two UTF-8 bytes, so each array is 12 bytes;
        // specialBase has three uppercase letters then three lowercase, and specialAlt has the
        // opposite casing of each. For example, U+00C0 is C3 80 and U+00E0 is C3 A0: the lead
        // bytes are equal and the second bytes differ by 0x20.
        byte[] specialAlt = "\u00e0\u00e1\u00e2\u00d0\u00d1\u00d2".getBytes("utf-8");

        // The check runs in both directions, so neither casing may be favoured as pattern or as
        // text.
        assertTrue("(#59)", ByteArray.containsIgnoreCase(specialBase, 0, specialBase.length, specialAlt));
        assertTrue("(#60)", ByteArray.containsIgnoreCase(specialAlt, 0, specialAlt.length, specialBase));
    }
}
