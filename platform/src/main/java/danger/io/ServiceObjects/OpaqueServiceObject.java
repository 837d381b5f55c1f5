package danger.io.ServiceObjects;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
 * A service object whose body the device does not interpret: the body is kept as received and
 * written back unchanged, so the object can be read, stored and passed on whole.
 */
abstract class OpaqueServiceObject implements Storable {

    private byte[] mBody = new byte[0];

    public void writeToStream(ObjectOutputStream stream) throws IOException {
        stream.writeBytes(mBody);
    }

    public void readFromStream(ObjectInputStream stream, int ver) throws IOException {
        mBody = new byte[stream.flatBodyLength()];
        stream.readBytes(mBody);
    }

    public int getClassVersion() { return 1; }
}
