package danger.io.obex;

import java.util.StringTokenizer;

// represents a vCard, vCal etc. field
public class VEntityField {

  static final String ITEM_LABEL = "ITEM";

  // Helper routine which returns the number of properties in this field
  // 0 if there are no properties else n
  public final int numProperties() {
    return mProperties.length;
  }


  // returns a property's name for property IDENTIFIED BY INDEX INTO
  // an array starting from 0
  public final String propertyName(int inIndex) {
    return mProperties[inIndex].mName;
  }

  // returns a property's value for property IDENTIFIED BY INDEX INTO
  // an array starting from 0
  public final String propertyValue(int inIndex) {
    return mProperties[inIndex].mValue;
  }

  /**
   * inValue is the part before ':'. Example: "item1.TEL;WORK;type=pref" gives mName "TEL",
   * mItemNumber 1, and properties TYPE=WORK and TYPE=pref.
   */
  private final void parseProperties(String inValue) {
    int numTokens;
    int i;
    StringTokenizer tokenizer = new StringTokenizer(inValue, ";");

    // get the field name (here UID:XYZ --> UID) and # of tokens //
    numTokens = tokenizer.countTokens();
    String fieldName =  tokenizer.nextToken();

    // check for item #, and set the mName
    String itemLabel = getItemLabel(fieldName);
    mName = fieldName.substring(itemLabel.length(), fieldName.length());
    mItemNumber = parseItemNumber(itemLabel);

    // allocate the properties array
    mProperties = new Property[numTokens-1];

    // separate out property-name, value pairs
    for(i=1; i<numTokens; i++) {

      mProperties[i-1] = new Property();

      // get the next property-name, value pair
      String s = tokenizer.nextToken();
      int equal = s.indexOf('=');

      // handle properties of the form "TEL;FAX;POPULATION" etc. --
      // save these with TYPE as their key
      if(-1 == equal) {
        // Bare parameters are uppercased and stored under TYPE. Values from key=value pairs keep
        // their case.
        s = s.toUpperCase();
        mProperties[i-1].mName = "TYPE";
        mProperties[i-1].mValue = s ;

      } else {

        // anything before the '=' sign is the parameter key //
        mProperties[i-1].mName = s.substring(0, equal).toUpperCase();

        // assuming no spaces in strings //
        mProperties[i-1].mValue = s.substring(equal+1);
      }
    }
  }

  // parse the item number, if present
  private final int parseItemNumber(String itemLabel)  {
    // Takes the text between ITEM and the trailing '.'. An empty label also lands in the catch,
    // logs to System.err and gives 0.
    String number = "";
    try {
      number = itemLabel.substring(ITEM_LABEL.length(), itemLabel.length()-1);
      return Integer.parseInt(number);
    } catch(Exception e) {
      System.err.println("parseItemNumber: Couldn't parse: " + number);
      return 0;
    }
  }

  // given ITEMXYZ.UID, return ITEMXYZ.
  private final String getItemLabel(String fieldName) {
    String s = fieldName.toUpperCase();
    try {
      // ITEM is matched on an uppercased copy but cut from fieldName, so the label keeps its case.
      int itemStartIndex = s.indexOf(ITEM_LABEL);
      int itemEndIndex = s.indexOf('.');
      if( itemStartIndex < 0 || itemEndIndex < 0 )
        return "";

      return fieldName.substring(itemStartIndex, itemEndIndex+1);
    } catch(Exception e) {
      System.err.println("getItemLabel: Couldn't parse: " + fieldName);
      return "";
    }
  }

  //  Constructor
  public VEntityField(String inLine) {
    // Only the first ':' splits, so the value may contain colons. With no colon, the field is
    // empty and has no properties.
    int colon = inLine.indexOf(':');

    // check if valid field, i.e. : in midst of string
    if(-1 == colon) {
      mName = "";
      mValue = "";
      mProperties = new Property[0];
      return;
    }

    //  parse name, value
    mValue = inLine.substring(colon+1);
    parseProperties(inLine.substring(0, colon));

    return;
  }

  //  Members
  public String mName;
  public String mValue;
  /**
   * 0 when the field has no ITEMn. prefix.
   */
  public int mItemNumber;
  protected Property[] mProperties;
}
