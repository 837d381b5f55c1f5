package danger.audio;

import danger.SystemStrings;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.system.Config;
import danger.system.Preferences;
import danger.system.Settings;
import danger.system.Strings;
import danger.ui.MarqueeAlert;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.util.Arrays;
import danger.util.StringUtils;
import danger.util.VectorUtils;

import java.util.LinkedList;
import java.util.Vector;

/** 
* <p>Provide a central location for registering, managing, and obtaining
* ringtones and ringtone information. ToneGallery handles managing volatile
* ringtones, restoring them during initialization, and storing them when
* modified or removed.
*
*/
public class ToneGallery extends Listener {
	/**
	 * Generated IDs count down from just below this value.
	 */
	static private final int DEFAULT_TONE_GALLERY_UID = -2000;
	static private final int DEFAULT_MAX_CUSTOM_TONES = 10;
	/**
	 * 100 * 1024 = 102400 bytes, for both the add limit and the flash copy.
	 */
	static private final int MAX_TONE_SIZE = 100 * 1024;
	static private final String HIDDEN_TAG = "##";

	static private final int CMD_STARTUP_MERGE = 100;	// merge stored ringtones on startup
	static private final int CMD_SHOW_DELETE_RING_TONE_DIALOG = 200;
	static private final int CMD_DIALOG_RESULT = 300;
	static private final int CMD_ADD_RING_TONE = 400;

	static private Vector mTonePool = null;
	/**
	 * Snapshot that isChanged compares against.
	 */
	static private int mLastUID, mLastSize;
	static private int sMaxTonesInstalled;
	static private ToneGalleryStore sUserStore;
	static private ToneGallery sToneGalleryInstance;
	static private Dispatcher sDispatcher;
	static private boolean sInDialogToDelete;
	/**
	 * Add events held while the delete dialog is up. Used only in receiveEvent.
	 */
	static private LinkedList sAddWorker = new LinkedList();

	
	// error ids
	static public interface Errors {
		static public final int OK = 0;
		static public final int MAX_STORED_REACHED = -1;	// maximum ringtones stored already. remove a ringtone
		static public final int BAD_FORMAT = -2;			// tone data wrong format
		static public final int NOT_FOUND = -3;				// resource ID not found
		static public final int NOT_SETUP = -4;				// initialize not successful
		static public final int NULL_OBJECT = -5;			// null object
		static public final int OBJECT_TOO_LARGE = -6;		// data is larger than maximum
		static public final int DUPLICATE_ID = -7;			// does not allow duplicate resource IDs
		static public final int DELETE_CANCELED = -8;		// delete ringtone in add operation canceled
	};
	
	// type ids
	static public interface Type {
		static public final int UNKNOWN = 0;
		static public final int NRT = 1;
		static public final int SEQUENCE = 2;
		static public final int PCM = 3;
	};

	/** Setup ToneGallery system.
	 *  <p>
	 */
	static public void initialize() {
		boolean ok = false;
		Tools.debugPrint(0, "AUDIO::ToneGallery.Initialize");
		// Needs initializeFromSysApp first, since that creates the dispatcher used below. Runs
		// only once, while the pool is still null.
		if (sToneGalleryInstance != null) {
			if (mTonePool == null) {
				Tone[] rt; 
			
				mTonePool = new Vector(DEFAULT_MAX_CUSTOM_TONES);
				rt = ResourceDatabase.getSysRingToneArray(-100);
				// Factory arrays skip the duplicate check. Both must register for the start to
				// count as OK.
				if (pRegister(rt, 0, false) == Errors.OK) ok = true;
				if (ok) {
					rt = ResourceDatabase.getSysRingToneArray(-101);
					if (pRegister(rt, 0, false) == Errors.OK) ok = true; else ok = false;
				}
				// The merge is posted even if registration failed. It runs on the dispatcher
				// thread after the pool exists.
				sDispatcher.sendEvent(new Event(CMD_STARTUP_MERGE));
				if (ok == false) 
					System.out.println("AUDIO::ToneGallery.Initialize() failed to allocate static Tone pool");
				else {
					System.out.println("AUDIO::ToneGallery.Initialize() OK, next UID " + pGetLastResourceID());
					System.out.println("       " + getSize() + " Tones in the Gallery.");
					System.out.println("       " + getMaxTonesInstalled() + " Tones installed.");
				}
			}
		} 
		else System.out.println("AUDIO::ToneGallery instance not setup");
	}

	/**
	 * Setup ToneGallery system from SysApp.
	 *  <p>Creates ToneGalleryStore, restoring saved ringtones
	 */
	static public void initializeFromSysApp() {
		// The dispatcher thread and listener are made once. Later calls only set the user store
		// again.
		if (sToneGalleryInstance == null) {
			sDispatcher = new Dispatcher();
			sToneGalleryInstance = new ToneGallery(sDispatcher);
			new Thread(sDispatcher, "ToneGallery").start();
		}
		Tools.debugPrint(0, "AUDIO::ToneGallery.InitializeFromSysApp");
		sUserStore = ToneGalleryStore.initializeFromSysApp();
	}

	/**
	 * Sets the default phone ringtone. 
	 *<p>Non-factory tones are also saved to flash for later loading.
	 * @param ringtone		Ringtone to be stored on the device and used for default
	 * incoming phone calls. 
	 */
	static public void setDefaultCallRingTone(RingToneObject ringtone) {
		boolean b = false;
		int id = ringtone.getID();

		Preferences.setIntValue("RTPHID", id);
		Preferences.setIntValue("RTPHFT", ringtone.getFilterFlags());
		String name = ringtone.getName();
		if (name != null) Preferences.setStringValue("phone_tone_name", name);
		else Preferences.remove("phone_tone_name");

		// The flash copy is rewritten only when none is stored or the stored one has a different
		// ID, and the config does not forbid ringtones in flash. Gallery tones (origin 0) remove
		// the copy instead, since they are registered again at every start.
		byte[] data = Preferences.getByteValue("tone_data_call");

		if (data != null) {
			ToneRecordStore rs = new ToneRecordStore(data); 
			if (rs != null && rs.getToneResourceID() != id) b = true;
		} else b = true;
		if (b)	b = !Config.hasOption("no_ringtones_in_flash");

		if (b) {
			Tone tone = getToneFromID(id);
			if (tone != null) {
				if (tone.getOrigin() != 0) {
					ToneRecordStore rs = tone.createToneRecordStore();
					if (rs != null) {
						// Only records under 102400 bytes are written. A larger tone is still set
						// as the default but gets no flash copy.
						if (rs.getAudioDataSize() < MAX_TONE_SIZE) {	// size check
							Tools.debugPrint(0, "AUDIO::Saving default ringtone to flash");
							Preferences.setByteValue("tone_data_call", rs.toByteArray());
						}
					}
				} else {
					Tools.debugPrint(0, "AUDIO::Removing default ringtone to flash");
					Preferences.remove("tone_data_call");;
				}
			}
		}
	}

	private static final void pRestoreDefaultCallRingTone() {
		Tools.debugPrint(0, "AUDIO:restore default call ringtone");
		setDefaultCallRingTone(new RingToneObject(Meta.APP_PHONE_RING));
	}

	/**
	 * Returns the test tone ID while the test tone setting is on.
	 */
	private static final int pGetDefaultCallRingTone() {
		RingToneObject ring = getDefaultCallRingTone();
		return ring.getID();
	}

	/**
	 * Gets the default phone ringtone. 
	 * @return		Ringtone object for default phone call ringtone. 
	 */
	static public RingToneObject getDefaultCallRingTone() {
		RingToneObject o;

		// While the test tone is enabled, it overrides the stored default.
		if (Settings.getBooleanValue("enable_test_tone", false) == true) {
			o = new RingToneObject(-999);
		}
		else {
			int id = Preferences.getIntValue("RTPHID", -1);
			int f = Preferences.getIntValue("RTPHFT", -1);
			// If either stored value is missing, both fall back to the built-in default.
			if (id == -1 || f == -1) o = new RingToneObject(Meta.APP_PHONE_RING);
			else o = new RingToneObject(id, f);
		}
		return o;
	}

	static public void setDefaultVoicemailRingTone(RingToneObject ringtone) {
		Preferences.setIntValue("RTVMID", ringtone.getID());
		Preferences.setIntValue("RTVMFT", ringtone.getFilterFlags());
	}

	static public RingToneObject getDefaultVoicemailRingTone() {
		RingToneObject o;

		int id = Preferences.getIntValue("RTVMID", -1);
		int f = Preferences.getIntValue("RTVMFT", -1);
		if (id == -1 || f == -1) o = new RingToneObject(Meta.APP_PHONE_NEW_VOICE_MAIL);
		else o = new RingToneObject(id, f);
		return o;
	}

	/** 
	 *  Install a ToneRecordStore for audio playback.
	 * 
	 *<p>
	 *	@param toneStore		Ring tone store being registered
	 * 	@return Errors.OK or a negative error indication 
	 * </p>
	 */
	static public int register(ToneRecordStore toneStore) {
		// toneClass 0 is passed on, so no class bits are added back after this one is cleared.
		Tone tone = toneStore.createTone();
		if (tone != null) {
			tone.setToneClass(tone.getToneClass() & (~0x40));
			return register(tone);
		}
		return Errors.NULL_OBJECT;
	}

	/** 
	 *  <p>Install a ToneRecordStore by Getter for audio playback.
	 * 
	 *<p>
	 *	@param toneStore		Ring tone store getter being registered
	 * 	@return Errors.OK or a negative error indication 
	 * </p>
	 */
	static public int register(ToneRecordStore.Getter toneStore) {
		Tone tone = ToneRecordStore.createTone(toneStore);
		if (tone != null) {
			tone.setToneClass(tone.getToneClass() & (~0x40));
			return register(tone);
		}
		return Errors.NULL_OBJECT;
	}

	/** 
	 *  Register the tones of a tone array resource to ToneGallery.
	 * 	<p>
	 * 	@param rdb					Resource database to obtain Tone data
	 * 	@param toneArrayResourceID	Tone Array resource id
	 * 	@param toneClass			Class added to the registered tones
	 * <p>
	 */
	static public int register(ResourceDatabase rdb, int toneArrayResourceID, int toneClass) {
		Tone[] toneList;
		toneList = rdb.getRingToneArray(toneArrayResourceID);
		return register(toneList, toneClass);
	}

	/** 
	 *  Register a Tone for internal audio playback, one at a time.
	 * 
	 *<p>
	 *	@param tone		Ring tone player to register
	 * 	@return Errors.OK or a negative error indication 
	 * </p>
	 */
	static public int register(Tone tone) {
		// The trailing null ends the list for register(Tone[], int).
		Tone[] toneList = { tone, null };
	
		return register(toneList, 0);
	}
    
	/** 
	 *  Register multiple Tone entries for internal audio playback. The list
	 *  is terminated by a null entry.
		<pre><code>
			Tone tone1 = new Tone(...);
			Tone tone2 = new Tone(...);
			Tone[] toneList = { tone1, tone2, null };
			
			ToneGallery.register(toneList, 0);
		</code></pre>
	 * 
	 *<p>
	 *	@param toneList		Tone list being registered.
	 * 	@param toneClass		Sets the class of the tones you are registering.
	 * @return Errors.OK or a negative error indication
	 * </P>
	 */
	static public int register(Tone[] toneList, int toneClass) {
		return pRegister(toneList, toneClass, true);
	}

	/**
	 * Walks the list up to its first null entry, so the list must end with null. Once a tone is
	 * not found installed, verifyInstalled stays false for the remaining tones. A non-zero
	 * toneClass is ORed into both the class and the resource ID. A duplicate skips only that tone,
	 * and the call then returns DUPLICATE_ID.
	 */
	private static final int pRegister(Tone[] toneList, int toneClass, boolean verifyInstalled) {
		int i, err = Errors.OK;
		int dbg_level = AudioManager.getDebugLevel();

		if (dbg_level > 1) Tools.debugPrint(AudioManager.DEBUG_GENERAL, "AUDIO:Register Tone with class " + toneClass + " starting...");

		if(toneList != null) {
			if (mTonePool != null) {
				/* add the tones to the known Tone pool. */
				synchronized (mTonePool) {
					for(i = 0; toneList[i] != null; i++) {
						Tone t = toneList[i];
						if (toneClass != 0) {
							t.setToneClass(t.getToneClass() | toneClass);
							t.setResourceID(t.getResourceID() | toneClass);
						}
						if (verifyInstalled)
							verifyInstalled = isInstalled(t.getProductID(), t.getResourceID());
	
						if (verifyInstalled == false) {
							if (dbg_level > 1) Tools.debugPrint(AudioManager.DEBUG_GENERAL, "AUDIO::Register Tone " + t.getName() + ", " + t.getResourceID() + ", " + t.getProductID());
							mTonePool.addElement(t);
						} else {
							err = Errors.DUPLICATE_ID;
							Tools.debugPrint(0, "AUDIO::ToneGallery.Register " + t.getResourceID() + ", " + t.getProductID() + " already installed");
						}
					}
				}
			} else err = Errors.NOT_SETUP;			// not initialized
		} else err = Errors.NULL_OBJECT;
		return err;
	}
	
	/** Compare product ids. 
	 *  @hide */
	static boolean compareProductID(String pid1, String pid2) {
		if (pid1.equals(pid2)) return true;
		return false;
	}

	/**
	 * Builds a gallery ID from product ID and resource ID.
	 * @hide
	 */
	static String generateGalleryID(int resourceID, String productID) {
		return new String(productID + Integer.toString(resourceID));
	}

	static String generateGalleryID(Tone tone) {
		return generateGalleryID(tone.getResourceID(), tone.getProductID());
	}

	private static final void pSetLastResourceID(int id) {
		Tools.debugPrint(0, "AUDIO:pSetLastResourceID() = " + id);
		Preferences.setIntValue("last_gen_id", id);
	}

	private static final int pGetLastResourceID() {
		int i;

		i = Preferences.getIntValue("last_gen_id", DEFAULT_TONE_GALLERY_UID);
		Tools.debugPrint(0, "AUDIO:pGetLastResourceID() = " + i);
		return i;
	}

	/**
	 * Generate a ringtone ID.
	 * @return the new ID, or 0 if no free ID was found.
	 */
	public static int generateResourceID() {
		// Counts down from the last stored ID, so the first ID after a reset is -2001. The last ID
		// is saved as soon as a free one is found. After 10 taken IDs in a row it gives up and
		// returns 0, which callers treat as "no ID".
		int tryNum = 0;
		int tryID = pGetLastResourceID();
		do {
			if (tryNum++ < 10) {
				tryID--;
				if (getToneFromID(tryID) == null) {
					pSetLastResourceID(tryID);
					return tryID;
				}
			} else {
				// We're pretty saturated
				return 0;
			}
		} while (true);
	}

	/**
	 * @hide
	 */
	static public boolean isChanged() {
		// Reading this also takes a new snapshot, so a change is reported only once. The startup
		// merge calls it to set the baseline.
		boolean changed = false;
		if (mLastSize != getSize()) {
			mLastSize = getSize();
			changed = true;
		}
		if (mLastUID != pGetLastResourceID()) {
			mLastUID = pGetLastResourceID();
			changed = true;
		}
		return changed;
	}

	/**
	 * Recalculate the installed tone count
	 * @hide
	 */
	static void resetInstalledCount() {
		int i, s, cntr = 0;
		Tone t;
	
		s = getSize();
		for(i = 0; i < s; i++) {
			t = pGetTone(i);
			if (t != null && t.getOrigin() != 0) cntr++;
		}
		i = Preferences.getIntValue("max_tones_installed", 0);
		pSetMaxTonesInstalled(cntr);
		if (i > cntr)	Tools.debugPrint(0, "AUDIO:ToneGallery used to have " + i + " tones installed");
		Tools.debugPrint(0, "AUDIO:ToneGallery has " + cntr + " tones installed now");
	}

	/**
	 * @hide
	 */
	private static final void pIncrementInstalledCount() {
		pSetMaxTonesInstalled(getMaxTonesInstalled() + 1);
	}
	
	/**
	 * @hide
	 */
	private static final void pDecrementInstalledCount() {
		pSetMaxTonesInstalled(getMaxTonesInstalled() - 1);
	}
	
	/**
	 * @hide
	 */
	private static final void pSetMaxTonesInstalled(int i) {
		// this can happen with bad state
		if (i < 0) i = 0;
		Tools.debugPrint(0, "AUDIO:pSetMaxTonesInstalled() = " + i);
		Preferences.setIntValue("max_tones_installed", i);
		sMaxTonesInstalled = i;
	}

	/**
	 *	Determine how many Tone slots are occupied on the system.
	 * 	<p>
	 *  @return 	number of custom tone slots in use
	 */
	public static int getMaxTonesInstalled() {
		// Returns the cached count, which stays 0 until pSetMaxTonesInstalled runs.
		int i = sMaxTonesInstalled;
		Tools.debugPrint(0, "AUDIO:getMaxTonesInstalled() = " + i);
		return i;
	}

	/**
	 *	Determine how many Tone slots are available on the system.
	 * 	<p>
	 *  @return 	number of custom tone slots in total
	 */
	public static int getMaxInstallableTones() {
		int max = Preferences.getIntValue("max_tones_allowed", DEFAULT_MAX_CUSTOM_TONES);
		// Values over 100 fall back to the default of 10.
		if (max > 100) max = DEFAULT_MAX_CUSTOM_TONES;	// sanity test
		return max;
	}
	
	/** Determine if custom store had free space
	 *	@return 	True if free space is available, False it not
	 */	
	static public boolean isStoreSpaceAvailable() {
		boolean r;

		r = false;
		// Full once the count reaches the limit, for example 10 of 10.
		if (getMaxTonesInstalled() < getMaxInstallableTones()) r = true;
		return r;
	}

	/**
	 * The dialog is shown on the dispatcher thread, whatever thread calls this.
	 */
	public static void showDeleteRingToneDialog(String toneName, Event successCallback, Event failureCallback) {
		// defer this to the dispatcher.
		sDispatcher.sendEvent(new Event(CMD_SHOW_DELETE_RING_TONE_DIALOG, 0, 0,
							new CallbackEvents(toneName, successCallback, failureCallback)));
	};

	/** Determine if specific product ID tone is already install.
	 *	@return True if tone is install, False if it is not.
	 */	
	static public boolean isInstalled(String productID) {
		Tone t = null;
		int i, sz;
	
		// custom check
		sz = getSize();
		for(i = 0; i < sz; i++) {
			t = pGetTone(i);
			if (t != null && t.getOrigin() != 0) {
				if (compareProductID(productID, t.getProductID()) == true) return true;
			}
		}
		return false;
	}

	/** Determine if specific Tone is already install.
	 *	@return True if tone is install, False if it is not.
	 */	
	static public boolean isInstalled(String productID, int resourceID) {
		Tone t = null;
		int i, sz;
		String toneID = generateGalleryID(resourceID, productID);
	
		// custom check
		sz = getSize();
		for(i = 0; i < sz; i++) {
			t = pGetTone(i);
			if (t != null && t.getOrigin() != 0) {
				String galleryID = generateGalleryID(t);
				if (compareProductID(galleryID, toneID) == true) return true;
			}
		}
		return false;
	}

	/** Add audio ring tone to internal database. 
	 * @param productID 	     Optional product ID, may be arbitrary string you can use to identify ringtone.
	 * @param toneType          Tone type
	 * @param audioData		 Ring tone Audio data. MIDI, NRT, XMF, etc.
	 * @param name			     Ring tone name. Extended if needed.
	 * @param successCallback  Callback event when ring tone installed.
	 * @param failureCallback Callback event when ring tone add fails.
  *
	 * <p>
	 * This method is Async. Dialog will raise if no space is available.
	 */
	static public void add(int toneType, byte[] audioData, String name, String productID,
					Event successCallback, Event failureCallback, int atOrigin, int rights, boolean notify) {
		// Only queues the add. The result arrives later through the callbacks.
		sDispatcher.sendEvent(new Event(CMD_ADD_RING_TONE, 0, 0, 
						 	new ToneToAdd(toneType, audioData, productID, 0, name, 
						 				  successCallback, failureCallback, atOrigin, rights, notify)));
	}
	
	/** 
	 * Add audio ring tone to internal database, using specific resourceID.
	 * @param audioData		Ring tone Audio data. MIDI, NRT, XMF, etc.
	 * @param name			Ring tone name. Extended if needed.
	 * @param resourceID	GroupID:NoteID
	 * @param successCallback  Callback event when ring tone installed.
	 * @param failureCallback Callback event when ring tone add fails.
	 * <p>
	 * This method is Async. Dialog will raise if no space is available.
	 */
	static public void add(int toneType, byte[] audioData, String name, int resourceID,
					Event successCallback, Event failureCallback, 
					int atOrigin, int rights, boolean notify) {
		sDispatcher.sendEvent(new Event(CMD_ADD_RING_TONE, 0, 0,
						 new ToneToAdd(toneType, audioData, null, resourceID, name, 
						 				successCallback, failureCallback, atOrigin, rights, notify)));
	}

	/** 
	 * Add audio ring tone to internal database, using specific resourceID and product ID.
	 * @param productID       Tone product ID
	 * @param audioData		Ring tone Audio data. MIDI, NRT, XMF, etc.
	 * @param name			Ring tone name. Extended if needed.
	 * @param resourceID	GroupID:NoteID
	 * @param successCallback  Callback event when ring tone installed.
	 * @param failureCallback Callback event when ring tone add fails.
	 * <p>
	 * This method is Async. Dialog will raise if no space is available.
	 */
	static public void add(int toneType, byte[] audioData, String name,
					String productID, int resourceID,
					Event successCallback, Event failureCallback, 
					int atOrigin, int rights, boolean notify) {
		sDispatcher.sendEvent(new Event(CMD_ADD_RING_TONE, 0, 0, 
						 new ToneToAdd(toneType, audioData, productID, resourceID, name,
						 				successCallback, failureCallback, atOrigin, rights, notify)));
	}

	/** @hide */
	static void pSendEventWithError(Event evt, int errCode) {
		// Overwrites the event's what field with the error code and sends it to its own target. A
		// null callback is ignored.
		if(evt != null) {
			evt.what = errCode;
			evt.target.sendEvent(evt);
		}
	}

	/**
	 * Runs on the dispatcher thread. The checks run in order: null data, store space, then size. A
	 * full store wins over an oversized tone, so that case raises the delete dialog rather than
	 * returning OBJECT_TOO_LARGE. MAX_STORED_REACHED shows the dialog instead of calling the
	 * failure callback, because the caller queues this add for a retry.
	 */
	private static final int pAddFromQueue(ToneToAdd addTone) {
		int err = Errors.OK;
	
		/* sanity checks */
		if (addTone.mAudioData == null) 	
			err = Errors.NULL_OBJECT;
		else if (isStoreSpaceAvailable() == false) {
			err = Errors.MAX_STORED_REACHED;
		} else if (addTone.mAudioData.length > MAX_TONE_SIZE) {
			err = Errors.OBJECT_TOO_LARGE;
		}

		/* setup valid type */
		if (err == Errors.OK) {
			if (addTone.mToneType == Type.UNKNOWN) {
				int type;
				type  = Format.determineType(addTone.mAudioData);
				if (Format.isTypeSound(type) == true) {
					addTone.mToneType = Type.PCM;
				} else if (Format.isTypeSequence(type) == true) {
					addTone.mToneType = Type.SEQUENCE;
				} else err = Errors.BAD_FORMAT;
			}

			if (addTone.mToneType != Type.UNKNOWN) {
				/* add tone */
				addTone.mName = pAddNameSuffix(addTone.mName);
				if (addTone.mResourceID == 0) addTone.mResourceID = generateResourceID();
				switch (addTone.mToneType) {
					case Type.PCM : // fall through
					case Type.SEQUENCE:
						err = pAddAudioRingTone(addTone);
						break;
					case Type.NRT:
						err = pAddSMSRingTone(addTone);
						break;
					default:
						System.out.println("AUDIO::Invalid ringtone type. Failing to add... " + addTone.mToneType);
						err = Errors.BAD_FORMAT;
						break;
				}
			}
		}
	
		if (err == Errors.OK) {
			pSendEventWithError(addTone.mSuccessCallback, Errors.OK);
			// Other audio listeners are told about the new tone only after the success callback is
			// sent.
			AudioManager.eventAudio(new Event(EventType.EVENT_AUDIO, EventType.WHAT_TONE_INSTALLED, addTone.mResourceID, addTone.mProductID));
			if (addTone.mShowNotification) {
				NotificationManager.marqueeAlertNotify(new MarqueeAlert(Strings.get(SystemStrings.ID_NEW_RING_TONE_RECEIVED), 1));
				Meta.play(Meta.BEEP_ACTION_SUCCESS);
			}
		} else {
			System.out.println("AUDIO::Failed to add ringtone, error " + err); 
			if (err == Errors.MAX_STORED_REACHED) 
				showDeleteRingToneDialog(addTone != null ? addTone.mName : "", null, null);
			else 
				pSendEventWithError(addTone.mFailureCallback, err);
		}

		return err;
	}
	
	/**
	 * The origin string is used only for the log. Only non-gallery tones (origin not 0) go to the
	 * user store and count toward the installed limit, so gallery tones live only in memory.
	 */
	private static final int pAdd(Tone tone) {
		int err = Errors.NOT_SETUP;
		String origin = "";

		switch (tone.getOrigin()) {
			case 0 :
				origin = "GALLERY";
				break;
			case 1 :
				origin = "USER";
				break;
			case 2 :
				origin = "PREMIUM";
				break;
			case 3 :
				origin = "PREMIUM_BACKUP";
				break;
			default :
				break;
		}
		Tools.debugPrint(0, "AUDIO::Adding Tone to " + origin);
		tone.displayState();
	
		if (mTonePool != null) {
			if (tone != null) {
				synchronized (mTonePool) {
					mTonePool.addElement(tone);
					err = Errors.OK;
					if (tone.getOrigin() != 0) {
						sUserStore.add(tone);
						pIncrementInstalledCount();
					}
				}
			}
		} 
		else Tools.debugPrint("AUDIO::Ringtone pool null");
		return err;
	}

	private static final int pAddAudioRingTone(ToneToAdd addTone) {
		int err = Errors.BAD_FORMAT;

		/* verify it and get the midi ringtone name if needed */
		Tools.debugPrint("AUDIO:Validating audio data...");
		Object plr = AudioManager.load(addTone.mAudioData);
		if (plr != null) {
			/* Stop the player in case it was started. */
			AudioManager.stop(plr);
			err = Errors.OK;

			if (addTone.mName == null) {
				int type  = Format.determineType(addTone.mAudioData);
				if (Format.isTypeSequence(type) == true) addTone.mName = pGetMidiName(addTone.mAudioData);
				else if (Format.isTypeSound(type) == true) { }
			}
			
			Tone t = new Tone(addTone.mAudioData, addTone.mResourceID, false, true, Tone.TONE_PRIORITY_9,
	                    	  100, ToneFilter.ALL, ToneClass.CUSTOM, addTone.mName, Strings.get(SystemStrings.ID_IMPORT_GROUP_NAME));
			if (t != null) {
				t.setProductID(addTone.mProductID);
				t.setOrigin(addTone.mOrigin);
				t.setRights(addTone.mRights);
				t.setRoute(2);
				err = pAdd(t);
			}
		} else Tools.debugPrint("AUDIO::Tone data failed to validate. Assuming bad data.");
		if (err != Errors.OK) Tools.debugPrint("AUDIO::Failed to add tone " + addTone.mResourceID);
		return err;
	}

	/**
	 * Appends " 2", " 3", and so on until the name is free in the group that new tones get. For
	 * example, with "Bell" and "Bell 2" taken, "Bell" becomes "Bell 3". A null name is returned as
	 * null.
	 */
	private static final String pAddNameSuffix(String name) {
		int number = 2;
		String baseName;
		boolean done;
		
		baseName= name;
		done = false;
		if (name != null) {
			while (!done) {
				if (!ToneGallery.isNameInGroup(name, Strings.get(SystemStrings.ID_IMPORT_GROUP_NAME))) {
					done = true;
				} else {
					name = baseName + " " + number++;
				}
			}
		}
		baseName = null;
		return name;
	}
	
	private static final String pGetMidiName (byte[] audioData) {
		Sequence se;
		boolean ok = true;
		String name = null;

		se = null;
		try {
			se = AudioManager.createSequence(false, 1);
			if (se != null) {
				ok = se.loadFromFile(audioData);
				if (ok) name = se.getTitle();
			}
		} catch(AudioException e) { ok = false; }
		if (se != null) {
			se.destroy();
			se = null;
		}

		// A name read from the file is suffixed here, because the name passed in was null and so
		// was not suffixed earlier. A null title stays null.
		if (ok) name = pAddNameSuffix(name);
		return name;
	}

	private static final String pGetSMSRingToneName(String ringtoneData) {
		Sequence s;
		boolean ok = true;
		String name;
	
		name = null;
		s = null;
		try {
			s = AudioManager.createSequence(false, 1);
			if (s != null) {
				ok = s.loadFromRingtone(ringtoneData);
				if (ok == true) name = s.getTitle();
			}
		} catch(AudioException e) { ok = false; }
		if (s != null) {
			s.destroy();
			s = null;
		}

		if (ok) name = pAddNameSuffix(name);
		return name;
	}

	/** @hide */
	static int getSize() {
		if (mTonePool != null) return mTonePool.size();
		return 0;
	}
	
	/**
	 * Returns null for an index past the end. This covers loops that read the size once while the
	 * pool shrinks under them.
	 */
	private static final Tone pGetTone(int i) {
		if (mTonePool != null) {
			try {
				return (Tone)(mTonePool.elementAt(i));
			}
			catch(IndexOutOfBoundsException e) { return null; }
		} else return null;
	}
	
	private static final int pAddSMSRingTone(ToneToAdd addTone) {
		int err = Errors.OK;
	
		if (addTone.mAudioData != null) {
			// The raw bytes are passed as a hex string to loadFromRingtone. If no name is given
			// and none can be read, the add fails with BAD_FORMAT.
			String ringTone = StringUtils.bytesToHexString(addTone.mAudioData);
			if (addTone.mName == null) addTone.mName = pGetSMSRingToneName(ringTone);
			if (addTone.mName != null) {
				Tone t = new Tone(addTone.mAudioData, addTone.mResourceID, false, true, Tone.TONE_PRIORITY_9,
		                    	  100, ToneFilter.ALL, 72, addTone.mName, Strings.get(SystemStrings.ID_IMPORT_GROUP_NAME));
				if (t != null) {
					t.setProductID(addTone.mProductID);
					t.setOrigin(addTone.mOrigin);
					t.setRights(addTone.mRights);
					t.setRoute(2);	
					err = pAdd(t);
				} else Tools.debugPrint("AUDIO::Failed to create new Tone for ringtone addition");
			} else err = Errors.BAD_FORMAT;
		} else err = Errors.NULL_OBJECT;
		if (err != Errors.OK) Tools.debugPrint("AUDIO::Failed to add tone " + addTone.mResourceID);
		return err;
	}

	/** @hide */
	public boolean receiveEvent(Event evt) {
		int err = -1;

		synchronized (this) {
			switch(evt.type) {
				// The flash call tone is registered before the user store merge. The
				// "no_ringtones_in_flash" option also deletes any copy left over from before.
				case CMD_STARTUP_MERGE: {
					byte[] callTone = Preferences.getByteValue("tone_data_call");
					ToneRecordStore rs;
					if (Config.hasOption("no_ringtones_in_flash")) {
						Preferences.remove("tone_data_call");
						callTone = null;
					}
					if (callTone != null) {
						rs = new ToneRecordStore(callTone);
						if (rs != null) {
							Tools.debugPrint(0, "AUDIO::Installing flash ringtone");
							register(rs);
						}
					}
					sUserStore.merge();
					isChanged();
					} break;
	
				case CMD_SHOW_DELETE_RING_TONE_DIALOG: {
					CallbackEvents cbs = (CallbackEvents)evt.argument;
					Event successCallback = (cbs != null)?cbs.mSuccessCallback:null;
					Event failureCallback = (cbs != null)?cbs.mFailureCallback:null;
					String tone = (cbs != null)?cbs.mReplaceTone:"";
					Tools.debugPrint(0, "AUDIO::Bring up delete ringtone dialog");
					DeleteRingToneDialog.createAndShow(tone, sToneGalleryInstance, CMD_DIALOG_RESULT,
														successCallback, failureCallback);
					return true;
				}

				case CMD_DIALOG_RESULT: {
					if (evt.argument != null) {
						MenuItem mi = (MenuItem)evt.argument;
						String toneName = mi.getTitle();
						String toneGroup = (String)mi.getUserData();
						int id = getIDFromNameAndGroup(toneName, toneGroup);
						ToneGallery.remove(id);
						Tools.debugPrint(0, "AUDIO::Remove tone " + id);
					} else {
						// A null argument means the dialog closed with no tone picked. Only the
						// oldest queued add is failed with DELETE_CANCELED; the rest are re-posted
						// one by one and may raise the dialog again if the store is still full.
						if (sAddWorker.size() != 0) {
							evt = (Event)sAddWorker.removeFirst();
							ToneToAdd ta = (ToneToAdd)evt.argument;
							pSendEventWithError(ta.mFailureCallback, Errors.DELETE_CANCELED);
						}
					}
					// The flag must be cleared before re-posting. Otherwise the re-posted add
					// would be queued again instead of tried.
					sInDialogToDelete = false;
					if (sAddWorker.size() != 0) {
						sDispatcher.sendEvent((Event)sAddWorker.removeFirst());
						Tools.debugPrint(0, "AUDIO::Delete ringtone dialog down, process stashed events. " + sAddWorker.size() + " left");
					}
					return true;
				}

				// While the delete dialog is up, adds are not tried but queued. An add that itself
				// hits MAX_STORED_REACHED sets the flag and is then queued below, so it is retried
				// after the dialog closes. Each add that finishes re-posts at most one queued add,
				// so the queue drains one event at a time.
				case CMD_ADD_RING_TONE: {
					if (sInDialogToDelete == false) {
						err = pAddFromQueue((ToneToAdd)evt.argument);
						if (err == Errors.MAX_STORED_REACHED) sInDialogToDelete = true;
						else if (err == Errors.BAD_FORMAT) {
							System.out.println("AUDIO::Bad ringtone format, ignoring");
						}
					}
					if (sInDialogToDelete == true) {
						sAddWorker.add(new Event(evt));
						Tools.debugPrint(0, "AUDIO::Delete ringtone dialog up, stashing ringtone to add for later");
					} else {
						if (sAddWorker.size() != 0) {
							sDispatcher.sendEvent((Event)sAddWorker.removeFirst());
							Tools.debugPrint(0, "AUDIO::Delete ringtone dialog down, process stashed events. " + sAddWorker.size() + " left");
						}
					}
					return true;
				}
			}
		}
		return super.receiveEvent(evt);
	}


	/** 
	 * Delete the first installed, non-factory tone matching the Product ID.
	 * 
	 * @param productID		Product ID.
	 */
	static public void remove(String productID) {
		Tone t = null;
		int i, sz;
	
		// custom check
		sz = getSize();
		for(i = 0; i < sz; i++) {
			t = pGetTone(i);
			if (t != null && t.getOrigin() != 0) {
				if (compareProductID(productID, t.getProductID()) == true) {
					remove(t);
					return;
				}
			}
		}
	}
	
	/**
	 * The test tone cannot be removed while its setting is off, because the lookup hides it.
	 */
	static public void remove(int resourceID) {
		Tone t = getToneFromID(resourceID);
		if (mTonePool != null && t != null) remove(t);
	}

	/** 
	 * Remove tone 
	 * @param tone		tone to remove from ToneGallery
	 */
	static public void remove(Tone tone) {
		if (mTonePool != null) {
			synchronized (mTonePool) {
				// Removing the current default call tone resets the default first, which may also
				// rewrite the flash copy. The removal event is sent while the tone is still in the
				// pool.
				if (tone.getResourceID() == pGetDefaultCallRingTone()) pRestoreDefaultCallRingTone();
				AudioManager.eventAudio(new Event(EventType.EVENT_AUDIO, EventType.WHAT_TONE_REMOVED, tone.getResourceID(), tone.getProductID()));
				VectorUtils.eqRemoveElement(mTonePool, tone);
				if (tone.getOrigin() != 0) {
					sUserStore.remove(tone);
					pDecrementInstalledCount();
				}
			}
		}
	}

	/**
	 * Remove all stored ringtones. Factory ringtones are not removed.
	 * The flashed default call ringtone, the last generated ID and the
	 * installed count are reset as well.
	 */
	static public void removeAllStored() {
		Tone t;
		int i, sz = getSize();

		// Walks backwards so that removing an entry does not shift the indexes still to be
		// visited.
		for(i = sz - 1; i >= 0; i--) {
			t = pGetTone(i);
			if (t != null && t.getOrigin() != 0) {
				remove(t);
			}
		}
		Preferences.remove("tone_data_call");
		sUserStore.removeAll();
		pSetLastResourceID(DEFAULT_TONE_GALLERY_UID);
		pSetMaxTonesInstalled(0);
	}

	/** 
	 * Get tone class from resource ID
	 * Query a ring tone class for a specific resource ID from installed ToneGallery
	 * @param resourceID	   Target resource ID. GroupID:NoteID
	 * 
	 * @return tone class or 0 for unknown
	 */
	public static int getToneClassFromID(int resourceID) {
		Tone t = null;
		int i, sz, r = 0;

		sz = getSize();
		for(i = 0; i < sz; i++) {
			t = pGetTone(i);
			if (t != null && t.getResourceID() == resourceID) {
				r = t.getToneClass();
				break;
			}
		}
		return r;
	}

	/** 
	 * Get the initial filters of a specific resource ID.
	 * @param resourceID	   Target resource ID. GroupID:NoteID
	 * 
	 * @return filter state, or 0 if not found
	 */
	public static int getFiltersFromID(int resourceID) {
		Tone t = null;
		int i, sz, r = 0;

		sz = getSize();
		for(i = 0; i < sz; i++) {
			t = pGetTone(i);
			if (t != null && t.getResourceID() == resourceID) {
				r = t.getInitialFilter();
				break;
			}
		}
		return r;
	}

	/** 
	 * Query if ringtone/alert is set to play through the sound filter.
	 * @param resourceID	   Target resource ID. GroupID:NoteID
	 * 
	 * @return filter state 
	 */
	public static boolean hasSound(int resourceID) {
		boolean r = false;
		int f = getFiltersFromID(resourceID);
		// Unknown IDs give 0, so all three report false.
		if((f & ToneFilter.SOUND) != 0) r = true;
		return r;
	}

	/** 
	 * Query if ringtone/alert is set to play through the buzzer filter.
	 * @param resourceID	   Target resource ID. GroupID:NoteID
	 * 
	 * @return filter state 
	 */
	public static boolean hasBuzzer(int resourceID) {
		boolean r = false;
		int f = getFiltersFromID(resourceID);
		if ((f & ToneFilter.BUZZER) != 0) r = true;
		return r;
	}

	/** 
	 * Query if ringtone/alert is set to play through the flasher filter.
	 * @param resourceID	   Target resource ID. GroupID:NoteID
	 * 
	 * @return filter state 
	 */
	public static boolean hasFlasher(int resourceID) {
		boolean r = false;
		int f = getFiltersFromID(resourceID);
		if ((f & ToneFilter.FLASHER) != 0) r = true;
		return r;
	}

	/** 
	 * Set volume level of specific tone by ID
	 * @param resourceID	    Target resource ID. 
	 * @param newVolume 		new volume level
	 * @return error or OK on success
	 */
	public static int setVolumeFromID(int resourceID, int newVolume) {
		Tone t = null;
		int i, sz;

		sz = getSize();
		for(i = 0; i < sz; i++) {
			t = pGetTone(i);
			if (t != null && t.getResourceID() == resourceID) {
				t.setVolume(newVolume);
				// Only non-gallery tones are persisted. A gallery tone's new volume lasts until
				// restart.
				if (t.getOrigin() != 0) sUserStore.update(t);
				return Errors.OK;
			}
		}
		return Errors.NOT_FOUND;
	}
	
	static public void setNameFromID(int resourceID, String name) {
		Tone t = null;
		int i, sz;

		sz = getSize();
		for(i = 0; i < sz; i++) {
			t = pGetTone(i);
			if (t != null && t.getResourceID() == resourceID) {
				t.setName(name);
				// Only non-gallery tones are persisted. A gallery tone's new name lasts until
				// restart.
				if (t.getOrigin() != 0) sUserStore.update(t);
				break;
			}
		}
	}

	/**
	 * Get a matching tone name
	 * <p>
	 * @param resourceID 		Resource table unique ID, absolute. GroupID:NoteID
	 * @return null if not found
	 */
	public static String getNameFromID(int resourceID) {
		Tone t = null;
		int i, sz;

		sz = getSize();
		for(i = 0; i < sz; i++) {
			t = pGetTone(i);
			if (t != null && t.getResourceID() == resourceID) {
				return t.getName();
			}
		}
		return null;
	}

	/**
	 * Get a matching tone group name
	 * <p>
	 * @param resourceID 		Resource table unique ID, absolute. GroupID:NoteID
	 * 
	 * @return null if not found
	 */
	public static String getGroupNameFromID(int resourceID) {
		Tone t = null;
		int i, sz;

		sz = getSize();
		for(i = 0; i < sz; i++) {
			t = pGetTone(i);
			if (t != null && t.getResourceID() == resourceID) {
				return t.getGroupName();
			}
		}
		return null;
	}
	
	/**
	 * 	<p>Get a matching tone.
	 * @param resourceID 		Resource table unique ID, absolute. GroupID:NoteID
	 * @return null if ID is not found
	 * 
	 * <P>This is a raw ToneGallery call. The context of this call is the entire Audio system. 
	 */
	public static Tone getToneFromID(int resourceID) {
		Tone t = null;
		if (pAllowTone(resourceID)) {
			int i, sz;

			sz = getSize();
			for(i = 0; i < sz; i++) {
				t = pGetTone(i);
				if (t != null && t.getResourceID() == resourceID) {
					return t;
				}
			}
		}
		return null;
	}

	static Tone[] getTones() {
		int i, count, sz;

		sz = getSize();
		Tone[] tones = new Tone[sz];
		count = 0;
		for(i = 0; i < sz; i++) {
			Tone t = pGetTone(i);
			if (t != null) {
				int resourceID = t.getResourceID();
				// Disallowed tones are left out. The array is then cut to the count kept and
				// sorted.
				if (pAllowTone(resourceID)) tones[count++] = t;
			}
		}

		Tone[] allowedTones = new Tone[count];
		System.arraycopy(tones, 0, allowedTones, 0, count);
		Arrays.sort(allowedTones, new ToneComparator());
		return allowedTones;
	}
	
	/**
	 * 	<p>Get a matching installed, non-factory tone.
	 * @param productID 		Product ID of the tone
	 * @return null if ID is not found
	 */
	public static Tone getToneFromProductID(String productID) {
		Tone t = null;
		int i, sz;

		sz = getSize();
		for(i = 0; i < sz; i++) {
			t = pGetTone(i);
			if (t != null && t.getOrigin() != 0) {
				if (compareProductID(productID, t.getProductID()) == true) {
					return t;
				}
			}
		}
		return null;
	}
	
	private static final boolean pAllowTone(Tone tone) {
		return pAllowTone(tone.getResourceID());
	}

	/**
	 * Resource ID -999 is the test tone. Lookups and lists skip it unless the setting is on.
	 */
	private static final boolean pAllowTone(int resourceID) {
		boolean ok = true;
		
		// the test tone is only allowed when enabled in settings
		if (resourceID == -999) {
			if (Settings.getBooleanValue("enable_test_tone", false) == false) {
				ok = false;
			}
		}
		return ok;
	}


	/**
	 * Returns sorted Vector of group names in storage.
     * @param klass				Class flag; a tone matches if any bit is set in its class.
     *                      	Hidden groups are only returned when klass is -1.
     * @param rights				Transfer rights flag; 0 matches all tones.
	 */
	static public Vector getGroupNames(int klass, int rights) {
		Tone t;
		String sg;
		Vector v = new Vector();
		int i, sz;
	
		sz = getSize();
		for(i = 0; i < sz; i++) {
			t = pGetTone(i);
			if (t != null) {
				if ((t.getToneClass() & klass) != 0) {
					int r = t.getRights();
					// A rights value of 0 on either side matches.
					if (rights == 0 || r == 0 || (r & rights) != 0) {
						sg = t.getGroupName();
						// Groups whose names start with "##" are listed only when klass is -1.
						if (!sg.startsWith(HIDDEN_TAG) || klass == ToneClass.ALL) {
							if (pAllowTone(t.getResourceID())) {
								if (Tools.isStringInVector(v, sg) == false)
									VectorUtils.insertSorted(v, sg);
							}
						}
					}
				}
			}
		}
		return v;
	}

    static public Vector getProductIDs(int origin) {
        Vector v = new Vector();

		Tone t;
		int i, sz;
	
		sz = getSize();
		for(i = 0; i < sz; i++) {
			t = pGetTone(i);
			if(t != null)
				if(t.getOrigin() == origin) v.addElement(t.getProductID());
		}
		return v;
    }
    
	static public Vector getProductIDs() {
        Vector v = new Vector();

		Tone t;
		int i, sz;
	
		sz = getSize();
		for(i = 0; i < sz; i++) {
			t = pGetTone(i);
			if(t != null) 
                v.addElement(t.getProductID());
		}
		return v;
    }

	/**
	 * Returns Vector of names in stored in specific group matching sent query
	 * @param group		Group to search for names found in group.
	 * @param klass			Returned classes will logical AND with this flag
	 * @param rights			Specify properties of tone to match. 
	 * 
	 * @return sorted Vector of names, empty if none found
	 */
	public static Vector getNamesFromGroup(String group, int klass, int rights) {
		Tone t;
		String s, sg;
		Vector v = new Vector();
		int i, sz;
	
		sz = getSize();
		for(i = 0; i < sz; i++) {
			t = pGetTone(i);
			if (t == null) break;
			if((t.getToneClass() & klass) != 0) {
				int r = t.getRights();
				if (rights == 0 || r == 0 || (r & rights) != 0) {
					sg = t.getGroupName();
					if (sg.equals(group)) {
						s = t.getName();
						if (!s.startsWith(HIDDEN_TAG) || klass == ToneClass.ALL) {
							if (pAllowTone(t.getResourceID())) {
								if (Tools.isStringInVector(v, s) == false)
									VectorUtils.insertSorted(v, s);
							}
						}
					}
				}
			}
		}
		return v;
	}

	/**
	 * Returns true if a tone with given name exists in a given group
	 * 
	 * @param name	Name of the ring tone 
	 * @param group  Group to form part of the search criteria 
	*/
	static public boolean isNameInGroup(String name, String group) {
		boolean ok = false;
		
		// Relies on 0 meaning "not found", so a tone whose resource ID is 0 reads as absent.
		if (getIDFromNameAndGroup(name, group) != 0) ok = true;
		return ok;
	}

	/**
	 * Search for Resource ID from specified name in a specific group.
	 * <P>
	 * @param name			Tone name to search for in ToneGallery
	 * @param group			Group the tone belongs to
	 * 
	 * @return 			Resource id of first match, or 0 for not found
	 */
	public static int getIDFromNameAndGroup(String name, String group) {
		Tone t = null;
		String s, sg;
		int i, sz;

		sz = getSize();
		for(i = 0; i < sz; i++) {
			t = pGetTone(i);
			if (t != null) {
				sg = t.getGroupName();
				if (sg.equals(group)) {
					s = t.getName();
					if (s.equals(name)) {
						return t.getResourceID();
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Play all tones in storage.
	 * <p>
	 * Looping is turned off for every tone played.
	 * <p>
	 * No volume changes are made.
	 * <p>
	 */
	public static void playAllTones() {
		playTonesByClass(ToneClass.ALL);
	}

	/**
	 * Play all tones from a specific class. A tone matching any bit
	 * of the class flag is eligible.
	 * <p>
	 * Looping is turned off for every tone played.
	 * <p>
	 * No volume changes are made.
	 * <p>
	 */
	public static void playTonesByClass(int klass) {
		Tone t;
		int i, max;
	
		max = getSize();
		for(i = 0; i < max; i++) {
			t = pGetTone(i);
			if (t != null) {
				if((t.getToneClass() & klass) != 0) {
					t.setLoop(false);
					t.play(Tone.USE_DEFAULT_VOLUME);
					/* wait for sequential play period */
					try { Thread.sleep(15); } catch(InterruptedException e) { }
				}
			}
		}
	}
	
	public static void listTones(int klass) {
		Tone t;
		int i, max;
	
		max = getSize();
		System.out.println("#### List ToneGallery Tones ####");
		System.out.println("There are " + max + " Tones installed in the Gallery");
		for(i = 0; i < max; i++) {
			t = pGetTone(i);
			if (t != null && pAllowTone(t)) {
				if (t != null) {
					if((t.getToneClass() & klass) != 0) {
						System.out.println("ToneID:" + t.getResourceID() + " ProductID:" + t.getProductID() + " Origin " + t.getOrigin() + " Rights: " +  t.getRights());
						System.out.println("    Name:" + t.getName() + " Group:" + t.getGroupName() + " pFilter:" + t.getPlaybackFilter() + " oFilter:" + t.getInitialFilter() + " Class:" + t.getToneClass() + " Volume:" + t.getVolume() + " Route:" + t.getRoute());
					}
				}
			}
		}
	}

	/** @hide */
	public static void displayState() {
		System.out.println("#### ToneGallery state ####");
		System.out.println("     " + getSize() + " Tones in the Gallery.");
		System.out.println("     " + getMaxTonesInstalled() + " Tones installed in the Gallery.");
		if (sUserStore != null) sUserStore.displayState();
		else System.out.println("    ToneGalleryStore not setup");
		listTones(ToneClass.ALL);
	}

	// used internaly
	private ToneGallery(Dispatcher dispatcher) {
		super(dispatcher);
		// Events sent to this dispatcher are handled by receiveEvent.
		dispatcher.setDefaultListener(this);
	}
}
