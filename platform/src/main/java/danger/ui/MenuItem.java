package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.system.HardwareCapabilities;
import danger.util.LineBreaker;
import danger.util.StringUtils;

/**
	A component for a Menu
*/
public final class MenuItem implements Comparable, Cloneable
{

	/**
	 * Sentinel meaning no explicit shortcut color; drawShortcut then uses the style's light text
	 * color.
	 */
	private static final int UNDEFINED_COLOR		= 0xffffff;

	/**
		The maximum width of a menu item icon
	*/
	public static final int MAX_ICON_WIDTH			= 64;
	
	/**
		The maximum height of a menu item icon
	*/
	public static final int MAX_ICON_HEIGHT			= 24;
	
	/**
		The constants DISABLED, CHECKED, DIVIDER, MARKED, HAS_SUBMENU, HAS_SHORTCUT and HAS_EVENT are bits
		that indicate various states for the menu item.  These are calculated locally using other
		fields (ie. if mShortcut is set, then the HAS_SHORTCUT flag is set), so should be used by
		testing from menuItem.getFlags() and using the & operator to see the settings.
		
		@see #getFlags
		@see #isDisabled
		@see #isDivider
		@see #isChecked
		@see #isMarked
		@see #hasSubmenu
		@see #hasShortcut
	*/
	public static final int DISABLED				= 0x00000001;
	public static final int CHECKED					= 0x00000002;
	public static final int DIVIDER					= 0x00000004;
	public static final int MARKED					= 0x00000008;
	public static final int HAS_SUBMENU				= 0x00000010;
	public static final int HAS_SHORTCUT			= 0x00000020;
	public static final int HAS_EVENT				= 0x00000040;

	/**
		This flag is set when the item is hidden.  A hidden item's shortcut is only matched
		if {@link #HANDLE_SHORTCUT_WHEN_INVISIBLE} is also set.
	*/
	public static final int INVISIBLE				= 0x00000080;
	
	/**
		When this flag is set, the item's shortcut is still handled while the item is hidden.
		It is not set by default; see {@link #setHandleShortcutWhenInvisible}.
	*/
	public static final int HANDLE_SHORTCUT_WHEN_INVISIBLE	= 0x00000100;
	/**
		Internal style flag that asks for the icon to be drawn inverted
	*/
	static final int INVERT_ICON			= 0x00000200;


	private CharSequence	mTitle;
	
	private Bitmap		mIcon;
	
	private char		mShortcut;
	private String		mShortcutLabel;
	private int			mShortcutModifiers;
		
		
	private int			mFlags;
	
	private int			mLineHeight;
	
	private CharSequence		mToolTip;

	private int			mEventType;
	private int			mEventData;
	private int			mEventWhat;
	private Object		mEventArg;
	private Listener	mEventListener;
	private Application	mEventApp;
	private Object		mUserData;
	
	private Menu		mSubmenu;
	private boolean		mWrap;
	private int			mWrapWidth;
	private int			mShortcutColor;
	private int			mShortcutWidth;
	private int			mShortcutOffset;
	
	private Window		mQueueWindow;
	private Style		mStyle;
	
	final protected void onStyleChanged(int id)
	{
		// 73 is the enabled menu font attribute
		if (id == 73 || id == -1) updateLineHeight();
	}
	
	final public Style getStyle() { return mStyle; }
	final public void setStyle(Style style)
	{
		if (style == null) style = Style.getSystemStyle();
		mStyle = style;
		onStyleChanged(-1);
	}
	
	final public boolean styleIsDefault() { return mStyle == Style.getSystemStyle(); }
	
	final public Style copyStyle() { return new Style(mStyle); }
	
	final int getLineHeight() { return mLineHeight; }
	/**
		@hide
	*/
	final void setWrap(boolean wrap, int width)
	{
		mWrap = wrap;
		mWrapWidth = width;
		updateLineHeight();
	}
	
	private final void updateLineHeight()
	{
		Font defaultFont = getFont(true);
		// The extra pixel separates lines.
		mLineHeight = defaultFont.getAscent() + defaultFont.getDescent() + 1;
		// if it is wrapping, then line height needs to be more than single line
		if (mWrap)
		{
			int lines = LineBreaker.countLines(getTitleSequence(), defaultFont, mWrapWidth);
			// Wrapped lines share their one-pixel separator. For example, ascent 10 and descent 3
			// give 14 for one line, and 3 lines give 13 * 3 + 1 = 40.
			mLineHeight = (mLineHeight - 1) * lines + 1;
		}
		if (mIcon != null)
		{
			int height = mIcon.getHeight();
			if (height > mLineHeight)
			{
				mLineHeight = height;
			}
		}
		if (hasShortcutLabel())
		{
			// The shortcut font always comes from the system style's disabled menu font, matching
			// drawShortcut, whatever this item's style is.
			Font shortcutFont = Style.getSystemStyle().getMenuFont(false);
			int shortcutHeight = shortcutFont.getAscent() + shortcutFont.getDescent() + 1;
			if (mLineHeight < shortcutHeight)
			{
				mLineHeight = shortcutHeight;
			}
		}
	}
	
	final void setStyleFont(int id, Font font)
	{
		// The fonts are compared by identity; passing the same Font instance does nothing.
		if (mStyle.getFont(id) == font) return;
		// The shared system style is copied before it is first changed, so other items keep the
		// default. A style that is already custom is changed in place.
		if (styleIsDefault()) mStyle = copyStyle();
		mStyle.setFont(id, font);
		onStyleChanged(id);
	}
	
	/**
		Set the menu items font.
	*/
	public final void setFont(Font enabled, Font disabled)
	{
		// 73 and 74 are the enabled and disabled menu font attributes
		setStyleFont(73, enabled);
		setStyleFont(74, disabled);
	}
	
	/**
		@hide
		<p>Get the menu items font.
	*/
	public final Font getFont()
	{
		return mStyle.getMenuFont(!isDisabled());
	}

	/**
		@hide
		<p>Get the menu items font.
		@param enabled set this to <code>true</code> to get the font when an item is enabled
	*/
	public final Font getFont(boolean enabled)
	{
		return mStyle.getMenuFont(enabled);
	}
	
	/**
		Clone a menu item (a shallow copy; the submenu is shared)
	*/
	public final Object clone()
	{
		try {
			// This is a shallow copy. Clones share the icon, submenu, listener and style, so
			// setFont on a clone with a custom style also changes the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException("shouldn't happen");
		}
	}
	
	/**
		Compare this MenuItem with another based on the two title's CharSequences
		to Strings
	*/
	public final int compareTo(Object o)
	{
		// Throws ClassCastException for anything that is not a MenuItem. Titles are compared as
		// plain strings, so span markup does not affect the order.
		return mTitle.toString().compareTo(((MenuItem)o).mTitle.toString());
	}

	/**
		Get the internal flags representing many different variables.
	*/
	public final int getFlags()
	{
		return mFlags;
	}

	/**
		Check the menu item, causing its check box or bullet to be checked
	*/
	public final void check()
	{
		mFlags |= CHECKED;
	}

	/**
		Uncheck the menu item, causing its check box or bullet to be unchecked
	*/
	public final void uncheck()
	{
		mFlags &= ~CHECKED;
	}

	/**
		Return true if the item is currently checked
	*/
	public final boolean isChecked()
	{
		return ((mFlags & CHECKED) != 0);
	}

	/**
		Mark the menu item
	*/
	public final void mark()
	{
		mFlags |= MARKED;
	}

	/**
		Clear the marked state of the menu item
	*/
	public final void unmark()
	{
		mFlags &= ~MARKED;
	}

	/**
		Set the marked state of the menu item
		@param mark true to mark the item; false to unmark
	*/
	public final void setMarked(boolean mark)
	{
		if (mark) mark(); else unmark();
	}

	/**
		Set the checked state of the menu item
		@param check true to check the item; false to unchecked
	*/
	public final void setChecked(boolean check)
	{
		if (check) check(); else uncheck();
	}

	/**
		Return true if the item is marked
	*/
	public final boolean isMarked()
	{
		return ((mFlags & MARKED) != 0);
	}

	/**
		Hide the menu item
	*/
	public final void hide() { mFlags |= INVISIBLE; }
	/**
		Show a previously hidden menu item
	*/
	public final void show() { mFlags &= ~INVISIBLE; }
	/**
		@hide
		
		Show or hide the menu item
	*/
	public final void show(boolean show) { setFlag(INVISIBLE, !show); }
	/**
		@hide
		
		Return true if this menu item is invisible
	*/
	public final boolean isHidden() { return (mFlags & INVISIBLE) != 0; }

	/**
		Disable the menu item, preventing it and any submenu from being activated
	*/
	public final void disable()
	{
		mFlags |= DISABLED;
	}

	/**
		Enable the menu item, allowing it and any submenu to be activated
	*/
	public final void enable()
	{
		mFlags &= ~DISABLED;
	}

	/**
		Return true if the item is currently disabled
	*/
	public final boolean isDisabled()
	{
		return ((mFlags & DISABLED) != 0);
	}

	/**
		Create a divider menu item
	*/
	public static final MenuItem newDivider()
	{
		MenuItem ret = new MenuItem();
		ret.makeDivider();
		return ret;
	}

	/**
		Makes this MenuItem a divider
	*/
	public final void makeDivider()
	{
		mFlags |= DIVIDER;
	}

	/**
		Return true if this menu item is a divider
	*/
	public final boolean isDivider()
	{
		return ((mFlags & DIVIDER) != 0);
	}
	
	/**
		Set an icon to this menu item
	*/
	public final void setIcon(Bitmap bitmap) {
		setIcon(bitmap, false);
	}
	
	/**
		Set an icon to this menu item
		@param invert style hint to draw the icon inverted
		@hide
	*/
	public final void setIcon(Bitmap bitmap, boolean invert) {
		mIcon = bitmap;
		// The invert flag is updated even when the bitmap is null.
		setFlag(INVERT_ICON, invert);
		if (bitmap != null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			if (w > MAX_ICON_WIDTH || h > MAX_ICON_HEIGHT) {
				// Scale down to fit the maximum size, keeping the aspect ratio
				if (w * MAX_ICON_HEIGHT > h * MAX_ICON_WIDTH) {
					h = h * MAX_ICON_WIDTH / w;
					w = MAX_ICON_WIDTH;
				} else {
					w = w * MAX_ICON_HEIGHT / h;
					h = MAX_ICON_HEIGHT;
				}
				mIcon = bitmap.scaleTo(w, h);
			}
		}
		
		// The line height grows to the icon height when the icon is taller than the text.
		updateLineHeight();
	}
	
	/** 
		Return this menu items icon, or null if there is none
	*/
	public final Bitmap getIcon()
	{
		return mIcon;
	}

	/**
		@hide
		
		Make this item get a shortcut
	*/
	public final void setShortcut(char shortcut)
	{
		// The menu modifier (1) is used only when Shortcut.menuRequired says it is needed.
		setShortcut(shortcut, Shortcut.menuRequired(shortcut) ? 1 : 0);
	}
	
	/**
		@hide
		
		Make this item get a shortcut
	*/
	public final void setShortcut(char shortcut, int modifiers)
	{
		setShortcut(shortcut, Shortcut.makeShortcutLabel(shortcut, modifiers), modifiers);
		// These colors are applied after the three-argument call returns, so they override any
		// color that call set.
		if (shortcut == '\u0016')
		{
			setShortcutColor(0xff0000);
		}
		
		else if (shortcut == '\u0015')
		{
			setShortcutColor(0x00ff00);
		}
	}
	
	/**
		Make this item get a shortcut displayed with a special label
		
		@param shortcut The shortcut character.
		@param labelName the label shown for the shortcut; always assumes the menu required modifier
		
		@see Shortcut Shortcut
	*/
	public final void setShortcut(char shortcut, String labelName)
	{
		// Always uses the menu modifier bit (1).
		setShortcut(shortcut, labelName, 1);
	}
	
	/**
		Make this item get a shortcut; with a special label which is used to render the item menu; and with a special modifer
		
		@param labelName the label shown for the shortcut
		@see Shortcut Shortcut
	*/
	public final void setShortcut(char shortcut, String labelName, int modifiers)
	{
		// If translation changed the character, the menu modifier bit is forced on and the label
		// is rebuilt. Any labelName the caller passed is then ignored.
		char convertedShortcut = Shortcut.translateShortcut(shortcut, modifiers);
		if (shortcut != convertedShortcut)
		{
			shortcut = convertedShortcut;
			modifiers |= 1;
			labelName = Shortcut.makeShortcutLabel(shortcut, modifiers);
		}
		mShortcut = Shortcut.validateShortcut(shortcut);
		mShortcutModifiers = modifiers;
		mShortcutWidth = -1;
		setShortcutLabel(labelName);
		// The flag is taken from the translated character before validation, not from mShortcut.
		setFlag(HAS_SHORTCUT, (shortcut != 0));
       	if ((mShortcut == '\b') && HardwareCapabilities.keyboardDelIsOrange())
       	{
       		setShortcutColor(0xffa500);
       	}
	}
	
	/**
		Set the label used to display the shortcut<p>
		
		@see Shortcut Shortcut
	*/
	public final void setShortcutLabel(String s)
	{
		// Null becomes empty so that length() and charAt() on the label never throw.
		if (s == null) s = "";
		mShortcutLabel = s;
		mShortcutWidth = -1;
		updateLineHeight();
	}
	
	/**
		@hide
		
		Get the width of the shortcut label; used by Menu class
		
		@param font The font that should be used for computing the width.
		@return The width of the shortcut
	*/
	public final int getShortcutWidth(Font font)
	{
		// A value of -1 means the width has not been measured yet. It is measured once with the
		// first font passed in, and later calls return that cached value whatever font they pass.
		if (mShortcutWidth == -1) mShortcutWidth = mShortcutLabel.length() != 0 ? font.getWidth(mShortcutLabel) : 0;
		return mShortcutWidth;
	}
	
	/**
		Get the shortcut char which will activate this menu item; if this menu item has no shortcut,
		then it will return character 0.
	*/
	public final char getShortcut()
	{
		return mShortcut;
	}
	
	public final int getShortcutModifiers()
	{
		return mShortcutModifiers;
	}
	
	/**
		Return true if this item has a shortcut
	*/
	public final boolean hasShortcut()
	{
		return ((mFlags & HAS_SHORTCUT) != 0);
	}
	
	/**
		Get the shortcut label, which is the string used to display the item menu
		@return the shortcut label used by this menu item
	*/
	public final String getShortcutLabel()
	{
		return mShortcutLabel;
	}
	
	public final boolean hasShortcutLabel()
	{
		return mShortcutLabel.length() > 0;
	}
	
	/**
		Set the menu item's title
		
		@param s The title
	*/
	public final void setTitle(String s)
	{
		setTitle((CharSequence) s);
	}
	
	public final void setTitle(CharSequence s)
	{
    	// A null title becomes the empty string, so getTitle and compareTo never see null.
    	s = StringUtils.stringOrSpannedString(s);
		if (s == null)
		{
			mTitle = "";
		}
		else
		{
			mTitle = s;
		}
		
		updateLineHeight();
	}
	
	/**
		Get the menu item's title
	*/
	public final String getTitle()
	{
		return mTitle.toString();
	}
	
	public final CharSequence getTitleSequence()
	{
		return mTitle;
	}
	
	/**
		Set the menu item's tool tip to be something different than its title
		
		@param s The tool tip
	*/
	public final void setToolTip(CharSequence s)
	{
    	mToolTip = StringUtils.stringOrSpannedString(s);
	}
	
	/**
		Get the menu item's tool tip, which is its title if it was not explicitly set
	*/
	public final CharSequence getToolTip()
	{
		// Without an explicit tool tip, the title is returned, including any spans.
		if (mToolTip == null) return getTitleSequence();
		return mToolTip;
	}
	
	/**
		Return true if this menu item has a non-default tool tip
	*/
	public final boolean hasToolTip()
	{
		return (mToolTip != null);
	}

	/**
		Set the event to be delivered when the menu item is activated
		
		@param which The {@link danger.app.Listener listener object} to handle the event
		@param type The event's type
	*/
	public final void setEvent(Listener which, int type)
	{
		setEvent(which, type, 0, 0, null);
	}

	/**
		Set the event to be delivered when the menu item is activated
		
		@param which The {@link danger.app.Listener listener object} to handle the event
		@param type The event's type
		@param data The event's data
	*/
	public final void setEvent(Listener which, int type, int data)
	{
		setEvent(which, type, 0, data, null);
	}

	/**
		Set the event to be delivered when the menu item is activated
		
		@param which The {@link danger.app.Listener listener object} to handle the event
		@param type The event's type
		@param data The event's data
		@param arg The event's arg
	*/
	public final void setEvent(Listener which, int type, int data, Object arg)
	{
		setEvent(which, type, 0, data, arg);
	}

	/**
		Set the event to be delivered when the menu item is activated
		
		@param which The {@link danger.app.Listener listener object} to handle the event
		@param type The event's type
		@param what The event's what
		@param data The event's data
		@param arg The event's arg
	*/
	public final void setEvent(Listener which, int type, int what, int data, Object arg)
	{
		mEventListener = which;
		mEventType = type;
		mEventWhat = what;
		mEventData = data;
		mEventArg = arg;
		// The target application is captured now. Later calls to setListener or setEventArg do not
		// change it.
		mEventApp = Application.getCurrentApp();
		
		mFlags |= HAS_EVENT;
	}
	
	/**
		Set the event arg to be delivered when the menu item is activated; treat this arg a lot like
		the event data typically used for an event.
		@param arg The event's arg
	*/
	public final void setEventArg(Object arg)
	{
		// This does not set HAS_EVENT, so an item whose only setup is this call still produces no
		// event.
		mEventArg = arg;
	}

	/**
		Set a new listener to be delivered when the menu item is activated
		
		@param which The {@link danger.app.Listener listener object} to handle the event
	*/
	public final void setListener(Listener which)
	{
		mEventListener = which;
	}
	
	/**
		@hide
		
		Return this menu items event, or null if none was set
	*/
	public final Event getEvent()
	{
		if ((mFlags & HAS_EVENT) == 0) return null;
		// Each call builds a new Event from the stored fields.
		return new Event(mEventListener, mEventType, mEventWhat, mEventData, mEventArg);
	}
	
	/**
		Return this menu item's event argument
	*/
	public final Object getEventArg()
	{
		return mEventArg;
	}

	/**
		Dispatch the menu item's command
	*/
	public final void sendEvent()
	{
		// mEventApp is set only by setEvent, together with HAS_EVENT. Without it this call does
		// nothing, so getEvent never returns null here.
		if (mEventApp != null)
		{
			if (mQueueWindow != null)
			{
				// Queueing on the given window starts before the event is sent. A menu window in
				// front also queues, and it is recorded as the window to forward to.
				mQueueWindow.startQueueingEvents();
				Window topWindow = WindowManager.getFrontWindow(Application.getCurrentApp());
				if (topWindow instanceof BaseMenuWindow)
				{
					topWindow.startQueueingEvents();
					mQueueWindow.setForwardingMenuWindow(topWindow);
				}
			}
			// The event goes to the application that was current when setEvent ran, not to the
			// current one.
			mEventApp.sendEvent(getEvent());
		}
	}
	
	/**
		Queue this window's events when this menu item is activated.
		@param window The window that should have its events queued; usually the current window
	*/
	public final void queueEventsOnActivation(Window window)
	{
		mQueueWindow = window;
	}

	/**
		Set the menu item's user data 
		@param args meant to be a brief piece of data to assist in the menu item's event
	*/
	public final void setUserData(Object args)
	{
		mUserData = args;
	}	

	/**
		Get the menu item's user data 
	*/
	public final Object getUserData()
	{
		return mUserData;
	}

	/**
		Add a submenu to this menu item (turning this menu item into a submenu item).
	*/
	public final void addSubMenu(Menu in_mSubMenu)
	{
		// A submenu item is never checked or marked. The menu passed in must be non-null.
		uncheck();
		unmark();
		mSubmenu = in_mSubMenu;
		in_mSubMenu.setSubmenu(true);
		mFlags |= HAS_SUBMENU;
	}
	
	/**
		Remove the submenu from this menu item (no longer a submenu)
	*/
	public final void removeSubMenu()
	{
		mSubmenu = null;
		mFlags &= ~HAS_SUBMENU;
	}

	/**
		Return the submenu of this item
	*/
	public final Menu getSubMenu()
	{
		return mSubmenu;
	}
	
	/**
		Return true if this item has a submenu
	*/
	public final boolean hasSubmenu()
	{
		return ((mFlags & HAS_SUBMENU) != 0);
	}
	
	/**
		Return true if this item's submenu is currently "opened" and visible
	*/
	public final boolean submenuIsVisible()
	{
		// This relies on HAS_SUBMENU being set only while mSubmenu is non-null.
		return hasSubmenu() && (mSubmenu.mOpenWindow != null);
	}

	public final void enterSubMenu(BaseMenuWindow parentWindow)
	{
		if (hasSubmenu())
		{
			mSubmenu.mParentWindow = parentWindow;
			mSubmenu.enterMenu();
		}
	}
	
	public final void drawShortcut(Pen pen, Style style, int x, int y, int iconWidth, boolean appFocus)
	{
		if (!hasShortcutLabel()) return;
		
		Font shortcutFont = Style.getSystemStyle().getMenuFont(false);
		pen.setFont(shortcutFont);
		// The sentinel is the value 0xffffff. A shortcut color explicitly set to that value
		// therefore falls back to the style's light text color.
		pen.setColor(mShortcutColor == UNDEFINED_COLOR ? style.getLightTextColor(appFocus) : mShortcutColor);
		
		// x is the right edge of the item. The label ends 11 pixels, plus any alignment offset, to
		// the left of it.
		x -= 11 + getShortcutWidth(shortcutFont) + mShortcutOffset;
		y += shortcutFont.getAscent();
		pen.drawText(x, y, mShortcutLabel);
		
		// Draw the menu glyph portion of the shortcut to match the icon color with the text
		if ((mShortcutColor != UNDEFINED_COLOR) && (mShortcutLabel.charAt(0) == '\uf007'))
		{
			pen.setColor(style.getLightTextColor(appFocus));
			pen.drawText(x, y, "\uf007");
		}
	}
	
	public final void drawShortcut(Pen pen, int x, int y, int iconWidth, boolean appFocus)
	{
		drawShortcut(pen, mStyle, x, y, iconWidth, appFocus);
	}
	
	/**
		Set whether this item's shortcut is still handled while the item is hidden
		with {@link #hide}.
	*/
	public final void setHandleShortcutWhenInvisible(boolean handleWhenInvisible)
	{
		setFlag(HANDLE_SHORTCUT_WHEN_INVISIBLE, handleWhenInvisible);
	}

	/**
		Match a menu shortcut against this item and its submenu items, sending the
		event of the first matching item.
	*/
	protected final boolean matchAndDispatchShortcut(char shortCut, Event keyEvent)
	{
		// Dividers, disabled items and hidden items are never matched, unless the hidden item has
		// HANDLE_SHORTCUT_WHEN_INVISIBLE set. Submenu items are searched depth-first, and the
		// first match stops the search.
		if (isDivider() || isDisabled() || (isHidden() && ((mFlags & HANDLE_SHORTCUT_WHEN_INVISIBLE) == 0))) return false;
		boolean foundMatch = false;
		// check the submenus first
		if (mSubmenu != null)
		{
			int itemCount = mSubmenu.itemCount();
			for (int i = 0; i < itemCount && !foundMatch; i++)
			{
				foundMatch = mSubmenu.getItem(i).matchAndDispatchShortcut(shortCut, keyEvent);
			}
		}
		if (foundMatch) return foundMatch;
		// check modifiers to see if they match (item modifiers: 1 menu, 2 shift, 4 alt)
		if ((mShortcutModifiers & 1) == 0)
		{
			// Only the selection shortcut can be a non-menu item
			if (mShortcut == '\u0010' && shortCut == '.')
			{
				sendEvent();
				foundMatch = true;
			}
			return foundMatch;
		}
		boolean thisAlt = (mShortcutModifiers & 4) != 0;
		// The item's alt bit (4) is compared with key modifier 2, and its shift bit (2) with key
		// modifier 1. With a null keyEvent, only items with neither alt nor shift can match.
		boolean globalAlt = keyEvent != null && keyEvent.modifierIsActive(EventType.EVENT_MODIFIER_ALT);
		if (thisAlt != globalAlt) return foundMatch;
		boolean thisShift = (mShortcutModifiers & 2) != 0;
		boolean globalShift = keyEvent != null && keyEvent.modifierIsActive(EventType.EVENT_MODIFIER_CAPS);
		if (thisShift != globalShift) return foundMatch;

		// The key is upper-cased before matching. The non-menu matcher below does no case folding.
		shortCut = Character.toUpperCase(shortCut);
		if (Shortcut.matches(shortCut, mShortcut))
		{
			// An item that owns a submenu is never dispatched by its own shortcut; it reports no
			// match.
			if (mSubmenu != null) return false;
			sendEvent();
			foundMatch = true;
		}

		return foundMatch;
	}

	protected final boolean matchAndDispatchNonMenuShortcut(char shortCut, Event keyEvent)
	{
		if (isDivider() || isDisabled() || (isHidden() && ((mFlags & HANDLE_SHORTCUT_WHEN_INVISIBLE) == 0))) return false;
		boolean foundMatch = false;
		// check the submenus first
		if (mSubmenu != null)
		{
			int itemCount = mSubmenu.itemCount();
			for (int i = 0; i < itemCount && !foundMatch; i++)
			{
				foundMatch = mSubmenu.getItem(i).matchAndDispatchNonMenuShortcut(shortCut, keyEvent);
			}
		}
		if (foundMatch) return foundMatch;
			
		if ((mShortcutModifiers & 1) != 0) {
			if (mShortcut == '\u0010' && shortCut == '\b')
			{
				sendEvent();
				foundMatch = true;
			}
			return foundMatch;
		}
		boolean thisAlt = (mShortcutModifiers & 4) != 0;
		boolean globalAlt = keyEvent != null && keyEvent.modifierIsActive(EventType.EVENT_MODIFIER_ALT);
		if (thisAlt != globalAlt) return foundMatch;
		boolean thisShift = (mShortcutModifiers & 2) != 0;
		boolean globalShift = keyEvent != null && keyEvent.modifierIsActive(EventType.EVENT_MODIFIER_CAPS);
		if (thisShift != globalShift) return foundMatch;

		if (shortCut == mShortcut)
		{
			if (mSubmenu != null) return false;
			sendEvent();
			foundMatch = true;
		}
		return foundMatch;
	}


	/**
		Set a menu item's enabled state
	*/
	public final void setEnabled(boolean enable)
	{
		if (enable) enable(); else disable();
	}
	
	/**
		Set the color of the shortcut.
	*/
	public final void setShortcutColor(int color)
	{
		mShortcutColor = color;
	}
	
	/**
		Set the internal offset for the shortcut (this is used internally, but is made public for convenience).
	*/
	public final void alignShortcut(int widestShortcut)
	{
		if(!hasMenuGlyph())
		{
			// Only align menu items with the menu glyph
			return;
		}
		
		// The offset uses the cached width, so getShortcutWidth must have been called first;
		// otherwise the cached width is still -1. For example, with a widest width of 40 and this
		// width of 25, the offset is 15. That gives 11 + 25 + 15 = 51 = 11 + 40, so every glyph
		// label starts at the same x.
		mShortcutOffset = widestShortcut - mShortcutWidth;
	}
	
	private final boolean hasMenuGlyph()
	{
		return (mShortcutLabel.length() > 0 && mShortcutLabel.charAt(0) == '\uf007');
	}
	
	/**
		Set or clear a flag.  This does not check for invalid flags.
	*/
	private final void setFlag(int flag, boolean value)
	{
		if (value)
		{
			mFlags |= flag;
		}
		else
		{
			mFlags &= ~flag;
		}
	}

	private final void initDefaults()
	{
		// By default a shortcut needs the menu modifier.
		mShortcutModifiers = 1;
		mShortcutColor = UNDEFINED_COLOR;
		mShortcutWidth = -1;
		mShortcutOffset = 0;
		mStyle = Style.getSystemStyle();
	}
	
	/**
		Create an untitled menu item
	*/
	public MenuItem()
	{
		this((CharSequence)null);
	}

	/**
		Create a menuItem with a name, event to dispatch, and combination event argument to
		pass to the event listener
		
		@param s The title
		@param command The event's command
		@param data An integer argument the the event can use
		@param arg Any object the the event can use
		@param l The listener that will receive the event
	*/
	public MenuItem(String s, int command, int data, Object arg, Listener l)
	{
		this(s, command, 0, data, arg, l);
	}
	/**
		Create a menuItem with a name, event to dispatch, and combination event argument to
		pass to the event listener
		
		@param s The title
		@param command The event's command
		@param data An integer argument the the event can use
		@param arg Any object the the event can use
		@param l The listener that will receive the event
	*/
	public MenuItem(CharSequence s, int command, int data, Object arg, Listener l)
	{
		this(s, command, 0, data, arg, l);
	}

	/**
		Create a menuItem with a name, event to dispatch, and combination event argument to
		pass to the event listener
		
		@param s The title
		@param command The event's command
		@param what The event's what
		@param data An integer argument the the event can use
		@param arg Any object the the event can use
		@param l The listener that will receive the event
	*/
	public MenuItem(String s, int command, int what, int data, Object arg, Listener l)
	{
		this((CharSequence) s, command, what, data, arg, l);
	}

	public MenuItem(CharSequence s, int command, int what, int data, Object arg, Listener l)
	{
		this(s);
		// Integer.MIN_VALUE as the command means no event is attached.
		if (command != Integer.MIN_VALUE)
		{
			setEvent(l, command, what, data, arg);
		}
	}
	
	/**
		Create a menuItem with a name
		
		@param s The title
	*/
	
	public MenuItem(String s)
	{
		this((CharSequence) s);
	}
	
	/**
		Create a menuItem with a name
		
		@param s The title
	*/
	
	public MenuItem(CharSequence s)
	{
		// The order here matters: the style must be set before setTitle, because setTitle measures
		// the line height with the style's font. The label must be empty rather than null, because
		// that measurement calls hasShortcutLabel.
		initDefaults();
		mShortcut = '\0';
		mShortcutLabel = "";
		setTitle(s);
		updateLineHeight();
	}
}
