package danger.messaging.mms;

import danger.messaging.ReferenceID;

/**
 * The reference of an MMS message: the message ID of the MMS.
 */
public class MMSReferenceID extends ReferenceID<String> {

	public MMSReferenceID ( String id )
	{
		super( id );
	}
}
