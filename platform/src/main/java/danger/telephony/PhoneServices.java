package danger.telephony;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;

import java.util.ArrayList;
import java.util.List;

public class PhoneServices
{
    /**
     * Serializes outgoing call-log requests.
     */
    private static final Object sLock = new Object();

    /**
     * Show the Call Log application.
     */
    public static void showCallLog()
    {
        showCallLog( null );
    }

    /**
     * Show the Call Log application.
     */
    public static void showCallLog( Event completionEvent )
    {
        synchronized( sLock )
        {
            IPCMessage ipcMessage = new IPCMessage();

            ipcMessage.addItem( "action", "call-log" );
            Registrar.sendMessage(
                "telephone", ipcMessage, completionEvent );
        }
    }

    /**
     * Get the call log entries for a single phone number.
     */
    public static ArrayList getCallLog( String number )
    {
        // Create a copy of the call log.
        List allEntries = CallLog.get();

        // Compare the desired number with each call log entry, and add
        // the entry to the results list if the entry matches.
        ArrayList entries = new ArrayList();
        PhoneNumber phoneNumber = new PhoneNumber( number );
        for( int i = 0 ; i < allEntries.size() ; i++ )
        {
            CallLogEntry entry = (CallLogEntry) allEntries.get( i );
            // Matching is left to PhoneNumber.matches rather than plain string equality, so
            // differently formatted numbers can still match.
            if( phoneNumber.matches( entry.getNumber() ) )
            {
                entries.add( entry );
            }
        }
        return entries;
    }

    private PhoneServices()
    {
    }
}
