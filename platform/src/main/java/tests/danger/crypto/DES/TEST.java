/*
 * Checks the DES cipher in ECB and CBC modes against fixed answers in both directions. Each
 * assertion gets a Cipher from the cipher helper, which parses the shared key and an optional IV
 * from hex. The test then compares the cipher's output as hex text.
 */
package tests.danger.crypto.DES;

import danger.crypto.Cipher;
import danger.crypto.CipherException;
import tests.danger.crypto.Common.Hex;

import junit.framework.TestCase;

/**
 * Known answers of FIPS 81 (appendix B, "Now is the time for all ").
 */
public class TEST extends TestCase {

    static final String PLAIN = "4E6F77206973207468652074696D6520666F7220616C6C20";
    static final String KEY = "0123456789ABCDEF";
    static final String IV = "1234567890ABCDEF";

    private static Cipher cipher(String transformation, String iv) throws CipherException {
        Cipher c = Cipher.getInstance(transformation);
        // A null iv is passed to init as null, which is how the ECB test runs without an IV. Each
        // call makes a fresh Cipher, so encryption and decryption never share one instance.
        c.init(Hex.bytes(KEY), iv == null ? null : Hex.bytes(iv));
        return c;
    }

    public void testECB() throws CipherException {
        String cipher = "3FA40E8A984D48156A271787AB8883F9893D51EC4B563B53";
        assertEquals("(#1)", cipher, Hex.hex(
                cipher("des-ecb", null).encrypt(Hex.bytes(PLAIN))));
        assertEquals("(#2)", PLAIN, Hex.hex(
                cipher("des-ecb", null).decrypt(Hex.bytes(cipher))));
    }

    public void testCBC() throws CipherException {
        // The same 24-byte plaintext gives a different ciphertext here than under ECB, because CBC
        // feeds the IV into every block.
        String cipher = "E5C7CDDE872BF27C43E934008C389C0F683788499A7C05F6";
        assertEquals("(#1)", cipher, Hex.hex(
                cipher("des-cbc", IV).encrypt(Hex.bytes(PLAIN))));
        assertEquals("(#2)", PLAIN, Hex.hex(
                cipher("des-cbc", IV).decrypt(Hex.bytes(cipher))));
    }
}
