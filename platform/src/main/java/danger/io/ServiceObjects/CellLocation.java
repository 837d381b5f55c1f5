package danger.io.ServiceObjects;

/**
 * The location the service derived from the cell the device reported in a CellUpdate.
 */
public class CellLocation extends OpaqueServiceObject {

    public int getClassID() { return 69; }
}
