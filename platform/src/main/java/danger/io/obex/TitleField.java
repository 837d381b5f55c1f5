package danger.io.obex;

// defines a TITLE field
class TitleField extends VCardField {

  public TitleField(String inTitle) {
    mTag = kTitleTag;
    addValue(inTitle);
  }
}
