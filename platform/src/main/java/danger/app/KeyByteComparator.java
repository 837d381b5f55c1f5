package danger.app;

import java.util.Comparator;

/**
 * Orders SettingsDB records by their keys. A record starts with a type byte and a key length
 * byte, followed by the key bytes. Keys are compared byte by byte as unsigned values, and a key
 * that is a prefix of another sorts first, which matches String.compareTo for the ASCII keys that
 * SettingsDB's binary searches use.
 */
final class KeyByteComparator implements Comparator
{
	public int compare(Object a, Object b)
	{
		byte[] ra = (byte[])a;
		byte[] rb = (byte[])b;
		int lenA = ra[1] & 0xff;
		int lenB = rb[1] & 0xff;
		int n = lenA < lenB ? lenA : lenB;

		for (int i = 0; i < n; i++) {
			int diff = (ra[2 + i] & 0xff) - (rb[2 + i] & 0xff);
			if (diff != 0) {
				return diff;
			}
		}
		return lenA - lenB;
	}
}
