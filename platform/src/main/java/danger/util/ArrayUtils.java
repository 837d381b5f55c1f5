package danger.util;

/**
 * Array sizing. Growing arrays ask for an "ideal" length: the one that fills the heap block
 * that their allocation takes anyway, so the slack isn't wasted. A block is a power of two bytes,
 * and the array header takes 12 of them.
 */
public final class ArrayUtils
{
	private static final int HEADER_BYTES = 12;

	private ArrayUtils()
	{
	}

	/**
	 * The smallest block-filling length of at least need bytes. Beyond 2^31 bytes need is
	 * returned unchanged.
	 */
	public static int idealByteArrayLength(int need)
	{
		for (int i = 4; i < 32; i++) {
			if (need <= (1 << i) - HEADER_BYTES)
				return (1 << i) - HEADER_BYTES;
		}
		return need;
	}

	public static int idealCharArrayLength(int need)
	{
		return idealByteArrayLength(need * 2) / 2;
	}

	public static int idealIntArrayLength(int need)
	{
		return idealByteArrayLength(need * 4) / 4;
	}

	/**
	 * Object references take four bytes each.
	 */
	public static int idealObjectArrayLength(int need)
	{
		return idealByteArrayLength(need * 4) / 4;
	}
}
