package danger.messaging.phone;

import danger.messaging.ReferenceID;

/**
 * The reference of a Phone message: the call number.
 */
public class PhoneReferenceID extends ReferenceID<Integer> {

	public PhoneReferenceID ( int id )
	{
		super( new Integer( id ) );
	}
}
