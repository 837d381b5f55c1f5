/*
 * Builds the software implementations of each crypto primitive, returning a new object on every
 * call so each caller gets its own hashing, random-number, big-integer or cipher state.
 */
package danger.crypto;

public class SimCryptoFactory extends CryptoFactory {
    public SHAImpl makeSHAImpl()
    {
        return new SimSHA();
    }

    public SHA256Impl makeSHA256Impl()
    {
        return new SimSHA256();
    }

    public MD5Impl makeMD5Impl()
    {
        return new SimMD5();
    }

    public SecureRandomImpl makeSecureRandomImpl()
    {
        return new SimSecureRandom();
    }

    public BigIntegerImpl makeBigIntegerImpl()
    {
        return new SimBigIntegerImpl();
    }

    /**
     * The cipher returned here needs getInstance to pick an algorithm and mode, then init with a
     * key, before encrypt or decrypt.
     */
    public CipherImpl makeCipherImpl()
    {
        return new SimCipherImpl();
    }
}
