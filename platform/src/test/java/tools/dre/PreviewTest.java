package tools.dre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrador.preview.PreviewApp;

import danger.ui.StaticText;
import danger.ui.Window;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The editor's live preview as the editor joins it: Preview.Init boots the simulator in this
 * process with the preview app, a dialog read from a .rsrc file is shown in the device window,
 * and an edited static text shows again. It needs a display (Xvfb), so it is skipped headless.
 */
public class PreviewTest
{
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@Test
	public void dialogIsShownInTheDeviceWindowAndFollowsAnEditedText() throws Exception
	{
		ResourceFile rf = openWithPreview(mTemp, "dialog ID_MAIN\n\ttitle = \"Main\"\n\tstaticText\n" +
			"\t\ttext = \"Welcome\"\n\t\tid = ID_WELCOME\n\tbutton\n\t\ttitle = \"OK\"\n\t\tid = ID_OK\n" +
			"\t\ttop = 30\nendDialog\n");
		DialogResource dialog = (DialogResource) rf.getResource("ID_MAIN");
		StaticTextResource text = (StaticTextResource) dialog.getControl(0);
		Preview.showDialog(dialog, rf, null);
		assertEquals("Welcome", shownText(text));

		text.editText("Changed");
		Preview.showDialog(dialog, rf, null);
		assertEquals("Changed", shownText(text));
	}

	/**
	 * The resource file of the text, opened in the editor (its settings and preferences in the
	 * temporary folder), with the live preview started. Skipped without a display.
	 */
	static ResourceFile openWithPreview(TemporaryFolder temp, String rsrc) throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		System.setProperty("com.ixrador.flash.settings_file", temp.newFile("settings").getPath());
		System.setProperty("java.util.prefs.userRoot", temp.newFolder("prefs").getPath());
		Prefs.Init();
		KeywordTable.init();
		File file = temp.newFile("app.rsrc");
		Files.write(file.toPath(), rsrc.getBytes("UTF-8"));
		ResourceFile rf = new RsrcController(file, false).getFile();

		Preview.setUsePreview(true);
		Preview.Init(new String[0]);
		// the simulator launches the preview app (Config boot app apps.preview) on its own thread;
		// sMe is set first thing in its constructor, and the control pools that dialogs take their
		// controls from are filled by events it queues: wait until every pool is full
		assertTrue("the preview app did not fill its control pools", controlPoolsFull(300));
		return rf;
	}

	/**
	 * Whether, within tries tenths of a second, the preview app exists with its dialog windows and
	 * full control pools.
	 */
	private static boolean controlPoolsFull(int tries) throws Exception
	{
		java.lang.reflect.Field pools = PreviewApp.class.getDeclaredField("m_controlStorage");
		java.lang.reflect.Field size = PreviewApp.class.getDeclaredField("kControlStorageSize");
		java.lang.reflect.Field dialogs = PreviewApp.class.getDeclaredField("m_dialogWindows");
		pools.setAccessible(true);
		size.setAccessible(true);
		dialogs.setAccessible(true);
		for (int i = 0; i < tries; i++, Thread.sleep(100)) {
			java.util.Vector[] v = PreviewApp.sMe == null ? null : (java.util.Vector[]) pools.get(PreviewApp.sMe);
			boolean full = v != null && dialogs.get(PreviewApp.sMe) != null;
			for (int t = 0; full && t < v.length; t++)
				full = v[t].size() >= size.getInt(null);
			if (full)
				return true;
		}
		return false;
	}

	/** The text of the static text in the dialog in front in the device window. */
	private static String shownText(StaticTextResource rsrc) throws InterruptedException
	{
		Window shown = Preview.s_window;
		for (int i = 0; i < 300 && PreviewApp.sMe.getFrontWindow() != shown; i++)
			Thread.sleep(100);
		assertEquals(shown, PreviewApp.sMe.getFrontWindow());
		return ((StaticText) Preview.getControl(rsrc)).getText();
	}
}
