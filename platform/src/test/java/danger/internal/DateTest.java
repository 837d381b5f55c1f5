/*
 * Loads the system bundle once before the test, then moves a midnight date back 24 hours: day 10
 * becomes day 9, while month 3 and time 0 stay.
 */
package danger.internal;

import static org.junit.Assert.assertEquals;

import danger.app.SimBundleDataTest;

import org.junit.BeforeClass;
import org.junit.Test;

public class DateTest
{
	@BeforeClass
	public static void loadSystemBundle() throws Exception
	{
		SimBundleDataTest.loadSystemBundle();
	}

	@Test
	public void subtractingADayFromMidnightGivesThePreviousMidnight()
	{
		Date d = new Date(2005, 3, 10);
		d.addHours(-24);
		assertEquals(9, d.getDay());
		assertEquals(3, d.getMonth());
		assertEquals(0, d.getTime());
	}
}
