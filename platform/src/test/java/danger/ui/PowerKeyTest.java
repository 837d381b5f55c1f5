package danger.ui;

import danger.BootedSimulatorTest;

import java.awt.event.KeyEvent;

import org.junit.Test;

import static danger.BootedSimulatorTest.assertNoTrace;
import static org.junit.Assert.assertEquals;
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
		BootedSimulatorTest.press(AWTScreen.toDeviceKey(vk, KeyEvent.KEY_LOCATION_STANDARD));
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
		BootedSimulatorTest.bootAsUserKeepingErr();
		Window shown, after;
		try {
			press(KeyEvent.VK_F9);
			shown = waitForSysAppWindow(true, 300);
			press(KeyEvent.VK_F6);
			// within the 5 s the alert waits before it dismisses itself
			after = waitForSysAppWindow(false, 50);
		} finally {
			BootedSimulatorTest.restoreErr();
		}
		assertNoTrace();
		assertTrue(String.valueOf(shown), shown instanceof AlertWindow);
		assertEquals("Power Off", ((AlertWindow) shown).getTitle());
		assertNull(after);
	}
}
