package danger;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.Registrar;
import danger.io.SocketImpl;
import danger.ui.EventManager;
import danger.ui.WindowManager;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import junit.framework.TestFailure;
import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The first commit's tests that need the booted simulator: danger.Boot starts in this JVM (its
 * settings, sysinfo and data stores in a temporary folder, networking off, the phone on the tests'
 * scripted modem) and each test runs on a thread of the running application, as a test started
 * from an app's dispatcher. Skipped without a display; FirstCommitSuitesTest runs the rest.
 */
@RunWith(Parameterized.class)
public class BootedSimulatorTest
{
	/** The tests run here, as a whole Class or Class.method. */
	public static final String[] TESTS = {
		"tests.danger.audio.AudioManager.TEST",
		"tests.danger.messaging.sms.SMSServices.TEST.test_RegisterListener",
		"tests.danger.messaging.sms.SMSServices.TEST.test_UnregisterListener",
		"tests.javax.microedition.media.control.ToneControl.TEST.test_ToneControl0002",
		"tests.javax.microedition.media.control.ToneControl.TEST.test_ToneControl0005",
		"tests.javax.microedition.media.control.ToneControl.TEST.test_ToneControl0007",
		"tests.javax.microedition.media.control.ToneControl.TEST.test_ToneControl0009",
		"tests.javax.microedition.media.control.ToneControl.TEST.test_ToneControl0011",
		"tests.javax.microedition.media.control.ToneControl.TEST.test_ToneControl0013",
		"tests.javax.microedition.media.control.ToneControl.TEST.test_ToneControl0015",
		"danger.system.phone.TEST_SystemPhone",
		"danger.system.phone.TEST_ATDriver",
		"danger.util.TEST_StringUtils.testDrawDisplayString",
	};

	/** Tests of the classes above that still can't pass here; the README says why. */
	static final List<String> LEFT_OUT = Arrays.asList(new String[] {
		// the host font that stands in for the device's system font draws 'M' no wider than the
		// ellipsis; the test expects the device font, where 'M' is wider
		"danger.util.TEST_StringUtils.testDrawDisplayString",
		// their data is empty in the first commit: e.g. testDecode decodes an empty byte array and
		// expects "VoiceStr", testSendCommandGetResponse scripts an empty AT+CIMI answer and
		// expects the IMSI "0123456789012345"
		"danger.system.phone.TEST_ATDriver.testDecode",
		"danger.system.phone.TEST_ATDriver.testEncodeDecode",
		"danger.system.phone.TEST_ATDriver.testParseResponseLine",
		"danger.system.phone.TEST_ATDriver.testEFStringToString",
		"danger.system.phone.TEST_ATDriver.testEFBCDToString",
		"danger.system.phone.TEST_ATDriver.testSendCommandGetResponse",
	});

	/** Longest wait for one test. */
	static final long TIMEOUT_S = 120;

	@Parameters(name = "{0}")
	public static Collection<Object[]> tests() throws Exception
	{
		List<Object[]> list = new ArrayList<Object[]>();
		for (int i = 0; i < TESTS.length; i++) {
			String name = TESTS[i];
			if (LEFT_OUT.contains(name))
				continue;
			try {
				// a whole class: its test methods, by name as FirstCommitSuitesTest orders them
				List<String> methods = new ArrayList<String>();
				for (Method m : Class.forName(name).getMethods())
					if (m.getName().startsWith("test") && m.getParameterTypes().length == 0
						&& m.getReturnType() == Void.TYPE)
						methods.add(m.getName());
				String[] sorted = methods.toArray(new String[0]);
				Arrays.sort(sorted);
				for (String m : sorted)
					if (!LEFT_OUT.contains(name + "." + m))
						list.add(new Object[] { name + "." + m });
			} catch (ClassNotFoundException e) {
				list.add(new Object[] { name });
			}
		}
		return list;
	}

	private final String mName;

	public BootedSimulatorTest(String name)
	{
		mName = name;
	}

	/** The simulator's preferences, which it keeps in the working folder. */
	static final File PREFS = new File("DangerM2SimulatorProperties");
	static boolean sPrefsExisted;

	@BeforeClass
	public static void boot() throws Exception
	{
		// the phone on the tests' scripted modem
		System.setProperty("com.ixrador.ATInterface.useTestInterface", "1");
		bootAsUser();
	}

	/**
	 * Boots danger.Boot in this JVM on the simulated radio, its settings, sysinfo and data stores
	 * in a temporary folder, networking off; returns once the system app is ready and the home
	 * screen is in front and painted. Skipped without a display;
	 * removePrefs() removes the preferences file it writes in the working folder.
	 */
	public static void bootAsUser() throws Exception
	{
		Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
		sPrefsExisted = PREFS.exists();
		File dir = Files.createTempDirectory("sim").toFile();
		File sysinfo = new File(dir, "sysinfo.properties");
		File settings = new File(dir, "FLASH.Settings.out");
		dir.deleteOnExit();
		sysinfo.deleteOnExit();
		settings.deleteOnExit();
		sysinfo.createNewFile();
		System.setProperty("com.ixrador.sysinfo_file", sysinfo.getPath());
		System.setProperty("com.ixrador.flash.settings_file", settings.getPath());
		System.setProperty("com.ixrador.datastore_dir", new File(dir, "datastores").getPath());
		System.setProperty("com.ixrador.network.disable", "true");
		// networking off also when the settings are not the SDK's, where Boot reads the property
		SocketImpl.DISABLE_NETWORK = true;
		// returns once the system app is ready and the home screen is painted; then the launcher
		// resumes in front
		Boot.main(new String[0]);
		for (int i = 0; i < 600 && (Registrar.getVisibleApp() == null || !WindowManager.hasPainted()); i++)
			Thread.sleep(100);
	}

	@AfterClass
	public static void removePrefs()
	{
		if (!sPrefsExisted)
			PREFS.delete();
	}

	/** What the booted system printed on stderr, from bootAsUserKeepingErr on. */
	static final ByteArrayOutputStream ERR = new ByteArrayOutputStream();
	static PrintStream sHostErr;

	/** bootAsUser, with stderr kept for assertNoTrace; restoreErr gives it back. */
	public static void bootAsUserKeepingErr() throws Exception
	{
		sHostErr = System.err;
		System.setErr(new PrintStream(ERR, true));
		bootAsUser();
	}

	/** stderr given back; removePrefs. */
	public static void restoreErr()
	{
		if (sHostErr != null)
			System.setErr(sHostErr);
		removePrefs();
	}

	/** No stack trace on the kept stderr, half a second on (what the last keys did prints by then). */
	public static void assertNoTrace() throws InterruptedException
	{
		Thread.sleep(500);
		String err = ERR.toString();
		assertFalse(err, err.contains("\tat "));
	}

	/** As assertNoTrace, but the stack traces of the given exception class (one the code prints) are let through. */
	public static void assertNoTraceBut(String exception) throws InterruptedException
	{
		Thread.sleep(500);
		String err = ERR.toString().replaceAll(Pattern.quote(exception) + "\\R(\tat [^\n]*\\R)*", "");
		assertFalse(err, err.contains("\tat "));
	}

	/** A device key event as the simulator window sends it, to the window in front: down -73, up -74, repeat -75. */
	public static void key(int type, int keycode)
	{
		EventManager.processEvent(new Event(type, keycode));
	}

	/** Device keys, each pressed and released. */
	public static void press(int... keycodes)
	{
		for (int keycode : keycodes) {
			key(EventType.EVENT_RAW_KEY_DOWN, keycode);
			key(EventType.EVENT_RAW_KEY_UP, keycode);
		}
	}

	@Test
	public void run() throws Throwable
	{
		int dot = mName.lastIndexOf('.');
		final junit.framework.Test test = TestSuite.createTest(Class.forName(mName.substring(0, dot)),
			mName.substring(dot + 1));
		final TestResult result = new TestResult();
		final CountDownLatch done = new CountDownLatch(1);
		// made outside an app thread, the listener takes the running app's dispatcher; the test runs
		// on a thread that this dispatcher starts, so the app is its current application and the
		// dispatcher stays free to deliver the events the test waits for
		Listener starter = new Listener() {
			public boolean receiveEvent(Event e)
			{
				new Thread(mName) {
					public void run()
					{
						try {
							test.run(result);
						} finally {
							done.countDown();
						}
					}
				}.start();
				return true;
			}
		};
		starter.sendEvent(1);
		assertTrue(mName + " did not end in " + TIMEOUT_S + " s", done.await(TIMEOUT_S, TimeUnit.SECONDS));
		for (Enumeration e = result.errors(); e.hasMoreElements(); )
			throw ((TestFailure) e.nextElement()).thrownException();
		for (Enumeration e = result.failures(); e.hasMoreElements(); )
			throw ((TestFailure) e.nextElement()).thrownException();
		if (result.runCount() != 1)
			fail(mName + " did not run");
	}
}
