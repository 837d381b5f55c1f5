package danger.io.obex;

// defines a URL field
class URLField extends VCardField {

  public URLField(String inAddress, String inLabel) {
    mTag = kURLTag;
    addLabel(inLabel);
    addValue(inAddress);
  }
}
