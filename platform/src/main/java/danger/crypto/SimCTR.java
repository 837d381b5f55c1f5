package danger.crypto;

/**
 * Counter mode: the data is combined (xor) with the encryptions of a counter block that starts
 * at the initial vector and counts up by one (big-endian) per block. It works on any length, and
 * encrypting and decrypting are the same.
 */
class SimCTR extends SimChain
{
	private byte[] mCounter;
	private byte[] mKeyStream;
	/** Bytes of mKeyStream already used; a whole block means a new one is due. */
	private int mUsed;

	public void init(byte[] ivector)
	{
		mCounter = startBlock(ivector);
		mKeyStream = new byte[mCounter.length];
		mUsed = mKeyStream.length;
	}

	public void encrypt(byte[] buf, int start, byte[] res, int rstart, int len)
	{
		for (int i = 0; i < len; i++) {
			if (mUsed == mKeyStream.length) {
				mCipher.encryptBlock(mCounter, 0, mKeyStream, 0);
				for (int j = mCounter.length - 1; j >= 0; j--) {
					if (++mCounter[j] != 0)
						break;
				}
				mUsed = 0;
			}
			res[rstart + i] = (byte) (buf[start + i] ^ mKeyStream[mUsed++]);
		}
	}

	public void decrypt(byte[] buf, int start, byte[] res, int rstart, int len)
	{
		encrypt(buf, start, res, rstart, len);
	}
}
