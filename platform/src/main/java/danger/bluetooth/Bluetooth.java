/*
 * Static entry point for Bluetooth that forwards low-level calls to one installed BluetoothImpl
 * and answers the on/off state from preferences. It asks the system Bluetooth service over IPC to
 * switch power or show pairing, and pushes transactions as text commands. The implementation is
 * shared by every caller, so installImpl must run before headsetConnect, fetchStringEvent,
 * btCommand or send, which dereference it directly and fail with NullPointerException otherwise.
 * send resolves the recipient to an Address, serialises the transaction, passes an op_push line to
 * btCommand and turns the reply into a status code.
 */
package danger.bluetooth;

import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.system.HardwareCapabilities;
import danger.system.Preferences;
import danger.system.Settings;
import danger.system.UnsupportedHardwareException;
import danger.ui.EventManager;

import java.io.IOException;

public class Bluetooth {
    public final static String NOTIFICATION_ICON_KEY_ON = "bluetooth_on";
	public final static String NOTIFICATION_ICON_KEY_ACTIVE = "bluetooth_active";
	
    final public static int DEFAULT_AUTH_MODE = 0;
    final public static int DEFAULT_ENCRYPTION = 0;
    
    final public static int DEFAULT_TRUST_LEVEL = 2;
    
    final public static int DEFAULT_AUTO_TRY_PIN = 1;
    final public static int DEFAULT_VISIBILITY = 1;
    final public static boolean DEFAULT_ON = true;

    //  Bluetooth visibility states.
    public final static int VISIBLE_NEVER = 0;

    public final static int VISIBLE_ALWAYS = 1;

    public final static int VISIBLE_TEMPORARILY = 2;

                                 public static void 
headsetConnect(
        Device inDevice
    )                           { 
    sImpl.headsetConnect(inDevice);
    }

    public static void installImpl(BluetoothImpl inImpl) {
    // Only the first implementation installed is kept; later calls are ignored rather than
    // replacing it.
    if (sImpl != null) {
            return;
        }
        
        sImpl = inImpl;
    }

                                 public static String 
fetchStringEvent()                         { 
    return sImpl.fetchStringEvent();
    }

                                 public static String 
btCommand(
        String inMessage
    )                           { 
    return sImpl.btCommand(inMessage);
    }


    //--------------------------------- 
    //  Application Interface
    //--------------------------------- 


                                 public static boolean 
isOn() {
		// Both the state query and the state change refuse to run on hardware without the
		// Bluetooth feature.
		if (!HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_BLUETOOTH)) {
			throw new UnsupportedHardwareException("Device does not support Bluetooth.");
		}
		
		boolean isOn = true;
		
		// Any failure reading the BT_ON preference leaves the value at true, the same as its
		// default.
		try { 
			isOn = Preferences.getBooleanValue("BT_ON", DEFAULT_ON); 
		} catch (Exception e) { }
		
		return isOn;
	}

                                 public static void 
setIsOn(boolean isOn) {
		if (!HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_BLUETOOTH)) {
			throw new UnsupportedHardwareException("Device does not support Bluetooth.");
		}
		
		// The switch is requested from the Bluetooth service by message; this method does not
		// write BT_ON itself.
		IPCMessage msg = new IPCMessage();
		
		msg.addItem("action", "on");
		msg.addItem("param", isOn ? 1 : 0);
		Registrar.sendMessage("Bluetooth", msg, null);
	}

	public static String getAddress() {
		return Settings.getBluetoothAddress();
	}

	public static void registerBluetoothEventsListener(Listener listener) {
		EventManager.registerForEvent(listener, EVENT_BLUETOOTH_STATE);
		
		// The listener immediately receives the current state as 1 or 0, so it need not wait for
		// the next change. This calls isOn, so it throws on hardware without Bluetooth.
		listener.sendEvent(EVENT_BLUETOOTH_STATE, isOn() ? 1 : 0, 0, null);
	}
	
	public static void unregisterBluetoothEventsListener(Listener listener) {
		EventManager.unregisterForEvent(listener, EVENT_BLUETOOTH_STATE);
	}
	
	public static void showPairingDialog() {
		IPCMessage msg = new IPCMessage();
		
		msg.addItem("action", "pairing");
		Registrar.sendMessage("Bluetooth", msg, null);
	}
	

    static int 
send(
        BluetoothTransaction    inTrans
    )
    {
    Address destinationAddress = getDestinationAddress(inTrans);
        String  sequenceID    = String.valueOf(inTrans.getSequenceID());
        String  type          = "funnel";
        String  data          = inTrans.toString();
        int     responseCode  = 0;
        
        // No address could be resolved from the recipient, so nothing is sent.
        if (destinationAddress == null) {
        return Status.INVALID_ARGUMENT;
        }
        
        // The command is space-separated: op_push, the destination text, the sequence ID, the type
        // funnel and the serialised transaction, whose own fields are separated by newlines.
        responseCode  = Status.parse(btCommand("op_push" + " " +
                            destinationAddress.toString() + " " + 
                            sequenceID + " " + type + " " + data));
        
        return responseCode;
    }

    static int 
send_ThrowError(
        BluetoothTransaction    inTrans
    ) throws IOException
    {
    int status = send(inTrans);
        
        // Same as send, but an error status becomes an IOException carrying the numeric status.
        if (Status.isError(status)) {
            throw new IOException("Exception during send: " + status);
        }
        
        return status;
    }

    private final static Address 
getDestinationAddress(
        BluetoothTransaction    inTrans
    )
    {
        
        String toUsername = inTrans.getToUsername();
        Device device;
        Address toAddress = null;
        
        // A recipient written as address text is used directly. Otherwise it is treated as a
        // device name and looked up in the DeviceList, giving null when no device has that name.
        if (Address.isValid(toUsername)) {
            try {
                toAddress = new Address(toUsername);
            } catch (InvalidAddressException e) {
                System.err.println("Bluetooth: Exception converting " + toUsername + " to Address.");
                e.printStackTrace();
                return null;
            }
        } else {
            DeviceList deviceList;
            
            deviceList = DeviceList.getInstance();
            device = deviceList.findByName(inTrans.getToUsername());
            
            if (device == null) {
                return null;
            }
            
            toAddress = device.getAddress();
        }
            
        return toAddress;
    }

    private static BluetoothImpl        sImpl;

    private final static int EVENT_BLUETOOTH_STATE = -121;
}
