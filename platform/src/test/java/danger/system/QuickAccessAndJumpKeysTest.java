package danger.system;

import danger.Boot;
import danger.app.Event;
import danger.app.Registrar;
import danger.ui.EventManager;
import danger.ui.WindowManager;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jump chords in the booted simulator, pressed as AWTScreen sends the host keys (F2 Jump, F6 Cancel,
 * letters): Jump+Cancel shows and hides quick access, Jump+a letter brings its app to the front.
 * Skipped without a display.
 */
public class QuickAccessAndJumpKeysTest
{
	static final File PREFS = new File("DangerM2SimulatorProperties");
	static boolean sPrefsExisted;

	@BeforeClass
	public static void boot() throws Exception
	{
		Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
		sPrefsExisted = PREFS.exists();
		File dir = Files.createTempDirectory("sim").toFile();
		System.setProperty("com.ixrador.sysinfo_file", new File(dir, "sysinfo.properties").getPath());
		System.setProperty("com.ixrador.flash.settings_file", new File(dir, "FLASH.Settings.out").getPath());
		System.setProperty("com.ixrador.datastore_dir", new File(dir, "datastores").getPath());
		Boot.main(new String[0]);
		// the home screen in front and painted
		for (int i = 0; i < 600 && (Registrar.getVisibleApp() == null || !WindowManager.hasPainted()); i++)
			Thread.sleep(100);
	}

	@AfterClass
	public static void removePrefs()
	{
		if (!sPrefsExisted)
			PREFS.delete();
	}

	/** Holds Jump (device key 103) while the key is pressed and released. */
	private static void jumpPlus(int key) throws InterruptedException
	{
		EventManager.processEvent(new Event(-73, 103));
		EventManager.processEvent(new Event(-73, key));
		EventManager.processEvent(new Event(-74, key));
		EventManager.processEvent(new Event(-74, 103));
	}

	private static boolean waitForQuickAccess(boolean showing) throws InterruptedException
	{
		for (int i = 0; i < 300 && SysApp.quickAccessIsShowing() != showing; i++)
			Thread.sleep(100);
		return SysApp.quickAccessIsShowing() == showing;
	}

	@Test
	public void jumpCancelShowsAndHidesQuickAccess() throws Exception
	{
		jumpPlus(112);
		assertTrue("quick access not shown", waitForQuickAccess(true));
		jumpPlus(112);
		assertTrue("quick access not hidden", waitForQuickAccess(false));
	}

	@Test
	public void jumpLetterLaunchesItsApp() throws Exception
	{
		// h is key 8; the default hot keys give it the example MIDlet suite
		jumpPlus(8);
		for (int i = 0; i < 300 && !"Hello Suite".equals(Registrar.currentBundle().getDisplayName()); i++)
			Thread.sleep(100);
		assertEquals("Hello Suite", Registrar.currentBundle().getDisplayName());
		assertFalse(SysApp.quickAccessIsShowing());
	}
}
