package danger.audio;

import danger.system.Preferences;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Keeps the user's ring tones (tones not from the factory gallery) across restarts. Each tone is
 * stored as a ToneRecordStore under the preference "tone_store_&lt;resource ID&gt;", and the
 * preference "tone_store_ids" lists the stored resource IDs, separated by commas. Stored tones
 * keep their audio data in the preferences and fetch it only when it is needed.
 */
class ToneGalleryStore {
	private static final String INDEX_KEY = "tone_store_ids";
	private static final String RECORD_KEY = "tone_store_";

	private final Vector mIDs = new Vector();

	private ToneGalleryStore() {
		String index = Preferences.getStringValue(INDEX_KEY);
		if (index != null) {
			StringTokenizer tok = new StringTokenizer(index, ",");
			while (tok.hasMoreTokens()) {
				try {
					mIDs.addElement(Integer.valueOf(tok.nextToken().trim()));
				} catch (NumberFormatException e) {
					// a damaged entry is dropped
				}
			}
		}
	}

	/** Opens the store saved by an earlier run. */
	static ToneGalleryStore initializeFromSysApp() {
		return new ToneGalleryStore();
	}

	/**
	 * Fetches a stored record from the preferences each time it is asked.
	 */
	private static final class StoredTone implements ToneRecordStore.Getter {
		private final int mID;

		StoredTone(int id) {
			mID = id;
		}

		public ToneRecordStore get() {
			byte[] stored = Preferences.getByteValue(RECORD_KEY + mID);
			return (stored == null) ? null : new ToneRecordStore(stored);
		}
	}

	/** Registers every stored tone with ToneGallery (tones already there are skipped). */
	synchronized void merge() {
		for (int i = 0; i < mIDs.size(); i++) {
			int id = ((Integer) mIDs.elementAt(i)).intValue();
			int err = ToneGallery.register(new StoredTone(id));
			if (err != ToneGallery.Errors.OK)
				Tools.debugPrint(0, "AUDIO::ToneGalleryStore could not restore tone " + id + ", error " + err);
		}
	}

	/**
	 * Stores the tone; from then on it reads its audio data from the store.
	 */
	synchronized void add(Tone tone) {
		int id = tone.getResourceID();
		if (save(tone, id)) {
			Integer key = new Integer(id);
			if (!mIDs.contains(key)) {
				mIDs.addElement(key);
				saveIndex();
			}
			tone.setDataToParse(new StoredTone(id));
		}
	}

	/** Stores the tone's current settings again. */
	synchronized void update(Tone tone) {
		int id = tone.getResourceID();
		if (mIDs.contains(new Integer(id)))
			save(tone, id);
	}

	synchronized void remove(Tone tone) {
		int id = tone.getResourceID();
		// the tone may still need its data: keep it in memory before the record goes
		tone.flattenDataToParse();
		Preferences.remove(RECORD_KEY + id);
		if (mIDs.removeElement(new Integer(id)))
			saveIndex();
	}

	synchronized void removeAll() {
		for (int i = 0; i < mIDs.size(); i++)
			Preferences.remove(RECORD_KEY + mIDs.elementAt(i));
		mIDs.removeAllElements();
		Preferences.remove(INDEX_KEY);
	}

	synchronized void displayState() {
		System.out.println("    ToneGalleryStore holds " + mIDs.size() + " tone(s)");
		for (int i = 0; i < mIDs.size(); i++) {
			byte[] stored = Preferences.getByteValue(RECORD_KEY + mIDs.elementAt(i));
			System.out.println("      " + mIDs.elementAt(i) + ": " + ((stored == null) ? "missing" : stored.length + " bytes"));
		}
	}

	private static boolean save(Tone tone, int id) {
		ToneRecordStore record = tone.createToneRecordStore();
		if (record == null)
			return false;
		Preferences.setByteValue(RECORD_KEY + id, record.toByteArray());
		return true;
	}

	private void saveIndex() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mIDs.size(); i++) {
			if (i > 0)
				sb.append(',');
			sb.append(mIDs.elementAt(i));
		}
		Preferences.setStringValue(INDEX_KEY, sb.toString());
	}
}
