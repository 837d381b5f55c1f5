import danger.app.IPCMessage;
import danger.app.SimLoader;
import danger.crypto.CryptoFactory;
import danger.crypto.SimCryptoFactory;
import danger.io.ATInterface;
import danger.security.obfuscation.ObfuscationFactory;
import danger.security.obfuscation.SimObfuscationFactory;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.Settings;
import danger.system.SimHardwareImpl;
import danger.system.SimSettingsImpl;
import danger.system.phone.TEST_ATInterface;
import danger.util.SimUtilFactory;
import danger.util.UtilFactory;

import java.io.File;
import java.io.InputStream;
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
 * sets up the simulator, without its screen, network and apps, and with the scripted modem that
 * the phone tests talk to (com.ixrador.ATInterface.useTestInterface = 1).
 */
@RunWith(AllTests.class)
public class FirstCommitSuitesTest
{
	/** Tests left out of the run, as Class.method; the README says why. */
	static final List LEFT_OUT = Arrays.asList(new String[] {
	});

	public static Test suite() throws Exception
	{
		boot();
		TestSuite suite = new TestSuite("first commit");
		suite.addTest(new tests.TEST_AllLibDanger());
		suite.addTestSuite(danger.util.TEST_StringUtils.class);
		suite.addTestSuite(danger.system.phone.TEST_SystemPhone.class);
		suite.addTestSuite(danger.system.phone.TEST_ATDriver.class);
		suite.addTestSuite(danger.system.phone.TEST_GSMADNRecord.class);
		suite.addTestSuite(danger.internal.TEST_TimeZone.class);
		return select(suite);
	}

	/** The parts of danger.Boot.main that the tests use, in its order. */
	static void boot() throws Exception
	{
		File settings = File.createTempFile("settings", ".txt");
		settings.deleteOnExit();
		System.setProperty("com.ixrador.flash.settings_file", settings.getPath());
		System.setProperty("com.ixrador.ATInterface.useTestInterface", "1");

		SimSettingsImpl s = new SimSettingsImpl();
		Settings.installImpl(s);
		s.initialize();
		IPCMessage config = new IPCMessage();
		config.addItem("simulator", 1);
		Config.install(config);
		InputStream data = FirstCommitSuitesTest.class.getResourceAsStream("/sim-m2.dat");
		if (data != null) {
			SimLoader.loadBundleData(SimLoader.getStreamBytes(data));
			data.close();
		}
		Hardware.installImpl(new SimHardwareImpl());
		ATInterface.installFactory(new TEST_ATInterface());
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
			String name = test.getClass().getName() + "." + ((TestCase) test).getName();
			return LEFT_OUT.contains(name) ? null : test;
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
		Arrays.sort(tests, 0, n, (a, b) -> (a instanceof TestCase && b instanceof TestCase)
				? ((TestCase) a).getName().compareTo(((TestCase) b).getName()) : 0);
		TestSuite selected = new TestSuite(suite.getName());
		for (int i = 0; i < n; i++)
			selected.addTest(tests[i]);
		return selected;
	}
}
