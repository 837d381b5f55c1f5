/*
 * Describes a system upgrade download by host, port and path, read from a stream as a Storable,
 * and drives an upgrade state machine held in static fields shared by all instances. startTransfer
 * moves IDLE to LOADING, records the request in the "system:upgrade" data store and starts an
 * UpgradeThread. Once the state is READY, commit installs the stored records or discard clears
 * them, and both end in IDLE. Every state change happens under sStateLock. setState and
 * setStateAndClearThreadReference call notifyAll so that startTransfer can wait for a canceled
 * download to reach IDLE.
 */
package danger.io;

import danger.app.DataStore;
import danger.audio.VolumeManager;
import danger.player.MusicPlayer;
import danger.system.Hardware;
import danger.system.SysApp;
import danger.util.DEBUG;

import java.io.IOException;

public class SystemUpgrade
    implements Storable
{
    public static final String AUTO_UPGRADE_COMPLETE_KEY =
        "AutoUpgradeDone";
    
    /**
     * State values kept in sState; isUpgradeInProgress treats any value other than IDLE as in
     * progress.
     */
    static final int IDLE = 0;
	
    // downloading
    static final int LOADING = 1;

    // paused
    static final int PAUSED = 2;

    // ready
    static final int READY = 3;

    // committing
    static final int COMMITTING = 4;

    public SystemUpgrade(String host, short port, String path) 
    {
        mHost = host;
        mPort = port;
        mPath = path;
    }

    /**
     * Leaves all fields null until readFromStream fills them.
     */
    public SystemUpgrade() 
    {
    }

    public void writeToStream(ObjectOutputStream s) throws IOException
    {
    }

    /**
     * Reads host, a 16-bit port and path in that order; the version argument is not consulted.
     */
    public void readFromStream(ObjectInputStream s, int version) throws IOException
    {
        mHost = s.readString();
        mPort = s.readShort();
        mPath = s.readString();
        DEBUG.p("System upgrade " + mHost + " " + mPort + " " + mPath);
    }

    /**
     * Class ID and version that ObjectOutputStream.writeObject puts in the object header.
     */
    public int getClassID() 
    {
        return 37;
    }

    public int getClassVersion() 
    {
        return 1;
    }
	
    /**
     * Copies the default-charset bytes of s followed by a 0 terminator; the caller must have room
     * for that byte length plus one from offset.
     */
    private static void flattenString(byte[] a,int offset,String s)
    {
        byte[] b = s.getBytes();
        int len = b.length;
        for (int i=0; i < len; i++) {
            a[offset++] = b[i];
        }
        a[offset] = (byte)0;
    }
	
    private static void flattenShort(byte[] a,int offset,short i) 
    {
        a[offset]   = (byte)(i >> 8);
        a[offset+1] = (byte)(i & 0xFF);
    }
	
    /**
     * Scans to the first 0 byte; the terminator is not part of the returned string.
     */
    private static String unflattenString(byte[] b,int offset) 
    {
        int end = offset;
        while (b[end] != 0) end++;
        return new String(b, offset, end - offset);
    }

    /**
     * Masks both bytes so the low byte's sign bit cannot spill into the high byte; bytes 0x1F and
     * 0x90 give 0x1F90, that is 8080.
     */
    private static short unflattenShort(byte[] b,int offset) 
    {
        return (short)((b[offset] << 8) & 0xFF00 | ((b[offset+1]) & 0xFF));
    }
	
    /**
     * Layout: host, 0, port high, port low, path, 0. For host "a" and path "b" that is six bytes.
     * Sizes and offsets count encoded bytes.
     */
    private byte[] flattenInfo()
    {
        // The four extra bytes are the two terminators and the two port bytes.
        int hostLen = mHost.getBytes().length;
        byte[] b = new byte[hostLen + mPath.getBytes().length + 4];
        int offset = 0;

        flattenString(b,offset,mHost);
		
        // Skips the host bytes plus its terminator.
        offset += hostLen + 1;
        flattenShort(b,offset,mPort);

        offset += 2;
        flattenString(b,offset,mPath);

        return b;
    }
	
    // Start download.
    // 
    public void startTransfer() 
    {
        //
        // 1.  If the state is PAUSED and this request is for a
        //     roam delta, cancel the paused download and wait
        //     until we are IDLE.
        // 2.  Otherwise, if we're not IDLE, complain and return
        //     immediately.
        //
        boolean roamDelta = mPath.endsWith(".roam");
        // The check and the move to LOADING happen in one locked block, so two concurrent callers
        // cannot both get past it.
        synchronized (sStateLock) 
        {
            // Only a roam delta may pre-empt a paused download. cancelUpgrade is asked to stop it,
            // and the loop waits until a state setter reports IDLE.
            if (sState == PAUSED && roamDelta) 
            {
                DEBUG.p("upgrade: canceling paused OTA");
                sUpgradeThread.cancelUpgrade();

                while (sState != IDLE) 
                {
                    try 
                    {
                        // wait releases sStateLock so the state setters can run; an interrupt is
                        // swallowed and the loop checks again.
                        sStateLock.wait();
                    } 
                    catch (InterruptedException e) 
                    {
                    }
                }

                DEBUG.p("upgrade: old OTA was canceled");
            }
            else if (sState != IDLE)
            {
                DEBUG.p("upgrade: already in progress!");
                return;
            }

            // Set while still holding the lock; the data store and thread work below runs
            // unlocked.
            sState = LOADING;
        }
		
        DataStore ds = DataStore.createDataStore(UPGRADE_DATA_STORE,
                                                 false, true);
		
        // Record 0 holds the request saved by an earlier transfer. A matching request leaves the
        // store's records untouched, while a mismatch clears every record and stores the new
        // request as the only one.
        if (ds.getRecordCount() > 0) 
        {
            byte[] b = ds.getRecordData(0);
            int offset = 0;

            String oldHost = unflattenString(b,offset);
            // Advances by the re-encoded byte length of the host plus its terminator, mirroring
            // the layout from flattenInfo.
            offset += oldHost.getBytes().length + 1;
            short oldPort = unflattenShort(b,offset);
            offset += 2;
            String oldPath = unflattenString(b,offset);

            if (!mHost.equals(oldHost) ||
                mPort != oldPort ||
                !mPath.equals(oldPath)) 
            {
                DEBUG.p("upgrade: mismatch between request and saved data");
                ds.removeAllRecords();
                ds.addRecord(flattenInfo());
            }
        }
	    else 
        {
            ds.addRecord(flattenInfo());
        }

        // Kept in a static field so enableUpgrade and a later roam-delta startTransfer can reach
        // this thread.
        sUpgradeThread = new UpgradeThread(ds,
                                           mHost,
                                           mPort,
                                           mPath,
                                           roamDelta);
        sUpgradeThread.start();
    }
	
    // Attempt to install the downloaded system package, unless any
    // of the following conditions are true:
    //
    // 1. Upgrade is not ready (-4)
    // 2. It is not safe to upgrade (-2).
    // 3. Can't find the datastore (-1).
    // 4. It didn't verify (-3).

    public static int commit(String replyto,String vehicle) 
    {
        DataStore ds;
        int used;

        // The preconditions are checked and COMMITTING is set under one lock, so a concurrent
        // discard or second commit sees a state other than READY and backs off.
        synchronized (sStateLock) 
        {
            if (sState != READY) 
            {
                DEBUG.p("upgrade: commit called, but upgrade is not ready");
                return NOT_READY;
            }
	
            if (!Hardware.isSafeToUpgrade()) 
            {
                DEBUG.p("upgrade: commit called, IsSafeToUpgrade == false");
                return BATTERY_TOO_LOW;
            }
	
            ds = DataStore.findDataStore(UPGRADE_DATA_STORE,true);
	
            if (ds == null) 
            {
                DEBUG.p("upgrade: commit can't find upgrade datastore!");
                return -1;
            }
	
            ds.discardOnReboot(true);
	
            sState = COMMITTING;
        }


        //
        // Turn off the speaker.
        //
        SysApp.pauseMediaPlayer();
        // Playback is paused and volume muted before installing; only the failure path below
        // unmutes.
        VolumeManager.mute(0);

		
        //
        // Wait roughly 6 seconds for playing to stop
        // and then just give up.
        //
        for (int i = 3; MusicPlayer.isPlaying()  && i != 0;i--) 
        {
            // Each pass sleeps 2 s, and with i counting down from 3 there are at most three
            // passes.
            try 
            {
                DEBUG.p("upgrade: commit MusicPlayer still playing!");
                Thread.sleep(2 * 1000);
            } 
            catch (InterruptedException e) 
            {
            }
        }

        // Installation goes ahead even if playback never stopped; this only logs it.
        if (MusicPlayer.isPlaying()) 
        {
            DEBUG.p("upgrade: commit MusicPlayer " + "still playing; giving up!");
        }

        // Passes every record of the upgrade store; any nonzero result is reported as
        // VERIFY_FAILED.
        used = Hardware.installSystemPackage(ds.getRecords(),
                                             1,
                                             replyto,
                                             vehicle);

        if ( used != 0 ) 
        {
            DEBUG.p("upgrade: commit failed -- discarding");
            // discard() only acts on a READY upgrade
            synchronized (sStateLock) 
            {
                sState = READY;
            }
            // Clears the stored records and moves the state to IDLE.
            discard();

            VolumeManager.unmute(0);
            return VERIFY_FAILED;
        }

        synchronized (sStateLock) 
        {
            sState = IDLE;
        }

        return 0;
    }
	
    // Discard everything related to the pending upgrade.
    public static void discard() 
    {
        // Only a READY upgrade is discarded; LOADING, PAUSED and COMMITTING are left untouched.
        synchronized (sStateLock) 
        {
            if (sState != READY) 
            {
                DEBUG.p("upgrade: discard called, but upgrade is not ready");
                return;
            }
	
            DataStore ds = DataStore.findDataStore(UPGRADE_DATA_STORE,true);

            // A missing store still lets the state move to IDLE.
            if ( ds != null ) 
            {
                ds.removeAllRecords();
            }

            sState = IDLE;
        }
    }
	
    // Pause or resume downloading.
    public static void enableUpgrade(boolean enabled)
    {
        DEBUG.p("upgrade enabled: " + (enabled ? "YES" : "NO"));

        synchronized (sStateLock) 
        {
            // The flag is stored even when no thread is running; isDownloadPaused returns it.
            sPauseDownload = !enabled;
			
            if (sUpgradeThread != null)
            {
                sUpgradeThread.enableUpgrade(enabled);
            }
        }
    }
	
    static boolean isDownloadPaused() 
    {
        return  sPauseDownload;
    }
	
    /**
     * Drops the thread reference together with the state change, then wakes any startTransfer
     * waiting for IDLE.
     */
    static void setStateAndClearThreadReference(int state) 
    {
        synchronized (sStateLock) 
        {
            sUpgradeThread = null;
            sState = state;
            sStateLock.notifyAll();
        }
    }

    /**
     * Like setStateAndClearThreadReference but keeps the thread reference.
     */
    static void setState(int state) 
    {
        synchronized (sStateLock) 
        {
            sState = state;
            sStateLock.notifyAll();
        }
    }

    /**
     * True in every state except IDLE, including PAUSED and READY.
     */
    public static boolean isUpgradeInProgress()
    {
        boolean result = false;

        synchronized(sStateLock)
        {
            if (sState != IDLE)
                result =  true;
        }

        return result;
    }
	
    // Result of commitment.
    public static final int UNKNOWN_ERROR    = -1;
    public static final int BATTERY_TOO_LOW  = -2;
    public static final int VERIFY_FAILED    = -3;
    public static final int NOT_READY        = -4;
    
    private static final String UPGRADE_DATA_STORE = "system:upgrade";

    private String mHost;
    private short  mPort;
    private String mPath;
    /**
     * Static, so the one state is shared by all instances; it is read and written under
     * sStateLock.
     */
    private static int sState = IDLE;
    private static final Object sStateLock = new Object();
    private static UpgradeThread sUpgradeThread = null;
    private static boolean sPauseDownload = false;
}
