/*
 * Forwards a button click to the FrameButtonEditor, asks it for the editor of one fixed button
 * position, and shows that editor.
 */
package tools.dre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AlertButtonActionListener implements ActionListener
{
	public AlertButtonActionListener ( FrameButtonEditor editor, int position )
	{
		m_editor = editor;	
		// The position is passed to openButtonEditor on each click.
		m_position = position;
	}
	
  	public void actionPerformed(ActionEvent e)
  	{

		// openButtonEditor may return null, and then the click does nothing.
		AlertButtonEditor be = m_editor.openButtonEditor(m_position);
		if (be != null)
		{
			be.setVisible(true);
		}
	}

	private FrameButtonEditor m_editor;
	private int m_position;
}
