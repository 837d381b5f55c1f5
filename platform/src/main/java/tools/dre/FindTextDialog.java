/*
 * Modal dialog that asks for search text and a match-case choice. Its static fields keep the last
 * text and case setting across dialogs, so a new dialog starts pre-filled and "find next" can
 * reuse them without opening one.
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

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/*** FindTextDialog
 ***
 ***********************************************************************/
public class FindTextDialog extends JDialog
{
	public FindTextDialog( Frame parent )
	{
		super( parent, "Find Text", true );

        Point parentLocation = parent.getLocation();
        Dimension parentSize = parent.getSize();
        int dialogWidth = 300;
		setSize( dialogWidth, 125 );
        // Centers the dialog horizontally over the parent, 40 pixels below its top. Example:
        // parent x 100 and width 800 give x = 100 + (800 - 300) / 2 = 350.
        setLocation( parentLocation.x +
                        ((parentSize.width - dialogWidth) / 2),
                     parentLocation.y + 40 );
        setResizable( false );

		Container contentPane = getContentPane();

		GridBagPanel dialogPanel = new GridBagPanel();
		contentPane.setLayout( new FlowLayout() );

        m_findField = new JTextField( 15 );
        if ( s_lastText != null )
        {
            m_findField.setText( s_lastText );
            // Selecting the remembered text lets new typing replace it at once.
            m_findField.selectAll();
        }

		dialogPanel.addLabeledComponent( "Find: ", m_findField, 0, 0, 4, 1 );

        m_matchCase =
            new JCheckBox( "Match Case" );
        m_matchCase.setSelected( s_matchCase );
		dialogPanel.add( m_matchCase, 1, 1, 1, 1,
				 GridBagConstraints.WEST );

		JButton okButton = new JButton( "Find" );
        dialogPanel.add( okButton, 2, 2, 1, 1,
				 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL );
		JButton cancelButton = new JButton( "Cancel" );
		dialogPanel.add( cancelButton, 3, 2, 1, 1, 
				 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL );

        okButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                m_returnValue = JOptionPane.OK_OPTION;
                dispose();
            }
        } );

        cancelButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                m_returnValue = JOptionPane.CANCEL_OPTION;
                dispose();
            }
        } );

		addWindowListener( new WindowAdapter()
		{
			public void windowOpened( WindowEvent e )
			{
				// Focus is requested once the window is open so typing goes straight into the
				// field.
				m_findField.requestFocus();
			}
		} );

		getRootPane().setDefaultButton( okButton );

		contentPane.add( dialogPanel );
	}

    public String getFindString()
    {
        // Closing the window without a button leaves the initial CANCEL_OPTION, so it also returns
        // null.
        if ( m_returnValue == JOptionPane.CANCEL_OPTION )
            return null;
        // The remembered text is updated only here, so the caller must call this for a search to
        // be saved for find-next.
        s_lastText = m_findField.getText();
        return s_lastText;
    }
    
    public boolean getMatchCase()
    {
        // The case setting is remembered only when this is called, even after a cancel.
        s_matchCase = m_matchCase.isSelected();
        return s_matchCase;
    }

	public static boolean getFindNextMatchCase()
	{
		return s_matchCase;
	}	
    
    public static String getFindNextString()
    {
        return s_lastText;
    }
    
	private int m_returnValue = JOptionPane.CANCEL_OPTION;
    private JTextField  m_findField;
    private JCheckBox   m_matchCase;

	private static String   s_lastText = null;
    private static boolean  s_matchCase = false;
};
