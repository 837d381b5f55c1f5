package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
 * Exchanged after login to resynchronise the drop boxes: the last sequence number the sender sent
 * and the last one it received. Without valid sequence numbers the receiver flushes its drop box
 * and both sides start afresh.
 */
public class DropBoxInfo implements Storable {

    private boolean mValid;
    private short mLastSequenceSent;
    private short mLastSequenceReceived;

    public DropBoxInfo() {
    }

    /**
     * @param valid false asks the service to flush its drop box.
     */
    public DropBoxInfo(boolean valid) {
        mValid = valid;
    }

    public DropBoxInfo(short lastSequenceSent, short lastSequenceReceived) {
        mValid = true;
        mLastSequenceSent = lastSequenceSent;
        mLastSequenceReceived = lastSequenceReceived;
    }

    public short GetLastSequenceSent() {
        return mLastSequenceSent;
    }

    public short GetLastSequenceReceived() {
        return mLastSequenceReceived;
    }

    public void writeToStream(ObjectOutputStream stream) throws IOException {
        stream.writeByte((byte) (mValid ? 1 : 0));
        stream.writeShort(mLastSequenceSent);
        stream.writeShort(mLastSequenceReceived);
    }

    public void readFromStream(ObjectInputStream stream, int ver) throws IOException {
        mValid = stream.readByte() != 0;
        mLastSequenceSent = stream.readShort();
        mLastSequenceReceived = stream.readShort();
    }

    public int getClassID() { return NetworkObject.TYPE_DROP_BOX_INFO; }

    public int getClassVersion() { return 1; }
}
