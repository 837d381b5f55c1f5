package danger.messaging.sms;

import danger.messaging.Address;

/**
 * Delivery report for an SMS message.
 * Inherits the fields of <code>SMSMessage</code> and adds
 * <code>{@link #getSuccess}</code>, which tells whether the message was delivered.
 *
 * @see SMSListenerSpecification
 * @see SMSMessage
 */
public class SMSDeliveryReport extends SMSMessage {

	/**
	 * Whether the message was successfully sent.
	 */
	boolean mSuccess;

	
	/**
	 * Return if true if message successfully sent.
	 * @return true if message successfully sent, else false
	 */
	public boolean getSuccess() {
		return mSuccess;
	}

	
	/**
	 * Dump
	 */
	public void dump() {
		// The parent prints only in debug mode, but this success line always goes to System.err.
		super.dump();
		System.err.println("      Success: " + mSuccess);
	}

	
	/**
	 * Construct
	 */
	public SMSDeliveryReport(Address[] recipients, String body, int type, Integer source, Integer destination, boolean success) {
		// The body, type and ports are handled by SMSMessage, and the reference id stays -1.
		super(recipients, body, type, source, destination);
		mSuccess = success;
	}
 
}
