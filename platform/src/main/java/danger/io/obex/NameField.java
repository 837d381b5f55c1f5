package danger.io.obex;

// defines an N (structured name) field
class NameField extends VCardField {

  /**
   * Emits N:last;first;middle;prefix;suffix, keeping the places of empty parts.
   */
  public NameField(String inPrefix, String inFirst, String inMiddle,
  String inLast, String inSuffix) {
    mTag = kNameTag;
    addValue(inLast);
    addValue(inFirst);
    addValue(inMiddle);
    addValue(inPrefix);
    addValue(inSuffix);
  }
}
