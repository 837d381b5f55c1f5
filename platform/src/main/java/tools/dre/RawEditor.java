/*
 * Shows a resource-definition file in a Swing window as plain UTF-8 text and lets the user edit,
 * search and save it. The constructor builds the File, Edit and Resource menus and puts a
 * monospaced text area in a scroll pane, then calls loadFromFile. Menu items are registered
 * through m_commandCenter with integer event IDs, and performMenuAction sends each ID to its
 * handler; IDs it does not list go to the superclass. One flag, m_modified, is set by the document
 * listener callbacks and cleared by loading and by a completed save. That flag drives Save/Revert
 * enablement and the discard prompts in doReload and doClose. The parent RsrcFrame is called after
 * saving, for previews and on close.
 */
package tools.dre;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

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
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 *  RawEditor is a text editor for creating and editing files
 *  containing resource definitions.
 */

public class RawEditor extends TextEditFrame implements MenuCommandListener, DocumentListener
{
// Constructor.
    
    public RawEditor( File f, RsrcFrame parentFrame )
        throws Exception
    {
        // The title starts empty because loadFromFile, called at the end of this constructor,
        // replaces it with the file's path or name.
        super("");
        m_parentFrame = parentFrame;
        setSize( 600, 500 );
        // Closing the window does nothing by itself, so the windowClosing listener can run
        // doClose, which may keep the window open when the user cancels the discard prompt.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
            {public void windowClosing(WindowEvent e){doClose();}});
        
        // Menus are built before the text area exists. This works because their enablement
        // listeners only read the focus owner and selection at the moment a menu opens.
        addMenus();

        // Create a JTextArea to use as the editor.
        m_textArea = new JTextArea(10, 40);
        
        // Create and set the default font.
        Font font = new Font("Monospaced", Font.PLAIN, 12);
        m_textArea.setFont(font);
        
        // Get notified every time the text changes.
        Document doc = m_textArea.getDocument();
        // The listener is registered before the file is loaded, so the setText inside loadFromFile
        // fires insert events that set m_modified; loadFromFile clears the flag again afterwards
        // for this reason.
        doc.addDocumentListener(this);

        // Add the JTextArea to a scrollpane.
        Container contentPane = getContentPane();
        m_mainPane = new JScrollPane(m_textArea);
        contentPane.add(m_mainPane);

        // Any failure to open or read the file escapes from the constructor as an Exception, so no
        // editor is created for an unreadable file.
        loadFromFile(f);
    }

    /**
     * Sets the title from the Prefs show-path setting and reads the whole file into a byte array.
     * It drops a leading UTF-8 byte order mark, decodes the rest as UTF-8 and replaces the text
     * area's contents. Finally it puts the caret at the start and marks the text as unmodified.
     */
    public void loadFromFile(File f)
        throws Exception
    {
        String pathname    = f.getAbsolutePath();
        String filename    = f.getName();
        int pathnameLen = pathname.length();
        int filenameLen = filename.length();
        if (Prefs.getShowPath()) {
            setTitle(pathname);
        } else {
            setTitle(filename);
        }
        m_file = f;
        
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
        } catch (IOException e) {
            // A failure to open is rethrown as a plain Exception whose message names the file, and
            // callers such as doReload show that message to the user.
            throw new Exception("The file "+f.getName()+" could not be opened for reading.");
        }
        // The buffer is sized from the file length and filled by a single read call; only the
        // bytesRead count is used later. For an empty file the array has length 0 and read returns
        // 0, which gives an empty string.
        byte[] fileData  = new byte[(int)f.length()];
        int    bytesRead;
        try {
            bytesRead = in.read(fileData);
        } finally {
            // Closing in finally releases the stream even when read throws.
            in.close();
        }
        int    offset    = 0;
        // Skip a UTF-8 byte order mark.
        if (bytesRead >= 3) {
            // Masking with 0xff turns each signed byte into 0..255 before comparing. Without the
            // mask the byte 0xEF is -17 and would never equal 0xEF (239).
            if ((fileData[0]&0xff) == 0xEF && (fileData[1]&0xff) == 0xBB && (fileData[2]&0xff) == 0xBF) {
                offset += 3;
            }
        }
        // Decodes only the bytes after the mark. A 10-byte file that starts with the 3-byte mark
        // decodes 7 bytes, starting at index 3.
        String s = new String(fileData, offset, bytesRead - offset, "UTF8");

        m_textArea.setText(s);

        // Go to the beginning of the text
        m_textArea.select(0, 0);

        // Must come after setText, whose document events set the flag; otherwise a freshly loaded
        // file would look modified.
        m_modified = false;
    }

    /**
     * Builds the File menu and attaches a listener that recomputes item enablement each time the
     * menu opens, so it reflects the current m_modified value.
     */
    public void addFileMenuItems()
    {
        // Add the file submenu.
        updateFileMenuItems();
        mainMenuBar.add(fileMenu);
        fileMenu.addMenuListener(
            new MenuListener()
            {
                public void menuCanceled(MenuEvent e) {}
                public void menuDeselected(MenuEvent e) {}
                public void menuSelected(MenuEvent e)
                {
                    // Save and Revert are enabled only while there are unsaved edits; Save As is
                    // always disabled when the menu opens.
                    misave.setEnabled(getModifiedSincesave());
                    misaveAs.setEnabled(false);
                    miRevert.setEnabled(getModifiedSincesave());
                }
            } );
    }
    
    /**
     * removeAll makes this safe to call again: it rebuilds the items from scratch, and the fields
     * are reassigned to the new items that the menu listener then enables or disables. setMenu
     * points the following addToMenu calls at fileMenu.
     */
    public void updateFileMenuItems()
    {
        fileMenu.removeAll();
        m_commandCenter.setMenu(fileMenu);
        miClose = m_commandCenter.addToMenu("Close", EVENT_CLOSE);
        fileMenu.addSeparator();
        misave = m_commandCenter.addToMenu("Save", KeyEvent.VK_S, EVENT_SAVE);
        misaveAs = m_commandCenter.addToMenu("Save As", EVENT_SAVE_AS);
        fileMenu.addSeparator();
        miRevert = m_commandCenter.addToMenu("Revert", EVENT_REVERT);
        fileMenu.addSeparator();
        // Reload is not kept in a field, so the File menu listener never disables it.
        m_commandCenter.addToMenu("Reload", KeyEvent.VK_R, EVENT_RELOAD);
    }

    /**
     * Builds the Edit menu. Its listener sets Cut, Copy, Clear and Preview from the focused
     * component's selection, Paste from the clipboard, and Select All from whether a text
     * component has focus.
     */
    public void addEditMenuItems()
    {
        // Add the edit submenu.
        m_commandCenter.setMenu(editMenu);
        miCut = m_commandCenter.addToMenu("Cut",
            KeyEvent.VK_X, EVENT_CUT);
        miCopy = m_commandCenter.addToMenu("Copy",
            KeyEvent.VK_C, EVENT_COPY);
        miPaste = m_commandCenter.addToMenu("Paste",
            KeyEvent.VK_V, EVENT_PASTE);
        editMenu.addSeparator();
        miClear = m_commandCenter.addToMenu("Clear", EVENT_CLEAR);
        miSelectAll = m_commandCenter.addToMenu("Select All",
            KeyEvent.VK_A, EVENT_SELECT_ALL);
        editMenu.addSeparator();
        editMenu.add(createInsertMenu());
        editMenu.addSeparator();
        m_commandCenter.addToMenu("Find...", KeyEvent.VK_F, EVENT_FIND);
        m_commandCenter.addToMenu("Find Next", KeyEvent.VK_G, EVENT_FIND_NEXT);
        editMenu.addSeparator();
        m_commandCenter.addToMenu("Goto Line...", EVENT_GOTO);
        editMenu.addSeparator();
        miPreview = m_commandCenter.addToMenu("Preview Selected Resource Key",
            KeyEvent.VK_P, EVENT_PREVIEW);

        editMenu.addMenuListener(
            new MenuListener()
            {
                public void menuCanceled(MenuEvent e){}
                public void menuDeselected(MenuEvent e){}
                public void menuSelected(MenuEvent e)
                {
                    // This is null when focus is on something other than a text component, which
                    // leaves every item except the unstored ones disabled.
                    JTextComponent c = getFocusedTextComponent();
                    // The clipboard is read on every menu opening; Paste is enabled only when it
                    // holds any contents and a text component has focus.
                    Transferable contents =
                        Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);

                    // If there is a selection, then there's a potential to copy
                    // and/or cut and delete.
                    boolean haveSelection = false;
                    if (c != null) {
                        haveSelection = c.getSelectionStart() != c.getSelectionEnd();
                    }

                    miCut.setEnabled( haveSelection );
                    miCopy.setEnabled( haveSelection );
                    miPaste.setEnabled( c != null && contents != null );
                    miClear.setEnabled( haveSelection );
                    miSelectAll.setEnabled( c != null );
                    // Preview needs a selection because doPreview uses the selected text as the
                    // resource key.
                    miPreview.setEnabled( haveSelection );
                }
            } );
        
        mainMenuBar.add(editMenu);
    }

    /**
     * Adds the Resource menu, whose items each insert a template definition through the insert
     * methods below.
     */
    public void addResourceMenuItems()
    {
        m_commandCenter.setMenu(mResourceMenu);
        m_commandCenter.addToMenu("New Bitmap", KeyEvent.VK_B, EVENT_NEW_BITMAP);
        m_commandCenter.addToMenu("New Sound", EVENT_NEW_SOUND);
        m_commandCenter.addToMenu("New Sequence", EVENT_NEW_SEQUENCE);
        m_commandCenter.addToMenu("New String", KeyEvent.VK_T, EVENT_NEW_STRING);
        m_commandCenter.addToMenu("New StringArray", EVENT_NEW_STRING_ARRAY);
        m_commandCenter.addToMenu("New Menu", KeyEvent.VK_M, EVENT_NEW_MENU);
        m_commandCenter.addToMenu("New Alert", KeyEvent.VK_L, EVENT_NEW_ALERT);
        m_commandCenter.addToMenu("New TextInputAlert", EVENT_NEW_TEXT_INPUT_ALERT);
        m_commandCenter.addToMenu("New Dialog", KeyEvent.VK_D, EVENT_NEW_DIALOG);
        m_commandCenter.addToMenu("New Screen", EVENT_NEW_SCREEN);
        m_commandCenter.addToMenu("New RingToneArray", EVENT_NEW_RING_TONE_ARRAY);
        m_commandCenter.addToMenu("New DataResource", EVENT_NEW_DATA_RESOURCE);
        
        mainMenuBar.add(mResourceMenu);
    }
    
    /**
     * Creates all the menus for the menu bar and enables them.
     */
    public void addMenus()
    {
        // The three menus must exist before the add methods run, because those methods fill and
        // attach these fields.
        fileMenu     = new JMenu("File");
        editMenu     = new JMenu("Edit");
        mResourceMenu = new JMenu("Resource");

        // The order of these calls sets the left-to-right order on the menu bar: File, Edit,
        // Resource.
        addFileMenuItems();
        addEditMenuItems();
        addResourceMenuItems();
        
        // Enable the menu.
        setJMenuBar(mainMenuBar);
    }

//====================================================
// DocumentListener implementation.
//====================================================

    public void changedUpdate(DocumentEvent event) {}

    /**
     * When the text changes, set the modified flag.
     *
     * @param event the document event
     */
    public void insertUpdate(DocumentEvent event)
    {
        // Any insertion, including the one from setText during loading, marks the text as
        // modified.
        m_modified = true;
    }

    /**
     * When the text changes, set the modified flag.
     *
     * @param event the document event
     */
    public void removeUpdate(DocumentEvent event)
    {
        m_modified = true;
    }

//====================================================
// Event listener implementation.
//====================================================

    /**
     * Handles menu events.
     *
     * @param eventId the ActionListener event ID.
     */
    @Override
    public void performMenuAction( int eventId )
    {
        // Maps each event ID registered by the add menu methods to its handler. Cut and Paste also
        // set m_modified directly, in addition to the document listener.
        switch (eventId) {
            case EVENT_CLOSE:           doClose();    break;
// File Menu.
            case EVENT_SAVE:            doSave();     break;
            case EVENT_SAVE_AS:         doSaveAs();   break;
            case EVENT_REVERT:          doRevert();   break;
            case EVENT_RELOAD:          doReload();   break;

// Edit Menu.
            case EVENT_CUT:           doCut();        m_modified = true; break;
            case EVENT_COPY:          doCopy();                          break;
            case EVENT_PASTE:         doPaste();      m_modified = true; break;
            case EVENT_CLEAR:         doClear();                         break;
            case EVENT_SELECT_ALL:    doSelectAll();                     break;
            case EVENT_FIND:          doFind();                          break;
            case EVENT_FIND_NEXT:     doFindNext();                      break;
            case EVENT_GOTO:          doGoto();                          break;
            case EVENT_PREVIEW:       doPreview();                       break;

// Resource menu.
            case EVENT_NEW_BITMAP:            newBitmap();              break;
            case EVENT_NEW_SOUND:             newSound();               break;
            case EVENT_NEW_SEQUENCE:          newSequence();            break;
            case EVENT_NEW_STRING:            newString();              break;
            case EVENT_NEW_STRING_ARRAY:      newStringArray();         break;
            case EVENT_NEW_MENU:              newMenu();                break;
            case EVENT_NEW_ALERT:             newAlert();               break;
            case EVENT_NEW_TEXT_INPUT_ALERT:  newTextInputAlert();      break;
            case EVENT_NEW_DIALOG:            newDialog();              break;
            case EVENT_NEW_SCREEN:            newScreen();              break;
            case EVENT_NEW_RING_TONE_ARRAY:   newRingToneArray();       break;
            case EVENT_NEW_DATA_RESOURCE:     newDataResource();        break;

            default:
                // IDs this class does not handle, such as any registered by the superclass, are
                // passed up.
                super.performMenuAction(eventId);
                break;
        }
    }

//====================================================
// File Menu event handlers.
//====================================================

    /**
     * Saves the current document to its file, if it has one, and
     * reloads the parent frame.
     */
    private void doSave()
    {
        // m_file is set by loadFromFile during construction, so this check only skips saving if it
        // was never assigned.
        if (m_file != null) {
            saveAs(m_file);
            // The parent frame is asked to reload so that it picks up the file just written.
            m_parentFrame.doReload();
        }
    }

    /**
     * Creates the file if needed, opens it, writes a UTF-8 byte order mark and then the UTF-8
     * text, and closes it. Each failing step shows a message and returns early, so m_file and
     * m_modified change only when both writes succeed.
     */
    private void saveAs(File f)
    {
        try {
            // createNewFile returns false when the file already exists, and that result is
            // ignored; only an IOException stops the save.
            f.createNewFile();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this,
                           "The file "+f.getName()+" could not be created for saving.");
            return;
        }
        
        FileOutputStream fOut = null;
        try {
            // Opening a FileOutputStream this way truncates an existing file to zero length before
            // anything is written.
            fOut = new FileOutputStream(f);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "The file "+f.getName()+" could not be opened for writing.  It may be read-only.");
            return;
        }

        try {
            // The mark written here is the one loadFromFile strips, so the text survives a save
            // and reload unchanged.
            fOut.write(new byte[] {(byte)0xEF,(byte)0xBB,(byte)0xBF}, 0, 3); // write BOM.        
        } catch (Exception ee) {
            try { fOut.close(); } catch (IOException ex) { }
            JOptionPane.showMessageDialog(this, ee.getMessage());
            return;
        }
        
        String text = m_textArea.getText();
        
        try {
            byte[] baStr = text.getBytes("UTF8");
            fOut.write(baStr, 0, baStr.length);
        } catch (Exception ee) {
            try { fOut.close(); } catch (IOException ex) { }
            JOptionPane.showMessageDialog(this, ee.getMessage());
            return;
        }

        try {
            // A failure to close is ignored, and the save is still treated as successful below.
            fOut.close();
        } catch (IOException ex) {
            // ignore
        }
        
        m_file = f;
        m_modified = false;
    }

    private void doSaveAs()
    {
        m_modified = false;
    }

    private void doRevert()
    {
        // Revert is the same as Reload, including the discard prompt when there are unsaved edits.
        doReload();
    }

    /**
     * Reloads m_file into the text area, after the user confirms when there are unsaved edits. A
     * successful loadFromFile resets the caret and clears m_modified.
     */
    public void doReload()
    {
        if (getModifiedSincesave()) {
            final String Message = "You have modified this file using the raw text editor.  "
                                 + "Reloading will discard your changes.";
            final String Title   = "Discard Changes?";
            String[] options = {"Discard",
                                "Cancel"};
            // Returns the index of the chosen button: 0 for Discard, 1 for Cancel, or -1 if the
            // dialog is closed. options[1] is the initial choice, so only an explicit Discard (0)
            // goes on to reload.
            int ret = JOptionPane.showOptionDialog(this,
                Message,
                Title,
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[1]);
            if (ret != 0)
                return;
        }
        if (m_file != null) {
            try {
                loadFromFile(m_file);
            } catch (Exception e) {
                // The message includes the reason from loadFromFile, such as the file that could
                // not be opened; the existing text is left as it was.
                JOptionPane.showMessageDialog(this, "The file could not be reloaded: "+e.getMessage());
                return;
            }
        }
    }

    /**
     * Prompts the user if there's been an modification to the document that
     * hasn't been saved.  Otherwise, or if the user wishes to continue (i.e.,
     * not save and discard modifications), then the editor window is closed.
     */
    private boolean doClose()
    {
        if (getModifiedSincesave()) {
            final String Message = "You have modified this file.  Do you want to discard your changes?";
            final String Title   = "Discard Changes?";
            String[] options = {"Discard",
                                "Cancel"};
            int ret = JOptionPane.showOptionDialog(this,
                Message,
                Title,
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[1]);
            if (ret != 0)
                return false;
        }
        setVisible(false);
        dispose();
        // The parent is notified after disposal, passing this editor so the parent can tell which
        // window closed.
        m_parentFrame.rawEditorClosed(this);
        return true;
    }

//====================================================
// Edit Menu event handlers.
//====================================================

    private void doGoto()
    {
        // setVisible blocks until the modal dialog closes, so getLine below reads the user's final
        // input.
        GotoLineDialog d = new GotoLineDialog(this);
        d.setVisible(true); // Cause the dialog box to be displayed modally;

        int lineNumber = d.getLine();
        // Only non-negative values lead to a jump.
        if (lineNumber >= 0) {
            gotoLine(lineNumber);
        }
    }

    protected void gotoLine(int n)
    {
        try {
            int offset = m_textArea.getLineStartOffset(n-1);
            // An empty selection at the line start moves the caret there without selecting
            // anything.
            m_textArea.select(offset, offset);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "No such line number.");
            return;
        }
    }

    private void doFind()
    {
        FindTextDialog find = new FindTextDialog(this);
        find.setVisible(true); // Cause the dialog box to be displayed modally;
        // Find always searches from the start of the text, whatever the caret position.
        findText(find.getFindString(), find.getMatchCase(), /*startOffset*/0);
    }
    
    private void doFindNext()
    {
        // Find Next reuses the string and case setting kept by FindTextDialog from the last Find.
        String  s         = FindTextDialog.getFindNextString();
        boolean matchCase = FindTextDialog.getFindNextMatchCase();
        // Starting at the end of the current selection skips the match just found. In "abab", a
        // search for "ab" selects 0..2 first, and Find Next searches from 2 and selects 2..4.
        findText(s, matchCase, m_textArea.getSelectionEnd());
    }

    private void doPreview()
    {
        // The selected text is passed as it stands as the key to preview in the parent frame.
        String key = m_textArea.getSelectedText();
        m_parentFrame.previewResource(key);
    }

    private void newBitmap()
    {
        // Each template starts with a newline so the inserted definition begins on its own line,
        // and uses XXX placeholders for the user to replace.
        insertText("\nbitmap ID_XXX_BITMAP \"XXX.png\"\n");
    }

    private void newSound()
    {
        insertText("\nsound ID_XXX_SOUND \"XXX.wav\"\n");
    }

    private void newSequence()
    {
        insertText("\nsequence ID_XXX_SEQUENCE \"XXX.mid\"\n");
    }

    private void newString()
    {
        insertText("\nstring ID_XXX_STRING \"This is a string.\"\n");
    }

    private void newStringArray()
    {
        // Builds a stringArray block with three sample quoted entries, closed by endStringArray.
        String txt = "";
        txt += "\nstringArray ID_XXX_ARRAY\n";
        txt += "\t\"First string\"\n";
        txt += "\t\"Second string\"\n";
        txt += "\t\"Third string\"\n";
        txt += "endStringArray\n";
        
        insertText(txt);
    }

    private void newMenu()
    {
        String txt = "";
        // The menu template shows a divider and one menuItem with title and event properties.
        txt += "\nmenu ID_XXX_MENU\n\n";
        txt += "\tdivider\n\n";
        txt += "\tmenuItem\n";
        txt += "\t\ttitle = \"Menu item\"\n";
        txt += "\t\tevent = EVENT_XXX\n\n";
        txt += "endMenu\n";
        
        insertText(txt);
    }

    private void newAlert()
    {
        String txt = "";
        txt += "\nalert ID_XXX_ALERT\n";
        txt += "\ttitle = \"Alert title\"\n";
        txt += "\ttext = \"Alert message\"\n";
        txt += "endAlert\n";
        
        insertText(txt);
    }

    private void newTextInputAlert()
    {
        String txt = "";
        txt += "\ntextInputAlert ID_XXX_ALERT\n";
        txt += "\ttitle = \"Alert title\"\n";
        txt += "\ttext = \"Alert message\"\n";
        txt += "endTextInputAlert\n";
        
        insertText(txt);
    }

    private void newDialog()
    {
        String txt = "";
        txt += "\ndialog ID_XXX_DIALOG\n";
        txt += "endDialog\n";
        
        insertText(txt);
    }

    private void newScreen()
    {
        String txt = "";
        txt += "\nscreen ID_XXX_SCREEN\n";
        txt += "endScreen\n";
        
        insertText(txt);
    }

    private void newRingToneArray()
    {
        String txt = "";
        // Ring tones nest: a ringToneGroup with a name, holding one ringTone with its own name.
        txt += "\nringToneArray ID_XXX_RING_TONES\n";
        txt += "\tringToneGroup\n";
        txt += "\t\tname = \"Name\"\n\n";
        txt += "\t\tringTone\n";
        txt += "\t\t\tname = \"My Ring\"\n\n";
        txt += "\tendRingToneGroup\n\n";
        txt += "endRingToneArray\n";
        
        insertText(txt);
    }

    private void newDataResource()
    {
        insertText("\ndata ID_XXX_DATA <data type> \"XXX.data\"\n");
    }

    protected void insertText(final String txt)
    {
        // Delegates to the two-argument insertText, always targeting this editor's text area.
        insertText(m_textArea, txt);
    }
    
    private void findText(String  findString,
                          boolean matchCase,
                          int     startOffset)
    {
        // A null search string makes the search return silently, with no "not found" message.
        if (findString == null) {
            return;
        }
        String text = m_textArea.getText();
            
        // Case-insensitive search lowercases both the text and the pattern, so match offsets are
        // taken from the lowercased text.
        if (! matchCase) {
            findString = findString.toLowerCase();
            text       = text.toLowerCase();
        }
        
        // indexOf returns -1 when startOffset is past the end, so Find Next at the end of the text
        // reports the string as not found.
        int i = text.indexOf(findString, startOffset);
        if (i >= 0) {
            m_textArea.select(i, i + findString.length());
            return;
        }
        // When the search is case-insensitive, the message shows the lowercased search string.
        JOptionPane.showMessageDialog(this, "The text '"+findString+"' could not be found.");
    }

    private boolean getModifiedSincesave()
    {
        return m_modified;
    }

    /**
     * Returns the window's focus owner if it is a text component, or null otherwise; the Edit menu
     * uses this to decide enablement.
     */
    JTextComponent getFocusedTextComponent()
    {
        Component c = getFocusOwner();

        if ( c != null && c instanceof JTextComponent ) {
            return (JTextComponent)c;
        } else {
            return null;
        }
    }
    
//====================================================
// Protected variables.
//====================================================

    /** The main JMenuBar. */
    final JMenuBar mainMenuBar = new JMenuBar();

    /** The file Menu. */
    protected JMenu fileMenu;
    /** The file Menu Items. */
    protected JMenuItem misave,misaveAs,miRevert,miClose;

    /** The edit Menu. */
    protected JMenu editMenu;
    /** The edit Menu Items. */
    protected JMenuItem miCut,miCopy,miPaste,miClear,miSelectAll,miPreview;

    /**
     * The Resource menu, filled only by addResourceMenuItems with template-insertion commands.
     */
    private JMenu mResourceMenu;

    protected JScrollPane m_mainPane;

//====================================================
// Private variables.
//====================================================

    private JTextArea m_textArea;
    /**
     * True after any insert or remove in the document, or after Cut or Paste. Set false by
     * loadFromFile and by a save that completes its writes.
     */
    private boolean m_modified;

    /**
     * The loaded or saved file.
     */
    private File m_file;
    /**
     * Receives doReload after each save, previewResource for the Preview command, and
     * rawEditorClosed when this window closes.
     */
    private RsrcFrame m_parentFrame;

    //**************************************************************************
    // ActionListener IDs
    //**************************************************************************

    /** Event ID for Close File command. */
    private static final int EVENT_CLOSE            = 1;

    /** Event ID for Save File command. */
    private static final int EVENT_SAVE             = 2;

    /** Event ID for Save As command. */
    private static final int EVENT_SAVE_AS          = 3;

    /** Event ID for Revert to File command. */
    private static final int EVENT_REVERT           = 4;

    /** Event ID for Reload to File command. */
    private static final int EVENT_RELOAD           = 5;

    /** Event ID for Cut command. */
    private static final int EVENT_CUT              = 6;

    /** Event ID for Copy command. */
    private static final int EVENT_COPY             = 7;

    /** Event ID for Paste command. */
    private static final int EVENT_PASTE            = 8;

    /** Event ID for Clear command. */
    private static final int EVENT_CLEAR            = 9;

    /** Event ID for Select All command. */
    private static final int EVENT_SELECT_ALL       = 10;

    /** Event ID for Find command. */
    private static final int EVENT_FIND             = 11;

    /** Event ID for Find Next command. */
    private static final int EVENT_FIND_NEXT        = 12;

    /** Event ID for Goto Line command. */
    private static final int EVENT_GOTO             = 13;

    /** Event ID for Preview Selected Resource Key command. */
    private static final int EVENT_PREVIEW          = 14;

    /** Event ID for New Bitmap command. */
    private static final int EVENT_NEW_BITMAP            = 15;

    /** Event ID for New Sound command. */
    private static final int EVENT_NEW_SOUND             = 16;

    /** Event ID for New Sequence command. */
    private static final int EVENT_NEW_SEQUENCE          = 17;

    /** Event ID for New String command. */
    private static final int EVENT_NEW_STRING            = 18;

    /** Event ID for New String Array command. */
    private static final int EVENT_NEW_STRING_ARRAY      = 19;

    /** Event ID for New Menu command. */
    private static final int EVENT_NEW_MENU              = 20;

    /** Event ID for New Alert command. */
    private static final int EVENT_NEW_ALERT             = 21;

    /** Event ID for New Text Input Alert command. */
    private static final int EVENT_NEW_TEXT_INPUT_ALERT  = 22;

    /** Event ID for New Dialog command. */
    private static final int EVENT_NEW_DIALOG            = 23;

    /** Event ID for New Screen command. */
    private static final int EVENT_NEW_SCREEN            = 24;

    /** Event ID for New Ring Tone Array command. */
    private static final int EVENT_NEW_RING_TONE_ARRAY   = 25;

    /** Event ID for New Data Resource command. */
    private static final int EVENT_NEW_DATA_RESOURCE     = 26;

}
