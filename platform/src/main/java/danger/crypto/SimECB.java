package danger.crypto;

/**
 * Electronic code book: each block is encrypted on its own. The initial vector is not used.
 */
class SimECB extends SimChain
{
	public void init(byte[] ivector)
	{
	}

	public void encrypt(byte[] buf, int start, byte[] res, int rstart, int len)
	{
		checkWholeBlocks(len);
		int bs = mCipher.getBlockSize();
		for (int i = 0; i < len; i += bs)
			mCipher.encryptBlock(buf, start + i, res, rstart + i);
	}

	public void decrypt(byte[] buf, int start, byte[] res, int rstart, int len)
	{
		checkWholeBlocks(len);
		int bs = mCipher.getBlockSize();
		for (int i = 0; i < len; i += bs)
			mCipher.decryptBlock(buf, start + i, res, rstart + i);
	}
}
