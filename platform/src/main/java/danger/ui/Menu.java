package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.audio.Meta;
import danger.util.DEBUG;

/**
|*| A Menu is a list of MenuItems that opens in a MenuWindow.
|*| Menus can be hierarchical, in that a MenuItem can be
|*| a submenu.
*/
public class Menu extends BaseMenu {
  /**
  |*| flag bit: menu is an action menu
  */
  static final int ACTION_MENU    = 1 << 5;
  /**
  |*| flag bit: shortcut letters of items are hilited
  */
  static final int ENABLE_PREFIX_HILITE = 1 << 6;
  int		   mFlags;

  protected void		onEnter() {}
  protected void		onExit() {}
  protected void		onEnterDone() {}
  protected int		systemItemCount() { return 0; }


  /** @hide
  |*|
  |*| if 'true' makes the behavior for up-down arrow key scrolling
  |*| similar to icon grid, where scrolling past the top of list will 
  |*| jump to the bottom item, like wrapping around the earth
  */
  public void setWrap(boolean wrap) {
	// The setting is also passed to a window that is already open.
	mWrap = wrap;
	if (null != mOpenWindow) {
	  mOpenWindow.setWrap(wrap);
	}
  }

  /** @hide
  */
  public boolean getWrap() {
	return mWrap;
  }

  public Menu(String label) {
	this(label, false);
  }

  public Menu(String label, boolean showTitle) {
	super(label, showTitle);
	initFields();
	mStyle.getMenuFont(true);
	mDividerHeight = 3; //##: we want menus to have space between the title and first displayed item
	Rect d = RectCache.uninitialized();
	calcMenuSize(d);
	// Width and height are taken from the right and bottom of the computed rect.
	setSize(d.right, d.bottom);
	RectCache.release(d);
  }

  MenuWindow  mOpenWindow;
	int	   mOpenWindowHDelta;
  	int	   mOpenWindowVDelta;
  
  static final  int   DIVIDER_THICKNESS = 1;
  static final  int   DIVIDER_VERTICAL_MARGIN = 1;
  
  /**
  |*| Paints the closed-menu view; drawing failures are ignored.
  |*/
  public void paint(Pen inPen) {
	try {
	  drawClosedMenu(inPen);
	} catch (Exception e) {
	  //##: drawing failures are ignored
	}
  }
  /** 
  |*| Draws the representation of a closed menu.
  |*| By default does nothing; subclasses override it.
  */
  public void drawClosedMenu(Pen inPen) {}
  
  public boolean eventWidgetUp(int inWhichWidget, Event inEvent) {
	switch (inWhichWidget) {
	  // Widget -2 opens the menu; other widgets go to the base class.
	  case EventType.DEVICE_WHEEL_BUTTON:
		enterMenu();
		return true;
	  default:
		return super.eventWidgetUp(inWhichWidget, inEvent);
	}
  }
  
  // menu enter & exit functions
  public void      setAlwaysSendEvents(boolean inSend) { mAlwaysSendEvents = inSend; }
  
  /**
  |*| Opens the menu window, positions it so it stays
  |*| within the screen (or parent window) and shows it
  */
  public final void enterMenu() {
	Rect unionRect = RectCache.uninitialized();
	int hOffset = 0, vOffset = 0;
	boolean needToAdjustPosition = false;
	Window parent = getWindow();
	// Reopening hides the current window and clears the selection first, so only one window
	// belongs to this menu.
	if (mOpenWindow != null) {
	  mCurrentSelection = -1;
	  mOpenWindow.hide();
	  mOpenWindow = null;
	}
	if (!ownerWindowIsActive()) {
	  DEBUG.p("Menu.EnterMenu() - not active window.");
	  exitMenu(false);
	  mAutoSelectItem = null;
	  RectCache.release(unionRect);
	  return;
	}
	onEnter();
	// onEnter has already run, so items it adds are counted; an empty menu opens no window and
	// drops any pending auto-select item.
	if (0 == itemCount()) { mAutoSelectItem = null; RectCache.release(unionRect); return; }
	if (mMenuWindowClass == null) {
	  mOpenWindow = new MenuWindow(this);
	}
	else {
	  // A custom window class is built with its no-argument constructor; on failure the stack
	  // trace is printed and the menu stays closed.
	  try {
		mOpenWindow = (MenuWindow)mMenuWindowClass.newInstance();
		mOpenWindow.setParentMenu(this);
	  }
	  catch (InstantiationException ex) {
		ex.printStackTrace();
		RectCache.release(unionRect);
		return;
	  }
	  catch (IllegalAccessException ex) {
		ex.printStackTrace();
		RectCache.release(unionRect);
		return;
	  }
	}
	mOpenWindow.setWrap(mWrap);
	mOpenWindow.setAlwaysSendEvents(mAlwaysSendEvents);
	mOpenWindow.setEnablePrefixHilite(0 != (mFlags & ENABLE_PREFIX_HILITE));
	mOpenWindow.setMaxToolTipLines(mMaxToolTipLines);
	if (isActionMenu()) { mOpenWindow.setPosition(TitleBar.getActionMenuOffset(), 0); }
	else {
	  if (isSubmenu()) {
		// Must run before reading mSelectionRect, so the submenu lines up with the current row and
		// opens flush against the parent's right edge.
		mParentWindow.computeSelectionRect();
		mOpenWindow.setLeft(mParentWindow.getRight());
		mOpenWindow.setTop(mParentWindow.mSelectionRect.top);
	  }
	  else {
		if (isCenteredInParent() && (null != parent)) {
		  // Centered example: parent width 240 and window width 100 give x = 70, in parent
		  // coordinates until localToGlobal.
		  int w = mOpenWindow.getWidth(),
		  h = mOpenWindow.getHeight(),
		  x = (parent.getWidth() - w) / 2,
		  y = (parent.getHeight() - h) / 2;
		  unionRect.left = x;
		  unionRect.top = y;
		  unionRect.right = unionRect.left + w;
		  unionRect.bottom = unionRect.top + h;
		  parent.localToGlobal(unionRect);
		}
		else {
		  getBounds(unionRect);
		  localToGlobal(unionRect);
		  // Non-centered menus open at their own global bounds shifted by the deltas, 20 and -5
		  // unless setOpenWindowOffset changed them.
		  unionRect.translate(mOpenWindowHDelta, mOpenWindowVDelta);
		}
		mOpenWindow.setPosition(unionRect.left, unionRect.top);
	  }
	}
	//now check to see if it's offscreen
	final int rightMost, bottomMost;
	// Clamping uses the parent's global bounds when the menu is centered in its parent, and the
	// screen otherwise.
	if (isCenteredInParent() && (null != parent)) {
	  parent.getBounds(unionRect);
	  parent.localToGlobal(unionRect);
	  rightMost = unionRect.right;
	  bottomMost = unionRect.bottom;
	}
	else {
	  rightMost = Screen.getWidth();
	  bottomMost = Screen.getHeight();
	}
	Rect mf = mOpenWindow.getFrame();
	// Edges are pulled back 2 pixels inside the limit: with bottomMost 160 and a frame bottom of
	// 170, vOffset is -12 and the bottom lands at 158.
	if (mf.bottom >= bottomMost) { vOffset = bottomMost - (mf.bottom + 2); needToAdjustPosition = true; }
	if (mf.right >= rightMost) { hOffset = rightMost - (mf.right + 2); needToAdjustPosition = true; };
	// The top check runs last, so when the window is taller than the area its top stays at 0 and
	// wins over the bottom shift.
	if (mf.top < 0)    { vOffset = -mf.top; needToAdjustPosition = true; }
	if (needToAdjustPosition) mOpenWindow.setPosition(mf.left + hOffset, mf.top + vOffset);
	selectInitialItem();
	if (!isSubmenu()) {
	  EventManager.processEvent(new Event(EventType.EVENT_MENU_SHOWN,0,0,this));
	}
	mOpenWindow.mTruncateOKToEllipsize = getEllipsizeTruncatedMenuText();
	boolean bQuiet = false;
	// An auto-select item is used for one opening only, and that opening plays no sound.
	if (null != mAutoSelectItem) { 
	  mOpenWindow.setAutoSelectItem(mAutoSelectItem);
	  mAutoSelectItem = null;
	  bQuiet = true;
	}
	mOpenWindow.show();
	if (!bQuiet) { Meta.play(Meta.MENU_ACTIVATION); } //0x70000050: menu-open sound
	RectCache.release(unionRect);
	RectCache.release(mf);
	onEnterDone();
  }
  
  /** @hide
  |*| if the menu is open, makes its window check for truncated item text
  |*/
  public final void forceCheckForTruncation() {
	if (null == mOpenWindow) { return; }
	mOpenWindow.mCheckForTruncation = true;
  }
  
  /**
   * Sets the class used to create the window of this menu when it opens.
   * Call this before enterMenu.
   * @param menuWindowClass a subclass of danger.ui.MenuWindow
   * @throws UIException if menuWindowClass doesn't descend from MenuWindow
   */
  public final void setMenuWindowClass(Class menuWindowClass) {
	try {
	  Class menuWindowBase = Class.forName("danger.ui.MenuWindow");
	  // The class must be MenuWindow or a subclass of it.
	  boolean ok = menuWindowBase.isAssignableFrom(menuWindowClass);
	  if (!ok) throw new UIException("menu window class must descend from danger.ui.MenuWindow");
	}
	catch (ClassNotFoundException ex) { 
	  DEBUG.p("Obviously, something is very wrong"); 
	  ex.printStackTrace();
	  return;
	}
	mMenuWindowClass = menuWindowClass;
  }
  Class mMenuWindowClass;
  
  /**
  |*| Closes the menu if it is open.
  |*|
  |*| @param inKeepSelection If true, the menu's value is set to its
  |*| current selection and the exit event carries that selection.
  |*| If false, the value is kept and the exit event carries -1.
  |*|
  |*| the exit event is set in a call to setExitEvent()
  */
  public final void exitMenu(boolean inKeepSelection) {
	// Closing a closed menu does nothing: no exit event, no sound, no value change.
	if (null == mOpenWindow) { return; }
	onExit();
	mOpenWindow.hide();
	mOpenWindow = null;
	if (null != mExitEvent) {
	  Event e = new Event(mExitEvent);
	  e.what = (inKeepSelection) ? mCurrentSelection : -1;
	  sendEventToWindow(e);
	}
	// The value changes only when the selection is kept and an item is selected; -1 leaves it as
	// it was.
	if ((inKeepSelection) && (-1 != mCurrentSelection)) { mValue = mCurrentSelection; }
	// This sound plays whenever an item was selected, even when the selection is not kept.
	if (-1 != mCurrentSelection)
	  Meta.play(Meta.MENU_DISMISS);//0x70000051: menu-close sound when an item was selected
	mCurrentSelection = -1; //##: so next time the menu 'opens', nothing is selected
	invalidate(); //##: after setting to -1, refresh display
	// Like event -16 sent on opening, this event is sent only for top-level menus.
	if (!isSubmenu()) {
	  EventManager.processEvent(new Event(EventType.EVENT_MENU_HIDDEN,0,0,this));
	}
  }
  
  /** Sets the event sent to the window when the menu closes;
  |*| its 'what' carries the selection, or -1
  */
  public void       setExitEvent(Event inEvent)     { mExitEvent = inEvent; }
  Event          mExitEvent;
  
  void selectInitialItem() {
	int initialSelection;
	// Starts at index systemItemCount(), 0 unless overridden, when the value is negative or the
	// first item is the default.
	if (isDefaultSelectionFirstMenuItem() || mValue < 0) {
	  initialSelection = systemItemCount();
	}
	else {
	  initialSelection = mValue;
	}
	mOpenWindow.setInitialSelection(initialSelection);
  }

  public void selectItem(int i) {
	final int n = itemCount();
	if (0 == n) return;
	// An empty menu ignores the call; any other index outside 0 to n-1 throws.
	if ((i < 0) || (i >= n)) throw new UIException("Index out of bounds.");
	if (mOpenWindow != null) {
	  mOpenWindow.setInitialSelection(i);
	}
	else {
	  mCurrentSelection = i;
	}
  }
 
  /**
  |*| set to 'true' if you want the a shortcut
  |*| for an item in the menu to automatically highlight
  |*| the shortcut letter for that item.
  */
  public final void enablePrefixHilite(boolean inEnablePrefixHilite) {
	// The flag is kept in mFlags and copied to any open window.
	if (inEnablePrefixHilite) { mFlags |= ENABLE_PREFIX_HILITE; }
	else { mFlags&= ~ENABLE_PREFIX_HILITE; }
	if (mOpenWindow != null) {
	  mOpenWindow.setEnablePrefixHilite(0 != (mFlags & ENABLE_PREFIX_HILITE));
	}
  }
  
  /**
  |*| invoke when menu is open to center it
  |*| vertically and horizontally on the screen
  |*|
  |*| does nothing if the menu isn't open
  */
  public final void centerOnScreen() { if (null != mOpenWindow) { mOpenWindow.centerOnScreen(); } }
  
  /**
  |*| invoke when menu is open to center it
  |*| horizontally on the screen
  |*|
  |*| does nothing if the menu isn't open
  */
  public final void centerHorizontal() { if (null != mOpenWindow) { mOpenWindow.centerHorizontal(); } }
  
  /**
  |*| Sets whether the menu opens centered within
  |*| the bounds of its parent window.
  */
  public final void centerOnParentWindow(boolean inCenter) { setCenteredInParent(inCenter); }
  
  /**
  |*| Make this an action menu.  An action menu opens
  |*| at the title bar's action menu offset.
  */
  public void setActionMenu(boolean inActionMenu) {
	if (inActionMenu) { mFlags|= ACTION_MENU; }
	else { mFlags&= ~ACTION_MENU; }
  }
  
  public boolean isActionMenu() {
    return (0 != (mFlags & ACTION_MENU));
  }
  /**
   * @see BaseMenu#matchAndDispatchShortcut
   * @param inKey - the key
   * @return true if an item was selected
   */
  public boolean matchAndDispatchShortcut(char inKey, Event inEvent) {
	MenuItem item = getItemFromShortcut(inKey);
	// A shortcut that matches a submenu item is not dispatched here.
	if (null != item && item.hasSubmenu()) { return false; }
	// onEnter and onExit wrap the search only while the menu is closed, and the loop stops at the
	// first item that fires.
	boolean needToCallEnterAndExit = (null == mOpenWindow);
	if (needToCallEnterAndExit) {
	  onEnter();
	}
	boolean fired = false;
	for (int i = 0, n = itemCount(); i < n && !fired; i++) {
	  item = getItem(i);
	  fired = item.matchAndDispatchShortcut(inKey, inEvent);
	}
	if (needToCallEnterAndExit) {
	  onExit();
	}
	return fired;
  }
  /**
   * enter a submenu subject to a shortcut, and automatically open it
   * @param inKey
   */
  public final void enterSubmenuForShortcut(char inKey) {
	MenuItem item = getItemFromShortcut(inKey);
	// Only an enabled, visible submenu item opens; enterMenu then consumes mAutoSelectItem.
	if (null != item && item.hasSubmenu() && !item.isDisabled() && !item.isHidden()) {
	  mAutoSelectItem = item;
	  enterMenu();
	}
  }

  /**
   * @see BaseMenu#matchAndDispatchNonMenuShortcut
   * @param inKey
   * @return true if an action was taken
   */
  public boolean matchAndDispatchNonMenuShortcut(char inKey, Event inEvent) {
	boolean needToCallEnterAndExit = (null == mOpenWindow);
	if (needToCallEnterAndExit) {
	  onEnter();
	}
	boolean fired = false;
	MenuItem item;
	for (int i = 0, n = itemCount(); i < n && !fired; i++) {
	  item = getItem(i);
	  fired = item.matchAndDispatchNonMenuShortcut(inKey, inEvent);
	}
	if (needToCallEnterAndExit) {
	  onExit();
	}
	return fired;
  }

  public void setOpenWindowOffset(int inHDelta, int inVDelta) {
	mOpenWindowHDelta = inHDelta;
	mOpenWindowVDelta = inVDelta;
  }
  
  private boolean mAlwaysSendEvents;
  private boolean mWrap;

  private final void initFields() {
	mOpenWindowHDelta = 20;
	mOpenWindowVDelta = -5;
	mAlwaysSendEvents = true;
    mWrap = false;
  }

  private MenuItem mAutoSelectItem;
}
