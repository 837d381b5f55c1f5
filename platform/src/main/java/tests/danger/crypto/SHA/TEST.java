/*
 * Checks SHA against fixed digests, including a digest written at an offset inside a larger output
 * buffer.
 */
package tests.danger.crypto.SHA;

import danger.crypto.SHA;
import tests.danger.crypto.Common.Hex;

import junit.framework.TestCase;

/**
 * Known answers of FIPS 180-2, appendix A.
 */
public class TEST extends TestCase {

    public void testDigest() {
        SHA sha = new SHA();
        // A SHA object given no input yields the digest of empty input.
        assertEquals("(#1)", "DA39A3EE5E6B4B0D3255BFEF95601890AFD80709",
                Hex.hex(sha.digest()));

        sha = new SHA();
        sha.update("abc".getBytes());
        assertEquals("(#2)", "A9993E364706816ABA3E25717850C26C9CD0D89D",
                Hex.hex(sha.digest()));

        // 56 bytes, given as a slice of a longer array
        byte[] msg = "xxabcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopqxx".getBytes();
        // 22 bytes is two leading bytes plus the 20-byte digest.
        byte[] out = new byte[22];
        sha = new SHA();
        // Offset 2 and length msg.length - 4 skip the two x bytes at each end.
        sha.update(msg, 2, msg.length - 4);
        // The digest is written from index 2, so the expected hex starts with 0000 for the two
        // untouched zero bytes.
        sha.digest(out, 2);
        assertEquals("(#3)", "000084983E441C3BD26EBAAE4AA1F95129E5E54670F1",
                Hex.hex(out));
    }
}
