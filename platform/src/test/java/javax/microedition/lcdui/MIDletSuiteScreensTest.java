package javax.microedition.lcdui;

import danger.BootedSimulatorTest;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Registrar;
import danger.midlet.MIDletServiceUI;
import danger.ui.BaseMenuWindow;
import danger.ui.Container;
import danger.ui.PopupMenu;
import danger.ui.StaticText;
import danger.ui.Window;
import danger.ui.WindowManager;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static danger.BootedSimulatorTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The example MIDlet suite in the booted simulator, driven by device keys as the simulator window
 * sends them: its MIDlet list (danger.midlet.Launcher), the MIDlet preferences and security
 * screens of danger.midlet.MIDletServiceUI, and the texts a MIDP DateField with no value and a
 * phone-number TextField show. Skipped without a display.
 */
public class MIDletSuiteScreensTest
{
	private static final int MENU = 104, BACK = 105, WHEEL = 106, DOWN = 97, CANCEL = 112;

	@BeforeClass
	public static void boot() throws Exception
	{
		BootedSimulatorTest.bootAsUser();
	}

	@AfterClass
	public static void removePrefs()
	{
		BootedSimulatorTest.removePrefs();
	}

	@Test
	public void suiteShowsItsMIDletListRunsThePickedOneAndDoneLeaves() throws Exception
	{
		Registrar.bringToForeground(Bundle.findByName("example.midlet"));
		waitFor("example.midlet", "Hello Suite");
		press(DOWN);
		press(WHEEL);
		waitFor("example.midlet", "Hello MIDlet");
		// the MIDlet's Exit command (its menu: Next, Exit) returns to the list
		press(MENU);
		waitForMenu();
		press(DOWN);
		press(WHEEL);
		waitFor("example.midlet", "Hello Suite");
		press(BACK);
		waitFor("apps.launcher", null);
	}

	@Test
	public void preferencesAndSecurityOpenForTheSuiteAndReturn() throws Exception
	{
		Registrar.bringToForeground(Bundle.findByName("example.midlet"));
		waitFor("example.midlet", "Hello Suite");
		press(MENU);
		waitForMenu();
		press(WHEEL);
		Window prefs = waitFor("midp", "Preferences");
		assertEquals("Hello Suite 1.0", ((StaticText)prefs.getDescendantWithID(MIDletServiceUI.CNTRL_ID_1)).getText());
		// no screen size chosen yet: the default device's name
		assertEquals("Default", ((PopupMenu)prefs.getDescendantWithID(MIDletServiceUI.CNTRL_ID_5)).getTitle());
		press(BACK);
		waitFor("example.midlet", "Hello Suite");
		press(MENU);
		waitForMenu();
		press(DOWN);
		press(WHEEL);
		waitFor("midp", "Security");
		press(CANCEL);
		waitFor("example.midlet", "Hello Suite");
		press(BACK);
		waitFor("apps.launcher", null);
	}

	@Test
	public void dateFieldWithNoValueAndPhoneFieldShowTheirTexts() throws Exception
	{
		final Object[] views = new Object[2];
		runOnAppThread(new Runnable() {
			public void run()
			{
				views[0] = new DateField("When", DateField.DATE_TIME).getDangerView();
				views[1] = new TextField("Phone", "", 20, TextField.PHONENUMBER).getDangerView();
			}
		});
		Container date = (Container)views[0];
		assertEquals("Date", text((Container)date.getChildAt(0)));
		assertEquals("Time", text((Container)date.getChildAt(1)));
		// the window a phone-number field shows while its search for matching numbers runs
		Field progress = views[1].getClass().getDeclaredField("mProgressWindow");
		progress.setAccessible(true);
		assertEquals("Searching...", ((Window)progress.get(views[1])).getTitle());
	}

	/** The text of a date/time editor showing no value: its only child, a label. */
	private static String text(Container editor)
	{
		assertEquals(1, editor.childCount());
		return ((StaticText)editor.getChildAt(0)).getText();
	}

	/** Waits until the app in front shows its menu, which takes the next keys. */
	private static void waitForMenu() throws InterruptedException
	{
		for (int i = 0; i < 300; i++) {
			Application app = Registrar.getVisibleApp();
			if (app != null && WindowManager.getFrontWindow(app) instanceof BaseMenuWindow)
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("no menu in front");
	}

	/** Waits until the bundle's app is in front, with a front window of that title (any for null). */
	private static Window waitFor(String bundle, String title) throws InterruptedException
	{
		String seen = null;
		for (int i = 0; i < 300; i++) {
			Application app = Registrar.getVisibleApp();
			Window w = app != null ? WindowManager.getFrontWindow(app) : null;
			seen = (app != null ? app.getBundle().getName() : null) + " / " + (w != null ? w.getTitle() : null);
			if (app != null && app.getBundle().getName().equals(bundle)
				&& (title == null || (w != null && title.equals(w.getTitle()))))
				return w;
			Thread.sleep(100);
		}
		throw new AssertionError("expected " + bundle + " / " + title + ", in front: " + seen);
	}

	/** Runs r on a thread of the app in front, as its own code runs. */
	private static void runOnAppThread(final Runnable r) throws InterruptedException
	{
		final CountDownLatch done = new CountDownLatch(1);
		final Throwable[] error = new Throwable[1];
		new Listener() {
			public boolean receiveEvent(Event e)
			{
				try {
					r.run();
				} catch (Throwable t) {
					error[0] = t;
				}
				done.countDown();
				return true;
			}
		}.sendEvent(1);
		assertTrue(done.await(30, TimeUnit.SECONDS));
		if (error[0] != null)
			throw new AssertionError(error[0]);
	}
}
