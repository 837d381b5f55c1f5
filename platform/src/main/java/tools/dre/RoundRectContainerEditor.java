/*
 * Edits a round-rect container: it adds frame colour, fill colour, arc size and pen size rows
 * below the base editor's misc rows and copies them between the widgets and a
 * RoundRectContainerResource. The widgets are created only outside localizer mode, and both the
 * load and the save methods skip them in that mode, so they are touched only when they exist. The
 * text fields register this editor as their document listener, so typing is reported to it.
 */
package tools.dre;

import javax.swing.JTextField;

public class RoundRectContainerEditor extends ControlEditor
{
	protected JTextField    m_arcSize;
	protected JTextField    m_penSize;
	protected ColorPicker   m_frameColor;
	protected ColorPicker   m_fillColor;
	
	public RoundRectContainerEditor(EditorWindow window, WindowResource windowResource)
	{ 
		super(window, windowResource);

		if (!ResourceEditor.getIsLocalizerMode())
		{
			// add misc info
			m_frameColor = new ColorPicker(this);
			m_fillColor  = new ColorPicker(this);

			// The new rows follow the base editor's last row, at offsets 1 to 4 from m_lastGridY.
			m_miscPanel.addLabeledComponent("Frame Color:", m_frameColor, 0, m_lastGridY + 1, 2, 1);
			m_miscPanel.addLabeledComponent("Fill Color:",  m_fillColor,  0, m_lastGridY + 2, 2, 1);

			m_arcSize = new JTextField(10);
			m_arcSize.getDocument().addDocumentListener(this);
			m_miscPanel.addLabeledComponent("Round Rect Arc Size:", m_arcSize, 0, m_lastGridY + 3, 2, 1);

			m_penSize = new JTextField(10);
			m_penSize.getDocument().addDocumentListener(this);
			m_miscPanel.addLabeledComponent("Frame Pen Size:",      m_penSize, 0, m_lastGridY + 4, 2, 1);
		}
	}
	
	protected void setControlInternal(ControlResource control)
	{
		// The cast assumes every control given to this editor is a RoundRectContainerResource.
		RoundRectContainerResource roundRectContainer = (RoundRectContainerResource)control;

		if (!ResourceEditor.getIsLocalizerMode())
		{
			m_arcSize.setText(roundRectContainer.getArcSizeString());
			m_penSize.setText(roundRectContainer.getPenSizeString());
			if (m_frameColor != null)
				m_frameColor.setColor(roundRectContainer.getFrameColor());
			if (m_fillColor != null)
				m_fillColor.setColor(roundRectContainer.getFillColor());
		}
	}
	
	protected boolean saveToResourceInternal()
	{
		// Base fields are saved first; their change flag seeds the result.
		boolean changed = super.saveToResourceInternal();
	
		RoundRectContainerResource roundRectContainer = (RoundRectContainerResource)m_control;
	
		if (!ResourceEditor.getIsLocalizerMode())
		{
			// Each setter runs before "|| changed", so every field is saved even once changed is
			// true; with the operands swapped, short-circuiting would skip the remaining setters.
			changed = roundRectContainer.setFrameArcSize(m_arcSize.getText(), null)        || changed;
			changed = roundRectContainer.setFramePenSize(m_penSize.getText(), null)        || changed;
			changed = roundRectContainer.setFrameColor(m_frameColor.getColor(), null) || changed;
			changed = roundRectContainer.setFillColor(m_fillColor.getColor(), null)  || changed;
		}
	
		return changed;
	}
}
