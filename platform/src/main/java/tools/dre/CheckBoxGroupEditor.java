/*
 * Provides the editing panel for a check box or radio group. Outside localizer mode it adds a
 * vertical-spacing field and a multi-line toggle. Both load and save skip these widgets when they
 * are null, so in localizer mode only the superclass fields are handled. The save returns true if
 * any write reported a change.
 */
package tools.dre;

import java.awt.GridBagConstraints;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class CheckBoxGroupEditor extends ControlEditor
{
	protected JTextField	m_verticalSpacing;
	protected JCheckBox		m_multiLine;

	public CheckBoxGroupEditor( EditorWindow parent, WindowResource rez)
	{
		// Returning here leaves both widgets null, and the null checks below rely on that.
		super(parent, rez);

		// skip the rest if we are in localizer mode
        if (ResourceEditor.getIsLocalizerMode())
            return;

        m_verticalSpacing = new JTextField(10);
        m_verticalSpacing.getDocument().addDocumentListener( this );
        m_miscPanel.addLabeledComponent("Vertical Spacing:", m_verticalSpacing, 0, m_lastGridY+1, 2, 1);

        m_multiLine = new JCheckBox("Multi-line");
        m_multiLine.addActionListener(this);
        m_miscPanel.add( m_multiLine, 1, m_lastGridY+2, 1, 1, GridBagConstraints.WEST);
	}

	protected void setControlInternal( ControlResource control)
	{
		CheckBoxGroupResource 	checkBoxGroup = (CheckBoxGroupResource) control;

		if (m_verticalSpacing != null)
		    m_verticalSpacing.setText(checkBoxGroup.getVerticalSpacing());

		if (m_multiLine != null)
		    m_multiLine.setSelected(checkBoxGroup.getFlagIsSet(CheckBoxGroupResource.kFlag_MultiLine));
	}

	protected boolean saveToResourceInternal()
	{
		boolean save = super.saveToResourceInternal();

		CheckBoxGroupResource	checkBoxGroup = (CheckBoxGroupResource) m_control;

        if (m_verticalSpacing != null)
            save = checkBoxGroup.setVerticalSpacing(m_verticalSpacing.getText(), null) || save;

        if (m_multiLine != null)
            save = checkBoxGroup.setFlag(CheckBoxGroupResource.kFlag_MultiLine, m_multiLine.isSelected()) || save;

		return save;
	}
}
