package danger.crypto;

/**
 * Keyed-hash message authentication code (HMAC, RFC 2104) over MD5 or SHA-1. Give the message
 * with update, in as many pieces as wanted, then take the code with digest.
 */
public class HMAC
{
	/** Block size of both hashes. */
	private static final int BLOCK = 64;

	private final byte[] mKey = new byte[BLOCK];
	private final DigestImpl mHash;

	/**
	 * @param algorithm "md5" or "sha" (SHA-1)
	 * @param key the key; one longer than a block is hashed first
	 */
	public HMAC(String algorithm, byte[] key)
	{
		if (!algorithm.equalsIgnoreCase("md5") && !algorithm.equalsIgnoreCase("sha"))
			throw new IllegalArgumentException("unknown hash " + algorithm);
		if (algorithm.equalsIgnoreCase("sha"))
			mHash = CryptoFactory.getFactory().makeSHAImpl();
		else
			mHash = CryptoFactory.getFactory().makeMD5Impl();
		if (key.length > BLOCK) {
			hash(key);
			key = finish();
		}
		System.arraycopy(key, 0, mKey, 0, key.length);
		start(0x36);
	}

	public void update(byte[] buf)
	{
		hash(buf);
	}

	/**
	 * The code of the message given so far, in a new array; the HMAC then starts a new message.
	 */
	public byte[] digest()
	{
		byte[] inner = finish();
		start(0x5c);
		hash(inner);
		byte[] code = finish();
		start(0x36);
		return code;
	}

	/** Resets the hash and gives it the key xor pad. */
	private void start(int pad)
	{
		byte[] block = new byte[BLOCK];
		for (int i = 0; i < BLOCK; i++)
			block[i] = (byte) (mKey[i] ^ pad);
		mHash.reset();
		hash(block);
	}

	private void hash(byte[] buf)
	{
		mHash.update(buf);
	}

	/** The hash of what was given, after which the hash starts over. */
	private byte[] finish()
	{
		byte[] result = mHash.digest();
		mHash.reset();
		return result;
	}
}
