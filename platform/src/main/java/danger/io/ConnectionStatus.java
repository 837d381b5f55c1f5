package danger.io;

import java.io.IOException;

/**
 * The state of the service connection, broadcast to listeners when it goes up or down.
 * mConnectionStatus is 1 (Service.CONNECTION_STATUS_UP) or 2 (Service.CONNECTION_STATUS_DOWN).
 */
public class ConnectionStatus implements Storable {

    public int mConnectionStatus;

    public ConnectionStatus() {
    }

    public ConnectionStatus(int status) {
        mConnectionStatus = status;
    }

    public void writeToStream(ObjectOutputStream os) throws IOException {
        os.writeInt(mConnectionStatus);
    }

    public void readFromStream(ObjectInputStream is, int version) throws IOException {
        mConnectionStatus = is.readInt();
    }

    public int getClassID() {
        return NetworkObject.TYPE_CONNECTION_STATUS;
    }

    public int getClassVersion() {
        return 1;
    }
}
