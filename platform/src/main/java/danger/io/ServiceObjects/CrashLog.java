package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
 * A log sent to the service after a crash or fault: its type (the last boot state after a crash,
 * 100 for a radio bug report, 201 for a charge fault log) and the log bytes.
 */
public class CrashLog implements Storable {

    private int mType;
    private byte[] mLog;

    public CrashLog() {
        mLog = new byte[0];
    }

    /**
     * A crash report that carries only the state the last boot ended in.
     */
    public CrashLog(int bootState) {
        mType = bootState;
        mLog = new byte[0];
    }

    public CrashLog(int type, String log) {
        mType = type;
        mLog = (log == null) ? new byte[0] : log.getBytes();
    }

    public CrashLog(int type, byte[] log, int length) {
        mType = type;
        mLog = new byte[length];
        System.arraycopy(log, 0, mLog, 0, length);
    }

    public void writeToStream(ObjectOutputStream stream) throws IOException {
        stream.writeInt(mType);
        stream.writeBinary(mLog);
    }

    public void readFromStream(ObjectInputStream stream, int ver) throws IOException {
        mType = stream.readInt();
        mLog = stream.readBinary();
    }

    public int getClassID() { return NetworkObject.TYPE_CRASH_LOG; }

    public int getClassVersion() { return 1; }
}
