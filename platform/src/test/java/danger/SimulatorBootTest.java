package danger;

import danger.app.Registrar;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * danger.Boot as a user starts it (the simulated radio, no sysinfo file), in this JVM with its
 * files in a temporary folder: it boots to the launcher through the BootCommon steps and prints
 * no exception on stderr. Skipped without a display.
 */
public class SimulatorBootTest
{
	@Test
	public void bootsToTheLauncherWithoutAnException() throws Exception
	{
		Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
		boolean prefsExisted = BootedSimulatorTest.PREFS.exists();
		File dir = Files.createTempDirectory("sim").toFile();
		System.setProperty("com.ixrador.sysinfo_file", new File(dir, "sysinfo.properties").getPath());
		System.setProperty("com.ixrador.flash.settings_file", new File(dir, "FLASH.Settings.out").getPath());
		System.setProperty("com.ixrador.datastore_dir", new File(dir, "datastores").getPath());
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream hostErr = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			Boot.main(new String[0]);
			for (int i = 0; i < 600 && Registrar.getVisibleApp() == null; i++)
				Thread.sleep(100);
			// boot goes on to authentication after the launcher is up; the phone reads the radio
			// and the SIM meanwhile
			for (int i = 0; i < 300 && !err.toString().contains("*** boot authentication ***"); i++)
				Thread.sleep(100);
			Thread.sleep(3000);
		} finally {
			System.setErr(hostErr);
			if (!prefsExisted)
				BootedSimulatorTest.PREFS.delete();
		}
		String text = err.toString();
		assertNotNull(Registrar.getVisibleApp());
		assertTrue(text, text.contains("*** boot authentication ***"));
		assertFalse(text, text.contains("\tat "));
	}
}
