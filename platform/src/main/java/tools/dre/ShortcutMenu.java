/*
 * A combo box of shortcut choices tied to a character text field and the window holding both.
 * Choosing position 1 shows the field and any other choice hides it, then the window is re-laid
 * out. A menu change or any text insertion or removal in the field notifies the optional
 * ShortcutListener.
 */
package tools.dre;

import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ShortcutMenu extends JComboBox implements DocumentListener {
	public
	ShortcutMenu(Object[] shortcuts, Window dialog, JTextField textField)
	{
		super(shortcuts);
		
		m_dialog = dialog;
		m_textField = textField;
		
		// Registers for edits to the character field, so typing a character also counts as a
		// shortcut change.
		m_textField.getDocument().addDocumentListener(this);

		addItemListener(
			new ItemListener() {
				public void
				itemStateChanged(ItemEvent e) {
					// Position 1 is the "Character:" entry of the shortcut list, the only choice
					// that needs typed text.
					if (getSelectedIndex() == 1) {
						m_textField.setVisible(true);
					} else {
						m_textField.setVisible(false);
					}
					
					// validate re-lays out the window, so showing or hiding the field takes
					// effect.
					m_dialog.validate();
					
					if (m_listener != null) {
						m_listener.shortcutChanged();
					}
				}
			}
		);
	}

	public void
	setListener(ShortcutListener listener)
	{
		m_listener = listener;
	}

	/**
	 * Attribute changes do not alter the text, so they are not reported as shortcut changes.
	 */
	public void
	changedUpdate(DocumentEvent e)
	{
		// do nothing
	}
	
	public void
	insertUpdate(DocumentEvent e)
	{
		if (m_listener != null)
			m_listener.shortcutChanged();
	}
	
	public void
	removeUpdate(DocumentEvent e)
	{
		if (m_listener != null)
			m_listener.shortcutChanged();
	}

	private JTextField m_textField;
	private Window m_dialog;
	private ShortcutListener m_listener;
}
