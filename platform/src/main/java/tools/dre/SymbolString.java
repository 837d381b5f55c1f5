/*
 * Pairs an optional symbol name with a QuotedString value. When a symbol is present, it is what
 * gets written out, and the string adds nothing to the RDB size. A SymbolString built from a
 * StringResource keeps a link back to it, so editValue pushes changes into that resource. The
 * read-only flag blocks editValue, setString and setSymbol but not the other setters.
 */
package tools.dre;

import java.io.PrintStream;

public class SymbolString implements Cloneable
{
    ///////////////////////////////////////////////////////////////////////////
    // to create or not to create via the new or the constructor
    public SymbolString() {}
    public SymbolString( String str )          { this( null, str );     }
    public SymbolString( QuotedString str )    { this( null, str );     }
    public SymbolString( String sym, String str )
    {
        this.m_symbol = sym;
        this.m_string = new QuotedString( str );
    }
    public SymbolString( String sym, QuotedString str )
    {
        this.m_symbol = sym;
        this.m_string = str;
    }
    public SymbolString( StringResource rsrc )
    {
        // Takes the resource's key as the symbol, copies its text into a new QuotedString, and
        // keeps the resource for syncing edits back.
        this.m_resource = rsrc;
        this.m_symbol   = m_resource.getKey();
        this.m_string   = new QuotedString( m_resource.getString() );
    }
    public Object clone()
    {
        SymbolString aClone = null;
        try
        {
            aClone = (SymbolString)super.clone();
        }
        catch( CloneNotSupportedException e )   { aClone = null; }

        return aClone;
    }
    /**
     * Unlike clone, which shares m_string and the resource link, the copy gets only the text: no
     * symbol, resource, conditional or read-only flag.
     */
    public SymbolString cloneSeparate()
    {
        SymbolString copy = new SymbolString();
        copy.setString( this.getString() );
        return copy;
    }
    public boolean isEquivalent( SymbolString rhs )
    {
		// A null argument is never equivalent; otherwise the two QuotedString values decide.
		if( rhs == null )
			return false;
        return this.getQuotedString().isEquivalent( rhs.getQuotedString() );
    }

    // change the value
    public boolean editValue( String str )
    {
        // The result is what m_string.setValue reports, or false when read-only.
        if ( m_readOnly ) { return false; }

		SymbolString s = getEditedString( str );
		if( s == null )
		{
			// With no edited form available, the plain text is wrapped so m_string.setValue always
			// gets a SymbolString.
			s = new SymbolString( str );
		}
		boolean success = m_string.setValue( s );

		// keep the SymbolString and the StringResource in sync
		if( success && m_resource != null )
			m_resource.setString( s );

		return success;
    }
    public boolean editValue( QuotedString str )
    {
        if ( m_readOnly ) { return false; }

        // The linked resource is updated before the match check below, so it receives the new
        // string even when this method then reports no change.
        if ( m_resource != null )
            m_resource.setString( str );
            
        // An exact case-sensitive text match counts as no change and keeps the current
        // QuotedString object.
        if( m_string.matchesText( str.getValue(), true ) )
			return false;
 
        this.m_string = str;

		return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // set the value(s)
    public void setReadOnly( boolean b )			{ this.m_readOnly = b; }
    /**
     * Creates the QuotedString on first use and later edits it in place.
     */
    public void setString( String str ) 			{ if ( m_readOnly ) return; if( m_string == null ) m_string = new QuotedString( str ); else m_string.setValue( str ); }
    public void setFormattedValue( String str )		{ m_string.setFormattedValue( str ); }
    public void setEditString( EditString str )		{ m_string.setEditString( str ); }
    public void setSymbol( String symbol )        	{ if ( m_readOnly ) return; this.m_symbol = symbol; }
    public void setConditional( Conditional value)	{ this.m_conditional = value; }

    ///////////////////////////////////////////////////////////////////////////
    // find out of the value(s)
    public String getSymbol()						{ return m_symbol; }

    public SymbolString getEditedString( String str )
    {
        if( m_string != null )
        {
            // Without a QuotedString, the text is simply wrapped in a new SymbolString.
            return m_string.getEditedString( str );
        }
        else
        {
            return new SymbolString( str );
        }
    }
	public SymbolString getEditedString( SymbolString s )
	{
        if( m_string != null )
        {
            return m_string.getEditedString( s );
        }
		else
		{
			// Without a QuotedString, the argument itself is returned as the edited form.
			return s;
		}
	}
    public EditString getEditString()
    {
        if( m_string != null )
            return m_string.getEditString();
        else
            return null;
    }

    public String getEditStringValue()
    {
        EditString editString = getEditString();
        if ( editString != null )
        {
            return editString.getValue();
        }
        return null;
    }
    public String getString()
    {
		if( m_string == null )
			return null;
        return m_string.getValue();
    }
    public String getFormattedValue()       { return m_string.getFormattedValue(); }
    public QuotedString getQuotedString()   { return m_string; }
    public int getLength()
                { if( m_string != null ) return m_string.length(); else return 0; }

    public String getRsrcString()
    {
        // The symbol name wins; only literal strings fall back to the formatted value.
        if( m_symbol != null )
            return m_symbol;
        else
            return m_string.getFormattedValue();
    }
    public Conditional getConditional()     { return m_conditional; }

    ///////////////////////////////////////////////////////////////////////////
    // is it a symbol?
	public boolean isSymbol()
	{
        return (m_symbol == null) ? false : true;
	}

    ///////////////////////////////////////////////////////////////////////////
    // how big are we?
    public int getRDBSize()
    {
        // step 1: nothing to write out if there is a symbol
        if( m_symbol != null )
            return 0;

        // step 2: the string plus one byte
        return m_string.length() + 1;
    }

    ///////////////////////////////////////////////////////////////////////////
    // write out the string using nice RDB form
    public void outputToStream( PrintStream fp, DangerResource rsrc )
    {
		// Symbols are written as the bare name, literal strings through QuotedString's own output,
		// in line with getRDBSize counting nothing for a symbol.
		if( isSymbol() )
        {
			rsrc.outputString( fp, m_symbol );
        }
		else
		{
			m_string.outputToStream( fp, rsrc );
		}
    }


    /**
     * Checked only by editValue, setString and setSymbol.
     */
    private boolean             m_readOnly  = false;
    /**
     * Set by the StringResource constructor and shared by clone; when null, edits are not pushed
     * anywhere.
     */
    private StringResource      m_resource  = null;
    private String              m_symbol;
	private Conditional 		m_conditional;
    private QuotedString        m_string;
}
