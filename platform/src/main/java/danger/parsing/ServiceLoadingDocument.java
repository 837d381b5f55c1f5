package danger.parsing;

/***********************************************************************
 * Danger LoadingDocument class is a subclass of 
 * WBXMLDocument.  It reads the fields of a parsed
 * SL document.
 *
 */
public final class ServiceLoadingDocument extends WBXMLDocument
{
	private String	mHref;
	private String	mAction;
	
	public final String getHref() { return mHref; }
	public final String getAction() { return mAction; }
	
	/**
	 * ServiceLoadingDocument constructor.
	 */
	public ServiceLoadingDocument(WBXMLParser parser)
	{
		super(parser);
		
		// Searches depth first from the root for token 5. If none is found, both getters return
		// null.
		WBXMLElement loadingElement = findChildElementWithToken(5);
		
		if (loadingElement != null)
		{
			WBXMLAttribute attribute = getAttribute("href", loadingElement);
			
			if (attribute != null)
				mHref = attribute.getStringValue();
			
			attribute = getAttribute("action", loadingElement);
			    
			if (attribute != null)
				mAction = attribute.getStringValue();
		}
	}
}
