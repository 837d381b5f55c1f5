package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
 * Acknowledges every sequenced object up to and including a sequence number. The service sends it
 * so that the drop box can release those objects; the device sends it for what it received.
 */
public class Ack implements Storable {

    private short mSequence;

    public Ack() {
    }

    public Ack(short sequence) {
        mSequence = sequence;
    }

    public short GetSequence() {
        return mSequence;
    }

    public void writeToStream(ObjectOutputStream stream) throws IOException {
        stream.writeShort(mSequence);
    }

    public void readFromStream(ObjectInputStream stream, int ver) throws IOException {
        mSequence = stream.readShort();
    }

    public int getClassID() { return NetworkObject.TYPE_ACK_OBJECT; }

    public int getClassVersion() { return 1; }
}
