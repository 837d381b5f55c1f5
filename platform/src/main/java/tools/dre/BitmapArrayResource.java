package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

/**
	Bitmap Array resource to hold a list of references to bitmaps.
 */

public class BitmapArrayResource
extends DangerResource implements Cloneable
{

/**
	Constructs a BitmapArrayResource.
 */
public BitmapArrayResource()
	{
		this( null );
	}

/**
	Constructs a BitmapArrayResource.
 */
public BitmapArrayResource( String basePath )
	{
		setType( kResType_BitmapArray );
		m_fileNames = new Vector();
		m_basePath = basePath;
	}

/**
	Clones this resource together with its vector of bitmaps
	(the bitmap items themselves are shared).
*/
public Object clone()
	{
		// Add, delete and move on the clone leave the original's vector alone. A name changed
		// through setBitmap shows in both, since the items are shared.
		BitmapArrayResource obj = (BitmapArrayResource)super.clone();
		Vector temp = (Vector)m_fileNames.clone();
		obj.setVector( temp );
		return obj;
	}

public void setVector( Vector temp )
	{
		m_fileNames = temp;
	}

/**
	Adds a bitmap to a BitmapArrayResource.
 * @param bmp
 * @param leadInText
*/
public void addBitmap( String bmp, String leadInText )
	{
		BitmapArrayItem item = new BitmapArrayItem( bmp, leadInText );
		m_fileNames.add( item );
	}

/**
	Inserts a bitmap to a BitmapArrayResource.
 * @param bmp
 * @param which
*/
public void insertBitmap( String bmp, int which )
	{
		BitmapArrayItem newBitmap = new BitmapArrayItem(bmp, null);
		m_fileNames.insertElementAt( newBitmap, which );
	}

/**
	Removes a bitmap from a BitmapArrayResource.
 * @param which
*/
public void deleteBitmap( int which )
	{
		m_fileNames.removeElementAt( which );
	}

/**
	Moves a bitmap from one index to another in a BitmapArray.
 * @param from
 * @param to
*/
public void moveBitmap( int from, int to )
{
	// Swaps the two entries, which equals a move for neighboring indices, e.g. [A,B,C] with (0,1)
	// gives [B,A,C].
	Object f = m_fileNames.elementAt( from );
	Object t = m_fileNames.elementAt( to );
	m_fileNames.setElementAt( f, to );
	m_fileNames.setElementAt( t, from );
}

/**
	Sets the name of the bitmap at the specified index of a BitmapArrayResource.
 * @param bmp
 * @param which
 * @return true if the value was different from the previously set one.
*/
public boolean setBitmap( String bmp, int which )
{
	// Grows the vector so that index which exists, e.g. size 2 with which 3 becomes size 4.
	if ( m_fileNames.size() < ( which + 1 ) )
	{
		m_fileNames.setSize( which + 1 );
	}

	BitmapArrayItem trg = (BitmapArrayItem) m_fileNames.elementAt( which );
	if ( trg == null )
	{
		m_fileNames.setElementAt( new BitmapArrayItem( bmp, null ), which );
		return true;
	}

	// Returns false and leaves the item untouched when the names are equivalent.
	if ( stringsAreEquivalent( bmp, trg.getBitmap() ) )
		return false;

	trg.setBitmap( bmp );
	return true;
}

/**
	Outputs the line of code that gets this resource to the given stream.
	@param out the stream to print to
	@param refString string to identify the resource
*/
public void exportGetLine( PrintStream out, String refString )
{
	out.println( "\tBitmap[] bitmapArray = <rdb>.getBitmapArray(" + refString + ");" );
}

/**
* Returns true if the specified pattern matches this resource or any of its
* bitmap names.
* @param regex		the pattern to search for
* @param dotAll		passed on to the matching
* @return			true if the pattern has been found
*/
public boolean matchesText( String regex, boolean dotAll )
	{
		if ( super.matchesText( regex, dotAll ) )
			return true;
		int i, size = m_fileNames.size();
		for ( i = 0; i < size; ++i )
		{
			// Stops at the first bitmap name that matches.
			if ( matchesText( regex, ((BitmapArrayItem) m_fileNames.elementAt( i )).getBitmap(), dotAll ) )
				return true;
		}
		return false;
	}

/**
	Gets the number of bitmaps in this array.
 */
public int getNumBitmaps()
	{
		return m_fileNames.size();
	}

/**
	Gets the name of the bitmap at the given index.
 */
public String getBitmap( int which )
	{
		BitmapArrayItem item = (BitmapArrayItem)m_fileNames.elementAt( which );
		return item.getBitmap();
	}

/**
	Gets the size of this resource in the RDB.
 */
public int getRDBSize()
	{
		int i, nReturn = 0, size = m_fileNames.size();
		for (i = 0; (i < size); ++i)
			nReturn += ( (BitmapArrayItem)m_fileNames.elementAt( i ) ).getBitmap().length() + 1;
		return nReturn;
	}

public String getBasePath()
	{
		return m_basePath;
	}

public void outputToStream( PrintStream out )
	{
		int i, size = m_fileNames.size();
		
		super.outputToStream( out );
		// The header prints after the base output. A newline follows only when there is no lead-in
		// text.
		outputHeader( out, "bitmapArray" );
		if ( !hasLeadInText() )
			outputNewline( out );

		for ( i = 0; (i < size); ++i )
			( (BitmapArrayItem)m_fileNames.elementAt( i ) ).outputToStream( out );

		outputEndTag( out, 0, "endBitmapArray" );
	}

private Vector m_fileNames;
private Vector m_graySizes;
String m_basePath;

}
