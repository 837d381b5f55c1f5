package danger.parsing;

import danger.util.DEBUG;
import danger.util.StringUtils;

/**
 * WAP Binary XML Parser
 */
public final class WBXMLParser extends BinaryPDUParser
                                 implements WBXMLConstants {

  private int         mCurrentToken;
  private int         mTagCodePage;
  private int         mAttributeCodePage;
  
  private WBXMLElement mRootElement;
  
  private WBXMLTagToken[]             mTagTokenTable;
  private WBXMLAttributeStartToken[]  mAttributeStartTokenTable;
  private WBXMLAttributeValueToken[]  mAttributeValueTokenTable;

  private int   mMajorVersion;
  private int   mMinorVersion;
  private int   mPublicIdentifier;
  private int   mPublicIdentifierStringTableOffset;
  private int   mCharset;
  private byte[] mStringTable;
  
  
  /**
   * Returns the major version of this document.
   */
  public final int getMajorVersion() {
    return mMajorVersion;
  }


  /**
   * Returns the minor version of this document.
   */
  public final int getMinorVersion() {
    return mMinorVersion;
  }


  /**
   * Returns the document type identifier of this document.
   */
  public final int getDocumentType() {
    return mPublicIdentifier;
  }


  /**
   * Returns the root element of this document.
   */
  public final WBXMLElement getRootElement() {
    return mRootElement;
  }


  // -- PARSE LOGIC -------------------

  /**
   * Parses WBXML by navigating the binary representation of the XML document.
   */
  public final void parse() {

    try {
  
  
      // parse the header
      parseVersion();                 // majorVersion, minorVersion
      parsePublicIdentifier();        // identifier, index into string table
      parseCharset();                 // charsetId
      parseStringTable();             // the actual string table data
      
      // initialize the token dictionaries for lookup in the body section
      updateTokenTables();
  
      
      // parse the body
      parseBody();
  
    }
    
    catch (Throwable t) {
      DEBUG.p("WBMXMLParser.parse() caught throwable: " + t);
      DEBUG.p("*** SHOW JORDAN ***");
      DEBUG.p("Buffer:");
      String hex = StringUtils.bytesToHexString(mStream.getBytes());
      DEBUG.p(hex);
      DEBUG.p("End Buffer --------");
      t.printStackTrace();
    }
  }




  // ---- PRIVATE METHODS -------------------------------------------------


  private final void parseVersion() {
    // the version byte holds the major version in the high nibble
    // and the minor version in the low nibble; the major version is
    // stored minus one, so a byte value of 0x04 decodes as "1.4"
    int version = readUInt8();
    mMajorVersion = ((version & 0xf0) >> 4) + 1;
    mMinorVersion = (version & 0x0f);
  }
  
  
  
  private final void parsePublicIdentifier() {
    mPublicIdentifier = readUIntVar();
    if (mPublicIdentifier == 0) {
      mPublicIdentifierStringTableOffset = readUInt8();
    }
  }
  
  
  
  private final void parseCharset() {
    mCharset = readUIntVar();
  }
  

  
  private final void parseStringTable() {
    // the string table is kept for the STR_T and LITERAL references into it
    int stringTableLength = readUIntVar();
    if (stringTableLength > 0) {
      mStringTable = mStream.copy(mStream.getCurrentPosition(), stringTableLength);
      mStream.advancePosition(stringTableLength);
    }
  }
  
  
  
  private final void parseBody() {
    int nextTag;
    
    // parse any Processing Instructions that immediately precede the root element
    nextTag = peekUInt8();
    while (nextTag == 67) {
      parseProcessingInstruction();
      nextTag = peekUInt8();
    }
    
    mRootElement = parseElement();

    if (mStream.getCurrentPosition() < mStream.getLength() - 1) {
  
      // parse any Processing Instructions that immediately follow the root element
      nextTag = peekUInt8();
      while (nextTag == 67) {
        parseProcessingInstruction();
        nextTag = (mStream.getCurrentPosition() < mStream.getLength()) ? peekUInt8() : -1;
      }
    }

  }
  
  
  
  private final void parseProcessingInstruction() {
    // PROCESSING_INSTRUCTION token
    int tag = readUInt8();
    if (tag != 67) {
      DEBUG.p("WBXMLParser.parseProcessingInstruction() expected PI tag where there wasn't one!");
    }
    
    // { value | extension }*
    parseAttribute();
    
    // END token
    readUInt8();
  }
  
  
  
  private final WBXMLElement parseElement() {
    WBXMLElement element = new WBXMLElement();
    WBXMLContent content;
    WBXMLAttribute attribute;
    int token;
    int tag;
    int nextTag;

    // if code page switch, parse it, or leave mTagCodePage as is
    nextTag = peekNextTag();
    if (nextTag == 0) {
      mTagCodePage = parseSwitchPage();
    }
    

    // read token
    token = readUInt8();

    // pull out the tag value from the token
    tag = token & 0x3f;
    
    // 10000000
    boolean hasAttributes = false;
    if ((token & 0x80) > 0) {
      hasAttributes = true;
    }
    
    // 01000000
    boolean hasContent = false;
    if ((token & 0x40) > 0) {
      hasContent = true;
    }
    
    
    
    // load up the bean
    element.setTag(tag);
    element.setHasAttributes(hasAttributes);
    element.setHasContent(hasContent);
    
    
    
    if (isLiteralTag(tag)) {
      int index = readUIntVar();
      String literalTag = getStringFromStringTable(index);
      element.setLiteralTag(literalTag);
    }

    
   // attributes
    if (hasAttributes) {
      do {
        attribute = parseAttribute();
        element.addAttribute(attribute);
        nextTag = peekNextTag();
      }
      while (nextTag != 1);
    
      // nom the END token, as we are done here
      token = readUInt8();
    }
    
    // content
    if (hasContent) {
      nextTag = peekNextTag();
      while (nextTag != 1) {
        content = parseContent();
        element.addContent(content);
        nextTag = peekNextTag();
      }
      // nom the END token, as we are done here
      token = readUInt8();
    }

    
    return element;
  }
  

  
  private final WBXMLContent parseContent() {

    WBXMLContent content = new WBXMLContent();
    int nextTag = peekUInt8();

    String string;
    WBXMLElement subElement;

    if (isStringTag(nextTag)) {
      string = parseString();
      content.setType(WBXMLContent.STRING_TYPE);
      content.setString(string);
    }
    else if (isExtensionTag(nextTag)) {
      parseExtension();
      content.setType(WBXMLContent.EXTENSION_TYPE);
    }
    else if (isEntityTag(nextTag)) {
      parseEntity();
      content.setType(WBXMLContent.ENTITY_TYPE);
    }
    else if (isProcessingInstructionTag(nextTag)) {
      parseProcessingInstruction();
      content.setType(WBXMLContent.PROCESSING_INSTRUCTION_TYPE);
    }
    else if (isOpaqueTag(nextTag)) {
      parseOpaque();
      content.setType(WBXMLContent.OPAQUE_TYPE);

    }
    else {
      subElement = parseElement();
      content.setType(WBXMLContent.ELEMENT_TYPE);
      content.setElement(subElement);
    }

    return content;
  }


  
  private final WBXMLAttribute parseAttribute() {
    WBXMLAttribute attribute = new WBXMLAttribute();
  
    parseAttributeStart(attribute);
  
    // <extension> values are not handled yet
    while (isNextTokenAnAttributeValue()) {
      parseAttributeValue(attribute);
    }

    return attribute;
  }
  
  
  
  private final void parseAttributeStart(WBXMLAttribute attribute) {
    int nextToken = peekUInt8();
    int token;
    String string;
    String name;

    // check for literal value
    if (nextToken == 4) {
      token = readUInt8();
      
      // read the string from the STRING-TABLE
      int index = readUIntVar();
      string = getStringFromStringTable(index);
      attribute.setToken(4);
      attribute.setName(string);
    }
    
    // otherwise, a regular old attribute token
    else {
      // if code page switch, parse it, or leave mAttributeCodePage as is
      if (nextToken == 0) {
        mAttributeCodePage = parseSwitchPage();
      }
      
      // now we can read the token
      token = readUInt8();
  
      // now look up the token...
      attribute.setToken(token);
      name = getAttributeNameForToken(token);
      attribute.setName(name);
      
      // and its prefix...
      string = getAttributePrefixForToken(token);
      attribute.setPrefix(string);
    }
  }

  
  
  private final void parseAttributeValue(WBXMLAttribute attribute) {
    int nextToken = peekUInt8();
    String string;

    if (isStringTag(nextToken)) {
      string = parseString();
      attribute.addStringValue(string);
    }
    else if (isExtensionTag(nextToken)) {
      // extensions are not handled
    }
    else if (isEntityTag(nextToken)) {
      string = parseEntity();
      attribute.addStringValue(string);
    }
    else if (isOpaqueTag(nextToken)) {
      byte[] opaque = parseOpaque();
      attribute.addOpaqueValue(opaque);
    }
    else {
      // if code page switch, parse it, or leave mAttributeCodePage as is
      if (nextToken == 0) {
        mAttributeCodePage = parseSwitchPage();
      }

      nextToken = readUInt8();
      
      String attributeValue = getAttributeValueForToken(nextToken);
      attribute.addStringValue(attributeValue);
    }
  }
  
  
  
  private final String parseString() {
    int tag = readUInt8();
    String string = "";
    int token;
    int index;
  
    // STR_I
    if (tag == 3) {
      java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
      token = readUInt8();
      while (token != 0x0) {
        buffer.write(token);
        token = readUInt8();
      }
      
      byte[] bytes = buffer.toByteArray();
      try {
        string = new String(bytes, 0, bytes.length,
                            (mCharset == 106) ? "UTF-8" : "ISO-8859-1");
      }
      catch (java.io.UnsupportedEncodingException e) {
        string = new String(bytes, 0, bytes.length);
      }
    }

    // STR_T
    else if (tag == 131) {
      index = readUIntVar();
      string = getStringFromStringTable(index);
    }
    
    return string;
    
  }
  
  
  
  private final int parseSwitchPage() {
    // SWITCH_PAGE token
    int tag = readTag();
    if (tag != 0) {
      DEBUG.p("WBXMLParser.parseSwitch() expected SWITCH_PAGE tag where there wasn't one!");
    }
    
    // code page index
    return readUInt8();
  }


  private static final void parseExtension() {
  }


  private final String parseEntity() {
    // ENTITY token
    readTag();
    
    // unicode core definition
    int value = readUIntVar();

    // make a string from the character code
    char[] chars = new char[1];
    chars[0] = (char)value;
    return new String(chars);
  }


  private final byte[] parseOpaque() {
    // OPAQUE token
    readTag();

    // number of opaque bytes in the buffer
    int length = readUIntVar();
    if (length < 0 || length > mStream.getLength() - mStream.getCurrentPosition()) {
      throw new IllegalStateException("opaque length " + length + " exceeds remaining data");
    }
    
    // just copy that many bytes
    byte[] data = new byte[length];
    for (int i=0; i<length; i++) {
      data[i] = (byte)readUInt8();
    }
    
    return data;
  }
  



  private final String getElementNameForToken(int token) {
    for (int i=0; i<mTagTokenTable.length; ++i) {
      if (mTagTokenTable[i].getToken() == token) {
        return mTagTokenTable[i].getName();
      }
    }
    return "";
  }
  
  
  
  private final String getAttributeNameForToken(int token) {
    for (int i=0; i<mAttributeStartTokenTable.length; ++i) {
      if (mAttributeStartTokenTable[i].getToken() == token) {
        return mAttributeStartTokenTable[i].getName();
      }
    }
    return "";
  }

  
  
  private final String getAttributePrefixForToken(int token) {
    for (int i=0; i<mAttributeStartTokenTable.length; ++i) {
      if (mAttributeStartTokenTable[i].getToken() == token) {
        return mAttributeStartTokenTable[i].getPrefix();
      }
    }
    return "";
  }


  
  private final String getAttributeValueForToken(int token) {
    for (int i=0; i<mAttributeValueTokenTable.length; ++i) {
      if (mAttributeValueTokenTable[i].getToken() == token) {
        return mAttributeValueTokenTable[i].getValue();
      }
    }
    return "";
  }
  
  
  
  private final String getStringFromStringTable(int index) {
    // a string runs from its offset to the next zero byte, in the document's
    // charset (MIBenum 106 is UTF-8; anything else is read as ISO-8859-1)
    if (mStringTable == null || index < 0 || index >= mStringTable.length) {
      return "";
    }
    int end = index;
    while (end < mStringTable.length && mStringTable[end] != 0) {
      end++;
    }
    try {
      return new String(mStringTable, index, end - index,
                        (mCharset == 106) ? "UTF-8" : "ISO-8859-1");
    }
    catch (java.io.UnsupportedEncodingException e) {
      return new String(mStringTable, index, end - index);
    }
  }
  
  
  
  private static final boolean isLiteralTag(int tag) {
    boolean result = false;
    if (tag == 4 ||
        tag == 132 ||
        tag == 196 ||
        tag == 68) {
      result = true;
    }
    return result;
  }



  private static final boolean isStringTag(int tag) {
    // Is it a string tag (inline or table)?
    boolean result = false;

    if ((tag == 3) || (tag == 131)) {
      result = true;
    }
    return result;
  }

  
  
  private static final boolean isOpaqueTag(int tag) {
    // Is it an opaque tag?
    boolean result = false;

    if (tag == 195) {
      result = true;
    }
    return result;
  }



  private final boolean isExtensionTag(int tag) {
    // Is it a <extension> tag? (a SWITCH_PAGE is checked against the following token)
    if (tag == 0) {
      tag = peekUInt8(mStream.getCurrentPosition() + 1);
    }

    boolean result = false;

    if ( (tag == 64) ||
         (tag == 65) ||
         (tag == 66) ||
         (tag == 128) ||
         (tag == 129) ||
         (tag == 130) ||
         (tag == 192) ||
         (tag == 193) ||
         (tag == 194) ) {
      result = true;
    }
    return result;
  }
  
  
  private static final boolean isProcessingInstructionTag(int tag) {
    // Is is a PROCESSING_INSTRUCTION tag?
    boolean result = false;
    if (tag == 67) {
      result = true;
    }
    return result;
  }
  

  
  private static final boolean isEntityTag(int tag) {
    // Is it an ENTITY tag?
    boolean result = false;

    if (tag == 2) {
      result = true;
    }
    return result;
  }
  
  
  
  private final boolean isNextTokenAnAttributeValue() {
    // check for a string, extension, entity or opaque tags
    int nextToken = peekUInt8();
    if (isStringTag(nextToken) ||
        isExtensionTag(nextToken) ||
        isEntityTag(nextToken) ||
        isOpaqueTag(nextToken)) {
      return true;
    }
    
    // check for a tag in the top region of the dictionary
    if (nextToken >= 128) {
      return true;
    }
    
    // check for switch page in the top region of the dictionary
    else if (nextToken == 0) {
      int switchToken = peekUInt8(mStream.getCurrentPosition() + 1);
      if (switchToken >= 128) {
        return true;
      }
    }
    
    return false;
  }
  
  
  
  private final void updateTokenTables() {
    switch (mPublicIdentifier) {
      case 5:
        mTagTokenTable = SERVICE_INDICATION_10_TAG_TOKENS;
        mAttributeStartTokenTable = SERVICE_INDICATION_10_ATTRIBUTE_START_TOKENS;
        mAttributeValueTokenTable = SERVICE_INDICATION_10_ATTRIBUTE_VALUE_TOKENS;
        break;
      case 6:
        mTagTokenTable = SERVICE_LOADING_10_TAG_TOKENS;
        mAttributeStartTokenTable = SERVICE_LOADING_10_ATTRIBUTE_START_TOKENS;
        mAttributeValueTokenTable = SERVICE_LOADING_10_ATTRIBUTE_VALUE_TOKENS;
        break;
      default:
        break;
    }
  }
  

  private final int readTag() {
    int tag = readUInt8();
    return tag & 0x3f;
  }

  
  
  private final int peekNextTag() {
    int tag = peekUInt8();
    return tag & 0x3f;
  }
  
  
  
  private final void init() {
    mCurrentToken = 0;
    mTagCodePage = 0;
    mAttributeCodePage = 0;

    mMajorVersion = -1;
    mMinorVersion = -1;

    mPublicIdentifier = -1;
    mPublicIdentifierStringTableOffset = 0;

    mCharset = -1;
  }
  

  // ---- CONSTRUCTION ----------------------------------------------------
  
  /**
   * Constructs a WBXMLParser with the given byte array.
   */
  public WBXMLParser(byte[] data) {
    super(data);
    init();
  }

}
