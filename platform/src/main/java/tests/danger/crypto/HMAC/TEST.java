/*
 * Checks HMAC with md5 and sha against fixed digests for three kinds of key: repeated 0x0b bytes,
 * a short text key, and an 80-byte key of 0xaa. A final test relies on digest starting over, so
 * later updates build a new MAC under the same key.
 */
package tests.danger.crypto.HMAC;

import danger.crypto.HMAC;
import tests.danger.crypto.Common.Hex;

import junit.framework.TestCase;

/**
 * Known answers of RFC 2202 (test cases 1, 2 and 6).
 */
public class TEST extends TestCase {

    private static String hmac(String algorithm, byte[] key, String data) {
        HMAC hmac = new HMAC(algorithm, key);
        hmac.update(data.getBytes());
        return Hex.hex(hmac.digest());
    }

    private static byte[] fill(int length, int value) {
        byte[] b = new byte[length];
        // The cast keeps the low eight bits, so 0xaa is stored as the byte -86.
        for (int i = 0; i < length; i++)
            b[i] = (byte) value;
        return b;
    }

    private static final String LONG_KEY_DATA = "Test Using Larger Than Block-Size Key - Hash Key First";

    public void testMD5() {
        // This key is 16 bytes of 0x0b, the same length as an MD5 output.
        assertEquals("(#1)", "9294727A3638BB1C13F48EF8158BFC9D", hmac("md5", fill(16, 0x0b), "Hi There"));
        assertEquals("(#2)", "750C783E6AB0B503EAA86E310A5DB738",
                hmac("md5", "Jefe".getBytes(), "what do ya want for nothing?"));
        // An 80-byte key is longer than the 64-byte block of both hashes, so this case covers a
        // key that is hashed before use.
        assertEquals("(#3)", "6B1AB7FE4BD7BF8F0B62E6CE61B9D0CD", hmac("md5", fill(80, 0xaa), LONG_KEY_DATA));
    }

    public void testSHA() {
        // Here the key is 20 bytes, the length of a SHA output.
        assertEquals("(#1)", "B617318655057264E28BC0B6FB378C8EF146BE00", hmac("sha", fill(20, 0x0b), "Hi There"));
        assertEquals("(#2)", "EFFCDF6AE5EB2FA2D27416D5F184DF9C259A7C79",
                hmac("sha", "Jefe".getBytes(), "what do ya want for nothing?"));
        assertEquals("(#3)", "AA4AE5E15272D00E95705637CE8A3B55ED402112", hmac("sha", fill(80, 0xaa), LONG_KEY_DATA));
    }

    public void testDigestStartsOver() {
        HMAC hmac = new HMAC("sha", "Jefe".getBytes());
        hmac.update("something else".getBytes());
        // The digest of "something else" is thrown away. The assertion below holds only if this
        // call clears that input.
        hmac.digest();
        // The message is split over two updates; they must combine into the same MAC as one
        // update.
        hmac.update("what do ya ".getBytes());
        hmac.update("want for nothing?".getBytes());
        assertEquals("(#1)", "EFFCDF6AE5EB2FA2D27416D5F184DF9C259A7C79",
                Hex.hex(hmac.digest()));
    }
}
