package danger.app;

/**
 * Thrown by SettingsDB when a requested key does not exist, when its record holds another type
 * of value than the one asked for, or when a stored object cannot be read back.
 */
public class SettingsDBException extends Exception
{
	public SettingsDBException()
	{
	}

	public SettingsDBException(String message)
	{
		super(message);
	}
}
