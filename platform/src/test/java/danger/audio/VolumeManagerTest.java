package danger.audio;

import static org.junit.Assert.assertEquals;

import danger.BootedSimulatorTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A level set on a volume class reaches the mixer combined with the master level and the mute
 * states, as a mute change sends it.
 */
public class VolumeManagerTest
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

	@Test
	public void levelsReachTheMixerThroughMasterAndMute()
	{
		VolumeManager.setVolume(0, 50);
		VolumeManager.setVolume(4, 40);
		assertEquals(20, AudioManager.getVolume(4));
		VolumeManager.mute(4);
		VolumeManager.setVolume(4, 60);
		assertEquals(0, AudioManager.getVolume(4));
		VolumeManager.unmute(4);
		assertEquals(30, AudioManager.getVolume(4));
	}
}
