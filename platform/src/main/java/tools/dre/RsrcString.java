/*
 * Holds a resource string together with an optional Conditional, which is null when only a string
 * is given. The conditional can be replaced later; the string is set only at construction.
 */
package tools.dre;

public class RsrcString
{
	private String 		m_string;
	private Conditional m_conditional;
	
	public RsrcString(String string)
	{
		this(string, null);
	}
	
	public RsrcString(StringBuffer string, Conditional conditional)
	{
		// new String copies the buffer's contents, so later edits to the buffer do not affect this
		// object.
		this(new String(string), conditional);
	}
	
	public RsrcString(String string, Conditional conditional)
	{
		m_string      = string;
		m_conditional = conditional;
	}
	
	public void setConditional(Conditional conditional)
	{
		m_conditional = conditional;
	}
	
	public Conditional getConditional()
	{
		return m_conditional;
	}
	
	public String getString()
	{
		return m_string;
	}
}
