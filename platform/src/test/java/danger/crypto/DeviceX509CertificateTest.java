package danger.crypto;

import static org.junit.Assert.fail;

import java.security.SignatureException;

import org.junit.Test;

/**
 * A device certificate holds no signature, so checking it against a key never passes.
 */
public class DeviceX509CertificateTest
{
	@Test
	public void verifyRefusesEveryKey() throws Exception
	{
		DeviceX509Certificate certificate = new DeviceX509Certificate();
		try {
			certificate.verify(certificate.getPublicKey());
			fail("verified without a signature");
		} catch (SignatureException expected) {
		}
		try {
			certificate.verify(certificate.getPublicKey(), "any");
			fail("verified without a signature");
		} catch (SignatureException expected) {
		}
	}
}
