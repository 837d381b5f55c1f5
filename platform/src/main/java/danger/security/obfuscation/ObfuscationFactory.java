package danger.security.obfuscation;

/**
 * Makes ObfuscatedArrays: byte arrays kept and stored in a transformed form, so that secrets
 * such as passwords don't stand in memory or in settings as plain text. The platform installs one
 * factory at boot.
 */
public abstract class ObfuscationFactory
{
	private static ObfuscationFactory sFactory;

	/**
	 * Installs the factory used from now on.
	 */
	public static void initFactory(ObfuscationFactory factory)
	{
		sFactory = factory;
	}

	/**
	 * The installed factory.
	 *
	 * @throws IllegalStateException when none has been installed
	 */
	public static ObfuscationFactory getFactory()
	{
		ObfuscationFactory factory = sFactory;
		if (factory == null)
			throw new IllegalStateException("no ObfuscationFactory installed");
		return factory;
	}

	/**
	 * An empty array for the given array class, to be filled by importTransform.
	 */
	public abstract ObfuscatedArray createObfuscatedArray(Class arrayClass);

	/**
	 * An array holding data; complexity is the number of transform rounds its exported form
	 * goes through.
	 */
	public abstract ObfuscatedArray createObfuscatedArray(byte[] data, int complexity);
}
