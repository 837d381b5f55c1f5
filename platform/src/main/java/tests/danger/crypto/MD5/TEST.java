/*
 * Checks MD5 against fixed digests. Each message is fed to a new MD5 object, one update per
 * string, and ends in a single digest.
 */
package tests.danger.crypto.MD5;

import danger.crypto.MD5;
import tests.danger.crypto.Common.Hex;

import junit.framework.TestCase;

/**
 * Known answers of RFC 1321, appendix A.5.
 */
public class TEST extends TestCase {

    private static String md5(String[] parts) {
        MD5 md5 = new MD5();
        for (int i = 0; i < parts.length; i++)
            md5.update(parts[i].getBytes());
        return Hex.hex(md5.digest());
    }

    public void testDigest() {
        // An array holding only the empty string makes one zero-byte update, which yields the
        // digest of empty input.
        assertEquals("(#1)", "D41D8CD98F00B204E9800998ECF8427E", md5(new String[] { "" }));
        assertEquals("(#2)", "900150983CD24FB0D6963F7D28E17F72", md5(new String[] { "abc" }));
        assertEquals("(#3)", "F96B697D7CB7938D525A2F31AAF161D0", md5(new String[] { "message digest" }));
        // 80 bytes given in pieces, across the 64-byte block boundary
        assertEquals("(#4)", "57EDF4A22BE3C955AC49DA2E2107B67A", md5(new String[] {
            "1234567890123456789012345678901234567890", "12345678901234567890", "12345678901234567890" }));
    }
}
