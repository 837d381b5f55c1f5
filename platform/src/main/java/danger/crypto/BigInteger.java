/*
 * Arbitrary-precision integer that forwards its operations to a BigIntegerImpl obtained from
 * CryptoFactory. Each constructor first builds an empty implementation through the private
 * no-argument constructor and then fills it with one of the private set methods, which are the
 * only places that change it. Arithmetic calls pass the other operand's implementation across and
 * wrap the returned implementation in a new BigInteger. mod, modInverse, isProbablePrime, the
 * prime generators and the radix constructor add their own argument checks or error mapping around
 * the delegated call.
 */
package danger.crypto;

public final class BigInteger implements java.lang.Comparable
{

  /**
   * ZERO and ONE are built during class initialization, so loading this class already needs
   * CryptoFactory to supply an implementation.
   */
  public static final BigInteger ZERO = new BigInteger(0);
  public static final BigInteger ONE  = new BigInteger(1);

  public static final BigInteger valueOf(
      int initValue
  ) {
      return new BigInteger(initValue);
  }

  public static final BigInteger valueOf(
      long initValue
  ) {
      return new BigInteger(initValue);
  }

  public static final BigInteger valueOf(
      String initValue
  ) {
      return new BigInteger(initValue, 10);
  }

  private final void set(
      byte[] value,
      int    offset,
      int    length
  )
  { mImplementation.set (value, offset, length); }

  private final void set(
      int value
  )
  { mImplementation.set (value); }

  private final void set(
      long value
  )
  { mImplementation.set (value); }

  private final void set(
      String s,
      int    radix
  )
  { mImplementation.set (s, radix); }

  public final BigInteger add(
      BigInteger value
  )
  { return new BigInteger (mImplementation.add (value.mImplementation)); }

  public final BigInteger subtract(
      BigInteger value
  )
  { return new BigInteger (mImplementation.subtract (value.mImplementation)); }

  public final BigInteger multiply(
      BigInteger value
  )
  { return new BigInteger (mImplementation.multiply (value.mImplementation)); }

  public final BigInteger divide(
      BigInteger value
  )
  { return new BigInteger (mImplementation.divide (value.mImplementation)); }

  /**
   * Rejects a zero or negative modulus with ArithmeticException before delegating.
   */
  public final BigInteger mod(
      BigInteger value
  )
  { if (value.compareTo (ZERO) <= 0)
      throw new ArithmeticException ();
    BigIntegerImpl n = mImplementation.mod (value.mImplementation);
    // A negative remainder from the implementation is shifted once by the modulus into [0,
    // modulus), e.g. -3 with modulus 7 becomes 4.
    if (n.compareTo (ZERO.mImplementation) < 0)
      n = n.add (value.mImplementation);
    return new BigInteger (n); }

  /**
   * Same positive-modulus check as mod; whether an inverse exists is left to the implementation.
   */
  public final BigInteger modInverse(
      BigInteger value
  )
  { if (value.compareTo (ZERO) <= 0)
      throw new ArithmeticException ();
    return new BigInteger (mImplementation.modInverse (value.mImplementation)); }

  public final int compareTo(
      BigInteger value
  )
  { return mImplementation.compareTo (value.mImplementation); }

  /**
   * Comparable bridge: anything that is not a BigInteger fails the cast with ClassCastException.
   */
  public final int compareTo(
      Object o
  ) throws ClassCastException
  { return compareTo ((BigInteger) o); }

  /**
   * Equality is numeric through compareTo, so it agrees with compareTo for any two BigInteger
   * values.
   */
  public final boolean equals(
      Object o
  )
  { return(o == this || ((o instanceof BigInteger) && compareTo ((BigInteger) o) == 0)); }

  public final int hashCode ()
  { return mImplementation.hashCode (); }

  public final int bitLength ()
  { return mImplementation.bitLength (); }

  public final byte[] toByteArray ()
  { return mImplementation.toByteArray (); }

  public final int toInteger ()
  { return mImplementation.toInteger (); }

  public final String toString ()
  { return mImplementation.toString (10); }

  public final String toString(
      int radix
  )
  { return mImplementation.toString (radix); }

  public final BigInteger modPow(
      BigInteger exponent,
      BigInteger bigInt
  )
  { return new BigInteger (mImplementation.modPow (exponent.mImplementation, bigInt.mImplementation)); }

  /**
   * Certainty is clamped to 1..500 before delegating, so 0 becomes 1 and 1000 becomes 500.
   */
  public final boolean isProbablePrime(
      int certainty
  )
  { if (certainty > 500) certainty = 500;
    if (certainty < 1) certainty = 1;
    return mImplementation.isProbablePrime (certainty); }

  /**
   * A throwaway instance from the private constructor supplies an implementation to call the
   * generator on; a null result is reported as a bit count outside 2..2048.
   */
  public static final BigInteger generateProbablePrime(
      int bits
  )
  { BigIntegerImpl n = (new BigInteger ()).mImplementation.generateProbablePrime (bits);
    if (n == null) throw new ArithmeticException("bits out of range (allowed range: 2-2048)");
    return new BigInteger (n); }

  /**
   * Same throwaway-instance pattern and null handling as generateProbablePrime.
   */
  public static final BigInteger generatePrimeCandidate(
      int bits
  )
  { BigIntegerImpl n = (new BigInteger ()).mImplementation.generatePrimeCandidate (bits);
    if (n == null) throw new ArithmeticException("bits out of range (allowed range: 2-2048)");
    return new BigInteger (n); }

  private BigInteger
      ( BigIntegerImpl implementation
      ) {
          mImplementation =
              implementation;
  }

  /**
   * Only route to CryptoFactory; every public constructor chains here before calling set.
   */
  private BigInteger
      ()
  { mImplementation =
        CryptoFactory.getFactory ().makeBigIntegerImpl ();
        }

  public BigInteger
      ( int initValue
      ) { this ();
          set (initValue);
  }

  public BigInteger
      ( long lInitValue
      ) { this ();
          set (lInitValue);
  }

  public BigInteger
      ( byte[] initValue,
        int    initOffset,
        int    initLength
      ) { this ();
          set (initValue, initOffset, initLength);
  }

  public BigInteger(
      byte[] initValue
  )
  { this ();
    set (initValue, 0, initValue.length); }

  /**
   * Only radixes 2 to 16 are accepted; others throw NumberFormatException before any parsing.
   */
  public BigInteger
      ( String initValue,
        int    initRadix
      ) { this ();
          if (initRadix < 2 || initRadix > 16)
            throw new NumberFormatException ();
          set (initValue, initRadix);
        }

  /**
   * Package-visible so an operation can reach the other operand's implementation; assigned once
   * per instance by a constructor.
   */
  BigIntegerImpl mImplementation;
}
