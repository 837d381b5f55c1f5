/*
 * MenuResource holds a menu's title and icon attributes plus an ordered Vector of MenuItemResource
 * entries, and passes most work on to that list: cloning, string collection, text search, size
 * computation, Java skeleton export and textual output. Adding or inserting an item also points
 * the item back at this menu. m_headerSize only grows as optional fields are set, and getRDBSize
 * adds it on top of the attribute and item sizes. getRDBSize may itself raise the header for item
 * IDs, so its result depends on which setters ran before it.
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

public class MenuResource extends DangerResource implements Cloneable
{
	/**
	 * Builds a starter menu holding a single item titled "<Menu Item>"; the item is linked to the
	 * menu twice, explicitly and again inside addMenuItem.
	 */
	public static MenuResource newTemplate()
	{
		MenuResource res = new MenuResource();
		MenuItemResource item = new MenuItemResource();
		// Create a menu item with a simple title
		item.setMenuResource(res);
		item.setTitle(new SymbolString("<Menu Item>"), null);
		res.addMenuItem(item);

		return res;
	}

	/////////////////////////////////////////////////////////////////////////
	
	protected Object cloneHelper(boolean pCloningFile)
	{
		// A fresh Vector is installed so the copy gets its own list before it is refilled from
		// this menu's items.
		MenuResource ret = (MenuResource)super.cloneHelper(pCloningFile);
		ret.setMenuItems(new Vector());
		for (int i = 0, size = m_menuItems.size(); i < size; i++)
		{
			MenuItemResource item = (MenuItemResource)m_menuItems.elementAt(i);
			// When a whole file is cloned the same item objects are reused, otherwise each item is
			// cloned; either way addMenuItem repoints the item's menu to the copy.
			MenuItemResource newItem = pCloningFile ? item : (MenuItemResource)item.clone();
			ret.addMenuItem(newItem);
		}
		
		return ret;
	}
	
	/**
	 * Replaces the list as given, without setting each item's menu back-reference the way
	 * addMenuItem does.
	 */
	public void setMenuItems(Vector pItems)
	{
		m_menuItems = pItems;
	}

	/////////////////////////////////////////////////////////////////////////
	// Setting resource data
	
	public boolean setTitle(SymbolString pTitle, String pPrependText)
	{
		// The header size only ever grows: a title needs at least 16, so a header already at 20 or
		// 24 keeps its value.
		if (m_headerSize < 16)
			m_headerSize = 16;
			
		return setSymStringAttribute(kAttribute_Title, pTitle, pPrependText);
	}
	
	public boolean editTitle(String pNewSource)
	{
		if (m_headerSize < 16)
			m_headerSize = 16;

		return setSymStringAttribute(kAttribute_Title, pNewSource);
	}
	
	public boolean setMarkedIcon(String pString)
	{
		return setMarkedIcon(new RsrcString(pString), null);
	}

	public boolean setMarkedIcon(RsrcString pRsrcString, String pPrependText)
	{
		// A marked icon needs a 24-byte header, the largest requirement in this class.
		if (m_headerSize < 24)
			m_headerSize = 24;
			
		return setAttribute(kAttribute_MarkedIcon, pRsrcString, pPrependText);
	}
	
	public boolean setCheckedIcon(String pString)
	{
		return setCheckedIcon(new RsrcString(pString), null);
	}

	public boolean setCheckedIcon(RsrcString pRsrcString, String pPrependText)
	{
		// A checked icon needs at least 20, so after setTitle (16) the header grows to 20, but
		// after setMarkedIcon (24) it stays 24.
		if (m_headerSize < 20)
			m_headerSize = 20;
			
		return setAttribute(kAttribute_CheckedIcon, pRsrcString, pPrependText);
	}
	
	public void addMenuItem(MenuItemResource pItem)	
	{
		m_menuItems.add(pItem);
		pItem.setMenuResource(this);
	}

	public void insertMenuItem(MenuItemResource pItem, int pIndex)	
	{
		m_menuItems.insertElementAt(pItem, pIndex);
		pItem.setMenuResource(this);
	}
	
	/**
	 * Removal leaves the item's back-reference to this menu in place.
	 */
	public void deleteMenuItem(int pItemIndex)				{ m_menuItems.remove(pItemIndex); }
	public void deleteMenuItem(MenuItemResource pItem)		{ m_menuItems.remove(pItem); }
	
	public void moveMenuItem(int pRemoveIndex, int pInsertIndex)
	{
		// Removal happens before insertion, so pInsertIndex counts positions in the shortened
		// list; for items A,B,C, moveMenuItem(0, 2) removes A to get B,C and then yields B,C,A.
		MenuItemResource item = (MenuItemResource)m_menuItems.elementAt(pRemoveIndex);
		m_menuItems.remove(pRemoveIndex);
		m_menuItems.insertElementAt(item, pInsertIndex);
	}
	
	/////////////////////////////////////////////////////////////////////////
	// Exporting
	
	public void exportJava(PrintStream pFile, RsrcController pController)
	{
		super.exportJava(pFile, pController);
		
		/////////////////////////////////
		
		pFile.println("");

		// The event interface comes from the controller's file and may be null; exportReceiveEvent
		// handles that.
		EventInterface eventInterface = pController.getFile().getEventInterface();
		exportReceiveEvent(pFile, eventInterface);

		pFile.println("");
	}

	public void exportGetLine(java.io.PrintStream pFile, String pKey)
	{
		pFile.println("\tMenu menu = <rdb>.getMenu(" + pKey + ", null /* listener */);");
	}

	public void exportReceiveEvent(PrintStream pFile, EventInterface pEventInterface)
	{
		// A null interface passes a null class name on to every item's exported lines.
		String eventClass = (pEventInterface != null) ? pEventInterface.getClassName() : null;
	
		pFile.println("\t// For Menu: " + getKey());
		pFile.println("\tpublic boolean");
		pFile.println("\treceiveEvent(Event e)");
		pFile.println("\t{");
		pFile.println("\t\tswitch ( e.type )");
		pFile.println("\t\t{");
		// Writes a receiveEvent method whose switch on e.type gets its cases from the items in
		// list order, ending with a call to super.receiveEvent.
		exportReceiveEventLines(pFile, eventClass);		// go off and export all command lines based on this menu's items
		pFile.println("\t\t}");
		pFile.println("");
		pFile.println("\t\treturn super.receiveEvent(e);");
		pFile.println("\t}");
	}
	
	public void exportReceiveEventLines(PrintStream pFile, String pEventClass)
	{
		for (int i = 0, size = m_menuItems.size(); i < size; i++)
			((MenuItemResource)m_menuItems.elementAt(i)).exportReceiveEventLines(pFile, pEventClass);
	}
	
	public boolean hasItemsWithID()
	{
		// Returns true at the first item whose ID is non-null; an empty menu gives false.
		for (int i = 0, size = m_menuItems.size(); i < size; i++)
			if (((MenuItemResource)m_menuItems.elementAt(i)).getID() != null)
				return true;
		
		return false;
	}
	
	public void exportItemLines(PrintStream pFile)
	{
		for (int i = 0, size = m_menuItems.size(); i < size; i++)
		{
			// Items without an ID produce no line; each one with an ID gets an enable call on
			// actionMenu, in list order.
			String id = ((MenuItemResource)m_menuItems.elementAt(i)).getID();
			if (id != null)
				pFile.println("\t\tactionMenu.getItemWithID(" + id + ").enable();");
		}
	}
	
	/////////////////////////////////////////////////////////////////////////
	// Strings
	
	public void addStringsSource(ResourceFile pFile)
	{
		// The menu title is registered under the label "Menu Title" before any item strings.
		addStringsSource(getSymStringAttribute(kAttribute_Title), pFile, this, "Menu Title");		

		for (int i = 0, size = m_menuItems.size(); i < size; i++)
			((MenuItemResource)m_menuItems.elementAt(i)).addStringsSource(pFile);
	}
	
	public Vector getEmbeddedStrings()
	{
		Vector ret = new Vector();
		// Tracks whether anything was found, so that a menu with no embedded strings returns null
		// rather than an empty Vector.
		boolean hasEmbeddedStrings = false;
		
		// Get main menu title
		
		if (getEmbeddedStrings(ret, getSymStringAttribute(kAttribute_Title), this, "Menu Title"))
			hasEmbeddedStrings = true;

		// Get menu item titles
		
		for (int i = 0, size = m_menuItems.size(); i < size; i++)
		{
			MenuItemResource item = (MenuItemResource)m_menuItems.elementAt(i);
			Vector newItems = item.getEmbeddedStrings();
			// An item with nothing to contribute returns null and is skipped.
			if (newItems != null)
			{
				ret.addAll(newItems);
				hasEmbeddedStrings = true;
			}
		}
		
		return (hasEmbeddedStrings == true) ? ret : null;
	}
	
	public boolean matchesText(String pText, boolean pMatchCase)
	{
		// Check our main stuff, and the inherited matches first

		if (super.matchesText(pText, pMatchCase) == true)
			return true;

		if (matchesText(pText, getAttribute(kAttribute_Title), pMatchCase) == true)
			return true;

		// Check the menu items's titles
		
		for (int i = 0, size = m_menuItems.size(); i < size; i++)
		{
			MenuItemResource item = (MenuItemResource)m_menuItems.elementAt(i);
			if (matchesText(pText, item.getTitleString(), pMatchCase) == true)
				return true;
		}
		
		return false;
	}
	
	/////////////////////////////////////////////////////////////////////////
	// Accessors
		
	public String getTitle()			{ return getAttribute(kAttribute_Title); }
	public String getTitleEditString()	
	{ 
		// Returns null when the title has no edit string.
		EditString string = getAttributeEditString(kAttribute_Title);
		return (string != null) ? string.getValue() : null;
	}
	public String getMarkedIcon()		{ return getAttribute(kAttribute_MarkedIcon); }
	public String getCheckedIcon()		{ return getAttribute(kAttribute_CheckedIcon); }
	
	public int getNumItems()							{ return m_menuItems.size(); }
	public MenuItemResource getItem(int pItemIndex)		{ return (MenuItemResource)m_menuItems.elementAt(pItemIndex); }
	
	/////////////////////////////////////////////////////////////////////////
	// Exporting
	
	public int getRDBSize()
	{
		// The size is the title attribute's size plus every item's size plus the header size.
		int size = 0 ;
			
		size += getAttributeRDBSize(kAttribute_Title);

		for (int i = 0, count = m_menuItems.size(); i < count; i++)
		{
			MenuItemResource item = (MenuItemResource)m_menuItems.elementAt(i);
			size += item.getRDBSize();
			
			// Check item IDs now - the header grows if any item has one
			
			if (m_headerSize < 12)
				if (item.getHasID() == true)
					m_headerSize = 12;
		}

		return size += m_headerSize;
	}

	public void outputToStream(PrintStream pFile)
	{
		super.outputToStream(pFile);
		
		// menu
		
		outputHeader(pFile, "menu");
		
		// A newline is written only when no preserved lead-in text exists, so parsed spacing is
		// reproduced as it was read.
		if (hasLeadInText() == false)
			outputNewline(pFile);
		
		outputOptions(pFile);

		// Output our items

		for (int i = 0, count = m_menuItems.size(); i < count; i++)
		{
			MenuItemResource item = (MenuItemResource)m_menuItems.elementAt(i);
			// Conditional item variants sit in the same list as separate entries but are not
			// written here.
			if (item.isConditionalResource() == false)
			{
				if (item.hasLeadInText() == false)
					outputNewline(pFile);

				item.outputToStream(pFile);
			}
		}
		
		// endMenu
		
		outputEndTag(pFile, 0, "endMenu");
	}
	
	/////////////////////////////////////////////////////////////////////////

	public String toString()
	{
		String title = getAttribute(kAttribute_Title);
		// A null or empty title falls back to "Menu: " plus the key.
		if ((title != null) && (title.length() > 0))
			return title;
		else
			return "Menu: " + getKey();
	}

	/////////////////////////////////////////////////////////////////////////
	// Data
	
	// Standard flags
	
	public static final String kFlag_ShowTitle	 							= "showTitle";
	/**
	 * Flag names set on the resource; the parser sets each one when it reads the matching keyword.
	 */
	public static final String kFlag_DontSetDefaultSelectionToFirst			= "dontSetDefaultSelectionToFirst";
	public static final String kFlag_DontAutoHideIfIdle						= "dontAutoHideIfIdle";
	public static final String kFlag_Ellipsize								= "ellipsize";
	public static final String kFlag_CenterInParentWindow					= "centerInParentWindow";
	
	public static final String kFlag_DefaultEventArgIsMenuItem				= "defaultEventArgIsMenuItem";
	
	// Data

	Vector							m_menuItems;		
	/**
	 * Starts at 4 and only grows: 12 for item IDs, 16 for a title, 20 for a checked icon, 24 for a
	 * marked icon, the largest required value winning.
	 */
	private int						m_headerSize;

	// Private attribute keys
	
	private static final String kAttribute_Title			= "title";
	/**
	 * Attribute keys under which title and icon values are stored and looked up.
	 */
	private static final String kAttribute_CheckedIcon		= "checkedIcon";
	private static final String kAttribute_MarkedIcon		= "markedIcon";
	
	/////////////////////////////////////////////////////////////////////////

	public MenuResource()
	{
		super();
		
		// Menu resource type
		setType(kResType_Menu);
		
		// Every menu starts with the 4-byte base header and an empty item list.
		m_headerSize = 4;
		m_menuItems = new Vector();
	}
}
