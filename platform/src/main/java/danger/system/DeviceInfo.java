package danger.system;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
 * Information about the device that the service sends down (network class 29): named string
 * values, such as the account's phone number, that SysApp stores in the settings on arrival.
 * On the stream it is an int count followed by that many pairs of strings, name then value.
 */
public class DeviceInfo implements Storable
{
	private String[] mNames = new String[0];
	private String[] mValues = new String[0];

	public DeviceInfo()
	{
	}

	/**
	 * Called once at system start. The values arrive from the service whenever it sends them;
	 * until then the settings keep the values stored last.
	 */
	static void init()
	{
	}

	/** Stores every value received in the settings, under its name. */
	void saveToSettings()
	{
		for (int i = 0; i < mNames.length; i++) {
			if (mValues[i] != null)
				Settings.setStringValue(mNames[i], mValues[i]);
			else
				Settings.remove(mNames[i]);
		}
		Settings.save();
	}

	public void writeToStream(ObjectOutputStream os) throws IOException
	{
		os.writeInt(mNames.length);
		for (int i = 0; i < mNames.length; i++) {
			os.writeString(mNames[i]);
			os.writeString(mValues[i]);
		}
	}

	public void readFromStream(ObjectInputStream is, int version) throws IOException
	{
		int n = is.readInt();
		mNames = new String[n];
		mValues = new String[n];
		for (int i = 0; i < n; i++) {
			mNames[i] = is.readString();
			mValues[i] = is.readString();
		}
	}

	public int getClassID()
	{
		return 29;
	}

	public int getClassVersion()
	{
		return 0;
	}
}
