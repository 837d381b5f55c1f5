/*
 * MenuItemResource holds one menu entry's attributes (title, shortcut label, tool tip, event,
 * event data, event what, event method, icon and submenu) and tracks a header size that each
 * setter with a comment raises to its field's level, never lowering it. getRDBSize adds that
 * header size to the title's own size. The owning menu, set through setMenuResource, is used to
 * refuse a submenu that names that menu and is passed along when strings are registered or
 * collected. Besides the setters and getters, the item writes event-handling case blocks, writes
 * itself to a text stream in a form chosen by its kind flags, and serves as its own Transferable
 * with a single flavor.
 */
package tools.dre;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

// ---------------------------------------------------------------------------------------
class MenuItemResource extends DangerResource implements Cloneable, Transferable
{
	// -----------------------------------------------------------------------------------
	public MenuItemResource()
	{
	}
	
	// -----------------------------------------------------------------------------------
	public void setMenuResource( MenuResource inMenuResource )
	{
		// The owning menu may stay null. setSubMenu then skips its self-reference check, and the
		// string methods pass the null on.
		m_menuResource = inMenuResource;
	}

	// -----------------------------------------------------------------------------------
	public void setTitle( SymbolString inValue, String inComment )
	{
		// Header sizes by field: title 12, event 16, subMenu 20, icon 24, eventData 32, eventWhat
		// 36, shortcut 40, tool tip 44, eventMethod 48. Only the highest one reached counts, and
		// it never shrinks.
		if ( m_headerSize < 12 )
			m_headerSize = 12;
		
		// The size is raised before the store and stays raised whatever the store does.
		setSymStringAttribute( kAttribute_Title, inValue, inComment );
	}
	
	// -----------------------------------------------------------------------------------
	public void setShortcutLabel( SymbolString inValue, String inComment )
	{
		// Shortcut label sits at 40, so setting it after a title lifts the size from 12 to 40.
		if ( m_headerSize < 40 )
			m_headerSize = 40;
		
		setSymStringAttribute( kAttribute_ShortcutLabel, inValue, inComment );
	}
	
	// -----------------------------------------------------------------------------------
	public void setToolTip( SymbolString inValue, String inComment )
	{
		// Tool tip at 44 is above the shortcut label, so calling both in either order ends at 44.
		if ( m_headerSize < 44 )
			m_headerSize = 44;
		
		setSymStringAttribute( kAttribute_ToolTip, inValue, inComment );
	}
	
	// -----------------------------------------------------------------------------------
	public boolean editTitle( String inValue )
	{
		// The edit methods never raise the header size, unlike their set counterparts.
		return setSymStringAttribute( kAttribute_Title, inValue );
	}
	
	// -----------------------------------------------------------------------------------
	public boolean editShortcutLabel( String inValue )
	{
		return setSymStringAttribute( kAttribute_ShortcutLabel, inValue );
	}
	
	// -----------------------------------------------------------------------------------
	public boolean editToolTip( String inValue )
	{
		return setSymStringAttribute( kAttribute_ToolTip, inValue );
	}

	// -----------------------------------------------------------------------------------
	public boolean setEvent( String inValue, String inComment )
	{
		// The String overload wraps the value in an RsrcString and delegates, so the header rule
		// lives in one overload only.
		return setEvent( new RsrcString( inValue ), inComment );
	}
	
	// -----------------------------------------------------------------------------------
	public boolean setEvent( RsrcString inValue, String inComment )
	{
		if ( m_headerSize < 16 )
			m_headerSize = 16;
		
		// The result of setAttribute is returned as is. The header size has already risen even
		// when it reports false.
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
		// Event data jumps straight to 32, past the levels for submenu and icon.
		if ( m_headerSize < 32 )
			m_headerSize = 32;
		
		return setAttribute( kAttribute_EventData, inValue, inComment );
	}

	// ------------------------------------------------------------
	public boolean editEventMethod( String inValue )
	{
		return setSymStringAttribute( kAttribute_EventMethod, inValue );
	}

	// ------------------------------------------------------------
	public boolean setEventMethod( String inValue, String inComment )
	{
		// The event method is wrapped in a SymbolString, not an RsrcString, and is stored through
		// the symbol-string path.
		return setEventMethod( new SymbolString( inValue ), inComment );
	}

	// ------------------------------------------------------------
	public boolean setEventMethod( SymbolString inValue, String inComment )
	{
		// 48 is the highest level, so after this call no other setter changes the header size.
		if ( m_headerSize < 48 )
			m_headerSize = 48;

		return setSymStringAttribute( kAttribute_EventMethod, inValue, inComment );
	}

	// ------------------------------------------------------------
	public boolean setEventWhat( String inValue, String inComment )
	{
		return setEventWhat( new RsrcString( inValue ), inComment );
	}
	
	// ------------------------------------------------------------
	public boolean setEventWhat( RsrcString inValue, String inComment )
	{
		if ( m_headerSize < 36 )
			m_headerSize = 36;

		return setAttribute( kAttribute_EventWhat, inValue, inComment );
	}
	
	// -----------------------------------------------------------------------------------
	public boolean setSubMenu( String inValue, String inComment )
	{
		return setSubMenu( new RsrcString( inValue ), inComment );
	}
	
	// -----------------------------------------------------------------------------------
	public boolean setSubMenu( RsrcString inValue, String inComment )
	{
		// The size rises before the self-reference check, so a refused submenu still leaves the
		// header at 20 or more.
		if ( m_headerSize < 20 )
			m_headerSize = 20;
		
		// With no owning menu there is no check, and any submenu value is stored.
		if ( m_menuResource != null )
		{
			String	this_menu_id	= m_menuResource.getKey();
			String	this_value		= inValue.getString();
			// A menu whose key matches the value under stringsAreEquivalent cannot be its own
			// submenu. For key "MAIN" and value "MAIN" the method returns false and stores
			// nothing.
			if ( (this_menu_id != null) && stringsAreEquivalent( this_menu_id, this_value ) )
			{
				return false;
			}
		}
		
		return setAttribute( kAttribute_SubMenu, inValue, inComment );
	}
	
	// -----------------------------------------------------------------------------------
	public boolean setIcon( String inValue, String inComment )
	{
		return setIcon( new RsrcString( inValue ), inComment );
	}
	
	// -----------------------------------------------------------------------------------
	public boolean setIcon( RsrcString inValue, String inComment )
	{
		if ( m_headerSize < 24 )
			m_headerSize = 24;

		return setAttribute( kAttribute_Icon, inValue, inComment );
	}
	
	// -----------------------------------------------------------------------------------
	public void exportReceiveEventLines( PrintStream inOutputFile, String inUIDObjectName )
	{
		// A null or empty event writes nothing at all, not even a case label.
		String event_name = getEvent();
		if ( (event_name == null) || (event_name.length() == 0) )
			return;							  // Bad event name
		
		// With an object name "ui", event "OPEN" becomes "ui.OPEN".
		if ( inUIDObjectName != null )
			event_name = inUIDObjectName + "." + event_name;
			
		// Both are read only after a usable event name is found. A null return means the attribute
		// is absent.
		String event_data = getEventData();
		String event_what = getEventWhat();

		// Emits a case label followed by a test on whichever of data and what are non-null. With
		// both set, the output is "if ( (e.data == D) && (e.what == W) )". Only null counts as
		// absent, so an empty string is still written into the test.
		inOutputFile.println( "\t\t\tcase " + event_name + ":" );
		if ( event_data != null )
		{
			if ( event_what != null )
			{
				inOutputFile.println( "\t\t\t\tif ( (e.data == " + event_data + ") && (e.what == " + event_what + ") )" );
				inOutputFile.println( "\t\t\t\t\treturn true;" );
			}
			else
			{
				inOutputFile.println( "\t\t\t\tif ( e.data == " + event_data + " )" );
				inOutputFile.println( "\t\t\t\t\treturn true;" );
			}
		}
		else if ( event_what != null )
		{
			inOutputFile.println( "\t\t\t\tif ( e.what == " + event_what + " )" );
			inOutputFile.println( "\t\t\t\t\treturn true;" );
		}
		else
		{
			// With neither data nor what, the case returns true without a test. Event "OPEN" with
			// object name "ui" gives "case ui.OPEN:" followed by "return true;".
			inOutputFile.println( "\t\t\t\treturn true;" );
		}
		
		// A blank line separates consecutive case blocks.
		inOutputFile.println( "" );
	}
	
	// ---------------------------------------------------------------------------------------
	public synchronized Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException, IOException
	{
		// Any flavor other than s_dataFlavor raises UnsupportedFlavorException instead of
		// returning null.
		if ( !isDataFlavorSupported( flavor ) )
			throw new UnsupportedFlavorException( flavor );

		// The transfer returns this object itself, so the receiver holds the same instance as the
		// source.
		return this;
	}
	
	// ---------------------------------------------------------------------------------------
	public synchronized DataFlavor[] getTransferDataFlavors()
	{
		// A new array is returned each call, so callers cannot change what later callers see.
		DataFlavor [] flavors_ary = new DataFlavor[1];
		// s_dataFlavor is the only entry, matching isDataFlavorSupported.
		flavors_ary[0] = s_dataFlavor;
		return flavors_ary;
	}
	
	// ---------------------------------------------------------------------------------------
	public boolean isDataFlavorSupported( DataFlavor flavor )
	{
		// flavor must not be null, since equals is called on it.
		return( flavor.equals( s_dataFlavor ) );
	}

	// -----------------------------------------------------------------------------------
	public void addStringsSource( ResourceFile inResourceFile )
	{
		// Only the title is registered as a strings source, labelled "Menu Item Title" with the
		// owning menu. The shortcut label and tool tip are not registered here.
		addStringsSource( getSymStringAttribute( kAttribute_Title ), inResourceFile, m_menuResource, "Menu Item Title" );
	}
	
	// -----------------------------------------------------------------------------------
	public Vector getEmbeddedStrings()
	{
		Vector this_list = new Vector();
		String event = getEvent();
		String eventData = getEventData();
		// The ID is read up front but used only when the item has no event.
		String uid = getID();
		// The ID is appended only when there is no event, so an item always carries one
		// identifying suffix. Event data is kept out of the tool tip label.
		String info = (event != null) ? (" (Event: " + event + ")") : "";
		// Event data is labelled even without an event. Event "OPEN" with data "D" gives the
		// suffix " (Event: OPEN) (EventData: D)".
		String info2 = (eventData != null) ? (" (EventData: " + eventData + ")") : "";

		SymbolString this_title = getSymStringAttribute( kAttribute_Title );
		SymbolString this_shotcut_label = getSymStringAttribute( kAttribute_ShortcutLabel );
		SymbolString this_tool_tip = getSymStringAttribute( kAttribute_ToolTip );

		// With no event and ID "m1", the title label becomes "Menu Item Title (ID: m1)". With
		// neither event nor ID the suffix is empty.
		String info3 = "";
		if (info.length() == 0)
			info3 = (uid != null) ? (" (ID: " + uid + ")") : "";
		boolean found_strings = false;

		// For a conditional variant, only strings that differ from the source item are collected.
		// The comparison is by reference, so an equal but separate SymbolString still counts as
		// changed.
		MenuItemResource original_menu_item = (MenuItemResource)getConditionalSourceResource();
		// A null source means the item is not a conditional variant, so all three strings are
		// considered.
		if ( (original_menu_item == null) ||
			 (this_title != original_menu_item.getSymStringAttribute( kAttribute_Title )) )
		{
			// The helper adds to this_list, and its boolean result sets found_strings.
			if ( getEmbeddedStrings( this_list, this_title, m_menuResource, "Menu Item Title" + info + info2 + info3 ) )
				found_strings = true;
		}

		if ( (original_menu_item == null) ||
			 (this_shotcut_label != original_menu_item.getSymStringAttribute( kAttribute_ShortcutLabel )) )
		{
			if ( getEmbeddedStrings( this_list, this_shotcut_label, m_menuResource, "Menu Item Shortcut Label" + info + info2 + info3 ) )
				found_strings = true;
		}

		if ( (original_menu_item == null) ||
			 (this_tool_tip != original_menu_item.getSymStringAttribute( kAttribute_ToolTip )) )
		{
			if ( getEmbeddedStrings( this_list, this_tool_tip, m_menuResource, "Menu Item Tool Tip" + info + info3 ) )
				found_strings = true;
		}
		
		// Null rather than an empty list when none of the three strings produced anything.
		if ( found_strings )
			return this_list;
			
		return null;
	}
	
	// ---------------------------------------------------------------------------------------
	public String toString()
	{
		// Divider wins over the text edit and link options flags when several are set.
		if ( getFlagIsSet( kFlag_Divider ) )
			return "--------------------";
			
		// The kind flags are checked in a fixed order: divider, then text edit, then link options.
		if ( getFlagIsSet( kFlag_TextEditMenu ) )
			return "(Text Edit Menu)";
			
		if ( getFlagIsSet( kFlag_LinkOptionsMenu ) )
			return "(Link Options Menu)";
		
		// Emptiness is judged on the raw title attribute, which can be null when no title was set.
		String this_name = getAttribute( kAttribute_Title );
		// Emptiness is checked on the raw attribute, but the displayed text comes from the edit
		// string.
		if ( (this_name == null) || (this_name.length() == 0) )
			return "(Untitled)";
			
		return getTitleEditString();
	}
	
	// ---------------------------------------------------------------------------------------
	public String getShortcutLabel()
	{
		return getAttribute( kAttribute_ShortcutLabel );
	}
	
	// ---------------------------------------------------------------------------------------
	public String getToolTip()
	{
		return getAttribute( kAttribute_ToolTip );
	}
	
	// ---------------------------------------------------------------------------------------
	public SymbolString getTitle()
	{
		// The SymbolString object itself is returned. getEmbeddedStrings compares these objects by
		// reference.
		return getSymStringAttribute( kAttribute_Title );
	}
	
	// -----------------------------------------------------------------------------------
	public String getTitleEditString()
	{
		// Returns null when the title has no edit string, and the edit string's value otherwise.
		EditString this_edit_string = getAttributeEditString( kAttribute_Title );
		if ( this_edit_string != null )
			return this_edit_string.getValue();
			
		return null;
	}

	// -----------------------------------------------------------------------------------
	public String getTitleString()
	{
		// The raw title string, unlike getTitleEditString, which goes through the edit string.
		return getAttribute( kAttribute_Title );
	}

	// -----------------------------------------------------------------------------------
	public String getConditionalDesc()
	{
		String this_title = getTitleString();
		// The result is used directly with equals, so it must not be null.
		String this_short_conditional = getShortConditional();
		// getShortConditional must not return null here. An empty string means no bracketed
		// suffix, otherwise the result reads like "Save [cond]".
		if ( this_short_conditional.equals("") )
			return this_title;
			
		// Title "Save" with short conditional "cond" gives "Save [cond]". A null title gives "null
		// [cond]" by string concatenation.
		return this_title + " [" + this_short_conditional + "]";
	}
	
	// ---------------------------------------------------------------------------------------
	public String getEvent()
	{
		return getAttribute( kAttribute_Event );
	}
	
	// ---------------------------------------------------------------------------------------
	public String getEventData()
	{
		return getAttribute( kAttribute_EventData );
	}
	
	// ---------------------------------------------------------------------------------------
	public String getEventMethod()
	{
		return getAttribute( kAttribute_EventMethod );
	}
	
	// ---------------------------------------------------------------------------------------
	public String getEventWhat()
	{
		return getAttribute( kAttribute_EventWhat );
	}
	
	// ---------------------------------------------------------------------------------------
	public String getIcon()
	{
		return getAttribute( kAttribute_Icon );
	}
	
	// ---------------------------------------------------------------------------------------
	public String getSubMenu()
	{
		return getAttribute( kAttribute_SubMenu );
	}
	
	// ---------------------------------------------------------------------------------------
	public int getRDBSize()
	{
		// Besides the header, only the title's size is added. The shortcut and tool tip strings
		// add nothing here.
		return m_headerSize + getAttributeRDBSize( kAttribute_Title );
	}
	
	// ---------------------------------------------------------------------------------------
	public boolean getHasID()
	{
		// Only a null ID counts as absent. Any non-null ID, empty ones included, gives true.
		return getID() != null;
	}

	// -----------------------------------------------------------------------------------
	public void outputToStream( PrintStream inOutputFile )
	{
		// The special kinds write only their id. The full attribute list is written for plain menu
		// items alone.
		if ( getFlagIsSet( kFlag_TextEditMenu ) )
		{
			// Text edit is checked before divider, the reverse of toString, so an item with both
			// flags is written as textEditMenu but displayed as the divider line.
			outputItemName( inOutputFile, 1, "textEditMenu" );
			// A special kind writes only its id attribute after the name.
			outputAttribute( inOutputFile, "id" );
		}
		else if ( getFlagIsSet( kFlag_LinkOptionsMenu ) )
		{
			outputItemName( inOutputFile, 1, "linkOptionsMenu" );
			outputAttribute( inOutputFile, "id" );
		}
		else if ( getFlagIsSet( kFlag_Divider ) )
		{
			outputItemName( inOutputFile, 1, "divider" );
			outputAttribute( inOutputFile, "id" );
		}
		else
		{
			// Everything else is a plain menu item, written at indent level 1 like the special
			// kinds.
			outputItemName( inOutputFile, 1, "menuItem" );
			// The size is read once at loop start. Each RsrcOption writes itself in list order and
			// is passed this item.
			for ( int scan = 0, num_options = m_attributeList.size(); scan < num_options; ++scan )
			{
				((RsrcOption)m_attributeList.elementAt( scan )).output( inOutputFile, this );
			}
		}
	}
	
	// ------------------------------------------------------------
	private MenuResource	m_menuResource;
	/**
	 * Base size for an item that has no title or other fields set.
	 */
	private int				m_headerSize		= 8;

	/**
	 * The flag names are the string keys given to getFlagIsSet and setFlag.
	 */
	public static final String kFlag_Divider 			= "divider";
	public static final String kFlag_Checked			= "checked";
	public static final String kFlag_Disabled 			= "disabled";
	public static final String kFlag_Marked 			= "marked";
	/**
	 * These two flags, with divider, decide which form outputToStream and toString use.
	 */
	public static final String kFlag_TextEditMenu 		= "textEditMenu";
	public static final String kFlag_LinkOptionsMenu 	= "linkOptionsMenu";
	public static final String kFlag_InvertIcon			= "invertIconWhenSelected";
	public static final String kFlag_Alt 				= "alt";
	public static final String kFlag_Menu 				= "menu";
	public static final String kFlag_NonMenu 			= "nonMenu";
	public static final String kFlag_Shift 				= "shift";

	// ------------------------------------------------------------
	private static final String		kAttribute_Event		= "event";
	/**
	 * The attribute keys pass through setAttribute, setSymStringAttribute and getAttribute. A key
	 * must be the same in each call for a value to be found again.
	 */
	private static final String		kAttribute_EventData	= "eventData";
	private static final String		kAttribute_EventMethod	= "eventMethod";
	private static final String		kAttribute_EventWhat	= "eventWhat";
	private static final String		kAttribute_Icon			= "icon";
	private static final String		kAttribute_SubMenu		= "subMenu";
	/**
	 * The title is the only attribute whose size getRDBSize adds, and the only one
	 * addStringsSource registers.
	 */
	private static final String		kAttribute_Title		= "title";
	private static final String		kAttribute_ShortcutLabel= "shortcutLabel";
	private static final String		kAttribute_ToolTip		= "toolTip";

	/**
	 * This is the only flavor offered, and its representation class is MenuItemResource itself.
	 */
	public static final DataFlavor s_dataFlavor = new DataFlavor(MenuItemResource.class, "Menu Item");
}
