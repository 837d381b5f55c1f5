/*
 * Holds one operator's long and short alphanumeric names, numeric code and one of the MODE_*
 * values; only package code can create one, and afterwards only the two names can change.
 */
package danger.system.phone;

// class used to describe a GSM Operator

public final class GSMOperatorRecord
{
    GSMOperatorRecord(String inAlphaLong, String inAlphaShort, String inNumeric, int inMode)
    {
        mAlphaLong = inAlphaLong;
        mAlphaShort = inAlphaShort;
        mNumeric = inNumeric;
        mMode = inMode;
    }

    public String mAlphaLong;
    public String mAlphaShort;
    public final String mNumeric;
    public final int mMode;

    public final static int MODE_UNKNOWN = 0;
    public final static int MODE_AVAILABLE = 1;
    public final static int MODE_CURRENT = 2;
    public final static int MODE_FORBIDDEN = 3;
}
