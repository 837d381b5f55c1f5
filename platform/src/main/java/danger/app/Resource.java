package danger.app;

/**
 * One resource of a ResourceDatabase: the stored bytes of a given type and id. Typed getters of
 * ResourceDatabase (strings, bitmaps, dialogs...) decode these bytes; getResource(type, id) hands
 * the Resource itself out, for data that its user reads raw, such as sounds (type 3), sequences
 * (type 4) or fonts (type 1000).
 */
public final class Resource
{
	private final int mType;
	private final int mID;
	private final String mLocale;
	private final byte[] mData;

	Resource(int type, int id, String locale, byte[] data)
	{
		mType = type;
		mID = id;
		mLocale = locale;
		mData = data;
	}

	/** Returns the resource type. */
	public int getType()
	{
		return mType;
	}

	/** Returns the resource id. */
	public int getID()
	{
		return mID;
	}

	/** Returns the locale tag of a localised resource, or "" for the default one. */
	String getLocale()
	{
		return mLocale;
	}

	/** Returns the number of data bytes. */
	public int getSize()
	{
		return mData.length;
	}

	/**
	 * Copies len data bytes, from the start of the resource, into dest at offset.
	 */
	public void getBytes(byte[] dest, int offset, int len)
	{
		System.arraycopy(mData, 0, dest, offset, len);
	}

	/** The stored bytes themselves, for the decoders of this package. */
	byte[] getData()
	{
		return mData;
	}
}
