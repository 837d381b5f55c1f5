package danger.messaging.email;

import danger.app.Listener;
import danger.messaging.Address;
import danger.messaging.ListenerSpecification;
import danger.messaging.Message;
import danger.messaging.MessageStatus;
import danger.messaging.MessageType;
import danger.util.DEBUG;

/**
 *  A specification object used in conjunction with
 * {@link danger.messaging.Services
 * Services.addListener} to register a listener
 * for email events of interest.
 *
 * <p>Use this class to specify which Events would be of interest to you.
 * Use the matches routine to find out if a particular message would
 * qualify for that listener. Use the {@link danger.app.Event} WHAT and
 * DATA fields to differentiate even better what kind of events you are
 * interested in LISTENING to.
 *  <p/>
 * The default behaviour is to create a listener specification
 * for any message type without sender or recipient restriction.
 *
 * @see danger.app.Event
 */
public class EMailListenerSpecification
		extends ListenerSpecification
		implements Comparable
{
	/**
	 * Construct an email listener specification with an event listener for all events.
	 *
	 * @param eventType indicates which event/service to register with.
	 * @param event     listener to call when there is a match
	 */
	public EMailListenerSpecification ( int eventType,
	                                    Listener event )
	{
		// Defaults are what and data 0, any message type, status UNKNOWN, and no sender or
		// recipient restriction.
		this( eventType, 0, 0, event,
				MessageType.ANY, MessageStatus.UNKNOWN,
				null, null );
	}

	/**
	 * Constructor with an event what to allow better listening control.
	 *
	 * @param eventType indicates which event/service to register with.
	 * @param eventWhat the event what value
	 * @param event     listener to call when there is a match
	 */
	public EMailListenerSpecification ( int eventType,
	                                    int eventWhat,
	                                    Listener event )
	{
		this( eventType, eventWhat, 0, event,
				MessageType.ANY, MessageStatus.UNKNOWN,
				null, null );
	}

	/**
	 * Constructor with an event what and data
	 * to allow better listening control.
	 *
	 * @param eventType indicates which event/service to register with.
	 * @param eventWhat the event what value
	 * @param eventData the event data value
	 * @param event     listener to call when there is a match
	 */
	public EMailListenerSpecification ( int eventType,
	                                    int eventWhat,
	                                    int eventData,
	                                    Listener event )
	{
		this( eventType, eventWhat, eventData, event,
				MessageType.ANY, MessageStatus.UNKNOWN,
				null, null );
	}

	/**
	 * Constructor restricting the senders and recipients.
	 *
	 * @param eventType indicates which event/service to register with.
	 * @param event     listener to call when there is a match
	 * @param senders   restrict the message to these senders
	 * @param recpts    restrict the message to these recipients
	 */
	public EMailListenerSpecification ( int eventType,
	                                    Listener event,
	                                    Address[] senders, Address[] recpts )
	{
		this( eventType, 0, 0, event,
				MessageType.ANY, MessageStatus.UNKNOWN,
				senders, recpts );
	}

	/**
	 * Constructor restricting the message type and status.
	 *
	 * @param eventType indicates which event/service to register with.
	 * @param event     listener to call when there is a match
	 * @param type      message type. Match is wild card if
	 *                  type is <code>MessageType.ANY</code>.
	 * @param status    message status
	 */
	public EMailListenerSpecification ( int eventType,
	                                    Listener event,
	                                    MessageType type,
	                                    MessageStatus status )
	{
		this( eventType, 0, 0, event, type, status, null, null );
	}

	/**
	 * Constructor restricting type, status, senders and recipients.
	 * Please refer to the documentation for the <code>matches()</code>
	 * method to determine details of how the match is made.
	 *
	 * @param eventType indicates which event/service to register with.
	 * @param event     listener to call when there is a match
	 * @param type      message type
	 * @param status    message status
	 * @param senders   restrict the message to these senders
	 * @param recpts    restrict the message to these recipients
	 */
	public EMailListenerSpecification ( int eventType,
	                                    Listener event,
	                                    MessageType type,
	                                    MessageStatus status,
	                                    Address[] senders, Address[] recpts )
	{
		this( eventType, 0, 0, event, type, status, senders, recpts );
	}

	/**
	 * Constructor restricting all attributes.
	 * Please refer to the documentation for the <code>matches()</code>
	 * method to determine details of how the match is made.
	 *
	 * @param eventType indicates which event/service to register with.
	 * @param eWhat     the event what value
	 * @param eData     the event data value
	 * @param event     listener to call when there is a match
	 * @param type      message type
	 * @param status    message status
	 * @param senders   restrict the message to these senders
	 * @param recpts    restrict the message to these recipients
	 */
	public EMailListenerSpecification ( int eventType,
	                                    int eWhat,
	                                    int eData,
	                                    Listener event,
	                                    MessageType type,
	                                    MessageStatus status,
	                                    Address[] senders, Address[] recpts )
	{
		setEventType( eventType );
		setEventWhat( eWhat );
		setEventData( eData );
		setListener( event );
		// The template has no subject and no body. Null or empty address arrays leave its lists
		// empty, which getSenders() and getRecipients() report as null, the wildcard that
		// matches() checks for.
		setMessageTemplate( new EMailMessage( senders, recpts, null,
				null, type, status ) );
	}

	/**
	 * Returns true if the given email message matches this listener's template.
	 * <ul>
	 * <li>The message must be an <code>EMailMessage</code> whose type matches
	 * the template type (<code>MessageType.ANY</code> in the template matches all).
	 * <li><code>BULK_DELETED</code> messages always match.
	 * <li><code>OUTGOING</code> - the recipients must match.
	 * <li><code>INCOMING</code>, <code>STATUS_UPDATE</code>, <code>DELETED</code>
	 * and <code>ANY</code> - the senders or the recipients must match.
	 * <li>Any other type does not match.
	 * </ul>
	 * A null sender or recipient list in the template leaves that side out of the
	 * match; a template with neither matches any message.
	 *
	 * @param msg Message to check for match
	 * @return <code>true</code> if the message match criteria.
	 */
	public boolean matches ( Message msg )
	{
		boolean retValue = true;

		// instanceof already rejects null; a message that is not an email never matches.
		if ( msg != null && msg instanceof EMailMessage )
		{
			EMailMessage template = (EMailMessage)getMessageTemplate();

			final MessageType type = msg.getMessageType();

			// The wildcard is the template's type. A template of ANY passes every message type on
			// to the address checks.
			if ( !template.typeMatches( type ) )
			{
				retValue = false;
			}
			else if ( type == MessageType.BULK_DELETED )
			{
				// Bulk deletions skip the address checks entirely.
				retValue = true;
			}
			else
			{
				// Check senders and recipients match
				boolean recpMatch = template.getRecipients() == null ||
						msg.containsRecipients( template.getRecipients() );

				// Outgoing mail is matched on recipients only; the template's senders are ignored.
				if ( type == MessageType.OUTGOING )
				{
					log( "Recipients match is " + recpMatch );
					retValue = recpMatch;
				}
				else
				{
					boolean senderMatch =
							template.getSenders() == null ? template.getRecipients() == null :
									msg.containsSenders( template.getSenders() );
					if ( template.getRecipients() == null && template.getSenders() != null )
					{
						recpMatch = false;
					}

					// The two checks are ORed. An unrestricted side only matches when the other
					// side is unrestricted too.
					if ( type == MessageType.INCOMING )
					{
						log( "Senders match is " + ( senderMatch || recpMatch ) );
						retValue = ( senderMatch || recpMatch );
					}
					else if ( type == MessageType.STATUS_UPDATE ||
							type == MessageType.DELETED ||
							type == MessageType.ANY )
					{
						log( "Type " + type + " match is " + ( senderMatch || recpMatch ) );
						retValue = ( senderMatch || recpMatch );
					}
					else
					{
						// Any other message type is rejected even when its addresses match.
						retValue = false;
					}
				}
			}
		}
		else
		{
			retValue = false;
		}

		return retValue;
	}

	//*******************************************************************
	//* Implementation of the ListenerSpecification methods
	//*******************************************************************

	/**
	 * Compare the recipients of this listener specification with the
	 * given array of addresses.
	 *
	 * @param contacts The array of addresses.
	 * @return True if any of the given addresses is among the recipients,
	 *         otherwise false.
	 */
	public boolean containsRecipients ( Address[] contacts )
	{
		return getMessageTemplate().containsRecipients( contacts );
	}

	/**
	 * Compare the senders of this listener specification with the
	 * given array of addresses.
	 *
	 * @param contacts The array of addresses.
	 * @return True if any of the given addresses is among the senders,
	 *         otherwise false.
	 */
	public boolean containsSenders ( Address[] contacts )
	{
		return getMessageTemplate().containsSenders( contacts );
	}

	/**
	 * Compare the order of this Listener Specification to the given object.
	 * If the two listener specifications are equal then 0
	 * is returned, otherwise the difference of the event types.
	 *
	 * @param o Other ListenerSpecification to compare to.
	 * @return  0 if objects are equal or <code>
	 *          getEventType() - ((EMailListenerSpecification)o).getEventType()</code>.
	 */
	public int compareTo ( Object o )
	{
		if ( equals( o ) )
		{
			return 0;
		}
		else
		{
			// Specs that differ but share an event type compare as 0. An object of another class
			// throws ClassCastException, and widely separated event types can overflow the
			// subtraction, as with Integer.MIN_VALUE minus 1.
			return ( getEventType() - ( (EMailListenerSpecification)o ).getEventType() );
		}
	}

	/**
	 * Compare this listener specification to the given object for equality.
	 *
	 * @return true if event type, template and listener match
	 */
	public boolean equals ( Object o )
	{
		if ( this == o )
		{
			return true;
		}
		if ( o == null || getClass() != o.getClass() )
		{
			return false;
		}

		EMailListenerSpecification listenerSpec = (EMailListenerSpecification)o;

		// Event what, event data and template status are not compared.
		if ( getEventType() != listenerSpec.getEventType() )
		{
			return false;
		}

		EMailMessage myTemplate = (EMailMessage)getMessageTemplate();
		EMailMessage compTemplate = (EMailMessage)listenerSpec.getMessageTemplate();

		// The template types must be the same, so the comparison holds in both directions.
		if ( myTemplate.getMessageType() != compTemplate.getMessageType() )
		{
			return false;
		}
		else if ( myTemplate.getRecipients() != null &&
				!myTemplate.containsRecipients( compTemplate.getRecipients() ) )
		{
			// Reached when this template restricts recipients and shares none with the other. An
			// unrestricted other template reports a null list, which containsRecipients treats as
			// no match.
			return false;
		}
		else if ( myTemplate.getSenders() != null &&
				!myTemplate.containsSenders( compTemplate.getSenders() ) )
		{
			return false;
		}
		else
		{
			Listener l = getListener();
			if ( l != null ? !l.equals( listenerSpec.getListener() ) : listenerSpec.getListener() != null )
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Overrides for hashCode representation
	 *
	 * @return hash for this object
	 */
	public int hashCode ()
	{
		int result;
		result = getEventType();
		result = 29 * result + ( getListener() != null ? getListener().hashCode() : 0 );
		// Includes the template's hash, which covers its timestamp and address lists.
		result = 29 * result + ( getMessageTemplate() != null ? getMessageTemplate().hashCode() : 0 );
		return result;
	}

	/**
	 * Prints the details of this ListenerSpecification to standard error
	 */
	public void dump ()
	{
		System.err.println( "****** ListenerSpecification *******" );
		System.err.println( " Event Type: " + getEventType() );
		System.err.println( "   Listener: " + getListener() );
		// Prints nothing for the template unless its own debug flag was set, and templates are
		// built with that flag off.
		getMessageTemplate().dump();
	}

	/**
	 * If debug is enabled (<code>mDebug</code> is <code>true</code>)
	 * then display message details using the <code>DEBUG.p</code> routine.
	 *
	 * @param msg The message to dump
	 */
	public void log ( String msg )
	{
		if ( mDebug )
		{
			DEBUG.p( "SMSListSpec: " + msg );
		}
	}

	/**
	 * Return the debugging flag
	 *
	 * @return the debug flag
	 */
	public boolean isDebug ()
	{
		return mDebug;
	}

	/**
	 * Starts true, so matches() logs through DEBUG.p for every instance.
	 */
	private boolean mDebug = true;
}
