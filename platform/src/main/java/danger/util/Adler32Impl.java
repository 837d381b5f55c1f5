package danger.util;

/**
 * Computes an Adler-32 checksum.
 */
public abstract class Adler32Impl
{
	public abstract void update(int b);

	public abstract void update(byte[] buf, int offset, int length);

	public abstract void reset();

	/** The checksum of the bytes given since the last reset. */
	public abstract int getValue();
}
