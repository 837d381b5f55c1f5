package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
 * The service's answer to an IdentityCheck: what the device must do next (the authentication
 * mode: -1 refused, 0 normal login, 1 registration, 4 upgrade, ...) and the user the SIM and device
 * already belong to, or null for none.
 */
public class IdentityCheckResult implements Storable {

    private short mAction;
    private String mCurrentUser;

    public short GetAction() {
        return mAction;
    }

    public String GetCurrentUser() {
        return mCurrentUser;
    }

    public void writeToStream(ObjectOutputStream stream) throws IOException {
        stream.writeShort(mAction);
        // an empty string stands for no user
        stream.writeString(mCurrentUser);
    }

    public void readFromStream(ObjectInputStream stream, int ver) throws IOException {
        mAction = stream.readShort();
        String user = stream.readString();
        mCurrentUser = (user.length() == 0) ? null : user;
    }

    public int getClassID() { return NetworkObject.TYPE_IDENTITY_CHECK_RESULT; }

    public int getClassVersion() { return 1; }
}
