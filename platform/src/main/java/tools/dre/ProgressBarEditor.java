/*
 * Adds min and max value fields for a progress bar to the generic control editor, copying them
 * from and back to a ProgressBarResource. In localizer mode the fields are never created and stay
 * null, so each method repeats the same mode check before touching them.
 */
package tools.dre;

import javax.swing.JTextField;

public class ProgressBarEditor extends ControlEditor
{
    protected JTextField    m_minValue;
    protected JTextField    m_maxValue;

    public ProgressBarEditor(EditorWindow window, WindowResource resFile)
    {
        super(window, resFile);

        if (!ResourceEditor.getIsLocalizerMode())
        {
            m_minValue = new JTextField(10);
            m_minValue.getDocument().addDocumentListener(this);
            // The two fields go on the rows just after m_lastGridY.
            m_miscPanel.addLabeledComponent("Min Value:", 
                     m_minValue, 0, m_lastGridY + 1, 2, 1);

            m_maxValue = new JTextField(10);
            m_maxValue.getDocument().addDocumentListener(this);
            m_miscPanel.addLabeledComponent("Max Value:", 
                     m_maxValue, 0, m_lastGridY + 2, 2, 1);
        }
    }

    protected void setControlInternal(ControlResource c)
    {
        ProgressBarResource control = (ProgressBarResource)c;

        if (!ResourceEditor.getIsLocalizerMode())
        {
            m_minValue.setText(control.getMinValue());
            m_maxValue.setText(control.getMaxValue());
        }
    }

    protected boolean saveToResourceInternal()
    {
        boolean changed = super.saveToResourceInternal();
        ProgressBarResource control = (ProgressBarResource)m_control;

        if (!ResourceEditor.getIsLocalizerMode())
        {
            // Each setter is called before its result is ORed in, so both always run. Each call
            // also raises the resource's header size, so saving outside localizer mode leaves it
            // at 12.
            boolean c1 = control.setMinValue(m_minValue.getText(), null);
            changed = c1 || changed;
            boolean c2 = control.setMaxValue(m_maxValue.getText(), null);
            changed = c2 || changed;
        }

        return changed;
    }
}
