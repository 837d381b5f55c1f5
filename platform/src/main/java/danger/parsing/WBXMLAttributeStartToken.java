package danger.parsing;

/***********************************************************************
 * WBXMLAttributeStartToken Class represents the start of a WBXML Attribute
 * It extends WBXMLTagToken.
 * Actually, this acts as a pair, the name and the prefix
 * 
 */
final class WBXMLAttributeStartToken extends WBXMLTagToken
{
	private final String mPrefix;

	public final String getPrefix() { return mPrefix; }

	/**
	 * WBXMLAttributeStartToken constructor.
	 */
	public WBXMLAttributeStartToken(String name, String prefix, int token)
	{
		// The name goes to the superclass. The prefix is kept only here and never changes.
		super(name, token, 0);	
		mPrefix = prefix;
	}
}
