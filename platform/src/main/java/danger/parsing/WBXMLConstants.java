package danger.parsing;

/**
 * Token tables of the WBXML document types the parser knows: the tag
 * tokens, attribute start tokens and attribute value tokens of code
 * page 0 of Service Indication 1.0 (WAP-167, public identifier 5) and
 * Service Loading 1.0 (WAP-168, public identifier 6).
 */
interface WBXMLConstants {

  /** Service Indication 1.0 tag tokens. */
  public static final WBXMLTagToken[] SERVICE_INDICATION_10_TAG_TOKENS = {
    new WBXMLTagToken("si", 0x05, 0),
    new WBXMLTagToken("indication", 0x06, 0),
    new WBXMLTagToken("info", 0x07, 0),
    new WBXMLTagToken("item", 0x08, 0),
  };

  /** Service Indication 1.0 attribute start tokens: name and value prefix. */
  public static final WBXMLAttributeStartToken[] SERVICE_INDICATION_10_ATTRIBUTE_START_TOKENS = {
    new WBXMLAttributeStartToken("action", "signal-none", 0x05),
    new WBXMLAttributeStartToken("action", "signal-low", 0x06),
    new WBXMLAttributeStartToken("action", "signal-medium", 0x07),
    new WBXMLAttributeStartToken("action", "signal-high", 0x08),
    new WBXMLAttributeStartToken("action", "delete", 0x09),
    new WBXMLAttributeStartToken("created", "", 0x0A),
    new WBXMLAttributeStartToken("href", "", 0x0B),
    new WBXMLAttributeStartToken("href", "http://", 0x0C),
    new WBXMLAttributeStartToken("href", "http://www.", 0x0D),
    new WBXMLAttributeStartToken("href", "https://", 0x0E),
    new WBXMLAttributeStartToken("href", "https://www.", 0x0F),
    new WBXMLAttributeStartToken("si-expires", "", 0x10),
    new WBXMLAttributeStartToken("si-id", "", 0x11),
    new WBXMLAttributeStartToken("class", "", 0x12),
  };

  /** Service Indication 1.0 attribute value tokens. */
  public static final WBXMLAttributeValueToken[] SERVICE_INDICATION_10_ATTRIBUTE_VALUE_TOKENS = {
    new WBXMLAttributeValueToken(".com/", 0x85),
    new WBXMLAttributeValueToken(".edu/", 0x86),
    new WBXMLAttributeValueToken(".net/", 0x87),
    new WBXMLAttributeValueToken(".org/", 0x88),
  };

  /** Service Loading 1.0 tag tokens. */
  public static final WBXMLTagToken[] SERVICE_LOADING_10_TAG_TOKENS = {
    new WBXMLTagToken("sl", 0x05, 0),
  };

  /** Service Loading 1.0 attribute start tokens: name and value prefix. */
  public static final WBXMLAttributeStartToken[] SERVICE_LOADING_10_ATTRIBUTE_START_TOKENS = {
    new WBXMLAttributeStartToken("action", "execute-low", 0x05),
    new WBXMLAttributeStartToken("action", "execute-high", 0x06),
    new WBXMLAttributeStartToken("action", "cache", 0x07),
    new WBXMLAttributeStartToken("href", "", 0x08),
    new WBXMLAttributeStartToken("href", "http://", 0x09),
    new WBXMLAttributeStartToken("href", "http://www.", 0x0A),
    new WBXMLAttributeStartToken("href", "https://", 0x0B),
    new WBXMLAttributeStartToken("href", "https://www.", 0x0C),
  };

  /** Service Loading 1.0 attribute value tokens. */
  public static final WBXMLAttributeValueToken[] SERVICE_LOADING_10_ATTRIBUTE_VALUE_TOKENS = {
    new WBXMLAttributeValueToken(".com/", 0x85),
    new WBXMLAttributeValueToken(".edu/", 0x86),
    new WBXMLAttributeValueToken(".net/", 0x87),
    new WBXMLAttributeValueToken(".org/", 0x88),
  };
}
