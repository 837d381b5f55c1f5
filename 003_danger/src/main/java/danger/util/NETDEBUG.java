package danger.util;

/**
 * Debug output of the network and radio code, kept apart from DEBUG so that its lines can be
 * told from the rest: each starts with "NET: ".
 */
public class NETDEBUG
{
	private NETDEBUG()
	{
	}

	/**
	 * Prints one line through DEBUG.
	 */
	public static void p(String s)
	{
		DEBUG.p("NET: " + s);
	}
}
