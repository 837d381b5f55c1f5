package danger.io;

import java.io.IOException;

/**
 * A record UID that the service assigned, sent in the response to an update of a new record.
 */
public class UniqueID implements Storable {

    public int mUID;

    public UniqueID() {
    }

    public void writeToStream(ObjectOutputStream os) throws IOException {
        os.writeInt(mUID);
    }

    public void readFromStream(ObjectInputStream is, int version) throws IOException {
        mUID = is.readInt();
    }

    public int getClassID() {
        return NetworkObject.TYPE_UID;
    }

    public int getClassVersion() {
        return 1;
    }
}
