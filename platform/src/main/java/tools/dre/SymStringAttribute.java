/*
 * Attribute whose value is a SymbolString, either a symbol name or a literal string. Both setValue
 * overloads report whether the value changed. output writes the key/value pair through the owning
 * resource, using the pair-only form when lead-in text was written first.
 */
package tools.dre;

import java.io.PrintStream;

class SymStringAttribute extends RsrcAttribute implements Cloneable
{
    ///////////////////////////////////////////////////////////////////////////
    // to create or not to create via the new or the constructor
    public Object clone()
    {
        // clone the root
        SymStringAttribute copy = (SymStringAttribute)super.clone();
        // m_value is cleared so setValue stores the separate copy directly, instead of editing the
        // SymbolString the shallow clone still shares with the original.
        copy.m_value = null;
        copy.setValue( m_value.cloneSeparate() );

        return copy;
    }
    public SymStringAttribute( String key, SymbolString value )
    {
        super( key );
        setValue( value );
    }
    public SymStringAttribute( String key, String value )
    {
        super( key, value );
    }
    public boolean setValue( SymbolString value )
    {
		if ( m_value != null )
		{
			SymbolString s = m_value.getEditedString( value );
            // Returns false and keeps the current value when the edited form is equivalent to it.
            if ( m_value.isEquivalent( s ) )
            {
				return false;
            }
			m_value = s;
		}
		else
		{
			m_value = value;
		}
		return true;
	}
    public boolean setValue( String value )
    {
        if ( m_value != null )
        {
            // An existing value is edited in place, so its edit string and any linked
            // StringResource stay in step; null or empty text never creates a value.
            return m_value.editValue( value );
        }
        else if ( value != null && value.length() > 0 )
        {
            this.m_value = new SymbolString();
            m_value.setString( value );
            return true;
        }
        else
        {
            return false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // get the value(s)
    public EditString getEditString()
    {
        if ( m_value != null )
        {
            return m_value.getEditString();
        }
        else
        {
            // With no value, a new empty EditString is returned instead of null.
            return new EditString( "" );
        }
    }

    public String getValue()
    {
        if ( m_value != null )
        {
            return m_value.getString();
        }
        else
            return "";
    }
    public SymbolString getSymStringValue()        { return m_value; }

    ///////////////////////////////////////////////////////////////////////////
    // output the attribute using nice RDB form
    public void output( PrintStream fp, DangerResource rsrc )
    {
        if ( m_value != null )
        {
			// If lead-in text was written, only the pair follows; otherwise the full attribute
			// pair form is used.
			if( outputLeadInText( fp, rsrc ) )
			{
				rsrc.outputAttrPairOnly( fp, m_key, m_value );
			}
			else
			{
				rsrc.outputAttributePair( fp, m_key, m_value );
			}
		}
    }

    ///////////////////////////////////////////////////////////////////////////
    // locals
    private SymbolString m_value;
}
