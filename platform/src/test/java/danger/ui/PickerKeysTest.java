package danger.ui;

import danger.BootedSimulatorTest;
import danger.app.Event;
import danger.audio.ToneGallery;
import danger.internal.Date;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static danger.BootedSimulatorTest.assertNoTrace;
import static danger.BootedSimulatorTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The library's pickers in the booted simulator (in a JVM of their own, so that no window of
 * another test is in front), in a dialog of the running app, driven by device keys as the
 * simulator window sends them: the date picker's calendar, and recording a ring tone from the
 * ring-tone picker. Skipped without a display.
 */
public class PickerKeysTest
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

	private static final int LEFT = 98, BACK = 105, WHEEL = 106, WHEEL_DOWN = 108;

	/** Waits until a window of the class (or the window itself) is in front; that window. */
	static Window waitForFront(Object classOrWindow) throws InterruptedException
	{
		Window front = null;
		for (int i = 0; i < 300; i++, Thread.sleep(100)) {
			front = WindowManager.getActiveWindow();
			if (front == classOrWindow || classOrWindow instanceof Class && ((Class) classOrWindow).isInstance(front))
				return front;
		}
		throw new AssertionError("expected " + classOrWindow + " in front, not " + front);
	}

	/** A dialog holding the control, shown, the control focused. */
	static DialogWindow showInDialog(final Control control) throws Exception
	{
		DialogWindow dialog = (DialogWindow) LibraryWindowsTest.onApp(new Callable() {
			public Object call()
			{
				DialogWindow w = new DialogWindow("Pickers");
				w.addChild(control);
				control.show();
				w.show();
				w.setFocusedChild(control);
				return w;
			}
		});
		return (DialogWindow) waitForFront(dialog);
	}

	static Object field(Object o, String name) throws Exception
	{
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void datePickerShowsItsMonthBackLeavesItsDateAndEnterPicksADay() throws Exception
	{
		DatePicker picker = new DatePicker();
		picker.setDate(new Date(2024, 5, 15));
		DialogWindow dialog = showInDialog(picker);
		press(WHEEL);
		ScreenWindow calendar = (ScreenWindow) waitForFront(ScreenWindow.class);
		assertEquals("MAY 2024", field(calendar.getFirstChild(), "mTitle"));
		// the first Back leaves the days, the second the calendar
		press(BACK, BACK);
		waitForFront(dialog);
		assertEquals(15, ((Date) field(picker, "mDate")).getDay());
		press(WHEEL);
		waitForFront(ScreenWindow.class);
		press(LEFT, WHEEL);
		waitForFront(dialog);
		assertEquals(14, ((Date) field(picker, "mDate")).getDay());
		assertNoTrace();
	}

	@Test
	public void dateTimeEditorWithLimitsIsClearedBySetDateNull() throws Exception
	{
		Object date = LibraryWindowsTest.onApp(new Callable() {
			public Object call()
			{
				DateTimeEditor editor = new DateTimeEditor(new Date(2024, 5, 15));
				editor.limitToDangerEpoch();
				editor.setDate((Date) null);
				return editor.getDate();
			}
		});
		assertNull(date);
	}

	@Test
	public void recordRingToneRecordsAndAddsTheNamedToneToTheGallery() throws Exception
	{
		final RingTonePicker picker = new RingTonePicker();
		showInDialog(picker);
		// the popup's last item, Record Ring Tone..., picked: its event
		MenuItem record = (MenuItem) LibraryWindowsTest.onApp(new Callable() {
			public Object call()
			{
				picker.initializePopupMenu();
				return picker.mPopupMenu.getItem(picker.mPopupMenu.itemCount() - 1);
			}
		});
		assertEquals("Record Ring Tone...", record.getTitle());
		picker.sendEvent(new Event(record.getEvent()));
		// Record, Stop, then Save (below the player's buttons)
		Window recorder = waitForFront(AudioRecordWindow.class);
		press(WHEEL);
		// recording: its container with Stop shows
		for (int i = 0; i < 300 && !recorder.getChildWithID(13).isVisible(); i++)
			Thread.sleep(100);
		Thread.sleep(500);
		press(WHEEL);
		waitForFront(AudioRecordedWindow.class);
		press(WHEEL_DOWN, WHEEL);
		waitForFront(RingToneRecordedDialog.class);
		// "hum", then Enter to Done and Enter on it
		press(8, 21, 13, WHEEL, WHEEL);
		String names = "";
		for (int i = 0; i < 300 && !names.toLowerCase().contains("hum"); i++, Thread.sleep(100))
			names = ToneGallery.getNamesFromGroup("My Ring Tones", picker.getGroupFilter(), 0).toString();
		assertEquals("[Hum]", names);
		assertNoTrace();
	}
}
