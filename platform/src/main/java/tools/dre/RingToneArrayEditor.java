/*
 * Edits a RingToneArrayResource made of ring tone groups, each holding ring tones, shown as a
 * two-level JTree beside a form of fields. The constructor mirrors the resource into tree nodes
 * whose user objects are the group and tone objects themselves, so add, delete, duplicate and drag
 * update both the resource and the DefaultTreeModel. Selecting a node copies that object's values
 * into the form and records the node in m_currentloadedNode. Later field, list, combo and check
 * box events call saveCurrentNode, which writes the form back only to that recorded node. Menu and
 * popup commands act on m_contextNode, which the selection, the popup and the menu bar each
 * refresh before a command runs.
 */
package tools.dre;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Registers itself for tree selection, text documents, list selection, combo and check box
 * actions, drag source, drop target and menu commands, so every route from the controls to the
 * model runs through the methods below.
 */
public class RingToneArrayEditor extends EditorWindow implements java.awt.event.ActionListener,
				javax.swing.event.TreeSelectionListener,
				javax.swing.event.DocumentListener,
				javax.swing.event.ListSelectionListener,
				java.awt.dnd.DragGestureListener,
				java.awt.dnd.DragSourceListener,
				java.awt.dnd.DropTargetListener,
                MenuCommandListener
{

	/**
	 * Node that the New, Duplicate and Delete commands act on. It is set from the right-clicked
	 * node by showContextMenu, and from the selection when the menu opens or the selection
	 * changes. The commands return early when it is null.
	 */
	private DefaultMutableTreeNode m_contextNode;

	/**
	 * Created with this editor as its listener, before setupMenu uses it to add items tagged with
	 * the EVENT_ codes that performMenuAction switches on.
	 */
	private MenuCommandCenter m_commandCenter;


    /**
     * Starts from an empty RingToneArrayResource.
     */
    public RingToneArrayEditor(ResourceFile rf, String mPath, JMenu menu)
    {
        this(rf, new RingToneArrayResource(), mPath, menu);
    }

    /**
     * Order matters here. The command center must exist before setupMenu, and m_resource must be
     * set before addToTree walks it. The tree must exist before the edit panel and drag support
     * attach to it. m_loaded turns true before the final root selection.
     */
    public RingToneArrayEditor(ResourceFile rf, RingToneArrayResource resource, String mPath, JMenu menu)
    {
        super(rf);
        m_commandCenter = new MenuCommandCenter(this);

        setBasePath(mPath);

        // A null resource is replaced by an empty one, so later methods use m_resource without a
        // null check.
        if(resource != null)
            m_resource = resource;
        else
	    	m_resource = new RingToneArrayResource();

        setupMenu(menu);

        // The root node carries no user object, so ringToneOrGroupFromNode yields null for it and
        // selecting it hides every field.
        m_rootNode = new DefaultMutableTreeNode();

        addToTree(m_rootNode, m_resource);

		m_treeModel = new DefaultTreeModel(m_rootNode);
		m_tree = new JTree(m_treeModel);
		m_tree.addTreeSelectionListener(this);
		// showContextMenu is called for press, release and click because which of these reports
		// isPopupTrigger depends on the platform; it returns early on the others.
		m_tree.addMouseListener(
					new java.awt.event.MouseAdapter()	{
						public void mousePressed(java.awt.event.MouseEvent mouseevent)	{
							RingToneArrayEditor.this.showContextMenu(mouseevent);
						}
						public void mouseReleased(java.awt.event.MouseEvent mouseevent)	{
							RingToneArrayEditor.this.showContextMenu(mouseevent);
						}
						public void	mouseClicked(java.awt.event.MouseEvent mouseevent)	{
							RingToneArrayEditor.this.showContextMenu(mouseevent);
						}
			});

        GridBagPanel gridbagpanel = createRingToneEditPanel();
		m_panel = createEditPanel(m_tree, gridbagpanel);

        loadFromResource();
        m_loaded = true;

        // Drag and drop reordering is wired up only outside localizer mode; otherwise the tree
        // gets no gesture recognizer and no drop target.
        if(!ResourceEditor.getIsLocalizerMode())
        {
	        s_dragSource.createDefaultDragGestureRecognizer(m_tree, java.awt.dnd.DnDConstants.ACTION_MOVE, this);
    	    m_dropTarget = new DropTarget(m_tree, java.awt.dnd.DnDConstants.ACTION_MOVE, this);
        }

		// Selecting the root fires valueChanged, which sets the initial field visibility and
		// m_currentloadedNode.
		m_tree.setSelectionPath(getPathToNode(m_rootNode));
    }

	private javax.swing.tree.TreePath getPathToNode(DefaultMutableTreeNode node)
	{
		return new TreePath(m_treeModel.getPathToRoot(node));
	}

	/**
	 * Builds a fresh popup on each trigger. New Group and New Ring Tone always appear. The
	 * Duplicate and Delete pair follows the clicked object, and anything that is not a group (a
	 * ring tone, the root or empty space) gets the ring tone pair. New Ring Tone on a non-group
	 * node does nothing, because doNewRingTone checks the context node.
	 */
	public void showContextMenu(java.awt.event.MouseEvent event)
	{
		if (!event.isPopupTrigger())
			return;

		java.awt.Point location = event.getPoint();

	  	JPopupMenu menu = new JPopupMenu();

		// Recorded here so performMenuAction acts on the clicked node rather than on the current
		// selection.
		m_contextNode = nodeFromLocation(location);

		DangerResource ringToneOrGroup = ringToneOrGroupFromNode(m_contextNode);

		boolean groupSelected = ringToneOrGroup instanceof RingToneGroup;

		m_commandCenter.addToMenu("New Group", menu, EVENT_NEW_GROUP);
		m_commandCenter.addToMenu("New Ring Tone", menu, EVENT_NEW_RING_TONE);

		menu.addSeparator();

		if(!groupSelected)
		{
			m_commandCenter.addToMenu("Duplicate Ring Tone", menu, EVENT_DUPLICATE_RING_TONE);
			m_commandCenter.addToMenu("Delete Ring Tone", menu, EVENT_DELETE_RING_TONE);
		}
		else
		{
			m_commandCenter.addToMenu("Duplicate Group", menu, EVENT_DUPLICATE_GROUP);
			m_commandCenter.addToMenu("Delete Group", menu, EVENT_DELETE_GROUP);
		}

		menu.show(m_tree, location.x, location.y);
		return;
	}

    /**
     * Reuses the caller's JMenu: it is cleared and then filled only in engineer mode. Otherwise it
     * stays empty, and neither the mi fields nor the enable listener are set up.
     */
    private void setupMenu(JMenu menu)
    {
		menu.setText("Ring Tones");
        menu.removeAll();

        if(!ResourceEditor.getIsEngineerMode())
        	return;

		m_commandCenter.setMenu(menu);

		miNewGroup = m_commandCenter.addToMenu("New Group", EVENT_NEW_GROUP);
		miNewRingTone = m_commandCenter.addToMenu("New Ring Tone", EVENT_NEW_RING_TONE);

		menu.addSeparator();

		miDuplicateGroup = m_commandCenter.addToMenu("Duplicate Group", EVENT_DUPLICATE_GROUP);
		miDuplicateRingTone = m_commandCenter.addToMenu("Duplicate Ring Tone", EVENT_DUPLICATE_RING_TONE);

		menu.addSeparator();

		miDeleteGroup = m_commandCenter.addToMenu("Delete Group", EVENT_DELETE_GROUP);
		miDeleteRingTone = m_commandCenter.addToMenu("Delete Ring Tone", EVENT_DELETE_RING_TONE);

	    // Removing every existing listener first leaves the reused JMenu with exactly one enable
	    // listener, this one.
	    MenuListener listeners[] = menu.getMenuListeners();

	    for(MenuListener lstnr : listeners)
	    	menu.removeMenuListener(lstnr);

	    menu.addMenuListener(new MenuListener(){public void menuCanceled(MenuEvent e){}
	    		public void menuDeselected(MenuEvent e){}
	    		// Runs as the menu opens. It retargets m_contextNode to the current selection and
	    		// enables items by the selection's type. New Ring Tone needs a group, and
	    		// Duplicate and Delete need the matching type. With the root or nothing selected,
	    		// only New Group stays enabled.
	    		public void menuSelected(MenuEvent event)
	    		{
					DangerResource resorc = ringToneOrGroupFromCurrNode();
					m_contextNode = getCurrentTreeSelection();
	    			boolean isGroup = false, isTone = false;

					if(resorc instanceof RingToneGroup)
						isGroup = true;
					else if(resorc instanceof RingTone)
						isTone = true;

					miNewGroup.setEnabled(true);
					miNewRingTone.setEnabled(isGroup);

					miDuplicateGroup.setEnabled(isGroup);
					miDuplicateRingTone.setEnabled(isTone);

					miDeleteGroup.setEnabled(isGroup);
					miDeleteRingTone.setEnabled(isTone);
	    		}});
    }

    /**
     * Builds the form one row at a time, with i as the row counter. Label slots 0 to 6 hold the
     * ring-tone-only rows, kNameLabelIndex (7) holds Name and kNumLabels-1 (8) holds Conditional,
     * so valueChanged can toggle slots 0 to 6 in one loop. Conditional is always read-only.
     */
    GridBagPanel createRingToneEditPanel()
    {
        mLabels = new JLabel[9];

        GridBagPanel gridbagpanel = new GridBagPanel();

        int i = 0;

		m_conditionalField = new JTextField(15);
		m_conditionalField.getDocument().addDocumentListener(this);
		m_conditionalField.setEditable(false);
		mLabels[kNumLabels-1] = new JLabel("Conditional:");
		gridbagpanel.add(mLabels[kNumLabels-1], 0, i, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0);
		gridbagpanel.add(m_conditionalField, 1, i, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

		i++;

        mLabels[kNameLabelIndex] = new JLabel("Name:");
        gridbagpanel.add(mLabels[kNameLabelIndex], 0, i, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0);
        m_nameField = new JTextField(15);
		m_nameField.getDocument().addDocumentListener(this);
        gridbagpanel.add(m_nameField, 1, i, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

		i++;

        mLabels[0] = new JLabel("Sound/Sequence ID:");
        gridbagpanel.add(mLabels[0], 0, i, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0);
        m_resIDPopup = new JComboBox();
		// The combo entries come from the resource file's sounds; saveRingTone stores the selected
		// entry's string as the resource ID.
		m_resourceFile.addSoundsToComboBox(m_resIDPopup);

        m_resIDPopup.setActionCommand("m_resIDPopup changed");
        m_resIDPopup.addActionListener(this);

        gridbagpanel.add(m_resIDPopup, 1, i, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

		i++;

        mLabels[1] = new JLabel("Route:");
        gridbagpanel.add(mLabels[1], 0, i, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0);
        m_routePopup = new JComboBox();
        // The item order is the index mapping used by valueChanged and saveRingTone: 0 both, 1
        // headset, 2 external (stored as a null route), 3 follow, 4 dontFollow.
        m_routePopup.addItem("Both");
        m_routePopup.addItem("Headset");
        m_routePopup.addItem("External");
        m_routePopup.addItem("Follow");
        m_routePopup.addItem("Don't Follow");

        m_routePopup.setActionCommand("m_routePopup changed");
        m_routePopup.addActionListener(this);

        gridbagpanel.add(m_routePopup, 1, i, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

		i++;

        mLabels[2] = new JLabel("Volume:");
        gridbagpanel.add(mLabels[2], 0, i, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0);
        m_volumeField = new JTextField(15);
		m_volumeField.getDocument().addDocumentListener(this);
        gridbagpanel.add(m_volumeField, 1, i, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

		i++;
        mLabels[3] = new JLabel("Class Flags:");
        gridbagpanel.add(mLabels[3], 0, i, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0);
        // List indices follow s_classFlags and map one to one onto the class flag names in
        // valueChanged and saveRingTone, so all three must be reordered together.
        m_classFlagsList = new JList(s_classFlags);
		m_classFlagsList.addListSelectionListener(this);
        gridbagpanel.add(m_classFlagsList, 1, i, 2, 2, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

		// The class flags list spans two rows, so the row counter advances twice.
		i++;
		i++;

        mLabels[4] = new JLabel("App Class:");
        gridbagpanel.add(mLabels[4], 0, i, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0);
        m_appClassField = new JTextField(15);
		m_appClassField.getDocument().addDocumentListener(this);
        gridbagpanel.add(m_appClassField, 1, i, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

		i++;

        mLabels[5] = new JLabel("Priority:");
        gridbagpanel.add(mLabels[5], 0, i, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0);
        m_priorityField = new JTextField(15);
		m_priorityField.getDocument().addDocumentListener(this);
        gridbagpanel.add(m_priorityField, 1, i, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

		i++;

        mLabels[6] = new JLabel("Rights:");
        gridbagpanel.add(mLabels[6], 0, i, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0);
        m_rightsField = new JTextField(15);
		m_rightsField.getDocument().addDocumentListener(this);
        gridbagpanel.add(m_rightsField, 1, i, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL);

		i++;


		// Preload and Loop share one column; Sound, Buzzer and Flasher share the next.
		m_checkBoxes = new JCheckBox[kCheckBox_Count];
		m_checkBoxes[kCheckBox_Preload] = new JCheckBox("Preload");
		m_checkBoxes[kCheckBox_Loop] = new JCheckBox("Loop");

		m_checkBoxes[kCheckBox_Sound] = new JCheckBox("Sound");
		m_checkBoxes[kCheckBox_Buzzer] = new JCheckBox("Buzzer");
		m_checkBoxes[kCheckBox_Flasher] = new JCheckBox("Flasher");

		gridbagpanel.add(m_checkBoxes[kCheckBox_Preload], 1, i, 1, 1, GridBagConstraints.WEST);
		gridbagpanel.add(m_checkBoxes[kCheckBox_Sound], 2, i, 1, 1, GridBagConstraints.WEST);

		i++;

		gridbagpanel.add(m_checkBoxes[kCheckBox_Loop], 1, i, 1, 1, GridBagConstraints.WEST);
		gridbagpanel.add(m_checkBoxes[kCheckBox_Buzzer], 2, i, 1, 1, GridBagConstraints.WEST);

		i++;

		gridbagpanel.add(m_checkBoxes[kCheckBox_Flasher], 2, i, 1, 1, GridBagConstraints.WEST);

		for(int j = 0; j < kCheckBox_Count; j++)
			m_checkBoxes[j].addActionListener(this);

		// Outside engineer mode these controls are locked, leaving Name as the only editable
		// field.
		if(!ResourceEditor.getIsEngineerMode())
		{
			m_volumeField.setEditable(false);
			m_appClassField.setEditable(false);
			m_priorityField.setEditable(false);
			m_rightsField.setEditable(false);

			for(int j = 0; j < kCheckBox_Count; j++)
				m_checkBoxes[j].setEnabled(false);

			m_resIDPopup.setEnabled(false);
			m_routePopup.setEnabled(false);

			m_classFlagsList.setEnabled(false);
		}


        return gridbagpanel;
    }

    /**
     * Split orientation 1 is JSplitPane.HORIZONTAL_SPLIT, so the tree sits left and the form
     * right, with continuous layout and both sides scrolling. The wrapper places the split pane at
     * BorderLayout.NORTH, so it takes its preferred height instead of filling the panel.
     */
    private JPanel createEditPanel(JTree jtree, JPanel jpanel)
    {
        JPanel jpanel1 = new JPanel();
        javax.swing.JSplitPane jsplitpane = new javax.swing.JSplitPane(1, true,
        				new JScrollPane(jtree), new JScrollPane(jpanel));
    	jpanel1.setLayout(new BorderLayout());
 		jpanel1.add(jsplitpane, BorderLayout.NORTH);
        return jpanel1;
    }

    /**
     * Appends one group node per group in resource order. The overload picked by each argument's
     * static type adds the group's ring tones beneath it, giving a tree exactly two levels deep.
     */
    void addToTree(DefaultMutableTreeNode node0, RingToneArrayResource resorc)
    {
        for(int i = 0, count = resorc.getNumGroups(); i < count; i++)
            addToTree(node0, resorc.getGroup(i));
    }

    static void addToTree(DefaultMutableTreeNode node0, RingToneGroup group)
    {
        node0.add(createGroupNode(group));
    }

    /**
     * Builds a detached group node with one child per ring tone, in the group's order. It is used
     * at load time and when a new or cloned group is added.
     */
    static DefaultMutableTreeNode createGroupNode(RingToneGroup group)
    {
        DefaultMutableTreeNode node1 = new DefaultMutableTreeNode(group);
        for(int i = 0, count = group.getNumRingTones(); i < count; i++)
            addToTree(node1, group.getRingTone(i));

        return node1;
    }

    static void addToTree(DefaultMutableTreeNode node0, RingTone ringtone)
    {
        node0.add(new DefaultMutableTreeNode(ringtone));
    }


    //	Start <java.awt.dnd.DragGestureListener>


    public void dragGestureRecognized(java.awt.dnd.DragGestureEvent dragGestureEvent)
    {
    	// Drags are ignored until construction finishes, and also when the selection holds no
    	// group or tone, such as the root.
    	if(!m_loaded)
    		return;

		DangerResource ringToneOrGroup = ringToneOrGroupFromCurrNode();

		if(ringToneOrGroup == null)
			return;

		// The resource object is passed to startDrag as the Transferable. The drop reads only its
		// flavor and takes the dragged node from the tree selection again.
		DangerResource transferableObject = ringToneOrGroup;

		java.awt.Cursor cursor = java.awt.dnd.DragSource.DefaultMoveDrop;

        s_dragSource.startDrag(dragGestureEvent, cursor, transferableObject, this);
    }


    //	End <java.awt.dnd.DragGestureListener>


    //	Start <java.awt.dnd.DropTargetListener>


    public void dragEnter(java.awt.dnd.DropTargetDragEvent dropTargetDragEvent)
    {
    }

    public void dragOver(java.awt.dnd.DropTargetDragEvent dropTargetDragEvent)
    {
    }

    public void dropActionChanged(java.awt.dnd.DropTargetDragEvent dropTargetDragEvent)
    {
    }

    public void dragExit(java.awt.dnd.DropTargetEvent dropTargetEvent)
    {
    }

    /**
     * Moves the selected node to the index of the node it is dropped on, within that node's
     * parent. A ring tone may move only among the ring tones of a group, which may be another
     * group. A group may move only among groups at the root. Here oldParNode is the target's
     * parent, which becomes the new parent, while newParNode is the target itself.
     */
    public void drop(java.awt.dnd.DropTargetDropEvent dropTargetDropEvent)
    {
        Transferable transferable = dropTargetDropEvent.getTransferable();

        if(transferable.isDataFlavorSupported(RingTone.s_dataFlavor)
        || transferable.isDataFlavorSupported(RingToneGroup.s_dataFlavor))
        {
            java.awt.Point location = dropTargetDropEvent.getLocation();


			// A drop on empty space has no path and is rejected.
			javax.swing.tree.TreePath path = m_tree.getPathForLocation(location.x, location.y);

			if(path == null)
			{
            	dropTargetDropEvent.rejectDrop();
                return;
			}

			Object object0 = path.getLastPathComponent();

			if(object0 == null || !(object0 instanceof DefaultMutableTreeNode))
			{
            	dropTargetDropEvent.rejectDrop();
                return;
			}

			// Node under the drop location
			DefaultMutableTreeNode newParNode = (DefaultMutableTreeNode)object0;

			DefaultMutableTreeNode oldParNode = (DefaultMutableTreeNode)newParNode.getParent();

			// A drop onto the root itself is rejected, since the root has no parent.
			if(oldParNode == null)
			{
            	dropTargetDropEvent.rejectDrop();
                return;
			}

			// Captured before removal, so it indexes the parent's children while the dragged node
			// is still present.
			int newIndex = oldParNode.getIndex(newParNode);

			// Get old child node
			DefaultMutableTreeNode oldChildNode = getCurrentTreeSelection();

			// Get old child object
			DangerResource oldChildObject = ringToneOrGroupFromNode(oldChildNode);

			// Old parent object
			DangerResource oldParObject = ringToneOrGroupFromNode((DefaultMutableTreeNode)oldChildNode.getParent());

			// New parent object
			DangerResource newParObject = ringToneOrGroupFromNode(oldParNode);

			// This branch handles a dragged ring tone, whose parent holds a group. The target must
			// also sit inside a group, which means it is a ring tone. The tone is then removed
			// from its old group.
			if(oldParObject instanceof RingToneGroup)
			{
				if(newParObject instanceof RingToneGroup == false)
				{
					dropTargetDropEvent.rejectDrop();
					return;
				}

				RingToneGroup oldParGroup = (RingToneGroup)oldParObject;

				oldParGroup.deleteRingTone((RingTone)oldChildObject);
			}
			else
			{
				// This branch handles a dragged node whose parent holds no group, which is the
				// root. The target must also be a child of the root, and the dragged object must
				// be a group.
				if(newParObject instanceof RingToneGroup)
				{
					dropTargetDropEvent.rejectDrop();
					return;
				}

				if(oldChildObject instanceof RingToneGroup == false)
				{
					dropTargetDropEvent.rejectDrop();
					return;
				}

				m_resource.deleteGroup((RingToneGroup)oldChildObject);
			}


            // The tree node is detached only after every check passes, so a rejected drop leaves
            // both the resource and the tree untouched.
            m_treeModel.removeNodeFromParent(oldChildNode);


			int newParChCount = oldParNode.getChildCount();

			// Clamps the index to the parent's child count after removal. Example: with root
			// groups A, B, C, dragging A onto C gives newIndex 2. After removal the root holds B,
			// C with count 2, so A is inserted at 2 and the order becomes B, C, A.
			if(newIndex < 0)
				newIndex = 0;
			else if(newIndex > newParChCount)
				newIndex = newParChCount;

			// The resource and the tree receive the same index, so their orders stay in step.
			if(oldChildObject instanceof RingToneGroup)
				m_resource.addGroup((RingToneGroup)oldChildObject, newIndex);
			else
				((RingToneGroup)newParObject).addRingTone((RingTone)oldChildObject, newIndex);

            m_treeModel.insertNodeInto(oldChildNode, oldParNode, newIndex);

            modifiedResource(m_resource);
            // Reselecting the moved node reloads the form with its values.
            m_tree.setSelectionPath(getPathToNode(oldChildNode));

			preview();


        }
        else
        {
            //Reject the drop
            dropTargetDropEvent.rejectDrop();
            return;
        }


    }


    //	End <java.awt.dnd.DropTargetListener>



    //	Start <java.awt.dnd.DragSourceListener>

    public void dragEnter(java.awt.dnd.DragSourceDragEvent dragSourceDragEvent)
    {
    }

    public void dragOver(java.awt.dnd.DragSourceDragEvent dragSourceDragEvent)
    {
    }

    public void dragExit(java.awt.dnd.DragSourceEvent dragSourceEvent)
    {
    }

    public void dragDropEnd(java.awt.dnd.DragSourceDropEvent dragSourceDropEvent)
    {
    }

    public void dropActionChanged(java.awt.dnd.DragSourceDragEvent dragSourceDragEvent)
    {
    }

    //	End <java.awt.dnd.DragSourceListener>




    //	Start <javax.swing.event.TreeSelectionListener>


    public void valueChanged(TreeSelectionEvent evt)
    {
		// Fills the form for the newly selected node. The setters below fire document and action
		// events that call saveCurrentNode. m_currentloadedNode still names the previous node
		// until the end of this method, so saveNode ignores those events and no old values are
		// written into the new object.
		DangerResource ringToneOrGroup = ringToneOrGroupFromCurrNode();

		// Keeps the command target in step with the selection.
		m_contextNode = getCurrentTreeSelection();

		boolean groupSelected = ringToneOrGroup instanceof RingToneGroup;
		boolean ringToneSelected = ringToneOrGroup instanceof RingTone;

		boolean toneOrGroup = ringToneSelected || groupSelected;


	    // Name and Conditional show for both groups and tones; the other controls show only for
	    // ring tones; the root shows nothing.
	    mLabels[kNumLabels-1].setVisible(toneOrGroup);
	    m_conditionalField.setVisible(toneOrGroup);
        m_nameField.setVisible(toneOrGroup);
        mLabels[kNameLabelIndex].setVisible(toneOrGroup);

        m_volumeField.setVisible(ringToneSelected);
        m_appClassField.setVisible(ringToneSelected);
        m_priorityField.setVisible(ringToneSelected);
        m_rightsField.setVisible(ringToneSelected);

		for(int k = 0; k < kCheckBox_Count; k++)
			m_checkBoxes[k].setVisible(ringToneSelected);

        m_resIDPopup.setVisible(ringToneSelected);
        m_routePopup.setVisible(ringToneSelected);

        m_classFlagsList.setVisible(ringToneSelected);

        // Labels 0 to 6 belong to the ring-tone-only rows; labels 7 and 8 were handled above.
        for(int j = 0; j < 7; j++)
        	mLabels[j].setVisible(ringToneSelected);

		if(ringToneOrGroup instanceof RingToneGroup)
    	{
    		RingToneGroup group = (RingToneGroup)ringToneOrGroup;

	        m_conditionalField.setText(group.getConditionalUserText());
    		m_nameField.setText(group.getName());
    	}
		else if(ringToneOrGroup instanceof RingTone)
    	{
    		RingTone ringTone = (RingTone)ringToneOrGroup;

	        m_conditionalField.setText(ringTone.getConditionalUserText());
    		m_nameField.setText(ringTone.getName());

			m_volumeField.setText(ringTone.getVolume());
			m_appClassField.setText(ringTone.getAppClass());
			m_priorityField.setText(ringTone.getPriority());
			m_rightsField.setText(ringTone.getRights());

			m_checkBoxes[kCheckBox_Preload].setSelected(ringTone.getFlagIsSet("preload"));
			m_checkBoxes[kCheckBox_Loop].setSelected(ringTone.getFlagIsSet("loop"));

			m_checkBoxes[kCheckBox_Sound].setSelected(ringTone.getFlagIsSet("sound"));
			m_checkBoxes[kCheckBox_Buzzer].setSelected(ringTone.getFlagIsSet("buzzer"));
			m_checkBoxes[kCheckBox_Flasher].setSelected(ringTone.getFlagIsSet("flasher"));

			// A null route selects External (index 2), which mirrors saveRingTone storing External
			// as null.
			String route = ringTone.getRoute();

			if(route == null)
	            m_routePopup.setSelectedIndex(2); // external
			else if(route.equals("both"))
	            m_routePopup.setSelectedIndex(0);
	        else if(route.equals("headset"))
	            m_routePopup.setSelectedIndex(1);
	        else if(route.equals("external"))
	            m_routePopup.setSelectedIndex(2);
	        else if(route.equals("follow"))
	            m_routePopup.setSelectedIndex(3);
	        else if(route.equals("dontFollow"))
	            m_routePopup.setSelectedIndex(4);

	        // Finds the combo entry equal to the resource ID; an ID not in the list, or a null ID,
	        // selects entry 0. Example: with entries a, b, c and ID "b", the loop breaks out of
	        // the labeled block with i = 1.
	        String resourceID = ringTone.getResourceID();

	        int i = 0;
	        int cnt = m_resIDPopup.getItemCount();

	        if(resourceID != null)
	        {
		        s_find: {
		            for(i = 0; i < cnt; ++i)
		                if(resourceID.equals((String)m_resIDPopup.getItemAt(i)))
		                    break s_find;

		            i = 0;
		        }
	        }

	        // Guards against an empty combo box, where index 0 does not exist.
	        if(i < m_resIDPopup.getItemCount())
	        	m_resIDPopup.setSelectedIndex(i);

			// Cleared first, because addSelectionInterval adds to whatever the previous tone left
			// selected.
			m_classFlagsList.clearSelection();

			if(ringTone.getFlagIsSet("foregroundClass"))
				m_classFlagsList.addSelectionInterval(0, 0);
			if(ringTone.getFlagIsSet("backgroundClass"))
				m_classFlagsList.addSelectionInterval(1, 1);
			if(ringTone.getFlagIsSet("systemClass"))
				m_classFlagsList.addSelectionInterval(2, 2);

			if(ringTone.getFlagIsSet("customClass"))
				m_classFlagsList.addSelectionInterval(3, 3);
			if(ringTone.getFlagIsSet("keyClass"))
				m_classFlagsList.addSelectionInterval(4, 4);
			if(ringTone.getFlagIsSet("unmutableClass"))
				m_classFlagsList.addSelectionInterval(5, 5);
			if(ringTone.getFlagIsSet("phoneClass"))
				m_classFlagsList.addSelectionInterval(6, 6);

			if(ringTone.getFlagIsSet("backgroundSystemClass"))
				m_classFlagsList.addSelectionInterval(7, 7);
			if(ringTone.getFlagIsSet("foregroundSystemClass"))
				m_classFlagsList.addSelectionInterval(8, 8);
			if(ringTone.getFlagIsSet("phoneOnlyClass"))
				m_classFlagsList.addSelectionInterval(9, 9);
			if(ringTone.getFlagIsSet("moodClass"))
				m_classFlagsList.addSelectionInterval(10, 10);
			if(ringTone.getFlagIsSet("foregroundPhoneOnlyClass"))
				m_classFlagsList.addSelectionInterval(11, 11);

			if(ringTone.getFlagIsSet("foregroundCalendarOnlyClass"))
				m_classFlagsList.addSelectionInterval(12, 12);
			if(ringTone.getFlagIsSet("hiddenClass"))
				m_classFlagsList.addSelectionInterval(13, 13);
    	}

        // Recorded last, so saves triggered while filling the form are skipped; from here on,
        // edits go to this node.
        m_currentloadedNode = getCurrentTreeSelection();
    }


    //	End	<javax.swing.event.TreeSelectionListener>


    //	Start <javax.swing.event.ListSelectionListener>


    public void valueChanged(ListSelectionEvent evt)
    {
        // Any class flag selection change saves the whole form into the current node.
        saveCurrentNode();
    }


    //	End <javax.swing.event.ListSelectionListener>


	//	Start <java.awt.event.ActionListener> for m_resIDPopup and m_routePopup


	public void actionPerformed(java.awt.event.ActionEvent actionevent)
	{
		// The check boxes also register this listener, so toggling any of them saves the whole
		// form too.
		saveCurrentNode();
	}


	//	End	<java.awt.event.ActionListener>


	//	Start <MenuCommandListener>

    public void performMenuAction(int event)
    {
		// Each Duplicate or Delete pair shares one handler, which picks group or ring tone
		// behavior from m_contextNode's user object rather than from the item chosen.
		switch(event)
		{
		default:
			break;
		case EVENT_NEW_GROUP:
			doNewGroup();
			break;
		case EVENT_NEW_RING_TONE:
			doNewRingTone();
			break;
		case EVENT_DUPLICATE_GROUP:
		case EVENT_DUPLICATE_RING_TONE:
			doDuplicate();
			break;
		case EVENT_DELETE_GROUP:
		case EVENT_DELETE_RING_TONE:
			doDelete();
			break;
		}
    }


	//	End <MenuCommandListener>


	public void doNewGroup()
	{
		// A new group is appended at the end of the root and at once given one fresh ring tone, so
		// it never starts empty.
		RingToneGroup newGroup = new RingToneGroup();

		addNewRingTone(addRingToneGroup(newGroup));
	}

	/**
	 * Works only when the context node holds a group; the new tone is appended at its end.
	 */
	public void doNewRingTone()
	{
        if(m_contextNode == null)
            return;

        if(!(m_contextNode.getUserObject() instanceof RingToneGroup))
            return;

		addNewRingTone(m_contextNode);
	}

	/**
	 * A cloned ring tone is appended to the end of its own group. A cloned group is appended at
	 * the end of the root, and its tree node is built from the clone's own ring tone list by
	 * createGroupNode.
	 */
	public void doDuplicate()
	{
        if(m_contextNode == null)
            return;

		Object userObject = m_contextNode.getUserObject();

		if(userObject instanceof RingTone)
			duplicateRingTone((DefaultMutableTreeNode)m_contextNode.getParent(), (RingTone)userObject);
		else if(userObject instanceof RingToneGroup)
			duplicateRingToneGroup((RingToneGroup)userObject);
	}

	/**
	 * Deleting a group node drops its subtree of tone nodes along with it. A ring tone is deleted
	 * only when its parent node holds a group.
	 */
	public void doDelete()
	{
        if(m_contextNode == null)
            return;

        Object objectToDelete = m_contextNode.getUserObject();
        if(objectToDelete == null)
            return;

        if(objectToDelete instanceof RingToneGroup)
       		deleteGroup(m_contextNode, (RingToneGroup)objectToDelete);
        else if(objectToDelete instanceof RingTone)
		{
			RingTone childToDelete = (RingTone)objectToDelete;

			Object objectOfParent = ((DefaultMutableTreeNode)m_contextNode.getParent()).getUserObject();
			if(objectOfParent == null)
				return;

			if(!(objectOfParent instanceof RingToneGroup))
				return;

       		deleteRingTone(m_contextNode, childToDelete, (RingToneGroup)objectOfParent);
		}
	}

	/**
	 * Detaches the node from the tree before telling the resource to drop the group, then marks
	 * the resource modified and refreshes the preview.
	 */
	void deleteGroup(DefaultMutableTreeNode nodeToDel, RingToneGroup groupToDel)
	{
		m_treeModel.removeNodeFromParent(nodeToDel);

        m_resource.deleteGroup(groupToDel);

        modifiedResource(m_resource);
		preview();
	}

	void deleteRingTone(DefaultMutableTreeNode nodeToDel, RingTone childToDel, RingToneGroup parEntry)
	{
		m_treeModel.removeNodeFromParent(nodeToDel);

        m_resource.deleteRingTone(childToDel, parEntry);

        modifiedResource(m_resource);
		preview();
	}


	void addNewRingTone(DefaultMutableTreeNode node0)
	{
        RingTone tone0 = new RingTone();

		addRingTone(node0, tone0);
	}


	/**
	 * node0 must hold a RingToneGroup or the cast fails. doNewRingTone checks this,
	 * addRingToneGroup returns a group node, and duplicateRingTone receives the tone's parent. The
	 * tone is appended at the end in both the group and the tree, keeping their orders equal.
	 */
	void addRingTone(DefaultMutableTreeNode node0, RingTone tone0)
	{
        DefaultMutableTreeNode node1 = new DefaultMutableTreeNode(tone0);
		RingToneGroup resorc = (RingToneGroup)node0.getUserObject();
		resorc.addRingTone(tone0);

        int i = node0.getChildCount();
        m_treeModel.insertNodeInto(node1, node0, i);

        modifiedResource(m_resource, true);
	}

	public void duplicateRingTone(DefaultMutableTreeNode nodeParent, RingTone toneToDuplicate)
	{
		addRingTone(nodeParent, (RingTone)toneToDuplicate.clone());
	}

	public void duplicateRingToneGroup(RingToneGroup grupToDupe)
	{
		addRingToneGroup((RingToneGroup)grupToDupe.clone());
	}

	/**
	 * Appends the group to the resource and its prebuilt subtree to the end of the root. It
	 * returns the new node so doNewGroup can add a tone to it.
	 */
	public DefaultMutableTreeNode addRingToneGroup(RingToneGroup group0)
	{
        DefaultMutableTreeNode node0 = createGroupNode(group0);
        m_resource.addGroup(group0);

        int i = m_rootNode.getChildCount();
        m_treeModel.insertNodeInto(node0, m_rootNode, i);

        modifiedResource(m_resource, true);

        return node0;
	}


    /**
     * Does nothing; the tree and form are filled from m_resource by the constructor and
     * valueChanged.
     */
    public void loadFromResource()
    {
    }

    public void saveCurrentNode()
    {
		saveNode(getCurrentTreeSelection());
    }

    /**
     * Writes the form back only after construction, and only when node is the one valueChanged
     * last loaded. Events raised while filling the form, or aimed at any other node, therefore
     * write nothing. A null node also writes nothing.
     */
    public void saveNode(DefaultMutableTreeNode node)
    {
    	if (!m_loaded || node != m_currentloadedNode)
			return;

		if(node == null)
			return;

    	Object obj1 = node.getUserObject();

		if(obj1 instanceof RingToneGroup)
		{
			RingToneGroup group = (RingToneGroup)obj1;
			saveGroup(group);
		}
		else if(obj1 instanceof RingTone)
		{
			RingTone ringTone = (RingTone)obj1;
			saveRingTone(ringTone);
		}

        return;
    }

	private DangerResource ringToneOrGroupFromCurrNode()
	{
		return ringToneOrGroupFromNode(getCurrentTreeSelection());
	}

	/**
	 * Returns the node's user object when it is a DangerResource, otherwise null, both for a null
	 * node and for the root.
	 */
	private DangerResource ringToneOrGroupFromNode(DefaultMutableTreeNode treenode)
	{
        if(treenode == null)
            return null;

        Object obj = treenode.getUserObject();
		DangerResource ringToneOrGroup = null;

        if(obj instanceof DangerResource)
            ringToneOrGroup = (DangerResource)obj;

        return ringToneOrGroup;
	}

    /**
     * Only the name is written for a group; the read-only Conditional field is never saved.
     */
    public void saveGroup(RingToneGroup resorc)
    {
        boolean b0 = false;

		b0 = resorc.editName(m_nameField.getText());

    	modifiedResource(m_resource, b0);
    }

    /**
     * Each setter is called before "|| b0", so every one runs even after an earlier one returned
     * true. b0 ends true if any of them did, and it is passed to modifiedResource.
     */
    public void saveRingTone(RingTone ringTone)
    {
    	boolean b0 = false;

		b0 = ringTone.editName(m_nameField.getText()) || b0;

		b0 = ringTone.setVolume(m_volumeField.getText(), null) || b0;
		b0 = ringTone.setAppClass(m_appClassField.getText(), null) || b0;
		b0 = ringTone.setPriority(m_priorityField.getText(), null) || b0;
		b0 = ringTone.setRights(m_rightsField.getText(), null) || b0;

		b0 = ringTone.setFlag("preload", m_checkBoxes[kCheckBox_Preload].isSelected()) || b0;
		b0 = ringTone.setFlag("loop", m_checkBoxes[kCheckBox_Loop].isSelected()) || b0;

		b0 = ringTone.setFlag("sound", m_checkBoxes[kCheckBox_Sound].isSelected()) || b0;
		b0 = ringTone.setFlag("buzzer", m_checkBoxes[kCheckBox_Buzzer].isSelected()) || b0;
		b0 = ringTone.setFlag("flasher", m_checkBoxes[kCheckBox_Flasher].isSelected()) || b0;

		String route = null;

        // Index 2 and no selection (-1) both store a null route, which valueChanged reads back as
        // External.
        switch(m_routePopup.getSelectedIndex())
        {
        case 0:
            route = "both";
            break;

        case 1:
            route = "headset";
            break;

        default:
        case 2: // external
            route = null;
            break;

        case 3:
			route = "follow";
            break;

        case 4:
			route = "dontFollow";
            break;
        }

		b0 = ringTone.setRoute(route, null) || b0;

		// With no selection the index is -1, and JComboBox.getItemAt returns null for it, so a
		// null ID is passed to setResourceID.
		int resIndex = m_resIDPopup.getSelectedIndex();
		String resID = (String)m_resIDPopup.getItemAt(resIndex);

		b0 = ringTone.setResourceID(resID, null) || b0;

		// These indices must match s_classFlags and the order read in valueChanged.
		b0 = ringTone.setFlag("foregroundClass", m_classFlagsList.isSelectedIndex(0)) || b0;
		b0 = ringTone.setFlag("backgroundClass", m_classFlagsList.isSelectedIndex(1)) || b0;
		b0 = ringTone.setFlag("systemClass", m_classFlagsList.isSelectedIndex(2)) || b0;

		b0 = ringTone.setFlag("customClass", m_classFlagsList.isSelectedIndex(3)) || b0;
		b0 = ringTone.setFlag("keyClass", m_classFlagsList.isSelectedIndex(4)) || b0;
		b0 = ringTone.setFlag("unmutableClass", m_classFlagsList.isSelectedIndex(5)) || b0;
		b0 = ringTone.setFlag("phoneClass", m_classFlagsList.isSelectedIndex(6)) || b0;

		b0 = ringTone.setFlag("backgroundSystemClass", m_classFlagsList.isSelectedIndex(7)) || b0;
		b0 = ringTone.setFlag("foregroundSystemClass", m_classFlagsList.isSelectedIndex(8)) || b0;
		b0 = ringTone.setFlag("phoneOnlyClass", m_classFlagsList.isSelectedIndex(9)) || b0;
		b0 = ringTone.setFlag("moodClass", m_classFlagsList.isSelectedIndex(10)) || b0;
		b0 = ringTone.setFlag("foregroundPhoneOnlyClass", m_classFlagsList.isSelectedIndex(11)) || b0;

		b0 = ringTone.setFlag("foregroundCalendarOnlyClass", m_classFlagsList.isSelectedIndex(12)) || b0;
		b0 = ringTone.setFlag("hiddenClass", m_classFlagsList.isSelectedIndex(13)) || b0;

    	modifiedResource(m_resource, b0);
    }



	public void saveToResource()
	{
		saveToResource(null, null);
	}

	public void saveToResourceFromPanel(String panelClassName, String nextPanelClassName)
	{
		saveToResource(panelClassName, nextPanelClassName);
	}

	/**
	 * Both public overloads end here; saveToResource() passes null for both panel names. The
	 * superclass result becomes the modified flag.
	 */
	private void saveToResource(String panelClassName, String nextPanelClassName)
	{
        boolean b0 = false;
		b0 = super.saveToResource(panelClassName, nextPanelClassName, m_resource) || b0;
        modifiedResource(m_resource, b0);
	}



    public DangerResource getResource()
    {
        return m_resource;
    }


    public DefaultMutableTreeNode getCurrentTreeSelection()
    {
		return TreeUtils.getCurrentTreeSelection(m_tree);
    }

	public DefaultMutableTreeNode nodeFromLocation(java.awt.Point location)
    {
		return TreeUtils.nodeFromLocation(m_tree, location);
    }




    //	Start <DocumentListener>


    public void changedUpdate(DocumentEvent documentevent)
    {
    }

    /**
     * Typing or deleting in any text field saves the whole form. changedUpdate reports only
     * attribute changes and is left empty.
     */
    public void insertUpdate(DocumentEvent documentevent)
    {
        saveCurrentNode();
    }

    public void removeUpdate(DocumentEvent documentevent)
    {
        saveCurrentNode();
    }


    //	End <DocumentListener>




	private static final java.awt.dnd.DragSource s_dragSource = java.awt.dnd.DragSource.getDefaultDragSource();
	/**
	 * Created only outside localizer mode.
	 */
	private DropTarget m_dropTarget;

    /**
     * Stays false while the constructor builds the tree and form; saveNode and
     * dragGestureRecognized do nothing until it is set.
     */
    boolean m_loaded = false;

    JTree m_tree;
    DefaultTreeModel m_treeModel;
    DefaultMutableTreeNode m_rootNode;

    /**
     * Node whose values the form currently shows; saveNode writes only to this node.
     */
    DefaultMutableTreeNode m_currentloadedNode;


	JTextField m_nameField;
    JTextField m_conditionalField;

	JTextField m_volumeField;

	JTextField m_appClassField;
	JTextField m_priorityField;
	JTextField m_rightsField;

	/**
	 * Indexed by the kCheckBox_ constants.
	 */
	JCheckBox[] m_checkBoxes;

    JComboBox m_resIDPopup;
    JComboBox m_routePopup;

	JList m_classFlagsList;

    JMenuItem miNewGroup;
    JMenuItem miNewRingTone;
    JMenuItem miDuplicateGroup;
    JMenuItem miDuplicateRingTone;
    JMenuItem miDeleteGroup;
    JMenuItem miDeleteRingTone;

	/**
	 * Slots 0 to 6 hold ring-tone-only rows, kNameLabelIndex holds Name and kNumLabels-1 holds
	 * Conditional.
	 */
	JLabel[] mLabels;

	private RingToneArrayResource m_resource;

	/**
	 * Display names for the class flags list; index i pairs with the i-th class flag name used in
	 * valueChanged and saveRingTone.
	 */
	private static String[] s_classFlags = { "Foreground", "Background", "System",
    										 "Custom", "Key", "Unmutable", "Phone",
                                             "Background System", "Foreground System",
                                             "Phone Only", "Mood", "Foreground Phone Only",
                                             "Foreground Calendar Only", "Hidden" };


	private static final int kCheckBox_Preload = 0;
	private static final int kCheckBox_Loop = 1;
	private static final int kCheckBox_Sound = 2;
	private static final int kCheckBox_Buzzer = 3;
	private static final int kCheckBox_Flasher = 4;

	/**
	 * Must equal the number of kCheckBox_ indices, because it sizes m_checkBoxes and bounds every
	 * loop over it.
	 */
	private static final int kCheckBox_Count = 5;


	/**
	 * With kNumLabels at 9, Name sits at slot 7 and Conditional at slot 8, just after the seven
	 * slots toggled by the 0-to-6 loop.
	 */
	private static final int kNameLabelIndex = 7;
	private static final int kNumLabels = 9;


	/**
	 * Codes attached to menu items and matched in performMenuAction; each must be distinct.
	 */
	private static final int EVENT_NEW_GROUP = 1;
	private static final int EVENT_NEW_RING_TONE = 2;

	private static final int EVENT_DUPLICATE_GROUP = 3;
	private static final int EVENT_DUPLICATE_RING_TONE = 4;

	private static final int EVENT_DELETE_GROUP = 5;
	private static final int EVENT_DELETE_RING_TONE = 6;

}
