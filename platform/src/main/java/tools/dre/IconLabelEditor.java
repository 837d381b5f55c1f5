/*
 * Edits an icon label control in the resource editor. The button title field is always shown. The
 * icon chooser and the icon alignment menu are built only outside localizer mode, so both load and
 * save skip whichever of them is null. Loading maps the resource's three alignment flags to one
 * menu index. Saving writes the title, the icon and exactly one alignment flag back, after the
 * base class has saved its shared fields.
 */
package tools.dre;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class IconLabelEditor
    extends ControlEditor
{
    public IconLabelEditor( EditorWindow editorWindow,
                            WindowResource control,
                            ResourceFile file )
    {
        super(editorWindow, control);

        // Registering as a document listener lets every keystroke in the title reach the
        // ControlEditor change handling.
        m_buttonTitle.getDocument().addDocumentListener(this);
        m_miscPanel.addLabeledComponent( "Button Title:", m_buttonTitle,   0, m_textFieldY, 2, 1 );

        if ( !ResourceEditor.getIsLocalizerMode() )
        {
            m_iconEditor = new IconEditor(file, this, IconEditor.kIconChoices_Basic);
            // The icon row is placed one grid row below the last row the base editor used. The
            // alignment menu then takes the row after it.
            m_miscPanel.addLabeledComponent( "Icon:", m_iconEditor.getPanel(),  0, m_lastGridY + 1, 2, 1 );

            // add the label's justify menu
            m_justifyMenu = new JComboBox();
            // The item order must match the kJustifyMenuIndex constants (Top 0, Center 1, Bottom
            // 2), because load and save go by index.
            m_justifyMenu.addItem("Top");
            m_justifyMenu.addItem("Center");
            m_justifyMenu.addItem("Bottom");
            m_justifyMenu.setActionCommand("m_justifyMenu changed");
            m_justifyMenu.addActionListener(this);

            m_miscPanel.addLabeledComponent( "Icon Alignment:", m_justifyMenu,  0, m_lastGridY + 2, 2, 1 );
        }
    }

    protected void setControlInternal(ControlResource control)
    {
        IconLabelResource control2 = (IconLabelResource)control;

        m_buttonTitle.setText(control2.getButtonTitle());

        if (m_iconEditor != null)
        {
            String icon = control2.getIcon();
            m_iconEditor.setUI(icon);
        }

        if (m_justifyMenu != null)
        {
            int index;
            // Bottom is tested before center, so a resource with both flags set shows "Bottom"
            // (index 2). A resource with neither shows "Top" (index 0).
            if (control2.getFlagIsSet(IconLabelResource.kFlag_IconAlignBottom))
                index = 2;
            else if (control2.getFlagIsSet(IconLabelResource.kFlag_IconAlignCenter))
                index = 1;
            else
                index = 0;

            m_justifyMenu.setSelectedIndex(index);
        }
    }

    protected boolean saveToResourceInternal()
    {
        boolean modified = false;

        // The base fields are saved first, and their result seeds the flag that the later steps OR
        // into.
        modified = super.saveToResourceInternal();

        IconLabelResource control2 = (IconLabelResource)m_control;

        // The setter is written before "|| modified" so that it always runs. With the order
        // reversed, short-circuiting would skip the save once an earlier step had already reported
        // a change.
        modified = control2.editButtonTitle(m_buttonTitle.getText()) || modified;

        if (null != m_iconEditor)
        {
            String icon = m_iconEditor.getIconFromUI();
            modified = control2.setIcon(icon, null) || modified;
        }

        if (m_justifyMenu != null)
        {
            // Each case sets one flag true and clears the other two, so the saved alignment flags
            // stay mutually exclusive. A selected index of -1 (nothing selected) falls to the
            // default and saves as Top.
            switch (m_justifyMenu.getSelectedIndex())
            {
                case kJustifyMenuIndex_Center:
                    modified = control2.setFlag(IconLabelResource.kFlag_IconAlignTop, false) || modified;
                    modified = control2.setFlag(IconLabelResource.kFlag_IconAlignCenter, true) || modified;
                    modified = control2.setFlag(IconLabelResource.kFlag_IconAlignBottom, false) || modified;
                    break;
                case kJustifyMenuIndex_Bottom:
                    modified = control2.setFlag(IconLabelResource.kFlag_IconAlignTop, false) || modified;
                    modified = control2.setFlag(IconLabelResource.kFlag_IconAlignCenter, false) || modified;
                    modified = control2.setFlag(IconLabelResource.kFlag_IconAlignBottom, true) || modified;
                    break;
                case kJustifyMenuIndex_Top:
                default:
                    modified = control2.setFlag(IconLabelResource.kFlag_IconAlignTop, true) || modified;
                    modified = control2.setFlag(IconLabelResource.kFlag_IconAlignCenter, false) || modified;
                    modified = control2.setFlag(IconLabelResource.kFlag_IconAlignBottom, false) || modified;
                    break;
            }
        }

        return modified;
    }

    protected JTextField m_buttonTitle = new JTextField(15);
    protected IconEditor m_iconEditor;
    protected JComboBox  m_justifyMenu;

    /**
     * These must stay in step with the order in which the menu items are added in the constructor.
     */
    private static final int kJustifyMenuIndex_Top = 0;
    private static final int kJustifyMenuIndex_Center = 1;
    private static final int kJustifyMenuIndex_Bottom = 2;
}
