/*
 * Contract for the big-integer arithmetic behind BigInteger, which CryptoFactory instantiates. The
 * set methods load a value into a freshly made instance; every other method reads that value and
 * either reports on it or returns a BigIntegerImpl that BigInteger wraps.
 */
package danger.crypto;

abstract class BigIntegerImpl
{
  public abstract void set
      ( byte[] value,
        int    offset,
        int    length
      );

  public abstract void set
      ( int    value );

  public abstract void set
    ( long   value );

  public abstract void set
      ( String s,
        int    radix
      );

  public abstract BigIntegerImpl add
      ( BigIntegerImpl value );

  public abstract BigIntegerImpl subtract
      ( BigIntegerImpl value );

  public abstract BigIntegerImpl multiply
      ( BigIntegerImpl value );

  public abstract BigIntegerImpl divide
      ( BigIntegerImpl value );

  public abstract BigIntegerImpl mod
      ( BigIntegerImpl value );

  public abstract BigIntegerImpl modInverse
      ( BigIntegerImpl value );

  public abstract int compareTo
      ( BigIntegerImpl value );

  public abstract int hashCode ();

  public abstract int bitLength ();

  public abstract byte[] toByteArray ();

  public abstract int toInteger ();

  public abstract String toString
      ( int radix );

  public abstract BigIntegerImpl modPow
      ( BigIntegerImpl exponent,
        BigIntegerImpl bigInt
      );

  public abstract boolean isProbablePrime
      ( int certainty );

  /**
   * BigInteger treats a null result as a bit count outside the accepted range and throws.
   */
  public abstract BigIntegerImpl generateProbablePrime
      ( int Bits );

  public abstract BigIntegerImpl generatePrimeCandidate
      ( int Bits );

}
