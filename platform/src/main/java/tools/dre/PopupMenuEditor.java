/*
 * Adds a popup-menu chooser to the control editor, but only in engineer mode: a combo box whose
 * item 0 is "<None>", followed by the menu resources listed by the parent file. setControlInternal
 * selects the entry whose text equals the control's menu name, and saveToResourceInternal writes
 * the selection back, storing null for "<None>". Outside engineer mode m_menu stays null, and both
 * methods skip the menu entirely.
 */
package tools.dre;

import javax.swing.JComboBox;

public class PopupMenuEditor extends ControlEditor  {
    protected JComboBox m_menu;

    public PopupMenuEditor(EditorWindow frame, WindowResource window, ResourceFile parent) {
        super(frame, window);

        if (ResourceEditor.getIsEngineerMode())  {
            // Menu combo Box.
            m_menu = new JComboBox();
            m_menu.addItem("<None>");
            parent.addResourcesToComboBox(m_menu, DangerResource.kResType_Menu);

            m_miscPanel.addLabeledComponent("Popup Menu:", m_menu, 0, m_lastGridY + 1, 2, 1);
            m_menu.setActionCommand("m_menu changed");
            m_menu.addActionListener(this);
        }
    }

    protected void setControlInternal(ControlResource control)  {
        // m_menu is null when the constructor ran outside engineer mode, so there is nothing to
        // show.
        if (m_menu == null)
            return;

        String menuStr = ((PopupMenuResource)control).getMenu();
        int index = 0;  // "<None>" is selected when the menu is not found.

        if (menuStr != null)    {
            int count = m_menu.getItemCount();

            // Starts at 1 because item 0 is always the "<None>" placeholder added first in the
            // constructor; a name matching no resource leaves index 0 selected.
            for (int i = 1; i < count; i++)    {
                String itemStr = (String)m_menu.getItemAt(i);

                if (menuStr.equals(itemStr))  {
                    // Found it.
                    index = i;
                    break;
                }
            }
        }

        m_menu.setSelectedIndex(index);
    }

    protected boolean saveToResourceInternal()	{
        boolean changed = super.saveToResourceInternal();

        if (m_menu != null)    {
            PopupMenuResource thisControl = (PopupMenuResource) m_control;

            // Get the name.
            String newMenuStr = null;
            int index = m_menu.getSelectedIndex();

            if (index == 0)
                newMenuStr = null;   // "<None>" selected.
            else
                newMenuStr = (String)m_menu.getItemAt(index);

            // setMenu sits on the left of || so it still runs when the superclass already reported
            // a change.
            changed = thisControl.setMenu(newMenuStr, null) || changed;
        }

        return changed;
    }
}
