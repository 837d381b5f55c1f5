/*
 * JUnit tests that pin down the behaviour of three static StringUtils helpers: hex encoding of
 * byte arrays, case-insensitive comparison of byte ranges, and integer parsing from strings. Each
 * test method builds its own inputs and calls the helpers directly, so no state is shared and the
 * methods can run in any order. The comparison test goes in stages: null arrays first, then bad
 * offset or length values, then equality across mixed-case ASCII and non-ASCII text, then the sign
 * of unequal results.
 */
package tests.danger.util.StringUtils;

import danger.util.StringUtils;

import junit.framework.TestCase;

/**
 * Test suite for {@link danger.util.StringUtils}.
 */
public class TEST extends TestCase {
    /**
     * Test {@link StringUtils#bytesToHexString}.
     */
    public void test_bytesToHexString() {
        // An empty array gives an empty string, so no prefix or separator is added.
        assertEquals("#1", "", StringUtils.bytesToHexString(new byte[0]));
        // new byte[1] holds one zero byte, and the expected "00" shows each byte is padded to two
        // digits.
        assertEquals("#2", "00", StringUtils.bytesToHexString(new byte[1]));
        // The bytes above 0x7F are negative in Java, so the encoder must treat them as unsigned;
        // sign extension would give something like FFFFFFDE. Upper-case digits are expected.
        assertEquals("#3", "DEADBEEF",
                StringUtils.bytesToHexString(new byte[] {
                        (byte) 0xde, (byte) 0xad, (byte) 0xbe, (byte) 0xef
                }));
        // The values put every nibble 0 to F in both the high and low position. For example -128
        // is 0x80 and gives "80", -16 is 0xF0 and gives "F0", and 10 gives "0A".
        assertEquals("#4", "0102031020300405064050600708097080900A0B0CA0B0C00D0E0FD0E0F0",
                StringUtils.bytesToHexString(new byte[] {
                     1,  2,  3,  16,  32,  48,  4,  5,  6,  64,  80,  96,
                     7, 8, 9,  112, -128, -112, 10, 11, 12, -96, -80, -64,
                    13, 14, 15, -48, -32, -16
                }));
        // Seventeen bytes, an odd count, give 34 characters, so the output is always twice the
        // input length with no grouping.
        assertEquals("#5", "123456789ABCDEF09AB7C5D3E12F4A6B8C",
                StringUtils.bytesToHexString(new byte[] {
                        (byte) 0x12,
                        (byte) 0x34,
                        (byte) 0x56,
                        (byte) 0x78,
                        (byte) 0x9a,
                        (byte) 0xbc,
                        (byte) 0xde,
                        (byte) 0xf0,
                        (byte) 0x9a,
                        (byte) 0xb7,
                        (byte) 0xc5,
                        (byte) 0xd3,
                        (byte) 0xe1,
                        (byte) 0x2f,
                        (byte) 0x4a,
                        (byte) 0x6b,
                        (byte) 0x8c
                }));
    }

    /**
     * Test {@link StringUtils#compareToIgnoreCase}.
     */
    public void test_compareToIgnoreCase() throws Exception {
        // A null first array must raise NullPointerException even when the offset and length are
        // both zero.
        try {
            StringUtils.compareToIgnoreCase(
                    null, 0, 0, new byte[0], 0, 0);
            fail("(#1) no exception");
        } catch (NullPointerException ex) {
            // Good.
        }

        // The same null check applies to the second array.
        try {
            StringUtils.compareToIgnoreCase(
                    new byte[0], 0, 0, null, 0, 0);
            fail("(#2) no exception");
        } catch (NullPointerException ex) {
            // Good.
        }

        // A length of 1 runs past the end of an empty array, so offset plus length must not exceed
        // the array length.
        try {
            StringUtils.compareToIgnoreCase(
                    new byte[0], 0, 1, new byte[0], 0, 0);
            fail("(#3) no exception");
        } catch (IllegalArgumentException ex) {
            // Good.
        }

        // A negative length is rejected even though offset plus length stays within bounds.
        try {
            StringUtils.compareToIgnoreCase(
                    new byte[0], 0, -1, new byte[0], 0, 0);
            fail("(#4) no exception");
        } catch (IllegalArgumentException ex) {
            // Good.
        }

        try {
            StringUtils.compareToIgnoreCase(
                    new byte[0], -1, 0, new byte[0], 0, 0);
            fail("(#5) no exception");
        } catch (IllegalArgumentException ex) {
            // Good.
        }

        // Offset -1 with length 1 ends at 0, which is in bounds, yet it must still fail. So the
        // offset is checked on its own, not only the end of the range.
        try {
            StringUtils.compareToIgnoreCase(
                    new byte[0], -1, 1, new byte[0], 0, 0);
            fail("(#6) no exception");
        } catch (IllegalArgumentException ex) {
            // Good.
        }

        // Cases #7 to #10 repeat the range checks for the second array's offset and length.
        try {
            StringUtils.compareToIgnoreCase(
                    new byte[0], 0, 0, new byte[0], 0, 1);
            fail("(#7) no exception");
        } catch (IllegalArgumentException ex) {
            // Good.
        }

        try {
            StringUtils.compareToIgnoreCase(
                    new byte[0], 0, 0, new byte[0], 0, -1);
            fail("(#8) no exception");
        } catch (IllegalArgumentException ex) {
            // Good.
        }

        try {
            StringUtils.compareToIgnoreCase(
                    new byte[0], 0, 0, new byte[0], -1, 0);
            fail("(#9) no exception");
        } catch (IllegalArgumentException ex) {
            // Good.
        }

        try {
            StringUtils.compareToIgnoreCase(
                    new byte[0], 0, 0, new byte[0], -1, 1);
            fail("(#10) no exception");
        } catch (IllegalArgumentException ex) {
            // Good.
        }

        // Two empty ranges compare equal.
        assertEquals("(#11)", 0,
                StringUtils.compareToIgnoreCase(
                        new byte[0], 0, 0, new byte[0], 0, 0));

        // Create some ASCII test strings of various cases, so that each
        // character maps to exactly one UTF-8 byte.
        byte[] bx = "Kimbozz's Peach".getBytes("utf-8");
        byte[] bl = "kimbozz's peach".getBytes("utf-8");
        byte[] bu = "KIMBOZZ'S PEACH".getBytes("utf-8");
        byte[] cx = "PeAcH's kim".getBytes("utf-8");
        byte[] cl = "peach's kim".getBytes("utf-8");
        byte[] cu = "PEACH'S KIM".getBytes("utf-8");
        byte[] dx = "BozZ".getBytes("utf-8");
        byte[] dl = "bozz".getBytes("utf-8");
        byte[] du = "BOZZ".getBytes("utf-8");

        // Cases #12 to #20 compare every pairing of the mixed, lower and upper forms of the same
        // text, including each form with itself, and all must give 0.
        assertEquals("(#12)", 0,
                StringUtils.compareToIgnoreCase(
                        bx, 0, bx.length, bx, 0, bx.length));

        assertEquals("(#13)", 0,
                StringUtils.compareToIgnoreCase(
                        bx, 0, bx.length, bl, 0, bl.length));

        assertEquals("(#14)", 0,
                StringUtils.compareToIgnoreCase(
                        bx, 0, bx.length, bu, 0, bu.length));

        assertEquals("(#15)", 0,
                StringUtils.compareToIgnoreCase(
                        bl, 0, bl.length, bx, 0, bx.length));

        assertEquals("(#16)", 0,
                StringUtils.compareToIgnoreCase(
                        bl, 0, bl.length, bl, 0, bl.length));

        assertEquals("(#17)", 0,
                StringUtils.compareToIgnoreCase(
                        bl, 0, bl.length, bu, 0, bu.length));

        assertEquals("(#18)", 0,
                StringUtils.compareToIgnoreCase(
                        bu, 0, bu.length, bx, 0, bx.length));

        assertEquals("(#19)", 0,
                StringUtils.compareToIgnoreCase(
                        bu, 0, bu.length, bl, 0, bl.length));

        assertEquals("(#20)", 0,
                StringUtils.compareToIgnoreCase(
                        bu, 0, bu.length, bu, 0, bu.length));

        // Offset 10, length 5 picks "Peach" out of the first string, because the ten bytes
        // "Kimbozz's " come before it. That range is matched against "PeAcH" at the start of cx.
        assertEquals("(#21)", 0,
                StringUtils.compareToIgnoreCase(
                        bx, 10, 5, cx, 0, 5));

        assertEquals("(#22)", 0,
                StringUtils.compareToIgnoreCase(
                        bx, 10, 5, cl, 0, 5));

        assertEquals("(#23)", 0,
                StringUtils.compareToIgnoreCase(
                        bx, 10, 5, cu, 0, 5));

        assertEquals("(#24)", 0,
                StringUtils.compareToIgnoreCase(
                        bl, 10, 5, cx, 0, 5));

        assertEquals("(#25)", 0,
                StringUtils.compareToIgnoreCase(
                        bl, 10, 5, cl, 0, 5));

        assertEquals("(#26)", 0,
                StringUtils.compareToIgnoreCase(
                        bl, 10, 5, cu, 0, 5));

        assertEquals("(#27)", 0,
                StringUtils.compareToIgnoreCase(
                        bu, 10, 5, cx, 0, 5));

        assertEquals("(#28)", 0,
                StringUtils.compareToIgnoreCase(
                        bu, 10, 5, cl, 0, 5));

        assertEquals("(#29)", 0,
                StringUtils.compareToIgnoreCase(
                        bu, 10, 5, cu, 0, 5));

        // Offset 8 in "PeAcH's kim" is the 'k', so "kim" there is compared with "Kim" at the start
        // of the b strings.
        assertEquals("(#30)", 0,
                StringUtils.compareToIgnoreCase(
                        bx, 0, 3, cx, 8, 3));

        assertEquals("(#31)", 0,
                StringUtils.compareToIgnoreCase(
                        bx, 0, 3, cl, 8, 3));

        assertEquals("(#32)", 0,
                StringUtils.compareToIgnoreCase(
                        bx, 0, 3, cu, 8, 3));

        assertEquals("(#33)", 0,
                StringUtils.compareToIgnoreCase(
                        bl, 0, 3, cx, 8, 3));

        assertEquals("(#34)", 0,
                StringUtils.compareToIgnoreCase(
                        bl, 0, 3, cl, 8, 3));

        assertEquals("(#35)", 0,
                StringUtils.compareToIgnoreCase(
                        bl, 0, 3, cu, 8, 3));

        assertEquals("(#36)", 0,
                StringUtils.compareToIgnoreCase(
                        bu, 0, 3, cx, 8, 3));

        assertEquals("(#37)", 0,
                StringUtils.compareToIgnoreCase(
                        bu, 0, 3, cl, 8, 3));

        assertEquals("(#38)", 0,
                StringUtils.compareToIgnoreCase(
                        bu, 0, 3, cu, 8, 3));

        // Offset 3, length 4 in the b strings is "bozz", which is compared with each whole d
        // string.
        assertEquals("(#39)", 0,
                StringUtils.compareToIgnoreCase(
                        bx, 3, 4, dx, 0, 4));

        assertEquals("(#40)", 0,
                StringUtils.compareToIgnoreCase(
                        bx, 3, 4, dl, 0, 4));

        assertEquals("(#41)", 0,
                StringUtils.compareToIgnoreCase(
                        bx, 3, 4, du, 0, 4));

        assertEquals("(#42)", 0,
                StringUtils.compareToIgnoreCase(
                        bl, 3, 4, dx, 0, 4));

        assertEquals("(#43)", 0,
                StringUtils.compareToIgnoreCase(
                        bl, 3, 4, dl, 0, 4));

        assertEquals("(#44)", 0,
                StringUtils.compareToIgnoreCase(
                        bl, 3, 4, du, 0, 4));

        assertEquals("(#45)", 0,
                StringUtils.compareToIgnoreCase(
                        bu, 3, 4, dx, 0, 4));

        assertEquals("(#46)", 0,
                StringUtils.compareToIgnoreCase(
                        bu, 3, 4, dl, 0, 4));

        assertEquals("(#47)", 0,
                StringUtils.compareToIgnoreCase(
                        bu, 3, 4, du, 0, 4));

        bx = "Apple".getBytes("utf-8");
        cx = "appLEOid".getBytes("utf-8");
        dx = "OLeander".getBytes("utf-8");

        // "Apple" matches the start of "appLEOid" when case is ignored, so the shorter range sorts
        // first.
        assertTrue("(#48)",
                StringUtils.compareToIgnoreCase(
                        bx, 0, bx.length, cx, 0, cx.length) < 0);

        assertTrue("(#49)",
                StringUtils.compareToIgnoreCase(
                        cx, 0, cx.length, bx, 0, bx.length) > 0);

        // "le" against "LEO" again tests the prefix rule, this time with nonzero offsets in both
        // arrays.
        assertTrue("(#50)",
                StringUtils.compareToIgnoreCase(bx, 3, 2, cx, 3, 3) < 0);

        assertTrue("(#51)",
                StringUtils.compareToIgnoreCase(cx, 3, 3, bx, 3, 2) > 0);

        // "Apple" against "OLeande": 'a' is before 'o', and the first differing character decides
        // even though the second range is longer.
        assertTrue("(#52)",
                StringUtils.compareToIgnoreCase(
                        bx, 0, 5, dx, 0, 7) < 0);

        assertTrue("(#53)",
                StringUtils.compareToIgnoreCase(
                        dx, 0, 7, bx, 0, 5) > 0);

        assertTrue("(#54)",
                StringUtils.compareToIgnoreCase(
                        cx, 0, 5, dx, 0, 7) < 0);

        assertTrue("(#55)",
                StringUtils.compareToIgnoreCase(
                        dx, 0, 7, cx, 0, 5) > 0);

        // "LEO" against "Lean": the third characters 'o' and 'a' differ, so the result is positive
        // even though the first range is shorter.
        assertTrue("(#56)",
                StringUtils.compareToIgnoreCase(cx, 3, 3, dx, 1, 4) > 0);

        assertTrue("(#57)",
                StringUtils.compareToIgnoreCase(dx, 1, 4, cx, 3, 3) < 0);

        // Each of these characters encodes to two UTF-8 bytes, and cx holds the opposite-case form
        // of each one in bx (U+00C0 and U+00E0, U+00F0 and U+00D0). Offsets and lengths count
        // bytes, so bx.length is 12. Case folding must therefore work on multi-byte sequences, not
        // just ASCII.
        bx = "\u00c0\u00c1\u00c2\u00f0\u00f1\u00f2".getBytes("utf-8");
        cx = "\u00e0\u00e1\u00e2\u00d0\u00d1\u00d2".getBytes("utf-8");

        assertEquals("(#58)", 0,
                StringUtils.compareToIgnoreCase(
                        bx, 0, bx.length, cx, 0, cx.length));

        assertEquals("(#59)", 0,
                StringUtils.compareToIgnoreCase(
                        cx, 0, cx.length, bx, 0, bx.length));
    }

    /**
     * General sundry tests.
     */
    public void test_stuff() {
        // A plain "0" parses to 0.
        assertTrue("#1", StringUtils.toInt("0") == 0);
        // An empty string gives 0 rather than throwing.
        assertTrue("#2", StringUtils.toInt("") == 0);
        // Leading whitespace is skipped and a minus sign is accepted.
        assertTrue("#3", StringUtils.toInt(" -90") == -90);
        // Parsing stops at the first non-digit, here the comma, so 378 is returned.
        assertTrue("#4", StringUtils.toInt(" \t378,-231") == 378);
        // The second argument is the start index. Index 6 of " \t378,-231" is the '-', so -231 is
        // read.
        assertTrue("#5", StringUtils.toInt(" \t378,-231", 6) == -231);

        // Element 1 of the returned array is the index just past the parsed number, so for "0" it
        // is 1.
        assertTrue("#6", StringUtils.toIntNextIndex("0", 0)[1] == 1);
        // Nothing can be read from an empty string, so the index stays at the start, 0.
        assertTrue("#7", StringUtils.toIntNextIndex("", 0)[1] == 0);
        assertTrue("#8", StringUtils.toIntNextIndex(" -90", 0)[1] == 4);
        // The trailing 'a' is not consumed and the index stops at 4, the same as for " -90".
        assertTrue("#9", StringUtils.toIntNextIndex(" -90a", 0)[1] == 4);
        // The index stops at 5, on the comma. A caller can step past the comma and parse again
        // from 6, as in #11, which ends at 10, the string's length.
        assertTrue("#10",
                   StringUtils.toIntNextIndex(" \t378,-231", 0)[1] == 5);
        assertTrue("#11",
                   StringUtils.toIntNextIndex(" \t378,-231", 6)[1] == 10);
    }

    /**
     * Removes whitespace from the given string.
     *
     * @param s   the string to compact, non-null
     * @return   the compacted, now definitely non-null, result
     */
    private static final String removeWS(String s) {
        int len = s.length();
        // The buffer is sized to the input length, since the result can only be the same length or
        // shorter.
        StringBuffer buf = new StringBuffer(len);

        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            // Character.isWhitespace covers tabs and line breaks as well as spaces, and each such
            // character is dropped.
            if (! Character.isWhitespace(c)) {
                buf.append(c);
            }
        }

        return buf.toString();
    }
}
