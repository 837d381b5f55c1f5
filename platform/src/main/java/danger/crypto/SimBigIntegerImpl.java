package danger.crypto;

import java.security.SecureRandom;

/**
 * Wraps a java.math.BigInteger. Every operand passed in must also be a SimBigIntegerImpl; any
 * other BigIntegerImpl fails the cast with ClassCastException.
 */
class SimBigIntegerImpl extends BigIntegerImpl
{

    /**
     * Results are wrapped in new objects, so arithmetic never changes the receiver.
     */
    private SimBigIntegerImpl(java.math.BigInteger bigInt)
    {
        mBigInteger = bigInt;
    }

    public SimBigIntegerImpl()
    {
        mBigInteger = java.math.BigInteger.valueOf(0L);
    }

    /**
     * Sets the value from a two's-complement big-endian byte range.
     * @param magnitude big-endian integer magnitude as array of bytes
     */
    public void set(byte[] magnitude, int start, int len) {
        // BigInteger(byte[]) reads a whole array, so a sub-range is copied first. The high bit of
        // the first byte is the sign: {0xFF} reads as -1, {0x00, 0xFF} as 255. A zero length
        // throws NumberFormatException.
        if (start == 0 && len == magnitude.length) {
            mBigInteger = new java.math.BigInteger(magnitude);
        } else {
            byte[] tmp = new byte[len];
            System.arraycopy(magnitude, start, tmp, 0, len);
            mBigInteger = new java.math.BigInteger(tmp);
        }
    }

    /**
     * Sets the value from an int.
     */
    public void set(int val) {
        mBigInteger = java.math.BigInteger.valueOf(val);
    }

    /**
     * Sets the value from a long.
     */
    public void set(long val) {
        mBigInteger = java.math.BigInteger.valueOf(val);
    }

    /**
     * Sets the value from a string; spaces are ignored.
     * @param val the string representation of the number
     * @param radix the base of the number
     */
    public void set(String val, int radix) {
        // Only the space character is dropped. Tabs or other whitespace reach the parser and throw
        // NumberFormatException, as does a string of nothing but spaces.
        StringBuilder b = new StringBuilder();
        for (int i = 0, n = val.length(); i < n; i++) {
            char c = val.charAt(i);
            if (c != ' ') {
                b.append(c);
            }
        }
        mBigInteger = new java.math.BigInteger(b.toString(), radix);
    }

    /**
       Returns this + operand.
    */
    public BigIntegerImpl add(BigIntegerImpl operand) {
        return new SimBigIntegerImpl(mBigInteger.add(((SimBigIntegerImpl)operand).mBigInteger));
    }

    /**
       Returns this - operand.
    */
    public BigIntegerImpl subtract(BigIntegerImpl operand) {
        return new SimBigIntegerImpl(mBigInteger.subtract(((SimBigIntegerImpl)operand).mBigInteger));
    }

    /**
       Returns this * operand.
    */
    public BigIntegerImpl multiply(BigIntegerImpl operand) {
        return new SimBigIntegerImpl(mBigInteger.multiply(((SimBigIntegerImpl)operand).mBigInteger));
    }


    /**
     * Truncates toward zero, so -7 / 2 is -3. A zero divisor throws ArithmeticException.
     */
    public BigIntegerImpl divide(BigIntegerImpl operand) {
        return new SimBigIntegerImpl(mBigInteger.divide(((SimBigIntegerImpl)operand).mBigInteger));
    }

    /**
       Returns the remainder of this / operand; its sign follows this value.
    */
    public BigIntegerImpl mod(BigIntegerImpl operand) {
        // This is remainder, not BigInteger.mod, so -7 mod 3 yields -1 here, not 2.
        return new SimBigIntegerImpl(mBigInteger.remainder(((SimBigIntegerImpl)operand).mBigInteger));
    }

    /**
       Returns the inverse of this value modulo m.
    */
    public BigIntegerImpl modInverse(BigIntegerImpl m) {
        return new SimBigIntegerImpl(mBigInteger.modInverse(((SimBigIntegerImpl)m).mBigInteger));
    }

    /**
       Compare ourselves to another big integer.
    */
    public int compareTo(BigIntegerImpl operand) {
        return mBigInteger.compareTo(((SimBigIntegerImpl)operand).mBigInteger);
    }

    /**
       Compute a hash code of our value, and return it.
    */
    public int hashCode() {
        return mBigInteger.hashCode();
    }

    @Override
    public int bitLength()
    {
        return mBigInteger.bitLength();
    }

    /**
       Return the receiver's value in an array of bytes.
    */
    public byte[] toByteArray() {
        return mBigInteger.toByteArray();
    }


    /**
     * Keeps only the low 32 bits, so 2^32 + 5 yields 5.
     */
    public int toInteger() {
        return mBigInteger.intValue();
    }

    /**
       Return a string formatted in the given radix.

       @param radix the radix to use for the conversion
    */
    public String toString(int radix) {
        return mBigInteger.toString(radix);
    }

    /** Returns this^exp mod m.
    */
    public BigIntegerImpl modPow(BigIntegerImpl exp, BigIntegerImpl m)
    {
        SimBigIntegerImpl expImpl = (SimBigIntegerImpl)exp;
        SimBigIntegerImpl modImpl = (SimBigIntegerImpl)m;
        // m must be positive, and a negative exponent needs an inverse of this value modulo m.
        // Otherwise ArithmeticException is thrown.
        return new SimBigIntegerImpl(mBigInteger.modPow(expImpl.mBigInteger, modImpl.mBigInteger));
    }

    /** returns false if the value is definitely composite, true if it is probably prime. */
    public boolean isProbablePrime(int certainty) {
        return mBigInteger.isProbablePrime(certainty);
    }

    /**
     * Generate a random probable prime of exactly bits bits.
     *
     */
    public BigIntegerImpl generateProbablePrime(int bits) {
        SimBigIntegerImpl res = new SimBigIntegerImpl();
        try {
            // The result has its top bit set; bits below 2 throw ArithmeticException and yield null.
            res.mBigInteger = java.math.BigInteger.probablePrime(bits, new SecureRandom());
        } catch (ArithmeticException a) {
            res = null;
        }
        return res;
    }

    /**
     * Generate a random odd number with its top bit set.
     */
    public BigIntegerImpl generatePrimeCandidate(int bits) {
        SimBigIntegerImpl res = new SimBigIntegerImpl();
        try {
            res.mBigInteger = new java.math.BigInteger(bits, new SecureRandom());
            // Bit bits-1 fixes the length and bit 0 makes the value odd, so for bits = 8 the
            // result is odd and in 129..255. With bits = 0, setBit(-1) throws ArithmeticException
            // and null is returned.
            res.mBigInteger = res.mBigInteger.setBit(0).setBit(bits-1);
        } catch (ArithmeticException a) {
            res = null;
        }
        return res;
    }


    private java.math.BigInteger mBigInteger;   /* what we store the value in */
}
