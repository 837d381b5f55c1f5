/*
 * Shows the favorite files stored in Prefs slots 0 to 14 in a one-column read-only table, and lets
 * the user remove one or open one in the resource editor. Remove blanks the table cell and the
 * matching Prefs slot and then rebuilds the favorites menu; Open hands the selected path to
 * ResourceEditor.s_editor and closes the dialog.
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

public class EditFavoritesDialog
	extends JDialog
	implements ActionListener {

	/**
	 * Places the dialog 10 pixels right of and below the parent's top-left corner.
	 */
	public static void createAndShow(JFrame inParent) {
		EditFavoritesDialog d = new EditFavoritesDialog();
		Point p = inParent.getLocation();
		d.setLocation(p.x + 10, p.y + 10);
		d.setVisible(true);
	}

	public EditFavoritesDialog() {
		setTitle("Edit Favorites");
      setSize(750, 320);
		GridBagPanel buttonPanel = new GridBagPanel();

		// Cells are never editable; the table starts empty because s_tableData has no rows, and
		// initFileNameTable fills it.
		m_fileNameModel = new DefaultTableModel(s_tableData, s_tableHeadings) {
						public boolean isCellEditable(int inRowIndex, int inColIndex) { return false; }
					};
		m_fileNameTable = new JTable(m_fileNameModel){
						public void valueChanged(ListSelectionEvent e) {
							super.valueChanged(e);
							if (e.getFirstIndex() != e.getLastIndex())
								fileNameChanged();
						}
					};
		// Only single whole rows can be selected, so getCurrentSelection returns one row index or
		// -1.
		m_fileNameTable.setCellSelectionEnabled(false);
		m_fileNameTable.setRowSelectionAllowed(true);
		m_fileNameTable.setColumnSelectionAllowed(false);
		m_fileNameTable.setShowVerticalLines(false);
		m_fileNameTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		initFileNameTable();

		JScrollPane scrollPane = new JScrollPane(m_fileNameTable);

		JButton button = new JButton("Remove");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteSelection();
			}
		});
		buttonPanel.add(button, 0, 0, 1, 1);
		getRootPane().setDefaultButton(button);

		button = new JButton("Open");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openSelection();
				dispose();
			}
		});
		buttonPanel.add(button, 2, 0, 1, 1);
		// This replaces Remove as the default button set just above, so Enter triggers Open.
		getRootPane().setDefaultButton(button);

		button = new JButton("Cancel");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonPanel.add(button, 3, 0, 1, 1);
		
		JScrollPane buttonScroller = new JScrollPane(buttonPanel);
		scrollPane.setMinimumSize(new Dimension(200, 200));

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true,
			scrollPane, buttonScroller);
			
		getContentPane().add(splitPane);

		setResizable(false);
	}

	/**
	 * Empty or null slots are skipped, so table rows need not line up with slot numbers, which is
	 * why deleteSelection finds the slot by path.
	 */
	public void initFileNameTable() {
		for (int i = 0; i < 15; i++) {
			String filePath = Prefs.getFavoritesFile(i);
			if (filePath != null && filePath.length() > 0)
				addFileName(filePath);
		}
	}

	public void addFileName(String inFilePath) {
		int row = m_fileNameModel.getRowCount();
		// The cast selects the Vector overload; a null row appends an empty row whose first cell
		// is then set.
		m_fileNameModel.addRow((Vector)null);
		m_fileNameModel.setValueAt(inFilePath, row, 0);
	}

	public void openSelection() {
		int selectedRow = getCurrentSelection();
		if (selectedRow < 0)
			return;
		String filePath = (String)m_fileNameTable.getValueAt(selectedRow, 0);
		ResourceEditor.s_editor.openRsrcFile(filePath, false);
	}

	public void deleteSelection() {
		int selectedRow = getCurrentSelection();
		if (selectedRow < 0)
			return;
		String filePath = (String)m_fileNameTable.getValueAt(selectedRow, 0);

		// The row stays in the table with an empty path instead of being removed.
		m_fileNameModel.setValueAt("", selectedRow, 0);

		// Clears only the first slot holding this path, both its file and its name.
		for (int i = 0; i < 15; i++) {
			String prefsFilename = Prefs.getFavoritesFile(i);
			if (prefsFilename != null && prefsFilename.equals(filePath)) {
				Prefs.setFavoritesFile(i, "");
				Prefs.setFavoritesName(i, "");
				break;
			}
		}
		ResourceEditor.updateFavoritesMenu();
	}

	public int getCurrentSelection() {
		return m_fileNameTable.getSelectedRow();
	}

	public void fileNameChanged() {
	}

	public void actionPerformed(ActionEvent e) {
	}

	static Object[][] s_tableData = new Object[0][];
	static String[] s_tableHeadings = {
		"File Name"
	};

	private JTable m_fileNameTable;
	private DefaultTableModel m_fileNameModel;
}
