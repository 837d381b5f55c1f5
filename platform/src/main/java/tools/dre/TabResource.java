/*
 * One tab of a tabbed container: a container control with name and icon attributes, written
 * between tab and endTab tags one level deeper than its indent. The name is also reported as an
 * embedded string, described by the tab's id or, when it has none, by its position. Setting a name
 * raises m_tabSize to at least 12, and setting an icon raises it to at least 16, from its starting
 * 8.
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

class TabResource extends ContainerResource
{
    // statics
    public static TabResource create()
    {
        return new TabResource();
    }

    protected Object cloneHelper( boolean deep )
    {
        TabResource copy = (TabResource)super.cloneHelper( deep );
        // The base class copies the common parts first; the controls are then rebuilt on the copy.
        cloneControlsTo( copy, deep );
        return copy;
    }

    public void cloneControlsTo( TabResource copy, boolean deep )
    {
        // start the copy from an empty set of widgets
        copy.deleteAllWidgets();
        super.cloneControlsTo( copy, deep );
    }

    public TabResource()
    {
        setControlType( kControlType_Tab );
        m_tabSize       = 8;
    }

    public boolean setName( SymbolString value, String description )
    {
        // The size only grows, so a name set after an icon leaves it at 16.
        if ( m_tabSize < 12 )
            m_tabSize = 12;

        return setSymStringAttribute( kAttribute_Name, value, description );
    }

    public void setIcon( RsrcString value, String description )
    {
        if ( m_tabSize < 16 )
            m_tabSize = 16;

        setAttribute( kAttribute_Icon, value, description );
    }
	public void addStringsSource(ResourceFile src)
	{
		addStringsSource( getSymStringAttribute( kAttribute_Name ), src, m_windowResource,  getControlTypeString() + " Name" );

		super.addStringsSource( src );
	}

	public Vector getEmbeddedStrings()
	{
		// The tab's own name comes first, then the base class strings. If neither yields any, null
		// is returned rather than an empty vector.
		boolean foundAStringRsrc = false;
		Vector vectorOurStrings = new Vector();

		// add our own string
		if ( getEmbeddedStrings( vectorOurStrings, getSymStringAttribute( kAttribute_Name ), m_windowResource,  getDescText() ) )
		{
			foundAStringRsrc = true;
		}

		// add ancestors'
		Vector vectorBaseStrings = super.getEmbeddedStrings();
		if ( vectorBaseStrings != null )
		{
			vectorOurStrings.addAll( vectorBaseStrings );
			foundAStringRsrc = true;
		}

		if ( foundAStringRsrc )
		{
			return vectorOurStrings;
		}
		else
		{
			return null;
		}
	}

	public String getDescText()
	{
		String typeString =  getControlTypeString();

		// without an id, describe the position instead
		String iDDesc = getIDDesc();
		// With no id, the text becomes "<type> Name (Position: <x position>:<x>; <y
		// position>:<y>)", with null coordinates shown as empty.
		if ( iDDesc.length() == 0)
		{
			String xLocation, yLocation;
			xLocation = getXControl();
			yLocation = getYControl();
			xLocation = xLocation == null ? "" : xLocation;
			yLocation = yLocation == null ? "" : yLocation;

			iDDesc = " (Position: " +  getXPositionString() +  ":" + xLocation
                            + "; " + getYPositionString() +  ":" + yLocation + ")";
		}

		return typeString + " Name" + iDDesc;
	}

    public String getName()             { return getAttribute( kAttribute_Name ); }
    public String getIcon()             { return getAttribute( kAttribute_Icon ); }
    public int getTabNumber()
    {
		// Expects the parent container to be a TabbedContainerResource; the result is -1 if this
		// tab is not in its tab list.
		TabbedContainerResource tbc = (TabbedContainerResource)getParentContainer();
		return tbc.getTabNumber( this );
    }

    public int getRDBSize()
    {
        return super.getRDBSize();
    }

    public void outputToStream( PrintStream fp, int indent )
    {
        // Name, options, controls and end tag are written in that order, with both tags at indent
        // + 1.
        outputItemName  (fp, indent + 1, "tab" );
        outputOptions   (fp );
        outputControls  (fp, indent + 1 );
        outputEndTag    (fp, indent + 1, "endTab" );
    }

    private int         m_tabSize;

    // attribute names
    private static final String kAttribute_Name = "name";
    private static final String kAttribute_Icon = "icon";
}
