/*
 * Carries one customer-care command as a Storable object between the service and the device.
 * Outgoing, requestMasterCode builds a master-code request and passes it to Service.send, and
 * writeToStream puts only the command short on the stream. Incoming, readFromStream reads the
 * command and, for the lock and master-code commands, a following short code; executeCommand then
 * carries out the command. init() sends the master-code request only while no master code is
 * stored in Settings.
 */
package danger.system;

import danger.SystemStrings;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.io.Storable;
import danger.lock.SystemLockManager;
import danger.util.DEBUG;

import java.io.IOException;

/**
 * Customer care command received from the service and executed on the device.
 */

public class CustomerCareTools
    implements Storable, SystemStrings, ResourceIDs
{
    /************************************************************************
     *                                                                      *
     *                            Constants                                 *
     *                                                                      *
     ************************************************************************/
     
    final static short kCmd_None                  =  0;
    /**
     * Command codes are negative shorts, and kCmd_None is 0; they are the values written to and
     * read from the stream.
     */
    final static short kCmd_LockDevice            = -1;
    final static short kCmd_UnlockDevice          = -2;
    final static short kCmd_MasterSecurityCode    = -3;
    final static short kCmd_ClearUserFlashData    = -4;
    final static short kCmd_ClearFlashAuthData    = -5;
    final static short kCmd_ClearFlashBrowserData = -6;
    final static short kCmd_ResetBackingStoreData = -10;
    final static short kCmd_RestartDevice         = -100;
    
    /**
     * Debug messages are printed to the debug log while this flag is true.
     */
    final static boolean IS_DEBUG = true;
    /************************************************************************
     *                                                                      *
     *                            Data Members                              *
     *                                                                      *
     ************************************************************************/

    // On the toy side, we receive a single command, and then execute it.
    short mCommand;
    /**
     * Filled only by readFromStream, for the lock and master-code commands; otherwise it keeps its
     * prior value, which is 0 on a new instance.
     */
    short mPrivacyLockCode;
    short mMasterPrivacyLockCode;
    
    /************************************************************************
     *                                                                      *
     *                          Public Interface                            *
     *                                                                      *
     ************************************************************************/


    static void init()
    {
        // When no master code is stored yet, ask the service for it.
    
        if (Settings.getDeviceMasterCode() == null)
            CustomerCareTools.requestMasterCode();
    }

    static void requestMasterCode()
    {
        // The request carries only the command short, because writeToStream writes nothing else.
        Service.send(new CustomerCareTools(kCmd_MasterSecurityCode));
    }

    void executeCommand()
    {
    
        switch (mCommand)
        {
            case kCmd_None:
                break;

            case kCmd_MasterSecurityCode:
                // Together with the length check, this accepts only codes 100 to 999: 123 becomes
                // "123" and is used, while 42 becomes "42" and is ignored, as are 0 and negative
                // values.
                if (mPrivacyLockCode > 0)
                {
                    String lockCode = mPrivacyLockCode + ""; 

                    if (lockCode.length() == 3)
                    {
                        if (CustomerCareTools.IS_DEBUG)
                            DEBUG.p("### CCC: set master code");                

                        Security.setMasterCode(lockCode);
                    }
                }            
                break;
     
            case kCmd_LockDevice:
                if (mPrivacyLockCode > 0)
                {
                    String lockCode = mPrivacyLockCode + ""; 
      
                    if (lockCode.length() == 3)
                    {
                        if (CustomerCareTools.IS_DEBUG)
                            DEBUG.p("### CCC: lock device...");                
                        
                        // Security is enabled with the code before the key guard is entered, so
                        // the lock screen that appears already requires it.
                        Security.enableSecurity(lockCode); 
                        SystemLockManager.enterKeyGuardFromCustomerCare();
                    }
                }            
                break;

            case kCmd_UnlockDevice:
                // Security is disabled only while the system lock is active; otherwise the command
                // does nothing.
                if (SystemLockManager.inSystemLock() == true)
                {
                    Security.disableSecurity();
                }
                
                break;
     
            case kCmd_ClearUserFlashData:
                // Each clear command shows its alert after the data is cleared, whatever the clear
                // did.
                Settings.clear();
                ResourceDatabase.getSysAlert(ID_CLEAR_FLASH_ALERT).show();
                break;

            case kCmd_ClearFlashAuthData:
                Settings.clearAuthenticationInfo();
                ResourceDatabase.getSysAlert(ID_CLEAR_AUTH_ALERT).show();
                break;
            
            case kCmd_ClearFlashBrowserData:    /* Not impl */
                break;
                
            case kCmd_ResetBackingStoreData:    /* Not impl */
                break;
                
            case kCmd_RestartDevice:
                if (IS_DEBUG)
                    DEBUG.p("### CCC: REBOOT...");                
                Hardware.reboot();
                break;
                
        }
    }
    
    /************************************************************************
     *                                                                      *
     *                           Storable  Methods                          *
     *                                                                      *
     ************************************************************************/
     
    /**
     * Stores this object to a stream.
     */
    public void writeToStream(ObjectOutputStream s)
        throws IOException
    {    
        // Writes nothing at all for kCmd_None, and never writes mPrivacyLockCode, so incoming and
        // outgoing forms differ for the lock and master-code commands.
        if (mCommand != kCmd_None)
            s.writeShort(mCommand);
    }

        
    /**
     * Initializes this object from a stream.
     */
    public void readFromStream(ObjectInputStream s, int version)
        throws IOException
    {    
        // The version argument is ignored; the layout is one command short, followed by a code
        // short only for the two cases below.
        mCommand = s.readShort();
        
        switch (mCommand)
        {
            case kCmd_LockDevice:
                mPrivacyLockCode = s.readShort();
                if (CustomerCareTools.IS_DEBUG)
                    DEBUG.p("### CCC: received LOC command");        
                break;
 
            case kCmd_MasterSecurityCode:
                mPrivacyLockCode = s.readShort();
                if (CustomerCareTools.IS_DEBUG)
                    DEBUG.p("### CCC: received MASTER SECURITY CODE");        
                break;  

            // Other commands have no payload, so nothing more is read and mPrivacyLockCode keeps
            // its prior value.
            default:
                break;
        }
    }    
    
    /**
     * Returns the unique class identifier for this object.
     */
    public int getClassID()
        { return 63; }

    /**
     * Returns the class version.
     */
    public int getClassVersion()
        { return 1; }




    /************************************************************************
     *                                                                      *
     *                            Constructors                              *
     *                                                                      *
     ************************************************************************/

    public CustomerCareTools() {}
    /**
     * Used by requestMasterCode to build outgoing requests; the no-argument constructor gives
     * kCmd_None, the state an object starts in before readFromStream fills it.
     */
    public CustomerCareTools(short command)
    {
        mCommand = command;
    }
}
