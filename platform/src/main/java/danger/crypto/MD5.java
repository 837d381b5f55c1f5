package danger.crypto;

/**
 * MD5 message digest (16 bytes). Give the message with update, in as many pieces as wanted,
 * then take the hash with digest. The work is done by the implementation the installed
 * CryptoFactory makes.
 */
public class MD5
{
	private final MD5Impl mImpl;

	public MD5()
	{
		mImpl = CryptoFactory.getFactory().makeMD5Impl();
	}

	public void update(byte[] buf)
	{
		mImpl.update(buf);
	}

	/**
	 * The hash of the message given so far, in a new array.
	 */
	public byte[] digest()
	{
		return mImpl.digest();
	}
}
