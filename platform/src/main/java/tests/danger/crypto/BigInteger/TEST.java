/*
 * Exercises BigInteger arithmetic, modular inverse and power, primality testing and byte
 * conversion. Results are checked through toString, toInteger or equals against hand-checkable
 * values. Each test builds its own values, with no shared state.
 */
package tests.danger.crypto.BigInteger;

import danger.crypto.BigInteger;

import junit.framework.TestCase;

public class TEST extends TestCase {

    public void testArithmetic() {
        // Hex 1 followed by 25 zeros is 16^25 = 2^100, and its top bit is bit 100, so bitLength is
        // 101.
        BigInteger two100 = new BigInteger("10000000000000000000000000", 16);
        assertEquals("(#1)", "1267650600228229401496703205376", two100.toString());
        assertEquals("(#2)", 101, two100.bitLength());
        assertEquals("(#3)", "1267650600228229401496703205377", two100.add(BigInteger.ONE).toString());
        assertEquals("(#4)", "1267650600228229401496703205375", two100.subtract(BigInteger.ONE).toString());
        // 2^100 divided by 2^50 gives 2^50, built here from a long.
        assertEquals("(#5)", new BigInteger(1L << 50), two100.divide(new BigInteger(1L << 50)));
        assertEquals("(#6)", "1606938044258990275541962092341162602522202993782792835301376",
                two100.multiply(two100).toString());
        // mod gives a result in [0, m) for a negative value too
        assertEquals("(#7)", 2, new BigInteger(-7).mod(BigInteger.valueOf(3)).toInteger());
        // compareTo is only required to be negative, not exactly -1.
        assertTrue("(#8)", BigInteger.valueOf(-5).compareTo(BigInteger.ZERO) < 0);
    }

    public void testModular() {
        // the RSA example of p = 61, q = 53
        BigInteger n = BigInteger.valueOf(3233);
        // 3120 is (61-1)(53-1), and 17 × 2753 = 46801 = 15 × 3120 + 1.
        BigInteger d = BigInteger.valueOf(17).modInverse(BigInteger.valueOf(3120));
        assertEquals("(#1)", 2753, d.toInteger());
        // Public exponent 17 turns message 65 into 2790, and the next line takes it back with d.
        assertEquals("(#2)", 2790, BigInteger.valueOf(65).modPow(BigInteger.valueOf(17), n).toInteger());
        assertEquals("(#3)", 65, BigInteger.valueOf(2790).modPow(d, n).toInteger());
    }

    public void testPrimes() {
        // 2^127 - 1 is prime, 2^128 + 1 (the Fermat number F7) is not
        assertTrue("(#1)", new BigInteger("7FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", 16).isProbablePrime(50));
        assertFalse("(#2)", new BigInteger("100000000000000000000000000000001", 16).isProbablePrime(50));
        // a candidate is odd and has its top bit set
        BigInteger c = BigInteger.generatePrimeCandidate(64);
        // A bitLength of exactly 64 proves the top bit is set, and mod 2 equal to one proves the
        // value is odd.
        assertEquals("(#3)", 64, c.bitLength());
        assertEquals("(#4)", BigInteger.ONE, c.mod(BigInteger.valueOf(2)));
    }

    public void testBytes() {
        byte[] b = new BigInteger("123456789ABCDEF", 16).toByteArray();
        // The round trip through toByteArray and the byte[] constructor is lowercased so the test
        // does not depend on the digit case toString(16) returns.
        assertEquals("(#1)", "123456789abcdef", new BigInteger(b).toString(16).toLowerCase());
    }
}
