/*
 * Represents one message recipient as one of four kinds: a contact, a phone number, an email
 * string or an IM address. Each constructor stores its argument in the matching field and sets
 * mType to that kind, leaving the other three fields null. Callers branch on getType to pick the
 * one getter that returns a value, and toString dispatches on the same type to render whichever
 * field is set.
 */
package danger.messaging;

import danger.contacts.Contact;
import danger.telephony.PhoneNumber;

public class Address
{
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_CONTACT = 0;
    public static final int TYPE_PHONE_NUMBER = 1;
    public static final int TYPE_EMAIL_ADDRESS = 2;
    public static final int TYPE_IM_ADDRESS = 3;

    private Contact mContact;
    private PhoneNumber mPhoneNumber;
    private String mEmailAddress;
    private IMAddress mIMAddress;
    private int mType;

    public Contact getContact()
    {
        return mContact;
    }

    public PhoneNumber getPhoneNumber()
    {
        return mPhoneNumber;
    }

    public String getEmailAddress()
    {
        return mEmailAddress;
    }

    public IMAddress getIMAddress()
    {
        return mIMAddress;
    }

    public int getType()
    {
        return mType;
    }

    /**
     * Renders the field selected by mType. That field must be non-null for the contact, phone and
     * IM kinds, while a null email is returned unchanged. An unrecognised type yields the empty
     * string.
     */
    public String toString()
    {
        String result = "";

        switch (mType)
        {
        case TYPE_CONTACT:
            result = mContact.toString();
            break;

        case TYPE_PHONE_NUMBER:
            result = mPhoneNumber.toString();
            break;

        case TYPE_EMAIL_ADDRESS:
            result = mEmailAddress;
            break;

        case TYPE_IM_ADDRESS:
            result = mIMAddress.toString();
            break;

        default:
            System.err.println("Unknown type: " + mType);
        }

        return result;
    }

    private final void initType()
    {
        mType = TYPE_UNKNOWN;
    }

    public Address(Contact iContact)
    {
        initType();
        mContact = iContact;
        mType = TYPE_CONTACT;
    }

    public Address(PhoneNumber iPhoneNumber)
    {
        initType();
        mPhoneNumber = iPhoneNumber;
        mType = TYPE_PHONE_NUMBER;
    }

    public Address(String iEmailAddress)
    {
        initType();
        mEmailAddress = iEmailAddress;
        mType = TYPE_EMAIL_ADDRESS;
    }

    public Address(IMAddress iIMAddress)
    {
        initType();
        mIMAddress = iIMAddress;
        mType = TYPE_IM_ADDRESS;
    }

}
