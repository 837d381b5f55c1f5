package danger.crypto;

/**
 * A source of cryptographically strong random bytes.
 */
abstract class SecureRandomImpl
{
	/** Fills length bytes of buffer, from offset, with random bytes. */
	public abstract void getBytes(byte[] buffer, int offset, int length);
}
