package danger.io;

import java.io.IOException;

/**
 * A sync command between a SyncObjectStore and the service. mBytes holds the command's payload as
 * the store wrote it, starting with the command itself (see SyncObjectStore); on the way in,
 * reading takes the command into mCommand and leaves the rest in mBytes. The class version carries
 * the sync protocol version. A subclass per store names the objects it holds and is registered
 * with NetworkObject under its class ID.
 */
public abstract class SyncObjectTransaction implements Storable {

    public int        mCommand;
    public byte[]     mBytes;
    public int        mVersion;
    /** the object an UPDATE or SET_TRASH was sent for; not transmitted */
    public SyncObject mObject;

    /**
     * A new empty transaction of the same kind.
     */
    public abstract SyncObjectTransaction newSyncObjectTransaction();

    /**
     * A new empty object of the kind the store holds.
     */
    public abstract SyncObject newSyncObject();

    public void send() {
        Service.send(this);
    }

    public void send(boolean showError) {
        Service.send(this, showError);
    }

    public void writeToStream(ObjectOutputStream os) throws IOException {
        if (mBytes != null) {
            os.writeBytes(mBytes);
        } else {
            os.writeInt(mCommand);
        }
    }

    public void readFromStream(ObjectInputStream is, int version) throws IOException {
        mVersion = version;
        mCommand = is.readInt();
        int length = is.flatBodyLength() - 4;
        if (length < 0) {
            throw new ObjectFormatException("SyncObjectTransaction: body too short");
        }
        mBytes = new byte[length];
        is.readBytes(mBytes);
    }

    /**
     * The class ID registered for this transaction's class.
     */
    public int getClassID() {
        return NetworkObject.getClassID(getClass());
    }

    public int getClassVersion() {
        return mVersion;
    }
}
