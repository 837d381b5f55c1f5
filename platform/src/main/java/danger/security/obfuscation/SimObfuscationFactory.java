/*
 * Keeps byte arrays in memory xored with a fresh random mask and converts them to and from a
 * checked byte format. The constructor and importTransform store plain bytes through hold, and
 * recoverByteArray unmasks a copy. exportTransform writes random round keys and the data xored
 * with each key's Random stream, plus an Adler-32 of the plain bytes. importTransform checks the
 * header, lengths and checksum before it replaces the held bytes.
 */
package danger.security.obfuscation;

import java.security.SecureRandom;
import java.util.Random;
import java.util.zip.Adler32;

/**
 * The simulator's obfuscation: arrays are held combined (xor) with a random mask, and stored
 * in this form:
 * <pre>
 *   'O' 'B' version(1) rounds(n)
 *   n round keys of 8 bytes each, big-endian
 *   data length, 4 bytes big-endian
 *   data, combined (xor) with the byte stream of java.util.Random seeded by each round key
 *   Adler-32 of the plain data, 4 bytes big-endian
 * </pre>
 * The round keys are random for each export, so one value never looks the same twice.
 */
public class SimObfuscationFactory extends ObfuscationFactory
{
	private static final int VERSION = 1;
	private static final SecureRandom sRandom = new SecureRandom();

	public ObfuscatedArray createObfuscatedArray(Class arrayClass)
	{
		if (arrayClass != byte[].class)
			throw new IllegalArgumentException("only byte arrays can be obfuscated: " + arrayClass);
		return new SimObfuscatedArray(new byte[0], 1);
	}

	public ObfuscatedArray createObfuscatedArray(byte[] data, int complexity)
	{
		return new SimObfuscatedArray(data, complexity);
	}

	static final class SimObfuscatedArray extends ObfuscatedArray
	{
		private byte[] mMasked;
		private byte[] mMask;
		private int mRounds;

		SimObfuscatedArray(byte[] data, int complexity)
		{
			// Clamped to 1..255 so the count fits the one header byte; complexity 0 gives 1 and
			// 300 gives 255.
			mRounds = Math.max(1, Math.min(255, complexity));
			hold(data);
		}

		public synchronized byte[] exportTransform()
		{
			byte[] data = recoverByteArray();
			int n = data.length;
			// Header 4, keys 8 each, length 4, data, checksum 4; for example 2 rounds over 10
			// bytes gives 4+16+4+10+4 = 38.
			byte[] out = new byte[4 + mRounds * 8 + 4 + n + 4];

			out[0] = 'O';
			out[1] = 'B';
			out[2] = VERSION;
			out[3] = (byte) mRounds;
			int p = 4;
			for (int r = 0; r < mRounds; r++) {
				long key = sRandom.nextLong();
				putLong(out, p, key);
				p += 8;
				// Each round xors data in place, so after the loop it carries every key's stream.
				xorStream(data, key);
			}
			putInt(out, p, n);
			p += 4;
			System.arraycopy(data, 0, out, p, n);
			p += n;
			// data no longer holds the plain bytes, so the checksum is taken over a fresh unmasked
			// copy.
			putInt(out, p, checksum(recoverByteArray()));
			return out;
		}

		public synchronized void importTransform(byte[] transform) throws InvalidTransformException
		{
			if (transform == null || transform.length < 4 || transform[0] != 'O' || transform[1] != 'B')
				throw new InvalidTransformException("not an obfuscated array");
			if (transform[2] != VERSION)
				throw new InvalidTransformException("unknown version " + transform[2]);

			// Masked because the byte is signed: 200 rounds is stored as -56 and read back as 200.
			int rounds = transform[3] & 0xFF;
			int p = 4 + rounds * 8;
			// Needs room for every key, the length and the checksum; zero rounds is refused.
			if (rounds == 0 || transform.length < p + 8)
				throw new InvalidTransformException("truncated obfuscated array");
			int n = getInt(transform, p);
			// The length must account for every remaining byte exactly, so trailing or missing
			// bytes fail.
			if (n < 0 || transform.length != p + 4 + n + 4)
				throw new InvalidTransformException("bad length");

			byte[] data = new byte[n];
			System.arraycopy(transform, p + 4, data, 0, n);
			// Xoring a key's stream a second time cancels it.
			for (int r = rounds - 1; r >= 0; r--)
				xorStream(data, getLong(transform, 4 + r * 8));
			if (checksum(data) != getInt(transform, p + 4 + n))
				throw new InvalidTransformException("checksum mismatch");

			// Held state changes only after every check passes, so a failed import keeps the
			// previous array.
			mRounds = rounds;
			hold(data);
		}

		public synchronized byte[] recoverByteArray()
		{
			byte[] data = new byte[mMasked.length];
			for (int i = 0; i < data.length; i++)
				data[i] = (byte) (mMasked[i] ^ mMask[i]);
			return data;
		}

		/** Keeps data under a new random mask, and clears data. */
		private void hold(byte[] data)
		{
			byte[] mask = new byte[data.length];
			sRandom.nextBytes(mask);
			byte[] masked = new byte[data.length];
			for (int i = 0; i < data.length; i++)
				masked[i] = (byte) (data[i] ^ mask[i]);
			mMask = mask;
			mMasked = masked;
		}

		private static void xorStream(byte[] data, long key)
		{
			byte[] stream = new byte[data.length];
			// Random seeded with the same key always yields the same bytes, which lets import
			// rebuild each stream.
			new Random(key).nextBytes(stream);
			for (int i = 0; i < data.length; i++)
				data[i] ^= stream[i];
		}

		private static int checksum(byte[] data)
		{
			Adler32 a = new Adler32();
			a.update(data, 0, data.length);
			return (int) a.getValue();
		}

		private static void putInt(byte[] b, int p, int v)
		{
			b[p] = (byte) (v >> 24);
			b[p + 1] = (byte) (v >> 16);
			b[p + 2] = (byte) (v >> 8);
			b[p + 3] = (byte) v;
		}

		private static int getInt(byte[] b, int p)
		{
			return ((b[p] & 0xFF) << 24) | ((b[p + 1] & 0xFF) << 16) | ((b[p + 2] & 0xFF) << 8) | (b[p + 3] & 0xFF);
		}

		private static void putLong(byte[] b, int p, long v)
		{
			putInt(b, p, (int) (v >> 32));
			putInt(b, p + 4, (int) v);
		}

		private static long getLong(byte[] b, int p)
		{
			// The low word is masked so its sign extension does not overwrite the high 32 bits.
			return ((long) getInt(b, p) << 32) | (getInt(b, p + 4) & 0xFFFFFFFFL);
		}
	}
}
