package danger.system;

import danger.app.ResourceDatabase;

/**
 * The system's strings, read by id from the system resources in the current locale.
 */
public final class Strings
{
	private Strings()
	{
	}

	/** Returns the system string with the given id, or null when there is none. */
	public static String get(int id)
	{
		return ResourceDatabase.getSysString(id);
	}

	/** Returns the system string array with the given id, or null when there is none. */
	public static String[] getArray(int id)
	{
		return ResourceDatabase.getSysStringArray(id);
	}
}
