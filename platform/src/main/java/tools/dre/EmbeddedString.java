/*
 * Wraps a SymbolString taken from another resource's property as a standalone string resource,
 * along with the owning resource and a description. Reads and edits go straight to the
 * SymbolString, and the accessors return null, false or 0 when there is no value. The owner
 * supplies the type name and key that the editor shows.
 */
package tools.dre;

/**
 * An EmbeddedString is a string resource created out of a string property
 * of another resource.  However, for the language files, it acts as
 * if it is a normal string resource, for the most part, having its own
 * key, etc.
 **/
public class EmbeddedString extends DangerResource
{
	public EmbeddedString(SymbolString value, DangerResource fromResource, String description)
	{
		setType(kResType_EmbeddedString);
		m_value = value;
		m_resource = fromResource;
		m_description = description;
	}
	
	public boolean setString(String text)
	{
		if (m_value != null)
			return m_value.editValue(text);
			
		return false;
	}

	public boolean setString(QuotedString text)
	{
		if (m_value != null)
			return m_value.editValue(text);
			
		return false;
	}

	public boolean matchesText(String text, boolean caseSensitive)
	{
		if (super.matchesText(text, caseSensitive))
			return true;

		// Checks the base resource fields first, then falls back to the string value itself.
		String value = getString();
		if (matchesText(text, value, caseSensitive))
			return true;
		
		return false;
	}
	
	public String getString()
	{
		if (m_value != null)
			return m_value.getString();
		return null;
	}

	public String getEditString()
	{
		if (m_value != null)
			return m_value.getEditStringValue();
		return null;
	}

	public int getRDBSize()
	{
		if (m_value != null)
		{
			int length = m_value.getLength();
			// With 5 characters, for example, the size is 6; with no value it is 0.
			return length + 1;  // +1 for trailing NULL
		}
		return 0;
	}
	
	public String getFromType()
	{
		int fromType = m_resource.getType();
		String fromTypeStr = null;

		// Only the listed owner types have a display name; any other type yields null.
		switch (fromType)
		{
		case kResType_Alert:
			fromTypeStr = "Alert";
			break;
			
		case kResType_Dialog:
			fromTypeStr = "Dialog";
			break;
			
		case kResType_Menu:
			fromTypeStr = "Menu";
			break;
			
		case kResType_RingToneArray:
			fromTypeStr = "Ring Tone Array";
			break;
			
		case kResType_Screen:
			fromTypeStr = "Screen";
			break;

		case kResType_SplashScreen:
			fromTypeStr = "Splash Screen";
			break;

		case kResType_TextInputAlert:
			fromTypeStr = "Text Input Alert";
			break;
			
		case kResType_Container:
			fromTypeStr = "Container";
			break;
		}
		
		return fromTypeStr;
	}

	public String getFromKey()
	{
		return m_resource.getKey();
	}
	
	public DangerResource getFromResource()
	{
		return m_resource;
	}
	
	public String getDescription()
	{
		return m_description;
	}
	
	public String getConditionalDesc()
	{
		String cond = getShortConditional();
		if (cond.equals(""))
			return m_description;
		else
			return m_description + " [" + cond + "]";
	}
	
	static public boolean equivalent(EmbeddedString string1, EmbeddedString string2)
	{
		EmbeddedString first = string1;
		EmbeddedString second = string2;
		
		// Two strings are equivalent only when both the text and the description match exactly.
		// The owner and the condition are not compared.
		String value1 = first.m_value.getString();
		String value2 = second.m_value.getString();
		
		if (!value1.equals(value2))
			return false;

		String desc1 = first.m_description;
		String desc2 = second.m_description;
		
		return desc1.equals(desc2);
	}
	
	private SymbolString		m_value;
	private String				m_description;
	private DangerResource		m_resource;
}
