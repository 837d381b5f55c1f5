package danger.util;

/**
 * Bit vectors kept in byte arrays: bit i is bit (i &amp; 7) of byte (i &gt;&gt; 3). Used as sets of
 * characters; a bit past the end of a vector reads as clear.
 */
public final class BitUtils
{
	private BitUtils()
	{
	}

	/**
	 * A vector of numBits clear bits.
	 */
	public static byte[] newBitVector(int numBits)
	{
		return new byte[(numBits + 7) >> 3];
	}

	public static boolean get(byte[] bits, int index)
	{
		int i = index >> 3;
		if (index < 0 || i >= bits.length)
			return false;
		return (bits[i] & (1 << (index & 7))) != 0;
	}

	/**
	 * Sets or clears bit index, which must lie within the vector.
	 */
	public static void set(byte[] bits, int index, boolean value)
	{
		int i = index >> 3;
		if (value)
			bits[i] |= (byte) (1 << (index & 7));
		else
			bits[i] &= (byte) ~(1 << (index & 7));
	}

	/**
	 * Sets or clears bit index, first growing the vector when it is too short.
	 *
	 * @return the vector, or a longer copy of it
	 */
	public static byte[] stretchSet(byte[] bits, int index, boolean value)
	{
		int need = (index >> 3) + 1;
		if (need > bits.length) {
			byte[] grown = new byte[need];
			System.arraycopy(bits, 0, grown, 0, bits.length);
			bits = grown;
		}
		set(bits, index, value);
		return bits;
	}
}
