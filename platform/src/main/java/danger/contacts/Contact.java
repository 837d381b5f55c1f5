/*
 * Read-only view of one address-book entry, extending Dialable with name parts, flags, birth date,
 * category, note, icons, and indexed lists of emails, IM accounts, phones, URLs and postal
 * addresses. Apart from the favorite-icon setters and observer registration, every method is a
 * getter. Each multi-valued group pairs a count with per-index accessors that all take the same
 * index, and each entry has its own UID and label. The int constants are bit flags: name-format
 * flags for formatted names, and field bits that identify individual fields so that several can be
 * combined in one mask.
 */
package danger.contacts;

import danger.app.Event;
import danger.app.Listener;
import danger.telephony.PhoneNumber;
import danger.ui.Bitmap;

public interface Contact extends Dialable
{
  public static final int kChangeType_Modification  = 1;
  public static final int kChangeType_Deletion  = 2;

  /**
   * The low two bits choose the name order and are extracted with kNameFormatMask (0x3); the
   * nickname bit 0x4 sits outside that mask so it can be ORed in, e.g. kNameFormatLast |
   * kNameFormatUseNickname = 0x6, and 0x6 & kNameFormatMask = 0x2.
   */
  public static final int kNameFormatFirst  = 0x00000001;
  public static final int kNameFormatLast  = 0x00000002;
  public static final int kNameFormatMask  = 0x00000003;
  public static final int kNameFormatUseNickname  = 0x00000004;

  /**
   * Each field owns one bit from 11 to 29, so any set of fields fits in one positive int; bit 29
   * is 0x20000000, below the sign bit.
   */
  public static final int kField_FirstName   = 1 << 11;
  public static final int kField_LastName    = 1 << 12;
  public static final int kField_Nickname    = 1 << 13;
  public static final int kField_Company     = 1 << 14;
  public static final int kField_Email_1     = 1 << 15;
  public static final int kField_Email_2     = 1 << 16;
  public static final int kField_Email_3     = 1 << 17;
  public static final int kField_Email_4     = 1 << 18;
  public static final int kField_Email_5     = 1 << 19;
  public static final int kField_Phone_1     = 1 << 20;
  public static final int kField_Phone_2     = 1 << 21;
  public static final int kField_Phone_3     = 1 << 22;
  public static final int kField_Phone_4     = 1 << 23;
  public static final int kField_Phone_5     = 1 << 24;
  public static final int kField_Phone_6     = 1 << 25;
  public static final int kField_Phone_7     = 1 << 26;
  public static final int kField_Phone_8     = 1 << 27;
  public static final int kField_Phone_9     = 1 << 28;
  public static final int kField_Phone_10    = 1 << 29;

  /**
   * The emails cover bits 15–19, giving 0x000F8000, and the phones cover bits 20–29, giving
   * 0x3FF00000; a nonzero (mask & kField_Email_All) means at least one email field is present in
   * the mask.
   */
  public static final int kField_Email_All    = kField_Email_1 | kField_Email_2 | kField_Email_3 | kField_Email_4 | kField_Email_5;
  public static final int kField_Phone_All    = kField_Phone_1 | kField_Phone_2 | kField_Phone_3 | kField_Phone_4 | kField_Phone_5 | kField_Phone_6 | kField_Phone_7 | kField_Phone_8 | kField_Phone_9 | kField_Phone_10;


  public String   getDisplayInfoString     ();
  public String[] getMatchFieldAndLabel   (int inMatchField);

  public String getStringAtOffset(int offset);
  public int    getMatchFieldOffset(int matchField);
  
  public String toVCard       ();
  
  public String getFirstName();
  public String getLastName();
  public String getMiddleName();
  public String getNickName();
  public String getCompany();
  public String getTitle();
  
  public int  getFlags        ();
  public boolean isTrash();
  public boolean isSIM();
  public boolean hasPhoneNumbers();
  public boolean hasCustomRingTone();
  
  public int      getBirthDate();
  public int      getBirthMonth();
  public int      getBirthYear();
  
  public int      getCategoryID     ();
  public String   getNote();
  public int      getIcon();
  public Bitmap   getIcon       (int iconSize);
  public Bitmap   getIcon       (int iconSize, boolean includeAvatar);
  public Bitmap   getIconForPhoneNumber  (String phoneNumber, int iconSize);
  public boolean  getIconIsJPEG ();
  public byte[]   getCustomIconData();

  public int      getFavoriteIconIndex();
  public void     setFavoriteIconIndex(int index);
  public int      getFavoriteIconGallery();
  public void     setFavoriteIconGallery(int gallery);
  public byte[]   getFavoriteFlatBitmapIcon();
  public void     setFavoriteFlatBitmapIcon(byte[] bits);

  /**
   * Email, IM, URL and address groups each have their own count method; phone numbers take their
   * count from Dialable.getPhoneCount instead.
   */
  public int      getEmailCount     ();
  public int      getEmailUID       (int emailIndex);
  public String   getEmailLabel     (int emailIndex);
  public String   getEmailAddress   (int emailIndex);

  public int      getIMCount        ();
  public String   getIMAccount      (int imIndex);
  public int      getIMUID          (int imIndex);
  public String   getIMLabel        (int imIndex);


  public int        getPhoneUID         (int phoneNumberIndex);
  public String     getPhoneLabel       (int phoneNumberIndex);
  public String     getPhoneNumber      (int phoneNumberIndex);
  public PhoneNumber  getPhoneNumberObject(int phoneNumberIndex);
  /**
   * SMS ring tone settings are indexed by smsIndex, separately from the per-number ring tone
   * settings indexed by phoneNumberIndex.
   */
  public int        getSMSRingToneFlags (int smsIndex);
  public int        getSMSRingToneID    (int smsIndex);
  public int        getRingToneFlags    (int phoneNumberIndex);
  public int        getRingToneID       (int phoneNumberIndex);

  public int        getURLCount         ();
  public int        getURLUID           (int urlIndex);
  public String     getURLLabel         (int urlIndex);
  public String     getURLAddress       (int urlIndex);

  /**
   * A postal address is split into street, city, state, zip and country, all read with the same
   * addressIndex.
   */
  public int        getAddressCount     ();
  public int        getAddressUID       (int addressIndex);
  public String     getAddressLabel     (int addressIndex);
  public String     getAddress          (int addressIndex);
  public String     getCity             (int addressIndex);
  public String     getState            (int addressIndex);
  public String     getZipCode          (int addressIndex);
  public String     getCountry          (int addressIndex);

  public String     getFormattedName    (int nameFormat);
  public int        getIdentifierToken  ();
  public int        getUID              ();

  /**
   * Registration takes an Event but removal takes a Listener, the same pattern as the static
   * change observers in ContactsManager.
   */
  public void       addObserver         (Event event);
  public void       removeObserver      (Listener observer);
  
  public int convertMatchFieldToIndex(int matchField);
}
