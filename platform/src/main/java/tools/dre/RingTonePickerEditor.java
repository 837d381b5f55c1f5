/*
 * Editor panel for ring tone picker controls. Outside localizer mode it adds a "None String" text
 * field below the inherited controls. The field is filled from the resource when a control is
 * loaded and written back on save. In localizer mode the field is never created, and both the load
 * and save methods return early, before touching it.
 */
package tools.dre;

import javax.swing.JTextField;

public class RingTonePickerEditor extends ControlEditor
{
	protected JTextField m_noneString;

	//---------------------------------------------------------------------------
	public RingTonePickerEditor(EditorWindow window, WindowResource resource)
	{
		super(window, resource);

		//Add None String field if we're not in localizer mode
		if(!ResourceEditor.getIsLocalizerMode())
		{
			m_noneString = new JTextField(20);
			// The editor listens to the field's text changes through its DocumentListener role.
			m_noneString.getDocument().addDocumentListener(this);

			// Placed one row below the last row the inherited panel used.
			m_miscPanel.addLabeledComponent
				("None String:", m_noneString, 0, m_lastGridY+1, 2, 1);
		}
	}

	//-----------------------------------------------------------------------
	protected void setControlInternal(ControlResource control)
	{
		RingTonePickerResource ringtone = (RingTonePickerResource)control;

		//Bail out if we're in localizer mode
		if (ResourceEditor.getIsLocalizerMode())
		{
			// The field does not exist in this mode, so the method stops before reading it.
			return;
		}

		m_noneString.setText(ringtone.getNoneString());
	}

	//-----------------------------------------------------------------------
	protected boolean saveToResourceInternal()
	{
		// The inherited fields are saved first; the none string is added on top of that result.
		boolean modified = super.saveToResourceInternal();
		RingTonePickerResource ringtone = (RingTonePickerResource)m_control;

		//Bail out if we're in localizer mode
		if (ResourceEditor.getIsLocalizerMode())
		{
			return modified;
		}

		// editNoneString sits on the left of the || so that it always runs, even when the
		// inherited save already reported a change.
		modified = ringtone.editNoneString(m_noneString.getText()) || modified;

		return modified;
	}
}
