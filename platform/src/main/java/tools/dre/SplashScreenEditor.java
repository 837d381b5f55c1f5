package tools.dre;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel to edit splash screen resources.
 */
public class SplashScreenEditor extends WindowEditor {

    /**
     * Constructor setting up the SplashScreenEditor to create a new empty
     * SplashScreenResource.
     *
     * @param editorMenu The menu of the editor window that owns this panel
     * @param parentFrame The parent frame to this panel
     */
    public SplashScreenEditor( ResourceFile resourceFile, JMenu editorMenu, RsrcFrame parentFrame ) {

        this( resourceFile, new SplashScreenResource(), editorMenu, parentFrame );
    }

    /**
     * Constructor accepting an existing splash screen resource
     *
     * @param resource The splash screen resource to edit
     * @param editorMenu The menu of the editor window that owns this panel
     * @param parentFrame The parent frame to this panel
     */
    public SplashScreenEditor( ResourceFile resourceFile, SplashScreenResource resource, JMenu editorMenu, RsrcFrame parentFrame ) {

        super( resourceFile, editorMenu, parentFrame );

        if( resource != null )
            m_resource = resource;
        else
            m_resource = new SplashScreenResource();

        m_windowEditorPanel = new GridBagPanel();

        // The fields are indexed by the kTextField constants, and kTextField_Count sizes the
        // array. A new field needs a new index below the count.
        m_textField = new JTextField[ kTextField_Count ];

        for ( int index = 0; index < kTextField_Count; index++ ) {
            m_textField[ index ] = new JTextField( 15 );
            m_textField[ index ].getDocument().addDocumentListener( this );
        }

        m_windowEditorPanel.addLabeledComponent( "Class Name:", m_textField[ kTextField_ClassName ],
                                                 0, 2, 2, 1 );

        m_fontMenu = new JComboBox();
        // The font combo box and the font text field are used together as a pair. Both are passed
        // again to setFontUI and getFontFromUI.
        FontEditor.addToPanel( m_windowEditorPanel, 0, 4, "Font:",
                               m_fontMenu, m_textField[ kTextField_Font ],
                               this, this );

        // Put in switchview menu if needed
        if( needsSwitchViewMenu( m_resource ) ) {
            JPanel switchViewPanel = createSwitchViewPanel( m_resource );
            m_windowEditorPanel.add( switchViewPanel, 0, 9, 2, 1 );
        }

        setWindowResource( m_resource );

        // Class name is only editable in engineer mode
        if( !ResourceEditor.getIsEngineerMode() )
            m_textField[ kTextField_ClassName ].setEditable( false );

        // No editing while in localizer mode
        if( ResourceEditor.getIsLocalizerMode() ) {
            for( int index = 0; index < kTextField_Count; index++ )
                m_textField[ index ].setEditable( false );

            m_fontMenu.setEnabled( false );
        }
    }

    protected void setMenuName( JMenu menu ) {
        menu.setText( "SplashScreen" );
    }

    /**
     * Panel edits are saved first so the preview shows them. The switch-view menu is applied only
     * for the preview. The exception is caught, so the revert below still runs when the preview
     * fails.
     */
    public void preview() {

        saveToResourceFromPanel();
        if( m_switchviewMenu != null ) {
            applySwitchViewMenu( m_resource );
        }
        try {
            Preview.setController( m_parentFrame.getController() );       // Needed for classnames
            Preview.showSplashScreen( m_resource, m_resourceFile, this );
        }
        catch ( Exception exception ) {
            m_parentFrame.getController().displayExceptionError( "Error in screen preview:", exception );
        }

        if( m_switchviewMenu != null ) {
            revertSwitchViewMenu( m_resource );
        }
    }

    /**
     * Reads from the splash screen resource and fills in the fields in the editor
     */
   public void loadFromResource() {

       // Names
       m_textField[ kTextField_ClassName ].setText( m_resource.getClassName() );

       // Font
       String fontName = m_resource.getFont();
       FontEditor.setFontUI( m_fontMenu, m_textField[ kTextField_Font ], fontName );

       // m_loaded is set only after the fields are filled, so it is not set while the fields are
       // still being loaded.
       m_loaded = true; // Flag that we've loaded the UI
    }

    /**
     * Writes to the splash screen resource using the fields from the editor
     */
    public void saveToResourceFromPanel( ) {
        saveToResourceFromPanel( null, null );
    }

    public void saveToResourceFromPanel( String newIDName, String newResourceName ) {

        // The base class saves the ID and name first. Each setter after it sits left of "||
        // changed" so it always runs.
        boolean changed = super.saveToResource( newIDName, newResourceName, m_resource );

        // Names
        changed = m_resource.editClassName( m_textField[ kTextField_ClassName ].getText() ) || changed;

        // Font
        String fontName = FontEditor.getFontFromUI( m_fontMenu, m_textField[ kTextField_Font ] );
        changed = m_resource.editFont( fontName ) || changed;

       // Make sure the width of the gbp is still left justified.
       validate();
       m_windowEditorPanel.validate();

        // Save controls
        if( m_controlEditor != null )
            changed = m_controlEditor.saveToResourceInternal() || changed;

        modifiedResource( m_resource, changed );
    }

    public DangerResource getResource( ) {

        return m_resource;
    }
    
    private JTextField[]        m_textField;         // Edit 1-line values
    private JComboBox           m_fontMenu;
 
    private SplashScreenResource  m_resource;

    private static final int kTextField_ClassName = 0;
    private static final int kTextField_Font = 1;

    private static final int kTextField_Count = 2;   // Leave this last in list
}
