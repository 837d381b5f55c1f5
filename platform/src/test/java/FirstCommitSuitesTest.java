import junit.framework.Test;
import junit.framework.TestSuite;

import org.junit.runner.RunWith;
import org.junit.runners.AllTests;

/**
 * Runs the first commit's JUnit suites as they gather their tests: tests.TEST_AllLibDanger and the
 * TEST_* classes that stand beside the code they test.
 */
@RunWith(AllTests.class)
public class FirstCommitSuitesTest
{
	public static Test suite()
	{
		TestSuite suite = new TestSuite("first commit");
		suite.addTest(new tests.TEST_AllLibDanger());
		suite.addTestSuite(danger.util.TEST_StringUtils.class);
		suite.addTestSuite(danger.system.phone.TEST_SystemPhone.class);
		suite.addTestSuite(danger.system.phone.TEST_ATDriver.class);
		suite.addTestSuite(danger.system.phone.TEST_GSMADNRecord.class);
		suite.addTestSuite(danger.internal.TEST_TimeZone.class);
		return suite;
	}
}
