package danger.security.obfuscation;

/**
 * Thrown when data handed to ObfuscatedArray.importTransform is not a stored form it knows.
 */
public class InvalidTransformException extends Exception
{
	public InvalidTransformException(String message)
	{
		super(message);
	}
}
