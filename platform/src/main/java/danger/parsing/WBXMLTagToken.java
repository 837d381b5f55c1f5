package danger.parsing;

/**
 * Tag token for WBXML.
 * 
 * @see danger.parsing.WBXMLConstants
 * @see danger.parsing.WBXMLAttributeStartToken
 */
class WBXMLTagToken
               implements WBXMLConstants {
  private final String   mName;
  private final int      mCodePage;
  private final int      mToken;
  
  
  /**
   * Returns the name of this token.
   */
  public final String getName() {
    return mName;
  }
  
  
  /**
   * Returns the token value of this token.
   */
  public final int getToken() {
    return mToken;
  }
  
  
  /**
   * Constructs a valid WBXMLTagToken with the given values.
   */
  public WBXMLTagToken(String name, int token, int page) {
    mName = name;
    mToken = token;
    mCodePage = page;
  }
  
} // end of WBXMLTagToken
