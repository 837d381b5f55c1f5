/*
 * Edits a menu resource as a tree. The root node holds the MenuResource being edited and each
 * other node holds a MenuItemResource; an item that names a sub-menu gets that sub-menu's items as
 * its children, looked up by key in the resource file. Selecting a node swaps the right side of a
 * split pane between a menu-wide panel and an item panel, and edits in either panel are written
 * straight back to the loaded node's resource through the document, action and save methods.
 * Adding, deleting, moving and drag-and-drop change the tree model and the matching MenuResource
 * together, so a node's child index stays equal to its item index in the resource. The
 * ResourceEditor modes (engineer, designer, localizer) decide which commands are offered and which
 * controls can be edited, and most changes end in preview.
 */
package tools.dre;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The class is its own listener for menu commands, edit controls, tree selection and both ends of
 * drag-and-drop, so every event in the window passes through the methods below.
 */
public class MenuEditor extends EditorWindow
	implements ActionListener, TreeSelectionListener, DocumentListener,
	DragGestureListener, DragSourceListener, DropTargetListener {

	/**
	 * Starts with an empty MenuResource, so the tree has only the root node until items are added.
	 */
	public MenuEditor(ResourceFile resFile, JMenu menu)
	{
		this(resFile, new MenuResource(), menu);
	}

	/**
	 * Order matters here: both edit panels must exist before createEditPanel puts the item panel
	 * on the right, and m_loaded is set only after the tree and panels are built, because
	 * valueChanged, saveNode and dragGestureRecognized do nothing while it is false. A null
	 * resource is replaced with an empty one, so m_resource is never null afterwards.
	 */
	public MenuEditor(ResourceFile resFile, MenuResource resource, JMenu menu)
	{
		super(resFile);
		if (resource != null)
			m_resource = resource;
		else
			m_resource = new MenuResource();

		setupMenu(menu);

		setTitle("Menu Editor");
		setSize(400, 200);

		// The root's user object is the MenuResource itself, which is how valueChanged and
		// saveNode tell the root (menu panel) from item nodes (item panel).
		m_rootNode = new DefaultMutableTreeNode(m_resource);
		addToTree(m_rootNode, m_resource);

		m_treeModel = new DefaultTreeModel(m_rootNode);

		m_tree = new JTree(m_treeModel);
		m_tree.setFont(new Font("Monospaced", Font.BOLD, 12));
		m_tree.addTreeSelectionListener(this);

		m_itemEditPanel = createMenuItemEditPanel();
		m_menuEditPanel = createMenuEditPanel();

		// The same handler is wired to pressed, released and clicked because which of these
		// reports isPopupTrigger differs between platforms; showContextMenu ignores the events
		// that are not triggers.
		m_tree.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent ev) { showContextMenu(ev); }
			public void mouseReleased(MouseEvent ev) { showContextMenu(ev); }
			public void mouseClicked(MouseEvent ev) { showContextMenu(ev); }
		});

		m_panel = createEditPanel(m_tree, m_itemEditPanel);
		loadFromResource();
		m_loaded = true;

		// Localizer mode gets neither a drag gesture recognizer nor a drop target, so items can't
		// be reordered by dragging in that mode.
		if (!ResourceEditor.getIsLocalizerMode())
		{
			s_dragSource.createDefaultDragGestureRecognizer(
				m_tree,
				DnDConstants.ACTION_MOVE,
				this);
	
			m_dropTarget = new DropTarget(
				m_tree,
				DnDConstants.ACTION_MOVE,
				this);
		}

		// Selecting the root fires valueChanged, which now passes the m_loaded check and loads the
		// menu panel with m_resource's title, flags and icons.
		preview();
		m_tree.setSelectionPath(getPathToNode(m_rootNode));
	}

	/**
	 * getPathToRoot lists the nodes from the root down to node, the form JTree needs to select a
	 * node.
	 */
	private TreePath getPathToNode(DefaultMutableTreeNode node)
	{
		return new TreePath(m_treeModel.getPathToRoot(node));
	}

	/**
	 * Builds a fresh popup on each trigger. The node under the pointer, not the selection, is
	 * stored in m_contextNode so actionPerformed applies a popup command to the node that was
	 * clicked. The delete and move entries appear only when that node holds a menu item, so
	 * clicking the root or empty space offers only the creation entries.
	 */
	public void showContextMenu(MouseEvent ev)
	{
		if (!ev.isPopupTrigger())
			return;

		Point ptPopup = ev.getPoint();
		JPopupMenu menu = new JPopupMenu();

		if (ResourceEditor.getIsEngineerMode())
			addMenuItem(MENU_ITEM_NEW_MENU_ITEM, menu, true);

		if (!ResourceEditor.getIsLocalizerMode())
			addMenuItem(MENU_ITEM_NEW_DIVIDER, menu, true);

		if (ResourceEditor.getIsEngineerMode())
		{
			addMenuItem(MENU_ITEM_NEW_TEXT_EDIT_MENU, menu, true);
			addMenuItem(MENU_ITEM_NEW_LINK_OPTIONS_MENU, menu, true);
			addMenuItem(MENU_ITEM_NEW_SUB_MENU, menu, true);
		}

		DefaultMutableTreeNode nodeDeleteContext = nodeFromLocation(ptPopup);
		m_contextNode = nodeDeleteContext;
		MenuItemResource menuItemResource = menuItemResourceFromNode(nodeDeleteContext);

		if (menuItemResource != null)
		{
			if (!ResourceEditor.getIsLocalizerMode())
				menu.addSeparator();

			if (!ResourceEditor.getIsLocalizerMode())
			{
				addMenuItem(MENU_ITEM_DELETE, menu, true);
				menu.addSeparator();
			}

			if (!ResourceEditor.getIsLocalizerMode())
			{
				addMenuItem(MENU_ITEM_MOVE_ITEM_UP, menu, true);
				addMenuItem(MENU_ITEM_MOVE_ITEM_DOWN, menu, true);
			}
		}

		menu.show(m_tree, ptPopup.x, ptPopup.y);
	}

	/**
	 * Rebuilds the window's JMenu for the current mode: its old entries are removed, and the
	 * delete and move entries are kept in fields so the listener below can enable them. Those
	 * three fields are assigned only outside localizer mode, which is why the listener touches
	 * them only under the same check.
	 */
	private void setupMenu(JMenu menu)
	{
		initMenuItems();

		menu.setText("Menu");
		menu.removeAll();

		if (ResourceEditor.getIsEngineerMode())
			addMenuItem(MENU_ITEM_NEW_MENU_ITEM, menu);

		if (!ResourceEditor.getIsLocalizerMode())
			addMenuItem(MENU_ITEM_NEW_DIVIDER, menu);

		if (ResourceEditor.getIsEngineerMode())
		{
			addMenuItem(MENU_ITEM_NEW_LINK_OPTIONS_MENU, menu);
			addMenuItem(MENU_ITEM_NEW_TEXT_EDIT_MENU, menu);
			addMenuItem(MENU_ITEM_NEW_SUB_MENU, menu);
		}

		if (!ResourceEditor.getIsLocalizerMode())
			menu.addSeparator();

		if (!ResourceEditor.getIsLocalizerMode())
		{
			miDeleteItem = addMenuItem(MENU_ITEM_DELETE, menu);
			menu.addSeparator();
		}

		if (!ResourceEditor.getIsLocalizerMode())
		{
			miMoveUpItem = addMenuItem(MENU_ITEM_MOVE_ITEM_UP, menu);
			miMoveDownItem = addMenuItem(MENU_ITEM_MOVE_ITEM_DOWN, menu);
		}

		// Disconnect any previously added listeners.
		MenuListener[] listeners = menu.getMenuListeners();
		for (MenuListener listener : listeners)
			menu.removeMenuListener(listener);

		// Enablement is worked out each time the menu opens rather than on each selection change.
		// Example: in designer mode with a normal item selected, move up and down are enabled but
		// delete is disabled; with a divider selected all three are enabled; with the root
		// selected none are.
		menu.addMenuListener(new javax.swing.event.MenuListener()
		{
			public void menuSelected(MenuEvent e)
			{
				DefaultMutableTreeNode node = getCurrentTreeSelection();
				MenuItemResource menuItemResource = (node != null)
					? menuItemResourceFromNode(node)
					: null;

				boolean enableIt = menuItemResource != null;

				if (!ResourceEditor.getIsLocalizerMode())
				{
					miMoveUpItem.setEnabled(enableIt);
					miMoveDownItem.setEnabled(enableIt);

					if (ResourceEditor.getIsDesignerMode() && enableIt)
					{
						if (!menuItemResource.getFlagIsSet("divider"))
							enableIt = false;

						miDeleteItem.setEnabled(enableIt);
					}
					else
						miDeleteItem.setEnabled(enableIt);
				}
			}

			public void menuDeselected(MenuEvent e) {}

			public void menuCanceled(MenuEvent e) {}
		});
	}

	/**
	 * The array is indexed by the MENU_ITEM_ constants, which actionPerformed recovers from each
	 * command string; only the two move entries are given key codes (the up and down arrow keys).
	 */
	private void initMenuItems()
	{
		m_menuItems = new DreMenuItem[MENU_ITEM_COUNT];
		m_menuItems[MENU_ITEM_NEW_MENU_ITEM] = new DreMenuItem("New Menu Item");
		m_menuItems[MENU_ITEM_NEW_TEXT_EDIT_MENU] = new DreMenuItem("New Text Edit Menu");
		m_menuItems[MENU_ITEM_NEW_LINK_OPTIONS_MENU] = new DreMenuItem("New Link Options Menu");
		m_menuItems[MENU_ITEM_NEW_DIVIDER] = new DreMenuItem("New Divider");
		m_menuItems[MENU_ITEM_NEW_SUB_MENU] = new DreMenuItem("New Sub Menu");
		m_menuItems[MENU_ITEM_DELETE] = new DreMenuItem("Delete Menu Item");
		m_menuItems[MENU_ITEM_MOVE_ITEM_UP] = new DreMenuItem("Move Item Up", java.awt.event.KeyEvent.VK_UP);
		m_menuItems[MENU_ITEM_MOVE_ITEM_DOWN] = new DreMenuItem("Move Item Down", java.awt.event.KeyEvent.VK_DOWN);
	}

	/**
	 * The tree goes on the left and the passed panel on the right, each in its own scroll pane;
	 * valueChanged later replaces the right side as the selection changes. The split pane sits in
	 * the NORTH slot of a BorderLayout.
	 */
	private JPanel createEditPanel(JTree tree, JPanel panel)
	{
		JPanel newPanel = new JPanel();

		// Create a split pane with the two scroll panes in it.
		m_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
			true,
			new JScrollPane(tree),
			new JScrollPane(panel));

		newPanel.setLayout(new BorderLayout());
		newPanel.add(m_splitPane, BorderLayout.NORTH);

		return newPanel;
	}

	/**
	 * Controls are stored in arrays indexed by the kTextField_, kCheckBox_ and kRadioButton_
	 * constants, so creation order need not match index order. Every control reports to this
	 * object, so any edit ends in saveCurrentNode. The panel starts hidden and valueChanged makes
	 * it visible when an item node is first selected.
	 */
	private GridBagPanel createMenuItemEditPanel()
	{
		GridBagPanel panel = new GridBagPanel();
		panel.setVisible(false);

		// Create the text fields.
		m_textFields = new JTextField[kTextField_Count];

		int wdTextField = 15;

		m_textFields[kTextField_Title] = new JTextField(wdTextField);
		m_textFields[kTextField_Event] = new JTextField(wdTextField);
		m_textFields[kTextField_EventMethod] = new JTextField(wdTextField);
		m_textFields[kTextField_ID] = new JTextField(wdTextField);
		m_textFields[kTextField_EventData] = new JTextField(wdTextField);
		m_textFields[kTextField_EventWhat] = new JTextField(wdTextField);
		m_textFields[kTextField_ShortcutLabel] = new JTextField(wdTextField);
		m_textFields[kTextField_ToolTip] = new JTextField(wdTextField);
		m_textFields[kTextField_Conditional] = new JTextField(wdTextField);

		// Listen for every text field.
		for (int i = 0; i < kTextField_Count; ++i)
			m_textFields[i].getDocument().addDocumentListener(this);

		// Create the check boxes.
		m_checkBoxes = new JCheckBox[kCheckBox_Count];
		m_checkBoxes[kCheckBox_Checked] = new JCheckBox("Checked");
		m_checkBoxes[kCheckBox_Disabled] = new JCheckBox("Disabled");
		m_checkBoxes[kCheckBox_Marked] = new JCheckBox("Marked");
		m_checkBoxes[kCheckBox_Alt] = new JCheckBox("Alt Key");
		m_checkBoxes[kCheckBox_Shift] = new JCheckBox("Shift Key");
		m_checkBoxes[kCheckBox_Menu] = new JCheckBox("Menu Button");
		m_checkBoxes[kCheckBox_NonMenu] = new JCheckBox("No Menu Button");

		// Listen for every check box so that changes are saved.
		for (int i = 0; i < kCheckBox_Count; ++i)
			m_checkBoxes[i].addActionListener(this);

		// Create the radio buttons.
		m_radioButtons = new JRadioButton[kRadioButton_Count];
		m_radioButtons[kRadioButton_Normal] = new JRadioButton("Normal");
		m_radioButtons[kRadioButton_Divider] = new JRadioButton("Divider");
		m_radioButtons[kRadioButton_TextEditMenu] = new JRadioButton("Text Edit Menu");
		m_radioButtons[kRadioButton_LinkOptionsMenu] = new JRadioButton("Link Options Menu");

		// Listen for every radio button so that changes are saved.
		for (int i = 0; i < kRadioButton_Count; ++i)
			m_radioButtons[i].addActionListener(this);

		// Add the radio buttons to a logical group.
		RadioButtonGroupHandler rbGroup = new RadioButtonGroupHandler();

		// The four type buttons form one group; setMenuItemUI selects one of them from the item's
		// flags, and saveMenuItem writes the last three back as separate flags, Normal being the
		// case where none is set.
		rbGroup.add(m_radioButtons[kRadioButton_Normal]);
		rbGroup.add(m_radioButtons[kRadioButton_Divider]);
		rbGroup.add(m_radioButtons[kRadioButton_TextEditMenu]);
		rbGroup.add(m_radioButtons[kRadioButton_LinkOptionsMenu]);

		// Create the icon editor.
		m_iconEditor = new IconEditor(m_resourceFile, this, IconEditor.kIconChoices_TrashAndSound);

		// Create the shortcut fields.
		m_shortcutField = new JTextField(2);
		m_shortcutField.getDocument().addDocumentListener(this);

		// The shortcut combo box and the two-column text field together hold one shortcut;
		// ShortcutEditor converts between the pair and the item's shortcut string. The action
		// command set here matches no menu command, so actionPerformed treats a change of choice
		// as an edit and saves.
		m_shortcutMenu = ShortcutEditor.createShortcutMenu(this, m_shortcutField);
		m_shortcutMenu.setActionCommand("m_shortcutMenu changed");
		m_shortcutMenu.addActionListener(this);

		// Create the subMenu combo box.
		m_subMenu = new JComboBox();
		m_subMenu.setActionCommand("m_subMenu changed");
		m_subMenu.addActionListener(this);

		// Index 0 is reserved for "<None>" and the menu resources of the file are appended after
		// it, which setMenuItemUI and saveMenuItem rely on when mapping between an index and a
		// sub-menu key.
		m_subMenu.addItem("<None>");

		m_resourceFile.addResourcesToComboBox(m_subMenu, DangerResource.kResType_Menu);

		// y is the grid row; a row holding two controls side by side increments y only on the
		// second. Example: Conditional takes row 0, the type buttons rows 1 and 2, Title row 3,
		// Tool Tip row 4, and the shortcut combo box and its field share row 5 (columns 0 to 2 and
		// column 3).
		int y = 0;

		// Add the text field labels and their corresponding text fields.
		panel.addLabeledComponent("Conditional:", m_textFields[kTextField_Conditional], 0, y++, 2, 1);
		panel.add(new JLabel("Type:"), 0, y, 1, 1, GridBagConstraints.EAST);
		panel.add(m_radioButtons[kRadioButton_Normal], 1, y, 1, 1, GridBagConstraints.WEST);
		panel.add(m_radioButtons[kRadioButton_Divider], 2, y++, 1, 1, GridBagConstraints.WEST);
		panel.add(m_radioButtons[kRadioButton_TextEditMenu], 1, y, 1, 1, GridBagConstraints.WEST);
		panel.add(m_radioButtons[kRadioButton_LinkOptionsMenu], 2, y++, 1, 1, GridBagConstraints.WEST);
		panel.addLabeledComponent("Title:", m_textFields[kTextField_Title], 0, y++, 3, 1);
		panel.addLabeledComponent("Tool Tip:", m_textFields[kTextField_ToolTip], 0, y++, 3, 1);
		panel.addLabeledComponent("Shortcut:", m_shortcutMenu, 0, y, 3, 1);

		panel.add(m_shortcutField, 3, y++, 1, 1, GridBagConstraints.WEST);
		panel.addLabeledComponent("Shortcut Label:", m_textFields[kTextField_ShortcutLabel], 0, y++, 3, 1);
		panel.add(m_checkBoxes[kCheckBox_Alt], 1, y, 1, 1, GridBagConstraints.WEST);
		panel.add(m_checkBoxes[kCheckBox_Menu], 2, y++, 1, 1, GridBagConstraints.WEST);
		panel.add(m_checkBoxes[kCheckBox_Shift], 1, y, 1, 1, GridBagConstraints.WEST);
		panel.add(m_checkBoxes[kCheckBox_NonMenu], 2, y++, 1, 1, GridBagConstraints.WEST);
		panel.addLabeledComponent("Event Method:", m_textFields[kTextField_EventMethod], 0, y++, 3, 1);
		panel.addLabeledComponent("Event Type:", m_textFields[kTextField_Event], 0, y++, 3, 1);
		panel.addLabeledComponent("Event What:", m_textFields[kTextField_EventWhat], 0, y++, 3, 1);
		panel.addLabeledComponent("Event Data:", m_textFields[kTextField_EventData], 0, y++, 3, 1);
		panel.addLabeledComponent("ID:", m_textFields[kTextField_ID], 0, y++, 3, 1);
		panel.addLabeledComponent("Sub-menu:", m_subMenu, 0, y++, 3, 1);
		panel.addLabeledComponent("Icon:", m_iconEditor.getPanel(), 0, y++, 3, 1);
		panel.add(m_checkBoxes[kCheckBox_Marked], 1, y, 1, 1, GridBagConstraints.WEST);
		panel.add(m_checkBoxes[kCheckBox_Disabled], 2, y, 1, 1, GridBagConstraints.WEST);
		panel.add(m_checkBoxes[kCheckBox_Checked], 3, y++, 1, 1, GridBagConstraints.WEST);

		// The conditional text is shown in every mode but can never be edited here.
		m_textFields[kTextField_Conditional].setEditable(false);

		// Outside engineer mode the event fields, ID and sub-menu choice are read-only. Localizer
		// mode further disables the check boxes and the icon editor; the other non-engineer case
		// instead disables the four type buttons, leaving title, tip and shortcut label editable
		// in both.
		if (!ResourceEditor.getIsEngineerMode())
		{
			m_textFields[kTextField_EventMethod].setEditable(false);
			m_textFields[kTextField_Event].setEditable(false);
			m_textFields[kTextField_EventWhat].setEditable(false);
			m_textFields[kTextField_EventData].setEditable(false);
			m_textFields[kTextField_ID].setEditable(false);
			m_subMenu.setEnabled(false);

			if (ResourceEditor.getIsLocalizerMode())
			{
				for (int i = 0; i < kCheckBox_Count; ++i)
					m_checkBoxes[i].setEnabled(false);

				m_iconEditor.setEnabled(false);
			}
			else
			{
				m_radioButtons[kRadioButton_Normal].setEnabled(false);
				m_radioButtons[kRadioButton_Divider].setEnabled(false);
				m_radioButtons[kRadioButton_TextEditMenu].setEnabled(false);
				m_radioButtons[kRadioButton_LinkOptionsMenu].setEnabled(false);
			}
		}

		return panel;
	}

	/**
	 * Controls for the root node's MenuResource; unlike the item panel it starts visible. Its six
	 * check boxes map one to one onto resource flags in setMenuUI and saveMenu.
	 */
	private GridBagPanel createMenuEditPanel()
	{
		GridBagPanel panel = new GridBagPanel();
		panel.setVisible(true);

		// Create the check boxes.
		m_menuCheckBoxes = new JCheckBox[kMenuCheckBox_Count];
		m_menuCheckBoxes[kMenuCheckBox_ShowTitle] = new JCheckBox("Show Title");
		m_menuCheckBoxes[kMenuCheckBox_DontSetDefault] = new JCheckBox("Don't Set Default Selection To First");
		m_menuCheckBoxes[kMenuCheckBox_DontAutoHide] = new JCheckBox("Don't Auto Hide (won't affect preview)");
		m_menuCheckBoxes[kMenuCheckBox_Ellipsize] = new JCheckBox("Ellipsize");
		m_menuCheckBoxes[kMenuCheckBox_CenterInParentWindow] = new JCheckBox("Center In Parent Window");
		m_menuCheckBoxes[kMenuCheckBox_DefaultEventArgIsMenuItem] = new JCheckBox("Default Event Arg Is Menu Item");

		// Listen for every check box.
		for (int i = 0; i < kMenuCheckBox_Count; ++i)
			m_menuCheckBoxes[i].addActionListener(this);

		// Create the title text field.
		int wdTextField = 15;
		m_menuTextField = new JTextField(wdTextField);

		// Listen for changes to the title.
		m_menuTextField.getDocument().addDocumentListener(this);

		// Create the checked and marked icon editors.
		m_checkedIconEditor = new IconEditor(m_resourceFile, this, IconEditor.kIconChoices_Basic);
		m_markedIconEditor = new IconEditor(m_resourceFile, this, IconEditor.kIconChoices_Basic);

		int y = 0;

		panel.addLabeledComponent("Title:", m_menuTextField, 0, y++, 2, 1);
		panel.addLabeledComponent("Checked Icon:", m_checkedIconEditor.getPanel(), 0, y++, 2, 1);
		panel.addLabeledComponent("Marked Icon:", m_markedIconEditor.getPanel(), 0, y++, 2, 1);

		panel.add(m_menuCheckBoxes[kMenuCheckBox_ShowTitle], 1, y++, 2, 1, GridBagConstraints.WEST);
		panel.add(m_menuCheckBoxes[kMenuCheckBox_DontSetDefault], 1, y++, 2, 1, GridBagConstraints.WEST);
		panel.add(m_menuCheckBoxes[kMenuCheckBox_DontAutoHide], 1, y++, 2, 1, GridBagConstraints.WEST);
		panel.add(m_menuCheckBoxes[kMenuCheckBox_Ellipsize], 1, y++, 2, 1, GridBagConstraints.WEST);
		panel.add(m_menuCheckBoxes[kMenuCheckBox_CenterInParentWindow], 1, y++, 2, 1, GridBagConstraints.WEST);
		panel.add(m_menuCheckBoxes[kMenuCheckBox_DefaultEventArgIsMenuItem], 1, y++, 2, 1, GridBagConstraints.WEST);

		// Only localizer mode outside engineer mode locks the flags and both icon editors; the
		// title field stays editable in every mode.
		if (!ResourceEditor.getIsEngineerMode() && ResourceEditor.getIsLocalizerMode())
		{
			for (int i = 0; i < kMenuCheckBox_Count; ++i)
				m_menuCheckBoxes[i].setEnabled(false);

			m_markedIconEditor.setEnabled(false);
			m_checkedIconEditor.setEnabled(false);
		}

		return panel;
	}

	/**
	 * Appends one node per item in the resource's item order, so a node's child index equals the
	 * item's index in its MenuResource; the insert, delete, move and drop code depends on this.
	 */
	void addToTree(DefaultMutableTreeNode node, MenuResource menuResource)
	{
		// Add all of the resource's menu items to the tree.
		int numItems = menuResource.getNumItems();

		for (int i = 0; i < numItems; ++i)
		{
			MenuItemResource menuItemResource = menuResource.getItem(i);
			addToTree(node, menuItemResource);
		}
	}

	void addToTree(DefaultMutableTreeNode node, MenuItemResource menuItemResource)
	{
		node.add(createMenuNode(menuItemResource));
	}

	/**
	 * When the item names a sub-menu, the node is filled from that MenuResource through addToTree,
	 * which calls back here for each item, so nested sub-menus become nested nodes. A key that the
	 * resource file can't resolve leaves the node without children.
	 */
	DefaultMutableTreeNode createMenuNode(MenuItemResource menuItemResource)
	{
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(menuItemResource);
		String subMenuKey = menuItemResource.getSubMenu();

		if (subMenuKey != null)
		{
			// The menu item is a sub-menu. Add the sub menu's items recursively.
			MenuResource subMenuResource = (MenuResource) m_resourceFile.getResource(subMenuKey);

			if (subMenuResource != null)
				addToTree(node, subMenuResource);
		}

		return node;
	}

	// Begin drag-n-drop

	public void dragGestureRecognized(DragGestureEvent dge)
	{
		// The drag starts from the selected node, not the pointer location; nothing starts before
		// loading finishes or when the root is selected. The MenuItemResource itself is passed as
		// the transferable, which drop checks by its data flavor.
		if (!m_loaded)
			return;

		MenuItemResource menuItemResource = menuItemResourceFromNode(getCurrentTreeSelection());
		if (menuItemResource == null)
			return;

		MenuItemResource menuItemResourceToDrag = menuItemResource;
		Cursor cursor = DragSource.DefaultMoveDrop;

		s_dragSource.startDrag(dge, cursor, menuItemResourceToDrag, this);
	}

	/**
	 * The drop-target and drag-source notifications below are required by the listener interfaces;
	 * only drop does any work.
	 */
	public void dragEnter(DropTargetDragEvent dtde)
	{
	}

	public void dragOver(DropTargetDragEvent dtde)
	{
	}

	public void dropActionChanged(DropTargetDragEvent dtde)
	{
	}

	public void dragExit(DropTargetEvent dte)
	{
	}

	public void drop(DropTargetDropEvent dtde)
	{
		// Moves the selected node to just before the node under the drop point, possibly into
		// another menu level. Every rejection happens before anything is removed, so a rejected
		// drop leaves tree and resources unchanged. The target must be an item node: the root has
		// no parent and is rejected.
		if (!dtde.getTransferable().isDataFlavorSupported(MenuItemResource.s_dataFlavor))
		{
			dtde.rejectDrop();
			return;
		}

		Point ptDrop = dtde.getLocation();

		TreePath trPath = m_tree.getPathForLocation(ptDrop.x, ptDrop.y);
		if (trPath == null)
		{
			dtde.rejectDrop();
			return;
		}

		Object last = trPath.getLastPathComponent();

		if (last == null || !(last instanceof DefaultMutableTreeNode))
		{
			dtde.rejectDrop();
			return;
		}

		DefaultMutableTreeNode nodeDragTo = (DefaultMutableTreeNode)last;
		DefaultMutableTreeNode nodeParent = (DefaultMutableTreeNode)nodeDragTo.getParent();
		if (nodeParent == null)
		{
			dtde.rejectDrop();
			return;
		}

		// The index is taken before the dragged node is removed. When both share a parent and the
		// dragged node came earlier, every later index shifts down by one, so it is lowered to match.
		int indexDragTo = nodeParent.getIndex(nodeDragTo);
		DefaultMutableTreeNode nodeDragFrom = getCurrentTreeSelection();
		// Example: siblings A, B, C, D; dragging A onto C gives indexDragTo 2, lowered to 1; after
		// A is removed the list is B, C, D, and inserting at 1 gives B, A, C, D, so A lands just
		// before C.
		if (nodeDragFrom.getParent() == nodeParent && nodeParent.getIndex(nodeDragFrom) < indexDragTo)
			--indexDragTo;
		MenuItemResource menuItemRsc = menuItemResourceFromNode(nodeDragFrom);
		// The source MenuResource is looked up from the dragged node's parent now, because
		// removeNodeFromParent clears that link.
		MenuResource menuRsc = menuResourceFromNode((DefaultMutableTreeNode)nodeDragFrom.getParent());

		// An item cannot be moved into itself or into one of its own sub-menu's items.
		if (nodeDragFrom.isNodeDescendant(nodeParent))
		{
			dtde.rejectDrop();
			return;
		}

		// Remove node to be inserted from its tree and menu resource locations.
		m_treeModel.removeNodeFromParent(nodeDragFrom);
		menuRsc.deleteMenuItem(menuItemRsc);

		// The clamp keeps the index within 0 to the child count, the range the tree model accepts,
		// after the removal may have changed the count.
		int numSiblings = nodeParent.getChildCount();
		if (indexDragTo < 0)
			indexDragTo = 0;
		else if (indexDragTo > numSiblings)
			indexDragTo = numSiblings;

		// The destination is the edited menu at the top level, otherwise the sub-menu named by the
		// item that owns nodeParent.
		MenuResource newMenuResource = m_resource;
		if (nodeParent != m_rootNode)
		{
			newMenuResource = menuResourceFromNode(nodeParent);
		}

		// Insert node into the tree and menu resource *before* the drop location.
		m_treeModel.insertNodeInto(nodeDragFrom, nodeParent, indexDragTo);
		newMenuResource.insertMenuItem(menuItemRsc, indexDragTo);

		// Both the destination and the top menu are marked modified; the selection then follows
		// the moved node, and preview refreshes the shown menu.
		modifiedResource(newMenuResource);
		modifiedResource(m_resource);
		m_tree.setSelectionPath(getPathToNode(nodeDragFrom));
		preview();
	}

	public void dragEnter(DragSourceDragEvent dsde)
	{
	}

	public void dragOver(DragSourceDragEvent dsde)
	{
	}

	public void dragExit(DragSourceEvent dse)
	{
	}

	public void dragDropEnd(DragSourceDropEvent dsde)
	{
	}

	public void dropActionChanged(DragSourceDragEvent dsde)
	{
	}

	// End drag-n-drop

	public void valueChanged(TreeSelectionEvent e)
	{
		// m_currentloadedNode is updated only after the controls are filled: filling them fires
		// document and combo box events that reach saveNode, and while m_currentloadedNode still
		// names the old node those saves are skipped, so half-loaded values are never written into
		// either node's resource.
		if (!m_loaded)
			return;

		DefaultMutableTreeNode node = getCurrentTreeSelection();

		if (node == null)
		{
			// User deselected.
			m_splitPane.setRightComponent(null);
			return;
		}

		Object menuData = node.getUserObject();
		if (menuData == null)
		{
			// No user object. Can't be anything.
			m_splitPane.setRightComponent(null);
			return;
		}

		if (menuData instanceof MenuResource)
		{
			// Add the menu panel.
			JScrollPane panel = new JScrollPane(m_menuEditPanel);
			// A new scroll pane wraps the shared panel on each selection; the panel instance
			// itself is reused.
			m_splitPane.setRightComponent(panel);

			setMenuUI();
			m_currentloadedNode = node;
		}
		else
		{
			// Add the menu item panel.
			JScrollPane panel = new JScrollPane(m_itemEditPanel);
			m_splitPane.setRightComponent(panel);

			// The item panel is created hidden, so it must be made visible here the first time an
			// item is shown.
			m_itemEditPanel.setVisible(true);

			MenuItemResource mir = (MenuItemResource)menuData;
			setMenuItemUI(mir);

			m_currentloadedNode = node;
		}
	}

	/**
	 * Reads from m_resource, the top menu, since the root is the only node that shows this panel.
	 */
	private void setMenuUI()
	{
		m_menuTextField.setText(m_resource.getTitleEditString());
		m_menuCheckBoxes[kMenuCheckBox_ShowTitle].setSelected(m_resource.getFlagIsSet("showTitle"));
		m_menuCheckBoxes[kMenuCheckBox_DontSetDefault].setSelected(
			m_resource.getFlagIsSet("dontSetDefaultSelectionToFirst"));
		m_menuCheckBoxes[kMenuCheckBox_DontAutoHide].setSelected(
			m_resource.getFlagIsSet("dontAutoHideIfIdle"));
		m_menuCheckBoxes[kMenuCheckBox_Ellipsize].setSelected(
			m_resource.getFlagIsSet("ellipsize"));
		m_menuCheckBoxes[kMenuCheckBox_CenterInParentWindow].setSelected(
			m_resource.getFlagIsSet("centerInParentWindow"));
		m_menuCheckBoxes[kMenuCheckBox_DefaultEventArgIsMenuItem].setSelected(
				m_resource.getFlagIsSet("defaultEventArgIsMenuItem"));
		m_markedIconEditor.setUI(m_resource.getMarkedIcon());
		m_checkedIconEditor.setUI(m_resource.getCheckedIcon());
	}

	/**
	 * The Normal button is selected only when none of the three type flags is set; otherwise the
	 * button matching the set flag is.
	 */
	private void setMenuItemUI(MenuItemResource menuItemResource)
	{
		m_textFields[kTextField_Conditional].setText(menuItemResource.getConditionalUserText());
		m_textFields[kTextField_Title].setText(menuItemResource.getTitleEditString());
		m_textFields[kTextField_Event].setText(menuItemResource.getEvent());
		m_textFields[kTextField_EventMethod].setText(menuItemResource.getEventMethod());
		m_textFields[kTextField_EventWhat].setText(menuItemResource.getEventWhat());
		m_textFields[kTextField_EventData].setText(menuItemResource.getEventData());
		m_textFields[kTextField_ID].setText(menuItemResource.getID());
		m_textFields[kTextField_ShortcutLabel].setText(menuItemResource.getShortcutLabel());
		m_textFields[kTextField_ToolTip].setText(menuItemResource.getToolTip());

		m_radioButtons[kRadioButton_Normal].setSelected(
			!menuItemResource.getFlagIsSet("divider") &&
			!menuItemResource.getFlagIsSet("textEditMenu") &&
		    !menuItemResource.getFlagIsSet("linkOptionsMenu"));

		m_radioButtons[kRadioButton_Divider].setSelected(
			menuItemResource.getFlagIsSet("divider"));

		m_radioButtons[kRadioButton_TextEditMenu].setSelected(
			menuItemResource.getFlagIsSet("textEditMenu"));

		m_radioButtons[kRadioButton_LinkOptionsMenu].setSelected(
				menuItemResource.getFlagIsSet("linkOptionsMenu"));

		m_checkBoxes[kCheckBox_Checked].setSelected(menuItemResource.getFlagIsSet("checked"));
		m_checkBoxes[kCheckBox_Disabled].setSelected(menuItemResource.getFlagIsSet("disabled"));
		m_checkBoxes[kCheckBox_Marked].setSelected(menuItemResource.getFlagIsSet("marked"));
		m_checkBoxes[kCheckBox_Alt].setSelected(menuItemResource.getShortcutFlagIsSet("alt"));
		m_checkBoxes[kCheckBox_Shift].setSelected(menuItemResource.getShortcutFlagIsSet("shift"));
		m_checkBoxes[kCheckBox_Menu].setSelected(menuItemResource.getShortcutFlagIsSet("menu"));
		m_checkBoxes[kCheckBox_NonMenu].setSelected(menuItemResource.getShortcutFlagIsSet("nonMenu"));

		// Pick proper value for m_subMenu combo box.
		int selectedIndex = 0;

		String resName = menuItemResource.getSubMenu();
		// When the item has no sub-menu, numRes is 0 so the search is skipped and "<None>" stays
		// selected; a key not found among the entries also falls back to index 0. The search
		// starts at 1 to pass over "<None>".
		int numRes = (resName == null) ? 0 : m_subMenu.getItemCount();

		for (int i = 1; i < numRes; ++i)
		{
			if (resName.equals((String)m_subMenu.getItemAt(i)))
			{
				selectedIndex = i;
				break;
			}
		}

		// Index 0 is the "<None>" entry.
		m_subMenu.setSelectedIndex(selectedIndex);

		m_shortcutField.setText("");

		String strShortcut = menuItemResource.getShortcut();
		ShortcutEditor.setShortcutMenuValue(m_shortcutMenu, m_shortcutField, strShortcut);
		this.validate();

		String strIcon = menuItemResource.getIcon();
		m_iconEditor.setUI(strIcon);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Menu-bar commands act on the tree selection; popup commands, recognized by
		// matchesContextCommand, act on the m_contextNode recorded by showContextMenu. An ID that
		// is none of the eight MENU_ITEM_ constants reaches the default branch, which is how edits
		// from check boxes, radio buttons and combo boxes get saved.
		String actionCommand = e.getActionCommand();
		int menuItemID = DreMenuItem.matchesCommand(actionCommand, m_menuItems, MENU_ITEM_COUNT);
		DefaultMutableTreeNode parent = null;
		if (menuItemID == -1)
		{
			menuItemID = DreMenuItem.matchesContextCommand(actionCommand, m_menuItems, MENU_ITEM_COUNT);
			parent = m_contextNode;
		}
		else
			parent = getCurrentTreeSelection();

		switch (menuItemID)
		{
			case MENU_ITEM_NEW_MENU_ITEM:
				doNewItem(parent);
				break;

			case MENU_ITEM_NEW_TEXT_EDIT_MENU:
				doNewTextEdit(parent);
				break;

			case MENU_ITEM_NEW_LINK_OPTIONS_MENU:
				doNewLinkOptionsMenu(parent);
				break;

			case MENU_ITEM_NEW_DIVIDER:
				doNewDivider(parent);
				break;

			case MENU_ITEM_NEW_SUB_MENU:
				doNewSubMenu(parent);
				break;

			case MENU_ITEM_DELETE:
				deleteNode(parent);
				break;

			case MENU_ITEM_MOVE_ITEM_UP:
				doMoveItemUp(parent);
				break;

			case MENU_ITEM_MOVE_ITEM_DOWN:
				doMoveItemDown(parent);
				break;

			default:
				// Any other action comes from an edit control; save the current menu item/menu.
				saveCurrentNode();
				return;
		}
	}

	/**
	 * Plain text fields report typing only as inserts and removes, so saving in those two handlers
	 * covers every text edit.
	 */
	public void changedUpdate(DocumentEvent e)
	{
	}

	public void insertUpdate(DocumentEvent e)
	{
		saveCurrentNode();
	}

	public void removeUpdate(DocumentEvent e)
	{
		saveCurrentNode();
	}

	public void doNew()
	{
		// Only prints a trace line; new items are created by doNewItem and the other creators
		// below.
		System.out.println("doNew");
	}

	public void doNewItem(DefaultMutableTreeNode parent)
	{
		MenuItemResource menuItemResource = new MenuItemResource();
		addNewItem(menuItemResource, parent);
	}

	/**
	 * Each creator sets at most one type flag on a fresh item before addNewItem places it, so the
	 * new node already shows the right type when selected.
	 */
	public void doNewDivider(DefaultMutableTreeNode parent)
	{
		MenuItemResource menuItemResource = new MenuItemResource();
		menuItemResource.setFlag("divider", null);
		addNewItem(menuItemResource, parent);
	}

	public void doNewTextEdit(DefaultMutableTreeNode parent)
	{
		MenuItemResource menuItemResource = new MenuItemResource();
		menuItemResource.setFlag("textEditMenu", null);
		addNewItem(menuItemResource, parent);
	}

	public void doNewLinkOptionsMenu(DefaultMutableTreeNode parent)
	{
		MenuItemResource menuItemResource = new MenuItemResource();
		menuItemResource.setFlag("linkOptionsMenu", null);
		addNewItem(menuItemResource, parent);
	}

	/**
	 * The steps run in this order because createMenuNode looks the sub-menu up by key: the
	 * MenuResource gets its key and is placed in the resource file, then is seeded with one
	 * "Untitled" item, before the item pointing to it is added, so the new node appears with that
	 * item as its child. The resource table is refreshed last to list the new resource.
	 */
	public void doNewSubMenu(DefaultMutableTreeNode parent)
	{
		MenuResource menuResource = new MenuResource();
		menuResource.setKey("SubMenu");
		m_resourceFile.assignUniqueKey(menuResource);

		// Add the new sub-menu before the menu being edited.
		m_resourceFile.insertResourceBefore(menuResource, m_resource);

		MenuItemResource subMenuItemResource = new MenuItemResource();
		subMenuItemResource.editTitle("Untitled");
		menuResource.addMenuItem(subMenuItemResource);
		MenuItemResource menuItemResource = new MenuItemResource();
		menuItemResource.setSubMenu(menuResource.getKey(), null);
		addNewItem(menuItemResource, parent);
		m_resourceFile.updateResourceTableUI();
	}

	/**
	 * Decides where a new item goes from the node it was invoked on. Null or a non-item node:
	 * appended to the top menu. An item with a sub-menu: appended to that sub-menu as the item's
	 * last child. An item without one: inserted just before it in the menu that contains it, which
	 * for a nested item is the sub-menu named by its parent item (menuRootNode).
	 */
	public void addNewItem(MenuItemResource menuItemResource, DefaultMutableTreeNode parent)
	{
		boolean insertAtCurrentLocation = false;
		MenuResource menuResource = m_resource;

		if (parent != null)
		{
			Object data = parent.getUserObject();

			if (data instanceof MenuItemResource)
			{
				MenuItemResource parentMenuItemResource = (MenuItemResource)data;
				String subMenuKey = parentMenuItemResource.getSubMenu();
				if (subMenuKey == null)
					insertAtCurrentLocation = true;
				else
					menuResource = (MenuResource) m_resourceFile.getResource(subMenuKey);
	
				DefaultMutableTreeNode menuRootNode = (DefaultMutableTreeNode)parent.getParent();
				if (insertAtCurrentLocation && menuRootNode != m_rootNode)
				{
					MenuItemResource mir = (MenuItemResource)menuRootNode.getUserObject();
					subMenuKey = mir.getSubMenu();
					menuResource = (MenuResource)m_resourceFile.getResource(subMenuKey);
				}
			}
			else
				// Parent does not refer to a menu item.
				parent = m_rootNode;
		}
		else
			parent = m_rootNode;

		addNewItem(menuItemResource, menuResource, parent, insertAtCurrentLocation);
	}

	void addNewItem(MenuItemResource menuItemResource, MenuResource menuResource,
		DefaultMutableTreeNode parent, boolean insertAtCurrentLocation)
	{
		// When insertAtCurrentLocation is true, parent is the chosen plain item and the new node
		// goes into that item's own parent at the item's index; because child indexes mirror item
		// indexes, the same index is right for menuResource. Otherwise the item is appended to
		// menuResource and the node to the end of parent.
		DefaultMutableTreeNode node = createMenuNode(menuItemResource);

		if (insertAtCurrentLocation)
		{
			DefaultMutableTreeNode grandParent = (DefaultMutableTreeNode)parent.getParent();

			// Example: with a plain item at index 2 of a sub-menu chosen, the new item takes index
			// 2 in both the resource and the tree, and the chosen item moves to 3.
			int index = grandParent.getIndex(parent);
			menuResource.insertMenuItem(menuItemResource, index);
			m_treeModel.insertNodeInto(node, grandParent, index);
		}
		else
		{
			menuResource.addMenuItem(menuItemResource);
			int numSiblings = parent.getChildCount();
			m_treeModel.insertNodeInto(node, parent, numSiblings);
		}

		modifiedResource(menuResource);
		preview();
	}

	public void deleteNode(DefaultMutableTreeNode nodeToDelete)
	{
		if (nodeToDelete == null)
			return;

		MenuItemResource menuItemResource = menuItemResourceFromNode(nodeToDelete);
		if (menuItemResource == null)
			return;

		deleteItem(nodeToDelete, menuItemResource);
	}

	/**
	 * The containing menu is taken from the parent before removeNodeFromParent clears the parent
	 * link; the root maps to m_resource.
	 */
	void deleteItem(DefaultMutableTreeNode nodeToDelete, MenuItemResource menuItemResource)
	{
		// Remove node from tree.
		MenuResource menuResource = menuResourceFromNode((DefaultMutableTreeNode)nodeToDelete.getParent());
		m_treeModel.removeNodeFromParent(nodeToDelete);

		// Remove resource from menu.
		menuResource.deleteMenuItem(menuItemResource);

		modifiedResource(menuResource);
		preview();
	}

	public void doMoveItemUp(DefaultMutableTreeNode itemToMove)
	{
		moveItem(itemToMove, -1);
	}

	/**
	 * Example with three siblings: moving the first up gives -1 and moving the last down gives 3,
	 * both outside 0 to 2, so nothing changes. Moving the middle item down gives 2; removal leaves
	 * two children, and inserting at 2 puts it last, in tree and resource alike.
	 */
	void moveItem(DefaultMutableTreeNode itemToMove, int delta)
	{
		MenuResource menuResource = m_resource;

		if (itemToMove == null)
			return;

		MenuItemResource menuItemResource = menuItemResourceFromNode(itemToMove);
		if (menuItemResource == null)
			return;

		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)itemToMove.getParent();
		if (parent != m_rootNode)
			menuResource = menuResourceFromNode(parent);

		int before = parent.getIndex(itemToMove);
		int indexDest = before + delta;
		int indexLeast = 0;
		int indexGreatest = parent.getChildCount() - 1;

		if (indexDest >= indexLeast && indexDest <= indexGreatest)
		{
			// Remove node to be inserted from its tree and menu resource locations.
			m_treeModel.removeNodeFromParent(itemToMove);
			menuResource.deleteMenuItem(menuItemResource);

			// Insert node into the tree and menu resource *before* the destination location.
			m_treeModel.insertNodeInto(itemToMove, parent, indexDest);
			menuResource.insertMenuItem(menuItemResource, indexDest);

			modifiedResource(menuResource);
			preview();
		}
	}

	/**
	 * The root is checked first because its user object is the MenuResource, which the cast to
	 * MenuItemResource below would reject; any other node's sub-menu key is resolved through the
	 * resource file.
	 */
	private MenuResource menuResourceFromNode(DefaultMutableTreeNode node)
	{
		if (node == m_rootNode)
			return m_resource;

		Object object = node.getUserObject();
		if (object == null)
			return null;

		MenuItemResource menuItemResource = (MenuItemResource)object;
		String key = menuItemResource.getSubMenu();
		return (MenuResource) m_resourceFile.getResource(key);
	}

	/**
	 * Returns null for a null node, the root or a node without an item, which callers use to tell
	 * item nodes from the menu node.
	 */
	private MenuItemResource menuItemResourceFromNode(DefaultMutableTreeNode node)
	{
		if (node == null)
			return null;

		Object object = node.getUserObject();
		if (object == null)
			return null;

		if (!(object instanceof MenuItemResource))
			return null;

		return (MenuItemResource)object;
	}

	public void doMoveItemDown(DefaultMutableTreeNode itemToMove)
	{
		moveItem(itemToMove, 1);
	}

	/**
	 * Saves whatever node is selected; saveNode drops the call unless that node is the one loaded
	 * into the panel.
	 */
	public void saveCurrentNode()
	{
		DefaultMutableTreeNode node = getCurrentTreeSelection();
		saveNode(node);
	}

	public void saveNode(DefaultMutableTreeNode node)
	{
		// Writes the visible panel's controls into the node's resource; the guards skip saves
		// before loading ends, with no selection, and while the panel still holds another node's
		// values.
		if (!m_loaded)
			return;

		// If there's no current selection, return.
		if (node == null)
			return;

		// Only save the node whose values are currently loaded into the UI.
		if (node != m_currentloadedNode)
			return;

		// The root's user object is a MenuResource; every other node holds a MenuItemResource.
		Object menuData = node.getUserObject();
		if (menuData instanceof MenuResource)
		{
			saveMenu();
		}
		else
		{
			MenuItemResource menuItemResource = (MenuItemResource)menuData;
			saveMenuItem(menuItemResource);
		}
		// The tree sizes the node's label again, so an edited title is not cut short.
		m_treeModel.nodeChanged(node);
	}

	private void saveMenu()
	{
		// Each setter is called before the || so it runs even when isModified is already true;
		// written the other way round, short-circuiting would skip the remaining setters once one
		// had reported a change. Both icon names are also passed to usesResource with the bitmap
		// type.
		String title = m_menuTextField.getText();
		boolean isModified = m_resource.editTitle(title);

		isModified = m_resource.setFlag("showTitle",
			m_menuCheckBoxes[kMenuCheckBox_ShowTitle].isSelected()) || isModified;

		isModified = m_resource.setFlag("dontSetDefaultSelectionToFirst",
			m_menuCheckBoxes[kMenuCheckBox_DontSetDefault].isSelected()) || isModified;

		isModified = m_resource.setFlag("dontAutoHideIfIdle",
			m_menuCheckBoxes[kMenuCheckBox_DontAutoHide].isSelected()) || isModified;

		isModified = m_resource.setFlag("ellipsize",
			m_menuCheckBoxes[kMenuCheckBox_Ellipsize].isSelected()) || isModified;

		isModified = m_resource.setFlag("centerInParentWindow",
			m_menuCheckBoxes[kMenuCheckBox_CenterInParentWindow].isSelected()) || isModified;

		isModified = m_resource.setFlag("defaultEventArgIsMenuItem",
				m_menuCheckBoxes[kMenuCheckBox_DefaultEventArgIsMenuItem].isSelected()) || isModified;

		String strIcon = m_markedIconEditor.getIconFromUI();
		isModified = m_resource.setMarkedIcon(strIcon) || isModified;
		usesResource(DangerResource.kResType_Bitmap, strIcon, m_resource);

		strIcon = m_checkedIconEditor.getIconFromUI();
		isModified = m_resource.setCheckedIcon(strIcon) || isModified;
		usesResource(DangerResource.kResType_Bitmap, strIcon, m_resource);

		modifiedResource(m_resource, isModified);

		// preview itself calls saveCurrentNode, so a save that reports a change is followed by a
		// second save of the same values.
		if (isModified)
			preview();
	}

	private void saveMenuItem(MenuItemResource menuItemResource)
	{
		// Same setter-before-|| pattern as saveMenu. The shortcut string is read from the combo
		// box and field before any setter runs.
		String strShortcut = ShortcutEditor.getShortcutMenuValue(m_shortcutMenu, m_shortcutField);
		String strTitle = m_textFields[kTextField_Title].getText();
		boolean isModified = menuItemResource.editTitle(strTitle);
		isModified = menuItemResource.setEvent(m_textFields[kTextField_Event].getText(), null) || isModified;
		isModified = menuItemResource.editEventMethod(m_textFields[kTextField_EventMethod].getText()) || isModified;
		isModified = menuItemResource.setEventWhat(m_textFields[kTextField_EventWhat].getText(), null) || isModified;
		isModified = menuItemResource.setEventData(m_textFields[kTextField_EventData].getText(), null) || isModified;
		isModified = menuItemResource.setID(m_textFields[kTextField_ID].getText(), null) || isModified;
		isModified = menuItemResource.editShortcutLabel(m_textFields[kTextField_ShortcutLabel].getText()) || isModified;
		isModified = menuItemResource.editToolTip(m_textFields[kTextField_ToolTip].getText()) || isModified;

		isModified = menuItemResource.setFlag("divider",
			m_radioButtons[kRadioButton_Divider].isSelected()) || isModified;

		isModified = menuItemResource.setFlag("textEditMenu",
			m_radioButtons[kRadioButton_TextEditMenu].isSelected()) || isModified;

		isModified = menuItemResource.setFlag("linkOptionsMenu",
				m_radioButtons[kRadioButton_LinkOptionsMenu].isSelected()) || isModified;

		isModified = menuItemResource.setFlag("checked",
			m_checkBoxes[kCheckBox_Checked].isSelected()) || isModified;

		isModified = menuItemResource.setFlag("disabled",
			m_checkBoxes[kCheckBox_Disabled].isSelected()) || isModified;

		isModified = menuItemResource.setFlag("marked",
			m_checkBoxes[kCheckBox_Marked].isSelected()) || isModified;

		isModified = menuItemResource.setShortcutFlag("alt",
			m_checkBoxes[kCheckBox_Alt].isSelected()) || isModified;

		isModified = menuItemResource.setShortcutFlag("shift",
			m_checkBoxes[kCheckBox_Shift].isSelected()) || isModified;

		isModified = menuItemResource.setShortcutFlag("menu",
			m_checkBoxes[kCheckBox_Menu].isSelected()) || isModified;

		isModified = menuItemResource.setShortcutFlag("nonMenu",
			m_checkBoxes[kCheckBox_NonMenu].isSelected()) || isModified;

		int selectedIndex = m_subMenu.getSelectedIndex();
		// Index 0 is "<None>" and is stored as a null sub-menu key; any other index stores its
		// entry's text as the key.
		String strSubMenuName = (selectedIndex == 0) ? null : (String)m_subMenu.getItemAt(selectedIndex);
		isModified = menuItemResource.setSubMenu(strSubMenuName, null) || isModified;
		isModified = menuItemResource.setShortcut(strShortcut) || isModified;

		isModified = menuItemResource.setIcon(m_iconEditor.getIconFromUI(), null) || isModified;

		modifiedResource(m_resource, isModified);
		if (isModified)
			preview();
	}

	public DefaultMutableTreeNode getCurrentTreeSelection()
	{
		return TreeUtils.getCurrentTreeSelection(m_tree);
	}

	public DefaultMutableTreeNode nodeFromLocation(Point pt)
	{
		return TreeUtils.nodeFromLocation(m_tree, pt);
	}

	public void preview()
	{
		// Saves the loaded node first so the displayed menu reflects values that so far exist only
		// in the controls, then has Preview show m_resource along with the resource file.
		saveCurrentNode();

		Preview.showMenu(m_resource, m_resourceFile);
	}

	public void loadFromResource()
	{
	}

	public void saveToResource()
	{
		// Both entry points end in the two-argument form, which has the base class save against
		// m_resource and marks it modified according to the result.
		saveToResource(null, null);
	}

	public void saveToResourceFromPanel(String strValue, String strOldValue)
	{
		saveToResource(strValue, strOldValue);
	}

	public void saveToResource(String strValue, String strOldValue)
	{
		boolean isModified = super.saveToResource(strValue, strOldValue, m_resource);
		modifiedResource(m_resource, isModified);
	}

	public DangerResource getResource()
	{
		return m_resource;
	}

	public JMenuItem addMenuItem(int menuID, JMenu menu)
	{
		// Returns the created JMenuItem so setupMenu can keep the delete and move entries for
		// enabling.
		return m_menuItems[menuID].addToMenu(menu, this);
	}

	public JMenuItem addMenuItem(int menuID, JPopupMenu menu, boolean popupOnly)
	{
		return m_menuItems[menuID].addToMenu(menu, this, popupOnly);
	}

	/**
	 * One default drag source serves every editor instance; the gesture recognizer and startDrag
	 * both go through it.
	 */
	private static final DragSource s_dragSource = DragSource.getDefaultDragSource();
	/**
	 * Stays null in localizer mode, where the constructor creates no drop target.
	 */
	private DropTarget m_dropTarget;
	/**
	 * False until the constructor finishes; guards selection handling, saving and dragging.
	 */
	private boolean m_loaded = false;
	JSplitPane m_splitPane;
	GridBagPanel m_menuEditPanel;	// Holds controls for editing an entire menu's attributes.
	GridBagPanel m_itemEditPanel;	// Holds controls for editing an individual menu item's attributes.
	private DefaultMutableTreeNode m_rootNode;	// The root of the menus being edited.
	private DefaultTreeModel m_treeModel;
	private JTree m_tree;
	/**
	 * Node under the pointer when the popup last opened; the target of popup commands.
	 */
	private DefaultMutableTreeNode m_contextNode;
	private IconEditor m_iconEditor;
	private JTextField[] m_textFields;
	private JCheckBox[] m_checkBoxes;
	private JTextField m_shortcutField;
	private JComboBox m_shortcutMenu;
	private JComboBox m_subMenu;
	private JRadioButton[] m_radioButtons;
	private JTextField m_menuTextField;
	private JCheckBox[] m_menuCheckBoxes;
	private IconEditor m_checkedIconEditor;
	private IconEditor m_markedIconEditor;
	/**
	 * Node whose values the visible edit panel holds; saveNode writes only to this node.
	 */
	DefaultMutableTreeNode m_currentloadedNode;
	/**
	 * The top-level menu being edited, also the root node's user object.
	 */
	private MenuResource m_resource;
	/**
	 * These three are assigned by setupMenu only outside localizer mode.
	 */
	protected JMenuItem miDeleteItem;
	protected JMenuItem miMoveUpItem;
	protected JMenuItem miMoveDownItem;

	/**
	 * Indexes into m_textFields; the matching _Count constant is the array length, 9 here.
	 */
	private static int kTextField_Title = 0;
	private static int kTextField_Event = 1;
	private static int kTextField_ID = 2;
	private static int kTextField_EventData = 3;
	private static int kTextField_EventWhat = 4;
	private static int kTextField_ShortcutLabel = 5;
	private static int kTextField_Conditional = 6;
	private static int kTextField_ToolTip = 7;
	private static int kTextField_EventMethod = 8;
	private static int kTextField_Count = 9;

	/**
	 * Indexes into m_radioButtons, 4 in all.
	 */
	private static int kRadioButton_Normal = 0;
	private static int kRadioButton_Divider = 1;
	private static int kRadioButton_TextEditMenu = 2;
	private static int kRadioButton_LinkOptionsMenu = 3;
	private static int kRadioButton_Count = 4;

	/**
	 * Indexes into m_checkBoxes for the item panel, 7 in all.
	 */
	private static int kCheckBox_Checked = 0;
	private static int kCheckBox_Disabled = 1;
	private static int kCheckBox_Marked = 2;
	private static int kCheckBox_Alt = 3;
	private static int kCheckBox_Shift = 4;
	private static int kCheckBox_Menu = 5;
	private static int kCheckBox_NonMenu = 6;
	private static int kCheckBox_Count = 7;

	/**
	 * Indexes into m_menuCheckBoxes for the menu panel, 6 in all.
	 */
	private static int kMenuCheckBox_ShowTitle = 0;
	private static int kMenuCheckBox_DontSetDefault = 1;
	private static int kMenuCheckBox_DontAutoHide = 2;
	private static int kMenuCheckBox_Ellipsize = 3;
	private static int kMenuCheckBox_CenterInParentWindow = 4;
	private static int kMenuCheckBox_DefaultEventArgIsMenuItem = 5;
	private static int kMenuCheckBox_Count = 6;

	/**
	 * These are final constants, as switch case labels require; each is one more than the
	 * previous, giving 0 to 7 and a count of 8 for m_menuItems.
	 */
	private static final int MENU_ITEM_NEW_MENU_ITEM = 0;
	private static final int MENU_ITEM_NEW_TEXT_EDIT_MENU = MENU_ITEM_NEW_MENU_ITEM + 1;
	private static final int MENU_ITEM_NEW_LINK_OPTIONS_MENU = MENU_ITEM_NEW_TEXT_EDIT_MENU + 1;
	private static final int MENU_ITEM_NEW_DIVIDER = MENU_ITEM_NEW_LINK_OPTIONS_MENU + 1;
	private static final int MENU_ITEM_NEW_SUB_MENU = MENU_ITEM_NEW_DIVIDER + 1;
	private static final int MENU_ITEM_DELETE = MENU_ITEM_NEW_SUB_MENU + 1;
	private static final int MENU_ITEM_MOVE_ITEM_UP = MENU_ITEM_DELETE + 1;
	private static final int MENU_ITEM_MOVE_ITEM_DOWN = MENU_ITEM_MOVE_ITEM_UP + 1;
	private static final int MENU_ITEM_COUNT = MENU_ITEM_MOVE_ITEM_DOWN + 1;
	private DreMenuItem[] m_menuItems;
}
