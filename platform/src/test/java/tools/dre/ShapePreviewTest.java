package tools.dre;

import static org.junit.Assert.assertEquals;

import com.ixrador.preview.PreviewApp;

import danger.ui.geometry.Line;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Widget Picker's Shape in the editor's live preview: a shape with no type line, as the editor
 * writes one added from the picker whose panel was not saved, is a line (the parser's and the
 * shape editor's default), and the dialog holding it is shown in the device window. It needs a
 * display (Xvfb), so it is skipped headless.
 */
public class ShapePreviewTest
{
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@Test
	public void shapeWithoutTypeIsShownAsALine() throws Exception
	{
		ResourceFile rf = PreviewTest.openWithPreview(mTemp, "dialog ID_MAIN\n\ttitle = \"Main\"\n\tstaticText\n" +
			"\t\ttext = \"Welcome\"\n\t\tid = ID_WELCOME\n\tshape\n\t\tfillToRight = 0\n\t\theight = 1\n" +
			"\t\tlineType = vertical\n\t\tid = CNTRL_ID_1\n\t\talignWithParentLeft = 0\n" +
			"\t\tpositionBelow = ID_WELCOME : 2\nendDialog\n");
		DialogResource dialog = (DialogResource) rf.getResource("ID_MAIN");
		Preview.showDialog(dialog, rf, null);
		for (int i = 0; i < 100 && PreviewApp.sMe.getFrontWindow() != Preview.s_window; i++)
			Thread.sleep(100);
		assertEquals("the dialog with the shape is not shown", Preview.s_window, PreviewApp.sMe.getFrontWindow());
		// the line type that decodeShape gives a line
		java.lang.reflect.Field type = Line.class.getDeclaredField("mLineType");
		type.setAccessible(true);
		assertEquals(Line.LINE_VERTICAL, type.getInt(Preview.getControl(dialog.getControl(1))));
	}
}
