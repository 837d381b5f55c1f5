package danger.crypto;

/**
 * Thrown when a cipher can't be set up, such as for a key or initial vector of the wrong size.
 */
public class CipherException extends Exception
{
	public CipherException(String message)
	{
		super(message);
	}
}
