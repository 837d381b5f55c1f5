/*
 * Holds one quoted string of a string array resource, with its optional lead-in text, and writes
 * it out as one element of that array.
 */
package tools.dre;

import java.io.PrintStream;

class StringArrayItem extends DangerResource implements Cloneable {
    QuotedString m_value;

    StringArrayItem( QuotedString value, String leadInText ) {
        m_value = value;
        setLeadInText( leadInText );
    }

    /**
     * A present QuotedString is edited in place, so anyone holding it from getQuotedString sees
     * the change; only a null value gets a new object.
     */
    void setString( String newString ) {
        if ( m_value == null ) {
            m_value = new QuotedString( newString );
        } else {
            m_value.editValue( newString );
        }
    }

    void setString( QuotedString string ) {
        m_value = string;
    }

    QuotedString getQuotedString() {
        return m_value;
    }

    String getString() {
	return (m_value==null)?null:m_value.getValue();
    }
    
    String getEditString() {
	if (m_value != null)
	    return m_value.getEditStringValue();
	return null;
    }

    public void outputToStream( PrintStream stream ) {
	// When outputLeadInText reports false, the element starts on its own tab-indented line
	// instead.
	if (!outputLeadInText( stream )) {
	    outputNewline( stream );
	    stream.print("\t");
	}
        m_value.outputToStream( stream, this );
    }
}
