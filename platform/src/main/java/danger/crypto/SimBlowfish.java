package danger.crypto;

/**
 * Blowfish, 8-byte blocks, keys of 4 to 56 bytes.
 */
class SimBlowfish extends SimCipher
{
	String getAlgorithm()
	{
		return "Blowfish";
	}

	public int getBlockSize()
	{
		return 8;
	}
}
