/*
 * Models a ring-tone picker control whose only addition to the base control is an optional "none"
 * string, and it tracks how many header bytes that control needs. The header size starts at 4. It
 * rises to at least 8 when a flag is set and to 12 when the none string is set or edited, and it
 * never shrinks. getRDBSize adds it to the base size. The none string also goes to string-source
 * collection and embedded-string export, next to the base control's strings.
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

class RingTonePickerResource extends ControlResource
{
	/**
	 * Extra header bytes added in getRDBSize; every assignment here either sets the starting 4 or
	 * raises the value, so clearing the none string later does not reduce it.
	 */
	private int m_headerSize;

	private final static String kAttribute_NoneString              = "noneString";
		
	public RingTonePickerResource()
	{
		super();
		setControlType(kControlType_RingTonePicker);
		
		m_headerSize = 4; // NoneString is optional
	}
	
	public void setFlag(String flag, String formula)
	{
		// The guard keeps 12, set earlier by the none string, from being cut back to 8 when a flag
		// is set afterwards.
		if (m_headerSize < 8)
			m_headerSize = 8; // indicate usage of flags
		super.setFlag(flag, formula);
	}

	public void setNoneString(SymbolString str, String formula)
	{
		setSymStringAttribute(kAttribute_NoneString, str, formula);
		
		if (m_headerSize < 12)
			m_headerSize = 12; // indicate usage of noneString
	}
	
	public boolean editNoneString(String str)
	{
		// The header grows before the attribute is stored, so it grows even when
		// setSymStringAttribute reports no change.
		if (m_headerSize < 12)
			m_headerSize = 12; // indicate usage of noneString
			
		return setSymStringAttribute(kAttribute_NoneString, str);
	}
	
	public void addStringsSource(ResourceFile resourceFile)
	{
		addStringsSource(getSymStringAttribute(kAttribute_NoneString), resourceFile, m_windowResource, "RingTonePicker NoneString");
		
		super.addStringsSource(resourceFile);
	}
	
	public Vector getEmbeddedStrings()
	{
		Vector strings     = new Vector();
		boolean stringsAdded = false;
		
		String additionalInfo = getIDDesc();
		// With no ID description, the label falls back to the position, e.g. " (Position:
		// <x>:<xControl>; <y>:<yControl>)"; null controls become "" so the label never reads
		// "null".
		if (additionalInfo.length() == 0)
		{			
			String x = getXControl();
			String y = getYControl();
			if (x == null)
				x = "";
			if (y == null)
				y = "";
			additionalInfo = " (Position: " + getXPositionString() + ":" + x +
																	"; " + getYPositionString() + ":" + y + ")";
		}
		
		Vector v = super.getEmbeddedStrings();
		
		if (v != null)
		{
			strings.addAll(v);
			stringsAdded = true;
		}
			
		if (getEmbeddedStrings(strings, getSymStringAttribute(kAttribute_NoneString), m_windowResource, "RingTonePicker NoneString" + additionalInfo))
			stringsAdded = true;		

		// Returns null instead of an empty vector when neither the base control nor the none
		// string added anything.
		if (stringsAdded)
			return strings;
		else
			return null;
	}
	
	public String getNoneString()
	{
		return getAttribute(kAttribute_NoneString);
	}
	
	public int getRDBSize()
	{
		return m_headerSize + super.getRDBSize();
	}
	
	public void outputToStream(PrintStream stream, int tabCount)
	{
		outputItemName(stream, tabCount, "ringTonePicker");
		
		super.outputToStream(stream, tabCount);
	}
}
