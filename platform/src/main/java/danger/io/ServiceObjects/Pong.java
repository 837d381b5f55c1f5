package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
 * The answer to a Ping: its size, then a zero-filled payload of the size the Ping asked for, so
 * that the service can measure the round trip of that many bytes.
 */
public class Pong implements Storable {

    private int mPayloadSize;

    public void SetPayloadSize(int size) {
        // a negative size is sent as an empty payload
        mPayloadSize = (size < 0) ? 0 : size;
    }

    public int GetPayloadSize() {
        return mPayloadSize;
    }

    public void writeToStream(ObjectOutputStream stream) throws IOException {
        stream.writeInt(mPayloadSize);
        stream.writeBinary(new byte[mPayloadSize]);
    }

    public void readFromStream(ObjectInputStream stream, int ver) throws IOException {
        mPayloadSize = stream.readInt();
        stream.readBinary();
    }

    public int getClassID() { return NetworkObject.TYPE_PING_REPLY; }

    public int getClassVersion() { return 1; }
}
