/*
 * Holds one text field of a text input alert as named attributes and flags on a DangerResource.
 * Title and initial text are symbol strings, position is stored as the word top, middle or bottom,
 * and max length as a string. Setters return whether the value changed, and the editor combines
 * these results into its own change flag. Several setters raise m_headerSize to a minimum, and
 * getRDBSize adds that header to the title's size. The field also supplies its title and initial
 * text for string extraction, labelled with its ID, and writes itself out as a textField item.
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

class AlertTextFieldResource extends DangerResource implements Cloneable   {
	
	public AlertTextFieldResource() {
		}

	public void setAlertResource(AlertResource alertResource) {
		m_alertResource = alertResource;
		}
	
	public void setPosition(String position, String comment)		{ setPosition(new RsrcString(position), comment); }
	public void setPosition(RsrcString position, String comment)	{ setAttribute(kAttribute_Position, position, comment); }
	/**
	 * Returns false without writing when the field is already in that slot.
	 */
	public boolean setPosition(int newPosition) {
		if(newPosition == getPositionIndex())
			return false;
	
		switch(newPosition)	{
			case kTopPosition:		setAttribute(kAttribute_Position, "top"); break;
			case kMiddlePosition:	setAttribute(kAttribute_Position, "middle"); break;
			case kBottomPosition:	setAttribute(kAttribute_Position, "bottom"); break;
			}
		return true;
		}
	public void setTitle(SymbolString title, String comment) {
		if(m_headerSize < 16)
			m_headerSize = 16;
		setSymStringAttribute(kAttribute_Title, title, comment);
		}

	public boolean setTitle(String title, String objectID) {
		if(m_headerSize < 12)
			m_headerSize = 12;
		return setSymStringAttribute(kAttribute_Title, title, objectID);
		}
	
	/**
	 * Unlike setTitle, this changes only the attribute value and leaves m_headerSize as it is.
	 */
	public boolean editTitle(String title) {
		return setSymStringAttribute(kAttribute_Title, title);
		}

	public boolean editTitle(SymbolString title) {
		return setSymStringAttribute(kAttribute_Title, title);  }
	
	public void setInitialText(SymbolString initialText, String comment)   {
		if(m_headerSize < 16)
			m_headerSize = 16;
		setSymStringAttribute(kAttribute_InitialText, initialText, comment);
		}
	public boolean setInitialText(String initialText, String objectID)   {
		if(m_headerSize < 16)
			m_headerSize = 16;
		return setSymStringAttribute(kAttribute_InitialText, initialText, objectID);	}
	public boolean editInitialText(String initialText)	{ return setSymStringAttribute(kAttribute_InitialText, initialText); }
	public boolean editInitialText(SymbolString initialText) { return setSymStringAttribute(kAttribute_InitialText, initialText);  }
	public boolean setMaxLength(String maxLength, String objectID)	{ return setMaxLength(new RsrcString(maxLength), objectID); }
	public boolean setMaxLength(RsrcString maxLength, String objectID) {
		if(m_headerSize < 24)
			m_headerSize = 24;
		return setAttribute(kAttribute_MaxLength, maxLength, objectID);
		}
	/**
	 * Only sets a flag; nothing in this class clears it or detaches the field.
	 */
	public void markForRemoval()					{ m_markedForRemoval = true; }
	@Override
	public void addStringsSource(ResourceFile alertFile) 	{
		SymbolString title = getSymStringAttribute(kAttribute_Title);
		SymbolString initialText = getSymStringAttribute(kAttribute_InitialText);
		addStringsSource(title, alertFile, m_alertResource, "Text Input Alert Field Label");
		addStringsSource(initialText, alertFile, m_alertResource, "Text Input Alert Field Initial Text");
		}
	@Override
	public Vector getEmbeddedStrings()	 {
		Vector strings = new Vector();
		boolean hasStrings = false;
		
		String id = getAttribute("id");
		// An ID such as name gives labels like "Text Input Alert Field Label (name)"; a null or
		// empty ID adds no suffix.
		String idSuffix = ((id != null) && (id.length() > 0) ? " (" + id + ")" : ""); 
		
		SymbolString title = getSymStringAttribute(kAttribute_Title);
		SymbolString initialText = getSymStringAttribute(kAttribute_InitialText);
		if(getEmbeddedStrings(strings, title, m_alertResource, "Text Input Alert Field Label" + idSuffix))
			hasStrings = true;
		if(getEmbeddedStrings(strings, initialText, m_alertResource, "Text Input Alert Field Initial Text" + idSuffix))
			hasStrings = true;
		// Returns null rather than an empty vector when neither string contributed.
		return (hasStrings ? strings : null);
		}
	public  String				getPosition()			{ return getAttribute(kAttribute_Position); }
	/**
	 * A missing position gives -1, and any stored value other than top or middle counts as bottom.
	 */
	public  int					getPositionIndex() {
		String position = getPosition();
		if(position == null)
			return -1;
		if(position.equals("top"))
			return kTopPosition;
		if(position.equals("middle"))
			return kMiddlePosition;
		return kBottomPosition;
		}
	public  String				getTitle()				{ return getAttribute(kAttribute_Title); }
	public String getTitleEditString() {
        EditString title = getAttributeEditString(kAttribute_Title);
        if  (title != null) return title.getValue();
        else                return null;
		}
	
	public SymbolString	getTitleSymbol() { return getSymStringAttribute(kAttribute_Title); }

	@Override
	public int getRDBSize()	{	
		// Counts the header plus the title attribute only.
		return m_headerSize + getAttributeRDBSize(kAttribute_Title);
		}
	public int getMaxLength() {
		String maxLength = getMaxLengthString();
		// Null or empty text gives 0; any other non-numeric text makes Integer.valueOf throw
		// NumberFormatException.
		if((maxLength == null) || (maxLength.length() == 0))
			return 0;
		return (Integer.valueOf(maxLength)).intValue(); 
		}
	public  String				getMaxLengthString()	{ return getAttribute(kAttribute_MaxLength); }
	public  String				getInitialText()		{ return getAttribute(kAttribute_InitialText); }
	public  boolean				getMarkedForRemoval()	{ return m_markedForRemoval; }
	@Override public void	outputToStream (PrintStream s)
	{
		// Writes the item at nesting level 1 under the name textField, followed by outputOptions.
		outputItemName(s, 1, "textField");
		outputOptions(s);
	}

	
	
	private		boolean						m_markedForRemoval = false;
	/**
	 * Only grows. It is 8 by default, at least 12 after setTitle with an object ID and 16 after
	 * setTitle with a symbol or either initial text setter. setMaxLength with a comment or object
	 * ID raises it to 24, while the edit methods and markForRemoval leave it unchanged.
	 */
	private		int							m_headerSize = 8;
	
	/**
	 * Flag names are written through setFlag and read through getFlagIsSet; the editor keeps the
	 * three justify flags mutually exclusive.
	 */
	public	static	final	String				kFlag_Disabled = "disabled";
	public	static	final	String				kFlag_PasswordField = "passwordField";
	public	static	final	String				kFlag_DontAcceptKeyRepeats = "dontAcceptKeyRepeats";
	public	static	final	String				kFlag_AdvanceFocusOnReturn = "advanceFocusOnReturn";
	public	static	final	String				kFlag_JustifyLeft = "justifyLeft";
	public	static	final	String				kFlag_JustifyRight = "justifyRight";
	public	static	final	String				kFlag_JustifyCenter = "justifyCenter";

	public	static	final	String 				kFlag_ReadOnly = "readOnly";
	public	static	final	String 				kFlag_InitiallySelectAll = "initiallySelectAll";
	public	static	final	String 				kFlag_NumericOnly = "numericOnly";
	public	static	final	String 				kFlag_AlphaOnly = "alphaOnly";
	public	static	final	String 				kFlag_IgnoreNewlines = "ignoreNewlines";
	public	static	final	String 				kFlag_EmailAddress = "emailAddress";
	public	static	final	String 				kFlag_AutoText = "autoText";
	public	static	final	String 				kFlag_AllCaps = "allCaps";
	public	static	final	String 				kFlag_AutoCap = "autoCap";
	public	static	final	String 				kFlag_InitialCaps = "initialCaps";


	/**
	 * Position indices; 0 is unused, and getPositionIndex returns -1 when no position is stored.
	 */
	public	static	final	int					kTopPosition = 1;
	public	static	final	int					kMiddlePosition = 2;
	public	static	final	int					kBottomPosition = 3;
	
	private	static	final	String				kAttribute_Title = "title";
	private	static	final	String				kAttribute_Position = "position";
	private	static	final	String				kAttribute_InitialText = "initialText";
	private	static	final	String				kAttribute_MaxLength = "maxLength";
	
	/**
	 * Owning alert, passed as context when registering strings; null until setAlertResource is
	 * called.
	 */
	private	AlertResource			m_alertResource;
}
