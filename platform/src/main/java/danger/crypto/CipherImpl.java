package danger.crypto;

/**
 * A symmetric block cipher with a chaining mode. getInstance chooses both by name, init sets
 * the key and initial vector, and encrypt and decrypt then work through the data; the chaining
 * carries on from one call to the next.
 */
abstract class CipherImpl
{
	/**
	 * Chooses the cipher and chaining mode from a name such as "aes-cbc".
	 *
	 * @return whether the cipher is known
	 */
	public abstract boolean getInstance(String transformation);

	/** The cipher's block size in bytes. */
	public abstract int getBlockSize();

	public abstract void init(byte[] key, byte[] ivector) throws CipherException;

	public abstract byte[] encrypt(byte[] buf);

	public abstract byte[] decrypt(byte[] buf);

	public abstract void encrypt(byte[] buf, int start, byte[] res, int rstart, int len);

	public abstract void decrypt(byte[] buf, int start, byte[] res, int rstart, int len);
}
