package danger.midlet;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import danger.app.SimBundleDataTest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each MIDlet suite, under the protection domain it asks for, keeps permission settings of its
 * own.
 */
public class SecurityInfoTest
{
	@BeforeClass
	public static void loadSystemBundle() throws Exception
	{
		SimBundleDataTest.loadSystemBundle();
	}

	@Test
	public void suitesAndDomainsKeepTheirOwnEntry()
	{
		SecurityInfo ab = SecurityInfo.getSecurityInfo("ab", "c", null);
		assertSame(ab, SecurityInfo.getSecurityInfo("ab", "c", null));
		assertNotSame(ab, SecurityInfo.getSecurityInfo("a", "bc", null));
		assertNotSame(ab, SecurityInfo.getSecurityInfo("ab", "c", "trusted"));
	}
}
