package danger.io.obex;

// defines a TEL field
class PhoneNumberField extends VCardField {

  /**
   * Emits TEL with the label as its type, e.g. "TEL;type=CELL:555 0100".
   */
  public PhoneNumberField(String inNumber, String inLabel) {
    mTag = kPhoneTag;
    addLabel(inLabel);
    addValue(inNumber);
  }
}
