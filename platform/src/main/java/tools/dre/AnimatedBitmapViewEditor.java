/*
 * Adds a bitmap chooser and three flag checkboxes to the shared control editor panel for an
 * animated bitmap view, unless the editor runs in localizer mode. setControlInternal copies the
 * resource's bitmap string and flags into those widgets, and saveToResourceInternal writes them
 * back. The save ORs each setter's result into the base class result, so any single change marks
 * the control modified. Both methods skip widgets that were never built, so in localizer mode only
 * the inherited fields are loaded and saved.
 */
package tools.dre;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;

public class AnimatedBitmapViewEditor extends ControlEditor
{

public AnimatedBitmapViewEditor( EditorWindow ew, WindowResource res, ResourceFile rfe )
	{
		super( ew, res );

		// In localizer mode m_iconEditor and m_checkBox stay null, which is what the null checks
		// in the load and save methods rely on.
		if ( !ResourceEditor.getIsLocalizerMode() )
		{
			m_iconEditor = new IconEditor(rfe, this, IconEditor.kIconChoices_Basic);
			// Rows continue below the last grid row the base editor used: one row for the bitmap,
			// then one row per checkbox in column 1.
			int y = m_lastGridY + 1;
			m_miscPanel.addLabeledComponent( "Bitmap:", m_iconEditor.getPanel(), 0, y, 2, 1 );  // uses 2 cells horizontally
			y += 1;

			// add 3 checkbox controls (see "static int kCheckBox_" below):
			m_checkBox = new JCheckBox[ 3 ];
			m_checkBox[0] = new JCheckBox( "Loop" );
			m_checkBox[1] = new JCheckBox( "Conserve Mem" );
			m_checkBox[2] = new JCheckBox( "Pre-Decode" );

			for ( int i = 0; i < 3; ++i )
			{
				m_checkBox[i].addActionListener( this );
				m_miscPanel.add( m_checkBox[i], 1, y, 1, 1, GridBagConstraints.WEST );
				y = y + 1;
			}
		}
	}

protected
void setControlInternal( ControlResource ctl )
	{
		// The local named m_control shadows the field, and the cast assumes the editor is only
		// given animated bitmap view controls.
		AnimatedBitmapViewResource m_control = (AnimatedBitmapViewResource)ctl;
		if ( m_iconEditor != null )
		{
			String userString = m_control.getBitmap();
			m_iconEditor.setUI( userString );
		}
		if ( m_checkBox != null )
		{
			m_checkBox[0].setSelected( m_control.getFlagIsSet( m_control.kFlag_Loop ) );
			m_checkBox[1].setSelected( m_control.getFlagIsSet( m_control.kFlag_ConserveMem ) );
			m_checkBox[2].setSelected( m_control.getFlagIsSet( m_control.kFlag_PreDecode ) );
		}
	}

// ----------------------------------------------------------------------

protected
boolean saveToResourceInternal()
	{
		boolean newVal, modified = super.saveToResourceInternal();
		AnimatedBitmapViewResource m_control = (AnimatedBitmapViewResource)this.m_control;

		if ( m_iconEditor != null )
		{
			String text = m_iconEditor.getIconFromUI();
			newVal = m_control.setBitmap( text, null );
			modified = newVal || modified;
		}

		if ( m_checkBox != null )
		{
			// Each flag is written whatever the earlier results were, because setFlag runs before
			// its result is ORed in.
			newVal = m_control.setFlag( m_control.kFlag_Loop, m_checkBox[0].isSelected() );
			modified = newVal || modified;
			newVal = m_control.setFlag( m_control.kFlag_ConserveMem, m_checkBox[1].isSelected() );
			modified = newVal || modified;
			newVal = m_control.setFlag( m_control.kFlag_PreDecode, m_checkBox[2].isSelected() );
			modified = newVal || modified;
		}
		return modified;
	}

// ----------------------------------------------------------------------

protected IconEditor m_iconEditor;

/**
 * Null in localizer mode.
 */
private JCheckBox[] m_checkBox;  // checkboxes: Loop, Conserve Mem, Pre-Decode

private static final int kCheckBox_Loop			= 0;	// the following items are used as indices into m_checkBox
private static final int kCheckBox_ConserveMem	= 1;
private static final int kCheckBox_PreDecode	= 2;
private static final int kCheckBox_Num			= 3;

}
