/*
 * Edits a string array resource in a JTable whose rows mirror the resource's strings: column 0
 * holds the index, column 1 the editable string, and, when a US English resource is given for
 * localizing, column 2 shows its text. Menu commands add, delete, move, edit and
 * glossary-translate strings, changing the resource and the table model together and then
 * renumbering column 0. Once loadFromResource sets m_loaded, each table model change copies all of
 * column 1 back into the resource, and selection changes drive preview. The static s_colNames is
 * shared and reset by each constructor.
 */
package tools.dre;

import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

public class StringArrayEditor extends EditorWindow implements MenuCommandListener
{
	private MenuCommandCenter m_commandCenter = new MenuCommandCenter(this);

	public StringArrayEditor (ResourceFile resourceFile, RsrcFrame editor, JMenu menu)
	{
		this(resourceFile, new StringArrayResource(), null, editor, menu);
	}

	/**
	 * A null resource becomes an empty one; a null usResource drops the US English column and the
	 * translate commands.
	 */
	public StringArrayEditor (ResourceFile resourceFile, StringArrayResource resource, StringArrayResource usResource, RsrcFrame editor, JMenu menu)
	{
		super(resourceFile);
		m_editor = editor;
		if (resource != null)
			m_resource = resource;
		else
			m_resource = new StringArrayResource();
		m_usResource = usResource;
		// m_usResource must be set first, because setupMenu reads it to decide whether to add the
		// translate items.
		setupMenu(menu);
		// s_colNames is static, so each new editor overwrites it and the model below takes
		// whatever value is current.
		if (m_usResource != null)
			s_colNames = s_locColNames;
		else
			s_colNames = s_usOnlyColNames;
		m_stringsModel = new DefaultTableModel(s_tableData, s_colNames)
		{
			@Override
			public boolean isCellEditable(int row, int col)
			{
				// Only the string column can be edited; index and US English are shown read-only.
				return (col == 1);
			}
		};
		m_panelStringsTable = new JTable(m_stringsModel)
		{
			@Override
			public void tableChanged(TableModelEvent e)
			{
				super.tableChanged(e);

				// only save once the initial load has finished
				if ((StringArrayEditor.this != null) && StringArrayEditor.this.m_loaded)
					StringArrayEditor.this.saveToResourceNoEdit();
			}
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				super.valueChanged(e);
				// Previews only when the event spans more than one index and the selection has
				// stopped adjusting.
				if ((e.getFirstIndex() != e.getLastIndex()) && !e.getValueIsAdjusting())
					StringArrayEditor.this.preview();
			}
		};
		m_panel = createEditPanel(m_panelStringsTable);
		loadFromResource();
		preview();
	}
	
	private void setupMenu (JMenu menu)
	{
		menu.setText("String Array");
		menu.removeAll();
		m_commandCenter.setMenu(menu);

		m_commandCenter.addToMenu("Edit in separate window", EVENT_EDIT);

		menu.addSeparator();
		m_commandCenter.addToMenu("Add String", EVENT_ADD);
		m_commandCenter.addToMenu("Delete String", EVENT_DELETE);

		menu.addSeparator();
		m_commandCenter.addToMenu("Move String Up", EVENT_MOVE_UP);
		m_commandCenter.addToMenu("Move String Down", EVENT_MOVE_DOWN);

		if (m_usResource != null)
		{
			menu.addSeparator();
			m_commandCenter.addToMenu("Translate selected string using glossary", EVENT_TRANSLATE_STRING);
			m_commandCenter.addToMenu("Translate array using glossary", EVENT_TRANSLATE_ARRAY);
		}
	}

	private JPanel createEditPanel (JTable stringTable)
	{
		JPanel panel = new JPanel();
		// Columns are looked up by header name and "US English" exists only with a US resource,
		// hence the guard; widths total 300 either way, 20+140+140 or 20+280.
		stringTable.getColumn("Index").setPreferredWidth(20);
		int stringSize;
		if (m_usResource != null)
		{
			stringTable.getColumn("US English").setPreferredWidth(140);
			stringSize = 140;
		}
		else
			stringSize = 280;
		stringTable.getColumn("String").setPreferredWidth(stringSize);

		panel.setLayout(new FlowLayout());
		stringTable.setCellSelectionEnabled(true);
		panel.add(new JScrollPane(stringTable));
		return panel;
	}

	public void performMenuAction (int commandID)
	{
		switch (commandID)
		{
			case EVENT_ADD:
				addItem();
				break;

			case EVENT_DELETE:
				deleteItem();
				break;

			case EVENT_MOVE_UP:
				moveItemUp();
				break;

			case EVENT_MOVE_DOWN:
				moveItemDown();
				break;

			case EVENT_TRANSLATE_STRING:
				doTranslate();
				break;

			case EVENT_TRANSLATE_ARRAY:
				doTranslateArray();
				break;

			case EVENT_EDIT:
				editItem();
				break;

			// Unknown command IDs are ignored.
			default:
				break;
		}
	}

	private void editItem()
	{
		int row = m_panelStringsTable.getSelectedRow();
		// With no string selected there is nothing to edit.
		if (row < 0)
			return;
		try {
			// Any exception from opening the dialog is shown in a message box rather than passed
			// up.
			new StringEditorDialog(m_resource, row, m_editor, this).setVisible(true);
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(m_rsrcFrame, "Could not open the string editor: " + e);
		}
	}
	
	private void addItem()
	{
		int row = m_panelStringsTable.getSelectedRow();
		// With no selection the string is appended; otherwise it is inserted at the selected row,
		// so selecting row 2 of 4 puts the new string at 2 and old rows 2 and 3 become 3 and 4.
		if (row == -1)
		{
			row = m_stringsModel.getRowCount();
			m_resource.addString("", null);
			// The table cell is filled from the resource's edit string so both show the same
			// value.
			String addedString = m_resource.getEditString(row);
			m_stringsModel.addRow((Vector)null);	// cast picks the addRow(Vector) overload
			m_stringsModel.setValueAt(addedString, row, 1);
		}
		else
		{
			m_resource.insertString("", row);
			String addedString = m_resource.getEditString(row);
			m_stringsModel.insertRow(row, (Vector)null);
			m_stringsModel.setValueAt(addedString, row, 1);
		}
		// The index column holds stored numbers, so it is rewritten after every insert, delete or
		// move.
		RenumberTable();
		modifiedResource (m_resource);
	}

	private void deleteItem()
	{
		int row = m_panelStringsTable.getSelectedRow();
		if (row != -1)
		{
			m_resource.deleteString(row);
			m_stringsModel.removeRow(row);
			RenumberTable();
			modifiedResource (m_resource);
		}
	}

	private void moveItemUp()
	{
		int row = m_panelStringsTable.getSelectedRow();
		// Row 0 cannot move up, and -1 for no selection also fails this test.
		if (row > 0)
		{
			m_resource.moveString(row, row - 1);
			m_stringsModel.moveRow(row, row, row - 1);
			RenumberTable();
			modifiedResource (m_resource);
		}
	}

	private void moveItemDown()
	{
		int row = m_panelStringsTable.getSelectedRow();
		// The last row cannot move down.
		if (row != -1 && (row < m_panelStringsTable.getRowCount() - 1))
		{
			m_resource.moveString(row, row + 1);
			m_stringsModel.moveRow(row, row, row + 1);
			RenumberTable();
			modifiedResource (m_resource);
		}
	}

	public void doTranslate()
	{
		int row = m_panelStringsTable.getSelectedRow();
		if (row < 0) return;
		// False means the glossary had no entry for the selected row.
		if (!translateString(row))
		{
			JOptionPane.showMessageDialog(m_rsrcFrame, "No glossary translation exists for the string: " + m_usResource.getEditString(row));
			return;
		}
	}

	public void doTranslateArray()
	{
		int numRows = m_resource.getNumStrings();
		boolean anyTranslated = false;
		for (int row = 0; row < numRows; row++)
			anyTranslated = translateString(row) || anyTranslated;
		if (!anyTranslated)
			JOptionPane.showMessageDialog(m_rsrcFrame, "No glossary translation exists for any of the strings.");
	}

	public boolean translateString (int stringNum)
	{
		// Both resources are read at the same index, so the US array must hold at least
		// stringNum+1 strings.
		String usVersion = m_usResource.getEditString(stringNum);
		String localizedVersion = m_resource.getEditString(stringNum);
		String translation = m_resourceFile.translateString(usVersion, localizedVersion);
		// A null glossary result leaves the row untouched.
		if (translation == null)
			return false;
		// The translation goes into column 1, and saveToResource then copies it into the resource.
		m_stringsModel.setValueAt(translation, stringNum, 1);
		saveToResource();
		return true;
	}

	public void loadFromResource()
	{
		int numRows = m_stringsModel.getRowCount();
		int numStrings = m_resource.getNumStrings();
		// Rows are added only for strings the model lacks, so a second call does not duplicate
		// them; 2 rows and 5 strings adds rows 2, 3 and 4.
		for (int i = numRows; i < numStrings; i++)
		{
			Object[] newRow;
			if (m_usResource != null) newRow = new Object[]{new Integer(i), "", ""}; else newRow = new Object[]{new Integer(i), ""};
			m_stringsModel.addRow(newRow);
		}
		for (int i = 0; i < numStrings; i++)
			m_stringsModel.setValueAt(m_resource.getEditString(i), i, 1);
		if (m_usResource != null)
			for (int i = 0; i < numStrings; i++)
				m_stringsModel.setValueAt(m_usResource.getEditString(i), i, 2);
		// Set last so tableChanged ignores the setValueAt calls above.
		m_loaded = true;
	}

	private void RenumberTable()
	{
		int numRows = m_stringsModel.getRowCount();
		for (int i = 0; i < numRows; i++)
			m_stringsModel.setValueAt(new Integer(i), i, 0);
	}

	@Override
	public void saveToResource()
	{
		saveToResource(null, null, true);
	}

	public void saveToResourceNoEdit()
	{
		saveToResource(null, null, false);
	}

	@Override
	public void saveToResourceFromPanel (String category, String key)
	{
		saveToResource(category, key, true);
	}

	public void saveToResource(String category, String key, boolean threadSafe)
	{
		boolean changed = super.saveToResource(category, key, m_resource);

		// threadSafe is false on the path from tableChanged, so that path skips this editCellAt
		// call.
		if (threadSafe)	// avoids recursive disappointment in JDK
			m_panelStringsTable.editCellAt(0,0);
		int numRows = m_stringsModel.getRowCount();
		// Every row is written back in order, with setString first so no row is skipped by
		// short-circuiting.
		for (int i = 0; i < numRows; i++)
			changed = m_resource.setString((String)m_stringsModel.getValueAt(i, 1), i) || changed;
	
		// The change flag is passed on, and the preview refreshes only when some string changed.
		modifiedResource(m_resource, changed);
		if (changed) preview();
	}
	
	@Override
	public DangerResource getResource()
	{
		return m_resource;
	}

	@Override
	public void preview()
	{
		// the JTable may lose the focused cell even though it is still highlighted;
		// asking for the selected row then gives -1.  Default to 0 if so.
		int row = m_panelStringsTable.getSelectedRow();
		if (row < 0) row = 0;
		// An empty array shows nothing, since row 0 fails this check.
		if (row < m_resource.getNumStrings())
			Preview.showString(m_resource.getString(row));
	}

	private boolean m_loaded = false;
	private DefaultTableModel m_stringsModel;
	private JTable m_panelStringsTable;
	private RsrcFrame m_editor;

	private StringArrayResource m_resource;

	private StringArrayResource m_usResource;
	/**
	 * Empty initial data; rows come from loadFromResource and addItem.
	 */
	static Object[][] s_tableData = new Object[][]{};
	static String[] s_colNames;
	static String[] s_usOnlyColNames = {"Index", "String"};
	static String[] s_locColNames = {"Index", "String", "US English"};

	/**
	 * Command IDs registered in setupMenu and dispatched in performMenuAction.
	 */
	private static final int EVENT_ADD = 1;
	private static final int EVENT_DELETE = 2;
	private static final int EVENT_MOVE_UP = 3;
	private static final int EVENT_MOVE_DOWN = 4;
	private static final int EVENT_TRANSLATE_STRING = 5;
	private static final int EVENT_TRANSLATE_ARRAY = 6;
	private static final int EVENT_EDIT = 7;
}
