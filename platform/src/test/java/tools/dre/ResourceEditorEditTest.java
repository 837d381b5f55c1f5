/*
 * Exercises the editor's model and Swing editors in process rather than through main. Each test
 * either builds a ResourceFile through an RsrcController or creates an editor class directly. It
 * changes them the way the UI would, then checks the model, the saved text or the component state.
 * KeywordTable.init runs before any file is parsed. Preview.setUsePreview(false) keeps the
 * simulator out, and restorePreview switches the preview back on after every test, because that
 * setting is static. Tests that open windows are skipped when the environment is headless.
 */
package tools.dre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.text.Document;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The interactive editor's load, edit and save path through its own model: a file opened by a
 * controller without a frame, a string edited, a button added to a dialog as Add Widget adds it,
 * then Save, and the saved file parsed again. Headless, with the preview off.
 */
public class ResourceEditorEditTest
{
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/**
	 * Runs even when a test fails, so a test that switched the preview off cannot leave it off for
	 * tests run later in the same JVM.
	 */
	@After
	public void restorePreview()
	{
		Preview.setUsePreview(true);
	}

	@Test
	public void editedStringAndAddedButtonAreSavedAndParseAgain() throws Exception
	{
		KeywordTable.init();
		Preview.setUsePreview(false);
		File file = mTemp.newFile("app.rsrc");
		Files.write(file.toPath(), ("string ID_GREETING \"Hello\"\n\n" +
			"dialog ID_MAIN\n\ttitle = \"Main\"\n\tstaticText\n\t\ttext = \"Welcome\"\n" +
			"\t\tid = ID_WELCOME\nendDialog\n").getBytes("UTF-8"));

		RsrcController controller = new RsrcController(file, false);
		ResourceFile rf = controller.getFile();
		assertTrue(((StringResource) rf.getResource("ID_GREETING")).setString("Hi there"));
		DialogResource dialog = (DialogResource) rf.getResource("ID_MAIN");
		ButtonResource button = ButtonResource.create();
		// As Add Widget does it, the button starts with the preference default ID and
		// assignUniqueID makes that unique in the dialog; the saved text expects CNTRL_ID_1.
		button.setID(Prefs.getDefaultControlID(), null);
		dialog.assignUniqueID(button);
		// Places the button below ID_WELCOME with a gap of 2, saved as positionBelow = ID_WELCOME
		// : 2.
		button.setYPosition(3, "ID_WELCOME", "2");
		// Appended after the static text, so the button is control index 1 when the file is read
		// again.
		dialog.addControl(button);
		controller.doSave();

		String saved = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(saved, saved.contains("string ID_GREETING \"Hi there\"\n"));
		assertTrue(saved, saved.contains("\tbutton\n\t\ttitle = \"Button\"\n\t\tid = CNTRL_ID_1\n" +
			"\t\tpositionBelow = ID_WELCOME : 2\n"));
		// A fresh ResourceFile, not the controller's, parses the written file, so the test proves
		// the saved text is valid and keeps the new ID.
		ResourceFile again = new ResourceFile(file, mTemp.getRoot().getPath() + File.separator, null, false);
		assertEquals("CNTRL_ID_1", ((DialogResource) again.getResource("ID_MAIN")).getControl(1).getID());
	}

	@Test
	public void itemEditsReportedUnderTheirOwnerKeepTheEmbeddedStringCount() throws Exception
	{
		// The item editors report the alert or window, as the items' strings are listed under it.
		KeywordTable.init();
		File file = mTemp.newFile("items.rsrc");
		Files.write(file.toPath(), ("textInputAlert ID_ASK\n\ttitle = \"Ask\"\n\ttext = \"Name?\"\n" +
			"\tbutton\n\t\ttitle = \"OK\"\n\t\tposition = buttonBottom1\n" +
			"\ttextField\n\t\ttitle = \"Name\"\n\t\tposition = top\n\t\tid = ID_NAME\nendTextInputAlert\n\n" +
			"dialog ID_MAIN\n\ttitle = \"Main\"\n\tcheckBoxGroup\n\t\tid = ID_GROUP\n\t\tcheckBox\n" +
			"\t\t\ttitle = \"First\"\n\t\t\tid = ID_FIRST\n\tendCheckBoxGroup\nendDialog\n").getBytes("UTF-8"));
		ResourceFile rf = new RsrcController(file, false).getFile();
		TextInputAlertResource alert = (TextInputAlertResource) rf.getResource("ID_ASK");
		DialogResource dialog = (DialogResource) rf.getResource("ID_MAIN");
		// Taken before any edit; it is 6 for this file and must be the same after the edits.
		int count = rf.getNumResources(5);
		// Two rounds, so that reporting the same owner a second time is covered too.
		for (int i = 0; i < 2; i++) {
			assertTrue(alert.getButton(0).editTitle("Okay " + i));
			assertTrue(alert.getTextField(0).editTitle("Your name " + i));
			rf.modifiedResource(alert);
			assertTrue(((CheckBoxGroupResource) dialog.getControl(0)).getItem(0).editTitle("Item " + i));
			rf.modifiedResource(dialog);
		}
		assertEquals(6, count);
		assertEquals(count, rf.getNumResources(5));
	}

	@Test
	public void windowLocationWithoutThePreviewIsTheSavedOne()
	{
		// Quitting saves this location; with -nopreview there is no simulator screen to ask.
		Preview.setUsePreview(false);
		assertEquals(Prefs.getPreviewLocation(), Preview.getWindowLocation());
	}

	@Test
	public void typingAKeyRenamesTheSelectedResourceAndKeepsItSelected() throws Exception
	{
		// Each keystroke in the Key field renames the resource; the row stays selected, so the
		// Resource menu's Delete, Cut and Copy stay enabled. Needs a display (Xvfb).
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// Preferences go to a temporary folder before Prefs.Init reads them, so the user's stored
		// settings are not touched.
		System.setProperty("java.util.prefs.userRoot", mTemp.newFolder("prefs").getPath());
		Prefs.Init();
		KeywordTable.init();
		Preview.setUsePreview(false);
		File file = mTemp.newFile("keys.rsrc");
		Files.write(file.toPath(), "string ID_A \"A\"\nstring ID_B \"B\"\n".getBytes("UTF-8"));
		// true builds the RsrcFrame, unlike the other tests, which open files without one.
		final RsrcController controller = new RsrcController(file, true);
		final RsrcFrame frame = controller.getFrame();
		final DangerResource second = controller.getFile().getResource("ID_B");
		// Selection and typing run on the event thread, and invokeAndWait returns only after they
		// finish, so the checks below see their effect.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.selectResource(second);
				Document key = frame.m_keyField.getDocument();
				try {
					// Two inserts at the end stand for two keystrokes; each one renames ID_B, so
					// the key ends as ID_BXY.
					key.insertString(key.getLength(), "X", null);
					key.insertString(key.getLength(), "Y", null);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// The table is private, so it is read through reflection; row 1 is ID_B, the second of the
		// two resources.
		java.lang.reflect.Field table = RsrcFrame.class.getDeclaredField("m_resTable");
		table.setAccessible(true);
		assertEquals("ID_BXY", second.getKey());
		assertEquals(1, ((JTable) table.get(frame)).getSelectedRow());
		frame.dispose();
	}

	@Test
	public void textInputAlertSampleWithoutArgumentsDeclaresItsAlertOnce() throws Exception
	{
		KeywordTable.init();
		File file = mTemp.newFile("ask.rsrc");
		Files.write(file.toPath(), ("textInputAlert ID_ASK\n\ttitle = \"Ask\"\n\ttext = \"Name?\"\n" +
			"\ttextField\n\t\ttitle = \"Name\"\n\t\tposition = top\nendTextInputAlert\n").getBytes("UTF-8"));
		TextInputAlertResource alert =
			(TextInputAlertResource) new RsrcController(file, false).getFile().getResource("ID_ASK");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The sample for an alert given no arguments must not declare the alert twice, so the
		// first and last positions of the declaration have to match.
		alert.exportGetLine(new PrintStream(out, true), "ID_ASK");
		String sample = out.toString();
		assertEquals(sample, sample.indexOf("TextInputAlertWindow alert"),
			sample.lastIndexOf("TextInputAlertWindow alert"));
		assertTrue(sample, sample.contains("<app>.showTextInputAlert(ID_ASK"));
	}

	@Test
	public void localizerLoadsAndSavesASliderDescription() throws Exception
	{
		// The editor lays out its panel in an editor window. Needs a display (Xvfb).
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		KeywordTable.init();
		// The slider editor is exercised in Localizer mode, and the finally block sets Engineer
		// mode again so later tests do not inherit Localizer.
		ResourceEditor.setEditMode(Prefs.kMode_Localizer);
		try {
			SliderResource slider = SliderResource.create();
			assertTrue(slider.editDescription("Volume"));
			SliderEditor editor = new SliderEditor(new EditorWindow(null), new DialogResource());
			// Loading the slider fills m_description from the slider's description.
			editor.setControlInternal(slider);
			assertEquals("Volume", editor.m_description.getText());
			// m_control is set directly so that saveToResourceInternal writes the field's text
			// into this slider.
			editor.m_control = slider;
			editor.m_description.setText("Lautstärke");
			assertTrue(editor.saveToResourceInternal());
			assertEquals("Lautstärke", slider.getDescription());
		} finally {
			ResourceEditor.setEditMode(Prefs.kMode_Engineer);
		}
	}

	@Test
	public void closingTheShortcutDialogAbandonsTheEdit() throws Exception
	{
		// The title bar's close control cancels the cell's edit, as Cancel does. Needs a display.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final ShortcutEditor editor = new ShortcutEditor(new JTextField());
		// Holds the name of whichever listener callback arrives, or stays null if none does.
		final String[] ended = { null };
		editor.addCellEditorListener(new CellEditorListener() {
			public void editingStopped(ChangeEvent e) { ended[0] = "stopped"; }
			public void editingCanceled(ChangeEvent e) { ended[0] = "canceled"; }
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// A WINDOW_CLOSING event is dispatched on the event thread, the same event a click
				// on the close control produces.
				editor.m_dialog.dispatchEvent(
					new java.awt.event.WindowEvent(editor.m_dialog, java.awt.event.WindowEvent.WINDOW_CLOSING));
			}
		});
		assertEquals("canceled", ended[0]);
		// The flag must be cleared as well, so the editor does not act as if its dialog were still
		// up.
		assertFalse(editor.m_showingDialog);
		editor.m_dialog.dispose();
	}
}
