package tools.dre;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

/**
 * The frame housing editors for the resource information displayed in
 * a Danger Resource File (.rsrc) file.  It contains a table
 * of resource types contained in the file, a table of resources of
 * the type chosen in the table, and a way of editing the
 * various types of resource.
 */
public class RsrcFrame extends TextEditFrame
                              implements ActionListener, DocumentListener 
{
            
    /**
     * Selects the specified resource in the type and resource tables.
     *
     * @param resource   The resource to be selected.
     * 
     */
    public void selectResource( DangerResource resource )
    {
        //  Find the index of the resource within its type.
        //
        int type = resource.getType();
        // Resources are matched by identity (==), not equals(), so the caller must pass the very
        // object held by the resource file.
        int num = m_resourceFile.getNumResources( type );
        // If no match is found, this stays 0 and the first resource of the type is selected.
        int resourceIndex = 0;
        for ( int i = 0; i < num; i++ )
        {
            DangerResource r = m_resourceFile.getResource( type, i );
            if ( r == resource )
            {
                resourceIndex = i;
                break;
            }
        }
        // The row of a type in the type table depends on which types currently have resources, so
        // it is looked up again on every call.
        selectResource( tableIndexFromResourceType(type), resourceIndex );
    }
    
    /**
     * Constructs a resource frame for the given file.
     * <p>
     *
     * @param controller     The controller for the resource file.
     * @param file           The file being edited.
     * @param resourceFile   The resource file the user is editing.
     * @throws Exception  If an error occurs.
     */
    public RsrcFrame( RsrcController controller, 
                      File file, 
                      ResourceFile resourceFile ) throws Exception
    {
        //  Initialize data members. 
        super("");
        
        //  Create the command center.
        //
        m_commandCenter = new MenuCommandCenter( this );
         
        //  Initialize the menu items.
        //
        initMenuItems();
         
        // The controller, resource file and file must be stored before addMenus() runs below. The
        // include menu reads m_controller, and the Localize menu reads m_resourceFile and m_file.
        // For the same reason, m_commandCenter and m_menuItems are created above, before any menu
        // is built.
        m_controller = controller;
        m_resourceFile = resourceFile;
        m_file = file;

        //  Add a window listener to the resource editor.
        //
        addWindowFocusListener( ResourceEditor.s_editor );
         
        //  Intialize the selected resources.  (The selected
        //  resource is the resource that is remembered as
        //  having been selected the last time a resource type
        //  was selected.
        //
        m_selectedResource = new int[24];
        // There is one slot per resource type number, indexed by type rather than by table row.
        // resourceTypeFromMenuIndex yields types 0 to 16, so 24 slots cover them all. Each type
        // starts by remembering row 0.
        for ( int i = 0; i < 24; i++ )
        {
            m_selectedResource[i] = 0;
        }
        
        //  Create the arrays for the include, recent and favorites
        //  menu items.
        //
        miInclude = new JMenuItem[MAX_INCLUDES];
        // 15 is the fixed slot count that updateRecentMenu, updateFavoritesMenu and
        // actionPerformed all loop over. These three places and this allocation must change
        // together.
        miRecent = new JMenuItem[15];
        miFavorites = new JMenuItem[15];

        // This is the initial frame size. The split panes below divide it between the two tables
        // and the editor.
        setSize(600, 500);	
        
        // Create two tables.  The top table is 
        // the resource type table.  The bottom table
        // is the resource table, for whichever type is
        // selected.
        //
        // First create the resource type model.  This contains
        // the resource type, count and bytes.
        m_typeModel = new DefaultTableModel( s_typeListData, 
                                             s_typeNames)
        {
            // No cells in this model are editable.
            //
            public boolean isCellEditable(int rowIndex, int columnIndex)
            {
                return false;
            }

            // Report each column's class from the initial row.
            //
            public Class getColumnClass(int columnIndex)
            {
                // The model starts with just the Total row from s_typeListData, so the column
                // classes are String, Integer and Integer. Reporting Integer makes JTable use its
                // number renderer for Count and Bytes.
                return s_typeListData[0][columnIndex].getClass();
            }                
        };
        
        // Now create the resource-specific table model.  This
        // contains the key and size of each resource.
        //
        m_resModel = new DefaultTableModel( s_resData, 
                                            s_resColNames)
        {
            // No fields in this model are editable.
            //
            public boolean isCellEditable(int rowIndex, int columnIndex)
            {
                return false;
            }
        };

        // Now set up the table's contents.
        //     First we set up the type table.  If a selection
        // changes, we run a specific function to deal with
        // it.
        //
        m_typeTable= new JTable( m_typeModel )
        {
            // JTable is itself the selection model's listener, so overriding valueChanged sees
            // every selection change. super must run first so the table repaints.
            public void valueChanged(ListSelectionEvent e)
            {
                super.valueChanged(e);
                // An event covering a single row is ignored here. Moving from row 2 to row 5
                // reports rows 2 to 5 and is handled. Selecting row 0 when nothing was selected
                // reports only row 0, so callers that select a row in code call
                // resourceTypeChanged() themselves.
                if ( e.getFirstIndex() != e.getLastIndex() )
                    resourceTypeChanged();
            }
        };
        // The popup trigger is checked on press, release and click because platforms differ in
        // which mouse event is the popup trigger.
        m_typeTable.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e) { showTypeContextMenu(e); }
            public void mouseReleased(MouseEvent e) { showTypeContextMenu(e); }
            public void mouseClicked(MouseEvent e) { showTypeContextMenu(e); }
        });
        
        // Allow selecting single whole rows only.
        //
        m_typeTable.setCellSelectionEnabled( false );
        m_typeTable.setRowSelectionAllowed( true );
        m_typeTable.setColumnSelectionAllowed( false );
        m_typeTable.setShowVerticalLines( false );
        m_typeTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        // getColumn() finds columns by header value, so these names must match s_typeNames. JTable
        // throws IllegalArgumentException for an unknown name.
        m_typeTable.getColumn("Resource Type").setPreferredWidth( 120 );
        m_typeTable.getColumn("Count").setPreferredWidth( 60 );
        m_typeTable.getColumn("Bytes").setPreferredWidth( 70 );

        // Now set up the resource table.  If a selection
        // changes, we run a specific function to deal with
        // it.
        //
        m_resTable= new JTable( m_resModel )
        {
            // The same single-row rule applies as in the type table. In addition, nothing happens
            // until getValueIsAdjusting() is false, so a drag across rows produces one update at
            // the end.
            public void valueChanged(ListSelectionEvent e)
            {
                super.valueChanged(e);
                if ( e.getFirstIndex() != e.getLastIndex()
                    && !e.getValueIsAdjusting() )
                    resourceSelectionChanged();
            }
        };  
        // This listener only opens the context menu. The double-click listener below is registered
        // separately.
        m_resTable.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e) { showResourceContextMenu(e); }
            public void mouseReleased(MouseEvent e) { showResourceContextMenu(e); }
            public void mouseClicked(MouseEvent event)
            {
                showResourceContextMenu(event);
            }
        });
        
        // Set the column widths and allow selecting single
        // whole rows only.
        //
        m_resTable.getColumn("Key").setPreferredWidth( 180 );
        // "Key" and "Bytes" must match s_resColNames, because getColumn() looks up by header
        // value.
        m_resTable.getColumn("Bytes").setPreferredWidth( 20 );
        m_resTable.setCellSelectionEnabled( false );
        m_resTable.setRowSelectionAllowed( true );
        m_resTable.setColumnSelectionAllowed( false );
        m_resTable.setShowVerticalLines( false );
        m_resTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        
        // Add a mouse listener so we capture double-clicks
        // on the table.
        //
        m_resTable.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if ( e.getClickCount() == 2)
                {
                    Point p = e.getPoint();
                    m_resTable.rowAtPoint(p);
                }
            }
        });
        
        // Put the two tables side by side.
        //
        Container cp = getContentPane();
        
        JScrollPane scTypes = new JScrollPane( m_typeTable );
        // 250 is the sum of the preferred column widths set above (120 + 60 + 70). This keeps the
        // type pane wide enough for all three columns when the split is dragged.
        scTypes.setMinimumSize( new Dimension(250, 245) );
        JSplitPane tablePane = new 
            JSplitPane( JSplitPane.HORIZONTAL_SPLIT, 
                        true, 
                        scTypes, 
                        new JScrollPane( m_resTable ) );

        //  Create a scroll pane, and a panel within it.
        //  These will hold the single editor panel.
        //
        m_editorScrollPanel = new JScrollPane( );
        m_editorPanel = new JPanel();
        m_editorScrollPanel.setViewportView(m_editorPanel);
        m_editorPanel.setLayout(new BoxLayout(m_editorPanel, BoxLayout.Y_AXIS));
        // The minimum height of 200 keeps the editor area from collapsing when the vertical split
        // is dragged.
        m_editorPanel.setMinimumSize(new Dimension(0, 200));

        // Add the key panel and key field.
        //
        m_keyField = new JTextField(30);
        // Every insert or removal in the key field runs resourceKeyChanged(), including the
        // setText() calls this class makes itself. resourceKeyChanged() writes the fields into the
        // current editor's resource.
        m_keyField.getDocument().addDocumentListener(this);
        // The conditional field is display only. It still carries the same listener, so setting
        // its text also reaches resourceKeyChanged().
        m_conditionalField = new JTextField(30);
        m_conditionalField.getDocument().addDocumentListener(this);
        m_conditionalField.setEditable( false );
        // Outside engineer mode, keys can be viewed but not changed.
        if ( !ResourceEditor.getIsEngineerMode() )
            m_keyField.setEditable( false );
        
        m_keyPanel = new GridBagPanel();
        int index = 0;
        m_keyPanel.addLabeledComponent( "Key:", m_keyField, 0, index, 2, 1);
        ++index;
        m_keyPanel.addLabeledComponent( "Conditional:", 
                                        m_conditionalField, 
                                        0, index, 2, 1);
        ++index;

        //  Add a comments field, if we have been told to do so.
        //
        m_commentsField = new JTextArea( 4, 40 );
        // Comments mode 2 never creates the label or pane, so m_commentsPane and m_commentsLabel
        // stay null. That is why later code tests m_commentsPane for null. The text area itself is
        // created in every mode, so the save calls that read m_commentsField.getText() always have
        // a field to read. Mode 1 makes comments read-only and shows them only when the selected
        // resource has a non-blank comment.
        if ( Prefs.getShowCommentsMode() != Prefs.kCommentsPref_ShowNone )
        {
            // Comments are editable only in engineer mode and only when mode is not 1.
            m_commentsField.setEditable( 
                ResourceEditor.getIsEngineerMode() &&
                Prefs.getShowCommentsMode() != Prefs.kCommentsPref_ShowLocked );
            m_commentsLabel = new JLabel( "Comments:" );
            m_keyPanel.add( m_commentsLabel, 0, index, 1, 2 );
            m_commentsField.getDocument().addDocumentListener(this);
            if ( !ResourceEditor.getIsEngineerMode() )
                m_commentsField.setEditable( false );
            m_commentsPane = new JScrollPane( m_commentsField );
            m_keyPanel.add( m_commentsPane, 1, index, 1, 1 );
        }
        
        // Set up the panel structure.  A key panel sits on the
        // editor panel, and the editor panel sits in the scroll
        // view panel.
        //
        m_editorPanel.add(m_keyPanel);
 
        // Handle closing ourselves, then add the menus.
        //
        setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
        addWindowListener(new WindowAdapter() 
        {
            public void windowClosing(WindowEvent e)
            {
                doClose();
            }
        });        
        // Menus are built after the fields they read are set but before m_mainPane exists. Nothing
        // reached from addMenus() may touch m_mainPane.
        addMenus();

        // Now set up the panes.
        //
        m_mainPane = new 
            JSplitPane( JSplitPane.VERTICAL_SPLIT, 
                        true, 
                        tablePane, 
                        null );
        cp.add( m_mainPane );
 
        // Finally fill in the resource type table, which will
        // fill in the main resource table.
        //
        rebuildResourceTypeTable();
        // rebuildResourceTypeTable() always leaves at least the Total row, so row 0 exists even
        // for a file with no resources.
        m_typeTable.setRowSelectionInterval( 0, 0 );
        // This is called directly because selecting row 0 from nothing is a single-row event,
        // which valueChanged ignores. m_currResTableIndex starts at -1, so this first call always
        // rebuilds the resource table.
        resourceTypeChanged();
    }
    
    //  Initialize the menu items array with titles, but no listeners yet.
    //
    private void initMenuItems()
    {
        //  Initialize the menu items with the titles and command keys.
        //
        m_menuItems = new DreMenuItem[MENU_ITEM_COUNT];
        // The slots are indexed by the MENU_ITEM_ constants. Every slot below MENU_ITEM_COUNT must
        // be filled, because addMenuItem and actionPerformed index the array directly. Only Find
        // has a keyboard shortcut.
        m_menuItems[MENU_ITEM_FIND_RESOURCE] = 
            new DreMenuItem("Find Resource...", KeyEvent.VK_F);
        m_menuItems[MENU_ITEM_DELETE_RESOURCE] = 
            new DreMenuItem("Delete Resource");
        m_menuItems[MENU_ITEM_CUT_RESOURCE] = 
            new DreMenuItem("Cut Resource");
        m_menuItems[MENU_ITEM_COPY_RESOURCE] = 
            new DreMenuItem("Copy Resource");
        m_menuItems[MENU_ITEM_PASTE_RESOURCE] = 
            new DreMenuItem("Paste Resource");
        m_menuItems[MENU_ITEM_DUPLICATE_RESOURCE] = 
            new DreMenuItem("Duplicate Resource");
    }

    
    /**
     * Show the context menu for the resource type table.
     */
    public void showTypeContextMenu( MouseEvent e )
    {
        // This is called for press, release and click. Only the event the platform marks as the
        // popup trigger builds a menu.
        if( !e.isPopupTrigger() )
            return;

        //  Figure out where the mouse is, and which row it is over.
        //
        Point p = e.getPoint();
        // rowAtPoint() returns -1 below the last row. That case, the Total row and the Embedded
        // Strings row all give a null title, so only the submenu and Find are offered.
        final int row = m_typeTable.rowAtPoint(p);
       
        //  Create the menu.
        //
        JPopupMenu contextMenu = new JPopupMenu();
        
        //  If the user has right-clicked on a row, add the appropriate
        //  "new resource" menu item.
        //
        String newUserResourceTitle = newResourceMenuItemTitleFromTableIndex(row);
        if ( newUserResourceTitle != null )
        {
            JMenuItem contextMenuItem = new JMenuItem(newUserResourceTitle);
            JMenuItem menuItem = contextMenu.add( contextMenuItem );
            menuItem.setEnabled( true );
            contextMenu.addSeparator();
            contextMenuItem.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    // row is captured when the menu is built, so the command acts on the row that
                    // was right-clicked, even if the selection changes before the item is chosen.
                    createNewResourceFromTableIndex( row );
                }
            });
        }
        
        //  Add the "new resource" submenu.
        //
        contextMenu.add( createNewResourceMenu() );
        
        //  Add a separator and the find option.
        //
        contextMenu.addSeparator();
        addMenuItem( MENU_ITEM_FIND_RESOURCE, contextMenu, null, true );
        
        //  Now display the menu.
        //
        contextMenu.show( m_typeTable, p.x, p.y);
    }
    
    /**
     * Show the context menu for the resource table.
     */
    public void showResourceContextMenu( MouseEvent e )
    {
        if( !e.isPopupTrigger() )
            return;

        //  Figure out where the mouse is, and which row it is over.
        //
        Point p = e.getPoint();
        final int row = m_resTable.rowAtPoint(p);
       
        //  Create the menu.
        //
        JPopupMenu contextMenu = new JPopupMenu();
        
        //  Add the delete, cut, copy, paste and duplicate menu items
        //  for the resource under the mouse.
        //
        int typeIndex = resourceTypeFromTableIndex( m_currResTableIndex );
        DangerResource mouseResource = 
            m_resourceFile.getResource( typeIndex, row );
        
        //  If the user hasn't right-clicked on a resource,
        //  instead right-clicked on the list somewhere after
        //  the last resource, give the menu items the generic
        //  title.
        //
        String contextResourceDescription = null;
        if ( mouseResource != null )
            contextResourceDescription = mouseResource.getKey();
        addMenuItem(MENU_ITEM_DELETE_RESOURCE, 
                    contextMenu, 
                    contextResourceDescription, 
                    true );
        contextMenu.addSeparator();
        addMenuItem(MENU_ITEM_CUT_RESOURCE, 
                    contextMenu, 
                    contextResourceDescription, 
                    true);
        addMenuItem(MENU_ITEM_COPY_RESOURCE, 
                    contextMenu, 
                    contextResourceDescription, 
                    true);
        // In this menu, Paste is always added disabled, whatever the clipboard holds. The Resource
        // menu enables its own Paste from the global clipboard.
        addMenuItem(MENU_ITEM_PASTE_RESOURCE, 
                    contextMenu, 
                    contextResourceDescription, 
                    false );
        addMenuItem(MENU_ITEM_DUPLICATE_RESOURCE, 
                    contextMenu, 
                    contextResourceDescription, 
                    true);

        //  Now save this resource as the one we are holding
        //  for the benefit of all of the menu commands we'll
        //  see now.
        //
        m_resourceContext = mouseResource;
        
        //  Now display the menu.
        //
        contextMenu.show( m_resTable, p.x, p.y);
    }

    
    public void handleAbout() 
    {
        AboutBox dlg = new AboutBox();
        dlg.setResizable(false);
        dlg.setVisible(true);
        dlg.show();
    }

    /**
     * Called in response to a change in the resource file.
     * <p>
     */
    public void resourceFileChanged( boolean doNotify )
    {
        //  First, Create an updated version of the
        //  resource type table.  Then rewrite
        //  the specific resources table to match with it.
        //
        purgeOldResources();
        // The order matters. Purging first drops the editor and current resource of the old data.
        // The type rows are then rebuilt before the resource rows are filled from the selected
        // type.
        rebuildResourceTypeTable();
        updateResourceTable();
        
        //  Select the first row in the type table.
        //
        if ( doNotify )
        {
            //  Select the first row in the tables.
            //
            m_typeTable.setRowSelectionInterval( 0, 0 );
            // This is called directly because the type table ignores single-row selection events.
            resourceTypeChanged();
            m_resTable.setRowSelectionInterval( 0, 0 );
        }
        
        //  Notify the resource selection changed method.
        //
        resourceSelectionChanged();
    }
    
    /**
     * Called when the resource type is changed.  Everything
     * else is derived from this.
     * <p>
     */
    public void resourceTypeChanged()
    {    
        //  Update the resource table using the
        //  selected type, if it has changed.
        //
        int typeRow = m_typeTable.getSelectedRow();
        // Reselecting the row already shown does nothing. The -1 start value makes the first call
        // after construction always proceed.
        if ( m_currResTableIndex != typeRow )
        {
            // If the new type is valid, update the table.
            //
            m_currResTableIndex = typeRow;
            // The old row selection is not carried over, because it belonged to the previous type.
            updateResourceTable( false );
            
            // Select a resource in the new table.
            //
            int numResources = m_resModel.getRowCount();
            if ( numResources > 0 )
            {
                //  Determine if a resource is already selected for the
                //  type being selected and, if so, select the
                //  same one.
                //
                int type = resourceTypeFromTableIndex( m_currResTableIndex );
                // The remembered row may be out of date. For example, if row 7 was remembered but
                // only 5 resources remain, row 0 is selected instead.
                int viewIndex = m_selectedResource[type];
                if ( viewIndex >= numResources )
                    viewIndex = 0;
                // Suppression keeps the programmatic selection from running
                // resourceSelectionChanged() here. It then runs exactly once below.
                m_suppressresourceSelectionChanged = true;
                selectResource( viewIndex );
                m_suppressresourceSelectionChanged = false;
            }
            
            //  Notify the resource selection changed method.
            //
            resourceSelectionChanged();
            
            //  Unless comments are shown only when present, hide the
            //  comments label and field for embedded strings and show
            //  them for all other types.
            //
            if ( m_commentsPane != null && 
                 Prefs.getShowCommentsMode() != Prefs.kCommentsPref_ShowLocked )
            {
                // Type 5 is the type createEditorWindow() hands to EmbeddedStringEditor. Comments
                // are hidden for it unless mode 1 is deciding visibility per resource.
                if ( resourceTypeFromTableIndex(m_currResTableIndex) == DangerResource.kResType_EmbeddedString )
                {
                    m_commentsPane.setVisible( false );
                    m_commentsLabel.setVisible( false );
                }
                else
                {
                    m_commentsPane.setVisible( true );
                    m_commentsLabel.setVisible( true );
                }
            }

            //  Update the "New Resource" menu item.
            //
            updateNewResourceMenuItem();
        }
    }

    
    /**
     *  Returns the resource menu item title for the specified
     *  resource type table index.
     * <p>
     * @param   tableIndex  The resource type table index.
     * @return  The menu item title string or null if none.
     *
     */
    private String newResourceMenuItemTitleFromTableIndex( int tableIndex )
    {
        //  Update the menu item.
        //
        int resType = resourceTypeFromTableIndex( tableIndex );
        // The switch is on resource type numbers, not menu indices. Containers are type 16 even
        // though they are fourth in s_resTypeNames.
        String newResourceMenuItemTitle;
        switch ( resType ) 
        {
            // Type 5 and -1 (no row under the mouse, or the Total row) fall to the default and
            // give null.
            case DangerResource.kResType_Alert:
                newResourceMenuItemTitle = "New Alert Resource";
                break;
                
            case DangerResource.kResType_Bitmap:
                newResourceMenuItemTitle = "New Bitmap Resource";
                break;

            case DangerResource.kResType_BitmapArray:
                newResourceMenuItemTitle = "New Bitmap Array Resource";
                break;

            case DangerResource.kResType_Data:
                newResourceMenuItemTitle = "New Data Resource";
                break;


            case DangerResource.kResType_Dialog:
                newResourceMenuItemTitle = "New Dialog Resource";
                break;

            // Embedded strings get no title.

            case DangerResource.kResType_Int:
                newResourceMenuItemTitle = "New Int Resource";
                break;

            case DangerResource.kResType_Menu:
                newResourceMenuItemTitle = "New Menu Resource";
                break;

            case DangerResource.kResType_RingToneArray:
                newResourceMenuItemTitle = "New Ring Tone Array Resource";
                break;

            case DangerResource.kResType_Screen:
                newResourceMenuItemTitle = "New Screen Resource";
                break;

            case DangerResource.kResType_Sequence:
                newResourceMenuItemTitle = "New Sequence Resource";
                break;

            case DangerResource.kResType_Sound:
                newResourceMenuItemTitle = "New Sound Resource";
                break;
                
            case DangerResource.kResType_SplashScreen:
                newResourceMenuItemTitle = "New Splash Screen Resource";
                break;

            case DangerResource.kResType_String:
                newResourceMenuItemTitle = "New String Resource";
                break;

            case DangerResource.kResType_StringArray:
                newResourceMenuItemTitle = "New String Array Resource";
                break;

            case DangerResource.kResType_TextInputAlert:
                newResourceMenuItemTitle = "New Text Input Alert Resource";
                break;
            
            case DangerResource.kResType_Container:
                newResourceMenuItemTitle = "New Container Resource";
                break;

            default:
                newResourceMenuItemTitle = null;
        }
        
        //  Return the title.
        //
        return newResourceMenuItemTitle;
    }
    
    /**
     * Updates the menu item for "New Resource".
     * <p>
     */
    private void updateNewResourceMenuItem()
    {
        //  Don't do anything in user mode.
        //
        if (!ResourceEditor.getIsEngineerMode())
            return;

        //  Calculate the new menu title.
        //
        String menuItemTitle = 
            newResourceMenuItemTitleFromTableIndex( m_currResTableIndex );
        // miNewResource exists only in engineer mode, which is why the method returns early for
        // other users. Types without a specific title get the generic text.
        if ( menuItemTitle == null )
            menuItemTitle = "New Resource";
        
        //  Set it and return.
        //
        miNewResource.setText(menuItemTitle);
    }
    
    /**
     * Called when the resource selection is changed.  This
     * includes both selecting a resource and the currently
     * selected item being deleted.
     * <p>
     */
    public void resourceSelectionChanged()
    {
        // This flag is set while tables are rebuilt or rows are selected in code, so the
        // half-finished state is never loaded into an editor.
        if ( m_suppressresourceSelectionChanged )
            return;
            
        //  Save the selected resource index.  This is equal
        //  to -1 if no resource has been selected.
        //
        int sel = -1;
        int numResources = m_resModel.getRowCount();
        // An empty resource table always counts as no selection, whatever the table reports.
        if ( numResources == 0 )
            sel = -1;
        else
            sel = m_resTable.getSelectedRow();
        // -1 means nothing is selected. getSelectedResource() and createEditorWindow() both read
        // this cached value rather than the table.
        m_currResSelection = sel;

        // If a resource is selected, update fields based on the
        // selected resource.
        //
        if ( m_currResSelection >= 0 )
            m_currResource =
                m_resourceFile.getResource( 
                        resourceTypeFromTableIndex(m_currResTableIndex), 
                        m_currResSelection );
        else
            m_currResource = null;

        //  Save the selection for the current resource and set it
        //  as the selection for use in the future.
        //
        int resType = resourceTypeFromTableIndex( m_currResTableIndex );
        // The row is remembered per type so that returning to a type reselects it. -1 is stored
        // when nothing is selected.
        m_selectedResource[resType] = m_currResSelection;

        //  See if there is an editor already, and, if so, remove the
        //  old one and save the data to the resource file.
        //
        if ( m_currResource != null )
        {
            // The outgoing editor is saved with the key and comment text still showing its own
            // resource, before those fields are loaded for the new one.
            if ( m_editor != null ) 
            {
                m_editor.saveToResourceFromPanel( m_keyField.getText(),
                                                  m_commentsField.getText() );
                // m_editor must be null before the setText() calls below. Otherwise the document
                // listeners would run resourceKeyChanged() and write the new resource's key and
                // comments into the old editor.
                m_editor = null;
            }
            
            //  Set the editor pane.  The scroll pane will do the proper thing
            //  depending on how much data we are showing.
            //
            m_mainPane.setBottomComponent( m_editorScrollPanel );

            // Load the key and comments fields.
            //
            m_keyField.setText( m_currResource.getKey() );
            m_conditionalField.setText( m_currResource.getConditionalUserText() );
            m_commentsField.setText( m_currResource.getLeadInText() );
            
            //  If we are showing comments conditionally, show the comments
            //  pane only if there is a comment.
            //
            if ( Prefs.getShowCommentsMode() == Prefs.kCommentsPref_ShowLocked )
            {
                // Blank comments count as none. For example, "  \n" hides the label and pane.
                String comments = m_commentsField.getText();
                int len = comments.length();
                boolean hasComment = false;
                for ( int i = 0; i < len; i++ )
                {
                    if ( !Character.isWhitespace( comments.charAt(i) ) )
                    {
                        hasComment = true;
                        break;
                    }
                }
                m_commentsPane.setVisible( hasComment );
                m_commentsLabel.setVisible( hasComment );
            }
            
            //  Call the editor loading code.
            //
            loadEditor();
        }
        else
        {
            // Remove the editor pane.
            //
            m_mainPane.setBottomComponent( null );
            m_editor = null;
        }
        
        //  Finally, update the layout frame, if there is one.
        //
        updateLayoutFrame();
    }
    
    /**
     * Clear and then add the editor panel, if any.
     * <p>
     */
    private void loadEditor()
    {
        // Only one editor panel may sit under the key panel, so the previous one is removed before
        // a new one is added.
        if ( m_editorPanelBottom != null )
        m_editorPanel.remove(m_editorPanelBottom);
        
        // createEditorWindow() re-reads the selected type row and returns an editor for this row's
        // resource. If resIndex is -1, the editor is built with a null resource.
        m_editor = createEditorWindow( m_currResSelection );
        m_editorPanelBottom = m_editor.getEditPanel();
        // An editor may have no panel. In that case only the key panel is shown.
        if ( m_editorPanelBottom != null )
            m_editorPanel.add(m_editorPanelBottom);
    }
    
    public void addFileMenuItems()
    {
        updateFileMenuItems();
        
        // The menu is added to the bar after its items are built, so the bar never shows a
        // half-filled menu.
        mainMenuBar.add( fileMenu );
        fileMenu.addMenuListener(
            new MenuListener()
            {
                public void menuSelected(MenuEvent evt)
                {
                    // Save and Revert are re-enabled every time the File menu opens, so they
                    // reflect the file's state at that moment.
                    miSave.setEnabled(m_resourceFile.getsaveable());
                    miRevert.setEnabled(m_resourceFile.getModifiedSinceSave());
                }
                public void menuDeselected(MenuEvent evt) {}
                public void menuCanceled(MenuEvent evt) {}
            }
        );
    }
    
    public void updateFileMenuItems()
    {
        // removeAll() lets this method run again to rebuild the menu. It finishes with the command
        // center pointing at the favorites submenu, so any caller must call setMenu() before
        // adding items elsewhere.
        fileMenu.removeAll();
        m_commandCenter.setMenu( fileMenu );
        m_commandCenter.addToMenu( "New", KeyEvent.VK_N, EVENT_NEW );
        fileMenu.addSeparator();
        m_commandCenter.addToMenu( "Open...", KeyEvent.VK_O, EVENT_OPEN );
        fileMenu.addSeparator();
        
        //  Create the include menu.  It will be populated after
        //  the other menu items are added.  However, we create
        //  the menu item and add it here.
        //
        mIncludeMenu = new JMenu("Open Included Files");
        // The returned item is kept so that updateIncludeMenu() can disable the whole submenu when
        // there are no includes.
        mIncludeMenuItem = fileMenu.add( mIncludeMenu );
        
        //  Create the "Open Recent" menu item.
        //
        mRecentMenu = new JMenu("Open Recent");
        fileMenu.add( mRecentMenu );

        //  Create the "Open Favorites" menu item.
        //
        mFavoritesMenu = new JMenu("Open Favorites");
        fileMenu.add( mFavoritesMenu );
        
        fileMenu.addSeparator();
        m_commandCenter.addToMenu( "Close", KeyEvent.VK_W, EVENT_CLOSE );
        fileMenu.addSeparator();
        // Save and Revert are kept in fields so the menu listener can enable them.
        miSave = m_commandCenter.addToMenu( "Save", KeyEvent.VK_S, EVENT_SAVE );
        m_commandCenter.addToMenu( "Save As", EVENT_SAVE_AS );
        fileMenu.addSeparator();
        m_commandCenter.addToMenu( "Export Java Code", EVENT_EXPORT_ON_DECODED );
        fileMenu.addSeparator();
        miRevert = m_commandCenter.addToMenu( "Revert", EVENT_REVERT );
        fileMenu.addSeparator();
        m_commandCenter.addToMenu( "Reload", KeyEvent.VK_R, EVENT_RELOAD );
        fileMenu.addSeparator();
        // Exit is the last File item. The three submenus are filled after it because each fill
        // switches the command center to its own submenu.
        m_commandCenter.addToMenu( "Exit", EVENT_EXIT );
        
        //  Create the include menu.
        //
        updateIncludeMenu();
        
        //  Create the recent menu.
        //
        updateRecentMenu();
         
        //  Create the favorites menu.
        //
        updateFavoritesMenu();
    }

    /**
     * Updates the include menu based on the current includes
     * for the file controller.  When there is more than one
     * include, an "Open All" menu item is added.
     * <p>
     *
     */
    public void updateIncludeMenu()
    {
        //  Update the menu item title and enable.
        //
        int numIncludes = m_controller.getNumIncludes();
        // With no includes, the submenu is disabled and left empty.
        mIncludeMenuItem.setEnabled( numIncludes > 0 );
        if ( numIncludes == 0 )
            return;
        
        //  Now get the list of includes and sort them
        //  alphabetically.
        //
        String[] includeNames = new String[numIncludes];
        // The names are sorted through an index array, so the controller's own order is untouched.
        // For example, "b", "A", "c" gives sorted indexes 1, 0, 2.
        for ( int i = 0; i < numIncludes; i++ )
        {
            includeNames[i] = m_controller.getIncludeFileName(i);
            m_sortedIncludeIndex[i] = i;
        }
        // This is a simple exchange sort, quadratic but bounded by MAX_INCLUDES.
        // compareToIgnoreCase puts "A" before "b".
        for ( int i = 0; i < numIncludes; i++ )
        {
            for ( int j = i+1; j < numIncludes; j++ )
            {
                int comp = 
                    includeNames[m_sortedIncludeIndex[i]].compareToIgnoreCase( 
                        includeNames[m_sortedIncludeIndex[j]] );
                if ( comp > 0 )
                {
                    //  Reverse the order of these two and remember
                    //  the swap.
                    //
                    int k = m_sortedIncludeIndex[i];
                    // Only the indexes are swapped. includeNames keeps the controller's order.
                    m_sortedIncludeIndex[i] = m_sortedIncludeIndex[j];
                    m_sortedIncludeIndex[j] = k;
                }
            }
        }

        //  Create or recreate the menu items for the includes.
        //  Remove the listener first in case we have old menu
        //  items.
        //
        for ( int i = 0; i < numIncludes; i++ )
        {   
            //  Set up the sorted item title.
            //
            String includeTitle = includeNames[m_sortedIncludeIndex[i]];
            
            //  Create the menu item and save its action command
            //  with its sorted position.
            //
            if ( miInclude[i] != null )
                miInclude[i].removeActionListener( this );
            // The old listener is removed above so that a replaced item no longer reaches
            // actionPerformed.
            miInclude[i] = new JMenuItem( "Open " + includeTitle );
            // The command carries the sorted position, not the controller index. actionPerformed
            // maps position i back through m_sortedIncludeIndex[i].
            miInclude[i].setActionCommand( "Include " + i );
            miInclude[i].addActionListener( this );
        }
       
        //  Now we create a new menu that snapshots the current
        //  includes setting.
        //
        mIncludeMenu.removeAll();
        for ( int i = 0; i < numIncludes; i++ )
        {
            //  Add the menu item to the menu.
            //
            if ( miInclude[i] != null )
            {
                mIncludeMenu.add( miInclude[i] ).setEnabled( true );
            }
        }
        
        //  If there is more than one include file, add a
        //  separator and an "include all" menu item.
        //
        if ( numIncludes > 1 )
        {
            mIncludeMenu.addSeparator();
            // Open All takes slot numIncludes, so numIncludes must stay below MAX_INCLUDES for
            // miInclude to hold it.
            miInclude[numIncludes] = new JMenuItem( "Open All" );
            miInclude[numIncludes].setActionCommand( "Include All" );
            miInclude[numIncludes].addActionListener( this );
            mIncludeMenu.add( miInclude[numIncludes] ).setEnabled( true );
        }
        
        //  Now associate the included menu with the command center.
        //
        m_commandCenter.setMenu( mIncludeMenu );
    }
    
    /**
     * Updates the recent menu based on the current recent
     * files settings.
     * <p>
     */
    public void updateRecentMenu()
    {
        //  See if there are any remembered files at all.
        //
        boolean canHaveRecent = false;
        
        //  Now get the list of recent files and sort them
        //  alphabetically.
        //
        String[] items = Prefs.getRecentNames();
        // Prefs.getRecentNames() must supply at least 15 non-null names. An empty string marks an
        // unused slot.
        for ( int i = 0; i < 15; i++ )
            m_sortedRecentIndex[i] = i;
        for ( int i = 0; i < 15; i++ )
        {
            for ( int j = i+1; j < 15; j++ )
            {
                // Empty slots sort to the front, but they get no menu item below, so only real
                // names appear, in alphabetical order.
                int comp = 
                    items[m_sortedRecentIndex[i]].compareToIgnoreCase( 
                        items[m_sortedRecentIndex[j]] );
                if ( comp > 0 )
                {
                    //  Reverse the order of these two and remember
                    //  the swap.
                    //
                    int k = m_sortedRecentIndex[i];
                    m_sortedRecentIndex[i] = m_sortedRecentIndex[j];
                    m_sortedRecentIndex[j] = k;
                }
            }
        }

        //  Create or recreate the menu items for the recent files.
        //  Remove the listener first in case we have old menu
        //  items.
        //
        for ( int i = 0; i < 15; i++ )
        {   
            //  Set up the sorted item title.
            //
            String recentTitle = items[m_sortedRecentIndex[i]];
            
            //  Create the menu item and save its action command
            //  with its sorted position.
            //
            if ( miRecent[i] != null )
                miRecent[i].removeActionListener( this );
            // A slot whose title is empty is set to null, so the later loops and actionPerformed
            // skip it.
            if ( recentTitle.length() > 0 )
            {
                miRecent[i] = new JMenuItem( "Open " + recentTitle );
                // Sorted position i is sent back as m_sortedRecentIndex[i], the original slot
                // number that doOpenRecent receives.
                miRecent[i].setActionCommand( "Recent " + i );
                miRecent[i].addActionListener( this );
                canHaveRecent = true;
            }
            else
            {
                miRecent[i] = null;
            }
        }
       
        //  Now we create a new menu that snapshots the current
        //  recent files setting.
        //
        mRecentMenu.removeAll();
        for ( int i = 0; i < 15; i++ )
        {
            //  Add the menu item to the menu.
            //
            if ( miRecent[i] != null )
            {
                mRecentMenu.add( miRecent[i] ).setEnabled( true );
            }
        }
        
        //  If there are any items, add a separator.
        //
        if ( canHaveRecent )
            mRecentMenu.addSeparator();
        
        //  Now associate the recent menu with the command center.
        //
        m_commandCenter.setMenu( mRecentMenu );
        // Edit Recent is always present, even when no recent files exist. The separator above it
        // appears only when there are some.
        m_commandCenter.addToMenu( "Edit Recent...", EVENT_EDIT_RECENT );
    }
    
    /**
     * Updates the favorites menu based on the current
     * favorites settings.
     * <p>
     */
    public void updateFavoritesMenu()
    {
        //  See if there are any remembered files at all.
        //
        boolean canHaveFavorites = false;
        
        //  Now get the list of favorites and sort them
        //  alphabetically.
        //
        String[] items = Prefs.getFavoritesNames();
        // These are the same rules as for recent files: at least 15 non-null names, with empty
        // strings marking unused slots.
        for ( int i = 0; i < 15; i++ )
            m_sortedFavoritesIndex[i] = i;
        for ( int i = 0; i < 15; i++ )
        {
            for ( int j = i+1; j < 15; j++ )
            {
                int comp = 
                    items[m_sortedFavoritesIndex[i]].compareToIgnoreCase( 
                        items[m_sortedFavoritesIndex[j]] );
                if ( comp > 0 )
                {
                    //  Reverse the order of these two and remember
                    //  the swap.
                    //
                    int k = m_sortedFavoritesIndex[i];
                    m_sortedFavoritesIndex[i] = m_sortedFavoritesIndex[j];
                    m_sortedFavoritesIndex[j] = k;
                }
            }
        }

        //  Create or recreate the menu items for the favorites.
        //  Remove the listener first in case we have old menu
        //  items.
        //
        for ( int i = 0; i < 15; i++ )
        {   
            //  Set up the sorted item title.
            //
            String favoritesTitle = items[m_sortedFavoritesIndex[i]];
            
            //  Create the menu item and save its action command
            //  with its sorted position.
            //
            if ( miFavorites[i] != null )
                miFavorites[i].removeActionListener( this );
            if ( favoritesTitle.length() > 0 )
            {
                miFavorites[i] = new JMenuItem( "Open " + favoritesTitle );
                // The command carries the sorted position. actionPerformed maps it back through
                // m_sortedFavoritesIndex.
                miFavorites[i].setActionCommand( "Favorites " + i );
                miFavorites[i].addActionListener( this );
                canHaveFavorites = true;
            }
            else
            {
                miFavorites[i] = null;
            }
        }
       
        //  Now we create a new menu that snapshots the current
        //  favorites setting.
        //
        mFavoritesMenu.removeAll();
        for ( int i = 0; i < 15; i++ )
        {
            //  Add the menu item to the menu.
            //
            if ( miFavorites[i] != null )
            {
                mFavoritesMenu.add( miFavorites[i] ).setEnabled( true );
            }
        }
        
        //  If there are any items, add a separator.
        //
        if ( canHaveFavorites )
            mFavoritesMenu.addSeparator();
        
        //  Now associate the favorites menu with the command center.
        //
        m_commandCenter.setMenu( mFavoritesMenu );
        // The add and edit items follow the file entries and are always present.
        m_commandCenter.addToMenu( "Add This File To Favorites", 
                                   EVENT_ADD_TO_FAVORITES );
        mFavoritesMenu.addSeparator();
        m_commandCenter.addToMenu( "Edit Favorites", 
                                   EVENT_EDIT_FAVORITES );
    }

    
    public void addEditMenuItems()
    {
        // setMenu() comes first because the File menu build left the command center pointing at
        // the favorites submenu.
        m_commandCenter.setMenu( editMenu );
        miCut = m_commandCenter.addToMenu( "Cut", KeyEvent.VK_X, EVENT_CUT );
        miCopy = m_commandCenter.addToMenu("Copy", KeyEvent.VK_C, EVENT_COPY );
        miPaste = 
            m_commandCenter.addToMenu("Paste", KeyEvent.VK_V, EVENT_PASTE );
        editMenu.addSeparator();
        miClear = m_commandCenter.addToMenu( "Clear", EVENT_CLEAR );
        miSelectAll = m_commandCenter.addToMenu( "Select All", 
                                                 KeyEvent.VK_A, 
                                                 EVENT_SELECT_ALL );
        editMenu.addSeparator();
        editMenu.add( createInsertMenu() );
        editMenu.addSeparator();
        if ( ResourceEditor.getIsEngineerMode() )
        {
            // The file info and raw text items exist only in engineer mode, so miRawText stays
            // null for other users.
            m_commandCenter.addToMenu( "Edit File Info...", EVENT_EDIT_FILE_INFO );
            editMenu.addSeparator();
            miRawText = m_commandCenter.addToMenu( "Edit Raw Text", 
                         EVENT_EDIT_RAW_TEXT );
            editMenu.addSeparator();
        }
        miAllowMultipleFiles = 
            m_commandCenter.addCheckItemToMenu( "Allow Multiple Open Files", 
                                                EVENT_ALLOW_MULTIPLE_FILES );
        // The check marks are read from the preferences once, when the menu is built. The toggle
        // methods keep them in step afterwards.
        miAllowMultipleFiles.setSelected( Prefs.getAllowMultipleFiles() );
        miPreviewEditing = 
            m_commandCenter.addCheckItemToMenu( "Enable Editing in Preview Window", 
                                                EVENT_ENABLE_PREVIEW_EDITING );
        miPreviewEditing.setSelected( Prefs.getPreviewEditing() );
        editMenu.addSeparator();
        m_commandCenter.addToMenu( "Preferences...", EVENT_PREFS );
        editMenu.addMenuListener(
            new MenuListener()
            {
                public void menuSelected(MenuEvent evt)
                {
                    // Edit items are enabled when the menu opens, from the focused field and the
                    // clipboard at that moment.
                    enableMenuItems();
                }
                public void menuDeselected(MenuEvent evt) {}
                public void menuCanceled(MenuEvent evt) {}
            }
        );
        mainMenuBar.add( editMenu );
    }
    
    private void enableMenuItems()
    {
        // This is null whenever no editor is loaded, which disables every text item below.
        JTextComponent focusedComponent = getFocusedTextComponent();
        
        Clipboard clipboard = 
            Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = clipboard.getContents(null);
        
        boolean hasSelection = false;
        if ( focusedComponent != null )
            hasSelection = focusedComponent.getSelectionStart() 
                    != focusedComponent.getSelectionEnd();
        miCut.setEnabled( hasSelection );
        miCopy.setEnabled( hasSelection );
        // Paste is enabled whenever the system clipboard holds anything, whatever its flavor.
        miPaste.setEnabled( focusedComponent != null && 
                            contents != null );
        miClear.setEnabled( hasSelection );
        miSelectAll.setEnabled( focusedComponent != null );
        // Insert follows the same rule as Select All: it needs a focused text field.
        mInsertMenu.setEnabled( focusedComponent != null );
        
        //  If the Raw Editor is open, disable the Edit Raw Text
        //  menu item, if there is one.
        //
        if ( miRawText != null )
            miRawText.setEnabled( m_rawEditor == null );
    }
    
    
    public void addResourceMenuItems()
    {
        m_commandCenter.setMenu( resourceMenu );
        
        // Creating, deleting and moving resources are engineer-mode only. The listener below
        // enables those items only in that mode.
        if ( ResourceEditor.getIsEngineerMode() )
        {
            miNewResource = m_commandCenter.addToMenu( "New Resource", 
                                                       EVENT_NEW_RESOURCE );
            resourceMenu.addSeparator();
            resourceMenu.add( createNewResourceMenu() );
            resourceMenu.addSeparator();
            miDelete = addMenuItem( MENU_ITEM_DELETE_RESOURCE, resourceMenu );
            resourceMenu.addSeparator();
            miCutResource = addMenuItem( MENU_ITEM_CUT_RESOURCE, resourceMenu );
            miCopyResource = addMenuItem( MENU_ITEM_COPY_RESOURCE, resourceMenu );
            miPasteResource = addMenuItem( MENU_ITEM_PASTE_RESOURCE, resourceMenu );
            miDuplicate = addMenuItem( MENU_ITEM_DUPLICATE_RESOURCE, resourceMenu );
            resourceMenu.addSeparator();
        }
        miPreview = 
            m_commandCenter.addToMenu( "Refresh Preview", EVENT_REFRESH_PREVIEW );
        resourceMenu.addSeparator();
        miFind = addMenuItem( MENU_ITEM_FIND_RESOURCE, resourceMenu );
        resourceMenu.add( miFind ).setEnabled( true );
        m_commandCenter.addToMenu( "Find Next Resource", 
                                   KeyEvent.VK_G, 
                                   EVENT_FIND_NEXT );
        resourceMenu.addMenuListener(
            new MenuListener()
            {
                public void menuSelected(MenuEvent evt)
                {
                    int tableIndex = m_typeTable.getSelectedRow();
                    int type = resourceTypeFromTableIndex( tableIndex );
                    int resIndex = m_resTable.getSelectedRow();
                    // A valid resource needs a real type row and a selected resource. The Total
                    // row gives type -1, and embedded strings (type 5) can never be cut, copied,
                    // deleted, duplicated or previewed.
                    boolean validResource = ( type >= 0 && 
                                              resIndex >= 0
                                              && type != DangerResource.kResType_EmbeddedString);
                    
                    if ( ResourceEditor.getIsEngineerMode() )
                    {
                        // New Resource needs only a real type other than embedded strings. No
                        // resource has to be selected.
                        miNewResource.setEnabled( type >= 0 
                             && type != DangerResource.kResType_EmbeddedString);
                        miCutResource.setEnabled( validResource );
                        miCopyResource.setEnabled( validResource );
                        // The clipboard resource is a static of ResourceEditor, so it is shared by
                        // every frame.
                        miPasteResource.setEnabled( ResourceEditor.getClipboardResource() != null );
                        miDelete.setEnabled( validResource );
                        miDuplicate.setEnabled( validResource );
                    }
                    miPreview.setEnabled( validResource );
                }
                public void menuDeselected(MenuEvent evt) {}
                public void menuCanceled(MenuEvent evt) {}
            }
        );
        
        mainMenuBar.add( resourceMenu );
    }
    
    /**
     * Adds the specified menu item to the specified menu and
     * returns the menu item it created.
     * <p>
     *
     * @param index  The index of the menu item to add.
     * @param menu   The menu in which to add the menu item.
     * @return  The menu item added.
     */
    public JMenuItem addMenuItem( int index, JMenu menu )
    {
        // Menu-bar items always get the generic title. Only context menus pass a resource key.
        String title = menuItemTitleFromContext( index, null );
        return m_menuItems[index].addToMenu(title, menu, this);
    }
 
    /**
     * Adds the specified menu item to the specified menu and
     * returns the menu item it created.
     * <p>
     *
     * @param index   The index of the menu item to add.
     * @param menu    The menu in which to add the menu item.
     * @param context The context for the menu item (e.g. the
     *                key of the resource under the mouse button)
     * @param enabled Whether to enable the menu item in the
     *                menu.
     * @return  The menu item added.
     */
    public JMenuItem addMenuItem( int index, 
                                  JPopupMenu menu, 
                                  String context,
                                  boolean enabled )
    {
        // enabled is passed through because context menu items are not covered by the Resource
        // menu's enable listener.
        String title = menuItemTitleFromContext( index, context );
        return m_menuItems[index].addToMenu(title, menu, this, enabled);
    }
   
    /**
     * Returns the menu item appropriate to the specified
     * context.  Some context-sensitive menu items show
     * the context over which the context menu was activated.
     * <p>
     *
     * @param index    The index of the menu item.
     * @param context  A context string (null if no context.)
     * @return  The appropriate menu item title text.
     */
    public String menuItemTitleFromContext( int index, String context )
    {
        //  Default to generic "resource" if no context is supplied.
        //
        if ( context == null )
            context = "Resource";
        
        String title;
        switch( index )
        {
            // For example, context "kMainScreen" gives "Delete kMainScreen". A null context gives
            // "Delete Resource".
            case MENU_ITEM_DELETE_RESOURCE:
                title = "Delete " + context;
                break;
            case MENU_ITEM_CUT_RESOURCE:
                title = "Cut " + context;
                break;
            case MENU_ITEM_COPY_RESOURCE:
                title = "Copy " + context;
                break;
            case MENU_ITEM_PASTE_RESOURCE:
                // Paste never shows the context, because it inserts the clipboard resource rather
                // than acting on the one under the mouse.
                title = "Paste Resource";
                break;
            case MENU_ITEM_DUPLICATE_RESOURCE:
                title = "Duplicate " + context;
                break;
            default:
                title = "Find Resource...";
                break;
        }
        return title;
    }
    
    
    // Creates the "New Resource" submenu, with one item for each
    // resource type that can be created from it.
    //
    public JMenu createNewResourceMenu()
    {
        JMenu newResourceMenu = new JMenu("New Resource"); 
        // The array is replaced on every call, and each type context menu makes a new one. It is
        // indexed by kResType_ menu index, not by resource type.
        miNewResourceItem = new JMenuItem[kResType_NumTypes];

        miNewResourceItem[kResType_Bitmap] = new JMenuItem("Bitmap");
        miNewResourceItem[kResType_BitmapArray] = new JMenuItem("Bitmap Array");
        miNewResourceItem[kResType_Sound] = new JMenuItem("Sound");
        miNewResourceItem[kResType_Sequence] = new JMenuItem("Sequence");
        miNewResourceItem[kResType_String] = new JMenuItem("String");
        miNewResourceItem[kResType_Int] = new JMenuItem("Integer");
        // Embedded strings get no item. The null slot is skipped both below and in
        // actionPerformed.
        miNewResourceItem[kResType_EmbeddedString] = null;
        miNewResourceItem[kResType_StringArray] = new JMenuItem("String Array");
        miNewResourceItem[kResType_Menu] = new JMenuItem("Menu");
        miNewResourceItem[kResType_Alert] = new JMenuItem("Alert");
        miNewResourceItem[kResType_TextInputAlert] = new JMenuItem("Text Input Alert");
        miNewResourceItem[kResType_Container] = new JMenuItem("Container");
        miNewResourceItem[kResType_Dialog] = new JMenuItem("Dialog");
        miNewResourceItem[kResType_Screen] = new JMenuItem("Screen");
        miNewResourceItem[kResType_SplashScreen] = new JMenuItem("Splash Screen");
        miNewResourceItem[kResType_RingToneArray] = new JMenuItem("Ring Tone Array");
        miNewResourceItem[kResType_Data] = new JMenuItem("Data");
        
        for ( int i = 0; i < kResType_NumTypes; i++ ) 
        {
            if ( miNewResourceItem[i] != null )
            {
                // No action command is set, so Swing uses the label text. actionPerformed matches
                // on that text, so items from an earlier copy of this submenu still resolve.
                miNewResourceItem[i].addActionListener(this);
                newResourceMenu.add( miNewResourceItem[i]).setEnabled(true);
            }
        }
        return newResourceMenu;
    }
    
    public void addStuffMenuItems()
    {
        // The Stuff menu is left empty here. Editors receive it through createEditorWindow().
        mainMenuBar.add( stuffMenu );
    }
    
    public void addLocalizeMenuItems()
    {
        updateLocalizeMenuItems();
        mainMenuBar.add( localizeMenu );
    }
    
    public void updateLocalizeMenuItems()
    {
        // removeAll() lets this method run again and rebuild the menu.
        localizeMenu.removeAll();
        m_commandCenter.setMenu( localizeMenu );
        m_commandCenter.addToMenu( "Word Count...", EVENT_WORD_COUNT );
        if ( m_resourceFile == null )
            return;
        String localeName = m_resourceFile.getLocale();
        // The mapping and glossary-building items appear only for engineers, and only when the
        // file's locale is not US English. Both spellings of that locale are excluded.
        if ( ResourceEditor.getIsEngineerMode() 
          && !"en_US".equals( localeName )
          && !"en-us".equals( localeName ) )
        {
            m_commandCenter.addToMenu( "Create Translation Mapping", EVENT_CREATE_MAP );
            m_commandCenter.addToMenu( "Create Translation Mapping (No Formatting)", 
                                       EVENT_CREATE_MAP_NO_FORMAT );
            m_commandCenter.addToMenu( "Apply Translation Mapping", EVENT_APPLY_MAP );
            localizeMenu.addSeparator();
            m_commandCenter.addToMenu( "Add to Glossary", EVENT_ADD_TO_GLOSSARY );
        }
        m_commandCenter.addToMenu( "Translate Using Glossary", EVENT_TRANSLATE_USING_GLOSSARY );
        m_commandCenter.addToMenu( "Translate New/Edited Strings Using Glossary", EVENT_TRANSLATE_NEW_EDIT_USING_GLOSSARY );
        localizeMenu.addSeparator();
        
        //  Get the base path and see if we can find the locale stuff.
        //
        String basePath = m_resourceFile.getBasePath();
        // The locale directory is the path segment right after "locale". For example, a base path
        // of "/p/locale/fr/res/" gives startPath "/p/locale/" and endPath "/res/". Each sibling
        // directory under startPath is then tried with the same tail and file name.
        String findChar = File.separator + "locale" + File.separator;
        int posFirst = basePath.indexOf( findChar );
        // Base paths without a locale segment, or without a separator after it, get no locale
        // items.
        if ( posFirst == -1 )
            return;
        int posSecond = 
            basePath.indexOf( File.separator, posFirst + findChar.length() );
        if ( posSecond == -1 )
            return;
        String startPath = basePath.substring( 0, posFirst + findChar.length() );
        String endPath = basePath.substring( posSecond, basePath.length() );

        //  Now find all the locale files.
        //
        File startLocalePathFile = new File( startPath );
        File contents[] = startLocalePathFile.listFiles();
        // miLocale and m_localeFileName are sized to every directory entry, so slot i matches
        // contents[i]. Skipped entries leave null slots.
        m_numLocales = contents.length;
        miLocale = new JMenuItem[m_numLocales];
        m_localeFileName = new String[ m_numLocales ];
        
        //  Create a menu item for each file, assuming they exist.
        //
        for ( int i = 0; i < m_numLocales; i++ )
        {
            File f = contents[i];
            if ( !f.isDirectory() )
                continue;
            
            String dirName = f.getAbsolutePath();
            String localeFileName = dirName + File.separator + endPath 
                                      + m_file.getName();
            //  Do not offer to open the same locale as the current
            //  one.
            //
            if ( localeName.equals( f.getName() ) )
                continue;
            File testFile = new File( localeFileName );
            // File.length() is 0 for a file that does not exist, so both missing and empty files
            // are skipped.
            if ( testFile == null || testFile.length() == 0)
                continue;

            m_localeFileName[i] = localeFileName;
            miLocale[i] = new JMenuItem( "Open " + f.getName() );
            localizeMenu.add( miLocale[i] ).setEnabled(true);
            miLocale[i].addActionListener(this);
        }                                                 
        // The separator depends on the directory having entries, not on any locale item having
        // been added.
        if ( m_numLocales > 0 )
            localizeMenu.addSeparator();
        m_commandCenter.addToMenu( "Find Next String To Localize", 
                                   KeyEvent.VK_L, 
                                   EVENT_FIND_NEXT_LOCALIZE );       
    }
    
    public void addHelpMenuItems()
    {
        m_commandCenter.setMenu( helpMenu );
        m_commandCenter.addToMenu( "About...", EVENT_ABOUT );
        mainMenuBar.add( helpMenu );
    }
    
    public void addMenus()
    {
        fileMenu = new JMenu("File");
        editMenu = new JMenu("Edit");
        resourceMenu = new JMenu("Resource");
        stuffMenu = new JMenu("Stuff");
        localizeMenu = new JMenu("Localize");
        helpMenu = new JMenu("Help");
        
        addFileMenuItems();
        addEditMenuItems();
        addResourceMenuItems();
        addStuffMenuItems();
        addLocalizeMenuItems();
        addHelpMenuItems();
        // The bar is set once, after all menus have been added to it.
        setJMenuBar( mainMenuBar );
    }
    
    
    // These methods go with the key and comments fields.  
    //
    public void changedUpdate(DocumentEvent e) { } 
    /**
     * Both inserts and removals save. changedUpdate only reports attribute changes, which plain
     * text fields do not make.
     */
    public void insertUpdate(DocumentEvent e) { resourceKeyChanged(); }                                   
    public void removeUpdate(DocumentEvent e) { resourceKeyChanged(); }  
    
    /**
     * This writes every key or comment keystroke into the resource. It then rebuilds the resource
     * rows so the key column shows the new text.
     */
    void resourceKeyChanged()
    {
        // This does nothing while m_editor is null. resourceSelectionChanged() relies on that
        // while it reloads the fields.
        if ( m_editor != null )
        {
            int sel = m_currResSelection;
            m_editor.saveToResourceFromPanel( m_keyField.getText(),
                                              m_commentsField.getText() );
            updateResourceTable( false );
            // The row is reselected with selection changes suppressed: the same resource stays in
            // its editor, and the key field being typed in is not reloaded while it notifies.
            if ( sel >= 0 && sel < m_resModel.getRowCount() )
            {
                m_suppressresourceSelectionChanged = true;
                selectResource( sel );
                m_suppressresourceSelectionChanged = false;
            }
            m_currResSelection = sel;
        }
    }
    
    //
    //  Events
    //
    
    public void actionPerformed(ActionEvent e)
    {
        //  Check the command.
        //
        String cmdString = e.getActionCommand();

        //  First see if the event finds the command in the
        //  menu items.  (This operation checks whether the
        //  command matches exactly.)
        //
        int command = 
            DreMenuItem.matchesCommand( cmdString, 
                                        m_menuItems, 
                                        MENU_ITEM_COUNT);
        
        //  Use the context resource or the selected one.
        //
        DangerResource garbageResource;
        // An exact match uses the selected resource. A context match, meaning a title carrying a
        // key, uses the resource stored when the context menu opened.
        if ( command == -1 )
        {
            //  See if this is a context-specific command.
            //
            command = DreMenuItem.matchesContextCommand( cmdString, 
                                                         m_menuItems, 
                                                         MENU_ITEM_COUNT);
            // m_resourceContext is set by showResourceContextMenu() and may be null when the click
            // was below the last row.
            garbageResource = m_resourceContext;
        }
        else
        {
            //  It is not context-specific.  Use the currently
            //  selected resource.
            //
            garbageResource = getSelectedResource();
        }
        // Commands that do not match either way stay -1 and fall through to the dynamic items
        // below.
        switch( command )
        {    
            case MENU_ITEM_FIND_RESOURCE:
                doFind(); 
                return;
                
            case MENU_ITEM_DELETE_RESOURCE:
                doDelete( garbageResource ); 
                return;
                
            case MENU_ITEM_CUT_RESOURCE:
                doCutResource( garbageResource ); 
                return;
                
            case MENU_ITEM_COPY_RESOURCE:
                doCopyResource( garbageResource ); 
                return;
                
            case MENU_ITEM_PASTE_RESOURCE:
                doPasteResource(); 
                return;
                
            case MENU_ITEM_DUPLICATE_RESOURCE:
                doDuplicate( garbageResource ); 
                return;
        }
        
        //  Otherwise try the "new resource", include, recent,
        //  favorites and locale menu items.
        //
        if ( ResourceEditor.getIsEngineerMode() )
        {   
            // Outside engineer mode, the type context menu still shows the New Resource submenu,
            // but its commands are ignored here.
            for ( int i = 0; i < kResType_NumTypes; i++ ) 
            {
                if ( miNewResourceItem[i] != null && 
                     cmdString.equals( miNewResourceItem[i].getActionCommand() ))
                {
                    createNewResourceFromMenuIndex( i );
                }
            }
        }
        int numIncludes = m_controller.getNumIncludes();
        for ( int i = 0; i < numIncludes; i++ )
        {
            if ( cmdString.equals( miInclude[i].getActionCommand()))
            {
                // Sorted position i is mapped back to the controller's index before the include is
                // opened.
                ResourceEditor.s_editor.doOpenInclude( m_file, 
                                        m_controller.getIncludeFileName( 
                                            m_sortedIncludeIndex[i] ) );
                break;
            }
        }
        if ( numIncludes > 1 )
        {
            // Open All opens the includes in the controller's order, not the menu's sorted order.
            if ( cmdString.equals( miInclude[numIncludes].getActionCommand()))
            {
                for ( int i = 0; i < numIncludes; i++ )
                {
                    ResourceEditor.s_editor.doOpenInclude( m_file, 
                                            m_controller.getIncludeFileName( 
                                                i ) );
                }
            }
        }

        for ( int i = 0; i < 15; i++ )
        {
            if ( miRecent[i] != null && 
                 cmdString.equals( miRecent[i].getActionCommand()))
            {
                // The original slot number is passed, not the menu position.
                ResourceEditor.s_editor.doOpenRecent( m_sortedRecentIndex[i] );
                break;
            }
        }
        for ( int i = 0; i < 15; i++ )
        {
            if ( miFavorites[i] != null && 
                 cmdString.equals( miFavorites[i].getActionCommand()))
            {
                ResourceEditor.s_editor.doOpenFavorites( m_sortedFavoritesIndex[i] );
                break;
            }
        }
        // Null slots for skipped locale directories are stepped over.
        for ( int i = 0; i < m_numLocales; i++ )
        {
            if ( miLocale[i] != null && 
                 cmdString.equals( miLocale[i].getActionCommand()))
            {
                // Position i indexes m_localeFileName directly, because both arrays follow the
                // directory listing.
                doOpenLocale( i );
                break;
            }
        }
        return;
    }    

    /**
     * Performs the action for the specified menu command.
     */
    public void performMenuAction( int command )
    {
        // Commands from the command center arrive here as EVENT_ constants. Anything not handled
        // is passed to the superclass.
        switch ( command )
        {
            case EVENT_NEW:
                doNew();
                break;
            case EVENT_OPEN:
                doOpen(this);
                break;
            case EVENT_CLOSE:
                doClose();
                break;    
            case EVENT_SAVE:
                doSave();
                break;
            case EVENT_SAVE_AS:
                doSaveAs();
                break;
            case EVENT_REVERT:
                doRevert();
                break;
            case EVENT_RELOAD:
                doReload();
                break;
            case EVENT_EXIT:
                handleQuit();
                break;
                
            //  Open Recent Menu commands
            //
            case EVENT_EDIT_RECENT:
                doOpenRecent( this );
                break;
                
            //  Open Favorites Menu commands
            //
            case EVENT_ADD_TO_FAVORITES:
                addToFavorites( m_file );
                break;
            case EVENT_EDIT_FAVORITES:
                editFavorites( this );
                break;
                
            //  Edit Menu commands
            //
            case EVENT_CUT:
                doCut();
                break;
            case EVENT_COPY:
                doCopy();
                break;
            case EVENT_PASTE:
                doPaste();
                break;
            case EVENT_CLEAR:
                doClear();
                break;
            case EVENT_SELECT_ALL:
                doSelectAll();
                break;
            case EVENT_EDIT_FILE_INFO:
                doFileInfo();
                break;
            case EVENT_EDIT_RAW_TEXT:
                doEditRawText();
                break;
            case EVENT_PREFS:
                doPrefs();
                break;
                
            //  Resource Menu commands
            //
            case EVENT_REFRESH_PREVIEW:
                doPreview();
                break;
            case EVENT_FIND_NEXT:
                doFindNext();
                break;
            case EVENT_NEW_RESOURCE:
                doNewResource();
                break;
                
            // Help Menu commands
            //
            case EVENT_ABOUT:
                handleAbout();
                break;
 
            //  Localize command
            //
            case EVENT_CREATE_MAP:
                m_controller.createTranslationMapping();
                break;
            case EVENT_APPLY_MAP:
                m_controller.applyTranslationMapping( true );
                break;
            case EVENT_ADD_TO_GLOSSARY:
                m_controller.addToGlossary();
                break;
            case EVENT_TRANSLATE_USING_GLOSSARY:
                m_controller.translateUsingGlossary( false );
                // The editor is rebuilt from the translated resource first. Otherwise the save
                // inside resourceSelectionChanged() would write the old panel text back over the
                // translation.
                loadEditor();
                resourceSelectionChanged();
                break;
            case EVENT_TRANSLATE_NEW_EDIT_USING_GLOSSARY:
                m_controller.translateUsingGlossary( true );
                loadEditor();
                resourceSelectionChanged();
                break;
            case EVENT_FIND_NEXT_LOCALIZE:
                selectNextLocalizerChange();
                break;
            case EVENT_CREATE_MAP_NO_FORMAT:
                m_controller.createTranslationMapping( false );
                break;
                
            //  Menu commands            
            case EVENT_ENABLE_PREVIEW_EDITING:
                enablePreviewEditing();
                break;
            case EVENT_ALLOW_MULTIPLE_FILES:
                allowMultipleFiles();
                break;
            case EVENT_EXPORT_ON_DECODED:
                this.doExportJava();
                break;
            case EVENT_WORD_COUNT:
                wordCount();
                break;

            default:
                super.performMenuAction( command );
        }
    }
    
    /**
     * Displays the number of strings, bytes, letters and words
     * in the string, embedded string and string array resources.
     * <p>
     */
    private void wordCount()
    {
        //  Prepare to count strings, characters, and words.
        //
        int stringCount = 0;
        int byteCount = 0;
        int charCount = 0;
        int wordCount = 0;
        
        //  Count string resources.
        //
        int resType = 13;
        // Types 13, 5 and 14 are the ones cast below to StringResource, EmbeddedString and
        // StringArrayResource.
        int num = m_resourceFile.getNumResources( resType );
        stringCount += num;
        byteCount += m_resourceFile.getNumBytes( resType );
        for ( int i = 0; i < num; i++ )
        {
            StringResource res = 
                (StringResource)m_resourceFile.getResource( resType, i );
            String text = res.getString();
            int textLen = text.length();
            // Only letters are counted, and any non-letter ends a word. For example, "Don't stop 2
            // go" gives 11 letters and 4 words ("Don", "t", "stop", "go").
            boolean foundWord = true;
            for ( int j = 0; j < textLen; j++ )
            {
                char ch = text.charAt( j );
                if ( Character.isLetter(ch) )
                {
                    charCount++;
                    if ( foundWord )
                    {
                        wordCount++;
                        foundWord = false;
                    }
                }
                else
                {
                    foundWord = true;
                }
            }
        }
        
        //  Count embedded string resources.
        //
        resType = 5;
        num = m_resourceFile.getNumResources( resType );
        stringCount += num;
        byteCount += m_resourceFile.getNumBytes( resType );
        for ( int i = 0; i < num; i++ )
        {
            EmbeddedString res = 
                (EmbeddedString)m_resourceFile.getResource( resType, i );
            String text = res.getString();
            int textLen = text.length();
            boolean foundWord = true;
            for ( int j = 0; j < textLen; j++ )
            {
                char ch = text.charAt( j );
                if ( Character.isLetter(ch) )
                {
                    charCount++;
                    if ( foundWord )
                    {
                        wordCount++;
                        foundWord = false;
                    }
                }
                else
                {
                    foundWord = true;
                }
            }
        }
        
        //  Count string array resources.
        //
        resType = 14;
        num = m_resourceFile.getNumResources( resType );
        // String arrays add their byte total once, but each member string counts separately toward
        // the string count.
        byteCount += m_resourceFile.getNumBytes( resType );
        for ( int i = 0; i < num; i++ )
        {
            StringArrayResource res = 
                (StringArrayResource)m_resourceFile.getResource( resType, i );
            int numStrings = res.getNumStrings();
            stringCount += numStrings;
            for ( int k = 0; k < numStrings; k++ )
            {
                String text = res.getString( k );
            
                int textLen = text.length();
                boolean foundWord = true;
                for ( int j = 0; j < textLen; j++ )
                {
                    char ch = text.charAt( j );
                    if ( Character.isLetter(ch) )
                    {
                        charCount++;
                        if ( foundWord )
                        {
                            wordCount++;
                            foundWord = false;
                        }
                    }
                    else
                    {
                        foundWord = true;
                    }
                }
            }
        }
        
        //  Now display the results.
        //
        JOptionPane.showMessageDialog( this, 
            "String Count: " + stringCount + "\n\n" +
            "Byte Count: " + byteCount + "\n\n" +
            "Character Count: " + charCount + "\n\n" +
            "Word Count: " + wordCount );  
    }
    
    void doOpenLocale( int num )
    {
        // num is a position in the directory listing, and only slots that received a menu item
        // hold a file name.
        ResourceEditor.s_editor.openRsrcFile( m_localeFileName[num], true );
    }
    
    // Passes the quit request on to the editor.
    //
    public void handleQuit()
    {
        //  Call the static editor method.
        //
        ResourceEditor.s_editor.handleQuit();
    }
        
    /**
     * This builds the editor for the selected type, for row resIndex, or for no resource when
     * resIndex is -1. It returns null for a type it does not know, such as -1 from the Total row.
     */
    private EditorWindow createEditorWindow(int resIndex) 
    {   
        //  Determine if this resource has another version for the
        //  US English locale.  If so, use it as the reference
        //  version.
        //
        m_currResTableIndex = m_typeTable.getSelectedRow();
        int resType = resourceTypeFromTableIndex( m_currResTableIndex );
        DangerResource resource;
        DangerResource refResource;
        EditorWindow rh;
        if ( resIndex >= 0 )
        {
            //  Get the resource.
            //
            resource = m_resourceFile.getResource( resType, resIndex );
            
            //  Find the version with the US English locale.
            //
            if ( resType == DangerResource.kResType_EmbeddedString )
            {   
                // Embedded strings are paired with their US English version by position. All other
                // types are paired by key and conditional.
                refResource = 
                    m_resourceFile.getUSEnglishResource( 
                        resType, resIndex );
            }
            else
            {
                refResource = 
                    m_resourceFile.getUSEnglishResource( 
                        resType, resource.getKey(), resource.getConditional() );
            }
        }
        else
        {
            resource = null;
            refResource = null;
        }
    
        //  Create the new editor.
        //
        switch( resType ) 
        {
            // The cases are resource type numbers, not menu indices or table rows.
            case DangerResource.kResType_Alert:
                rh = new AlertEditor( m_resourceFile, 
                                      (AlertResource)resource, 
                                      stuffMenu, 
                                      this );
                break;
                
            case DangerResource.kResType_Bitmap:
                rh = new BitmapEditor( m_resourceFile, 
                                       (BitmapResource)resource, 
                                       m_resourceFile.getBasePath(), 
                                       stuffMenu );
                break;

            case DangerResource.kResType_BitmapArray:
                rh = new BitmapArrayEditor( m_resourceFile, 
                                            (BitmapArrayResource)resource, 
                                            stuffMenu );
                break;
                
            case DangerResource.kResType_Container:
                rh = new ContainerEditor( m_resourceFile, 
                                          (ContainerTopLevelResource)resource, 
                                          stuffMenu,
                                          this );
                break;

            case DangerResource.kResType_Data:
                rh = new DataEditor( m_resourceFile, 
                                     (DataResource)resource,
                                     m_resourceFile.getBasePath() );
                break;

            case DangerResource.kResType_Dialog:
                rh = new DialogEditor( m_resourceFile, 
                                       (DialogResource)resource, 
                                       stuffMenu,
                                       this );
                break;

            case DangerResource.kResType_EmbeddedString:
                rh = new EmbeddedStringEditor( m_resourceFile, 
                                      (EmbeddedString)resource, 
                                      (EmbeddedString)refResource,
                                      this,
                                      stuffMenu );
                break;

            case DangerResource.kResType_Int:
                resource = m_resourceFile.getResource(
                                    resourceTypeFromTableIndex(m_currResTableIndex), 
                                    resIndex );
                rh = new IntEditor( m_resourceFile, 
                                    (IntResource)resource, 
                                    (IntResource)refResource,
                                    this,
                                    stuffMenu );
                break;

            case DangerResource.kResType_Menu:
                rh = new MenuEditor( m_resourceFile, 
                                     (MenuResource)resource, 
                                     stuffMenu );
                break;

            case DangerResource.kResType_RingToneArray:
                rh = new RingToneArrayEditor( m_resourceFile, 
                                          (RingToneArrayResource)resource,
                                          m_resourceFile.getBasePath(), 
                                          stuffMenu );
                break;

            case DangerResource.kResType_Screen:
                rh = new ScreenEditor( m_resourceFile, 
                                       (ScreenResource)resource, 
                                       stuffMenu,
                                       this );
                break;

            case DangerResource.kResType_Sequence:
                rh = new SequenceEditor( m_resourceFile, 
                                         (SequenceResource)resource,
                                         m_resourceFile.getBasePath() );
                break;

            case DangerResource.kResType_Sound:
                rh = new SoundEditor( m_resourceFile, 
                                      (SoundResource)resource,
                                      m_resourceFile.getBasePath() );
                break;
                
            case DangerResource.kResType_SplashScreen:
                rh = new SplashScreenEditor( m_resourceFile, 
                                             (SplashScreenResource)resource,
                                             stuffMenu,
                                             this );
                break;
                
            case DangerResource.kResType_String:
                resource = m_resourceFile.getResource(
                                    resourceTypeFromTableIndex(m_currResTableIndex), 
                                    resIndex );
                rh = new StringEditor( m_resourceFile, 
                                       (StringResource)resource, 
                                       (StringResource)refResource,
                                       this,
                                       stuffMenu );
                break;

            case DangerResource.kResType_StringArray:
                rh = new StringArrayEditor( m_resourceFile, 
                                            (StringArrayResource)resource, 
                                            (StringArrayResource)refResource,
                                            this,
                                            stuffMenu );
                break;

            case DangerResource.kResType_TextInputAlert:
                rh = new TextInputAlertEditor( m_resourceFile, 
                                              (TextInputAlertResource)resource, 
                                              stuffMenu,
                                              this );
                break;
            
            default:
                return null;
        }
        
        // return it
        //
        if ( rh != null )
            rh.setRsrcFrame( this );
        // This is null only for an unknown type, which returned early above.
        return rh; 
    }

    /**
     * Creates a new resource of the type shown in the
     * specified row of the type table.
     * <p>
     *
     * @param tableIndex  The table index of the type table.
     */
    public void createNewResourceFromTableIndex( int tableIndex )
    {
        int resType = resourceTypeFromTableIndex( tableIndex );
        createNewResource( resType );
    }
    
    /**
     * Creates a new resource of the type indicated by the
     * specified "New Resource" menu index.
     * <p>
     *
     * @param index  The menu index of the resource type.
     */
    public void createNewResourceFromMenuIndex( int index )
    {
        int resType = resourceTypeFromMenuIndex(index);
        this.createNewResource( resType );
    }

    /**
     * Creates a new resource of the specified type.
     * <p>
     *
     * @param resType  The resource type of the new resource
     */
    public void createNewResource( int resType )
    {
        //  Create the resource of the requested type.
        //
        DangerResource newResource = 
            DangerResource.create( resType, m_resourceFile.getBasePath() );
        
        // Set the key to kUntitled. 
        // and add the resource to the appropriate list.
        //
        newResource.setKey("kUntitled");
        // Every new resource starts as "kUntitled". assignUniqueKey() is left to alter that so it
        // does not clash with an existing key.
        m_resourceFile.assignUniqueKey(newResource);
        m_resourceFile.addResource(newResource);
        
        // Update the table to reflect the new object.
        //
        rebuildResourceTypeTable();
        // The type table is rebuilt first because the new resource may be the first of its type
        // and need a new row.
        updateResourceTable( false );

        // Now select the object.
        //
        m_suppressresourceSelectionChanged = true;
        // The selection is made quietly, and the editor is loaded once by the call below.
        selectResource( newResource );
        m_suppressresourceSelectionChanged = false;
        
        //  Notify the resource selection changed method.
        //
        resourceSelectionChanged();
    }

    /**
     * Called to create a new resource.
     */
    public void doNewResource()
    {
        //  Use the currently selected type.
        //
        int tableIndex = m_currResTableIndex;
        // This uses the type row last handled by resourceTypeChanged().
        createNewResourceFromTableIndex( tableIndex );
    }
    
    /** 
     * Called on File/New
     */
    public void doNew()
    {
        ResourceEditor.s_editor.openNewFile();
    }
      
    /** 
     * Called on File/Open
     */
    public static boolean doOpen( JFrame frame )
    {
        JFileChooser fc = ResourceEditor.getFileChooser();
        ExtensionFilter rsrcFilter = 
            new ExtensionFilter("Danger Resource Files", 
                                new String[] { ".rsrc" } );
        ExtensionFilter phpFilter = 
            new ExtensionFilter("PHP Files", 
                                new String[] { ".php" } );
        ExtensionFilter serviceFilter = 
            new ExtensionFilter("Service Files", 
                                null );
        fc.setDialogTitle("Open RSRC File");
        fc.setAcceptAllFileFilterUsed(false);
        fc.addChoosableFileFilter( serviceFilter );
        fc.addChoosableFileFilter( phpFilter );
        // JFileChooser makes the most recently added filter the current one, so the .rsrc filter
        // is added last to be the default.
        fc.addChoosableFileFilter( rsrcFilter );
        int rtn = fc.showOpenDialog( frame );                                  
        File file = fc.getSelectedFile();
        // Both approval and a chosen file are needed. The chooser's directory is stored only after
        // the open call returns.
        if ((rtn == JFileChooser.APPROVE_OPTION) && (file != null))  
        {            
            ResourceEditor.s_editor.openRsrcFile( file, true );
            ResourceEditor.updateFileChooserDir(fc);
            return true;
        }
        return false;
    }
    
    /** 
     * Called when the user asks to edit the
     * recent files setup.
     */
    public static void doOpenRecent( JFrame frame )
    {
        OpenRecentDialog.createAndShow( frame );
    }
    
    /**
     * Show the edit favorites "dialog box"
     *
     * @param frame  The frame over which to center the dialog.
     */
    public static void editFavorites( JFrame frame )
    {
        EditFavoritesDialog.createAndShow( frame );
    }
    
    /**
     * Add the file to the favorites list.
     *
     * @param f  The file to add.
     */
    public static void addToFavorites( File f )
    {
        ResourceEditor.addToFavorites( f );
    }
     
    public RsrcController getController() { return m_controller; }
    
    public void doSave()
    {
        // The controller performs the save. saveCurrent() and saveCompleted() are the frame's part
        // of it.
        m_controller.doSave();
    }
    
    /**
     * Asks the current editor to store its contents back to
     * the file, so the controller can save them.
     */
    public void saveCurrent()
    {
        // This flushes the open editor, using the key and comment text on screen.
        if ( m_editor != null )
            m_editor.saveToResourceFromPanel( m_keyField.getText(),
                                              m_commentsField.getText() );
    }
    
    /**
     * Advises the resource editor that the controller has completed
     * a save and can be re-loaded.
     * <p>
     *
     */
    public void saveCompleted()
    {
        //  See if there is a raw editor and, if so, reload it.
        //
        if ( m_rawEditor != null )
            m_rawEditor.doReload();
    }
    
    
    /**
     * Displays a dialog box in which a user can choose
     * which Java file to save the contents of this file.
     * <p>
     */
    public void doExportJava()
    {
        JFileChooser fc = ResourceEditor.getFileChooser();
        ExtensionFilter filter = 
            new ExtensionFilter("Java Source Files", 
                                new String[] { ".java" } );
        fc.setDialogTitle("Export Java Code");
        fc.setAcceptAllFileFilterUsed(false);
        fc.addChoosableFileFilter( filter );
        // The chooser is shared through ResourceEditor, so its title and filter are set on each
        // use.
        int rtn = fc.showSaveDialog( this );                                  
        File file = fc.getSelectedFile();
        if ( rtn != JFileChooser.APPROVE_OPTION || file == null )  
            return;
        if ( file.exists() )
        {
            String[] options = { "Save", "Cancel" };
            rtn = JOptionPane.showOptionDialog( this, 
                "Save over existing file?  This will overwrite the " +
                "existing file, deleting any existing data there.", 
                "Save over existing file?", 
                JOptionPane.DEFAULT_OPTION, 
                JOptionPane.QUESTION_MESSAGE, 
                null, options, options[1] );
            // With DEFAULT_OPTION and custom options, the result is the chosen index. "Save" is
            // index 0, which equals YES_OPTION. Cancel and closing the dialog (-1) both return
            // here.
            if ( rtn != JOptionPane.YES_OPTION )
                return;
        }
        try 
        {
            exportJava( file );
            ResourceEditor.updateFileChooserDir(fc);
        } 
        catch (Exception e) 
        {
            String message = e.getMessage();
            // The stack trace is printed only when the exception has no message to show in the
            // dialog.
            if ( message == null )
                e.printStackTrace();
            JOptionPane.showMessageDialog( this, 
                                           "The file could not " +
                                           "be saved: " + 
                                            e.getMessage() );
        }        
    }
    
    /**
     * Exports the resource file as Java code to the given file.
     * <p>
     *
     * @param f  The file to create.
     */
    private void exportJava( File f )
    {
        m_resourceFile.exportJava( f, m_controller );
    }
    
    /** 
     * Called on File/Save As
     */
    public void doSaveAs()
    {
        // Edits still in the editor are written into the resource file before it is saved under
        // the new name.
        if ( m_editor != null )
            m_editor.saveToResourceFromPanel( m_keyField.getText(),
                                              m_commentsField.getText() );

        JFileChooser fc = ResourceEditor.getFileChooser();
        ExtensionFilter filter = 
            new ExtensionFilter("Danger Resource Files", 
                                new String[] { ".rsrc" } );
        fc.setDialogTitle("Save RSRC File");
        fc.setAcceptAllFileFilterUsed(false);
        fc.addChoosableFileFilter( filter );
        int rtn = fc.showSaveDialog( this );                                  
        File file = fc.getSelectedFile();
        if ( rtn != JFileChooser.APPROVE_OPTION || file == null )  
            return;
        if ( file.exists() )
        {
            String[] options = { "Save", "Cancel" };
            rtn = JOptionPane.showOptionDialog( this, 
                "Save over existing file?  This will overwrite the " +
                "existing file, deleting any existing data there.", 
                "Save over existing file?", 
                JOptionPane.DEFAULT_OPTION, 
                JOptionPane.QUESTION_MESSAGE, 
                null, options, options[1] );
            if ( rtn != JOptionPane.YES_OPTION )
                return;
        }
        try 
        {
            m_resourceFile.saveAs( file );
            ResourceEditor.updateFileChooserDir(fc);
            // m_file changes only once saveAs() has succeeded.
            m_file = file;
        } 
        catch (Exception e) 
        {
            String message = e.getMessage();
            if ( message == null )
                e.printStackTrace();
            JOptionPane.showMessageDialog( this, 
                                           "The file could not be saved: " + 
                                            e.getMessage() );
            return;
        }        
        if ( Prefs.getShowPath() )
            setTitle( file.getPath() );
        else
            setTitle( file.getName() );
    }
    
    /** 
     * Called on File/Revert
     */
    public void doRevert()
    {
        // See if the you would like to discard changes.
        //
        if ( m_resourceFile.getModifiedSinceSave() )
        {
            String[] options = { "Discard", "Cancel" };
            int rtn = JOptionPane.showOptionDialog( this, 
                    "You have modified this file.  Reverting will " + 
                    "discard your changes.", 
                    "Discard Changes?", 
                    JOptionPane.DEFAULT_OPTION, 
                    JOptionPane.QUESTION_MESSAGE, 
                    null, options, options[1] );
            // This follows the same index rule: 0 is "Discard".
            if ( rtn != JOptionPane.YES_OPTION )
                return;
        }
        
        //  Well, then.  Let's revert, reporting any failure.
        //
        try
        {
            // The tables are rebuilt below even if the revert fails, so they show whatever the
            // file now holds.
            m_resourceFile.revert();
        }
        catch( Exception e )
        {
            JOptionPane.showMessageDialog( this, 
                                           "The file could not be reverted: " + 
                                           e.getMessage() );
        }

        //  Rebuild the resource tables.
        //
        resourceFileChanged( false );
    }
    
    /** 
     * Called on File/Reload
     */
    public void doReload()
    {
        // See if the you would like to discard changes.
        //
        if ( m_resourceFile.getModifiedSinceSave() )
        {
            String[] options = { "Discard", "Cancel" };
            int rtn = JOptionPane.showOptionDialog( this, 
                    "You have modified this file using the resource editor. " + 
                    " Reloading will discard your changes.", 
                    "Discard Changes?", 
                    JOptionPane.DEFAULT_OPTION, 
                    JOptionPane.QUESTION_MESSAGE, 
                    null, options, options[1] );
            if ( rtn != JOptionPane.YES_OPTION )
                return;
        }        
        
        //  Ask the controller to reload, and then rebuild the
        //  resource table.
        //
        if ( m_file != null )
        {
            //  Ask the controller to do the work.
            //
            try
            {
                m_controller.reload();
            }
            catch( Exception e )
            {
                JOptionPane.showMessageDialog( this, 
                                               "The file could not be reloaded: " + 
                                                e.getMessage() );
                // On failure, this returns before the rebuild and the preview update.
                return;
            }
            
            //  Rebuild the tables after re-loading.
            //
            resourceFileChanged( false );
        }

        //  Update the preview window.
        //
        doPreview();
    }
    
    /**
     * Called after the associated resource file is reloaded.
     * <p>
     *
     * @param res   The revised resource file.
     * @param orig  The file from which the resources were reloaded.
     */
    public void reload( ResourceFile res, File orig )
    {
        // This only swaps the references. Callers are expected to rebuild the tables afterwards,
        // as doReload() does with resourceFileChanged().
        m_resourceFile = res;
        m_file = orig;
    }
    
    /**
     * When a resource file is changed, tell the frame to delete
     * any references to resources of the old file
     * <p>
     */
    public void purgeOldResources()
    {
        //  Reset the selected resources.  (The selected
        //  resource is the resource that is remembered as
        //  having been selected the last time a resource type
        //  was selected.
        //
        for ( int i = 0; i < 24; i++ )
        {
            // Every type's remembered row goes back to 0, because the old rows belong to the
            // previous data.
            m_selectedResource[i] = 0;
        }

        //  Get rid of the current resource.
        //
        m_currResource = null;
        
        //  Turn off the editor pane.
        //
        m_mainPane.setBottomComponent( null );
        // The editor is dropped without saving, since its resource belongs to the data being
        // replaced.
        m_editor = null;
    }
    
    /** 
     * Called when the user asks to close the file.
     */
    public void doClose()
    {
        m_controller.doClose();
    }
    
    /** 
     * Called on close, so that we can ask if we should
     * really close.
     */
    public boolean willClose()
    {
        //  See if the you would like to discard changes.
        //
        if ( m_resourceFile.getModifiedSinceSave() )
        {
            String[] options = { "Discard", "Cancel" };
            int rtn = JOptionPane.showOptionDialog( this, 
                    "You have modified this file.  Do you want to discard " +
                    "your changes?", 
                    "Discard Changes?", 
                    JOptionPane.DEFAULT_OPTION, 
                    JOptionPane.QUESTION_MESSAGE, 
                    null, options, options[1] );
            // Returning false keeps the frame open with its changes.
            if ( rtn != JOptionPane.YES_OPTION )
                return false;
        }
        
        // Get rid of the frame.
        //
        setVisible(false);
        // The frame is disposed only on this path, because the window's close button has no
        // default action.
        dispose();
        return true;
    }
    
    /** 
     * Saves the location of the frame in the preferences.
     */
    public void saveLocationToPrefs()
    {
        Prefs.setRsrcFrameLocation(getLocation());
    }
    
    /**
     * @param resource  The resource to be cut into the clipboard.
     */
    public void doCutResource(DangerResource resource)
    {
        // Cut is a delete that first puts the resource on the shared clipboard.
        deleteResource( resource, true );
    }
    
    /**
     * @param resource  The resource to be copied into the clipboard.
     */
    public void doCopyResource(DangerResource resource)
    {
        setClipboardResource( resource );
    }
    
    /**
     * Pastes the resource found in the global clipboard
     * into this resource file.
     * <p>
     */
    public void doPasteResource()
    {
        //  Get the item from the global clipboard.
        //
        DangerResource garbageResource = ResourceEditor.getClipboardResource();
        if ( garbageResource != null )
        {
            //  Now clone it into a new resource with a unique name.
            //
            DangerResource newResource = (DangerResource)garbageResource.clone();
            // The clipboard resource is cloned, so it keeps its own copy and can be pasted again.
            // Each paste gets its own unique key.
            m_resourceFile.assignUniqueKey( newResource );
            m_resourceFile.addResource( newResource );

            //  Finally, rebuild our resource type table and get the
            //  new pasted resource selected.
            //
            int pasteType = garbageResource.getType();
            // The table is rebuilt before the type row is selected, and the last resource of the
            // type is then taken to be the pasted one.
            rebuildResourceTypeTable();
            int viewRow = tableIndexFromResourceType( pasteType );
            m_typeTable.setRowSelectionInterval( viewRow, viewRow );
            resourceTypeChanged();
            updateResourceTable( false );
            int num = m_resourceFile.getNumResources( pasteType );
            selectResource( num - 1 );
        }
    }
    
    /**
     * @param resource  The resource to delete.
     */
    public void doDelete(DangerResource resource)
    {
        deleteResource( resource, false );
    }
    
    /**
     * @param resource  The resource to duplicate.
     */
    public void doDuplicate(DangerResource resource)
    {
        //  Copy the resource to the clipboard, then paste it.
        //
        doCopyResource( resource );
        // Duplicate goes through the shared clipboard, so it replaces whatever was copied before.
        doPasteResource();        
    }
    
    /**
     * We override this method so that we won't try to do anything
     * in the edit menu items when no editor is active.
     * <p>
     * @return The focused text component or null if there is none
     *         appropriate.
     */
    JTextComponent getFocusedTextComponent()
    {
        // With no editor loaded, text commands have nothing to act on, so no component is
        // reported.
        return m_editor != null ? super.getFocusedTextComponent() : null;
    }

    
    /**
     * Called on Edit/Edit Raw Text
     */
    public void doEditRawText()
    {
        // The raw editor works on the file on disk, so a file that has never been saved cannot be
        // opened in it.
        if ( m_file == null )
        {
            JOptionPane.showMessageDialog( this, 
                    "You must save the file before editing." );
            return;
        }
        try
        {
            // m_rawEditor stays set until rawEditorClosed(), which also disables Edit Raw Text so
            // only one can be open.
            m_rawEditor = new RawEditor( m_file, this );
        }
        catch( Exception e )
        {
            JOptionPane.showMessageDialog( this, 
                                           "The file could not be edited: " + 
                                            e.getMessage() );
            return;
        }
        m_rawEditor.setVisible( true );
    }


    /**
     * Called on Edit/Edit File Info
     */
    public void doFileInfo()
    {
        FileInfoDialog.createAndShow( m_resourceFile );
    }
    
    /**
     * Tells the editor to add a new widget of the specified
     * type.  Returns whether the widget could be added.
     * <p>
     * @param iWhat The operation to perform
     * @return Whether the operation can be performed.
     */
    public boolean addNewWidget( int iWhat )
    {
        boolean canAdd = false;
        // Only window-style editors accept new widgets. For any other editor, false is returned
        // and nothing changes.
        if ( m_editor instanceof WindowEditor )
        {
            //  The currently selected editor can handle widgets.
            //
            WindowEditor we = (WindowEditor)m_editor;
            we.doNewWidget( iWhat );
            canAdd = true;
        }
        return canAdd;
    }
    
    /**
     * A RawEditor calls this method when it is being closed.
     * This resets this RsrcFrame's raw editor so that we can
     * open another in the future.
     * <p>
     * @param rawEditor The RawEditor that is closing.
     */
    public void rawEditorClosed( RawEditor rawEditor )
    {
        // Clearing this re-enables Edit Raw Text the next time the Edit menu opens.
        m_rawEditor = null;
    }
    
    /**
     * Called by Edit/Preferences to edit the preferences.
     */
    public void doPrefs()
    {
        PrefsDialog.createAndShow();
    }
    
    /** 
     * Called to toggle editing in the preview window.
     */
    public void enablePreviewEditing() 
    { 
        Preview.togglePreviewEditing(); 
        // The check mark is re-read from the preferences after the toggle rather than simply
        // flipped.
        miPreviewEditing.setSelected( Prefs.getPreviewEditing() ); 
    }
    
    /** 
     * Called to allow or disallow the opening of multiple
     * files.
     */
    public void allowMultipleFiles()
    {
        boolean curSetting = Prefs.getAllowMultipleFiles();
        curSetting = !curSetting;
        // The preference is stored before the check mark is updated to match.
        Prefs.setAllowMultipleFiles( curSetting );
        miAllowMultipleFiles.setSelected( curSetting );
    }
    
    public void doEditDirectives()
    {
        
    }  
    
    /**
     * Find the "next" resource based on the find parameters in
     * the Find Resource dialog.
     * <p>
     */
    public void doFind()
    {
        FindDialog dlg = new FindDialog( this );
        dlg.setVisible(true);
        // This is read after setVisible(true) returns, which relies on the dialog being modal.
        // null skips the search.
        String findText = dlg.getFindString();
        if ( findText != null )
        {
            int type = dlg.getResourceType();
            int findWhat = dlg.getMatchType();
            boolean matchCase = dlg.getMatchCase();
            // The search starts after the current resource, or from the top when none is selected.
            selectNextResource( m_currResource, 
                                findText, 
                                type, 
                                findWhat, 
                                matchCase );
        }
    }  
    

    /**
     * Find the "next" resource based on the last find parameters in
     * the Find Resource dialog.
     * <p>
     */
    public void doFindNext()
    {
        // This reuses the criteria kept by FindDialog from the last search. It does nothing if no
        // search has been made.
        String findText = FindDialog.getFindNextString();
        if ( findText != null )
        {
            int type = FindDialog.getNextResourceType();
            int findWhat = FindDialog.getNextMatchType();
            boolean matchCase = FindDialog.getNextMatchCase();
            selectNextResource( m_currResource, 
                                findText, 
                                type, 
                                findWhat, 
                                matchCase );
        }
    } 
    
    /** 
     * Called on Resource/Refresh Preview
     */
    public void doPreview()
    {      
        //  Ask the current window editor to update the preview.
        //
        if ( m_editor != null )
            m_editor.preview();
        
        //  Now update the layout frame, if it exists.
        //
        updateLayoutFrame();
    }
    
    /**
     * Update the layout frame, if found, to match the current
     * selection.
     * <p>
     */
    private void updateLayoutFrame()
    {
        //  Call this a little bit later to avoid concurrency
        //  conflicts with AWT.
        //
        EventQueue.invokeLater(new LayoutFrameUpdater(this));
    }
    
    //  Updates the layout frame with the file name and current resource.
    //
    void updateLayoutFrameNow()
    {
        //  Send what information we have to the preview.
        //
        String curLabel;
        // The label is the file name, plus " - key" when a preview window exists and a resource is
        // selected. For example, "app.rsrc - kMainScreen".
        if ( m_file != null )
            curLabel = m_file.getName();
        else
            curLabel = "Untitled";
        if ( Preview.s_anyWindow != null && m_currResource != null )
        {
            curLabel += " - " + m_currResource.getKey();
        }
        
        //  Update the layout frame.
        //
        LayoutFrame.update( curLabel );
    }
    
    /**
     * Selects the first resource of any type whose key matches
     * the given text.
     * <p>
     * @param previewWhat The key to look for.
     * <p>
     */
    public void previewResource( String previewWhat )
    {
        // -1 searches every type, and match type 2 matches keys only.
        selectResource( previewWhat, -1, 2 );
    }
    
    /**
     * Finds the first resource matching the given text and
     * selects it.
     * <p>
     * @param name       The text to find.
     * @param type       The resource type to search, or -1 for any.
     * @param matchType  What to match against.
     * @return Whether a resource was found.
     *<p>
     */
    private boolean selectResource( String name, int type, int matchType )
    {
        // Passing no start resource searches from the top, so no wrap prompt is ever shown.
        return selectNextResource( null, name, type, matchType );
    }
    
    /**
     * Finds the first resource matching the given text and
     * selects it.
     * <p>
     * @param name       The text to find.
     * @param type       The resource type to search, or -1 for any.
     * @param matchType  What to match against.
     * @param matchCase  Whether to match case.
     * @return Whether a resource was found.
     * <p>
     */
    private boolean selectResource( String name, 
                                    int type, 
                                    int matchType,
                                    boolean matchCase )
    {
        return selectNextResource( null, name, type, matchType, matchCase );
    }

    
    /**
     * Finds the next resource matching the given text and
     * selects it, ignoring case.
     * <p>
     * @param oldResource  The resource after which to start searching.
     * @param name       The text to find.
     * @param type       The resource type to search, or -1 for any.
     * @param matchType  What to match against.
     * @return Whether a resource was found.
     * <p>
     */
    private boolean selectNextResource( DangerResource oldResource, 
                                        String name, 
                                        int type, 
                                        int matchType )
    {
        // This overload never matches case.
        return selectNextResource( oldResource, 
                                   name, 
                                   type, 
                                   matchType,
                                   false );
    }
    
    
    /**
     * Selects the next resource containing "NEW:" or "EDIT:",
     * offering to start again from the beginning when none
     * is left.
     * <p>
     * @return Whether such a resource was found.
     * <p>
     */
    private boolean selectNextLocalizerChange()
    {
        //  Find any of the change items.
        //
        ResourceSpecifier resourceNew = 
            m_resourceFile.findResource( m_currResource, 
                                         "NEW:", 
                                         -1, 
                                         FindDialog.MATCH_TYPE_ALL,
                                         true );
        // Both markers are searched from the current resource, across all types, matching key or
        // text, with case significant.
        ResourceSpecifier resourceEdit = 
            m_resourceFile.findResource( m_currResource, 
                                         "EDIT:", 
                                         -1, 
                                         FindDialog.MATCH_TYPE_ALL,
                                         true );
        
        //  Figure out which one, if any, has the lower index.
        //
        ResourceSpecifier resource = resourceNew;
        if ( resourceEdit != null )
        {
            if ( resource == null )
                resource = resourceEdit;
            else
            {
                //  Compare the two.  First look at the type table
                //  indexes, then compare the resource indexes.  Lower
                //  values win.
                //
                int tableIndexEdit = tableIndexFromResourceType( resourceEdit.getType() );
                int tableIndexNew = tableIndexFromResourceType( resource.getType() );
                // The earlier one in display order wins: first by type row, then by index. For
                // example, "NEW:" at row 3 index 5 and "EDIT:" at row 3 index 2 selects the
                // "EDIT:" one.
                if ( tableIndexEdit < tableIndexNew )
                    resource = resourceEdit;
                else if ( tableIndexEdit ==  tableIndexNew
                       && resourceEdit.getIndex() < resource.getIndex() )
                    resource = resourceEdit;
            }
        }
        if ( resource != null )
        {
            //  We found a matching resource.  Do the indicated
            //  selection function for it.
            //
            int type = resource.getType();
            int index = resource.getIndex();
            int tableIndex = tableIndexFromResourceType( type );
            selectResource( tableIndex, index );
            
            //  Return success.
            //
            return true;
        }
        
        //  If we get here, we failed to find anything to do.  Tell
        //  the user what happened.
        //
        if ( m_currResTableIndex == 0 
          && m_currResSelection == 0 )
        {
            // When the current position is already the first resource of the first type, a failed
            // search has covered everything, so no wrap is offered.
            JOptionPane.showMessageDialog( this, 
                                           "No changes required." );
            return false;
        }

        //  Ask to wrap around and return if the user selects Cancel.
        //
        String[] options = { "Search", "Cancel" };
        int rtn = JOptionPane.showOptionDialog( this, 
            "No more changes were found. Start the search from the beginning?", 
            "Start search from beginning?", 
            JOptionPane.DEFAULT_OPTION, 
            JOptionPane.QUESTION_MESSAGE, 
            null, options, options[1] );
        if ( rtn != JOptionPane.YES_OPTION )
            return false;
        
        //  Just try again from the top.
        //
        selectResource( 0, 0 );
        // After moving to the top, the search repeats from there.
        return selectNextLocalizerChange();
    }
  
    /**
     * Finds the next resource matching the given text and
     * selects it.  If none is found after the given resource,
     * offers to start again from the beginning.
     * <p>
     * @param oldResource  The resource after which to start searching.
     * @param name       The text to find.
     * @param type       The resource type to search, or -1 for any.
     * @param matchType  0 for key or text, 1 for text, otherwise key.
     * @param matchCase  Whether to search for matching case.
     * @return Whether a resource was found.
     * <p>
     */
    private boolean selectNextResource( DangerResource oldResource, 
                                        String name, 
                                        int type, 
                                        int matchType,
                                        boolean matchCase )
    {
        ResourceSpecifier resource = 
            m_resourceFile.findResource( oldResource, name, type, matchType, 
                                         matchCase );
        
        //  If we have not found a resource, ask to wrap around
        //  and return if the user selects Cancel.
        //
        if ( resource == null && oldResource != null )
        {
            // A wrap is offered only when the search started after some resource. A search from
            // the top has nothing left to cover.
            String[] options = { "Find", "Cancel" };
            int rtn = JOptionPane.showOptionDialog( this, 
                "No matches were found. Start the search from the beginning?", 
                "Start search from beginning?", 
                JOptionPane.DEFAULT_OPTION, 
                JOptionPane.QUESTION_MESSAGE, 
                null, options, options[1] );
            if ( rtn != JOptionPane.YES_OPTION )
                return false;
            
            //  Just try again from the top.
            //
            resource = m_resourceFile.findResource( null, name, type, matchType, 
                                                    matchCase );
        }        
        if ( resource != null )
        {
            //  We found a matching resource.  Do the indicated
            //  selection function for it.
            //
            int nType = resource.getType();
            int nIndex = resource.getIndex();
            int tableIndex = tableIndexFromResourceType( nType );
            selectResource( tableIndex, nIndex );
            
            //  Return success.
            //
            return true;
        }
        
        //  If we get here, we failed to find a matching resource.
        //  Tell the user what happened.
        //
        String matchText;
        // For example, key-only matching on "kFoo" across all types gives: A resource containing
        // the key "kFoo" could not be found.
        if ( matchType == FindDialog.MATCH_TYPE_ALL )
            matchText = "the key or text";
        else if ( matchType == FindDialog.MATCH_TYPE_TEXT )
            matchText = "the text";
        else
            matchText = "the key";
        String resourceText;
        if ( type == -1 )
            resourceText = "resource";
        else
            resourceText = "resource of the specified type";
        
        JOptionPane.showMessageDialog( this, 
                                       "A " + resourceText + " containing " + 
                                        matchText + " \"" +
                                        name + "\" could not be found." );
        return false;
    }
    
    /**
     * Selects the indicated resource by type and index.
     * <p>
     *
     * @param tableIndex The type table index of the resource type.
     * @param resIndex   The resource index of the resource
     */
    private void selectResource( int tableIndex, int resIndex )
    {
        // The order matters. The type row is selected, the type change is forced (single-row
        // events are ignored), the rows are refilled without reselecting, and finally the
        // requested row is selected.
        m_typeTable.setRowSelectionInterval( tableIndex, tableIndex );
        resourceTypeChanged();
        updateResourceTable( false );
        selectResource( resIndex );
    }
    
    /**
     * Selects the indicated row.
     * <p>
     *
     * @param row   The index of the row in the resource table.
     */
    private void selectResource( int row )
    {
        // This does not run resourceSelectionChanged() itself when it is a single-row selection
        // event. Callers that need the editor loaded call it afterwards.
        m_resTable.setRowSelectionInterval( row, row );
        
        //  scrollRectToVisible only scrolls to the row reliably
        //  once the split pane has been validated.
        //
        m_mainPane.validate();
        Rectangle cellRect = m_resTable.getCellRect(row, 0, false);
        m_resTable.scrollRectToVisible( cellRect );
    }

    /**
     * Sets the resource in the global clipboard.
     * <p>
     * @param r  The resource to set.
     */
    private void setClipboardResource( DangerResource r )
    {
        //  Regardless of where the copy came from, we store
        //  the resource in the ResourceEditor copy paste buffer.
        //
        ResourceEditor.setClipboardResource( r );
    }
 
    /**
     * Deletes the resource in the given row.
     * <p>
     *
     * @param row   The index of a row in the resource table.
     * @param cut   Whether this is a cut operation.
     */
    private void deleteResource(int row, boolean cut)
    {
        DangerResource r = getResourceInRow(row);
        deleteResource( r, cut );
    }
    
    /**
     * Deletes the indicated resource from the resource file.
     * <p>
     *
     * @param resource   The resource to delete.
     * @param cut        Whether this is a cut operation.
     */
    private void deleteResource( DangerResource resource, boolean cut )
    {  
        //  For a cut, put what we are deleting into the
        //  clipboard.
        //
        if ( resource != null )
        {
            // The clipboard takes the resource before it is removed from the file.
            if ( cut )
                setClipboardResource( resource );
            // The current resource is dropped before deletion, so nothing keeps showing the
            // deleted object.
            m_currResource = null;
            m_resourceFile.deleteResource(resource);
            rebuildResourceTypeTable();
            // Reselecting keeps the same row number, which now shows the next resource. For
            // example, deleting row 3 of 6 selects the former row 4. Deleting row 5 of 6 leaves 5
            // rows, so nothing is selected.
            updateResourceTable();
        }
    }
    
    /**
     * Returns the resource for the row specified for the
     * resource type currently being shown.
     * <p>
     *
     * @param row   The index of a row in the resource table.
     */
    private DangerResource getResourceInRow(int row)
    {
        // The row is read against the type currently shown.
        return m_resourceFile.getResource( 
                resourceTypeFromTableIndex(m_currResTableIndex), 
                row);
    }
    
    /**
     * Gets the selected resource if one is selected or null if
     * none are selected.
     * <p>
     * @return the selected resource, or null if not one.
     */
    private DangerResource getSelectedResource()
    {
        // This uses the cached m_currResSelection, not the table's live selection.
        DangerResource resource = null;
        if ( m_currResTableIndex >= 0 && 
             m_currResSelection >= 0 )
        {
            resource = m_resourceFile.getResource(
                                resourceTypeFromTableIndex(m_currResTableIndex), 
                                m_currResSelection );
        }
        return resource;
    }
 
    /**
     * Puts the key and size of the indicated resource
     * into the resource table.  Embedded strings show
     * their text instead of a key.
     * <p>
     *
     * @param r     The resource
     */
    private void addToResourceTable(DangerResource r)
    {
        String key;
        // Embedded strings have their text in the Key column.
        if ( r instanceof EmbeddedString )
            key = ((EmbeddedString)r).getString();
        else
        {
            key = r.getKey();
        }
        
        //  If the string has embedded HTML, put quotes around
        //  it.  Otherwise, it shows up as HTML.
        //
        if ( key.startsWith("<html>") )
            key = "\"" + key + "\"";
            
        // The Bytes column shows getRDBSize() for each resource.
        Object[] rowData = { key, new Integer(r.getRDBSize()) };
        m_resModel.addRow( rowData );
    }
 
    /**
     * Updates the resource type table.  This does not
     * affect the resource table.
     * <p>
     */
    public void updateResourceTypeTable()
    {
        int sum = 0;
        int byteSum = 0;
        // The last row is always Total. This updates counts in place and is only correct while the
        // same set of types is non-empty. For example, Alerts 2/100 and Strings 5/300 give a Total
        // of 7/400.
        int totalRow = m_typeModel.getRowCount() - 1;
        for ( int row = 0; row < totalRow; row++ )
        {
            int type = resourceTypeFromTableIndex( row );
            int count = m_resourceFile.getNumResources( type );
            int numBytes = m_resourceFile.getNumBytes( type );
            Integer iCount = new Integer(count);
            Integer iNumBytes = new Integer(numBytes);
            m_typeModel.setValueAt( iCount, row, 1 );
            m_typeModel.setValueAt( iNumBytes, row, 2 );
            sum += count;
            byteSum += numBytes;
        }
        Integer iSum = new Integer(sum);
        Integer iByteSum = new Integer(byteSum);
        m_typeModel.setValueAt( iSum, totalRow, 1 );
        m_typeModel.setValueAt( iByteSum, totalRow, 2 );
    }
    
    /**
     * Rebuilds the resource type table based on the currently
     * active resource file.  This includes entering the data
     * in the file and selecting the appropriate table entry
     * for the type of resource currently selected.  Usually,
     * this would be done when a new resource file is added
     * or the current file is changed.
     * <p>
     *
     */
    public void rebuildResourceTypeTable()
    {
        int sum = 0;
        int byteSum = 0;
        int currType = 0;
        try
        {
            //  Remember the current selection, using the currently selected
            //  row.
            //
            int tableRow = m_typeTable.getSelectedRow();
            currType = resourceTypeFromTableIndex( tableRow );
            // The selection is remembered by type, not row, because rows shift when a type gains
            // its first resource or loses its last.
            m_typeTable.removeRowSelectionInterval( 0, m_typeModel.getRowCount() - 1 );
        }
        catch( Exception e )
        {
            // The error is reported but the rebuild continues, with type 0 as the type to
            // reselect.
            getController().displayExceptionError( "Error in rebuildResourceTypeTable:", e );
        }
        
        //  Clear the existing table contents.
        //
        int curRows = m_typeModel.getRowCount() - 1;
        // All rows except the last are removed, so the Total row from s_typeListData is never
        // removed, only moved.
        for ( int row = 0; row < curRows; row++ )
        {
            m_typeModel.removeRow( 0 );
        }
        
        //  We run down the list of possible resources to find 
        //  entries and counts, starting with alerts and skipping
        //  zero entries.
        //
        int row = 0;
        // Rows follow menu index order, which is the alphabetical order of s_resTypeNames. Types
        // with no resources get no row.
        for ( int i = 0; i < kResType_NumTypes; i++ )
        {
            //  Get the actual resource type and see if we have
            //  any.  Skip this type if we have none.
            //
            int type = resourceTypeFromMenuIndex( i );
            int count = m_resourceFile.getNumResources( type );
            if ( count == 0 )
                continue;
            int numBytes = m_resourceFile.getNumBytes( type );
            
            //  Create the row array for this resource type.
            //
            Integer iCount = new Integer(count);
            Integer iNumBytes = new Integer(numBytes);
            // Each insertion at position row pushes Total down. With three non-empty types, they
            // take rows 0 to 2 and Total ends at row 3.
            m_typeModel.insertRow( row, (Object[])null );
            m_typeModel.setValueAt( s_resTypeNames[i], row, 0 );
            m_typeModel.setValueAt( iCount, row, 1 );
            m_typeModel.setValueAt( iNumBytes, row, 2 );
            ++row;
            sum += count;
            byteSum += numBytes;
        }
                
        //  Fill in the "Total" row.
        //
        Integer iSum = new Integer(sum);
        Integer iByteSum = new Integer(byteSum);
        m_typeModel.setValueAt( iSum, row, 1 );
        m_typeModel.setValueAt( iByteSum, row, 2 );
        
        //  Select the row for the current resource type, if one
        //  was found in the new resource file.
        //
        int tableIndex = tableIndexFromResourceType( currType );
        // If the previous type has no resources left, the first row is selected. In a file with no
        // resources, that row is Total.
        if ( tableIndex >= 0 )
        {
            //  Convert the type to index in the table.  Use this index
            //  to set the selection.  This should set up a selection
            //  event for the table.
            //
            m_typeTable.setRowSelectionInterval( tableIndex, tableIndex );
        }
        else
        {
            //  Use the first type.
            //
            m_typeTable.setRowSelectionInterval(0, 0);
        }
    }

    
    /**
     * Builds the resource table based on the current resource
     * file and the selected row in the resource type table,
     * keeping the selected row if it still exists.
     * <p>
     *
     */
    public void updateResourceTable()
    {
        updateResourceTable( true );
    }
    
    /**
     * Builds the resource table based on the current resource
     * file and the selected row in the resource type table.  
     * This should be done whenever we are moved from one
     * resource type to another.
     * <p>
     *
     * @param reselect  Whether to reselect the previously selected row.
     */
    private void updateResourceTable( boolean reselect )
    {
        //  If we have anything, blast it.
        //
        int curRows = m_resModel.getRowCount();
        // Suppression covers the clearing and refilling, so the row removals never load an editor.
        m_suppressresourceSelectionChanged = true;
        // The row is saved before the selection is cleared, for optional reselection at the end.
        int savedRow = m_resTable.getSelectedRow();
        if ( curRows > 0 )
        {
            //  Remove all selected rows before deleting the data.
            //  The system doesn't clear them when the entire table 
            //  is cleared.
            //
            m_resTable.removeRowSelectionInterval( 0, curRows - 1 );
        }
        
        //  Reset the current resource selection, because it is
        //  about to be destroyed.
        //
        m_currResSelection = -1;
        // Rows are always removed from the front. The count was read before the loop began.
        for ( int row = 0; row < curRows; row++ )
        {
            m_resModel.removeRow( 0 );
        }
        
        //  If somehow we don't have a valid resource type (which
        //  we should), bag it.
        //
        if ( m_currResTableIndex < 0 )
            return;
        int resType = 
            resourceTypeFromTableIndex( m_currResTableIndex );
        if ( resType < 0 )
            return;
        
        //  We now have a selected table index, which
        //  by definition indicates a type.  Now
        //  add the resources of that type to the list.
        //
        int resIndex = 0;
        // The loop ends at the first null, so getResource() must return null for an index past the
        // last resource.
        for ( ; ; ) 
        {
            DangerResource res = m_resourceFile.getResource( resType, resIndex );
            if ( res == null )
                break;
            addToResourceTable( res );
            ++resIndex;
        }

        //  Restore the previous selection, if requested.
        //
        m_suppressresourceSelectionChanged = false;
        // The saved row is reused only when it still exists. For example, with saved row 4 and 3
        // resources, nothing is selected.
        if ( reselect 
          && savedRow >= 0
          && savedRow < resIndex && resIndex > 0 )
            selectResource( savedRow );
    }
    
    /**
     * Converts from a table index to a resource
     * type.
     * <p>
     * @param tableIndex Table index to convert.
     * @return Resource type, or -1 if none.
     */
    public int resourceTypeFromTableIndex( int tableIndex )
    {
        //  If we don't have a valid index, return an invalid
        //  type.
        //
        if ( tableIndex < 0 )
            return -1;
                
        //  The menu index is in the model.  We search
        //  for it in our name array to get the index.
        //
        String name = (String)m_typeModel.getValueAt( 
                            tableIndex, 
                            0 );
        // The display name in column 0 is the key back to the menu index. "Total" matches no name
        // and gives -1.
        int menuIndex = -1;
        for ( int i = 0; i < kResType_NumTypes; i++ )
        {
            if ( name.equals( s_resTypeNames[i] ) )
            {
                menuIndex = i;
                break;
            }
        }     
        if ( menuIndex < 0 )
            return -1;
        
        //  Now convert the menu index to a resource.
        //
        return resourceTypeFromMenuIndex( menuIndex );
   }
    
    /**
     * Converts from a menu index (a kResType_ constant) to a
     * resource type.
     * <p>
     * @param menuIndex Menu index to convert.
     * @return Resource type, or -1 if none.
     */
    public int resourceTypeFromMenuIndex( int menuIndex )
    {
        int resType;
        switch( menuIndex )
        {
            // Menu index 3 is Containers, which is type 16. Menu indexes 4 to 16 map to types 3 to
            // 15, and 0 to 2 map to themselves. For example, "Strings" is menu index 14, which is
            // type 13.
            case kResType_Alert: resType = DangerResource.kResType_Alert; break;
            case kResType_Bitmap: resType = DangerResource.kResType_Bitmap; break;
            case kResType_BitmapArray: resType = DangerResource.kResType_BitmapArray; break;
            case kResType_Container: resType = DangerResource.kResType_Container; break;
            case kResType_Data: resType = DangerResource.kResType_Data; break;
            case kResType_Dialog: resType = DangerResource.kResType_Dialog; break;
            case kResType_EmbeddedString: resType = DangerResource.kResType_EmbeddedString; break;
            case kResType_Int: resType = DangerResource.kResType_Int; break;
            case kResType_Menu: resType = DangerResource.kResType_Menu; break;
            case kResType_RingToneArray: resType = DangerResource.kResType_RingToneArray; break;
            case kResType_Screen: resType = DangerResource.kResType_Screen; break;
            case kResType_Sequence: resType = DangerResource.kResType_Sequence; break;
            case kResType_Sound: resType = DangerResource.kResType_Sound; break;
            case kResType_SplashScreen: resType = DangerResource.kResType_SplashScreen; break;
            case kResType_String: resType = DangerResource.kResType_String; break;
            case kResType_StringArray: resType = DangerResource.kResType_StringArray; break;
            case kResType_TextInputAlert: resType = DangerResource.kResType_TextInputAlert; break;
            default: resType = -1;
        }
        return resType;
    }
    
    /**
     * Converts from a resource type to an index in
     * the resource type table.  If no such resource type
     * can be found, returns -1.
     * <p>
     * @param resType  The resource type to convert to a table index.
     * @return Table index or -1.
     */
    public int tableIndexFromResourceType( int resType )
    {
        //  Search the rows above the total row.
        //
        int rows = m_typeModel.getRowCount() - 1;
        // The search covers only rows above Total, and gives -1 for a type with no resources.
        int resTableIndex = -1;
        for ( int i = 0; i < rows; i++ )
        {
            if ( resourceTypeFromTableIndex( i ) == resType )
            {
                resTableIndex = i;
                break;
            }
        }
        return resTableIndex;
    }
    
    //  Static data.
    //
    static Object[][] s_typeListData = 
    {
        { "Total", new Integer(0), new Integer(0) }
    };

    // Display names of the resource types, in menu index order.
    //
     static String[] s_resTypeNames = {
           "Alerts"
         , "Bitmaps"
         , "Bitmap Arrays"
         , "Containers"
         , "Data"
         , "Dialogs"
         , "Embedded Strings"
         , "Ints"
         , "Menus"
         , "Ring Tone Arrays"
         , "Screens"
         , "Sequences"
         , "Sounds"
         , "Splash Screens"
         , "Strings"
         , "String Arrays"
         , "Text Input Alerts"
    };

    /**
     * These headers are also the names passed to getColumn() in the constructor.
     */
    static  String[] s_typeNames = { 
          "Resource Type"
        , "Count"
        , "Bytes"
    };
    
    /**
     * The resource model starts empty and is filled by updateResourceTable().
     */
    static  Object[][] s_resData = new Object[][]
    {
    };
    /**
     * "Key" and "Bytes" are looked up by name in the constructor.
     */
    static String[] s_resColNames = new String[]
    {
        "Key",  "Bytes"
    };
    
    // Data members
    
    // Command center for menu items.
    //
    private MenuCommandCenter m_commandCenter;
    
    /* The controller for our resource file.
     *
     */
    private RsrcController m_controller;

    /** File being dealt with. */
    private File m_file;

    /** Resource file with data for resources. */
    private ResourceFile m_resourceFile;

    /**
     * Arrays of values to remember what the selected 
     * resource index was when last changed for each type.
     */
    private int[] m_selectedResource;

    /**
     * The index of the resource type selected in the
     * table at the top.
     */
    int m_currResTableIndex = -1;

    /**
     * The index of the resource selected in the
     * resource table.
     */
    int m_currResSelection = -1;
    
    /**
     * The currently selected resource in the currently
     * selected resource table.
     */
    DangerResource m_currResource = null;
    
    /**
     * If this is true, we don't respond to selection
     * changed events.
     */
    private boolean m_suppressresourceSelectionChanged = false;
    
    /** Number of locale files. */
    private int m_numLocales;
    
    /** Names of the corresponding locale files. */
    private String[] m_localeFileName;
    
    /**
     * This is non-null while a raw editor is open and cleared by rawEditorClosed().
     */
    RawEditor m_rawEditor;
    
    /**
     * This bounds the include slots. One extra slot in miInclude is used by Open All, so at most
     * 49 includes fit.
     */
    private static final int MAX_INCLUDES = 50;
    /**
     * Sorted position to controller index, filled by updateIncludeMenu() and read by
     * actionPerformed.
     */
    private int[] m_sortedIncludeIndex = new int[MAX_INCLUDES];
    /**
     * Sorted position to original recent slot, 15 entries like the preferences list.
     */
    private int[] m_sortedRecentIndex = new int[15];
    private int[] m_sortedFavoritesIndex = new int[15];
    
    /** Tables of different types of resources. */
    private JTable m_typeTable = null;
    private JTable m_resTable;
    private DefaultTableModel m_resModel;
    private DefaultTableModel m_typeModel;
        
    // Menus
    //
    final JMenuBar mainMenuBar = new JMenuBar();

    // File menu.
    //
    protected JMenu fileMenu;
    protected JMenuItem[] miLocale;
    protected JMenuItem[] miInclude;
    protected JMenuItem[] miRecent;
    protected JMenuItem[] miFavorites;
    protected JMenuItem mIncludeMenuItem;
    protected JMenu mIncludeMenu;
    protected JMenu mRecentMenu;
    protected JMenu mFavoritesMenu;
    protected JMenuItem miNewResource;
    protected JMenuItem miSave;
    protected JMenuItem miRevert;
    
    // Edit menu check items.
    //
    private JCheckBoxMenuItem miPreviewEditing;
    private JCheckBoxMenuItem miAllowMultipleFiles;
    
    // Edit menu.
    //
    protected JMenu editMenu;
    protected JMenuItem miUndo;
    protected JMenuItem miCut;
    protected JMenuItem miCopy;
    protected JMenuItem miPaste;
    protected JMenuItem miClear;
    protected JMenuItem miSelectAll;
    protected JMenuItem miRawText;

    // Resource menu items.
    //
    protected JMenuItem miDelete;
    protected JMenuItem miCutResource;
    protected JMenuItem miCopyResource;
    protected JMenuItem miPasteResource;
    protected JMenuItem miDuplicate;
    protected JMenuItem miFind;
    protected JMenuItem miPreview;

    // Resources menu.
    //
    protected JMenu resourceMenu;

    // Stuff menu.
    //
    protected JMenu stuffMenu;

    /*
     * Localize menu.
     */
    protected JMenu localizeMenu;

    // Window menu.
    //
    protected JMenu windowMenu;

    // Help menu.
    //
    protected JMenu helpMenu;

    // The menu items for handling "New" menu commands.
    //
    protected JMenuItem[] miNewResourceItem;
    
    // Split panes.
    //
    protected JSplitPane m_mainPane;

    /** Editor panels panel. */
    protected JScrollPane m_editorScrollPanel;
    /**
     * The panel stacks the key panel above the current editor's panel.
     */
    protected JPanel m_editorPanel;
    
    // Individual editor items.
    //
    protected EditorWindow m_editor;
    /**
     * This is kept so the previous editor's panel can be removed before the next one is added.
     */
    protected JPanel m_editorPanelBottom = null;

    // Key and comments fields, which are always the same.
    //
    protected GridBagPanel m_keyPanel;
    /**
     * The key and comment fields are shared by every editor. Their text is passed to
     * saveToResourceFromPanel().
     */
    protected JTextField m_keyField;
    protected JTextField m_conditionalField;
    protected JTextArea m_commentsField;
    protected JScrollPane m_commentsPane;
    protected JLabel m_commentsLabel;
    
    /**
     * Local copy of the "current" resource in relation to the
     * context menu.  Set up when the context menu is invoked,
     * it is used for context menu commands (e.g. Delete or
     * Duplicate) to know which resource to work on.
     */
    private DangerResource m_resourceContext;
    
    //
    //  Enumerations.
    //
    
    // Overall constants for tracking enumerated items.
    //
    private static final int kResType_Invalid = -1;
    private static final int kResType_First = 0;
    
    // Menu indexes for resource types.
    //
    private static final int kResType_Alert = 0;
    /**
     * These are menu indexes, in the order of s_resTypeNames, not resource type numbers.
     * resourceTypeFromMenuIndex() converts between the two.
     */
    private static final int kResType_Bitmap = 1;
    private static final int kResType_BitmapArray = 2;
    private static final int kResType_Container = 3;
    private static final int kResType_Data = 4;
    private static final int kResType_Dialog = 5;
    private static final int kResType_EmbeddedString = 6;
    private static final int kResType_Int = 7;
    private static final int kResType_Menu = 8;
    private static final int kResType_RingToneArray = 9;
    private static final int kResType_Screen = 10;
    private static final int kResType_Sequence = 11;
    private static final int kResType_Sound = 12;
    private static final int kResType_SplashScreen = 13;
    private static final int kResType_String = 14;
    private static final int kResType_StringArray = 15;
    private static final int kResType_TextInputAlert = 16;
    /**
     * This is the number of menu indexes. It sizes miNewResourceItem and bounds the name searches.
     */
    private static final int kResType_NumTypes = 17;

    // Menu item information.
    //
    private static final int MENU_ITEM_FIND_RESOURCE = 0;
    /**
     * These are indexes into m_menuItems and the cases of menuItemTitleFromContext().
     */
    private static final int MENU_ITEM_DELETE_RESOURCE = 1;
    private static final int MENU_ITEM_CUT_RESOURCE = 2;
    private static final int MENU_ITEM_COPY_RESOURCE = 3;
    private static final int MENU_ITEM_PASTE_RESOURCE = 4;
    private static final int MENU_ITEM_DUPLICATE_RESOURCE = 5;
    /**
     * This must be one past the last MENU_ITEM_ index. It sizes m_menuItems and bounds the command
     * matching.
     */
    private static final int MENU_ITEM_COUNT = 6;
    
    // Menu items.
    //
    private DreMenuItem[] m_menuItems;
    
    // File commands.
    //
    private static final int EVENT_NEW = 1;
    /**
     * These values go to the command center with each item and come back through
     * performMenuAction(), so they must be distinct.
     */
    private static final int EVENT_OPEN = 2;
    private static final int EVENT_CLOSE = 3;
    private static final int EVENT_SAVE = 4;
    private static final int EVENT_SAVE_AS = 5;
    private static final int EVENT_REVERT = 6;
    private static final int EVENT_RELOAD = 7;
    private static final int EVENT_EXIT = 8;
    
    // Edit Recent commands.
    //
    private static final int EVENT_EDIT_RECENT = 9;
    
    // Edit favorites commands.
    //
    private static final int EVENT_ADD_TO_FAVORITES = 10;
    private static final int EVENT_EDIT_FAVORITES = 11;
    
    // Edit commands.
    //
    private static final int EVENT_CUT = 12;
    private static final int EVENT_COPY = 13;
    private static final int EVENT_PASTE = 14;
    private static final int EVENT_CLEAR = 15;
    private static final int EVENT_SELECT_ALL = 16;
    private static final int EVENT_EDIT_FILE_INFO = 17;
    private static final int EVENT_EDIT_RAW_TEXT = 18;
    
    // Preference commands.
    //
    private static final int EVENT_PREFS = 19;
    
    // Resource commands.
    //
    private static final int EVENT_REFRESH_PREVIEW = 20;
    private static final int EVENT_FIND_NEXT = 21;
    private static final int EVENT_NEW_RESOURCE = 22;
    
    // Help commands.
    //
    private static final int EVENT_ABOUT = 23;
    
    // Locale commands.
    //
    private static final int EVENT_CREATE_MAP = 24;
    private static final int EVENT_APPLY_MAP = 25;
    private static final int EVENT_ADD_TO_GLOSSARY = 26;
    private static final int EVENT_TRANSLATE_USING_GLOSSARY = 27;
    private static final int EVENT_FIND_NEXT_LOCALIZE = 28;
    
    // Menu commands.
    //
    private static final int EVENT_ENABLE_PREVIEW_EDITING = 29;
    private static final int EVENT_CREATE_MAP_NO_FORMAT = 30;
    private static final int EVENT_ALLOW_MULTIPLE_FILES = 31;
    private static final int EVENT_EXPORT_ON_DECODED = 32;
    private static final int EVENT_WORD_COUNT = 33;
    /**
     * This is the highest command number handled here. Any other value reaching
     * performMenuAction() goes to the superclass.
     */
    private static final int EVENT_TRANSLATE_NEW_EDIT_USING_GLOSSARY = 34;
}
