package tools.dre;

import java.io.PrintStream;

/**
	BitmapArrayItem is a package-private class to store bitmap data
	inside the BitmapArrayResource class.
*/

class BitmapArrayItem
extends DangerResource
implements Cloneable
{

/**
	Constructs a BitmapArrayItem.
*/
BitmapArrayItem( String bmp, String leadin )
	{
		m_fileName = bmp;
		setLeadInText( leadin );
	}

void setBitmap( String v ) { this.m_fileName = v; }

String getBitmap() { return m_fileName; }

public void outputToStream( PrintStream out )
	{
		// When the lead-in output reports it is done, the item prints inline with no tab or
		// newline. Otherwise it gets its own indented line.
		boolean doneOutputtingText = outputLeadInText( out );
		
		if ( !doneOutputtingText )
			out.print( "\t" );

		// The name is wrapped in double quotes, e.g. a.png prints as "a.png".
		out.print( "\"" + m_fileName + "\"" ); 

		if ( !doneOutputtingText )
			outputNewline( out );
	}

String m_fileName;

} // class BitmapArrayItem
