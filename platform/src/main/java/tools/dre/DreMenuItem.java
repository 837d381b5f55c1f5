/*
 * Describes one menu command by title, action command and shortcut, and builds Swing menu items
 * for it on demand, either for a menu-bar menu or for a popup. Popup items carry the command with
 * a Context prefix, so one listener can tell which menu fired, and the static lookups map an
 * action command back to an item's index.
 */
package tools.dre;

import java.awt.Toolkit;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class DreMenuItem {
	public DreMenuItem(String inTitle) {
		// Uses the title as the command, with 0xffff for the shortcut so that none is set.
		this(inTitle, inTitle, 0xffff);
	}
	public DreMenuItem(String inTitle, int inShortcut) {
		this(inTitle, inTitle, inShortcut);
	}
	public DreMenuItem(String inTitle, String inCommand, int inShortcut) {
		m_title = inTitle;
		m_command = inCommand;
		m_shortcut = inShortcut;
	}

	public boolean matchesCommand(String inActionCommand) {
		return m_command.equals(inActionCommand);
	}

	public boolean matchesContextCommand(String inActionCommand) {
		// Matches only the prefixed command given to popup items, e.g. command Copy matches
		// ContextCopy.
		return (("Context" + m_command).equals(inActionCommand));
	}

	public JMenuItem createMenuItem(ActionListener inListener) {
		return createMenuItem(null, inListener);
	}
	public JMenuItem createMenuItem(String inTitle, ActionListener inListener) {
		return createMenuItem(inTitle, inListener, false);
	}
	public JMenuItem createMenuItem(ActionListener inListener, boolean inContext) {
		return createMenuItem(null, inListener, inContext);
	}
	public JMenuItem createMenuItem(String inTitle, ActionListener inListener, boolean inContext) {
		if (inTitle == null)
			inTitle = m_title;
		JMenuItem item = new JMenuItem(inTitle);
		// With no listener the item gets neither an action command nor a listener, only its title
		// and shortcut.
		if (inListener != null) {
			if (inContext)
				item.setActionCommand("Context" + m_command);
			else
				item.setActionCommand(m_command);
			item.addActionListener(inListener);
		}
		// 0xffff means no keyboard shortcut
		if (m_shortcut != 0xffff)
			item.setAccelerator(KeyStroke.getKeyStroke(m_shortcut, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		return item;
	}

	public JMenuItem addToMenu(JMenu inMenu, ActionListener inListener) {
		return addToMenu(null, inMenu, inListener);
	}
	public JMenuItem addToMenu(String inTitle, JMenu inMenu, ActionListener inListener) {
		JMenuItem item = createMenuItem(inTitle, inListener);
		// Keeps the item that JMenu.add returns and enables it.
		item = inMenu.add(item);
		item.setEnabled(true);
		return item;
	}

	public JMenuItem addToMenu(JPopupMenu inMenu, ActionListener inListener, boolean inContext) {
		return addToMenu(null, inMenu, inListener, inContext);
	}
	public JMenuItem addToMenu(String inTitle, JPopupMenu inMenu, ActionListener inListener, boolean inContext) {
		JMenuItem item = createMenuItem(inTitle, inListener, inContext);
		item = inMenu.add(item);
		item.setEnabled(true);
		return item;
	}

	/**
	 * Checks only the first inNumItems entries and returns the first matching index, or -1.
	 */
	public static int matchesCommand(String inActionCommand, DreMenuItem[] inItems, int inNumItems) {
		for (int i = 0; i < inNumItems; i++) {
			if (inItems[i].matchesCommand(inActionCommand))
				return i;
		}
		return -1;
	}

	public static int matchesContextCommand(String inActionCommand, DreMenuItem[] inItems, int inNumItems) {
		for (int i = 0; i < inNumItems; i++) {
			if (inItems[i].matchesContextCommand(inActionCommand))
				return i;
		}
		return -1;
	};

	private String m_title;
	private String m_command;
	private int m_shortcut;
}
