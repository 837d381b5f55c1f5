package danger.ui;

import danger.BootedSimulatorTest;
import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The icon and photo pickers open in the booted simulator from their library calls, on a thread of
 * the running app, with the system bundle's resources: an IconPicker with the photo picker icon and
 * its IconPickerWindow, a MultiGalleryIconPicker's list and icon gallery, the PhotoCropper screen and
 * ImageImport's alert; no exception is printed on stderr meanwhile. Skipped without a display.
 */
public class IconPickerWindowsTest
{
	@BeforeClass
	public static void boot() throws Exception
	{
		BootedSimulatorTest.boot();
	}

	@AfterClass
	public static void removePrefs()
	{
		BootedSimulatorTest.removePrefs();
	}

	@Test
	public void pickersCropperAndImportAlertOpen() throws Throwable
	{
		String err = onAppThread(new Steps() {
			public void run() throws Exception
			{
				DialogWindow dialog = new DialogWindow("Pickers");
				IconPicker picker = new IconPicker(4);
				int count = IconGallery.getIconCount(IconGallery.FAMILY_CONTACTS_ANIMALS, IconGallery.SIZE_MEDIUM);
				assertTrue("the animals gallery has no medium icons", count > 0);
				for (int i = 0; i < count; i++)
					assertTrue(picker.addIcon(IconGallery.getIcon(IconGallery.FAMILY_CONTACTS_ANIMALS,
						IconGallery.SIZE_MEDIUM, i)));
				assertTrue(picker.addPhotoPickerIcon());
				dialog.addChild(picker);
				picker.show();
				dialog.show();
				picker.enterPicker();
				assertTrue(inFront(IconPickerWindow.class));
				Application.getCurrentApp().getFrontWindow().hide();
				dialog.hide();

				DialogWindow dialog2 = new DialogWindow("Gallery");
				MultiGalleryIconPicker gallery = new MultiGalleryIconPicker(IconGallery.SIZE_MEDIUM);
				gallery.addCurrentSelectionIcon();
				gallery.addPhotoPickerIcon();
				gallery.addIconGallery("Animals", IconGallery.FAMILY_CONTACTS_ANIMALS);
				dialog2.addChild(gallery);
				gallery.show();
				dialog2.show();
				gallery.enterGalleryPicker(IconGallery.FAMILY_CONTACTS_ANIMALS);
				assertTrue(inFront(IconPickerWindow.class));
				gallery.exitPicker();
				dialog2.hide();

				Bitmap photo = new Bitmap(64, 48);
				PhotoCropper cropper = PhotoCropper.createAndShow(photo, new Event(new Listener() {}, 1), null);
				assertTrue(inFront(PhotoCropper.class));
				cropper.hide();

				new ImageImport().addOneImageToGallery(null, true);
				assertTrue(inFront(AlertWindow.class));
				Application.getCurrentApp().getFrontWindow().hide();
			}
		});
		assertFalse(err, err.contains("\tat "));
	}

	/** Whether a window of the class comes in front of the current app within 30 s. */
	public static boolean inFront(Class c) throws InterruptedException
	{
		for (int i = 0; i < 300; i++, Thread.sleep(100))
			if (c.isInstance(Application.getCurrentApp().getFrontWindow()))
				return true;
		return false;
	}

	public interface Steps
	{
		void run() throws Exception;
	}

	/**
	 * Runs the steps on a thread that the running app's dispatcher starts (as BootedSimulatorTest
	 * runs a test), rethrows what they throw, and returns what was printed on stderr meanwhile.
	 */
	public static String onAppThread(final Steps steps) throws Throwable
	{
		final Throwable[] thrown = new Throwable[1];
		final CountDownLatch done = new CountDownLatch(1);
		final ByteArrayOutputStream err = new ByteArrayOutputStream();
		final PrintStream hostErr = System.err;
		System.setErr(new PrintStream(new OutputStream() {
			public void write(int b)
			{
				err.write(b);
				hostErr.write(b);
			}
		}, true));
		try {
			Listener starter = new Listener() {
				public boolean receiveEvent(Event e)
				{
					new Thread("steps") {
						public void run()
						{
							try {
								steps.run();
							} catch (Throwable t) {
								thrown[0] = t;
							} finally {
								done.countDown();
							}
						}
					}.start();
					return true;
				}
			};
			starter.sendEvent(1);
			assertTrue("the steps did not end in 60 s", done.await(60, TimeUnit.SECONDS));
			// what the app's threads print after the last step
			Thread.sleep(1000);
		} finally {
			System.setErr(hostErr);
		}
		if (thrown[0] != null)
			throw thrown[0];
		return err.toString();
	}
}
