package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
 * The service's answer to a CreateAccountInfo. Service.createAccount waits on the caller's
 * instance until the answer is copied into it; results of -100 and below are connection errors.
 */
public class CreateAccountResult implements Storable {

    private short mResult;
    private String mExplanation = "";

    public short GetResult() {
        return mResult;
    }

    public void SetResult(short result) {
        mResult = result;
    }

    public String GetExplanation() {
        return mExplanation;
    }

    /**
     * Copies the answer the service sent into this (the caller's) object.
     */
    public void CopyFrom(CreateAccountResult other) {
        mResult = other.mResult;
        mExplanation = other.mExplanation;
    }

    public void writeToStream(ObjectOutputStream stream) throws IOException {
        stream.writeShort(mResult);
        stream.writeString(mExplanation);
    }

    public void readFromStream(ObjectInputStream stream, int ver) throws IOException {
        mResult = stream.readShort();
        mExplanation = stream.readString();
    }

    public int getClassID() { return NetworkObject.TYPE_CREATE_ACCOUNT_RESULT; }

    public int getClassVersion() { return 1; }
}
