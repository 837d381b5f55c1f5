package danger.io.obex;

import static org.junit.Assert.assertTrue;

import danger.app.SimBundleDataTest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The vCard that the device sends keeps every structured part in its place. StringUtils reads
 * its system strings from the system bundle, loaded as danger.Boot loads it.
 */
public class VCardGeneratorTest
{
	@BeforeClass
	public static void loadSystemBundle() throws Exception
	{
		SimBundleDataTest.loadSystemBundle();
	}

	@Test
	public void addressWithoutPOBoxKeepsItsParts()
	{
		VCardGenerator card = new VCardGenerator();
		card.addAddress("", "", "1 Main St", "Springfield", "IL", "62701", "USA", "Home", false);
		String text = card.toString();
		assertTrue(text, text.contains("ADR;type=HOME:;;1 Main St;Springfield;IL;62701;USA\r\n"));
	}
}
