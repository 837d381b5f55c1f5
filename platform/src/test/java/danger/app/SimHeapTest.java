/*
 * Each test gets a fresh data store folder. Afterwards it restores the SaveDatastores preference
 * and removes a preferences file it created. One store holding one record is flattened, then
 * recovered twice, with the preference off and then on.
 */
package danger.app;

import danger.ui.SimPrefs;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The simulator's flash: a data store flattened at power-off is read back at the next boot only
 * while the SaveDatastores preference is set.
 */
public class SimHeapTest
{
	private File mDir;
	private final File mPrefsFile = new File("DangerM2SimulatorProperties");
	private boolean mPrefsExisted;
	private boolean mOldSave;

	@Before
	public void setUp() throws Exception
	{
		// createTempFile reserves a unique name; deleting the file frees that path for the data
		// store folder.
		mDir = File.createTempFile("datastores", "");
		mDir.delete();
		System.setProperty("com.ixrador.datastore_dir", mDir.getPath());
		mPrefsExisted = mPrefsFile.exists();
		// Read before the test changes it, so tearDown can put the previous setting back.
		mOldSave = SimPrefs.getBoolean(SimPrefs.PREF_SAVE_DATASTORES, SimPrefs.PREF_DEFAULT_SAVE_DATASTORES);
		Application.setAppImpl(new SimAppImpl());
	}

	@After
	public void tearDown()
	{
		SimPrefs.setBoolean(SimPrefs.PREF_SAVE_DATASTORES, mOldSave);
		if (!mPrefsExisted)
			mPrefsFile.delete();
		// listFiles gives null if the folder was never created, which the loop condition guards
		// against.
		File[] files = mDir.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
		mDir.delete();
		System.clearProperty("com.ixrador.datastore_dir");
	}

	@Test
	public void flattenedStoreIsRecoveredOnlyWithSaveDatastores() throws Exception
	{
		DataStore ds = DataStore.createDataStore("shared:SimHeapTest", false, true);
		ds.addRecord("kept".getBytes());
		DataStore.flattenStores();

		SimPrefs.setBoolean(SimPrefs.PREF_SAVE_DATASTORES, false);
		SimHeap.recoverDataStores();
		assertNull(SimHeap.nextDataStore());

		SimPrefs.setBoolean(SimPrefs.PREF_SAVE_DATASTORES, true);
		SimHeap.recoverDataStores();
		DataStore back = null;
		// Other stores may be recovered as well, so the loop drains the iterator and keeps only
		// the one named here.
		for (DataStore d; (d = SimHeap.nextDataStore()) != null; ) {
			if ("shared:SimHeapTest".equals(d.getFullName()))
				back = d;
		}
		assertNotNull(back);
		assertEquals(1, back.getRecordCount());
		assertArrayEquals("kept".getBytes(), back.getRecordData(0));
	}
}
