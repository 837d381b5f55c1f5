/*
 * Describes a popup-menu control resource whose only own setting is the menu name, kept under the
 * "menu" attribute of the inherited attribute store; it adds a fixed 8 to the base RDB size and
 * writes a "popupMenu" item name before the inherited output.
 */
package tools.dre;

import java.io.PrintStream;

class PopupMenuResource extends ControlResource	{

    private int m_headerSize;
    private static final String kAttribute_Menu = "menu";

    public PopupMenuResource()  {
        super();
        setControlType(kControlType_PopupMenu);

        // This is added to the base class size in getRDBSize.
        m_headerSize = 8;
    }

    /**
     * PopupMenuEditor passes null here when "<None>" is selected, and uses the returned
     * setAttribute result to report whether anything changed.
     */
    public boolean	setMenu(String menuStr, String comment) {
        return setMenu(new RsrcString(menuStr), comment);
    }

    public boolean	setMenu(RsrcString menuStr, String comment) {
        return setAttribute(kAttribute_Menu, menuStr, comment);
    }

    public int	getRDBSize() {
        int size = super.getRDBSize();
        size += m_headerSize;

        return size;
    }

    public String getMenu() {
        return getAttribute(kAttribute_Menu);
    }

    public void outputToStream(PrintStream stream, int nestingLevel) {
        // The item name is written before the inherited attributes.
        outputItemName(stream, nestingLevel, "popupMenu");
        super.outputToStream(stream, nestingLevel);
    }
}
