/*
 * Holds an alert button's properties as named attributes, stored through setAttribute and read
 * back through getAttribute. Each title, event, icon and event-data setter raises m_headerSize to
 * a fixed minimum and never lowers it. getRDBSize adds the title attribute's size to that header.
 * outputToStream writes the button with all its attributes, but only when it has a title.
 */
package tools.dre;

import java.io.PrintStream;

class AlertButtonResource extends FrameButtonResource implements Cloneable
{
	public AlertButtonResource()
	{
	}
	
	/**
	 * Returned as the source resource and passed as owner when the title is registered for strings
	 * output.
	 */
	public void setAlertResource(AlertResource alertResource)
	{
		m_alertResource = alertResource;
	}
	
	@Override
	public DangerResource getSourceResource()
	{
		return(m_alertResource);
	}
	
	/**
	 * These position overloads store an attribute only and leave m_headerSize unchanged.
	 */
	public void setPosition(String position, String from)
	{
		setPosition(new RsrcString(position), from);
	}
	
	public void setPosition(RsrcString position, String from)
	{
		setAttribute("position", position, from);
	}

	@Override
	public boolean setEvent(String event, String from)
	{
		return setEvent(new RsrcString(event), from);
	}
	
	@Override
	public boolean setEvent(RsrcString event, String from)
	{
		// The header only grows. For example, starting at 8, setTitle(String) gives 12 and
		// setEvent gives 20, and a later setTitle(SymbolString) leaves it at 20 because 16 < 20.
		if(m_headerSize < 20) m_headerSize = 20;
		return(setAttribute("event", event, from));
	}

	@Override
	public boolean setEventData(String eventData, String from)
	{
		return setEventData(new RsrcString(eventData), from);
	}
	
	@Override
	public boolean setEventData(RsrcString eventData, String from)
	{
		if(m_headerSize < 28) m_headerSize = 28;
		return setAttribute("eventData", eventData, from);
	}

	@Override
	public boolean setEventWhat(String eventWhat, String from)
	{
		return setEventWhat(new RsrcString(eventWhat), from);
	}
	
	@Override
	public boolean setEventWhat(RsrcString eventWhat, String from)
	{
		if(m_headerSize < 32) m_headerSize = 32;
		return setAttribute("eventWhat", eventWhat, from);
	}
	
	@Override
	public boolean setEventListener(String eventListener, String from)
	{
		return setEventListener(new RsrcString(eventListener), from);
	}
	
	@Override
	public boolean setEventListener(RsrcString eventListener, String from)
	{
		// Unlike the other event setters, this one leaves m_headerSize unchanged.
		return setAttribute("eventListener", eventListener, from);
	}
	
	@Override
	public boolean setTitle(SymbolString title, String from)
	{
		if(m_headerSize < 16) m_headerSize = 16;
		return super.setTitle(title, from);
	}
	
	@Override
	public boolean setTitle(String title, String from)
	{
		if(m_headerSize < 12) m_headerSize = 12;
		return super.setTitle(title, from);
	}

	@Override
	public void setIcon(String icon, String from)
	{
		setIcon(new RsrcString(icon), from);
	}
	
	@Override
	public void setIcon(RsrcString icon, String from)
	{
		if(m_headerSize < 24) m_headerSize = 24;
		super.setIcon(icon, from);
	}

	@Override
	public void addStringsSource(ResourceFile sf)
	{
		SymbolString title = getSymStringAttribute("title");
		addStringsSource(title, sf, m_alertResource, "Alert Button Title");
	}
	
	@Override
	public String getEvent()
	{
		return(getAttribute("event"));
	}
	
	@Override
	public String getEventData()
	{
		return getAttribute("eventData");
	}
	
	@Override
	public String getEventWhat()
	{
		return getAttribute("eventWhat");
	}
	
	@Override
	public String getEventListener()
	{
		return getAttribute("eventListener");
	}
	
	@Override
	public int getRDBSize()
	{
		// Apart from the header, only the title attribute adds to the size.
		int size = m_headerSize;
		
		size += getAttributeRDBSize("title");
		
		return(size);
	}
	
	@Override
	public void outputToStream(PrintStream stream)
	{
		// The shortcut is updated before the title check, so it runs even for buttons that are
		// then skipped.
		updateShortcut();
		
		// Buttons without a title are not written out.
		String title = getTitleString();
		if((title == null) || (title.length() == 0))
			return;
		
		outputItemName(stream, 1, "button");
		// Attributes are written in list order, each through its own output method.
		int attributeCount = m_attributeList.size();
		for(int index = 0; index < attributeCount; index++)
		{
			RsrcOption a = (RsrcOption)m_attributeList.elementAt(index);
			a.output(stream, this);
		}
	}
	
	private AlertResource m_alertResource;
	/**
	 * Smallest header size, used when no sized setter has run.
	 */
	private int m_headerSize = 8;
	
	/**
	 * The default-button state is stored as this flag rather than as a separate field.
	 */
	public static final String kFlag_DefaultButton = "defaultButton";
	public static final String kFlag_DontHideOnButtonEvent = "dontHideOnButtonEvent";
	public static final String kFlag_IconAlignLeft = "iconAlignLeft";

	@Override
	public boolean isDefaultButton()
	{
		return getFlagIsSet(kFlag_DefaultButton);
	}
	
	@Override
	public boolean setDefaultButton(boolean value)
	{
		return setFlag(kFlag_DefaultButton, value);
	}
}
