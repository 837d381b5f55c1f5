/*
 * Adds min value, max value and "Don't Wrap" controls to the Misc tab for a number editor
 * resource. In localizer mode the controls are never created, and load and save skip them by
 * checking the same mode flag. This relies on the mode being the same at construction and at later
 * loads and saves.
 */
package tools.dre;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class NumberEditorEditor extends ControlEditor
{
   protected JTextField    m_minValue;
   protected JTextField    m_maxValue;
   protected JCheckBox     m_dontWrap;
   
   public NumberEditorEditor(EditorWindow e, WindowResource w)
   {
      super(e, w);

      if (!ResourceEditor.getIsLocalizerMode())
      {
         m_minValue = new JTextField(10);
         m_minValue.getDocument().addDocumentListener(this);
         // The three controls take the three rows after the base editor's last row; the checkbox
         // sits in column 1.
         m_miscPanel.addLabeledComponent("Min Value:", m_minValue, 0, m_lastGridY + 1, 2, 1);
   
         m_maxValue = new JTextField(10);
         m_maxValue.getDocument().addDocumentListener(this);
         m_miscPanel.addLabeledComponent("Max Value:", m_maxValue, 0, m_lastGridY + 2, 2, 1);
   
         m_dontWrap = new JCheckBox("Don't Wrap");
         m_dontWrap.addActionListener(this);
         m_miscPanel.add(m_dontWrap, 1, m_lastGridY + 3, 1, 1, GridBagConstraints.WEST);
      }
   }   
   
   protected void setControlInternal(ControlResource rsrc)
   {
      // rsrc must be a NumberEditorResource, or the cast throws ClassCastException.
      NumberEditorResource nudge = (NumberEditorResource)rsrc;
      if (!ResourceEditor.getIsLocalizerMode())
      {
         m_minValue.setText(nudge.getMinValue());
         m_maxValue.setText(nudge.getMaxValue());
         m_dontWrap.setSelected(nudge.getFlagIsSet(NumberEditorResource.kFlag_DontWrap));
      }
   }
   
   protected boolean saveToResourceInternal()
   {
      boolean changed = super.saveToResourceInternal();
   
      if (!ResourceEditor.getIsLocalizerMode())
      {
         NumberEditorResource nudge = (NumberEditorResource)m_control;
         
         // Each setter runs before "|| changed" so none is skipped; null is passed for the colour
         // expression.
         changed = nudge.setFlag(nudge.kFlag_DontWrap, m_dontWrap.isSelected()) || changed;
         changed = nudge.setMinValue(m_minValue.getText(), null) || changed;
         changed = nudge.setMaxValue(m_maxValue.getText(), null) || changed;
      }
        
      return changed;
   }
}
