/*
 * Holds the data of an icon label control: an icon, a button title and alignment flags, stored as
 * named attributes. It also tracks a header size that feeds its binary size estimate. That header
 * starts at 8, rises to 12 once any flag is set and to 16 once a button title is set, and never
 * shrinks. Setting the icon leaves it unchanged.
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

class IconLabelResource
    extends ControlResource
    implements Cloneable
{
    public IconLabelResource()
    {
        setControlType(kControlType_IconLabel);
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

    /**
     * The header grows to 16 before the title is stored, so getRDBSize counts the larger header
     * from then on.
     */
    public void setButtonTitle(SymbolString title, String comment)
    {
        if (m_headerSize < 16)
            m_headerSize = 16;

        setSymStringAttribute(kAttribute_ButtonTitle, title, comment);
    }

    public boolean editButtonTitle(String title)
    {
        if (m_headerSize < 16)
            m_headerSize = 16;

        return setSymStringAttribute(kAttribute_ButtonTitle, title);
    }

    /**
     * Raising the header to 12 only applies when it is still below 12. A header already at 16
     * after a title was set stays at 16.
     */
    public boolean setFlag(String flag, boolean state)
    {
        if (m_headerSize < 12)
            m_headerSize = 12;

        return super.setFlag(flag, state);
    }

    public void addStringsSource(ResourceFile sourceFile)
    {
        super.addStringsSource(sourceFile);

        // Registers the button title as a string source under its own description, in addition to
        // whatever the base class registers.
        addStringsSource(getSymStringAttribute(kAttribute_ButtonTitle), sourceFile, m_windowResource, "Icon Label Button Title");
    }

    /**
     * Returns the base class strings plus the button title string, gathered into one list. Returns
     * null when the base class gives null and the title helper reports nothing added.
     */
    public Vector getEmbeddedStrings()
    {
        Vector list = new Vector();
        boolean modified = false;
        Vector collectedList;

        collectedList = super.getEmbeddedStrings();
        if (null != collectedList)
        {
            list.addAll(collectedList);
            modified = true;
        }
        if (getEmbeddedStrings(list, getSymStringAttribute(kAttribute_ButtonTitle), m_windowResource, "Icon Label Button Title" + getIDDesc()))
            modified = true;

        return (modified ? list : null);
    }

    public int getRDBSize()
    {
        // For example, after a title edit the header is 16, so the size is 16 plus the title
        // attribute's size plus the base size.
        return m_headerSize + getAttributeRDBSize(kAttribute_ButtonTitle)
            + super.getRDBSize();
    }

    public String getIcon()
    {
        return getAttribute(kAttribute_Icon);
    }

    public String getButtonTitle()
    {
        return getAttribute(kAttribute_ButtonTitle);
    }

    public void outputToStream(PrintStream outputStream, int numTabs)
    {
        // Writes the "iconLabel" item name before the shared attributes that the base class
        // writes.
        outputItemName(outputStream, numTabs, "iconLabel");
        super.outputToStream(outputStream, numTabs);
    }

    private int m_headerSize;

    public static final String kFlag_IconAlignCenter  = "iconAlignCenter";
    public static final String kFlag_IconAlignTop     = "iconAlignTop";
    public static final String kFlag_IconAlignBottom  = "iconAlignBottom";

    private static final String kAttribute_Icon = "icon";
    private static final String kAttribute_ButtonTitle = "buttonTitle";
}
