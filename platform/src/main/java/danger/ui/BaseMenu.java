package danger.ui;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.text.CollationKey;
import danger.text.CollationKeyUtils;
import danger.text.Collator;
import danger.text.DangerCollator;
import danger.text.span.CharacterSpan;
import danger.util.Collections;
import danger.util.VectorUtils;

import java.util.Comparator;
import java.util.Vector;

/**
 * Base class for menus.
 */
 
public abstract class BaseMenu
extends Control {
	// Private Constants
	static private String sEditTextItemTitle;
	static private String sLinkOptionsItemTitle;
	
	static final private int SHOW_TITLE = 1;
	static final private int SPRING_LOADED = 2;
	static final private int DEFAULT_SELECTION_TO_FIRST_MENU_ITEM = 4;
	static final private int AUTO_HIDE_IF_IDLE = 8;
	static final private int IS_SUBMENU = 16;
	static final private int IS_CENTERED_IN_PARENT = 32;
    static final private int ELLIPSIZE_TRUNCATED_MENU_TEXT = 64;
    static final private int IGNORE_FIRST_KEY_UP = 128;
    static final private int INVERT_CHECKED_ICON = 256;
    static final private int INVERT_MARKED_ICON = 512;

    static final int MENU_ARROWS_WIDTH = 7;
    static final int MENU_ARROWS_ARROW_HEIGHT = 4;
    static final int MENU_ARROWS_TOTAL_HEIGHT = 10;

	public static final int WITH_WIDGET_HELD = 1;
	public static final int WITH_KEY_HELD = 2;
	
	// Private data
	private MenuItem[] mIDMap;
	private int mMaxID;
	private Vector mItems;
	private Bitmap mCheckedIcon;
	private Bitmap mMarkedIcon;
	private int mFlags;
	private Listener mSelectionChangedListener;
	private int mSelectionChangedEvent;
	private int mLastEditTextItem;
	private int mLastLinkOptionsItem;

	
	// Package data
	int mDividerHeight;
	int mCurrentSelection;
	BaseMenuWindow mParentWindow;
    int mMaxToolTipLines;
    
	/**
	 * Please override this method to do your updates for any styles that you support. 
	 * If you override it you should call super.onStyleChanged().
	 * @param styleType a constant representing the type of style that was modified
	 */
	protected void onStyleChanged(int styleType) {
		switch (styleType) {

			case Style.MENU_FONT:
				{
				MenuItem item;
				Font font = getStyleFont(styleType);
				int numItems = itemCount();
				for (int itemIndex = 0; itemIndex < numItems; itemIndex++) {
					item = getItem(itemIndex);
					item.setStyleFont(styleType, font);
				}
				}
				break;
			case Style.DISABLED_MENU_FONT:
				{
				MenuItem item;
				Font font = getStyleFont(styleType);
				int numItems = itemCount();
				for (int itemIndex = 0; itemIndex < numItems; itemIndex++) {
					item = getItem(itemIndex);
					item.setStyleFont(styleType, font);
				}
				}
				break;
		}
	}

    /**
     * Tells if menu item selection changes when the menu pops up.
     * Subclasses that don't want to highlight the first menu item (or change what item is currently selected)
     *   should override this method to return false.
     */
     
    boolean selectionChanged() { return true; }
	/**
	 * Sets the highest item id.
	 * Any id within this range can be used with any of the addItem methods.
	 */
	 
	public final void setMaxItemID(int inMaxID) {
		if (inMaxID <= 0) {
			throw new IllegalArgumentException("id == " + inMaxID);
		}

		// Our map needs to be big enough to index into with an id number, so make it inMaxID + 1
		mIDMap = new MenuItem[inMaxID + 1];
		mMaxID = inMaxID;
	}
	
	public final int itemCount() {
		return mItems.size();
	}
	
	public final void addFromResource(ResourceDatabase rsrcdb, int inID) {
		addFromResource(rsrcdb, inID, null);
	}

	public final void addFromResource(ResourceDatabase rsrcdb, int inID, Listener defaultListener) {
		addFromResource(rsrcdb, inID, defaultListener, null);
	}

 	public final void addFromResource(ResourceDatabase rsrcdb, int inID, Listener defaultListener, Window baseWindow) {
 		rsrcdb.addToMenuFromResource(this, inID, defaultListener, baseWindow);
 	}
 	
    public final void addItemFromResource(ResourceDatabase rsrcdb, int inID, int inItemID, Listener listener) {
        addItemFromResource(rsrcdb, inID, inItemID, 0, null, listener);
    }

    public final void addItemFromResource(ResourceDatabase rsrcdb, int inID, int inItemID, int inEvent, Object eventArg, Listener listener) {
        rsrcdb.addMenuItemFromResource(this, inID, inItemID, inEvent, eventArg, listener);
    }

	public final void addDivider(int itemID) {
		if (itemID < 0 || itemID > mMaxID) throw new IllegalArgumentException("id == " + itemID);

		MenuItem m = new MenuItem();
		m.makeDivider();
		addItem(m, itemID);
	}

	public final void addDivider() {
		MenuItem m = new MenuItem();
		m.makeDivider();
		mItems.addElement(m);
	}

	public final void addDividerAtPosition(int position) {
		MenuItem m = new MenuItem();
		m.makeDivider();
		mItems.insertElementAt(m, position);
	}

	public final MenuItem addItem
		(String title, int type, int itemID, Object infoArg,
		 Listener listener, int itemIDToSet)
	{
		return addItem(title, type, 0, itemID, infoArg, listener, itemIDToSet);
	}

	public final MenuItem addItem
		(CharSequence title, int type, int itemID, Object infoArg,
		 Listener listener, int itemIDToSet)
	{
		return addItem(title, type, 0, itemID, infoArg, listener, itemIDToSet);
	}

	public final MenuItem addItem
		(String title, int type, int eventWhat, int itemID, Object infoArg,
		 Listener listener, int itemIDToSet)
	{
		return addItem(new MenuItem(title, type, eventWhat, itemID, infoArg, listener), itemIDToSet);
	}

	public final MenuItem addItem
		(CharSequence title, int type, int eventWhat, int itemID, Object infoArg,
		 Listener listener, int itemIDToSet)
	{
		return addItem(new MenuItem(title, type, eventWhat, itemID, infoArg, listener), itemIDToSet);
	}
	
	public final MenuItem addItem
		(String title, int type, int itemID, Object infoArg, Listener listener)
	{
		return addItem(new MenuItem(title, type, itemID, infoArg, listener));
	}
	
	public final MenuItem addItem
		(CharSequence title, int type, int itemID, Object infoArg, Listener listener)
	{
		return addItem(new MenuItem(title, type, itemID, infoArg, listener));
	}

	public final MenuItem addItem(String title, int type) {
		return addItem(new MenuItem(title, type, 0, null, null));
	}

	public final MenuItem addItem(CharSequence title, int type) {
		return addItem(new MenuItem(title, type, 0, null, null));
	}

	public final MenuItem addItem(String inTitle) {
		return addItem(new MenuItem(inTitle));
	}
	
	public final MenuItem addItem(CharSequence inTitle) {
		return addItem(new MenuItem(inTitle));
	}
	
	public final MenuItem addItem(MenuItem m) {
		if (m == null) throw new NullPointerException("m == null");
		mItems.addElement(m);
		if (mValue == -1) {
			mValue = 0;
		}
		return m;
	}

	public final MenuItem addItem(MenuItem m, int itemIDToSet) {
		if (itemIDToSet < 0 || itemIDToSet > mMaxID) throw new IllegalArgumentException("id == " + itemIDToSet);
		if (m == null) throw new NullPointerException("m == null");
		mItems.addElement(m);
		// itemIDToSet of zero means that we won't need to search for it by ID
		if (itemIDToSet > 0) {
			mIDMap[itemIDToSet] = m;
		}
		if (mValue == -1) {
			mValue = 0;
		}
		return m;
	}

	public final MenuItem addItemAtPosition(MenuItem m, int position) {
		if (m == null) throw new NullPointerException("m == null");
		mItems.insertElementAt(m, position);
		if (mValue == -1) {
			mValue = 0;
		}
		return m;
	}

	public final void addItems(MenuItem[] itemsToAdd) {
		MenuItem m;

		for (int i = 0, len = itemsToAdd.length; i < len; i++) {
			m = itemsToAdd[i];
			if (m == null) throw new NullPointerException("items[" + i + "] == null");
			mItems.addElement(m);
		}
		if (mValue == -1) {
			mValue = 0;
		}
	}

	public final void hideItemWithID(int itemID) {
		MenuItem m = getItemWithIDOrNull(itemID);
		if (m != null) {
			m.hide();
		}
	}
	
	public final void showItemWithID(int itemID) {
		MenuItem m = getItemWithIDOrNull(itemID);
		if (m != null) {
			m.show();
		}
	}
    
    public final void showItemWithID(int itemID, boolean b) {
        MenuItem m = getItemWithIDOrNull(itemID);
        if (m != null) {
            m.show(b);
        }
    }

	public final void enableItemWithID(int itemID, boolean inEnable) {
		MenuItem m = getItemWithIDOrNull(itemID);
		if (m != null) {
			m.setEnabled(inEnable);
		}
	}
	
	public final void removeItem(int n) {
		MenuItem m = getItem(n);
		removeItemFromIDMap(m);
		mItems.removeElementAt(n);
		if (mItems.isEmpty()) {
			mValue = -1;
		}
	}

	public final void removeItemWithID(int itemID) {
		MenuItem m = getItemWithIDOrNull(itemID);
		if (m == null) return;
		removeItemFromIDMap(m);
		VectorUtils.eqRemoveElement(mItems, m);
		if (mItems.isEmpty()) {
			mValue = -1;
		}
	}

	public final void removeAllItems() {
		mItems.removeAllElements();

		for (int i = 1; i <= mMaxID; i++) mIDMap[i] = null;

		mValue = -1;
	}

	public final void enterMenu(boolean inSpringLoaded) {
		// if it's true then call enterMenu again with flags
		// else call enterMenu again with flags
		enterMenu(inSpringLoaded ? WITH_WIDGET_HELD : 0);
	}

	public final void enterMenu(int inFlags) {
		// flags can be one of WITH_WIDGET_HELD, or WITH_KEY_HELD
        setSpringLoaded((inFlags & WITH_WIDGET_HELD) != 0);
        setIgnoreFirstKeyUp((inFlags & WITH_KEY_HELD) != 0);
		enterMenu();
	}
	
	public void enterMenu() {}
    
    public void enterSubmenuForShortcut(char chr) {}

	public void exitMenu(boolean didActivate) {}

	// Make sure that itemID isn't stupidly large
	public final MenuItem getItemWithID(int itemID) {
		try {
			MenuItem res = mIDMap[itemID];
			if (res != null) return res;
		} catch (IndexOutOfBoundsException e) {
		}
		throw new IllegalArgumentException("id == " + itemID);
	}
	
	public final MenuItem getItemWithIDOrNull(int itemID) {
		try {
			return mIDMap[itemID];
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	public final MenuItem getItem(int n) {
		return (MenuItem)mItems.elementAt(n);
	}

	public final void uncheckAll() {
		MenuItem item;
		for (int i = 0, sz = mItems.size(); i < sz; i++) {	
			item = (MenuItem)mItems.elementAt(i);
			item.uncheck();
		}
	}

	public final void setCheckedIcon(Bitmap inIcon) {
		setCheckedIcon(inIcon, false);
	}
	
	public final void setCheckedIcon(Bitmap inIcon, boolean invert) {
		mCheckedIcon = inIcon;
        setFlag(INVERT_CHECKED_ICON, invert);
	}

	public final Bitmap getCheckedIcon() {
		return mCheckedIcon;
	}

	public final void unmarkAll() {
		MenuItem item;
		for (int i = 0, sz = mItems.size(); i < sz; i++) {	
			item = (MenuItem)mItems.elementAt(i);
			item.unmark();
		}
	}

	public final void setMarkedIcon(Bitmap inIcon) {
		setMarkedIcon(inIcon, false);
	}
	
	public final void setMarkedIcon(Bitmap inIcon, boolean invert) {
		mMarkedIcon = inIcon;
        setFlag(INVERT_MARKED_ICON, invert);
	}

	public final Bitmap getMarkedIcon() {
		return mMarkedIcon;
	}

    public final void setShowTitle(boolean b) {
		setFlag(SHOW_TITLE, b);
	}

	public final boolean getShowTitle() {
		return (mFlags & SHOW_TITLE) != 0;
	}

	public final void setDefaultSelectionToFirstMenuItem(boolean b) {
		setFlag(DEFAULT_SELECTION_TO_FIRST_MENU_ITEM, b);
	}

	public final boolean isDefaultSelectionFirstMenuItem() {
		return (mFlags & DEFAULT_SELECTION_TO_FIRST_MENU_ITEM) != 0;
	}

	public final void setAutoHideIfIdle(boolean b) {
		setFlag(AUTO_HIDE_IF_IDLE, b);
	}

	public final boolean getAutoHideIfIdle() {
		return (mFlags & AUTO_HIDE_IF_IDLE) != 0;
	}

	public final void setSubmenu(boolean b) {
		setFlag(IS_SUBMENU, b);
	}

	public final boolean isSubmenu() {
		return (mFlags & IS_SUBMENU) != 0;
	}

    public final void setEllipsizeTruncatedMenuText(boolean b) {
        setFlag(ELLIPSIZE_TRUNCATED_MENU_TEXT, b);
    }

    public final boolean getEllipsizeTruncatedMenuText() {
        return (mFlags & ELLIPSIZE_TRUNCATED_MENU_TEXT) != 0;
    }

	/**
	 * Called when the shortcut key combination is pressed down in a menu.
	 * @return true if shortcut handled
	 */
	public boolean matchAndDispatchShortcut(char inKey, Event theKeyEvent) {
		return false;
	}

	/**
	 * Called when the shortcut key combination is pressed down and this menu
	 * is not used for menubar events.
	 * @return true if shortcut handled
	 */
	public boolean matchAndDispatchNonMenuShortcut(char inKey, Event theKeyEvent) {
		return false;
	}

	/**
	 * @return true if the given key should bring up a submenu in this Menu
	 */
	public boolean isShortcutForSubmenu(char key) {
		MenuItem item = getItemFromShortcut(key);
        return (item != null && item.hasSubmenu());
	}

	public final void setListenerForAllItems(Listener listener) {
		int sz = mItems.size();
		MenuItem item;
		for (int i = 0; i < sz; i++) {
			item = (MenuItem)mItems.elementAt(i);
			item.setListener(listener);
			if (item.hasSubmenu()) {
				item.getSubMenu().setListenerForAllItems(listener);
			}
		}
	}
	
	public final void setSelectionChangedListener(Listener listener, int event) {
		mSelectionChangedListener = listener;
		mSelectionChangedEvent = event;
	}

	public final void sendSelectionChangedEvent() {
		MenuItem item = getSelectedItem();
		if (mSelectionChangedListener != null) {
			sendEventToWindow(new Event(mSelectionChangedListener, mSelectionChangedEvent, mValue, 0, item));
		}
	}

	public Window getOwnerWindow() {
		return getWindow();
	}
	
	public final boolean ownerWindowIsActive() {
		Window ownerWindow = getOwnerWindow();
		
		if (ownerWindow == null)					return true;
		if (ownerWindow instanceof DialogWindow)	return true;
		
		Application app = Application.getCurrentApp();
		
		if (app.getFrontWindow() == ownerWindow)	return true;
		
		Window owningWindow = Screen.getActiveAppWindow();
		if (owningWindow != ownerWindow)			return false;
		
		return true;
	}
	
	public final void sortMenuItems() {
		Collections.sort(mItems);
	}
	
	public final void collateMenuItems() {
		Collections.sort(mItems, new MenuItemComparator());
	}

	public final boolean hasVisibleSubmenu() {
		MenuItem item;
		for (int i = 0, sz = mItems.size(); i < sz; i++) {
			item = (MenuItem)mItems.elementAt(i);
			if (item.submenuIsVisible()) {
				return true;
			}
		}
		
		return false;
	}
	
	public final MenuItem getSelectedItem() {
		if (mCurrentSelection == -1) return null;
		return (MenuItem)mItems.elementAt(mCurrentSelection);
	}
	
	public final int getSelectedItemID() {
		return getIDOfItem(getSelectedItem());
	}
	
	final void calcMenuSize(Rect outDim) {
		Font menuFont = mStyle.getMenuFont(true);
		
		outDim.left = 0;
		outDim.top  = 0;
		outDim.right = 16
						+ CharacterSpan.Series.getWidth(menuFont, getTitleSequence())
                        + MENU_ARROWS_WIDTH;
		outDim.bottom = 2
						+ menuFont.getAscent() + menuFont.getDescent()
						+ 1;
	}

	public final MenuItem addLinkOptionItems(Window inBaseWindow) {
		return addLinkOptionItems(inBaseWindow, 0);
	}
	
	public final MenuItem addLinkOptionItems(Window inBaseWindow, int itemIDToSet) {

		// Add new submenu
		String menuTitle = Strings.get(SystemStrings.ID_LINK_OPTIONS);
		MenuItem t = addItem(menuTitle, 0, 0, null, null, itemIDToSet);
		View e = findFocusedLinkText(inBaseWindow);
		
		if (e == null) {
			// No link options available
			t.disable();
		} else {
			Menu linkOptionsMenu = ((LinkTextBox) e).getLinkOptionsMenu();
			// Disable if no menu
			if (linkOptionsMenu == null) {
				t.disable();
			} else {
				t.addSubMenu(linkOptionsMenu);
			}
		}

		return t;
	}

	public final MenuItem updateLinkOptionItems(Window inBaseWindow) {
		MenuItem t = null;
		
		// If we got 2nd instance of BaseMenu, the first instance may have already found the item we care about
		if (sLinkOptionsItemTitle == null) {
			sLinkOptionsItemTitle = Strings.get(SystemStrings.ID_LINK_OPTIONS);
		}
		
		// See if we already know the position of the item and if the title hasn't changed.
		// This avoids looping and making a bunch of isTitle when we have many links on a page.
		if (mLastLinkOptionsItem >= 0 && mLastLinkOptionsItem < itemCount()) {
			t = getItem(mLastLinkOptionsItem);
			if (sLinkOptionsItemTitle.equals(t.getTitle())) {
				// If the title matches, we can just cache the last result
			} else {
				t = null;
			}
		}
	
		// Find the Link Options item in the list
		if (t == null) {
			int itemPos = indexOfItem(sLinkOptionsItemTitle);
			if (itemPos == -1) {
				return null;
			}
			t = getItem(itemPos);
			mLastLinkOptionsItem = itemPos;
		}

		View e = findFocusedLinkText(inBaseWindow);
		
		if (e == null) {
			// No link options available
			t.disable();
			t.setShortcutLabel(null);
		} else {
			Menu linkOptionsMenu = ((LinkTextBox) e).getLinkOptionsMenu();
			// Disable if no menu
			if (linkOptionsMenu == null) {
				t.disable();
				t.setShortcutLabel(null);
			} else {
				t.addSubMenu(linkOptionsMenu);
				t.enable();
				t.setShortcutLabel(Shortcut.makeShortcutLabel(Shortcut.WHEEL, Shortcut.MODIFIER_MENU));
			}
		}

		return t;
	}

	public final MenuItem addTextEditItems(Window inBaseWindow) {
		return addTextEditItems(inBaseWindow, 0);
	}

	public final MenuItem addTextEditItems(Window inBaseWindow, int itemIDToSet) {

		// Add new submenu
		String menuTitle = Strings.get(SystemStrings.ID_TEXT_EDIT);
		MenuItem t = addItem(menuTitle, 0, 0, null, null, itemIDToSet);
		View e = findFocusedSelectTextBox(inBaseWindow);
		
		if (e == null) {
			// No focused text box available
			t.disable();
		} else {
			t.addSubMenu(((SelectTextBox) e).getTextEditMenu());
		}

		return t;
	}
	
	/**
	 * Same as updateLinkOptionItems(), but for the text edit item.
	 */
	public final MenuItem updateTextEditItems(Window inBaseWindow) {
		MenuItem t = null;
		
		// If we got 2nd instance of BaseMenu, the first instance may have already found the item we care about
		if (sEditTextItemTitle == null) {
			sEditTextItemTitle = Strings.get(SystemStrings.ID_TEXT_EDIT);
		}
		
		// See if we already know the position of the item and if the title hasn't changed.
		// This avoids looping and making a bunch of isTitle when we have many links on a page.
		if (mLastEditTextItem >= 0 && mLastEditTextItem < itemCount()) {
			t = getItem(mLastEditTextItem);
			if (sEditTextItemTitle.equals(t.getTitle())) {
				// If the title matches, we can just cache the last result
			} else {
				t = null;
			}
		}
	
		// Find the text edit item in the list
		if (t == null) {
			int itemPos = indexOfItem(sEditTextItemTitle);
			if (itemPos == -1) {
				return null;
			}
			t = getItem(itemPos);
			mLastEditTextItem = itemPos;
		}

		View e = findFocusedSelectTextBox(inBaseWindow);
		
		if (e == null) {
			// No focused text box available
			t.disable();
			t.setShortcutLabel(null);
		} else {
			t.addSubMenu(((SelectTextBox) e).getTextEditMenu());
			t.enable();
			t.setShortcutLabel(Shortcut.makeShortcutLabel(Shortcut.WHEEL, Shortcut.MODIFIER_MENU));
		}

		return t;
	}

	public final MenuItem getItemFromShortcut(char inShortcut) {
		inShortcut = Character.toUpperCase(inShortcut);
		int sz = mItems.size();
		MenuItem item;
		for (int i = 0; i < sz; i++) {
			item = (MenuItem)mItems.elementAt(i);
            if (item.getShortcut() == inShortcut) {
                return item;
            } else if (item.hasSubmenu()) {
                Menu submenu = item.getSubMenu();
				if (submenu.isShortcutForSubmenu(inShortcut)) {
					return submenu.getItemFromShortcut(inShortcut);
				}
            }
		}
		
		return null;
	}

	public final int indexOfItem(MenuItem item) {
		return VectorUtils.eqIndexOf(mItems, item);
	}
	
    /**
     * Returns -1 if item not found.  Compares titles as Strings.
     */
    public final int indexOfItem(String title) {
        int sz = mItems.size();
        for (int i = 0; i < sz; i++) {
			MenuItem item = (MenuItem)mItems.elementAt(i);
			if (title.equals(item.getTitle())) {
				return i;
			}
        }
        return -1;
    }
    
	/**
	 * Returns 0 if not found
	 */
	public final int getIDOfItem(MenuItem inItem) {
		if (inItem == null) return 0;
		for (int i = 1; i <= mMaxID; i++) {
			if (mIDMap[i] == inItem) {
				return i;
			}
		}
		
		return 0;
	}

	/**
	 * Returns the item itself or the item whose submenu contains it
	 */
	MenuItem getItemOrParentOfItem(MenuItem inItem) {
		MenuItem m;
		MenuItem mi;
		int numItems = itemCount();

		for (int i = 0; i < numItems; i++) {
			m = getItem(i);
			if (m == inItem) {
				return inItem;
			} else if (m.hasSubmenu()) {
				Menu subMenu = m.getSubMenu();
				mi = subMenu.getItemOrParentOfItem(inItem);
				if (mi != null) {
					return m;
				}
			}
		}
		return null;
	}
	
	/* private */

	private class MenuItemComparator implements Comparator {
		private Collator mCollator;

		public int compare(Object one, Object two) {
			return mCollator.compare(((MenuItem) one).getTitle(), ((MenuItem) two).getTitle());
		}
		
		private final void init() {
			mCollator = Collator.getInstance();
		}
		
		private MenuItemComparator() {
			init();
		}
	}
	
	final void setSpringLoaded(boolean inSpringLoaded) {
		setFlag(SPRING_LOADED, inSpringLoaded);
	}
	
    final void setIgnoreFirstKeyUp(boolean inIgnoreFirstKeyUp) {
        setFlag(IGNORE_FIRST_KEY_UP, inIgnoreFirstKeyUp);
    }

	final boolean isSpringLoaded() {
		return (mFlags & SPRING_LOADED) != 0;
	}
	
    final boolean ignoreFirstKeyUp() {
        return (mFlags & IGNORE_FIRST_KEY_UP) != 0;
    }
    
	final boolean isCenteredInParent() {
		return (mFlags & IS_CENTERED_IN_PARENT) != 0;
	}

	final void setCenteredInParent(boolean b) {
		setFlag(IS_CENTERED_IN_PARENT, b);
	}
    
	private final void setFlag(int flag, boolean b) {
		if (b) {
			mFlags |= flag;
		} else {
			mFlags &= ~flag;
		}
	}
	
    final boolean getInvertCheckedIcon() { return (mFlags & INVERT_CHECKED_ICON) != 0; }
    final boolean getInvertMarkedIcon() { return (mFlags & INVERT_MARKED_ICON) != 0; }
    
	private final void removeItemFromIDMap(MenuItem m) {
		for (int i = 1; i <= mMaxID; i++) { 
			if (mIDMap[i] == m) {
				mIDMap[i] = null;
				break;
			}
		}
	}

	private final View findFocusedSelectTextBox(Window inBaseWindow) {
		if (inBaseWindow == null)
			return null;
		
		// Get topmost focused item
		View v = inBaseWindow.getFocusedChild();
		if (v == null)
			return null;

		// Find the leaf focused item
		while (true) {
			if (!v.isEnabled())
				return null;
			if (!v.isVisible())
				return null;
			if (!(v instanceof Container))
				break;
			
			View f = ((Container)v).getFocusedChild();
			if (f == null)
				break;
			v = f;
		}

		// Return if it's a SelectTextBox
		if (v instanceof SelectTextBox) {
			return v;
		}
		
		return null;
	}

	private final View findFocusedLinkText(Window inBaseWindow) {
		if (inBaseWindow == null)
			return null;
		
		// Get topmost focused item
		View v = inBaseWindow.getFocusedChild();
		if (v == null)
			return null;

		// Find the leaf focused item
		while (true) {
			if (!v.isEnabled())
				return null;
			if (!v.isVisible())
				return null;
			if (!(v instanceof Container))
				break;
			
			View f = ((Container)v).getFocusedChild();
			if (f == null)
				break;
			v = f;
		}

		// Return if it's LinkText
		if (v instanceof LinkTextBox) {
			return v;
		}
		
		return null;
	}
	
	/**
	 * Returns the index of the menu item that has a prefix that matches inPrefix.
	 * Returns -1 if no matches.
	 */
	int getPrefixSelection(String inPrefix, int currSelection) {
		DangerCollator dc = (DangerCollator)DangerCollator.getInstance();
		CollationKey ck = dc.getCollationKey(inPrefix,
											Collator.PRIMARY | Collator.IDENTICAL);
		if (CollationKeyUtils.getBase(ck).equals("")
			&& CollationKeyUtils.getAccent(ck).equals("")
		    && CollationKeyUtils.getCase(ck).equals("")
			&& CollationKeyUtils.getPunctuation(ck).equals(""))
			return -1;
			
		int startValue;
		int endValue;
		int matchIndex = -1;
		MenuItem item;
		int sz = itemCount();
		
		// If prefix is just one letter, start at select + 1
		// Else start at select (which keeps it the same)
		if (inPrefix.length() > 1) {
			startValue = currSelection;
			endValue = ((currSelection + sz) - 1) % sz;
		} else {
			startValue = (currSelection + 1) % sz;
			endValue = currSelection;
		}
		
		for (int i = startValue; true; i = ((i + 1) % sz)) {
			item = getItem(i);
			if (!item.isDivider()
				&& !item.isDisabled()
				&& !item.isHidden()
 				&& dc.startsWith(item.getTitle(), inPrefix, Collator.PRIMARY | Collator.IDENTICAL)) {
				matchIndex = i;
				break;
			}
			if (i == endValue) {
				break;
			}
		}
		
		return matchIndex;
	}
	
	public void setMaxToolTipLines(int toolTipLines) {
		mMaxToolTipLines = toolTipLines;
	}
	
	private final void init() {
		mLastEditTextItem = -1;
		mLastLinkOptionsItem = -1;
	}
	
	public BaseMenu() {
		this(null);
	}
	
	public BaseMenu(String title) {
		this(title, false);
	}

	public BaseMenu(String title, boolean showTitle) {
		super(title);
		
		init();
		
		mMaxID = 0;
		mItems = new Vector();
		setShowTitle(showTitle);
		setDefaultSelectionToFirstMenuItem(true);
		setAutoHideIfIdle(true);

		mCheckedIcon = Bitmaps.get(-7090);
		mMarkedIcon = Bitmaps.get(-7260);

        setFlag(INVERT_CHECKED_ICON, true);
	}
}
