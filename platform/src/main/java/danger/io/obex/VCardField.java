package danger.io.obex;

import danger.util.StringUtils;

// defines a field in a VCard entity and provides functions to create and
// output either a short string format or the full VCard format.
// This is basically just an abstraction class that defines some useful methods.
class VCardField {

  // tags
  protected static final String kFullNameTag = "FN";
  protected static final String kNameTag = "N";
  protected static final String kNicknameTag = "X-NICKNAME";
  protected static final String kBirthdayTag = "BDAY";
  protected static final String kOrganizationTag = "ORG";
  protected static final String kTitleTag = "TITLE";
  protected static final String kPhoneTag = "TEL";
  protected static final String kEmailTag = "EMAIL";
  protected static final String kURLTag = "URL"; // aka "WEBPAGE"
  protected static final String kAddressTag = "ADR";
  protected static final String kNoteTag = "NOTE";

  // params
  public static final String kSpace = " ";  // effectively, no delimiter
  public static final String kDelim = ";";  // normal delimiter

  // globals
  private static final int kFoldLimit = 75;
  private static final String kCRLF = "\r\n";
  private static final boolean DEBUG = false;

  // Backquote the following characters in inString
  // \\ -> \\\\
  // , -> \,
  // ; -> \;
  private final String quote(String inString) {

    // The backslash is escaped too, so a literal backslash before , or ; stays distinct. Example:
    // a;b\c becomes a\;b\\c.
    StringBuffer out = new StringBuffer();
    int numChars = inString.length();
    for (int i = 0; i < numChars; i++) {
      char c = inString.charAt(i);
      switch(c) {
      case ',':
      case ';':
      case '\\':
        out.append('\\');
        out.append(c);
        break;
      default:
        out.append(c);
        break;
      }
    }
    return out.toString();
  }

  // mark this field as primary
  public final void makePrimary() {
    addParam("type", "pref");
  }

  // add a field to the VCard's value delimited by ";"
  protected final void addValue(String inValue) {
    addValue(kDelim, inValue);
  }

  // add a field to the VCard's value delimited by ";", optionally not printing
  // delimiters when there are empty fields
  protected final void addValue(String inValue, boolean inDelimitEmptyValue) {
    addValue(kDelim, inValue, inDelimitEmptyValue);
  }

  // add a field to the VCard's value delimited by inDelim
  protected final void addValue(String inDelim, String inValue) {
    addValue(inDelim, inValue, true);
  }

  // add a field to the VCard's value delimited by inDelim, optionally not
  // printing delimiters when there are empty fields
  protected final void addValue(String inDelim, String inValue,
  boolean inDelimitEmptyValue) {
    debug("addValue(" + inDelim + ", " + inValue + ", " + inDelimitEmptyValue + ')');
    debug("mValue before: _" + mValue + '_');
    // no delimiter before the first value; later values get one even when empty, so that
    // fields such as names stay aligned (kSpace only goes between text)
    if (mValue.length() > 0
    || (mCount > 0 && StringUtils.isEmpty(inValue) && inDelimitEmptyValue)
    || (mCount > 0 && !inDelim.equals(kSpace))) {
      // Reached when a value already exists, when a later value is empty and empty values are
      // delimited, or after earlier values with a non-space delimiter. Example: "Doe", "", "Jo"
      // with ';' gives "Doe;;Jo".
      mValue.append(inDelim);
    }

    // A null value appends nothing but still counts in mCount.
    if (inValue != null) {
      mValue.append(quote(inValue));
    }
    debug("mValue after: _" + mValue + '_');
    mCount++;
  }


  // the vCard type for a contact label ("Home", "Work", "Mobile", ...), or the label itself
  // with the characters that would break the field's syntax removed
  protected static final String typeForLabel(String inLabel) {
    String label = inLabel.trim().toLowerCase();
    if (label.equals("mobile") || label.equals("cell"))
      return "CELL";
    if (label.equals("home") || label.equals("work") || label.equals("fax")
    || label.equals("pager") || label.equals("voice"))
      return label.toUpperCase();
    StringBuffer out = new StringBuffer();
    for (int i = 0; i < label.length(); i++) {
      char c = label.charAt(i);
      if (Character.isLetterOrDigit(c) || c == '-')
        out.append(c);
    }
    return out.toString();
  }

  // add the label as the field's type parameter, unless it is empty
  protected final void addLabel(String inLabel) {
    if (StringUtils.isEmpty(inLabel))
      return;
    String type = typeForLabel(inLabel);
    if (type.length() > 0)
      addParam("type", type);
  }

  // debug output (disabled)
  protected void debug(String msg) {
  }

  // add a parameter key-value pair
  protected void addParam(String inKey, String inValue) {
    // Params are joined with ';' and emitted between the tag and ':'.
    if (mParams.length() > 0)
      mParams.append(";");
    mParams.append(inKey);
    mParams.append('=');
    mParams.append(inValue);
  }

  // return the string representing this field in VCard form
  public final String toString() {
    // Produces TAG[;PARAMS]:VALUE followed by CRLF, e.g. "TEL;type=pref:555\r\n".
    StringBuffer out = new StringBuffer();
    boolean hasParams = false;

    if (mParams.length() > 0) {
      hasParams = true;
    }
    out.append(mTag);
    if (mParams.length() > 0)
      out.append(';');
    out.append(mParams);
    out.append(':');
    out.append(mValue);
    out.append(kCRLF);

    return out.toString();
  }

  // fold a string s.t. its lines don't exceed kFoldLimit and can be correctly
  // interpreted by the parser
  private final void fold(StringBuffer inString) {
    int cursor = 0;
    while((inString.length() - cursor) > kFoldLimit) {
      cursor += kFoldLimit;
      inString.insert(cursor, kCRLF + ' ');
      cursor += 2; //accounts for the inserted characters
    }
  }

  // initialize this VCard field
  private final void initialize() {
    mTag = "";
    mParams = new StringBuffer();
    mValue = new StringBuffer();
  }

  //fields
  String mTag;
  StringBuffer mParams;
  StringBuffer mValue;
  /**
   * Counts every addValue call, including null and empty values.
   */
  int mCount;		// keeps track of the number of values added for this field

  // constructor
  VCardField() {
    initialize();
  }
}
