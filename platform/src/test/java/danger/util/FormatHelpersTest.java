package danger.util;

import static org.junit.Assert.assertEquals;

import danger.app.SimBundleDataTest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The size, date and number format helpers format with their system strings, read from the
 * system bundle that the build compiles (/sim-m2.dat), loaded as danger.Boot loads it.
 */
public class FormatHelpersTest
{
	@BeforeClass
	public static void loadSystemBundle() throws Exception
	{
		SimBundleDataTest.loadSystemBundle();
	}

	@Test
	public void helpersReturnFormattedText()
	{
		assertEquals("1.5K", StringUtils.makeSizeString(1536));
		assertEquals("5MB", StringUtils.makeSizeString(5 * 1024 * 1024));
		assertEquals("NaN", FloatUtils.toStringFixed(Float.NaN, 2));
		assertEquals("1.5E10", FloatUtils.toStringSci(1.5E10f, 1));
		// noon on 1 March 2000 (GMT), seen two years later: the earlier years' pattern
		int march2000 = 951912000;
		assertEquals("3/1/00", StringUtils.makeDateString(march2000, 2, 1, 2002, march2000 + 2 * 31536000));
	}

	@Test
	public void w3cDatesWithoutATimeAreMidnightGMT()
	{
		assertEquals(1105315200, DateUtils.w3cDateToTimeStamp("2005-01-10"));
		assertEquals(1104537600, DateUtils.w3cDateToTimeStamp("2005-01"));
	}

	@Test
	public void fixedDivisionKeepsTheDivisor()
	{
		// one third is 0x5555.5...; the lowest bit is not computed, so 0x5554 (21844)
		assertEquals(21844, Fixed.fromReal(0, 1, 3));
	}

	@Test
	public void crlfTextStaysAsItIs()
	{
		assertEquals("a\r\nb", StringUtils.toStringCRLF("a\r\nb"));
	}
}
