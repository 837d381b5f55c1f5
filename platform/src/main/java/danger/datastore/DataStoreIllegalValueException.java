package danger.datastore;

/**
 * Thrown when a DataStoreManager setting is given a value outside its range.
 */
public class DataStoreIllegalValueException extends Exception
{
	public DataStoreIllegalValueException(String message)
	{
		super(message);
	}
}
