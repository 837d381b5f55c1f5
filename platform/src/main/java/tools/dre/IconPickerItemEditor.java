/*
 * Edits a single item of an icon picker through an icon chooser, which is shown only outside
 * localizer mode. A caller hands an item to setItem, which loads it into the UI. Later UI changes
 * come back through the document and action listener methods. These call saveToResource, which
 * writes the icon, reports to the editor window and asks it for a preview when the item changed.
 * The m_loaded and m_listItem fields keep saves from running while no item is loaded or one is
 * still being loaded.
 */
package tools.dre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class IconPickerItemEditor
    implements DocumentListener, ActionListener, IconEditorCaller
{
    public IconPickerItemEditor( EditorWindow editorWindow, ResourceFile file )
    {
        m_editorWindow = editorWindow;

        m_panel        = new GridBagPanel();

        if ( !ResourceEditor.getIsLocalizerMode() )
        {
            m_iconEditor = new IconEditor(file, this, IconEditor.kIconChoices_Required);

            JPanel editPanel = m_iconEditor.getPanel();
            m_panel.addLabeledComponent( "Icon:",    editPanel, 0, 0,   2, 1 );
        }

        // Starting with no item hides the panel until a real item is given.
        setItem( null );
    }

    /**
     * The icon chooser calls back here through IconEditorCaller, and the editor window is asked to
     * redraw its preview.
     */
    public void updateIconPreview(IconEditor iconEditor)
    {
        m_editorWindow.preview();
    }

    public JPanel getEditPanel()
    {
        return m_panel;
    }

    public void setItem( IconPickerItemResource listItem )
    {
        // Both guards are cleared first, so any listener events fired by setUI below hit the null
        // or not-loaded checks instead of saving into the previous item.
        m_loaded = false;

        m_listItem = null;

        if ( listItem == null )
        {
            m_panel.setVisible( false );

            return;
        }

        m_panel.setVisible( true );

        String formalLabel = listItem.getIcon();

        if (m_iconEditor != null)
            m_iconEditor.setUI(formalLabel);

        // The item is attached only after the UI shows its icon, and then marked loaded, so later
        // edits are saved to it.
        m_listItem = listItem;

        m_loaded = true;
    }

    private boolean saveToResource()
    {
        // An item that is not loaded (none set yet, or setItem still running) is never written.
        if ( !m_loaded )
            return false;

        boolean modified = false;

        if (m_iconEditor != null)
        {
            String icon = m_iconEditor.getIconFromUI();
            modified = m_listItem.setIcon(icon, null);
        }

        // The window is told about the item whether or not it changed. In localizer mode there is
        // no chooser, so it is always told "false".
        m_editorWindow.modifiedResource( m_listItem, modified );

        return modified;
    }

    /**
     * Attribute-only document changes carry no text edit, so nothing is saved.
     */
    public void changedUpdate(DocumentEvent event)
    {
       // do nothing
    }

    public void insertUpdate(DocumentEvent event)
    {
        if ( m_listItem == null )
            return;

        if ( saveToResource() )
        {
            m_editorWindow.preview();
        }
    }

    public void removeUpdate(DocumentEvent event)
    {
        if ( m_listItem == null )
            return;

        if ( saveToResource() )
        {
            m_editorWindow.preview();
        }
    }

    /**
     * This method has no null check of its own. It relies on the m_loaded guard in saveToResource.
     */
    public void actionPerformed(ActionEvent event)
    {
        if ( saveToResource() )
        {
            m_editorWindow.preview();
        }
    }

    private boolean m_loaded = false;

    private GridBagPanel     m_panel;

    private IconPickerItemResource m_listItem;

    private IconEditor m_iconEditor;

    private EditorWindow m_editorWindow;
}
