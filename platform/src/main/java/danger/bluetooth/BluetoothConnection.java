/*
 * Builds BluetoothTransactions for the current application and hands them to Bluetooth for
 * sending. createBluetoothTransaction fills each one from the current app's bundle, the
 * BT_DEVICE_NAME preference, and the caller's data and request ID. Device data is addressed to a
 * recipient; miscellaneous data is addressed to none. Each kind has a plain variant that ignores
 * the returned status and a _ThrowError variant that turns an error status into an IOException.
 */
package danger.bluetooth;

import danger.app.Application;
import danger.app.Bundle;
import danger.system.Preferences;

import java.io.IOException;

public class BluetoothConnection {
    public static void getVersion()
    {
    BluetoothTransaction trans;

        // Only the command and version are set, so the request carries no app, recipient or data.
        trans               = new BluetoothTransaction();
        trans.mCommand      = BluetoothTransaction.COMMAND_VERSION_PREF;
        trans.mVersion      = BluetoothTransaction.PROTOCOL_VERSION;

        Bluetooth.send(trans);
    }


    //-------------------------------------------------------------------------
    //  public send methods
    //-------------------------------------------------------------------------

    /**
     * Sends the given data.
     */
    public static void send(
            String  inDeviceAddress,
            byte[]  inData,
            int     inUniqueRequestID
        )
    {
    BluetoothTransaction    trans = null;

        // inDeviceAddress becomes the recipient, which Bluetooth resolves either as address text
        // or as a device name.
        trans = createBluetoothTransaction(BluetoothTransaction.COMMAND_DEVICE_DATA,
                                           inDeviceAddress, inData, inUniqueRequestID);

        if (trans != null) {
            Bluetooth.send(trans);
        }
    }

    public static void send_ThrowError(
            String  inDeviceAddress,
            byte[]  inData,
            int     inUniqueRequestID
        ) throws IOException
    {
    BluetoothTransaction    trans = null;

        // Propagates the IOException thrown by Bluetooth.send_ThrowError when the returned status
        // is an error.
        trans = createBluetoothTransaction(BluetoothTransaction.COMMAND_DEVICE_DATA,
                                           inDeviceAddress, inData, inUniqueRequestID);

        if (trans != null) {
            Bluetooth.send_ThrowError(trans);
        }
    }


    //-------------------------------------------------------------------------
    //  miscellaneous send methods
    //-------------------------------------------------------------------------

    /**
     * Sends a miscellaneous command.
     */
    public static void miscellaneous(
            byte[]  inData,
            int     inUniqueRequestID
        )
    {
    BluetoothTransaction    trans = null;

        trans = createBluetoothTransaction(BluetoothTransaction.COMMAND_MISCELLANEOUS,
                                           null,  // no device address
                                           inData, inUniqueRequestID);

        if (trans != null) {
            Bluetooth.send(trans);
        }
    }

    public static void miscellaneous_ThrowError(
            byte[]  inData,
            int     inUniqueRequestID
        ) throws IOException
    {
    BluetoothTransaction    trans = null;

        trans = createBluetoothTransaction(BluetoothTransaction.COMMAND_MISCELLANEOUS,
                                           null,  // no device address
                                           inData, inUniqueRequestID);

        if (trans != null) {
            Bluetooth.send_ThrowError(trans);
        }
    }

    private final static BluetoothTransaction createBluetoothTransaction(
        int inCommand, String inToUsername, byte[] inData, int inUniqueRequestID )
    {
        // Identity comes from whichever application is current at call time, so the transaction is
        // labelled with that app's bundle name and class name.
        Bundle bundle = Application.getCurrentApp().getBundle();
        String className = bundle.getName();
        BluetoothTransaction trans = new BluetoothTransaction();

        trans.mCommand          = inCommand;
        // The caller's request ID doubles as the sequence ID that Bluetooth.send places in the
        // op_push command.
        trans.mSequenceID       = inUniqueRequestID;
        trans.mVersion          = BluetoothTransaction.PROTOCOL_VERSION;
        trans.mAppID            = className;
        trans.mAppClassName     = bundle.getClassName();
        trans.mFromUsername     = Preferences.getStringValue("BT_DEVICE_NAME");
        trans.mToUsername       = inToUsername;
        trans.mData             = inData;

        return trans;
    }
 }
