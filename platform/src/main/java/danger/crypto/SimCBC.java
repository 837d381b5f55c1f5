package danger.crypto;

/**
 * Cipher block chaining: each plain block is combined (xor) with the previous cipher block,
 * the initial vector for the first, before it is encrypted.
 */
class SimCBC extends SimChain
{
	private byte[] mLast;

	public void init(byte[] ivector)
	{
		mLast = startBlock(ivector);
	}

	public void encrypt(byte[] buf, int start, byte[] res, int rstart, int len)
	{
		checkWholeBlocks(len);
		int bs = mCipher.getBlockSize();
		byte[] block = new byte[bs];
		for (int i = 0; i < len; i += bs) {
			for (int j = 0; j < bs; j++)
				block[j] = (byte) (buf[start + i + j] ^ mLast[j]);
			mCipher.encryptBlock(block, 0, mLast, 0);
			System.arraycopy(mLast, 0, res, rstart + i, bs);
		}
	}

	public void decrypt(byte[] buf, int start, byte[] res, int rstart, int len)
	{
		checkWholeBlocks(len);
		int bs = mCipher.getBlockSize();
		byte[] cipherBlock = new byte[bs];
		byte[] block = new byte[bs];
		for (int i = 0; i < len; i += bs) {
			// Kept before res is written, in case res is buf.
			System.arraycopy(buf, start + i, cipherBlock, 0, bs);
			mCipher.decryptBlock(cipherBlock, 0, block, 0);
			for (int j = 0; j < bs; j++)
				res[rstart + i + j] = (byte) (block[j] ^ mLast[j]);
			byte[] t = mLast;
			mLast = cipherBlock;
			cipherBlock = t;
		}
	}
}
