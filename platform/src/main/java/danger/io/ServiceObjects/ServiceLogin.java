/*
 * Writes a login request for the service; readFromStream reads nothing. The record is the login
 * type, then a username only for LOGIN_TYPE_USE_EXISTING_ACCOUNT, then a SIM identifier type, the
 * password and the SIM identifier. After those come the device ID type, the device ID, the old
 * location key as binary, and the OS component's mPubPartner. The constructors turn a null
 * password into "", so an empty string is written in its place.
 */
package danger.io.ServiceObjects;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class ServiceLogin implements Storable {

    static final boolean DEBUG_LOGIN = false;

    // mLoginType
    final public static short LOGIN_TYPE_NORMAL_LOGIN           = 0;
    final public static short LOGIN_TYPE_USE_EXISTING_ACCOUNT   = 1;
    final public static short LOGIN_TYPE_NEW_SIM                = 2;
    final public static short LOGIN_TYPE_CREDIT_CARD            = 3;
    final public static short LOGIN_TYPE_UPGRADE                = 4;

    private static final short SIMID_IMSI = 0;
    private static final short SIMID_ICCID = 1;
    private static final short SIMID_SIMLESS = 2;
    
    private short mLoginType;
    private String mUsername;
    private String mPassword;
    private byte[] mOldLocKey;

    public void readFromStream(ObjectInputStream stream, int ver) throws IOException {
    }

    public void writeToStream(ObjectOutputStream stream) throws IOException {

        boolean simless = danger.system.Settings.getBooleanValue("usb_networking", false);
        boolean iccid = danger.system.Config.hasOption("auth_with_iccid");
        
        stream.writeShort(mLoginType); 
        
        // Only type 1 carries a username, so a reader must check the login type to know whether
        // this string is present.
        if(mLoginType == LOGIN_TYPE_USE_EXISTING_ACCOUNT)
            stream.writeString(mUsername); 

        // The SIM-less case wins over the ICCID option; with neither, the IMSI is used. In each
        // branch the password comes between the type short and the identifier.
        if (simless) {
        	stream.writeShort(SIMID_SIMLESS);
            stream.writeString(mPassword); 
            stream.writeString("none");
        } else if (iccid) {
        	// Read once with no wait for a non-empty value, unlike the identity record writer.
        	String id = danger.system.Authentication.getICCID();
        	stream.writeShort(SIMID_ICCID);
            stream.writeString(mPassword); 
            stream.writeString(id);
        } else {
	        // extract the imsi
	        String imsi = danger.system.Authentication.getIMSI();
	        stream.writeShort(SIMID_IMSI);
	        stream.writeString(mPassword); 
	        stream.writeString(imsi);
        }

        
        String dev_id_type = danger.system.Hardware.getDeviceIDType();
        stream.writeString(dev_id_type);
        
        String dev_id = danger.system.Hardware.getDeviceID();
        while (true) {
            // Only the empty string is retried, every 250 ms, so any other value ends the wait,
            // including null.
            if (!"".equals(dev_id)) break;
            try { Thread.sleep(250); } catch (InterruptedException e) { }
            dev_id = danger.system.Hardware.getDeviceID();
        }
        stream.writeString(dev_id);		// MEI, ESN etc.

        stream.writeBinary(mOldLocKey);
        danger.app.ComponentVersion cv =
            danger.app.Registrar.findComponentVersionByName("OS");
        stream.writeInt(cv.mPubPartner);

    }

    public int getClassID() { return 43; }
    
    public int getClassVersion() { return 5; }

    static void _debug(String msg)
    {
    }

    /**
     * Defaults to login type 0 (normal login), a null username, an empty password and a null old
     * key.
     */
    public ServiceLogin() {
        this((short) 0, null, "", null);
    }

    public ServiceLogin(short loginType, String username, String password, byte[] oldLocKey)
    {
        mUsername = username;
        if (password == null)
          mPassword = "";
        else
          mPassword = password;
        mLoginType = loginType;
        mOldLocKey = oldLocKey;
    }
}
