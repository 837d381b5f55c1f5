package danger.io.obex;

// defines an ADR field
class AddressField extends VCardField {

  /**
   * Emits ADR:po box;extended;street;locality;region;postal code;country, keeping the places of
   * empty parts, with the label as its type.
   */
  public AddressField(String inPO, String inExtended, String inStreet,
  String inLocality, String inRegion, String inPostal, String inCountry,
  String inLabel) {
    mTag = kAddressTag;
    addLabel(inLabel);
    addValue(inPO);
    addValue(inExtended);
    addValue(inStreet);
    addValue(inLocality);
    addValue(inRegion);
    addValue(inPostal);
    addValue(inCountry);
  }
}
