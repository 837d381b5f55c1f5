/*
 * Edits a bitmap array resource through a two-column table, a read-only index and an editable file
 * name, with an image preview pane above it in a split pane. Menu commands reach
 * performMenuAction, which changes the resource and the table model in step, renumbers the index
 * column and reports the change. Once loadFromResource has filled the table and set m_loaded, each
 * table-model event calls saveToResourceNoEdit, which copies every row's name back into the
 * resource. Selection events rebuild the preview: a name may expand through path macros into
 * several files, each shown with its directory and file size.
 */
package tools.dre;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

/**
 *  The BitmapArrayEditor is a composite Panel that displays the list of
 *  individual filenames in a BitmapArray Resource.
 */

public class BitmapArrayEditor extends EditorWindow
	implements MenuCommandListener
{

private MenuCommandCenter m_commandCenter;

// --------------------------------------------------------------------------

public BitmapArrayEditor(ResourceFile rfe, JMenu menu)
{
	// Starts from a fresh, empty resource.
	this( rfe, new BitmapArrayResource(), menu );
}

// --------------------------------------------------------------------------

public BitmapArrayEditor(ResourceFile rfe, BitmapArrayResource bmp, JMenu menu)
{
	super(rfe);
	m_commandCenter = new MenuCommandCenter(this);

	// A null resource is replaced by an empty one, so m_resource is never null afterwards.
	if ( bmp != null )
	{
		m_resource = bmp;
	}
	else
	{
		m_resource = new BitmapArrayResource();
	}

	// setupMenu clears the given menu and relabels it before adding this editor's four commands.
	setupMenu(menu);

	// create the table model, this mirrors the bitmap list of the resource.
	//  The Index column is read-only, changes to the model are reflected in the view.
	m_stringsModel = new DefaultTableModel( s_tableData, s_colNames )
	{
		// isCellEditable - In this model only the "Bitmap" strings are editable.
		public boolean isCellEditable (int rowIndex, int columnIndex)
		{
			// 0 = the Index column
			if (columnIndex == 0)
				return false;
			else
				return true;
		}
	};

	m_panelBitmapsTable = new JTable(m_stringsModel)
	{
		// this allows for the table to detect when a row is added or deleted.
		public void tableChanged(TableModelEvent e)
		{
			super.tableChanged(e);
			// The m_loaded check keeps the rows that loadFromResource adds during construction
			// from being saved back while the table is still being filled.
			if ((BitmapArrayEditor.this != null) && BitmapArrayEditor.this.m_loaded )
				saveToResourceNoEdit();
		}
		
		public void valueChanged( ListSelectionEvent e)
		{
			super.valueChanged(e);
			// The first and last indexes span the rows whose selection may have changed. An event
			// covering one row index, such as selecting row 0 from no selection, does not refresh
			// the preview.
			if ( e.getFirstIndex() != e.getLastIndex() )
				bitmapSelectionChanged();
		}
	};


	// The split pane starts with an empty top half, which bitmapSelectionChanged fills with the
	// image panel.
	m_mainPane = createEditPanel( m_panelBitmapsTable );
	
	m_panel = new JPanel();
	m_panel.add( m_mainPane );

	loadFromResource();
	// Selecting row 0 alone reports first and last index 0, which valueChanged filters out, so the
	// explicit call below builds the first preview.
	if (m_resource.getNumBitmaps() > 0)
		m_panelBitmapsTable.setRowSelectionInterval(0, 0);
	bitmapSelectionChanged();
}

// --------------------------------------------------------------------------

private void setupMenu( JMenu menu )
{
	menu.setText( "Bitmap Array" );
	menu.removeAll();

	m_commandCenter.setMenu(menu);
	// Set up the menu
	m_commandCenter.addToMenu("Add Bitmap",		EVENT_ADD );
	m_commandCenter.addToMenu("Delete Bitmap",	EVENT_DELETE );
	m_commandCenter.addToMenu("Move Bitmap Up",		EVENT_MOVE_UP );
	m_commandCenter.addToMenu("Move Bitmap Down",	EVENT_MOVE_DOWN );
}

// --------------------------------------------------------------------------

/**
 * Creates the split pane holding the bitmap table.
 *
 * @param	table the Jtable component to add to the edit panel
 * @return	the split pane with the table in its bottom half
*/ 
private JSplitPane createEditPanel(JTable table)
{
	JScrollPane scroll;
	JSplitPane panel;

	// Columns are looked up by header name, so these strings must match s_colNames.
	table.getColumn("Index").setPreferredWidth(10);
	table.getColumn("Bitmap").setPreferredWidth(200);
	table.setCellSelectionEnabled(true);
	
	scroll = new JScrollPane(table);

	scroll.setMinimumSize( new Dimension( 0, 200 ) );

	panel = new JSplitPane( JSplitPane.VERTICAL_SPLIT, true, null, scroll );

	return panel;
}

// --------------------------------------------------------------------------

private void bitmapSelectionChanged()
{
	// With no bitmaps m_numImages becomes 0, so the image panel is built empty and preview shows
	// nothing.
	if (m_resource.getNumBitmaps() > 0)
		updateImageView( getCurrentFileName() );
	else
		m_numImages = 0;
	JPanel left = createImagePanel();
	
	JScrollPane scroll = new JScrollPane( left );
	scroll.setMinimumSize( new Dimension( 0, 100 ) );
	scroll.setPreferredSize( new Dimension( 0, 100 ) );

	// The divider position is saved and restored around the swap so that replacing the top
	// component keeps the current split.
	int i = m_mainPane.getDividerLocation();
	m_mainPane.setTopComponent( scroll );
	m_mainPane.setDividerLocation(i);
	m_mainPane.validate();
	
	preview();
}

private JPanel createImagePanel()
{
	int i;
	JPanel left;
	GridBagPanel holder;
	
	left = new JPanel();
	left.setLayout( new BorderLayout() );

	holder = new GridBagPanel();
	for (i = 0; i < m_numImages; ++i)
	{
		// Each image takes two grid rows: the image spans both, the name label sits in the first
		// and the size label in the second. For example, image 1 uses rows 2 and 3.
		int y = i * 2;
		
		holder.add( m_panelImageView[ i ], 0, y, 1, 2 );		
		holder.add( m_imageLabel[i], 1, y, 1, 1 );
		holder.add( m_imageSizeLabel[i], 1, y+1, 1, 1 );
	}
	holder.setBackground( Color.white );
	left.add( holder, BorderLayout.SOUTH );
	
	return left;
}

// --------------------------------------------------------------------------

private void updateImageView(String imageFormat)
{
	int i;
	
	// The selected name may expand into several files; all three arrays are sized to that count
	// and indexed by expansion number.
	m_numImages = ResourceEditor.s_editor.getpathMacroExpansionCount( imageFormat );

	m_panelImageView = new ImageView[ m_numImages ];
	m_imageLabel = new JLabel[ m_numImages ];
	m_imageSizeLabel = new JLabel[ m_numImages ];

	for (i = 0; i < m_numImages; i++)
	{
		m_panelImageView[ i ] = new ImageView();
		m_imageLabel[ i ] = new JLabel();
		m_imageSizeLabel[ i ] = new JLabel();
	}

	for (i = 0; i < m_numImages; i++)
	{
		String fileName = m_resource.getBasePath()
			+ ResourceEditor.s_editor.pathMacroExpand( imageFormat, i );
		File file = new File( fileName );

		try 
		{
			// Opening and closing the file tests that it can be read. Unreadable files are
			// skipped, leaving their view and labels empty.
			new FileInputStream( file ).close();
		}
		catch (IOException e)
		{			
			continue;
		}

		Image image = Toolkit.getDefaultToolkit().getImage( fileName );
		m_panelImageView[ i ].setImage( image );
		if (image != null)
		{
			int filesize = (int)file.length();
			m_imageSizeLabel[ i ].setText(filesize + " bytes");
			
			String imageFileOrigString = ResourceEditor.s_editor.pathMacroExpand( imageFormat, i );
			// The label shows the directory part of the expanded name, searching for '/' first and
			// then '\\'. For example, "icons/a.png" gives "icons"; a name with no separator leaves
			// the label empty.
			int k = imageFileOrigString.lastIndexOf('/');
			if ( k < 0 ) k = imageFileOrigString.lastIndexOf('\\');
			if ( k >= 0 )
			{
				String imageFileString = imageFileOrigString.substring(0, k);
				m_imageLabel[ i ].setText(imageFileString);
			}
		}
	}
}

// --------------------------------------------------------------------------

public void performMenuAction( int commandID )
{
	// Command ids not in this list are ignored.
	switch( commandID )
	{
		case EVENT_ADD:
			addItem( );
			break;
		case EVENT_DELETE:
			deleteItem( );
			break;
		case EVENT_MOVE_UP:
			moveItemUp( );
			break;
		case EVENT_MOVE_DOWN:
			moveItemDown( );
			break;
	}
}

// --------------------------------------------------------------------------

private void addItem()
{
	Object row[] = null;
	String s = null;
	
	//get the current selected row number
	int i = m_panelBitmapsTable.getSelectedRow();
	
	//if there isnt anything selected, add to the end

	if (i == -1)
	{
		// With no selection the new empty entry is appended at the end; otherwise it is inserted
		// at the selected row. For example, with row 2 selected, the new entry becomes row 2 and
		// the old one moves to row 3.
		i = m_stringsModel.getRowCount();
		m_resource.addBitmap("", null);	// BitmapArray
		s = m_resource.getBitmap( i );
		// A null row adds an empty row; the name is set next and the index by RenumberTable.
		m_stringsModel.addRow( row );
		m_stringsModel.setValueAt( s, i, 1 );
	}
	else
	{
		m_resource.insertBitmap( "", i );	// BitmapArray
		s = m_resource.getBitmap( i );
		m_stringsModel.insertRow( i, row );
		m_stringsModel.setValueAt( s, i, 1 );
	}
	RenumberTable();
	modifiedResource( m_resource );
}

// --------------------------------------------------------------------------

private void deleteItem()
{
	int i = m_panelBitmapsTable.getSelectedRow();
	// Without a selected row there is nothing to delete.
	if ( i == -1 ) return;
	m_resource.deleteBitmap( i );
	m_stringsModel.removeRow( i );
	RenumberTable();
	modifiedResource( m_resource );
}

// --------------------------------------------------------------------------

private void moveItemUp()
{
	int i = m_panelBitmapsTable.getSelectedRow();
	// Row 0 and no selection (-1) both fail this test, so neither moves.
	if ( i > 0 )
	{
		// moveBitmap swaps the two entries, which matches moving one row by one place in the
		// model.
		m_resource.moveBitmap( i, i - 1 );
		m_stringsModel.moveRow( i, i, i - 1 );
		RenumberTable();
		modifiedResource( m_resource );
	}
}

// --------------------------------------------------------------------------

private void moveItemDown()
{
	int i = m_panelBitmapsTable.getSelectedRow();
	if ( i == -1 ) return;
	// The last row cannot move further down.
	if ( i < m_panelBitmapsTable.getRowCount() - 1 )
	{
		m_resource.moveBitmap( i, i + 1 );
		m_stringsModel.moveRow( i, i, i + 1 );
		RenumberTable();
		modifiedResource( m_resource );
	}
}

// --------------------------------------------------------------------------

public void loadFromResource()
{
	Object row[] = new Object[2];

	int i;
	String s = null;

	//update the Row Table Model with the correct size
	for ( i = m_stringsModel.getRowCount(); ( i < m_resource.getNumBitmaps() ); i++)
	{
		// Only rows from the current row count up to the bitmap count are added, so a reload does
		// not duplicate rows. For example, with 3 rows and 5 bitmaps, rows 3 and 4 are added;
		// extra rows are never removed.
		row[0] = new Integer(i);
		row[1] = new String("");
		m_stringsModel.addRow(row);
	}

	for ( i = 0; i < m_resource.getNumBitmaps(); i++)
	{
		s = m_resource.getBitmap(i);	// BitmapArray
		m_stringsModel.setValueAt( s, i, 1 );
	}

	// From here on, table changes are saved back to the resource.
	m_loaded = true;
}


// --------------------------------------------------------------------------

private void RenumberTable()
{
	// Inserts, deletes and moves leave stale numbers, so the whole index column is rewritten as 0
	// to n-1.
	int i, iSize = m_stringsModel.getRowCount();
	for ( i = 0; i < iSize; i++ )
		m_stringsModel.setValueAt( new Integer( i ), i, 0 );
}

// --------------------------------------------------------------------------

public void saveToResource() {
	saveToResource(null, null, true);
}

// --------------------------------------------------------------------------

/**
	Saves the table to the resource without starting a cell edit;
	called whenever the table changes.
 */

public void saveToResourceNoEdit()
{
	saveToResource(null, null, false);
}

// --------------------------------------------------------------------------

public void saveToResourceFromPanel(String id, String comment) {
	saveToResource(id, comment, true);
}

// --------------------------------------------------------------------------

public void saveToResource(String id, String comment, boolean bEdit)
{
	boolean bChanged = super.saveToResource(id, comment, m_resource);

	// editCellAt first stops any cell edit in progress, committing the typed value into the model
	// before the rows are read. Column 0 is not editable, so no new editor opens.
	if ( bEdit )
		m_panelBitmapsTable.editCellAt(0, 0);

	int i, iSize = m_stringsModel.getRowCount();
	for ( i = 0; i < iSize; i++ )
	{
		String s = (String) m_stringsModel.getValueAt( i, 1 );

		// setBitmap grows the resource if the table has more rows and returns true only when a
		// name actually changed.
		boolean bMod = m_resource.setBitmap( s, i );		// BitmapArray
		bChanged = bMod || bChanged;
	}

	modifiedResource( m_resource, bChanged );
}

// --------------------------------------------------------------------------

public DangerResource getResource() { return m_resource; }

// --------------------------------------------------------------------------

public void preview()
{
	// Nothing is previewed when the selected name expanded to no files or the array is empty.
	if ( m_numImages > 0 )
		Preview.showBitmap( m_resource.getBasePath(), getCurrentFileName() );
}

// --------------------------------------------------------------------------

private String getCurrentFileName()
{
	// getCurrentFileName - this method returns the name of the current file,
	//                      and if it cant be determined returns the one with an index of 0
	int iCurRow = m_panelBitmapsTable.getSelectedRow();
	// bitmapSelectionChanged calls this only when the resource has at least one bitmap, so index 0
	// exists.
	if (iCurRow < 0)
		iCurRow = 0;

	return m_resource.getBitmap( iCurRow );
}

// --------------------------------------------------------------------------
// --------------------------------------------------------------------------

private boolean m_loaded = false;
private DefaultTableModel m_stringsModel;
private JTable m_panelBitmapsTable;
private BitmapArrayResource m_resource;

// Define the column names and an empty table to initialize the model
static Object[][] s_tableData =
	new Object[][] {};
static String[] s_colNames =
	new String[] {"Index", "Bitmap" };

private int m_numImages;
/**
 * Parallel arrays, one entry per file the selected name expands to; m_numImages gives their
 * length.
 */
private ImageView[] m_panelImageView;
private JLabel[] m_imageLabel;
private JLabel[] m_imageSizeLabel;
private JSplitPane m_mainPane;

/**
 * Command ids registered with the menu in setupMenu and dispatched in performMenuAction.
 */
private static final int EVENT_ADD = 1;
private static final int EVENT_DELETE = 2;
private static final int EVENT_MOVE_UP = 3;
private static final int EVENT_MOVE_DOWN = 4;

}
