/*
 * Round-trip tests for phone-number and record encoding. testOne packs strings into a 10-byte BCD
 * buffer with GSMADNRecord.encodePhoneNumber and reads them back with
 * GSMStrings.EFPhoneNumberToString, passing the TOA byte separately. testTwo parses whole 30-byte
 * records with the GSMADNRecord constructor, checks each parsed field, then re-encodes the record
 * with getAsEFRecord and compares the result byte for byte. Each record built here has a 16-byte
 * alpha tag padded with 0xFF, then a length byte counting the TOA byte plus the BCD bytes, the TOA
 * byte, 10 BCD bytes, and finally CCP and Ext1.
 */
package danger.system.phone;

import junit.framework.TestCase;

final public class
TEST_GSMADNRecord
    extends TestCase
{
    protected final void
    setUp()
        throws Exception
    {
    }

    protected final void
    tearDown()
        throws Exception
    {
    }

    /**
     * Returns true only when both arrays have the same length and every byte matches. Lengths are
     * checked first so the loop never indexes past the shorter array; a null argument throws
     * NullPointerException on .length.
     */
    private static final boolean
    compareByteArray(
        byte []a,
        byte []b
    )
    {
        if (a.length != b.length)
            return false;

        for (int i = 0; i < a.length; i++)
        {
            if (a[i] != b[i])
                return false;
        }

        return true;
    }
    public static final void
    testOne()
        throws Exception
    {
        // Ten bytes hold 20 BCD digits at two per byte, which is why 20 digits fit below and 21 do
        // not.
        byte [] efrecord = new byte[10];
        String test_number;

        //
        // Test first byte encoding
        //
        test_number = "+16502895000";
        GSMADNRecord.encodePhoneNumber(efrecord, 0, efrecord.length,
            test_number);
        
        // With TOA 0x91 the expected decoded string keeps its leading '+', while the 0x81 cases
        // below expect none.
        assertTrue(GSMStrings.EFPhoneNumberToString(efrecord, 0,
            efrecord.length, (byte) 0x91).equals(test_number));

        test_number = "16502895000";
        GSMADNRecord.encodePhoneNumber(efrecord, 0, efrecord.length,
            test_number);
        
        assertTrue(GSMStrings.EFPhoneNumberToString(efrecord, 0,
            efrecord.length, (byte) 0x81).equals(test_number));

        test_number = "6502895000";
        GSMADNRecord.encodePhoneNumber(efrecord, 0, efrecord.length,
            test_number);
        
        assertTrue(GSMStrings.EFPhoneNumberToString(efrecord, 0,
            efrecord.length, (byte) 0x81).equals(test_number));


        //
        // Test max length, 20 digits fit, 21 must be rejected
        //
        test_number = "01234567890123456789";
        GSMADNRecord.encodePhoneNumber(efrecord, 0, efrecord.length,
            test_number);
        
        assertTrue(GSMStrings.EFPhoneNumberToString(efrecord, 0,
            efrecord.length, (byte) 0x81).equals(test_number));


        test_number = "012345678901234567891";
        try
        {
            // 21 digits need 11 bytes, one more than the buffer holds. Any Exception counts as
            // success; fail() raises AssertionFailedError, an Error, so the catch does not swallow
            // it.
            GSMADNRecord.encodePhoneNumber(efrecord, 0, efrecord.length,
                test_number);
            fail("should have thrown exception");
        }
        catch (Exception ex)
        {
        }

        //
        // Test the special characters
        //
        test_number = "0123456789,1234*#";
        // efrecord is reused without clearing: these 17 characters fill 9 bytes plus a filler
        // nibble. A full 10-byte decode only matches if the encoder overwrites the tenth byte left
        // from the 20-digit number above.
        GSMADNRecord.encodePhoneNumber(efrecord, 0, efrecord.length,
            test_number);
        
        assertTrue(GSMStrings.EFPhoneNumberToString(efrecord, 0,
            efrecord.length, (byte) 0x81).equals(test_number));

        //
        // Test empty number
        //
        test_number = "";
        GSMADNRecord.encodePhoneNumber(efrecord, 0, efrecord.length,
            test_number);
        
        // An empty number is expected to decode back to an empty string even with TOA 0x91, so no
        // '+' is added when there are no digits.
        assertTrue(GSMStrings.EFPhoneNumberToString(efrecord, 0,
            efrecord.length, (byte) 0x91).equals(test_number));
    }

    public final void
    testTwo()
        throws Exception
    {
        GSMADNRecord adnrecord;
        // Decoded low nibble first, 0x71,0x02,0x12,0x17,0x01,0xF1 give 1 7, 2 0, 2 1, 7 1, 1 0,
        // then 1 and a filler nibble, i.e. 17202171101. The length byte 7 counts the TOA byte plus
        // these 6 BCD bytes.
        byte [] efrecord0 = {
            0x4C, 0x69, 0x6E, 0x65, 0x20, 0x31, /* Line 1 */
             -1,  -1,  -1,  -1,  -1,  -1,
             -1,  -1,  -1,  -1,

             0x7, /* Length of dialing number */
             (byte) 0x91,

             /* BCD dialing number, two digits per byte, low nibble first. */
             0x71, 0x02, 0x12, 0x17,
             0x01, (byte) 0xF1, /* Odd digit count, padded with F */

             -1, -1, -1, -1, /* Unused dialing number bytes */

             (byte) 0xFF, /* Unknown CCP */
             (byte) 0xFF  /* Unknown Ext1 field */
        };

        adnrecord = new GSMADNRecord(efrecord0);

        assertTrue(adnrecord.mAlphaTag.equals("Line 1"));

        boolean passed = false;
        if (adnrecord.mTOA == (byte) 0x91)
            passed = true;

        assertTrue(passed);

        assertTrue(adnrecord.mDialingNumber.equals("+17202171101"));

        passed = false;
        if (adnrecord.mCCP == (byte) 0xFF)
            passed = true;

        assertTrue(passed);

        passed = false;
        if (adnrecord.mExt1 == (byte) 0xFF)
            passed = true;

        assertTrue(passed);
        
        // mTOA is cleared, yet the comparison below expects 0x91 in the encoded record, so
        // getAsEFRecord must not write mTOA as it now stands.
        adnrecord.mTOA = 0;

        byte []tmp;

        tmp = adnrecord.getAsEFRecord();
        assertTrue(compareByteArray(tmp, efrecord0));

        // Here 0x21, 0x43 decode to 1 2 3 4, and the length byte 3 counts TOA plus 2 BCD bytes;
        // the other eight number bytes stay 0xFF.
        byte [] efrecord1 = {
            0x46, 0x6F, 0x6F, /* Foo */
             -1,  -1,  -1,  -1,  -1,  -1,
             -1,  -1,  -1,  -1,  -1,  -1,
             -1,

             0x3, /* Length of dialing number */
             (byte) 0x81,

             /* BCD dialing number, two digits per byte, low nibble first. */
             0x21, 0x43,
             -1, -1, -1, -1, -1, -1, -1, -1, /* Unused bytes here are 0xFF. */

             (byte) 0xFF, /* Unknown CCP */
             (byte) 0xFF  /* Unknown Ext1 field */
        };

        adnrecord = new GSMADNRecord(efrecord1);

        assertTrue(adnrecord.mAlphaTag.equals("Foo"));

        passed = false;
        if (adnrecord.mTOA == (byte) 0x81)
            passed = true;

        assertTrue(passed);

        assertTrue(adnrecord.mDialingNumber.equals("1234"));

        passed = false;
        if (adnrecord.mCCP == (byte) 0xFF)
            passed = true;

        assertTrue(passed);

        passed = false;
        if (adnrecord.mExt1 == (byte) 0xFF)
            passed = true;

        assertTrue(passed);
        
        // Set to 0x91 while the record holds 0x81; the encoded output must still match efrecord1,
        // so mTOA again does not decide the TOA byte.
        adnrecord.mTOA = (byte) 0x91;

        tmp = adnrecord.getAsEFRecord();
        assertTrue(compareByteArray(tmp, efrecord1));


        //
        // Test with max length dialing number
        //
        byte [] efrecord2 = {
            0x45, 0x6e, 0x74, 0x72, 0x79, /* Entry */
             -1,  -1,  -1,  -1,  -1,  -1,
             -1,  -1,  -1,  -1,  -1,

             0x0B, /* Length of dialing number, TOA byte plus 10 BCD bytes
                      for the 20 digit number. */
             (byte) 0x81,

             /* Dialing number. */
             0x10, 0x32, 0x54, 0x76, (byte) 0x98, 0x10,
             0x32, 0x54, 0x76, (byte) 0x98,

             (byte) 0xFF, /* Unknown CCP */
             (byte) 0xFF  /* Unknown Ext1 field */
        };

        // Length byte 0x0B is 11, the TOA byte plus all 10 BCD bytes, so no 0xFF filler remains
        // and the decoded number is the full 20 digits.
        adnrecord = new GSMADNRecord(efrecord2);

        assertTrue(adnrecord.mAlphaTag.equals("Entry"));

        passed = false;
        if (adnrecord.mTOA == (byte) 0x81)
            passed = true;

        assertTrue(passed);

        assertTrue(adnrecord.mDialingNumber.equals("01234567890123456789"));

        passed = false;
        if (adnrecord.mCCP == (byte) 0xFF)
            passed = true;

        assertTrue(passed);

        passed = false;
        if (adnrecord.mExt1 == (byte) 0xFF)
            passed = true;

        assertTrue(passed);
        

        tmp = adnrecord.getAsEFRecord();
        assertTrue(compareByteArray(tmp, efrecord2));


        //
        // Test that bad record length throws exception
        //

        adnrecord.mAlphaTag = "This totally long alpha tag will certainly " +
        "exceed the SIM's meagre storage";

        try
        {
            // The tag is far longer than the 16-byte alpha area of these records, so getAsEFRecord
            // is expected to throw.
            tmp = adnrecord.getAsEFRecord();
            fail("should have thrown an exception");
        }
        catch (Exception e)
        {
        }


        //
        // Sample array from real SIM
        //
        String sample3String = "1027ABF880000151100007919137156742F5FFFFFFFFFFFF";
        // The whole hex string is converted, from index 0 to its length.
        byte [] sample3 = GSMStrings.hexStringToByteArray(sample3String, 0, sample3String.length());

        adnrecord = new GSMADNRecord(sample3);

        // This case only prints the decoded alpha tag and number to stderr; nothing is asserted.
        System.err.println("alpha tag: " + adnrecord.mAlphaTag);
        System.err.println("dialing number tag: " + adnrecord.mDialingNumber);
        
    }
};
