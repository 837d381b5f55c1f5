package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
 * The service's request for the SIM's properties; Service answers it with a SIMProperties. The
 * request has no body.
 */
public class SIMPropertiesRequest implements Storable {

    public void writeToStream(ObjectOutputStream stream) throws IOException {
    }

    public void readFromStream(ObjectInputStream stream, int ver) throws IOException {
    }

    public int getClassID() { return NetworkObject.TYPE_SIM_PROPERTIES_REQUEST; }

    public int getClassVersion() { return 1; }
}
