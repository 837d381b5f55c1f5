/*
 * Stores a round-rect container's frame colour, fill colour, arc size and pen size as attributes
 * and reports a binary size that grows with the optional fields used. The header starts at 8 bytes
 * and becomes 12 once frame colour is set, 16 once fill colour is set, and 20 once arc or pen size
 * is set. Each setter only raises it, so setting a later field alone still counts the earlier
 * ones: only pen size set gives 20. Output writes the item name, the base attributes, the nested
 * controls one tab deeper and an end tag.
 */
package tools.dre;

import java.io.PrintStream;

class RoundRectContainerResource extends ContainerResource
{		
	private int m_roundRectHeaderSize;
	
	private final static String kAttribute_FrameColor   = "frameColor";
	private final static String kAttribute_FillColor    = "fillColor";
	private final static String kAttribute_FrameArcSize = "frameArcSize";
	private final static String kAttribute_FramePenSize = "framePenSize";

	/**
	 * The factory also sets fill-to-right and fill-to-bottom to "0"; the plain constructor leaves
	 * them unset.
	 */
	public static RoundRectContainerResource create()
	{
		RoundRectContainerResource rrcResource = new RoundRectContainerResource();
		rrcResource.setFillToRight("0", null);
		rrcResource.setFillToBottom("0", null);
		
		return rrcResource;
	}
		
	public RoundRectContainerResource()
	{
		super();
		setControlType(kControlType_RoundRectContainer);
	
		m_roundRectHeaderSize = 8;
	}

	public boolean setFrameColor(String color, String formula)
	{
		return setFrameColor(new RsrcString(color), formula);
	}
	
	
	public boolean setFrameColor(RsrcString color, String formula)
	{
		// The header is raised before setAttribute, so it grows even when the value is unchanged.
		if (m_roundRectHeaderSize < 12)
			m_roundRectHeaderSize = 12;  // 4 bytes for frame color
		return setAttribute(kAttribute_FrameColor, color, formula);
	}
	
	public boolean setFillColor(String color, String formula)
	{
		return setFillColor(new RsrcString(color), formula);
	}
	
	public boolean setFillColor(RsrcString color, String formula)
	{
		if (m_roundRectHeaderSize < 16)
			m_roundRectHeaderSize = 16; // 4 bytes for fill color
		return setAttribute(kAttribute_FillColor, color, formula);
	}

	public boolean setFrameArcSize(String arcSize, String formula)
	{
		return setFrameArcSize(new RsrcString(arcSize), formula);
	}
	
	public boolean setFrameArcSize(RsrcString arcSize, String formula)
	{
		// Arc size and pen size share one 4-byte slot, so either setter raises the header to the
		// same 20.
		if (m_roundRectHeaderSize < 20)
			m_roundRectHeaderSize = 20;  // 4 bytes for frame arc size (and pen size)
		return setAttribute(kAttribute_FrameArcSize, arcSize, formula);
	}
	
	public boolean setFramePenSize(String penSize, String formula)
	{
		return setFramePenSize(new RsrcString(penSize), formula);
	}
	public boolean setFramePenSize(RsrcString penSize, String formula)
	{
		if (m_roundRectHeaderSize < 20)
			m_roundRectHeaderSize = 20; // 4 bytes for frame arc size (and pen size)
		return setAttribute(kAttribute_FramePenSize, penSize, formula);
	}
	
	public String getFrameColor()
	{
		return getAttribute(kAttribute_FrameColor);
	}
	
	public String getFillColor()
	{
		return getAttribute(kAttribute_FillColor);
	}
	
	/**
	 * Unset or empty gives the default 5; non-numeric text makes the Integer constructor throw
	 * NumberFormatException.
	 */
	public int getArcSize()
	{
		String arcSize = getArcSizeString();
		if (arcSize != null && arcSize.length() > 0)
			return new Integer(arcSize).intValue();
		else
			return 5;
	}
	
	public String getArcSizeString()
	{
		return getAttribute(kAttribute_FrameArcSize);
	}
	
	/**
	 * Same parsing as getArcSize, with a default of 1 when unset or empty.
	 */
	public int getPenSize()
	{
		String penSize = getPenSizeString();
		if (penSize != null && penSize.length() > 0)
			return new Integer(penSize).intValue();
		else
			return 1;
	}
	
	public String getPenSizeString()
	{
		return getAttribute(kAttribute_FramePenSize);
	}
	
	public int getRDBSize()
	{
		// Total = header bytes + base container size + bytes of the nested controls.
		return m_roundRectHeaderSize + super.getRDBSize() + getControlsBytes();
	}
	
	public void outputToStream(PrintStream stream, int tabCount, boolean escapeChars)
	{
		outputItemName(stream, tabCount, "roundRectContainer");
		
		super.outputToStream(stream, tabCount, escapeChars);
		
		outputControls(stream, tabCount + 1);
		
		outputEndTag(stream, tabCount, "endRoundRectContainer");
	}
}
