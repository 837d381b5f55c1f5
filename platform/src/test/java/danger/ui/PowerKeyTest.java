package danger.ui;

import danger.Boot;
import danger.app.Event;
import danger.app.Registrar;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Assume;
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
	static final File PREFS = new File("DangerM2SimulatorProperties");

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
		Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
		boolean prefsExisted = PREFS.exists();
		File dir = Files.createTempDirectory("sim").toFile();
		System.setProperty("com.ixrador.sysinfo_file", new File(dir, "sysinfo.properties").getPath());
		System.setProperty("com.ixrador.flash.settings_file", new File(dir, "FLASH.Settings.out").getPath());
		System.setProperty("com.ixrador.datastore_dir", new File(dir, "datastores").getPath());
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream hostErr = System.err;
		Window shown, after;
		try {
			Boot.main(new String[0]);
			// the system app shows the confirmation only once the screen has been painted
			for (int i = 0; i < 600 && (Registrar.getVisibleApp() == null || !WindowManager.hasPainted()); i++)
				Thread.sleep(100);
			System.setErr(new PrintStream(err, true));
			press(KeyEvent.VK_F9);
			shown = waitForSysAppWindow(true, 300);
			press(KeyEvent.VK_F6);
			// within the 5 s the alert waits before it dismisses itself
			after = waitForSysAppWindow(false, 50);
		} finally {
			System.setErr(hostErr);
			if (!prefsExisted)
				PREFS.delete();
		}
		String text = err.toString();
		assertFalse(text, text.contains("\tat "));
		assertTrue(String.valueOf(shown), shown instanceof AlertWindow);
		assertEquals("Power Off", ((AlertWindow) shown).getTitle());
		assertNull(after);
	}
}
