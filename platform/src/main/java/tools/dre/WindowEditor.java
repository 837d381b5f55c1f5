/*
 * Edits a window resource as a tree of its controls and their items, with a property editor for
 * the selected node on the right of a split pane. setWindowResource builds the tree model from the
 * resource and wires up selection, context-menu and, outside localizer mode, drag-and-drop
 * handling, then previews and selects the root. Adding, duplicating, deleting and dragging change
 * the tree model and the underlying resources in step, then mark the resource modified; several
 * also refresh the preview. Tree nodes hold the resources themselves as user objects, so lookups
 * such as findNode compare by identity. The fields m_prevControl, m_controlEditor and
 * m_contextNode carry state from one of these calls to the next.
 */
package tools.dre;

import danger.ui.View;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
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
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

//===============================================================================
// WindowEditor
//===============================================================================

public class WindowEditor extends EditorWindow implements ActionListener, DocumentListener,
    TreeSelectionListener, DragGestureListener, DragSourceListener, DropTargetListener
{
    // Constructor
    //
    public WindowEditor(ResourceFile resourceFile, JMenu mainMenu, RsrcFrame parentFrame) {
        // The base class receives the resource file; m_resourceFile, which is later passed to
        // several item and control editors, is used here but not declared in this class.
        super(resourceFile);
        
        this.m_parentFrame = parentFrame;
        
        // setupMenu calls initMenuItems, so m_menuItems is filled here, before any addMenuItem
        // call or context menu can index into it.
        setupMenu(mainMenu);
        
        // The root node carries no user object, so dangerResourceFromNode returns null for it. The
        // tree model that wraps it is built only in setWindowResource.
        this.m_rootNode = new DefaultMutableTreeNode();
    }

    /**
     * Each call builds a new model, JTree, item editor and edit panel around m_rootNode. Call it
     * only on an empty root: the node inserts below append to m_rootNode, so reusing a filled root
     * would list every control twice. reload() replaces the root for that reason.
     */
    protected void setWindowResource(WindowResource window) {
        this.m_windowResource = window;
        // Gives the resource a back reference to this editor.
        this.m_windowResource.setEditor(this);

        // The model must exist before addToControlTree runs, because the ControlResource overload
        // inserts each control node through m_treeModel.
        m_treeModel = new DefaultTreeModel(m_rootNode);
        addToControlTree(m_rootNode, m_windowResource);
        
        // The JTree is created over the already populated model, so it shows the full tree the
        // first time it is displayed.
        m_tree = new JTree(m_treeModel);
        m_tree.addTreeSelectionListener(this);
        // Swing raises the popup trigger on press on some platforms and on release on others, so
        // all three mouse events are forwarded; showContextMenu ignores each one that is not the
        // trigger.
        m_tree.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) { showContextMenu(e); }
                public void mouseReleased(MouseEvent e) { showContextMenu(e); }
                public void mouseClicked(MouseEvent e) { showContextMenu(e); }
            });
        // One check box item editor is created per build and reused for every check box item
        // selection; its scroll pane, m_checkBoxEditPane, is the right-hand component until
        // something else is selected.
        m_checkBoxItemEditor = new CheckBoxItemEditor(this);
        m_panel = this.createEditPanel(m_tree, m_checkBoxItemEditor.getEditPanel());
        
        // loadFromResource does nothing in this class; an override gets to run after the tree and
        // panel exist and before the first preview.
        this.loadFromResource();
        
        // Drag and drop is disabled in localizer mode
        if (!ResourceEditor.getIsLocalizerMode()) {
            // Only move gestures are recognized, and this object is both drag source listener and
            // drop target listener, so a drag inside the tree ends in this class's drop method.
            s_dragSource.createDefaultDragGestureRecognizer(m_tree, DnDConstants.ACTION_MOVE, this);
            m_dropTarget = new DropTarget(m_tree, DnDConstants.ACTION_MOVE, this);
        }

        // The preview is built before the root is selected, so the selection change that follows
        // can highlight in an existing preview.
        this.preview();
        
        // Now select the root node
        m_tree.setSelectionPath(getPathToNode(m_rootNode));
    }
    
    /**
     * Discards every tree node by swapping in an empty root, then rebuilds the tree, editors and
     * panel from the same window resource.
     */
    public void reload()
    {
        // New root node so tree will be rebuilt
        m_rootNode = new DefaultMutableTreeNode();
        setWindowResource(m_windowResource);
    }

    // initMenuItems
    //
    private void initMenuItems()
    {
        // Slots are addressed by the MENU_ITEM_ constants 0 to 8, not by menu order. A new item
        // needs its own constant, a larger MENU_ITEM_COUNT and an entry here, or addMenuItem will
        // index past the array or hit a null slot.
        m_menuItems = new DreMenuItem[MENU_ITEM_COUNT];
        
        m_menuItems[MENU_ITEM_ADD_WIDGET] = new DreMenuItem("Add Widget...");
        m_menuItems[MENU_ITEM_DUPLICATE_WIDGET] = new DreMenuItem("Duplicate Widget");
        m_menuItems[MENU_ITEM_DELETE_WIDGET] = new DreMenuItem("Delete Widget");
        m_menuItems[MENU_ITEM_EXPORT_ON_DECODED] = new DreMenuItem("Export Java Code");
        m_menuItems[MENU_ITEM_UPDATE_JAVA] = new DreMenuItem("Update Java Code");

        m_menuItems[MENU_ITEM_ADD_LABELED_GRID_ROW] = new DreMenuItem("Add Row");
        m_menuItems[MENU_ITEM_ADD_RADIO_BUTTON] = new DreMenuItem("Add Radio Button");
        m_menuItems[MENU_ITEM_ADD_CHECK_BOX] = new DreMenuItem("Add Check Box");
        m_menuItems[MENU_ITEM_ADD_ICON_PICKER_ITEM] = new DreMenuItem("Add Icon");
        
    }
    
    public void showContextMenu(MouseEvent e)
    {
        // The handler is called for press, release and click, so this check keeps a single gesture
        // from opening more than one menu.
        if (!e.isPopupTrigger()) return;
        
        Point location = e.getPoint();
        JPopupMenu menu = new JPopupMenu();

        // The node under the mouse is kept in m_contextNode so that actionPerformed can act on it,
        // rather than on the tree selection, when the chosen command is a context command.
        m_contextNode = nodeFromLocation(location);
        // Outside engineer mode no items are added, so an empty popup is shown.
        if (ResourceEditor.getIsEngineerMode()) {
            // Contextual menu items
            DangerResource dangerResource = dangerResourceFromNode(m_contextNode);
            // The first instanceof match wins. Grids, check box groups and icon pickers get their
            // own add item; every other node gets Add Widget, added disabled.
            if (dangerResource instanceof LabeledGridResource) {
                addMenuItem(MENU_ITEM_ADD_LABELED_GRID_ROW, menu, true);
            } else if (dangerResource instanceof CheckBoxGroupResource) {
                // The control type, not the Java class, decides between radio button and check
                // box, since both group kinds are CheckBoxGroupResource.
                int type = ((CheckBoxGroupResource) dangerResource).getControlType();
                // A kControlType_RadioButtonGroup group offers Add Radio Button and any other group
                // Add Check Box. This matches addNewWidget, which creates
                // kControlType_RadioButtonGroup with CheckBoxGroupResource.create(true).
                if (type == ControlResource.kControlType_RadioButtonGroup) {
                    addMenuItem(MENU_ITEM_ADD_RADIO_BUTTON, menu, true);
                } else {
                    addMenuItem(MENU_ITEM_ADD_CHECK_BOX, menu, true);
                }

            } else if (dangerResource instanceof IconPickerResource) {
                addMenuItem(MENU_ITEM_ADD_ICON_PICKER_ITEM, menu, true);
            } else {
                addMenuItem(MENU_ITEM_ADD_WIDGET, menu, false);
            }
            // Delete and Duplicate are added enabled for every node here; doDelete and doDuplicate
            // return early for nodes they cannot handle, such as the root.
            menu.addSeparator();
            addMenuItem(MENU_ITEM_DELETE_WIDGET, menu, true);
            menu.addSeparator();
            addMenuItem(MENU_ITEM_DUPLICATE_WIDGET, menu, true);
        }

        // Coordinates are those of the mouse event, which are relative to m_tree, so the menu
        // opens at the pointer.
        menu.show(m_tree, location.x, location.y);
    }
    
    private JPanel createEditPanel(JTree tree, JPanel editPanel)
    {
        JPanel panel = new JPanel();
        // The edit pane is kept in a field because valueChanged puts this same pane back whenever
        // a check box item is selected.
        m_checkBoxEditPane = new JScrollPane(editPanel);

        JScrollPane scrollPane = new JScrollPane(tree);
        // The minimum width keeps the tree at least 160 pixels wide when the divider is dragged; a
        // zero minimum height leaves vertical sizing to the split pane.
        scrollPane.setMinimumSize(new Dimension(160, 0));

        // The true argument turns on continuous layout, so both sides resize while the divider is
        // dragged.
        m_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, scrollPane, m_checkBoxEditPane);
        
        panel.setLayout(new BorderLayout());
        panel.add(m_splitPane, BorderLayout.CENTER);
        return panel;
    }
    
    // setupMenu
    //
    private void setupMenu(JMenu menu)
    {
        // The items are rebuilt on every setup, which replaces any DreMenuItem objects created by
        // an earlier call.
        initMenuItems();
        
        setMenuName(menu);
        
        // Clears whatever the passed menu held before, so it shows only this editor's items;
        // outside engineer mode it stays empty.
        menu.removeAll();
        
        // Only allow window editing in engineer mode
        if (!ResourceEditor.getIsEngineerMode()) {
            return;
        }
    
        // Add Widget separator then Duplicate Widget and Delete Widget (requiring a selection) separator
        // Export Java and Update Java
        addMenuItem(MENU_ITEM_ADD_WIDGET, menu);

        menu.addSeparator();
        // Duplicate and Delete are kept in fields so the menu listener below can enable them; the
        // Add Widget item is not stored and stays enabled.
        miDuplicateWidget = addMenuItem(MENU_ITEM_DUPLICATE_WIDGET, menu);

        menu.addSeparator();
        miDeleteWidget = addMenuItem(MENU_ITEM_DELETE_WIDGET, menu);  

        menu.addSeparator();
        miExportJava = addMenuItem(MENU_ITEM_EXPORT_ON_DECODED, menu);
        miUpdateJava = addMenuItem(MENU_ITEM_UPDATE_JAVA, menu);  
        
        // Remove any existing menu listeners
        MenuListener[] menuListeners = menu.getMenuListeners();
        // Removing every listener first means repeated setup on the same JMenu leaves only the
        // listener added below, which refers to this editor's items.
        for(MenuListener menuListener : menuListeners){
        	menu.removeMenuListener(menuListener);
        }
        
        // Disable items on the menu based on whether a selection exists in the tree
        menu.addMenuListener(new MenuListener() {
                public void menuSelected(MenuEvent e) {
                    // The enabled state is worked out each time the menu opens, not when the
                    // selection changes. The Export and Update items are never disabled by this
                    // listener.
                    boolean hasSelection = getCurrentTreeSelection() != null;
                    miDuplicateWidget.setEnabled(hasSelection);
                    miDeleteWidget.setEnabled(hasSelection);
                }

                public void menuDeselected(MenuEvent e) { }
                public void menuCanceled(MenuEvent e) { }
            });
    }
    
    // Does nothing here; subclasses may override
    protected void setMenuName(JMenu menu) { 
    }
    
    //-----------------------------------------------------------------------
    // AddToControlTree
    //-----------------------------------------------------------------------
    
    void addToControlTree(DefaultMutableTreeNode parentNode, WindowResource window)
    {
        // Adds the window's top-level controls under the given node in index order, each through
        // the control overload, which appends it as the last child.
        int count = window.getNumControls();
        for (int i = 0; i < count; ++i) {
            addToControlTree(parentNode, window.getControl(i));
        }
    }
    
    void addToControlTree(DefaultMutableTreeNode parentNode, ContainerResource container)
    {
        // Same walk for a container's children; a nested container recurses back here through the
        // control overload's switch.
        int count = container.getNumControls();
        for (int i = 0; i < count; ++i) {
            addToControlTree(parentNode, container.getControl(i));
        }
    }
    
    void addToControlTree(DefaultMutableTreeNode parentNode, CheckBoxGroupResource group)
    {
        // Group items are leaves: they are attached with DefaultMutableTreeNode.add, which fires
        // no model event, and nothing below them is walked.
        int count = group.getNumItems();        
        for (int i = 0; i < count; i++) {
            CheckBoxGroupItemResource item = group.getItem(i);
            parentNode.add(new DefaultMutableTreeNode(item));
        }
    }
    
    void addToControlTree(DefaultMutableTreeNode parentNode, ListViewResource listView)
    {
        // List view items are attached as leaves in the same way, with add and no model event.
        int count = listView.getNumItems();        
        for (int i = 0; i < count; i++) {
            ListViewItemResource item = listView.getItem(i);
            parentNode.add(new DefaultMutableTreeNode(item));
        }
    }
    
    void addToControlTree(DefaultMutableTreeNode parentNode, LabeledGridResource grid)
    {
        // Each row becomes a node of its own, and the row's contents are then added beneath that
        // row node rather than directly under the grid.
        int count = grid.getNumRows();        
        for (int i = 0; i < count; i++) {
            LabeledGridRow row = grid.getRow(i);
            DefaultMutableTreeNode rowNode = new DefaultMutableTreeNode(row);
            parentNode.add(rowNode);
            addToControlTree(rowNode, row);
        }
    }
    
    void addToControlTree(DefaultMutableTreeNode parentNode, IconPickerResource iconPicker)
    {
        // Icon picker items are attached as leaves with add and no model event.
        int count = iconPicker.getNumIcons();        
        for (int i = 0; i < count; i++) {
            IconPickerItemResource item = iconPicker.getItem(i);
            parentNode.add(new DefaultMutableTreeNode(item));
        }
    }
    
    /**
     * Appends the control as the last child through the model, so the JTree is notified, then
     * fills in its children by type. For kControlType_FrameButton it adds nothing and returns null. m_prevControl
     * is set after the children, so after a full build it holds the last top-level control, and
     * addNewWidget places new controls below it.
     */
    DefaultMutableTreeNode addToControlTree(DefaultMutableTreeNode parentNode, ControlResource control)
    {
        int type = control.getControlType();
        
        if (type == ControlResource.kControlType_FrameButton) {
            // Controls of this type are not shown in the tree
            return null;
        }
        
        DefaultMutableTreeNode controlNode = new DefaultMutableTreeNode(control);
        // Using the current child count as the index appends the control after its existing
        // siblings, so tree order follows resource order.
        int childIndex = parentNode.getChildCount();        
        
        m_treeModel.insertNodeInto(controlNode, parentNode, childIndex);

        // Container, scroll view, round rect container, labeled grid row and group box all recurse
        // as containers; types not listed here end up as leaves with no children.
        switch (type) {
        case ControlResource.kControlType_Container:
        case ControlResource.kControlType_ScrollView:
        case ControlResource.kControlType_RoundRectContainer:
        case ControlResource.kControlType_LabeledGridRow:
            addToControlTree(controlNode, (ContainerResource) control);
            break;

        case ControlResource.kControlType_GroupBox:
            addToControlTree(controlNode, (ContainerResource) control);
            break;

        case ControlResource.kControlType_IconPicker:
            addToControlTree(controlNode, (IconPickerResource) control);
            break;

        case ControlResource.kControlType_ListView:
            addToControlTree(controlNode, (ListViewResource) control);
            break;

        case ControlResource.kControlType_RadioButtonGroup:
        case ControlResource.kControlType_CheckBoxGroup:
            addToControlTree(controlNode, (CheckBoxGroupResource) control);
            break;

        case ControlResource.kControlType_LabeledGrid:
            addToControlTree(controlNode, (LabeledGridResource) control);
            break;
            
        default:
            break;
        }

        // With top-level control A followed by container B holding C, the assignments run A, C, B,
        // so B is the one left. A new control added inside a container also becomes m_prevControl.
        m_prevControl = control;
        return controlNode;
    }

    private DangerResource dangerResourceFromNode(DefaultMutableTreeNode node)
    {
        // Returns null both for the root, whose user object is null, and for any node holding
        // something other than a DangerResource. The node itself must not be null.
        Object userObject = node.getUserObject();
        if (!(userObject instanceof DangerResource))
            return null;
        
        return (DangerResource) userObject;
    }
    
    //-----------------------------------------------------------------------
    // Drag-and-Drop
    //----------------------------------------------------------------------- 

    public void dragGestureRecognized(DragGestureEvent e) {

        // Drags are ignored until m_loaded is set.
        if (!m_loaded)
            return;

        // The dragged item is the current selection, not necessarily the node under the gesture;
        // drop later relies on this, since it reads the selection again. Passing the resource to
        // startDrag requires DangerResource to be a Transferable.
        DangerResource selectedResource = dangerResourceFromNode(getCurrentTreeSelection());
        if (selectedResource == null) return;
        
        DangerResource data = selectedResource;
        Cursor cursor = DragSource.DefaultMoveDrop;
        s_dragSource.startDrag(e, cursor, data, this);
    }
    
    // Drop target events
    public void dragEnter(DropTargetDragEvent e) { }
    /**
     * No drag-under feedback is given; every check on the move happens in drop.
     */
    public void dragOver(DropTargetDragEvent e) { }
    public void dropActionChanged(DropTargetDragEvent e) { }
    public void dragExit(DropTargetEvent e) { }

    /**
     * Dropping on node X moves the selected node into X's parent at X's position. The resource is
     * first removed from its old parent, and only if that parent kind and the destination kind are
     * compatible; then the tree node moves and the resource is inserted at the same index.
     */
    public void drop(DropTargetDropEvent e)
    {
        Transferable tr = e.getTransferable();

        // Only transfers offering the DangerResource flavor are accepted.
        if (!tr.isDataFlavorSupported(DangerResource.s_dataFlavor))    {
            e.rejectDrop();
            return;
        }

        Point loc = e.getLocation();
        TreePath destinationPath = m_tree.getPathForLocation(loc.x, loc.y);

        if (destinationPath == null) {
            e.rejectDrop();
            return;
        }
        
        Object destinationObject = destinationPath.getLastPathComponent();
        if ((destinationObject == null) || !(destinationObject instanceof DefaultMutableTreeNode)) {
            e.rejectDrop();
            return;
        }
        
        DefaultMutableTreeNode destinationNode = (DefaultMutableTreeNode)destinationObject;
        DefaultMutableTreeNode destinationParentNode =
            (DefaultMutableTreeNode)destinationNode.getParent();

        // The root has no parent, so dropping onto the root itself is rejected. Dropping onto a
        // top-level control places the moved node among the top-level controls.
        if (destinationParentNode == null) {
            e.rejectDrop();
            return;
        }
        
        // The index is taken before the dragged node is removed. With children [A, B, C], dragging
        // A onto C gives index 2; after removal the list is [B, C], and inserting at 2 gives [B,
        // C, A]. Dragging C onto A gives index 0, which yields [C, A, B].
        int index = destinationParentNode.getIndex(destinationNode);

        DefaultMutableTreeNode currentNode = getCurrentTreeSelection();
        // An item cannot be moved into itself or into one of its own descendants.
        if (currentNode.isNodeDescendant(destinationParentNode)) {
            e.rejectDrop();
            return;
        }
        // oldResource is null when the dragged node sits directly under the root; that case takes
        // the window branch below.
        DangerResource resource = dangerResourceFromNode(currentNode);
        DangerResource oldResource = dangerResourceFromNode(
            (DefaultMutableTreeNode)currentNode.getParent());
        // When the destination parent is the root, getResource() stands as the target, and the
        // comparisons below check for it by identity.
        DangerResource newResource = getResource();
        
        if (destinationParentNode != m_rootNode) {
            newResource = dangerResourceFromNode(destinationParentNode);
        }
 
        // Remove the item from its old parent
        if (oldResource instanceof LabeledGridRow) {
            if (newResource instanceof LabeledGridRow || newResource instanceof ContainerResource) {
                ((LabeledGridRow) oldResource).deleteWidget(resource);
            } else {
                e.rejectDrop();
                return;
            }
        } else if (oldResource instanceof ContainerResource) {
            if (newResource == getResource() || newResource instanceof ContainerResource) {
                ((ContainerResource) oldResource).deleteWidget(resource);
            } else {
                e.rejectDrop();
                return;
            }
        } else if (oldResource instanceof CheckBoxGroupResource) {
            if (newResource instanceof CheckBoxGroupResource) {
                ((CheckBoxGroupResource) oldResource).deleteWidget(resource);
            } else {
                e.rejectDrop();
                return;
            }
        } else if (oldResource instanceof ListViewResource) {
            if (newResource instanceof ListViewResource) {
                ((ListViewResource) oldResource).deleteWidget(resource);
            } else {
                e.rejectDrop();
                return;
            }
        } else if (oldResource instanceof LabeledGridResource) {
            if (newResource instanceof LabeledGridResource) {
                ((LabeledGridResource) oldResource).deleteWidget(resource);
            } else {
                e.rejectDrop();
                return;
            }
        } else if (oldResource instanceof IconPickerResource) {
            if (newResource instanceof IconPickerResource) {
                ((IconPickerResource) oldResource).deleteWidget(resource);
            } else {
                e.rejectDrop();
                return;
            }
        } else if (oldResource == null) {
            if (newResource == getResource() || newResource instanceof ContainerResource) {
                // Top-level controls are removed through the window, with a null parent.
                m_windowResource.deleteWidget(resource, null);
            } else {
                e.rejectDrop();
                return;
            }
        } else {
            e.rejectDrop();
            return;
        }

        // The tree node moves only after the resource removal has succeeded, so every reject path
        // above leaves the tree as it was.
        m_treeModel.removeNodeFromParent(currentNode);

        int childCount = destinationParentNode.getChildCount();
        // Clamps the index into the range 0 to childCount that insertNodeInto accepts, because
        // removing the node from the same parent may have shortened the child list.
        if (index < 0) {
            index = 0;
        } else if (index > childCount) {
            index = childCount;
        }
        
        // insert widget into destination parent
        m_treeModel.insertNodeInto(currentNode, destinationParentNode, index);

        // ContainerResource is tested first. A root destination falls through to the
        // WindowResource branch, which adds the control at the window level.
        if (newResource instanceof ContainerResource) {
            ((ContainerResource)newResource).addItem((ControlResource)resource, index);
        } else if (newResource instanceof CheckBoxGroupResource) {
            ((CheckBoxGroupResource) newResource).addItem((CheckBoxGroupItemResource) resource, index);
        } else if (newResource instanceof ListViewResource) {
            ((ListViewResource) newResource).addItem((ListViewItemResource) resource, index);
        } else if (newResource instanceof LabeledGridResource) {
            ((LabeledGridResource) newResource).addRow((LabeledGridRow) resource, index);
        } else if (newResource instanceof IconPickerResource) {
            ((IconPickerResource) newResource).addItem((IconPickerItemResource) resource, index);
        } else if (newResource instanceof WindowResource) {
            ControlResource control = (ControlResource) resource;
            ((WindowResource) newResource).addControl(control, index);
        }

        // Both the destination and the whole resource are marked modified.
        modifiedResource(newResource);
        modifiedResource(getResource());
        // Reselecting the moved node fires valueChanged, which opens the editor for its new
        // position.
        m_tree.setSelectionPath(getPathToNode(currentNode));
        
        // do a full preview
        preview();
    }

    // Drag source events
    public void dragEnter(DragSourceDragEvent e) { }    
    /**
     * The drag source callbacks do nothing; all of the work happens on the drop side.
     */
    public void dragOver(DragSourceDragEvent e) { }
    public void dragExit(DragSourceEvent e) { }
    public void dragDropEnd(DragSourceDropEvent e) { }
    public void dropActionChanged(DragSourceDragEvent e) { }

    //-----------------------------------------------------------------------
    // TreeSelectionListener
    //-----------------------------------------------------------------------

    public void valueChanged(TreeSelectionEvent e)
    {
        // Reads the tree's current selection path instead of the paths carried by the event. A
        // cleared selection, for example after a node is removed, gives null and leaves the
        // right-hand panel as it was.
        TreePath selectionPath = m_tree.getSelectionPath();
        if (selectionPath == null)
            return;
        
        Object selectionObject = selectionPath.getLastPathComponent();
        if (selectionObject == null)
            return;
        
        DefaultMutableTreeNode selectionNode = (DefaultMutableTreeNode)selectionObject;
        // The root's null user object casts to a null resource, so the root falls through to the
        // final branch below.
        DangerResource selectionResource = (DangerResource)selectionNode.getUserObject();
        
        // A row is tested before ControlResource, so it gets the row editor even if it is also a
        // ControlResource. Each branch that is not a plain control clears m_controlEditor, so
        // moves then go to the resource directly.
        if (selectionResource instanceof LabeledGridRow) {
            LabeledGridRow row = (LabeledGridRow) selectionResource;
            // A new row editor is made on every selection and is not kept in a field.
            LabeledGridRowEditor editor = new LabeledGridRowEditor(this);
            editor.setRow(row);
            JScrollPane scrollPane = new JScrollPane(editor.getEditPanel());
            m_splitPane.setRightComponent(scrollPane);
            m_controlEditor = null;
        } else if (selectionResource instanceof ControlResource) {
            ControlResource control = (ControlResource) selectionResource;
            // if there was a pre-existing control editor, retain its view mode
            int vm = 0;
            if (m_controlEditor != null)
              vm = m_controlEditor.getViewMode();
            // newControlEditor picks the editor class from the control type, and the mode is set
            // on it before setControl fills in its fields.
            m_controlEditor = newControlEditor(control);
            m_controlEditor.setViewMode(vm);
            m_controlEditor.setControl(control);
            JScrollPane scrollPane = new JScrollPane(m_controlEditor.getEditPanel());
            m_splitPane.setRightComponent(scrollPane);
        } else if (selectionResource instanceof CheckBoxGroupItemResource) {
            CheckBoxGroupItemResource item = (CheckBoxGroupItemResource) selectionResource;
            m_checkBoxItemEditor.setItem(item);
            // The check box item editor and its scroll pane are reused instead of being created
            // again.
            m_splitPane.setRightComponent(m_checkBoxEditPane);
            m_controlEditor = null;
        } else if (selectionResource instanceof ListViewItemResource) {
            ListViewItemResource item = (ListViewItemResource) selectionResource;
            ListViewItemEditor editor = new ListViewItemEditor(this, m_resourceFile);
            editor.setItem(item);
            JScrollPane scrollPane = new JScrollPane(editor.getEditPanel());
            m_splitPane.setRightComponent(scrollPane);
            m_controlEditor = null;
        } else if (selectionResource instanceof IconPickerItemResource) {
            IconPickerItemResource iconPickerItem = (IconPickerItemResource) selectionResource;
            IconPickerItemEditor editor = new IconPickerItemEditor(this, m_resourceFile);
            editor.setItem(iconPickerItem);
            editor.setItem(iconPickerItem);
            m_splitPane.setRightComponent(new JScrollPane(editor.getEditPanel()));
            m_controlEditor = null;
         } else if (selectionNode == m_rootNode) {
            // The root shows the window-level panel from getWindowEditorPanel.
            m_splitPane.setRightComponent(new JScrollPane(getWindowEditorPanel()));
            m_controlEditor = null;
        }

        // The preview highlight follows every selection, receiving null for the root.
        Preview.selectControl(selectionResource);
    }
    
    //-----------------------------------------------------------------------
    // Change widget properties
    //-----------------------------------------------------------------------
    
    public boolean moveWidget(DangerResource resource, int deltaX, int deltaY)
    {
        // Moves by an offset without passing a position array on.
        return moveWidget(resource, deltaX, deltaY, null);
    }
    
    /**
     * Returns false only for a null resource; a resource that matches no branch is left unmoved
     * but still reports true.
     */
    public boolean moveWidget(DangerResource resource, int deltaX, int deltaY, int[] position)
    {
        if (resource == null)
            return false;
        
        // Frame buttons that are not also ButtonResources are snapped into slots rather than moved
        // by offset. Otherwise the open control editor does the move when it is editing this very
        // resource, so its fields stay in step; any other control moves itself.
        if (resource instanceof FrameButtonResource && !(resource instanceof ButtonResource)) {
            moveFrameButton((FrameButtonResource) resource, deltaX, deltaY);
        } else if (m_controlEditor != null && m_controlEditor.getControl() == resource) {
            m_controlEditor.moveWidget(deltaX, deltaY, position);
        } else if (resource instanceof ControlResource) {
            ControlResource control = (ControlResource) resource;
            control.moveWidget(deltaX, deltaY, position);
        }
        
        return true;    
    }
    
    private void moveFrameButton(FrameButtonResource button, int deltaX, int deltaY)
    {
        // Works from the preview view's current geometry; a button with no view in the preview is
        // left where it is.
        View widget = Preview.getControl(button);
        if (widget == null)
            return;
        
        int x = widget.getLeft();
        int y = widget.getTop();
        int w = widget.getWidth();
        
        int newX = x + deltaX;
        int newY = y + deltaY;
        // The slot is picked from the horizontal midpoint of the button at its new place, compared
        // against thirds of the preview window's width.
        int xMid = newX + w / 2;

        // Pick the frame button position index from where the button was dropped
        int newPosition;
        // With a window 300 wide the thresholds are 200 and 100, since width*2/3 multiplies before
        // dividing. A new y below 30 with midpoint 240 gives kTopPosition1, and midpoint 150 gives
        // kTopPosition2. With y at 30 or more, 250 gives kBottomPosition1, 50 gives
        // kBottomPosition3 and 150 gives kBottomPosition2.
        if (newY < 30) {
            if (xMid > Preview.s_anyWindow.getWidth() * 2 / 3)
                newPosition = FrameButtonResource.kTopPosition1;
            else
                newPosition = FrameButtonResource.kTopPosition2;
        } else if (xMid  > Preview.s_anyWindow.getWidth() * 2 / 3) {
                newPosition = FrameButtonResource.kBottomPosition1;
        } else if (xMid < Preview.s_anyWindow.getWidth() / 3) {
                newPosition = FrameButtonResource.kBottomPosition3;
        } else {
                newPosition = FrameButtonResource.kBottomPosition2;
        }
        
        // The cast means frame button moves expect the edited window to be a DialogResource.
        DialogResource window = (DialogResource) m_windowResource;

        // The slot's current occupant is looked up before the checks, because a valid move swaps
        // it into the old slot.
        FrameButtonResource previousButton = window.getButtonAtPosition(newPosition);
        int oldPosition = button.getPositionIndex();
        if (newPosition == oldPosition) {
            // no change
            return;
        }

        // do not move from position 1 to an empty position 2
        if (newPosition == FrameButtonResource.kTopPosition2 &&
            oldPosition == FrameButtonResource.kTopPosition1 &&
            previousButton == null) {
            return;
        }
        
        // do not allow anything in position 2 while position 1 is empty
        if (newPosition == FrameButtonResource.kTopPosition2 &&
            window.getButtonAtPosition(FrameButtonResource.kTopPosition1) == null) {
            return;
        }
        
        // Swap: if the button moves from bottom 1 to bottom 3 and bottom 3 is occupied, the
        // occupant goes to bottom 1 and the moved button to bottom 3.
        if (previousButton != null) {
            previousButton.setPosition(oldPosition);
        }
        button.setPosition(newPosition);
    }
    
    /**
     * Same routing as moveWidget: the open editor if it shows this resource, otherwise the control
     * itself; resources that are not controls do nothing. Returns false only for null.
     */
    public boolean moveWidgetRight(DangerResource resource)
    {
        if (resource == null)
            return false;

        // Going through the editor keeps its displayed fields in step with the moved control.
        if (m_controlEditor != null && m_controlEditor.getControl() == resource) {
            m_controlEditor.moveRight();
        } else if (resource instanceof ControlResource) {
            ControlResource control = (ControlResource) resource;
            control.moveRight();
        }
        
        return true;    
    }

    /**
     * Mirror of moveWidgetRight for leftward moves, with the same routing and return rules.
     */
    public boolean moveWidgetLeft(DangerResource resource)
    {
        if (resource == null)
            return false;

        if (m_controlEditor != null && m_controlEditor.getControl() == resource) {
            m_controlEditor.moveLeft();
        } else if (resource instanceof ControlResource) {
            ControlResource control = (ControlResource) resource;
            control.moveLeft();
        }
        
        return true;    
    }

    /**
     * Mirror of moveWidgetRight for upward moves.
     */
    public boolean moveWidgetUp(DangerResource resource)
    {
        if (resource == null)
            return false;

        if (m_controlEditor != null && m_controlEditor.getControl() == resource) {
            m_controlEditor.moveUp();
        } else if (resource instanceof ControlResource) {
            ControlResource control = (ControlResource) resource;
            control.moveUp();
        }
        
        return true;    
    }

    /**
     * Mirror of moveWidgetRight for downward moves.
     */
    public boolean moveWidgetDown(DangerResource resource)
    {
        if (resource == null)
            return false;

        if (m_controlEditor != null && m_controlEditor.getControl() == resource) {
            m_controlEditor.moveDown();
        } else if (resource instanceof ControlResource) {
            ControlResource control = (ControlResource) resource;
            control.moveDown();
        }
        
        return true;    
    }

    public boolean deleteWidget(DangerResource selectedResource)
    {
        if (selectedResource == null)
            return false;

        // The resource must appear in the tree. Frame buttons are never added to the tree, so
        // deleting one through here returns false.
        DefaultMutableTreeNode selectedNode = findNode(selectedResource);
        if (selectedNode == null)
            return false;
        
        doDelete(selectedNode);
        return true;
    }

    
    //-----------------------------------------------------------------------
    // Select ControlResource
    //-----------------------------------------------------------------------

    // selectControl
    //
    public boolean selectControlResource(DangerResource controlResource)
    {
       // Selects the node holding this exact resource instance, or returns false if the tree has
       // no such node.
       if (controlResource == null)
            return false;

        DefaultMutableTreeNode node = findNode(controlResource);
        if (node == null)
            return false;
        
        return selectNode(node);
    }

    // selectNode
    //
    public boolean selectNode(DefaultMutableTreeNode node)
    {
        // For the root, the parent is null, so getPathToNode returns null and expandPath does
        // nothing with it; the root itself is still selected. Setting the selection fires
        // valueChanged, which swaps in the matching editor.
        TreePath parentTreePath = getPathToNode((DefaultMutableTreeNode) node.getParent());
        TreePath treePath = getPathToNode(node);
        m_tree.expandPath(parentTreePath);
        m_tree.setSelectionPath(treePath);
        m_tree.makeVisible(treePath);
        m_tree.invalidate();
        // valueChanged has already highlighted this resource in the preview, so this call repeats
        // that highlight.
        Preview.selectControl(dangerResourceFromNode(node));
        return true;
    }
    
    protected TreePath getPathToNode(DefaultMutableTreeNode node)
    {
        // DefaultTreeModel returns null for a null node, and the caller receives that null rather
        // than a path.
        TreeNode[] pathNodes = m_treeModel.getPathToRoot(node);
        if (pathNodes == null)
            return null;
        
        return new TreePath(pathNodes);
    }
    
    // findNode
    //
    private DefaultMutableTreeNode findNode(DangerResource controlResource)
    {
        // Depth-first search from the root, comparing by identity rather than equals; the root
        // itself is never a match.
        return findNode(m_rootNode, controlResource);
    }
    
    // findNode
    //
    private DefaultMutableTreeNode findNode(DefaultMutableTreeNode parentNode, DangerResource controlResource)
    {
        int count = parentNode.getChildCount();
        for (int i = 0; i < count; ++i) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) parentNode.getChildAt(i);
            Object userObject = childNode.getUserObject();
            // A node without a resource is skipped together with everything beneath it, since the
            // search only recurses after the check.
            if (!(userObject instanceof DangerResource)) {
                continue;
            }
            if ((DangerResource) userObject == controlResource) {
                return childNode;
            }
            
            // Recursion into a child comes before its later siblings, so the first match in
            // preorder is returned.
            DefaultMutableTreeNode node = findNode(childNode, controlResource);
            if (node != null)
                return node;
        }
        
        return null;
    }
    
    //-----------------------------------------------------------------------
    // newControlEditor
    //-----------------------------------------------------------------------
    
    ControlEditor newControlEditor(ControlResource control)
    {
        // Maps a control type to its property editor. Frame buttons share ButtonEditor, and radio
        // buttons share the check box editor; any type not listed gets the base ControlEditor.
        // Only the editors that take m_resourceFile can reach the resource file.
        ControlEditor editor;
        
        int type = control.getControlType();
        switch (type) {
        case ControlResource.kControlType_ActiveListView:
            editor = new ActiveListViewEditor(this, m_windowResource);
            break;
        case ControlResource.kControlType_Button:
        case ControlResource.kControlType_FrameButton:
            editor = new ButtonEditor(this, m_windowResource, m_resourceFile);
            break;
        case ControlResource.kControlType_CheckBox:
        case ControlResource.kControlType_RadioButton:
            editor = new CheckBoxEditor(this, m_windowResource);
            break;
        case ControlResource.kControlType_RadioButtonGroup:
        case ControlResource.kControlType_CheckBoxGroup:
            editor = new CheckBoxGroupEditor(this, m_windowResource);
            break;
        case ControlResource.kControlType_PopupMenu:
            editor = new PopupMenuEditor(this, m_windowResource, m_resourceFile);
            break;
        case ControlResource.kControlType_DateEditor:
            editor = new DateEditorEditor(this, m_windowResource);
            break;
        case ControlResource.kControlType_EditText:
        case ControlResource.kControlType_TextField:
        case ControlResource.kControlType_TypeAheadTextField:
        case ControlResource.kControlType_PasswordField:
            editor = new EditTextEditor(this, m_windowResource);
            break;
        case ControlResource.kControlType_GroupBox:
            editor = new GroupBoxEditor(this, m_windowResource);
            break;
        case ControlResource.kControlType_IconLabel:
            editor = new IconLabelEditor(this, m_windowResource, m_resourceFile);
            break;
        case ControlResource.kControlType_IconPicker:
            editor = new IconPickerEditor(this, m_windowResource);
            break;
        case ControlResource.kControlType_Image:
            editor = new ImageEditor(this, m_windowResource, m_resourceFile);
            break;
        case ControlResource.kControlType_ListView:
            editor = new ListViewEditor(this, m_windowResource);
            break;
        case ControlResource.kControlType_NumberEditor:
            editor = new NumberEditorEditor(this, m_windowResource);
            break;
        case ControlResource.kControlType_ProgressBar:
            editor = new ProgressBarEditor(this, m_windowResource);
            break;
        case ControlResource.kControlType_RingTonePicker:
            editor = new RingTonePickerEditor(this, m_windowResource);
            break;
        case ControlResource.kControlType_RoundRectContainer:
            editor = new RoundRectContainerEditor(this, m_windowResource);
            break;
        case ControlResource.kControlType_ScrollBar:
            editor = new ScrollBarEditor(this, m_windowResource);
            break;
        case ControlResource.kControlType_Slider:
            editor = new SliderEditor(this, m_windowResource);
            break;    
        case ControlResource.kControlType_LabeledGrid:
            editor = new LabeledGridEditor(this, m_windowResource);
            break;
        case ControlResource.kControlType_StaticTextBox:
            editor = new StaticTextBoxEditor(this, m_windowResource);
            break;
        case ControlResource.kControlType_StaticText:
            editor = new StaticTextEditor(this, m_windowResource);
            break;
        case ControlResource.kControlType_Shape_Line:
        case ControlResource.kControlType_Shape_Oval:
        case ControlResource.kControlType_Shape_Rect:
        case ControlResource.kControlType_Shape_Round_Rect:
            editor = new ShapeEditor(this, m_windowResource);
            break;
        case ControlResource.kControlType_MultiModeButton:
            editor = new MultiModeButtonEditor(this, m_windowResource, m_resourceFile);
            break;
        case ControlResource.kControlType_AnimatedBitmapView:
            editor = new AnimatedBitmapViewEditor(this, m_windowResource, m_resourceFile);
            break;    
        default:
            editor = new ControlEditor(this, m_windowResource);
        }
        
        return editor;
    }
    
    //-----------------------------------------------------------------------
    // DocumentListener
    //-----------------------------------------------------------------------

    public void changedUpdate(DocumentEvent e) { }
    /**
     * Once loaded, inserted or removed text in a listened document refreshes the preview;
     * attribute-only changes are ignored.
     */
    public void insertUpdate(DocumentEvent e) { if (m_loaded) preview(); }
    public void removeUpdate(DocumentEvent e) { if (m_loaded) preview(); }

    //-----------------------------------------------------------------------
    // ActionListener
    //-----------------------------------------------------------------------

    public void actionPerformed(ActionEvent e)
    {
        // Outside engineer mode no editing command runs; any action, such as the switch view combo
        // box, at most refreshes the preview.
        if (!ResourceEditor.getIsEngineerMode()) {
            if (m_loaded) preview();
            return;
        }

        if (e == null)
            return;
        
        String actionCommand = e.getActionCommand();
        DefaultMutableTreeNode node = null;
        // The main menu is matched first, and its commands act on the tree selection. When nothing
        // matches there, the context command table is tried and the node saved by showContextMenu
        // is used instead.
        int menuItemIndex = DreMenuItem.matchesCommand(actionCommand, m_menuItems, MENU_ITEM_COUNT);
        if (menuItemIndex == -1) {
            menuItemIndex = DreMenuItem.matchesContextCommand(actionCommand, m_menuItems, MENU_ITEM_COUNT);
            node = m_contextNode;
        } else {
            node = this.getCurrentTreeSelection();
        }
        
        // Commands that match no item reach the default case and only refresh the preview once the
        // editor is loaded.
        switch (menuItemIndex) {
        case MENU_ITEM_ADD_WIDGET:
            doAddWidget();
            break;
        case MENU_ITEM_DUPLICATE_WIDGET:
            doDuplicate(node);
            break;
        case MENU_ITEM_DELETE_WIDGET:
            doDelete(node);
            break;
        case MENU_ITEM_EXPORT_ON_DECODED:
            doExport(node);
            break;

        case MENU_ITEM_UPDATE_JAVA:
            doUpdateJava(node);
            break;
        case MENU_ITEM_ADD_LABELED_GRID_ROW:
            doAddLabeledGridRow(node);
            break;
        case MENU_ITEM_ADD_CHECK_BOX:
            doAddCheckBoxToGroup(node, false);
            break;
        case MENU_ITEM_ADD_RADIO_BUTTON:
            doAddCheckBoxToGroup(node, true);
            break;
            
        case MENU_ITEM_ADD_ICON_PICKER_ITEM:
            doAddIconToPicker(node);
            break;
        default:
            if (m_loaded) preview();
            break;
        }
    }

    //-----------------------------------------------------------------------
    // Create new widget of particular type
    //-----------------------------------------------------------------------    

    public void doNewWidget(int type)    {

        // A selection is required. The new widget goes inside the selected node only when that
        // node is a container other than a labeled grid; in every other case it is added at the
        // top level, even when the selected leaf sits inside a container.
        DefaultMutableTreeNode selectedNode = getCurrentTreeSelection();
        if (selectedNode == null) return;

        DefaultMutableTreeNode parentNode = null;
        Object userObject = selectedNode.getUserObject();
        if (userObject instanceof ContainerResource && ! (userObject instanceof LabeledGridResource))
            parentNode = selectedNode;

        addNewWidget(parentNode, type); 
    }

    void addNewWidget(DefaultMutableTreeNode parentNode, int type)
    {
        ControlResource control;

        // Each type gets its resource class; any type not listed becomes a plain
        // ContainerResource.
        switch (type) {
        case ControlResource.kControlType_ActiveListView:
            control = ActiveListViewResource.create();
            break;
        case ControlResource.kControlType_Button:
            control = ButtonResource.create();
            break;
        case ControlResource.kControlType_CheckBox:
            control = CheckBoxResource.create();
            break;
        case ControlResource.kControlType_RadioButtonGroup:
            control = CheckBoxGroupResource.create(true);
            break;
        case ControlResource.kControlType_CheckBoxGroup:
            control = CheckBoxGroupResource.create(false);
            break;
        case ControlResource.kControlType_DatePicker:
            control = new DatePickerResource();
            break;
        case ControlResource.kControlType_DateEditor:
            control = new DateEditorResource();
            break;
        case ControlResource.kControlType_GroupBox:
            control = GroupBoxResource.create();
            break;
        case ControlResource.kControlType_IconLabel:
            control = new IconLabelResource();
            break;    
        case ControlResource.kControlType_IconPicker:
            control = new IconPickerResource();
            break;
        case ControlResource.kControlType_Image:
            control = new ImageResource();
            break;
        case ControlResource.kControlType_LabeledGrid:
            control = LabeledGridResource.create();
            break;
        case ControlResource.kControlType_LinkView:
            control = new LinkViewResource();
            break;
        case ControlResource.kControlType_ListView:
            control = ListViewResource.create();
            break;
        case ControlResource.kControlType_NumberEditor:
            control = new NumberEditorResource();
            break;
        case ControlResource.kControlType_ProgressBar:
            control = ProgressBarResource.create();
            break;
        case ControlResource.kControlType_RadioButton:
            control = RadioButtonResource.create();
            break;
        case ControlResource.kControlType_RadioStatusView:
            control = new RadioStatusViewResource();
            break;
        case ControlResource.kControlType_BatteryStatusView:
            control = new BatteryStatusViewResource();
            break;
        case ControlResource.kControlType_RingTonePicker:
            control = new RingTonePickerResource();
            break;
        case ControlResource.kControlType_RoundRectContainer:
            control = RoundRectContainerResource.create();
            break;
        case ControlResource.kControlType_ScrollBar:
            control = new ScrollBarResource();
            break;
        case ControlResource.kControlType_ScrollView:
            control = ScrollViewResource.create();
            break;
        case ControlResource.kControlType_Slider:
            control = SliderResource.create();
            break;
        case ControlResource.kControlType_StaticText:
            control = StaticTextResource.create();
            break;
        case ControlResource.kControlType_StaticTextBox:
            control = StaticTextBoxResource.create();
            break;
        case ControlResource.kControlType_Shape_Line:
        case ControlResource.kControlType_Shape_Oval:
        case ControlResource.kControlType_Shape_Rect:
        case ControlResource.kControlType_Shape_Round_Rect: 
            control = ShapeResource.create(type);
            break;
        case ControlResource.kControlType_Control:
            control = new GenericControlResource();
            break;
        case ControlResource.kControlType_PopupMenu:
            control = new PopupMenuResource();
            break;
        case ControlResource.kControlType_View:
            control = new ViewResource();
            break;
        case ControlResource.kControlType_FrameButton:
            control = new ButtonResource();
            break;
        case ControlResource.kControlType_MultiModeButton:
            control = MultiModeButtonResource.create();
            break;
        case ControlResource.kControlType_EditText:
            control = EditTextResource.create();
            break;
        case ControlResource.kControlType_TextField:
        case ControlResource.kControlType_TypeAheadTextField:
            control = EditTextResource.create(type);
            break;
        default:
            control = new ContainerResource();
            break;
        }
 
        
        // Every new control starts with the preferred default ID, and the window then makes that
        // ID unique.
        String defaultId = Prefs.getDefaultControlID();
        control.setID(defaultId, null);
        m_windowResource.assignUniqueID(control);
        
        String prevId = null;
        if (m_prevControl != null) {
            prevId = m_prevControl.getID();
        }
        // The first control, or one whose predecessor has no ID, goes to its parent's top-left
        // corner. Otherwise it is placed below m_prevControl; after a build ending in control B,
        // the new control is positioned below B with the value 2.
        if (prevId == null) {

            control.setXPosition(ControlResource.kPosition_AlignWithParentLeft, "0", "0");
            control.setYPosition(ControlResource.kPosition_AlignWithParentTop, "0", "0");
            
        } else {
            control.setYPosition(ControlResource.kPosition_BelowControl, prevId, "2");
        }
        
        // addWidget goes through addToControlTree, which makes the new control m_prevControl, so
        // the next new widget stacks below this one.
        addWidget(parentNode, control);
        preview();
    }
    
    void addWidget(DefaultMutableTreeNode parentNode, ControlResource control)
    {        
        // With a parent node, the control joins that node's resource: a labeled grid takes it as a
        // row, which requires a LabeledGridRow, and any other parent must be a ContainerResource.
        // Without one, it joins the window and hangs from the root.
        Object parentObject = null;
        WindowResource window = this.m_windowResource;
        
        if (parentNode != null) {    
            parentObject = parentNode.getUserObject();
            // A parent node with no user object, such as the root passed in directly, adds
            // nothing.
            if (parentObject == null)
                return;
            
            if (parentObject instanceof LabeledGridResource)
                ((LabeledGridResource) parentObject).addRow((LabeledGridRow) control);
            else
                ((ContainerResource) parentObject).addItem(control);
            
        } else {
            window.addControl(control);
            parentNode = m_rootNode;
        }
        
        // The tree node is inserted through the model and filled with any children, and
        // addedWidget then expands the parent and selects the new node.
        DefaultMutableTreeNode node = addToControlTree(parentNode, control);
        addedWidget(parentNode, node);
   }
    
    void addWidget(DefaultMutableTreeNode parentNode, CheckBoxGroupItemResource item)
    {
        // Appends the item to its group resource and, as the last child, to the model, so both
        // lists grow at the same end and their indexes still match. A null parent node or a parent
        // with no resource adds nothing.
        Object parentObject = null;
        WindowResource window = this.m_windowResource;
        
        if (parentNode == null)
            return;
        
        parentObject = parentNode.getUserObject();
        if (parentObject == null)
            return;
        
        ((CheckBoxGroupResource) parentObject).addItem(item);
    
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
    
        int childIndex = parentNode.getChildCount();        
        m_treeModel.insertNodeInto(node, parentNode, childIndex);
        
        addedWidget(parentNode, node);
    }
    
    void addWidget(DefaultMutableTreeNode parentNode, IconPickerItemResource item)
    {
        // Same as the check box overload, for icon picker items; the parent node's resource must
        // be an IconPickerResource.
        Object parentObject = null;
        WindowResource window = this.m_windowResource;
        
        if (parentNode == null)
            return;
        
        parentObject = parentNode.getUserObject();
        if (parentObject == null)
            return;
        
        ((IconPickerResource) parentObject).addItem(item);
    
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
    
        int childIndex = parentNode.getChildCount();        
        m_treeModel.insertNodeInto(node, parentNode, childIndex);
        
        addedWidget(parentNode, node);
   }
    
    void addedWidget(DefaultMutableTreeNode parentNode, DefaultMutableTreeNode node)
    {
        // Marks the window modified through the two-argument overload, then reveals and selects
        // the new node, whose selection opens its editor through valueChanged.
        modifiedResource(m_windowResource, true);
        m_tree.expandPath(getPathToNode(parentNode));
        m_tree.setSelectionPath(getPathToNode(node));
        m_tree.makeVisible(getPathToNode(node));
    }
    
    //-----------------------------------------------------------------------
    // Operations
    //-----------------------------------------------------------------------

    public void doDuplicate(DefaultMutableTreeNode node)
    {
        if (node == null)
            return;

        // The root has no parent, so duplicating the root does nothing.
        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) (node.getParent());
        if (parentNode == null)
            return;
        
        Object parentObject = parentNode.getUserObject();
        // A copy stays beside its original only when the parent is a container; in every other
        // case, including originals at the top level, where the parent is the root with its null
        // user object, parentNode becomes null and the copy goes to the top level.
        if (parentObject == null || !(parentObject instanceof ContainerResource))
            parentNode = null;
        
        Object userObject = node.getUserObject();
        // Only controls can be duplicated; group, list view and icon picker items are ignored.
        if (!(userObject instanceof ControlResource))
            return;
        ControlResource control = (ControlResource) ((ControlResource) userObject).clone();
        // Unlike addNewWidget, no preview is requested here.
        addWidget(parentNode, control);
    }
    
    public DefaultMutableTreeNode getCurrentTreeSelection() {
        return TreeUtils.getCurrentTreeSelection(m_tree);
    }
        
    public void doAddWidget()
    {
        // Only opens the widget picker owned by the parent frame; the widget it creates is not
        // added by this method.
        WidgetPicker.showWidgetPicker(m_parentFrame);
    }
    
    public void doAddLabeledGridRow(DefaultMutableTreeNode selectedNode) {
            
        // Runs only when the node holds a LabeledGridResource.
        if (selectedNode == null) return;

        Object userObject = selectedNode.getUserObject();
        if (userObject == null) return;
        if (!(userObject instanceof LabeledGridResource))  return;
                
        LabeledGridRow row = LabeledGridRow.create();        
        
        // Goes through the addWidget path that appends to a LabeledGridResource with addRow, which
        // also adds the tree node and selects it.
        addWidget(selectedNode, row);
        
        modifiedResource(m_windowResource);
        preview();
    }
    
    public void doAddCheckBoxToGroup(DefaultMutableTreeNode selectedNode, boolean exclusive)
    {
        if (selectedNode == null)
            return;
        
        Object userObject = selectedNode.getUserObject();
        if (userObject == null)
            return;
        if (!(userObject instanceof CheckBoxGroupResource))
            return;
        
        // The exclusive flag makes a radio button item when true and a check box item when false,
        // matching the menu command that called this.
        CheckBoxGroupItemResource item = CheckBoxGroupItemResource.create(exclusive);
        
        addWidget(selectedNode, item);
        
        modifiedResource(m_windowResource);
        preview();
    }
    
    public void doAddIconToPicker(DefaultMutableTreeNode selectedNode)
    {
        if (selectedNode == null)
            return;
        
        Object userObject = selectedNode.getUserObject();
        if (userObject == null)
            return;
        if (!(userObject instanceof IconPickerResource))
            return;
        
        // Runs only on an IconPickerResource node; the new item is appended after the existing
        // icons.
        IconPickerItemResource item = IconPickerItemResource.create();
        
        addWidget(selectedNode, item);
        
        modifiedResource(m_windowResource);
        preview();
    }
    
    public void doExport(DefaultMutableTreeNode node)
    {
      // Uses the editor's shared file chooser. Each call turns off the accept-all filter and adds
      // a .java filter to it.
      JFileChooser jFileChooser = ResourceEditor.getFileChooser();
      ExtensionFilter filter = new ExtensionFilter("Java Source Files", new String[]{".java"});

      jFileChooser.setDialogTitle("Export Java Code");
      jFileChooser.setAcceptAllFileFilterUsed(false);
      jFileChooser.addChoosableFileFilter(filter);
      
      int returnVal = jFileChooser.showSaveDialog(this);
      File file = jFileChooser.getSelectedFile();
      // Cancelling the chooser, or approving with no file chosen, exports nothing.
      if ((returnVal == JFileChooser.APPROVE_OPTION) && (file != null)) {

            // If file exists, prompt user to overwrite
            boolean answer = true;
            if (file.exists()) {
                int response = JOptionPane.showOptionDialog(this,
                    "Save over existing file?  This will overwrite the existing file, deleting any existing data there.",
                    "Save over existing file?",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,                        // no custom icon
                    new String[]{"Save", "Cancel"}, // titles of buttons
                    "Cancel");

                // Option 0 is "Save". "Cancel", or closing the dialog, which returns a negative
                // value, keeps the existing file and skips the export.
                answer = (response == 0);
            }
            
            if (answer) {
                try {
                	m_windowResource.exportJava(file, m_parentFrame.getController());
                	// The chooser's directory is remembered only after a successful export.
                	ResourceEditor.updateFileChooserDir(jFileChooser);
                } catch (Exception e2) {
                	// An exception without a message has its stack trace printed, so the dialog,
                	// which would otherwise show only "null", still leaves something to trace.
                	if (e2.getMessage() == null) e2.printStackTrace();
                	JOptionPane.showMessageDialog(this, "The file could not be saved: " + e2.getMessage());
            	}
            }
        }
    }
    
    private void doUpdateJava(DefaultMutableTreeNode node)
    {
         try {
            // Rewrites the Java code through the parent frame's controller and reports any failure
            // in a dialog in the same way as the export.
            m_windowResource.updateJava(m_parentFrame.getController());
        } catch (Exception e) {
             if (e.getMessage() == null) e.printStackTrace();
             JOptionPane.showMessageDialog(this, "The file could not be saved: " + e.getMessage());
        }
    }

    public void doDelete(DefaultMutableTreeNode node)
    {
        if (node == null)
            return;

        Object userObject = node.getUserObject();
        // Nodes without a resource, including the root, are not deleted.
        if (userObject == null || ! (userObject instanceof DangerResource))  return;

        DangerResource resource = (DangerResource) userObject;
        DangerResource parentResource = null;
        
        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) (node.getParent());
        // A control at the top level has the root as its parent, whose null user object leaves
        // parentResource null.
        if (parentNode != null)  {
            userObject = parentNode.getUserObject();
            if (userObject instanceof DangerResource)
                parentResource = (DangerResource) userObject;
        }

       deleteItemFromParent(node, resource, parentResource);
       
       // After the delete the parent is selected, or the root when the parent was the top level,
       // so the editor never shows the removed item.
       if (parentResource != null) {
           selectControlResource(parentResource);
       } else {
           selectNode(m_rootNode);
       }
    }

    public void deleteItemFromParent(DefaultMutableTreeNode node, DangerResource resource, DangerResource parentResource) {
        // The tree node goes first, then the window is told of the deletion before the resource is
        // removed from its parent.
        m_treeModel.removeNodeFromParent(node);
        
        m_windowResource.deletingWidget(resource);

        // The first instanceof match wins. A null parent, meaning the top level, falls through to
        // the window's deleteWidget with a null parent.
        if (parentResource instanceof LabeledGridResource) {
            ((LabeledGridResource) parentResource).deleteWidget(resource);
        } else if (parentResource instanceof LabeledGridRow) {
            ((LabeledGridRow) parentResource).deleteWidget(resource);
        } else if (parentResource instanceof ContainerResource) {
            ((ContainerResource) parentResource).deleteWidget(resource);
        } else if (parentResource instanceof CheckBoxGroupResource) {
            ((CheckBoxGroupResource) parentResource).deleteWidget(resource);
        } else if (parentResource instanceof ListViewResource) {
            ((ListViewResource) parentResource).deleteWidget(resource);
        } else if (parentResource instanceof IconPickerResource) {
            ((IconPickerResource) parentResource).deleteWidget(resource);
        } else {
            m_windowResource.deleteWidget(resource, (ControlResource) parentResource);
       }

       modifiedResource(m_windowResource);
       preview();    	
    }
    
    /**
     * A shorter path that always deletes through the window with the given parent control, without
     * calling deletingWidget.
     */
    void deleteWidget(DefaultMutableTreeNode node, DangerResource resource, ControlResource parentResource)
    {
        m_treeModel.removeNodeFromParent(node);
        m_windowResource.deleteWidget(resource, parentResource);

        modifiedResource(m_windowResource);
        preview();
    }
    
    //-----------------------------------------------------------------------
    // Preview
    //-----------------------------------------------------------------------

    public void loadFromResource() { }
    
    public JPanel getWindowEditorPanel() {
    	// Returns the protected m_windowEditorPanel, which valueChanged shows when the root is
    	// selected; this class never assigns it.
    	return m_windowEditorPanel;
    }

    protected boolean needsSwitchViewMenu(WindowResource wr) {
        boolean hasInvisible = false;
        // True only when every top-level control is a ContainerResource and at least one carries
        // the invisible flag. Containers C1 visible and C2 invisible give true; C1 and a button
        // give false; an empty window gives false.
        int count = wr.getNumControls();
        for (int i = 0; i < count; ++i) {
        	ControlResource control = wr.getControl(i);
        	if (!(control instanceof ContainerResource))
        		return false;
        	if (control.getFlagIsSet("invisible"))
        		hasInvisible = true;
        }
    	return hasInvisible;
    }

    protected void applySwitchViewMenu(WindowResource wr) {
    	// This window has a combo box with a list of containers
    	int index = m_switchviewMenu.getSelectedIndex();
    	if (index == 0) {
    		m_switchedContainer = null;
    	} else {
    		// find the container that is selected in the menu
    		String selectedContainerId = (String)m_switchviewMenu.getItemAt(index);
    		// Reset before searching, so an ID that matches nothing leaves null and no container
    		// is revealed.
    		m_switchedContainer = null;
        	int count = wr.getNumControls();
	        for (int i = 0; i < count; ++i) {
	        	ControlResource control = wr.getControl(i);
	        	if (selectedContainerId.equals(control.getID()))
	        		m_switchedContainer = (ContainerResource)control;
	        }
	        if (m_switchedContainer != null) {
	        	// Clears the invisible flag on the chosen container; revertSwitchViewMenu sets it
	        	// again on that same container.
	        	m_switchedContainer.setFlag("invisible", false);
	        }
    	}
    }

    protected void revertSwitchViewMenu(WindowResource wr) {
    	// Return the switched container to invisible state
    	if (m_switchedContainer != null) {
    		m_switchedContainer.setFlag("invisible", true);
    	}
    }

    protected JPanel createSwitchViewPanel(WindowResource wr) {
    	// Rebuilds the combo box on each call, replacing the field.
    	m_switchviewMenu = new JComboBox();
    	JPanel p = new JPanel();
    	// One entry is added per top-level control after "<Normal>"; applySwitchViewMenu matches
    	// entries by ID, not by index.
    	m_switchviewMenu.addItem("<Normal>");
    	int count = wr.getNumControls();
        for (int i = 0; i < count; ++i) {
        	ControlResource control = wr.getControl(i);
        	m_switchviewMenu.addItem(control.getID());
        }
        p.add(new JLabel("Switch View:"));
        p.add(m_switchviewMenu);
        // A change reaches actionPerformed under this command, and outside engineer mode, or when
        // no item matches the command, it only refreshes the preview.
        m_switchviewMenu.setActionCommand(MENU_ITEM_SWITCHVIEW_CHANGED);
        m_switchviewMenu.addActionListener(this);
        return p;
    }
        
    //-----------------------------------------------------------------------
    // Utilities
    //-----------------------------------------------------------------------

    public DefaultMutableTreeNode nodeFromLocation(Point p)
    {
        // Resolves a point in m_tree's coordinates to the tree node there.
        return TreeUtils.nodeFromLocation(m_tree, p);
    }

    // addMenuItem
    //
    public JMenuItem addMenuItem(int item, JMenu menu)
    {
        // Registers this editor as the item's listener, so choosing it reaches actionPerformed
        // under the item's main menu command.
        return m_menuItems[item].addToMenu(menu, this);
    }

    // addMenuItem
    //
    public JMenuItem addMenuItem(int item, JPopupMenu menu, boolean enabled)
    {
        // The popup form takes an enabled flag; the item is matched in actionPerformed through the
        // context command table.
        return m_menuItems[item].addToMenu(menu, this, enabled);
    }
    
    //-----------------------------------------------------------------------    
    // Statics
    //-----------------------------------------------------------------------    

    private static final DragSource s_dragSource = DragSource.getDefaultDragSource();
    
    //-----------------------------------------------------------------------    
    // Members
    //-----------------------------------------------------------------------    

    protected ControlResource m_prevControl;
    /**
     * Editor of the selected control, set by valueChanged and null whenever the selection is not a
     * plain control. The move methods check it first.
     */
    protected ControlEditor m_controlEditor;
    /**
     * Only created outside localizer mode.
     */
    private DropTarget m_dropTarget;
    /**
     * Owner for the widget picker and source of the controller used by export and update.
     */
    protected RsrcFrame m_parentFrame;
    /**
     * Gates drag starts, the text-change previews and the default-case previews in
     * actionPerformed.
     */
    protected boolean m_loaded;

    final JMenuBar mainMenuBar = new JMenuBar();    

    private JMenuItem miDuplicateWidget;
    private JMenuItem miDeleteWidget;
    private JMenuItem miExportJava;
    private JMenuItem miUpdateJava;
    
    /**
     * Replaced on each setWindowResource call, together with its model and listeners.
     */
    JTree m_tree;
    DefaultTreeModel m_treeModel;
    /**
     * Replaced by reload. Its user object stays null, which several methods use to recognize the
     * top level.
     */
    DefaultMutableTreeNode m_rootNode;
    /**
     * Recreated on each build, and reused for every check box item selection in between.
     */
    CheckBoxItemEditor m_checkBoxItemEditor;
    
    protected GridBagPanel m_windowEditorPanel;

    /**
     * Container currently revealed by the switch view combo box, or null when "<Normal>" is chosen
     * or no ID matched.
     */
    private ControlResource m_switchedContainer = null;
    
    // WindowEditor members
    WindowResource m_windowResource;

    /**
     * Its right-hand component is swapped by valueChanged on every selection.
     */
    JSplitPane m_splitPane;
    /**
     * Holds m_checkBoxItemEditor's panel and is put back on the right for check box items.
     */
    protected JScrollPane m_checkBoxEditPane;

    // Switch View menu
    protected JComboBox m_switchviewMenu;
    /**
     * Action command attached to the switch view combo box.
     */
    private static final String MENU_ITEM_SWITCHVIEW_CHANGED = "m_switchviewMenu changed";       

    /**
     * These are array slots in m_menuItems, unrelated to the order in which items appear in a
     * menu.
     */
    private static final int MENU_ITEM_ADD_WIDGET = 0;
    private static final int MENU_ITEM_DUPLICATE_WIDGET = 1;
    private static final int MENU_ITEM_DELETE_WIDGET = 2;
    private static final int MENU_ITEM_ADD_LABELED_GRID_ROW = 3;
    private static final int MENU_ITEM_ADD_RADIO_BUTTON = 4;
    private static final int MENU_ITEM_ADD_CHECK_BOX = 5;
    private static final int MENU_ITEM_ADD_ICON_PICKER_ITEM = 6;
    private static final int MENU_ITEM_EXPORT_ON_DECODED = 7;
    private static final int MENU_ITEM_UPDATE_JAVA = 8;
    
    /**
     * Must be one more than the largest slot index, since initMenuItems sizes the array from it.
     */
    private static final int MENU_ITEM_COUNT = 9;
    /**
     * Filled by initMenuItems on every setupMenu, and searched by actionPerformed to map commands
     * to slots.
     */
    private DreMenuItem[] m_menuItems;
    /**
     * Node under the mouse when the last context menu opened; context commands act on it instead
     * of the selection.
     */
    private DefaultMutableTreeNode m_contextNode;
}
