/*
 * Feeds characters from an in-memory string to the DangerParser machinery, with '#' as the comment
 * character and '@' as the directive character. nextChar first returns a pushed-back character if
 * one is pending, then walks the string, and returns '\0' at the end.
 */
package tools.dre;

/**
 * An internal class that processes comments.
 */
class CommentParser extends DangerParser
{
	//-------------------------------------------------------------------------
	//	Methods
	//-------------------------------------------------------------------------

					CommentParser( String str )
	{
		// No stream is passed, so all characters come from m_string through nextChar.
		super( null );
		m_string = str;
		m_length = m_string.length( );
		m_curr = 0;
		m_commentChar = '#';
		m_directiveChar = '@';
	}

	char			nextChar( )
	{
		// A nonzero m_lastChar is a pushed-back character. It is returned once and cleared.
		if ( m_lastChar != 0 )
		{
			int lastChar = m_lastChar;
			m_lastChar = 0;
			return ( (char)lastChar );
		}

		// Once the string is used up, '\0' is returned on this call and on every later one.
		if ( m_curr == m_length )
		{
			return ( '\0' );
		}

		char c = m_string.charAt( m_curr );
		m_curr++;
		return ( c );
	}

	//-------------------------------------------------------------------------
	//	Member Variables
	//-------------------------------------------------------------------------

	String			m_string;
	int				m_length;
	int				m_curr;
}
