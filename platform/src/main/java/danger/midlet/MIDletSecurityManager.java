/*
 * Decides whether the running MIDlet may use a protected API: it maps permission names to numeric
 * ids, maps ids to permission groups, and asks the user when no decision is stored yet.
 * verifyPermission reads the current value from AppInfo. If that value is undecided, promptUser
 * builds a Form offering the settings the group allows, forces it onto the screen through
 * setForcedCurrent, and blocks until the OK command's listener records the answer. The listener
 * writes the chosen setting and permission for the whole group into the app's security info and
 * saves it. It then restores the previous screen and wakes the waiting caller. Forced screens are
 * kept per application in a static table, so show can display them again.
 */
package danger.midlet;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.ResourceDatabase;
import danger.util.WeakIdentityHashtable;
import danger.util.format.StringFormat;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class MIDletSecurityManager{
    // returned permission values
    static public final int DENIED         =  0;
    /**
     * ALLOWED and DENIED are the only decided answers; UNKNOWN means no stored decision yet, which
     * is what sends verifyPermission to the prompt.
     */
    static public final int ALLOWED        =  1;
    static public final int UNKNOWN        = -1;
    
    // settings values
    static public final int SETTING_BLANKET  = 0x10;
    /**
     * Setting flags are single bits ordered from most to least permissive, with BLANKET highest.
     * Shifting a flag right by one therefore moves to the next narrower setting, and promptUser
     * relies on this order when choosing the preselected row.
     */
    static public final int SETTING_SESSION  = 0x8;
    static public final int SETTING_ONESHOT  = 0x4;
    static public final int SETTING_NO       = 0x2;
    
    
    /**
     * Sentinels returned by getPermissionNum and getPermissionGroup for names or ids they do not
     * recognize; both are negative, so they cannot clash with a real id.
     */
    static public final int PERM_UNKNOWN    = -2;
    static public final int GROUP_UNKNOWN   = -1;;
    
    /**
     * Permission ids and group ids share one number space from 0 to 49. The group ids (2, 26 to
     * 32, and 49) sit between the permissions and have null entries in PERMISSION_NAMES.
     */
    static public final int PERM_HTTP       = 0;
    static public final int PERM_HTTPS      = 1;
    
    static public final int GROUP_PHONE_CALL = 2;
    
    static public final int PERM_SOCKET     = 3;
    static public final int PERM_SSL        = 4;
    static public final int PERM_UDP        = 5;
    static public final int PERM_UDP_SERVER = 6;
    static public final int PERM_SERVER_SOCKET = 7;
    
    static public final int PERM_COMM       = 8;
    
    static public final int PERM_PUSH       = 9;
    
    static public final int PERM_SMS        = 10;
    static public final int PERM_CBS        = 11;
    static public final int PERM_MMS        = 12;
    static public final int PERM_SMS_SEND        = 13;
    static public final int PERM_SMS_RECEIVE     = 14;
    static public final int PERM_CBS_RECEIVE     = 15;
    static public final int PERM_MMS_SEND        = 16;
    static public final int PERM_MMS_RECEIVE     = 17;
    
    static public final int PERM_RECORD = 18;
    static public final int PERM_VIDEO_SNAP = 19;
    
    static public final int PERM_CONTACT_READ = 20;
    static public final int PERM_EVENT_READ = 21;
    static public final int PERM_TODO_READ  = 22;
    static public final int PERM_CONTACT_WRITE = 23;
    static public final int PERM_EVENT_WRITE = 24;
    static public final int PERM_TODO_WRITE = 25;
    
    static public final int GROUP_NET_ACCESS = 26;
    static public final int GROUP_LOCAL_CONNECTIVITY = 27;
    static public final int GROUP_APPLICATION_AUTO_INVOCATION = 28;
    static public final int GROUP_MESSAGING = 29;
    static public final int GROUP_MULTIMEDIA_RECORDING = 30;
    static public final int GROUP_READ_USER_DATA_ACCESS = 31;
    static public final int GROUP_WRITE_USER_DATA_ACCESS = 32;
    
    
    static public final int PERM_IM      = 33;
    static public final int PERM_IM_SEND = 34;
    static public final int PERM_IM_RECEIVE = 35;
    
    static public final int PERM_BLUE_CLIENT = 36;
    static public final int PERM_BLUE_OBEX_CLIENT = 37;
    static public final int PERM_BLUE_OBEX_CLIENT_TCP = 38;
    static public final int PERM_BLUE_SERVER = 39;
    static public final int PERM_BLUE_OBEX_SERVER = 40;
    static public final int PERM_BLUE_OBEX_SERVER_TCP = 41;
    
    static public final int PERM_LOC_LOCATION   = 42;
    static public final int  PERM_LOC_ORIENTATION = 43;
    static public final int PERM_LOC_PROXIMITY_LISTENER = 44;
    static  public final int PERM_LOC_LANDSTORE_READ = 45;
    static public final int PERM_LOC_LANDSTORE_WRITE = 46;
    static public final int PERM_LOC_LANDSTORE_CATEGORY = 47;
    static public final int PERM_LOC_LANDSTORE_MANAGEMENT = 48;
    static public final int GROUP_LOCATION = 49;
    
    
    
    /**
     * One slot for each id from 0 to 49, permissions and groups together.
     */
    static public final int NUM_PERMISSION_BYTES = 50;
    /**
     * Counts the group ids; downSampleGroup packs them into 0 to 8.
     */
    static public final int NUM_GROUPS = 9;
    
    
    
    // non-positive values are shifted by this offset in the UI encoding
    static public final int UI_OFFSET = 255;
    
    
    
    /**
     * Worked values: DENIED 0 becomes 255, UNKNOWN -1 becomes 254, PERM_UNKNOWN -2 becomes 253,
     * and GROUP_UNKNOWN -1 also becomes 254.
     */
    static public final int DENIED_UI = UI_OFFSET;
    static public final int UNKNOWN_UI = UNKNOWN + UI_OFFSET;
    static public final int PERM_UNKNOWN_UI = PERM_UNKNOWN + UI_OFFSET;
    static public final int GROUP_UNKNOWN_UI = GROUP_UNKNOWN + UI_OFFSET;
    
    /**
     * Shifted by the offset like the other non-positive values: 0 + 255 = 255.
     */
    static public final int PERM_HTTP_UI   = PERM_HTTP + UI_OFFSET;
    
    
    /**
     * uiToStandard treats any value of 50 or more as shifted and subtracts the offset, so 254
     * gives back -1 while 10 stays 10. standardToUI shifts only values at or below DENIED. The two
     * invert each other for every id and answer constant defined here, because real ids stay below
     * 50 and shifted values land at 253 to 255.
     */
    static final public int uiToStandard( int ui) { return (ui >= NUM_PERMISSION_BYTES) ? ui - UI_OFFSET : ui; }
    static final public int standardToUI( int standard ) { return (standard <= DENIED) ? standard  + UI_OFFSET : standard; }
    
    /**
     * Returns null both for ids outside the array and for group ids, whose slots hold null.
     * GROUP_LOCATION (49) lies past the last entry (48), so it also yields null.
     */
    static final public String getPermissionName( int perm ) {
        if( perm < 0 || perm >= PERMISSION_NAMES.length )
            return null;
        
        return PERMISSION_NAMES[perm];
        
    }
    
    /**
     * Interning the argument lets the loop compare by reference, since the string literals in
     * PERMISSION_NAMES are interned by the language; null slots never match. A name not in the
     * table returns PERM_UNKNOWN, and a null argument throws NullPointerException at the intern
     * call.
     */
    static final public int getPermissionNum( String str) {
        str = str.intern();
        for( int i = 0; i < PERMISSION_NAMES.length; i++ )
            if( str == PERMISSION_NAMES[i] )
                return i;
        
        return PERM_UNKNOWN;
    }
    
    
    /**
     * Maps each permission id to the group id that governs it, and each group id to itself;
     * anything not listed, including PERM_UNKNOWN, gives GROUP_UNKNOWN. For example,
     * PERM_BLUE_OBEX_CLIENT_TCP (38) falls under GROUP_NET_ACCESS, while PERM_BLUE_OBEX_CLIENT
     * (37) falls under GROUP_LOCAL_CONNECTIVITY.
     */
    static final public int getPermissionGroup( int perm ) {
        switch(perm) {
            case PERM_HTTP:
            case PERM_HTTPS:
            case PERM_SOCKET:
            case PERM_SSL:
            case PERM_UDP:
            case PERM_UDP_SERVER:
            case PERM_SERVER_SOCKET:
            case GROUP_NET_ACCESS:
            case PERM_BLUE_OBEX_CLIENT_TCP:
            case PERM_BLUE_OBEX_SERVER_TCP:
                return GROUP_NET_ACCESS;
                
            case PERM_COMM:
            case GROUP_LOCAL_CONNECTIVITY:
            case PERM_BLUE_CLIENT:
            case PERM_BLUE_OBEX_CLIENT:
            case PERM_BLUE_SERVER:
            case PERM_BLUE_OBEX_SERVER:
                return GROUP_LOCAL_CONNECTIVITY;
                
            case PERM_PUSH:
            case GROUP_APPLICATION_AUTO_INVOCATION:
                return GROUP_APPLICATION_AUTO_INVOCATION;
                
            case PERM_MMS:
            case PERM_SMS:
            case PERM_CBS:
            case PERM_SMS_SEND:
            case PERM_SMS_RECEIVE:
            case PERM_CBS_RECEIVE:
            case PERM_MMS_SEND:
            case PERM_MMS_RECEIVE:
            case GROUP_MESSAGING:

            // The cases above fall through to here, so SMS, CBS, MMS and IM ids all return
            // GROUP_MESSAGING.
            case PERM_IM:
            case PERM_IM_SEND:
            case PERM_IM_RECEIVE:
                return GROUP_MESSAGING;
                
            case PERM_RECORD:
            case PERM_VIDEO_SNAP:
            case GROUP_MULTIMEDIA_RECORDING:
                return GROUP_MULTIMEDIA_RECORDING;
                
            case PERM_CONTACT_READ:
            case PERM_EVENT_READ:
            case PERM_TODO_READ:
            case GROUP_READ_USER_DATA_ACCESS:
            // Landmark store reads join the user-data read group, while its write, category and
            // management ids join the write group below.
            case PERM_LOC_LANDSTORE_READ:
                return GROUP_READ_USER_DATA_ACCESS;
                
            case PERM_CONTACT_WRITE:
            case PERM_EVENT_WRITE:
            case PERM_TODO_WRITE:
            case GROUP_WRITE_USER_DATA_ACCESS:
            case PERM_LOC_LANDSTORE_CATEGORY:
            case PERM_LOC_LANDSTORE_MANAGEMENT:
            case PERM_LOC_LANDSTORE_WRITE:
                return GROUP_WRITE_USER_DATA_ACCESS;
                
            case PERM_LOC_LOCATION:
            case PERM_LOC_ORIENTATION:
            case PERM_LOC_PROXIMITY_LISTENER:
            case GROUP_LOCATION:
                return GROUP_LOCATION;
            case GROUP_PHONE_CALL:
                return GROUP_PHONE_CALL;
                
                
        }
        return GROUP_UNKNOWN;
    }
    
    /**
     * Matching is exact and case-sensitive. Any other string, including null, yields UNKNOWN, so
     * no name maps to SETTING_NO.
     */
    static final public int translateSetting( String settingName ) {
        if( "blanket".equals(settingName) )
            return SETTING_BLANKET;
        else if( "session".equals(settingName) )
            return SETTING_SESSION;
        else if( "oneshot".equals(settingName) )
            return SETTING_ONESHOT;
        else
            return UNKNOWN;
    }
    
    /**
     * Packs the nine scattered group ids into the dense range 0 to 8 (NUM_GROUPS values);
     * GROUP_NET_ACCESS 26 becomes 1. Permission ids and unknown values give -1.
     */
    static final public int downSampleGroup( int group ) {
        switch(group) {
            case GROUP_PHONE_CALL:
                return 0;
            case GROUP_NET_ACCESS:
                return 1;
            case GROUP_LOCAL_CONNECTIVITY:
                return 2;
            case GROUP_APPLICATION_AUTO_INVOCATION:
                return 3;
            case GROUP_MESSAGING:
                return 4;
            case GROUP_MULTIMEDIA_RECORDING:
                return 5;
            case GROUP_READ_USER_DATA_ACCESS:
                return 6;
            case GROUP_WRITE_USER_DATA_ACCESS:
                return 7;
            case GROUP_LOCATION:
                return 8;
            default:
                return -1;
        }
        
    }
    
    /**
     * Unrecognized names become PERM_UNKNOWN before the lookup, so the answer for them comes from
     * AppInfo.getPermission.
     */
    static final public int checkPermission( String perm ) {
        return checkPermission( getPermissionNum(perm));
    }
    
    
    /**
     * Only reads the stored value and never prompts, so it can return UNKNOWN; verifyPermission is
     * the variant that asks the user.
     */
    static final public int checkPermission( int perm ) {
        return AppInfo.getAppInfo().getPermission(perm);
    }
    
    
    /**
     * Returns normally only when the answer is ALLOWED. A stored DENIED, a prompt answered with a
     * refusal, or a prompt that returns UNKNOWN all throw SecurityException. The data string is
     * used only as text in the prompt's warning.
     */
    static final public void verifyPermission( int perm, String data ) {
        AppInfo info =  AppInfo.getAppInfo();
        int value = info.getPermission(perm);
        
        if( value == UNKNOWN )
            value = promptUser(perm,data,info);
        
        if( value != ALLOWED )
            throw new SecurityException("permission denied");
        
    }
    
    /**
     * Runs on the caller's thread and blocks until the user picks an answer, then returns ALLOWED
     * or DENIED for this one request, or UNKNOWN if the wait is interrupted. The decision is
     * stored per group, not per permission.
     */
    static private final int promptUser( final int perm, final String data, final AppInfo info) {
        
        final int group = getPermissionGroup(perm);
        // A one-element array, so the anonymous listener, which can only capture final locals, can
        // hand its answer back to this method.
        final int result[] = new int[] { UNKNOWN };
        int allowedSettings = info.getAllowedSettings(group);
        
        
        // Only SETTING_NO, or no flag at all, leaves nothing that could grant access, so the user
        // is not asked. For example, 0x2 & ~0x2 is 0 and returns DENIED, while 0x6 leaves 0x4 and
        // goes on to the prompt.
        if( (allowedSettings & ~SETTING_NO) == 0) {
            return DENIED;
        }
        
        
        final int titleStrId, warnStrId;
        
        // Chooses the title and warning texts per group. For some groups it also drops the blanket
        // option when a paired group already has blanket; phone call, write-user-data and location
        // keep blanket whenever their allowed settings include it.
        switch( group ) {
            case MIDletSecurityManager.GROUP_PHONE_CALL:
                titleStrId = MIDPResources.ID_SECURITY_PHONE_TITLE;
                warnStrId = MIDPResources.ID_SECURITY_PHONE_WARN;
                break;
                
            case  MIDletSecurityManager.GROUP_NET_ACCESS:
                // throw out 'blanket if user already specified blanket access for other groups 
                if( info.getSetting(MIDletSecurityManager.GROUP_APPLICATION_AUTO_INVOCATION) == SETTING_BLANKET ||
                info.getSetting(MIDletSecurityManager.GROUP_MULTIMEDIA_RECORDING) == SETTING_BLANKET ||
                info.getSetting(MIDletSecurityManager.GROUP_READ_USER_DATA_ACCESS) == SETTING_BLANKET )
                    allowedSettings &= ~MIDletSecurityManager.SETTING_BLANKET;
                
                titleStrId = MIDPResources.ID_SECURITY_NET_ACCESS_TITLE;
                warnStrId = MIDPResources.ID_SECURITY_NET_ACCESS_WARN;
                break;
                
            case  MIDletSecurityManager.GROUP_APPLICATION_AUTO_INVOCATION:
                // throw out 'blanket if user already specified blanket access for other groups 
                if( info.getSetting(MIDletSecurityManager.GROUP_NET_ACCESS) == SETTING_BLANKET )
                    allowedSettings &= ~MIDletSecurityManager.SETTING_BLANKET;
                
                titleStrId = MIDPResources.ID_SECURITY_APPLICATION_AUTO_INVOCATION_TITLE;
                warnStrId = MIDPResources.ID_SECURITY_APPLICATION_AUTO_INVOCATION_WARN;
                break;
                
            case  MIDletSecurityManager.GROUP_MESSAGING:
                // throw out 'blanket if user already specified blanket access for other groups 
                if( info.getSetting(MIDletSecurityManager.GROUP_MULTIMEDIA_RECORDING) == SETTING_BLANKET ||
                info.getSetting(MIDletSecurityManager.GROUP_READ_USER_DATA_ACCESS) == SETTING_BLANKET )
                    allowedSettings &= ~MIDletSecurityManager.SETTING_BLANKET;
                
                titleStrId = MIDPResources.ID_SECURITY_MESSAGING_TITLE;
                warnStrId = MIDPResources.ID_SECURITY_MESSAGING_WARN;
                break;
                
            case  MIDletSecurityManager.GROUP_MULTIMEDIA_RECORDING:
                // throw out 'blanket if user already specified blanket access for other groups 
                if( info.getSetting(MIDletSecurityManager.GROUP_NET_ACCESS) == SETTING_BLANKET ||
                info.getSetting(MIDletSecurityManager.GROUP_MESSAGING) == SETTING_BLANKET ||
                info.getSetting(MIDletSecurityManager.GROUP_LOCAL_CONNECTIVITY) == SETTING_BLANKET )
                    allowedSettings &= ~MIDletSecurityManager.SETTING_BLANKET;
                
                titleStrId = MIDPResources.ID_SECURITY_MULTIMEDIA_RECORDING_TITLE;
                warnStrId = MIDPResources.ID_SECURITY_MULTIMEDIA_RECORDING_WARN;
                break;
                
            case  MIDletSecurityManager.GROUP_READ_USER_DATA_ACCESS:
                // throw out 'blanket if user already specified blanket access for other groups 
                if( info.getSetting(MIDletSecurityManager.GROUP_NET_ACCESS) == SETTING_BLANKET ||
                info.getSetting(MIDletSecurityManager.GROUP_MESSAGING) == SETTING_BLANKET ||
                info.getSetting(MIDletSecurityManager.GROUP_LOCAL_CONNECTIVITY) == SETTING_BLANKET )
                    allowedSettings &= ~MIDletSecurityManager.SETTING_BLANKET;
                
                titleStrId = MIDPResources.ID_SECURITY_READ_USER_DATA_ACCESS_TITLE;
                warnStrId = MIDPResources.ID_SECURITY_READ_USER_DATA_ACCESS_WARN;
                break;
                
            case  MIDletSecurityManager.GROUP_WRITE_USER_DATA_ACCESS:
                titleStrId = MIDPResources.ID_SECURITY_WRITE_USER_DATA_ACCESS_TITLE;
                warnStrId = MIDPResources.ID_SECURITY_WRITE_USER_DATA_ACCESS_WARN;
                break;
                
            case  MIDletSecurityManager.GROUP_LOCAL_CONNECTIVITY:
                // throw out 'blanket if user already specified blanket access for other groups 
                if( info.getSetting(MIDletSecurityManager.GROUP_MULTIMEDIA_RECORDING) == SETTING_BLANKET ||
                info.getSetting(MIDletSecurityManager.GROUP_READ_USER_DATA_ACCESS) == SETTING_BLANKET )
                    allowedSettings &= ~MIDletSecurityManager.SETTING_BLANKET;
                
                titleStrId = MIDPResources.ID_SECURITY_LOCAL_CONNECTIVITY_TITLE;
                warnStrId = MIDPResources.ID_SECURITY_LOCAL_CONNECTIVITY_WARN;
                break;
                
            case  MIDletSecurityManager.GROUP_LOCATION:
                titleStrId = MIDPResources.ID_SECURITY_LOCATION_TITLE;
                warnStrId = MIDPResources.ID_SECURITY_LOCATION_WARN;
                break;
                
            default: // bogus permission
                return DENIED;
        }
        
        // The group's stored setting decides which row starts selected. If it is SETTING_BLANKET
        // (0x10) but blanket was removed above, leaving 0x0E, the loop below shifts it to 0x8 and
        // stops on SESSION. If no allowed bit lies below, it shifts to 0 and the first row stays
        // selected.
        int prevSetting  = info.getSetting(group);
        
        // walk to the highest-bit-equal to or less then the previous setting
        for( ; prevSetting != 0 && (prevSetting & allowedSettings) == 0; prevSetting >>= 1 )
        {}
        

        // Loads the midp resources once, under the class lock, so concurrent first prompts do not
        // both assign the field.
        synchronized(MIDletSecurityManager.class) {
            if( sResources == null )
                sResources = Bundle.findByName("midp").getResources();
        }
        
        final String titleStr = sResources.getString(titleStrId);
        // The warning template receives the suite name and the caller's data string as its
        // arguments.
        final String warnStr = StringFormat.withFormat(sResources.getString(warnStrId),info.suiteName,data);
        final Form form;
        final Command cmd;
        
        // Captured before the form is forced on screen, so the listener can put this screen back
        // afterwards.
        final Displayable oldDisplayable = info.display.getCurrent();
        
        final StringItem warning = new StringItem(null,warnStr);
        final ChoiceGroup choice = new ChoiceGroup(null,ChoiceGroup.EXCLUSIVE);
        // Maps a choice row to its meaning. At most five rows can be added (blanket, session,
        // one-shot yes, one-shot no, no), hence the size.
        final int[] indexToSetting = new int[5];
        
        
        // Stays 0, the first row, when prevSetting matches no row, for example when it shifted
        // down to 0.
        int preferredIndex  = 0;
        
        int index;
        
        // Rows are appended in a fixed order, most permissive first. Each append returns the row's
        // index, which keys indexToSetting.
        if( (allowedSettings & MIDletSecurityManager.SETTING_BLANKET) != 0 ) {
            index = choice.append(sResources.getString(MIDPResources.ID_SECURITY_BLANKET),null);
            indexToSetting[index] = MIDletSecurityManager.SETTING_BLANKET;
            if( prevSetting == MIDletSecurityManager.SETTING_BLANKET )
                preferredIndex = index;
        }
         
        if( (allowedSettings & MIDletSecurityManager.SETTING_SESSION) != 0 ) {
            index = choice.append(sResources.getString(MIDPResources.ID_SECURITY_SESSION),null);
            indexToSetting[index] = MIDletSecurityManager.SETTING_SESSION;
            if( prevSetting == MIDletSecurityManager.SETTING_SESSION )
                preferredIndex = index;
        }
          
        // The one-shot option becomes two rows that store ALLOWED (1) and DENIED (0) rather than a
        // flag. Those values differ from every setting flag, so the listener's switch can tell
        // them apart. Only the yes row can be preselected.
        if( (allowedSettings & MIDletSecurityManager.SETTING_ONESHOT) != 0 ) {
            index = choice.append(sResources.getString(MIDPResources.ID_SECURITY_ONESHOT_YES),null);
            indexToSetting[index] = ALLOWED;
            
            if( prevSetting == MIDletSecurityManager.SETTING_ONESHOT )
                preferredIndex = index;
            
            index = choice.append(sResources.getString(MIDPResources.ID_SECURITY_ONESHOT_NO),null);
            indexToSetting[index] = DENIED;
        }
          
          
        if( (allowedSettings & MIDletSecurityManager.SETTING_NO) != 0 ) {
            index = choice.append(sResources.getString(MIDPResources.ID_SECURITY_NO),null);
            indexToSetting[index] = MIDletSecurityManager.SETTING_NO;
            if( prevSetting == MIDletSecurityManager.SETTING_NO )
                preferredIndex = index;
        }
          
        
        
        // Selecting with true in an EXCLUSIVE group makes this the single selected row.
        choice.setSelectedIndex(preferredIndex,true);
        
        
        
        // The title goes on the PermissionScreen, the warning text and the choice follow as its
        // items, and the single OK command is the only way to answer.
        form = new PermissionScreen(titleStr);
        cmd = new Command(sResources.getString(MIDPResources.ID_SECURITY_OK_CMD) ,Command.OK,0);
        
        form.append(warning);
        form.append(choice);
        form.addCommand(cmd);
        
        
        form.setCommandListener(new CommandListener() {
            public final void commandAction(Command c, Displayable d) {
                // Reacts only to this OK command on this form; any other command or screen is
                // ignored.
                if( c == cmd && d == form ) {
                    int index = choice.getSelectedIndex();
                    
                    // Holding info's monitor makes the stored update, result[0] and notify one
                    // step as seen by the thread waiting below.
                    synchronized(info) {
                        // Blanket and session store ALLOWED for the group. A one-shot yes or no
                        // stores UNKNOWN so the next request asks again, while result[0] still
                        // carries this request's answer. SETTING_NO stores DENIED.
                        int setting = indexToSetting[index];
                        int permission, settings;
                        switch( setting ) {
                            case SETTING_BLANKET:
                                permission = ALLOWED ;
                                result[0] = permission;
                                settings = setting;
                                break;
                                
                            case SETTING_SESSION:
                                permission = ALLOWED;
                                result[0] = permission;
                                settings = setting;
                                break;
                                
                            case ALLOWED:
                                permission = UNKNOWN;
                                result[0] = ALLOWED;
                                settings = SETTING_ONESHOT;
                                break;
                                
                            case DENIED:
                                permission = UNKNOWN;
                                result[0] = DENIED;
                                settings = SETTING_ONESHOT;
                                break;
                            
                            case SETTING_NO:
                                permission = DENIED;
                                result[0] = DENIED;
                                settings = SETTING_NO;
                                break;
                            
                            default:
                                permission = DENIED;
                                settings = SETTING_NO;
                                break;
                        }
                        
                        // Both calls are keyed by the group, not the requested permission, so one
                        // answer covers every permission in that group; save persists them.
                        info.securityInfo.setSetting(group,settings);
                        info.securityInfo.setPermission(group, permission);
                        info.securityInfo.save();
                        
                        // Clears the forced screen before restoring oldDisplayable, so a later
                        // show does not put the form back. It then ends the child event pump and
                        // wakes the waiting thread.
                        setForcedCurrent(info.app, null);
                        info.display.setCurrent(oldDisplayable);
                        info.app.childEventPumpDone();
                        info.notify();
                    }
                }
            }
        });
        
        // Records the form as this app's forced screen and shows it at once.
        setForcedCurrent(info.app, form);
        
        
        
        // When childEventPump returns false, this thread waits on info's monitor, and the loop
        // rechecks result[0] so an early wakeup waits again. If the wait is interrupted, result[0]
        // stays UNKNOWN and that value is returned.
        if( !info.app.childEventPump() ) {
            synchronized(info) {
                try {
                    while( result[0] == UNKNOWN ) {
                        info.wait();
                    }
                } catch( InterruptedException e ) {
                }
            }
        }
        
        return result[0];
    }
    
    
    
    
    /**
     * Only MIDletApplication instances have a forced screen shown; it is set on the Display of the
     * app's current MIDlet. Apps without an entry are left unchanged.
     */
    public static final void show( Application app ) {
        if( app instanceof MIDletApplication ) {
            Displayable d = (Displayable)sForcedDisplayables.get(app);
            if( d != null )
                Display.getDisplay(((MIDletApplication)app).getCurrentMIDlet()).setCurrent(d);
        }
    }
    
    
    /**
     * A non-null displayable is recorded and shown at once. Null only removes the entry and leaves
     * the screen as it is, so the caller must set the next screen itself, as the prompt's listener
     * does.
     */
    public static final void setForcedCurrent( Application app, Displayable displayable ) {
        if( displayable != null ) {
            sForcedDisplayables.put(app,displayable);
            show(app);
        } else
            sForcedDisplayables.remove(app);
    }
    
    
    /**
     * The prompt's form type; it adds nothing to Form except implementing SystemScreen.
     */
    static private final class PermissionScreen extends Form implements SystemScreen {
        PermissionScreen( String title ){
            super(title);
        }
        
    }
    
    
    
    
    
    
    
            /* ===================== INTERNAL =============================== */
    
    private static final String[] PERMISSION_NAMES = new String[] {
        "javax.microedition.io.Connector.http", // 0
        "javax.microedition.io.Connector.https",
        null, // call
        "javax.microedition.io.Connector.socket",
        "javax.microedition.io.Connector.ssl",
        "javax.microedition.io.Connector.datagram", // 5
        "javax.microedition.io.Connector.datagramserver",
        "javax.microedition.io.Connector.serversocket",        
        "javax.microedition.io.Connector.comm",        
        "javax.microedition.io.PushRegistry",
        "javax.microedition.io.Connector.sms", // 10
        "javax.microedition.io.Connector.cbs",
        "javax.microedition.io.Connector.mms",
        "javax.microedition.io.Connector.sms.send",
        "javax.microedition.io.Connector.sms.receive",
        "javax.microedition.io.Connector.cbs.receive", // 15
        "javax.microedition.io.Connector.mms.send",
        "javax.microedition.io.Connector.mms.receive",
        "javax.microedition.media.control.RecordControl",
        "javax.microedition.media.control.VideoControl.getSnapshot",
        "javax.microedition.pim.PIM.contact.readonly", // 20
        "javax.microedition.pim.PIM.event.readonly",
        "javax.microedition.pim.PIM.todo.readonly",        
        "javax.microedition.pim.PIM.contact.readwrite",
        "javax.microedition.pim.PIM.event.readwrite",
        "javax.microedition.pim.PIM.todo.readwrite", // 25
        null, // net access group
        null, // local access group
        null,
        null,
        null, //30
        null,
        null,
        "javax.microedition.io.Connector.im",
        "javax.microedition.io.Connector.im.send",
        "javax.microedition.io.Connector.im.receive", // 35
        "javax.microedition.io.Connector.bluetooth.client",
        "javax.microedition.io.Connector.obex.client",
        "javax.microedition.io.Connector.obex.client.tcp",
        "javax.microedition.io.Connector.bluetooth.server",
        "javax.microedition.io.Connector.obex.server", // 40
        "javax.microedition.io.Connector.obex.server.tcp",
        "javax.microedition.location.Location",
        "javax.microedition.location.Orientation",
        "javax.microedition.location.ProximityListener",
        "javax.microedition.location.LandmarkStore.read", // 45
        "javax.microedition.location.LandmarkStore.write",
        "javax.microedition.location.LandmarkStore.category",
        "javax.microedition.location.LandmarkStore.management",
    };
    
    
    /**
     * Set on the first prompt and reused afterwards; only promptUser reads it.
     */
    static private ResourceDatabase sResources; // is there a way to make this a final static automatically loaded lazily?
    
    /**
     * Holds each application's forced screen, written by setForcedCurrent and read by show.
     */
    static private final WeakIdentityHashtable sForcedDisplayables = new WeakIdentityHashtable();
    
    static private final ThreadLocal tApprovedMIDletClass = new ThreadLocal();
    /**
     * Hands out the ThreadLocal object itself, so callers read and set the per-thread value
     * directly.
     */
    static final public ThreadLocal getApprovedMIDletClass() {
        return tApprovedMIDletClass; }
    
}
