package danger.system.phone;

import danger.BootedSimulatorTest;
import danger.system.Hardware;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.Window;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.util.AsyncResult;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static danger.BootedSimulatorTest.key;
import static danger.BootedSimulatorTest.press;
import static danger.ui.LibraryWindowsTest.onApp;
import static danger.ui.LibraryWindowsTest.alertInFront;
import static danger.ui.LibraryWindowsTest.waitForFront;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The phone's SIM security prompts (GSMSecurityPrompts) in the booted simulator, the radio played
 * by the scripted modem, driven by device keys: OK waits for the PIN's 4 digits, a PIN goes to the
 * radio and its refusal shows the error alert, *#06# in a PIN entry shows the IMEI, Cancel ends
 * the prompt, new PINs that differ ask again. On stderr only the PhoneException that the prompts
 * print for the refusal. Skipped without a display.
 */
public class SIMSecurityPromptsTest
{
	@BeforeClass
	public static void boot() throws Exception
	{
		System.setProperty("com.ixrador.ATInterface.useTestInterface", "1");
		BootedSimulatorTest.bootAsUserKeepingErr();
	}

	@AfterClass
	public static void restore()
	{
		BootedSimulatorTest.restoreErr();
	}

	private static final int WHEEL = 106, CANCEL = 112, ALT = 89;

	/** Digits, and * and # as the device types them (alt+h, alt+b). */
	private static void type(String s)
	{
		for (char c : s.toCharArray()) {
			if (c == '*' || c == '#') {
				key(EventType.EVENT_RAW_KEY_DOWN, ALT);
				press(c == '*' ? 8 : 2);
				key(EventType.EVENT_RAW_KEY_UP, ALT);
			} else
				press(30 + c - '0');
		}
	}

	private static void call(final Runnable r) throws Exception
	{
		onApp(new Callable() {
			public Object call()
			{
				r.run();
				return null;
			}
		});
	}

	@Test
	public void aPinGoesToTheRadioARefusalShowsTheErrorCancelEndsThePrompt() throws Exception
	{
		TEST_ATInterface radio = TEST_ATInterface.sMe;
		call(new Runnable() {
			public void run()
			{
				GSMSecurityPrompts.setPINActive(true, null);
			}
		});
		Window prompt = waitForFront("turn on the PIN lock");
		assertEquals("Enter your SIM PIN to turn on the PIN lock.", ((AlertWindow) prompt).getMessage());
		// OK waits for the 4 digits
		Button ok = (Button) prompt.getDescendantWithID(1);
		assertFalse(ok.isEnabled());
		radio.pushResponseForCommandDontUpperCaseResponse("AT+CLCK=\"SC\",1,\"1234\"",
			"+CME ERROR: incorrect password\r");
		// the PIN, then Enter to OK and Enter on it
		type("1234");
		for (int i = 0; i < 100 && !ok.isEnabled(); i++)
			Thread.sleep(100);
		assertTrue(ok.isEnabled());
		press(WHEEL, WHEEL);
		assertEquals("AT+CLCK=\"SC\",1,\"1234\"", radio.waitForCommandStartsWith("AT+CLCK=\"SC\",1", 10000));
		assertEquals("The PIN is incorrect.", alertInFront("The PIN is incorrect.").getMessage());
		press(WHEEL);

		final LinkedBlockingQueue ended = new LinkedBlockingQueue();
		final Listener caller = new Listener() {
			public boolean receiveEvent(Event e)
			{
				ended.add(((AsyncResult) e.argument).mError);
				return true;
			}
		};
		call(new Runnable() {
			public void run()
			{
				GSMSecurityPrompts.promptForPIN(new Event(caller, 1));
			}
		});
		assertEquals("Enter your SIM PIN.", alertInFront("Enter your SIM PIN.").getMessage());
		radio.pushResponseForCommand("AT+CGSN", "123456789012345\rOK\r");
		type("*#06#");
		assertEquals("123456789012345", alertInFront("123456789012345").getMessage());
		press(WHEEL);
		alertInFront("Enter your SIM PIN.");
		press(CANCEL);
		// the prompt has ended, as a cancel: the next one opens
		assertTrue(ended.poll(10, TimeUnit.SECONDS) instanceof GSMSecurityPrompts.GSMSecurityPromptsCancel);
		call(new Runnable() {
			public void run()
			{
				GSMSecurityPrompts.changeSIM_PIN(new Event(caller, 1));
			}
		});
		assertEquals("Enter your old PIN, then the new PIN twice.", alertInFront("old PIN, then").getMessage());
		type("1234");
		press(WHEEL);
		type("1111");
		press(WHEEL);
		type("2222");
		press(WHEEL, WHEEL);
		assertEquals("The new PINs don't match. Try again.", alertInFront("don't match").getMessage());
		press(CANCEL);
		assertTrue(ended.poll(10, TimeUnit.SECONDS) instanceof GSMSecurityPrompts.GSMSecurityPromptsCancel);
		BootedSimulatorTest.assertNoTraceBut("danger.system.phone.PhoneException");
	}

	/** A PIN prompt asked for while the SIM needs its PUK says so and ends, as a cancel, for its caller. */
	@Test
	public void aPinPromptWhileTheSimNeedsItsPukEndsForItsCaller() throws Exception
	{
		TEST_ATInterface radio = TEST_ATInterface.sMe;
		radio.pushResponseForCommandDontUpperCaseResponse("AT+CPIN?", "+CPIN: SIM PUK\rOK\r");
		Hardware.getPhoneInterface().onSIMRemoved();
		for (int i = 0; i < 100 && GSMSecurity.getSIMStatus() != GSMSecurity.Status.PUK_REQUIRED; i++)
			Thread.sleep(100);
		final LinkedBlockingQueue ended = new LinkedBlockingQueue();
		final Listener caller = new Listener() {
			public boolean receiveEvent(Event e)
			{
				ended.add(((AsyncResult) e.argument).mError);
				return true;
			}
		};
		try {
			call(new Runnable() {
				public void run()
				{
					GSMSecurityPrompts.promptForPIN(new Event(caller, 1));
				}
			});
			assertTrue(ended.poll(10, TimeUnit.SECONDS) instanceof GSMSecurityPrompts.GSMSecurityPromptsCancel);
			assertEquals("SIM Locked", alertInFront("PUK code").getTitle());
		} finally {
			radio.popResponseForCommand("AT+CPIN?");
			Hardware.getPhoneInterface().onSIMRemoved();
			for (int i = 0; i < 100 && GSMSecurity.getSIMStatus() != GSMSecurity.Status.UNLOCKED; i++)
				Thread.sleep(100);
			// OK on the prompts' alert and on the SIM check's
			press(WHEEL);
			Thread.sleep(500);
			press(WHEEL);
		}
	}
}
