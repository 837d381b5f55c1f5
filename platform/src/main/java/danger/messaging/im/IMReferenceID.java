package danger.messaging.im;

import danger.messaging.ReferenceID;

/**
 * The reference of an IM message: the message ID of the IM service.
 */
public class IMReferenceID extends ReferenceID<String> {

	public IMReferenceID ( String id )
	{
		super( id );
	}
}
