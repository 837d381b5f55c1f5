/*
 * Models a list-view control that owns an ordered Vector of ListViewItemResource entries and keeps
 * them in step with itself. Adding items, turning a flag on or setting the display-line count
 * raises the control's own header size. getRDBSize adds that header, the inherited control size
 * and every item's size. The same walk over m_list drives window propagation, string collection,
 * sizing and output, so items are handled in list order. create builds a default list with two
 * titled items, and cloneHelper rebuilds the item list so a copy gets its own Vector.
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

// ---------------------------------------------------------------------------------------
class ListViewResource extends ControlResource
{
	// ------------------------------------------------------------
	public static ListViewResource create()
	{
		// Each editTitle call with a non-null title grows that item to 8 bytes, and each addItem
		// grows this list's header to 8.
		ListViewResource	new_list_view		= new ListViewResource();
		
		ListViewItemResource item1 = new ListViewItemResource();
		item1.editTitle( "Item 1" );
		new_list_view.addItem( item1 );

		ListViewItemResource item2 = new ListViewItemResource();
		item2.editTitle( "Item 2" );
		new_list_view.addItem( item2 );
		return new_list_view;
	}
	
	// ------------------------------------------------------------
	public ListViewResource()
	{
		setControlType( kControlType_ListView );
		// Kept in this class's own field; getRDBSize adds it to super.getRDBSize().
		m_headerSize	= 4;
		m_list = new Vector();
	}
	
	// ------------------------------------------------------------
	protected Object cloneHelper( boolean inShallow )
	{
		ListViewResource new_list_view = (ListViewResource)super.cloneHelper( inShallow );
		// A fresh Vector gives the copy its own item list, so the items added below never land in
		// the original's list.
		new_list_view.setList( new Vector() );
		int num_items = m_list.size();
		for ( int loop = 0; loop < num_items; ++loop )
		{
			ListViewItemResource	this_item			= (ListViewItemResource)m_list.elementAt( loop );
			// A shallow copy shares the item objects, and because addItem calls setWindowResource,
			// those shared items are re-pointed at the copy's window; a deep copy clones each item
			// instead.
			ListViewItemResource	this_new_menu_item	= inShallow ? this_item : (ListViewItemResource)this_item.clone();
			new_list_view.addItem( this_new_menu_item );
		}
		
		return new_list_view;
	}
	
	// ------------------------------------------------------------
	public void setWindowResource( WindowResource inWindowResource )
	{
		// The superclass stores the window first; items then receive m_windowResource as stored,
		// not the argument itself.
		super.setWindowResource( inWindowResource );
		int num_items = m_list.size();
		for ( int loop = 0; loop < num_items; ++loop )
		{
			ListViewItemResource	this_item = (ListViewItemResource)m_list.elementAt( loop );
			this_item.setWindowResource( m_windowResource );
		}
	}
	
	// ------------------------------------------------------------
	public void setList( Vector inValue )
	{
		// Replaces the list without updating each item's window or the header size; cloneHelper
		// uses it to install an empty Vector before re-adding items.
		m_list = inValue;
	}

	// ------------------------------------------------------------
	public boolean setFlag( String inOption, boolean inIsOn )
	{
		// Turning a flag off never shrinks the header; only turning one on grows it to 8.
		if ( inIsOn && (m_headerSize < 8) )
			m_headerSize = 8;
		
		return super.setFlag( inOption, inIsOn );
	}
	
	// ------------------------------------------------------------
	public void addItem( ListViewItemResource inItem )
	{
		m_list.add( inItem );
		// The item gets the list's current window; an item added before the list has a window
		// holds null until setWindowResource runs on the list.
		inItem.setWindowResource( m_windowResource );

		if ( m_headerSize < 8 )
			m_headerSize = 8;
	}
	
	// ------------------------------------------------------------
	public void addItem( ListViewItemResource inItem, int inInsertAt )
	{
		// insertElementAt throws ArrayIndexOutOfBoundsException when inInsertAt is negative or
		// greater than the item count, before the window or size is touched.
		m_list.insertElementAt( inItem, inInsertAt );
		inItem.setWindowResource( m_windowResource );

		if ( m_headerSize < 8 )
			m_headerSize = 8;
	}
	
	// ------------------------------------------------------------
	public void deleteWidget( DangerResource inWidget )
	{
		// The window is told first, while the widget is still in the list; m_windowResource must
		// be set or this throws NullPointerException. Removing an object that is not in the list
		// leaves the list unchanged.
		m_windowResource.deletingWidget( inWidget );
		m_list.remove( inWidget );
	}
	
	// ------------------------------------------------------------
	public boolean setNumDisplayLines( String inValue, String inComment )
	{
		return setNumDisplayLines( new RsrcString( inValue ), inComment );
	}
	
	// ------------------------------------------------------------
	public boolean setNumDisplayLines( RsrcString inValue, String inComment )
	{
		// The display-line count needs 12 bytes; a larger size already set is kept.
		if ( m_headerSize < 12 )
			m_headerSize = 12;

		return setAttribute( kAttribute_NumDisplayLines, inValue, inComment );
	}
	
	// -----------------------------------------------------------------------------------
	public void addStringsSource( ResourceFile inResourceFile )
	{
		super.addStringsSource( inResourceFile );

		// Item sources are registered after the control's own, in list order.
		int num_elements = m_list.size();
		for ( int loop = 0; loop < num_elements; ++loop )
		{
			ListViewItemResource this_item = (ListViewItemResource)m_list.elementAt( loop );
			this_item.addStringsSource( inResourceFile );
		}
	}
	
	// -----------------------------------------------------------------------------------
	public Vector getEmbeddedStrings()
	{
		Vector	all_strings		= new Vector();
		boolean	found_strings	= false;
		
		// A null from the superclass or an item means no strings; the result is null only when
		// every source returned null, otherwise it is the concatenation, control strings first,
		// then items in order.
		Vector this_vector = super.getEmbeddedStrings();
		if ( this_vector != null )
		{
			all_strings.addAll( this_vector );
			found_strings = true;
		}

		int num_elements = m_list.size();
		for ( int loop = 0; loop < num_elements; ++loop )
		{
			ListViewItemResource this_item = (ListViewItemResource)m_list.elementAt( loop );
			this_vector = this_item.getEmbeddedStrings();
			if ( this_vector != null )
			{
				all_strings.addAll( this_vector );
				found_strings = true;
			}
		}

		if ( found_strings )
			return all_strings;
		
		return null;
	}
	
	// -----------------------------------------------------------------------------------
	public int getRDBSize()
	{
		// Example: a list with header 8 and two titled items of 8 bytes each gives 8 +
		// super.getRDBSize() + 16.
		int this_size = m_headerSize + super.getRDBSize();

		int num_elements = m_list.size();
		for ( int loop = 0; loop < num_elements; ++loop )
		{
			ListViewItemResource this_item = (ListViewItemResource)m_list.elementAt( loop );
			this_size += this_item.getRDBSize();
		}

		return this_size;
	}
	
	// ------------------------------------------------------------
	public int getNumItems()
	{
		return m_list.size();
	}
	
	// ------------------------------------------------------------
	public ListViewItemResource getItem( int inItemIndex )
	{
		// elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to getNumItems()
		// - 1.
		return (ListViewItemResource)m_list.elementAt( inItemIndex );
	}
	
	// ------------------------------------------------------------
	public String getNumDisplayLines()
	{
		return getAttribute( kAttribute_NumDisplayLines );
	}
	
	// -----------------------------------------------------------------------------------
	public void outputToStream( PrintStream inOutputFile, int inIndentLevel )
	{
		outputItemName( inOutputFile, inIndentLevel, "listView" );

		super.outputToStream( inOutputFile, inIndentLevel );

		int num_items = m_list.size();
		for ( int loop = 0; loop < num_items; ++loop )
		{
			ListViewItemResource this_item = (ListViewItemResource)m_list.elementAt( loop );
			// A newline is written before an item only when that item has no lead-in text.
			if ( !this_item.hasLeadInText() )
				outputNewline( inOutputFile );
			// Items are nested one indent level deeper than the listView tag, and endListView
			// closes them at the list's own level.
			this_item.outputToStream( inOutputFile, inIndentLevel + 1 );
		}
		
		outputEndTag( inOutputFile, inIndentLevel, "endListView" );
	}

	// ------------------------------------------------------------
	private int		m_headerSize;
	private Vector	m_list;

	public static final String	kFlag_HasScrollBar	= "hasScrollBar";
	public static final String	kFlag_AutoResize	= "autoResize";

	private static final String	kAttribute_NumDisplayLines	= "numDisplayLines";
}
