package danger.system;

import danger.BootedSimulatorTest;
import danger.app.Event;
import danger.app.EventType;
import danger.io.Service;
import danger.io.ServiceObjects.IdentityCheckResult;
import danger.io.ServiceObjects.ServiceLoginResult;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.LibraryWindowsTest;
import danger.ui.MarqueeAlert;
import danger.ui.StaticTextBox;
import danger.ui.TextInputAlertWindow;
import danger.ui.Window;
import danger.ui.WindowManager;
import danger.util.MetaStrings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static danger.BootedSimulatorTest.assertNoTrace;
import static danger.BootedSimulatorTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The SIM check, the no-service alerts and the service login in the booted simulator (in a JVM of
 * their own: the phone on the scripted modem TEST_ATInterface, the service's answers sent to
 * Authentication as network event -1), each screen in front with its title and text, its buttons
 * doing what the code says, and no exception on stderr. Skipped without a display.
 */
public class AuthenticationScreensTest
{
	/** Device keys (AWTScreen.toDeviceKey). */
	private static final int ONE = 31, TWO = 32, THREE = 33, FOUR = 34, A = 1, L = 12, P = 16, W = 23,
		WHEEL = 106, WHEEL_DOWN = 108, CANCEL = 112;

	/** The partner name that the simulator's configuration gives (MetaStrings.ID_PARTNER_NAME). */
	private static String PARTNER;

	@BeforeClass
	public static void boot() throws Exception
	{
		System.setProperty("com.ixrador.ATInterface.useTestInterface", "1");
		BootedSimulatorTest.bootAsUserKeepingErr();
		PARTNER = MetaStrings.get(MetaStrings.ID_PARTNER_NAME);
	}

	@AfterClass
	public static void restore()
	{
		BootedSimulatorTest.restoreErr();
	}

	/** Calls a method of the scripted modem (its methods are the phone tests' own). */
	static Object modem(String method, String... args) throws Exception
	{
		Class c = Class.forName("danger.system.phone.TEST_ATInterface");
		Field me = c.getDeclaredField("sMe");
		me.setAccessible(true);
		Class[] types = new Class[args.length];
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = String.class;
			values[i] = args[i];
		}
		if (method.equals("waitForCommandStartsWith")) {
			types = new Class[] { String.class, Integer.TYPE };
			values = new Object[] { args[0], Integer.valueOf(10000) };
		}
		Method m = c.getDeclaredMethod(method, types);
		m.setAccessible(true);
		return m.invoke(me.get(null), values);
	}

	/** The SIM's answer to AT+CPIN? from now on, and the phone reading it again. */
	private static void simAnswers(String answer) throws Exception
	{
		modem("popResponseForCommand", "AT+CPIN?");
		modem("pushResponseForCommandDontUpperCaseResponse", "AT+CPIN?", answer);
		Hardware.getPhoneInterface().onSIMRemoved();
	}

	private static Object field(Object o, Class c, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void set(Object o, String name, Object value) throws Exception
	{
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** The frame button with the id, once the window is laid out (null when taken out). */
	private static Button button(DialogWindow w, int id)
	{
		return (Button) w.getDescendantWithID(id);
	}

	/** The service's answer, as the network delivers it to Authentication. */
	private static void serviceAnswers(Object result) throws Exception
	{
		Authentication.sMe.sendEvent(new Event(Authentication.sMe, EventType.EVENT_APP_NETWORK, 0, 0, result));
	}

	/** Waits for the system app's front window titled title and returns it. */
	private static DialogWindow front(String title) throws InterruptedException
	{
		return front(title, null);
	}

	/** Waits for the system app's front window titled title (and showing message, unless null). */
	private static DialogWindow front(String title, String message) throws InterruptedException
	{
		Window w = null;
		for (int i = 0; i < 100; i++, Thread.sleep(100)) {
			w = WindowManager.getFrontWindow(SysApp.sSysApp);
			if (w instanceof DialogWindow && title.equals(((DialogWindow) w).getTitle())
				&& (message == null || (w instanceof AlertWindow && message.equals(((AlertWindow) w).getMessage()))))
				return (DialogWindow) w;
		}
		throw new AssertionError("not in front: " + title + " " + message + " (front: " + w + ")");
	}

	@Test
	public void simCheckPromptsForThePinAndSendsItToTheRadio() throws Exception
	{
		modem("pushResponseForCommandDontUpperCaseResponse", "AT+CPIN=\"1234\"",
			"+CME ERROR: incorrect password\r");
		simAnswers("+CPIN: SIM PIN\rOK\r");
		AlertWindow pin = (AlertWindow) front("SIM PIN");
		assertEquals("Type the PIN of your SIM card.", pin.getMessage());
		// the PIN typed, then Unlock
		press(ONE, TWO, THREE, FOUR, WHEEL, WHEEL);
		assertNotNull(modem("waitForCommandStartsWith", "AT+CPIN=\"1234\""));
		AlertWindow again = (AlertWindow) front("Incorrect PIN");
		assertEquals("The PIN you typed is not correct. Type it again.", again.getMessage());
		press(CANCEL);

		simAnswers("+CME ERROR: SIM not inserted\r");
		DialogWindow missing = front("No SIM Card");
		assertEquals("There is no SIM card in this device. Insert your " + PARTNER + " SIM card.",
			((StaticTextBox) missing.getDescendantWithID(1)).getText());
		// OK goes on with the service check; Try Again is taken out
		assertNull(button(missing, 3));
		press(WHEEL);
		for (int i = 0; i < 50 && missing.isVisible(); i++)
			Thread.sleep(100);
		assertFalse(missing.isVisible());
		modem("popResponseForCommand", "AT+CPIN=\"1234\"");
		assertNoTrace();
	}

	@Test
	public void noServiceAlertsAndMarqueesShowTheirText() throws Exception
	{
		int[] codes = { 1, 2, 3, 9, 10, 11, 12, 14, 15, 16, 17, 18, 19, 20, 21 };
		String[] titles = { "No Radio", "Radio Off", "SIM Not Ready", "No Network", "Network Unavailable",
			"Network Unavailable", "Network Unavailable", "Log In", "Account Disabled", "Roaming", "Roaming",
			"Phone In Use", "Invalid APN", "Network", "Insufficient Funds" };
		for (int i = 0; i < codes.length; i++) {
			SysApp.showNoServiceErrorHandler(codes[i]);
			AlertWindow alert = (AlertWindow) front(titles[i]);
			assertTrue(titles[i], alert.getMessage().length() > 10 && alert.getMessage().indexOf('^') < 0);
			press(WHEEL);
		}

		// a SIM of another network, outside the SIM check: Restart taken out, Continue is a plain OK
		simAnswers("+CPIN: PH-NET PIN\rOK\r");
		front("Network PIN");
		press(CANCEL);
		SysApp.showNoServiceErrorHandler(5);
		AlertWindow other = (AlertWindow) front(PARTNER + " SIM Needed");
		assertTrue(other.getMessage().startsWith("This SIM card is not a " + PARTNER + " SIM card."));
		assertNull(button(other, 2));
		assertEquals("OK", button(other, 1).getTitle());
		assertNull(button(other, 1).getEvent());
		press(WHEEL);

		// as the no-service checks call it, on an app's thread
		LibraryWindowsTest.onApp(new Callable() {
			public Object call()
			{
				NoServiceErrorHandler.priority2AlertHandleError(2);
				NoServiceErrorHandler.priority2AlertHandleError(5);
				return null;
			}
		});
		MarqueeAlert login = (MarqueeAlert) field(null, NoServiceErrorHandler.class, "sLoginErrorMarqueeAlert");
		MarqueeAlert sim = (MarqueeAlert) field(null, NoServiceErrorHandler.class, "sSIMErrorMarqueeAlert");
		assertEquals("Radio off", login.getText().toString());
		assertEquals("Not a " + PARTNER + " SIM card", sim.getText().toString());
		assertEquals("Previous", MetaStrings.get(MetaStrings.ID_PREVIOUS));
		assertNoTrace();
	}

	@Test
	public void serviceLoginSendsTheUserAndPassword() throws Exception
	{
		serviceAnswers(new IdentityCheckResult());
		TextInputAlertWindow login = (TextInputAlertWindow) front("Log In", "Type your user name and password.");
		assertEquals("danger.system.LoginAlert", login.getClass().getName());
		assertFalse(button(login, 1).isEnabled());
		// the user name, the password, then Log In
		press(A, L, WHEEL_DOWN, P, W);
		for (int i = 0; i < 50 && login.getTextFieldWithID(2).toString().length() < 2; i++)
			Thread.sleep(100);
		String user = login.getTextFieldWithID(3).toString();
		String password = login.getTextFieldWithID(2).toString();
		assertEquals(2, user.length());
		press(WHEEL, WHEEL);
		for (int i = 0; i < 50 && !password.equals(field(null, Service.class, "mPassword")); i++)
			Thread.sleep(100);
		assertEquals(password, field(null, Service.class, "mPassword"));
		assertEquals(user, field(null, Service.class, "mUsername"));

		ServiceLoginResult refused = new ServiceLoginResult();
		set(refused, "mResult", Short.valueOf((short) -2));
		serviceAnswers(refused);
		front("Log In", "The user name or password is not correct. Type them again.");

		// optional registration: Log In asks for bob's password, Cancel goes back to it
		IdentityCheckResult optional = new IdentityCheckResult();
		set(optional, "mAction", Short.valueOf((short) 2));
		set(optional, "mCurrentUser", "bob");
		serviceAnswers(optional);
		front("Welcome");
		press(WHEEL);
		front("Log In", "Type the password for bob.");
		press(CANCEL);
		DialogWindow welcome = front("Welcome");
		assertNoTrace();
		welcome.hide();
	}
}
