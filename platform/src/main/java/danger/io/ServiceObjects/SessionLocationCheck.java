/*
 * Writes a session location request, then the device ID type, the device ID and the OS component's
 * mPubPartner. The request carries the ICCID when the auth_with_iccid option is set and the IMSI
 * otherwise. There is no SIM-less case here. Both identifiers are fetched, but only one is
 * written. Reading does nothing.
 */
package danger.io.ServiceObjects;

import danger.app.ComponentVersion;
import danger.app.Registrar;
import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.util.DEBUG;

import java.io.IOException;

public class SessionLocationCheck implements Storable {

	static final boolean	DEBUG_LOGIN = false;
	private static final short SIMID_IMSI = 0;
	private static final short SIMID_ICCID = 1;

	@Override
	public void readFromStream(ObjectInputStream stream, int version) throws IOException
	{


	}

	@Override
	public void writeToStream(ObjectOutputStream stream) throws IOException 
	{

		String imsi = danger.system.Authentication.getIMSI();
		String iccid = danger.system.Authentication.getICCID();
		boolean iccid_only = danger.system.Config.hasOption("auth_with_iccid");
		// The same option value later picks which identifier is passed to DebugInfo.
		if (iccid_only) {
			stream.writeShort(SIMID_ICCID);
			stream.writeString(iccid);
	    } else {
	    	stream.writeShort(SIMID_IMSI);
		    stream.writeString(imsi); 
	    }
		stream.writeString(danger.system.Hardware.getDeviceIDType());
		String dev_id = danger.system.Hardware.getDeviceID();
		// Waits in 250 ms steps until the device ID is non-null and non-empty; an interrupt is
		// ignored.
		while (true) {
			if (dev_id != null && dev_id.length() != 0) break;
			DEBUG.p("SessionLocationCheck.Write: WAITING FOR VALID DEVICE ID ...");
			try { Thread.sleep(250); } catch (InterruptedException e) { }
			dev_id = danger.system.Hardware.getDeviceID();
		}
		
		if (iccid_only)
	        DebugInfo("ICCID = "+iccid);
		else
	        DebugInfo("IMSI = "+imsi);
        DebugInfo("DeviceID = "+dev_id);
		// The device ID is written after the wait and after the device ID type written above.
		stream.writeString(dev_id);			// MEI, ESN etc.
		ComponentVersion cv = Registrar.findComponentVersionByName("OS");
		stream.writeInt(cv.mPubPartner);

	}

	@Override
	public int getClassID() { return NetworkObject.TYPE_SESSION_LOCATION_CHECK; }
	
	@Override
	public int getClassVersion() { return 3; }
	

	/**
	 * Empty body, so these debug calls have no effect.
	 */
	public static void DebugInfo(String msg)
	{
	}

}
