package danger.io;

import java.io.IOException;

/**
 * A plain answer from the service to an application request: a result code (0 for success) and a
 * message.
 */
public class GenericAppResponse implements Storable {

    public int mResult;
    public String mMessage = "";

    public void writeToStream(ObjectOutputStream os) throws IOException {
        os.writeInt(mResult);
        os.writeString(mMessage);
    }

    public void readFromStream(ObjectInputStream is, int version) throws IOException {
        mResult = is.readInt();
        mMessage = is.readString();
    }

    public int getClassID() {
        return NetworkObject.TYPE_GENERIC_APP_RESPONSE;
    }

    public int getClassVersion() {
        return 1;
    }
}
