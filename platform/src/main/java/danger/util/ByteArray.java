package danger.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Some useful default methods for manipulating raw byte arrays
 */
final public class ByteArray {

	// The Unicode replacement character for when a sequence of
	// bytes is malformed.
	public static final char UNICODE_REPLACEMENT_CHARACTER = 0xFFFD;
	
	/**
	 * Reads to end of stream in 256-byte chunks. available() only sizes the initial buffer, so a
	 * zero estimate still reads everything. The stream is left open.
	 */
	public static final byte[] fromStream(InputStream stream)
	throws IOException {
		byte[] buffer = new byte[256];
		int n = 0;
		int available = stream.available();
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream(available);
		n = stream.read(buffer);
		while (n != -1) {
			byteOut.write(buffer, 0, n);
			n = stream.read(buffer);
		}
		return byteOut.toByteArray();
	}

	/**
	 * Little-endian: bytes 78 56 34 12 give 0x12345678. The top byte needs no mask because
	 * shifting by 24 pushes its sign-extension bits out.
	 */
	static public final int readInt(byte[] bytes, int offset) {
		int result;
		byte b0 = bytes[offset];
		byte b1 = bytes[offset+1];
		byte b2 = bytes[offset+2];
		byte b3 = bytes[offset+3];
		result = b0 & 0xFF; // mask off sign extension
		result |= (b1 & 0xFF) << 8; // mask off sign extension
		result |= (b2 & 0xFF) << 16; // mask off sign extension
		result |= b3 << 24;
		return result;
	}
	
	/**
	 * Little-endian and unsigned: bytes FF FF give 65535, not -1.
	 */
	static public final int readShort(byte[] bytes, int offset) {
		int result;
		byte b0 = bytes[offset];
		byte b1 = bytes[offset+1];
		result = b0 & 0xFF; // mask off sign extension
		result |= (b1 & 0xFF) << 8; // mask off sign extension
		return result;
	}
	
	/**
	 * Little-endian, the inverse of readInt. writeShort keeps only the low 16 bits of value.
	 */
	static public final void writeInt(byte[] bytes, int offset, int value) {
		bytes[offset] = (byte)value;
		bytes[offset+1] = (byte)(value >> 8);
		bytes[offset+2] = (byte)(value >> 16);
		bytes[offset+3] = (byte)(value >> 24);
	}

	static public final void writeShort(byte[] bytes, int offset, int value) {
		bytes[offset] = (byte)value;
		bytes[offset+1] = (byte)(value >> 8);
	}
	
/**
 * Compare b[] to some other source.
 *
 */
public static final int compareTo(byte[] a, int aOffset, int aLen, byte[] b, int bOffset, int bLen) {
	// Bytes compare as signed values, so 0x80 (-128) sorts before 0x00. null sorts before any
	// array, and when one range is a prefix of the other the shorter sorts first. The only results
	// are -1, 0 and 1.
	int r;
	if (a == null) return((b == null) ? 0 : (0 - 1));
	if (b == null) return(1);
	r = 0;
	int max = (aLen < bLen) ? aLen : bLen;
	for (int i=0; i < max; i++) {
		r = a[i + aOffset] - b[i + bOffset];
		if (r != 0) {
			return((r < 0) ? -1 : 1);
		}
	}
	if (aLen == bLen) return 0;
	return((aLen < bLen) ? -1 : 1);
}

/**
 * Compare b[] to some other source.
 *
 */
public static final boolean equals(byte[] a, byte[] b) {
	if (a == null) return((b == null) ? true : false);
	if (b == null) return false;
	int aLen = a.length;
	int bLen = b.length;
	// Different lengths are rejected before the byte-by-byte comparison.
	if (aLen != bLen) return false;
	return (ByteArray.compareTo(a, 0, aLen, b, 0, bLen) == 0) ? true : false;
}

	/**
	 * Compare a byte array specified by offset and length to a given byte array.
	 */
	public static final boolean startsWith(byte[] bytes, int offset, int len, byte[] target) {
		// Only len is checked against the target. The targetLen bytes starting at offset must
		// exist in bytes.
		int targetLen = target.length;
		if (len < target.length) return false;
		return (compareTo(bytes, offset, targetLen, target, 0, targetLen) == 0) ? true : false;
	}
	
	/**
	 * Compare a byte array specified by offset and length to a given byte array
	 * ignoring case.
	 */
	public static final boolean startsWithIgnoreCase(byte[] a, int offset, int len, byte[] b) {
		int blen = b.length;
	
		int max = offset + len;
		// OR-ing offset and len gives a negative value if either one is negative.
		if ((offset | len) < 0 || max > a.length) {
			throw new IndexOutOfBoundsException();
		}

		// i walks b and offset walks a, each by the byte count decodeUtf8Char reports, so the two
		// can advance by different amounts. An empty b returns true.
		for (int i = 0; ;) {
			// If we've reached the end of 'b' without any discrepency,
			// the test succeeds. We're done.
			if (i >= blen) {
				return true;
			}

			// If we've reached the end of 'a' without finishing 'b',
			// a test fails. We're done.
			if (offset >= max) {
				return false;
			}

			// Each call to decodeUtf8Char will return a character
			// and a count of how many bytes that character consumed.
			int cb = decodeUtf8Char(b, i, blen);
			char cb_high = (char)cb;
			i += cb >>> 16;
			int ca = decodeUtf8Char(a, offset, max);
			char ca_high = (char)ca;
			offset += ca >>> 16;

			// Perform comparison. If it fails, test fails, we're done.
			// NOTE: Only Character.isXXX() classes deal with
			// codepoints, Character.toUpperCase and toLowerCase
			// actually just treat each part as a character.
			if (ca_high == cb_high ||
				Character.toUpperCase(ca_high) == Character.toUpperCase(cb_high) ||
				Character.toLowerCase(ca_high) == Character.toLowerCase(cb_high)) {
				// cool
			}
			else {
				return false;
			}
		}
	}
	
	/**
	 * Determines whether a given byte array contains another byte array.
	 */
	public static final boolean contains(byte[] a, int offset, int count, byte[] b) {
		int big_ix = offset;
		int big_len = count;
		int len = b.length;
		
		// An empty key matches anywhere, even in an empty range.
		if (len < 1) return true;
		byte b0 = b[0];

		// Snip search when we run out of space (& not matched).
		for (/**/; big_len >= len; big_len--, big_ix++) {
			// Find first char
			if (a[big_ix] != b0) continue;

			// Found first char, see that the whole array can be a match
			int i = 1;
			while (i < len && (a[big_ix + i] == b[i])) {
				i += 1;
			}
			if (i == len)  {
				// Found a match
				return true;
			}
		}
		return false;
	}

	public static final boolean containsIgnoreCase(byte[] a, int offset, int count, byte[] b) {
		int big_ix = offset;

		int max = offset + count;
		// Including max also catches offset + count overflowing past Integer.MAX_VALUE.
		if ((offset | count | max) < 0 || max > a.length) {
			throw new IllegalArgumentException();
		}

		int len = b.length;
		if (len == 0) return true;

		// Only the first character of the key is fully decoded up front;
		// ASCII first characters get their case variants computed directly.
		int b0_ix = 0;
		char b0, b0_upper, b0_lower;
		// A non-negative byte is ASCII, so the case variants are made by shifting 'a' to 'z' or
		// 'A' to 'Z' by 32.
		if (b[0] >= 0) {
			b0 = (char)b[0];
			b0_ix = 1;
			b0_upper = b0_lower = b0;
			if (b0 >= 'a' && b0 <= 'z') b0_upper -= 32;
			if (b0 >= 'A' && b0 <= 'Z') b0_lower += 32;
		}
		else {
			int cb = decodeUtf8Char(b, 0, len);
			b0_ix = cb >>> 16;
			b0 = (char)cb;
			b0_upper = Character.toUpperCase(b0);
			b0_lower = Character.toLowerCase(b0);
		}
		
		// Snip search when we run out of space (& not matched).
		for (/**/; big_ix < max; /**/) {
			// Find first char
			int cb_big_ix = 1;
			char ca = 0;
			// big_ix moves past the candidate first char before the rest is compared, so after a
			// failed match the scan restarts one char later.
			if (a[big_ix] >= 0) {
				ca = (char)(a[big_ix]);
				big_ix += 1;
				if (ca == b0 || Character.toUpperCase(ca) == b0_upper || Character.toLowerCase(ca) == b0_lower) {
					// Keep going!
				}
				else {
					// Nope, start over...
					continue;
				}
			}
			else {
				int cb = decodeUtf8Char(a, big_ix, max);
				cb_big_ix = cb >>> 16;
				ca = (char)cb;
				big_ix += cb_big_ix;
				if (ca == b0 || Character.toUpperCase(ca) == b0_upper || Character.toLowerCase(ca) == b0_lower) {
					// Keep going!
				}
				else {
					// Nope, start over...
					continue;
				}
			}
			
			// Found first char, see that the whole array can be a match
			int ix = big_ix, ci = b0_ix;
			for (/**/; ci < len; /**/) {
				// Running out of a before b is finished ends the whole search, with no later start
				// tried.
				if (ix >= max) return false;
				int cb_big = decodeUtf8Char(a, ix, max);
				char c_big = (char)cb_big;

				int cb_b = decodeUtf8Char(b, ci, len);
				char ca_b = (char)cb_b;
				if (c_big == ca_b || Character.toUpperCase(c_big) == Character.toUpperCase(ca_b) || Character.toLowerCase(c_big) == Character.toLowerCase(ca_b)) {
					// cool.
					ix += cb_big >>> 16;
					ci += cb_b >>> 16;
				}
				else {
					break;
				}
			}
			if (ci == len) return true;
		}
		return false;
	}

	/**
	 * The Unicode specification says to throw `replacement characters`
	 * on garbage.
	 * ISO/IEC 10646
	 *
	 * Returns the decoded character in the low 16 bits and the number of
	 * bytes consumed in the high bits.
	 * Malformed sequences are treated as one-byte-to-single bad-character.
	 */
	final public static int decodeUtf8Char(byte[] bytes, int offset, int max) {
		// max is an exclusive end. The lead byte at offset is read unconditionally, so offset must
		// lie inside the array. The result packs the char in the low 16 bits and the bytes
		// consumed above them: 0x200E9 is U+00E9 taken from 2 bytes.
		int b0 = bytes[offset++] & 0xFF;
		switch ( b0 >>> 4 ) {
			default:
			// A stray continuation byte, or a lead byte F0 to FF, yields the replacement character
			// and consumes 1 byte.
			case 8: case 9: case 10: case 11: // bad
				break;			
			
			case 0: case 1: case 2: case 3:
			case 4: case 5: case 6: case 7:	// 1 byte, 7 bits
				if ( offset <= max ) {
					return 0x10000 | b0;
				}
				break;
				
			case 12: case 13:					// 2 bytes, 11 bits
				if ( offset + 1 <= max ) {
					// b1 stays sign-extended, and the constant cancels those high bits along with
					// both marker patterns. For example, C3 A9 gives 0x30C0 ^ 0xFFFFFFA9 ^
					// 0xFFFDCF80 = 0x200E9.
					int b1 = bytes[offset];
					if ((b1 & 0xC0) == 0x80) {
						// strips the marker bits and sets a byte count of 2
						return ((b0 << 6) ^ b1 ^ 0xFFFDCF80);
					}
				}
				break;
				
			case 14:							// 3 bytes, 16 bits
				if ( offset + 2 <= max ) {
					// For example, E2 82 AC gives 0x320AC, which is U+20AC taken from 3 bytes.
					int b1 = bytes[offset];
					int b2 = bytes[offset + 1];
					
					if (( b1 & 0xC0 ) == 0x80 && ( b2 & 0xC0 ) == 0x80 ) {
						// strips the marker bits and sets a byte count of 3
						return (( b0 << 12) ^ ( b1 << 6 ) ^ ( b2 ^ 0xD1F80 ));
					}
				}
				break;
		}
	
		// Truncated or malformed sequences also end here and consume only the lead byte, so the
		// next call starts at the following byte.
		return 0x10000 | UNICODE_REPLACEMENT_CHARACTER;
	}
	
	/**
	 * There are no bounds checks, and an nlen of 0 always matches.
	 */
	public static final boolean regionMatches(byte[] haystack, int hoffset, byte[] needle, int noffset, int nlen) {
		for( int i = 0; i < nlen; i++ ) {
			if ( needle[ noffset + i ] != haystack[ hoffset + i ] ) {
				return false;	
			}
		}
		return true;
	}
	
	/**
	 * Compares needle[0..nlen) against haystack[hlen-nlen..hlen), back to front.
	 */
	public static final boolean endsWith(byte[] haystack, int hlen, byte[] needle, int nlen) {
		if ( nlen > hlen ) return false;
		for( int i = 0; i < nlen; i++ ) {
			if ( needle[ nlen - 1 - i ] != haystack[ hlen - 1 - i ] ) {
				return false;	
			}
		}
		return true;
	}	
	
	// Index of the key bytes 'inKey' within 'inBase', searching the
	//  'inLength' bytes starting at 'inOffset' with a skip table.
	//  Returns -1 if not found.
	public static final int indexOf(byte[] inBase, int inOffset, int inLength, byte[] inKey ) {
		// inKey must be non-empty, because buildSkipTable writes slot 0. The result is an index
		// into inBase, not relative to inOffset: key "cab" in "abcab" gives 2.
		int searchOffset, searchKeyOffset, searchKeyLength;
		int offsetTable[];
	
		offsetTable = buildSkipTable( inKey );
	
		searchOffset = inOffset;
		searchKeyOffset = 0;
		searchKeyLength = inKey.length;
	
		while (searchOffset < (inOffset + inLength)) {
		
			// On a mismatch this falls back through the table. A value of -1 restarts the key at
			// the next base byte.
			while ( searchKeyOffset > -1 && 
				inKey[ searchKeyOffset ] != inBase[ searchOffset ] ) {
				searchKeyOffset = offsetTable[ searchKeyOffset ];
			}
					
			searchOffset += 1;
			searchKeyOffset += 1;
	
			if ( searchKeyOffset < searchKeyLength) continue;
			break;
		}
		
		// A partial match at the end of the range counts as not found.
		if (searchKeyOffset < searchKeyLength) return -1;
		return searchOffset - searchKeyOffset;
	}
	
	private static final int[] buildSkipTable(byte[] inKey ) {
		int offsetTable[] = new int[ inKey.length ];
	
		// Each slot says where in the key to resume after a mismatch. When the fallback byte
		// equals the failing one, its own fallback is taken instead, since comparing it again
		// would fail too. For example, "abab" gives -1 0 -1 0.
		offsetTable[ 0 ] = -1;
	
		byte[] key = inKey;
		for( int i = 0, j = -1; i < (key.length - 1); ) {
			while ( j > -1 && key[i] != key[j] ) {
				j = offsetTable[ j ]; 
			}
				
			j += 1;
			i += 1;
			
			if ( key[i] == key[j] ) {
				offsetTable[ i ] = offsetTable[ j ];
			}
			else {
				offsetTable[ i ] = j;
			}
		}
		
		return offsetTable;
	}

	// Can't instantiate me.
	private ByteArray(){}
}
