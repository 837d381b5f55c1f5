package danger.parsing;

/***********************************************************************
 * WBXMLAttribute class represents a single element of a Binary XML file.
 * That is a tag attribute. It might have a WBXML token, a name/prefix 
 * string pair, and either a string value or an opaque byte[] value.
 * 
 */
final class WBXMLAttribute implements WBXMLConstants
{
	private int mToken;
	private String mName;
	private String mPrefix;
	private String mStringValue;
	private byte[] mOpaqueValue;
	
	/** Attribute token */
	public final void setToken(int token) { mToken = token; }
	public final int getToken() { return mToken; }
	
	/** Attribute name. This may be null */
	public final void setName(String name) { mName = name; }
	public final String getName() { return mName; }
	
	/** Attribute prefix string. This may be null */
	public final void setPrefix(String prefix) { mPrefix = prefix; mStringValue = mPrefix; }
	public final String getPrefix() { return mPrefix; }

	/** Attribute string value. This may be null */
	public final void addStringValue(String value) { mStringValue = (mStringValue == null) ? value : mStringValue + value; }
	public final String getStringValue() { return mStringValue; }
	
	/**	Attribute opaque value. This may be null */
	public final void addOpaqueValue(byte[] value)
	{
		// The first chunk is kept by reference. Later chunks are copied into a new array; for
		// example, 3 bytes plus 4 bytes give a new 7-byte array.
		if (mOpaqueValue == null)
			mOpaqueValue = value;
		else
		{
			byte[] temp = new byte[mOpaqueValue.length + value.length];
			
			System.arraycopy(mOpaqueValue, 0, temp, 0, mOpaqueValue.length);
			System.arraycopy(value, 0, temp, mOpaqueValue.length, value.length);
			
			mOpaqueValue = temp;
		}
	}
	 
	public final byte[] getOpaqueValue() { return mOpaqueValue; }

	/**
	 * WBXMLAttribute constructor.
	 */
	public WBXMLAttribute()
	{
	}
}
