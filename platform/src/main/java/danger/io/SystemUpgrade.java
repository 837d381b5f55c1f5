package danger.io;

import danger.app.DataStore;
import danger.audio.VolumeManager;
import danger.player.MusicPlayer;
import danger.system.Hardware;
import danger.system.SysApp;
import danger.util.DEBUG;

import java.io.IOException;

///
/// <br>This class is the interface to system software upgrade services.
///
public class SystemUpgrade implements Storable {


    private static final String UPGRADE_DATA_STORE = "system:upgrade";
    private static boolean sIsCommitting = false;

    public static final String AUTO_UPGRADE_COMPLETE_KEY = "AutoUpgradeDone";

    public static final int UNKNOWN_ERROR = -1;
    public static final int BATTERY_TOO_LOW = -2;
    public static final int VERIFY_FAILED = -3;
    public static final int NOT_READY = -4;

    //
    // The download location
    //

    private String mHost;
    private short mPort;
    private String mPath;

    //
    // Object stuff
    //
    public void writeToStream(ObjectOutputStream out) throws IOException {
	/// intentionally not implemented; this object is only read.
    }

    public void readFromStream(ObjectInputStream in, int version)
        throws IOException {
	mHost = in.readString();
	// The port is a signed short, but its 16 bits round-trip unchanged through flattenShort and
	// unflattenShort.
	mPort = in.readShort();
	mPath = in.readString();
    }

    public int getClassID() {
        return NetworkObject.TYPE_SYSTEM_UPGRADE;
    }

    public int getClassVersion() {
        return 1;
    }

    //
    // The download location is flattened as:
    //    host bytes, 0, port as 2 big-endian bytes, path bytes, 0
    //

    private static final void flattenString (byte[] buffer, int index, String text) {
	byte[] bytes = text.getBytes();
	int len = bytes.length;
	for (int i = 0; i < len; i++) {
	    buffer[index++] = bytes[i];
	}
	buffer[index] = 0;
    }

    private static final void flattenShort(byte[] buffer, int index, short s) {
	buffer[index] = (byte)(s >> 8);
	buffer[index+1] = (byte)(s & 0xff);
    }

    private static final String unflattenString(byte[] buffer, int index) {

	int end = index;

	// A zero byte ends the string, so host and path must not contain a zero byte. The bytes are
	// decoded as flattenString encoded them.
	while (buffer[end] != 0) {
	    end++;
	}
	return new String(buffer, index, end - index);
    } 

    private static final short unflattenShort(byte[] buffer, int index) {
	int i;
	
	// Masking keeps the low byte from sign-extending into the high byte.
	i = ( (buffer[index]  & 0x000000ff ) << 8 ) & 0x0000ff00;
	i = i | (buffer[index+1]  & 0x000000ff) & 0x000000ff;
	return (short)i;
    }


    private final byte[] flattenInfo() {

	// The extra 4 bytes hold two zero terminators and two port bytes. For example, host "a.b" and
	// path "/x" need 9 bytes.
	int hostLen = mHost.getBytes().length;
	byte[] buffer = new byte[hostLen + mPath.getBytes().length + 4];
	int index = 0;
	flattenString(buffer, index, mHost);
	index += (hostLen + 1);
	flattenShort(buffer, index, mPort);
	index += 2;
	flattenString(buffer, index, mPath);
	return buffer;
    }


    //
    // Start the download on a new UpgradeThread, keeping the
    // download location in the upgrade data store.
    //
    public void startTransfer() {

        if (isUpgradeInProgress()) {
	    DEBUG.p("upgrade: already in progress!");
            return;
	}

	// State 1 is set before the thread starts, so a second call sees an upgrade in progress and
	// returns.
	UpgradeThread.setUpgradeState(UpgradeThread.LOADING);

	DataStore ds = DataStore.createDataStore(UPGRADE_DATA_STORE, false, true);

	//
	// If the upgrade request has changed from the last upgrade, 
	// then get rid of all old junk.
	//

	byte[] buf;
	// Record 0 holds the flattened download location from an earlier request.
	if (ds.getRecordCount() > 0) {

	    buf = ds.getRecordData(0);
	    int offset = 0;
	    String host = unflattenString(buf, offset);
	    offset += (host.getBytes().length + 1);
	    short port = unflattenShort(buf, offset);
	    offset += 2;
	    String path = unflattenString(buf, offset);

	    // When the location matches, the existing records are kept as they are.
	    if (!(mHost.equals(host)) || mPort != port || !mPath.equals(path)) { 
		DEBUG.p("upgrade: mismatch between request and saved data");
		ds.removeAllRecords();
		buf = flattenInfo();
		ds.addRecord(buf);
	    }
	} else {

	    // store the request for verification in future calls.
	    //
	    buf = flattenInfo();
	    ds.addRecord(buf);
	}

	new UpgradeThread(ds, mHost, mPort, mPath).start();
    }


    public static boolean isUpgradeInProgress() {
	int state = UpgradeThread.getUpgradeState();
	// State 1 is transferring and state 2 is ready to commit; during commit the state stays 2, so
	// sIsCommitting covers that window.
	return (state == UpgradeThread.LOADING
		|| state == UpgradeThread.READY
		|| sIsCommitting);
    }

    public static int commit(String title, String message) {

	// Returns 0 on success or one of the negative codes above.
	if (UpgradeThread.getUpgradeState() != UpgradeThread.READY) {
	    DEBUG.p("upgrade: commit called, but upgrade is not ready");
	    return NOT_READY;
	}

        if (!Hardware.isSafeToUpgrade()) {
            DEBUG.p("upgrade: commit called, IsSafeToUpgrade == false");
            return BATTERY_TOO_LOW;
        }

        DataStore ds = DataStore.findDataStore(UPGRADE_DATA_STORE, true);
	if (ds == null) {
	    DEBUG.p("upgrade: commit can't find upgrade datastore!");
	    return UNKNOWN_ERROR;
	}
	// The store is marked to be dropped on reboot before installing.
	ds.discardOnReboot(true);

	int retry = 3;
	sIsCommitting = true;

	SysApp.pauseMediaPlayer();

	///
	/// Mute, then give the music player a few seconds
	/// to stop before installing.
	///
	VolumeManager.mute(0);

	// Waits up to three times two seconds; an interrupt just counts as one try.
	while ((MusicPlayer.isPlaying()) && retry != 0) { 
		try {
		    DEBUG.p("upgrade: commit MusicPlayer still playing!");
		    Thread.sleep(2000); // sleep for 2 seconds.

		} catch (InterruptedException ie) {}

		retry--;
	}

	if ((MusicPlayer.isPlaying())) {
		DEBUG.p("upgrade: commit MusicPlayer still playing; giving up!");
	}

	// Installation goes ahead even if the player is still playing.
	int ret = Hardware.installSystemPackage(ds.getRecords(), 1, title, message);

	sIsCommitting = false;

	if (ret == 0) {
	    return 0;
	}

	// discard() must run while the state is still 2, since it returns early otherwise; only then
	// is the state set to -1. Only failure unmutes, and success stays muted.
	DEBUG.p("upgrade: commit failed -- discarding");

	//
	// fall through here means something went wrong
	// so we revert back to the unmuted state in case
	// the user is still listening and wants to try again.
	//
	discard();
	VolumeManager.unmute(0);
        UpgradeThread.setUpgradeState(UpgradeThread.ERROR);
	return VERIFY_FAILED;
    }

    public static void discard() {

	// Records are removed only in the ready state, which then becomes 0.
	if (UpgradeThread.getUpgradeState() != UpgradeThread.READY) {
	    DEBUG.p("upgrade: discard called, but upgrade is not ready");
	    return;
	}

        DataStore ds = DataStore.findDataStore(UPGRADE_DATA_STORE, true);
	if (ds != null) {
            ds.removeAllRecords();
	}
        UpgradeThread.setUpgradeState(UpgradeThread.IDLE);
    }

    public static void enableUpgrade(boolean turnOn) {
	DEBUG.p("upgrade enabled: " + (turnOn ? "YES" : "NO"));
	UpgradeThread.enableUpgrade(turnOn);
    }

    public SystemUpgrade(String host, short port, String path) {
	mHost = host; mPort = port; mPath = path; 
    }
    
    /**
     * The empty constructor lets the object be filled in by readFromStream.
     */
    public SystemUpgrade() { }
}
