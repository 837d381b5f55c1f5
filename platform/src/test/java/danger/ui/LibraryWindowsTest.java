package danger.ui;

import danger.BootedSimulatorTest;
import danger.app.Event;
import danger.app.Listener;
import danger.audio.ToneGallery;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static danger.BootedSimulatorTest.assertNoTrace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The library's own windows open from their library calls in the booted simulator (danger.Boot in
 * this JVM, its files in a temporary folder), each on a thread of the running app as an app calls
 * them, with their system resources and no exception on stderr. Skipped without a display.
 */
public class LibraryWindowsTest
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

	/** Runs the call on the running app's dispatcher, as the app's own code runs, and returns its result. */
	public static Object onApp(final Callable call) throws Exception
	{
		final Object[] result = new Object[2];
		final CountDownLatch done = new CountDownLatch(1);
		new Listener() {
			public boolean receiveEvent(Event e)
			{
				try {
					result[0] = call.call();
				} catch (Throwable t) {
					result[1] = t;
				} finally {
					done.countDown();
				}
				return true;
			}
		}.sendEvent(1);
		assertTrue("the app did not run the call", done.await(30, TimeUnit.SECONDS));
		if (result[1] instanceof Exception)
			throw (Exception) result[1];
		if (result[1] != null)
			throw (Error) result[1];
		return result[0];
	}

	/**
	 * The window in front (of any app) once its title or its alert message holds the text, or the
	 * one in front after 30 s.
	 */
	public static Window waitForFront(String text) throws InterruptedException
	{
		Window front = null;
		for (int i = 0; i < 300; i++, Thread.sleep(100)) {
			front = WindowManager.getActiveWindow();
			if (front instanceof DialogWindow && String.valueOf(((DialogWindow) front).getTitle()).indexOf(text) >= 0
				|| front instanceof AlertWindow && String.valueOf(((AlertWindow) front).getMessage()).indexOf(text) >= 0)
				break;
		}
		return front;
	}

	/** The alert in front once its title or message holds the text. */
	public static AlertWindow alertInFront(String text) throws InterruptedException
	{
		Window front = waitForFront(text);
		assertTrue(String.valueOf(front), front instanceof AlertWindow);
		return (AlertWindow) front;
	}

	static byte[] beep() throws Exception
	{
		return Files.readAllBytes(new File("src/main/bundles/beep.wav").toPath());
	}

	@Test
	public void audioRecordAndPreviewWindowsOpen() throws Exception
	{
		final byte[] beep = beep();
		final AudioRecordWindow record = (AudioRecordWindow) onApp(new Callable() {
			public Object call()
			{
				AudioRecordWindow w = AudioRecordWindow.create(null, null, false);
				w.show();
				return w;
			}
		});
		assertTrue(record.isVisible());
		// the time left, set once the window has found its controls
		assertTrue(((StaticText) record.getDescendantWithID(7)).getText().length() > 0);

		AudioRecordedWindow recorded = (AudioRecordedWindow) onApp(new Callable() {
			public Object call()
			{
				AudioRecordedWindow w = AudioRecordedWindow.create(record, null, beep);
				w.show();
				return w;
			}
		});
		assertTrue(recorded.isVisible());

		final CountDownLatch named = new CountDownLatch(1);
		final Listener owner = new Listener() {
			public boolean receiveEvent(Event e)
			{
				named.countDown();
				return true;
			}
		};
		RingToneRecordedDialog name = (RingToneRecordedDialog) onApp(new Callable() {
			public Object call()
			{
				return RingToneRecordedDialog.createAndShow(owner, 1, 2);
			}
		});
		assertTrue(name.isVisible());
		// Done is off while the name is empty
		assertFalse(name.getFrameButtonWithID(1).isEnabled());

		AudioPreviewWindow preview = (AudioPreviewWindow) onApp(new Callable() {
			public Object call()
			{
				return AudioPreviewWindow.play("Beep", beep);
			}
		});
		// the length line, once playback has started
		for (int i = 0; i < 300 && preview.mInfoView.getText().length() == 0; i++)
			Thread.sleep(100);
		assertEquals("0 seconds", preview.mInfoView.getText());

		ToneGallery.showDeleteRingToneDialog("Bell", null, null);
		Window front = null;
		for (int i = 0; i < 300; i++, Thread.sleep(100)) {
			front = WindowManager.getActiveWindow();
			if (front != null && front.getClass().getName().equals("danger.audio.DeleteRingToneDialog"))
				break;
		}
		assertEquals("danger.audio.DeleteRingToneDialog", front.getClass().getName());
		assertTrue(((StaticTextBox) front.getDescendantWithID(2)).getText().indexOf("\"Bell\"") >= 0);
		assertNoTrace();
	}

	@Test
	public void ringTonePickerMenuHasItsTitles() throws Exception
	{
		RingTonePicker picker = (RingTonePicker) onApp(new Callable() {
			public Object call()
			{
				RingTonePicker p = new RingTonePicker();
				p.initializePopupMenu();
				return p;
			}
		});
		BaseMenu menu = picker.mPopupMenu;
		assertEquals("None", menu.getItem(0).getTitle());
		// the factory tones' groups, each with its tone
		assertEquals("Alerts", menu.getItem(2).getTitle());
		assertEquals("Alert", menu.getItem(2).getSubMenu().getItem(0).getTitle());
		assertEquals("Ring Tones", menu.getItem(3).getTitle());
		assertEquals("Ring", menu.getItem(3).getSubMenu().getItem(0).getTitle());
		int count = menu.itemCount();
		// the simulator can record: the menu ends in the record item with its icon
		MenuItem record = menu.getItem(count - 1);
		assertEquals("Record Ring Tone...", record.getTitle());
		assertNotNull(record.getIcon());
		assertNoTrace();
	}

	@Test
	public void licenseViewBuildsItsButtonsAndText() throws Exception
	{
		View license = (View) onApp(new Callable() {
			public Object call() throws Exception
			{
				Constructor c = Class.forName("danger.internal.DangerLicenseView")
					.getDeclaredConstructor(new Class[] { Boolean.TYPE, Boolean.TYPE, Event.class });
				c.setAccessible(true);
				View v = (View) c.newInstance(new Object[] { Boolean.TRUE, Boolean.TRUE, null });
				((ScrollView) v).setActualSize(220, 140);
				DialogWindow w = new DialogWindow("License");
				w.addChild(v);
				w.show();
				return v;
			}
		});
		// the banner, the notice, the text's box and the Cancel and Accept buttons
		boolean accept = false;
		for (View v = ((Container) license).getFirstChild(); v != null; v = v.getSibling())
			accept |= v instanceof Button && "Accept".equals(((Button) v).getTitle());
		assertTrue(accept);
		assertNoTrace();
	}

	@Test
	public void dialogLaysOutItsSecondTopButtonOnceTheCancelButtonIsGone() throws Exception
	{
		onApp(new Callable() {
			public Object call()
			{
				DialogWindow w = new DialogWindow("Top buttons");
				w.addTopFrameButton("Go", 0, 0, null, 'g');
				w.setShowCancel(false);
				w.setSize(200, 100);
				return null;
			}
		});
	}

	@Test
	public void aListGivenNoItemsHasNoSelectedItem() throws Exception
	{
		assertEquals(null, onApp(new Callable() {
			public Object call()
			{
				ListView list = new ListView();
				list.setItems(new Vector());
				return list.getSelectedItem();
			}
		}));
	}

	@Test
	public void aLetterTypedIntoAFolderViewWithoutFoldersSelectsNothing() throws Exception
	{
		onApp(new Callable() {
			public Object call()
			{
				FolderView view = new FolderView(0, 0, 200, 100);
				Event key = new Event();
				key.data = 'a';
				view.eventKeyDown('a', key);
				return null;
			}
		});
	}
}
