package danger.util;

/**
 * The Adler-32 checksum of a run of bytes. The work is done by the implementation the
 * installed UtilFactory makes.
 */
public class Adler32
{
	private final Adler32Impl mImpl;

	public Adler32()
	{
		mImpl = UtilFactory.getFactory().makeAdler32Impl();
	}

	public void update(byte[] buf)
	{
		mImpl.update(buf, 0, buf.length);
	}

	/** The checksum of the bytes given so far. */
	public int getValue()
	{
		return mImpl.getValue();
	}
}
