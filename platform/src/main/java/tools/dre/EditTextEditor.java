/*
 * Builds the property panel for an edit-text control and moves values between its Swing widgets
 * and an EditTextResource. The constructor lays out text areas, number fields, an optional
 * justification menu, two color pickers and fifteen flag check boxes on the inherited misc panel.
 * It registers this editor as a listener on the text documents, the menu and every check box.
 * setControlInternal copies the resource's flags, edit strings, justification and colors into the
 * widgets. saveToResourceInternal writes the same groups back and reports whether any setter
 * changed the resource.
 */
package tools.dre;

import java.awt.GridBagConstraints;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class EditTextEditor extends ControlEditor
{
	/**
	 * The three multi-line areas hold edit strings, which are saved through the resource's edit*
	 * methods.
	 */
	protected JTextArea m_initialTextArea;
	protected JTextArea m_labelWhenEmptyArea;
	protected JTextArea m_textWidthArea;
	/**
	 * These fields hold raw text that is handed to the resource unparsed, so any validation
	 * happens there.
	 */
	protected JTextField m_maxLengthField;
	protected JTextField m_numDisplayLines;
	protected JTextField m_numDisplayChars;
	/**
	 * Stays null in localizer mode, and every use checks for that.
	 */
	protected JComboBox m_justifyMenu;
	/**
	 * Indexed only by the kColorPicker_* constants.
	 */
	private ColorPicker[] m_colorPickers;
	/**
	 * Indexed only by the kEditCheckBox_* constants, not by layout position.
	 */
	private JCheckBox[] m_editTextBoxes;

	private static final int kColorPicker_EnabledTextColor = 0;
	private static final int kColorPicker_DisabledTextColor = 1;
	/**
	 * Sizes m_colorPickers and bounds the construction loop, so it must equal the number of picker
	 * indices.
	 */
	private static final int kColorPicker_Count = 2;

	/**
	 * These must match the order in which the constructor adds the items: Left, Center, then
	 * Right.
	 */
	private static final int kJustifyMenuIndex_Left = 0;
	private static final int kJustifyMenuIndex_Center = 1;
	private static final int kJustifyMenuIndex_Right = 2;

	/**
	 * Slot numbers in m_editTextBoxes; where each box appears on screen is decided separately by
	 * the add calls in the constructor.
	 */
	private static final int kEditCheckBox_AutoCap = 0;
	private static final int kEditCheckBox_AutoText = 1;
	private static final int kEditCheckBox_DontRepeat = 2;
	private static final int kEditCheckBox_ReadOnly = 3;
	private static final int kEditCheckBox_SelectAll = 4;
	private static final int kEditCheckBox_Numeric = 5;
	private static final int kEditCheckBox_Alpha = 6;
	private static final int kEditCheckBox_Newlines = 7;
	private static final int kEditCheckBox_Email = 8;
	private static final int kEditCheckBox_AutoResize = 9;
	private static final int kEditCheckBox_AllCaps = 10;
	private static final int kEditCheckBox_Password = 11;
	private static final int kEditCheckBox_AdvanceFocus = 12;
	private static final int kEditCheckBox_InitialCaps = 13;
	private static final int kEditCheckBox_CanSuperFocus = 14;
	/**
	 * Must be exactly one more than the highest slot. A larger value leaves a null slot, and the
	 * listener loop would then throw on it.
	 */
	private static final int kEditCheckBox_Count = 15;

	public EditTextEditor(EditorWindow editor, WindowResource wdow)
		{
		// The superclass must set up m_miscPanel, m_textFieldY and m_lastGridY before the rows
		// below use them.
		super(editor, wdow);

		// Word wrap keeps long strings visible inside the fixed 3x25 area. Each document listener
		// fires on every keystroke.
		m_initialTextArea = new JTextArea(3, 25);
		m_initialTextArea.setLineWrap(true);
		m_initialTextArea.setWrapStyleWord(true);
		m_initialTextArea.getDocument().addDocumentListener(this);
		m_labelWhenEmptyArea = new JTextArea(3, 25);
		m_labelWhenEmptyArea.setLineWrap(true);
		m_labelWhenEmptyArea.setWrapStyleWord(true);
		m_labelWhenEmptyArea.getDocument().addDocumentListener(this);
		m_textWidthArea = new JTextArea(3, 25);
		m_textWidthArea.setLineWrap(true);
		m_textWidthArea.setWrapStyleWord(true);
		m_textWidthArea.getDocument().addDocumentListener(this);
		m_maxLengthField = new JTextField(10);
		m_maxLengthField.getDocument().addDocumentListener(this);
		m_numDisplayLines = new JTextField(10);
		m_numDisplayLines.getDocument().addDocumentListener(this);
		m_numDisplayChars = new JTextField(10);
		m_numDisplayChars.getDocument().addDocumentListener(this);

		// The first row goes at the superclass's m_textFieldY. Later rows start just past
		// m_lastGridY, and each y++ claims the next grid row.
		m_miscPanel.addLabeledComponent("Initial Text:", new JScrollPane(m_initialTextArea),
			0, m_textFieldY, 3, 1);
		int y = m_lastGridY + 1;
		m_miscPanel.addLabeledComponent("Label When Empty:", new JScrollPane(m_labelWhenEmptyArea),
			0, y++, 3, 1);
		m_miscPanel.addLabeledComponent("Text Width:", new JScrollPane(m_textWidthArea), 0, y++, 3, 1);
		// Outside localizer mode the menu is built. Otherwise m_justifyMenu stays null, so both
		// load and save leave the resource's justify flags untouched.
		if (!ResourceEditor.getIsLocalizerMode())
			{
			m_justifyMenu = new JComboBox();
			m_justifyMenu.addItem("Left");
			m_justifyMenu.addItem("Center");
			m_justifyMenu.addItem("Right");
			// Sets the command string carried by this menu's action events to the shared listener.
			m_justifyMenu.setActionCommand("m_justifyMenu changed");
			m_justifyMenu.addActionListener(this);
			m_miscPanel.addLabeledComponent("Text Justification:", m_justifyMenu, 0, y++, 2, 1);
			}

		// Both pickers are built with this editor as their argument, and the kColorPicker_*
		// constants pick which row each fills.
		m_colorPickers = new ColorPicker[kColorPicker_Count];
		for (int i = 0; i < kColorPicker_Count; i++)
			m_colorPickers[i] = new ColorPicker(this);
		m_miscPanel.addLabeledComponent("Enabled Text Color:", m_colorPickers[kColorPicker_EnabledTextColor], 0, y++, 3, 1);
		m_miscPanel.addLabeledComponent("Disabled Text Color:", m_colorPickers[kColorPicker_DisabledTextColor], 0, y++, 3, 1);

		m_miscPanel.addLabeledComponent("Max Characters:", m_maxLengthField, 0, y++, 2, 1);
		m_miscPanel.addLabeledComponent("Num Display Lines:", m_numDisplayLines, 0, y++, 2, 1);
		m_miscPanel.addLabeledComponent("Num Display Chars:", m_numDisplayChars, 0, y++, 2, 1);

		// Each slot is filled by its constant, so creation order may differ from index order. For
		// example, InitialCaps (13) is created before Numeric (5), which is harmless.
		m_editTextBoxes = new JCheckBox[kEditCheckBox_Count];
		
		m_editTextBoxes[kEditCheckBox_AutoCap] = new JCheckBox("Auto Capitalize");
		m_editTextBoxes[kEditCheckBox_AutoText] = new JCheckBox("Auto Text");
		m_editTextBoxes[kEditCheckBox_DontRepeat] = new JCheckBox("Don't Accept Key Repeats");
		m_editTextBoxes[kEditCheckBox_ReadOnly] = new JCheckBox("Read Only");
		m_editTextBoxes[kEditCheckBox_SelectAll] = new JCheckBox("Initially Select All");
		m_editTextBoxes[kEditCheckBox_InitialCaps] = new JCheckBox("Initial Caps");
		m_editTextBoxes[kEditCheckBox_Numeric] = new JCheckBox("Numeric Only");
		m_editTextBoxes[kEditCheckBox_Alpha] = new JCheckBox("Alpha Only");
		m_editTextBoxes[kEditCheckBox_Newlines] = new JCheckBox("Ignore Newlines");
		m_editTextBoxes[kEditCheckBox_Email] = new JCheckBox("Email address");
		m_editTextBoxes[kEditCheckBox_AutoResize] = new JCheckBox("Auto Resize");
		m_editTextBoxes[kEditCheckBox_AllCaps] = new JCheckBox("All Caps");
		m_editTextBoxes[kEditCheckBox_Password] = new JCheckBox("Password Field");
		m_editTextBoxes[kEditCheckBox_AdvanceFocus] = new JCheckBox("Advance Focus on Return");
		m_editTextBoxes[kEditCheckBox_CanSuperFocus] = new JCheckBox("Can Super Focus");

		// Every slot must already be filled here; an unfilled slot would throw a
		// NullPointerException.
		for (int i = 0; i < kEditCheckBox_Count; i++)
			m_editTextBoxes[i].addActionListener(this);
		// Three boxes per row in columns 0 to 2, west-aligned. y advances after each third box,
		// giving five rows.
		m_miscPanel.add(m_editTextBoxes[kEditCheckBox_AutoCap], 0, y, 1, 1, GridBagConstraints.WEST);
		m_miscPanel.add(m_editTextBoxes[kEditCheckBox_AutoText], 1, y, 1, 1, GridBagConstraints.WEST);
		m_miscPanel.add(m_editTextBoxes[kEditCheckBox_DontRepeat], 2, y++, 1, 1, GridBagConstraints.WEST);
		m_miscPanel.add(m_editTextBoxes[kEditCheckBox_ReadOnly], 0, y, 1, 1, GridBagConstraints.WEST);
		m_miscPanel.add(m_editTextBoxes[kEditCheckBox_SelectAll], 1, y, 1, 1, GridBagConstraints.WEST);
		m_miscPanel.add(m_editTextBoxes[kEditCheckBox_Numeric], 2, y++, 1, 1, GridBagConstraints.WEST);
		m_miscPanel.add(m_editTextBoxes[kEditCheckBox_Alpha], 0, y, 1, 1, GridBagConstraints.WEST);
		m_miscPanel.add(m_editTextBoxes[kEditCheckBox_Newlines], 1, y, 1, 1, GridBagConstraints.WEST);
		m_miscPanel.add(m_editTextBoxes[kEditCheckBox_Email], 2, y++, 1, 1, GridBagConstraints.WEST);
		m_miscPanel.add(m_editTextBoxes[kEditCheckBox_AutoResize], 0, y, 1, 1, GridBagConstraints.WEST);
		m_miscPanel.add(m_editTextBoxes[kEditCheckBox_AllCaps], 1, y, 1, 1, GridBagConstraints.WEST);
		m_miscPanel.add(m_editTextBoxes[kEditCheckBox_Password], 2, y++, 1, 1, GridBagConstraints.WEST);
		m_miscPanel.add(m_editTextBoxes[kEditCheckBox_AdvanceFocus], 0, y, 1, 1, GridBagConstraints.WEST);
		m_miscPanel.add(m_editTextBoxes[kEditCheckBox_InitialCaps], 1, y, 1, 1, GridBagConstraints.WEST);
		m_miscPanel.add(m_editTextBoxes[kEditCheckBox_CanSuperFocus], 2, y++, 1, 1, GridBagConstraints.WEST);
		}

	/**
	 * Expects an EditTextResource; any other ControlResource fails the cast with
	 * ClassCastException.
	 */
	protected void setControlInternal(ControlResource control)
		{
		EditTextResource tr = (EditTextResource)control;

		// Each check box mirrors one resource flag; slot and flag pairs must match those in
		// saveToResourceInternal.
		m_editTextBoxes[kEditCheckBox_AutoCap].setSelected(tr.getFlagIsSet(EditTextResource.kFlag_AutoCap));
		m_editTextBoxes[kEditCheckBox_AutoText].setSelected(tr.getFlagIsSet(EditTextResource.kFlag_AutoText));
		m_editTextBoxes[kEditCheckBox_DontRepeat].setSelected(tr.getFlagIsSet(EditTextResource.kFlag_DontAcceptKeyRepeats));
		m_editTextBoxes[kEditCheckBox_ReadOnly].setSelected(tr.getFlagIsSet(EditTextResource.kFlag_ReadOnly));
		m_editTextBoxes[kEditCheckBox_SelectAll].setSelected(tr.getFlagIsSet(EditTextResource.kFlag_InitiallySelectAll));
		m_editTextBoxes[kEditCheckBox_Numeric].setSelected(tr.getFlagIsSet(EditTextResource.kFlag_NumericOnly));
		m_editTextBoxes[kEditCheckBox_Alpha].setSelected(tr.getFlagIsSet(EditTextResource.kFlag_AlphaOnly));
		m_editTextBoxes[kEditCheckBox_Newlines].setSelected(tr.getFlagIsSet(EditTextResource.kFlag_IgnoreNewlines));
		m_editTextBoxes[kEditCheckBox_Email].setSelected(tr.getFlagIsSet(EditTextResource.kFlag_Emailaddress));
		m_editTextBoxes[kEditCheckBox_AutoResize].setSelected(tr.getFlagIsSet(EditTextResource.kFlag_AutoResize));
		m_editTextBoxes[kEditCheckBox_AllCaps].setSelected(tr.getFlagIsSet(EditTextResource.kFlag_AllCaps));
		m_editTextBoxes[kEditCheckBox_Password].setSelected(tr.getFlagIsSet(EditTextResource.kFlag_Password));
		m_editTextBoxes[kEditCheckBox_AdvanceFocus].setSelected(tr.getFlagIsSet(EditTextResource.kFlag_AdvanceFocus));
		m_editTextBoxes[kEditCheckBox_InitialCaps].setSelected(tr.getFlagIsSet(EditTextResource.kFlag_InitialCaps));
		m_editTextBoxes[kEditCheckBox_CanSuperFocus].setSelected(tr.getFlagIsSet(EditTextResource.kFlag_CanSuperFocus));

		// The edit-string getters return null when no edit string exists, and
		// JTextArea.setText(null) then just empties the area.
		m_initialTextArea.setText(tr.getInitialTextEditString());
		m_labelWhenEmptyArea.setText(tr.getLabelWhenEmptyEditString());
		m_textWidthArea.setText(tr.getTextWidthEditString());
		// Numeric attributes are shown exactly as stored, with no formatting.
		m_maxLengthField.setText(tr.getMaxLengthString());
		m_numDisplayLines.setText(tr.getNumDisplayLines());
		m_numDisplayChars.setText(tr.getNumDisplayChars());

		if (m_justifyMenu != null)
			{
			int	index;
			// Right beats Center, which beats Left. A resource with both right and center set
			// shows Right, and one with neither shows Left even if justifyLeft is unset.
			if (tr.getFlagIsSet(EditTextResource.kFlag_JustifyRight))
				index = kJustifyMenuIndex_Right;
			else if (tr.getFlagIsSet(EditTextResource.kFlag_JustifyCenter))
				index = kJustifyMenuIndex_Center;
			else
				index = kJustifyMenuIndex_Left;
			m_justifyMenu.setSelectedIndex(index);
			}

		// Colors travel as the stored attribute strings; interpreting them is left to ColorPicker.
		m_colorPickers[kColorPicker_EnabledTextColor].setColor(tr.getEnabledTextColor());
		m_colorPickers[kColorPicker_DisabledTextColor].setColor(tr.getDisabledTextColor());
		}

	/**
	 * Starts from the superclass's change result. Each setter returns true when it altered the
	 * resource, and those results are OR-ed together.
	 */
	protected boolean saveToResourceInternal()
		{
		boolean madeChanges = super.saveToResourceInternal();
		EditTextResource tr = (EditTextResource)m_control;

		// The setter sits first in each condition so it runs every time. With madeChanges first,
		// short-circuiting would skip every later write once one change was found.
		if (tr.setFlag(EditTextResource.kFlag_AutoCap, m_editTextBoxes[kEditCheckBox_AutoCap].isSelected()) || madeChanges)
			madeChanges = true;
 		if (tr.setFlag(EditTextResource.kFlag_AutoText, m_editTextBoxes[kEditCheckBox_AutoText].isSelected()) || madeChanges)
			madeChanges = true;
		if (tr.setFlag(EditTextResource.kFlag_DontAcceptKeyRepeats, m_editTextBoxes[kEditCheckBox_DontRepeat].isSelected())
			|| madeChanges)
			madeChanges = true;
 		if (tr.setFlag(EditTextResource.kFlag_ReadOnly, m_editTextBoxes[kEditCheckBox_ReadOnly].isSelected()) || madeChanges)
			madeChanges = true;
 		if (tr.setFlag(EditTextResource.kFlag_InitiallySelectAll, m_editTextBoxes[kEditCheckBox_SelectAll].isSelected()) || madeChanges)
			madeChanges = true;
 		if (tr.setFlag(EditTextResource.kFlag_NumericOnly, m_editTextBoxes[kEditCheckBox_Numeric].isSelected()) || madeChanges)
			madeChanges = true;
 		if (tr.setFlag(EditTextResource.kFlag_AlphaOnly, m_editTextBoxes[kEditCheckBox_Alpha].isSelected()) || madeChanges)
			madeChanges = true;
		if (tr.setFlag(EditTextResource.kFlag_IgnoreNewlines, m_editTextBoxes[kEditCheckBox_Newlines].isSelected())
			|| madeChanges)
			madeChanges = true;
 		if (tr.setFlag(EditTextResource.kFlag_Emailaddress, m_editTextBoxes[kEditCheckBox_Email].isSelected()) || madeChanges)
			madeChanges = true;
 		if (tr.setFlag(EditTextResource.kFlag_AutoResize, m_editTextBoxes[kEditCheckBox_AutoResize].isSelected())
			|| madeChanges)
			madeChanges = true;
 		if (tr.setFlag(EditTextResource.kFlag_AllCaps, m_editTextBoxes[kEditCheckBox_AllCaps].isSelected()) || madeChanges)
			madeChanges = true;
 		if (tr.setFlag(EditTextResource.kFlag_Password, m_editTextBoxes[kEditCheckBox_Password].isSelected()) || madeChanges)
			madeChanges = true;
 		if (tr.setFlag(EditTextResource.kFlag_AdvanceFocus, m_editTextBoxes[kEditCheckBox_AdvanceFocus].isSelected()) || madeChanges)
			madeChanges = true;
 		if (tr.setFlag(EditTextResource.kFlag_InitialCaps, m_editTextBoxes[kEditCheckBox_InitialCaps].isSelected()) || madeChanges)
			madeChanges = true;
 		if (tr.setFlag(EditTextResource.kFlag_CanSuperFocus, m_editTextBoxes[kEditCheckBox_CanSuperFocus].isSelected())
			|| madeChanges)
			madeChanges = true;

		// Text-area contents are stored through the edit* methods with a null edit string, and
		// each call also raises the resource's header size.
		if (tr.editInitialText(m_initialTextArea.getText())
			|| madeChanges)
			madeChanges = true;
		if (tr.editLabelWhenEmpty(m_labelWhenEmptyArea.getText())
			|| madeChanges)
			madeChanges = true;
		if (tr.editTextWidth(m_textWidthArea.getText())
			|| madeChanges)
			madeChanges = true;
		// Field text goes in verbatim; an empty field is passed as an empty string, not skipped.
		if (tr.setMaxLength(m_maxLengthField.getText(), null)
			|| madeChanges)
			madeChanges = true;
		if (tr.setNumDisplayLines(m_numDisplayLines.getText(), null)
			|| madeChanges)
			madeChanges = true;
		if (tr.setNumDisplayChars(m_numDisplayChars.getText(), null)
			|| madeChanges)
			madeChanges = true;


		// With no menu (localizer mode), the three justify flags keep whatever the resource
		// already had.
		if (m_justifyMenu != null)
			switch(m_justifyMenu.getSelectedIndex())
				{
				case kJustifyMenuIndex_Left:
				// Any index other than 1 or 2 is treated as Left, including -1 when nothing is
				// selected. Every branch writes all three flags so exactly one ends up set. For
				// example, switching Right to Center clears right and sets center.
				default:
					if (tr.setFlag(EditTextResource.kFlag_JustifyLeft, true) || madeChanges)
						madeChanges = true;
					if (tr.setFlag(EditTextResource.kFlag_JustifyCenter, false) || madeChanges)
						madeChanges = true;
					if (tr.setFlag(EditTextResource.kFlag_JustifyRight, false) || madeChanges)
						madeChanges = true;
					break;
				case kJustifyMenuIndex_Center:
					if (tr.setFlag(EditTextResource.kFlag_JustifyLeft, false) || madeChanges)
						madeChanges = true;
					if (tr.setFlag(EditTextResource.kFlag_JustifyCenter, true) || madeChanges)
						madeChanges = true;
					if (tr.setFlag(EditTextResource.kFlag_JustifyRight, false) || madeChanges)
						madeChanges = true;
					break;
				case kJustifyMenuIndex_Right:
					if (tr.setFlag(EditTextResource.kFlag_JustifyLeft, false) || madeChanges)
						madeChanges = true;
					if (tr.setFlag(EditTextResource.kFlag_JustifyCenter, false) || madeChanges)
						madeChanges = true;
					if (tr.setFlag(EditTextResource.kFlag_JustifyRight, true) || madeChanges)
						madeChanges = true;
					break;
				}

		// The pickers' color strings are saved with a null edit string.
		if (tr.setEnabledTextColor(m_colorPickers[kColorPicker_EnabledTextColor].getColor(), null) || madeChanges)
			madeChanges = true;
		if (tr.setDisabledTextColor(m_colorPickers[kColorPicker_DisabledTextColor].getColor(), null) || madeChanges)
			madeChanges = true;

		// True if the superclass or any setter above changed the resource.
		return madeChanges;
		}
	}
