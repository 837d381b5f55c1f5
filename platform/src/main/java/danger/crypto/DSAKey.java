/*
 * Holds DSA domain parameters p, q, g plus private x and public y, and signs or verifies SHA
 * digests with them. sign needs p, q, g and x; verify needs p, q, g and y; both demand a 160-bit q
 * and use a 40-byte signature made of r and s in two 20-byte big-endian fields. Each 20-byte
 * quantity (nonce, digest, signature half) goes into BigInteger with a zero byte in front so it
 * reads as non-negative.
 */
package danger.crypto;

public
class DSAKey
{
  public byte[]
  sign ( byte[] data,
         int    offset,
         int    length
       ) throws DSAKeyException
  { if (mP == null || mQ == null || mG == null || mX == null)
      throw new DSAKeyException ("private key is needed for signing");
    if (mQ.bitLength () != 160)
      throw new DSAKeyException ("Q must be exactly 160 bits");
    byte[] k_digest = new byte[21];
    k_digest[0] = 0;
    BigInteger k;
    // Draws a fresh 160-bit nonce k and redraws until 1 < k < q.
    do
      { SecureRandom.getBytes (k_digest, 1, 20);
        k = new BigInteger (k_digest);
      } while (k.compareTo (mQ) >= 0 || k.compareTo (BigInteger.ONE) <= 0);
    BigInteger r = mG.modPow (k, mP);
    r = r.mod (mQ);
    byte[] hashavalue = new byte[21];
    hashavalue[0] = 0;
    SHA hash = new SHA();
    hash.update(data, offset, length);
    hash.digest(hashavalue, 1);
    BigInteger m = new BigInteger (hashavalue);
    BigInteger s = k.modInverse (mQ);
    // s = k^-1 * (x*r + m) mod q, the DSA signing equation.
    s = s.multiply (mX.multiply (r).add (m));
    s = s.mod (mQ);
    byte[] signature = new byte[40];
    byte[] r_bytes = r.toByteArray ();
    byte[] s_bytes = s.toByteArray ();
    // If toByteArray yields more than 20 bytes only the last 20 are kept; a 19-byte s lands in
    // bytes 21..39 and byte 20 stays zero.
    int r_length = Math.min (r_bytes.length, 20);
    int s_length = Math.min (s_bytes.length, 20);
    // right-align r and s in their 20-byte fields, keeping leading zeros
    System.arraycopy (r_bytes, r_bytes.length - r_length, signature, 20 - r_length, r_length);
    System.arraycopy (s_bytes, s_bytes.length - s_length, signature, 40 - s_length, s_length);
    return signature; }

  public boolean
  verify ( byte[] data,
           int    data_offset,
           int    data_length,
           byte[] signature,
           int    sig_offset,
           int    sig_length
         ) throws DSAKeyException
  { if (mP == null || mQ == null || mG == null || mY == null)
      throw new DSAKeyException ("public key is needed for signature verification");
    if (sig_length != 40)
      throw new DSAKeyException ("signature must be exactly 40 bytes");
    if (mQ.bitLength () != 160)
      throw new DSAKeyException ("Q must be exactly 160 bits");
    byte[] r_bytes = new byte[21];
    byte[] s_bytes = new byte[21];
    System.arraycopy (signature, sig_offset, r_bytes, 1, 20);
    System.arraycopy (signature, sig_offset + 20, s_bytes, 1, 20);
    r_bytes[0] = 0;
    s_bytes[0] = 0;
    BigInteger r = new BigInteger (r_bytes);
    BigInteger s = new BigInteger (s_bytes);
    // An out-of-range r or s counts as a failed verification, returned as false rather than
    // thrown.
    if (r.compareTo (BigInteger.ONE) < 0 || r.compareTo (mQ) >= 0
        || s.compareTo (BigInteger.ONE) < 0 || s.compareTo (mQ) >= 0)
      return false;
    byte[] hashavalue = new byte[21];
    hashavalue[0] = 0;
    SHA hash = new SHA();
    hash.update(data, data_offset, data_length);
    hash.digest(hashavalue, 1);
    BigInteger m = new BigInteger (hashavalue);
    // w = s^-1, u1 = m*w and u2 = r*w mod q; the signature holds when (g^u1 * y^u2 mod p) mod q
    // equals r.
    BigInteger w = s.modInverse (mQ);
    BigInteger u1 = m.multiply (w);
    u1 = u1.mod (mQ);
    BigInteger u2 = r.multiply (w);
    u2 = u2.mod (mQ);
    BigInteger v = mG.modPow (u1, mP).multiply (mY.modPow (u2, mP)).mod (mP);
    v = v.mod (mQ);
    return (v.compareTo (r) == 0); }
  /**
   * Reads 40 signature bytes from the start of the array; a shorter array makes the copy throw
   * IndexOutOfBoundsException.
   */
  public boolean verify
             ( byte[] input,
               int    inputOffset,
               int    inputLength,
               byte[] signature
             ) throws DSAKeyException
          { return verify (input, inputOffset, inputLength, signature, 0, 40); }
  /**
   * Hex p:q:g:y with x left out; all four must be set or this throws NullPointerException.
   */
  public String toString()
  { return new StringBuffer().append(mP.toString(16)).append(':').
        append(mQ.toString(16)).append(':').
        append(mG.toString(16)).append(':').
        append(mY.toString(16)).toString(); }
  public BigInteger getP()
  { return mP; }
  public BigInteger getQ()
  { return mQ; }
  public BigInteger getG()
  { return mG; }
  public BigInteger getX()
  { return mX; }
  public BigInteger getY()
  { return mY; }
  /**
   * Setters store values unchecked; sign and verify do the null and q-size checks.
   */
  public void setP
    (BigInteger p)
  { mP = p; }
  public void setQ
    (BigInteger q)
  { mQ = q; }
  public void setG
    (BigInteger g)
  { mG = g; }
  public void setX
    (BigInteger x)
  { mX = x; }
  public void setY
    (BigInteger y)
  { mY = y; }
  protected BigInteger mP;
  protected BigInteger mQ;
  protected BigInteger mG;
  protected BigInteger mX;
  protected BigInteger mY;
}
