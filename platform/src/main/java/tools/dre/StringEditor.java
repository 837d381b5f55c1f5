/*
 * Provides the embedded panel for editing one string resource, with an optional read-only US
 * English reference text and a menu for a larger edit window, glossary translation and selecting
 * the resource the string came from. Once loaded, every insertion or removal in the text area is
 * written straight back through saveToResource, which reports the modification and refreshes the
 * preview only on a real change. StringEditorDialog edits the same resource and then calls
 * loadFromResource here so the panel shows the saved text.
 */
package tools.dre;

import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class StringEditor extends EditorWindow
    implements DocumentListener, MenuCommandListener {

    private StringEditorDialog m_stringEditorDialog;

    /**
     * Creates a new StringEditor.
     */
    public StringEditor(ResourceFile resourceFile, JMenu menu) {
        // Starts from an empty StringResource with no US English resource and no owning frame, so
        // neither the translate item nor the US English area is added.
        this(resourceFile, new StringResource(), null, null, menu);
    }

    /**
     * Both resources must be assigned before setupMenu and createEditPanel, which read them to
     * decide on the translate item, read-only keys and context rows; loadFromResource needs the
     * text area built first.
     */
    public StringEditor(ResourceFile resourceFile, StringResource editResource, StringResource usResource, RsrcFrame editor, JMenu menu) {
	super( resourceFile );
	m_commandCenter = new MenuCommandCenter(this);
	m_editor = editor;
        m_resource = (editResource!=null)?editResource:new StringResource();
        m_usResource = usResource;
	setupMenu(menu);

        m_panelStringArea = new JTextArea( 4 , 40);
        m_panel = createEditPanel(m_panelStringArea);
        loadFromResource();
        preview();
    }

    private void setupMenu(JMenu menu) {
	menu.setText( "String" );
	menu.removeAll();
	m_commandCenter.setMenu(menu);

	m_commandCenter.addToMenu("Edit in separate window", EVENT_EDIT);

        if (m_usResource != null) {
	    menu.addSeparator();
	    m_commandCenter.addToMenu("Translate string using glossary", EVENT_TRANSLATE);
        }
    }

    private JPanel createEditPanel(JTextArea editArea) {

        GridBagPanel thePanel = new GridBagPanel();

	JScrollPane editPane = new JScrollPane(editArea);

        // Outside engineer mode, strings with these keys are made read-only; engineer mode leaves
        // every key editable.
        if (!ResourceEditor.getIsEngineerMode()) {

            String key = m_resource.getKey();
	
            if( "ID_APP_CLASS".equals(key) ||
                "ID_APP_FLAGS".equals(key) ||
                "ID_CHOOSER_CATEGORY".equals(key) ||
                "ID_APP_HELP".equals(key) ||
                "-1015".equals(key) ||
                "-1016".equals(key) ) {
                    editArea.setEditable(false);
            }
        }

        editArea.setLineWrap( true );
        editArea.setWrapStyleWord( true );
        editArea.getDocument().addDocumentListener(this);

        String containingTypeURL = m_resource.getFromType();
        String containingKeyURL = m_resource.getFromKey();
        String conditionalDesc = m_resource.getConditionalDesc();
        int y = 0;

        // Pack the UI
        if ( containingKeyURL != null ) {
            thePanel.add( new JLabel("From Resource Type:" ), 0, y, 1, 1, GridBagConstraints.EAST);
            thePanel.add( new JLabel( containingTypeURL ), 1, y++, 1, 1 );
                
            thePanel.add( new JLabel("From Resource Key:" ), 0, y, 1, 1, GridBagConstraints.EAST );
            thePanel.add( new JLabel( containingKeyURL ), 1, y++, 1, 1 );
    
            thePanel.add( new JLabel("Description:" ), 0, y, 1, 1, GridBagConstraints.EAST);
            thePanel.add( new JLabel( conditionalDesc ), 1, y++, 1, 1 );

            thePanel.add( new JLabel("WARNING:  string may be used in other contexts"), 1, y++, 2, 1);
        } else {
            thePanel.add( new JLabel("Context unknown"), 1, y++, 3, 1, GridBagConstraints.WEST );
        }
 
        thePanel.addLabeledComponent( "String:", editPane, 0, y++, 4, 1 );

        // The US English text is set once here and is not refreshed later.
        if (m_usResource != null) {
            m_usStringArea = new JTextArea( 4 , 40);
            m_usStringArea.setEditable(false);
            m_usStringArea.setLineWrap( true );
            m_usStringArea.setWrapStyleWord( true );
            m_usStringArea.setText(m_usResource.getEditString());
            thePanel.addLabeledComponent( "US English:", new JScrollPane(m_usStringArea), 0, y++, 4, 1 );
        }

        if ( containingKeyURL != null ) {
            thePanel.add( m_commandCenter.createButton( "View Resource", EVENT_VIEW_RESOURCE), 1, y++, 1, 1);
        }

        return thePanel;
    }

    public void performMenuAction( int actionEvent ) {
	switch ( actionEvent ) {
	case EVENT_EDIT:
	    doEdit();
	    break;

	case EVENT_TRANSLATE:
	    doTranslate();
	    break;

	case EVENT_VIEW_RESOURCE:
	    viewResource();
	    break;
	}
    }

    /**
     * Selects, in the owning frame, the resource this string was taken from.
     */
    public void viewResource() {
        m_editor.selectResource( m_resource.getFromResource() );
    }

    public void doEdit() {
        try {
            m_stringEditorDialog = new StringEditorDialog( m_resource, m_editor, this );
	    m_stringEditorDialog.setVisible( true );
        } catch( Exception ee ) {
            JOptionPane.showMessageDialog( m_rsrcFrame, "Could not open the string editor: " + ee );
        }
    }

    /**
     * The glossary lookup uses the US text and the current string; null means no entry, and a
     * result equal to the panel text needs no edit.
     */
    public void doTranslate() {
        // Get US string for this string
        String usString = m_usResource.getString();

        // Look in glossary for a translation of the string
        String translatedString = m_resourceFile.translateString(usString, m_resource.getString());

        if (translatedString==null) {
            JOptionPane.showMessageDialog(m_editor, "No glossary translation exists for the string: " + usString);
        } else if (translatedString.equals(m_panelStringArea.getText())) {
            JOptionPane.showMessageDialog(m_editor, "The current text matches the glossary translation for this string.");
        } else {
            // setText already fires the document listener, which saves; the explicit call after it
            // saves once more.
            m_panelStringArea.setText(translatedString);
            saveToResource();
        }
    }

    /**
     * Left empty because text content changes arrive through insertUpdate and removeUpdate.
     */
    public void changedUpdate(DocumentEvent e) {
    }

    public void insertUpdate( DocumentEvent e ) {
        if (m_loaded) {
            saveToResource();
        }
    }

    public void removeUpdate( DocumentEvent e ) {
        if (m_loaded) {
            saveToResource();
        }
    }

    /**
     * setText fires document events before m_loaded becomes true, so the initial load is not saved
     * back; after this each edit saves.
     */
    public void loadFromResource() {
        m_panelStringArea.setText( m_resource.getEditString() );
        m_loaded = true;
    }

    public void saveToResource() {
        saveToResource( null, null );
    }

    public void saveToResourceFromPanel( String tab, String constraints ) {
        saveToResource( tab, constraints );
    }

    /**
     * Base-class fields are saved first; setString sits left of the || so it runs even when the
     * base already reported a change, and the preview refreshes only when something changed.
     */
    private void saveToResource( String tab, String constraints ) {
        boolean changed = super.saveToResource( tab, constraints, m_resource );
        changed = m_resource.setString(m_panelStringArea.getText()) || changed;

        modifiedResource( m_resource, changed );

        if ( changed ) {
            preview();
        }
    }

    public DangerResource getResource() {
        return m_resource;
    }

    public void preview()
    {
        Preview.showString(m_resource.getString());
    }

    private MenuCommandCenter m_commandCenter;
    private JTextArea m_panelStringArea;
    private JTextArea m_usStringArea;
    private StringResource m_resource;
    private StringResource m_usResource;
    private RsrcFrame m_editor;
    private JButton m_ViewButton;
    /**
     * False until the first load, keeping the events from that initial setText out of the
     * resource.
     */
    private boolean m_loaded = false;

    /**
     * Command codes that MenuCommandCenter passes back to performMenuAction.
     */
    private static final int EVENT_EDIT = 1;
    private static final int EVENT_TRANSLATE = 2;
    private static final int EVENT_VIEW_RESOURCE = 3;
}
