package danger.messaging.email;

import danger.messaging.ReferenceID;

/**
 * The reference of an EMail message: the message number the mail service gave.
 */
public class EMailReferenceID extends ReferenceID<Integer> {

	public EMailReferenceID ( int id )
	{
		super( new Integer( id ) );
	}
}
