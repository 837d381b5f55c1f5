package danger.system.VolumeControl;

import danger.BootedSimulatorTest;
import danger.app.EventType;
import danger.audio.Meta;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static danger.BootedSimulatorTest.assertNoTrace;
import static danger.BootedSimulatorTest.key;
import static danger.BootedSimulatorTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The booted simulator (as SimulatorBootTest starts it), its keys sent as AWTScreen sends them:
 * Menu+Back opens and closes the sound controls, a volume key moves the profile pane's slider, a
 * volume key opens them and the auto-dismiss timer closes them; at boot the tone gallery holds the
 * factory ring tones and the event tones find theirs. Skipped without a display.
 */
public class SoundControlsTest
{
	@BeforeClass
	public static void boot() throws Exception
	{
		BootedSimulatorTest.bootAsUserKeepingErr();
	}

	@AfterClass
	public static void restore()
	{
		BootedSimulatorTest.restoreErr();
	}

	static boolean waitShowing(boolean showing, long ms) throws InterruptedException
	{
		for (long t = 0; t < ms && SoundVolumeControlWindow.isShowing() != showing; t += 50)
			Thread.sleep(50);
		return SoundVolumeControlWindow.isShowing() == showing;
	}

	static void waitForValue(VolumeControlPane pane, int value) throws InterruptedException
	{
		for (int t = 0; t < 20000 && pane.getValue() != value; t += 50)
			Thread.sleep(50);
	}

	static void menuAndBack()
	{
		key(EventType.EVENT_RAW_KEY_DOWN, 104);
		press(105);
		key(EventType.EVENT_RAW_KEY_UP, 104);
	}

	@Test
	public void menuBackAndVolumeKeys() throws Exception
	{
		menuAndBack();
		assertTrue("Menu+Back did not open the sound controls", waitShowing(true, 20000));
		VolumeControlPane pane = (VolumeControlPane)SoundVolumeControlWindow.getInstance().getFocusedChild();
		assertNotNull(pane);
		int before = pane.getValue();
		// volume buttons take effect once the window has been up for a second
		for (int t = 0; t < 20000 && !pane.getVolumeButtonsEnabled(); t += 50)
			Thread.sleep(50);
		assertTrue("the volume buttons were not enabled", pane.getVolumeButtonsEnabled());
		press(116);
		waitForValue(pane, before - 1);
		assertEquals(before - 1, pane.getValue());
		press(115);
		waitForValue(pane, before);
		assertEquals(before, pane.getValue());

		// within the 5 s the window waits before it dismisses itself
		menuAndBack();
		assertTrue("Menu+Back did not close the sound controls", waitShowing(false, 3000));

		press(115);
		assertTrue("a volume key did not open the sound controls", waitShowing(true, 20000));
		assertTrue("the sound controls were not dismissed", waitShowing(false, 20000));

		assertNoTrace();
	}

	@Test
	public void toneGalleryHoldsTheFactoryTones() throws Exception
	{
		assertNotNull(Meta.getToneFromID(Meta.APP_PHONE_RING));
		assertNotNull(Meta.getToneFromID(Meta.APP_SMS_RECEIVED));
	}
}
