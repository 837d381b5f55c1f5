/*
 * Edits an image control by choosing its bitmap with an icon chooser limited to alert icons. The
 * chooser exists only outside localizer mode, so load and save skip it when it is null.
 */
package tools.dre;

public class ImageEditor
    extends ControlEditor
{
    public ImageEditor(EditorWindow editorWindow, WindowResource control, ResourceFile file)
    {
        super(editorWindow, control);

        if (!ResourceEditor.getIsLocalizerMode())
        {
            m_iconEditor = new IconEditor(file, this, IconEditor.kIconChoices_AlertIcons);
            m_miscPanel.addLabeledComponent("Image:", m_iconEditor.getPanel(), 0, m_lastGridY + 1, 2, 1);
        }
    }

    protected void setControlInternal(ControlResource control)
    {
        ImageResource control2 = (ImageResource)control;

        if (m_iconEditor != null)
        {
            String bitmap = control2.getBitmap();
            m_iconEditor.setUI(bitmap);
        }
    }

    protected boolean saveToResourceInternal()
    {
        boolean modified = false;

        // The base fields are saved first, and the bitmap result is ORed in afterwards.
        modified = super.saveToResourceInternal();

        ImageResource control2 = (ImageResource)m_control;

        if (null != m_iconEditor)
        {
            String icon = m_iconEditor.getIconFromUI();
            // The chooser's icon value is stored as the control's bitmap attribute.
            modified = control2.setBitmap(icon, null) || modified;
        }

        return modified;
    }

    protected IconEditor m_iconEditor;
}
