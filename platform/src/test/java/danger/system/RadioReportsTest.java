package danger.system;

import danger.BootedSimulatorTest;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCMessage;
import danger.system.phone.Phone;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.EventManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static danger.BootedSimulatorTest.assertNoTrace;
import static danger.BootedSimulatorTest.press;
import static danger.ui.LibraryWindowsTest.onApp;
import static danger.ui.LibraryWindowsTest.alertInFront;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The phone's radio reports in the booted simulator (the radio played by the scripted modem): the
 * phone's debug status strings, the network error strings, the radio error and AT channel timeout
 * alerts with the report behind them, the service's customer-care commands; all read as text, with
 * no exception on stderr. Skipped without a display.
 */
public class RadioReportsTest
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

	private static final int WHEEL = 106, CANCEL = 112;

	/** The report that control 1 of the alert sends. */
	private static String report(AlertWindow alert) throws Exception
	{
		Object report = ((Button) alert.getDescendantWithID(1)).getEvent().argument;
		Field log = RadioBugReport.class.getDeclaredField("mLog");
		log.setAccessible(true);
		return (String) log.get(report);
	}

	@Test
	public void statusStringsReportsAndCustomerCareReadAsText() throws Exception
	{
		final Phone phone = Hardware.getPhoneInterface();
		// before the radio reports any signal or registration
		String[] strings = (String[]) onApp(new Callable() {
			public Object call()
			{
				String[] s = new String[25];
				s[0] = phone.debugGetSignalStrength();
				s[1] = phone.debugGetBitErrorRate();
				s[2] = phone.debugGetRegStatus();
				s[3] = phone.debugGetGprsStatus();
				for (int code = -20; code <= 0; code++)
					s[24 + code] = RadioBugReport.getNetworkErrorString(code);
				return s;
			}
		});
		assertEquals("Not available", strings[0]);
		assertEquals("Not available", strings[1]);
		assertEquals("Unknown", strings[2]);
		assertEquals("Detached", strings[3]);
		// the network errors -20..0
		assertEquals("Out of buffers", strings[4]);
		assertEquals("Bad CMUX checksum", strings[23]);
		assertEquals("Unknown radio error 0", strings[24]);

		// radio reports on, shown as alerts; a network error from the host
		Settings.setIntValue("show_radio_resets", 1);
		SysApp.sendRadioReport(1);
		for (int i = 0; i < 100 && !SysApp.sendRadioReport(); i++)
			Thread.sleep(100);
		EventManager.processEvent(new Event(EventType.EVENT_NETWORK_ERROR, -1));
		AlertWindow error = alertInFront("Radio Error");
		assertEquals("The radio reported an error: Bad CMUX checksum. Send a report?", error.getMessage());
		String text = report(error);
		assertTrue(text, text.startsWith("Time: "));
		assertTrue(text, text.indexOf("\nPhone status: Inactive\n") > 0);
		press(CANCEL);

		// an AT channel that timed out while a call rings: the radio is reset, then the alert
		phone.voiceStatusChanged(true, false);
		IPCMessage msg = new IPCMessage();
		msg.addItem("state", "timeout");
		msg.addItem("channel", 2);
		msg.addItem("channel-debug", "sys");
		msg.addItem("command", "AT+CSQ");
		SysApp.reportATChannelTimeout(msg);
		AlertWindow timeout = alertInFront("Radio Reset");
		phone.voiceStatusChanged(false, false);
		assertEquals("The radio stopped answering and was reset: Channel 2 (sys): AT+CSQ. Send a report?",
			timeout.getMessage());
		text = report(timeout);
		assertTrue(text, text.indexOf("\nPhone status: Phone in use\n") > 0);
		assertTrue(text, text.indexOf("\nAT channel status:\nChannel 2 (sys): AT+CSQ\n") > 0);
		// Send Report mails it
		press(WHEEL);

		// the service's customer-care commands
		SysApp.sSysApp.sendEvent(EventType.EVENT_APP_NETWORK, 0, 0, new CustomerCareTools(CustomerCareTools.kCmd_ClearFlashAuthData));
		assertEquals("Your sign-in information was cleared by customer care.", alertInFront("sign-in information").getMessage());
		press(WHEEL);
		SysApp.sSysApp.sendEvent(EventType.EVENT_APP_NETWORK, 0, 0, new CustomerCareTools(CustomerCareTools.kCmd_ClearUserFlashData));
		assertEquals("Your settings were cleared by customer care.", alertInFront("settings were cleared").getMessage());
		press(WHEEL);
		assertNoTrace();
	}
}
