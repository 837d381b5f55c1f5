/*
 * Holds one node of a parsed WBXML tree: its tag token, literal tag name and code page, plus
 * ordered lists of content parts and attributes. WBXMLDocument reads the hasContent and
 * hasAttributes flags before it touches those lists. The flags are set apart from the lists, so
 * code that builds an element must set each flag as well as adding parts.
 */
package danger.parsing;

import java.util.Vector;

/***********************************************************************
 * WBXMLElement class represents a single element of a Binary XML file.
 * That is a tag holding a number of content and attributes.
 * 
 */
public final class WBXMLElement implements WBXMLConstants
{

	private int mTag;
	private String mLiteralTag;
	private int mCodePage;
	private boolean mHasContent;
	private boolean mHasAttributes;
	private final Vector mContentParts, mAttributeParts;
	
	public final int getTag() { return mTag; }
	public final void setTag(int token) { mTag = token; }

	public final String getLiteralTag() { return mLiteralTag; }
	public final void setLiteralTag(String tag) { mLiteralTag = tag; }

	public final int getCodePage() { return mCodePage; }
	public final void setCodePage(int page) { mCodePage = page; }

	public final boolean hasContent() { return mHasContent; }
	public final void setHasContent(boolean hasContent) { mHasContent = hasContent; }

	public final boolean hasAttributes() { return mHasAttributes; }
	public final void setHasAttributes(boolean hasAttributes) { mHasAttributes = hasAttributes; }

	public final void addContent(WBXMLContent content) { mContentParts.addElement(content); }
	public final Vector getContentParts() { return mContentParts; }
	
	public final void addAttribute(WBXMLAttribute attribute) { mAttributeParts.addElement(attribute); }
	public final Vector getAttributeParts() { return mAttributeParts; }
	
	/**
	 * WBXMLElement constructor.
	 */
	public WBXMLElement()
	{
		// A tag of -1 matches no non-negative token, so findChildElementWithToken skips an element
		// whose tag was never set.
		mTag = -1;
		mLiteralTag = "";
		mCodePage = 0;
		mHasContent = false;
		mHasAttributes = false;
		mContentParts = new Vector();
		mAttributeParts = new Vector();
	}
}
