/*
 * Represents one entry of a check box or radio group. It holds a title, an optional id, a
 * description and a fill-to-right setting as attributes. The header size starts at 8 and rises to
 * 12 with an id or flag, 16 with a description and 20 with a fill setting. The owning group hands
 * each item its window resource and calls computeControlIDs in list order. Output writes a
 * "radioButton" or "checkBox" item, depending on the constructor flag, followed by the options.
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

/***** CheckBoxGroupItemResource *****/

class CheckBoxGroupItemResource extends DangerResource implements Cloneable
{
	/**
	 * Assigned by the owning group when the item is added or the group's window changes; string
	 * sources and embedded strings use it as context.
	 */
	protected WindowResource	m_windowResource;

	/**
	 * Base header size; it only grows, through the setters below.
	 */
	private int					m_headerSize = 8;
	private boolean				m_isRadioGroupItem = false;
	/**
	 * Used only for items without an id; computeControlIDs fills it in.
	 */
	private int					m_internalID;

    public static final String	kFlag_Checked		= "checked";

    private static final String	kAttribute_Title				    = "title";
    private static final String	kAttribute_Description			    = "description";
    private static final String	kAttribute_FillDescriptionToRight   = "fillDescriptionToRight";


	/***********************************************************************************************************************************************************************************************************
	// CheckBoxGroupItemResource --
	/***********************************************************************************************************************************************************************************************************/
	static public CheckBoxGroupItemResource create( boolean isRadioButton)
	{
		// New items get the default title "Item".
		CheckBoxGroupItemResource	checkBoxGroupItem = new CheckBoxGroupItemResource( isRadioButton);
		checkBoxGroupItem.editTitle("Item");		// default

		return checkBoxGroupItem;
	}

                            /**
                             * The no-argument form builds a check box item, not a radio item.
                             */
                            public CheckBoxGroupItemResource() { this(false); }
                            public CheckBoxGroupItemResource( boolean isRadioGroupItem) { m_isRadioGroupItem = isRadioGroupItem; }


	public void		setWindowResource( WindowResource windowResource) { m_windowResource = windowResource; }

	public boolean	editTitle( String title)
					{
						// string changed
						return setSymStringAttribute( kAttribute_Title, title);
					}
	public void		setTitle( SymbolString data, String comment)		{ setSymStringAttribute(kAttribute_Title, data, comment); }
    /**
     * An id raises the header to 12.
     */
    public boolean	setID( String id, String comment)
                    {
                        if (m_headerSize < 12)
                            m_headerSize = 12;
                        return setAttribute("id", id, comment);
                    }
	public void		setInternalID( int itemID)										{ m_internalID = itemID; }
	public boolean	setFlag( String flag, boolean val)
					{
						if (m_headerSize < 12)
							m_headerSize = 12;
						return super.setFlag(flag, val);
					}


    /**
     * An item with an id adds that name to the symbol table only when lookupInt returns 0, and
     * only then does it use up the next number. Example: itemID 5 with a new name stores 5 and
     * returns 6, while a name already present returns 5. An item without an id takes 5 as its
     * internal ID and returns 6.
     */
    public int		computeControlIDs( SymbolTable symTab, int itemID)
    				{
						// first process enum ID
						if (getHasID()) {
							// check to see if name already exists in the Symboltable
			    			String enumName = getID();
							if (symTab.lookupInt(enumName) == 0)	// look up symbol as hash table name,value pair
								symTab.addEntry(enumName, itemID++);
						} else	// generate internal ID
							setInternalID(itemID++);

						return itemID;
					}

	public void		setDescription( SymbolString data, String comment)
					{
						if (m_headerSize < 16)
							m_headerSize = 16;
						setSymStringAttribute(kAttribute_Description, data, comment);
					}
	/**
	 * A null description is still passed on to setSymStringAttribute, but it does not raise the
	 * header to 16.
	 */
	public boolean	editDescription( String description)
					{
						// string changed
						if (description != null && m_headerSize < 16)
							m_headerSize = 16;
						return setSymStringAttribute( kAttribute_Description, description);
					}
    public boolean  setFillDescriptionToRight( String fillLength, String comment) { return setFillDescriptionToRight( new RsrcString( fillLength), comment); }
    /**
     * The fill setting needs header tier 20.
     */
    public boolean  setFillDescriptionToRight( RsrcString data, String comment)
                    {
                        if (m_headerSize < 20) {
                            m_headerSize = 20;
                        }

                        return setAttribute( kAttribute_FillDescriptionToRight, data, comment);
                    }



    /***********************************************************************************************************************************************************************************************************
	// automated, distributed symbol table/string file generation can simply require each resource class to reveal all its RString and SymbolTable descendents
	/***********************************************************************************************************************************************************************************************************/
	public void		addStringsSource( ResourceFile rsrcFile)
					{
						// add title as a string source
						String titleDescription = "Check Box Item";
						// Registers both the title and the description as string sources, each
						// under its fixed label.
						addStringsSource( getSymStringAttribute(kAttribute_Title), rsrcFile, m_windowResource, titleDescription);

						// add description as a string source
						String descDescription = "CheckBox Description";
						addStringsSource( getSymStringAttribute(kAttribute_Description), rsrcFile, m_windowResource, descDescription);
					}

	/**
	 * Labels are suffixed with " (id)" when the item has an id, so strings from different items
	 * can be told apart.
	 */
	public Vector	getEmbeddedStrings()
					{
						Vector v = new Vector();

						// get comment description
						String ID = getAttribute("id");
						String embeddedDescription = (ID != null && ID.length() > 0 ? " (" + ID + ")" : "");
						boolean save = false;

						// chech title embedded string
						if (getEmbeddedStrings(v, getSymStringAttribute(kAttribute_Title), m_windowResource, "Check Box Item" + embeddedDescription)) {
                            save = true;
                        }

						// chech description embedded string
						if (getEmbeddedStrings(v, getSymStringAttribute(kAttribute_Description), m_windowResource, "CheckBox Description" + embeddedDescription)) {
                            save = true;
                        }

						// Returns null rather than an empty vector when neither string produced an
						// entry.
						if (save)
                            return v;

						return null;
					}

	/**
	 * Beyond the header, only the title attribute's size is counted.
	 */
	public int		getRDBSize()		{ return m_headerSize + getAttributeRDBSize(kAttribute_Title); }
	public SymbolString	getTitle()		{ return getSymStringAttribute(kAttribute_Title); }
	public String	getTitleString()	{ return getAttribute(kAttribute_Title); }
	/**
	 * Returns null when the title has no edit string; toString passes this value through.
	 */
	public String	getTitleEditString()
					{
						EditString es = getAttributeEditString(kAttribute_Title);
						if (es != null)
							return es.getValue();
						return null;
					}
	public int		getInternalID()		{ return m_internalID; }
	/**
	 * Both a null id and an empty id count as having no id.
	 */
	public boolean	getHasID()
					{
						String id = getID();
						return (id != null && id.length() > 0);
					}
    public String   getDescription()    { return getAttribute( kAttribute_Description); }
    public String   getFillDescriptionToRight()  { return getAttribute( kAttribute_FillDescriptionToRight); }

	//	graphic representation
	public String	toString()			{ return getTitleEditString(); }
	public void		outputToStream( PrintStream out, int numTabs)
					{
						// output title
						if (m_isRadioGroupItem)
							outputItemName(out, numTabs, "radioButton");
						else
							outputItemName(out, numTabs, "checkBox");

						// The options are written after the tag; the tag name is chosen by
						// m_isRadioGroupItem.
						outputOptions( out);
					}
}
