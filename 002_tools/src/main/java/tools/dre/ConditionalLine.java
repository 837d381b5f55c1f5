package tools.dre;

/**
 * One preprocessor line of a Conditional: its directive keyword ("IF", "ELSEIF", "ELSE") and the
 * line's full text as read from the source.
 */
public class ConditionalLine
{
	private String m_keyword;
	private String m_line;

	public ConditionalLine(String keyword, String line)
	{
		m_keyword = keyword;
		m_line    = line;
	}

	public String getKeyword()
	{
		return m_keyword;
	}

	public String getLine()
	{
		return m_line;
	}
}
