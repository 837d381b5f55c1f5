package tools.dre;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Map from symbol name to SymbolString. Hashtable rejects null keys and values with
 * NullPointerException, so every entry needs a non-null id.
 */
public class SymbolTable
{

	///////////////////////////////////////////////////////////////////////////
	// constructor
	public SymbolTable()
	{ 
		// Purposely picked a large prime #
		m_hashTable = new Hashtable( 997 );
	}

	///////////////////////////////////////////////////////////////////////////
	// finished adding internal symbol table work
	public void finishedaddingEntries()
	{ 
    }

	///////////////////////////////////////////////////////////////////////////
	// update an entry
	public void updateEntry( StringResource rsrc )
	{
		// Only known symbols are updated; an unknown key is ignored. The edit also reaches the
		// StringResource the entry was built from.
		SymbolString s = lookup( rsrc.getKey() );
		if( s != null )
		{
			s.editValue( rsrc.getString() );
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// add an internal symbol table entry 
	public void addEntry( StringResource rsrc )
	{
		// we know we are adding a StringResource
		SymbolString string = new SymbolString( rsrc );
		// Keyed by the resource's key. Adding an id that already exists replaces the earlier
		// entry.
		m_hashTable.put( string.getSymbol(), string );
	}
	public void addEntry( String stringID, String string )
	{
		SymbolString symbol = new SymbolString( stringID, string );
		m_hashTable.put( stringID, symbol );
	}
	public void addEntry( String stringID, int value )
	{
		SymbolString symbol = new SymbolString( stringID, Integer.toString( value ) );
		m_hashTable.put( stringID, symbol );
	}
	
	///////////////////////////////////////////////////////////////////////////
	// load the SymbolTable from a file
	public void loadFromFile( String fileName ) throws Exception
	{
	    loadFromFile( new File( fileName ) );
	}
	public void loadFromFile( File file ) throws Exception
	{
		FileInputStream stream = null;

		try
		{
			stream = new FileInputStream( file );
		}
		catch( IOException ex ) { throw ex; }

		// open up the fileName and start parsing for 'String' mainly because all
		// other things are ignored
		try
		{
			loadFromStream( stream );
		}
		finally
		{
			try
			{
				stream.close();
			}
			catch( IOException ex ) {}
		}
	}
	/**
	 * Reads lines of the form String ID = "text" and int ID = 4. Any other line, or a malformed
	 * one, is skipped to its end. Reading stops when no token remains.
	 */
	public void loadFromStream( FileInputStream inputStream ) throws Exception
	{
		// import the RsrcString Symbol Table
		DangerParser parser = new DangerParser( inputStream );
		
		// process the input
		while( true )
		{
			// start each pass at the top of a real line
			parser.eatWhiteSpace();
      
			// look for <static|public|final> <String|int>
			String firstToken = parser.eatString();
			if ( firstToken == null )
			{
				// done, get out of while
				break;
			}

			if ( firstToken.equals( "String" ) )
			{
				// say: String ourName = "Our Value" etc
				String id = parser.eatString();
				String value;
				try
				{
                    parser.eatAssignmentToken();
					value = parser.eatQuotedString();
				}
				catch( Exception e )
				{
					// not a String assignment with a quoted value,
					// eat up to the end of line and process a new one
					parser.eatToEndOfLine();
					continue;
				}
                addEntry( id, value );

			}
			else if ( firstToken.equals( "int" ) )
			{
				// say: int ourName = 4; etc
				String id = parser.eatString();
				String value;
				try
				{
                    parser.eatAssignmentToken();
					int number = parser.eatNumber();
					// Numbers are stored as decimal text: int MAX = 4 is stored as "4".
					value = Integer.toString( number );
				}
				catch( Exception e )
				{
					// not an int assignment with a number value,
					// eat up to the end of line and process a new one
					parser.eatToEndOfLine();
					continue;
				}
			    addEntry( id, value );
			}
			else if ( firstToken.equals( "static" ) ||
                      firstToken.equals( "public" ) ||
                      firstToken.equals( "final" ) )
            {
                // Each modifier is consumed one token per pass, so "public static final String X =
                // ..." reaches the String branch.
                ;   // let it go into loop and start one over
            }
			else
            {
				// eat up to the end of line and process a new one
				parser.eatToEndOfLine();
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// look up an entry 
	public SymbolString lookup( String symbol )	
	{ 
		return (SymbolString)m_hashTable.get( symbol );
	}

	///////////////////////////////////////////////////////////////////////////
	// look up an entry assuming int value
	public int lookupInt( String symbol )
	{ 
        if ( symbol == null )
        {
            return 0;
        }

        SymbolString symbolString = (SymbolString)m_hashTable.get( symbol );
		if ( symbolString == null )
        {
            return 0;
        }

	    String string = symbolString.getString();

	    return (new Integer( string )).intValue(); 
	}

	///////////////////////////////////////////////////////////////////////////
	// get all the known rsrc entries in the symbol table
	public Enumeration getEntries()				{ return m_hashTable.elements(); }
	
	private Hashtable m_hashTable;
}
