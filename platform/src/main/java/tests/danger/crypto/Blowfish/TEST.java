/*
 * Checks Blowfish encryption in ECB and CBC modes against published vectors, plus one CBC
 * decryption. The helper encrypt makes and initialises a fresh Cipher on each call, so no vector
 * sees chaining state left by another.
 */
package tests.danger.crypto.Blowfish;

import danger.crypto.Cipher;
import danger.crypto.CipherException;
import tests.danger.crypto.Common.Hex;

import junit.framework.TestCase;

/**
 * Known answers of Eric Young's Blowfish test set (the vectors Schneier publishes).
 */
public class TEST extends TestCase {

    private static String encrypt(String transformation, String key, String iv, String plain)
            throws CipherException {
        Cipher c = Cipher.getInstance(transformation);
        c.init(Hex.bytes(key), iv == null ? null : Hex.bytes(iv));
        return Hex.hex(c.encrypt(Hex.bytes(plain)));
    }

    /**
     * Each ECB vector is a single 8-byte block; the mixed-case name in #3 expects case-insensitive
     * lookup.
     */
    public void testECB() throws CipherException {
        assertEquals("(#1)", "4EF997456198DD78",
                encrypt("blowfish-ecb", "0000000000000000", null, "0000000000000000"));
        assertEquals("(#2)", "51866FD5B85ECB8A",
                encrypt("blowfish-ecb", "FFFFFFFFFFFFFFFF", null, "FFFFFFFFFFFFFFFF"));
        assertEquals("(#3)", "2466DD878B963C9D",
                encrypt("Blowfish-ECB", "1111111111111111", null, "1111111111111111"));
    }

    public void testCBC() throws CipherException {
        // "7654321 Now is the time for " and four zero bytes
        String plain = "37363534333231204E6F77206973207468652074696D6520666F722000000000";
        String cipher = "6B77B4D63006DEE605B156E27403979358DEB9E7154616D959F1652BD5FF92CC";
        // A 16-byte key, longer than the 8-byte block, with four plaintext blocks chained from the
        // IV.
        String key = "0123456789ABCDEFF0E1D2C3B4A59687";
        assertEquals("(#1)", cipher, encrypt("blowfish-cbc", key, "FEDCBA9876543210", plain));

        // With no mode named, decrypting the CBC answer must give back the plaintext, so CBC is
        // expected as the default.
        Cipher c = Cipher.getInstance("blowfish");
        c.init(Hex.bytes(key), Hex.bytes("FEDCBA9876543210"));
        assertEquals("(#2)", plain, Hex.hex(c.decrypt(Hex.bytes(cipher))));
    }
}
