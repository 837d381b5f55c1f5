/*
 * Builds a Swing panel that edits one dialog control resource and keeps the panel and the resource
 * in step both ways. setControl copies a ControlResource's values into text fields, check boxes
 * and combo menus, and only then marks the editor as loaded. After that, document and action
 * events go through saveToResource, which writes every widget back into the resource and tells the
 * editor window whether anything changed. When something changed, the editor recomputes which
 * position and size inputs are shown and refreshes the window preview and the actual-dimension
 * labels. Two flags, m_movingWidget and m_handlingInputChanged, stop text set by the code and
 * nested action events from re-entering the save path, and the engineer and localizer modes decide
 * at construction which widgets stay editable.
 */
package tools.dre;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Listens to its own widgets: text field documents, check boxes and combo menus. It also serves as
 * the IconEditorCaller for icon previews and as the MenuCommandListener for the move buttons made
 * through m_commandCenter. Subclasses can hook in through setControlInternal,
 * saveToResourceInternal and the protected tab panels.
 */
public class ControlEditor
	implements DocumentListener
			 , ActionListener
			 , IconEditorCaller
			 , MenuCommandListener
{
	// There are three things needed to define a dialog control editor.
	// one, modify the resource after changes
	// two, create the view for editing the resource data
	// three, update the view from the resource data when selected
	public ControlEditor(EditorWindow editorWindow, WindowResource windowResource)
	{
		// The command center must exist before createSizePositionPanel runs, because that method
		// builds the move buttons through it, and those buttons call back into performMenuAction.
		m_commandCenter = new MenuCommandCenter(this);
		m_editorWindow = editorWindow;
		m_windowResource = windowResource;

		// m_panel is the outer panel that getEditPanel returns: the ID and Conditional rows sit on
		// top and the tabbed pane sits below them.
		m_panel = new GridBagPanel();

		// create the component to which the resource data will be bound
		m_textField = new JTextField[kTextField_Count];
		// Each text field reports every insert and remove to insertUpdate and removeUpdate, so
		// typing is saved to the resource keystroke by keystroke. The kTextField_ constants index
		// the array.
		for (int index = 0; index < kTextField_Count; ++index)
		{
			// 15 is the column count the field uses for its preferred width, not a length limit.
			m_textField[index] = new JTextField(15);
			m_textField[index].getDocument().addDocumentListener(this);
		}

		// The array slots are filled by kCheckBox_ index, and every box reports to
		// actionPerformed, so ticking any of them runs inputChanged.
		m_checkBoxes = new JCheckBox[kCheckBox_Count];
		m_checkBoxes[kCheckBox_Disabled] = new JCheckBox("Disabled");
		m_checkBoxes[kCheckBox_Invisible] = new JCheckBox("Invisible");
		m_checkBoxes[kCheckBox_Transparent] = new JCheckBox("Transparent");
		m_checkBoxes[kCheckBox_InitialFocus] = new JCheckBox("Initial Focus");
		m_checkBoxes[kCheckBox_PositionDynamically] = new JCheckBox("Position Dynamically");
		m_checkBoxes[kCheckBox_ResizeDynamically] = new JCheckBox("Resize Dynamically");
		for (int index = 0; index < kCheckBox_Count; ++index)
		{
			m_checkBoxes[index].addActionListener(this);
		}

		// Each menu's action command string is set, but actionPerformed ignores the source and
		// always runs inputChanged.
		m_borderMenu = new JComboBox();
		m_borderMenu.setActionCommand("m_borderMenu changed");
		m_borderMenu.addActionListener(this);
		// Item order must match the kBorderMenuItem_ constants (0 Default, 1 Yes, 2 No), because
		// setControl and saveToResourceInternal use those constants as menu indices.
		m_borderMenu.addItem("Default");							// kBorderMenuItem_Default
		m_borderMenu.addItem("Has Border");						// kBorderMenuItem_Yes
		m_borderMenu.addItem("Does Not Have Border");			// kBorderMenuItem_No

		// Item order must match the kAcceptsFocusMenuItem_ constants, which are used as indices
		// the same way as for the border menu.
		m_acceptsFocusMenu = new JComboBox();
		m_acceptsFocusMenu.setActionCommand("m_acceptsFocusMenu changed");
		m_acceptsFocusMenu.addActionListener(this);
		m_acceptsFocusMenu.addItem("Default");					// kAcceptsFocusMenuItem_Default
		m_acceptsFocusMenu.addItem("Accepts Focus");			// kAcceptsFocusMenuItem_Yes
		m_acceptsFocusMenu.addItem("Does Not Accept Focus");	// kAcceptsFocusMenuItem_No

		// Holds only "Implicit" until setControl rebuilds it with one numbered entry per sibling
		// control. Menu index k then stands for focus order k, and index 0 stands for implicit
		// order.
		m_focusOrderMenu = new JComboBox();
		m_focusOrderMenu.setActionCommand("m_focusOrderMenu changed");
		m_focusOrderMenu.addActionListener(this);
		m_focusOrderMenu.addItem("Implicit");

		// No listener is added here. Both widgets are handed to FontEditor.addToPanel together
		// with this editor in createAppearancePanel, and their value is read back through
		// FontEditor.getFontFromUI.
		m_fontMenu = new JComboBox();
		m_fontField = new JTextField(15);

		// The eleven items, indices 0 to 10, must stay in the order XPositionFromMenuItem and
		// menuItemFromXPosition expect. For example, index 2 "Position To Left Of" maps to
		// kPosition_ToLeftOfControl.
		m_xMenu = new JComboBox();
		m_xMenu.setActionCommand("m_xMenu changed");
		m_xMenu.addActionListener(this);
		m_xMenu.addItem("Left =");
		m_xMenu.addItem("Right =");
		m_xMenu.addItem("Position To Left Of");
		m_xMenu.addItem("Position To Right Of");
		m_xMenu.addItem("Align Left With");
		m_xMenu.addItem("Align Right With");
		m_xMenu.addItem("Align Horizontally With");
		m_xMenu.addItem("Align With Parent Left");
		m_xMenu.addItem("Align With Parent Right");
		m_xMenu.addItem("Center Horizontally");
		m_xMenu.addItem("Implicit");

		// The thirteen items, indices 0 to 12, must match YPositionFromMenuItem and
		// menuItemFromYPosition. Index 7 "Align Baseline With" and index 12 "Position Below Group
		// Box Heading" are the entries the x menu lacks.
		m_yMenu = new JComboBox();
		m_yMenu.setActionCommand("m_yMenu changed");
		m_yMenu.addActionListener(this);
		m_yMenu.addItem("Top =");
		m_yMenu.addItem("Bottom =");
		m_yMenu.addItem("Position Above");
		m_yMenu.addItem("Position Below");
		m_yMenu.addItem("Align Top With");
		m_yMenu.addItem("Align Bottom With");
		m_yMenu.addItem("Align Vertically With");
		m_yMenu.addItem("Align Baseline With");
		m_yMenu.addItem("Align With Parent Top");
		m_yMenu.addItem("Align With Parent Bottom");
		m_yMenu.addItem("Center Vertically");
		m_yMenu.addItem("Implicit");
		m_yMenu.addItem("Position Below Group Box Heading");

		// The relative-control menus start empty. setControl fills them with IDs from
		// m_windowResource each time a control is loaded.
		m_xRelativeMenu = new JComboBox();
		m_xRelativeMenu.setActionCommand("m_xRelativeMenu changed");
		m_xRelativeMenu.addActionListener(this);

		m_yRelativeMenu = new JComboBox();
		m_yRelativeMenu.setActionCommand("m_yRelativeMenu changed");
		m_yRelativeMenu.addActionListener(this);

		// Items 0 to 5 map through widthOptionFromMenuItem, with 0 meaning automatic and 5 meaning
		// match another control's width.
		m_widthMenu = new JComboBox();
		m_widthMenu.setActionCommand("m_widthMenu changed");
		m_widthMenu.addActionListener(this);
		m_widthMenu.addItem("Automatic");
		m_widthMenu.addItem("Width =");
		m_widthMenu.addItem("Width Pct =");
		m_widthMenu.addItem("Fill To Left =");
		m_widthMenu.addItem("Fill To Right =");
		m_widthMenu.addItem("Match Width Of");

		// Shown instead of the width text field only when "Match Width Of" is selected. It is
		// filled with IDs in setControl.
		m_widthControlMenu = new JComboBox();
		m_widthControlMenu.setActionCommand("m_widthControlMenu changed");
		m_widthControlMenu.addActionListener(this);

		// Items 0 to 5 map through heightOptionFromMenuItem, in the same layout as the width menu.
		m_heightMenu = new JComboBox();
		m_heightMenu.setActionCommand("m_heightMenu changed");
		m_heightMenu.addActionListener(this);
		m_heightMenu.addItem("Automatic");
		m_heightMenu.addItem("Height =");
		m_heightMenu.addItem("Height Pct =");
		m_heightMenu.addItem("Fill To Top =");
		m_heightMenu.addItem("Fill To Bottom =");
		m_heightMenu.addItem("Match Height Of");

		// Shown instead of the height text field only for "Match Height Of".
		m_heightControlMenu = new JComboBox();
		m_heightControlMenu.setActionCommand("m_heightControlMenu changed");
		m_heightControlMenu.addActionListener(this);

		// Now lay out the fields in the view

		int gridY = 0;

		// ID and Conditional sit outside the tabs, so they stay visible whichever tab is selected.
		m_panel.addLabeledComponent("ID:", m_textField[kTextField_ID], 0, gridY, 2, 1);
		gridY++;

		m_panel.addLabeledComponent("Conditional:", m_textField[kTextField_Conditional], 0, gridY, 2, 1);
		gridY++;

		m_sizePositionPanel = new GridBagPanel();
		{
			// Setting the minimum, maximum and preferred size to the same 600 by 425 dimension
			// pins the size/position tab at that size whatever the layout manager would otherwise
			// choose.
			Dimension minSize = new Dimension(600, 425);

			m_sizePositionPanel.setMinimumSize(minSize);
			m_sizePositionPanel.setMaximumSize(minSize);
			m_sizePositionPanel.setPreferredSize(minSize);
		}

		m_miscPanel = new GridBagPanel();
		m_eventPanel = new GridBagPanel();
		m_focusPanel = new GridBagPanel();
		m_appearancePanel = new GridBagPanel();

		// The tab panels must exist before these calls, which add into them. createEventPanel and
		// createAppearancePanel also create m_listenerEditor and m_backColorPicker, which the mode
		// checks below disable, so these calls must come first.
		createMiscOptionsPanel();
		createSizePositionPanel();
		createEventPanel();
		createFocusPanel();
		createAppearancePanel();

		// Tab order fixes the indices that getViewMode and setViewMode use: 0 Size/Position, 1
		// Event, 2 Focus, 3 Appearance, 4 Misc Options.
		m_tabbedPane = new JTabbedPane();
		m_tabbedPane.addTab("Size/Position", m_sizePositionPanel);
		m_tabbedPane.addTab("Event", m_eventPanel);
		m_tabbedPane.addTab("Focus", m_focusPanel);
		m_tabbedPane.addTab("Appearance", m_appearancePanel);
		m_tabbedPane.addTab("Misc Options", m_miscPanel);

		// The tabbed pane goes in the row after ID and Conditional, which gridY has reached by
		// this point.
		m_panel.add(m_tabbedPane, 0, gridY, 4, 10, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		gridY++;


		// get editor mode settings

		m_textField[kTextField_Conditional].setEditable(false);
		// Conditional is always read-only. Outside engineer mode, the ID, the event fields, the
		// class name and the listener editor are locked. The localizer check runs only in that
		// non-engineer branch.
		if (!ResourceEditor.getIsEngineerMode())
		{
			m_textField[kTextField_ID].setEditable(false);
			m_textField[kTextField_Event].setEditable(false);
			m_textField[kTextField_EventWhat].setEditable(false);
			m_textField[kTextField_EventData].setEditable(false);

			m_textField[kTextField_ClassName].setEditable(false);

			m_listenerEditor.setEnabled(false);

			if (ResourceEditor.getIsLocalizerMode())
			{
				// disable editing controls that are non-translatable.

				for (int index = 0; index < kCheckBox_Count; ++index)
				{
					m_checkBoxes[index].setEnabled(false);
				}

				// Every text field is locked and then Title alone is unlocked, so for a localizer
				// the title is the only editable text.
				for (int index = 0; index < kTextField_Count; ++index)
				{
					m_textField[index].setEditable(false);
				}
				m_textField[kTextField_Title].setEditable(true);

				m_backColorPicker.setEditable(false);

				m_xMenu.setEnabled(false);
				m_yMenu.setEnabled(false);
				m_widthMenu.setEnabled(false);
				m_heightMenu.setEnabled(false);

				m_fontMenu.setEnabled(false);
				m_fontField.setEditable(false);

				m_borderMenu.setEnabled(false);
				m_acceptsFocusMenu.setEnabled(false);
				m_focusOrderMenu.setEnabled(false);

				m_xRelativeMenu.setEnabled(false);
				m_yRelativeMenu.setEnabled(false);
				m_widthControlMenu.setEnabled(false);
				m_heightControlMenu.setEnabled(false);
			}
		}

		// start with no control selected

		setControl(null);
	}

	/**
	 * Returns null while no control is loaded and also during setControl, which clears the field
	 * first and assigns it only after the widgets are filled.
	 */
	public ControlResource getControl()
	{
		return m_control;
	}

	/**
	 * Rows: Title 0, an empty row 1 whose index is stored in the protected m_textFieldY, Tool Tip
	 * 2, Class Name 3, Initial Value 4.
	 */
	private void createMiscOptionsPanel()
	{
		// create a panel for the miscellaneous parameter settings

		int gridY = 0;

		m_miscPanel.addLabeledComponent("Title:", m_textField[kTextField_Title], 0, gridY, 2, 1);
		gridY++;

		m_textFieldY = gridY;
		gridY++;

		m_miscPanel.addLabeledComponent("Tool Tip:", m_textField[kTextField_ToolTip], 0, gridY, 2, 1);
		gridY++;

		m_miscPanel.addLabeledComponent("Class Name:", m_textField[kTextField_ClassName], 0, gridY, 2, 1);
		gridY++;

		m_miscPanel.addLabeledComponent("Initial Value:", m_textField[kTextField_InitialValue], 0, gridY, 2, 1);

		// gridY is not advanced after Initial Value, so m_lastGridY holds 4, the last row used,
		// not the next free one.
		m_lastGridY = gridY;
	}

	/**
	 * Layout top to bottom: a box of actual size labels, then the X, Y, Width and Height rows, the
	 * two dynamic check boxes, and a box of move buttons. In each row, two alternative inputs
	 * share one cell.
	 */
	private void createSizePositionPanel()
	{
		int gridY = 0;

		GridBagPanel actualDimensions = new GridBagPanel();

		Border etched = BorderFactory.createEtchedBorder();

		actualDimensions.setBorder(BorderFactory.createTitledBorder(etched, "Actual Size/Position", TitledBorder.CENTER, TitledBorder.TOP));

		int ky = 0;

		// The labels read "<unknown>" until updateActualDimensions fills them from the preview.
		m_actualDimensions = new JLabel[kActualDimensions_Count];
		for (int index = 0; index < kActualDimensions_Count; ++index)
		{
			m_actualDimensions[index] = new JLabel("<unknown>");
		}

		m_dimensionButtons = new JButton[kButton_Count];
		// Each move button gets an EVENT_ code, and performMenuAction dispatches on that code when
		// the button is pressed.
		m_dimensionButtons[kButton_MoveUp] = m_commandCenter.createButton("Move Up", EVENT_MOVE_UP);
		m_dimensionButtons[kButton_MoveDown] = m_commandCenter.createButton("Move Down", EVENT_MOVE_DOWN);
		m_dimensionButtons[kButton_MoveLeft] = m_commandCenter.createButton("Move Left", EVENT_MOVE_LEFT);
		m_dimensionButtons[kButton_MoveRight] = m_commandCenter.createButton("Move Right", EVENT_MOVE_RIGHT);

		// The labels are arranged like a compass: Top above, Left and Right on either side, Bottom
		// below, and Width and Height on the last row.
		actualDimensions.addLabeledComponent("Top:", m_actualDimensions[ControlEditor.kActualDimensions_Top], 2, ky, 2, 1);

		ky++;

		actualDimensions.addLabeledComponent("Left:", m_actualDimensions[ControlEditor.kActualDimensions_Left], 0, ky, 2, 1);
		actualDimensions.addLabeledComponent("Right:", m_actualDimensions[ControlEditor.kActualDimensions_Right], 4, ky, 2, 1);

		ky++;

		actualDimensions.addLabeledComponent("Bottom:", m_actualDimensions[ControlEditor.kActualDimensions_Bottom], 2, ky, 2, 1);

		ky++;

		actualDimensions.addLabeledComponent("Width:", m_actualDimensions[ControlEditor.kActualDimensions_Width], 0, ky, 2, 1);
		actualDimensions.addLabeledComponent("Height:", m_actualDimensions[ControlEditor.kActualDimensions_Height], 4, ky, 2, 1);

		m_sizePositionPanel.add(actualDimensions, 0, gridY, 3, 1);

		gridY++;

		m_sizePositionPanel.addLabeledComponent("X:", m_xMenu, 0, gridY, 2, 1);
		// The XControl text field and m_xRelativeMenu are placed in the same cell. updateXControls
		// shows at most one of them, so they never overlap on screen.
		m_sizePositionPanel.add(m_textField[kTextField_XControl], 2, gridY, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		m_sizePositionPanel.add(m_xRelativeMenu, 2, gridY, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

		gridY++;

		// The gap label is kept in a field so that updateXControls can hide it together with the
		// gap text field.
		m_xGapLabel = new JLabel("Gap:");
		m_sizePositionPanel.add(m_xGapLabel, 1, gridY, 1, 1, GridBagConstraints.EAST);
		m_sizePositionPanel.add(m_textField[kTextField_XGap], 2, gridY, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

		gridY++;


		m_sizePositionPanel.addLabeledComponent("Y:", m_yMenu, 0, gridY, 2, 1);
		// The same shared-cell arrangement as the X row, with visibility decided by
		// updateYControls.
		m_sizePositionPanel.add(m_textField[kTextField_YControl], 2, gridY, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		m_sizePositionPanel.add(m_yRelativeMenu, 2, gridY, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

		gridY++;

		m_yGapLabel = new JLabel("Gap:");
		m_sizePositionPanel.add(m_yGapLabel, 1, gridY, 1, 1, GridBagConstraints.EAST);
		m_sizePositionPanel.add(m_textField[kTextField_YGap], 2, gridY, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

		gridY++;


		m_sizePositionPanel.addLabeledComponent("Width:", m_widthMenu, 0, gridY, 2, 1);
		// The width text field and the width-control menu share a cell, and updateWidthControls
		// shows at most one of them.
		m_sizePositionPanel.add(m_textField[kTextField_Width], 2, gridY, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		m_sizePositionPanel.add(m_widthControlMenu, 2, gridY, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

		gridY++;

		m_sizePositionPanel.addLabeledComponent("Height:", m_heightMenu, 0, gridY, 2, 1);
		// The height inputs share a cell the same way, and updateHeightControls chooses between
		// them.
		m_sizePositionPanel.add(m_textField[kTextField_Height], 2, gridY, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		m_sizePositionPanel.add(m_heightControlMenu, 2, gridY, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

		gridY++;

		m_sizePositionPanel.add(m_checkBoxes[kCheckBox_PositionDynamically], 1, gridY, 1, 1, GridBagConstraints.WEST);

		gridY++;

		m_sizePositionPanel.add(m_checkBoxes[kCheckBox_ResizeDynamically], 1, gridY, 1, 1, GridBagConstraints.WEST);

		gridY++;

		// The adjust box places Up above Left and Right, with Down below them, in a plus shape.
		GridBagPanel adjust = new GridBagPanel();

		int kj = 0;

		adjust.setBorder(BorderFactory.createTitledBorder(etched, "Adjust Position", TitledBorder.CENTER, TitledBorder.TOP));

		adjust.add(m_dimensionButtons[ControlEditor.kButton_MoveUp], 1, kj, 1, 1);

		kj++;

		adjust.add(m_dimensionButtons[ControlEditor.kButton_MoveLeft], 0, kj, 1, 1);
		adjust.add(m_dimensionButtons[ControlEditor.kButton_MoveRight], 2, kj, 1, 1);

		kj++;

		adjust.add(m_dimensionButtons[ControlEditor.kButton_MoveDown], 1, kj, 1, 1);

		m_sizePositionPanel.add(adjust, 0, gridY, 3, 1);

		gridY++;
	}

	/**
	 * Besides laying out the event fields, this creates m_listenerEditor with this editor as its
	 * owner. The constructor depends on that when it disables the listener editor outside engineer
	 * mode.
	 */
	private void createEventPanel()
	{
		int gridY = 0;

		m_eventPanel.addLabeledComponent("Event Type:", m_textField[kTextField_Event], 0, gridY, 2, 1);
		gridY++;

		m_eventPanel.addLabeledComponent("Event What:", m_textField[kTextField_EventWhat], 0, gridY, 2, 1);
		gridY++;

		m_eventPanel.addLabeledComponent("Event Data:", m_textField[kTextField_EventData], 0, gridY, 2, 1);
		gridY++;

		m_listenerEditor = new EventListenerEditor(this);
		m_eventPanel.addLabeledComponent("Event Listener:", m_listenerEditor, 0, gridY, 2, 1);
		gridY++;
	}

	private void createFocusPanel()
	{
		int gridY = 0;

		// The Focus tab holds the accepts-focus menu, the initial focus check box and the focus
		// order menu, whose entries setControl rebuilds.
		m_focusPanel.addLabeledComponent("Accepts Focus:", m_acceptsFocusMenu, 0, gridY, 2, 1);
		gridY++;

		m_focusPanel.add(m_checkBoxes[kCheckBox_InitialFocus], 1, gridY, 1, 1, GridBagConstraints.WEST);
		gridY++;

		m_focusPanel.addLabeledComponent("Focus Order:", m_focusOrderMenu, 0, gridY, 2, 1);
		gridY++;
	}

	private void createAppearancePanel()
	{
		int gridY = 0;

		// The color picker is created here with this editor passed in. Its value is read back
		// through getColor in saveToResourceInternal.
		m_backColorPicker = new ColorPicker(this);
		m_appearancePanel.addLabeledComponent("Background Color:", m_backColorPicker, 0, gridY, 2, 1);
		gridY++;

		m_appearancePanel.add(m_checkBoxes[kCheckBox_Disabled], 1, gridY, 1, 1, GridBagConstraints.WEST);
		gridY++;

		m_appearancePanel.add(m_checkBoxes[kCheckBox_Invisible], 1, gridY, 1, 1, GridBagConstraints.WEST);
		gridY++;

		m_appearancePanel.add(m_checkBoxes[kCheckBox_Transparent], 1, gridY, 1, 1, GridBagConstraints.WEST);
		gridY++;

		m_appearancePanel.addLabeledComponent("Has Border:", m_borderMenu, 0, gridY, 2, 1);
		gridY++;

		// FontEditor builds the font row from the menu and field created in the constructor.
		FontEditor.addToPanel(m_appearancePanel, 0, gridY, "Font:", m_fontMenu, m_fontField, this, this);
		gridY++;
	}

	// IconEditorCaller
	public void updateIconPreview(IconEditor iconEditor)
	{
		// An icon editor change only refreshes the preview. Nothing is saved to the resource from
		// here.
		preview();
	}

	public JPanel getEditPanel()
	{
		return m_panel;
	}

	/**
	 * Clearing m_loaded and m_control first matters. Every setText and setSelectedIndex below
	 * fires document or action events: insertUpdate and removeUpdate skip while m_control is null,
	 * and saveToResource returns false while m_loaded is false, so loading never writes
	 * half-filled widgets back.
	 */
	public void setControl(ControlResource control)
	{
		m_loaded = false;
		m_control = null;

		if (control == null)
		{
			// With no control, the whole panel is hidden and the method returns early. m_loaded
			// stays false, so no event can save, and the dimension labels are left as they were.
			m_panel.setVisible(false);
			return;
		}
		else
		{
			// Controls inside a container count only their container's siblings, and top-level
			// controls count the window's controls. For 3 siblings the focus menu becomes
			// Implicit, 1, 2, 3.
			ContainerResource container = control.getParentContainer();
			int numControls;
			if (container != null)
			{
				numControls = container.getNumControls();
			}
			else
			{
				m_windowResource.getNumFocusableControls();
				numControls = m_windowResource.getNumControls();
			}
			m_focusOrderMenu.removeAllItems();
			m_focusOrderMenu.addItem("Implicit");
			for (int index = 0; index < numControls; ++index)
			{
				String str = Integer.toString(index + 1);
				m_focusOrderMenu.addItem(str);
			}

			m_panel.setVisible(true);
			m_textField[kTextField_ID].setText(control.getID());
			m_textField[kTextField_Conditional].setText(control.getConditionalUserText());
			// A null title is shown as an empty field rather than passed to setText.
			String title = control.getTitleEditString();
			if (title != null)
			{
				m_textField[kTextField_Title].setText(title);
			}
			else
			{
				m_textField[kTextField_Title].setText("");
			}
			m_textField[kTextField_Event].setText(control.getEvent());
			m_textField[kTextField_EventWhat].setText(control.getEventWhat());
			m_textField[kTextField_EventData].setText(control.getEventData());
			m_listenerEditor.setListener(control.getEventListener());
			m_textField[kTextField_ToolTip].setText(control.getToolTip());
			m_textField[kTextField_ClassName].setText(control.getClassName());
			m_textField[kTextField_InitialValue].setText(control.getInitialValueString());


			m_backColorPicker.setColor(control.getBackColor());

			// hasBorder is tested first, so a control with both border flags shows "Has Border".
			// With neither flag set, the menu shows Default.
			int borderMenuItem = kBorderMenuItem_Default;
			if (control.getFlagIsSet("hasBorder"))
			{
				borderMenuItem = kBorderMenuItem_Yes;
			}
			else if (control.getFlagIsSet("doesNotHaveBorder"))
			{
				borderMenuItem = kBorderMenuItem_No;
			}
			m_borderMenu.setSelectedIndex(borderMenuItem);

			// The same precedence applies here: acceptsFocus wins over doesNotAcceptFocus, and
			// with neither flag set the menu shows Default.
			int acceptsFocusMenuItem = kAcceptsFocusMenuItem_Default;
			if (control.getFlagIsSet("acceptsFocus"))
			{
				acceptsFocusMenuItem = kAcceptsFocusMenuItem_Yes;
			}
			else if (control.getFlagIsSet("doesNotAcceptFocus"))
			{
				acceptsFocusMenuItem = kAcceptsFocusMenuItem_No;
			}
			m_acceptsFocusMenu.setSelectedIndex(acceptsFocusMenuItem);

			// The stored focus order is used directly as the menu index. An order of 2 selects the
			// item "2", and 0 selects "Implicit".
			int focusOrder = control.getFocusOrder();
			m_focusOrderMenu.setSelectedIndex(focusOrder);

			m_textField[kTextField_XControl].setText(control.getXControl());
			m_textField[kTextField_XGap].setText(control.getXGap());
			int xMenuItem = menuItemFromXPosition(control.getXPosition());
			m_xMenu.setSelectedIndex(xMenuItem);

			m_textField[kTextField_YControl].setText(control.getYControl());
			m_textField[kTextField_YGap].setText(control.getYGap());
			int yMenuItem = menuItemFromYPosition(control.getYPosition());
			m_yMenu.setSelectedIndex(yMenuItem);

			// computeSizeOptions runs before the width and height options are read, so the values
			// read next come from that computation.
			control.computeSizeOptions(false);
			int widthOption = control.getWidthOption();
			int widthMenuItem = menuItemFromWidthOption(widthOption);
			m_widthMenu.setSelectedIndex(widthMenuItem);

			// A null parameter, which can happen for example in automatic mode, is shown as an
			// empty field.
			String widthParam = control.getWidthParam(widthOption);
			if (widthParam == null)
			{
				widthParam = "";
			}
			m_textField[kTextField_Width].setText(widthParam);

			int heightOption = control.getHeightOption();
			int heightMenuItem = menuItemFromHeightOption(heightOption);
			m_heightMenu.setSelectedIndex(heightMenuItem);

			String heightParam = control.getHeightParam(heightOption);
			if (heightParam == null)
			{
				heightParam = "";
			}
			m_textField[kTextField_Height].setText(heightParam);

			m_checkBoxes[kCheckBox_Disabled].setSelected(control.getFlagIsSet("disabled"));
			m_checkBoxes[kCheckBox_Invisible].setSelected(control.getFlagIsSet("invisible"));
			m_checkBoxes[kCheckBox_Transparent].setSelected(control.getFlagIsSet("transparent"));
			m_checkBoxes[kCheckBox_InitialFocus].setSelected(control.getFlagIsSet("initialFocus"));
			m_checkBoxes[kCheckBox_PositionDynamically].setSelected(control.getFlagIsSet("positionDynamically"));
			m_checkBoxes[kCheckBox_ResizeDynamically].setSelected(control.getFlagIsSet("resizeDynamically"));

			String font = control.getFont();
			FontEditor.setFontUI(m_fontMenu, m_fontField, font);

			// The subclass hook runs after the base widgets are filled but before m_control is
			// set, so its own widget updates cannot trigger a save either.
			setControlInternal(control);

			// m_control is set before the ID menus are filled and before update*Controls run,
			// because those methods read the stored relative IDs from it. Any action events they
			// fire still stop at saveToResource, because m_loaded is false.
			m_control = control;

			// The four ID menus must be filled before update*Controls, which search them for the
			// control's stored relative IDs.
			m_windowResource.addIDsToComboBox(m_xRelativeMenu, m_control.getID());
			m_windowResource.addIDsToComboBox(m_yRelativeMenu, m_control.getID());
			m_windowResource.addIDsToComboBox(m_widthControlMenu, m_control.getID());
			m_windowResource.addIDsToComboBox(m_heightControlMenu, m_control.getID());

			// Visibility of the alternative inputs follows the menus just set from the resource.
			updateXControls();
			updateYControls();
			updateWidthControls();
			updateHeightControls();
		}

		m_editorWindow.validate();

		// Only from here on do edits write into the resource.
		m_loaded = true;

		updateActualDimensions();
	}

	private void updateActualDimensions()
	{
		// The preview's array is indexed by Preview.kDimension_ constants, and each value is
		// copied into the label with the matching kActualDimensions_ name. The mapping goes by
		// name, so the two index orders need not agree.
		int[] actual = Preview.getDimensions(m_control);

		m_actualDimensions[ControlEditor.kActualDimensions_Top].setText(Integer.toString(actual[Preview.kDimension_Top]));
		m_actualDimensions[ControlEditor.kActualDimensions_Left].setText(Integer.toString(actual[Preview.kDimension_Left]));
		m_actualDimensions[ControlEditor.kActualDimensions_Bottom].setText(Integer.toString(actual[Preview.kDimension_Bottom]));
		m_actualDimensions[ControlEditor.kActualDimensions_Right].setText(Integer.toString(actual[Preview.kDimension_Right]));
		m_actualDimensions[ControlEditor.kActualDimensions_Width].setText(Integer.toString(actual[Preview.kDimension_Width]));
		m_actualDimensions[ControlEditor.kActualDimensions_Height].setText(Integer.toString(actual[Preview.kDimension_Height]));
	}

	/**
	 * Chooses which x input is visible from the selected menu item. Modes that reference another
	 * control show the relative menu, and only the left-of and right-of modes also show the gap.
	 * Centering and implicit show no input. Every other mode, such as explicit left or align with
	 * parent, shows the text field. For example, index 3 maps to kPosition_ToRightOfControl, which
	 * shows the menu and the gap and hides the text field.
	 */
	private void updateXControls()
	{
		boolean controlIsVisible = false;
		boolean gapIsVisible = false;
		boolean textFieldIsVisible = true;

		int xPosition = XPositionFromMenuItem(m_xMenu.getSelectedIndex());
		switch (xPosition)
		{
		// positioned next to another control, with a gap
		case ControlResource.kPosition_ToLeftOfControl:
		case ControlResource.kPosition_ToRightOfControl:
			controlIsVisible = true;
			gapIsVisible = true;
			break;
		// aligned with another control
		case ControlResource.kPosition_AlignLeftWithControl:
		case ControlResource.kPosition_AlignRightWithControl:
		case ControlResource.kPosition_AlignHorizontallyWithControl:
			controlIsVisible = true;
			break;
		// no value to enter
		case ControlResource.kPosition_CenterHorizontally:
		case ControlResource.kPositionHorizontal_FrameButton:
		case ControlResource.kPosition_Implicit:
			textFieldIsVisible = false;
			break;
		}

		if (controlIsVisible)
		{
			String control;
			m_xRelativeMenu.setVisible(true);

			m_textField[kTextField_XControl].setVisible(false);

			// The stored ID is matched against the menu items. A null ID or an ID with no match
			// falls back to index 0. For example, if the menu holds okButton and cancelButton and
			// the stored ID is cancelButton, index 1 is selected.
			control = m_control.getXControl();

			int numIDs = m_xRelativeMenu.getItemCount();
			int relativeIndex = 0;
			if (control != null)
			{
				for (int index = 0; index < numIDs; ++index)
				{
					if (control.equals((String)m_xRelativeMenu.getItemAt(index)))
					{
						relativeIndex = index;
						break;
					}
				}
			}
			// setSelectedIndex is called only on a non-empty menu, because JComboBox throws for an
			// out-of-range index, and only when the selection differs, so an unchanged menu fires
			// no extra action event.
			if (numIDs > 0 && relativeIndex != m_xRelativeMenu.getSelectedIndex())
			{
				m_xRelativeMenu.setSelectedIndex(relativeIndex);
			}
		}
		else
		{
			m_xRelativeMenu.setVisible(false);
			if (textFieldIsVisible)
			{
				m_textField[kTextField_XControl].setVisible(true);
			}
			else
			{
				m_textField[kTextField_XControl].setVisible(false);
			}
		}
		// The gap label and the gap field are always shown or hidden together.
		m_textField[kTextField_XGap].setVisible(gapIsVisible);
		m_xGapLabel.setVisible(gapIsVisible);
	}

	/**
	 * Works like updateXControls, with one extra vertical case. "Position Below Group Box Heading"
	 * shows the gap but no relative menu, and it leaves the YControl text field visible because
	 * textFieldIsVisible stays true.
	 */
	private void updateYControls()
	{
		boolean controlIsVisible = false;
		boolean gapIsVisible = false;
		boolean textFieldIsVisible = true;

		int yPosition = YPositionFromMenuItem(m_yMenu.getSelectedIndex());
		switch (yPosition)
		{
		// positioned next to another control, with a gap
		case ControlResource.kPosition_AboveControl:
		case ControlResource.kPosition_BelowControl:
			controlIsVisible = true;
			gapIsVisible = true;
			break;
		// aligned with another control
		case ControlResource.kPosition_AlignTopWithControl:
		case ControlResource.kPosition_AlignBottomWithControl:
		case ControlResource.kPosition_AlignVerticallyWithControl:
		case ControlResource.kPosition_AlignBaselineWithControl:
			controlIsVisible = true;
			break;
		// no value to enter
		case ControlResource.kPosition_CenterVertically:
		case ControlResource.kPositionVertical_FrameButton:
		case ControlResource.kPosition_Implicit:
			textFieldIsVisible = false;
			break;
		// below the group box heading, with a gap
		case ControlResource.kPosition_BelowGroupBoxHeading:
			gapIsVisible = true;
			break;
		}

		if (controlIsVisible)
		{
			String control;
			m_yRelativeMenu.setVisible(true);

			m_textField[kTextField_YControl].setVisible(false);

			// The stored Y relative ID is looked up the same way, with index 0 used when it is
			// null or has no match.
			control = m_control.getYControl();

			int numIDs = m_yRelativeMenu.getItemCount();
			int relativeIndex = 0;
			if (control != null)
			{
				for (int index = 0; index < numIDs; ++index)
				{
					if (control.equals((String)m_yRelativeMenu.getItemAt(index)))
					{
						relativeIndex = index;
						break;
					}
				}
			}
			// The same guards as for the x menu: skip an empty menu and skip a selection that
			// would not change.
			if (numIDs > 0 && relativeIndex != m_yRelativeMenu.getSelectedIndex())
			{
				m_yRelativeMenu.setSelectedIndex(relativeIndex);
			}
		}
		else
		{
			m_yRelativeMenu.setVisible(false);
			if (textFieldIsVisible)
			{
				m_textField[kTextField_YControl].setVisible(true);
			}
			else
			{
				m_textField[kTextField_YControl].setVisible(false);
			}
		}
		// The Y gap label and field are shown or hidden together.
		m_textField[kTextField_YGap].setVisible(gapIsVisible);
		m_yGapLabel.setVisible(gapIsVisible);
	}

	/**
	 * Automatic shows no input, match-control shows the control menu, and every other width option
	 * (explicit, percentage, fill left, fill right) shows the text field. Width has no gap input.
	 */
	private void updateWidthControls()
	{
		boolean controlIsVisible = false;
		boolean textFieldIsVisible = false;

		int widthOption = widthOptionFromMenuItem(m_widthMenu.getSelectedIndex());
		switch (widthOption)
		{
		// automatic
		case ControlResource.kWidth_Auto:
			break;
		// match width of another control
		case ControlResource.kWidth_MatchControl:
			controlIsVisible = true;
			break;
		default:
			textFieldIsVisible = true;
			break;
		}

		if (controlIsVisible)
		{
			String control;

			m_widthControlMenu.setVisible(true);

			m_textField[kTextField_Width].setVisible(false);

			// For width, the stored ID comes from getMatchWidth rather than from an X or Y
			// control.
			control = m_control.getMatchWidth();

			int numIDs = m_widthControlMenu.getItemCount();
			int relativeIndex = 0;
			if (control != null)
			{
				for (int index = 0; index < numIDs; ++index)
				{
					if (control.equals((String)m_widthControlMenu.getItemAt(index)))
					{
						relativeIndex = index;
						break;
					}
				}
			}
			// The same guards as in updateXControls: no selection on an empty menu and no call
			// when the selection would not change.
			if (numIDs > 0 && relativeIndex != m_widthControlMenu.getSelectedIndex())
			{
				m_widthControlMenu.setSelectedIndex(relativeIndex);
			}
		}
		else
		{
			m_widthControlMenu.setVisible(false);
			if (textFieldIsVisible)
			{
				m_textField[kTextField_Width].setVisible(true);
			}
			else
			{
				m_textField[kTextField_Width].setVisible(false);
			}
		}
	}

	/**
	 * Works like updateWidthControls, with the match ID read from getMatchHeight.
	 */
	private void updateHeightControls()
	{
		boolean controlIsVisible = false;
		boolean textFieldIsVisible = false;

		int heightOption = heightOptionFromMenuItem(m_heightMenu.getSelectedIndex());
		switch (heightOption)
		{
		// automatic
		case ControlResource.kHeight_Auto:
			break;
		// match height of another control
		case ControlResource.kHeight_MatchControl:
			controlIsVisible = true;
			break;
		default:
			textFieldIsVisible = true;
			break;
		}

		if (controlIsVisible)
		{
			String control;
			m_heightControlMenu.setVisible(true);

			m_textField[kTextField_Height].setVisible(false);

			control = m_control.getMatchHeight();

			int numIDs = m_heightControlMenu.getItemCount();
			int relativeIndex = 0;
			if (control != null)
			{
				for (int index = 0; index < numIDs; ++index)
				{
					if (control.equals((String)m_heightControlMenu.getItemAt(index)))
					{
						relativeIndex = index;
						break;
					}
				}
			}
			// The same guards apply: skip an empty menu and skip an unchanged selection.
			if (numIDs > 0 && relativeIndex != m_heightControlMenu.getSelectedIndex())
			{
				m_heightControlMenu.setSelectedIndex(relativeIndex);
			}
		}
		else
		{
			m_heightControlMenu.setVisible(false);
			if (textFieldIsVisible)
			{
				m_textField[kTextField_Height].setVisible(true);
			}
			else
			{
				m_textField[kTextField_Height].setVisible(false);
			}
		}
	}

	/**
	 * An empty hook that setControl calls after filling the base widgets, while events are still
	 * being ignored.
	 */
	protected void setControlInternal(ControlResource control)
	{
	}

	/**
	 * Returns false without touching the resource until setControl has finished. Once loaded, it
	 * always reports to the editor window, passing false when no setter changed anything.
	 */
	protected boolean saveToResource()
	{
		if (!m_loaded)
		{
			return false;
		}
		boolean changed = saveToResourceInternal();
		m_editorWindow.modifiedResource(m_windowResource, changed);

		return changed;
	}

	/**
	 * Each setter's result is stored in tempChanged before it is ORed into changed. Writing
	 * changed = changed || m_control.setX(...) would short-circuit and skip every later write once
	 * one write had reported a change.
	 */
	protected boolean saveToResourceInternal()
	{
		boolean changed = false;
		boolean tempChanged;
		tempChanged = m_control.editTitle(m_textField[kTextField_Title].getText());
		changed = tempChanged;

		// setID and several setters below take a second argument, which is always passed as null
		// here.
		tempChanged = m_control.setID(m_textField[kTextField_ID].getText(), null);
		changed = changed || tempChanged;

		tempChanged = m_control.setEvent(m_textField[kTextField_Event].getText(), null);
		changed = changed || tempChanged;

		tempChanged = m_control.setEventWhat(m_textField[kTextField_EventWhat].getText(), null);
		changed = changed || tempChanged;

		tempChanged = m_control.setEventData(m_textField[kTextField_EventData].getText(), null);
		changed = changed || tempChanged;

		tempChanged = m_control.setEventListener(m_listenerEditor.getListener(), null);
		changed = changed || tempChanged;

		tempChanged = m_control.editToolTip(m_textField[kTextField_ToolTip].getText());
		changed = changed || tempChanged;

		tempChanged = m_control.editClassName(m_textField[kTextField_ClassName].getText());
		changed = changed || tempChanged;

		tempChanged = m_control.setInitialValue(m_textField[kTextField_InitialValue].getText(), null);
		changed = changed || tempChanged;

		tempChanged = m_control.setBackgroundColor(m_backColorPicker.getColor(), null);
		changed = changed || tempChanged;

		tempChanged = m_control.setFlag("disabled", m_checkBoxes[kCheckBox_Disabled].isSelected());
		changed = changed || tempChanged;

		tempChanged = m_control.setFlag("invisible", m_checkBoxes[kCheckBox_Invisible].isSelected());
		changed = changed || tempChanged;

		tempChanged = m_control.setFlag("transparent", m_checkBoxes[kCheckBox_Transparent].isSelected());
		changed = changed || tempChanged;

		tempChanged = m_control.setFlag("positionDynamically", m_checkBoxes[kCheckBox_PositionDynamically].isSelected());
		changed = changed || tempChanged;

		tempChanged = m_control.setFlag("resizeDynamically", m_checkBoxes[kCheckBox_ResizeDynamically].isSelected());
		changed = changed || tempChanged;

		boolean initialFocus = m_checkBoxes[kCheckBox_InitialFocus].isSelected();
		tempChanged = m_control.setFlag("initialFocus", initialFocus);
		changed = changed || tempChanged;
		// Checking initial focus also tells the window resource that this control holds the
		// initial focus. Unchecking the box only clears the control's own flag.
		if (initialFocus)
		{
			m_windowResource.setInitialFocus(m_control);
		}

		// The menu maps onto two flags: Default clears both, Yes sets only hasBorder, and No sets
		// only doesNotHaveBorder. This mirrors the way setControl reads them.
		int borderMenuItem = m_borderMenu.getSelectedIndex();
		boolean hasBorder = false;
		boolean doesNotHaveBorder = false;
		if (borderMenuItem == kBorderMenuItem_Yes)
		{
			hasBorder = true;
		}
		else if (borderMenuItem == kBorderMenuItem_No)
		{
			doesNotHaveBorder = true;
		}
		tempChanged = m_control.setFlag("hasBorder", hasBorder);
		changed = changed || tempChanged;

		tempChanged = m_control.setFlag("doesNotHaveBorder", doesNotHaveBorder);
		changed = changed || tempChanged;


		// The same three-way mapping as the border menu, this time onto acceptsFocus and
		// doesNotAcceptFocus.
		int acceptsFocusMenuItem = m_acceptsFocusMenu.getSelectedIndex();
		boolean acceptsFocus = false;
		boolean doesNotAcceptFocus = false;
		if (acceptsFocusMenuItem == kAcceptsFocusMenuItem_Yes)
		{
			acceptsFocus = true;
		}
		else if (acceptsFocusMenuItem == kAcceptsFocusMenuItem_No)
		{
			doesNotAcceptFocus = true;
		}
		tempChanged = m_control.setFlag("acceptsFocus", acceptsFocus);
		changed = changed || tempChanged;

		tempChanged = m_control.setFlag("doesNotAcceptFocus", doesNotAcceptFocus);
		changed = changed || tempChanged;


		// The menu index is passed on unchanged as the focus order, with 0 meaning implicit. It
		// goes to the parent container when there is one and to the window otherwise, matching how
		// setControl counted entries.
		int focusOrder = m_focusOrderMenu.getSelectedIndex();

		ContainerResource container = m_control.getParentContainer();
		if (container != null)
		{
			tempChanged = container.setFocusOrder(m_control, focusOrder);
			changed = changed || tempChanged;
		}
		else
		{
			tempChanged = m_windowResource.setFocusOrder(m_control, focusOrder);
			changed = changed || tempChanged;
		}

		String face = FontEditor.getFontFromUI(m_fontMenu, m_fontField);

		m_editorWindow.validate();
		m_panel.validate();
		m_sizePositionPanel.validate();

		int xPosition;
		int yPosition;
		int widthOption;
		int heightOption;
		String xRelativeID = null;
		String xGap = null;
		String yRelativeID = null;
		String yGap = null;
		String widthParam = null;
		String heightParam = null;

		// Modes that reference another control take their ID from the relative menu, and every
		// other mode takes the text of the XControl field, even when that field is hidden. The gap
		// text is always sent. For example, "Align With Parent Left" sends the text field contents
		// along with the gap.
		xPosition = XPositionFromMenuItem(m_xMenu.getSelectedIndex());
		switch (xPosition)
		{
		// relative to another control
		case ControlResource.kPosition_ToLeftOfControl:
		case ControlResource.kPosition_ToRightOfControl:
		case ControlResource.kPosition_AlignLeftWithControl:
		case ControlResource.kPosition_AlignRightWithControl:
		case ControlResource.kPosition_AlignHorizontallyWithControl:
			xRelativeID = (String)m_xRelativeMenu.getSelectedItem();
			break;
		default:
			xRelativeID = m_textField[kTextField_XControl].getText();
			break;
		}
		xGap = m_textField[kTextField_XGap].getText();
		tempChanged = m_control.setXPosition(xPosition, xRelativeID, xGap);
		changed = changed || tempChanged;


		// kPosition_BelowGroupBoxHeading is not in the relative list, so it falls to the default
		// branch and sends the YControl text field.
		yPosition = YPositionFromMenuItem(m_yMenu.getSelectedIndex());
		switch (yPosition)
		{
		// relative to another control
		case ControlResource.kPosition_AboveControl:
		case ControlResource.kPosition_BelowControl:
		case ControlResource.kPosition_AlignTopWithControl:
		case ControlResource.kPosition_AlignBottomWithControl:
		case ControlResource.kPosition_AlignVerticallyWithControl:
		case ControlResource.kPosition_AlignBaselineWithControl:
			yRelativeID = (String)m_yRelativeMenu.getSelectedItem();
			break;
		default:
			yRelativeID = m_textField[kTextField_YControl].getText();
			break;
		}
		yGap = m_textField[kTextField_YGap].getText();
		tempChanged = m_control.setYPosition(yPosition, yRelativeID, yGap);
		changed = changed || tempChanged;

		// Automatic leaves widthParam null. Match sends the selected ID, and the other options
		// send the text field, so "Width Pct =" at index 2 sends the typed percentage text.
		widthOption = widthOptionFromMenuItem(m_widthMenu.getSelectedIndex());
		switch (widthOption)
		{
		// automatic
		case ControlResource.kWidth_Auto:
			break;
		// match width of another control
		case ControlResource.kWidth_MatchControl:
			widthParam = (String)m_widthControlMenu.getSelectedItem();
			break;
		default:
			widthParam = m_textField[kTextField_Width].getText();
			break;
		}
		tempChanged = m_control.setWidth(widthOption, widthParam, null);
		changed = changed || tempChanged;


		// Height follows the width rules: null for automatic, the selected ID for match, and the
		// text field otherwise.
		heightOption = heightOptionFromMenuItem(m_heightMenu.getSelectedIndex());
		switch (heightOption)
		{
		// automatic
		case ControlResource.kHeight_Auto:
			break;
		// match height of another control
		case ControlResource.kHeight_MatchControl:
			heightParam = (String)m_heightControlMenu.getSelectedItem();
			break;
		default:
			heightParam = m_textField[kTextField_Height].getText();
			break;
		}
		tempChanged = m_control.setHeight(heightOption, heightParam, null);
		changed = changed || tempChanged;

		// The font string was read from the UI before the validate calls and is saved last.
		tempChanged = m_control.editFont(face);
		changed = changed || tempChanged;

		return changed;
	}

	/**
	 * Maps a menu index to a position constant. Any index other than 1 to 10, including 0 and -1
	 * for no selection, yields kPosition_ExplicitLeft.
	 */
	int XPositionFromMenuItem(int menuItem)
	{
		int xPosition;
		switch (menuItem)
		{
		case 1:
			xPosition = ControlResource.kPosition_ExplicitRight;
			break;
		case 2:
			xPosition = ControlResource.kPosition_ToLeftOfControl;
			break;
		case 3:
			xPosition = ControlResource.kPosition_ToRightOfControl;
			break;
		case 4:
			xPosition = ControlResource.kPosition_AlignLeftWithControl;
			break;
		case 5:
			xPosition = ControlResource.kPosition_AlignRightWithControl;
			break;
		case 6:
			xPosition = ControlResource.kPosition_AlignHorizontallyWithControl;
			break;
		case 7:
			xPosition = ControlResource.kPosition_AlignWithParentLeft;
			break;
		case 8:
			xPosition = ControlResource.kPosition_AlignWithParentRight;
			break;
		case 9:
			xPosition = ControlResource.kPosition_CenterHorizontally;
			break;
		case 10:
			xPosition = ControlResource.kPosition_Implicit;
			break;
		default:
			xPosition = ControlResource.kPosition_ExplicitLeft;
			break;
		}
		return xPosition;
	}

	/**
	 * The inverse of XPositionFromMenuItem. FrameButton and Implicit both show item 10, so a
	 * FrameButton position is written back as kPosition_Implicit on the next save. Any constant
	 * not listed leaves item 0.
	 */
	int menuItemFromXPosition(int xPosition)
	{
		int menuItem = 0;
		switch(xPosition)
		{
		case ControlResource.kPosition_ExplicitLeft:
			menuItem = 0;
			break;
		case ControlResource.kPosition_ExplicitRight:
			menuItem = 1;
			break;
		case ControlResource.kPosition_ToLeftOfControl:
			menuItem = 2;
			break;
		case ControlResource.kPosition_ToRightOfControl:
			menuItem = 3;
			break;
		case ControlResource.kPosition_AlignLeftWithControl:
			menuItem = 4;
			break;
		case ControlResource.kPosition_AlignRightWithControl:
			menuItem = 5;
			break;
		case ControlResource.kPosition_AlignHorizontallyWithControl:
			menuItem = 6;
			break;
		case ControlResource.kPosition_AlignWithParentLeft:
			menuItem = 7;
			break;
		case ControlResource.kPosition_AlignWithParentRight:
			menuItem = 8;
			break;
		case ControlResource.kPosition_CenterHorizontally:
			menuItem = 9;
			break;
		case ControlResource.kPositionHorizontal_FrameButton:
		case ControlResource.kPosition_Implicit:
			menuItem = 10;
			break;
		}

		return menuItem;
	}

	/**
	 * Maps indices 1 to 12 to the vertical constants. Any other index, including 0 and -1, yields
	 * kPosition_ExplicitTop.
	 */
	int YPositionFromMenuItem(int menuItem)
	{
		int yPosition;
		switch (menuItem)
		{
		case 1:
			yPosition = ControlResource.kPosition_ExplicitBottom;
			break;
		case 2:
			yPosition = ControlResource.kPosition_AboveControl;
			break;
		case 3:
			yPosition = ControlResource.kPosition_BelowControl;
			break;
		case 4:
			yPosition = ControlResource.kPosition_AlignTopWithControl;
			break;
		case 5:
			yPosition = ControlResource.kPosition_AlignBottomWithControl;
			break;
		case 6:
			yPosition = ControlResource.kPosition_AlignVerticallyWithControl;
			break;
		case 7:
			yPosition = ControlResource.kPosition_AlignBaselineWithControl;
			break;
		case 8:
			yPosition = ControlResource.kPosition_AlignWithParentTop;
			break;
		case 9:
			yPosition = ControlResource.kPosition_AlignWithParentBottom;
			break;
		case 10:
			yPosition = ControlResource.kPosition_CenterVertically;
			break;
		case 11:
			yPosition = ControlResource.kPosition_Implicit;
			break;
		case 12:
			yPosition = ControlResource.kPosition_BelowGroupBoxHeading;
			break;
		default:
			yPosition = ControlResource.kPosition_ExplicitTop;
			break;
		}
		return yPosition;
	}

	/**
	 * The cases are not in menu order, but each one returns the index of its menu label, for
	 * example baseline alignment returns 7. FrameButton and Implicit share 11, and any unlisted
	 * constant gives 0.
	 */
	int menuItemFromYPosition(int yPosition)
	{
		int menuItem = 0;
		switch(yPosition)
		{
		case ControlResource.kPosition_ExplicitTop:
			menuItem = 0;
			break;
		case ControlResource.kPosition_ExplicitBottom:
			menuItem = 1;
			break;
		case ControlResource.kPosition_AboveControl:
			menuItem = 2;
			break;
		case ControlResource.kPosition_BelowControl:
			menuItem = 3;
			break;
		case ControlResource.kPosition_AlignTopWithControl:
			menuItem = 4;
			break;
		case ControlResource.kPosition_AlignBottomWithControl:
			menuItem = 5;
			break;
		case ControlResource.kPosition_AlignVerticallyWithControl:
			menuItem = 6;
			break;
		case ControlResource.kPosition_AlignWithParentTop:
			menuItem = 8;
			break;
		case ControlResource.kPosition_AlignWithParentBottom:
			menuItem = 9;
			break;
		case ControlResource.kPosition_CenterVertically:
			menuItem = 10;
			break;
		case ControlResource.kPositionVertical_FrameButton:
		case ControlResource.kPosition_Implicit:
			menuItem = 11;
			break;
		case ControlResource.kPosition_AlignBaselineWithControl:
			menuItem = 7;
			break;
		case ControlResource.kPosition_BelowGroupBoxHeading:
			menuItem = 12;
			break;
		}

		return menuItem;
	}

	/**
	 * Any index outside 1 to 5, including 0 and -1, yields kWidth_Auto.
	 */
	private int widthOptionFromMenuItem(int menuItem)
	{
		int widthOption;

		switch (menuItem)
		{
		case 1:
			widthOption = ControlResource.kWidth_Explicit;
			break;
		case 2:
			widthOption = ControlResource.kWidth_Percentage;
			break;
		case 3:
			widthOption = ControlResource.kWidth_FillLeft;
			break;
		case 4:
			widthOption = ControlResource.kWidth_FillRight;
			break;
		case 5:
			widthOption = ControlResource.kWidth_MatchControl;
			break;
		default:
			widthOption = ControlResource.kWidth_Auto;
			break;
		}

		return widthOption;
	}

	/**
	 * Unknown options fall back to 0, "Automatic". The case order differs from the menu, but the
	 * returned indices match the labels.
	 */
	private int menuItemFromWidthOption(int widthOption)
	{
		int menuItem;

		switch (widthOption)
		{
		case ControlResource.kWidth_Explicit:
			menuItem = 1;
			break;
		case ControlResource.kWidth_Percentage:
			menuItem = 2;
			break;
		case ControlResource.kWidth_MatchControl:
			menuItem = 5;
			break;
		case ControlResource.kWidth_FillLeft:
			menuItem = 3;
			break;
		case ControlResource.kWidth_FillRight:
			menuItem = 4;
			break;
		default:
			menuItem = 0;
			break;
		}

		return menuItem;
	}

	/**
	 * Any index outside 1 to 5 yields kHeight_Auto.
	 */
	private int heightOptionFromMenuItem(int menuItem)
	{
		int heightOption;

		switch (menuItem)
		{
		case 1:
			heightOption = ControlResource.kHeight_Explicit;
			break;
		case 2:
			heightOption = ControlResource.kHeight_Percentage;
			break;
		case 3:
			heightOption = ControlResource.kHeight_FillTop;
			break;
		case 4:
			heightOption = ControlResource.kHeight_FillBottom;
			break;
		case 5:
			heightOption = ControlResource.kHeight_MatchControl;
			break;
		default:
			heightOption = ControlResource.kHeight_Auto;
			break;
		}

		return heightOption;
	}

	/**
	 * Unknown options fall back to 0, "Automatic".
	 */
	private int menuItemFromHeightOption(int heightOption)
	{
		int menuItem;

		switch (heightOption)
		{
		case ControlResource.kHeight_Explicit:
			menuItem = 1;
			break;
		case ControlResource.kHeight_Percentage:
			menuItem = 2;
			break;
		case ControlResource.kHeight_MatchControl:
			menuItem = 5;
			break;
		case ControlResource.kHeight_FillTop:
			menuItem = 3;
			break;
		case ControlResource.kHeight_FillBottom:
			menuItem = 4;
			break;
		default:
			menuItem = 0;
			break;
		}

		return menuItem;
	}

	// DocumentListener
	public void changedUpdate(DocumentEvent e)
	{
	}

	/**
	 * Typing saves at once and refreshes the preview only when the resource changed. It does not
	 * call updateControls, because text edits never change which inputs are shown. It is ignored
	 * while no control is loaded or while a move method rewrites the position fields.
	 */
	public void insertUpdate(DocumentEvent e)
	{
		if (m_control != null && !m_movingWidget && saveToResource())
		{
			preview();
		}
	}

	/**
	 * JTextField.setText fires a remove followed by an insert, so both handlers must check
	 * m_movingWidget for the move methods to suppress the pair.
	 */
	public void removeUpdate(DocumentEvent e)
	{
		if (m_control != null && !m_movingWidget && saveToResource())
		{
			preview();
		}
	}

	// ActionListener
	public void actionPerformed(ActionEvent event)
	{
		// Every check box and combo menu ends up here, whatever its action command string.
		inputChanged();
	}

	public void performMenuAction(int command)
	{
		// Each move method already ends with inputChanged, so a button press runs it twice. A
		// command value not listed skips the switch and only runs inputChanged.
		switch(command)
		{
		case EVENT_MOVE_LEFT:
			moveLeft();
			break;
		case EVENT_MOVE_RIGHT:
			moveRight();
			break;
		case EVENT_MOVE_UP:
			moveUp();
			break;
		case EVENT_MOVE_DOWN:
			moveDown();
			break;
		}
		inputChanged();
	}

	public void inputChanged()
	{
		// setSelectedIndex in update*Controls fires actionPerformed synchronously, which would
		// re-enter this method. The flag turns that nested call into a no-op.
		if (m_handlingInputChanged)
		{
			return;
		}
		m_handlingInputChanged = true;
		// Visibility and the preview are refreshed only when the save reported a change.
		if (saveToResource())
		{
			updateControls();
		}
		m_handlingInputChanged = false;
	}

	public void updateControls()
	{
		// The four visibility passes run before validate, so the layout accounts for inputs that
		// were just shown or hidden.
		updateXControls();
		updateYControls();
		updateWidthControls();
		updateHeightControls();

		m_editorWindow.validate();

		preview();
	}

	private void preview()
	{
		// The window preview runs first, so the size labels then show the recomputed dimensions.
		// The layout frame's capture is refreshed after the preview, as Preview.update does.
		m_editorWindow.preview();
		// invokeLater queues the updater on the event dispatch thread, so it runs after the
		// current event handling finishes.
		EventQueue.invokeLater(new LayoutFramePreviewUpdater());

		// The labels are read from the preview after the window preview has been run.
		updateActualDimensions();
	}

	public void moveWidget(int x, int y)
	{
		// Same as the three-argument form with a null adjuster.
		moveWidget(x, y, null);
	}

	public void moveWidget(int x, int y, int[] adjuster)
	{
		// The resource is moved first, and then the four position fields are refreshed from it.
		// m_movingWidget blocks the document events from that setText, so partly refreshed fields
		// are not saved back. inputChanged then saves everything once.
		m_control.moveWidget(x, y, adjuster);
		m_movingWidget = true;
		m_textField[kTextField_YControl].setText(m_control.getYControl());
		m_textField[kTextField_YGap].setText(m_control.getYGap());
		m_textField[kTextField_XControl].setText(m_control.getXControl());
		m_textField[kTextField_XGap].setText(m_control.getXGap());
		m_movingWidget = false;
		inputChanged();
	}

	public void moveUp()
	{
		// Moving up changes only vertical values, so only the Y fields are refreshed under the
		// m_movingWidget guard before the save.
		m_control.moveUp();
		m_movingWidget = true;
		m_textField[kTextField_YControl].setText(m_control.getYControl());
		m_textField[kTextField_YGap].setText(m_control.getYGap());
		m_movingWidget = false;
		inputChanged();
	}

	public void moveDown()
	{
		// As with moveUp, only the Y control and gap fields are refreshed.
		m_control.moveDown();
		m_movingWidget = true;
		m_textField[kTextField_YControl].setText(m_control.getYControl());
		m_textField[kTextField_YGap].setText(m_control.getYGap());
		m_movingWidget = false;
		inputChanged();
	}

	public void moveLeft()
	{
		// Horizontal moves refresh only the X control and gap fields.
		m_control.moveLeft();
		m_movingWidget = true;
		m_textField[kTextField_XControl].setText(m_control.getXControl());
		m_textField[kTextField_XGap].setText(m_control.getXGap());
		m_movingWidget = false;
		inputChanged();
	}

	public void moveRight()
	{
		// As with moveLeft, only the X fields are refreshed before inputChanged.
		m_control.moveRight();
		m_movingWidget = true;
		m_textField[kTextField_XControl].setText(m_control.getXControl());
		m_textField[kTextField_XGap].setText(m_control.getXGap());
		m_movingWidget = false;
		inputChanged();
	}

	public int getViewMode()
	{
		// The returned index follows the tab order set in the constructor, 0 to 4.
		return m_tabbedPane.getSelectedIndex();
	}

	public void setViewMode(int viewMode)
	{
		// The index must be -1 or a valid tab, 0 to 4. JTabbedPane throws
		// IndexOutOfBoundsException for any other value.
		m_tabbedPane.setSelectedIndex(viewMode);
	}

	/////////////// members ///////////////

	private boolean			m_handlingInputChanged = false;
	/**
	 * m_movingWidget is true only while a move method rewrites position fields, and
	 * m_handlingInputChanged is true only inside inputChanged.
	 */
	private boolean			m_movingWidget;

	/**
	 * Command codes given to createButton and dispatched in performMenuAction.
	 */
	private static final int	EVENT_MOVE_UP = 1;
	private static final int	EVENT_MOVE_DOWN = 2;
	private static final int	EVENT_MOVE_LEFT = 3;
	private static final int	EVENT_MOVE_RIGHT = 4;

	private MenuCommandCenter m_commandCenter;

	private int				m_lastViewMode;

	/**
	 * The empty misc row index and the last used misc row, both set in createMiscOptionsPanel.
	 */
	protected int			m_textFieldY;
	protected int			m_lastGridY;

	/**
	 * False until setControl finishes, and reset at the start of each setControl. saveToResource
	 * refuses to write while it is false.
	 */
	protected boolean		m_loaded = false;

	protected EditorWindow	m_editorWindow;
	protected WindowResource	m_windowResource;

	private GridBagPanel	m_panel;
	protected JTabbedPane m_tabbedPane;

	protected GridBagPanel m_sizePositionPanel;
	protected GridBagPanel m_miscPanel;
	protected GridBagPanel m_eventPanel;
	protected GridBagPanel m_focusPanel;
	protected GridBagPanel m_appearancePanel;

	/**
	 * The resource being edited, or null when none is loaded.
	 */
	protected ControlResource m_control;

	private JLabel[]			m_actualDimensions;
	private JButton[]			m_dimensionButtons;

	/**
	 * Indexed by the kTextField_ constants below.
	 */
	private JTextField[]	m_textField;
	private JCheckBox[]		m_checkBoxes;

	private JComboBox		m_fontMenu;
	private JTextField		m_fontField;

	private JComboBox		m_xMenu;
	private JComboBox		m_yMenu;
	private JComboBox		m_xRelativeMenu;
	private JComboBox		m_yRelativeMenu;
	private JComboBox		m_widthMenu;
	private JComboBox		m_heightMenu;
	private JComboBox		m_widthControlMenu;
	private JComboBox		m_heightControlMenu;

	private JComboBox		m_borderMenu;
	private JComboBox		m_acceptsFocusMenu;
	private JComboBox		m_focusOrderMenu;

	private JLabel			m_xGapLabel;
	private JLabel			m_yGapLabel;

	private EventListenerEditor	m_listenerEditor;

	private ColorPicker		m_backColorPicker;

	/**
	 * Array indices for m_textField. They have no relation to screen order, and kTextField_Count
	 * must stay one above the highest index because it sizes the array.
	 */
	private static final int kTextField_ID = 0;
	private static final int kTextField_Title = 1;
	private static final int kTextField_Event = 2;
	private static final int kTextField_ClassName = 3;
	private static final int kTextField_InitialValue = 4;
	private static final int kTextField_XControl = 5;
	private static final int kTextField_XGap = 6;
	private static final int kTextField_YControl = 7;
	private static final int kTextField_YGap = 8;
	private static final int kTextField_Width = 9;
	private static final int kTextField_Height = 10;
	private static final int kTextField_EventData = 11;
	private static final int kTextField_EventWhat = 12;
	private static final int kTextField_Conditional = 13;
	private static final int kTextField_ToolTip = 14;
	private static final int kTextField_Count = 15;

	/**
	 * Indices into m_checkBoxes. kCheckBox_Count sizes the array and bounds the listener and
	 * localizer loops.
	 */
	private static final int kCheckBox_Disabled = 0;
	private static final int kCheckBox_Invisible = 1;
	private static final int kCheckBox_Transparent = 2;
	private static final int kCheckBox_InitialFocus = 3;
	private static final int kCheckBox_PositionDynamically = 4;
	private static final int kCheckBox_ResizeDynamically = 5;
	private static final int kCheckBox_Count = 6;

	/**
	 * These must equal the positions of the items added to m_borderMenu in the constructor.
	 */
	private static final int kBorderMenuItem_Default = 0;
	private static final int kBorderMenuItem_Yes = 1;
	private static final int kBorderMenuItem_No = 2;

	/**
	 * These must equal the positions of the items in m_acceptsFocusMenu.
	 */
	private static final int kAcceptsFocusMenuItem_Default = 0;
	private static final int kAcceptsFocusMenuItem_Yes = 1;
	private static final int kAcceptsFocusMenuItem_No = 2;

	/**
	 * Indices into m_actualDimensions, filled by name from the Preview dimension array.
	 */
	private static final int kActualDimensions_Top = 0;
	private static final int kActualDimensions_Left = 1;
	private static final int kActualDimensions_Bottom = 2;
	private static final int kActualDimensions_Right = 3;
	private static final int kActualDimensions_Width = 4;
	private static final int kActualDimensions_Height = 5;
	private static final int kActualDimensions_Count = 6;

	/**
	 * Indices into m_dimensionButtons. kButton_Count sizes that array.
	 */
	private static final int kButton_MoveUp = 0;
	private static final int kButton_MoveDown = 1;
	private static final int kButton_MoveLeft = 2;
	private static final int kButton_MoveRight = 3;
	private static final int kButton_GrowWidth = 4;
	private static final int kButton_ShrinkWidth = 5;
	private static final int kButton_GrowHeight = 6;
	private static final int kButton_ShrinkHeight = 7;
	private static final int kButton_Count = 8;
}
