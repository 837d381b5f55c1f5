/*
 * Provides a frame whose edit commands and insert-character menu act on whichever text component
 * has keyboard focus. The cut, copy, paste, clear, select-all, go-to-line and insert helpers never
 * touch a component directly. Each one queues a TextEditHandler with an action code. When the
 * event queue runs that handler, it calls back performTextEditAction, which looks up the focus
 * owner at that moment and applies the action. Insert-menu items carry event codes through the
 * command center to performMenuAction, which maps each code to a text constant and sends it down
 * the same deferred insertText path.
 */
package tools.dre;

import java.awt.Component;
import java.awt.EventQueue;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * The constructor hands this frame to its MenuCommandCenter, and the event codes that center is
 * given in createInsertMenu are handled in performMenuAction.
 */
public class TextEditFrame extends JFrame implements MenuCommandListener
{
    //--------------------------------------------------------------------------
    protected JMenu                       mInsertMenu;
    /**
     * Builds menu items into whatever menu it currently targets; createInsertMenu switches that
     * target temporarily and then puts it back.
     */
    protected MenuCommandCenter           m_commandCenter;
    
    //--------------------------------------------------------------------------
    public TextEditFrame(String strTitle)
    {
        super(strTitle);
        // The center receives this frame. Every code added in createInsertMenu has a matching case
        // in performMenuAction's switch.
        m_commandCenter = new MenuCommandCenter(this);
    }
    
    /**
     * Builds a fresh menu on every call and stores it in mInsertMenu, replacing any earlier one.
     * The menu is returned, not attached to anything here.
     */
    public JMenu createInsertMenu()
    {
        mInsertMenu                 = new JMenu("Insert Character");
        // The command center adds items to its current menu, so that menu is saved here and
        // restored at the end. Without the restore, later addToMenu calls made elsewhere would
        // keep landing in the insert menu.
        JMenu                 pOldMenu = m_commandCenter.getMenu();
        m_commandCenter.setMenu(mInsertMenu);
        // Each label is paired with a distinct event code. A new entry also needs a case in
        // performMenuAction and a text constant for it.
        m_commandCenter.addToMenu("Back Button",                EVENT_INSERT_BACK);
        m_commandCenter.addToMenu("Jump Button",                EVENT_INSERT_JUMP);
        m_commandCenter.addToMenu("Menu Button",                EVENT_INSERT_MENU);
        m_commandCenter.addToMenu("Cancel Button",              EVENT_INSERT_CANCEL);
        m_commandCenter.addToMenu("Page Up Button",             EVENT_INSERT_PAGE_UP);
        m_commandCenter.addToMenu("Page Down Button",           EVENT_INSERT_PAGE_DOWN);
        m_commandCenter.addToMenu("End Button",          EVENT_INSERT_END);
        m_commandCenter.addToMenu("Send Button",            EVENT_INSERT_SEND);
        m_commandCenter.addToMenu("Left Shoulder Button",       EVENT_INSERT_LEFT_SHOULDER);
        m_commandCenter.addToMenu("Right Shoulder Button",      EVENT_INSERT_RIGHT_SHOULDER);
        m_commandCenter.addToMenu("Wheel",                      EVENT_INSERT_WHEEL);
        // Separators are added on the menu itself and split the items into three groups: buttons,
        // keys and arrows.
        mInsertMenu.addSeparator();
        m_commandCenter.addToMenu("Return Key",                 EVENT_INSERT_RETURN);
        m_commandCenter.addToMenu("Delete Key",                 EVENT_INSERT_DELETE);
        m_commandCenter.addToMenu("Shift Key",                  EVENT_INSERT_SHIFT);
        m_commandCenter.addToMenu("Alt Key",                    EVENT_INSERT_ALT);
        m_commandCenter.addToMenu("Power Key",                  EVENT_INSERT_POWER);
        mInsertMenu.addSeparator();
        m_commandCenter.addToMenu("Left Arrow",                 EVENT_INSERT_LEFT_ARROW);
        m_commandCenter.addToMenu("Right Arrow",                EVENT_INSERT_RIGHT_ARROW);
        m_commandCenter.addToMenu("Up Arrow",                   EVENT_INSERT_UP_ARROW);
        m_commandCenter.addToMenu("Down Arrow",                 EVENT_INSERT_DOWN_ARROW);
        // Must come after the last addToMenu so that every item above lands in the insert menu.
        m_commandCenter.setMenu(pOldMenu);
        return mInsertMenu;
    }
    
    //--------------------------------------------------------------------------
    // MenuCommandListener implementation
    //--------------------------------------------------------------------------
    public void performMenuAction(int action)
    {
        // Stays null for any code missing from the switch, and that null is passed on to
        // insertText unchanged.
        String insertStr = null;
        switch (action)
        {
            case EVENT_INSERT_RETURN :      insertStr = RETURN_KEY_TEXT;       break;
            case EVENT_INSERT_DELETE :      insertStr = DELETE_KEY_TEXT;       break;
            case EVENT_INSERT_SHIFT :       insertStr = SHIFT_KEY_TEXT;        break;
            case EVENT_INSERT_ALT :         insertStr = ALT_KEY_TEXT;          break;
            case EVENT_INSERT_BACK :        insertStr = BACK_BUTTON_TEXT;      break;
            case EVENT_INSERT_JUMP :        insertStr = JUMP_BUTTON_TEXT;      break;
            case EVENT_INSERT_MENU :        insertStr = MENU_BUTTON_TEXT;      break;
            case EVENT_INSERT_CANCEL :      insertStr = CANCEL_BUTTON_TEXT;    break;
            case EVENT_INSERT_PAGE_UP :     insertStr = PAGE_UP_BUTTON_TEXT;   break;
            case EVENT_INSERT_PAGE_DOWN :   insertStr = PAGE_DOWN_BUTTON_TEXT; break;
            case EVENT_INSERT_END :   		insertStr = END_BUTTON_TEXT;       break;
            case EVENT_INSERT_SEND :        insertStr = SEND_BUTTON_TEXT;      break;
            case EVENT_INSERT_LEFT_SHOULDER :  insertStr = LEFT_SHOULDER_BUTTON_TEXT;  break;
            case EVENT_INSERT_RIGHT_SHOULDER : insertStr = RIGHT_SHOULDER_BUTTON_TEXT; break;
            case EVENT_INSERT_LEFT_ARROW :   insertStr = LEFT_ARROW_TEXT;      break;
            case EVENT_INSERT_RIGHT_ARROW :  insertStr = RIGHT_ARROW_TEXT;     break;
            case EVENT_INSERT_UP_ARROW :    insertStr = UP_ARROW_TEXT;         break;
            case EVENT_INSERT_DOWN_ARROW :  insertStr = DOWN_ARROW_TEXT;       break;
            case EVENT_INSERT_POWER :       insertStr = POWER_KEY_TEXT;        break;
            case EVENT_INSERT_WHEEL :       insertStr = WHEEL_TEXT;            break;
        }
        // Insertion is deferred like the other edit actions. The text lands in the component that
        // has focus when the queued handler runs, replacing any selection there.
        insertText(insertStr);
    }
    
    //--------------------------------------------------------------------------
    protected void doCut()
    {
        // Every edit command goes through invokeLater, so it runs on the event dispatch thread
        // after events already queued. The target component is chosen by focus at that time, not
        // at the call.
        EventQueue.invokeLater(new TextEditHandler(this, kTextEditAction_Cut));
    }
    protected void doCopy()
    {
        EventQueue.invokeLater(new TextEditHandler(this, kTextEditAction_Copy));
    }
    protected void doPaste()
    {
        EventQueue.invokeLater(new TextEditHandler(this, kTextEditAction_Paste));
    }
    protected void doClear()
    {
        EventQueue.invokeLater(new TextEditHandler(this, kTextEditAction_Clear));
    }
    protected void doSelectAll()
    {
        EventQueue.invokeLater(new TextEditHandler(this, kTextEditAction_SelectAll));
    }
    protected void gotoLine(int lineNum)
    {
        // lineNum is 1-based and boxed to fit the handler's Object argument; performTextEditAction
        // casts it back to Integer.
        EventQueue.invokeLater(new TextEditHandler(this, kTextEditAction_Goto, new Integer(lineNum)));
    }
    protected void insertText(String text)
    {
        // The text travels as the handler's argument and is cast back to String in
        // performTextEditAction.
        EventQueue.invokeLater(new TextEditHandler(this, kTextEditAction_InsertText, text));
    }
    
    //--------------------------------------------------------------------------
    // These can be elsewhere.
    //--------------------------------------------------------------------------
    protected void insertText(JTextComponent tc, String str)
    {
        // Replaces the current selection, or inserts at the caret when nothing is selected. A null
        // string only removes the selection.
        tc.replaceSelection(str);
    }
    
    //--------------------------------------------------------------------------
    protected void gotoLine(JTextComponent tc, Integer lineNumObj)
    {
    	int lineNum = lineNumObj;
    	try
    	{
            // A focused component that is not a JTextArea fails this cast. The ClassCastException
            // is caught below, so such a component gets the same message as a bad line number.
            JTextArea tArea = (JTextArea)tc;	// only textarea has support for lines...
            int offset = tArea.getLineStartOffset(lineNum-1);
            // Selecting an empty range at that offset moves the caret there without highlighting
            // anything.
            tc.select(offset, offset);
    	}
    	catch (Exception e)
    	{
            JOptionPane.showMessageDialog(this, "No such line number.");
    	}
    }
    
    //--------------------------------------------------------------------------
    // returns the focused text component in the main window.
    //--------------------------------------------------------------------------
    JTextComponent getFocusedTextComponent()
    {
        // getFocusOwner returns null when this frame is not the focused window, so commands act
        // only inside this frame.
        Component comp = getFocusOwner();
        // A focused button or list yields null here, and every edit action then does nothing.
        if (comp == null || !(comp instanceof JTextComponent))
        {
            return null;
        }
        return (JTextComponent)comp;
    }
    
    //--------------------------------------------------------------------------
    // used to proxy the text edit actions above. Performs the action on the
    // currently focused JTextComponent, if any.
    //--------------------------------------------------------------------------
    public void performTextEditAction(int action, Object arg)
    {
        // Reached from TextEditHandler.run on the event dispatch thread, so the focus owner is
        // read now, not when the command was issued.
        JTextComponent tc = getFocusedTextComponent();
        if (tc == null)
        {
            return;
        }
        // arg is read only for Goto, as an Integer, and for InsertText, as a String. The other
        // actions ignore it, and an unknown code does nothing.
        switch (action)
        {
            case kTextEditAction_Cut :  tc.cut();  break;
            case kTextEditAction_Copy : tc.copy(); break;
            case kTextEditAction_Paste: tc.paste();break;
            // Removes the selection without putting it on the clipboard, unlike cut.
            case kTextEditAction_Clear: tc.replaceSelection(null);break;
            case kTextEditAction_SelectAll : tc.selectAll();break;
            case kTextEditAction_Goto : gotoLine(tc, (Integer)arg);break;
            case kTextEditAction_InsertText : insertText(tc, (String)arg); break;
        }
    }
    
    //--------------------------------------------------------------------------
    //  Text edit actions
    //--------------------------------------------------------------------------
    protected final int   kTextEditAction_Cut = 1;
    /**
     * These action codes are stored by TextEditHandler and handed back to performTextEditAction
     * unchanged; they only need to be distinct.
     */
    protected final int   kTextEditAction_Copy = 2;
    protected final int   kTextEditAction_Paste = 3;
    protected final int   kTextEditAction_Clear = 4;
    protected final int   kTextEditAction_SelectAll = 5;
    protected final int   kTextEditAction_Goto = 6;
    protected final int   kTextEditAction_InsertText = 7;
    
    /**
     * Text constants inserted by performMenuAction, each paired with exactly one insert-menu event
     * code.
     */
    protected static final String RETURN_KEY_TEXT = "\\uf001";
    protected static final String DELETE_KEY_TEXT = "\\uf002";
    protected static final String ALT_KEY_TEXT = "\\uf003";
    protected static final String UP_ARROW_TEXT = "\\uf004";
    protected static final String BACK_BUTTON_TEXT = "\\uf005";
    protected static final String JUMP_BUTTON_TEXT = "\\uf006";
    protected static final String MENU_BUTTON_TEXT = "\\uf007";
    protected static final String SHIFT_KEY_TEXT = "\\uf009";
    protected static final String WHEEL_TEXT = "\\uf00a";
    protected static final String LEFT_ARROW_TEXT = "\\uf00b";
    protected static final String RIGHT_ARROW_TEXT = "\\uf00c";
    protected static final String DOWN_ARROW_TEXT = "\\uf00d";
    protected static final String POWER_KEY_TEXT = "\\uf00e";
    protected static final String CANCEL_BUTTON_TEXT = "\\uf00f";
    protected static final String PAGE_UP_BUTTON_TEXT = "\\uf020";
    protected static final String PAGE_DOWN_BUTTON_TEXT = "\\uf021";
    protected static final String END_BUTTON_TEXT = "\\uf024";
    protected static final String SEND_BUTTON_TEXT = "\\uf025";
    
    protected static final String LEFT_SHOULDER_BUTTON_TEXT = "\\uf022";
    protected static final String RIGHT_SHOULDER_BUTTON_TEXT = "\\uf023";
    
    
    // Menu Command events
    private static final int EVENT_INSERT_BACK          = 1001;
    /**
     * Insert-menu event codes, all distinct, running from 1001 to 1020. Each constant must appear
     * both in createInsertMenu and in performMenuAction's switch.
     */
    private static final int EVENT_INSERT_JUMP          = 1002;
    private static final int EVENT_INSERT_MENU          = 1003;
    private static final int EVENT_INSERT_CANCEL        = 1004;
    private static final int EVENT_INSERT_PAGE_UP       = 1005;
    private static final int EVENT_INSERT_PAGE_DOWN     = 1006;
    private static final int EVENT_INSERT_LEFT_SHOULDER  = 1007;
    private static final int EVENT_INSERT_RIGHT_SHOULDER = 1008;
    private static final int EVENT_INSERT_WHEEL         = 1009;
    private static final int EVENT_INSERT_RETURN        = 1010;
    private static final int EVENT_INSERT_DELETE        = 1011;
    private static final int EVENT_INSERT_SHIFT         = 1012;
    private static final int EVENT_INSERT_ALT           = 1013;
    private static final int EVENT_INSERT_POWER         = 1014;
    private static final int EVENT_INSERT_LEFT_ARROW  	= 1015;
    private static final int EVENT_INSERT_RIGHT_ARROW  	= 1016;
    private static final int EVENT_INSERT_UP_ARROW  	= 1017;
    private static final int EVENT_INSERT_DOWN_ARROW  	= 1018;
    private static final int EVENT_INSERT_END  	= 1019;
    private static final int EVENT_INSERT_SEND  	= 1020;
}
