package danger.messaging;

import danger.internal.Date;
import danger.messaging.sms.MessageFormat;
import danger.util.DEBUG;

import java.util.ArrayList;

/**
 * A unified representation of a message which may be either
 * incoming or outgoing and can describe either a generic
 * message or a specific sub-type of message (such as chat, SMS, email, etc).
 * A message is characterized by:
 *
 * <ul>
 * <li><b>Sender</b> - The sender(s) of the message if it was received.
 * <li><b>Recipient</b> - The recipient(s).
 * <li><b>Subject</b> - (Optional) The subject / title of the message.
 * <li><b>Summary</b> - A summary of the message. This depends on the MessageType.
 * <li><b>Type</b> - The type of message:  incoming, outgoing, deleted, status, etc.
 * <li><b>Status</b> - If the message type is "Outgoing" then the status
 *     describes what happened to it.
 * <li><b>Time Stamp</b> - The time of the message.
 * <li><b>Reference</b> - A message reference.
 * <li><b>Debugging</b> - Flag to turn on dumping. Each type of message needs
 *                        to override the "dump" routine.
 * </ul>
 * A Message may have more than one sender and more than one recipient.
 */
public class Message
		implements MessageFormat
{
	/** Matches every message type, in the int-typed form. */
	public static final int MESSAGE_TYPE_ANY = MessageType.MESSAGE_TYPE_ANY;

	/*
	 * Attributes:
	 * Minimum set is a sender, a recipient, a content for display,
	 * message type, and timestamp. The message must also be identified
	 * with a type and possibly contain the current status depending on its
	 * type.
	 */

	/**
	 * Define the standard constructor for a message.
	 */
	public Message ()
	{
	}

	/**
	 * Define a generic outbound message with no sender
	 *
	 * @param recipients
	 * @param summ     the summary field
	 * @param type        a message type
	 */
	public Message ( Address[] recipients, String summ,
	                 MessageType type )
	{
		// Senders start empty here, so getSenders() returns null for such a message.
		this( new Address[0], recipients, summ, type );
	}

	/**
	 * Define the standard constructor for a message.
	 *
	 * @param senders
	 * @param recipients
	 * @param summ
	 * @param type
	 */
	public Message ( Address[] senders, Address[] recipients, String summ,
	                 MessageType type )
	{
		this( senders, recipients, summ, type, MessageStatus.UNKNOWN, null );
	}

	/**
	 * Define the standard constructor for a message.
	 *
	 * @param senders
	 * @param recipients
	 * @param summ      the summary field
	 * @param type
	 * @param refID
	 */
	public Message ( Address[] senders, Address[] recipients,
	                 String summ, MessageType type,
	                 ReferenceID<?> refID )
	{
		this( senders, recipients, summ, type, MessageStatus.UNKNOWN, refID );
	}

	/**
	 * Define a generic outbound message with a single sender
	 *
	 * @param sender
	 * @param recipients
	 * @param summ      the summary field
	 * @param type
	 */
	public Message ( Address sender, Address[] recipients, String summ,
	                 MessageType type )
	{
		// A null sender still yields a one-element array, so the sender list then holds a null
		// entry.
		this( new Address[]{sender}, recipients, summ, type );
	}

	/**
	 * Constructor for a standard access method for constructing a Message
	 * with a current date/time and status.
	 *
	 * @param senders
	 * @param recipients
	 * @param summ         the summary field
	 * @param type         required message type.
	 * @param status       optional status if this is an outgoing message.
	 * @param refID        reference the ID used to tag this message.
	 */
	public Message ( Address[] senders, Address[] recipients, String summ,
	                 MessageType type, MessageStatus status,
	                 ReferenceID<?> refID )
	{
		// The timestamp is taken at construction time.
		this( senders, recipients, summ, type, status, new Date(), refID );
	}

	/**
	 * Constructor for a standard access method for constructing a Message
	 *
	 * @param senders
	 * @param recipients
	 * @param summ         the summary field
	 * @param type         required message type.
	 * @param status       optional status if this is an outgoing message.
	 * @param timeStamp    optional timestamp of the message. If null a current date
	 *                     object is created.
	 * @param refID        reference the ID used to tag this message.
	 */
	public Message ( Address[] senders, Address[] recipients, String summ,
	                 MessageType type, MessageStatus status, Date timeStamp,
	                 ReferenceID<?> refID )
	{
		// Each list setter ignores a null array, leaving the list empty rather than null.
		setSenders( senders );
		setRecipients( recipients );
		setSummary( summ );
		setType( type );
		setStatus( status );
		setTimestamp( timeStamp );
		setReference( refID );

		// Debug output stays off for every message until setDebug(true) is called.
		setDebug( false );
	}

	/**
	 * Return the recipients of the message, or null if there are none.
	 */
	public final Address[] getRecipients ()
	{
		int count = mRecipients.size();
		// An empty list is reported as null, not as a zero-length array; listener templates rely
		// on null meaning no restriction.
		if ( count == 0 )
			return null;
		else
		{
			Address[] addrs = new Address[count];
			// A new array is returned on each call, so changing it does not alter the message.
			return mRecipients.toArray( addrs );
		}
	}

	/**
	 * Replace the recipients, skipping duplicates. A null array is ignored.
	 *
	 * @param recipients
	 */
	public final void setRecipients ( Address[] recipients )
	{
		if ( recipients == null )
		{
			return;
		}

		if ( mRecipients == null )
			mRecipients = new ArrayList<Address>();
		else
			mRecipients.clear();

		for ( Address recipient: recipients )
		{
			// Duplicates are found with Address.equals, so of two phone numbers that match(), only
			// the first is kept.
			if ( !mRecipients.contains( recipient ) )
				mRecipients.add( recipient );
		}
	}

	/**
	 * Return the senders of the message, or null if there are none.
	 */
	public final Address[] getSenders ()
	{
		int count = mSenders.size();
		if ( count == 0 )
			return null;
		else
		{
			Address[] addrs = new Address[count];
			return mSenders.toArray( addrs );
		}
	}

	/**
	 * Replace the senders, skipping duplicates. A null array is ignored.
	 *
	 * @param senders
	 */
	public final void setSenders ( Address[] senders )
	{
		if ( senders == null )
		{
			return;
		}

		if ( mSenders == null )
			mSenders = new ArrayList<Address>();
		else
			mSenders.clear();

		for ( Address sender: senders )
		{
			if ( !mSenders.contains( sender ) )
				mSenders.add( sender );
		}
	}

	/**
	 * Return the subject of the message
	 *
	 * @return subject, or an empty string if there is no subject.
	 */
	public final String getSubject ()
	{
		if ( mSubject == null )
			return "";
		else
			return mSubject;
	}

	/**
	 * @param sub
	 */
	public final void setSubject ( String sub )
	{
		mSubject = sub;
	}

	/**
	 * Return the summary of the message. This is usually the content
	 * depending on the message type.
	 *
	 * @return summary
	 */
	public String getSummary ()
	{
		return mSummary;
	}

	/**
	 * @param summ
	 */
	public void setSummary ( String summ )
	{
		mSummary = summ;
	}

	/**
	 * Return the type of the message
	 *
	 * @return type field
	 */
	public final MessageType getMessageType ()
	{
		return mType;
	}

	/**
	 * Return the type of the message as MESSAGE_TYPE_* bits, the form the SMS code uses.
	 *
	 * @return type bits
	 */
	public final int getType ()
	{
		return mTypeMask;
	}

	/**
	 * @param type
	 */
	public final void setType ( MessageType type )
	{
		mType = type;
		mTypeMask = ( type == null ) ? 0 : type.getMask();
	}

	/**
	 * Set the type from MESSAGE_TYPE_* bits; a combination that is no single type reads back as
	 * MessageType.ANY from getMessageType.
	 *
	 * @param type type bits
	 */
	public final void setType ( int type )
	{
		mType = MessageType.fromMask( type );
		mTypeMask = type;
	}

	/**
	 * Return the message's current status
	 *
	 * @return status
	 */
	public final MessageStatus getStatus ()
	{
		return mStatus;
	}

	/**
	 * @param status
	 */
	public final void setStatus ( MessageStatus status )
	{
		mStatus = status;
	}

	/**
	 * Return the message's last status
	 *
	 * @return last status
	 */
	public final MessageStatus getLastStatus ()
	{
		return mLastStatus;
	}

	/**
	 * @param status
	 */
	public final void setLastStatus ( MessageStatus status )
	{
		mLastStatus = status;
	}

	/**
	 * Return a reference ID to this message.
	 *
	 * @return reference
	 */
	public ReferenceID<?> getReference ()
	{
		return mReference;
	}

	/**
	 * @param refID
	 */
	public void setReference ( ReferenceID<?> refID )
	{
		mReference = refID;
	}

	/**
	 * @return the debug flag
	 */
	public final boolean isDebug ()
	{
		return mDebug;
	}

	/**
	 * @param debug
	 */
	public final void setDebug ( boolean debug )
	{
		mDebug = debug;
	}

	/**
	 * Return the timestamp of the message.
	 *
	 * @return Date object
	 */
	public final Date getTimestamp ()
	{
		return mTimestamp;
	}

	/**
	 * Set the timestamp of the message. A null date is replaced
	 * by the current date.
	 *
	 * @param date the timestamp
	 */
	public final void setTimestamp ( Date date )
	{
		// Messages built with the no-argument constructor keep a null timestamp until this is
		// called.
		mTimestamp = ( date == null ? new Date() : date );
	}

	/**
	 * Compare the type of this message with the given type.
	 *
	 * @return true if the given type matches the wild-card of the message type.
	 */
	public final boolean typeMatches ( MessageType type )
	{
		// Only this message's type acts as the wildcard. An argument of MessageType.ANY matches
		// only when this type is ANY too.
		if ( mType == MessageType.ANY )
			return true;
		else
			return mType == type;
	}

	/**
	 * Check whether the given address is one of the recipients of this message.
	 * If either side is null, true is returned only when both are null.
	 *
	 * @param recpt The address to look for.
	 * @return True if the address is one of this message's recipients.
	 */
	public boolean containsRecipient ( Address recpt )
	{
		// mRecipients starts non-null and is never set to null here, so a null argument returns
		// false.
		if ( mRecipients == null || recpt == null )
			return ( mRecipients == null && recpt == null );
		else
			return mRecipients.contains( recpt );
	}

	/**
	 * Check whether any of the given addresses is one of the recipients
	 * of this message. If either side is null, true is returned only when
	 * both are null.
	 *
	 * @param recpts The addresses to look for.
	 * @return True if at least one address is among this message's recipients.
	 */
	public boolean containsRecipients ( Address[] recpts )
	{
		if ( mRecipients == null || recpts == null )
			return ( mRecipients == null && recpts == null );
		else
		{
			// Returns true on the first shared address; an empty array gives false.
			for ( Address recpt: recpts )
			{
				if ( mRecipients.contains( recpt ) )
					return true;
			}
		}

		return false;
	}

	/**
	 * Check whether the given address is one of the senders of this message.
	 * If either side is null, true is returned only when both are null.
	 *
	 * @param sender The address to look for.
	 * @return True if the address is one of this message's senders.
	 */
	public boolean containsSender ( Address sender )
	{
		if ( mSenders == null || sender == null )
			return ( mSenders == null && sender == null );
		else
			return mSenders.contains( sender );
	}

	/**
	 * Check whether any of the given addresses is one of the senders
	 * of this message. If either side is null, true is returned only when
	 * both are null.
	 *
	 * @param senders The addresses to look for.
	 * @return True if at least one address is among this message's senders.
	 */
	public boolean containsSenders ( Address[] senders )
	{
		if ( mSenders == null || senders == null )
			return ( mSenders == null && senders == null );
		else
		{
			for ( Address sender: senders )
			{
				if ( mSenders.contains( sender ) )
					return true;
			}
		}

		return false;
	}

	/**
	 * Compare this Message to the given Object for equality.
	 * Timestamp, type, senders and recipients are compared.
	 *
	 * @param o Message to compare to
	 * @return true if equal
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

		Message message = (Message)o;

		// Timestamps compare by value; a null one equals only another null one.
		if ( mTimestamp != message.mTimestamp && ( mTimestamp == null || message.mTimestamp == null || !mTimestamp.equals( message.mTimestamp ) ) )
		{
			return false;
		}
		if ( mType != message.mType )
		{
			return false;
		}
		// Lists compare element by element in order, so the same addresses in another order are
		// not equal.
		if ( mSenders != null ? !mSenders.equals( message.mSenders ) : message.mSenders != null )
		{
			return false;
		}
		if ( mRecipients != null ? !mRecipients.equals( message.mRecipients ) : message.mRecipients != null )
		{
			return false;
		}

		return true;
	}

	/**
	 * Override for hashCode representation
	 *
	 * @return hash code for the for ths message
	 */
	public int hashCode ()
	{
		int result = ( mRecipients != null ? mRecipients.hashCode() : 0 );
		result = 29 * result + ( mSenders != null ? mSenders.hashCode() : 0 );
		// A null mType contributes 0 to the hash.
		result = 29 * result + ( mType != null ? mType.ordinal() : 0 );
		result = 29 * result + ( mTimestamp != null ? mTimestamp.hashCode() : 0 );
		return result;
	}

	/**
	 * Method to convert the date of this Message into a String
	 *
	 * @return String containing the date of this Message in format mm/dd/yyyy-hh:mm:ssttt
	 */
	public String dateToString ()
	{
		String dateString;
		// Month, day and year, then 12-hour time, with the AM/PM string placed directly after the
		// seconds and no space.
		dateString = mTimestamp.getMonth() + "/" + mTimestamp.getDay() + "/" +
				mTimestamp.getYear() + "-" + mTimestamp.get12HourString() + ":" + mTimestamp.getMinutesString()
				+ ":" + mTimestamp.getSecondsString() + mTimestamp.getAMPMString();
		return dateString;
	}

	/**
	 * Print the subject line through the debug output, truncated
	 * to 90 characters.
	 */
	public void displaySubject ()
	{
		String subj = getSubject();
		final int maxLength = 90;

		if ( ( subj != null ) && ( subj.length() > 0 ) )
		{
			// strip leading dashes
			String strToDisplay = subj.replaceAll( "^--*", "" );
			// Measured after stripping the leading dashes, so "--" followed by 90 characters is
			// not marked as truncated.
			boolean truncated = strToDisplay.length() > maxLength;

			// get left most 90
			int highlimit = ( strToDisplay.length() > maxLength ? maxLength : strToDisplay.length() );
			strToDisplay = strToDisplay.substring( 0, highlimit );

			// get rid of carriage returns and newlines
			strToDisplay = strToDisplay.replaceAll( "[\n|\r]", " " );

			// The character class also contains '|', so pipe characters are blanked along with CR
			// and LF.
			if ( truncated )
				DEBUG.p( "      Subject: " + strToDisplay + "... " );
			else
				DEBUG.p( "      Subject: " + strToDisplay );
		}
	}

	/**
	 * Dump the content of the message if the debug flag is set.
	 */
	public void dump ()
	{
		if ( mDebug )
		{
			DEBUG.p( "******** Message ********" );
			DEBUG.p( "        Senders: " + mSenders );
			DEBUG.p( "     Recipients: " + mRecipients );
			DEBUG.p( "   Message Type: " + mType );
			DEBUG.p( " Message Status: " + mStatus );
			DEBUG.p( "      Timestamp: " + dateToString() );
			// getValue() is called only when a reference exists; messages without one print N/A.
			DEBUG.p( "      Reference: " + ( getReference() == null ? "N/A" : getReference().getValue() ) );
			displaySubject();
		}
	}

	private ArrayList<Address> mSenders = new ArrayList<Address>();
	private ArrayList<Address> mRecipients = new ArrayList<Address>();
	private String mSubject;
	private String mSummary;
	private MessageType mType;
	private int mTypeMask;
	private MessageStatus mStatus;
	private MessageStatus mLastStatus;
	private Date mTimestamp;

	private ReferenceID<?> mReference;

	private boolean mDebug = false;
}
