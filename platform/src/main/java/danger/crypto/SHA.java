package danger.crypto;

/**
 * SHA-1 message digest (20 bytes). Give the message with update, in as many pieces as wanted,
 * then take the hash with digest. The work is done by the implementation the installed
 * CryptoFactory makes.
 */
public class SHA
{
	private final SHAImpl mImpl;

	public SHA()
	{
		mImpl = CryptoFactory.getFactory().makeSHAImpl();
	}

	public void update(byte[] buf)
	{
		mImpl.update(buf);
	}

	public void update(byte[] buf, int start, int length)
	{
		mImpl.update(buf, start, length);
	}

	/**
	 * The hash of the message given so far, in a new array.
	 */
	public byte[] digest()
	{
		return mImpl.digest();
	}

	/**
	 * Stores the hash of the message given so far into buf at start.
	 */
	public void digest(byte[] buf, int start)
	{
		mImpl.digest(buf, start);
	}
}
