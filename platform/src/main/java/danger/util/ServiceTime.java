package danger.util;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
 * The time as the service gives it, in seconds since 1/1/2000 GMT. SysApp handles these
 * objects (class ID 27): reading one keeps its time as the last synced time, and SysApp then sets
 * the device clock from it. Until one has arrived the last synced time is -1.
 */
public class ServiceTime implements Storable
{
	private static int sLastSyncTime = -1;

	private int mTime;

	public ServiceTime()
	{
	}

	/**
	 * The time of the last ServiceTime received, or -1 when none has been.
	 */
	public static synchronized int getLastSyncTime()
	{
		return sLastSyncTime;
	}

	public void writeToStream(ObjectOutputStream stream) throws IOException
	{
		stream.writeInt(mTime);
	}

	public void readFromStream(ObjectInputStream stream, int version) throws IOException
	{
		mTime = stream.readInt();
		synchronized (ServiceTime.class) {
			sLastSyncTime = mTime;
		}
	}

	public int getClassID()
	{
		return 27;
	}

	public int getClassVersion()
	{
		return 1;
	}
}
