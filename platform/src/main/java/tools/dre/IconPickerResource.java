/*
 * Holds an icon picker control: four layout attributes plus an ordered list of icon items. The
 * list is used by add, delete, clone, size and output. Cloning gives the copy its own list and
 * either shares or copies each item. The size estimate is the header plus the base size plus the
 * size of every item. The output writes an opening tag, the base attributes, the items in list
 * order and a closing tag.
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

class IconPickerResource
    extends ControlResource
{
    public IconPickerResource()
    {
        setControlType(kControlType_IconPicker);
        m_headerSize = 8;
        m_list = new Vector();
    }

    protected Object cloneHelper(boolean regenerateIDs)
    {
        // The base clone is followed by a fresh Vector for the copy, so items added to the copy
        // never land in this object's list.
        IconPickerResource control = (IconPickerResource)super.cloneHelper(regenerateIDs);

        control.setList(new Vector());

        for (int i = 0; i < m_list.size(); ++i)
        {
            IconPickerItemResource item = (IconPickerItemResource)m_list.elementAt(i);

            // a linked clone (cloneLinked, for a conditional resource) shares the items; a plain
            // clone copies them
            if (!regenerateIDs)
                item = (IconPickerItemResource)item.clone();

            control.addItem(item);
        }
        return control;
    }

    public void setList(Vector ourList)
    {
        // The passed Vector is stored as is, not copied, so the caller and this object share it
        // afterwards.
        m_list = ourList;
    }

    public boolean setMaxColumns(String maxColumns, String comment)
    {
        return setMaxColumns(new RsrcString(maxColumns), comment);
    }

    public boolean setMaxColumns(RsrcString maxColumns, String comment)
    {
        return setAttribute(kAttribute_MaxColumns, maxColumns, comment);
    }

    public boolean setIconCellSize(String iconCellSize, String comment)
    {
        return setIconCellSize(new RsrcString(iconCellSize), comment);
    }

    public boolean setIconCellSize(RsrcString iconCellSize, String comment)
    {
        return setAttribute(kAttribute_IconCellSize, iconCellSize, comment);
    }

    public boolean setIconCellWidth(String iconCellWidth, String comment)
    {
        return setIconCellWidth(new RsrcString(iconCellWidth), comment);
    }

    public boolean setIconCellWidth(RsrcString iconCellWidth, String comment)
    {
        return setAttribute(kAttribute_IconCellWidth, iconCellWidth, comment);
    }

    public boolean setIconCellHeight(String iconCellHeight, String comment)
    {
        return setIconCellHeight(new RsrcString(iconCellHeight), comment);
    }

    public boolean setIconCellHeight(RsrcString iconCellHeight, String comment)
    {
        return setAttribute(kAttribute_IconCellHeight, iconCellHeight, comment);
    }

    public void    addItem(IconPickerItemResource item)
    {
        m_list.add(item);
    }

    public void    addItem(IconPickerItemResource item, int index)
    {
        // Vector.insertElementAt throws ArrayIndexOutOfBoundsException when the index is negative
        // or greater than the current size. An index equal to the size appends.
        m_list.insertElementAt(item, index);
    }

    public void    deleteWidget(DangerResource toRemove)
    {
        // The window resource is told before the item leaves the list. If the item is not in the
        // list, the list is left unchanged.
        m_windowResource.deletingWidget(toRemove);
        m_list.remove(toRemove);
    }

    public  int getRDBSize()
    {
        // For example, with three items each counting 8, the total is 8 plus the base size plus
        // 24.
        int size = m_headerSize + super.getRDBSize();

        for (int i = 0; i < m_list.size(); ++i)
        {
            size += ((IconPickerItemResource)m_list.elementAt(i)).getRDBSize();
        }
        return  size; 
    }

    public  int getNumIcons()
    {
        return  m_list.size();
    }

    public  IconPickerItemResource getItem(int i)
    {
        // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
        // getNumIcons() minus 1.
        return  (IconPickerItemResource)m_list.elementAt(i);
    }

    public String getMaxColumns()
    {
        return getAttribute(kAttribute_MaxColumns);
    }

    public String getIconCellSize()
    {
        return getAttribute(kAttribute_IconCellSize);
    }

    public String getIconCellWidth()
    {
        return getAttribute(kAttribute_IconCellWidth);
    }

    public String getIconCellHeight()
    {
        return getAttribute(kAttribute_IconCellHeight);
    }

    public void outputToStream(PrintStream outputStream, int numTabs)
    {
        IconPickerItemResource item;

        outputItemName(outputStream, numTabs, "iconPicker");
        super.outputToStream(outputStream, numTabs);

        for (int i = 0; i < m_list.size(); ++i)
        {
            item = (IconPickerItemResource)m_list.elementAt(i);

            // Items whose icon carries lead-in text skip the newline, so each item starts on a
            // line of its own.
            if (!item.hasLeadInText())
                outputNewline(outputStream);

            item.outputToStream(outputStream, numTabs);
        }

        // The closing "endIconPicker" tag is written at the same tab depth as the opening name.
        outputEndTag(outputStream, numTabs, "endIconPicker");
    }

    private int    m_headerSize;
    private Vector m_list;

    public  static  final   String  kFlag_Large = "largeIconCellSize";
    public  static  final   String  kFlag_Medium = "mediumIconCellSize";
    public  static  final   String  kFlag_Small = "smallIconCellSize";

    private static final String kAttribute_MaxColumns = "maxColumns";
    private static final String kAttribute_IconCellSize = "iconCellSize";
    private static final String kAttribute_IconCellWidth = "iconCellWidth";
    private static final String kAttribute_IconCellHeight = "iconCellHeight";
}
