/*
 * Holds one icon entry of an icon picker, stored as an "icon" attribute. It is created with a
 * default icon, and its icon is used as its display text. Its size estimate is only the fixed
 * header. Its output writes its options without an item tag of its own, because the enclosing
 * picker writes the surrounding tags.
 */
package tools.dre;

import java.io.PrintStream;

class IconPickerItemResource
    extends DangerResource
{
    /**
     * New items start with an icon already set, so an item is never created without one.
     */
    public static IconPickerItemResource create()
    {
        IconPickerItemResource item = new IconPickerItemResource();

        item.setIcon("ID_LARGE_ICON", null);

        return item;
    }

    public IconPickerItemResource() 
    {
        m_headerSize = 8;
    }

    public boolean setIcon(String icon, String comment)
    {
        return setIcon(new RsrcString(icon), comment);
    }

    public boolean setIcon(RsrcString icon, String comment)
    {
        return setAttribute(kAttribute_Icon, icon, comment);
    }

    public String toString()
    {
        return getIcon();
    }

    public int getRDBSize()
    {
        return m_headerSize;
    }

    public String getIcon()
    {
        return getAttribute(kAttribute_Icon);
    }

	public boolean hasLeadInText()
	{
        // Lets the picker decide whether to write a newline before this item.
        return (getAttrObject(kAttribute_Icon).hasLeadInText());
	}

    public void outputToStream(PrintStream outputStream, int numTabs)
    {
        setNumTabs(numTabs);
        outputOptions(outputStream);
    }

    private int m_headerSize;

    private static final String kAttribute_Icon  = "icon";
}
