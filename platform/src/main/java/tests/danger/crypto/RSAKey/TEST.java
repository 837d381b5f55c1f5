/*
 * Tests an RSA key built from fixed hex values for the modulus and the public and private
 * exponents. setUp decodes the key on first need, and each test signs or encrypts with it and then
 * checks the result with the same key. The class also listens for generator events and prints a
 * label for each change of stage.
 */
package tests.danger.crypto.RSAKey;

import danger.crypto.BigInteger;
import danger.crypto.RSAKey;
import danger.crypto.RSAKeyException;
import danger.crypto.SHA;
import danger.util.ByteArray;

import junit.framework.TestCase;

public class TEST extends TestCase implements RSAKey.GeneratorListener {

    /**
     * The sign, verify, encrypt and decrypt tests read this field but never assign it; setUp
     * fills it from testDecode when a test runs before that one.
     */
    private static RSAKey sKey = null;

    private void generateKey() {
        sKey = RSAKey.generateKeyPair(1024, this);
    }

    protected void setUp() {
        if (sKey == null) {
            testDecode();
        }
    }

    /**
     * A repeat of the last event prints only " ...". Codes 1 to 5 map to P, Q, N, E and D, and any
     * other code prints nothing but is still recorded.
     */
    public void receiveRSAEvent(int error) {

        if (error == mLastEvent) {
            System.err.println(" ...");
            return;
        }

        switch (error) {
            case 1:
                System.err.println("RSA KEY: generating P ...");
                break;
            case 2:
                System.err.println("RSA KEY: generating Q ...");
                break;
            case 3:
                System.err.println("RSA KEY: computing N ...");
                break;
            case 4:
                System.err.println("RSA KEY: generating E ...");
                break;
            case 5:
                System.err.println("RSA KEY: computing D ...");
                break;
        }

        mLastEvent = error;
    }

    public void testDecode() {

        String NTEXT = "8C25E52FFA18904CC571CF4D65D25A8736F5333ADB14D5152144BDA97E0A1" +
                "08AAF50D99E112E67CD4D3DB703324ADCD2082372D8A2F20581E9350982E" +
                "1EE29D7220A0E7A2E5F2FBD45514FF30DA211AFF5530935E834FD89561925" +
                "B71376C7E9FF78478F5C83AF673E8EFFD2F0635AEE4477C9A73330A28F1BE" +
                "59423FAA10753";
        // The public exponent is parsed in base 16, so "25" gives 37.
        String ETEXT = "25";
        String DTEXT =  "2D7412FACDA71A0B0F9A886C2105F3D8D38DCB6D08C87C758E3FCEC" +
                "F2FCBE9B07035E5B6B976D58EB14472B4EDB76A3647D4253F5771168AFF8" +
                "6D2A6FD2AA5C8BCAAF02A5933EAFF40334FD1F591DBB5CAC8A266E24EE6C" +
                "80EE28DB8AD8F72F3A99A869B525DD59C619E684E2605CF36B687AD85FAA" +
                "9360FE8E3680F371F650D";

        sKey = new RSAKey();
        sKey.setN(new BigInteger(NTEXT,16));
        sKey.setE(new BigInteger(ETEXT,16));
        sKey.setD(new BigInteger(DTEXT,16));
        assertTrue("(#1)", sKey.getN() != null);
        assertTrue("(#2)", sKey.getE() != null);
        assertTrue("(#3)", sKey.getD() != null);
    }

    public void testSignNegative() {

        byte[] sig = null;
        // The message is the digest of a fresh SHA object with nothing fed to it, so the input is
        // the same bytes on every run.
        byte[] buf = new SHA().digest();

        // The exception is swallowed so that a failed sign leaves sig null and fails assertion #1
        // with a message, instead of ending the test with an error.
        try {
            sig = sKey.sign(buf, 0, buf.length);
        } catch (RSAKeyException e) {
        }
        assertTrue("(#1)", sig != null);

        // This is the expected signature for that digest under the decoded key. An exact byte
        // match depends on signing giving the same output for a fixed key and input.
        byte[] TEST_SIG = new byte[] {
            52, 100, 5, 87, 96, -109, -36, 65, 18, 96, -38, 58, -101, -48,
            -87, 48, -25, -102, 72, 93, 108, 5, 50, 67, 4, -45, -24, -79, 35,
            -4, 8, -67, 90, -87, 114, -78, -30, 5, -55, -68, -15, 56, -78,
            -7, -10, 96, -36, -20, 95, -96, 72, 119, 90, 64, -34, -29, 43,
            -81, 92, 108, 3, 11, -39, -31, -41, 83, -7, 74, -62, -24, -56,
            37, -70, -96, -76, -107, -72, -73, -103, 6, -64, -15, 120, -56,
            88, -74, 14, -33, 65, -56, -69, 111, -77, -62, 82, -59, -54, -109,
            84, 8, -82, 54, -110, -53, 50, 99, 32, 112, 24, 31, -60, -2, 70,
            -107, -44, 55, 99, -26, 4, -12, -92, 119, 127, 22, -61, 117, 50,
            33
        };

        assertTrue("(#2)", sig.length == TEST_SIG.length && 
                ByteArray.startsWith(sig, 0, sig.length, TEST_SIG));

        try {
            // This verify form takes the whole signature array, unlike the six-argument form in
            // testSignPositive. An exception here is turned into failure #4.
            assertTrue("(#3)", sKey.verify(buf, 0, buf.length, sig));
        } catch (RSAKeyException e) {
            assertTrue("(#4)", false);
        }
    }

    public void testSignPositive() {

        byte[] buf = new byte[4];
        byte[] sig = null;

        buf[0] = 52;
        buf[1] = 32;
        buf[2] = 119;
        buf[3] = 1;

        try {
            sig = sKey.sign(buf, 0, buf.length);
        } catch (RSAKeyException e) {
        }

        assertTrue("(#1)", sig != null);

        try {
            assertTrue("(#2)", sKey.verify(buf, 0, buf.length, sig,0, sig.length));
        } catch (RSAKeyException e) {
            assertTrue("(#3)", false);
        }
    }

    public void testEncrypt() {

        // getBytes uses the platform default charset, which does not matter here because only the
        // bytes before and after the round trip are compared.
        byte[] buf = new String("and Tigger too!").getBytes();
        byte[] cipher = null;
        byte[] plain = null;

        try {
            cipher = sKey.encrypt(buf, 0, buf.length);
        } catch (RSAKeyException e) {
        }

        assertTrue("(#1)", cipher != null);

        try {
            // Decryption uses the same key object that encrypted, and its result must equal the
            // original bytes exactly, as ByteArray.equals checks.
            plain = sKey.decrypt(cipher, 0, cipher.length);
        } catch (RSAKeyException e) {
        }

        assertTrue("(#2)", plain != null);
        assertTrue("(#3)", ByteArray.equals(buf, plain));
    }
    
    private int mLastEvent = -1;

}
