/*
 * Tests a DSA key through generation, signing and verification, and through loading fixed key
 * values from hex strings. A static key is shared across test methods, so whichever test runs last
 * before testSign decides which key it signs with. The test also acts as the generator listener
 * and prints one status line each time generation enters a new phase.
 */
package tests.danger.crypto.DSAKey;

import danger.crypto.BigInteger;
import danger.crypto.DSAKey;
import danger.crypto.DSAKeyException;

import junit.framework.TestCase;

public class TEST extends TestCase implements DSAKey.GeneratorListener{

	/**
	 * Starts at -1 so the first event is never mistaken for a repeat.
	 */
	private int mLastEvent = -1;
	/**
	 * Static because JUnit 3 makes a new instance for each test method, so an instance field would
	 * not carry the key from one test to the next.
	 */
	private static DSAKey sKey = null;
	
	/**
	 * For events 1, 1, 2, this prints the Q line, then " ...", then the P line.
	 */
	public void receiveDSAEvent(int event) {
		// only display a status when different from the last
		if (event == mLastEvent) {
			System.err.println(" ...");
			return;
		}
		// display the right message
		switch (event) {
			case 1 :
				System.err.println("DSA KEY: generating Q ...");
			break;
			case 2 :
				System.err.println("DSA KEY: generating P ...");
			break;
			case 3 :
				System.err.println("DSA KEY: generating G ...");
			break;
			case 4 :
				System.err.println("DSA KEY: generating X ...");
			break;
			default :
			break;
		}
		// Codes outside 1 to 4 print nothing, but they are still recorded, so a repeat of one of
		// them prints " ...".
		mLastEvent = event;
	}
	
	
	private void generateKey() throws DSAKeyException {
		long start = System.currentTimeMillis();
		
		// Passing this routes progress events to receiveDSAEvent while the key is built.
		sKey = DSAKey.generateKeyPair(1024, this);
		
		long end = System.currentTimeMillis();
		System.err.println("finished DSA key: " + (end - start) + " msec");
	}

	
	public void testGenerate() throws Exception {
		generateKey();
		
		byte [] plainText = { 0x34, 0x20, 0x77, 0x01 };
		byte [] signature = sKey.sign(plainText, 0, 4);
		assertTrue(signature != null);
		// The signature must be exactly 40 bytes, as it is in testSign.
		assertEquals(40, signature.length);
		assertTrue(sKey.verify(plainText, 0, 4, signature, 0, signature.length));
	}
	
	public void testDecode () {
		String pString = "E781A603677D1CEBFEDC2601046ED97C16029DC216DAD59EE83AB3A7E0C23FE82E361B56D8C0CBAA65FE1D042825B1DAB7F521EB7236C4F15AB9E203D23A1DE0E3EB95F51720E483A83CB6F0A768D07C5E9FD4521BB31EE1AC3088A9471071C3D2C5EB4F04A99723D44DF2B64B685B907939C8EB904A33DF11BB0BEAE922362F";
		String qString = "F0CF85279AC1A248DBB98AA8E7DEE4F3C14A6C87";
		String gString = "9317C5798F0FDB06690E35F4322999979C24A054032F6E5C3F3181B81E0E9C1F0DA1493FCA3007208A444A1C3C57E2F3A2E30AE424C9428E7E360C37A88721FD681198C1F2E2406AD52B17323402B5ED52A3A1C132F04F216E5288C4E68C27D9662C380181CAF81FC968EC1A1BDC918361238383A4D74F97143C65A99A3C63EC";
		String xString = "623D40F49C87DA53F571EA9FED6B6786CAF90180";
		String yString = "46647B0823E3A1DC404AF45B232CDA56966827F67AC7B740BA657ECACAD5D41558774958BA49A78CED64281580A6AA47D6F7BD5C341837CCE0C4CE1BD7A2F6D64A685909D9B57AD8DC6678FE2B7D91483207BF8DC1A7080655DAF1C3032FB43FEBDA34779E14D17FCD797E50C6E611E8E30996B91007BA225BF3FFD66C234201";

		sKey = new DSAKey();
		
		// Radix 16 parses each string as hexadecimal; this test only checks that the getters
		// return non-null and never signs.
		sKey.setP(new BigInteger(pString, 16));
		sKey.setQ(new BigInteger(qString, 16));
		sKey.setG(new BigInteger(gString, 16));
		sKey.setX(new BigInteger(xString, 16));
		sKey.setY(new BigInteger(yString, 16));

		assertTrue("(#1)", sKey.getP() != null);
		assertTrue("(#2)", sKey.getQ() != null);
		assertTrue("(#3)", sKey.getG() != null);
		assertTrue("(#4)", sKey.getX() != null);
		assertTrue("(#5)", sKey.getY() != null);
	}
	
	/**
	 * Uses the key set by testGenerate or testDecode, or makes one here if none is set yet.
	 */
	public void testSign() throws DSAKeyException {
		byte [] plainText = null;
		plainText = new byte[4];
		plainText[0] = 0x34;
		plainText[1] = 0x20;
		plainText[2] = 0x77;
		plainText[3] = 0x01;
		if (sKey == null) {
			generateKey();
		}
		
		byte [] signature = sKey.sign(plainText, 0, 4);
		
		assertTrue("(#1)", signature != null);
		assertEquals("(#2)", 40, signature.length);
		assertTrue("(#3)", sKey.verify(plainText, 0, 4, signature, 0, signature.length));
	}
}
