/*
 * Adds a list view's scroll bar and auto-resize flags and its display line count to the generic
 * control editor. setControlInternal loads these values from the list. saveToResourceInternal
 * writes them back after the base class saves, and returns whether anything changed.
 */
package tools.dre;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class ListViewEditor extends ControlEditor
{
    protected JCheckBox     m_scrollBarCheckBox  = new JCheckBox("Has Scroll Bar");
    protected JCheckBox     m_autoResizeCheckBox;
    protected JTextField    m_numDisplayLines;
    
    public ListViewEditor(EditorWindow editorWindow, WindowResource windowResource)
    {
        super(editorWindow, windowResource);

        // These rows start just below the last row the base editor used.
        int y = m_lastGridY + 1;

        m_miscPanel.add(m_scrollBarCheckBox, 1, y++, 1, 1, GridBagConstraints.WEST);
        
        m_autoResizeCheckBox = new JCheckBox("Auto Resize");
        m_miscPanel.add(m_autoResizeCheckBox, 1, y++, 1, 1, GridBagConstraints.WEST);

        m_numDisplayLines = new JTextField(10);
        m_numDisplayLines.getDocument().addDocumentListener(this);
        
        m_miscPanel.addLabeledComponent("Num Display Lines:", m_numDisplayLines, 0, y++, 2, 1);

        // The check boxes get listeners only in engineer mode; otherwise they are disabled. The
        // line count field stays editable in every mode.
        if (ResourceEditor.getIsEngineerMode())
        {
            m_scrollBarCheckBox.addActionListener(this);
            m_autoResizeCheckBox.addActionListener(this);
        }
        else
        {
            m_scrollBarCheckBox.setEnabled(false);
            m_autoResizeCheckBox.setEnabled(false);
        }
    }

    @Override
    protected void setControlInternal(ControlResource resource)
    {
        ListViewResource list = (ListViewResource)resource;
        
        // These flag names are literals and must match the ones written in saveToResourceInternal.
        m_scrollBarCheckBox.setSelected( list.getFlagIsSet("hasScrollBar") );
        m_autoResizeCheckBox.setSelected( list.getFlagIsSet("autoResize") );

        m_numDisplayLines.setText(list.getNumDisplayLines());
    }
    
    @Override
    protected boolean saveToResourceInternal()
    {
        // The base save runs first. Each setter comes before `|| modified`, so every one runs.
        boolean modified = true && super.saveToResourceInternal();

        ListViewResource list = (ListViewResource)m_control;

        modified = list.setFlag("hasScrollBar", m_scrollBarCheckBox.isSelected()) || modified;
        modified = list.setFlag("autoResize",   m_autoResizeCheckBox.isSelected()) || modified;
        
        modified = list.setNumDisplayLines(m_numDisplayLines.getText(), null) || modified;
        
        return modified;
    }
}
