/*
 * Base for keyed attributes whose value storage and editing are left to subclasses. output writes
 * nothing when the value is null or empty; otherwise it chooses between the two attribute-pair
 * forms depending on whether lead-in text was printed.
 */
package tools.dre;

import java.io.PrintStream;

abstract class RsrcAttribute extends RsrcOption implements Cloneable
{
	public Object clone()
	{
		return super.clone();
	}
	
	public RsrcAttribute(String key)
	{
		super(key);
	}

	public RsrcAttribute(String key, String value)
	{
		super(key);
		
		setValue(value);
	}
		
	public void output(PrintStream stream, DangerResource dangerResource)
	{
		String value = getValue();

		if (value == null || value.length() <= 0)
			return;
		
		// When lead-in text is printed, the pair-only form follows it; without lead-in text, the
		// full attribute-pair call is used.
		if (outputLeadInText(stream, dangerResource))
			dangerResource.outputAttrPairOnly(stream, m_key, value);
		else
			dangerResource.outputAttributePair(stream, m_key, value);
	}

	public abstract boolean setValue(String value);
	public abstract String  getValue();
	public abstract EditString getEditString();
}
