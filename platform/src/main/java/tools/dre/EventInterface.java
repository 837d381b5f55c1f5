package tools.dre;

import java.io.PrintStream;

/**
 * A class representing an EventInterface resource, which is used to
 * describe a set of events accessible via a common interface.
 **/
public class EventInterface extends DangerResource
{
	/**
	 * Starts with no flags and auto-generation on.
	 */
	public EventInterface()
	{
		setType(kResType_EventInterface);
		
		m_flags = 0;
	}
	
	public EventInterface(String fileName)
	{
		this();
		
		setFileName(fileName);
	}
	
	/**
	 * This and the other setters return true only when the stored value actually changed.
	 */
	public boolean setFileName(String fileName)
	{
		if (stringsAreEquivalent(fileName, m_fileName))
			return false;
		m_fileName = fileName;
		return true;
	}
	
	public boolean setAutoGenerate(boolean autoGenerate)
	{
		if (m_autoGenerate == autoGenerate)
			return false;
		m_autoGenerate = autoGenerate;
		return true;
	}
	
	public boolean setRangeFrom(String from)
	{
		if (stringsAreEquivalent(from, m_rangeFrom))
			return false;
		m_rangeFrom = from;

		return true;
	}
	
	public boolean setRangeTo(String to)
	{
		if (stringsAreEquivalent(to, m_rangeTo))
			return false;
		m_rangeTo = to;
		
		return true;
	}
	
	/**
	 * Adds to the existing flags. Nothing here clears a flag.
	 */
	public void setFlag(int flag)
	{
		m_flags |= flag;
	}
	
	public boolean setSortByKey(boolean sortByKey)
	{
		// Set the flags based on the desired sort order
		if (getSortByKey() == sortByKey)
			return false;
			
		// Replaces only the sort bits, so an Internal or Deprecated flag set earlier is kept.
		if (sortByKey)
		{
			m_flags = (m_flags & ~(kFlag_SortByKey | kFlag_SortByValue)) | kFlag_SortByKey;
		}
		else
		{
			m_flags = (m_flags & ~(kFlag_SortByKey | kFlag_SortByValue)) | kFlag_SortByValue;
		}
		
		return true;
	}
	
	public String getRangeFrom()
	{
		return m_rangeFrom;
	}
	
	public String getRangeTo()
	{
		return m_rangeTo;
	}
	
	public boolean getAutoGenerate()
	{
		return m_autoGenerate;
	}
	
	public boolean getSortByKey()
	{
		return ((m_flags & kFlag_SortByKey) != 0);
	}
	
	public String getFileName()
	{
		return m_fileName;
	}
	
	/**
	 * Example: "src/ui/MyEvents.java" gives "MyEvents". Returns null when there is no ".java".
	 * Only '/' counts as a directory separator.
	 */
	public String getClassName()
	{
		// Get the class name of the event file.  This is the same as the
		// filename minus the extension and directories
		int javaDotIndex = m_fileName.indexOf(".java");
		if (javaDotIndex == -1)
			return null;
			
		int slashIndex = m_fileName.lastIndexOf("/");
		return m_fileName.substring(slashIndex + 1, javaDotIndex);
	}
	
	public int getRDBSize()
	{
		return 0;
	}
	
	public void outputToStream(PrintStream stream)
	{
		// Nothing at all is written without a file name.
		if (m_fileName == null || m_fileName.length() == 0)
			return;
			
		super.outputToStream(stream);
		outputString(stream, "events");

		outputFileName(stream, m_fileName);

		// Range and sort order are written only when auto-generation is on and a range start is
		// set. m_rangeTo is written as it stands.
		if (!m_autoGenerate)
			outputString(stream, " dontAutoGenerate");
		else if (m_rangeFrom != null && m_rangeFrom.length() > 0)
		{
			outputString(stream, " range = ");
			outputString(stream, m_rangeFrom);
			outputString(stream, " to ");
			outputString(stream, m_rangeTo);
			
			// Sort flags are only written when there is a range
			if ((m_flags & kFlag_SortByValue) != 0)
				outputString(stream, " sortByValue");
			else if ((m_flags & kFlag_SortByKey) != 0)
				outputString(stream, " sortByKey");
		}
		
		// Internal takes precedence. Deprecated is written only when internal is not set.
		if ((m_flags & kFlag_Internal) != 0)
			outputString(stream, " internal");
		else if ((m_flags & kFlag_Deprecated) != 0)
			outputString(stream, " deprecated");
	}
	
	public final static int 	kFlag_SortByValue 	= 0x0001;
	public final static int		kFlag_SortByKey		= 0x0002;
	public final static int		kFlag_Internal		= 0x0004;
	public final static int		kFlag_Deprecated	= 0x0008;

	private String 	m_fileName;
	private boolean m_autoGenerate = true;
	private String	m_rangeFrom;
	private String  m_rangeTo;
	private int 	m_flags;
}
