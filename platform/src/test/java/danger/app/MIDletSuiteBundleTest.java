package danger.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import danger.midlet.Manifest;
import danger.system.Settings;
import danger.system.SimSettingsImpl;

import java.io.InputStream;

import org.junit.Test;

/**
 * The example MIDlet suite as the build ships it in /application.dat: SimLoader reads its bundle,
 * the bundle is a MIDlet suite, and danger.midlet.Manifest turns the manifest it carries into the
 * suite's MIDlet list with each MIDlet's class loaded.
 */
public class MIDletSuiteBundleTest
{
	@Test
	public void exampleSuiteListsItsMIDlet() throws Exception
	{
		// Settings as Boot installs them: the Bundle constructor reads one.
		SimSettingsImpl settings = new SimSettingsImpl();
		Settings.installImpl(settings);
		settings.initialize();

		InputStream in = getClass().getResourceAsStream("/application.dat");
		assertNotNull("application.dat is built", in);
		SimLoader.loadBundleData(SimLoader.getStreamBytes(in));
		in.close();

		Bundle suite = null, other = null;
		for (Bundle b; (b = SimLoader.nextBundle()) != null; ) {
			if (b.getName().equals("example.midlet"))
				suite = b;
			else
				other = b;
		}
		assertNotNull("the example suite's bundle", suite);
		assertTrue(suite.isMIDlet());
		// Display finds a suite's bundle again by its ID, so the loader gives each bundle its own.
		assertNotNull(other);
		assertTrue(suite.getID() != other.getID());

		Manifest manifest = Manifest.getManifest(suite, true);
		assertEquals("Hello Suite", manifest.getStringAttribute(Manifest.NAME));
		assertEquals(2, manifest.getNumMIDlets());
		Manifest.MIDletInfo info = manifest.getMIDlet(1);
		assertEquals("Hello", info.name);
		assertEquals(1, info.num);
		assertEquals(example.midlet.HelloMIDlet.class, info.midletClass);
	}
}
