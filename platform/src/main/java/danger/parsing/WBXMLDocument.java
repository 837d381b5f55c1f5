package danger.parsing;

import java.util.Vector;

/***********************************************************************
 * WBXMLDocument class gives access to the elements and attributes
 * of a parsed WAP document.
 * 
 */
public class WBXMLDocument implements WBXMLConstants
{
	private final WBXMLParser mParser;

	/**
	* Find a particular tag (search from the root of the document)
	*/
	final WBXMLElement findChildElementWithToken(int token)
	{
		// The root itself is tested first, so it matches when its own tag equals the token.
		return findChildElementWithToken(token, mParser.getRootElement());
	}
	
	/**
	* Find a particular tag, recursively, in the document
	*/
	final private WBXMLElement findChildElementWithToken(int token, WBXMLElement parent)
	{
		WBXMLElement element = null;
		WBXMLContent content;
	
		if (parent == null) return null;
		// This is a pre-order, depth-first search. The first match in document order wins, and the
		// loop below stops once one is found.
		if (parent.getTag() == token) return parent;
		
		if (parent.hasContent())
		{
			Vector contentParts = parent.getContentParts();
			int count = contentParts.size();
			
			/*	Loop through the content portions of this tag and
				recursively search for the specified tag.
			*/
			for (int i = 0; i < count && element == null; i++)
			{
				content = (WBXMLContent) contentParts.elementAt(i);
				
				if (content.getType() == WBXMLContent.ELEMENT_TYPE)
					element = findChildElementWithToken(token, content.getElement());
			}
		}
		
		return element;
	}
	
	/** 
	 * 	Find an attribute of the given element by name.
	 */
	static WBXMLAttribute getAttribute(String name, WBXMLElement element)
	{
		// The element must not be null. Returns null when no attribute has the name, and the first
		// match wins if names repeat.
		WBXMLAttribute attribute = null;
		int count;
		
		// The flag decides, not the vector size: attributes added without setting it are never
		// searched.
		if (element.hasAttributes())
		{
			Vector attributeParts = element.getAttributeParts();
			count = attributeParts.size();
				
			for (int i = 0; i < count && attribute == null; i++)
			{
				WBXMLAttribute testAttribute = (WBXMLAttribute) attributeParts.elementAt(i);
					
				if (testAttribute.getName().equals(name))
					attribute = testAttribute;

			}
		}
		
		return attribute;
	}

	/**
	 * WBXMLDocument constructor.
	 */
	WBXMLDocument(WBXMLParser parser)
	{
		mParser = parser;
	}
}
