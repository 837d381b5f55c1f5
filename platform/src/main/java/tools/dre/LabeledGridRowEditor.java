/*
 * Provides the panel for editing a labeled grid row's vertical alignment and its two don't-resize
 * flags. setRow loads a row into the widgets. Each widget action calls saveToResource, which
 * writes the menu choice as three mutually exclusive flags plus both check boxes, reports to the
 * editor window and previews on change. While setRow fills the widgets, m_loaded and m_row stay
 * cleared, so the combo box action fired by loading does not write half-loaded values back.
 */
package tools.dre;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class LabeledGridRowEditor implements DocumentListener, ActionListener
{
    private boolean     m_loaded = false;

    private EditorWindow    m_editorWindow;
    private GridBagPanel    m_panel;
    private LabeledGridRow  m_row;

    private JCheckBox[]     m_checkBoxes;
    
    private JComboBox       m_alignMenu;

    public LabeledGridRowEditor(EditorWindow editorWindow)
    {
        m_editorWindow  = editorWindow;
        m_panel         = new GridBagPanel();

        // The array is indexed by the kCheckBox_ constants at the end of the class.
        m_checkBoxes = new JCheckBox[kCheckBox_Count];
        m_checkBoxes[kCheckBox_DontResizeLeft]  = new JCheckBox("Don't Resize Left View");
        m_checkBoxes[kCheckBox_DontResizeRight] = new JCheckBox("Don't Resize Right View");

        for (int checkbox = 0; checkbox < kCheckBox_Count; ++checkbox)
            m_checkBoxes[checkbox].addActionListener(this);
        m_alignMenu   = new JComboBox();
        m_alignMenu.addItem("Top");
        m_alignMenu.addItem("Middle");
        m_alignMenu.addItem("Bottom");
        m_alignMenu.addItem("EditText Single Line");
        m_alignMenu.setActionCommand("m_alignMenu changed");
        m_alignMenu.addActionListener(this);
        
        // In localizer mode the widgets are still created and listened to, but they are never
        // placed on the panel.
        if (!ResourceEditor.getIsLocalizerMode())
        {
            int y = 0;
            m_panel.addLabeledComponent("Vertical Alignment:",   m_alignMenu, 0, y++, 2, 1);
            m_panel.add(m_checkBoxes[kCheckBox_DontResizeLeft],  1, y++, 1, 1, GridBagConstraints.WEST);
            m_panel.add(m_checkBoxes[kCheckBox_DontResizeRight], 1, y++, 1, 1, GridBagConstraints.WEST);
        }

        // The editor starts with no row, which hides the panel.
        setRow(null);
    }

    public JPanel getEditPanel()
    {
        return m_panel;
    }

    public void setRow(LabeledGridRow row)
    {
        // Clearing the flag first makes saveToResource return false for the action that
        // setSelectedIndex fires below.
        m_loaded = false;

        m_row = null;
        if (row == null)
        {
            m_panel.setVisible(false);
            return;
        }

        m_panel.setVisible(true);
        
        int alignment = menuItemFromAlignment(row);
        m_alignMenu.setSelectedIndex(alignment);

        m_checkBoxes[kCheckBox_DontResizeLeft] .setSelected(row.getFlagIsSet(LabeledGridRow.kFlag_DontResizeLeftView));
        m_checkBoxes[kCheckBox_DontResizeRight].setSelected(row.getFlagIsSet(LabeledGridRow.kFlag_DontResizeRightView));

        // The row is attached only after every widget holds its value.
        m_row = row;
        m_loaded = true;
    }

    private boolean saveToResource()
    {
        if (!m_loaded) return false;
        
        boolean modified = false;

        // Index 0 sets alignTop, 2 sets alignBottom, 3 sets alignEditTextSingleLine, and 1
        // (Middle) leaves all three false.
        int alignSelected = m_alignMenu.getSelectedIndex();

        boolean alignTop  = false;
        boolean alignBot  = false;
        boolean alignSingleLine = false;

        switch (alignSelected)
        {
            case kMenuItem_Top:       alignTop = true; break;
            case kMenuItem_Bottom:    alignBot = true;    break;
            case kMenuItem_EditTextSingleLine:  alignSingleLine = true;     break;
            
            default:break;
        }
        
        // All three alignment flags are written on every save, so switching from Top to Bottom
        // also clears alignTop. Each setter comes before `|| modified`, so none is skipped.
        modified = m_row.setFlag(LabeledGridRow.kFlag_AlignTop, alignTop) || modified;
        modified = m_row.setFlag(LabeledGridRow.kFlag_AlignBottom, alignBot) || modified;
        modified = m_row.setFlag(LabeledGridRow.kFlag_AlignEditTextSingleLine, alignSingleLine) || modified;
        
        modified = m_row.setFlag(LabeledGridRow.kFlag_DontResizeLeftView,  m_checkBoxes[kCheckBox_DontResizeLeft].isSelected()) || modified;
        modified = m_row.setFlag(LabeledGridRow.kFlag_DontResizeRightView, m_checkBoxes[kCheckBox_DontResizeRight].isSelected()) || modified;
        
        // The window is told on every loaded save, with false when nothing changed.
        m_editorWindow.modifiedResource(m_row,modified);
        return modified;
    }
    
    public void changedUpdate(DocumentEvent e){ }

    public void insertUpdate(DocumentEvent e)
    {
        if (m_row != null)
        {
            if (saveToResource()) m_editorWindow.preview();
        }
    }

    public void removeUpdate(DocumentEvent e)
    {
        if (m_row != null)
        {
            if (saveToResource()) m_editorWindow.preview();
        }
    }
    
    /**
     * This handles actions from both check boxes and from the alignment menu.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (saveToResource()) m_editorWindow.preview();
    }
    
    /**
     * Flags are tested in the order top, bottom, single line, so if several are set the first one
     * wins. A row with none set shows Middle.
     */
    private int menuItemFromAlignment(LabeledGridRow row)
    {
        if (row.getFlagIsSet(LabeledGridRow.kFlag_AlignTop)) return kMenuItem_Top;
        if (row.getFlagIsSet(LabeledGridRow.kFlag_AlignBottom)) return kMenuItem_Bottom;
        if (row.getFlagIsSet(LabeledGridRow.kFlag_AlignEditTextSingleLine)) return kMenuItem_EditTextSingleLine;

        return kMenuItem_Middle;
    }

    private static final int kCheckBox_DontResizeLeft      = 0;
    private static final int kCheckBox_DontResizeRight     = 1;
    
    private static final int kCheckBox_Count = 2;

    /**
     * These values must match the order in which the constructor adds items to m_alignMenu.
     */
    private static final int kMenuItem_Top       = 0;
    private static final int kMenuItem_Middle    = 1;
    private static final int kMenuItem_Bottom    = 2;
    private static final int kMenuItem_EditTextSingleLine    = 3;
}
