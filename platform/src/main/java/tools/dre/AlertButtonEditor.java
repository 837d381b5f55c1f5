/*
 * Edits one frame button of a FramedWindowResource in a dialog, where the button is the one found
 * at a given position. The constructor builds the form, then disables fields by editor mode, then
 * calls loadFromResource to fill the form from the button at m_position, if one exists. OK calls
 * saveToResource, which creates and registers the button if none exists, writes every field back,
 * and reports to the EditorWindow. Remove clears the title and Cancel only disposes. Position menu
 * changes are checked against occupied slots, and moving an existing button saves it at once.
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

public class AlertButtonEditor extends JDialog implements ActionListener
{
	/**
	 * position is a FrameButtonResource position constant. dialogMode only matters when saving has
	 * to create a button. m_resource and m_position are assigned last, just before
	 * loadFromResource, which reads them. Its setPositionMenu call changes the menu selection
	 * while this dialog already listens to that menu.
	 */
	public AlertButtonEditor(EditorWindow alertEditor, FramedWindowResource resource, int position, boolean dialogMode)
	{
		GridBagPanel gridBag;
		
		m_dialogMode = dialogMode;
		m_alertEditor = alertEditor;

		setTitle("Alert Button Editor");
		setSize(400,400);

		gridBag = new GridBagPanel();
		
		
		// Each field lives at the slot given by its kTextField_* constant, so the array needs
		// kTextField_Count (6) entries whatever the row order on screen.
		m_textFields = new JTextField[kTextField_Count];
		
		int row = 0;
		
		m_textFields[kTextField_Title] = new JTextField(15);
		m_titleMenu = createTitleMenu(this, m_textFields[kTextField_Title]);
		// In localizer mode the preset menu is locked, but the title text beside it stays
		// editable.
		if(ResourceEditor.getIsLocalizerMode() == true)
			m_titleMenu.setEnabled(false);
			
		// The label and preset menu take columns 0–1, and the free-text title field fills columns
		// 2–3 of the same row.
		gridBag.addLabeledComponent("Title:", m_titleMenu, 0, row, 2, 1);
		gridBag.add(m_textFields[kTextField_Title], 2, row, 2, 1);
		row++;
		
		m_textFields[kTextField_EventMethod] = new JTextField(15);
		gridBag.addLabeledComponent("Event Method:", m_textFields[kTextField_EventMethod], 0, row, 4, 1);
		row++;
		
		m_textFields[kTextField_Event] = new JTextField(15);
		gridBag.addLabeledComponent("Event Type:", m_textFields[kTextField_Event], 0, row, 4, 1);
		row++;

		m_textFields[kTextField_EventWhat] = new JTextField(15);
		gridBag.addLabeledComponent("Event What:", m_textFields[kTextField_EventWhat], 0, row, 4, 1);
		row++;

		m_textFields[kTextField_EventData] = new JTextField(15);
		gridBag.addLabeledComponent("Event Data:", m_textFields[kTextField_EventData], 0, row, 4, 1);
		row++;
		
		m_listenerEditor = new EventListenerEditor(this);
		gridBag.addLabeledComponent("Event Listener:", m_listenerEditor, 0, row, 4, 1);
		row++;

		
		// The field is two columns wide, and ShortcutEditor keeps it in step with the menu placed
		// next to it.
		m_shortcutField = new JTextField(2);
		m_shortcutMenu = ShortcutEditor.createShortcutMenu(this, m_shortcutField);
		gridBag.addLabeledComponent("Shortcut:", m_shortcutMenu, 0, row, 3, 1);
		gridBag.add(m_shortcutField, 3, row, 1, 1, GridBagConstraints.WEST);
		row++;
		
		m_textFields[kTextField_ID] = new JTextField(15);
		gridBag.addLabeledComponent("ID:", m_textFields[kTextField_ID], 0, row, 4, 1);
		row++;
		
		m_defaultBox = new JCheckBox("Default Button");
		gridBag.add(m_defaultBox, 1, row, 2, 1, GridBagConstraints.WEST);
		row++;
		
		m_dontHide = new JCheckBox("Don't Hide on Button Event");
		gridBag.add(m_dontHide, 1, row, 2, 1, GridBagConstraints.WEST);
		row++;
		
		m_transparent = new JCheckBox("Transparent");
		gridBag.add(m_transparent, 1, row, 2, 1, GridBagConstraints.WEST);
		row++;
		
		m_iconAlignLeft = new JCheckBox("Icon Align Left");
		gridBag.add(m_iconAlignLeft, 1, row, 2, 1, GridBagConstraints.WEST);
		row++;
		
		m_positionMenu = new JComboBox();
		m_positionMenu.addItem("Top Right");
		m_positionMenu.addItem("Top Left");
		m_positionMenu.addItem("Bottom Right");
		m_positionMenu.addItem("Bottom Center");
		m_positionMenu.addItem("Bottom Left");
		// actionPerformed tells position-menu events apart by this command string and ignores
		// every other event.
		m_positionMenu.setActionCommand("m_positionMenu changed");
		m_positionMenu.addActionListener(this);

		gridBag.addLabeledComponent("Position:", m_positionMenu, 0, row, 3, 1);
		row++;
		
		
		// The second increment leaves one empty row between the options and the button row.
		row++;
		// Outside engineer mode the event fields, listener and ID are read-only. Localizer mode
		// also locks position and flags, and the Remove button is only created in engineer mode.
		if(!ResourceEditor.getIsEngineerMode())
		{
			m_textFields[kTextField_EventMethod].setEditable(false);
			m_textFields[kTextField_Event].setEditable(false);
			m_textFields[kTextField_EventWhat].setEditable(false);
			m_textFields[kTextField_EventData].setEditable(false);
			m_listenerEditor.setEnabled(false);
			m_textFields[kTextField_ID].setEditable(false);
			
			if(ResourceEditor.getIsLocalizerMode())
			{
				m_positionMenu.setEnabled(false);
				m_defaultBox.setEnabled(false);
				m_dontHide.setEnabled(false);
				m_transparent.setEnabled(false);
				m_iconAlignLeft.setEnabled(false);
			}
		}
		else
		{
			JButton removeButton = new JButton("Remove");
			// Remove disposes right after clearing the title, so other edits made in the form are
			// not saved.
			removeButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent event) { removeButton(); dispose(); } });
			gridBag.add(removeButton, 1, row, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		}
		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent event) { dispose(); } });
		gridBag.add(cancelButton, 2, row, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

		JButton okButton = new JButton("OK");
		// Being the root pane's default button, OK also runs when Enter is pressed.
		okButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent event) { saveToResource(); dispose(); } });
		gridBag.add(okButton, 3, row, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		getRootPane().setDefaultButton(okButton);

		Container contentPane = getContentPane();
		contentPane.setLayout(new FlowLayout());
		contentPane.add(gridBag);
		
		setResizable(false);
		
		m_resource = resource;
		m_position = position;
		
		loadFromResource();
	}

	/**
	 * Index 0 of the menu is "(Custom)", and indices 1–5 must match the preset symbols that
	 * loadFromResource and saveToResource test in the same order.
	 */
	private JComboBox createTitleMenu(JDialog alertEditor, JTextField textField)
	{
		JComboBox menu;
		
		menu = new TitleMenu(alertEditor, s_titles, textField);
		
		return menu;
	}
	
	/**
	 * Reacts only to the position menu. With no button loaded it just rejects occupied slots. With
	 * a button, it saves as soon as the new slot is free or already holds that same button.
	 */
	public void actionPerformed(ActionEvent event)
	{
		String actionCommand = event.getActionCommand();
		
		if(actionCommand.equals(m_positionMenu.getActionCommand()) == false)
			return;
		
		// Nothing is saved here, since no button exists yet. Going back to m_position is always
		// allowed. For example, with m_position at Top Right, picking an occupied Bottom Right
		// shows the message and reselects Top Right.
		if(m_buttonResource == null)
		{
			int pickedPosition = positionIndexFromMenu();
			if((pickedPosition != m_position) && (m_resource.getButtonAtPosition(pickedPosition) != null))
			{
				JOptionPane.showMessageDialog(this, "There is already a button at that position.  Move that button first.");
				setPositionMenu(m_position);
			}
			return;
		}

		int newPosition = positionIndexFromMenu();
		int savedPosition = m_buttonResource.getPositionIndex();
		
		// saveToResource writes all fields, not only the position, so other pending edits are
		// committed too.
		if(savedPosition != newPosition)
		{
			FrameButtonResource resource = m_resource.getButtonAtPosition(newPosition);
			if((resource == null) || (resource == m_buttonResource))
				saveToResource();
			else
			{
				JOptionPane.showMessageDialog(this, "There is already a button at that position.  Move that button first.");
				setPositionMenu(savedPosition);
			}
		}
	}
	
	/**
	 * Caches the button at m_position in m_buttonResource. When there is none, the fields keep
	 * their current contents and only the position menu is set.
	 */
	public void loadFromResource()
	{
		String shortcut = null;
		
		m_buttonResource = m_resource.getButtonAtPosition(m_position);
		if(m_buttonResource != null)
		{
			shortcut = m_buttonResource.getShortcut();
			SymbolString symString = m_buttonResource.getTitle();
			// A null title or null symbol goes to the custom branch. A null title leaves the text
			// field empty.
			String symbol = symString != null ? symString.getSymbol() : null;
			if(symbol != null)
			{
				// A preset symbol only selects its menu entry, and the title text field is left as
				// it is.
				if(symbol.equals("okButton"))
					m_titleMenu.setSelectedIndex(1);
				else if(symbol.equals("cancelButton"))
					m_titleMenu.setSelectedIndex(2);
				else if(symbol.equals("doneButton"))
					m_titleMenu.setSelectedIndex(3);
				else if(symbol.equals("discardButton"))
					m_titleMenu.setSelectedIndex(4);
				else if(symbol.equals("backButton"))
					m_titleMenu.setSelectedIndex(5);
				else
				{
					m_titleMenu.setSelectedIndex(0);
					m_textFields[kTextField_Title].setText(symString.getEditStringValue());
				}
			}
			else
			{
				m_titleMenu.setSelectedIndex(0);
				m_textFields[kTextField_Title].setText(symString != null ? symString.getEditStringValue() : "");
			}
				
			m_textFields[kTextField_Event].setText(m_buttonResource.getEvent());
			m_textFields[kTextField_EventWhat].setText(m_buttonResource.getEventWhat());
			m_textFields[kTextField_EventData].setText(m_buttonResource.getEventData());
			m_textFields[kTextField_EventMethod].setText(m_buttonResource.getEventMethod());
			m_listenerEditor.setListener(m_buttonResource.getEventListener());
			m_textFields[kTextField_ID].setText(m_buttonResource.getID());
			
			m_defaultBox.setSelected(m_buttonResource.isDefaultButton());
			m_dontHide.setSelected(m_buttonResource.getFlagIsSet("dontHideOnButtonEvent"));
			m_transparent.setSelected(m_buttonResource.getFlagIsSet("transparent"));
			m_iconAlignLeft.setSelected(m_buttonResource.getFlagIsSet("iconAlignLeft"));
			
			ShortcutEditor.setShortcutMenuValue(m_shortcutMenu, m_shortcutField, shortcut);
		}

		setPositionMenu(m_position);
	}
	
	/**
	 * Inverse of positionIndexFromMenu. Any value not listed, kTopPosition2 included, selects
	 * index 1 ("Top Left").
	 */
	public void setPositionMenu(int position)
	{
		int positionIndex;
		
		switch(position)
		{
			default:
				positionIndex = kMenuItem_Top2;
				break;
			case FrameButtonResource.kTopPosition1:
				positionIndex = kMenuItem_Top1;
				break;
			case FrameButtonResource.kBottomPosition1:
				positionIndex = kMenuItem_Bottom1;
				break;
			case FrameButtonResource.kBottomPosition2:
				positionIndex = kMenuItem_Bottom2;
				break;
			case FrameButtonResource.kBottomPosition3:
				positionIndex = kMenuItem_Bottom3;
				break;
			}

		m_positionMenu.setSelectedIndex(positionIndex);
	}
	
	/**
	 * Creates and registers the button first if none is at m_position, so the setters below always
	 * have a target. In dialog mode it is a ButtonResource with control type
	 * kControlType_FrameButton.
	 */
	public void saveToResource()
	{
		// modified collects whether any setter reported a change, and it decides whether the
		// editor refreshes its buttons and preview.
		boolean modified = false;

		String event = m_textFields[kTextField_Event].getText();
		String data = m_textFields[kTextField_EventData].getText();
		String what = m_textFields[kTextField_EventWhat].getText();
		String id = m_textFields[kTextField_ID].getText();
		String shortcut = ShortcutEditor.getShortcutMenuValue(m_shortcutMenu, m_shortcutField);
		
		// A new button is registered before any field is set, so the setters below edit the stored
		// object. The position set here is overwritten later from the menu.
		if(m_buttonResource == null)
		{
			if(m_dialogMode == true)
			{
				m_buttonResource = new ButtonResource();
				m_buttonResource.setControlType(ControlResource.kControlType_FrameButton);
			}
			else
				m_buttonResource = new AlertButtonResource();
			m_buttonResource.setPosition(m_position);
			
			m_resource.addAlertButton(m_buttonResource);
		}

		boolean titleModified = false;
		
		switch(m_titleMenu.getSelectedIndex())
		{
			// Custom title. If the current title is a preset symbol, it is replaced by a new plain
			// SymbolString, which drops the symbol. For example, "okButton" changed to the text
			// "Yes" becomes new SymbolString("Yes"). Otherwise the existing title is edited in
			// place.
			case 0: {
				String title = m_textFields[kTextField_Title].getText();
				SymbolString symString = m_buttonResource.getTitle();
				if(symString == null)
					titleModified = m_buttonResource.setTitle(title, null);
				else
				{
					String symbol = symString.getSymbol();
					if((symbol != null) && (symbol.equals("okButton") || symbol.equals("cancelButton") || symbol.equals("doneButton") || symbol.equals("discardButton") || symbol.equals("backButton")))
						titleModified = m_buttonResource.setTitle(new SymbolString(title), null);
					else
						titleModified = m_buttonResource.editTitle(title);
				}
				} break;
			case 1:
				SymbolString title = new SymbolString("okButton", "OK");
				titleModified = m_buttonResource.editTitle(title);
				break;
			case 2:
				title = new SymbolString("cancelButton", "Cancel");
				titleModified = m_buttonResource.editTitle(title);
				break;
			case 3:
				title = new SymbolString("doneButton", "Done");
				titleModified = m_buttonResource.editTitle(title);
				break;
			case 4:
				title = new SymbolString("discardButton", "Discard");
				titleModified = m_buttonResource.editTitle(title);
				break;
			case 5:
				title = new SymbolString("backButton", "Back");
				titleModified = m_buttonResource.editTitle(title);
				break;
		}
		if(titleModified == true) modified = true;
		
		// Each setter sits on the left of "||", so it always runs and the field is always written.
		// Only the flag accumulates.
		if(m_buttonResource.setEvent(event, null) || (titleModified == true)) modified = true;
		if(m_buttonResource.setEventData(data, null) || (modified == true)) modified = true;
		if(m_buttonResource.setEventWhat(what, null) || (modified == true)) modified = true;
		if(m_buttonResource.setEventMethod(m_textFields[kTextField_EventMethod].getText(), null) || (modified == true)) modified = true;
		if(m_buttonResource.setEventListener(m_listenerEditor.getListener(), null) || (modified == true)) modified = true;
		if(m_buttonResource.setID(id, null) || (modified == true)) modified = true;
		if(m_buttonResource.setShortcut(shortcut, null) || (modified == true)) modified = true;

		boolean defaultChanged = m_buttonResource.setDefaultButton(m_defaultBox.isSelected());
		if(defaultChanged || (modified == true)) modified = true;

		// The owning resource is told only when the flag newly became set. Clearing the box
		// changes just this button's flag.
		if(defaultChanged && m_defaultBox.isSelected())
			m_resource.setDefaultButton(m_buttonResource);
		
		if(m_buttonResource.setFlag("dontHideOnButtonEvent", m_dontHide.isSelected()) || (modified == true)) modified = true;
		if(m_buttonResource.setFlag("transparent", m_transparent.isSelected()) || (modified == true)) modified = true;
		if(m_buttonResource.setFlag("iconAlignLeft", m_iconAlignLeft.isSelected()) || (modified == true)) modified = true;

		// The menu position is written last, and the return value of setPosition also counts as a
		// change.
		int newPosition = positionIndexFromMenu();
		
		modified |= m_buttonResource.setPosition(newPosition);
		
		// modifiedResource is called even when nothing changed. The cast throws ClassCastException
		// if m_resource is not a DangerResource.
		m_alertEditor.modifiedResource((DangerResource)m_resource, modified);
		if(modified == true)
		{
			m_alertEditor.updateFrameButtons();
			m_alertEditor.preview();
		}
	}

	/**
	 * The button object stays in the resource and only its title is emptied.
	 * AlertButtonResource.outputToStream skips untitled buttons. The change is always reported as
	 * a modification.
	 */
	void removeButton()
	{
		if(m_buttonResource != null)
		{
			m_buttonResource.setTitle("", null);
			
			m_alertEditor.modifiedResource((DangerResource)m_resource, true);
			m_alertEditor.updateFrameButtons();
			m_alertEditor.preview();
		}
	}
	
	/**
	 * Maps the selected menu index to a FrameButtonResource position. Index 1 or an unexpected
	 * index gives kTopPosition2.
	 */
	int positionIndexFromMenu()
	{
		int menuPosition;
		
		switch(m_positionMenu.getSelectedIndex())
		{
			default:
				menuPosition = FrameButtonResource.kTopPosition2;
				break;
			case kMenuItem_Top1:
				menuPosition = FrameButtonResource.kTopPosition1;
				break;
			case kMenuItem_Bottom1:
				menuPosition = FrameButtonResource.kBottomPosition1;
				break;
			case kMenuItem_Bottom2:
				menuPosition = FrameButtonResource.kBottomPosition2;
				break;
			case kMenuItem_Bottom3:
				menuPosition = FrameButtonResource.kBottomPosition3;
				break;
		}
		
		return menuPosition;
	}
	
	/**
	 * When true, a button created on save is a ButtonResource of control type
	 * kControlType_FrameButton; otherwise it is an AlertButtonResource.
	 */
	private boolean m_dialogMode;
	private EditorWindow m_alertEditor;
	private FramedWindowResource m_resource;
	/**
	 * The slot the dialog was opened for. The button lookup and the no-button conflict check
	 * compare against it.
	 */
	private int m_position;
	/**
	 * Null until loadFromResource finds a button or saveToResource creates one, and
	 * actionPerformed branches on it.
	 */
	private FrameButtonResource m_buttonResource;
	private JTextField[] m_textFields;
	private EventListenerEditor m_listenerEditor;
	
	private static int kTextField_Title = 0;
	private static int kTextField_Event = 1;
	private static int kTextField_EventData = 2;
	private static int kTextField_EventWhat = 3;
	private static int kTextField_ID = 4;
	private static int kTextField_EventMethod = 5;
	private static int kTextField_Count = 6;
	
	private JTextField m_shortcutField;
	private JComboBox m_shortcutMenu;
	private JComboBox m_titleMenu;
	private JComboBox m_positionMenu;
	private JCheckBox m_defaultBox;
	private JCheckBox m_dontHide;
	private JCheckBox m_transparent;
	private JCheckBox m_iconAlignLeft;
	
	/**
	 * Menu order for the title presets. Index 0 means a free-text title.
	 */
	private static String[] s_titles = { "(Custom)", "OK", "Cancel", "Done", "Discard", "Back" };

	/**
	 * These must equal the addItem order in the constructor, for example Top1 = 0 = "Top Right"
	 * and Top2 = 1 = "Top Left".
	 */
	private final static int kMenuItem_Top1 = 0;
	private final static int kMenuItem_Top2 = 1;
	private final static int kMenuItem_Bottom1 = 2;
	private final static int kMenuItem_Bottom2 = 3;
	private final static int kMenuItem_Bottom3 = 4;
}
