/*
 * Handles a click on one of a text input alert editor's three text-field buttons. Each listener is
 * tied to one field position when it is built. On a click it asks the editor for the field editor
 * at that position and shows it; the editor creates that field editor on first use and reloads it
 * from the resource afterwards.
 */
package tools.dre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//==============================================================================
// TextFieldButtonActionListener
//------------------------------------------------------------------------------
//==============================================================================
class TextFieldButtonActionListener implements ActionListener
{
	//--------------------------------------------------------------------------
	private TextInputAlertEditor    m_editor;
	private TextInputAlertResource  m_resource;
	private int						m_position;

	//--------------------------------------------------------------------------
	public TextFieldButtonActionListener(TextInputAlertEditor editor,
										 TextInputAlertResource resource, 
										 int position)
	{
		m_editor = editor;
		m_resource = resource;
		m_position = position;
	}

	//--------------------------------------------------------------------------
	/** Invoked when an action occurs. */
	public void actionPerformed(ActionEvent e)
	{
		AlertTextFieldEditor rfe = m_editor.openTextFieldEditor(m_position);
		if (rfe != null)
			rfe.setVisible(true);
	}	
}
