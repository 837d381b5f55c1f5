package danger.crypto;

/**
 * A streaming hash: update any number of times, then digest. digest leaves the state as it is;
 * reset starts a new message.
 */
abstract class DigestImpl
{
	public abstract void update(byte[] buf, int start, int length);

	public abstract void update(byte[] buf);

	/** The hash of what was given, in a new array. */
	public abstract byte[] digest();

	/** Stores the hash of what was given into buf at start. */
	public abstract void digest(byte[] buf, int start);

	public abstract void reset();
}
