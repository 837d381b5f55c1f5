/*
 * Provides the panel for editing one list view item: its event type, what and data, an event
 * listener, a title and an icon. setItem loads the item into the widgets. Text edits, actions and
 * icon editor callbacks all go through saveToResource. That method writes every field back,
 * reports the change against the editor window's resource and previews when something changed.
 * m_loaded stays cleared while the text fields are filled, so the document events this fires do
 * not save.
 */
package tools.dre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ListViewItemEditor implements DocumentListener, ActionListener, IconEditorCaller
{
    private boolean     m_loaded = false;

    private EditorWindow    m_editorWindow;
    private GridBagPanel    m_panel;
    private ListViewItemResource m_listItem;

    private JTextField[]    m_textField;
    private IconEditor      m_iconEditor;
    private EventListenerEditor m_listenerEditor;

    public ListViewItemEditor(EditorWindow editorWindow, ResourceFile resFile)
    {
        m_editorWindow  = editorWindow;
        m_panel         = new GridBagPanel();

        // The array is indexed by the kTextField_ constants. All four fields share the same width
        // and this document listener.
        m_textField = new JTextField[kTextField_Count];

        for (int i = 0; i < kTextField_Count; ++i)
        {
            m_textField[i] = new JTextField(15);
            m_textField[i].getDocument().addDocumentListener(this);
        }

        int y = 0;

        m_panel.addLabeledComponent("Event Type:", m_textField[kTextField_Event], 0, y++, 2, 1);
        m_panel.addLabeledComponent("Event What:", m_textField[kTextField_EventWhat], 0, y++, 2, 1);
        m_panel.addLabeledComponent("Event Data:", m_textField[kTextField_EventData], 0, y++, 2, 1);
        m_listenerEditor = new EventListenerEditor(this);
        m_panel.addLabeledComponent("Event Listener:", m_listenerEditor, 0, y++, 2, 1);
        m_panel.addLabeledComponent("Title:", m_textField[kTextField_Title], 0, y++, 2, 1);
        m_iconEditor = new IconEditor(resFile, this, IconEditor.kIconChoices_TrashAndSound);
        m_panel.addLabeledComponent("Icon:", m_iconEditor.getPanel(), 0, y++, 3, 1);

        setItem(null);

        // In localizer mode only the icon editor is disabled; the text fields and the listener
        // editor stay editable.
        if (ResourceEditor.getIsLocalizerMode())
            m_iconEditor.setEnabled(false);
    }

    public JPanel getEditPanel()
    {
        return m_panel;
    }

    public void setItem(ListViewItemResource listItem)
    {
        // m_loaded and m_listItem stay cleared while the text fields are set, so the document
        // events from setText return without saving.
        m_loaded = false;

        m_listItem = null;
        if (listItem == null)
        {
            m_panel.setVisible(false);
            return;
        }

        m_panel.setVisible(true);

        m_textField[kTextField_Event].setText(listItem.getEvent());
        m_textField[kTextField_EventWhat].setText(listItem.getEventWhat());
        m_textField[kTextField_EventData].setText(listItem.getEventData());
        m_listenerEditor.setListener(listItem.getEventListener());

        // A missing title is shown as an empty field.
        String titleString = listItem.getTitleString();
        if (titleString != null)
            m_textField[kTextField_Title].setText(titleString);
        else
            m_textField[kTextField_Title].setText("");
            
        m_listItem = listItem;
        
        m_loaded = true;
        
        // Unlike the text fields, the icon is loaded after m_loaded is set, so the flag does not
        // block a save triggered while setUI runs.
        String iconData = m_listItem.getIcon();

        m_iconEditor.setUI(iconData);
    }
    
    private boolean saveToResource()
    {
        if (!m_loaded) return false;
        
        boolean modified = false;

        // Every field is written on each save. Each setter comes before `|| modified`, so all of
        // them run.
        modified = m_listItem.editTitle(m_textField[kTextField_Title].getText())
                    || modified;
        modified = m_listItem.setEvent(m_textField[kTextField_Event].getText(), null)
                    || modified;
        modified = m_listItem.setEventWhat(m_textField[kTextField_EventWhat].getText(), null)
                    || modified;
        modified = m_listItem.setEventData(m_textField[kTextField_EventData].getText(), null)
                    || modified;
        modified = m_listItem.setEventListener(m_listenerEditor.getListener(), null)
                    || modified;

        String iconData = m_iconEditor.getIconFromUI();
        // The icon value is printed to standard output on every loaded save.
        System.out.println("SAVING ICON = " + iconData);
        modified = m_listItem.setIcon(iconData, null) || modified;
        
        // The window is reported, as the item's strings are listed under it.
        m_editorWindow.modifiedResource(m_editorWindow.getResource(), modified);
        return modified;
    }

    public void changedUpdate(DocumentEvent e){ }

    public void insertUpdate(DocumentEvent e)
    {
        if (m_listItem != null)
        {
            if (saveToResource()) m_editorWindow.preview();
        }
    }

    public void removeUpdate(DocumentEvent e)
    {
        if (m_listItem != null)
        {
            if (saveToResource()) m_editorWindow.preview();
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        if (saveToResource()) m_editorWindow.preview();
    }

    /**
     * Called by the icon editor through IconEditorCaller. It saves and previews the same way as
     * the other edits.
     */
    public void updateIconPreview(IconEditor editor)
    {
        if (saveToResource()) m_editorWindow.preview();
    }

    /**
     * These are indices into m_textField, and kTextField_Count must equal the number of fields.
     */
    private static final int kTextField_Event       = 0;
    private static final int kTextField_Title       = 1;
    private static final int kTextField_EventData   = 2;
    private static final int kTextField_EventWhat   = 3;

    private static final int kTextField_Count = 4;
}
