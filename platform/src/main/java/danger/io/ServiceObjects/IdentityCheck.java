/*
 * Writes an identity record for the service. The record holds a SIM identifier type and value,
 * then the device ID type, the device ID, and the OS component's mPubPartner value. The SIM part
 * is "none" when the usb_networking setting is on, otherwise the ICCID if the auth_with_iccid
 * option is set, otherwise the IMSI. Writing blocks until a non-empty device ID and SIM identifier
 * are available. Reading only logs a message and leaves the object unchanged.
 */
package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.util.DEBUG;

import java.io.IOException;

public class IdentityCheck implements Storable {

    static final boolean _DEBUG = false;
    
    private static final short SIMID_IMSI = 0;
    private static final short SIMID_ICCID = 1;
    private static final short SIMID_SIMLESS = 2;

    public void readFromStream(ObjectInputStream stream, int ver) throws IOException {
        DEBUG.p("IdentityCheck::ReadFromStream: NOT IMPLEMENTED!");
    }

    public void writeToStream(ObjectOutputStream stream) throws IOException {
    	String dev_id_type = danger.system.Hardware.getDeviceIDType();
    	String dev_id = danger.system.Hardware.getDeviceID();

    	// Polls every 250 ms until the device ID is non-null and non-empty; an interrupt during
    	// the sleep is ignored and polling continues.
    	while (true) {
    		if (dev_id != null && dev_id.length() != 0) break;
    		DEBUG.p("IdentityCheck.Write: WAITING FOR VALID device ID ...");
    		try { Thread.sleep(250); } catch (InterruptedException e) { }
    		dev_id = danger.system.Hardware.getDeviceID();
    	}
    	boolean simless = danger.system.Settings.getBooleanValue("usb_networking", false);
    	boolean iccid = danger.system.Config.hasOption("auth_with_iccid");
        DebugInfo("write to service:");
        // The usb_networking setting is checked before the ICCID option, so a SIM-less device
        // writes "none" even when auth_with_iccid is set.
        if (!simless) {
        	// extract the SIM identifier
        	if (iccid) {
	        	String id = "";
	        	// Calls again with no pause until a non-empty string comes back.
	        	while (id.length() == 0) {
	        		id = danger.system.Authentication.getICCID();
	        	}
	        	DebugInfo("ICCID = "+id);
	        	stream.writeShort(SIMID_ICCID);
	            stream.writeString(id);
        	} else {
	        	String id = "";
	        	while (id.length() == 0) {
	        		id = danger.system.Authentication.getIMSI();
	        	}
	        	DebugInfo("IMSI = "+id);
	            stream.writeShort(SIMID_IMSI);
	            stream.writeString(id);
        	}
        } else {
        	DebugInfo("no SIM (USB networking)");
        	stream.writeShort(SIMID_SIMLESS);
            stream.writeString("none");
        }
        // Device fields follow the SIM fields, and the reader depends on this order.
        stream.writeString(dev_id_type);
        stream.writeString(dev_id);		// MEI, ESN etc.
        DebugInfo("DeviceID = "+dev_id);
        danger.app.ComponentVersion cv =
            danger.app.Registrar.findComponentVersionByName("OS");
        stream.writeInt(cv.mPubPartner);
    }

    public int getClassID() { return NetworkObject.TYPE_IDENTITY_CHECK; }
    
    public int getClassVersion() { return 4; }

	/**
	 * Has an empty body, so the DebugInfo calls produce no output.
	 */
	public static void DebugInfo(String msg)
	{
	}


}
