package danger.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A block cipher of the simulator: it encrypts and decrypts single blocks, and the JDK's
 * javax.crypto does the work. A SimChain builds the chaining mode on top of it.
 */
abstract class SimCipher
{
	private Cipher mEncrypt;
	private Cipher mDecrypt;

	/** The JDK name of the algorithm. */
	abstract String getAlgorithm();

	/** The block size in bytes. */
	public abstract int getBlockSize();

	/**
	 * The key to hand to the JDK for key; subclasses widen or check it.
	 */
	byte[] prepareKey(byte[] key) throws CipherException
	{
		return key;
	}

	/**
	 * Sets the key.
	 */
	public void init(byte[] key) throws CipherException
	{
		if (key == null)
			throw new CipherException("no key");
		try {
			SecretKeySpec spec = new SecretKeySpec(prepareKey(key), getAlgorithm());
			Cipher enc = Cipher.getInstance(getAlgorithm() + "/ECB/NoPadding");
			Cipher dec = Cipher.getInstance(getAlgorithm() + "/ECB/NoPadding");
			enc.init(Cipher.ENCRYPT_MODE, spec);
			dec.init(Cipher.DECRYPT_MODE, spec);
			mEncrypt = enc;
			mDecrypt = dec;
		} catch (GeneralSecurityException e) {
			throw new CipherException("bad key for " + getAlgorithm() + ": " + e.getMessage());
		}
	}

	/**
	 * Encrypts the block at in[inOff] into out[outOff]; in and out may be the same array.
	 */
	public void encryptBlock(byte[] in, int inOff, byte[] out, int outOff)
	{
		crypt(mEncrypt, in, inOff, out, outOff);
	}

	/**
	 * Decrypts the block at in[inOff] into out[outOff]; in and out may be the same array.
	 */
	public void decryptBlock(byte[] in, int inOff, byte[] out, int outOff)
	{
		crypt(mDecrypt, in, inOff, out, outOff);
	}

	private void crypt(Cipher cipher, byte[] in, int inOff, byte[] out, int outOff)
	{
		if (cipher == null)
			throw new IllegalStateException("cipher has no key");
		try {
			byte[] block = cipher.doFinal(in, inOff, getBlockSize());
			System.arraycopy(block, 0, out, outOff, block.length);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
