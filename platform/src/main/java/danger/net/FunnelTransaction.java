package danger.net;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
 * A request through the service's funnel (an HTTPTransaction or HiptopTransaction request an application makes through
 * the service) and the funnel's answers. mCommand says which: -800 asks for the funnel version,
 * -801 is an HTTP request (-806 over WAP) and its response, -802/-803 further HTTP responses,
 * -804/-807 HiptopTransactions, -805/-808 disable and enable an application's funnel use.
 * Answers are routed to the application named by mAppClassName (see
 * NetworkObject.dispatchFunnelTransaction).
 */
public class FunnelTransaction implements Storable {

    public int    mCommand;
    public int    mVersion;
    public int    mSequenceID;
    public String mAppID;
    public String mAppClassName;
    public String mURL;
    public short  mFlags;
    public String mHeaders;
    public byte[] mData;

    public int getCommand() {
        return mCommand;
    }

    public String getAppID() {
        return mAppID;
    }

    public String getAppClassName() {
        return mAppClassName;
    }

    public int getSequenceID() {
        return mSequenceID;
    }

    public String getURL() {
        return mURL;
    }

    public short getFlags() {
        return mFlags;
    }

    public String getHeaders() {
        return mHeaders;
    }

    public byte[] getData() {
        return mData;
    }

    public void writeToStream(ObjectOutputStream os) throws IOException {
        os.writeInt(mCommand);
        os.writeInt(mVersion);
        os.writeInt(mSequenceID);
        os.writeString(mAppID);
        os.writeString(mAppClassName);
        os.writeString(mURL);
        os.writeShort(mFlags);
        os.writeString(mHeaders);
        os.writeBinary(mData);
    }

    /**
     * Empty strings read back as null, as an unset field was written.
     */
    public void readFromStream(ObjectInputStream is, int version) throws IOException {
        mCommand = is.readInt();
        mVersion = is.readInt();
        mSequenceID = is.readInt();
        mAppID = nullIfEmpty(is.readString());
        mAppClassName = nullIfEmpty(is.readString());
        mURL = nullIfEmpty(is.readString());
        mFlags = is.readShort();
        mHeaders = nullIfEmpty(is.readString());
        mData = is.readBinary();
    }

    private static String nullIfEmpty(String s) {
        return (s.length() == 0) ? null : s;
    }

    public int getClassID() {
        return NetworkObject.TYPE_FUNNEL_TRANSACTION;
    }

    public int getClassVersion() {
        return 1;
    }
}
