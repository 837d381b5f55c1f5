package apps.launcher;

import static org.junit.Assert.assertEquals;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.IPCMessage;
import danger.app.ResourceDatabase;
import danger.app.SimAppImpl;
import danger.app.SimLoader;
import danger.system.Config;
import danger.system.Settings;
import danger.system.SimSettingsImpl;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

/**
 * The launcher's list of apps, built from what Registrar offers once bundles are installed as the
 * simulator installs them (SimLoader, Bundle.checkForBundles).
 */
public class LauncherTest
{
	@Test
	public void listsRingAppsByNameThenMenuAppsAndNoHiddenOnes() throws IOException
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
		Application.setAppImpl(new SimAppImpl());

		ByteArrayOutputStream data = new ByteArrayOutputStream();
		bundle(data, "test.zeta", "zeta", "");
		bundle(data, "test.menu", "Menu", "CM");
		bundle(data, "test.beta", "Beta", "");
		bundle(data, "test.hidden", "Hidden", "I");
		bundle(data, "test.alpha", "alpha", "");
		SimLoader.loadBundleData(data.toByteArray());
		Bundle.checkForBundles();

		// other tests may have installed bundles too: look at these ones only
		Vector names = new Vector();
		Vector apps = Launcher.chooserApps();
		for (int i = 0; i < apps.size(); i++) {
			Bundle b = (Bundle)apps.elementAt(i);
			if (b.getName().startsWith("test."))
				names.addElement(b.getDisplayName());
		}
		assertEquals("[alpha, Beta, zeta, Menu]", names.toString());
	}

	/** One bundle as SimLoader reads it, with the strings name, class and flags of the Bundle. */
	private static void bundle(ByteArrayOutputStream out, String name, String appName, String flags)
		throws IOException
	{
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(image);
		String[] strings = { appName, "test.App", flags };
		d.writeInt(Integer.reverseBytes(strings.length));
		for (int i = 0; i < strings.length; i++) {
			byte[] text = strings[i].getBytes("UTF-8");
			d.writeInt(Integer.reverseBytes(ResourceDatabase.TYPE_STRING));
			d.writeInt(Integer.reverseBytes(-1001 - i));
			d.writeInt(0);
			d.writeInt(Integer.reverseBytes(text.length));
			d.write(text);
		}
		DataOutputStream o = new DataOutputStream(out);
		byte[] n = name.getBytes("UTF-8");
		o.writeInt(Integer.reverseBytes(n.length));
		o.write(n);
		o.writeInt(0);
		o.writeInt(Integer.reverseBytes(image.size()));
		image.writeTo(o);
	}
}
