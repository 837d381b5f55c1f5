/*
 * Holds the attributes of a static text box control: text, justification and line-spacing flags,
 * text, outline and shadow colours, line spacing and max font size. Each setter raises
 * m_headerSize to the threshold of the furthest field it touches and never lowers it, so the
 * header depends on the furthest field set, not on how many are set, and getRDBSize adds it to the
 * text and superclass sizes. It also supplies descriptions and embedded-string lists for
 * localization, stream output and a short display string.
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

class StaticTextBoxResource extends ControlResource implements Cloneable
{
	// StaticTextBoxResource
	
	@Override
	protected Object cloneHelper (boolean separate)
	{
		// After the superclass clone, the text is replaced with the copy from cloneSeparate so the
		// clone holds its own SymbolString object; null text is left as cloned.
		StaticTextBoxResource cloned = (StaticTextBoxResource) super.cloneHelper(separate);
		SymbolString strCopy = getText();
		if (strCopy != null)
			cloned.setText(strCopy.cloneSeparate(), null);
		return cloned;
	}
	
	public StaticTextBoxResource()
	{
		super();
		setControlType(kControlType_StaticTextBox);
		// Base header size that setters only raise: a new resource is 4, editText makes it 8, a
		// flag 12, a text colour 16, outline, shadow or line spacing 20, max font size 24; calling
		// setMaxFontSize first gives 24 and a later editText leaves it at 24.
		m_headerSize = 4;
	}

	public void setText(SymbolString str, String key)
	{
		setSymStringAttribute(kAttribute_Text, str, key);
		if (m_headerSize < 8)
			m_headerSize = 8;
	}

	public boolean editText(String str)
	{
		if (m_headerSize < 8)
			m_headerSize = 8;
		return setSymStringAttribute(kAttribute_Text, str);
	}

	@Override
	public void setFlag(String flagString, String key)
	{
		// Both setFlag overloads raise the header to at least 12 before delegating.
		if (m_headerSize < 12)
			m_headerSize = 12;
		super.setFlag(flagString, key);
	}

	@Override
	public boolean setFlag(String flagString, boolean flagValue)
	{
		if (m_headerSize < 12)
			m_headerSize = 12;
		return super.setFlag(flagString, flagValue);
	}

	public boolean setTextColor(String textColor, String key)
	{
		// The String overloads wrap the value in an RsrcString and inherit the header rule of the
		// RsrcString overload.
		return setTextColor(new RsrcString(textColor), key);
	}

	public boolean setTextColor(RsrcString textColor, String key)
	{
		if (m_headerSize < 16)
			m_headerSize = 16;
		return setAttribute(kAttribute_TextColor, textColor, key);
	}

	public boolean setTextOutlineColor(String textOutlineColor, String key)
	{
		return setTextOutlineColor(new RsrcString(textOutlineColor), key);
	}

	public boolean setTextOutlineColor(RsrcString textOutlineColor, String key)
	{
		if (m_headerSize < 20)
			m_headerSize = 20;
		return setAttribute(kAttribute_TextOutlineColor, textOutlineColor, key);
	}

	public boolean setTextShadowColor(String textShadowColor, String key)
	{
		return setTextShadowColor(new RsrcString(textShadowColor), key);
	}

	public boolean setTextShadowColor(RsrcString textShadowColor, String key)
	{
		// Outline colour, shadow colour and line spacing share the 20 threshold.
		if (m_headerSize < 20)
			m_headerSize = 20;
		return setAttribute(kAttribute_TextShadowColor, textShadowColor, key);
	}
	
	public boolean setLineSpacing(String lineSpacing, String key)
	{
		return setLineSpacing(new RsrcString(lineSpacing), key);
	}

	public boolean setLineSpacing(RsrcString lineSpacing, String key)
	{
		if (m_headerSize < 20)
			m_headerSize = 20;
		return setAttribute(kAttribute_LineSpacing, lineSpacing, key);
	}

	public boolean setMaxFontSize(String maxFontSize, String key)
	{
		return setMaxFontSize(new RsrcString(maxFontSize), key);
	}

	public boolean setMaxFontSize(RsrcString maxFontSize, String key)
	{
		if (m_headerSize < 24)
			m_headerSize = 24;
		return setAttribute(kAttribute_MaxFontSize, maxFontSize, key);
	}

	@Override
	public boolean isFocusable()
	{
		return false;
	}

	public String getDescText()
	{
		String desc = getControlTypeString() + " Text";
		ContainerResource rsrc = getParentContainer();
		// A control inside a grid row is described by row number, giving a suffix such as "
		// (LabeledGrid Row 3)".
		if (rsrc instanceof LabeledGridRow)
		{
			LabeledGridRow gridRow = (LabeledGridRow) rsrc;
			return desc + " (LabeledGrid Row " + gridRow.getRowNumber() + ")";
		}
		else
		{
			// no ID available: describe the control by its position instead
			String idDesc = getIDDesc();
			// Null x or y control values print as empty text, so such a box ends in " (Position:
			// <x>:; <y>:)".
			if (idDesc.length() == 0)
			{
				String xControl = getXControl();
				String yControl = getYControl();
				xControl = (xControl != null) ? xControl : "";
				yControl = (yControl != null) ? yControl : "";
				idDesc = " (Position: " + getXPositionString() + ":" + xControl + "; " + getYPositionString() + ":" + yControl + ")";
			}
			return desc + idDesc;
		}
	}

	@Override
	public void addStringsSource(ResourceFile stringsSource)
	{
		String desc = getControlTypeString() + " Text";
		// The text's strings source is added before the superclass adds its own.
		addStringsSource(getSymStringAttribute(kAttribute_Text), stringsSource, m_windowResource, desc);
		super.addStringsSource(stringsSource);
	}

	@Override
	public Vector getEmbeddedStrings()
	{
		Vector strings = new Vector();
		boolean anyFound = false;

		// anyFound turns true if the text yields strings or the superclass returns any non-null
		// vector, even an empty one; null comes back only when neither happened.
		if (getEmbeddedStrings(strings, getSymStringAttribute(kAttribute_Text), m_windowResource, getDescText()))
			anyFound = true;

		Vector superStrings = super.getEmbeddedStrings();
		if (superStrings != null)
		{
			strings.addAll(superStrings);
			anyFound = true;
		}

		if (anyFound)
			return strings;
		else
			return null;
	}

	public SymbolString getText()
	{
		return getSymStringAttribute(kAttribute_Text);
	}

	public String getTextEditString()
	{
		// Null when the text attribute has no edit string.
		EditString text = getAttributeEditString(kAttribute_Text);
		if (text != null)
			return text.getValue();
		else
			return null;
	}

	public String getTextString()
	{
		return getAttribute(kAttribute_Text);
	}

	public String getTextColor()
	{
		return getAttribute(kAttribute_TextColor);
	}

	public String getTextOutlineColor()
	{
		return getAttribute(kAttribute_TextOutlineColor);
	}

	public String getTextShadowColor()
	{
		return getAttribute(kAttribute_TextShadowColor);
	}

	public String getLineSpacing()
	{
		return getAttribute(kAttribute_LineSpacing);
	}

	public String getMaxFontSize()
	{
		return getAttribute(kAttribute_MaxFontSize);
	}

	@Override
	public int getRDBSize()
	{
		// The size is the header plus the text attribute's size plus the superclass size.
		return m_headerSize + getAttributeRDBSize(kAttribute_Text) + super.getRDBSize();
	}
	
	@Override
	public void outputToStream (PrintStream stream, int indentLevel)
	{
		outputItemName(stream, indentLevel, "staticTextBox");
		super.outputToStream(stream, indentLevel);
	}

	@Override
	public String toString()
	{
		String text = getTextEditString();
		if (text != null && text.length() > 0)
			return "\"" + cropToString(text, 28) + "\"";
		return super.toString();
	}

	protected int m_headerSize;

	/**
	 * Flag names read and written by StaticTextBoxEditor.
	 */
	public static final String kFlag_JustifyLeft = "justifyLeft";
	public static final String kFlag_JustifyRight = "justifyRight";
	public static final String kFlag_JustifyCenter = "justifyCenter";
	public static final String kFlag_DefaultAppTitleLineSpacing = "defaultAppTitleLineSpacing";

	private static final String kAttribute_Text = "text";
	private static final String kAttribute_TextColor = "textColor";
	private static final String kAttribute_TextOutlineColor = "textOutlineColor";
	private static final String kAttribute_TextShadowColor = "textShadowColor";
	private static final String kAttribute_LineSpacing = "lineSpacing";
	private static final String kAttribute_MaxFontSize = "maxFontSize";

	/**
	 * A default box starts with placeholder text, which raises the header to 8, and fill-to-right
	 * set to "0".
	 */
	public static StaticTextBoxResource create()
	{
		StaticTextBoxResource newRsrc = new StaticTextBoxResource();
		newRsrc.editText("Static Text Box");
		newRsrc.setFillToRight("0", null);
		return newRsrc;
	}
}
