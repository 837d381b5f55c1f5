package danger.crypto;

/**
 * Pairs a SimCipher with a SimChain chosen by name, and the chain is handed the cipher.
 * getInstance and init must succeed before any encrypt or decrypt.
 */
class SimCipherImpl extends CipherImpl {
    /**
     * The transformation is a cipher name, optionally followed by '-' and a
     * chaining mode (ECB, CBC or CTR); CBC is used when none is given.
     */
    public boolean getInstance(String transformation) {
        // Cleared first so a failed lookup leaves no cipher or chain from an earlier call.
        mCipher = null;
        mChain = null;
        
        /* peel out the cipher chaining mode */
        String cipherName = transformation;
        String chainingMode = "cbc";
        // Only the first '-' splits the name, so "des3-ctr" gives cipher "des3" and mode "ctr".
        // Both parts match without regard to case.
        int modeStart = transformation.indexOf('-');
        if (modeStart >= 0) {
            cipherName = transformation.substring(0, modeStart);
            chainingMode = transformation.substring(modeStart+1);
        }
        
        if (cipherName.equalsIgnoreCase("blowfish")) {
            mCipher = new SimBlowfish();
        } else if (cipherName.equalsIgnoreCase("aes")) {
            mCipher = new SimAES();
        } else if (cipherName.equalsIgnoreCase("des")) {
            mCipher = new SimDES();
        } else if (cipherName.equalsIgnoreCase("des3")) {
            mCipher = new SimDES3();
        }

        if (mCipher != null) {
            if (chainingMode.equalsIgnoreCase("ecb")) {
                mChain = new SimECB();
            } else if (chainingMode.equalsIgnoreCase("cbc")) {
                mChain = new SimCBC();
            } else if (chainingMode.equalsIgnoreCase("ctr")) {
                mChain = new SimCTR();
            }
        }

        if (mChain != null) {
            mChain.setCipher(mCipher);
        } else {
            mCipher = null;
        }
        
        return (mCipher != null);
    }

    /**
     * Returns the cipher's block size, or 0 if no cipher was selected.
     */
    public int getBlockSize() {
        return (mCipher != null) ? mCipher.getBlockSize() : 0;
    }

    /**
     * Sets the key and the initial vector.
     *
     * @param key the cipher key
     * @param ivector the initial chaining variable to start the cipher with.
     */
    public void init(byte[] key, byte[] ivector) throws CipherException {
        // A null IV skips the size check and goes to the chain as is. The IV is checked before the
        // key is set, so a rejected IV leaves the cipher's key unchanged.
        if (ivector != null && ivector.length != mCipher.getBlockSize())
            throw new CipherException("initial vector size does not match cipher's block size");
        mCipher.init(key);
        mChain.init(ivector);
    }

    /**
     * Return an encrypted copy of buf.
     * This call may only be made after init is called.
     * 
     * @param buf encrypt this puppy!
     * @return the encrypted array.
     */
    public byte[] encrypt(byte[] buf) {
        byte[] res = null;
        // All calls share one chain, so they are serialized on it. The output is exactly as long
        // as the input, and no padding is added here.
        synchronized (mChain) {
            res = new byte[buf.length];
            mChain.encrypt(buf, 0, res, 0, buf.length);
        }
        return res;
    }

    /**
     * Return a decrypted copy of buf.
     * This call may only be made after init is called.
     * 
     * @param buf decrypt this puppy!
     * @return the decrypted array.
     */
    public byte[] decrypt(byte[] buf) {
        byte[] res = null;
        synchronized (mChain) {
            res = new byte[buf.length];
            mChain.decrypt(buf, 0, res, 0, buf.length);
        }
        return res;
    }

    /**
     * Encrypt len bytes of buf into res.
     * This call may only be made after init is called.
     * 
     * @param buf encrypt this puppy!
     * @param start index in buf to encrypt from
     * @param res destination array
     * @param rstart index in res to begin store in
     * @param len number of bytes to encrypt
     */
    public void encrypt(byte[] buf, int start, byte[] res, int rstart, int len) {
        synchronized (mChain) {
            mChain.encrypt(buf, start, res, rstart, len);
        }
    }

    /**
     * Decrypt len bytes of buf into res.
     * This call may only be made after init is called.
     * 
     * @param buf decrypt this puppy!
     * @param start index in buf to decrypt from
     * @param res destination array
     * @param rstart index in res to begin store in
     * @param len number of bytes to decrypt
     */
    public void decrypt(byte[] buf, int start, byte[] res, int rstart, int len) {
        synchronized (mChain) {
            mChain.decrypt(buf, start, res, rstart, len);
        }
    }


    private SimCipher mCipher = null;
    private SimChain mChain = null;
}
