package tests.danger.crypto.DES3;

import danger.crypto.Cipher;
import danger.crypto.CipherException;
import tests.danger.crypto.Common.Hex;

import junit.framework.TestCase;

/**
 * Known answers of NIST SP 800-67 (example of appendix B) and FIPS 81.
 */
public class TEST extends TestCase {

    private static String encrypt(String key, String plain) throws CipherException {
        Cipher c = Cipher.getInstance("des3-ecb");
        c.init(Hex.bytes(key), null);
        return Hex.hex(c.encrypt(Hex.bytes(plain)));
    }

    public void testThreeKeys() throws CipherException {
        // "The quick brown fox jump"
        String plain = "54686520717566636B2062726F776E20666F78206A756D70";
        String key = "0123456789ABCDEF23456789ABCDEF01456789ABCDEF0123";
        String cipher = "A826FD8CE53B855FCCE21C8112256FE668D5C05DD9B6B900";
        assertEquals("(#1)", cipher, encrypt(key, plain));

        Cipher c = Cipher.getInstance("des3-ecb");
        c.init(Hex.bytes(key), null);
        assertEquals("(#2)", plain, Hex.hex(c.decrypt(Hex.bytes(cipher))));
    }

    public void testTwoKeys() throws CipherException {
        // A 16-byte key is K1 K2 with K3 = K1; with K2 = K1 too it is single DES (FIPS 81 answer).
        assertEquals("(#1)", "3FA40E8A984D4815", encrypt("0123456789ABCDEF0123456789ABCDEF", "4E6F772069732074"));
    }
}
