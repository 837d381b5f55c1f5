package danger.messaging.sms;

import danger.internal.Date;
import danger.messaging.Address;
import danger.messaging.Message;
import danger.system.phone.GSMStrings;
import danger.util.DEBUG;

/**
 * This class represents a text or data Short Message Service (SMS) message.
 * The body may be a <code>String</code> or binary data; source and destination ports are optional.
 * An {@link danger.messaging.sms.SMSListenerSpecification SMSListenerSpecification} uses an <code>SMSMessage</code>
 * as a template to filter incoming messages.
 * @see SMSServices
 * @see SMSListenerSpecification
 */

public class SMSMessage extends Message {
	
    /**
     * SMS Source port
     */
    private Integer mSourcePort;
    /**
     * SMS Destination port
     */
    private Integer mDestinationPort;
    /**
     * Reference Id for the message
     */
    private int mMsgRefId;
    /**
     * SMS Message body
     */
    private Object mBody;
    /**
     * Message body format. (MessageFormat)
     */
   private short mMsgFormat;
    

	/**
     * Get SMS Source port
     */
    public Integer getSourcePort() {
    	return mSourcePort;
    }
    
     /**
     * Get SMS Destination port
     */
    public Integer getDestinationPort() {
    	return mDestinationPort;
    }

    /**
	 * Get the Message Reference ID
	 */
    public int getMsgRefId() {
    	return mMsgRefId;
    }

    /**
	 * Get the Message body
	 */
    public Object getBody() {
    	return mBody;
    }
    
    /**
	 * Set the Message body and derive the body format from its type.
	 */
    protected void setBody(Object body) {
    	mBody = body;
    	// The format code follows the body type: String 0, byte[] 1, int[] 2, char[] 3. A null
    	// body or any other type also gets 0.
    	if(mBody instanceof String) {
    		mMsgFormat = 0;
    	}
    	else if(mBody instanceof byte[]) {
    		mMsgFormat = 1;
    	}
    	else if(mBody instanceof int[]) {
    		mMsgFormat = 2;
    	}
    	else if(mBody instanceof char[]) {
    		mMsgFormat = 3;
    	}  	
    	else mMsgFormat = 0;
    }

    /**
     * Get body format
     */
    public short getMsgFormat() {
    	return mMsgFormat;
    }

    /**
     * Get the Summary.
     * Overrides Message summary field
     * @return Message body, as a summary string
     */
    public String getSummary() {
    	
    	// Only String and byte[] bodies produce text, and any other body gives "". A summary
    	// stored through setSummary is never returned here.
    	String summary = "";

    	if (mBody instanceof String) {
    		summary = (String)mBody;
    	}
    	else if (mBody instanceof byte[]) {
    		byte[] body = (byte[])mBody;
    		for (int n = 0; n < body.length; n++)
    			summary += GSMStrings.toHexString(body[n], 2);
    	} 
    	return summary;
    }

    /**
     * Test SMS message type
     */
    public boolean typeMatches(int messageType) {
    	// True when every bit of messageType is set in this message's type. A messageType of 0
    	// always matches.
    	return ((getType() & messageType) == messageType) ? true : false;
    }

	/**
     * Test to determine whether this contains all recipients of a specified set.
     */
    public boolean containsRecipients(Address[] testRecipients) {

    	// getRecipients returns null for an empty list, so a message with no recipients matches
    	// only a null set. An empty array gives true when recipients exist.
    	Address[] currentRecipients = getRecipients();
    	
		if ( currentRecipients != null && testRecipients != null) {
			for ( int i = 0; i < testRecipients.length; i++)
				if ( !super.containsRecipient(testRecipients[i]) )
					return false;
			return true;
		}

		// Two nulls are considered equal
		return ((currentRecipients == null) && (testRecipients == null));
		
    }

    // Override Object equals    
 	public boolean equals(Object obj) {

 		if ( this == obj) 
 			return true;
 		if ((obj == null) || (obj.getClass() != getClass()))
 			return false;

 		// The superclass compares timestamp, type and recipients; this adds body and ports. Body
 		// uses Object.equals, so array bodies compare by identity.
 		if ( !super.equals(obj))
 			return false;
 		
 		SMSMessage smsMessage = (SMSMessage)obj;

 		if ( mBody != null ? !mBody.equals(smsMessage.mBody) : smsMessage.mBody != null )
 			return false;
 		
 		if ( mDestinationPort != null ? !mDestinationPort.equals(smsMessage.mDestinationPort) : smsMessage.mDestinationPort != null) 
 			return false;
 		
 		if ( mSourcePort != null ? !mSourcePort.equals(smsMessage.mSourcePort) : smsMessage.mSourcePort != null) 
 			return false; 
 		
 		return true;

 	}
 	
    // Override Object hashCode
    public int hashCode() {
    	
    	final int IND_PRIME = 29;
    	
    	// Adds body and ports on top of Message.hashCode using the same *29 step.
    	int hashCode = super.hashCode();
    	
		// Body
		hashCode = hashCode * IND_PRIME + ((mBody == null) ? 0 : mBody.hashCode());

		hashCode = hashCode * IND_PRIME + ((mSourcePort == null) ? 0 : mSourcePort.hashCode());
		hashCode = hashCode * IND_PRIME + ((mDestinationPort == null) ? 0 : mDestinationPort.hashCode());

		return hashCode;

   	}

    /**
     * Dump
     */
    public void dump() {

    	// Nothing prints unless debug is on, including the parent's lines.
    	if (isDebug()) {
    		super.dump();
    		DEBUG.p("      Summary: " + getSummary());
    		// -1 marks a missing reference id and prints as N/A.
    		DEBUG.p("   Msg Ref ID: " + ((mMsgRefId != -1) ? ""+mMsgRefId: "N/A"));
    		DEBUG.p("       Source: " + ((mSourcePort != null) ? mSourcePort.toString() : "null"));
    		DEBUG.p("  Destination: " + ((mDestinationPort != null) ? mDestinationPort.toString() : "null"));
    	}
    	
    }
    
   
    /**
	 * Shared field setup for the constructors; -1 means no reference id
	 */

    private final void initialize() {
    	
    	mMsgRefId = -1;
    }


    public SMSMessage(Address[] recipients, Object body, int messageType) {
    	this(recipients, body, messageType, null, null);
	}

    /**
     * Uses -1 for no reference id and the current time as the timestamp.
     */
    public SMSMessage(Address[] recipients, Object body, int messageType, Integer sourcePort, Integer destinationPort) {
    	this(recipients, -1, body, messageType, sourcePort, destinationPort, new Date());
	}

    /**
     * The ports and reference id are set directly. The summary is never stored because getSummary
     * derives it from the body.
     */
    public SMSMessage(Address[] recipients, int messageRefID, Object body, int messageType, Integer sourcePort, Integer destinationPort, Date timeStamp) {

    	initialize();
    	setRecipients(recipients);
    	mMsgRefId = messageRefID;
    	setBody(body);
		setType(messageType);
		mSourcePort = sourcePort;
		mDestinationPort = destinationPort;
		setTimestamp(timeStamp);
	}

}
