package danger.crypto;

/**
 * Streaming MD5: call update any number of times, then digest. digest does not reset the state, so
 * call reset before hashing another message.
 */
class SimMD5 extends MD5Impl
{
    public static final int kBlockLength = 64;
    public static final int kHashLength = 16;

    public SimMD5()
    {
        init();
    }

    private void init()
    {
        mPartialBlockLength = 0;
        mTotalLength = 0;

        mSum[0] = 0x67452301;
        mSum[1] = 0xEFCDAB89;
        mSum[2] = 0x98BADCFE;
        mSum[3] = 0x10325476;
    }


    // Rotate left by n. Must be between 1 and 31.
    private int ROTL(int i, int n)
    {
        return i >>> (32 - n) | (i << n);
    }

    /**
     * Instead of shifting the four state words each step, their roles rotate: step i updates
     * ref[(16 - i) & 3] and reads the next three. Step 0 updates ref[0] from ref[1..3], and step 1
     * updates ref[3] from ref[0..2].
     */
    private void round(int round, int[] ref, int i, int x, int s, int t)
    {
        final int a = ref[(17 - i) & 3];
        final int b = ref[(18 - i) & 3];
        final int c = ref[(19 - i) & 3];

        switch (round) {
            case 0:
                ref[(16 - i) & 3] = a + ROTL(ref[(16 - i) & 3] + ((a & b) | (~a & c)) + x + t, s);
                break;
            case 1:
                ref[(16 - i) & 3] = a + ROTL(ref[(16 - i) & 3] + ((a & c) | (b & ~c)) + x + t, s);
                break;
            case 2:
                ref[(16 - i) & 3] = a + ROTL(ref[(16 - i) & 3] + (a ^ b ^ c) + x + t, s);
                break;
            case 3:
                ref[(16 - i) & 3] = a + ROTL(ref[(16 - i) & 3] + (b ^ (a | ~c)) + x + t, s);
                break;
        }
    }

    private void processBlock(byte[] buf, int start)
    {
        int[] x = new int[16];
        int[] ref = new int[4]; // Working state words; each step updates the one at (16 - step) & 3.

        // Convert buf to x, an array of 32-bit words.
        for (int i = 0; i < 16; i++) {
            // Words are little-endian, so bytes 01 02 03 04 form 0x04030201. The masks clear the
            // sign extension of the lower bytes, and the top byte's is shifted out.
            x[i] = buf[i * 4 + 3 + start] << 24
                   | (buf[i * 4 + 2 + start] << 16) & 0x00FFFFFF
                   | (buf[i * 4 + 1 + start] << 8) & 0x0000FFFF
                   | buf[i * 4 + start] & 0x000000FF;
        }

        for (int i = 0; i < 4; i++) {
            ref[i] = mSum[i];
        }

        for (int i = 0; i < 64; i++) {
            // i >> 4 is the round, and round r uses S[4r + (i & 3)], so step 17 rotates by S[5] =
            // 9.
            round(i >> 4, ref, i, x[N[i]], S[((i >> 4) << 2) | (i & 3)], T[i]);
        }

        for (int i = 0; i < 4; i++) {
            mSum[i] += ref[i];
        }
    }

    public void update(byte[] buf, int start, int length)
    {
        mTotalLength += length;

        // Fill any partial block.
        if (mPartialBlockLength > 0) {
            final int partialRemaining = kBlockLength - mPartialBlockLength;
            final int lengthRemaining = length < partialRemaining ? length : partialRemaining;
            // Takes the smaller of length and the room left. If that doesn't fill the block,
            // length drops to 0 and the steps below do nothing.
            System.arraycopy(buf, start, mPartialBlock, mPartialBlockLength, lengthRemaining);
            mPartialBlockLength = mPartialBlockLength + lengthRemaining;
            start += lengthRemaining;
            length -= lengthRemaining;
            if (mPartialBlockLength == kBlockLength) {
                processBlock(mPartialBlock, 0);
                mPartialBlockLength = 0;
            }
        }

        // Process whole blocks we have available.
        while (length >= kBlockLength) {
            processBlock(buf, start);
            start += kBlockLength;
            length -= kBlockLength;
        }

        // Save any partial block.
        if (length > 0) {
            // The buffer is empty here: either it was empty on entry or it was just filled and
            // processed, since otherwise length is already 0.
            System.arraycopy(buf, start, mPartialBlock, 0, length);
            mPartialBlockLength = length;
        }
    }

    public void update(byte[] buf)
    {
        update(buf, 0, buf.length);
    }

    public byte[] digest()
    {
        byte[] result = new byte[kHashLength];
        digest(result, 0);
        return result;
    }

    public void digest(byte[] buf, int start)
    {
        // Always pad.
        mPartialBlock[mPartialBlockLength++] = (byte)0x80;
        // Between calls the buffer holds 0 to 63 bytes, so the 0x80 store stays in bounds. After
        // it, more than 56 bytes leave no room for the 8-byte length: 55 buffered bytes fit in one
        // block, but 56 need a second.
        if (mPartialBlockLength > kBlockLength - 8) {
            // There isn't room for the length in this block, so fill and process this block.
            for (int i = mPartialBlockLength; i < kBlockLength; i++) {
                mPartialBlock[i] = 0;
            }
            processBlock(mPartialBlock, 0);
            // Now we're starting a new block.
            for (int i = 0; i < kBlockLength - 8; i++) {
                mPartialBlock[i] = 0;
            }
        } else {
            // We even have room for the length in this block.
            for (int i = mPartialBlockLength; i < kBlockLength - 8; i++) {
                mPartialBlock[i] = 0;
            }
        }
        // The bit length goes in bytes 56-63 of the final block, little-endian; only its low 32 bits are stored.
        mPartialBlock[59] = (byte)((mTotalLength >> 21) & 0xFF);
        mPartialBlock[58] = (byte)((mTotalLength >> 13) & 0xFF);
        mPartialBlock[57] = (byte)((mTotalLength >> 5) & 0xFF);
        mPartialBlock[56] = (byte)((mTotalLength << 3) & 0xFF);
        // Bytes 60-63 are the high half of the 64-bit length. For example, 100 bytes is 800 bits
        // (0x320), so byte 56 is 0x20 and byte 57 is 0x03.
        for (int i = kBlockLength - 4; i < kBlockLength; i++) {
            mPartialBlock[i] = 0;
        }
        processBlock(mPartialBlock, 0);

        // Convert the result to a byte array and store it in buf at start.
        for (int i = 0; i < kHashLength; i++) {
            // Output is little-endian per word, mSum[0] first, so its low byte becomes the first
            // digest byte.
            buf[start + i] = (byte)((mSum[i >> 2] >> ((i & 3) << 3)) & 0xFF);
        }
    }

    public void reset()
    {
        init();
    }

    private int mPartialBlockLength;
    private byte[] mPartialBlock = new byte[kBlockLength];
    private int mTotalLength; // in bytes
    private int[] mSum = new int[4];

 	// Additive constant for each of the 64 steps.

	static private final int[] T = {
		/* Round 1 */
		0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee,
		0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
		0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be,
		0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
		/* Round 2 */
		0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa,
		0xd62f105d, 0x2441453,  0xd8a1e681, 0xe7d3fbc8,
		0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed,
		0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
		/* Round 3 */
		0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c,
		0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
		0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x4881d05,
		0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
		/* Round 4 */
		0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039,
		0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
		0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1,
		0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391
	};

	/** Index of the message word used in each step. */
	static private final int N[] = { 0,  1,  2,  3,  4,  5,  6,  7,  8,  9,  10, 11, 12, 13, 14, 15,
										1,  6, 11,  0,  5, 10, 15,  4,  9, 14,  3,  8, 13,  2,  7, 12,
										5,  8, 11, 14,  1,  4,  7, 10, 13,  0,  3,  6,  9, 12, 15,  2,
										0,  7, 14,  5, 12,  3, 10,  1,  8, 15,  6, 13,  4, 11,  2,  9};

	/** Rotation amounts, four per round. */
	static private final int S[] = {7,12,17,22,  5, 9,14,20,  4,11,16,23,  6,10,15,21};
}
