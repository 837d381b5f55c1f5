/*
 * A modal dialog collects a search: the text, where to match it, a resource type and a match-case
 * flag. The instance getters read the controls and copy each choice into static fields, and the
 * static getNext methods return those stored values later without a dialog. A getNext method
 * therefore reflects a new choice only after the matching instance getter has run. The static
 * fields also seed the controls the next time the dialog is built.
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/*** FindDialog
 ***
 ***********************************************************************/
public class FindDialog extends JDialog
{
	/**
	 * Modal. It is centred horizontally on the parent, 40 px below its top. With parent x 100 and
	 * width 800, x = 100 + (800 - 370) / 2 = 315.
	 */
	public FindDialog( Frame parent )
	{
		super( parent, "Find Resource", true );

        // The parent's position and size are read once, so moving the parent later does not move
        // the dialog. A parent narrower than the dialog gives a negative offset: with width 300, x
        // = parent x + (300 - 370) / 2 = parent x - 35.
        Point parentLocation = parent.getLocation();
        Dimension parentSize = parent.getSize();
        int dialogWidth = 370;
		setSize( dialogWidth, 175 );
        setLocation( parentLocation.x +
                        ((parentSize.width - dialogWidth) / 2),
                     parentLocation.y + 40 );
        setResizable( false );

		Container contentPane = getContentPane();

		GridBagPanel dialogPanel = new GridBagPanel();
		// FlowLayout keeps the panel at its preferred size instead of stretching it to the fixed
		// dialog size.
		contentPane.setLayout( new FlowLayout() );

        m_findField = new JTextField( 15 );
        // The previous search is restored and selected, so typing replaces it.
        if ( s_lastText != null )
        {
            m_findField.setText( s_lastText );
            m_findField.selectAll();
        }

		dialogPanel.addLabeledComponent( "Find:", m_findField, 0, 0, 4, 1 );

		m_matchMenu = new JComboBox();
		m_matchMenu.addItem( "<Any>" );
		m_matchMenu.addItem( "Text" );
		m_matchMenu.addItem( "Resource Key" );
        // The static indices carry the last choices across dialog instances.
        m_matchMenu.setSelectedIndex( s_lastMatchIndex );

        dialogPanel.addLabeledComponent( "Match Text In: ", m_matchMenu, 0, 1, 4, 1 );

		m_typeMenu = new JComboBox();
		m_typeMenu.addItem( "<Any>" );
		int dataLength = s_typeMenuData.length;
		for ( int i = 0; i < dataLength; ++i )
			m_typeMenu.addItem( s_typeMenuData[i] );
		// Menu index 0 is "<Any>", so s_typeMenuData[i] sits at index i + 1. The switch in
		// getNextResourceType follows that order.
		m_typeMenu.setSelectedIndex( s_lastTypeIndex );

		dialogPanel.addLabeledComponent( "Resource Type: ", m_typeMenu, 0, 2, 4, 1 );

        // Rows 0 to 2 hold the three labeled controls, so the check box takes row 3 and the
        // buttons row 4.
        int y = 3;
        m_matchCase =
            new JCheckBox( "Match Case" );
        // This reflects the last value stored by getMatchCase and is unchecked before that.
        m_matchCase.setSelected( s_matchCase );
		dialogPanel.add( m_matchCase, 1, y, 1, 1,
				 GridBagConstraints.WEST );
        y++;
		JButton cancelButton = new JButton( "Cancel" );
		dialogPanel.add( cancelButton, 2, y, 1, 1, 
				 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL );
		JButton okButton = new JButton( "Find" );
		dialogPanel.add( okButton, 3, y, 1, 1,
				 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL );

        // Only this button sets OK. dispose() ends the modal wait, and the getters can still read
        // the controls afterwards.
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

		// Focus goes to the text field once the window opens, so with the restored text selected,
		// typing replaces it at once.
		addWindowListener( new WindowAdapter()
		{
			public void windowOpened( WindowEvent e )
			{
				m_findField.requestFocus();
			}
		} );

		// Enter triggers Find, not Cancel.
		getRootPane().setDefaultButton( okButton );

		contentPane.add( dialogPanel );
	}

	/**
	 * The selection is stored statically so a later Find Next can repeat the search through the
	 * static getters without a dialog.
	 */
	public int getResourceType()
	{
		// This stores the raw menu index, not the type code, so the static getter can map it again
		// later.
		s_lastTypeIndex = m_typeMenu.getSelectedIndex();
		return getNextResourceType();
	}

	public int getMatchType()
	{
        s_lastMatchIndex = m_matchMenu.getSelectedIndex();
		return getNextMatchType();
	}

	// Maps the type menu index to the resource type code
	public static int getNextResourceType()
	{
		int type;

		// Index 0, the "<Any>" entry, has no case and falls to default, which returns -1. Any
		// index above 15 does the same.
		switch ( s_lastTypeIndex )
		{
		case 1:
			type = DangerResource.kResType_Bitmap;
			break;
		case 2:
			type = DangerResource.kResType_BitmapArray;
			break;
		case 3:
			type = DangerResource.kResType_Sound;
			break;
		case 4:
			type = DangerResource.kResType_Sequence;
			break;
		case 5:
			type = DangerResource.kResType_String;
			break;
		case 6:
			type = DangerResource.kResType_StringArray;
			break;
		case 7:
			type = DangerResource.kResType_Menu;
			break;
		case 8:
			type = DangerResource.kResType_Alert;
			break;
		case 9:
			type = DangerResource.kResType_TextInputAlert;
			break;
		case 10:
			type = DangerResource.kResType_Dialog;
			break;
		case 11:
			type = DangerResource.kResType_Screen;
			break;
		case 12:
			type = DangerResource.kResType_SplashScreen;
			break;
		case 13:
			type = DangerResource.kResType_RingToneArray;
			break;
		case 14:
			type = DangerResource.kResType_Data;
			break;
		case 15:
			type = DangerResource.kResType_Container;
			break;
		default:
			type = -1;
		}
		return type;
	}	

	public static int getNextMatchType()
	{
		int type;

		// Index 0, "<Any>", and any unknown index give MATCH_TYPE_ALL.
		switch ( s_lastMatchIndex )
		{
		case 1:
			type = MATCH_TYPE_TEXT;
			break;
		case 2:
			type = MATCH_TYPE_KEYS;
			break;
		default:
			type = MATCH_TYPE_ALL;
			break;
		}
		return type;
	}	
    
    /**
     * Returns null after Cancel or after closing the window. In that case the text is not
     * remembered.
     */
    public String getFindString()
    {
        if ( m_returnValue == JOptionPane.CANCEL_OPTION )
            return null;
        // The text is stored only on this path. So getFindNextString returns the last text from a
        // dialog closed with Find, or null if there has been none.
        s_lastText = m_findField.getText();
        return s_lastText;
    }
    
    /**
     * The state is stored even when the dialog was cancelled.
     */
    public boolean getMatchCase()
    {
        s_matchCase = m_matchCase.isSelected();
        return s_matchCase;
    }
    
	public static boolean getNextMatchCase()
	{
		return s_matchCase;
	}	
    
    /**
     * This returns null until getFindString has returned text at least once.
     */
    public static String getFindNextString()
    {
        return s_lastText;
    }
    
	/**
	 * Starts as cancel, so closing the window without a button counts as cancel.
	 */
	private int m_returnValue = JOptionPane.CANCEL_OPTION;
	private JComboBox m_typeMenu;
	private JComboBox m_matchMenu;
    private JTextField  m_findField;
    private JCheckBox   m_matchCase;

	/**
	 * These are the type menu labels in display order, listed after "<Any>".
	 */
	private static String[] s_typeMenuData =
	{
		"Bitmap",
		"Sound",
		"Sequence",
		"String",
		"Embedded String",
		"String Array",
		"Menu",
		"Alert",
        "Text Input Alert",
        "Dialog",
        "Screen",
        "Splash Screen",
		"Ring Tone Array",
		"Data",
		"Container"
	};

	/**
	 * These static fields are shared by every instance for the life of the class. They start with
	 * no text, "<Any>" in both menus and the match-case box unchecked.
	 */
	private static String   s_lastText = null;
	private static int      s_lastTypeIndex = 0;
	private static int      s_lastMatchIndex = 0;
    private static boolean  s_matchCase = false;
	
	/**
	 * These are the codes getNextMatchType returns for menu indices 0, 1 and 2.
	 */
	public static final int MATCH_TYPE_ALL  = 0;
	public static final int MATCH_TYPE_TEXT = 1;
	public static final int MATCH_TYPE_KEYS = 2;
};
