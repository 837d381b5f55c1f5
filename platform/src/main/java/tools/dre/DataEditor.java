/*
 * Edits a DataResource through a Swing panel with a data type field, a file name field and a
 * Browse button. The constructor builds the fields, lays them out, then calls loadFromResource to
 * copy the resource's current values into them. Saving goes the other way: it reads both fields
 * back into the resource, combines the changed flags with the superclass's, and reports the result
 * through modifiedResource. Browse only fills the file name field; nothing reaches the resource
 * until a save.
 */
package tools.dre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DataEditor extends EditorWindow {
    private JTextField m_panelFileNameField;
    private JTextField m_panelDataTypeField;

    private DataResource m_resource;

    /**
     * Constructor
     */
    public DataEditor(ResourceFile res_file, String res_name) {
        // Always passes a fresh DataResource, so the null fallback in the other constructor is
        // never taken from here.
        this(res_file, new DataResource(res_name), res_name);
    }

    /**
     * Constructor
     */
    public DataEditor(ResourceFile res_file, DataResource resource,
            String res_name) {
        super(res_file);
        // A null resource is replaced by a new empty DataResource named res_name, so m_resource is
        // never null afterwards.
        if (resource != null) {
            m_resource = resource;
        } else {
            m_resource = new DataResource(res_name);
        }

        // Both fields must exist before createEditPanel lays them out and loadFromResource fills
        // them; 15 and 10 are column widths.
        m_panelFileNameField = new JTextField(15);
        m_panelDataTypeField = new JTextField(10);
        m_panel = createEditPanel(m_panelDataTypeField, m_panelFileNameField);
        loadFromResource();
    }

    /**
     * Creates the edit panel (returned).
     */
    private JPanel createEditPanel(JTextField dataTypeField, JTextField file_name_field) {
        GridBagPanel panel = new GridBagPanel();
        int y = 0;

        JButton browse_button = new JButton("Browse...");

		// Rows run 0, 1, 2: data type spans 2 columns, file name spans 4, and the button sits
		// alone in column 1 of the last row.
		panel.addLabeledComponent("Data Type:", dataTypeField, 0, y, 2, 1, false);
        y++;

		panel.addLabeledComponent("File Name:", file_name_field, 0, y, 4, 1);
        y++;
        panel.add(browse_button, 1, y, 1, 1);
        browse_button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                doBrowse();
            }
        });
        return panel;
    }

    private void doBrowse() {
        // A null result leaves the file name field as it was.
        String filename = doBrowse("Open Data File", null);
        if (filename != null) {
            m_panelFileNameField.setText(filename);
        }
    }

    /**
     * Reads the resource attributes and prepares the panel accordingly.
     */
    public void loadFromResource() {
        m_panelFileNameField.setText(m_resource.getFileName());
        String dataType = m_resource.getDataType();
		m_panelDataTypeField.setText(dataType);
    }

    public void saveToResource() {
        saveToResource(null, null);
    }

    /**
     * Saves any panel data to the resource.
     */
    public void saveToResourceFromPanel(String cur_lang, String lang_rdb_path) {
        saveToResource(cur_lang, lang_rdb_path);
    }

    private void saveToResource(String cur_lang, String lang_rdb_path) {
        // Each setter is called before the "|| changed" test, so every setter runs even when an
        // earlier step already reported a change.
        boolean changed = super.saveToResource(cur_lang, lang_rdb_path,
                m_resource);
        changed = m_resource.setFileName(
                m_panelFileNameField.getText()) || changed;
        changed = m_resource.setDataType(m_panelDataTypeField.getText())
                || changed;

        modifiedResource(m_resource, changed);
    }

    /**
     * Returns the resource associated with this editor.
     */
    public DangerResource getResource() {
        return m_resource;
    }

}
