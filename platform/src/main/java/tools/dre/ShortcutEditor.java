/*
 * Edits keyboard-shortcut cells in a JTable through a small modal-style dialog instead of editing
 * text in the cell. It holds a character field and a menu of named keys. When a listener is
 * registered, the dialog is scheduled to appear on the event thread. OK or the default button
 * stores the menu value and stops editing. Cancel or closing the window cancels the edit. The
 * static setShortcutMenuValue and getShortcutMenuValue convert between shortcut strings and menu
 * positions, so they must both follow the order of s_shortcuts. The same static helpers and
 * createShortcutMenu can also be used on their own for any combo box and text field pair.
 */
package tools.dre;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;

public class
ShortcutEditor extends DefaultCellEditor implements Runnable {
	/**
	 * The cell's own text field is read-only and only shows status. Values are edited in the
	 * dialog, which is built once here.
	 */
	public ShortcutEditor(JTextField textField) {
		super(textField);
		
		textField.setEditable(false);
		createDialog();
	}

	public Component
	getTableCellEditorComponent(JTable table, Object value, boolean
isSelected, int row, int column)
	{
		((JTextField)editorComponent).setText("Editing...");
		
		// Anything other than a String, including null, is treated as no shortcut.
		if (value instanceof String)
			m_currentValue = (String)value;
		else
			m_currentValue = null;
		
		// Sets the dialog's menu and character field from the cell's value before the dialog is
		// shown.
		setShortcutMenuValue(m_comboBox, m_textField, m_currentValue);
		return editorComponent;
	}

	public static void
	setShortcutMenuValue(JComboBox comboBox, JTextField textField, String value)
	{
		if (value == null)
			comboBox.setSelectedIndex(0);
		else if (value.length() == 3) {	// 'x'
			// Any 3-character value counts as a quoted character, and its middle character is
			// shown. For example "'q'" shows q and selects "Character:".
			textField.setText(value.substring(1, 2));
			comboBox.setSelectedIndex(1);
		} else if (value.equals("backButton"))
			comboBox.setSelectedIndex(2);
		else if (value.equals("arrowLeft"))
			comboBox.setSelectedIndex(3);
		else if (value.equals("arrowRight"))
			comboBox.setSelectedIndex(4);
		else if (value.equals("arrowUp"))
			comboBox.setSelectedIndex(5);
		else if (value.equals("arrowDown"))
			comboBox.setSelectedIndex(6);
		else if (value.equals("backAndActionChord"))
			comboBox.setSelectedIndex(7);
		else if (value.equals("returnKey"))
			comboBox.setSelectedIndex(8);
		else if (value.equals("deleteKey"))
			comboBox.setSelectedIndex(9);
		else if (value.equals("deleteAndMenuChord"))
			comboBox.setSelectedIndex(10);
		else if (value.equals("arrowLeftAndMenuChord"))
			comboBox.setSelectedIndex(11);
		else if (value.equals("arrowRightAndMenuChord"))
			comboBox.setSelectedIndex(12);
		else if (value.equals("doneButton"))
			comboBox.setSelectedIndex(13);
		else if (value.equals("cancelButton"))
			comboBox.setSelectedIndex(14);
		else if (value.equals("leftShoulderButton"))
			comboBox.setSelectedIndex(15);
		else if (value.equals("rightShoulderButton"))
			comboBox.setSelectedIndex(16);
		else if (value.equals("pageUpButton"))
			comboBox.setSelectedIndex(17);
		else if (value.equals("pageDownButton"))
			comboBox.setSelectedIndex(18);
		else if (value.equals("sendButton"))
			comboBox.setSelectedIndex(19);
		else if (value.equals("endButton"))
			comboBox.setSelectedIndex(20);
		else
			comboBox.setSelectedIndex(0);
		
		// The character field is shown only for the 3-character case that selects index 1,
		// matching how ShortcutMenu toggles it.
		if ( value != null && value.length() == 3 ) {
			textField.setVisible(true);
		}
		else
			textField.setVisible(false);
	}
	
	public static String
	getShortcutMenuValue(JComboBox comboBox, JTextField textField)
	{
		// A null combo box returns null. Index 0 and unknown positions return "", which
		// setShortcutMenuValue maps back to index 0 only when given null.
		String	value = null;
		
		if (comboBox == null)
			return value;
			
		switch (comboBox.getSelectedIndex()) {
			case 0:		value = ""; break;	// none
			// Wraps the text in single quotes, so "q" becomes "'q'". An empty field gives "''",
			// which is only 2 characters long, so it would not read back as a character.
			case 1:		value = "'" + textField.getText() + "'"; break;
			case 2:		value = "backButton"; break;
			case 3:		value = "arrowLeft"; break;
			case 4:		value = "arrowRight"; break;
			case 5:		value = "arrowUp"; break;
			case 6:		value = "arrowDown"; break;
			case 7:		value = "backAndActionChord"; break;
			case 8:		value = "returnKey"; break;
			case 9:		value = "deleteKey"; break;
			case 10:	value = "deleteAndMenuChord"; break;
			case 11:	value = "arrowLeftAndMenuChord"; break;
			case 12:	value = "arrowRightAndMenuChord"; break;
			case 13:	value = "doneButton"; break;
			case 14:	value = "cancelButton"; break;
			case 15:	value = "leftShoulderButton"; break;
			case 16:	value = "rightShoulderButton"; break;
			case 17:	value = "pageUpButton"; break;
			case 18:	value = "pageDownButton"; break;
			case 19:	value = "sendButton"; break;
			case 20:	value = "endButton"; break;
			default:
				value = "";	// none
				break;
		}
		
		return value;
	}
	
	public static JComboBox
	createShortcutMenu(Window dialog, JTextField textField)
	{	
		return createShortcutMenu(dialog, textField, null);
	}
	/**
	 * The listener is optional. In localizer mode the menu is disabled, so its value can be shown
	 * but not changed.
	 */
	public static JComboBox
	createShortcutMenu(Window dialog, JTextField textField, ShortcutListener listener)
	{
		JComboBox shortcutMenu;
		
		shortcutMenu = new ShortcutMenu(s_shortcuts, dialog, textField);
		
		if (listener != null) {
			((ShortcutMenu)shortcutMenu).setListener(listener);
		}
		
		if(ResourceEditor.getIsLocalizerMode()) {
			shortcutMenu.setEnabled(false);
		}
		
		return shortcutMenu;
	}


	/**
	 * Returns the value from the last stopCellEditing, or the original cell value if editing was
	 * cancelled.
	 */
	public Object
	getCellEditorValue()
	{
		return m_currentValue;
	}
	
	public boolean
	isCellEditable(EventObject event)
	{
		return true;
	}
	
	public boolean
	shouldSelectCell(EventObject event)
	{
		return true;
	}
	
	public boolean
	stopCellEditing()
	{
		// The value is read from the dialog before the editing-stopped event, so listeners see the
		// new value when they call getCellEditorValue.
		m_currentValue = getShortcutMenuValue(m_comboBox, m_textField);
		dismissDialog();
		fireEditingStopped();
		((JTextField)editorComponent).setText(m_currentValue);
		return true;
	}
	
	public void
	cancelCellEditing()
	{
		dismissDialog();
		fireEditingCanceled();
	}

	/**
	 * JTable registers itself as a listener when it starts editing a cell, so this is the point
	 * where the dialog is opened.
	 */
	public void
	addCellEditorListener(CellEditorListener listener)
	{
		super.addCellEditorListener(listener);
		showDialog();
	}


	protected void
	createDialog()
	{
		// The dialog is built once per editor and reused for every cell edited.
		if (m_dialog == null) {
			JPanel panel = new JPanel();
			
			m_dialog = new JDialog();
			m_dialog.setTitle("Shortcut");
			m_dialog.setSize(300, 100);
			m_dialog.setResizable(false);
			
			Container dialogContainer = m_dialog.getContentPane();
			
			dialogContainer.setLayout(new BorderLayout());
			
			panel.add(new JLabel("Shortcut:"));
			
			m_textField = new JTextField(2);
			m_comboBox = createShortcutMenu(m_dialog, m_textField);
			panel.add(m_comboBox);
			panel.add(m_textField);

			JPanel buttonPanel = new JPanel();
			JButton okButton = new JButton("OK");

			// dismissDialog runs again inside stopCellEditing, and the m_showingDialog check turns
			// that second call into a no-op.
			okButton.addActionListener (
				new ActionListener() {
					public void
					actionPerformed(ActionEvent e) {
						dismissDialog();
						stopCellEditing();
					}
				}
			);
			buttonPanel.add(okButton);
			// Making OK the default button lets the Enter key confirm the shortcut.
			m_dialog.getRootPane().setDefaultButton(okButton);

			JButton cancelButton = new JButton("Cancel");
			cancelButton.addActionListener (
				new ActionListener() {
					public void
					actionPerformed(ActionEvent e) {
						dismissDialog();
						cancelCellEditing();
					}
				}
			);
			buttonPanel.add(cancelButton);
			
			dialogContainer.add(panel, BorderLayout.NORTH);
			dialogContainer.add(buttonPanel, BorderLayout.SOUTH);

			// Closing the dialog from its title bar abandons the edit, as Cancel does.
			m_dialog.addWindowListener (
				new WindowAdapter() {
					public void
					windowClosing(WindowEvent e) {
						dismissDialog();
						cancelCellEditing();
					}
				}
			);
		}
	}

	protected void
	showDialog()
	{
		// The flag stops a second registration from queuing another show. invokeLater defers the
		// call to run until the event queue processes it.
		if (m_showingDialog == false) {
			m_showingDialog = true;
			SwingUtilities.invokeLater(this);
		}
	}

	protected void
	dismissDialog()
	{
		if (m_showingDialog) {
			m_showingDialog = false;
			m_dialog.setVisible(false);
		}
	}

	public void
	run()
	{
		Toolkit tk = m_dialog.getToolkit();
		Dimension dimensions = tk.getScreenSize();
		int height = dimensions.height;
		int width = dimensions.width;
		
		// Centers the dialog using its fixed 300 by 100 size. On a 1920 by 1080 screen it is
		// placed at (810, 490).
		m_dialog.setLocation((width - 300) / 2, (height - 100) / 2);
		m_dialog.setVisible(true);
	}

	protected String m_currentValue;
	/**
	 * True from showDialog until dismissDialog, so it guards both against repeated showing and
	 * repeated hiding.
	 */
	protected boolean m_showingDialog;
	protected JDialog m_dialog;
	protected JTextField m_textField;
	protected JComboBox m_comboBox;
	
	/**
	 * Positions here must match the indexes in setShortcutMenuValue and getShortcutMenuValue.
	 * Position 1, "Character:", is the one that shows the text field.
	 */
	private static String[] s_shortcuts = {
		"<None>", "Character:", "Back", "Left Arrow", "Right Arrow",
		"Up Arrow", "Down Arrow", "Back/Action", "Return", "Delete",
		"Delete/Menu", "Left Arrow/Menu", "Right Arrow/Menu",
		"Done Button", "Cancel Button", "Left Shoulder Button",
		"Right Shoulder Button", "Page Up Button", "Page Down Button",
		"Send Button", "End Button"
	};
}
