package danger.parsing;

/***********************************************************************
 * WBXMLAttributeValueToken Class represents the value of a WBXML Attribute
 * It extends WBXMLTagToken.
 * 
 */
final class WBXMLAttributeValueToken extends WBXMLTagToken
{
	private final String mValue;

	public final String getValue() { return mValue; }

	/**
	 * WBXMLAttributeValueToken constructor.
	 */	
	public WBXMLAttributeValueToken(String value, int token)
	{
		// A value token has no name, so an empty name is passed. The value lives only here.
		super("", token, 0);	
		mValue = value;
	}
}
