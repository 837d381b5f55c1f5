package danger.crypto;

/**
 * AES (Rijndael with 16-byte blocks), keys of 16, 24 or 32 bytes.
 */
class SimAES extends SimCipher
{
	String getAlgorithm()
	{
		return "AES";
	}

	public int getBlockSize()
	{
		return 16;
	}
}
