/*
 * Computes a SHA-256 digest a piece at a time. update collects input into 64-byte blocks, and
 * processBlock mixes each full block into the eight-word running state mSum. digest pads the last
 * partial block with a 0x80 byte, zeroes and the bit length, then writes out mSum big-endian. All
 * these methods share the buffer, the byte count and mSum, so the call order must be: any number
 * of updates, one digest, then reset before a new message.
 */
package danger.crypto;

class SimSHA256 extends SHA256Impl
{
	public SimSHA256()
	{
		init();
	}
	
    /**
     * Returns to an empty message: nothing buffered, a length of zero, and the chaining state
     * copied from H, so the first processBlock starts from the fixed initial values.
     */
    private void init()
    {
        mPartialBlockLength=0;
        mTotalLength = 0;
        for (int ii = 0; ii < 8; ii++)
            mSum[ii] = H[ii];
    }
    
    
    static public final int kBlockLength=64;
    static public final int kHashLength=32;
    
    /**
     * Holds input that does not yet fill a 64-byte block; between calls only the first
     * mPartialBlockLength entries (0 to 63) are meaningful.
     */
    private byte[] mPartialBlock=new byte[64];
    /**
     * Eight-word chaining state; processBlock adds into it and digest serialises it.
     */
    private int[] mSum=new int[8];
	private int mPartialBlockLength;
    /**
     * Message length in bytes, counted by update; digest turns it into a bit count through shifts,
     * so only an int's range of bytes is represented.
     */
    private int mTotalLength;
    
    
    /**
     * Rotates right by num bits; the unsigned shift keeps the vacated high bits zero so the two
     * halves combine cleanly, and every caller passes num between 2 and 25.
     */
    private final int ROTR(int val, int num) { return (val>>>num) | (val<<(32-num)); }
    private final int SIG0(int val) { return ROTR(val, 7) ^ ROTR(val, 18) ^ (val>>>3); }
    private final int SIG1(int val) { return ROTR(val, 17) ^ ROTR(val, 19) ^ (val>>>10); }
    private final int SUM0(int val) { return ROTR(val, 2) ^ ROTR(val, 13) ^ ROTR(val, 22); }
    private final int SUM1(int val) { return ROTR(val, 6) ^ ROTR(val, 11) ^ ROTR(val, 25); }
    /**
     * Each result bit comes from y where x has a 1 and from z where x has a 0.
     */
    private final int CH(int x, int y, int z) { return (x & y) | ((~x) & z); }
    /**
     * Each result bit is set when at least two of x, y and z have it set.
     */
    private final int MAJ(int x, int y, int z) { return (x & y)|(x & z)|(y & z); }
    
    /**
     * Compresses the 64 bytes of input starting at offset into mSum; the caller must ensure
     * offset+64 fits within the array.
     */
    private void processBlock(byte[] input, int offset)
    {
        int i,j;
        int[] w = new int[80];
        int[] temp = new int[8];
    	
        for (i = 0; i < 8; i++)
            temp[i] = mSum[i];
        
        // Packs four bytes into one big-endian word, with masks to strip sign extension: byte 0x80
        // is -128, shifted left 16 gives 0xFF800000, and the 0xffffff mask leaves 0x800000. The
        // top byte needs no mask because its sign bits are shifted out.
        for (i = 0; i < 16; i++)
            w[i] = (input[i*4+offset]<<24) |
		   ((input[i*4+1+offset]<<16 )&0xffffff) |
		   ((input[i*4+2+offset]<<8) &0xffff) |
		   (input[i*4+3+offset]&0xff);

        // Expands the 16 message words; each new word depends on the words 2, 7, 15 and 16 places
        // earlier, and int addition wraps modulo 2^32.
        for (i = 16; i < 80; i++)
        {
            w[i] = SIG1(w[i-2]) + w[i-7] + SIG0(w[i-15])+ w[i-16];
        }
        // Runs 64 rounds over the working copy, each using one schedule word and one K constant;
        // the assignments below shift the eight working words down by one place.
        for (i = 0; i < 64; i++)
        {
            int temp1 = temp[7] + SUM1(temp[4]) + CH(temp[4],temp[5],temp[6]) + K[i] + w[i];
            int temp2 = SUM0(temp[0]) + MAJ(temp[0],temp[1],temp[2]);

            temp[7] = temp[6];
            temp[6] = temp[5];
            temp[5] = temp[4];
            temp[4] = temp[3] + temp1;
            temp[3] = temp[2];
            temp[2] = temp[1];
            temp[1] = temp[0];
            temp[0] = temp1 + temp2;
        }

        // Adds the working words back into the chaining state, wrapping modulo 2^32, so each block
        // builds on the result of all earlier blocks.
        for (j = 0; j < 8; j++)
            mSum[j] += temp[j];
    }
    
    /***********************************************
     ** Update
     **/
    public void update (byte[] input, int inputOffset, int inputLength)
    {
        int blockLength;

        mTotalLength += inputLength;

        /* Let's see if we have a partial block in there anyway */
        if (mPartialBlockLength>0)
        {
            // Tops up a buffered partial block first, copying only what fits: with 60 bytes
            // buffered and 10 supplied, 4 are copied, the block is processed, and the remaining 6
            // fall through to the code below.
            if (kBlockLength - mPartialBlockLength< inputLength)
                blockLength = kBlockLength - mPartialBlockLength;
            else
                blockLength = inputLength;

            System.arraycopy(input, inputOffset, mPartialBlock, mPartialBlockLength, blockLength);
            mPartialBlockLength += blockLength;
            inputOffset += blockLength;
            inputLength -= blockLength;
            if (mPartialBlockLength==kBlockLength)
            {
                processBlock(mPartialBlock, 0);
                mPartialBlockLength = 0;
            }
        }

        /* we have available what is a full block */
        while (inputLength >=kBlockLength)
        {
            // Full blocks are hashed directly from the caller's array without being copied into
            // mPartialBlock.
            processBlock(input, inputOffset);
            inputOffset += kBlockLength;
            inputLength -= kBlockLength;
        }

        /* There is left over data */
        if (inputLength>0)
        {
            // Stores the tail at index 0. The buffer is empty here, because either it was flushed
            // above or filling it used up all input and left inputLength at zero.
            System.arraycopy(input, inputOffset, mPartialBlock, 0, inputLength);
            mPartialBlockLength = inputLength;
        }
    }

    public void update(byte[] input)
    {
        update(input, 0, input.length);
    }

    /***********************************************
     ** Digest (get the actual hash)
     **/

    /* To get final state, must pad last piece */
    public byte[] digest()
    {
        byte[] hash=new byte[kHashLength];
        digest(hash, 0);
        return hash;
    }

    /**
     * Pads and finishes the hash, writing 32 bytes into hash starting at offset; it overwrites the
     * buffer and mSum without calling init, so reset is needed before hashing another message.
     */
    public void digest(byte[] hash, int offset)
    {
        int ii;

        /***** Place the 1 */
        mPartialBlock[mPartialBlockLength++] = ((byte)0x80);

        /***** Place the zeroes */
        if (mPartialBlockLength > 56)
        {
            /* no room for the length... */
            for (ii = mPartialBlockLength; ii < 64; ii++)
            {
                // After the 0x80 marker, more than 56 used bytes leave no room for the 8-byte
                // length field at 56..63. For example, 56 buffered bytes plus the marker make 57,
                // so this block is zero-filled and flushed, and the length goes into an extra
                // block.
                mPartialBlock[ii] = 0;
            }

            /* Flush it. */
            processBlock(mPartialBlock, 0);

            /* and clear it out again*/
            for (ii = 0; ii < 60; ii++)
            {
                // Only bytes 0..59 are cleared because 60..63 are overwritten with the length
                // next; bytes 56..59 stay zero as the high half of the 64-bit length.
                mPartialBlock[ii] = 0;
            }
        }
        else
        {
            /* There is room... */
            for (ii = mPartialBlockLength; ii < 60; ii++)
            {
                // Example: 55 buffered bytes plus the marker give 56, so zeroes fill 56..59 and
                // the message finishes in this single block.
                mPartialBlock[ii] = 0;
            }
        }

        /***** Zeroes are in place, so place the length */
        mPartialBlock[60] = (byte) ((mTotalLength >> 21)&255);	/* Is 8 O.K.? */
        // Writes the bit count (bytes times 8) big-endian by shifting the byte count 3 places less
        // than a plain byte split. For 300 bytes, byte 62 is 300>>5 = 9 and byte 63 is
        // (300<<3)&255 = 96, and 9*256+96 = 2400 bits.
        mPartialBlock[61] = (byte) ((mTotalLength >> 13)&255);
        mPartialBlock[62] = (byte) ((mTotalLength >> 5)&255);
        mPartialBlock[63] = (byte) ((mTotalLength << 3)&255);

        processBlock(mPartialBlock, 0);

        /** Move what is in here to Hash */
        for (ii = 0; ii < 32; ii++)
        {
            // Serialises mSum big-endian: ii>>2 picks the word and (ii&3)<<3 the byte, so ii=5
            // takes word 1 shifted right by 16.
            hash[ii+offset] = (byte) ((mSum[ii>>2] >> (24 - ((ii & 3) << 3)))&255);
        }
    }

    /***********************************************
     ** Reset (reinitialize things)
     **/
    public void reset()
    {
        // Restores the initial state so a new message can be hashed after digest.
        init();
    }

    /**
     * Initial chaining values that init copies into mSum.
     */
    private static final int[] H =
    {
        0x6A09E667,
        0xBB67AE85,
        0x3C6EF372,
        0xA54FF53A,
        0x510E527F,
        0x9B05688C,
        0x1F83D9AB,
        0x5BE0CD19
    };

    /**
     * Round constants, one per round, indexed by the round number 0..63 in processBlock.
     */
    private static final int[] K =
    {
        0x428A2F98, 0x71374491, 0xB5C0FBCF, 0xE9B5DBA5, 0x3956C25B, 0x59F111F1, 0x923F82A4, 0xAB1C5ED5,
        0xD807AA98, 0x12835B01, 0x243185BE, 0x550C7DC3, 0x72BE5D74, 0x80DEB1FE, 0x9BDC06A7, 0xC19BF174,
        0xE49B69C1, 0xEFBE4786, 0x0FC19DC6, 0x240CA1CC, 0x2DE92C6F, 0x4A7484AA, 0x5CB0A9DC, 0x76F988DA,
        0x983E5152, 0xA831C66D, 0xB00327C8, 0xBF597FC7, 0xC6E00BF3, 0xD5A79147, 0x06CA6351, 0x14292967,
        0x27B70A85, 0x2E1B2138, 0x4D2C6DFC, 0x53380D13, 0x650A7354, 0x766A0ABB, 0x81C2C92E, 0x92722C85,
        0xA2BFE8A1, 0xA81A664B, 0xC24B8B70, 0xC76C51A3, 0xD192E819, 0xD6990624, 0xF40E3585, 0x106AA070,
        0x19A4C116, 0x1E376C08, 0x2748774C, 0x34B0BCB5, 0x391C0CB3, 0x4ED8AA4A, 0x5B9CCA4F, 0x682E6FF3,
        0x748F82EE, 0x78A5636F, 0x84C87814, 0x8CC70208, 0x90BEFFFA, 0xA4506CEB, 0xBEF9A3F7, 0xC67178F2
    };
}
