package danger.mime;

/**
 * The Base64 content transfer encoding of MIME (RFC 2045). encode writes one line, with no
 * line breaks, so the result can stand as a field of a line-based format; decode skips line
 * breaks and other characters outside the alphabet, so it also reads wrapped text.
 */
public final class Base64
{
	private static final char[] ALPHABET =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	/** Value of each alphabet character; -1 for the rest. */
	private static final byte[] VALUES = new byte[128];

	static
	{
		for (int i = 0; i < VALUES.length; i++)
			VALUES[i] = -1;
		for (int i = 0; i < ALPHABET.length; i++)
			VALUES[ALPHABET[i]] = (byte) i;
	}

	private Base64()
	{
	}

	public static String encode(byte[] data)
	{
		StringBuffer sb = new StringBuffer((data.length + 2) / 3 * 4);
		int i = 0;
		for (; i + 2 < data.length; i += 3) {
			int v = ((data[i] & 0xFF) << 16) | ((data[i + 1] & 0xFF) << 8) | (data[i + 2] & 0xFF);
			sb.append(ALPHABET[v >> 18]).append(ALPHABET[(v >> 12) & 63])
				.append(ALPHABET[(v >> 6) & 63]).append(ALPHABET[v & 63]);
		}
		int rest = data.length - i;
		if (rest == 1) {
			int v = (data[i] & 0xFF) << 16;
			sb.append(ALPHABET[v >> 18]).append(ALPHABET[(v >> 12) & 63]).append("==");
		} else if (rest == 2) {
			int v = ((data[i] & 0xFF) << 16) | ((data[i + 1] & 0xFF) << 8);
			sb.append(ALPHABET[v >> 18]).append(ALPHABET[(v >> 12) & 63])
				.append(ALPHABET[(v >> 6) & 63]).append('=');
		}
		return sb.toString();
	}

	/**
	 * Decodes text up to its first '='; characters outside the alphabet are skipped.
	 */
	public static byte[] decode(String text)
	{
		byte[] out = new byte[text.length() * 3 / 4 + 3];
		int n = 0;
		int bits = 0;
		int count = 0;

		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '=')
				break;
			if (c >= 128 || VALUES[c] < 0)
				continue;
			bits = (bits << 6) | VALUES[c];
			if (++count == 4) {
				out[n++] = (byte) (bits >> 16);
				out[n++] = (byte) (bits >> 8);
				out[n++] = (byte) bits;
				bits = 0;
				count = 0;
			}
		}
		if (count == 2) {
			out[n++] = (byte) (bits >> 4);
		} else if (count == 3) {
			out[n++] = (byte) (bits >> 10);
			out[n++] = (byte) (bits >> 2);
		}

		byte[] result = new byte[n];
		System.arraycopy(out, 0, result, 0, n);
		return result;
	}
}
