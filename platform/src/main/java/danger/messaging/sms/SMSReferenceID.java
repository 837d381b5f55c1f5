package danger.messaging.sms;

import danger.messaging.ReferenceID;

/**
 * The reference of an SMS message: the message reference number of the SMS.
 */
public class SMSReferenceID extends ReferenceID<Integer> {

	public SMSReferenceID ( int id )
	{
		super( new Integer( id ) );
	}
}
