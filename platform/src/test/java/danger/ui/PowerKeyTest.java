package danger.ui;

import danger.BootedSimulatorTest;
import danger.app.Event;

import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The power key in the booted simulator, pressed as AWTScreen sends the host key (F9): a short
 * press shows the power-off confirmation, the Cancel key (F6) closes it and the simulator goes on,
 * with no exception on stderr. Skipped without a display.
 */
public class PowerKeyTest
{
	private static void press(int vk)
	{
		int key = AWTScreen.toDeviceKey(vk, KeyEvent.KEY_LOCATION_STANDARD);
		EventManager.processEvent(new Event(-73, key));
		EventManager.processEvent(new Event(-74, key));
	}

	private static Window waitForSysAppWindow(boolean shown, int tenths) throws InterruptedException
	{
		for (int i = 0; i < tenths && WindowManager.sysAppWindowIsFrontWindow() != shown; i++)
			Thread.sleep(100);
		return WindowManager.getFrontWindow(WindowManager.SYSAPP);
	}

	@Test
	public void shortPressAsksAndCancelKeepsRunning() throws Exception
	{
		// the system app shows the confirmation only once the screen has been painted
		BootedSimulatorTest.bootAsUser();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream hostErr = System.err;
		Window shown, after;
		try {
			System.setErr(new PrintStream(err, true));
			press(KeyEvent.VK_F9);
			shown = waitForSysAppWindow(true, 300);
			press(KeyEvent.VK_F6);
			// within the 5 s the alert waits before it dismisses itself
			after = waitForSysAppWindow(false, 50);
		} finally {
			System.setErr(hostErr);
			BootedSimulatorTest.removePrefs();
		}
		String text = err.toString();
		assertFalse(text, text.contains("\tat "));
		assertTrue(String.valueOf(shown), shown instanceof AlertWindow);
		assertEquals("Power Off", ((AlertWindow) shown).getTitle());
		assertNull(after);
	}
}
