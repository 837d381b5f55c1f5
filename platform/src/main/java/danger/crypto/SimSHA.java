package danger.crypto;

/**
 * Streaming SHA-1 with the same buffering as SimMD5. digest does not reset the state, so call
 * reset before hashing another message.
 */
class SimSHA extends SHAImpl
{
    public static final int kBlockLength = 64;
    public static final int kHashLength = 20;

    public SimSHA()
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
        mSum[4] = 0xC3D2E1F0;
    }


    // Rotate left by n. Must be between 1 and 31.
    private int ROTL(int i, int n)
    {
        return i >>> (32 - n) | (i << n);
    }

    private void processBlock(byte[] buf, int start)
    {
        int[] w = new int[80];
        int[] h = new int[5];

        for (int i = 0; i < 5; i++) {
            h[i] = mSum[i];
        }

        // Convert buf to 16 32-bit words.
        for (int t = 0; t < 16; t++) {
            // Words are big-endian here, so bytes 01 02 03 04 form 0x01020304. The masks clear the
            // sign extension of the lower bytes.
            w[t] = buf[t * 4 + start] << 24
                   | (buf[t * 4 + 1 + start] << 16) & 0x00FFFFFF
                   | (buf[t * 4 + 2 + start] << 8) & 0x0000FFFF
                   | buf[t * 4 + 3 + start] & 0x000000FF;
        }

        for (int t = 16; t < 80; t++) {
            // Each expanded word depends on four earlier ones, so w must be filled in increasing
            // order.
            w[t] = ROTL(w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16], 1);
        }

        for (int t = 0; t < 80; t++) {
            int temp;
            // Every 20 steps the function and K change: choose, then parity, then majority, then
            // parity again.
            switch (t / 20) {
                case 0:
                    temp = ROTL(h[0], 5) + ((h[1] & h[2]) | (~h[1] & h[3])) + h[4] + w[t] + K[t / 20];
                    break;
                case 1:
                case 3:
                    temp = ROTL(h[0], 5) + (h[1] ^ h[2] ^ h[3]) + h[4] + w[t] + K[t / 20];
                    break;
                case 2:
                    temp = ROTL(h[0], 5) + ((h[1] & h[2]) | (h[1] & h[3]) | (h[2] & h[3])) + h[4] + w[t] + K[t / 20];
                    break;
                default:
                    temp = 0; // Won't happen, but compiler doesn't know that.
                    break;
            }
            // Shifts run from h[4] down so each slot reads its neighbour before that is
            // overwritten, and ROTL(h[1], 30) runs before h[1] takes h[0].
            h[4] = h[3];
            h[3] = h[2];
            h[2] = ROTL(h[1], 30);
            h[1] = h[0];
            h[0] = temp;

        }

        for (int i = 0; i < 5; i++) {
            mSum[i] += h[i];
        }
    }

    public void update(byte[] buf, int start, int length)
    {
        mTotalLength += length;

        // Fill any partial block.
        if (mPartialBlockLength > 0) {
            final int partialRemaining = kBlockLength - mPartialBlockLength;
            final int lengthRemaining = length < partialRemaining ? length : partialRemaining;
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
        // More than 56 bytes after the 0x80 leave no room for the 8-byte length, so padding spills
        // into a second block.
        if (mPartialBlockLength > kBlockLength - 8) {
            // There isn't room for the length in this block, so fill and process this block.
            for (int i = mPartialBlockLength; i < kBlockLength; i++) {
                mPartialBlock[i] = 0;
            }
            processBlock(mPartialBlock, 0);
            // Now we're starting a new block.
            for (int i = 0; i < kBlockLength - 4; i++) {
                mPartialBlock[i] = 0;
            }
        } else {
            // We even have room for the length in this block.
            for (int i = mPartialBlockLength; i < kBlockLength - 4; i++) {
                mPartialBlock[i] = 0;
            }
        }
        // The bit length goes in the last bytes of the final block, big-endian; only its low 32 bits are stored.
        mPartialBlock[60] = (byte)((mTotalLength >> 21) & 0xFF);
        mPartialBlock[61] = (byte)((mTotalLength >> 13) & 0xFF);
        mPartialBlock[62] = (byte)((mTotalLength >> 5) & 0xFF);
        mPartialBlock[63] = (byte)((mTotalLength << 3) & 0xFF);
        // For example, 100 bytes is 800 bits (0x320), so byte 62 is 0x03 and byte 63 is 0x20.
        processBlock(mPartialBlock, 0);

        // Convert the result to a byte array and store it in buf at start.
        for (int i = 0; i < kHashLength; i++) {
            // Output is big-endian per word: shifts of 24, 16, 8 and 0 take each word's bytes from
            // high to low.
            buf[start + i] = (byte)((mSum[i >> 2] >> (24 - ((i & 3) << 3))) & 0xFF);
        }
    }

    public void reset()
    {
        init();
    }

    private int mPartialBlockLength;
    private byte[] mPartialBlock = new byte[kBlockLength];
    private int mTotalLength; // in bytes
    private int[] mSum = new int[5];

    static private final int[] K = {0x5a827999, 0x6ed9eba1, 0x8f1bbcdc, 0xca62c1d6};
}
