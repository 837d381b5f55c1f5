package tools.dre;

/**
 * One preprocessor line of a Conditional: its directive keyword ("IF", "ELSEIF", "ELSE") and the
 * line's text as read from the source, without its line break, since descriptions built from it
 * go into one-line quoted strings (translation maps).
 */
public class ConditionalLine
{
	private String m_keyword;
	private String m_line;

	public ConditionalLine(String keyword, String line)
	{
		m_keyword = keyword;
		m_line    = line.replaceAll("[\r\n]+$", "");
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
