/*
 * Builds Swing menu items, check items and buttons and routes their clicks to a single
 * MenuCommandListener as integer commands. Each created component uses its own text as its action
 * command and registers this object as its ActionListener. It also records a text-to-command entry
 * in m_commands. When a component fires, actionPerformed looks up the action command and forwards
 * the matching integer; text with no entry is ignored. The overloads that take no menu argument
 * add to the menu given by setMenu, which must be called first.
 */
package tools.dre;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

// ---------------------------------------------------------------------------------------
class MenuCommandCenter implements ActionListener
{
	// ---------------------------------------------------------------------------------------
	public MenuCommandCenter( MenuCommandListener inListener )
	{
		m_listener = inListener;
	}
	
	// ---------------------------------------------------------------------------------------
	public void setMenu( JMenu inMenu )
	{
		m_menu = inMenu;
	}
	
	// ---------------------------------------------------------------------------------------
	public JMenu getMenu()
	{
		return m_menu;
	}
	
	// ---------------------------------------------------------------------------------------
	public JCheckBoxMenuItem addCheckItemToMenu( String inName, int inCommand  )
	{
	    JCheckBoxMenuItem this_item = createCheckItem( inName, inCommand );
		// Uses m_menu, so setMenu must have run or this throws NullPointerException; check items
		// never get an accelerator.
		m_menu.add( this_item ).setEnabled( true );
		return this_item;
	}
	
	// ---------------------------------------------------------------------------------------
	public JMenuItem addToMenu( String inName, int inCommand )
	{
		// 65535 is the no-accelerator marker that createMenuItem checks.
		return addToMenu( inName, 65535, m_menu, inCommand );
	}
	
	// ---------------------------------------------------------------------------------------
	public JMenuItem addToMenu( String inName, int inKeyStroke, int inCommand )
	{
		return addToMenu( inName, inKeyStroke, m_menu, inCommand );
	}
	
	// ---------------------------------------------------------------------------------------
	public JMenuItem addToMenu( String inName, JMenu inMenu,  int inCommand )
	{
		return addToMenu( inName, 65535, inMenu, inCommand );
	}
	
	// ---------------------------------------------------------------------------------------
	public JMenuItem addToMenu( String inName, JPopupMenu inMenu,  int inCommand )
	{
		return addToMenu( inName, 65535, inMenu, inCommand );
	}
	
	// ---------------------------------------------------------------------------------------
	public JMenuItem addToMenu( String inName, int inKeyStroke, JMenu inMenu, int inCommand  )
	{
	    JMenuItem this_item = createMenuItem( inName, inKeyStroke, inCommand );
		inMenu.add( this_item ).setEnabled( true );
		return this_item;
	}
	
	// ---------------------------------------------------------------------------------------
	public JMenuItem addToMenu( String inName, int inKeyStroke, JPopupMenu inMenu, int inCommand  )
	{
	    JMenuItem this_item = createMenuItem( inName, inKeyStroke, inCommand );
		inMenu.add( this_item ).setEnabled( true );
		return this_item;
	}
	
	// ---------------------------------------------------------------------------------------
	private JCheckBoxMenuItem createCheckItem( String inName, int inCommand )
	{
	    JCheckBoxMenuItem this_item = new JCheckBoxMenuItem( inName );
	    createMenuItem( this_item, 65535, inCommand );
	    return this_item;
	}
	
	// ---------------------------------------------------------------------------------------
	private JMenuItem createMenuItem( String inName, int inKeyStroke, int inCommand )
	{
	    JMenuItem this_item = new JMenuItem( inName );
	    createMenuItem( this_item, inKeyStroke, inCommand );
	    return this_item;
	}
	
	// ---------------------------------------------------------------------------------------
	private void createMenuItem( JMenuItem inMenuItem, int inKeyStroke, int inCommand  )
	{
		// The visible text doubles as the lookup key, so two items with the same text share one
		// entry and the later put replaces the first command for both.
		String this_name = inMenuItem.getText();
		inMenuItem.setActionCommand( this_name );

		// A key stroke of 65535 means the item has no accelerator
		if ( inKeyStroke != 65535 )
		    inMenuItem.setAccelerator(KeyStroke.getKeyStroke(inKeyStroke, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		// All components share this one listener; only the m_commands lookup tells them apart.
		inMenuItem.addActionListener( this );
		m_commands.put( this_name, new Integer( inCommand ) );
	}
	
	// -----------------------------------------------------------------------
	public JButton createButton( String inName, int inCommand )
	{
	    JButton new_button = new JButton( inName );
	    new_button.setActionCommand( inName );
	    new_button.addActionListener( this );
		// Buttons share the key space with menu items, so a button and a menu item with the same
		// name both map to whichever command was registered last.
		m_commands.put( inName, new Integer( inCommand ) );
		return new_button;
	}

	// ---------------------------------------------------------------------------------------
	public int getCommand( String inMenuActionCommand )
	{
		// Unknown text yields INVALID_COMMAND; actionPerformed skips any result equal to -1,
		// including a command registered with that value.
		Integer command = (Integer)m_commands.get( inMenuActionCommand );
		
		if ( command != null )
			return command.intValue();
			
		return INVALID_COMMAND;
	}
	
	// ---------------------------------------------------------------------------------------
    public void actionPerformed( ActionEvent inEvent )
    {
		int command = getCommand( inEvent.getActionCommand() );
		if ( command != INVALID_COMMAND )
			m_listener.performMenuAction( command );
    }
    
    // ------------------------------------------------------------
    private JMenu			m_menu;
    /**
     * Keyed by action-command text, valued by the Integer command; entries are added and never
     * removed.
     */
    private Hashtable		m_commands = new Hashtable();
	private MenuCommandListener		m_listener;

    public static final int INVALID_COMMAND = -1;
}
