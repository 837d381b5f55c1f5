/*
 * Keeps an ordered list of StringArrayItem entries for a string array resource and offers
 * index-based add, insert, delete, swap and edit operations on it. Editors call setString with the
 * user's text and use its boolean result to learn whether the resource changed. Text search, the
 * RDB size total and stream output each walk the same list in index order.
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

public class StringArrayResource extends DangerResource implements Cloneable {
    /**
     * Holds StringArrayItem objects; setString can leave null slots behind when it grows the list.
     */
    private Vector m_strings;


    public StringArrayResource() {
        setType( kResType_StringArray );
        m_strings = new Vector();
    }

    protected Object cloneHelper( boolean usingGUI ) {
        StringArrayResource clonedResource = (StringArrayResource)super.cloneHelper( usingGUI );
        // Vector.clone copies only the list, so the clone shares the same StringArrayItem objects:
        // editing an item shows in both, while adds and deletes stay separate.
        clonedResource.setVector( (Vector)m_strings.clone() );
        return clonedResource;
    }

    public void setVector( Vector newVector ) {
	m_strings = newVector;
    }

    public void addString( String string , String leadInText ) {
	addString( new QuotedString( string ) , leadInText  );
    }

    public void insertString( String string, int insertIndex ) {
        insertString( new QuotedString( string ), insertIndex );
    }

    public void addString( QuotedString string , String leadInText ) {
	StringArrayItem stringItem = new StringArrayItem( string , leadInText );
        m_strings.add( stringItem );
    }

    public void insertString( QuotedString quotedString, int insertIndex ) {
        // Inserted entries get no lead-in text, unlike those added through addString.
        StringArrayItem string = new StringArrayItem( quotedString , null );
        m_strings.insertElementAt( string, insertIndex );
    }

    public void deleteString( int deleteIndex ) {
        m_strings.removeElementAt( deleteIndex );
    }

    /**
     * Swaps the two entries rather than shifting those between them: from 0 to 2 in [a, b, c]
     * gives [c, b, a].
     */
    public void moveString( int fromIndex, int toIndex ) {
        Object fromString = m_strings.elementAt(fromIndex);
        Object toString = m_strings.elementAt( toIndex );
        m_strings.setElementAt( fromString, toIndex );
        m_strings.setElementAt( toString, fromIndex );
    }

    /**
     * A list too short for arrayIndex is grown first, so size 2 with index 4 becomes size 5 with
     * slots 2 to 4 null. A null target slot gets a new item and counts as a change; an existing
     * item is edited only when stringsAreEquivalent finds the new text differs from its edit form.
     */
    public boolean setString( String newString, int arrayIndex ) {
        boolean changed = false;
        if ( m_strings.size() < (arrayIndex+1) ) {
            m_strings.setSize( arrayIndex + 1 );
        }
	StringArrayItem stringItem = (StringArrayItem)m_strings.elementAt( arrayIndex );
	if ( stringItem == null ) {
	    m_strings.setElementAt( new StringArrayItem( new QuotedString( newString ), null ), arrayIndex );
	    return true;
	}
	if (!stringsAreEquivalent( newString, stringItem.getEditString() )) {
	    stringItem.setString( newString );
	    changed = true;
	}
        return changed;
    }
 
    public void exportGetLine( PrintStream resourceFileWriter, String key ) {
        resourceFileWriter.println( "\tString[] stringArray = <app>.getStringArray(" + key + ");" );
    }

    public boolean matchesText( String targetText, boolean matchCase ) {
        if ( super.matchesText( targetText, matchCase ) ) {
            return true;
        }
        int size = m_strings.size();
        for ( int count = 0; count < size; count++ ) {
            if ( matchesText( targetText, ((StringArrayItem)m_strings.elementAt(count)).getString(), matchCase ) ) {
                return true;
            }
        }
        return false;
    }
    
    public int getNumStrings() {
        return m_strings.size();
    }

    public String getString(int index) {
	return ((StringArrayItem)m_strings.elementAt(index)).getString();
    }

    public String getEditString(int index) {
	return ((StringArrayItem)m_strings.elementAt(index)).getEditString();
    }

    /**
     * Gives the index as text, such as "3", with " [" + short conditional + "]" appended when that
     * conditional is non-empty.
     */
    public String getConditionalDesc( int index ) {
        String shortConditional = getShortConditional();
        String description = Integer.toString( index );

        if ( shortConditional.equals( "" ) ) {
            return description;
        }
        
        return description + " [" + shortConditional + "]";
    }

    /**
     * Sums each item's QuotedString RDB size; an empty array gives 0.
     */
    public int getRDBSize() {
        int stringCount = m_strings.size();
        int RDBSize = 0;
        for ( int stringIndex = 0; stringIndex < stringCount; stringIndex++ ) {
            RDBSize += ((StringArrayItem)m_strings.elementAt( stringIndex )).getQuotedString().getRDBSize();
        }
        return RDBSize;
    }

    /**
     * Order of output: base resource data, the stringArray header, each item in index order, then
     * the endStringArray tag; the extra newline is written only when there is no lead-in text.
     */
    public void outputToStream( PrintStream outputStream ) {
        int stringCount = m_strings.size();

        super.outputToStream( outputStream );
        outputHeader( outputStream, "stringArray" );
        if (!hasLeadInText()) {
            outputNewline( outputStream );
        }
        for ( int stringIndex = 0; stringIndex < stringCount; stringIndex++ ) {
            ((StringArrayItem)m_strings.elementAt( stringIndex )).outputToStream( outputStream );
        }
        outputEndTag( outputStream, 0, "endStringArray" );
    }
    
}
