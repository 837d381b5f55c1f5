/*
 * Edits an icon picker control through four text fields: maximum columns, cell size, cell width
 * and cell height. Outside localizer mode the fields are built and stacked on successive grid rows
 * below the base editor's last row. In localizer mode they are never created. For that reason both
 * load and save return early in that mode, before touching any field.
 */
package tools.dre;

import javax.swing.JTextField;

public class IconPickerEditor
    extends ControlEditor
{
    public IconPickerEditor( EditorWindow editorWindow, WindowResource control )
    {
        super(editorWindow, control);

        if ( !ResourceEditor.getIsLocalizerMode() )
        {
            // Rows are counted from one past the base editor's last used row, so these fields
            // follow the shared controls.
            int gridY = m_lastGridY + 1;

            m_maxColumns = new JTextField(10);
            m_maxColumns.getDocument().addDocumentListener(this);
            m_miscPanel.addLabeledComponent( "Max Columns:", m_maxColumns,  0, gridY, 2, 1 );

            ++gridY;
            m_iconCellSize = new JTextField(10);
            m_iconCellSize.getDocument().addDocumentListener(this);
            m_miscPanel.addLabeledComponent( "Icon Cell Size:", m_iconCellSize,  0, gridY, 2, 1 );

            ++gridY;
            m_iconCellWidth = new JTextField(10);
            m_iconCellWidth.getDocument().addDocumentListener(this);
            m_miscPanel.addLabeledComponent( "Icon Cell Width:", m_iconCellWidth,  0, gridY, 2, 1 );

            ++gridY;
            m_iconCellHeight = new JTextField(10);
            m_iconCellHeight.getDocument().addDocumentListener(this);
            m_miscPanel.addLabeledComponent( "Icon Cell Height:", m_iconCellHeight,  0, gridY, 2, 1 );

            ++gridY;
        }
    }

    protected void setControlInternal(ControlResource control)
    {
        IconPickerResource control2 = (IconPickerResource)control;

        // no need to set if no fields are present
        if (ResourceEditor.getIsLocalizerMode())
            return;

        m_maxColumns.setText(control2.getMaxColumns());
        m_iconCellSize.setText(control2.getIconCellSize());
        m_iconCellWidth.setText(control2.getIconCellWidth());
        m_iconCellHeight.setText(control2.getIconCellHeight());
    }

    protected boolean saveToResourceInternal()
    {
        boolean modified = false;

        // The base fields are saved even in localizer mode, and their result is returned as is in
        // that case.
        modified = super.saveToResourceInternal();

        IconPickerResource control2 = (IconPickerResource)m_control;

        if (ResourceEditor.getIsLocalizerMode())
            return modified;

        // Each setter comes before "|| modified" so all four run every time. Field text, including
        // an empty string, is passed straight through to the attribute setters.
        modified = control2.setMaxColumns(m_maxColumns.getText(), null) || modified;
        modified = control2.setIconCellSize(m_iconCellSize.getText(), null) || modified;
        modified = control2.setIconCellWidth(m_iconCellWidth.getText(), null) || modified;
        modified = control2.setIconCellHeight(m_iconCellHeight.getText(), null) || modified;

        return modified;
    }

    protected JTextField m_maxColumns;
    protected JTextField m_iconCellSize;
    protected JTextField m_iconCellWidth;
    protected JTextField m_iconCellHeight;
}
