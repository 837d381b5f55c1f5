package danger.io.ServiceObjects;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
 * The request for the details of the user's account.
 * The device does not interpret the body: it is kept as received and written back unchanged,
 * so the object can be read, stored and passed on whole.
 */
public class AccountDetailsInfo implements Storable {

    private byte[] mBody = new byte[0];

    /**
     * The body as received.
     */
    public byte[] GetBody() {
        return mBody;
    }

    public void writeToStream(ObjectOutputStream stream) throws IOException {
        stream.writeBytes(mBody);
    }

    public void readFromStream(ObjectInputStream stream, int ver) throws IOException {
        mBody = new byte[stream.flatBodyLength()];
        stream.readBytes(mBody);
    }

    public int getClassID() { return 50; }

    public int getClassVersion() { return 1; }
}
