package apps.launcher;

import static danger.BootedSimulatorTest.assertNoTrace;
import static danger.BootedSimulatorTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import danger.BootedSimulatorTest;
import danger.app.Application;
import danger.app.Registrar;
import danger.internal.ring.Model;
import danger.internal.ring.RingView;

import java.util.Vector;

import org.junit.Test;

/**
 * The home screen of the booted simulator (danger.Boot in this JVM, its files in a temporary
 * folder): the launcher's ring holds the installed apps; the wheel moves its selection, the wheel
 * button launches the selected app and Back returns to the ring. Skipped without a display.
 */
public class LauncherTest
{
	@Test
	public void ringShowsTheAppsAndLaunchesTheSelectedOne() throws Exception
	{
		try {
			BootedSimulatorTest.bootAsUserKeepingErr();
			waitForVisibleApp("Launcher");
			RingView ring = Launcher.sMe.mRing;
			assertNotNull(ring);

			// the installed apps, by name, without the launcher itself and the hidden MIDP bundle
			Vector titles = new Vector();
			Model model = ring.getModel();
			for (int i = 0; i < model.getNumItems(); i++)
				titles.addElement(model.getItem(i).getPreviewTitle());
			assertEquals("[Hello Suite, Preview]", titles.toString());
			assertEquals("Hello Suite", ring.getSelectedItem().getPreviewTitle());

			press(108);   // wheel down
			for (int i = 0; i < 300 && !"Preview".equals(ring.getSelectedItem().getPreviewTitle()); i++)
				Thread.sleep(100);
			assertEquals("Preview", ring.getSelectedItem().getPreviewTitle());
			press(106);   // wheel button
			waitForVisibleApp("Preview");
			press(105);   // back
			waitForVisibleApp("Launcher");
			assertSame(Launcher.sMe, Registrar.getVisibleApp());
		} finally {
			BootedSimulatorTest.restoreErr();
		}
		assertNoTrace();
	}

	/** Waits until the app of the bundle with the given name is in front. */
	private static void waitForVisibleApp(String name) throws InterruptedException
	{
		for (int i = 0; i < 600; i++) {
			Application app = Registrar.getVisibleApp();
			if (app != null && name.equals(Registrar.getVisibleBundle().getDisplayName()))
				return;
			Thread.sleep(100);
		}
		assertEquals(name, Registrar.getVisibleBundle() != null ? Registrar.getVisibleBundle().getDisplayName() : null);
	}
}
