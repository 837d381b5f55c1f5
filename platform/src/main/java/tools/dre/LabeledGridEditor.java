/*
 * Adds two gap fields and two fixed-width column check boxes for a labeled grid to the generic
 * control editor. setControlInternal copies the grid's gap text and column flags into these
 * widgets. saveToResourceInternal writes them back after the base class has saved its own fields,
 * and returns whether anything changed. The text fields report edits through this editor's
 * document listener, and the check boxes report through its action listener.
 */
package tools.dre;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class LabeledGridEditor extends ControlEditor
{
    protected JTextField    m_horizontalGap = new JTextField(10);
    protected JTextField    m_verticalGap;
    
    protected JCheckBox     m_fixedLeft;
    protected JCheckBox     m_fixedRight;

    public LabeledGridEditor(EditorWindow editorWindow, WindowResource windowResource)
    {
        super(editorWindow, windowResource);

        m_horizontalGap.getDocument().addDocumentListener(this);

        m_verticalGap = new JTextField(10);
        m_verticalGap.getDocument().addDocumentListener(this);

        // These widgets are laid out below the last row the base editor used: the gap fields go at
        // offsets 1 and 2 from m_lastGridY, and the check boxes share offset 3 in columns 1 and 2.
        m_miscPanel.addLabeledComponent("Horizontal Gap:", m_horizontalGap, 0, m_lastGridY + 1, 2, 1);
        m_miscPanel.addLabeledComponent("Vertical Gap:",   m_verticalGap, 0, m_lastGridY + 2, 2, 1);

        m_fixedLeft  = new JCheckBox("Fixed Width Left Column");
        m_fixedRight = new JCheckBox("Fixed Width Right Column");

        m_fixedLeft  .addActionListener(this);
        m_fixedRight .addActionListener(this);
        
        m_miscPanel.add(m_fixedLeft,  1, m_lastGridY + 3, 1, 1, GridBagConstraints.WEST);
        m_miscPanel.add(m_fixedRight, 2, m_lastGridY + 3, 1, 1, GridBagConstraints.WEST);

        // Outside engineer mode all four widgets still show the loaded values but cannot be
        // edited.
        if (!ResourceEditor.getIsEngineerMode())
        {
            m_horizontalGap.setEnabled(false);
            m_verticalGap.setEnabled(false);
            m_fixedLeft.setEnabled(false);
            m_fixedRight.setEnabled(false);
        }
    }

    @Override
    protected void setControlInternal(ControlResource resource)
    {
        LabeledGridResource grid = (LabeledGridResource)resource;

        m_horizontalGap.setText( grid.getHGap() );
        m_verticalGap.setText( grid.getVGap() );
        
        m_fixedLeft .setSelected( grid.getFlagIsSet(LabeledGridResource.kFlag_FixedWidthLeftCol) );
        m_fixedRight.setSelected( grid.getFlagIsSet(LabeledGridResource.kFlag_FixedWidthRightCol) );
    }
    
    @Override
    protected boolean saveToResourceInternal()
    {
        // modified starts as whatever the base save returns. Each setter comes before `||
        // modified`, so every one runs even after an earlier change was found.
        boolean modified = true && super.saveToResourceInternal();

        LabeledGridResource grid = (LabeledGridResource)m_control;

        modified = grid.setFlag(LabeledGridResource.kFlag_FixedWidthLeftCol,  m_fixedLeft .isSelected()) || modified;
        modified = grid.setFlag(LabeledGridResource.kFlag_FixedWidthRightCol, m_fixedRight.isSelected()) || modified;
        modified = grid.setHGap(m_horizontalGap.getText(), null) || modified;
        modified = grid.setVGap(m_verticalGap.getText(), null)|| modified;
        
        return modified;
    }
}
