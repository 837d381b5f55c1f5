/*
 * Container that keeps its tabs in a separate ordered list as well as among its items. That list's
 * order gives each tab's number and the order tabs are written after the container's own output.
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

class TabbedContainerResource extends ContainerResource
{
    // statics
    public static TabbedContainerResource create()
    {
        return new TabbedContainerResource();
    }

    public TabbedContainerResource()
    {
        setControlType( kControlType_TabbedContainer );
        m_headerSize    = 8;
        m_tabs          = new Vector();
    }
    public void deleteWidget( DangerResource dangerChild )
    {
        // tell the window about the deleted child and drop it from the items and the tabs
        super.deleteWidget( dangerChild );
        // Also dropping the child from m_tabs keeps tab numbers in step with the items; a child
        // that is not a tab leaves the list unchanged.
        m_tabs.remove( dangerChild );
    }

    public void addTab( TabResource tab )
    {
        // Both lists are updated together so getTabNumber and output see the tab.
        m_tabs.addElement( tab );
        addItem( tab );
    }
    public int getNumTabs() { return m_tabs.size(); }
    public TabResource getTab( int t ) { return (TabResource)m_tabs.elementAt( t ); }

    public int getTabNumber( TabResource tab )
    {
        int n = getNumTabs();

        // look for this item in the count of tabs
        for ( int i = 0; i < n; i++ )
        {
            TabResource thisTab = getTab( i );
            // Compares by identity, so a distinct but equal tab is not found and gives -1.
            if ( thisTab == tab )
            {
                return i;
            }
        }

        // not found
        return -1;
    }

    public int getRDBSize()
    {
        // Adds the 8-unit header set in the constructor on top of the base container size.
        return m_headerSize + super.getRDBSize();
    }

    public void outputToStream( PrintStream fp, int indent, boolean exportHeading )
    {
        outputItemName  (fp, indent, "tabbedContainer" );

        super.outputToStream( fp, indent, exportHeading );

        // Tabs are written after the base container output, in the order they were added.
        int count = m_tabs.size();
        for ( int i = 0; i < count; i++ )
        {
            TabResource item = (TabResource)m_tabs.elementAt( i );
            item.outputToStream( fp, indent );
        }

        outputEndTag    (fp, indent, "endTabbedContainer" );
    }

    private int     m_headerSize;
    private Vector  m_tabs;
}
