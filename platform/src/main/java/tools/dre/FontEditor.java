/*
 * Builds and keeps in step a font chooser made of a combo box and a text field. The combo holds a
 * default entry, seven system-font choices and a final "Named Font:" entry. The text field holds
 * the font name and is used only with that last entry. addToPanel or setupFontMenu fills the combo
 * and attaches the listeners. setFontUI turns a stored font string into a combo index, and
 * getFontFromUI turns the index back into a string and shows or hides the field. The item order in
 * both fill methods must match the index tables in setFontUI and getFontFromUI.
 */
package tools.dre;

import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

public class FontEditor
{

/**
 * Appends all nine entries each time, so calling it twice on one combo duplicates them. The combo
 * spans two grid columns and the text field takes the third column (x+2), anchored west and
 * stretched horizontally.
 */
public static void addToPanel(GridBagPanel panel, int x, int y, String				title,
							  JComboBox combo, JTextField tf,
							  ActionListener comboAction, DocumentListener tfDocList)
{
	combo.addItem("<Default>");
	combo.addItem("System Font");
	combo.addItem("Bold System Font");
	combo.addItem("Italic System Font");
	combo.addItem("Bold Italic System Font");
	combo.addItem("Outline System Font");
	combo.addItem("Bold Outline System Font");
	combo.addItem("Small System Font");
	combo.addItem("Named Font:");

	combo.addActionListener(comboAction);

	panel.addLabeledComponent(title, combo, x, y, 2, 1);

	tf.getDocument().addDocumentListener(tfDocList);

	panel.add(tf, x+2, y, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
}


/**
 * Fills the combo the same way as addToPanel, but into a new panel at grid origin (0,0). The field
 * goes at column 2 with the panel's default constraints.
 */
public static JPanel setupFontMenu(String				title,
									JComboBox combo, JTextField tf,
									ActionListener comboAction, DocumentListener tfDocList)
{
	GridBagPanel panel = new GridBagPanel();

	combo.addItem("<Default>");
	combo.addItem("System Font");
	combo.addItem("Bold System Font");
	combo.addItem("Italic System Font");
	combo.addItem("Bold Italic System Font");
	combo.addItem("Outline System Font");
	combo.addItem("Bold Outline System Font");
	combo.addItem("Small System Font");
	combo.addItem("Named Font:");

	combo.addActionListener(comboAction);

	panel.addLabeledComponent(title, combo, 0, 0, 2, 1);

	tf.getDocument().addDocumentListener(tfDocList);

	panel.add(tf, 2, 0, 1, 1);

	return panel;
}


/**
 * Example: "boldSysFont" selects index 2 and hides the field, and null selects <Default> at index
 * 0. Any unmatched string, even an empty one, is copied into the field and selects "Named Font:"
 * at index 8.
 */
public static void setFontUI(JComboBox combo, JTextField tf, String font)
{
	int i;

	if (font == null)
		i = 0;
	else if (font.equals("sysFont"))
		i = 1;
	else if (font.equals("boldSysFont"))
		i = 2;
	else if (font.equals("italicSysFont"))
		i = 3;
	else if (font.equals("boldItalicSysFont"))
		i = 4;
	else if (font.equals("outlineSysFont"))
		i = 5;
	else if (font.equals("boldOutlineSysFont"))
		i = 6;
	else if (font.equals("smallSysFont"))
		i = 7;
	else {
		tf.setText(font);
		i = 8;
	}
      
	// This only hides the field and leaves its text as it was. A name set earlier stays in the
	// field, and this method never makes the field visible.
	if (i != 8)
	    tf.setVisible(false);

	combo.setSelectedIndex(i);
}


/**
 * An index of -1 (nothing selected) also reaches the default branch, so it returns the field text
 * just as index 8 does.
 */
public static String getFontFromUI(JComboBox combo, JTextField tf)
{
	int index = combo.getSelectedIndex();
	String font;
	boolean show;

	switch (index) {

		case 0:
			font = null;
			show = false;
			break;
	
		case 1:
			font = "sysFont";
			show = false;
			break;
	
		case 2:
			font = "boldSysFont";
			show = false;
			break;
	
		case 3:
			font = "italicSysFont";
			show = false;
			break;
	
		case 4:
			font = "boldItalicSysFont";
			show = false;
			break;
	
		case 5:
			font = "outlineSysFont";
			show = false;
			break;
	
		case 6:
			font = "boldOutlineSysFont";
			show = false;
			break;
	
		case 7:
			font = "smallSysFont";
			show = false;
			break;
	
		default:
			font = tf.getText();
			show = true;
			break;
	}

	// Keeps the field visible only while the named entry is selected, so calling this after each
	// combo change also keeps visibility right.
	tf.setVisible(show);

	return font;
}


/**
 * Returns false for a null wrapper or a null wrapped string before delegating.
 */
public static boolean isSpecialSymbol(SymbolString ss)
{
	if (ss == null)
		return false;

	String instance = ss.getString();

	if (instance == null)
		return false;

	return isSpecialSymbol(instance);
}


/**
 * Accepts exactly the seven names that setFontUI maps to indices 1-7. The comparison is
 * case-sensitive, so "SysFont" gives false.
 */
public static boolean isSpecialSymbol(final String instance)
{
	boolean result;

	if (instance == null)
		result = false;
	else if (
	    instance.equals("sysFont") ||
		instance.equals("smallSysFont") ||
		instance.equals("boldSysFont") ||
		instance.equals("italicSysFont") ||
		instance.equals("boldItalicSysFont") ||
		instance.equals("outlineSysFont") ||
		instance.equals("boldOutlineSysFont"))
		result = true;
	else
		result = false;

	return result;
}

}
