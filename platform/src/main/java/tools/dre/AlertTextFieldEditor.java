/*
 * Dialog that edits one text field slot (top, middle or bottom) of a text input alert, copying
 * values between Swing widgets and an AlertTextFieldResource. The constructor builds the widgets
 * and hides or locks some according to the ResourceEditor mode. It then calls loadFromResource to
 * fill them from the field at the requested position, if there is one. OK runs saveToResource,
 * which creates the field when the slot was empty, writes every value back and tells the owning
 * TextInputAlertEditor whether anything changed. Remove marks the field for removal instead, and
 * changing the position menu of an existing field saves at once when the new slot is free.
 */
package tools.dre;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Implements ActionListener only for the position and justify menus; each button uses its own
 * anonymous listener.
 */
public class  AlertTextFieldEditor extends JDialog implements ActionListener	{

	/**
	 * position is one of the AlertTextFieldResource position constants. It is used both to find
	 * the existing field and to place a newly created one. Every widget must exist before
	 * loadFromResource runs at the end, because it writes into them.
	 */
	public AlertTextFieldEditor(TextInputAlertEditor alertEditor, TextInputAlertResource resource, int position) {
		m_alertEditor = alertEditor;
		setTitle("Alert Text Field Editor");
		setSize(550, 450);
				
		GridBagPanel	panel = new GridBagPanel();
		int				row = 0;
		
		m_titleField = new JTextField(15);
		panel.addLabeledComponent("Title:", m_titleField, 0, row++, 4, 1);
		m_initialTextField = new JTextField(15);
		panel.addLabeledComponent("Initial Text:", m_initialTextField, 0, row++, 4, 1);
		m_idField = new JTextField(15);
		panel.addLabeledComponent("ID:", m_idField, 0, row++, 4, 1);
		m_lengthField = new JTextField(15);
		panel.addLabeledComponent("Max Length:", m_lengthField, 0, row++, 4, 1);

		// The array is indexed by the kCheckBox_ constants, so every constant must stay below
		// kCheckBox_Count.
		m_checkBox = new JCheckBox[kCheckBox_Count];
		m_checkBox[kCheckBox_AutoCap] = new JCheckBox("Auto Capitalize");
		m_checkBox[kCheckBox_AutoText] = new JCheckBox("Auto Text");
		m_checkBox[kCheckBox_DontRepeat] = new JCheckBox("Don't Accept Key Repeats");
		m_checkBox[kCheckBox_ReadOnly] = new JCheckBox("Read Only");
		m_checkBox[kCheckBox_SelectAll] = new JCheckBox("Initially Select All");
		m_checkBox[kCheckBox_InitialCaps] = new JCheckBox("Initial Caps");
		m_checkBox[kCheckBox_Numeric] = new JCheckBox("Numeric Only");
		m_checkBox[kCheckBox_Alpha] = new JCheckBox("Alpha Only");
		m_checkBox[kCheckBox_Newlines] = new JCheckBox("Ignore Newlines");
		m_checkBox[kCheckBox_Email] = new JCheckBox("Email address");
		m_checkBox[kCheckBox_AllCaps] = new JCheckBox("All Caps");
		m_checkBox[kCheckBox_Password] = new JCheckBox("Password Field");
		m_checkBox[kCheckBox_AdvanceFocus] = new JCheckBox("Advance Focus on Return");
		m_checkBox[kCheckBox_Disabled] = new JCheckBox("Disabled");
				
		// Boxes go two per row in columns 1 and 2, in an order that differs from their index
		// order; the row counter advances only after the second box of each pair.
		panel.add(m_checkBox[kCheckBox_AutoCap], 1, row, 1, 1, GridBagConstraints.WEST);
		panel.add(m_checkBox[kCheckBox_AutoText], 2, row++, 1, 1, GridBagConstraints.WEST);
		panel.add(m_checkBox[kCheckBox_DontRepeat], 1, row, 1, 1, GridBagConstraints.WEST);
		panel.add(m_checkBox[kCheckBox_ReadOnly], 2, row++, 1, 1, GridBagConstraints.WEST);
		panel.add(m_checkBox[kCheckBox_SelectAll], 1, row, 1, 1, GridBagConstraints.WEST);
		panel.add(m_checkBox[kCheckBox_Numeric], 2, row++, 1, 1, GridBagConstraints.WEST);
		panel.add(m_checkBox[kCheckBox_Alpha], 1, row, 1, 1, GridBagConstraints.WEST);
		panel.add(m_checkBox[kCheckBox_Newlines], 2, row++, 1, 1, GridBagConstraints.WEST);
		panel.add(m_checkBox[kCheckBox_Email], 1, row, 1, 1, GridBagConstraints.WEST);
		panel.add(m_checkBox[kCheckBox_Disabled], 2, row++, 1, 1, GridBagConstraints.WEST);
		panel.add(m_checkBox[kCheckBox_AllCaps], 1, row, 1, 1, GridBagConstraints.WEST);
		panel.add(m_checkBox[kCheckBox_Password], 2, row++, 1, 1, GridBagConstraints.WEST);
		panel.add(m_checkBox[kCheckBox_AdvanceFocus], 1, row, 1, 1, GridBagConstraints.WEST);
		panel.add(m_checkBox[kCheckBox_InitialCaps], 2, row++, 1, 1, GridBagConstraints.WEST);
		
		m_positionMenu = new JComboBox();
		// Item order must match kMenuItem_Top, kMenuItem_Middle and kMenuItem_Bottom, which
		// positionIndexFromMenu and setPositionMenu rely on.
		m_positionMenu.addItem("Top");
		m_positionMenu.addItem("Middle");
		m_positionMenu.addItem("Bottom");
		m_positionMenu.setActionCommand("m_positionMenu changed");
		m_positionMenu.addActionListener(this);
		panel.addLabeledComponent("Position:", m_positionMenu, 0, row++, 4, 1);

		// In localizer mode the justify menu is never created, so m_justifyMenu stays null.
		// loadFromResource and saveToResource check for this, and the justify flags are then left
		// untouched.
		if (!ResourceEditor.getIsLocalizerMode()) {
			m_justifyMenu = new JComboBox();
			// Item order must match kJustifyMenuIndex_Left, _Center and _Right.
			m_justifyMenu.addItem("Left");
			m_justifyMenu.addItem("Center");
			m_justifyMenu.addItem("Right");
			m_justifyMenu.setActionCommand("m_justifyMenu changed");
			m_justifyMenu.addActionListener(this);
			panel.addLabeledComponent("Text Justification:", m_justifyMenu, 0, row++, 2, 1);
		}
		
		// Outside engineer mode the ID and all flags are read-only. Localizers are also kept from
		// changing the length and position, and only engineers get a Remove button.
		if (!ResourceEditor.getIsEngineerMode()) {
			m_idField.setEditable(false);
			
			for (int i = 0; i < kCheckBox_Count; i++)
				m_checkBox[i].setEnabled(false);
			
			if (ResourceEditor.getIsLocalizerMode()) {
				m_lengthField.setEditable(false);
				m_positionMenu.setEnabled(false);
			}
		} else {
			JButton removeButton = new JButton("Remove");
			removeButton.addActionListener(new ActionListener()	{
								public void actionPerformed(ActionEvent e) 	{
									// removeTextField does nothing when the slot had no field, but
									// the dialog closes either way.
									removeTextField();
									dispose();
								}
						});
			panel.add(removeButton, 1, row, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		}
		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() 	{
							public void actionPerformed(ActionEvent argEvent) 	{
								// Cancel discards the widget edits, but a position move already
								// saved by actionPerformed stays.
								dispose();
							}
					});
		panel.add(cancelButton, 2, row, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener()	{
							public void actionPerformed(ActionEvent argEvent) 	{
								saveToResource();
								dispose();
							}
					});
		panel.add(okButton, 3, row, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		// Pressing Enter in a text field triggers OK, which saves and closes the dialog.
		getRootPane().setDefaultButton(okButton);
		
		Container contentPane = getContentPane();
		contentPane.setLayout(new FlowLayout());
		contentPane.add(panel);
		setResizable(false);
		
		// Both values must be set before loadFromResource, which reads them.
		m_resource = resource;
		m_position = position;
		loadFromResource();
		}
	
	/**
	 * Receives events from both menus but compares only the position. A justify change arrives
	 * with the position unchanged and has no effect until OK. Selections made by setPositionMenu
	 * also land here and do nothing when the menu matches the stored position.
	 */
	public void actionPerformed(ActionEvent e) {
		// With no field yet there is nothing to move: the choice is only checked against occupied
		// slots, then kept for saveToResource. That method first places the new field at
		// m_position and then moves it to the menu's slot.
		if(m_textFieldResource == null) {
			int menuPosition = positionIndexFromMenu();
			if(menuPosition != m_position && m_resource.getTextFieldAtPosition(menuPosition) != null) {
				JOptionPane.showMessageDialog(this, "There is already a text field at that position.  Move that field first.");
				setPositionMenu(m_position);
				}
			return;
			}
		
		int menuPosition = positionIndexFromMenu();
		int position = m_textFieldResource.getPositionIndex();
		// A move of an existing field to a free slot is written immediately by saving all widgets;
		// a move onto an occupied slot is refused and the menu reset. Example: the field is at
		// bottom (3) and the user picks Top (index 0, position 1); if the top slot holds a field,
		// the menu returns to Bottom.
		if(position != menuPosition) {
			if(m_resource.getTextFieldAtPosition(menuPosition) != null) {
				JOptionPane.showMessageDialog(this, "There is already a text field at that position.  Move that field first.");
				setPositionMenu(position);
				}
			else
				saveToResource();
			}
		}

	/**
	 * Re-reads the field at m_position on every call. When the slot is empty the widgets keep
	 * their current values, but the position menu is always synced to m_position.
	 */
	public void loadFromResource() {
		m_textFieldResource = m_resource.getTextFieldAtPosition(m_position);
		if(m_textFieldResource != null) {
			SymbolString titleSymbol = m_textFieldResource.getTitleSymbol();
			String title = (titleSymbol != null ? titleSymbol.getSymbol() : null);
			// The title box shows the symbol's edit string rather than the raw symbol, and is
			// cleared when the field has no title.
			m_titleField.setText(titleSymbol != null ? titleSymbol.getEditStringValue() : null);
			m_initialTextField.setText(m_textFieldResource.getInitialText());
			m_idField.setText(m_textFieldResource.getID());
			m_lengthField.setText(m_textFieldResource.getMaxLengthString());
			m_checkBox[kCheckBox_Disabled].setSelected(m_textFieldResource.getFlagIsSet(AlertTextFieldResource.kFlag_Disabled));
			m_checkBox[kCheckBox_Password].setSelected(m_textFieldResource.getFlagIsSet(AlertTextFieldResource.kFlag_PasswordField));
			m_checkBox[kCheckBox_DontRepeat].setSelected(m_textFieldResource.getFlagIsSet(AlertTextFieldResource.kFlag_DontAcceptKeyRepeats));
			m_checkBox[kCheckBox_AdvanceFocus].setSelected(m_textFieldResource.getFlagIsSet(AlertTextFieldResource.kFlag_AdvanceFocusOnReturn));
			m_checkBox[kCheckBox_ReadOnly].setSelected(m_textFieldResource.getFlagIsSet(AlertTextFieldResource.kFlag_ReadOnly));
			m_checkBox[kCheckBox_SelectAll].setSelected(m_textFieldResource.getFlagIsSet(AlertTextFieldResource.kFlag_InitiallySelectAll));
			m_checkBox[kCheckBox_Numeric].setSelected(m_textFieldResource.getFlagIsSet(AlertTextFieldResource.kFlag_NumericOnly));
			m_checkBox[kCheckBox_Alpha].setSelected(m_textFieldResource.getFlagIsSet(AlertTextFieldResource.kFlag_AlphaOnly));
			m_checkBox[kCheckBox_Newlines].setSelected(m_textFieldResource.getFlagIsSet(AlertTextFieldResource.kFlag_IgnoreNewlines));
			m_checkBox[kCheckBox_Email].setSelected(m_textFieldResource.getFlagIsSet(AlertTextFieldResource.kFlag_EmailAddress));
			m_checkBox[kCheckBox_AutoText].setSelected(m_textFieldResource.getFlagIsSet(AlertTextFieldResource.kFlag_AutoText));
			m_checkBox[kCheckBox_AllCaps].setSelected(m_textFieldResource.getFlagIsSet(AlertTextFieldResource.kFlag_AllCaps));
			m_checkBox[kCheckBox_AutoCap].setSelected(m_textFieldResource.getFlagIsSet(AlertTextFieldResource.kFlag_AutoCap));
			m_checkBox[kCheckBox_InitialCaps].setSelected(m_textFieldResource.getFlagIsSet(AlertTextFieldResource.kFlag_InitialCaps));
			
			if(m_justifyMenu != null) {
				int justifyMenuIndex;
				// Right is tested before center and left is the fallback. A field with both the
				// right and center flags therefore shows Right, and one with no justify flag shows
				// Left.
				if(m_textFieldResource.getFlagIsSet(AlertTextFieldResource.kFlag_JustifyRight))
					justifyMenuIndex = kJustifyMenuIndex_Right;
				else if(m_textFieldResource.getFlagIsSet(AlertTextFieldResource.kFlag_JustifyCenter))
					justifyMenuIndex = kJustifyMenuIndex_Center;
				else
					justifyMenuIndex = kJustifyMenuIndex_Left;
				m_justifyMenu.setSelectedIndex(justifyMenuIndex);
				}
			}
		setPositionMenu(m_position);
		}

	/**
	 * Maps a resource position (1 top, 2 middle, 3 bottom) to menu index 0, 1 or 2. Any other
	 * value, such as the -1 that getPositionIndex returns for a missing position, selects Top.
	 */
	public void setPositionMenu(int position) {
		int menuPosition;
		switch(position) {
			case AlertTextFieldResource.kMiddlePosition:
				menuPosition = kMenuItem_Middle;
				break;
			case AlertTextFieldResource.kBottomPosition:
				menuPosition = kMenuItem_Bottom;
				break;
			default:
				menuPosition = kMenuItem_Top;
			}
		m_positionMenu.setSelectedIndex(menuPosition);
		}
	
	/**
	 * Reads the widgets first. If the slot was empty it then creates a field at m_position and
	 * adds it to m_resource, so saving from an empty slot adds a field even when every widget is
	 * blank.
	 */
	public void saveToResource() {
		String newInitial = m_initialTextField.getText();
		String newID = m_idField.getText();
		String newLength = m_lengthField.getText();

		boolean changed = false;
		if(m_textFieldResource == null) {
			m_textFieldResource = new AlertTextFieldResource();
			m_textFieldResource.setPosition(m_position);
			m_resource.addAlertTextField(m_textFieldResource);
			}
		
		String newTitle = m_titleField.getText();
		SymbolString oldTitleSymbol = m_textFieldResource.getTitleSymbol();
		boolean symTitleChanged = false;
		// A field without a title gets one through setTitle, which also raises the header size; an
		// existing title symbol is edited in place through editTitle.
		if (oldTitleSymbol == null) {
			symTitleChanged = m_textFieldResource.setTitle(newTitle, null);
		} else {
			String oldValue = oldTitleSymbol.getSymbol();
			symTitleChanged = m_textFieldResource.editTitle(newTitle);
		}
		// Every setter is called so all values get written; the results are accumulated
		if (m_textFieldResource.editInitialText(newInitial) || symTitleChanged) changed = true;
		if (m_textFieldResource.setID(newID, null) || changed) changed = true;
		if (m_textFieldResource.setMaxLength(newLength, null) || changed) changed = true;
		if (m_textFieldResource.setFlag(AlertTextFieldResource.kFlag_Disabled, m_checkBox[kCheckBox_Disabled].isSelected()) || changed) changed = true;
		if (m_textFieldResource.setFlag(AlertTextFieldResource.kFlag_PasswordField, m_checkBox[kCheckBox_Password].isSelected()) || changed) changed = true;
		if (m_textFieldResource.setFlag(AlertTextFieldResource.kFlag_DontAcceptKeyRepeats, m_checkBox[kCheckBox_DontRepeat].isSelected()) || changed) changed = true;
		if (m_textFieldResource.setFlag(AlertTextFieldResource.kFlag_AdvanceFocusOnReturn, m_checkBox[kCheckBox_AdvanceFocus].isSelected()) || changed) changed = true;
		if (m_textFieldResource.setFlag(AlertTextFieldResource.kFlag_ReadOnly, m_checkBox[kCheckBox_ReadOnly].isSelected()) || changed) changed = true;
		if (m_textFieldResource.setFlag(AlertTextFieldResource.kFlag_InitiallySelectAll, m_checkBox[kCheckBox_SelectAll].isSelected()) || changed) changed = true;
		if (m_textFieldResource.setFlag(AlertTextFieldResource.kFlag_NumericOnly, m_checkBox[kCheckBox_Numeric].isSelected()) || changed) changed = true;
		if (m_textFieldResource.setFlag(AlertTextFieldResource.kFlag_AlphaOnly, m_checkBox[kCheckBox_Alpha].isSelected()) || changed) changed = true;
		if (m_textFieldResource.setFlag(AlertTextFieldResource.kFlag_IgnoreNewlines, m_checkBox[kCheckBox_Newlines].isSelected()) || changed) changed = true;
		if (m_textFieldResource.setFlag(AlertTextFieldResource.kFlag_EmailAddress, m_checkBox[kCheckBox_Email].isSelected()) || changed) changed = true;
		if (m_textFieldResource.setFlag(AlertTextFieldResource.kFlag_AutoText, m_checkBox[kCheckBox_AutoText].isSelected()) || changed) changed = true;
		if (m_textFieldResource.setFlag(AlertTextFieldResource.kFlag_AllCaps, m_checkBox[kCheckBox_AllCaps].isSelected()) || changed) changed = true;
		if (m_textFieldResource.setFlag(AlertTextFieldResource.kFlag_AutoCap, m_checkBox[kCheckBox_AutoCap].isSelected()) || changed) changed = true;
		if (m_textFieldResource.setFlag(AlertTextFieldResource.kFlag_InitialCaps, m_checkBox[kCheckBox_InitialCaps].isSelected()) || changed) changed = true;
		
		// The position is written after all other values; for a new field this moves it from
		// m_position to the menu's slot.
		int newPosition = positionIndexFromMenu();
		if(m_textFieldResource.setPosition(newPosition) || changed) 
			changed = true;
		
		// Exactly one of the three justify flags ends up set, matching the menu: index 1 sets
		// center, 2 sets right and any other index sets left.
		if(m_justifyMenu != null) {
			switch(m_justifyMenu.getSelectedIndex()) {
				case kJustifyMenuIndex_Center:
					if(m_textFieldResource.setFlag(AlertTextFieldResource.kFlag_JustifyLeft, false) || changed) 
						changed = true;
					if(m_textFieldResource.setFlag(AlertTextFieldResource.kFlag_JustifyCenter, true) || changed) 
						changed = true;
					if(m_textFieldResource.setFlag(AlertTextFieldResource.kFlag_JustifyRight, false) || changed) 
						changed = true;
					break;
				case kJustifyMenuIndex_Right:
					if(m_textFieldResource.setFlag(AlertTextFieldResource.kFlag_JustifyLeft, false) || changed) 
						changed = true;
					if(m_textFieldResource.setFlag(AlertTextFieldResource.kFlag_JustifyCenter, false) || changed) 
						changed = true;
					if(m_textFieldResource.setFlag(AlertTextFieldResource.kFlag_JustifyRight, true) || changed) 
						changed = true;
					break;
				default:
					if(m_textFieldResource.setFlag(AlertTextFieldResource.kFlag_JustifyLeft, true) || changed) 
						changed = true;
					if(m_textFieldResource.setFlag(AlertTextFieldResource.kFlag_JustifyCenter, false) || changed) 
						changed = true;
					if(m_textFieldResource.setFlag(AlertTextFieldResource.kFlag_JustifyRight, false) || changed) 
						changed = true;
					break;
				}
			}
		
		// The editor is told about every save, with changed false when no setter reported a
		// difference; the text field list and preview are refreshed only when something changed.
		m_alertEditor.modifiedResource(m_resource, changed);
		if (changed) {
			m_alertEditor.updateTextFields();
			m_alertEditor.preview();
		}
		}
	
	
	
	/**
	 * Indices into m_checkBox. kCheckBox_Count sizes the array and bounds both loops, so adding a
	 * box needs a new index and a higher count.
	 */
	private	static	final	int						kCheckBox_Disabled = 0;
	private	static	final	int						kCheckBox_Password = 1;
	private	static	final	int						kCheckBox_DontRepeat = 2;
	private	static	final	int						kCheckBox_AdvanceFocus = 3;
	private	static	final	int						kCheckBox_ReadOnly = 4;
	private	static	final	int						kCheckBox_SelectAll = 5;
	private	static	final	int						kCheckBox_Numeric = 6;
	private	static	final	int						kCheckBox_Alpha = 7;
	private	static	final	int						kCheckBox_Newlines = 8;
	private	static	final	int						kCheckBox_Email = 9;
	private	static	final	int						kCheckBox_AutoText = 10;
	private	static	final	int						kCheckBox_AllCaps = 11;
	private	static	final	int						kCheckBox_AutoCap = 12;
	private	static	final	int						kCheckBox_InitialCaps = 13;
	private	static	final	int						kCheckBox_Count = 14;
	
	/**
	 * Must match the order Left, Center, Right in which the justify menu items are added.
	 */
	private	static	final	int						kJustifyMenuIndex_Left = 0;
	private	static	final	int 					kJustifyMenuIndex_Center = 1;
	private	static	final	int 					kJustifyMenuIndex_Right = 2;

	/**
	 * Must match the order Top, Middle, Bottom of the position menu items.
	 */
	private	static	final	int						kMenuItem_Top = 0;
	private	static	final	int						kMenuItem_Middle = 1;
	private	static	final	int						kMenuItem_Bottom = 2;

	/**
	 * Field being edited. It is null while the slot is empty, and is set by loadFromResource or
	 * created by saveToResource.
	 */
	private		AlertTextFieldResource			m_textFieldResource;
	private		TextInputAlertEditor			m_alertEditor;
	private		TextInputAlertResource			m_resource;
	/**
	 * Slot the dialog was opened for. This class never changes it, so later checks and new-field
	 * placement use the opening slot.
	 */
	private		int								m_position;
	
	private		JTextField						m_titleField;
	private		JTextField						m_initialTextField;
	private		JTextField						m_idField;
	private		JTextField						m_lengthField;
	private		JComboBox						m_positionMenu;
	private		JCheckBox[]						m_checkBox;
	/**
	 * Null in localizer mode.
	 */
	protected	JComboBox						m_justifyMenu;
	
	/**
	 * Inverse of setPositionMenu: index 1 gives middle (2) and index 2 gives bottom (3). Index 0,
	 * or -1 when nothing is selected, gives top (1).
	 */
	int positionIndexFromMenu() {
	
	switch(m_positionMenu.getSelectedIndex()) {
		case kMenuItem_Middle:
			return AlertTextFieldResource.kMiddlePosition;
		case kMenuItem_Bottom:
			return AlertTextFieldResource.kBottomPosition;
		}
	return AlertTextFieldResource.kTopPosition;
	}
	
	
	
	/**
	 * Only marks the field; it is not taken out of m_resource here. Text boxes and check boxes are
	 * cleared but both menus keep their selection, and the editor is always told the resource
	 * changed.
	 */
	void removeTextField() {
		if (m_textFieldResource != null) {
			m_textFieldResource.markForRemoval();
			m_titleField.setText("");
			m_idField.setText("");
			m_initialTextField.setText("");
			m_lengthField.setText("");
			
			for (int i = 0; i < kCheckBox_Count; i++)
				m_checkBox[i].setSelected(false);
			
			m_alertEditor.modifiedResource(m_resource, true);
			m_alertEditor.updateTextFields();
			m_alertEditor.preview();
			}
		}
	
}
