package danger.io;

import danger.system.Hardware;

import java.io.IOException;

/**
 * A record that a SyncObjectStore keeps in step with the service. A new record gets a negative,
 * locally made UID and counts as unconfirmed until the service assigns its own (non-negative) UID.
 * mDeviceLastMod is the time of the last change on the device and mServiceLastMod the last change
 * the service recorded, both in seconds of device time; on a conflict the later device change
 * wins.
 */
public abstract class SyncObject {

    public int mUID;
    public int mDeviceLastMod;
    public int mServiceLastMod;

    private static int sNextLocalUID;

    /**
     * Local UIDs count down from the negated boot time, so that those made in a later run do not
     * meet unconfirmed records that were stored in an earlier one.
     */
    private static synchronized int nextLocalUID() {
        if (sNextLocalUID == 0) {
            sNextLocalUID = -(int) ((System.currentTimeMillis() / 1000) & 0x3FFFFFFF) - 1;
        }
        return sNextLocalUID--;
    }

    protected SyncObject() {
        mUID = nextLocalUID();
    }

    /**
     * True once the service assigned the UID.
     */
    public boolean isConfirmed() {
        return mUID >= 0;
    }

    public void updateUID(int newUID) {
        mUID = newUID;
    }

    /**
     * Takes the device modification time of a newer copy from the service, and its service time
     * when that is later than ours.
     */
    public void update(SyncObject inObject) {
        mDeviceLastMod = inObject.mDeviceLastMod;
        updateServiceLastMod(inObject.mServiceLastMod);
    }

    /**
     * Moves the service modification time forward; an older time is ignored.
     */
    public void updateServiceLastMod(int serviceLastMod) {
        if (serviceLastMod > mServiceLastMod) {
            mServiceLastMod = serviceLastMod;
        }
    }

    /**
     * Marks the record as changed on the device now.
     */
    public void touchDeviceMod() {
        mDeviceLastMod = Hardware.getDate();
    }

    /**
     * Writes the UID and both modification times; a subclass writes its own fields after them.
     */
    public void writeToStream(ObjectOutputStream os) throws IOException {
        os.writeInt(mUID);
        os.writeInt(mDeviceLastMod);
        os.writeInt(mServiceLastMod);
    }

    /**
     * Reads both modification times. The UID that comes before them was already read by the store
     * (SyncObjectStore.readObject), which also handles a UID replacement.
     */
    public void readFromStream(ObjectInputStream is, int version) throws IOException {
        mDeviceLastMod = is.readInt();
        mServiceLastMod = is.readInt();
    }

    /**
     * Writes what the checksum of a whole store covers: the UID and both modification times, so
     * that the service can tell whether the device holds the same records in the same state.
     */
    public void writeChecksumData(ObjectOutputStream os) throws IOException {
        os.writeInt(mUID);
        os.writeInt(mDeviceLastMod);
        os.writeInt(mServiceLastMod);
    }
}
