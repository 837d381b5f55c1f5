package danger.ui;

import static org.junit.Assert.assertEquals;

import danger.app.SimBundleDataTest;
import danger.util.LineBreaker;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * danger.util.LineBreaker with a simulator font drawn by the host (so in this package, with no
 * booted screen), the system bundle loaded for the locale's strings.
 */
public class LineBreakerTest
{
	@BeforeClass
	public static void loadSystemBundle() throws Exception
	{
		SimBundleDataTest.loadSystemBundle();
	}

	@Test(timeout = 10000)
	public void aTabWiderThanTheLineStillEndsItsLine()
	{
		Font f = SimTypeface.createFont("bort", 12, 0);
		assertEquals(2, LineBreaker.countLines("\ta", f, 1));
	}
}
