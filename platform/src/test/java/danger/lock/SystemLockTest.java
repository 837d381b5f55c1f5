package danger.lock;

import danger.BootedSimulatorTest;
import danger.app.EventType;
import danger.system.Preferences;
import danger.system.Security;
import danger.ui.WindowManager;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static danger.BootedSimulatorTest.key;
import static danger.BootedSimulatorTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The key guard, screen saver and privacy unlock in the booted simulator: the keys go in as the
 * simulator's keyboard sends them (EventManager.processEvent with raw key down -73, repeat -75,
 * up -74), the system app handles the system lock queue's events. Skipped without a display.
 */
public class SystemLockTest
{
	static final int KEY_A = 1, KEY_0 = 30, KEY_MENU = 104, KEY_BACK = 105, KEY_WHEEL = 106;

	@BeforeClass
	public static void boot() throws Exception
	{
		BootedSimulatorTest.boot();
		// the keys here go straight to EventManager, not through the simulator's keyboard, which
		// wakes the system from sleep: keep it awake in the lock
		SystemLockManager.setSystemSleepDelay(10 * 60 * 1000);
	}

	@AfterClass
	public static void removePrefs()
	{
		BootedSimulatorTest.removePrefs();
	}

	/** Holds back and presses menu, the chord the key guard names to leave it. */
	static void menuBack()
	{
		key(EventType.EVENT_RAW_KEY_DOWN, KEY_BACK);
		key(EventType.EVENT_RAW_KEY_DOWN, KEY_MENU);
		key(EventType.EVENT_RAW_KEY_UP, KEY_MENU);
		key(EventType.EVENT_RAW_KEY_UP, KEY_BACK);
	}

	/** Whether the check holds within 20 s: a lock window is in front before its onEnter sets its mode. */
	static boolean within(BooleanSupplier check) throws InterruptedException
	{
		for (int i = 0; i < 400 && !check.getAsBoolean(); i++)
			Thread.sleep(50);
		return check.getAsBoolean();
	}

	static boolean waitFor(String activeWindow, boolean locked) throws InterruptedException
	{
		for (int i = 0; i < 400; i++) {
			if (SystemLockManager.inSystemLock() == locked
					&& (activeWindow == null || activeWindow.equals(WindowManager.getActiveWindowName())))
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	@Test
	public void holdingBackEntersTheKeyGuard() throws Exception
	{
		key(EventType.EVENT_RAW_KEY_DOWN, KEY_BACK);
		for (int i = 0; i < 12; i++) {
			Thread.sleep(100);
			key(EventType.EVENT_RAW_KEY_REPEAT, KEY_BACK);
		}
		key(EventType.EVENT_RAW_KEY_UP, KEY_BACK);
		assertTrue(waitFor("KeyGuardWindow", true));
		assertTrue(within(SystemLockManager::inKeyGuard));

		menuBack();
		assertTrue(waitFor(null, false));
	}

	@Test
	public void theKeysTheKeyGuardNamesLeaveIt() throws Exception
	{
		SystemLockManager.enterKeyGuardFromMenu();
		assertTrue(waitFor("KeyGuardWindow", true));
		menuBack();
		assertTrue("menu + back", waitFor(null, false));
		assertFalse("KeyGuardWindow".equals(WindowManager.getActiveWindowName()));

		SystemLockManager.enterKeyGuardFromMenu();
		assertTrue(waitFor("KeyGuardWindow", true));
		press(KEY_A);
		assertTrue("a key", waitFor(null, false));
	}

	@Test
	public void idleTimeEntersTheKeyGuardThenTheScreenSaver() throws Exception
	{
		Preferences.setIntValue("SSPD", 1);
		SystemLockManager.setKeyGuardDelay(1000);
		try {
			assertTrue("key guard", waitFor("KeyGuardWindow", true));
			assertTrue("screen saver", waitFor("ScreenSaverWindow", true));
			assertTrue(within(SystemLockManager::inScreenSaver));
		} finally {
			Preferences.setIntValue("SSPD", 300);
			SystemLockManager.setKeyGuardDelay(60000);
		}
		// the screen saver's keys first go back to the key guard
		menuBack();
		assertTrue(waitFor(null, false));
	}

	@Test
	public void thePrivacyUnlockTakesThePasscode() throws Exception
	{
		Security.enableSecurity("123");
		try {
			SystemLockManager.enterKeyGuardFromMenu();
			assertTrue(waitFor("KeyGuardWindow", true));
			press(KEY_A);
			assertTrue(waitFor("DefaultPrivacyUnlockWindow", true));
			assertTrue(within(SystemLockManager::inPrivacyUnlock));

			press(KEY_0 + 6);
			press(KEY_0 + 6);
			press(KEY_0 + 6);
			assertTrue("wrong passcode", waitFor("WrongPasscodeWindow", true));
			press(KEY_WHEEL);
			assertTrue(waitFor("DefaultPrivacyUnlockWindow", true));

			press(KEY_0 + 1);
			press(KEY_0 + 2);
			press(KEY_0 + 3);
			assertTrue("unlocked", waitFor(null, false));
			assertEquals(0, SystemLockManager.sSystemLockFlags);
		} finally {
			Security.disableSecurity();
		}
	}
}
