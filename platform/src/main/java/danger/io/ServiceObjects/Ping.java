package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
 * A ping from the service: the size of the Pong payload it asks for, then its own payload.
 */
public class Ping implements Storable {

    private int mPayloadSize;
    private byte[] mPayload;

    public Ping() {
    }

    /**
     * The number of payload bytes the answering Pong carries.
     */
    public int GetPayloadSize() {
        return mPayloadSize;
    }

    public void writeToStream(ObjectOutputStream stream) throws IOException {
        stream.writeInt(mPayloadSize);
        stream.writeBinary(mPayload);
    }

    public void readFromStream(ObjectInputStream stream, int ver) throws IOException {
        mPayloadSize = stream.readInt();
        mPayload = stream.readBinary();
    }

    public int getClassID() { return NetworkObject.TYPE_PING_REQUEST; }

    public int getClassVersion() { return 1; }
}
