package tools.dre;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * An ActiveListViewEditor edits the properties of an active list view control.
 */
public class ActiveListViewEditor extends ControlEditor
{
	/**
	 * Constructor.
	 * @param windowEditor The EditorWindow that holds this control.
	 * @param winRsrc The WindowResource from which this is being created.
	 */
	public ActiveListViewEditor(EditorWindow windowEditor, WindowResource winRsrc)
	{
		super(windowEditor, winRsrc);
		
		// In localizer mode the fields are never created and stay null; setControlInternal and
		// saveToResourceInternal must return before touching them.
		if (ResourceEditor.getIsLocalizerMode() == true)
		{
			return;
		}
		
		m_itemHeight = new JTextField(10);
		m_itemHeight.getDocument().addDocumentListener(this);
		// Placed in the rows after m_lastGridY so they follow the fields added by the superclass.
		m_miscPanel.addLabeledComponent("Item Height:",	m_itemHeight, 0, m_lastGridY + 1, 2, 1);

		// Create a CheckBox for scroll bar
		m_scrollBox = new JCheckBox("Does Not Have Scroll Bar");
		m_miscPanel.add(m_scrollBox, 1, m_lastGridY + 2, 1, 1, GridBagConstraints.WEST);

		m_scrollBox.addActionListener(this);
	}

	protected void setControlInternal(ControlResource control)
	{
		ActiveListViewResource activeListViewResource = (ActiveListViewResource) control;

		// localizer mode doesnt show any of the contained controls
		
		if (ResourceEditor.getIsLocalizerMode() == true)
		{
			return;
		}
		
		m_itemHeight.setText(activeListViewResource.getItemHeightString());
		m_scrollBox.setSelected(activeListViewResource.getFlagIsSet(activeListViewResource.kFlag_DoesNotHaveScrollBar));
	}
	
	protected boolean saveToResourceInternal()
	{
		// Base fields are saved first; the result is combined so that any change reports true.
		boolean changed = super.saveToResourceInternal();
		
		ActiveListViewResource activeListViewResource = (ActiveListViewResource) m_control;
		
		// don't need to save the item height and scroll bar fields in localizer mode
		
		if (ResourceEditor.getIsLocalizerMode() == true)
		{
			return changed;
		}
		
		// The setter comes first in each || so it still runs when changed is already true.
		changed = activeListViewResource.setItemHeight(m_itemHeight.getText(), null) || changed;
		
		changed = activeListViewResource.setFlag(activeListViewResource.kFlag_DoesNotHaveScrollBar, m_scrollBox.isSelected()) || changed;
		
		return changed;
	}
	

	
	protected JCheckBox   m_scrollBox;
	protected JTextField  m_itemHeight;
}
