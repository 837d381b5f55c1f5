/*
 * Installs the simulator's crypto factory, then checks that each of five generated 128-bit
 * probable primes has exactly 128 bits and passes 50 primality rounds.
 */
package danger.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** BigInteger.generateProbablePrime on the simulator's implementation. */
public class BigIntegerPrimeTest
{
	@Test
	public void generatedPrimesArePrimeOfTheGivenLength()
	{
		CryptoFactory.installFactory(new SimCryptoFactory());
		for (int i = 0; i < 5; i++) {
			BigInteger p = BigInteger.generateProbablePrime(128);
			assertEquals(128, p.bitLength());
			assertTrue(p.isProbablePrime(50));
		}
	}
}
