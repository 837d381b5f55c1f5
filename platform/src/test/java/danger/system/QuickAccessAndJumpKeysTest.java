package danger.system;

import danger.BootedSimulatorTest;
import danger.app.EventType;
import danger.app.Registrar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static danger.BootedSimulatorTest.key;
import static danger.BootedSimulatorTest.press;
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
	@BeforeClass
	public static void boot() throws Exception
	{
		BootedSimulatorTest.bootAsUser();
	}

	@AfterClass
	public static void removePrefs()
	{
		BootedSimulatorTest.removePrefs();
	}

	/** Holds Jump (device key 103) while the key is pressed and released. */
	private static void jumpPlus(int key) throws InterruptedException
	{
		key(EventType.EVENT_RAW_KEY_DOWN, 103);
		press(key);
		key(EventType.EVENT_RAW_KEY_UP, 103);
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
