import danger.app.SimBundleDataTest;
import danger.crypto.CryptoFactory;
import danger.crypto.SimCryptoFactory;
import danger.security.obfuscation.ObfuscationFactory;
import danger.security.obfuscation.SimObfuscationFactory;
import danger.system.Hardware;
import danger.system.SimHardwareImpl;
import danger.util.SimUtilFactory;
import danger.util.UtilFactory;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.junit.runner.RunWith;
import org.junit.runners.AllTests;

/**
 * Runs the first commit's JUnit suites as they gather their tests: tests.TEST_AllLibDanger and the
 * TEST_* classes that stand beside the code they test. The platform is first set up as danger.Boot
 * sets up the simulator, without its screen, network and apps.
 */
@RunWith(AllTests.class)
public class FirstCommitSuitesTest
{
	/**
	 * Tests left out of the run, as Class.method or a whole Class; the README says why. Those that
	 * need the booted simulator run in danger.BootedSimulatorTest instead (its TESTS).
	 */
	static final List LEFT_OUT = Arrays.asList(new String[] {
		// read the device's files under /removable0/tests/resources
		"tests.javax.microedition.media.Player.TEST.test_Player2004",
		"tests.javax.microedition.media.Player.TEST.test_Player2062",
	});

	/** Whether a test or class is left out here, or runs in the booted simulator instead. */
	static boolean leftOut(String name)
	{
		return LEFT_OUT.contains(name) || Arrays.asList(danger.BootedSimulatorTest.TESTS).contains(name);
	}

	public static Test suite() throws Exception
	{
		boot();
		TestSuite suite = new TestSuite("first commit");
		suite.addTest(new tests.TEST_AllLibDanger());
		Class[] beside = { danger.util.TEST_StringUtils.class, danger.system.phone.TEST_SystemPhone.class,
			danger.system.phone.TEST_ATDriver.class, danger.system.phone.TEST_GSMADNRecord.class,
			danger.internal.TEST_TimeZone.class };
		for (int i = 0; i < beside.length; i++) {
			// a class left out as a whole is not even made: its tests' constructor needs the phone
			if (!leftOut(beside[i].getName()))
				suite.addTestSuite(beside[i]);
		}
		return select(suite);
	}

	/** The parts of danger.Boot.main that the tests use, in its order. */
	static void boot() throws Exception
	{
		SimBundleDataTest.loadSystemBundle();
		Hardware.installImpl(new SimHardwareImpl());
		UtilFactory.installFactory(new SimUtilFactory());
		CryptoFactory.installFactory(new SimCryptoFactory());
		ObfuscationFactory.initFactory(new SimObfuscationFactory());
	}

	/**
	 * The suite without the tests left out; the tests of one class run in the order of their
	 * names (the key tests read the key that their testDecode sets).
	 */
	static Test select(Test test)
	{
		if (test instanceof TestCase) {
			String name = test.getClass().getName();
			return leftOut(name) || leftOut(name + "." + ((TestCase) test).getName()) ? null : test;
		}
		if (!(test instanceof TestSuite))
			return test;
		TestSuite suite = (TestSuite) test;
		Test[] tests = new Test[suite.testCount()];
		int n = 0;
		for (Enumeration e = suite.tests(); e.hasMoreElements(); ) {
			Test t = select((Test) e.nextElement());
			if (t != null)
				tests[n++] = t;
		}
		boolean cases = true;
		for (int i = 0; i < n; i++)
			cases &= tests[i] instanceof TestCase;
		if (cases)
			Arrays.sort(tests, 0, n, (a, b) -> ((TestCase) a).getName().compareTo(((TestCase) b).getName()));
		TestSuite selected = new TestSuite(suite.getName());
		for (int i = 0; i < n; i++)
			selected.addTest(tests[i]);
		return selected;
	}
}
