package danger.messaging.email;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.messaging.ListenerSpecification;
import danger.messaging.Services;
import danger.util.DEBUG;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The Email Messaging Services class.
 */
public class EMailServices
		extends Services
{
	//**************************************************************
	// Public methods
	//**************************************************************

	/**
	 *	Call the email application with IPC to have it send a new email
	 *
	 */
	public static void composeMessage( String addr, String subject, String body, Event event )
	{
		IPCMessage ipcMsg = new IPCMessage();
		ipcMsg.addItem( "action", IPC_EMAIL_ACTION_SEND );
		ipcMsg.addItem( "to", addr );
		ipcMsg.addItem( "subject", subject );
		ipcMsg.addItem( "body", body );

		Registrar.sendMessage( "Email", ipcMsg, event);
	}

	/**
	 * Broadcast any email listeners whenever an e-Mail is
	 * received
	 *
	 * @param emailMsg EMailMessage the cache has indicated the event
	 */
	public static void broadcastMessage( EMailMessage emailMsg )
	{
		ArrayList listenerSpecs = getListenerSpecifications();
		// Other code that locks this same list cannot change it while the specs are walked.
		// Listeners are notified with the lock held.
		synchronized ( listenerSpecs )
		{
			if ( emailMsg.isDebug() )
			{
				DEBUG.p( "broadcastMessage - dump received message:" );
				emailMsg.dump();
			}

			Iterator it = listenerSpecs.iterator();
			while ( it.hasNext() )
			{
				Object ls = it.next();
				// Entries of other specification classes are skipped.
				if ( ls instanceof EMailListenerSpecification )
				{
					doBroadcast( (ListenerSpecification)ls, emailMsg );
				}
			}
		}
	}

	/**
	 * Show an email message in the UI
	 */

	public static void showMessage( EMailMessage msg, String requestedAction )
	{
		boolean actionIsValid = false;

		if ( IPC_EMAIL_ACTION_READ.equals( requestedAction )
				|| IPC_EMAIL_ACTION_BROWSE.equals( requestedAction ) )
		{
			actionIsValid = true;
		}

		// Any other action is ignored, with no IPC sent and nothing logged.
		if ( actionIsValid )
		{
			DEBUG.p( "Send IPC to Email" );
			IPCMessage ipcMsg = new IPCMessage();
			ipcMsg.addItem( "action", requestedAction );
			// Throws if the message has no reference, as with the six-argument constructor.
			ipcMsg.addItem( "mUID", msg.getEMailMsgRefId() );

			int ret = Registrar.sendMessage( "Email", ipcMsg, null);

			// A return of 0 is logged as an unregistered service; any other value is only logged.
			if ( 0 == ret )
			{
				DEBUG.p( "Service name not registered" );
			}
			else
			{
				DEBUG.p( "Return code is " + ret );
			}

		}
	}

	//******************************************************************
	// Constructor: only used through static calls, hence the private
	// constructor.
	//******************************************************************
	private EMailServices()
	{
	}

    /**
     * Action for 'read';
     **/
    public static final String IPC_EMAIL_ACTION_READ = "read";

    /**
     * Action for 'browse';
     **/
    public static final String IPC_EMAIL_ACTION_BROWSE = "browse";
    
    /**
     * Action for 'send';
     **/
    public static final String IPC_EMAIL_ACTION_SEND = "send";
}
