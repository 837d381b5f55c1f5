package danger.io;

import java.io.IOException;

/**
 * Carries changes of a DataStore to the service's backing store, and the service's answers: the
 * store's name and version, the command (0 add, 1 remove, 2 update, 3 retrieve, ...), the record
 * UIDs and, for adds and updates, the record bytes in UID order.
 */
public class BackingStoreTransaction implements Storable {

    private String   mDBName = "";
    private int      mDBVersion;
    private short    mCommand;
    private int[]    mUIDs = new int[0];
    private byte[][] mRecords;

    public String getDBName() {
        return mDBName;
    }

    public void setDBName(String name) {
        mDBName = (name == null) ? "" : name;
    }

    public int getDBVersion() {
        return mDBVersion;
    }

    public void setDBVersion(int version) {
        mDBVersion = version;
    }

    public short getCommand() {
        return mCommand;
    }

    public void setCommand(short command) {
        mCommand = command;
    }

    public int[] getUIDs() {
        return mUIDs;
    }

    public void setUIDs(int[] uids) {
        mUIDs = (uids == null) ? new int[0] : uids;
    }

    /**
     * The records, or null when the transaction carries none.
     */
    public byte[][] getRecords() {
        return mRecords;
    }

    public void setRecords(byte[][] records) {
        mRecords = records;
    }

    public void writeToStream(ObjectOutputStream os) throws IOException {
        os.writeString(mDBName);
        os.writeInt(mDBVersion);
        os.writeShort(mCommand);
        os.writeInt(mUIDs.length);
        for (int i = 0; i < mUIDs.length; i++) {
            os.writeInt(mUIDs[i]);
        }
        // -1 stands for no records
        if (mRecords == null) {
            os.writeInt(-1);
        } else {
            os.writeInt(mRecords.length);
            for (int i = 0; i < mRecords.length; i++) {
                os.writeBinary(mRecords[i]);
            }
        }
    }

    public void readFromStream(ObjectInputStream is, int version) throws IOException {
        mDBName = is.readString();
        mDBVersion = is.readInt();
        mCommand = is.readShort();
        int count = is.readInt();
        if (count < 0) {
            throw new ObjectFormatException("BackingStoreTransaction: invalid UID count " + count);
        }
        mUIDs = new int[count];
        for (int i = 0; i < count; i++) {
            mUIDs[i] = is.readInt();
        }
        count = is.readInt();
        if (count < 0) {
            mRecords = null;
        } else {
            mRecords = new byte[count][];
            for (int i = 0; i < count; i++) {
                mRecords[i] = is.readBinary();
            }
        }
    }

    public int getClassID() {
        return NetworkObject.TYPE_BACKINGSTORE_TRANSACTION;
    }

    public int getClassVersion() {
        return 1;
    }
}
