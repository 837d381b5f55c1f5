/*
 * Holds one list-view entry as named attributes (title, event, event data, event what, event
 * listener, icon), stored through the inherited attribute helpers, and tracks how many bytes its
 * binary record needs. Some setters raise m_headerSize to the minimum that covers their field, and
 * getRDBSize reports that value so the parent list view can add up its items' sizes. The item
 * keeps a reference to its owning window, which the list view sets when the item is added. It
 * passes that window with the title to the string-collection helpers. outputToStream writes the
 * item as a listItem entry followed by its options.
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

// ---------------------------------------------------------------------------------------
class ListViewItemResource extends DangerResource implements Cloneable
{
	public ListViewItemResource()
	{
	}
	
	// -----------------------------------------------------------------------------------
	public void setWindowResource( WindowResource inWindowResource )
	{
		// Set by ListViewResource when the item is added or when the list's window changes;
		// getEmbeddedStrings and addStringsSource read it, so it is null until then.
		m_windowResource = inWindowResource;
	}

	// -----------------------------------------------------------------------------------
	public void setTitle( SymbolString inValue, String inComment )
	{
		// The header only grows: a title needs at least 8 bytes, and a larger size already set by
		// an event field is kept, e.g. 16 after setEventData stays 16.
		if ( m_headerSize < 8 )
			m_headerSize = 8;
		
		setSymStringAttribute( kAttribute_Title, inValue, inComment );
	}
	
	// -----------------------------------------------------------------------------------
	public boolean editTitle( String inValue )
	{
		// A null value does not grow the size, and an earlier growth is never undone here.
		if ( (inValue != null) && (m_headerSize < 8) )
			m_headerSize = 8;

		return setSymStringAttribute( kAttribute_Title, inValue );
	}
	
	// -----------------------------------------------------------------------------------
	public boolean setEvent( String inValue, String inComment )
	{
		return setEvent( new RsrcString( inValue ), inComment );
	}
	
	// -----------------------------------------------------------------------------------
	public boolean setEvent( RsrcString inValue, String inComment )
	{
		// The size is raised before setAttribute runs, so the header grows to 12 even when
		// setAttribute returns false.
		if ( m_headerSize < 12 )
			m_headerSize = 12;
		
		return setAttribute( kAttribute_Event, inValue, inComment );
	}
	
	// -----------------------------------------------------------------------------------
	public boolean setEventData( String inValue, String inComment )
	{
		return setEventData( new RsrcString( inValue ), inComment );
	}
	
	// -----------------------------------------------------------------------------------
	public boolean setEventData( RsrcString inValue, String inComment )
	{
		// Event data and event what share the 16-byte tier, so setting either one grows the header
		// to 16.
		if ( m_headerSize < 16 )
			m_headerSize = 16;
		
		return setAttribute( kAttribute_EventData, inValue, inComment );
	}

	// ------------------------------------------------------------
	public boolean setEventWhat( String inValue, String inComment )
	{
		return setEventWhat( new RsrcString( inValue ), inComment );
	}
	
	// ------------------------------------------------------------
	public boolean setEventWhat( RsrcString inValue, String inComment )
	{
		if ( m_headerSize < 16 )
			m_headerSize = 16;

		return setAttribute( kAttribute_EventWhat, inValue, inComment );
	}
	
	// -----------------------------------------------------------------------------------
	public boolean setEventListener( String inValue, String inComment )
	{
		return setEventListener( new RsrcString( inValue ), inComment );
	}
	
	// -----------------------------------------------------------------------------------
	public boolean setEventListener( RsrcString inValue, String inComment )
	{
		// Unlike the event setters, the listener and the icon setters leave m_headerSize
		// unchanged, so they add nothing to getRDBSize.
		return setAttribute( kAttribute_EventListener, inValue, inComment );
	}
	
	// -----------------------------------------------------------------------------------
	public boolean setIcon( RsrcString inValue, String inComment )
	{
		return setAttribute( kAttribute_Icon, inValue, inComment );
	}
	
	// -----------------------------------------------------------------------------------
	public boolean setIcon( String inValue, String inComment )
	{
		return setIcon( new RsrcString( inValue ), inComment );
	}
	
	// -----------------------------------------------------------------------------------
	public void addStringsSource( ResourceFile inResourceFile )
	{
		// Registers the title under the label List View Item, together with the owning window.
		addStringsSource( getTitle(), inResourceFile, m_windowResource, "List View Item" );
	}
	
	// -----------------------------------------------------------------------------------
	public Vector getEmbeddedStrings()
	{
		Vector this_list = new Vector();
		String event_name = getAttribute( kAttribute_Event );
		// Appends the event name to the label only when one is set, e.g. an event named tap gives
		// List View Item (Event: tap); a null or empty event gives the plain label.
		String event_suffix = ( event_name != null ) && (event_name.length() > 0) ? (" (Event: " + event_name + ")") : "";

		// The base helper fills this_list and reports whether it found anything; returning null
		// rather than an empty vector is what ListViewResource checks to skip items with no
		// strings.
		if ( getEmbeddedStrings( this_list, getTitle(), m_windowResource, "List View Item" + event_suffix ) )
			return this_list;

		return null;
	}
	
	// -----------------------------------------------------------------------------------
	public String toString()
	{
		// Shows the item by its raw title text rather than by the SymbolString form.
		return getTitleString();
	}

	// -----------------------------------------------------------------------------------
	public int getRDBSize()
	{
		// Only the header is counted: 4 for a bare item, 8 with a title, 12 with an event, 16 with
		// event data or event what; attribute contents add nothing here.
		return m_headerSize;
	}
	
	// ------------------------------------------------------------
	public SymbolString getTitle()
	{
		return getSymStringAttribute( kAttribute_Title );
	}
	
	// ------------------------------------------------------------
	public String getTitleString()
	{
		return getAttribute( kAttribute_Title );
	}
	
	// ------------------------------------------------------------
	public String getEvent()
	{
		return getAttribute( kAttribute_Event );
	}
	
	// ------------------------------------------------------------
	public String getEventData()
	{
		return getAttribute( kAttribute_EventData );
	}
	
	// ------------------------------------------------------------
	public String getEventWhat()
	{
		return getAttribute( kAttribute_EventWhat );
	}
	
	// ------------------------------------------------------------
	public String getEventListener()
	{
		return getAttribute( kAttribute_EventListener );
	}
	
	// ------------------------------------------------------------
	public String getIcon()
	{
		return getAttribute( kAttribute_Icon );
	}
	
	// -----------------------------------------------------------------------------------
	public void outputToStream( PrintStream inOutputFile, int inIndentLevel )
	{
		// Writes the listItem tag at the given indent, then its options; unlike the list view, no
		// end tag follows.
		outputItemName( inOutputFile, inIndentLevel, "listItem" );
		outputOptions( inOutputFile );
	}
	
	// ------------------------------------------------------------
	private WindowResource	m_windowResource;
	/**
	 * Starts at 4, the size of an item with no optional fields; setters only ever raise it.
	 */
	private int				m_headerSize = 4;
	private SymbolString	m_title;
	private String			m_event;
	
	// ------------------------------------------------------------
	private static final String		kAttribute_Title			= "title";
	private static final String		kAttribute_Event			= "event";
	private static final String		kAttribute_EventData		= "eventData";
	private static final String		kAttribute_EventWhat		= "eventWhat";
	private static final String		kAttribute_EventListener	= "eventListener";
	private static final String		kAttribute_Icon				= "icon";
}
