package danger.system;

/**
 * An object exchanged over the OBEX port, such as a vCard or a picture: its name, its MIME type
 * and its bytes.
 */
public class ObexObject
{
	private final String mName;
	private final String mType;
	private final byte[] mData;

	public ObexObject(String name, String type, byte[] data)
	{
		mName = name;
		mType = type;
		mData = data;
	}

	public String getName()
	{
		return mName;
	}

	public String getType()
	{
		return mType;
	}

	public byte[] getData()
	{
		return mData;
	}
}
