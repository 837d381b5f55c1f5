package danger.crypto;

/**
 * Thrown when an RSA key can't do what is asked: a part of the key is missing, or the data is
 * too large for the modulus.
 */
public class RSAKeyException extends Exception
{
	public RSAKeyException(String message)
	{
		super(message);
	}
}
