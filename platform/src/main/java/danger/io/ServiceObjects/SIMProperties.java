package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.system.Authentication;

import java.io.IOException;

/**
 * The identity of the SIM in the device (IMSI and ICCID), sent when the service asks with a
 * SIMPropertiesRequest. The values are taken from the SIM when the object is written.
 */
public class SIMProperties implements Storable {

    private String mIMSI;
    private String mICCID;

    public void writeToStream(ObjectOutputStream stream) throws IOException {
        mIMSI = Authentication.getIMSI();
        mICCID = Authentication.getICCID();
        stream.writeString(mIMSI);
        stream.writeString(mICCID);
    }

    public void readFromStream(ObjectInputStream stream, int ver) throws IOException {
        mIMSI = stream.readString();
        mICCID = stream.readString();
    }

    public int getClassID() { return NetworkObject.TYPE_SIM_PROPERTIES; }

    public int getClassVersion() { return 1; }
}
