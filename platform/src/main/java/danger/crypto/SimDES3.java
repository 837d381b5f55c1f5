package danger.crypto;

/**
 * Triple DES (encrypt-decrypt-encrypt), 8-byte blocks. The key holds three DES keys (24
 * bytes), or two (16 bytes), in which case the first is used again as the third.
 */
class SimDES3 extends SimCipher
{
	String getAlgorithm()
	{
		return "DESede";
	}

	public int getBlockSize()
	{
		return 8;
	}

	byte[] prepareKey(byte[] key) throws CipherException
	{
		if (key.length == 16) {
			byte[] k = new byte[24];
			System.arraycopy(key, 0, k, 0, 16);
			System.arraycopy(key, 0, k, 16, 8);
			return k;
		}
		if (key.length != 24)
			throw new CipherException("triple DES key must be 16 or 24 bytes");
		return key;
	}
}
