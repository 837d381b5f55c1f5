/*
 * Builds a DSA key from fixed hexadecimal parameters and checks that each component is stored,
 * then signs a four-byte buffer and verifies that signature with the same key. Both tests share
 * one static key. testSign reuses the key that testDecode built, and it calls testDecode itself
 * when the key is still null, so the tests pass in either order.
 */
package tests.danger.crypto.DSAKey;

import danger.crypto.BigInteger;
import danger.crypto.DSAKey;
import danger.crypto.DSAKeyException;

import junit.framework.TestCase;

public class TEST extends TestCase 
{
   public void testDecode()
   {
      String xStr = "623D40F49C87DA53F571EA9FED6B6786CAF90180";
      String pStr = "E781A603677D1CEBFEDC2601046ED97C16029DC216DAD59EE83AB3A7E0C23FE82E36" +
      "1B56D8C0CBAA65FE1D042825B1DAB7F521EB7236C4F15AB9E203D23A1DE0E3EB95" +
      "F51720E483A83CB6F0A768D07C5E9FD4521BB31EE1AC3088A9471071C3D2C5EB4F" +
      "04A99723D44DF2B64B685B907939C8EB904A33DF11BB0BEAE922362F";
      String qStr = "F0CF85279AC1A248DBB98AA8E7DEE4F3C14A6C87";
      String gStr = "9317C5798F0FDB06690E35F4322999979C24A054032F6E5C3F3181B81E0E9C1F0DA" +
      "1493FCA3007208A444A1C3C57E2F3A2E30AE424C9428E7E360C37A88721FD6811" +
      "98C1F2E2406AD52B17323402B5ED52A3A1C132F04F216E5288C4E68C27D9662C3" +
      "80181CAF81FC968EC1A1BDC918361238383A4D74F97143C65A99A3C63EC";
      String yStr = "46647B0823E3A1DC404AF45B232CDA56966827F67AC7B740BA657ECACAD5D41558774" +
      "958BA49A78CED64281580A6AA47D6F7BD5C341837CCE0C4CE1BD7A2F6D64A6859" +
      "09D9B57AD8DC6678FE2B7D91483207BF8DC1A7080655DAF1C3032FB43FEBDA347" +
      "79E14D17FCD797E50C6E611E8E30996B91007BA225BF3FFD66C234201";
      // Assigning the static field, not a local, is what lets testSign reuse this key.
      sKey = new DSAKey();
      sKey.setP(new BigInteger(pStr,16));
      sKey.setQ(new BigInteger(qStr,16));
      sKey.setG(new BigInteger(gStr,16));
      sKey.setX(new BigInteger(xStr,16));
      sKey.setY(new BigInteger(yStr,16));
      // Each check proves only that the getter returns a non-null value, not that it equals the
      // parsed input.
      boolean pSet = false;
      if (sKey.getP() != null)
         pSet = true;
      assertTrue("(#1)", pSet);
      boolean qSet = false;
      if (sKey.getQ() != null)
         qSet = true;
      assertTrue("(#2)", qSet);
      boolean gSet = false;
      if (sKey.getG() != null)
         gSet = true;
     assertTrue("(#3)", gSet);
      boolean xSet = false;
      if (sKey.getX() != null)
         xSet = true;
      assertTrue("(#4)", xSet);
      boolean ySet = false;
      if (sKey.getY() != null)
         ySet = true;
      assertTrue("(#5)", ySet);
   }
             
   /**
    * Uses the static key built in testDecode, and builds it here if testDecode has not run yet.
    */
   public void testSign() throws DSAKeyException
   {
      byte[] data    = new byte[4];
      byte[] out     = null;
      data[0] = (byte)52;
      data[1] = (byte)32;
      data[2] = (byte)119;
      data[3] = (byte)1;
      if (sKey == null)
         testDecode();
      // Signs the whole buffer, from offset 0 for data.length (4) bytes.
      out = sKey.sign(data, 0, data.length);
      boolean signed = false;
      if (out != null)
      {
         signed = true;
      }
      assertTrue("(#1)", signed);
      // The expected 40 bytes is twice the 20-byte size of q, whose hex string has 40 digits.
      assertEquals("(#2)", 40, out.length);
      // The same key holds both x and y, so it can sign and then verify its own output.
      assertTrue("(#3)", sKey.verify(data, 0, data.length, out, 0, out.length));
   }

   /**
    * This is static because JUnit creates a new TEST instance for each test method, and an
    * instance field would not carry the key from testDecode to testSign.
    */
   private static DSAKey sKey = null;
}
