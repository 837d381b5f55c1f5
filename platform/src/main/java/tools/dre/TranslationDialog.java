/*
 * A modal dialog that shows one English string and its candidate translations, lets the user pick
 * one from a combo box whose selection drives a read-only preview, and records whether Translate
 * or Don't Translate closed it. Callers show it, which blocks until dispose, then read
 * getTranslationIndex, which yields the chosen index or -1.
 */
package tools.dre;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class TranslationDialog extends JDialog implements ActionListener {
	public TranslationDialog(Frame owner, String usEngString, Vector transText) {
		super(owner, "Choose Translation", true);

		m_transText = transText;

		// Position the dialog near the current location of the owner window.
		Point ownerLoc = owner.getLocation();
		Dimension ownerSize = owner.getSize();
		int width = 500;
		int height = 300;
		setSize(width,height);
		// Centres horizontally on the owner and sits 40 pixels below its top; an 800-wide owner at
		// x=100 puts the 500-wide dialog at x=250.
		setLocation(ownerLoc.x + (ownerSize.width-width)/2, ownerLoc.y + 40);
		setResizable(false);

		// Get the content pane.
		Container pane = getContentPane();

		GridBagPanel gbPane = new GridBagPanel();
		// FlowLayout keeps the grid panel at its preferred size rather than stretching it to the
		// pane.
		pane.setLayout(new FlowLayout());

		// Add the content to the container.
		int row = 0;
		gbPane.add(new JLabel("Multiple translations exist for:"),
		           0,row,4,1);

		row++;
		JTextArea usEngText = new JTextArea(4, 40);
		usEngText.setText(usEngString);
		usEngText.setLineWrap(true);
		usEngText.setWrapStyleWord(true);
		usEngText.setEditable(false);
		gbPane.add(new JScrollPane(usEngText), 0,row,4,1);

		row++;
		gbPane.add(new JLabel("Please choose the appropriate translation:"),
				0,row,4,1);

		row++;
		m_translations = new JComboBox();
		for (int i=0; i<m_transText.size(); i++) {
			String transString = (String) m_transText.elementAt(i);
			// Long entries are shortened for the list only: a 60-character string becomes its
			// first 47 characters plus "...", 50 in all, while the preview still shows the full
			// text.
			if (transString.length() > 50)
				transString = transString.substring(0, 47) + "...";
			m_translations.addItem(transString);
		}
		m_translations.addActionListener(this);
		gbPane.add(m_translations, 0,row,4,1);

		row++;
		m_translation = new JTextArea(4, 40);
		m_translation.setLineWrap(true);
		m_translation.setWrapStyleWord(true);
		m_translation.setEditable(false);
		// Needs at least one translation: the first added item is selected, giving index 0,
		// whereas with none the index is -1 and elementAt throws.
		updateTranslationText();
		gbPane.add(new JScrollPane(m_translation), 0,row,4,1);

		row++;
		JButton translate = new JButton("Translate");
		gbPane.add(translate, 2, row, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		JButton dontTranslate = new JButton("Don't Translate");
		gbPane.add(dontTranslate, 3, row, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

		// Listen for when the buttons are hit.
		translate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_returnValue = JOptionPane.OK_OPTION;
				dispose();
			}
		});

		dontTranslate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_returnValue = JOptionPane.CANCEL_OPTION;
				dispose();
			}
		});

		// Handle special events.
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// Set initial focus.
				m_translations.requestFocus();
			}
		});


		// Make "Translate" the default button.
		getRootPane().setDefaultButton(translate);

		// Add the pane to the content pane.
		pane.add(gbPane);
	}

	public void actionPerformed(ActionEvent e) {
		// We're being notified that the selection has changed.
		updateTranslationText();
	}

	private void updateTranslationText() {
		int selIndex = m_translations.getSelectedIndex();
		// Combo items were added in vector order, so the selected index maps straight back to the
		// untruncated string.
		String transString = (String) m_transText.elementAt(selIndex);
		m_translation.setText(transString);
	}

	public int getTranslationIndex() {
		// Closing the window without pressing a button leaves the initial CANCEL_OPTION, so that
		// also yields -1.
		if (m_returnValue == JOptionPane.CANCEL_OPTION)
			return -1;

		return m_translations.getSelectedIndex();
	}

	private Vector m_transText;
	private JComboBox m_translations;
	private JTextArea m_translation;
	private int m_returnValue = JOptionPane.CANCEL_OPTION;
}
