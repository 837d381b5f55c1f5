/*
 * Exercises a DSA key through JUnit: the first test to run generates a 1024-bit key pair once and
 * keeps it in a static field, and the sign tests then sign four bytes and verify the result with
 * the same key. The class is its own generator listener, so receiveDSAEvent prints progress while
 * generation runs. testDecode stores a key built from fixed hex values in that same static field,
 * so tests that run after it sign with the decoded key instead of the generated one.
 */
package tests.danger.crypto.DSAKey;

import danger.crypto.BigInteger;
import danger.crypto.DSAKey;
import danger.crypto.DSAKeyException;

import junit.framework.TestCase;

public class TEST extends TestCase implements DSAKey.GeneratorListener {

    
    /**
     * Prints one label per change of stage, and a repeat of the last stage prints only " ..." and
     * returns. For events 1, 1, 2 it prints the Q label, then " ...", then the P label. Codes
     * outside 1 to 4 print nothing but are still recorded as the last event.
     */
    public void receiveDSAEvent(int error) {

        if (error == mLastEvent) {
            System.err.println(" ...");
            return;
        }

        switch (error) {
            case 1:
                System.err.println("DSA KEY: generating Q ...");
                break;
            case 2:
                System.err.println("DSA KEY: generating P ...");
                break;
            case 3:
                System.err.println("DSA KEY: generating G ...");
                break;
            case 4:
                System.err.println("DSA KEY: generating X ...");
                break;
        }

        mLastEvent = error;
    }
    
    /**
     * JUnit makes a new instance for every test method, so the null check on the static field
     * keeps the slow 1024-bit generation to one run per class load. A DSAKeyException thrown here
     * fails the test that triggered it.
     */
    public void setUp() throws Exception {
        // GENERATE KEY
        if (sKey == null) {
            generateKey();
        }
    }

    private void generateKey() throws DSAKeyException {
        long start, end;

        start = System.currentTimeMillis();
        sKey = DSAKey.generateKeyPair(1024, this);
        end = System.currentTimeMillis();
        System.err.println("finished DSA key: " + (end - start) +
                           " msec");
    }

    public void testGenerate() throws Exception {
        byte[] buf = new byte[] {52,32,119,1};
        byte[] sig = sKey.sign(buf, 0, buf.length);
        assertTrue(sig != null);
        // The length must be exactly 40 bytes whatever the message, so a shorter or padded
        // encoding fails here before verify runs.
        assertEquals (40, sig.length);
        assertTrue(sKey.verify(buf, 0, buf.length, sig, 0, sig.length));
    }

    public void testDecode() {

        String PTEXT = "E781A603677D1CEBFEDC2601046ED97C16029DC216DAD59EE83AB3A7E0C2" +
                "3FE82E361B56D8C0CBAA65FE1D042825B1DAB7F521EB7236C4F15AB9E203D" +
                "23A1DE0E3EB95F51720E483A83CB6F0A768D07C5E9FD4521BB31EE1AC3088" +
                "A9471071C3D2C5EB4F04A99723D44DF2B64B685B907939C8EB904A33DF11B" +
                "B0BEAE922362F";
        String QTEXT = "F0CF85279AC1A248DBB98AA8E7DEE4F3C14A6C87";
        String GTEXT = "9317C5798F0FDB06690E35F4322999979C24A054032F6E5C3F3181B81E0E9C1F" +
                "0DA1493FCA3007208A444A1C3C57E2F3A2E30AE424C9428E7E360C37A88" +
                "721FD68119" + "8C1F2E2406AD52B17323402B5ED52A3A1C132F04F216E5288C" +
                "4E68C27D9662C380181CAF81FC968EC1A1BDC918361238383A4D74F97143" +
                "C65A99A3C63EC";
        String XTEXT = "623D40F49C87DA53F571EA9FED6B6786CAF90180";

        String YTEXT = "46647B0823E3A1DC404AF45B232CDA56966827F67AC7B740BA657ECACAD5" +
                "D41558774958BA49A78CED64281580A6AA47D6F7BD5C341837CCE0C4CE1B" +
                "D7A2F6D64A685909D9B57AD8DC6678FE2B7D91483207BF8DC1A7080655DA" +
                "F1C3032FB43FEBDA34779E14D17FCD797E50C6E611E8E30996B91007BA22" +
                "5BF3FFD66C234201";

        // Each value is parsed in base 16 and then set. The asserts check only that every getter
        // returns non-null, not that the values form a matching pair.
        sKey = new DSAKey();

        sKey.setP(new BigInteger(PTEXT,16));
        sKey.setQ(new BigInteger(QTEXT,16));
        sKey.setG(new BigInteger(GTEXT,16));
        sKey.setX(new BigInteger(XTEXT,16));
        sKey.setY(new BigInteger(YTEXT,16));
        assertTrue("(#1)", sKey.getP() != null);
        assertTrue("(#2)", sKey.getQ() != null);
        assertTrue("(#3)", sKey.getG() != null);
        assertTrue("(#4)", sKey.getX() != null);
        assertTrue("(#5)", sKey.getY() != null);
    }

    public void testSign() throws DSAKeyException {

        byte[] buf = new byte[4];
        buf[0] = 52;
        buf[1] = 32;
        buf[2] = 119;
        buf[3] = 1;

        byte[] sig = sKey.sign(buf, 0, buf.length);

        assertTrue("(#1)", sig != null);
        assertEquals("(#2)", 40, sig.length);
        assertTrue("(#3)", sKey.verify(buf, 0, buf.length, sig, 0, sig.length));
    }

    private static DSAKey sKey = null;

    private int mLastEvent = -1;

}
