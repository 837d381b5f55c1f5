/*
 * A constant resource that holds a key and a text value. It is written as "constant", the optional
 * "private" and "dontAutoTranslate" words, then the key and the value. It takes no space in the
 * RDB size.
 */
package tools.dre;

import java.io.PrintStream;

public class Constant extends DangerResource
{
public							Constant( boolean keyIsPrivate, boolean dontAutoTranslate )
	{
		// Defaults.
		setType( kResType_Constant );

		m_private = keyIsPrivate;
		m_dontAutoTranslate = dontAutoTranslate;
	}

public	void					setValue( String value )
	{
		m_value = value;
	}
public	void					setValueLeadInText( String valueLeadInText )
	{
		m_valueLeadInText = valueLeadInText;
	}

public boolean getDontAutoTranslate()
	{
		return m_dontAutoTranslate;
	}

public	String					getValue( )
	{
		return ( m_value );
	}

public	int						getRDBSize( )
	{
		// Constants add nothing to the binary size.
		return ( 0 );
	}

public	void					outputToStream( PrintStream printStream )
	{
		// Output base-class information.
		super.outputToStream( printStream );

		// Default.
		printStream.print( "constant " );
		if ( m_private )
		{
			printStream.print( "private " );
		}

		if( m_dontAutoTranslate )
		{
			printStream.print( "dontAutoTranslate " );
		}

		// Key
		printStream.print( m_key );

		// A stored lead-in keeps the whitespace between key and value as it was. For example, key
		// "A" with lead-in "\t" and value "1" prints "A\t1", while a null or empty lead-in prints
		// "A 1". No line break is written after the value.
		if( m_valueLeadInText != null && m_valueLeadInText.length() > 0 )
			printStream.print( m_valueLeadInText );
		else // No whitespace lead-in, so put a space between key and value
			printStream.print( " " );

		printStream.print( m_value );
	}



//-------------------------------------------------------------------------
//	Member Variables
//-------------------------------------------------------------------------

private	String					m_value;
private String					m_valueLeadInText;
private boolean					m_private;
private boolean					m_dontAutoTranslate;
}
