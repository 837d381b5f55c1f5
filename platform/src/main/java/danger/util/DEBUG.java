package danger.util;

/**
 * Debug output for the platform. Every line goes to the system console, System.out on the
 * simulator. Lines are written whole, so output from several threads doesn't interleave.
 */
public class DEBUG
{
	private static final char[] sHex = "0123456789ABCDEF".toCharArray();

	/** Time of the previous timer() call; zero before the first. */
	private static long sLastTimer;

	private DEBUG()
	{
	}

	/**
	 * Prints one line.
	 */
	public static void p(String s)
	{
		System.out.println(s);
	}

	/**
	 * Prints a long string split into lines of at most width characters.
	 */
	public static void p(String s, int width)
	{
		if (s == null || width <= 0 || s.length() <= width) {
			p(s);
			return;
		}

		StringBuffer sb = new StringBuffer(s.length() + s.length() / width + 1);
		for (int i = 0; i < s.length(); i += width) {
			if (i > 0)
				sb.append('\n');
			sb.append(s, i, Math.min(s.length(), i + width));
		}
		p(sb.toString());
	}

	/**
	 * Prints count bytes of data, starting at offset, as a hex dump.
	 */
	public static void p(byte[] data, int offset, int count)
	{
		if (data == null) {
			p("null");
			return;
		}
		int end = Math.min(data.length, offset + Math.max(0, count));
		p(dump(data, offset, end, true, true));
	}

	/**
	 * Prints a hex dump of data from offset to its end, sixteen bytes to a line.
	 *
	 * @param showOffsets start each line with the offset of its first byte
	 * @param showChars   follow each line with the printable characters of its bytes
	 */
	public static void hexDump(byte[] data, int offset, boolean showOffsets, boolean showChars)
	{
		if (data == null) {
			p("null");
			return;
		}
		p(dump(data, offset, data.length, showOffsets, showChars));
	}

	/**
	 * Prints the milliseconds gone since the previous call, with the caller that asked.
	 */
	public static void timer()
	{
		long now = System.currentTimeMillis();
		long last;
		synchronized (DEBUG.class) {
			last = sLastTimer;
			sLastTimer = now;
		}

		StackTraceElement[] stack = new Throwable().getStackTrace();
		String where = (stack.length > 1) ? stack[1].toString() : "?";
		if (last == 0)
			p("TIMER: " + where + " start");
		else
			p("TIMER: " + where + " +" + (now - last) + " ms");
	}

	private static String dump(byte[] data, int offset, int end, boolean showOffsets, boolean showChars)
	{
		StringBuffer sb = new StringBuffer();
		if (offset < 0)
			offset = 0;

		for (int line = offset; line < end; line += 16) {
			if (line > offset)
				sb.append('\n');
			if (showOffsets) {
				for (int shift = 28; shift >= 0; shift -= 4)
					sb.append(sHex[(line - offset >> shift) & 0xF]);
				sb.append(": ");
			}
			for (int i = line; i < line + 16; i++) {
				if (i < end) {
					sb.append(sHex[(data[i] >> 4) & 0xF]).append(sHex[data[i] & 0xF]);
				} else {
					sb.append("  ");
				}
				sb.append(' ');
			}
			if (showChars) {
				sb.append(' ');
				for (int i = line; i < line + 16 && i < end; i++) {
					int c = data[i] & 0xFF;
					sb.append((c >= 0x20 && c < 0x7F) ? (char) c : '.');
				}
			}
		}
		return sb.toString();
	}
}
