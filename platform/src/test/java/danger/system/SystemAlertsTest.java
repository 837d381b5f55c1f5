package danger.system;

import danger.BootedSimulatorTest;
import danger.app.Event;
import danger.app.EventType;
import danger.app.ResourceEvents;
import danger.io.ServiceObjects.ServiceLoginResult;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.EventManager;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static danger.BootedSimulatorTest.assertNoTrace;
import static danger.BootedSimulatorTest.press;
import static danger.ui.LibraryWindowsTest.alertInFront;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The system app's alerts in the booted simulator, reached as the host, the radio (the scripted
 * modem) and the service reach them: the modem port in use, the battery cover removed, the
 * FPLMN-only prompt and its failure, the insufficient-funds login, a new SIM card; each with its
 * title and text, its buttons sending what the code handles, no exception on stderr. Skipped
 * without a display.
 */
public class SystemAlertsTest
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

	private static final int WHEEL = 106;

	/** The alert is pressed with Enter and goes away. */
	private static void enter(AlertWindow alert) throws InterruptedException
	{
		press(WHEEL);
		for (int i = 0; i < 100 && alert.isVisible(); i++)
			Thread.sleep(100);
		assertFalse(alert.isVisible());
	}

	@Test
	public void systemAlertsShowTheirTextAndButtons() throws Exception
	{
		// the host: the modem port in use; Stop goes to the system app
		EventManager.processEvent(new Event(-106, 1));
		AlertWindow modem = alertInFront("Modem");
		assertEquals("The phone is in use as a modem. The radio can't be used until the modem connection ends.",
			modem.getMessage());
		Event stop = ((Button) modem.getDescendantWithID(1)).getEvent();
		assertEquals(ResourceEvents.EVENT_MODEMPORT_DIALOG_DONE, stop.type);
		assertSame(SysApp.sSysApp, stop.target);
		enter(modem);

		// the host: the battery cover is off; Continue
		EventManager.processEvent(new Event(EventType.EVENT_BATTERY_COVER_STATE_CHANGED, 0));
		AlertWindow cover = alertInFront("Battery Cover");
		assertTrue(cover.getMessage(), cover.getMessage().startsWith("The battery cover is off."));
		enter(cover);

		// the radio finds only forbidden networks; Connect; the radio refuses
		AuthenticationScreensTest.modem("pushResponseForCommandDontUpperCaseResponse", "AT+COPS=1,2,\"31099\"",
			"+CME ERROR: no network service\r");
		SysApp.showFPLMNOnlyPrompt("31099");
		AlertWindow fplmn = alertInFront("Connect to another network?");
		enter(fplmn);
		assertEquals("Could not connect to the network.", alertInFront("Could not connect").getMessage());
		press(WHEEL);

		// the service: login refused for insufficient funds
		ServiceLoginResult result = new ServiceLoginResult();
		Field code = ServiceLoginResult.class.getDeclaredField("mResult");
		code.setAccessible(true);
		code.setShort(result, (short) -11);
		Authentication.sMe.sendEvent(EventType.EVENT_APP_NETWORK, 0, 0, result);
		enter(alertInFront("insufficient funds"));

		// the host: a SIM card inserted (the alert's OK restarts the device)
		EventManager.processEvent(new Event(EventType.EVENT_SIM_PRESENCE));
		AlertWindow sim = alertInFront("New SIM Card");
		assertEquals("A SIM card was inserted. The device will restart to use it.", sim.getMessage());
		assertEquals(ResourceEvents.EVENT_NEW_SIM_INSERTED, ((Button) sim.getDescendantWithID(1)).getEvent().type);
		assertNoTrace();
	}
}
