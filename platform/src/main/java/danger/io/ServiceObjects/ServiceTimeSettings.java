package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.io.Storable;

import java.io.IOException;

/**
 * The user's time zone and time format as the service keeps them. Sent empty as a request; the
 * service answers with the settings, and reading the answer keeps them as the last synced values
 * that SysApp applies. Zero stands for a value that is not set.
 */
public class ServiceTimeSettings implements Storable {

    private static int sLastSyncTimeZone;
    private static int sLastSyncTimeFormat;

    private int mTimeZone;
    private int mTimeFormat;

    public static int GetLastSyncTimeZone() {
        return sLastSyncTimeZone;
    }

    public static int getLastSyncTimeFormat() {
        return sLastSyncTimeFormat;
    }

    /**
     * Asks the service for the settings.
     */
    public static void Send() {
        Service.send(new ServiceTimeSettings(), false);
    }

    public void writeToStream(ObjectOutputStream stream) throws IOException {
        stream.writeInt(mTimeZone);
        stream.writeInt(mTimeFormat);
    }

    public void readFromStream(ObjectInputStream stream, int ver) throws IOException {
        mTimeZone = stream.readInt();
        mTimeFormat = stream.readInt();
        synchronized (ServiceTimeSettings.class) {
            sLastSyncTimeZone = mTimeZone;
            sLastSyncTimeFormat = mTimeFormat;
        }
    }

    public int getClassID() { return NetworkObject.TYPE_SERVICE_TIME_SETTINGS; }

    public int getClassVersion() { return 1; }
}
