package danger.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import danger.system.Config;
import danger.system.Settings;
import danger.system.SimSettingsImpl;
import danger.system.Strings;
import danger.util.ByteArray;
import danger.util.StringUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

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
		assertEquals(200, ResourceDatabase.getSysInt(ResourceIDs.ID_LOW_BATTERY_WARNING_THRESHOLD));

		// A status indicator's image, within PendingIconManager's bounds.
		Resource icon = ResourceDatabase.getSysResource(ResourceDatabase.TYPE_BITMAP, -1133);
		assertNotNull(icon);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(icon.getData()));
		assertTrue(image.getWidth() <= 20 && image.getHeight() <= 11);
	}

	/** A localized record keeps its child records, and the default one stays its own. */
	@Test
	public void localizedRecordKeepsItsChildren() throws Exception
	{
		File src = File.createTempFile("bundles", "");
		src.delete();
		src.mkdir();
		write(new File(src, "devices.txt"), "t\n");
		write(new File(src, "library.txt"), "bundle library\nalert 1 title=2 maxButton=1\n"
			+ "  button id=1 position=0\nalert/fr 1 title=3 maxButton=1\n  button id=1 position=0\n");
		SimBundleCompiler.main(new String[] { src.getPath(), src.getPath() });

		InputStream in = new FileInputStream(new File(src, "sim-t.dat"));
		byte[] b = SimLoader.getStreamBytes(in);
		in.close();
		// name, system flag, image size, record count; a record: type, id, locale, data
		int at = 4 + ByteArray.readInt(b, 0) + 8;
		byte[][] data = new byte[2][];
		for (int n = ByteArray.readInt(b, at), i = 0; i < n; i++) {
			int locale = ByteArray.readInt(b, at + 12);
			int size = ByteArray.readInt(b, at + 16 + locale);
			if (ByteArray.readInt(b, at + 8) == 1)
				data[locale == 0 ? 0 : 1] = Arrays.copyOfRange(b, at + 20 + locale, at + 20 + locale + size);
			at += 16 + locale + size;
		}
		assertEquals(data[0].length, data[1].length);
		assertFalse(ByteArray.equals(data[0], data[1]));
	}

	private static void write(File f, String text) throws Exception
	{
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}
}
