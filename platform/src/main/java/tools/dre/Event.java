package tools.dre;

import java.io.PrintStream;

/**
 * A class representing an Event resource, which is used to
 * describe an event we can deliver to widgets.
 **/
public class Event extends DangerResource
{
	public Event()
	{
		setType(kResType_Event);
	}
	
	/**
	 * Events add no bytes to the RDB output.
	 */
	public int getRDBSize()
	{
		return 0;
	}
	
	public void outputToStream(PrintStream stream)
	{
		super.outputToStream(stream);
		stream.print("event ");
		stream.print(m_key);
	}

	private String 	m_value;
}
