package tools.dre;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel to edit SoundResources.
 */

public class SoundEditor extends EditorWindow {

    /**
     * Constructor setting up the SoundEditor to create a new empty
     * SoundResource.
     *
     */
    public SoundEditor( ResourceFile resourceFile, String basePath ) {

        // A fresh SoundResource is built from the same base path that the editor uses for
        // playback.
        this( resourceFile, new SoundResource( basePath ), basePath );
    }

    /**
     * Constructor accepting an existing sound resource
     *
     * @param resourceFile The resource file
     * @param soundResource The sound resource to edit
     * @param basePath The base path of the sound files
     */
    public SoundEditor( ResourceFile resourceFile, SoundResource soundResource, String basePath ) {

        super( resourceFile );
        setBasePath( basePath );

        // A null resource is replaced with an empty one, so m_resource is never null afterwards.
        if( soundResource != null )
            m_resource = soundResource;
        else
            m_resource = new SoundResource( basePath );

        JButton playButton = new JButton( "Play" );
        JButton stopButton = new JButton( "Stop" );

        m_panelFileNameField = new JTextField(15);

        // The text field must exist before the panel is built, because the listeners read
        // m_panelFileNameField. loadFromResource needs it too.
        m_panel = createEditPanel( m_panelFileNameField, playButton, stopButton );

        // Load the sound resource into the fields
        loadFromResource();
    }

    /**
     * Creates the editing panel.
     */
    private JPanel createEditPanel( JTextField panelFileNameField,
                                    JButton playButton,
                                    JButton stopButton ) {

        GridBagPanel gbp = new GridBagPanel();

        // Create components
        JButton browseButton = new JButton( "Browse..." );

        // Add components to grid bag
        gbp.addLabeledComponent( "File Name:", panelFileNameField, 0, 0, 4, 1 );
        gbp.add( browseButton, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL );
        gbp.add( playButton, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL );
        gbp.add( stopButton, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL );

        // Left justify by making the width of the GridBagPanel wide-open.
        gbp.setSize( 32767, gbp.getHeight() );

        // Add callbacks
        // Browse button:
        browseButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent event ) {
                doBrowse();
            }
        } );

        playButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent event ) {
                // The path is plain concatenation with no separator added, so the base path must
                // already end in one when it is non-empty.
                String soundPath = m_basePath + m_panelFileNameField.getText();
                File soundFile = new File( soundPath );
                URL soundURL = null;

                try {
                    soundURL = soundFile.toURL();
                }
                catch( Exception exception ) {
                    System.out.println( "Failed to create url for file " + soundPath );
                }

                // Each Play stops the previous clip, then creates a new clip and replaces m_clip.
                // Stop then reaches only the most recent clip.
                if( m_clip != null )
                    m_clip.stop();
                m_clip = Applet.newAudioClip( soundURL );
                m_clip.play();
            }
        } );

        stopButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent event ) {
                // m_clip stays null until Play has been pressed once.
                if( m_clip != null )
                    m_clip.stop();
            }
        } );
        return gbp;
    }


    private void doBrowse() {

        String pickedFileName;
        ExtensionFilter filter;


        // The browse dialog offers only .wav files.
        filter = new ExtensionFilter( "WAV Files", new String[] { ".wav" } );
        pickedFileName = doBrowse( "Open WAV File", filter );

        // If we aborted, return immediately
        if( pickedFileName == null )
            return;

        // Set the text in the field to the string name
        m_panelFileNameField.setText( pickedFileName  );
    }

    /**
     * Reads from the sound resource and fills in the fields in the editor
     */
    public void loadFromResource() {

        m_panelFileNameField.setText( m_resource.getFileName() );
    }

    /**
     * Writes to the sound resource using the fields from the editor
     */
    public void saveToResource() {

        saveToResource( null, null );
    }

    public void saveToResourceFromPanel( String newIDName, String newResourceName ) {

        // Write to the sound resource using the fields from the editor
        saveToResource( newIDName, newResourceName );
    }

    /**
     * The base class saves the ID and name first. setFileName sits left of "|| changed" so it
     * always runs. modifiedResource receives whether anything changed.
     */
    private void saveToResource( String newIDName, String newResourceName ) {
        boolean changed = super.saveToResource( newIDName, newResourceName, m_resource );

        changed = m_resource.setFileName( m_panelFileNameField.getText() ) || changed;

        modifiedResource( m_resource, changed );
    }

    public DangerResource getResource() {

        return m_resource;
    }

    private JTextField      m_panelFileNameField;
    private SoundResource   m_resource;
    private AudioClip       m_clip;
}
