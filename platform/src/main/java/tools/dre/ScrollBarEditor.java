/*
 * Adds a Floating check box to the generic control editor for scroll bars, unless localizer mode
 * is on. setControlInternal copies the floating flag into the box, and saveToResourceInternal
 * writes it back after the base class has saved.
 */
package tools.dre;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;

public class ScrollBarEditor extends ControlEditor
{
protected JCheckBox m_floating;

public
ScrollBarEditor(EditorWindow parentWindow, WindowResource parentResource)
{
	super(parentWindow, parentResource);
	if (!ResourceEditor.getIsLocalizerMode())
	{
		m_floating = new JCheckBox("Floating");
		m_floating.addActionListener(this);
		// Placed three rows below the last row the base panel used.
		m_miscPanel.add(m_floating, 1, m_lastGridY + 3, 1, 1,
							 GridBagConstraints.WEST);
	}
}

protected void
setControlInternal(ControlResource control)
{
	ScrollBarResource scrollBar = (ScrollBarResource) control;
	// m_floating is null in localizer mode, so the flag is then neither shown nor saved.
	if (m_floating != null)
	{
		boolean isFloating = scrollBar.getFlagIsSet(ScrollBarResource.kFlag_Floating);
		m_floating.setSelected(isFloating);
	}
}

protected boolean
saveToResourceInternal()
{
	boolean modified = super.saveToResourceInternal();

	ScrollBarResource scrollBar = (ScrollBarResource) m_control;
	if (m_floating != null)
	{
		boolean isFloating = m_floating.isSelected();
		modified = scrollBar.setFlag(ScrollBarResource.kFlag_Floating, isFloating)
												|| modified;
	}
	return modified;
}

} //end of class ScrollBarEditor
