package danger.crypto;

/**
 * A symmetric block cipher (blowfish, aes, des or des3) with a chaining mode (ecb, cbc or ctr),
 * chosen by a name such as "aes-cbc"; cbc is used when no mode is named. init sets the key and
 * initial vector; the chaining then carries on from one encrypt or decrypt call to the next. The
 * work is done by the implementation the installed CryptoFactory makes.
 */
public class Cipher
{
	private final CipherImpl mImpl;

	private Cipher(CipherImpl impl)
	{
		mImpl = impl;
	}

	/**
	 * A cipher for transformation.
	 *
	 * @return the cipher, or null when the cipher is not known
	 */
	public static Cipher getInstance(String transformation)
	{
		CipherImpl impl = CryptoFactory.getFactory().makeCipherImpl();
		return impl.getInstance(transformation) ? new Cipher(impl) : null;
	}

	/**
	 * Sets the key and the initial vector (one block, or null for zeros).
	 */
	public void init(byte[] key, byte[] ivector) throws CipherException
	{
		mImpl.init(key, ivector);
	}

	/** An encrypted copy of buf, which for ecb and cbc is whole blocks. */
	public byte[] encrypt(byte[] buf)
	{
		return mImpl.encrypt(buf);
	}

	/** A decrypted copy of buf. */
	public byte[] decrypt(byte[] buf)
	{
		return mImpl.decrypt(buf);
	}
}
