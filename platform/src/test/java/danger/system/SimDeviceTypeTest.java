package danger.system;

import danger.ui.SimPrefs;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The DeviceType preference chooses the capability table the simulator's screen starts with, and
 * the bundle file Boot loads for that type ships with the simulator.
 */
public class SimDeviceTypeTest
{
	private final File mPrefsFile = new File("DangerM2SimulatorProperties");
	private final boolean mPrefsExisted = mPrefsFile.exists();
	private final int mOldType = SimPrefs.getDeviceType();

	@After
	public void tearDown()
	{
		SimPrefs.setInt(SimPrefs.PREF_DEVICE_TYPE, mOldType);
		if (!mPrefsExisted)
			mPrefsFile.delete();
	}

	@Test
	public void deviceTypePreferenceGivesThatTypesScreen()
	{
		SimPrefs.setInt(SimPrefs.PREF_DEVICE_TYPE, SimPrefs.DEVICE_TYPE_M1_220x176);
		Hardware.installImpl(new SimHardwareImpl());
		assertEquals(220, HardwareCapabilities.getScreenWidth());
		assertEquals(176, HardwareCapabilities.getScreenHeight());
		assertEquals(danger.ui.ColorSpace.RGB16_BGR, HardwareCapabilities.getScreenColorSpace());
		assertNotNull(getClass().getResource("/sim-m1.dat"));
	}
}
