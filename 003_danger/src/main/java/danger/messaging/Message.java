/*
 * Holds one message's recipients, sender, subject, summary, type bit flags, timestamp, reference
 * object and debug flag. Both constructors call initialize first, so the recipient list exists
 * before anything reads it. Equality and hashing use only the timestamp, the type and the
 * recipient list. The recipient checks let another message, used as a filter, test whether this
 * one carries given addresses. dump prints the fields only when debug is on.
 */
package danger.messaging;

import danger.internal.Date;
import danger.messaging.sms.MessageFormat;
import danger.util.DEBUG;

import java.util.ArrayList;

/**
 * Message base class.
 */
public class Message implements MessageType, MessageFormat {

	
	/** Recipient addresses */
	private ArrayList mRecipients;
	/** Sender address */
	private Address mSender;
	/** Subject */
	private String mSubject;
	/** Message summary */
	private String mSummary;
	/** Message type */
	private int mType;
	/** Message Date/Timestamp */
	private Date mTimestamp;
	/** Reference object */
	private Object mReference;
	/** Debug mode */
	private boolean mDebug;

	public Address[] getRecipients() {
		// An empty list gives null, not an empty array, so callers must check for null before
		// reading length.
		int size = mRecipients.size();

		// If size is 0 return null
		if(size == 0) return null;

		Address[] addresses = new Address[size];
		// The array is sized to the list, so toArray fills it and returns that same array.
		Address[] array = (Address[])mRecipients.toArray(addresses);
		return array;
	}
	/**
	 * Addresses are copied one by one into the list, so later changes to the caller's array do not
	 * reach this message.
	 */
	public void setRecipients(Address[] addresses) {
		// Clear current recipients
		mRecipients.clear();
		
		// With null input the list stays empty, and getRecipients then returns null.
		if(addresses == null) return;
		
		for(int i = 0; i < addresses.length; i++) {
			mRecipients.add(addresses[i]);
		}
	}
	public Address getSender() {
		return mSender;
	}
	public void setSender(Address address) {
		mSender = address;
	}
	public String getSubject() {
		return mSubject;
	}
	public void setSubject(String subject) {
		mSubject = subject;
	}
	public String getSummary() {
		return mSummary;
	}
	public void setSummary(String summary) {
		mSummary = summary;
	}
	public int getType() {
		return mType;
	}
	public void setType(int type) {
		mType = type;
	}
	public Date getTimestamp() {
		return mTimestamp;
	}
	public void setTimestamp(Date timestamp) {
		mTimestamp = timestamp;
	}
	public Object getReference() {
		return mReference;
	}
	public void setReference(Object object) {
		mReference = object;
	}
	public boolean isDebug() {
		return mDebug;
	}
	public void setDebug(boolean debug) {
		mDebug = debug;
	}
	public boolean containsRecipient(Address recipient) {

		// Both constructors create the list, so here a null recipient gives false.
		if ( mRecipients != null && recipient != null) {
			return mRecipients.contains(recipient);
		}

		// Two nulls are considered equal
		return ((mRecipients == null) && (recipient == null));
	}
	public boolean containsRecipients(Address[] recipients) {

		// Every given address must be present, in any order; an empty array gives true.
		if ( mRecipients != null && recipients != null) {
			for ( int i = 0; i < recipients.length; i++) {
				if ( !mRecipients.contains(recipients[i]) ) {
					return false;
				}
			}
			return true;
		}

		// Two nulls are considered equal

		return ((mRecipients == null) && (recipients == null));
	}

    // Override Object equals
    public boolean equals( Object obj ) {
    	
    	if ( this == obj) return true;
    	// Exact class match, so a Message never equals a subclass instance with the same fields.
    	if ((obj == null) || (obj.getClass() != this.getClass()) )
    		return false;

    	Message dObj = (Message)obj;
    	
    	// Test Date first
    	if ( mTimestamp != dObj.mTimestamp && (mTimestamp == null || dObj.mTimestamp == null || !mTimestamp.equals(dObj.mTimestamp)) ) return false;

    	// Test message type
    	if ( mType != dObj.mType ) return false;

    	// Test recipient addresses
		if ( mRecipients != null ) {
			// ArrayList.equals compares elements in order, so the same addresses in another order
			// are not equal.
			if ( !mRecipients.equals(dObj.mRecipients) ) return false;
		} else {
			// Two nulls are considered equal
			if ( dObj.mRecipients != null ) return false;
		}
    	
    	return true;
    }

    // Override Object hashCode
    public int hashCode() {
    	
    	// Each field that equals compares folds in as hash*29 + fieldHash. For example, empty
    	// recipients (hash 1) and type 1 give 1*29+1=30.
    	final int IND_PRIME = 29;
    	
    	// Sender, subject, summary and reference are left out, matching equals, so equal messages
    	// hash alike.
    	int hashCode = 0;
    	
		// Recipients
		if ( mRecipients != null) 
			hashCode = mRecipients.hashCode();
		hashCode = hashCode * IND_PRIME + mType;

		// Date
		hashCode = hashCode * IND_PRIME + ((mTimestamp == null) ? 0 : mTimestamp.hashCode());

		return hashCode;
   	}

    
	/**
	 * Convert type to string
	 */        
	String typeToString(int type) {
		// Flags are tested one by one and each match appends its name and a space.
		String t = "";
        
		if (type == MessageType.MESSAGE_TYPE_ANY)
			return "MESSAGE_TYPE_ANY";
		
		// The MISSED value shares bits with INCOMING and RETRY_FAIL, so type 0x11 yields all three
		// names.
		if ( (type & MESSAGE_TYPE_INCOMING) == MESSAGE_TYPE_INCOMING)
			t += "MESSAGE_TYPE_INCOMING ";
		if ( (type & MESSAGE_TYPE_OUTGOING) == MESSAGE_TYPE_OUTGOING)
			t += "MESSAGE_TYPE_OUTGOING ";
		if ( (type & MESSAGE_TYPE_DELETED) == MESSAGE_TYPE_DELETED)
			t += "MESSAGE_TYPE_DELETED ";
		if ( (type & MESSAGE_TYPE_DELIVERY_REPORT) == MESSAGE_TYPE_DELIVERY_REPORT)
			t += "MESSAGE_TYPE_DELIVERY_REPORT ";
		if ( (type & MESSAGE_TYPE_RETRY_FAIL) == MESSAGE_TYPE_RETRY_FAIL)
			t += "MESSAGE_TYPE_RETRY_FAIL ";
		if ( (type & MESSAGE_TYPE_MISSED) == MESSAGE_TYPE_MISSED)
			t += "MESSAGE_TYPE_MISSED ";
		
		return t;

	}

	/**
     * Format the message timestamp as month/day/year-hh:mm:ss followed by AM/PM.
     */
    public String dateToString(Date date) {

    	// The text comes from the message's own timestamp, whatever date is passed.
    	return mTimestamp.getMonth() + "/" + mTimestamp.getDay() + "/" + mTimestamp.getYear() + "-" 
    	    	+ mTimestamp.get12HourString() + ":" + mTimestamp.getMinutesString() + ":" + mTimestamp.getSecondsString()
    	    	+ mTimestamp.getAMPMString();
    		
    }
    
    
    /**
     * Dump message content
     */    
    public void dump() {
		
    	
    	// Nothing prints unless debug is on; the constructors shown leave it off.
    	if ( mDebug ) {
    		DEBUG.p("******** Message ********");
    		DEBUG.p("      Address: " + mRecipients);
    		DEBUG.p("         Type: " + mType);
    		DEBUG.p("  Type String: " + typeToString(mType) );        
    		DEBUG.p("    Timestamp: " + dateToString(mTimestamp) );
    		DEBUG.p("    Reference: " + mReference );
    	}
    	
    }

   
	/**
	 * Shared field setup for the constructors
	 */
    private final void initialize() {

    	// The list must exist before setRecipients, the recipient checks or equals run.
    	mRecipients = new ArrayList();
    	
    	mDebug = false;
	}

    public Message() {
    	initialize();
    }

    public Message(Address[] recipients, String summary, int type) {
    	
    	initialize();
    	// Recipients are set after initialize, since setRecipients clears the list it creates.
    	setRecipients(recipients);
    	setSummary(summary);
    	setType(type);
    	// Each message built this way gets a new Date, so two built from the same arguments can
    	// differ under equals.
    	setTimestamp(new Date());
    	setDebug(false);

    }
    
}
