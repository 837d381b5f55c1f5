package danger.io.obex;

import java.util.Vector;

// a VCard generator
public class VCardGenerator {

  // add a name field
  public final void addName(String inPrefix, String inFirst, String inMiddle,
  String inLast, String inSuffix) {
    // Single-valued tags go through replaceField, so a later call supersedes an earlier one. N and
    // FN are both built from the same parts.
    replaceField(VCardField.kNameTag, new NameField(inPrefix, inFirst, inMiddle,
    inLast, inSuffix));
    replaceField(VCardField.kFullNameTag, new FullNameField(inPrefix, inFirst, inMiddle,
    inLast, inSuffix));
  }

  // add a nickname field
  public final void addNickname(String inNickname) {
    replaceField(VCardField.kNicknameTag, new NicknameField(inNickname));
  }

  // add a birthday field
  public final void addBirthday(int inMonth, int inDate, int inYear) {
    replaceField(VCardField.kBirthdayTag, new BirthdayField(inMonth, inDate, inYear));
  }

  // add an organization field
  public final void addOrganization(String inOrg) {
    replaceField(VCardField.kOrganizationTag, new OrganizationField(inOrg));
  }

  // add a title field
  public final void addTitle(String inTitle) {
    replaceField(VCardField.kTitleTag, new TitleField(inTitle));
  }

  // add a phone number field to a VCard
  public final void addPhoneNumber(String inNumber, String inLabel, boolean inPrimary) {
    VCardField field = new PhoneNumberField(inNumber, inLabel);
    // Multi-valued tags (TEL, EMAIL, URL, ADR, IM) are appended, so repeated calls add fields.
    // makePrimary still takes effect after addField because the Vector holds the same object.
    addField(field);
    if (inPrimary)
      field.makePrimary();
  }

  // add an email address field to a VCard
  public final void addEmailAddress(String inAddress, String inLabel, boolean inPrimary) {
    VCardField field = new EmailField(inAddress, inLabel);
    addField(field);
    if (inPrimary)
      field.makePrimary();
  }

  // add an IM field to a VCard
  // inAccount is an im account name suitable for use with inService
  public final void addIMAccount(String inAccount, String inService) {
    VCardField field = new IMField(inAccount, inService);
    addField(field);
  }

  // add an URL field to a VCard
  public final void addURL(String inAddress, String inLabel, boolean inPrimary) {
    VCardField field = new URLField(inAddress, inLabel);
    addField(field);
    if (inPrimary)
      field.makePrimary();
  }

  // add an address field to a VCard
  public final void addAddress(String inPO, String inExtended, String inStreet,
  String inLocality, String inRegion, String inPostal, String inCountry,
  String inLabel, boolean inPrimary) {
    VCardField field = new AddressField(inPO, inExtended, inStreet, inLocality,
    inRegion, inPostal, inCountry, inLabel);
    addField(field);
    if (inPrimary)
      field.makePrimary();
  }

  // add an note field
  public final void addNote(String inNote) {
    replaceField(VCardField.kNoteTag, new NoteField(inNote));
  }

  //add a field to the field array
  private final void addField(VCardField inNewField) {
    mFields.addElement(inNewField);
  }

  //replace (or append if not present) a field in the field array
  private final void replaceField(String inTag, VCardField inNewField) {
    int index;
    int numFields = mFields.size();
    // Only the first field with the tag is removed. The replacement goes to the end, so field
    // order changes.
    for(index=0; index<numFields; index++) {
      VCardField field = (VCardField)mFields.elementAt(index);
      if(field.mTag.equals(inTag)) {
        break;
      }
    }
    if(index!= numFields) {
      mFields.removeElementAt(index);
    }
    mFields.addElement(inNewField);
  }

  // return a string representing this VCard
  public final String toString() {
    StringBuffer out = new StringBuffer();
    int numFields = mFields.size();
    // Always writes version 2.1 framing with CRLF line ends. Fields appear in insertion order.
    out.append("BEGIN:VCARD\r\nVERSION:2.1\r\n");
    for(int i=0; i<numFields; i++) {
      VCardField field = (VCardField)mFields.elementAt(i);
      out.append(field.toString());
    }
    out.append("END:VCARD\r\n");

    return out.toString();
  }

  // the vcard's fields
  private Vector mFields;

  // initialize a VCard
  public VCardGenerator() {
    mFields = new Vector();
  }
}
