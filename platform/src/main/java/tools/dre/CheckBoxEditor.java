/*
 * Provides the editing panel for a check box control. The constructor adds three widgets below the
 * rows the superclass used: a multi-line toggle (only outside localizer mode), a description area
 * and a fill-to-right field. setControlInternal copies the resource's values into these widgets,
 * and saveToResourceInternal writes them back, returning true if any write reported a change. In
 * localizer mode the multi-line toggle is never created, so both methods return before touching
 * it.
 */
package tools.dre;

import java.awt.GridBagConstraints;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class CheckBoxEditor extends ControlEditor
{
	protected JCheckBox		m_multiLine;
	protected JTextArea		m_description;
	private JTextField 		m_fillField;


	public CheckBoxEditor( EditorWindow parent, WindowResource rez)
	{
		super(parent, rez);

        // Rows start just below the superclass's last grid row; without the toggle, the
        // description and fill fields each move up one row.
        int miscY = m_lastGridY + 1;

        if (!ResourceEditor.getIsLocalizerMode()) {
            m_multiLine = new JCheckBox("Multi-Line");
            m_multiLine.addActionListener(this);
            m_miscPanel.add(m_multiLine, 1, miscY, 1, 1, GridBagConstraints.WEST);
            ++miscY;
        }

		m_description = new JTextArea(3,25);
		m_description.setLineWrap(true);
		m_description.setWrapStyleWord(true);
		// Changes to the text notify this editor through the inherited document listener.
		m_description.getDocument().addDocumentListener(this);
		m_miscPanel.addLabeledComponent("Description:", new JScrollPane(m_description) , 0, miscY, 2, 1);
        ++miscY;

        m_fillField = new JTextField(15);
        m_fillField.getDocument().addDocumentListener( this );
        m_miscPanel.addLabeledComponent("Fill Description To Right:", m_fillField, 0, miscY, 2, 1);
        ++miscY;
    }

	protected void setControlInternal( ControlResource control)
	{
		CheckBoxResource	checkBox = (CheckBoxResource)control;

        m_description.setText( checkBox.getDescription());
        m_fillField.setText(checkBox.getFillDescriptionToRight());

		// skip the rest if we are in localizer mode
        if (ResourceEditor.getIsLocalizerMode())
            return;

        // m_multiLine is null in localizer mode, so the early return above is required here.
        m_multiLine.setSelected(checkBox.getFlagIsSet("multiLine"));
	}

	protected boolean saveToResourceInternal()
	{
		boolean save = super.saveToResourceInternal();

		CheckBoxResource	checkBox = (CheckBoxResource) m_control;

        // Each call sits to the left of ||, so it runs even when an earlier step already reported
        // a change; the flags accumulate down the chain.
        boolean saveDescription = checkBox.editDescription(m_description.getText()) || save;
        boolean saveFillString = checkBox.setFillDescriptionToRight(m_fillField.getText(), null) || saveDescription;

        // skip the rest if we are in localizer mode
        if (ResourceEditor.getIsLocalizerMode())
            return saveFillString;

		// Returns true if the superclass, the description, the fill field or the multi-line flag
		// reported a change.
		return checkBox.setFlag("multiLine", m_multiLine.isSelected()) || saveFillString;
	}
}
