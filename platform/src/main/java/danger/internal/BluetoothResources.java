package danger.internal;

/**
 * The resource IDs of the Bluetooth user interface. The Bluetooth views implement it to share
 * the names; the system bitmaps they show are read by id through danger.system.Bitmaps.
 */
public interface BluetoothResources
{
}
