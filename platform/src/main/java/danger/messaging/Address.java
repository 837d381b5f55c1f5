package danger.messaging;

import danger.contacts.Contact;
import danger.messaging.im.IMAddress;
import danger.telephony.PhoneNumber;

/**
 * Unified representation of a message recipient or sender
 * which may be an <code>Contact</code>,
 * <code>PhoneNumber</code>,
 * <code>EmailAddress</code> (represented
 * internally by a String), or <code>IMAddress</code>.
 *
 * @see		danger.contacts.Contact
 * @see		danger.telephony.PhoneNumber
 * @see		danger.messaging.im.IMAddress
 */
public class Address
{
		//***************************************************************
		//* Address Types:
		//***************************************************************
	/**
	 * The address type is not known
	 */
	public static final int TYPE_UNKNOWN = -1;

	/**
	 * The address type is a Contact
	 */
	public static final int TYPE_CONTACT = 0;

	/**
	 * The address type is a phone number
	 */
	public static final int TYPE_PHONE_NUMBER = 1;

	/**
	 * The address type is an email address
	 */
	public static final int TYPE_EMAIL_ADDRESS = 2;

	/**
	 * The address type is an IM address
	 */
	public static final int TYPE_IM_ADDRESS = 3;

	/**
	 * Returns a new address from the given Contact.
	 *
	 * @param	con		the Contact.
	 */
	public Address ( Contact con )
	{
		// Every constructor overwrites mType, so no instance built here keeps TYPE_UNKNOWN. Only
		// the field for that type is set; the other three stay null, and no constructor rejects a
		// null payload.
		mContact = con;
		mType = TYPE_CONTACT;
	}

	/**
	 * Returns a new address from the given PhoneNumber.
	 *
	 * @param	phone	the PhoneNumber
	 */
	public Address ( PhoneNumber phone )
	{
		mPhoneNumber = phone;
		mType = TYPE_PHONE_NUMBER;
	}

	/**
	 * Returns a new address from the given email address
	 * represented internally by a String
	 *
	 * @param	email	the email address.
	 */
	public Address ( String email )
	{
		// A bare null argument is ambiguous among the four reference overloads and needs a cast to
		// reach this constructor.
		mEmailAddress = email;
		mType = TYPE_EMAIL_ADDRESS;
	}

	/**
	 * Returns a new address from the given IM address.
	 *
	 * @param	im	the IM address
	 */
	public Address ( IMAddress im )
	{
		mIMAddress = im;
		mType = TYPE_IM_ADDRESS;
	}

	/**
	 * Returns the <code>Contact</code> that this represents
	 * if it was created as a <code>Contact</code> type.
	 *
	 * @return		the <code>Contact</code> that this represents.
	 */
	public Contact getContact ()
	{
		return mContact;
	}

	/**
	 * Returns the <code>PhoneNumber</code> that this represents
	 * if it was created as a <code>PhoneNumber</code> type.
	 *
	 * @return		the <code>PhoneNumber</code> that this represents.
	 */
	public PhoneNumber getPhoneNumber ()
	{
		return mPhoneNumber;
	}

	/**
	 * Returns the email address that this represents
	 * if it was created as a String type.
	 *
	 * @return		the String that represents the email address.
	 */
	public String getEmailAddress ()
	{
		return mEmailAddress;
	}

	/**
	 * Returns the <code>IMAddress</code> that this represents
	 * if it was created as an <code>IMAddress</code> type.
	 *
	 * @return		the <code>IMAddress</code> that this represents.
	 */
	public IMAddress getIMAddress ()
	{
		return mIMAddress;
	}

	/**
	 * Returns the type of this address.
	 *
	 * @return		the type.
	 */
	public int getType ()
	{
		return mType;
	}

	/**
	 * Compares this address to the given address for equality.
	 *
	 * @param		obj		the other address.
	 * @return		true if they are equal.
	 */
	public boolean equals ( Object obj )
	{
		if ( this == obj )
			return true;
		if ( obj == null || getClass() != obj.getClass() )
			return false;

		Address other = (Address)obj;

		// Different kinds of address never compare equal. Only the field for the shared type is
		// read, so it must be non-null or the call below throws.
		if ( mType != other.mType )
			return false;
		else
		{
			switch ( mType )
			{
			case TYPE_CONTACT:
				return mContact.equals( other.mContact );

			case TYPE_PHONE_NUMBER:
				// Phone numbers use matches() rather than equals(), so numbers that PhoneNumber
				// considers matching count as the same address.
				return mPhoneNumber.matches( other.mPhoneNumber );

			case TYPE_EMAIL_ADDRESS:
				return mEmailAddress.equals( other.mEmailAddress );

			case TYPE_IM_ADDRESS:
				// Only buddy name and service provider decide equality here.
				return ( mIMAddress.getBuddyName().equals(
						other.mIMAddress.getBuddyName() ) &&
						mIMAddress.getServiceProvider().equals(
								other.mIMAddress.getServiceProvider() ) );

			// Unreachable through the shown constructors, since each of them sets a known type.
			default:
				// should never get here
				return false;
			}
		}
	}

	/**
	 * Returns a hash code consistent with <code>equals</code>.
	 *
	 * @return		the hash code.
	 */
	public int hashCode ()
	{
		switch ( mType )
		{
		case TYPE_CONTACT:
			return hashOf( mContact );

		case TYPE_PHONE_NUMBER:
			// matches() may treat differing numbers as equal, so all phone numbers share one hash.
			return mType;

		case TYPE_EMAIL_ADDRESS:
			return hashOf( mEmailAddress );

		case TYPE_IM_ADDRESS:
			if ( mIMAddress == null )
				return mType;
			return 31 * hashOf( mIMAddress.getBuddyName() ) +
					hashOf( mIMAddress.getServiceProvider() );

		default:
			return mType;
		}
	}

	private static int hashOf ( Object o )
	{
		return ( o == null ) ? 0 : o.hashCode();
	}

	/**
	 * Returns a String representation of this address.
	 *
	 * @return			the address.
	 */
	public String toString ()
	{
		String addrString = "";

		switch ( mType )
		{
		case TYPE_CONTACT:
			addrString = mContact.toString();
			break;

		case TYPE_PHONE_NUMBER:
			addrString = mPhoneNumber.toString();
			break;

		case TYPE_EMAIL_ADDRESS:
			addrString = mEmailAddress;
			break;

		case TYPE_IM_ADDRESS:
			// IM addresses are displayed as "Buddy Name:Service Provider"
			addrString = ( mIMAddress.getBuddyName() + ":" +
					mIMAddress.getServiceProvider() );
			break;

		default:
			// An unknown type is logged and yields an empty string rather than throwing.
			System.err.println( "Unknown type: " + mType );
			break;
		}

		return addrString;
	}

	//***************************************************************
	//* Private data members
	//***************************************************************

	private Contact       mContact;
	private PhoneNumber   mPhoneNumber;
	private String        mEmailAddress;
	private IMAddress     mIMAddress;
	/**
	 * TYPE_UNKNOWN is only the initial value; every constructor replaces it.
	 */
	private int           mType = TYPE_UNKNOWN;
}
