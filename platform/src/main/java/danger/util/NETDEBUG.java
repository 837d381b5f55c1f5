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

	/**
	 * Prints one line of the given level: 0 for traces the caller already chose to show, 1 for
	 * warnings and state changes. The level stands in the line's prefix.
	 */
	public static void p(String s, int level)
	{
		DEBUG.p("NET" + level + ": " + s);
	}
}
