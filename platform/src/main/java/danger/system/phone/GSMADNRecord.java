/*
 * Converts one SIM phonebook record between its raw EF bytes and an alpha tag, a dialing number
 * and a few raw control bytes, and supplies a text filter that limits names by their encoded size.
 * A record is the alpha tag followed by a fixed 14-byte tail: BCD length, type of number, ten
 * bytes of BCD digits, then the CCP and EXT1 bytes. The byte constructor parses that layout, and
 * getAsEFRecord rebuilds it with encodePhoneNumber. Record sizes for the three supported EFs are
 * read from the SIM by initRecordSizeTable into a shared static table. getAsEFRecordForEF and
 * getMaxAlphaTagLength consult that table, so it must be filled before encoding by EF id.
 */
package danger.system.phone;

import danger.util.StringUtils;
import danger.util.TextInputFilter;

public final class GSMADNRecord
{

    /* Class methods */

    private static final int getRecordSizeForEF(int EFid)
    {
        int index, ret;

        index = -1;

        // Maps an EF id to its slot in sEFRecordSize; any other id leaves index at -1 and yields
        // 0, which getAsEFRecord rejects as an unknown size.
        switch (EFid)
        {
            case 28474:
                index = kSourceEF_ADN;
                break;

            case 28475:
                index = kSourceEF_FDN;
                break;

            case 28489:
                index = kSourceEF_SDN;
                break;
        }

        ret = 0;

        if (index != -1)
            ret = sEFRecordSize[index];

        return ret;
    }

    /**
     * Takes the length of record 1 as the size of every record in that EF; if the driver fails,
     * the slot keeps its prior value (0 at first), so later encoding for that EF throws.
     */
    private static final void initRecordSizeForEF(int EFid, int index)
    {
        byte[] record;

        try
        {
            record = SIMRecords.getInstance().readSIMEFRecord(EFid, 1);
            sEFRecordSize[index] = record.length;
        }
        catch (ATDriverError er)
        {
        }
    }

    /**
     * Each EF is probed on its own, so one failed read does not stop the others.
     */
    static final void initRecordSizeTable()
    {
        initRecordSizeForEF(28474, kSourceEF_ADN);
        initRecordSizeForEF(28475, kSourceEF_FDN);
        initRecordSizeForEF(28489, kSourceEF_SDN);
    }

    public static final int getMaxDialingNumberLength()
    {
        // Two BCD digits fit in each of the ten digit bytes: 2 * (12 - 2) = 20 digits.
        return 2 * (BCD_END_OFFSET - BCD_OFFSET);
    }

    public static final int getMaxAlphaTagLength(int EFid)
    {
        int len = getRecordSizeForEF(EFid);
        // The alpha tag gets whatever precedes the 14 mandatory bytes, e.g. a 28-byte record
        // leaves 14; an EF whose size is unknown gives 0 - 14 = -14.
        return len - MANDATORY_LENGTH;
    }

    public final boolean isEmpty()
    {
        boolean result = false;

        // Only the two strings are checked, as judged by StringUtils.isEmpty; the control bytes
        // play no part.
        if ((StringUtils.isEmpty(mAlphaTag) && (StringUtils.isEmpty(mDialingNumber))))
            result = true;

        return result;
    }

    public final void clear()
    {
        mDialingNumber = "";
        mAlphaTag = "";
        // -1 is the byte 0xFF; mCCP, mExt1 and mRecordSize keep their old values.
        mTOA = -1;
    }

    public final void copyFrom(GSMADNRecord toCopy)
    {
        mAlphaTag = toCopy.mAlphaTag;
        mDialingNumber = toCopy.mDialingNumber;
        mTOA = toCopy.mTOA;
        mCCP = toCopy.mCCP;
        mExt1 = toCopy.mExt1;
        // Copying the private size lets the copy be encoded with getAsEFRecord without a fresh EF
        // lookup.
        mRecordSize = toCopy.mRecordSize;
    }

    public final byte[] getAsEFRecordForEF(int EFid)
            throws Exception
    {
        // Overwrites this record's size, so later plain getAsEFRecord calls also use the size of
        // EFid.
        mRecordSize = getRecordSizeForEF(EFid);

        return getAsEFRecord();
    }

    /**
     * The size must be known from parsing, copying or getAsEFRecordForEF; encoding also rewrites
     * mTOA, mCCP and mExt1 on this object.
     */
    public final byte[] getAsEFRecord()
            throws Exception
    {
        byte[] ret;
        int alphaLen;
        int dnLen;

        if (mRecordSize == 0)
            throw new Exception("record size unknown");

        // E.g. a 28-byte record holds the alpha tag in bytes 0 to 13 and the tail from offset 14.
        alphaLen = mRecordSize - MANDATORY_LENGTH;

        ret = new byte[mRecordSize];

        // Encode the strings

        if (mRecordSize < (mAlphaTag.length() + MANDATORY_LENGTH))
            throw new Exception("encoding error");

        // Any ArrayIndexOutOfBoundsException from stringToEFString is reported as the same
        // encoding error as the character-count check before it.
        try
        {
            GSMStrings.stringToEFString(ret, 0, alphaLen, mAlphaTag);
        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
            throw new Exception("encoding error");
        }

        // If the dialing number starts with '+', encode it as international (0x91).
        // Otherwise, a previously international number becomes unknown/ISDN (0x81).
        if ((mDialingNumber.length() > 0) && (mDialingNumber.charAt(0) == '+'))
        {
            mTOA = -111;
        }
        else if (mTOA == -111)
        {
            mTOA = -127;
        }

        // Digits fill bytes alphaLen+2 up to but excluding alphaLen+12, since BCD_LEN_OFFSET is 0;
        // characters digitToBCD cannot map, such as a leading '+', are skipped, so "+1234" takes
        // two bytes.
        dnLen = encodePhoneNumber(ret,
                            alphaLen + BCD_OFFSET - BCD_LEN_OFFSET,
                            alphaLen + BCD_END_OFFSET,
                            mDialingNumber);

        // With no encodable digits, the TON and length bytes are set to 0xFF like the unused digit
        // bytes; otherwise the length counts the TON byte plus the digit bytes, e.g. 2 digit bytes
        // give 3.
        if (dnLen == 0)
        {
            ret[alphaLen + TON_OFFSET] = (byte)-1;
            ret[alphaLen + BCD_LEN_OFFSET] = (byte)-1;
        }
        else
        {
            ret[alphaLen + TON_OFFSET] = mTOA;
            ret[alphaLen + BCD_LEN_OFFSET] = (byte)(dnLen + 1);
        }

        // Capability/configuration and extension records are not supported
        mExt1 = -1;
        mCCP = -1;

        // Both bytes are written as 0xFF on every encode, whatever the record held when parsed.
        ret[alphaLen + CCP_OFFSET] = mCCP;
        ret[alphaLen + EXT1_OFFSET] = mExt1;

        return ret;
    }

    /**
     * Any character outside the listed set yields -1, which encodePhoneNumber skips.
     */
    private static final byte digitToBCD(char toEncode)
    {
        int     value = -1;

        if (toEncode >= '0' && toEncode <= '9')
            value = (toEncode - '0');
        else if (toEncode == '?')
            value = 13;
        else if (toEncode == ',')
            value = 12;
        else if (toEncode == '*')
            value = 10;
        else if (toEncode == '#')
            value = 11;

        return (byte)value;
    }

    // Returns the number of bytes used, start inclusive, end exclusive
    static final int encodePhoneNumber(byte[] array, int start, int end, String toEncode)
        throws Exception
    {
        int curArrayOffset;     // the current nibble position in array
        int lastArrayOffset;    // nibble position one past the end of the space to use in array
        byte curValue;          // value to be placed into the current nibble
        int encodeLength;       // length of the string to encode
        int encodeIndex;        // index as we iterate through string to encode

        // clear the relevent portion of the array

        for (int i = start; i < end; i++)
            array[i] = (byte)0xff;

        // Positions count nibbles, two per byte, with the low nibble filled first; because the
        // range was prefilled with 0xFF, unused nibbles read 0xF, so "123" from byte 5 gives 0x21
        // then 0xF3.
        curArrayOffset = start << 1;
        lastArrayOffset = end << 1;

        // Start encoding

        encodeLength = toEncode.length();
        encodeIndex = 0;

        // loop through the string to encode
        while (encodeIndex < encodeLength)
        {
            // translate the current character
            curValue = digitToBCD(toEncode.charAt(encodeIndex));

            // increment the current character counter
            encodeIndex++;

            // ignore anything we can't encode
            if (curValue < 0)
                continue;

            // Throws only when a mappable character arrives after every nibble is used; skipped
            // characters never count against the space.
            if (curArrayOffset == lastArrayOffset)
                throw new Exception("encoding error");

            if ((curArrayOffset & 1) == 0)
            {
                array[curArrayOffset >> 1] &= 0xf0;
                array[curArrayOffset >> 1] |= (curValue & 0x0f);
            }
            else
            {
                array[curArrayOffset >> 1] &= 0x0f;
                array[curArrayOffset >> 1] |= ((curValue & 0x0f) << 4);
            }

            // move on to the next nibble
            curArrayOffset++;
        }

        // Rounds a half-used byte up: three nibbles from position 10 stop at 13, giving (14 >> 1)
        // - 5 = 2 bytes.
        return ((curArrayOffset + 1) >> 1) - start;
    }

    public static final TextInputFilter newNameFilter(int limit)
    {
        return new NameFilter(limit);
    }

    public GSMADNRecord(byte[] record)
            throws Exception
    {
        int alphaLen;

        try
        {
            // A record of exactly 14 bytes is accepted and has an empty alpha tag.
            if (record.length < MANDATORY_LENGTH)
                throw new Exception("record format error");

            alphaLen = record.length - MANDATORY_LENGTH;

            // Extension records are not supported; the EXT1 field must be unused
            mExt1 = record[alphaLen + EXT1_OFFSET];
            if (mExt1 != (byte)-1)
                throw new Exception("record format error");

            mAlphaTag = GSMStrings.EFStringToString(record, 0, alphaLen);

            mTOA = record[alphaLen + TON_OFFSET];

            // The digits are read across the whole fixed range; the stored BCD length byte is not
            // consulted here.
            mDialingNumber = GSMStrings.EFPhoneNumberToString(record,
                                                            alphaLen + BCD_OFFSET,
                                                            alphaLen + BCD_END_OFFSET,
                                                            mTOA);

            mCCP = record[alphaLen + CCP_OFFSET];
            mExt1 = record[alphaLen + EXT1_OFFSET];

            // Keeping the parsed size lets getAsEFRecord re-encode to the same length.
            mRecordSize = record.length;
        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
            // A read past a short array is reported as the same format error as the explicit
            // checks.
            throw new Exception("record format error");
        }
    }

    public GSMADNRecord()
    {
        // mRecordSize stays 0, so getAsEFRecord throws until getAsEFRecordForEF supplies a size.
        clear();
    }

    public GSMADNRecord(GSMADNRecord toCopy)
    {
        copyFrom(toCopy);
    }

    public String mAlphaTag;
    public String mDialingNumber;
    public byte mTOA;
    public byte mCCP;
    public byte mExt1;

    /**
     * Byte length of the whole record; 0 means unknown.
     */
    private int mRecordSize;

    /**
     * Indexed by the kSourceEF_* constants and filled by initRecordSizeTable; 0 marks an EF whose
     * size could not be read.
     */
    private static final int[] sEFRecordSize = new int[3];

    // Various constants
    private static final int kSourceEF_ADN = 0;
    private static final int kSourceEF_FDN = 1;
    private static final int kSourceEF_SDN = 2;
    private static final int kSourceEF_IndexLast = 3;
    private static final int kSourceEF_Other = -1;

    /**
     * The offsets below count from the end of the alpha tag, that is from record length - 14.
     */
    private static final int MANDATORY_LENGTH = 14;

    private static final int BCD_LEN_OFFSET = 0;
    private static final int TON_OFFSET = 1;
    private static final int BCD_OFFSET = 2;
    /**
     * Exclusive end of the digit bytes, which is why it equals CCP_OFFSET.
     */
    private static final int BCD_END_OFFSET = 12;
    private static final int CCP_OFFSET = 12;
    private static final int EXT1_OFFSET = 13;

    /**
     * Caps a name at mLimit units, counting each character GSMStrings.isExtendedCharacter reports
     * as two units and any other as one, and passes what fits to the next filter if there is one.
     */
    static final class NameFilter extends TextInputFilter
    {
        public final char processChar(char inChar)
        {
            // With limit 14 and 13 units already typed, an extended character (2 units) is refused
            // with char 0 while a plain one passes.
            if ((getFDNNameSize(mText.toString()) + getFDNNameSize(Character.toString(inChar))) > mLimit)
                return (char)0;

            return (mNext != null) ? mNext.processChar(inChar) : inChar;
        }

        public final String processString(String s)
        {
            int avail = mLimit - getFDNNameSize(mText.toString());

            if (avail <= 0)
                return "";

            // A string that fits goes on whole; otherwise only the prefix that fits the remaining
            // units is passed.
            if (avail >= getFDNNameSize(s))
                return (mNext != null) ? mNext.processString(s) : s;

            String st = truncateFDNName(s, avail);
            return (mNext != null) ? mNext.processString(st) : st;
        }

        public final int getFDNNameSize(String s)
        {
            char c;
            int size;
            int count;
            int index;

            count = s.length();
            size = 0;

            for (index = 0; index < count; index++)
            {
                c = s.charAt(index);
                if (GSMStrings.isExtendedCharacter(c))
                    size += 2;
                else
                    size++;
            }

            return size;
        }

        public final String truncateFDNName(String s, int size)
        {
            char c;
            int count;
            int index;

            // Subtracts each character's size and stops at the first that overdraws, e.g. a budget
            // of 3 over "ab" plus an extended character keeps "ab" as the third drops it from 1 to
            // -1; if all fit, the whole string is returned.
            count = s.length();
            for (index = 0; index < count; index++)
            {
                c = s.charAt(index);
                if (GSMStrings.isExtendedCharacter(c))
                    size -= 2;
                else
                    size -= 1;

                if (size < 0)
                    break;
            }

            return s.substring(0, index);
        }

        public NameFilter(int limit)
        {
            mLimit = limit;
        }

        /**
         * Limit in the units counted by getFDNNameSize.
         */
        final int mLimit;
    }
}
