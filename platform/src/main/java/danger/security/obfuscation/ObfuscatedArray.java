package danger.security.obfuscation;

/**
 * A byte array kept in a transformed form. exportTransform gives a form to store, from which
 * importTransform restores the array; recoverByteArray gives the plain bytes back.
 */
public abstract class ObfuscatedArray
{
	/**
	 * The stored form of the array.
	 */
	public abstract byte[] exportTransform();

	/**
	 * Restores the array from a form exportTransform made.
	 *
	 * @throws InvalidTransformException when transform is not such a form
	 */
	public abstract void importTransform(byte[] transform) throws InvalidTransformException;

	/**
	 * The plain bytes, in a new array.
	 */
	public abstract byte[] recoverByteArray();
}
