/*
 * Stores an edit-text control's flags and attributes on top of ControlResource and tracks a header
 * size that feeds its RDB size. Each setter first raises m_headerSize to a fixed minimum for its
 * field, then delegates to the inherited flag or attribute storage. The size therefore only grows
 * and ends at the highest threshold of any field ever set. The three symbol-string attributes are
 * also sized separately and passed to the string collectors. outputToStream chooses the item name
 * from the control type.
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

class EditTextResource extends ControlResource implements Cloneable
	{
	/**
	 * Starts at 4. Setters raise it to at least 8 (flags), 12 (max length), 16 (initial text), 20
	 * (enabled color), 24 (disabled color), 28 (display lines), 32 (label when empty), 36 (display
	 * chars) or 40 (text width). It rises even when the setter reports no change and is never
	 * lowered. Setting only a flag and max length gives 12. EditTextEditor's save calls
	 * editTextWidth, so any saved control reaches 40.
	 */
	private int m_headerSize;

	/**
	 * Flag names passed to setFlag and getFlagIsSet; EditTextEditor keeps exactly one of the three
	 * justify flags set.
	 */
	public static final String kFlag_AdvanceFocus = "advanceFocusOnReturn";
	public static final String kFlag_AllCaps = "allCaps";
	public static final String kFlag_AlphaOnly = "alphaOnly";
	public static final String kFlag_AutoCap = "autoCap";
	public static final String kFlag_AutoResize = "autoResize";
	public static final String kFlag_AutoText = "autoText";
	public static final String kFlag_DontAcceptKeyRepeats = "dontAcceptKeyRepeats";
	public static final String kFlag_Emailaddress = "emailAddress";
	public static final String kFlag_JustifyCenter = "justifyCenter";
	public static final String kFlag_JustifyLeft = "justifyLeft";
	public static final String kFlag_JustifyRight = "justifyRight";
	public static final String kFlag_IgnoreNewlines = "ignoreNewlines";
	public static final String kFlag_InitialCaps = "initialCaps";
	public static final String kFlag_InitiallySelectAll = "initiallySelectAll";
	public static final String kFlag_NumericOnly = "numericOnly";
	public static final String kFlag_Password = "passwordField";
	public static final String kFlag_ReadOnly = "readOnly";
	public static final String kFlag_CanSuperFocus = "canSuperFocus";

	/**
	 * Attribute keys are private, so other classes reach these values only through the accessors
	 * below.
	 */
	private static final String kAttribute_InitialText = "initialText";
	private static final String kAttribute_EnabledTextColor = "enabledTextColor";
	private static final String kAttribute_DisabledTextColor = "disabledTextColor";
	private static final String kAttribute_MaxLength = "maxLength";
	private static final String kAttribute_NumDisplayLines = "numDisplayLines";
	private static final String kAttribute_NumDisplayChars = "numDisplayChars";
	private static final String kAttribute_LabelWhenEmpty = "labelWhenEmpty";
	private static final String kAttribute_TextWidth = "textWidth";

/*--------------------------------------------------------------------------------------------------------*/

	public static EditTextResource create()
		{
		return create(kControlType_EditText);
		}

	/**
	 * Unlike the bare constructors, the factory also sets fill-to-right to "0" with a null edit
	 * string.
	 */
	public static EditTextResource create(int controlType)
		{
		EditTextResource tr = new EditTextResource(controlType);
		String fillToRight = "0";

		tr.setFillToRight(fillToRight, null);
		return tr;
		}

	public EditTextResource()
		{
		this(kControlType_EditText);
		}

	public EditTextResource(int controlType)
		{
		// Records the control type and starts the header at its base size of 4.
		setControlType(controlType);
		m_headerSize = 4;
		}

	/**
	 * The set* form stores a SymbolString plus edit string and returns nothing. The edit* form
	 * takes plain text and returns whether the attribute changed.
	 */
	public void setInitialText(SymbolString value, String editString)
		{
		if (m_headerSize < 16)
			m_headerSize = 16;

		setSymStringAttribute(kAttribute_InitialText, value, editString);
		}

	public boolean editInitialText(String value)
		{
		if (m_headerSize < 16)
			m_headerSize = 16;

		return setSymStringAttribute(kAttribute_InitialText, value, null);
		}

	public void setLabelWhenEmpty(SymbolString value, String editString)
		{
		if (m_headerSize < 32)
			m_headerSize = 32;

		setSymStringAttribute(kAttribute_LabelWhenEmpty, value, editString);
		}

	public boolean editLabelWhenEmpty(String value)
		{
		if (m_headerSize < 32)
			m_headerSize = 32;

		return setSymStringAttribute(kAttribute_LabelWhenEmpty, value, null);
		}

	public void setTextWidth(SymbolString value, String editString)
		{
		if (m_headerSize < 40)
			m_headerSize = 40;

		setSymStringAttribute(kAttribute_TextWidth, value, editString);
		}

	public boolean editTextWidth(String value)
		{
		if (m_headerSize < 40)
			m_headerSize = 40;

		return setSymStringAttribute(kAttribute_TextWidth, value, null);
		}

	/**
	 * The String overloads wrap the value in an RsrcString and forward, so the header bump happens
	 * only in the RsrcString version.
	 */
	public boolean setEnabledTextColor(String value, String editString)
		{
		return setEnabledTextColor(new RsrcString(value), editString);
		}

	public boolean setEnabledTextColor(RsrcString value, String editString)
		{
		if (m_headerSize < 20)
			m_headerSize = 20;

		return setAttribute(kAttribute_EnabledTextColor, value, editString);	
		}

	public boolean setDisabledTextColor(String value, String editString)
		{
		return setDisabledTextColor(new RsrcString(value), editString);
		}

	public boolean setDisabledTextColor(RsrcString value, String editString)
		{
		if (m_headerSize < 24) 
			m_headerSize = 24;

		return setAttribute(kAttribute_DisabledTextColor, value, editString);	
		}

	public boolean setMaxLength(String value, String editString)
		{
		return setMaxLength(new RsrcString(value), editString);	
		}

	public boolean setMaxLength(RsrcString value, String editString)
		{
		if (m_headerSize < 12)
			m_headerSize = 12;

		return setAttribute(kAttribute_MaxLength, value, editString);	
		}

	public boolean setNumDisplayLines(String value, String editString)
		{
		return setNumDisplayLines(new RsrcString(value), editString);
		}

	public boolean setNumDisplayLines(RsrcString value, String editString)
		{
		if (m_headerSize < 28)
			m_headerSize = 28;

		return setAttribute(kAttribute_NumDisplayLines, value, editString);	
		}

	public boolean setNumDisplayChars(String value, String editString)
		{
		return setNumDisplayChars(new RsrcString(value), editString);
		}

	public boolean setNumDisplayChars(RsrcString value, String editString)
		{
		if (m_headerSize < 36)
			m_headerSize = 36;

		return setAttribute(kAttribute_NumDisplayChars, value, editString);	
		}

	/**
	 * Raises the header to cover the flag area, then lets the base class store the flag and report
	 * any change.
	 */
	public boolean setFlag(String name, boolean value)
		{
		if (m_headerSize < 8)
			m_headerSize = 8;

		return super.setFlag(name, value);	
		}

/*--------------------------------------------------------------------------------------------------------*/

	public void addStringsSource(ResourceFile strings)
		{
		// Adds the three symbol-string attributes after the base class's strings, each with a
		// label naming the field.
		super.addStringsSource(strings);

		addStringsSource(getSymStringAttribute(kAttribute_InitialText), strings, m_windowResource, "EditText Field Initial Text");
		addStringsSource(getSymStringAttribute(kAttribute_LabelWhenEmpty), strings, m_windowResource, "EditText Field Label When Empty");
		addStringsSource(getSymStringAttribute(kAttribute_TextWidth), strings, m_windowResource, "EditText Field Text Width");
		}


	/**
	 * Returns null only when the base class returned null and none of the three attributes yielded
	 * strings. A non-null base vector counts as found even if it is empty.
	 */
	public Vector getEmbeddedStrings()
		{
		boolean foundStrings = false;
		Vector strings = new Vector();

		Vector cs = super.getEmbeddedStrings();
		if (cs != null)
			{
			strings.addAll(cs);
			foundStrings = true;
			}
		// Each label carries the getIDDesc suffix so entries from different controls can be told
		// apart.
		if (getEmbeddedStrings(strings, getSymStringAttribute(kAttribute_InitialText), m_windowResource, "EditText Field Initial Text" + getIDDesc()))
			foundStrings = true;
		if (getEmbeddedStrings(strings, getSymStringAttribute(kAttribute_LabelWhenEmpty), m_windowResource, "EditText Field Label When Empty" + getIDDesc()))
			foundStrings = true;
		if (getEmbeddedStrings(strings, getSymStringAttribute(kAttribute_TextWidth), m_windowResource, "EditText Field Text Width" + getIDDesc()))
			foundStrings = true;

		if (foundStrings)
			return strings;
		else
			return null;
		}

/*--------------------------------------------------------------------------------------------------------*/

	public String getNumDisplayLines()
		{
		return getAttribute(kAttribute_NumDisplayLines);
		}

	public String getNumDisplayChars()
		{
		return getAttribute(kAttribute_NumDisplayChars);
		}

	public String getMaxLengthString()
		{
		return getAttribute(kAttribute_MaxLength);
		}

	/**
	 * Returns the resolved attribute value; getInitialTextEditString instead returns the edit
	 * string's value, or null when there is none.
	 */
	public String getInitialText()
		{
		return getAttribute(kAttribute_InitialText);
		}

	public String getInitialTextEditString()
		{
		EditString id = getAttributeEditString(kAttribute_InitialText);

		if (id != null)
			return id.getValue();
		else
			return null;
		}

	public String getLabelWhenEmpty()
		{
		return getAttribute(kAttribute_LabelWhenEmpty);
		}

	public String getLabelWhenEmptyEditString()
		{
		EditString id = getAttributeEditString(kAttribute_LabelWhenEmpty);

		if (id != null)
			return id.getValue();
		else
			return null;
		}

	public String getTextWidth()
		{
		return getAttribute(kAttribute_TextWidth);
		}

	public String getTextWidthEditString()
		{
		EditString id = getAttributeEditString(kAttribute_TextWidth);

		if (id != null)
			return id.getValue();
		else
			return null;
		}

	public String getEnabledTextColor()
		{
		return getAttribute(kAttribute_EnabledTextColor);
		}

	public String getDisabledTextColor()
		{
		return getAttribute(kAttribute_DisabledTextColor);
		}


	/**
	 * Header plus the three symbol-string attribute sizes plus the base size. For example, after a
	 * save the header is 40, and the three attribute sizes and base size are added to it.
	 */
	public int getRDBSize()
		{
		return m_headerSize +
			getAttributeRDBSize(kAttribute_InitialText) +
			getAttributeRDBSize(kAttribute_LabelWhenEmpty) +
			getAttributeRDBSize(kAttribute_TextWidth) +
			super.getRDBSize();
		}

	public void outputToStream(PrintStream os, int indentLevel)
		{
		// Control types kControlType_TextField and kControlType_PasswordField share one item name.
		// The item name is written before the base class writes the rest.
		switch (getControlType())
			{
			case kControlType_TextField:
			case kControlType_PasswordField:
				outputItemName(os, indentLevel, "textField");
				break;
			case kControlType_TypeAheadTextField:
				outputItemName(os, indentLevel, "typeAheadTextField");
				break;
			// Covers kControlType_EditText and any other type not named above.
			default:
				outputItemName(os, indentLevel, "editText");
				break;
			}
		super.outputToStream(os, indentLevel);
		}

	}
