/*
 * Builds a Swing form for one check box group item (ID, title, a "Checked" box, a description and
 * a fill-to-right field) and writes the form back to the item whenever the user types or clicks.
 * setItem loads an item into the fields and then records it. Every document or action event then
 * calls saveToResource, which pushes all the fields into the item and reports to the EditorWindow.
 * When something changed, the listener also asks that window for a preview. The m_loaded flag and
 * the cached item together keep the events fired while loading from writing partial values back.
 */
package tools.dre;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

//-------------------------------------------------------------------------
//	CheckBoxItemEditor EditorPanel
//-------------------------------------------------------------------------
// Edit an item of a check box group.

public class CheckBoxItemEditor
		implements DocumentListener, ActionListener
{
	public			CheckBoxItemEditor( EditorWindow parent )
	{
		m_editorWindow = parent;
		m_panel = new GridBagPanel( );
		// One text field for each kTextField index: the ID at 0 and the title at 1.
		m_textField = new JTextField[ kTextField_Count ];
		for ( int i = 0; i < m_textField.length; i++ )
		{
			m_textField[ i ] = new JTextField( 15 );
			// Every keystroke in these fields reaches insertUpdate or removeUpdate, so the item is
			// saved on each change.
			m_textField[ i ].getDocument().addDocumentListener( this );
		}
		m_checkBoxes = new JCheckBox[ kCheckBox_Count ];
		m_checkBoxes[ kCheckBox_Checked ] = new JCheckBox( "Checked" );
		for (int i = 0; i < m_checkBoxes.length; i++)
		{
			// A click on any check box runs actionPerformed, which saves the item straight away.
			m_checkBoxes[i].addActionListener(this);
		}

		// Each addition uses the current row and then increments it, so the five controls fill
		// rows 0 to 4 in the order added.
		int currRow = 0;

		// ID Control
		m_panel.addLabeledComponent( "ID:", m_textField[ kTextField_ID ], 0, currRow++, 2, 1 );

		// Title Control
		m_panel.addLabeledComponent( "Title:", m_textField[ kTextField_Title ], 0, currRow++, 2, 1 );

		// CheckBox Controls
		m_panel.add( m_checkBoxes[ kCheckBox_Checked ], 1, currRow++, 1, 1, GridBagConstraints.WEST );

		// Description
		m_description = new JTextArea( 3, 25 );
		m_description.setLineWrap(true);
		m_description.setWrapStyleWord(true);
		// The description, like the text fields, saves on each edit.
		m_description.getDocument().addDocumentListener(this);
		m_panel.addLabeledComponent("Description:", new JScrollPane(m_description), 0, currRow++, 2, 1);

		// Fill description to right
		m_fillField = new JTextField(15);
		// The fill field is listened to as well, so its text is saved as it is typed.
		m_fillField.getDocument().addDocumentListener(this);
		m_panel.addLabeledComponent("Fill Description To Right:", m_fillField, 0, currRow++, 2, 1);

		// The panel stays hidden until an item is supplied.
		setItem( null );
	}

public	JPanel			getEditPanel( )
	{
		return ( m_panel );
	}

public	void			setItem( CheckBoxGroupItemResource item )
	{
		// Both are cleared before any setText call. The document events those calls fire then
		// return early: insertUpdate sees a null item, and saveToResource sees m_loaded false.
		// Stale or half-loaded text is therefore never written into the item.
		m_loaded = false;
		m_checkBoxItem = null;
		if ( item == null )
		{
			m_panel.setVisible(false);
			return;
		}
		m_panel.setVisible(true);

		// Set Text fields to item.
		m_textField[kTextField_ID].setText( item.getID() );

		String title = item.getTitleEditString();
		// A null title shows as an empty field, so the previous item's title is not left behind.
		if ( title != null )
		{
			m_textField[ kTextField_Title ].setText( title );
		}
		else
		{
			m_textField[ kTextField_Title ].setText( "" );
		}
		m_textField[ kTextField_ID ].setText( item.getID() );

		// Check box checked flag.
		m_checkBoxes[ kCheckBox_Checked ].setSelected( item.getFlagIsSet( "checked" ) );
		m_description.setText(item.getDescription());
		m_fillField.setText(item.getFillDescriptionToRight());

		// Cache
		m_checkBoxItem = item;
		// The item and the flag are set only after every field is filled. Saving resumes from the
		// next user edit.
		m_loaded = true;
	}

private	boolean			saveToResource( )
	{
		// This covers clicks when no item is loaded, because actionPerformed does not check for a
		// null item itself.
		if ( !m_loaded )
		{
			return ( false );
		}
		boolean changed = false;

		// Each setter is called before the || test, so every setter runs even after an earlier one
		// reports a change. With changed first, the later setters would be short-circuited and
		// skipped.
		changed = m_checkBoxItem.editTitle( m_textField[ kTextField_Title ].getText() ) || changed;

		changed = m_checkBoxItem.setID( m_textField[ kTextField_ID ].getText(), null ) || changed;

		changed = m_checkBoxItem.setFlag( "checked", m_checkBoxes[ kCheckBox_Checked ].isSelected() ) || changed;

		changed = m_checkBoxItem.editDescription(m_description.getText()) || changed;
		changed = m_checkBoxItem.setFillDescriptionToRight(m_fillField.getText(), null) || changed;

		// The editor window is told on every save, with the combined changed flag, even when
		// nothing changed. Its window is reported, as the item's strings are listed under it.
		m_editorWindow.modifiedResource( m_editorWindow.getResource(), changed );
		return ( changed );
	}

//-------------------------------------------------------------------------
//	DocumentListener implementations
//-------------------------------------------------------------------------

public	void 			changedUpdate( DocumentEvent documentEvent )
	{
	}

public	void 			insertUpdate( DocumentEvent documentEvent )
	{
		// A null item means nothing is loaded, or setItem is still filling the fields.
		if ( m_checkBoxItem != null )
		{
			if ( saveToResource( ) )
			{
				m_editorWindow.preview( );
			}
		}
	}

public	void 			removeUpdate( DocumentEvent documentEvent )
	{
		if ( m_checkBoxItem != null )
		{
			if ( saveToResource( ) )
			{
				m_editorWindow.preview( );
			}
		}
	}

//-------------------------------------------------------------------------
//	ActionListener implementations
//-------------------------------------------------------------------------

public	void			actionPerformed( ActionEvent actionEvent )
	{
		// A preview is requested only when some setter reported a change.
		if ( saveToResource( ) )
		{
			m_editorWindow.preview( );
		}
	}

//-------------------------------------------------------------------------
//	Member Variables
//-------------------------------------------------------------------------
private	boolean				m_loaded = false;
/**
 * The owning window, which receives change reports and preview requests.
 */
private	EditorWindow		m_editorWindow;
private	GridBagPanel		m_panel;
/**
 * The item being edited, or null while nothing is loaded.
 */
private	CheckBoxGroupItemResource	m_checkBoxItem;
private	JTextField			m_textField[];
private	JCheckBox			m_checkBoxes[];
protected JTextArea             m_description;
private JTextField              m_fillField;

//-------------------------------------------------------------------------
//	Constants
//-------------------------------------------------------------------------

private	static final	int		kTextField_ID			= 0;
private	static final	int		kTextField_Title		= 1;
private	static final	int		kTextField_Count		= 2;

private	static final	int		kCheckBox_Checked		= 0;
private	static final	int		kCheckBox_Count			= 1;
}
