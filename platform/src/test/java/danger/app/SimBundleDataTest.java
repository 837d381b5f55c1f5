package danger.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import danger.system.Config;
import danger.system.Settings;
import danger.system.SimSettingsImpl;
import danger.system.Strings;
import danger.util.StringUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The boot's data path: the system bundle that the build compiles from platform/src/main/bundles
 * (/sim-m2.dat) loads through SimLoader as danger.Boot loads it, before the hardware is
 * installed, and the resources the boot reads resolve.
 */
public class SimBundleDataTest
{
	/** The settings, the simulator's Config and the system bundle, as danger.Boot installs them. */
	public static void loadSystemBundle() throws Exception
	{
		File settings = File.createTempFile("settings", ".txt");
		settings.deleteOnExit();
		System.setProperty("com.ixrador.flash.settings_file", settings.getPath());
		SimSettingsImpl s = new SimSettingsImpl();
		Settings.installImpl(s);
		s.initialize();
		IPCMessage config = new IPCMessage();
		config.addItem("simulator", 1);
		Config.install(config);

		InputStream in = SimBundleDataTest.class.getResourceAsStream("/sim-m2.dat");
		assertNotNull("sim-m2.dat is built", in);
		SimLoader.loadBundleData(SimLoader.getStreamBytes(in));
		in.close();
	}

	@Test
	public void systemBundleLoadsAsBootLoadsIt() throws Exception
	{
		loadSystemBundle();
		// Every bundle needs a class name: Bundle.findByClassName compares each one's.
		Bundle library = SimLoader.nextBundle();
		assertEquals("library", library.getName());
		assertNotNull(library.getClassName());

		// A stored setting is parsed through StringUtils while Boot loads the bundles, before the
		// hardware (and its clock) is installed.
		assertEquals(100, StringUtils.toInt("100"));

		// ProfileGallery needs as many default profile values as names.
		assertEquals(Strings.getArray(-102).length, Strings.getArray(-103).length);
		assertEquals("1", Strings.get(-2053));
		assertEquals(200, ResourceDatabase.getSysInt(-8086));

		// A status indicator's image, within PendingIconManager's bounds.
		Resource icon = ResourceDatabase.getSysResource(ResourceDatabase.TYPE_BITMAP, -1133);
		assertNotNull(icon);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(icon.getData()));
		assertTrue(image.getWidth() <= 20 && image.getHeight() <= 11);
	}
}
