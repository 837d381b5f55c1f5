package danger.io.obex;

// defines an EMAIL field
class EmailField extends VCardField {

  /**
   * Emits EMAIL;type=INTERNET with the label as a further type.
   */
  public EmailField(String inAddress, String inLabel) {
    mTag = kEmailTag;
    addParam("type", "INTERNET");
    addLabel(inLabel);
    addValue(inAddress);
  }
}
