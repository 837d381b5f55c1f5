/*
 * Groups check box or radio button items into one control, keeping them in an ordered Vector. The
 * constructor sets the control type, and create adds two default items of the same kind. Each item
 * receives the group's window resource when it is added, and again whenever that resource changes.
 * ID numbering, string collection, size calculation and output all walk the items in list order
 * after handling the group itself. Output writes the group tag, the superclass attributes, each
 * item indented one level deeper and then the matching end tag.
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

/***** CheckBoxGroupResource *****/

class CheckBoxGroupResource extends ControlResource
{
	/**
	 * Fixed at 8 by the constructor; no method here changes it.
	 */
	private int			m_headerSize;
	/**
	 * Chooses between the radio and check box tag names in outputToStream.
	 */
	private boolean 	m_isRadioGroup = false;
	private Vector 		m_list;

	// exclusive 'int'
    private static final String	kAttribute_VerticalSpacing	= "verticalSpacing";
                            	// inclusive flags 'bit'
    public static final String	kFlag_MultiLine				= "multiLine";

	/***********************************************************************************************************************************************************************************************************
	// CheckBoxGroupResource
	/***********************************************************************************************************************************************************************************************************/
	static public CheckBoxGroupResource create( boolean isRadioGroup)
	{
		// Gives the items the same radio or check box kind as the group.
		CheckBoxGroupResource radioGroup = new CheckBoxGroupResource( isRadioGroup);
		// add two default items
		radioGroup.addItem( CheckBoxGroupItemResource.create( isRadioGroup));
		radioGroup.addItem( CheckBoxGroupItemResource.create( isRadioGroup));

		return radioGroup;
	}

                    /**
                     * The no-argument form builds a check box group.
                     */
                    public CheckBoxGroupResource() { this(false); }
                    public CheckBoxGroupResource( boolean isRadioGroup)
                    {
				    	// kControlType_RadioButtonGroup is a radio group and kControlType_CheckBoxGroup
				    	// a checkbox group. m_isRadioGroup is true only for kControlType_RadioButtonGroup.
				    	if (isRadioGroup) {
		    				setControlType(kControlType_RadioButtonGroup);
				    		m_isRadioGroup = isRadioGroup;
				    	} else	// checkbox group
		    				setControlType(kControlType_CheckBoxGroup);
						m_headerSize = 8;
						m_list = new Vector();
					}
    /**
     * Gives the clone its own list so that adding to or removing from one does not affect the
     * other. A shallow clone reuses the same item objects, while a deep clone copies each one.
     * addItem also points every item at the clone's window resource, which for a shallow clone
     * changes the shared items as well.
     */
    public Object   cloneHelper( boolean shallow)
                    {
                    	CheckBoxGroupResource clone = (CheckBoxGroupResource)super.cloneHelper( shallow);

                        clone.setList( new Vector());

                        // clone all items
                        int size = m_list.size();
                        for (int i = 0; i < size; i++) {
                            CheckBoxGroupItemResource item = (CheckBoxGroupItemResource)m_list.elementAt(i);
                            clone.addItem(shallow ? item : (CheckBoxGroupItemResource)item.clone());
                        }

                        return clone;
                    }

    public void		setWindowResource( WindowResource windowResource)
                    {
                        super.setWindowResource(windowResource);

                        // initialize windowResource for each child item
                        int size = m_list.size();
                        for (int i = 0; i < size; i++)
                            ((CheckBoxGroupItemResource)m_list.elementAt(i)).setWindowResource( m_windowResource);
                    }

    public void     setList( Vector list) { m_list = list; }

	public boolean	setVerticalSpacing( String spacing, String comment)
					{
						return setVerticalSpacing( new RsrcString( spacing), comment);
					}
	public boolean	setVerticalSpacing( RsrcString spacing, String comment)
					{
						return setAttribute(kAttribute_VerticalSpacing, spacing, comment);
					}

    // append item to end of list
	public void		addItem( CheckBoxGroupItemResource checkBoxGroupItem)
					{
						m_list.add( checkBoxGroupItem);
						checkBoxGroupItem.setWindowResource( m_windowResource);
					}

	/**
	 * Vector.insertElementAt throws when index is greater than the item count; an index equal to
	 * the count appends.
	 */
	public void 	addItem( CheckBoxGroupItemResource checkBoxGroupItem, int index)
					{
						m_list.insertElementAt( checkBoxGroupItem, index);
						checkBoxGroupItem.setWindowResource( m_windowResource);
					}

	/**
	 * The window is told about the removal before the widget leaves the list; remove drops the
	 * first element equal to widget.
	 */
	public void		deleteWidget( DangerResource widget)
					{
						m_windowResource.deletingWidget( widget);

						m_list.remove( widget);
					}

	public int		getNumItems()				{ return m_list.size(); }
	public CheckBoxGroupItemResource
                    getItem( int itemIndex)     { return (CheckBoxGroupItemResource)m_list.elementAt(itemIndex); }

	/**
	 * The group takes a number first, then each item in list order. Example: starting at 10 with
	 * no ids anywhere, the group gets 10, two items get 11 and 12, and 13 is returned for the next
	 * control.
	 */
	public int		computeControlIDs( SymbolTable symTab, int controlID)
					{
						// first process enum ID
						if (getHasID()) {
							// check to see if name already exists in the Symboltable
			    			String enumName = getID();
							if (symTab.lookupInt(enumName) == 0)	// look up symbol as hash table name,value pair
								symTab.addEntry(enumName, controlID++);
						} else	// generate internal ID
							setInternalID(controlID++);

						// store control IDs for children
						int itemSize = m_list.size();
						for (int itemNum = 0; itemNum < itemSize; itemNum++)
							controlID = ((CheckBoxGroupItemResource)m_list.elementAt(itemNum)).computeControlIDs( symTab, controlID);

						return controlID;
					}

    /**
     * Searches only the items, not the group itself; id must not be null because id.equals is
     * called on it.
     */
    public DangerResource
                    getDescendantWithID( String id)
                    {
						// check all items
						int itemSize = m_list.size();
						for (int itemNum = 0; itemNum < itemSize; itemNum++) {
							CheckBoxGroupItemResource item = (CheckBoxGroupItemResource)m_list.elementAt(itemNum);
							if (id.equals(item.getID()))
								return item;
						}

						return null;
                    }

	public void		addStringsSource( ResourceFile rsrcFile)
					{
						// The group's own strings are added before those of its items.
						super.addStringsSource(rsrcFile);

						// stringfile retrieval from my own fields (general rectangle items and list)
						int size = m_list.size();
						for (int i = 0; i < size; i++)
							((CheckBoxGroupItemResource)m_list.elementAt(i)).addStringsSource( rsrcFile);
					}
	/**
	 * Collects the superclass strings and then each item's, and returns null only when none of
	 * them produced anything.
	 */
	public Vector	getEmbeddedStrings()
					{
						Vector v = new Vector();
						boolean save = false;

						Vector v2 = super.getEmbeddedStrings();
						if (v2 != null) {
							v.addAll(v2);
                            save = true;
                        }

						// get embedded strings for contained objects (items list)
						int size = m_list.size();
						for (int i = 0; i < size; i++) {
							v2 = ((CheckBoxGroupItemResource)m_list.elementAt(i)).getEmbeddedStrings();
							if (v2 != null) {
								v.addAll(v2);
                                save = true;
                            }
						}

						if (save)
                            return v;

						return null;
					}
	public int		getRDBSize()
					{
						// Example: with header 8, the superclass size and two items, the total is
						// 8 plus the superclass size plus both items' own sizes.
						int size = m_headerSize + super.getRDBSize();
						int numItems = m_list.size();
						for (int item = 0; item < numItems; item++)
							size += ((CheckBoxGroupItemResource)m_list.elementAt(item)).getRDBSize();
						return size;
					}

	public String	getVerticalSpacing()			{ return getAttribute(kAttribute_VerticalSpacing); }

	//	graphic representation
	public void		outputToStream( PrintStream out, int numTabs)
					{
						if (m_isRadioGroup)
							outputItemName(out, numTabs, "radioButtonGroup");
						else
							outputItemName(out, numTabs, "checkBoxGroup");

						super.outputToStream( out, numTabs);

						int numItems = m_list.size();
						for (int item = 0; item < numItems; item++) {
							CheckBoxGroupItemResource childRectangle = (CheckBoxGroupItemResource)m_list.elementAt(item);
							// A blank line is written before an item only when the item has no
							// lead-in text of its own.
							if (!childRectangle.hasLeadInText())
								outputNewline(out);
							// Items are indented one tab deeper than the group tag.
							childRectangle.outputToStream( out, numTabs + 1);
						}

						if (m_isRadioGroup)
							outputEndTag(out, numTabs, "endRadioButtonGroup");
						else
							outputEndTag(out, numTabs, "endCheckBoxGroup");
					}
}
