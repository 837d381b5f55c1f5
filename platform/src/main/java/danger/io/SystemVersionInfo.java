package danger.io;

import danger.app.ComponentVersion;
import danger.app.Registrar;

import java.io.IOException;

/**
 * Tells the service which software the device runs: whether this was already reported since the
 * last boot, then every registered component with its build and published version. Sent after
 * login and whenever the service asks (a system version query).
 */
public class SystemVersionInfo implements Storable {

    private boolean mAlreadySent;
    private ComponentVersion[] mComponents;

    public SystemVersionInfo() {
        this(false);
    }

    /**
     * @param alreadySent true when the versions were reported before during this boot.
     */
    public SystemVersionInfo(boolean alreadySent) {
        mAlreadySent = alreadySent;
    }

    public void writeToStream(ObjectOutputStream os) throws IOException {
        // the list is taken when the object is written, so it is current
        ComponentVersion[] list = Registrar.getComponentVersionList();
        if (list == null) {
            list = new ComponentVersion[0];
        }
        os.writeByte((byte) (mAlreadySent ? 1 : 0));
        os.writeShort((short) list.length);
        for (int i = 0; i < list.length; i++) {
            ComponentVersion cv = list[i];
            os.writeString(cv.mName);
            os.writeInt(cv.mBuildNumber);
            os.writeInt(cv.mTimestamp);
            os.writeInt(cv.mPubFlags);
            os.writeInt(cv.mPubPartner);
            os.writeInt(cv.mPubMajor);
            os.writeInt(cv.mPubMinor);
        }
    }

    public void readFromStream(ObjectInputStream is, int version) throws IOException {
        mAlreadySent = is.readByte() != 0;
        int count = is.readShort();
        if (count < 0) {
            throw new ObjectFormatException("SystemVersionInfo: invalid count " + count);
        }
        mComponents = new ComponentVersion[count];
        for (int i = 0; i < count; i++) {
            ComponentVersion cv = new ComponentVersion(is.readString());
            cv.mBuildNumber = is.readInt();
            cv.mTimestamp = is.readInt();
            cv.mPubFlags = is.readInt();
            cv.mPubPartner = is.readInt();
            cv.mPubMajor = is.readInt();
            cv.mPubMinor = is.readInt();
            mComponents[i] = cv;
        }
    }

    public int getClassID() {
        return NetworkObject.TYPE_SYSTEM_VERSION_INFO;
    }

    public int getClassVersion() {
        return 1;
    }
}
