package danger.messaging.email;

import danger.internal.Date;
import danger.messaging.Address;
import danger.messaging.Message;
import danger.messaging.MessageStatus;
import danger.messaging.MessageType;
import danger.system.phone.GSMStrings;
import danger.util.DEBUG;
import danger.util.format.DateFormat;

/**
 * An email message. The body is kept as an Object and its format is
 * recorded from the body's type:<ul>
 * <li>0 - String (also used for null and unknown types)</li>
 * <li>1 - byte array</li>
 * <li>2 - int array</li>
 * <li>3 - char array</li>
 * </ul>
 */
public class EMailMessage
		extends Message
{

	/**
	 * Constructor
	 *
	 * @param senders    The address of the senders of this message
	 * @param recipients The addresses of the recipients of this message
	 * @param subject    The subject line of the message
	 * @param body       The body of the message
	 * @param date       The date/time stamp of the message
	 * @param msgSize    The size of the message
	 * @param msgId      The ID of the message
	 * @param type       The type of Message
	 * @param status     The status of the message
	 */
	public EMailMessage ( Address[] senders, Address[] recipients,
	                      String subject, String body, Date date,
	                      int msgSize, int msgId,
	                      MessageType type, MessageStatus status )
	{
		// The body is also passed up as the summary, but getSummary() is overridden below and
		// reads mEMailBody instead.
		super( senders, recipients, body, type );

		setStatus( status );
		setEMailSubjectLine( subject );
		setEMailBody( body );
		// msgId is wrapped as the reference, and getEMailMsgRefId() unwraps it as an Integer.
		setEMailMsgRefId( new EMailReferenceID( msgId ) );
		setEmailSize( msgSize );
		setEMailDate( date );
	}


	/**
	 * Constructor
	 *
	 * @param senders    The address of the senders of this message
	 * @param recipients The addresses of the recipients of this message
	 * @param subject    The subjectString of the message
	 * @param body       The summary of the message
	 * @param type       The type of Message
	 * @param status     The status of the message
	 */
	public EMailMessage ( Address[] senders, Address[] recipients,
	                      String subject, String body, MessageType type,
	                      MessageStatus status )
	{
		super( senders, recipients, body, type );

		setStatus( status );
		setEMailSubjectLine( subject );
		// This constructor sets no reference and no body, so getEMailMsgRefId() throws and
		// getSummary() returns "Empty".
		setEMailMsgRefId( null );
		setEmailSize( 0 );
		setEMailDate( null );
	}
	
	/**
	 * Returns a summary of the message. A short description of the message
	 *
	 * @return String representing the summary of the message,
	 *         "Empty" if there is no body
	 */
	public String getSummary ()
	{
		if ( mEMailBody == null ) return "Empty";
		String outbuff = "";
		// Formats 2 and 3 leave the buffer empty, so int and char array bodies summarize as an
		// empty string.
		if ( mEMailMsgFormat == 0 )
		{
			// body is a string, use it
			outbuff = (String)mEMailBody;
		}
		else if ( mEMailMsgFormat == 1 )
		{
			byte[] bytes = (byte[])mEMailBody;
			for ( byte b: bytes )
			{
				// Each byte is appended through GSMStrings.toHexString with width 2 before the
				// whole string is truncated.
				outbuff += GSMStrings.toHexString( b, 2 );
			}
		}
		return truncateLine( outbuff );
	}

	/**
	 * Cut the given string to its first 90 characters, replace control
	 * characters by blanks, drop dashes and append "..." if it was longer.
	 */
	public String truncateLine ( String str )
	{
		String outbuff = "";
		if ( ( null == str ) || ( str.length() <= 0 ) )  return "";

		try {
			String part = str.substring( 0, Math.min( TRIM_SIZE, str.length() ) );
			if ( null == part ) return "";
			// getBytes() uses the platform charset. Java bytes are signed, so bytes of non-ASCII
			// characters are negative and are caught by the < 32 test along with control
			// characters.
			byte[] b = part.getBytes();
			for ( int i = 0; i < b.length; i++ )
			{
				if ( b[i] < 32 || b[i] > 127 )
					b[i] = 0x20;
			}
			// Unfilled slots stay zero. trim() removes them later, since it strips every character
			// up to U+0020, including blanks left by replaced control characters.
			byte[] b2 = new byte[TRIM_SIZE];
			int pos = 0;
			for ( int i = 0; i < b.length; i++ )
			{
				if ( pos < b2.length )
				{
					// Dashes are dropped anywhere, not only at the start: "a-b" becomes "ab".
					if ( b[i] == 0x2D ) continue; // skip - characters
					b2[pos++] = b[i];
				}
			}
			outbuff = new String( b2 );
			outbuff = outbuff.trim();
			// The ellipsis depends on the original length, not on how much survived filtering.
			if ( str.length() > TRIM_SIZE ) outbuff = outbuff + "...";
		}
		catch ( Exception ex )
		{
			// Any failure yields an empty summary rather than propagating.
			outbuff = "";
		}
		return outbuff;
	}

	/**
	 * Specialize for email message content
	 *
	 * @param o Message to compare to
	 * @return true if the messages, bodies and subject lines are equal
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
		if ( !super.equals( o ) )
		{
			return false;
		}

		EMailMessage emailMsg = (EMailMessage)o;

		if ( mEMailBody != null ? !mEMailBody.equals( emailMsg.mEMailBody ) : emailMsg.mEMailBody != null )
		{
			return false;
		}
		if ( mEMailSubjectLine != null ? !mEMailSubjectLine.equals( emailMsg.mEMailSubjectLine ) : emailMsg.mEMailSubjectLine != null )
		{
			return false;
		}

		return true;
	}

	/**
	 * Implementation of the Object hashcode
	 *
	 * @return int Hashcode for this object
	 */
	public int hashCode ()
	{
		int result = super.hashCode();
		result = 29 * result + ( mEMailBody != null ? mEMailBody.hashCode() : 0 );
		result = 29 * result + ( mEMailSubjectLine != null ? mEMailSubjectLine.hashCode() : 0 );

		return result;
	}

	/**
	 * Dump the content of this message
	 */
	public void dump ()
	{
		if ( this.isDebug() )
		{
			super.dump();

			final String inStr = "Incoming Date: ";
			final String outStr = "   Sent  Date: ";

			String hdr = ( getMessageType() == MessageType.INCOMING ) ? inStr : outStr;

			DEBUG.p( hdr + DateFormat.withFormat( "EEE, d MMM yyyy H:mm:ss z", mEMailDate ) );

			DEBUG.p( "      Subject: " + ( mEMailSubjectLine != null ? mEMailSubjectLine : "No Subject" ) );
			DEBUG.p( "         Body: " + getSummary() );
			DEBUG.p( "         Size: " + mEmailSize );
			DEBUG.p( "" );
		}
	}

	/**
	 * Get the Email Body of the Message
	 *
	 * @return Object The EMailBody object
	 */
	public Object getEMailBody ()
	{
		return mEMailBody;
	}

	/**
	 * Set the Email Body the Message and record its format.
	 * A null body is not stored.
	 *
	 * @param body Object
	 */
	public final void setEMailBody ( Object body )
	{
		if ( body == null )
		{
			// A null body keeps any earlier body and only resets the format to 0.
			DEBUG.p( "EMail Body is null" );
			mEMailMsgFormat = 0;
			return;
		}

		mEMailBody = body;
		if ( mEMailBody instanceof String )
		{
			mEMailMsgFormat = 0;
		}
		else if ( mEMailBody instanceof byte[] )
		{
			mEMailMsgFormat = 1;
		}
		else if ( mEMailBody instanceof int[] )
		{
			mEMailMsgFormat = 2;
		}
		else if ( mEMailBody instanceof char[] )
		{
			mEMailMsgFormat = 3;
		}
		else
		{
			mEMailMsgFormat = 0;
		}
	}

	/**
	 * Get the Date of the message
	 *
	 * @return Date The Date of the Message
	 */
	public Date getEMailDate ()
	{
		return mEMailDate;
	}

	/**
	 * Set the Date; a null date is replaced by the current time.
	 *
	 * @param date Date The Date of the Message
	 */
	public final void setEMailDate ( Date date )
	{
		if ( date == null )
		{
			// Built from whole seconds since the epoch; the int cast holds values up to 2^31 - 1
			// seconds.
			mEMailDate = new Date( (int)(System.currentTimeMillis() / 1000) );
		}
		else
		{
			mEMailDate = date;
		}
	}

	/**
	 * @return the body format (0 string, 1 byte array, 2 int array, 3 char array).
	 */
	public short getEMailMsgFormat ()
	{
		return mEMailMsgFormat;
	}

	/**
	 * @param format the body format (0 string, 1 byte array, 2 int array, 3 char array).
	 */
	public void setEMailMsgFormat ( short format )
	{
		mEMailMsgFormat = format;
	}

	/**
	 * Returns the Unique ID for the Email
	 *
	 * @return UID for the EMail as an int
	 */
	public int getEMailMsgRefId ()
	{
		// Requires a reference whose value is an Integer. A null reference throws
		// NullPointerException.
		return ( (Integer)getReference().getValue() ).intValue();
	}

	/**
	 * Set the Email Msg ID
	 *
	 * @param eRefID the reference ID of the email
	 */
	public final void setEMailMsgRefId ( EMailReferenceID eRefID )
	{
		setReference( eRefID );
	}

	/**
	 * Returns the Size of the EMail
	 *
	 * @return size of the email
	 */
	public int getEmailSize ()
	{
		return mEmailSize;
	}

	/**
	 * Set the Size of the EMail
	 */
	public final void setEmailSize ( int size )
	{
		mEmailSize = size;
	}

	/**
	 * Returns the Subject Line of the email
	 *
	 * @return eSubject The SubjectString for an email
	 */
	public String getEMailSubjectLine ()
	{
		return mEMailSubjectLine;
	}

	/**
	 * Set the Subject Line for the Email; null becomes an empty string.
	 *
	 * @param subject The String subjectString to be set
	 */
	public final void setEMailSubjectLine ( String subject )
	{
		if ( subject == null )
		{
			mEMailSubjectLine = "";
		}
		else
		{
			mEMailSubjectLine = subject;
		}
	}

	private int mEmailSize = 0;
	private Object mEMailBody;
	private Date mEMailDate;
	private String mEMailSubjectLine;

	private short mEMailMsgFormat;

	private static final int TRIM_SIZE = 90;
}
