package danger.parsing;

/***********************************************************************
 * WBXMLContent class represents a single element of a Binary XML file.
 * That is an XML nesting token.  Each content can be an element, a
 * string, an extension, an entity, a processing instruction or opaque data.
 * 
 */
final class WBXMLContent implements WBXMLConstants
{
	public static final int ELEMENT_TYPE = 1;
	public static final int STRING_TYPE = 2;
	public static final int EXTENSION_TYPE = 3;
	public static final int ENTITY_TYPE = 4;
	public static final int PROCESSING_INSTRUCTION_TYPE = 5;
	public static final int OPAQUE_TYPE = 6;

	/**
	 * Type 0 matches none of the constants above, so it marks content whose type was never set.
	 */
	private int mType = 0;
	private WBXMLElement mElement;
	private String mString;
	
	public final int getType() { return mType; }
	public final void setType(int type) { mType = type; }

	/**
	 * Nothing ties the element or string field to the type. Readers check getType() first, as
	 * WBXMLDocument does.
	 */
	public final WBXMLElement getElement() { return mElement; }
	public final void setElement(WBXMLElement element) { mElement = element; }

	public final String getString() { return mString; }
	public final void setString(String string) { mString = string; }
	
	/**
	 * WBXMLContent constructor.
	 */
	public WBXMLContent()
	{
	}
}
