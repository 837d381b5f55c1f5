package danger.crypto;

/**
 * DES, 8-byte blocks and 8-byte keys.
 */
class SimDES extends SimCipher
{
	String getAlgorithm()
	{
		return "DES";
	}

	public int getBlockSize()
	{
		return 8;
	}
}
