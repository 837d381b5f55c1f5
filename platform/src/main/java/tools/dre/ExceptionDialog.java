/*
 * Shows an error message above a read-only, scrollable text holding the exception's message and
 * its stack frames. An OK button disposes the window.
 */
package tools.dre;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The ExceptionDialog is used to report an exception to the user.
 **/
public class ExceptionDialog extends JFrame 
{
    public ExceptionDialog(RsrcFrame rsrcFrame, String errorMsg, Exception e)
    {
    	super("Unknown Error");

		// Position the dialog slightly offset from the current frame.
		Point curFrameLoc = rsrcFrame.getLocation();
		// The Point from getLocation is shifted 10 pixels right and down, so the dialog opens
		// offset from the main frame.
		curFrameLoc.translate(10,10);
		
		setLocation(curFrameLoc);
		setSize(600,400);
		
		m_textArea = new JTextArea(20, 80);
		m_textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		m_textArea.setLineWrap(true);
		m_textArea.setEditable(false);
		
		StackTraceElement stackTrace[] = e.getStackTrace();
		String newString = e.getMessage() + "\n";
		int ichStackCur = 0;
		int ichStackMax = stackTrace.length;
		// The message comes first, then the toString of each stack frame on its own line, starting
		// from the most recent call.
		while (ichStackCur < ichStackMax)
		{
			StackTraceElement elem = stackTrace[ichStackCur];
			newString += elem.toString() + "\n";
			ichStackCur++;
		}
		m_textArea.setText(newString);
		
		Container container = getContentPane();
		container.setLayout(new FlowLayout());
		
		JScrollPane scrollPane = new JScrollPane(m_textArea);
		GridBagPanel panel = new GridBagPanel();
		JButton okButton = new JButton("OK");

		panel.add(new JLabel(errorMsg), 0, 0, 1, 1);
		panel.add(scrollPane, 0, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		panel.add(okButton, 0, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		container.add(panel);
		
		// Setup our OK button
		okButton.addActionListener(new ActionListener()
		{
			// Here dispose closes the enclosing dialog, since the anonymous listener has no
			// dispose of its own.
			public void actionPerformed(ActionEvent e)
			{
				// Close the dialog
				dispose();
			}
		});
    }

	protected JScrollPane 	m_mainPane;
	private   JTextArea	   	m_textArea;
}
