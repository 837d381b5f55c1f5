package danger.util;

/**
 * A CharSequence that can copy a range of its characters into an array at once.
 */
public interface GetChars
{
	/**
	 * Copies the characters from start up to (not including) end into dest at destoff.
	 */
	public void getChars(int start, int end, char[] dest, int destoff);
}
