package danger.util;

/**
 * Makes the implementations behind the compression and checksum utilities. The platform
 * installs one factory at boot (the simulator's is backed by java.util.zip).
 */
public abstract class UtilFactory
{
	private static UtilFactory sFactory;

	/**
	 * Installs the factory the utilities use from now on.
	 */
	public static void installFactory(UtilFactory factory)
	{
		sFactory = factory;
	}

	/**
	 * The installed factory.
	 *
	 * @throws IllegalStateException when none has been installed
	 */
	public static UtilFactory getFactory()
	{
		UtilFactory factory = sFactory;
		if (factory == null)
			throw new IllegalStateException("no UtilFactory installed");
		return factory;
	}

	/**
	 * An inflater; nowrap selects raw deflate data, without zlib header and checksum.
	 */
	public abstract InflaterImpl makeInflaterImpl(boolean nowrap);

	/**
	 * An inflater of zlib data.
	 */
	public abstract InflaterImpl makeInflaterImpl();

	public abstract Adler32Impl makeAdler32Impl();
}
