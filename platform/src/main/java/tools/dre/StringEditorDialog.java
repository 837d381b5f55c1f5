/*
 * Opens a separate frame for editing one string, either a whole string resource or one element of
 * a string array resource, with File commands Done, Revert and Cancel and Edit commands for the
 * clipboard, find and goto line. Text is copied into the area on load and written back only by
 * Done, which then asks the owning editor to reload and closes the frame. A modified flag, set by
 * document events and cleared after load or save, decides whether closing asks the user to discard
 * changes. Each public constructor fills one resource field and one editor field, and doSave and
 * doRevert choose the pair by testing m_resource for null.
 */
package tools.dre;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.JTextComponent;

/**
 * StringEditorDialog is a window for editing text.  It supports Select All, Cut, Copy, Paste, and Clear
 * functions.
 */
public class StringEditorDialog extends TextEditFrame implements DocumentListener, MenuCommandListener {

    /**
     * The array editor is stored before loading so doSave can later tell it to reload.
     */
    public StringEditorDialog(StringArrayResource resource, int arrayIndex, RsrcFrame editor, StringArrayEditor stringArrayEditor ) throws Exception {
        this( editor );
        m_arrayEditor = stringArrayEditor;
        loadFromResource( resource, arrayIndex );
    }
    
    public StringEditorDialog( StringResource resource, RsrcFrame editor, StringEditor stringEditor ) throws Exception {
        this( editor );
        m_editor = stringEditor;
        loadFromResource( resource );
    }
    
    /**
     * Builds the window shared by both public constructors; editor must be non-null since its
     * location places this frame 10 pixels right of and below it. The close button is routed
     * through doClose so the discard prompt can keep the window open.
     */
    private StringEditorDialog( RsrcFrame editor ) {
        super( "" );
        
	m_commandCenter = new MenuCommandCenter(this);

        Point editorPoint = editor.getLocation();
        editorPoint.translate( 10, 10 );
        setLocation( editorPoint );
        setSize( 600,500 );
        setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
	addWindowListener( new WindowAdapter() {
		public void windowClosing(WindowEvent event) {
		    doClose();
		}
	    });

        // Add menu to the window
        addMenus();

        m_textArea = new JTextArea( 10, 40);
        m_textArea.setFont( new Font( "Monospaced", Font.PLAIN, 12 ) );
        m_textArea.setLineWrap( true );
        m_textArea.getDocument().addDocumentListener( this );
        Container mainPane = this.getContentPane();
        m_mainPane = new JScrollPane( m_textArea );
        mainPane.add( m_mainPane );
    }

    /**
     * setText fires the document listener, so m_modified is cleared after it; select(0, 0) puts
     * the caret at the start.
     */
    private void loadFromResource( StringArrayResource resource, int arrayIndex ) throws Exception {
        m_arrayResource = resource;
        m_arrayIndex = arrayIndex;

        setTitle( "String Array Resource: " + m_arrayResource.getKey() );

        m_textArea.setText( m_arrayResource.getString( arrayIndex ) );
        m_textArea.select( 0, 0 );
        m_modified = false;
    }

    /**
     * Public and reused by doRevert; the flag is cleared after setText for the same reason as the
     * array version.
     */
    public void loadFromResource( StringResource resource ) throws Exception {
        m_resource = resource;

        setTitle( "String Resource: " + m_resource.getKey() );

        m_textArea.setText( m_resource.getString() );
        m_textArea.select( 0, 0 );
        m_modified = false;
    }
    
    public void addFileMenuItems() {
        updateFileMenuItems();
        mainMenuBar.add( fileMenu );

        // Done and Revert are enabled only while there are unsaved changes, checked each time the
        // menu opens.
        fileMenu.addMenuListener( new javax.swing.event.MenuListener(){ 
            public void menuSelected( MenuEvent e) {
                misave.setEnabled( getModifiedSincesave() );
                miRevert.setEnabled( getModifiedSincesave() );
            }
            public void menuDeselected( MenuEvent e) {}
            public void menuCanceled( MenuEvent e) {}
        });
    }
    public void updateFileMenuItems() {

        // Clearing first lets the menu be rebuilt without duplicating items.
        fileMenu.removeAll();

        miRevert =  m_commandCenter.addToMenu( "Revert", fileMenu, EVENT_REVERT );
        fileMenu.addSeparator();
        misave =    m_commandCenter.addToMenu( "Done", KeyEvent.VK_D, fileMenu, EVENT_SAVE );
        fileMenu.addSeparator();
        m_commandCenter.addToMenu( "Cancel", fileMenu, EVENT_CANCEL );
    }
    
    public void addEditMenuItems() {
        miCut = m_commandCenter.addToMenu( "Cut", KeyEvent.VK_X, editMenu, EVENT_CUT );
        miCopy = m_commandCenter.addToMenu( "Copy", KeyEvent.VK_C, editMenu, EVENT_COPY );
        miPaste = m_commandCenter.addToMenu( "Paste", KeyEvent.VK_V, editMenu, EVENT_PASTE );
        editMenu.addSeparator();
        miClear = m_commandCenter.addToMenu( "Clear", editMenu, EVENT_CLEAR );
        miSelectAll = m_commandCenter.addToMenu( "Select All", KeyEvent.VK_A, editMenu, EVENT_SELECT_ALL );
        editMenu.addSeparator();
        editMenu.add( createInsertMenu() );
        

        editMenu.addSeparator();
        m_commandCenter.addToMenu( "Find", KeyEvent.VK_F, editMenu, EVENT_FIND );
        m_commandCenter.addToMenu( "Find Next", KeyEvent.VK_G, editMenu, EVENT_FIND_NEXT );
        editMenu.addSeparator();
        m_commandCenter.addToMenu( "Goto Line...", editMenu, EVENT_GOTO );
        
        
        // Cut, Copy and Clear need a selection in the focused text component; Paste needs a
        // focused text component and any clipboard contents, whatever their type.
        editMenu.addMenuListener(new javax.swing.event.MenuListener(){
            public void menuSelected( MenuEvent e) {
                JTextComponent textComp = getFocusedTextComponent();
                Transferable trans = Toolkit.getDefaultToolkit().getSystemClipboard().getContents( null );
                boolean hasHighlight = false;
                if ( textComp != null ) hasHighlight = textComp.getSelectionStart() != textComp.getSelectionEnd();
                miCut.setEnabled( hasHighlight );
                miCopy.setEnabled( hasHighlight );
                miPaste.setEnabled( textComp != null && trans != null );
                miClear.setEnabled( hasHighlight );
                miSelectAll.setEnabled( textComp != null );
                
            }
            public void menuDeselected( MenuEvent e) {}
            public void menuCanceled( MenuEvent e) {}
        });

        mainMenuBar.add( editMenu );
    }

    /**
     * Called from the constructor before m_textArea exists, so the menus are built without the
     * text area.
     */
    public void addMenus() {
        fileMenu = new JMenu( "File" );
        editMenu = new JMenu( "Edit" );
        mResourceMenu = new JMenu( "Resource" );
        addFileMenuItems();
        addEditMenuItems();
        setJMenuBar( mainMenuBar );
    }

    public void changedUpdate(DocumentEvent e) {
    }

    /**
     * Any insertion or removal, including those from setText during load, marks the text modified;
     * the loaders clear the flag afterwards.
     */
    public void insertUpdate( DocumentEvent e ) {
        m_modified = true;
    }

    public void removeUpdate( DocumentEvent e ) {
        m_modified = true;
    }

    public void performMenuAction( int actionEvent ) {
        switch ( actionEvent ) {
	case EVENT_SAVE:
            doSave();
	    break;

	case EVENT_REVERT:
            try {
                doRevert();
	    } catch( Exception ee ) {
		JOptionPane.showMessageDialog( this, "The string could not be reverted: " + ee.getMessage() );
	    }
	    break;

	case EVENT_CANCEL:
            doClose();
	    break;

        // Cut and Paste also mark the text modified directly, besides the flag set by the document
        // events they cause.
        case EVENT_CUT:
            doCut();
            m_modified = true;
            break;

        case EVENT_COPY:
            doCopy();
            break;

        case EVENT_PASTE:
            doPaste();
            m_modified = true;
            break;

        case EVENT_CLEAR:
            doClear();
            break;

        case EVENT_SELECT_ALL:
            doSelectAll();
            break;

        case EVENT_FIND:
            doFind();
            break;

        case EVENT_FIND_NEXT:
            doFindNext();
            break;

        case EVENT_GOTO:
            doGoto();
            break;
        // Codes this class does not handle go to TextEditFrame.
        default:
            super.performMenuAction( actionEvent );
            break;
        }
    }
    /**
     * Writes the text to whichever resource was loaded, possibly growing the array through
     * setString, and clears the flag so doClose closes without asking.
     */
    private void doSave() {
	if( m_resource != null ) {
	    m_resource.setString( m_textArea.getText() );
	} else {
	    m_arrayResource.setString( m_textArea.getText(), m_arrayIndex );
	}
        m_modified = false;
	// The owning editor reloads so its panel shows the saved text.
	if( m_editor != null ) {
	    m_editor.loadFromResource();
	} else {
	    m_arrayEditor.loadFromResource();
	}
        doClose();
    }

    private void doRevert() throws Exception {
	if( m_resource != null ) {
	    loadFromResource( m_resource );
	} else {
	    loadFromResource( m_arrayResource, m_arrayIndex );
	}
    }

    /**
     * Option 0 is Discard; Cancel gives 1 and closing the prompt gives -1, so in both cases the
     * frame stays open and false is returned.
     */
    private boolean doClose() {
        if ( getModifiedSincesave() ) {
            // Present dialog asking about discarding information if changed since save
            if ( JOptionPane.showOptionDialog( this, "You have modified this string.  Do you want to discard your changes?", "Discard Changes?", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{"Discard", "Cancel"}, "Cancel" ) != 0 ) {
                return false;
            }
        }
        setVisible( false );
        dispose();
        return true;
    }

    /**
     * Only a line of 0 or more is passed on to gotoLine.
     */
    private void doGoto() {
        GotoLineDialog dialog = new GotoLineDialog( this );
        dialog.setVisible( true );
        int line = dialog.getLine();
        if ( line >= 0 ) gotoLine( line );
    }

    protected void gotoLine( int lineNumber ) {
        try {
            int lineOffset = m_textArea.getLineStartOffset( lineNumber-1 );
            m_textArea.select( lineOffset, lineOffset );
        } catch ( Exception ee ) {
            JOptionPane.showMessageDialog( this, "No such line number." );
        }
    }

    /**
     * A new search always starts at offset 0.
     */
    private void doFind() {
        FindTextDialog dialog = new FindTextDialog( this );
        dialog.setVisible( true );
        String findString = dialog.getFindString();
        boolean matchCase = dialog.getMatchCase();
        findText( findString, matchCase, 0 );
    }

    /**
     * Continues from the end of the current selection, so a previous match selected at 5 to 8
     * resumes the search at 8.
     */
    private void doFindNext() {
        FindTextDialog.getFindNextString();
        findText( FindTextDialog.getFindNextString(), FindTextDialog.getFindNextMatchCase(), m_textArea.getSelectionEnd() );
    }

    /**
     * A null pattern does nothing; without matchCase both text and pattern are lowercased before
     * indexOf, and a hit is selected from its index to index plus pattern length.
     */
    private void findText( String findString, boolean matchCase, int startOffset ) {
        if ( findString != null ) {
            int index = -1;
            String text = m_textArea.getText();
            if ( !matchCase ) {
                findString = findString.toLowerCase();
                text = text.toLowerCase();
            }
            index = text.indexOf( findString, startOffset );
            if ( index >= 0 ) {
                m_textArea.select( index, index + findString.length() );
            } else {
                JOptionPane.showMessageDialog( this, "The text '"+findString+"' could not be found." );
            }
        }
    }


    /**
     * Returns the focus owner only when it is a text component, otherwise null; the edit menu uses
     * this to enable its items.
     */
    JTextComponent getFocusedTextComponent() {
        Component focusComponent = getFocusOwner();
        if ( focusComponent != null && focusComponent instanceof JTextComponent ) {
            return (JTextComponent)focusComponent;
        }
        return null;
    }
    
    /**
     * Reads the flag set by document events and menu edits and cleared after load or save.
     */
    private boolean getModifiedSincesave() {
        return m_modified;
    }
    
    private StringEditor              m_editor;
    private StringArrayEditor         m_arrayEditor;
    
    private StringResource            m_resource;
    private StringArrayResource       m_arrayResource;
    private int                       m_arrayIndex;
    /**
     * True once the text differs from the last load or save, as tracked by the document listener.
     */
    private boolean                   m_modified;
    
    private JTextArea                 m_textArea;
    private MenuCommandCenter         m_commandCenter;
    
    /**
     * The single menu bar that both the File and Edit menus are added to.
     */
    final JMenuBar    mainMenuBar = new JMenuBar();
    
    protected JMenu         fileMenu;
    protected JMenuItem     misave, miRevert;
    protected JMenu         editMenu;
    protected JMenuItem     miCut, miCopy, miPaste, miClear, miSelectAll;
    private JMenu           mResourceMenu;
    
    protected JScrollPane m_mainPane;
    
    /**
     * Command codes that MenuCommandCenter passes back to performMenuAction.
     */
    private static final int EVENT_REVERT = 1;
    private static final int EVENT_SAVE = 2;
    private static final int EVENT_CANCEL = 3;
    private static final int EVENT_CUT = 4;
    private static final int EVENT_COPY = 5;
    private static final int EVENT_PASTE = 6;
    private static final int EVENT_CLEAR = 7;
    private static final int EVENT_SELECT_ALL = 8;
    private static final int EVENT_FIND = 9;
    private static final int EVENT_FIND_NEXT = 10;
    private static final int EVENT_GOTO = 11;
}
