package danger.crypto;

/**
 * Makes the implementations behind the crypto classes. The platform installs one factory at
 * boot (the simulator its Sim classes); the crypto classes ask it for an implementation when
 * they are made.
 */
public abstract class CryptoFactory
{
	private static CryptoFactory sFactory;

	/**
	 * Installs the factory the crypto classes use from now on.
	 */
	public static void installFactory(CryptoFactory factory)
	{
		sFactory = factory;
	}

	/**
	 * The installed factory.
	 *
	 * @throws IllegalStateException when none has been installed
	 */
	public static CryptoFactory getFactory()
	{
		CryptoFactory factory = sFactory;
		if (factory == null)
			throw new IllegalStateException("no CryptoFactory installed");
		return factory;
	}

	public abstract SHAImpl makeSHAImpl();

	public abstract SHA256Impl makeSHA256Impl();

	public abstract MD5Impl makeMD5Impl();

	public abstract SecureRandomImpl makeSecureRandomImpl();

	public abstract BigIntegerImpl makeBigIntegerImpl();

	public abstract CipherImpl makeCipherImpl();
}
