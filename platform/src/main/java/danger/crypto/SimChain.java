package danger.crypto;

/**
 * A chaining mode over a SimCipher. init sets the initial vector; the chaining state then
 * carries on from one encrypt or decrypt call to the next.
 */
abstract class SimChain
{
	protected SimCipher mCipher;

	public void setCipher(SimCipher cipher)
	{
		mCipher = cipher;
	}

	/**
	 * Starts the chain from ivector; null stands for a block of zeros.
	 */
	public abstract void init(byte[] ivector);

	public abstract void encrypt(byte[] buf, int start, byte[] res, int rstart, int len);

	public abstract void decrypt(byte[] buf, int start, byte[] res, int rstart, int len);

	/** A copy of ivector the size of a block; zeros when it is null. */
	protected final byte[] startBlock(byte[] ivector)
	{
		byte[] block = new byte[mCipher.getBlockSize()];
		if (ivector != null)
			System.arraycopy(ivector, 0, block, 0, Math.min(ivector.length, block.length));
		return block;
	}

	/** Block modes work on whole blocks only. */
	protected final void checkWholeBlocks(int len)
	{
		if (len % mCipher.getBlockSize() != 0)
			throw new IllegalArgumentException("length " + len + " is not a multiple of the block size");
	}
}
