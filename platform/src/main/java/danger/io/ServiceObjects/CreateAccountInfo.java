/*
 * Holds an account creation request. The user-entered name, login, secret question, time zone and
 * locale come through the setters, while resetInfo captures SIM, device, phone, network, time zone
 * and OS details at construction. writeToStream emits every field in a fixed order, led by class
 * version 8, and readFromStream reads nothing, so these objects are only ever written.
 */
package danger.io.ServiceObjects;

import danger.app.ComponentVersion;
import danger.app.Registrar;
import danger.internal.TimeZone;
import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.system.Settings;

import java.io.IOException;

public class CreateAccountInfo implements Storable
{
    private String mFirstName;
    private String mLastName;
    private String mUsername;
    private String mPassword;
    /**
     * The SIM, device, phone number, IP, partner, hardware and OS version fields have no setters.
     * They change only in resetInfo, except the device ID, which setUsername also rereads on the
     * simulator.
     */
    private String mIMSI;
    private String mICCID;
    private String mDeviceID;
    private String mDeviceIDType;
    private String mSecretQuestion;
    private String mSecretAnswer;
    private int mTimeZoneID;
    private String mLocale;
    private String mPhoneNumber;
    private int mPartnerID;
    private int mDeviceOSMajorVersion;
    private int mDeviceOSMinorVersion;
    private int mHardwareType;
    private String mIPAddress;

    private static final boolean DEBUG = false;
    
    /**
     * Tag written just before the SIM identifier so the receiver can tell whether an IMSI (0) or
     * an ICCID (1) follows.
     */
    private static final short SIMID_IMSI = 0;   // auth with iccid/imsi
    private static final short SIMID_ICCID = 1;   // auth with iccid/imsi

    public CreateAccountInfo()
    {
        resetInfo();
    }

    public final void setFirstName( String firstName )
    {
        mFirstName = firstName;
    }

    public final String getFirstName()
    {
        return mFirstName;
    }

    public final void setLastName( String lastName )
    {
        mLastName = lastName;
    }

    public final String getLastName()
    {
        return mLastName;
    }

    public final void setUsername( String username )
    {
        mUsername = username;

        // On the simulator, the username also becomes the device user name, and the device ID is
        // read again after that change.
        if( Config.SIMULATOR() )
        {
            Settings.setUserName( username );
            mDeviceID = Hardware.getDeviceID();
        }
    }

    public final String getUsername()
    {
        return mUsername;
    }

    public final void setPassword( String password )
    {
        mPassword = password;
    }

    public final String getPassword()
    {
        return mPassword;
    }

    public final void setSecretQuestion( String secretQuestion )
    {
        mSecretQuestion = secretQuestion;
    }

    public final String getSecretQuestion()
    {
        return mSecretQuestion;
    }

    public final void setSecretQuestionAnswer( String secretQuestionAnswer )
    {
        mSecretAnswer = secretQuestionAnswer;
    }

    public final String getSecretQuestionAnswer()
    {
        return mSecretAnswer;
    }

    public final void setTimeZoneID( int timeZoneID )
    {
        mTimeZoneID = timeZoneID;
    }

    public final int getTimeZoneID()
    {
        return mTimeZoneID;
    }

    public final void setLocale( String locale )
    {
        mLocale = locale;
    }

    public final String getLocale()
    {
        return mLocale;
    }

    public void readFromStream( ObjectInputStream in, int version ) throws IOException
    {
    }

    /**
     * Field order and types make up the wire format, so any change to them has to be matched by
     * the receiver and reflected in getClassVersion.
     */
    public void writeToStream( ObjectOutputStream out ) throws IOException
    {
        final short versionShort = (short) getClassVersion();

        out.writeShort( versionShort );
        out.writeString( mFirstName );
        out.writeString( mLastName );
        out.writeString( mUsername );
        out.writeString( mPassword );

        // Exactly one SIM identifier is sent: the ICCID with tag 1 when the auth_with_iccid option
        // is set, and the IMSI with tag 0 otherwise.
        if(danger.system.Config.hasOption("auth_with_iccid"))
        {
            out.writeShort( SIMID_ICCID );
            out.writeString( mICCID );
        }
        else
        {
            out.writeShort( SIMID_IMSI );
            out.writeString( mIMSI );
        }
        
        out.writeString( mDeviceID );
        out.writeString( mDeviceIDType );
        out.writeString( mSecretQuestion );
        out.writeString( mSecretAnswer );
        out.writeInt( mPartnerID );
        out.writeString( mPhoneNumber );
        out.writeString( mIPAddress );
        out.writeInt( mTimeZoneID );
        out.writeString( mLocale );
        out.writeInt( mHardwareType );
        out.writeInt( mDeviceOSMajorVersion );
        out.writeInt( mDeviceOSMinorVersion );
    }


    public int getClassID()
    {
        return NetworkObject.TYPE_CREATE_ACCOUNT_INFO;
    }

    public int getClassVersion()
    {
        return 8;
    }

    /**
     * Clears the user-entered strings and rereads every device-derived value, so calling it again
     * also refreshes the phone number and IP address.
     */
    public void resetInfo()
    {
        mFirstName = "";
        mLastName = "";
        mUsername = "";
        mPassword = "";
        mIMSI = Hardware.getPhoneInterface().getIMSI();
        mICCID = Hardware.getPhoneInterface().getICCID();
        mDeviceID = Hardware.getDeviceID();
        mDeviceIDType = Hardware.getDeviceIDType();
        mSecretQuestion = "";
        mSecretAnswer = "";

        final TimeZone defaultTimeZone = TimeZone.getDefault();
        mTimeZoneID = defaultTimeZone.getID();

        final ComponentVersion osVersion =
            Registrar.findComponentVersionByName( "OS" );
        mPartnerID = osVersion.mPubPartner;
        mPhoneNumber = Hardware.getPhoneInterface().getPrimaryPhoneNumber();
        mIPAddress = NetworkStatus.instance().getIPAddress();
        // Major is the low 16 bits of the OS mPubMajor, and minor is the top byte of mPubMinor;
        // mPubMajor 0x00020005 gives 5, and mPubMinor 0x03000000 gives 3.
        mDeviceOSMajorVersion = (osVersion.mPubMajor & 0x0000FFFF);
        mDeviceOSMinorVersion = ( (osVersion.mPubMinor >> 24) & 0x000000FF );

        final ComponentVersion recovery =
            Registrar.findComponentVersionByName( "recovery" );
        // Hardware type is the recovery component's mPubMajor shifted right by 16 with the sign
        // kept, so 0x00070001 gives 7.
        mHardwareType = (recovery.mPubMajor  >> 16 );
        mLocale = Settings.getLocale().toString();
    }
}
