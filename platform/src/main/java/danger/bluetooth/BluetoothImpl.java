/*
 * Low-level Bluetooth operations that the Bluetooth class forwards its static calls to.
 */
package danger.bluetooth;

public abstract class BluetoothImpl {
    abstract void headsetConnect(Device inDevice);

    abstract String fetchStringEvent();

    abstract String btCommand(String inMessage);
}
