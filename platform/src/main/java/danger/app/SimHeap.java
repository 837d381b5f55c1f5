package danger.app;

import danger.io.ObjectInputStream;
import danger.ui.SimPrefs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * Simulator only: the flash that keeps data stores across runs. At power-off, when the
 * SaveDatastores preference is set, DataStore.flattenStores writes each store to its own file in
 * the directory named by the system property com.ixrador.datastore_dir ("datastores" in the
 * working directory); at the next boot recoverDataStores reads them back for
 * DataStore.recoverDataStores.
 */
public class SimHeap
{
	private SimHeap() {}

	/**
	 * Reads the stores saved by the last run, when the SaveDatastores preference is set. The files
	 * stay until the next power-off writes every live store again, so a run that ends without a
	 * power-off loses nothing.
	 */
	public static void recoverDataStores()
	{
		if (!SimPrefs.getBoolean(SimPrefs.PREF_SAVE_DATASTORES, SimPrefs.PREF_DEFAULT_SAVE_DATASTORES))
			return;
		File[] files = getDirectory().listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			if (!files[i].isFile())
				continue;
			try {
				FileInputStream in = new FileInputStream(files[i]);
				byte[] data = SimLoader.getStreamBytes(in);
				in.close();
				synchronized (sRecovered) {
					sRecovered.addElement(data);
				}
			} catch (IOException e) {
				System.err.println("SimHeap: cannot read data store " + files[i] + ": " + e);
			}
		}
	}

	/**
	 * The next recovered store, or null when none is left. A file that does not read as a store
	 * is reported and skipped.
	 */
	static DataStore nextDataStore()
	{
		for (;;) {
			byte[] data;
			synchronized (sRecovered) {
				if (sRecovered.isEmpty())
					return null;
				data = (byte[]) sRecovered.elementAt(0);
				sRecovered.removeElementAt(0);
			}
			try {
				return new DataStore(new ObjectInputStream(new ByteArrayInputStream(data)));
			} catch (Exception e) {
				System.err.println("SimHeap: skipping unreadable data store: " + e);
			}
		}
	}

	/**
	 * Opens the file that the named store is saved to. The first call of a run removes the files
	 * of the last one, so a store deleted since then does not come back.
	 */
	static synchronized OutputStream openDataStore(String name) throws IOException
	{
		File dir = getDirectory();
		if (!sCleared) {
			File[] old = dir.listFiles();
			for (int i = 0; old != null && i < old.length; i++) {
				if (old[i].isFile())
					old[i].delete();
			}
			sCleared = true;
		}
		dir.mkdirs();
		return new FileOutputStream(new File(dir, fileName(name)));
	}

	/** Store names hold ':' and other characters that file names may not; they are URL-encoded. */
	static String fileName(String name)
	{
		try {
			return URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return name;
		}
	}

	private static File getDirectory()
	{
		return new File(System.getProperty("com.ixrador.datastore_dir", "datastores"));
	}

	private static final Vector sRecovered = new Vector();
	private static boolean sCleared;
}
