package danger.crypto;

/**
 * An RSA key: modulus N, public exponent E and private exponent D. The operations are plain
 * RSA without padding: the data, read as an unsigned big-endian number smaller than N, is raised
 * to D (sign, decrypt) or E (verify, encrypt) modulo N. Signatures and cipher texts are as long
 * as the modulus; decrypted data comes back without leading zero bytes.
 */
public class RSAKey
{
	/**
	 * Hears how key generation goes; the events are 1 generating P, 2 generating Q, 3 computing
	 * N, 4 generating E and 5 computing D. A long stage may report its event more than once.
	 */
	public interface GeneratorListener
	{
		public void receiveRSAEvent(int event);
	}

	/** Primality certainty: a composite passes with probability below 2^-100. */
	private static final int PRIME_CERTAINTY = 100;

	private BigInteger mN;
	private BigInteger mE;
	private BigInteger mD;

	public RSAKey()
	{
	}

	/**
	 * Generates a key pair with a modulus of bits bits.
	 *
	 * @param listener told of each stage, or null
	 */
	public static RSAKey generateKeyPair(int bits, GeneratorListener listener)
	{
		RSAKey key = new RSAKey();
		BigInteger p, q, n;

		do {
			p = generatePrime((bits + 1) / 2, listener, 1);
			do {
				q = generatePrime(bits - (bits + 1) / 2, listener, 2);
			} while (q.equals(p));
			notify(listener, 3);
			n = p.multiply(q);
		} while (n.bitLength() != bits);

		BigInteger phi = p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE));
		BigInteger two = BigInteger.valueOf(2);
		BigInteger e = BigInteger.valueOf(65537);
		BigInteger d = null;
		while (d == null) {
			notify(listener, 4);
			try {
				notify(listener, 5);
				d = e.modInverse(phi);
			} catch (ArithmeticException notCoprime) {
				e = e.add(two);
			}
		}

		key.mN = n;
		key.mE = e;
		key.mD = d;
		return key;
	}

	/**
	 * A prime of bits bits: candidates are drawn until one passes the primality test, and
	 * event is reported for each.
	 */
	private static BigInteger generatePrime(int bits, GeneratorListener listener, int event)
	{
		BigInteger candidate;
		do {
			notify(listener, event);
			candidate = BigInteger.generatePrimeCandidate(bits);
		} while (!candidate.isProbablePrime(PRIME_CERTAINTY));
		return candidate;
	}

	private static void notify(GeneratorListener listener, int event)
	{
		if (listener != null)
			listener.receiveRSAEvent(event);
	}

	public BigInteger getN()
	{
		return mN;
	}

	public BigInteger getE()
	{
		return mE;
	}

	public BigInteger getD()
	{
		return mD;
	}

	public void setN(BigInteger n)
	{
		mN = n;
	}

	public void setE(BigInteger e)
	{
		mE = e;
	}

	public void setD(BigInteger d)
	{
		mD = d;
	}

	/**
	 * Signs length bytes of data from offset with the private key.
	 */
	public byte[] sign(byte[] data, int offset, int length) throws RSAKeyException
	{
		needPrivate();
		return toModulusLength(toNumber(data, offset, length).modPow(mD, mN));
	}

	public boolean verify(byte[] data, int offset, int length, byte[] signature) throws RSAKeyException
	{
		return verify(data, offset, length, signature, 0, signature.length);
	}

	/**
	 * Checks a signature that sign made for length bytes of data from offset, with the public
	 * key.
	 */
	public boolean verify(byte[] data, int offset, int length, byte[] signature, int sigOffset, int sigLength)
		throws RSAKeyException
	{
		needPublic();
		BigInteger m = toNumber(data, offset, length);
		BigInteger s = toNumber(signature, sigOffset, sigLength);
		return s.modPow(mE, mN).compareTo(m) == 0;
	}

	/**
	 * Encrypts length bytes of data from offset with the public key.
	 */
	public byte[] encrypt(byte[] data, int offset, int length) throws RSAKeyException
	{
		needPublic();
		return toModulusLength(toNumber(data, offset, length).modPow(mE, mN));
	}

	/**
	 * Decrypts length bytes of data from offset with the private key.
	 */
	public byte[] decrypt(byte[] data, int offset, int length) throws RSAKeyException
	{
		needPrivate();
		byte[] b = toNumber(data, offset, length).modPow(mD, mN).toByteArray();
		int skip = 0;
		while (skip < b.length - 1 && b[skip] == 0)
			skip++;
		byte[] plain = new byte[b.length - skip];
		System.arraycopy(b, skip, plain, 0, plain.length);
		return plain;
	}

	private void needPublic() throws RSAKeyException
	{
		if (mN == null || mE == null)
			throw new RSAKeyException("public key (N, E) is needed");
	}

	private void needPrivate() throws RSAKeyException
	{
		if (mN == null || mD == null)
			throw new RSAKeyException("private key (N, D) is needed");
	}

	/** The bytes as an unsigned number, which must be smaller than N. */
	private BigInteger toNumber(byte[] data, int offset, int length) throws RSAKeyException
	{
		byte[] b = new byte[length + 1];
		System.arraycopy(data, offset, b, 1, length);
		BigInteger m = new BigInteger(b);
		if (m.compareTo(mN) >= 0)
			throw new RSAKeyException("data is too large for the key");
		return m;
	}

	/** The number in big-endian bytes, as many as the modulus takes. */
	private byte[] toModulusLength(BigInteger v)
	{
		int len = (mN.bitLength() + 7) / 8;
		byte[] b = v.toByteArray();
		byte[] out = new byte[len];
		int copy = Math.min(b.length, len);
		System.arraycopy(b, b.length - copy, out, len - copy, copy);
		return out;
	}
}
