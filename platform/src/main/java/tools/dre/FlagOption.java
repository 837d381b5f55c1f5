/*
 * Yes/no option that is written out only when set, as a bare flag or as a flag with values 1 and
 * 1.
 */
package tools.dre;

import java.io.PrintStream;

/*** FlagOption
 ***
 ***********************************************************************/
class FlagOption extends RsrcOption implements Cloneable
{
	public Object clone()
	{
		return super.clone();
	}

	public FlagOption( String name, boolean value )
	{
        super( name );

		setValue( value );
	}

	public boolean setValue( boolean value )
	{
		// Returns true only on a real change, which lets callers detect edits.
		if ( m_value != value )
		{
			m_value = value;
			return true;
		}
		return false;
	}

	public boolean isSet()
	{
		return m_value;
	}

	public void output( PrintStream ps, DangerResource rsrc )
	{
		if ( m_value )
		{
			// The lead-in result picks the form; nothing at all is written when the flag is off.
			if ( outputLeadInText( ps, rsrc ) )
                rsrc.outputFlagOnly( ps, m_key );
            else
                rsrc.outputFlag( ps, m_key, 1, 1 );
		}
	}

	boolean         m_value;
}
