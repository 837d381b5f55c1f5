/*
 * A combo box that shows the given text field only while its first item is selected and hides it
 * otherwise, so the dialog's layout tracks the choice.
 */
package tools.dre;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 * TitleMenu holds onto the chooser menu for choosing between
 * window and dialog titles
 */
class TitleMenu extends JComboBox {
	public TitleMenu(JDialog dialog, Object[] items, final JTextField textField) {
		super(items);

		m_dialog = dialog;
		m_textField = textField;

		addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (getSelectedIndex() == 0) {
					m_textField.setVisible(true);
				} else {
					m_textField.setVisible(false);
				}
				// Lays out the dialog again so the field's new visibility takes effect.
				m_dialog.validate();
			}
		});
	}

	private JTextField m_textField;
	private JDialog m_dialog;
}
