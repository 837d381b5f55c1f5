/*
 * Holds a shortcut value as a SymbolString, together with a DangerResource that collects its
 * flags, and writes them as one "shortcut =" entry. The setValue overloads and setValueLeadInText
 * fill the value and its separator text, the flag methods forward to the DangerResource, and
 * output writes the entry. Output writes nothing until a value exists and its text is non-empty.
 */
package tools.dre;

import java.io.PrintStream;

// Represents a shortcut option that can appear wherever a list of options is expected.

class ShortcutOption extends RsrcOption implements Cloneable {

    public Object clone() {
        return super.clone();
    }

    public ShortcutOption( String s ) {
        super( s );
        m_shortcut = new DangerResource();
    }

    /**
     * Once a value exists, every later call goes to editValue, even for null or empty text. Before
     * that, null or empty text leaves the option without a value and returns false.
     */
    public boolean setValue( String text ) {
        if( m_value != null )
            return m_value.editValue( text );
        else if( text != null && text.length() > 0 ) {
            m_value = new SymbolString();
            m_value.setString( text );
            return true;
        }
        else
            return false;
    }

    public void setValueLeadInText( String text ) {
        m_valueLeadInText = text;
    }

    /**
     * The lead-in is stored before the value is set, so it is kept even when setValue returns
     * false.
     */
    public boolean setValue( String text, String rtfText ) {
        m_valueLeadInText = rtfText;
        return setValue( text );
    }

    /**
     * This overload always sets the flag as enabled and passes the comment through.
     */
    public void setFlag( String name, String comment ) {
        m_shortcut.setFlag( name, true, comment, null );
    }

    public boolean setFlag( String name, boolean enabled ) {
        return m_shortcut.setFlag( name, enabled );
    }

    public boolean getFlagIsSet( String text  ) {
        return m_shortcut.getFlagIsSet( text );
    }

    /**
     * Returns an empty string rather than null when no value has been set.
     */
    public String getValue() {
        if( m_value != null )
            return m_value.getString();
        else
            return "";
    }

    public SymbolString getSymStringValue() {
        return m_value;
    }

    public void output( PrintStream stream, DangerResource resource ) {

        if( m_shortcut == null || m_value == null )
            return;

        String value = m_value.getString();

        if( value != null && value.length() > 0 ) {
            // When the inherited lead-in output returns false, a newline and two tabs start the
            // entry instead.
            if( !outputLeadInText( stream, resource )  ) {
                stream.print( "\n" );
                resource.outputTab( stream );
                resource.outputTab( stream );
            }


            resource.outputString( stream, "shortcut =" );

            m_shortcut.outputOptions( stream );

            // The lead-in text, when set, replaces the single space between the flags and the
            // value.
            if( m_valueLeadInText != null )
                resource.outputString( stream, m_valueLeadInText );
            else
                resource.outputString( stream, " " );

            resource.outputString( stream, value );
        }
    }

    private DangerResource      m_shortcut = null;

    private SymbolString        m_value;
    private String              m_valueLeadInText;
};
