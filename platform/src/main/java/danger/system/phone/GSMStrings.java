package danger.system.phone;

/**
 * Conversions between Java strings and the GSM encodings (GSM 03.38 and 11.11): the 7-bit
 * default alphabet and its extension table, septets packed into octets as SMS carries them,
 * the unpacked alphabet and UCS2 forms of SIM files, BCD numbers, and hex strings as the modem
 * prints them (27.007 "HEX" character set).
 */
public final class GSMStrings
{
	/** The escape to the extension table. */
	private static final int ESC = 0x1b;

	/** The default alphabet, indexed by its 7-bit code. Code 0x1b is the escape. */
	private static final String ALPHABET =
		"@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5" +
		"\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e\u001b\u00c6\u00e6\u00df\u00c9" +
		" !\"#\u00a4%&'()*+,-./" +
		"0123456789:;<=>?" +
		"\u00a1ABCDEFGHIJKLMNO" +
		"PQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7" +
		"\u00bfabcdefghijklmno" +
		"pqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0";

	/** The extension table: the characters and, at the same index, their codes after ESC. */
	private static final String EXTENDED = "\f^{}\\[~]|\u20ac";
	private static final byte[] EXTENDED_CODES = {
		0x0a, 0x14, 0x28, 0x29, 0x2f, 0x3c, 0x3d, 0x3e, 0x40, 0x65
	};

	/** The code that stands in for a character the alphabet lacks: a space. */
	private static final int SPACE = 0x20;

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** BCD digit values 10 to 14, as SIM dialling numbers use them. */
	private static final String BCD_EXTRA = "*#,?";

	private GSMStrings()
	{
	}

	// ------------------------------------------------------------------
	// the alphabet

	private static int baseCode(char c)
	{
		if (c == ESC)
			return -1;
		return ALPHABET.indexOf(c);
	}

	/** Returns true if c has a code in the extension table. */
	public static boolean isExtendedCharacter(char c)
	{
		return EXTENDED.indexOf(c) >= 0;
	}

	/** Returns true if c can be sent in the 7-bit alphabet, directly or through the escape. */
	public static boolean isIn7BitAlphabet(char c)
	{
		return baseCode(c) >= 0 || isExtendedCharacter(c);
	}

	/**
	 * Returns the 7-bit code of c: its default alphabet code, its extension table code (the one
	 * sent after the escape), or the code of a space for a character outside the alphabet.
	 */
	public static char get7BitValue(char c)
	{
		int code = baseCode(c);
		if (code >= 0)
			return (char)code;
		int ext = EXTENDED.indexOf(c);
		return (char)(ext >= 0 ? EXTENDED_CODES[ext] : SPACE);
	}

	/** The codes of a string: one per character, two (ESC, code) for extended ones. */
	private static int toCodes(String s, byte[] out)
	{
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int code = baseCode(c);
			if (code < 0) {
				int ext = EXTENDED.indexOf(c);
				if (ext >= 0) {
					out[n++] = ESC;
					code = EXTENDED_CODES[ext];
				} else {
					code = SPACE;
				}
			}
			out[n++] = (byte)code;
		}
		return n;
	}

	/** Appends the character of a code that followed an escape. */
	private static void appendExtended(StringBuffer sb, int code)
	{
		for (int i = 0; i < EXTENDED_CODES.length; i++) {
			if (EXTENDED_CODES[i] == code) {
				sb.append(EXTENDED.charAt(i));
				return;
			}
		}
		// An escape before a code without an extension means the default character.
		sb.append(ALPHABET.charAt(code & 0x7f));
	}

	/** Turns a sequence of codes into text, resolving escapes. */
	private static String fromCodes(int[] codes, int count)
	{
		StringBuffer sb = new StringBuffer(count);
		for (int i = 0; i < count; i++) {
			int code = codes[i];
			if (code == ESC && i + 1 < count) {
				appendExtended(sb, codes[++i]);
			} else if (code == ESC) {
				sb.append(' ');
			} else {
				sb.append(ALPHABET.charAt(code & 0x7f));
			}
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------
	// packed septets

	/** Packs the text into septets and returns them as a hex string. */
	public static String encode7bitTo8BitString(String s)
	{
		return encode7bitTo8BitString(s, 0);
	}

	/**
	 * Packs the text into septets, after fillBits zero bits (which align the text after a user
	 * data header), and returns the octets as a hex string.
	 */
	public static String encode7bitTo8BitString(String s, int fillBits)
	{
		byte[] codes = new byte[s.length() * 2];
		int n = toCodes(s, codes);
		int bits = fillBits + n * 7;
		byte[] out = new byte[(bits + 7) / 8];
		int pos = fillBits;
		for (int i = 0; i < n; i++) {
			int v = codes[i] & 0x7f;
			int index = pos >> 3;
			int shift = pos & 7;
			out[index] |= (byte)(v << shift);
			if (shift > 1)
				out[index + 1] |= (byte)(v >> (8 - shift));
			pos += 7;
		}
		return byteArrayToHexString(out);
	}

	/** Unpacks count septets starting at byte offset into text. */
	public static String decode8BitTo7BitString(byte[] b, int offset, int count)
	{
		return decode8BitTo7BitString(b, offset, count, 0);
	}

	/**
	 * Unpacks count septets that start fillBits bits into the byte at offset. Septets that the
	 * array does not hold in full are not read.
	 */
	public static String decode8BitTo7BitString(byte[] b, int offset, int count, int fillBits)
	{
		int available = ((b.length - offset) * 8 - fillBits) / 7;
		if (count > available)
			count = available;
		if (count < 0)
			count = 0;
		int[] codes = new int[count];
		int pos = fillBits;
		for (int i = 0; i < count; i++) {
			int index = offset + (pos >> 3);
			int shift = pos & 7;
			int v = (b[index] & 0xff) >> shift;
			if (shift > 1)
				v |= (b[index + 1] & 0xff) << (8 - shift);
			codes[i] = v & 0x7f;
			pos += 7;
		}
		return fromCodes(codes, count);
	}

	// ------------------------------------------------------------------
	// hex

	/** Returns the low digits hex digits of value, upper case, zero padded. */
	public static String toHexString(int value, int digits)
	{
		char[] c = new char[digits];
		for (int i = digits - 1; i >= 0; i--) {
			c[i] = HEX[value & 0xf];
			value >>>= 4;
		}
		return new String(c);
	}

	/** Returns the bytes as a hex string, two upper case digits each. */
	public static String byteArrayToHexString(byte[] b)
	{
		char[] c = new char[b.length * 2];
		for (int i = 0; i < b.length; i++) {
			c[2 * i] = HEX[(b[i] >> 4) & 0xf];
			c[2 * i + 1] = HEX[b[i] & 0xf];
		}
		return new String(c);
	}

	/**
	 * Reads length hex digits of s, from offset, into length / 2 bytes.
	 *
	 * @throws NumberFormatException if a character is not a hex digit
	 */
	public static byte[] hexStringToByteArray(String s, int offset, int length)
	{
		byte[] b = new byte[length / 2];
		for (int i = 0; i < b.length; i++) {
			int hi = Character.digit(s.charAt(offset + 2 * i), 16);
			int lo = Character.digit(s.charAt(offset + 2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new NumberFormatException("not hex: " + s.substring(offset + 2 * i, offset + 2 * i + 2));
			b[i] = (byte)((hi << 4) | lo);
		}
		return b;
	}

	/** Returns the big-endian unsigned value of length bytes of b from offset. */
	public static int unpackToInt(byte[] b, int offset, int length)
	{
		int v = 0;
		for (int i = 0; i < length; i++)
			v = (v << 8) | (b[offset + i] & 0xff);
		return v;
	}

	/**
	 * Encodes the text in the modem's "HEX" character set: each 7-bit code as two hex digits.
	 */
	public static String toGSM0707HexString(String s)
	{
		byte[] codes = new byte[s.length() * 2];
		int n = toCodes(s, codes);
		byte[] b = new byte[n];
		System.arraycopy(codes, 0, b, 0, n);
		return byteArrayToHexString(b);
	}

	/**
	 * Decodes text in the modem's "HEX" character set; returns "" for anything that is not an
	 * even number of hex digits.
	 */
	public static String fromGSM0707HexString(String s)
	{
		if ((s.length() & 1) != 0)
			return "";
		byte[] b;
		try {
			b = hexStringToByteArray(s, 0, s.length());
		} catch (NumberFormatException e) {
			return "";
		}
		int[] codes = new int[b.length];
		for (int i = 0; i < b.length; i++)
			codes[i] = b[i] & 0x7f;
		return fromCodes(codes, codes.length);
	}

	// ------------------------------------------------------------------
	// SIM files

	/**
	 * Reads a SIM alpha field of length bytes from offset (GSM 11.11 annex B): UCS2 when it
	 * starts with 0x80, 0x81 or 0x82, else the unpacked default alphabet. 0xFF pads the end.
	 */
	public static String EFStringToString(byte[] b, int offset, int length)
	{
		int end = Math.min(offset + length, b.length);
		if (offset >= end)
			return "";
		int first = b[offset] & 0xff;
		StringBuffer sb = new StringBuffer();
		if (first == 0x80) {
			for (int i = offset + 1; i + 1 < end; i += 2) {
				int c = ((b[i] & 0xff) << 8) | (b[i + 1] & 0xff);
				if (c == 0xffff)
					break;
				sb.append((char)c);
			}
			return sb.toString();
		}
		if ((first == 0x81 || first == 0x82) && offset + 3 < end) {
			int n = b[offset + 1] & 0xff;
			int base;
			int p;
			if (first == 0x81) {
				base = (b[offset + 2] & 0xff) << 7;
				p = offset + 3;
			} else {
				base = unpackToInt(b, offset + 2, 2);
				p = offset + 4;
			}
			int[] codes = new int[1];
			for (int i = 0; i < n && p < end; i++, p++) {
				int v = b[p] & 0xff;
				if (v >= 0x80) {
					sb.append((char)(base + (v & 0x7f)));
				} else if (v == ESC && p + 1 < end) {
					appendExtended(sb, b[++p] & 0x7f);
					i++;
				} else {
					codes[0] = v;
					sb.append(fromCodes(codes, 1));
				}
			}
			return sb.toString();
		}
		int[] codes = new int[end - offset];
		int n = 0;
		for (int i = offset; i < end; i++) {
			int v = b[i] & 0xff;
			if (v == 0xff)
				break;
			codes[n++] = v & 0x7f;
		}
		return fromCodes(codes, n);
	}

	/**
	 * Writes the text as a SIM alpha field of length bytes from offset, in the unpacked default
	 * alphabet: characters outside it become spaces, and 0xFF pads the rest.
	 *
	 * @throws ArrayIndexOutOfBoundsException if the encoded text does not fit in length bytes
	 */
	public static void stringToEFString(byte[] b, int offset, int length, String s)
	{
		byte[] codes = new byte[s.length() * 2];
		int n = toCodes(s, codes);
		if (n > length)
			throw new ArrayIndexOutOfBoundsException("text needs " + n + " bytes, has " + length);
		System.arraycopy(codes, 0, b, offset, n);
		for (int i = offset + n; i < offset + length; i++)
			b[i] = (byte)0xff;
	}

	/** One BCD nibble as a character: a digit, '*', '#', ',', '?'; -1 for the end mark 0xF. */
	private static int bcdChar(int nibble)
	{
		if (nibble < 10)
			return '0' + nibble;
		if (nibble < 14)
			return BCD_EXTRA.charAt(nibble - 10);
		return nibble == 15 ? -1 : 'E';
	}

	/**
	 * Reads a dialling number stored as swapped BCD from byte start up to (not including) byte
	 * end; a type of number of 0x91 (international) puts a '+' in front of a number that has
	 * digits.
	 */
	public static String EFPhoneNumberToString(byte[] b, int start, int end, byte typeOfNumber)
	{
		StringBuffer sb = new StringBuffer();
		appendBCD(sb, b, start, Math.min(end, b.length));
		if ((typeOfNumber & 0xff) == 0x91 && sb.length() > 0)
			sb.insert(0, '+');
		return sb.toString();
	}

	/** Reads length bytes of swapped BCD digits from offset, such as the ICCID. */
	public static String EFBCDToString(byte[] b, int offset, int length)
	{
		StringBuffer sb = new StringBuffer();
		appendBCD(sb, b, offset, Math.min(offset + length, b.length));
		return sb.toString();
	}

	private static void appendBCD(StringBuffer sb, byte[] b, int start, int end)
	{
		for (int i = start; i < end; i++) {
			int c = bcdChar(b[i] & 0xf);
			if (c < 0)
				return;
			sb.append((char)c);
			c = bcdChar((b[i] >> 4) & 0xf);
			if (c < 0)
				return;
			sb.append((char)c);
		}
	}
}
