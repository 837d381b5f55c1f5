/*
 * Each test makes its calls through LibraryWindowsTest.onApp, so they run on the running app's
 * dispatcher. It then waits with PickerKeysTest.waitForFront until the resulting window is active,
 * drives it with device key codes through press, and ends with assertNoTrace so no stack trace
 * reached stderr. Every window a test opens is hidden again, so the next test's waitForFront finds
 * its own window in front. All tests share one booted simulator, started once in boot and undone
 * by restoreErr after the class.
 */
package danger.ui;

import danger.BootedSimulatorTest;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceEvents;
import danger.bluetooth.Address;
import danger.bluetooth.Device;
import danger.bluetooth.DeviceListView;
import danger.internal.theme.DeleteThemeDialog;
import danger.internal.theme.InstallableTheme;
import danger.internal.theme.ThemeManager;
import danger.storage.StorageManager;
import danger.util.Folder;
import danger.util.MetaBitmaps;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static danger.BootedSimulatorTest.assertNoTrace;
import static danger.BootedSimulatorTest.press;
import static danger.ui.LibraryWindowsTest.onApp;
import static danger.ui.PickerKeysTest.waitForFront;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The system resources that library classes of device apps read, in the booted simulator (in a JVM
 * of its own), each call played on a thread of the running app as the app makes it: folder,
 * bluetooth device and MetaBitmaps icons, the folder editor, the theme dialogs, the memory-card
 * alert. Skipped without a display.
 */
public class LibraryResourcesTest
{
	@BeforeClass
	public static void boot() throws Exception
	{
		// Paired with restoreErr in restore; the booted simulator stays up for every test in the
		// class.
		BootedSimulatorTest.bootAsUserKeepingErr();
	}

	@AfterClass
	public static void restore()
	{
		BootedSimulatorTest.restoreErr();
	}

	/**
	 * Device key codes handed to press: BACKSPACE deletes the focused list item, MENU opens the
	 * action menu, WHEEL presses the focused item or the default button.
	 */
	private static final int BACKSPACE = 55, MENU = 104, WHEEL = 106;

	/** Hides the window on the app's thread. */
	static void hide(final Window w) throws Exception
	{
		// Views are shown and hidden on the app's thread; onApp waits up to 30 s and rethrows what
		// the call threw.
		onApp(new Callable() {
			public Object call()
			{
				w.hide();
				return null;
			}
		});
	}

	@Test
	public void folderDeviceAndMetaIconsAreThereAndAPairedDevicePaints() throws Exception
	{
		// The Folder is built on the app's thread, but its icons and the static ones are read from
		// the test thread.
		Folder folder = (Folder) onApp(new Callable() {
			public Object call()
			{
				return new Folder("Mail");
			}
		});
		assertNotNull(folder.getOpenIcon());
		assertNotNull(folder.getClosedIcon());
		// Walks each int from INBOX_FOLDER to TRASH_FOLDER inclusive, checking both the open and
		// the closed icon of each.
		for (int type = Folder.INBOX_FOLDER; type <= Folder.TRASH_FOLDER; type++) {
			assertNotNull("open " + type, Folder.getIcon(type, true));
			assertNotNull("closed " + type, Folder.getIcon(type, false));
		}
		// smart phone, phone, PDA, computer, car, headset, handsfree
		int[] classes = { 0x20c, 0x204, 0x110, 0x10c, 0x420, 0x404, 0x408 };
		final Device[] devices = new Device[classes.length];
		for (int i = 0; i < classes.length; i++) {
			// The index ends the address, so the seven devices get distinct addresses, from
			// 00:11:22:33:44:00 to 00:11:22:33:44:06.
			devices[i] = new Device(new Address("00:11:22:33:44:0" + i), classes[i], "Device " + i, "", true);
			assertNotNull("menu " + i, devices[i].getIcon(Device.ICON_MENU));
			assertNotNull("title bar " + i, devices[i].getIcon(Device.ICON_TITLEBAR));
		}
		assertNotNull(MetaBitmaps.get(MetaBitmaps.ID_SMALL_ALERT_ICON_CAUTION));
		for (int id = MetaBitmaps.ID_ICON_SPEAKER; id <= MetaBitmaps.ID_ICON_FLASH; id++)
			assertNotNull("meta " + id, MetaBitmaps.get(id));
		Bitmap[] speaker = MetaBitmaps.getSpeakerIcons();
		for (int i = 0; i < speaker.length; i++)
			assertNotNull("speaker " + i, speaker[i]);

		// the paired devices listed in a dialog, painted
		DialogWindow dialog = (DialogWindow) onApp(new Callable() {
			public Object call()
			{
				DeviceListView list = new DeviceListView();
				for (int i = 0; i < devices.length; i++)
					list.updateEntry(devices[i], null, 1);
				list.setSize(200, 100);
				DialogWindow w = new DialogWindow("Devices");
				w.addChild(list);
				list.show();
				w.show();
				return w;
			}
		});
		// waitForPaint makes the list paint before assertNoTrace, so an exception thrown while
		// painting would already be on stderr.
		waitForFront(dialog);
		WindowManager.waitForPaint();
		assertNoTrace();
		hide(dialog);
	}

	@Test
	public void folderEditorHasNewInItsMenuAndConfirmsADelete() throws Exception
	{
		// Filled on the app's thread by the owner; the latch lets the test thread wait for the
		// delete event.
		final Object[] deleted = new Object[1];
		final CountDownLatch delete = new CountDownLatch(1);
		final Listener owner = new Listener() {
			public boolean receiveEvent(Event e)
			{
				deleted[0] = e.argument;
				delete.countDown();
				return true;
			}
		};
		FolderEditor editor = (FolderEditor) onApp(new Callable() {
			public Object call()
			{
				FolderEditor e = new FolderEditor("Folder", "Folders", null);
				e.setListener(owner);
				e.setEvents(1, 2, 3);
				ListView custom = new ListView();
				custom.addItem("Work", 1, 0, "work");
				e.setCustomList(custom);
				e.show();
				((Container) custom.getParent()).setFocusedChild(custom);
				return e;
			}
		});
		waitForFront(editor);
		assertEquals("New Folder\u2026", editor.getActionMenu().getItemWithID(1).getTitle());
		// New... (the menu's first item) asks for the new folder's name, OK adds it
		press(MENU);
		waitForFront(BaseMenuWindow.class);
		// WHEEL on the open menu picks its first item, New Folder, which opens the AddDialog.
		press(WHEEL);
		AddDialog add = (AddDialog) waitForFront(AddDialog.class);
		assertEquals("OK", add.mButtons[DialogWindow.BOTTOM_POSITION1].getTitle());
		hide(add);
		// Waiting for the editor again keeps BACKSPACE from going to the closing AddDialog.
		waitForFront(editor);
		press(BACKSPACE);
		AlertWindow confirm = (AlertWindow) waitForFront(AlertWindow.class);
		assertEquals("Delete Folder", confirm.getTitle());
		assertEquals("Delete \"Work\"?", confirm.getMessage());
		// Delete, the default button: the owner is told which item
		press(WHEEL);
		// The owner's event argument is the data given to the list item, so "work" rather than its
		// title "Work".
		assertTrue(delete.await(30, TimeUnit.SECONDS));
		assertEquals("work", deleted[0]);
		hide(editor);
		assertNoTrace();
	}

	@Test
	public void themeInstallShowsItsMarqueeAndTheDeleteThemeDialogItsText() throws Exception
	{
		Hashtable table = new Hashtable();
		table.put("name", "Ocean");
		table.put("uid", "ocean");
		table.put("ring-background", new byte[0]);
		final InstallableTheme ocean = new InstallableTheme(table);
		assertTrue((Boolean) onApp(new Callable() {
			public Object call()
			{
				return ThemeManager.installTheme(ocean);
			}
		}));
		// The theme's notification is taken as the last marquee in the removed array.
		MarqueeAlert[] marquees = NotificationManager.getActiveNotifier().removeAll();
		assertEquals("Theme installed", marquees[marquees.length - 1].getText().toString());

		DeleteThemeDialog dialog = (DeleteThemeDialog) onApp(new Callable() {
			public Object call()
			{
				return DeleteThemeDialog.createAndShow("Forest", new Listener(), 1, null, null, null);
			}
		});
		waitForFront(dialog);
		// Child 2 names the theme being deleted, in quotes; the popup's first entry is the theme
		// installed just above.
		assertTrue(((StaticTextBox) dialog.getDescendantWithID(2)).getText().indexOf("\"Forest\"") >= 0);
		assertEquals("Ocean", ((PopupMenu) dialog.getDescendantWithID(3)).getItem(0).getTitle());
		hide(dialog);
		assertNoTrace();
	}

	@Test
	public void theDefaultStyleComesBackAfterACustomOne() throws Exception
	{
		final int text = Style.getDefaultStyle().getColor(Style.TEXT_COLOR);
		onApp(new Callable() {
			public Object call()
			{
				Style custom = new Style(Style.getDefaultStyle());
				// XOR with 0xffffff flips each of the low 24 bits, so the custom colour always
				// differs from the default, e.g. 0x000000 becomes 0xffffff.
				custom.setColor(Style.TEXT_COLOR, text ^ 0xffffff);
				Style.setSystemStyle(custom);
				Style.setSystemStyle(null);
				return null;
			}
		});
		// Setting a null system style must bring back the default's text colour read before the
		// change.
		assertEquals(text, Style.getSystemStyle().getColor(Style.TEXT_COLOR));
	}

	@Test
	public void cardRemovedWhileWritingShowsItsAlert() throws Exception
	{
		// The private static listener is reached by reflection, so the write-error alert event
		// arrives just as StorageManager's own listener would receive it.
		Field f = StorageManager.class.getDeclaredField("sListener");
		f.setAccessible(true);
		((Listener) f.get(null)).sendEvent(ResourceEvents.EVENT_WRITE_ERROR_ALERT);
		AlertWindow alert = (AlertWindow) waitForFront(AlertWindow.class);
		assertTrue(alert.getMessage(), alert.getMessage().indexOf("memory card") >= 0);
		hide(alert);
		assertNoTrace();
	}
}
