/*
 * Base for keyed resource options that may carry lead-in text, printed ahead of the option's own
 * output; subclasses supply output. setLeadInText reports whether the text actually changed, so
 * callers can track edits.
 */
package tools.dre;

import java.io.PrintStream;

abstract class RsrcOption implements Cloneable
{	
	protected String m_leadInText;
	protected String m_key;
	
	/**
	 * A shallow copy made by Object.clone; the copy shares the key and lead-in strings.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}
	
	public RsrcOption(String key)
	{
		m_key = key;
	}

	public String getKey()
	{
		return m_key;
	}
	
	public abstract void output(PrintStream stream, DangerResource dangerResource);
	
	public boolean setLeadInText(String leadInText)
	{
		// Equivalence is judged by stringsAreEquivalent; an equivalent value leaves the field as
		// is and returns false.
		if (DangerResource.stringsAreEquivalent(m_leadInText, leadInText))
			return false;
			
		m_leadInText = leadInText;
		
		return true;
	}
	
	public String getLeadInText()
	{
		return m_leadInText;
	}
	
	public boolean outputLeadInText(PrintStream stream, DangerResource dangerResource)
	{
		if (hasLeadInText())
		{
			stream.print(m_leadInText);
			// The lead-in goes straight to the stream, so the resource's line-position tracking is
			// reset after it.
			dangerResource.resetLinePosition();
			return true;
		}
		
		return false;
	}
		
	public boolean hasLeadInText()
	{
		return (m_leadInText != null && m_leadInText.length() > 0);
	}
}
