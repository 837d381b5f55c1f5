/*
 * Checks the AES cipher against published known answers in ECB, CBC and CTR modes, with hex
 * strings turned to bytes and back by Hex. The helper check encrypts, then initialises the same
 * Cipher again with the same key and IV before decrypting, so each direction starts from fresh
 * state. testChainingCarriesOn relies on the opposite: that CBC state survives between two encrypt
 * calls on one instance. Expected strings are upper case, so Hex.hex must give upper-case digits
 * for the assertions to pass.
 */
package tests.danger.crypto.AES;

import danger.crypto.Cipher;
import danger.crypto.CipherException;
import tests.danger.crypto.Common.Hex;

import junit.framework.TestCase;

/**
 * Known answers of FIPS 197 (appendix C) and NIST SP 800-38A (F.2.1, F.5.1).
 */
public class TEST extends TestCase {

    /**
     * Two 16-byte blocks (64 hex digits), shared by the CBC and CTR vectors with the 128-bit
     * KEY_38A.
     */
    static final String PLAIN_38A = "6BC1BEE22E409F96E93D7E117393172AAE2D8A571E03AC9C9EB76FAC45AF8E51";
    static final String KEY_38A = "2B7E151628AED2A6ABF7158809CF4F3C";

    private static void check(String name, String transformation, String key, String iv,
            String plain, String cipher) throws CipherException {
        Cipher c = Cipher.getInstance(transformation);
        c.init(Hex.bytes(key), iv == null ? null : Hex.bytes(iv));
        assertEquals(name, cipher, Hex.hex(c.encrypt(Hex.bytes(plain))));
        // Without this second init, a chaining mode would decrypt starting from the state left by
        // encrypt rather than from the IV.
        c.init(Hex.bytes(key), iv == null ? null : Hex.bytes(iv));
        assertEquals(name, plain, Hex.hex(c.decrypt(Hex.bytes(cipher))));
    }

    public void testECB() throws CipherException {
        String plain = "00112233445566778899AABBCCDDEEFF";
        // The same plaintext under 16-, 24- and 32-byte keys covers all three AES key sizes.
        check("(#1)", "aes-ecb", "000102030405060708090A0B0C0D0E0F", null, plain,
                "69C4E0D86A7B0430D8CDB78070B4C55A");
        check("(#2)", "aes-ecb", "000102030405060708090A0B0C0D0E0F1011121314151617", null, plain,
                "DDA97CA4864CDFE06EAF70A0EC0D7191");
        check("(#3)", "aes-ecb", "000102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D1E1F",
                null, plain, "8EA2B7CA516745BFEAFC49904B496089");
    }

    public void testCBC() throws CipherException {
        // cbc is the mode when none is named
        check("(#1)", "aes", KEY_38A, "000102030405060708090A0B0C0D0E0F", PLAIN_38A,
                "7649ABAC8119B246CEE98E9B12E9197D5086CB9B507219EE95DB113A917678B2");
    }

    public void testCTR() throws CipherException {
        // The upper-case name expects transformation names to match regardless of case.
        check("(#1)", "AES-CTR", KEY_38A, "F0F1F2F3F4F5F6F7F8F9FAFBFCFDFEFF", PLAIN_38A,
                "874D6191B620E3261BEF6864990DB6CE9806F66B7970FDFF8617187BB9FFFDFF");
    }

    public void testChainingCarriesOn() throws CipherException {
        Cipher c = Cipher.getInstance("aes-cbc");
        c.init(Hex.bytes(KEY_38A), Hex.bytes("000102030405060708090A0B0C0D0E0F"));
        // Encrypting block one alone leaves its ciphertext as the chain value, so block two must
        // come out as the second half of the testCBC answer.
        c.encrypt(Hex.bytes(PLAIN_38A.substring(0, 32)));
        assertEquals("(#1)", "5086CB9B507219EE95DB113A917678B2",
                Hex.hex(c.encrypt(Hex.bytes(PLAIN_38A.substring(32)))));
    }

    public void testBadInit() {
        // An unknown name is expected to give null, not an exception.
        assertNull("(#1)", Cipher.getInstance("rot13"));
        try {
            // An 8-byte IV is shorter than the 16-byte AES block, so init must throw.
            Cipher.getInstance("aes").init(new byte[16], new byte[8]);
            fail("(#2)");
        } catch (CipherException e) {
        }
    }
}
