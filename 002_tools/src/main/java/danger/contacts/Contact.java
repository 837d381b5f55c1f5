/*
 * Declares the contract for one address-book entry: indexed getters for emails, IM accounts,
 * phones, URLs and postal addresses; plain getters for name parts, birthday, category and note;
 * icon access, vCard export and observer registration. It extends Dialable. A repeated section
 * such as email is read by pairing its count method, getEmailCount, with the getters that take an
 * index for that section. The constants at the end are bit flags for change types, name formats
 * and match fields, with combined masks for the email and phone fields.
 */
package danger.contacts;

import danger.app.Event;
import danger.app.Listener;
import danger.telephony.PhoneNumber;
import danger.ui.Bitmap;

public interface Contact extends Dialable{

	public int getEmailCount();

	public int getEmailUID(int index);

	public String getEmailLabel(int index);

	public String getEmailAddress(int index);

	public int getIMUID(int index);

	public int getIMCount();

	public String getIMAccount(int index);

	public String getIMLabel(int index);

	public int getPhoneUID(int index);

	public String getPhoneLabel(int index);

	public String getPhoneNumber(int index);

	public PhoneNumber getPhoneNumberObject(int index);

	public int getSMSRingToneFlags(int index);

	public int getSMSRingToneID(int index);

	public int getRingToneFlags(int index);

	public int getRingToneID(int index);

	public int getURLCount();

	public int getURLUID(int index);

	public String getURLLabel(int index);

	public String getURLAddress(int index);

	/**
	 * Phones have no count method in this interface, only hasPhoneNumbers, while emails, IMs, URLs
	 * and addresses each have one.
	 */
	public int getAddressCount();

	public int getAddressUID(int index);

	public String getAddressLabel(int index);

	public String getAddress(int index);

	public String getCity(int index);

	public String getState(int index);

	public String getZipCode(int index);

	public String getCountry(int index);

	public String getMiddleName();

	public String getTitle();

	public int getFlags();

	public boolean isTrash();

	public boolean isSIM();

	public boolean hasPhoneNumbers();

	public boolean hasCustomRingTone();

	public int getBirthDate();

	public int getBirthMonth();

	public int getBirthYear();

	public int getCategoryID();

	public String getNote();

	/**
	 * As with ContactsManager's change observers, adding takes an Event while removing takes a
	 * Listener.
	 */
	public void addObserver(Event event);

	public void removeObserver(Listener listener);

	public String getStringAtOffset(int offset);

	public String[] getMatchFieldAndLabel(int field);

	public int getMatchFieldOffset(int field);

	public String getDisplayInfoString();

	public String getFirstName();

	public String getLastName();

	public String getNickName();

	public String getCompany();

	public int getIcon();

	public Bitmap getIcon(int iconFlags);

	public Bitmap getIcon(int field, boolean jpegIcon);

	public Bitmap getIconForPhoneNumber(String phoneNumber, int countryCode);

	public boolean getIconIsJPEG();

	public String toVCard();

	public String getFormattedName(int nameFormat);

	public boolean equals(Object other);

	public byte[] getCustomIconData();

	public int getUID();

	int convertMatchFieldToIndex(int field);


	/**
	 * When a contact changes, they send a Event and
	 * set a value telling what operation took place
	 *
	 */
	int kChangeType_Modification = 1 << 0;
	/**
	 * Modification is 1 and Deletion is 2; each is a separate bit, so a change value can be tested
	 * with a mask.
	 */
	int kChangeType_Deletion = 1 << 1;

	/**
	 * Name formats - Determines the order first and
	 * last name are formatted in.
	 * First Last, Last First, or First (Nickname)
	 */
	int kNameFormatFirst = 1 << 0;
	/**
	 * kNameFormatFirst is 1 and kNameFormatLast is 2.
	 */
	int kNameFormatLast = 1 << 1;
	/**
	 * The mask is 3 and covers only the order bits; for a format of 5 (First plus UseNickname), 5
	 * & kNameFormatMask gives 1, which separates the order choice from the nickname bit.
	 */
	int kNameFormatMask = kNameFormatFirst | kNameFormatLast;
	/**
	 * Value 4 lies outside kNameFormatMask, so it can be ORed onto either order.
	 */
	int kNameFormatUseNickname = 1 << 2;
	/**
	 * Possible field types
	 */
	int kField_FirstName = 1 << 11;
	/**
	 * Field bits start at 11 (first name), clear of bits 0 to 2 used by the name-format flags, and
	 * end at 29 (tenth phone). The highest, 1 << 29, stays below the int sign bit, so every field
	 * value and mask is positive.
	 */
	int kField_LastName = 1 << 12;
	int kField_Nickname = 1 << 13;
	int kField_Company = 1 << 14;
	/**
	 * Email slots take five consecutive bits, 15 to 19.
	 */
	int kField_Email_1 = 1 << 15;
	int kField_Email_2 = 1 << 16;
	int kField_Email_3 = 1 << 17;
	int kField_Email_4 = 1 << 18;
	int kField_Email_5 = 1 << 19;
	/**
	 * Phone slots take ten consecutive bits, 20 to 29, so kField_Phone_N equals 1 << (19 + N).
	 */
	int kField_Phone_1 = 1 << 20;
	int kField_Phone_2 = 1 << 21;
	int kField_Phone_3 = 1 << 22;
	int kField_Phone_4 = 1 << 23;
	int kField_Phone_5 = 1 << 24;
	int kField_Phone_6 = 1 << 25;
	int kField_Phone_7 = 1 << 26;
	int kField_Phone_8 = 1 << 27;
	int kField_Phone_9 = 1 << 28;
	int kField_Phone_10 = 1 << 29;

	/**
	 * Combined field masks
	 */
	int kField_Email_All = kField_Email_1 | kField_Email_2 | kField_Email_3
			| kField_Email_4 | kField_Email_5;
	/**
	 * Phone_All is 0x3FF00000 (bits 20 to 29) and Email_All above is 0xF8000 (bits 15 to 19). A
	 * field value f belongs to a group when (f & mask) != 0.
	 */
	int kField_Phone_All = kField_Phone_1 | kField_Phone_2 | kField_Phone_3
			| kField_Phone_4 | kField_Phone_5 | kField_Phone_6 | kField_Phone_7
			| kField_Phone_8 | kField_Phone_9 | kField_Phone_10;

}
