package danger.ui;

import danger.BootedSimulatorTest;
import danger.app.Application;
import danger.app.EventType;
import danger.app.Registrar;
import danger.helpers.SpecialCharacterHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static danger.BootedSimulatorTest.assertNoTrace;
import static danger.BootedSimulatorTest.key;
import static danger.BootedSimulatorTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The special characters and the text edit shortcuts in the example MIDlet's Name field, in the
 * booted simulator (this JVM, its files in a temporary folder), the keys sent as AWTScreen sends
 * them: raw key down (-73) and up (-74) events to EventManager. Skipped without a display.
 */
public class TextFieldSpecialCharactersTest
{
	/** Device keys (AWTScreen.toDeviceKey). */
	private static final int A = 1, B = 2, C = 3, E = 5, V = 22, TWO = 32, SPACE = 85, SYM = 87,
		RIGHT = 99, MENU = 104, WHEEL = 106;

	private static EditText sField;

	@BeforeClass
	public static void bootAndOpenTheExampleMIDlet() throws Exception
	{
		BootedSimulatorTest.bootAsUserKeepingErr();
		for (int i = 0; i < 600 && !inFront("apps.launcher", null); i++)
			Thread.sleep(100);
		// the home screen highlights the first app, Hello Suite, which lists its MIDlets; the first
		// one's Form focuses the Name field. Each key goes to the window in front when it is sent.
		press(WHEEL);
		for (int i = 0; i < 300 && !inFront("example.midlet", "Hello Suite"); i++)
			Thread.sleep(100);
		assertTrue("the MIDlet list is in front", inFront("example.midlet", "Hello Suite"));
		press(WHEEL);
		for (int i = 0; i < 300 && sField == null; i++) {
			Thread.sleep(100);
			View v = WindowManager.getActiveWindow();
			while (v instanceof Container && ((Container) v).getFocusedChild() != null)
				v = ((Container) v).getFocusedChild();
			if (v instanceof EditText)
				sField = (EditText) v;
		}
		assertTrue("the Name field has the focus", sField != null);
	}

	@AfterClass
	public static void restore()
	{
		BootedSimulatorTest.restoreErr();
	}

	/** Each test starts with "ab" typed into the empty field. */
	@Before
	public void typeAB() throws Exception
	{
		sField.setText("");
		press(A);
		press(B);
		waitForText("ab");
	}

	@Test
	public void menuSpaceOpensTheSpecialCharactersAndTheChosenOneIsInserted() throws Exception
	{
		key(EventType.EVENT_RAW_KEY_DOWN, MENU);
		press(SPACE);
		key(EventType.EVENT_RAW_KEY_UP, MENU);
		waitForHelper();
		// the favorites row comes first, the first default favorite selected
		press(WHEEL);
		waitForText("ab\u20ac");
		assertNoTrace();
	}

	@Test
	public void symWithALetterOffersThatLettersRow() throws Exception
	{
		key(EventType.EVENT_RAW_KEY_DOWN, SYM);
		press(E);
		key(EventType.EVENT_RAW_KEY_UP, SYM);
		waitForHelper();
		// 2 picks the second character of the E row
		press(TWO);
		waitForText("ab\u00e9");
		assertNoTrace();
	}

	@Test
	public void selectAllCopyAndPasteRunByTheirShortcuts() throws Exception
	{
		menuShortcut(A);
		menuShortcut(C);
		press(RIGHT);
		menuShortcut(V);
		waitForText("abab");
		assertNoTrace();
	}

	private static void menuShortcut(int keycode)
	{
		key(EventType.EVENT_RAW_KEY_DOWN, MENU);
		press(keycode);
		key(EventType.EVENT_RAW_KEY_UP, MENU);
	}

	/** Whether the bundle's app is in front with its front window active (of that title, any for null). */
	private static boolean inFront(String bundle, String title)
	{
		Application app = Registrar.getVisibleApp();
		Window w = WindowManager.getActiveWindow();
		return app != null && bundle.equals(app.getBundle().getName()) && w != null
			&& w == WindowManager.getFrontWindow(app) && (title == null || title.equals(w.getTitle()));
	}

	private static void waitForHelper() throws InterruptedException
	{
		for (int i = 0; i < 300 && !(WindowManager.getActiveWindow() instanceof SpecialCharacterHelper); i++)
			Thread.sleep(100);
		assertTrue("the special characters are shown",
			WindowManager.getActiveWindow() instanceof SpecialCharacterHelper);
	}

	private static void waitForText(String text) throws InterruptedException
	{
		for (int i = 0; i < 300 && !text.equals(sField.toString()); i++)
			Thread.sleep(100);
		assertEquals(text, sField.toString());
	}
}
