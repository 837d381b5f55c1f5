/*
 * Dialog listing up to fifteen recent file paths from Prefs in a single-column, read-only,
 * single-selection table. Open passes the selected path to the shared editor's openRsrcFile and
 * closes the dialog. Remove blanks the selected row and the first Prefs slot holding that path,
 * then refreshes the recent-file menu. Cancel just closes the dialog.
 */
package tools.dre;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;

//---------------------------------------------------------------------------
// OpenRecentDialog
//
// A table of recently opened files that can be opened or removed
//---------------------------------------------------------------------------
public class OpenRecentDialog extends JDialog implements ActionListener
{
    //------------------------------------------------------------------------
    // Static accessors
    //------------------------------------------------------------------------
    public static void createAndShow(JFrame parent)
    {
        // Placed 10 pixels right of and below the parent's top-left corner.
        OpenRecentDialog orDialog = new OpenRecentDialog();
        Point loc = parent.getLocation();
        orDialog.setLocation(loc.x+10, loc.y+10);
        orDialog.setVisible(true);
    }

    //------------------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------------------
    public OpenRecentDialog()
    {
        setTitle("Open Recent File");
        setSize(750, 320);

        GridBagPanel buttonPanel = new GridBagPanel();
        //  Table model
        m_fileNameModel = new DefaultTableModel(s_tableData,s_tableHeadings)
        {
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }
        };

        //  Table of file names
        m_fileNameTable = new JTable(m_fileNameModel)
        {
            // fileNameChanged runs only when an event's first and last indices differ. For
            // example, moving the selection from row 1 to row 3 reports 1..3, while a first
            // selection of row 2 reports 2..2.
            public void valueChanged(ListSelectionEvent e)
            {
                super.valueChanged(e);
                if(e.getFirstIndex() != e.getLastIndex())
                    fileNameChanged();
            }
        };

        m_fileNameTable.setCellSelectionEnabled(false);
        m_fileNameTable.setRowSelectionAllowed(true);
        m_fileNameTable.setColumnSelectionAllowed(false);

        m_fileNameTable.setShowVerticalLines(false);
        // With one selected row at most, getSelectedRow names the single row that Open and Remove
        // act on.
        m_fileNameTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        initFileNameTable();

        JScrollPane scrollPane = new JScrollPane(m_fileNameTable);
        JButton removeButton = new JButton("Remove");
        removeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                deleteSelection();
            }
        });
        buttonPanel.add(removeButton, 0, 0, 1, 1);
        // A later setDefaultButton call replaces this one, so Enter ends up triggering Open.
        getRootPane().setDefaultButton(removeButton);

        JButton okButton = new JButton("Open");
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                openSelection(); 
                // The dialog closes even when no row was selected and nothing was opened.
                dispose();
            }
        });
        buttonPanel.add(okButton, 2, 0, 1, 1);
        getRootPane().setDefaultButton(okButton);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                dispose();
            }
        });
        buttonPanel.add(cancelButton, 3, 0, 1, 1);
        JScrollPane bottomPane = new JScrollPane(buttonPanel);
        scrollPane.setMinimumSize(new Dimension(200,200));
        // The table goes in the top pane and the buttons in the bottom pane; the minimum size
        // keeps the table at least 200×200.
        JSplitPane mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT,true,scrollPane,bottomPane);
        getContentPane().add(mainSplit);
        setResizable(false);
    }

    //------------------------------------------------------------------------
    // Member functions
    //------------------------------------------------------------------------
    //  Fill the table with the recent file names
    public void initFileNameTable()
    {
        // Reads Prefs slots 0–14 and skips null or empty entries. Because of the skips, table rows
        // do not line up with slot numbers, which is why deleteSelection matches by name.
        for(int i=0;i<15;++i)
        {
            String fileName = Prefs.getRecentFile(i);
            if(fileName != null && fileName.length() > 0)
                addFileName(fileName);
        }
    }

    //  Add a new file name to the table
    public void addFileName(String fileName)
    {
        int row = m_fileNameModel.getRowCount();
        // A null row vector adds an empty row sized to the column count, and the name is then put
        // in column 0.
        m_fileNameModel.addRow((Vector)null);
        m_fileNameModel.setValueAt(fileName,row,0);
    }

    //  Open the selected file
    public void openSelection()
    {
        int row = getCurrentSelection();
        // getSelectedRow returns -1 when nothing is selected, so nothing is opened.
        if(row < 0)
            return;
        String fileName = (String)m_fileNameTable.getValueAt(row,0);
        ResourceEditor.s_editor.openRsrcFile(fileName, false);
    }

    //  Remove the selected file from the recent files
    public void deleteSelection()
    {
        int row = getCurrentSelection();
        if(row < 0)
            return;
        String fileName = (String)m_fileNameTable.getValueAt(row,0);
        // The row stays in the table with blank text instead of being removed.
        m_fileNameModel.setValueAt("",row,0);
        for(int i=0;i<15;++i)
        {
            String oldName = Prefs.getRecentFile(i);
            // Only the first slot with a matching name is cleared; the break leaves any later
            // duplicates in place.
            if(oldName != null && oldName.equals(fileName))
            {
                Prefs.setRecentFile(i, "");
                Prefs.setRecentName(i, "");
                break;
            }
        }
        // Rebuilds the recent-file menu so it matches the cleared Prefs slot.
        ResourceEditor.updateRecentMenu();
    }

    public int getCurrentSelection()
    {
        return m_fileNameTable.getSelectedRow();
    }

    public void fileNameChanged()
    {
    }

    public void actionPerformed(ActionEvent ev)
    {
    }
    
    //------------------------------------------------------------------------
    // Instance variables
    //------------------------------------------------------------------------
    private JTable m_fileNameTable;
    private DefaultTableModel m_fileNameModel;

    /**
     * No initial rows; initFileNameTable fills the model after construction.
     */
    static Object [][] s_tableData = new Object[][]
    {
    };
    static String [] s_tableHeadings = new String[]
    {
        "File Name"
    };
}
