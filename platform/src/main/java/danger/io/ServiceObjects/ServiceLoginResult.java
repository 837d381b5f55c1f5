package danger.io.ServiceObjects;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
 * The service's answer to a ServiceLogin: the result code (0 success, -3 server error, -11
 * insufficient funds, other values a refused login), the new location key to keep for the next
 * login, and a text that explains a refusal.
 */
public class ServiceLoginResult implements Storable {

    private short mResult;
    private byte[] mNewLocationKey;
    private String mExplanation;

    public short GetResult() {
        return mResult;
    }

    public byte[] GetNewLocationKey() {
        return mNewLocationKey;
    }

    public String GetExplanation() {
        return mExplanation;
    }

    public void writeToStream(ObjectOutputStream stream) throws IOException {
        stream.writeShort(mResult);
        stream.writeBinary(mNewLocationKey);
        stream.writeString(mExplanation);
    }

    public void readFromStream(ObjectInputStream stream, int ver) throws IOException {
        mResult = stream.readShort();
        mNewLocationKey = stream.readBinary();
        mExplanation = stream.readString();
    }

    public int getClassID() { return 44; }

    public int getClassVersion() { return 1; }
}
