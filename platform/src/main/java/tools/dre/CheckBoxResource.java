/*
 * A check box control resource whose header size grows in steps as optional data is set. It starts
 * at 4, becomes 8 once a flag is set, 12 once there is a description, and 16 once fill-to-right is
 * set. getRDBSize adds that header to the base control's size. The description is a symbol string,
 * so it also feeds the strings source list and the embedded string collection.
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

//===========================================================================
//	CheckBoxResource
//===========================================================================

class CheckBoxResource extends ControlResource
{
public static	CheckBoxResource	create( )
	{
		CheckBoxResource checkBoxResource = new CheckBoxResource( );
		// New check boxes start with the title "Check Box".
		checkBoxResource.editTitle( "Check Box" );
		return ( checkBoxResource );
	}

public							CheckBoxResource( )
	{
		// Defaults.
		setControlType( kControlType_CheckBox );
		// The header starts at 4 and each setter below can only raise it.
		m_headerSize = 4;
	}

public	void					setFlag( String flag, String conditional )
	{
		// The size never shrinks. For example, setting a description (12) and then a flag leaves
		// it at 12.
		if ( m_headerSize < 8 )
		{
			m_headerSize = 8;
		}
		super.setFlag( flag, conditional );
	}

public	void					setDescription( SymbolString description, String condition )
	{
		if ( m_headerSize < 12 )
		{
			m_headerSize = 12;
		}
		setSymStringAttribute(kAttribute_Description, description, condition);
	}

public	boolean					editDescription( String description )
	{
		// Increase the size of our header (if necessary).
		if ( description != null && m_headerSize < 12 )
		{
			m_headerSize = 12;
		}

		return ( setSymStringAttribute(kAttribute_Description, description) );
	}


public	boolean					setFillDescriptionToRight(String intToFill, String condition)
	{
		// The text is wrapped in an RsrcString and stored through the overload below.
		return setFillDescriptionToRight(new RsrcString(intToFill), condition);
	}

public	boolean					setFillDescriptionToRight(RsrcString intToFill, String condition )
	{
		// This raises the size to 16 even if the attribute store then reports no change.
		if ( m_headerSize < 16 )
		{
			m_headerSize = 16;
		}

		return setAttribute(kAttribute_FillDescriptionToRight, intToFill, condition);
	}

public	void					addStringsSource( ResourceFile source )
	{
		super.addStringsSource( source );

		// control-specific properties, all of which are symbol strings
		addStringsSource(getSymStringAttribute(kAttribute_Description), source, m_windowResource, "CheckBox Description");
	}


public	Vector				getEmbeddedStrings()
	{
		// embedded symstrings
		Vector allStrs = new Vector();
		// Records whether the base control or the description added anything. This matters because
		// the result is null rather than an empty vector when neither did.
		boolean hasAnyStrings = false;
		Vector stringsFromControl = super.getEmbeddedStrings();
		if(stringsFromControl != null)
		{
			allStrs.addAll(stringsFromControl);
			hasAnyStrings = true;
		}
		if(getEmbeddedStrings(allStrs, getSymStringAttribute(kAttribute_Description), m_windowResource,
			"CheckBox Description" + getIDDesc()))
		{
			hasAnyStrings = true;
		}


		if(hasAnyStrings)
			return allStrs;
		else
			return null;
	}


public	String				getDescription()
	{
		return getAttribute(kAttribute_Description);
	}


public	String					getFillDescriptionToRight(  )
	{
		return getAttribute(kAttribute_FillDescriptionToRight);
	}

public	int						getRDBSize( )
	{
		// For example, with a description but no fill value, the size is 12 plus the base size.
		return ( m_headerSize + super.getRDBSize( ) );
	}

public	void					outputToStream( PrintStream printStream, int level )
	{
		// The "checkBox" item name is written before the base-class attributes.
		outputItemName( printStream, level, getItemName() );

		// Output base-class attributes.
		super.outputToStream( printStream, level );
	}

protected	String				getItemName()
	{
		return "checkBox";
	}

//-------------------------------------------------------------------------
//	Member Variables
//-------------------------------------------------------------------------

private	int						m_headerSize;

//-------------------------------------------------------------------------
//	Static Members
//-------------------------------------------------------------------------

public static final String		kFlag_MultiLine	= "multiLine";


//-------------------------------------------------------------------------
//	Constants
//-------------------------------------------------------------------------

private	static final String		kAttribute_Description				= "description";
private static final String		kAttribute_FillDescriptionToRight	= "fillDescriptionToRight";
}
