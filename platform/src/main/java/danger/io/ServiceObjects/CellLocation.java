package danger.io.ServiceObjects;

import danger.io.NetworkObject;

/**
 * The location the service derived from the cell the device reported in a CellUpdate.
 */
public class CellLocation extends OpaqueServiceObject {

    public int getClassID() { return NetworkObject.TYPE_CELL_LOCATION; }
}
