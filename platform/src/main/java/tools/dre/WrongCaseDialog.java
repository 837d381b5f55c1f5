/*
 * Modal dialog that offers candidate translations whose case may differ from what was expected. It
 * lets the user pick one, edit it, and either accept or decline it. The combo box shows possibly
 * shortened labels, while the text area always receives the full string at the same index in
 * transText. The buttons record a return value and dispose the dialog, so callers construct it,
 * show it, and then call getTranslation. getTranslation yields null when the user declines.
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

//--------------------------------------------------------------------------
//  WrongCaseDialog
//--------------------------------------------------------------------------

class WrongCaseDialog extends JDialog implements ActionListener
{
    //--------------------------------------------------------------------------
    //  WrongCaseDialog
    //--------------------------------------------------------------------------

    public
    WrongCaseDialog(	Frame		parent,
                        String		message,
                        Vector		transText)
    {
        // The dialog is modal, so showing it blocks the caller until dispose.
        super(parent, "Edit Translation", true);

        Container		contentPane;
        GridBagPanel	panel;
        JLabel			infoLabel;
        JButton			translateButton, dontTranslateButton;
        JTextArea		errorText;
        int				row;
        String			trans;
        int				width;
        Point			location;
        Dimension		size;

        // Kept so a combo index can be mapped back to its full, untruncated text.
        m_transText = transText;

        // Set our location
        location = parent.getLocation();
        size = parent.getSize();
        width = 500;
        setSize(width, 300);
        // Centres the 500-pixel dialog horizontally over the parent, 40 pixels below its top.
        // Example: for a parent at x 100 that is 800 wide, x = 100 + (800 - 500) / 2 = 250.
        setLocation(location.x + ((size.width - width) / 2), location.y + 40);
        setResizable(false);

        contentPane = getContentPane();

        panel = new GridBagPanel();
        contentPane.setLayout(new FlowLayout());

        row = 0;

        infoLabel = new JLabel("One or more translations were found, but the case may be different.");
        panel.add(infoLabel, 0,row, 4, 1);
        row++;

        errorText = new JTextArea(4, 40);
        errorText.setText(message);
        errorText.setLineWrap(true);
        errorText.setWrapStyleWord(true);
        // Read-only display of the caller's message.
        errorText.setEditable(false);
        panel.add(new JScrollPane(errorText), 0, row, 4, 1);
        row++;

        infoLabel = new JLabel("Please choose the appropriate translation and edit if necessary:");
        panel.add(infoLabel, 0, row, 4, 1);
        row++;
        
        m_translations = new JComboBox();
        for (int i = 0; i < transText.size(); i++)
        {
            trans = (String)transText.elementAt(i);
            // Long texts are cut to 47 characters plus "...", so a 51-character string is shown as
            // a 50-character label.
            if (trans.length() > 50)
                trans = trans.substring(0, 47) + "...";
            // Each item is its own object, so equal shortened texts still resolve to their own index.
            final String label = trans;
            // Items are added in transText order, so a combo index is also the index of the full
            // text.
            m_translations.addItem(new Object() {
                public String toString() {
                    return label;
                }
            });
        }
        // Registered only after the list is filled, so selection changes made while filling do not
        // reach updateTranslationText before m_translation exists.
        m_translations.addActionListener(this);
        panel.add(m_translations, 0, row, 4, 1);
        row++;
        
        m_translation = new JTextArea(4, 40);
        m_translation.setLineWrap(true);
        m_translation.setWrapStyleWord(true);
        m_translation.setEditable(true);
        // transText must hold at least one string; otherwise the selected index is -1 and
        // elementAt throws.
        updateTranslationText();
        panel.add(new JScrollPane(m_translation), 0, row, 4, 1);
        row++;

        translateButton = new JButton("Translate");
        panel.add(translateButton, 2, row, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        dontTranslateButton = new JButton("Don't Translate");
        panel.add(dontTranslateButton, 3, row, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

        // 0 = translate, 2 = don't translate
        translateButton.addActionListener(new ActionListener(){
            public void 
            actionPerformed(ActionEvent e){
            // The result is recorded before dispose, which ends the modal wait.
            m_returnValue = JOptionPane.OK_OPTION;
            dispose();
        }});
        dontTranslateButton.addActionListener(new ActionListener(){
            public void 
            actionPerformed(ActionEvent e){
            m_returnValue = JOptionPane.CANCEL_OPTION;
            dispose();
        }});

        addWindowListener(new WindowAdapter() {
            public void
            windowOpened(WindowEvent e) {
                // Focus starts on the list of choices.
                m_translations.requestFocus();
            }
        });

        // Pressing Enter triggers Translate.
        getRootPane().setDefaultButton(translateButton);

        contentPane.add(panel);
    }

    //--------------------------------------------------------------------------
    //  actionPerformed
    //--------------------------------------------------------------------------

    public void
    actionPerformed(ActionEvent event)
    {
        // Any combo action replaces the text area with the chosen full text, discarding edits made
        // to the previous choice.
        updateTranslationText();
    }

    //--------------------------------------------------------------------------
    //  updateTranslationText
    //--------------------------------------------------------------------------

    private void
    updateTranslationText()
    {
        String text;
        int index;

        index = m_translations.getSelectedIndex();
        text = (String)m_transText.elementAt(index);
        m_translation.setText(text);
    }

    //--------------------------------------------------------------------------
    //  getTranslation
    //--------------------------------------------------------------------------

    public String
    getTranslation()
    {
        // The default is CANCEL_OPTION, so closing the window without a button also yields null.
        if (m_returnValue == JOptionPane.CANCEL_OPTION)
            return null;
        return m_translation.getText();
    }

    //--------------------------------------------------------------------------
    //  Member data
    //--------------------------------------------------------------------------

    private JComboBox	m_translations;
    private JTextArea	m_translation;
    private Vector		m_transText;

    private int			m_returnValue = JOptionPane.CANCEL_OPTION;
}
