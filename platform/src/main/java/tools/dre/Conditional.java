/*
 * Holds a stack of conditional lines, each a keyword with its text. addConditional pushes a line,
 * and endConditionalPhrase pops back through the most recent "IF". toString joins the line texts
 * in order, and equals compares two conditionals by that joined text.
 */
package tools.dre;

import java.util.Vector;

public class Conditional implements Cloneable
{
	private  Vector   m_conditionals = null;

	public Conditional()
	{
		m_conditionals = new Vector();
	}

	public Object clone()
	{
		// The clone builds fresh ConditionalLine objects from each keyword and line, so it can be
		// changed without affecting the original.
		Conditional copy = new Conditional();

		int numConditionals = m_conditionals.size();
		for( int i = 0; i < numConditionals; ++i )
		{
			ConditionalLine cond = (ConditionalLine)m_conditionals.elementAt(i);
			copy.addConditional( cond.getKeyword(), cond.getLine() );
		}

		return copy;
	}

	public void addConditional(String inKeyWord, String inDesc)
	{
		m_conditionals.addElement( new ConditionalLine( inKeyWord, inDesc ) );
	}

	public void endConditionalPhrase()
	{
		int numConditionals = m_conditionals.size();
		// This removes lines from the end up to and including the last "IF". For example, IF, ELSE
		// becomes empty, and IF, IF, ELSE keeps only the first IF. With no IF at all, every line
		// is removed.
		for( int i = numConditionals - 1; i >= 0 ; --i )
		{
			String keyword = ((ConditionalLine)m_conditionals.elementAt(i)).getKeyword();
			m_conditionals.removeElementAt( i );
			if( keyword.equals( "IF" ) )
				break;
		}
	}

	public boolean equals( Conditional other )
	{
		// Two conditionals with the same line texts are equal even if their keywords differ.
		return ( toString().equals( other.toString() ) );
	}

	public boolean isEmpty()
	{
		return m_conditionals.size() == 0;
	}

	public String toString()
	{
		StringBuffer str = new StringBuffer();

		int numConditionals = m_conditionals.size();
		for( int i = 0; i < numConditionals; ++i )
		{
			str.append( ((ConditionalLine)m_conditionals.elementAt(i)).getLine() );
		}

		return new String( str );
	}

	/**
	 * Returns only the innermost, most recent line, or "" when the stack is empty.
	 */
	public String getShortDesc()
	{
		int numConditionals = m_conditionals.size();
		if( numConditionals == 0 )
			return "";
		else
			return ( ((ConditionalLine)m_conditionals.elementAt(numConditionals - 1)).getLine() );
	}
}
