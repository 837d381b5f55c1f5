package danger.app;

import danger.util.ByteArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Simulator only: reads the simulator's bundle files (sim-&lt;type&gt;.dat, application.dat,
 * bundles_&lt;type&gt;) into Bundles with their ResourceDatabases, in the format that
 * ResourceDatabase describes: bundles back to back, each an int name length, the name in UTF-8,
 * an int of flags (bit 0: the system bundle) and an int image length followed by the database
 * image; ints little-endian. The system bundle's database becomes ResourceDatabase.sSystemDB;
 * every bundle waits for SimAppImpl.findNextBundle to hand it to the Registrar.
 */
public class SimLoader
{
	private SimLoader() {}

	/**
	 * Reads a stream to its end.
	 */
	public static byte[] getStreamBytes(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/**
	 * Loads every bundle in the data.
	 *
	 * @throws IllegalArgumentException if the data is cut short
	 */
	public static void loadBundleData(byte[] data)
	{
		int p = 0;
		while (p < data.length) {
			int nameLength = readInt(data, p);
			p += 4;
			check(data, p, nameLength);
			String name = utf8(data, p, nameLength);
			p += nameLength;
			int flags = readInt(data, p);
			int imageLength = readInt(data, p + 4);
			p += 8;
			check(data, p, imageLength);
			ResourceDatabase db = new ResourceDatabase(data, p, imageLength);
			p += imageLength;

			boolean isSystem = (flags & kFlagSystem) != 0;
			// The system database must be in place before the bundle is built: a bundle's
			// lookups fall back to it.
			if (isSystem)
				ResourceDatabase.sSystemDB = db;
			Bundle bundle = new Bundle(name, db, isSystem);
			// Each bundle gets its own ID, by which Bundle.findByID finds it again.
			bundle.mID = ++sLastID;
			synchronized (sPending) {
				sPending.addElement(bundle);
			}
		}
	}

	/**
	 * The next loaded bundle not handed out yet, or null.
	 */
	static Bundle nextBundle()
	{
		synchronized (sPending) {
			if (sPending.isEmpty())
				return null;
			Bundle b = (Bundle) sPending.elementAt(0);
			sPending.removeElementAt(0);
			return b;
		}
	}

	private static int readInt(byte[] data, int p)
	{
		check(data, p, 4);
		return ByteArray.readInt(data, p);
	}

	private static void check(byte[] data, int p, int length)
	{
		if (length < 0 || p + length > data.length)
			throw new IllegalArgumentException("bundle data cut short at " + p);
	}

	private static String utf8(byte[] data, int offset, int length)
	{
		try {
			return new String(data, offset, length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(data, offset, length);
		}
	}

	private static final int kFlagSystem = 0x01;

	/** The ID given to the last bundle loaded. */
	private static int sLastID;

	private static final Vector sPending = new Vector();
}
