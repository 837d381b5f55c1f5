package danger.ui;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.SystemEventIds;
import danger.audio.Meta;
import danger.system.Bitmaps;
import danger.system.HardwareCapabilities;
import danger.system.Strings;
import danger.system.SysApp;
import danger.util.DEBUG;
import danger.util.StringUtils;

/** A Window subclass that is sized for the screen, has a
    title bar and an action menu. */
public
class ScreenWindow
extends Window
{
    // ______________________________ FIELDS ________________________________
    
    /** The font of the title. */
    private Font    mTitleFont;
    /** The title of this screen window.  Appears in the global title bar. */
    private String  mTitle;
    /** The title of this screen window as given, possibly spanned. */
    private CharSequence mRealTitle;

    private Font   mSubTitleFont;
    /** The subtitle of this screen window.  Appears in the global title bar. */
    private String  mSubTitle;
    /** The subtitle of this screen window as given, possibly spanned. */
    private CharSequence mRealSubTitle;

    /** The icon of this screen window.  Appears in the
        global title bar. */
    private Bitmap  mIcon;
    /** The window-specific action menu of this screen window.  Called
        up when the user clicks on the action menu widget. */
    private Menu    mActionMenu;
    
    protected void onScreenWindowActivate() {
    }

    protected void onScreenWindowDeactivate() {
        if (isActionMenuVisible()) {
            mActionMenu.exitMenu(false);
        }
        /* Hide a tooltip that is still in front. */
        Window frontWindow = WindowManager.getActiveWindow();
        if (frontWindow instanceof ToolTipWindow) {
            frontWindow.hide();
        }
    }
    
    public void setFullScreen(boolean fullScreen)
    {
        WindowManager.setTitled(this, true);
        WindowManager.setFullScreen(this, fullScreen);
        super.setFullScreen(fullScreen);
        if (fullScreen) {
            setHeight(Screen.getHeight());
            setTop(0);
        } else {
            int titlebarHeight = TitleBar.getInstance().getHeight();
            setHeight(Screen.getHeight() - titlebarHeight);
            setTop(titlebarHeight);
        }
    }

    public void setTitle(String inTitle)
    {
            setTitle(inTitle, getTitleFont());
    }

    public final void setTitle(CharSequence inTitle) {
        if (inTitle == null) {
            setTitle(null);
        } else {
            setTitle(inTitle.toString());
        }
        setTitleInner(inTitle, getTitleFont());
    }

    public void setTitle(String inTitle, Font inFont) {
        setTitleInner(inTitle, inFont);
    }

    public final void setTitle(CharSequence inTitle, Font inFont) {
        if (inTitle == null) {
            setTitle(null, inFont);
        } else {
            setTitle(inTitle.toString(), inFont);
        }
        setTitleInner(inTitle, inFont);
    }

    private final void setTitleInner(CharSequence inTitle, Font inFont) {
        if (inTitle == null) {
            mRealTitle = "";
            mTitle = "";
        } else {
            mRealTitle =
                    StringUtils.stringOrSpannedString(inTitle);
            mTitle = mRealTitle.toString();
        }
        mTitleFont = inFont;
        
        if (Screen.getActiveAppWindow() == this)
        {
            TitleBar titleBar = TitleBar.getInstance();
            if (titleBar != null)
                titleBar.setTitle(mRealTitle, mTitleFont);
        }
    }

    public void setSubTitle(String inSubTitle)
    {
        setSubTitle(inSubTitle, getSubTitleFont());
    }

    public void setSubTitle(CharSequence inSubTitle)
    {
        if (inSubTitle == null) {
            setSubTitle(null);
        } else {
            setSubTitle(inSubTitle.toString());
        }
        setSubTitleInner(inSubTitle, getSubTitleFont());
    }

    public void setSubTitle(String inSubTitle, Font inSubTitleFont) {
        setSubTitleInner(inSubTitle, inSubTitleFont);
    }

    public void setSubTitle(CharSequence inSubTitle,
                            Font inSubTitleFont) {
        if (inSubTitle == null) {
            setSubTitle(null, inSubTitleFont);
        } else {
            setSubTitle(inSubTitle.toString(), inSubTitleFont);
        }
        setSubTitleInner(inSubTitle, inSubTitleFont);
    }

    private final void setSubTitleInner(CharSequence inSubTitle,
                            Font inSubTitleFont) {
        if (inSubTitle == null) {
            mSubTitle = null;
            mRealSubTitle = null;
        } else {
            mRealSubTitle =
                    StringUtils.stringOrSpannedString(inSubTitle);
            mSubTitle = mRealSubTitle.toString();
        }
        mSubTitleFont = inSubTitleFont;
        
        if (Screen.getActiveAppWindow() == this)
        {
            TitleBar titleBar = TitleBar.getInstance();
            if (titleBar != null)
                titleBar.setSubTitle(mRealSubTitle, mSubTitleFont);
        }
    }

    public void  setIcon(Bitmap inIcon)
    {
            mIcon = inIcon;
        
        if (Screen.getActiveAppWindow() == this)
        {
            TitleBar titleBar = TitleBar.getInstance();
            if (titleBar != null)
                titleBar.setIcon(mIcon);
        }
    }
    
    // ________________________________ ACCESSORS ___________________________

    public String getTitle()
    {
            return mTitle;
    }

    public final CharSequence getTitleSequence() {
        String title = getTitle();
        if (title == null)
            return title;
        if (mRealTitle == null)
            return title;
        if (title != mRealTitle.toString())
            return title;
        return mRealTitle;
    }

    /** Returns the title field directly, without going through getTitle(). */
    final CharSequence getmTitle() {
        String title = mTitle;
        if (title == null)
            return title;
        if (mRealTitle == null)
            return title;
        if (title != mRealTitle.toString())
            return title;
        return mRealTitle;
    }

    /** Returns the title font; subclasses may override. */
    protected Font getTitleFont()
    {
            return mTitleFont;
    }
    
    public String getSubTitle()
    {
            return mSubTitle;
    }

    public final CharSequence getSubTitleSequence() {
        String title = getSubTitle();
        if (title == null)
            return title;
        if (mRealSubTitle == null)
            return title;
        if (title != mRealSubTitle.toString())
            return title;
        return mRealSubTitle;
    }

    /** Returns the subtitle field directly, without going through getSubTitle(). */
    final CharSequence getmSubTitle() {
        String title = mSubTitle;
        if (title == null)
            return title;
        if (mRealSubTitle == null)
            return title;
        if (title != mRealSubTitle.toString())
            return title;
        return mRealSubTitle;
    }

    /** Returns the subtitle font; subclasses may override. */
    protected Font getSubTitleFont()
    {
            return mSubTitleFont;
    }
    
    public Bitmap  getIcon()
    {
            return mIcon;
    }

    // _____________________________ ACTION MENU ____________________________
    /**
        Returns the action menu of this ScreenWindow, creating it on first use.
    */
    public Menu getActionMenu()
    {
            if (mActionMenu == null)
            {
                    mActionMenu = new ActionMenu(this, "Actions");
                    addChild(mActionMenu);
            }
            return mActionMenu;
    }

    public boolean isActionMenuVisible()
    {
            return (mActionMenu != null) && (mActionMenu.mOpenWindow != null);
    }

    public boolean eventShortcut(char sc, Event event) {
        Menu actionMenu = getActionMenu();
        adjustActionMenuState(actionMenu);
        if (actionMenu.matchAndDispatchShortcut(sc, event)) {
            return true;
        }
        return super.eventShortcut(sc, event);
    }

    protected final void onShortcut(char inShortcut, Event inEvent) {
        Menu actionMenu = getActionMenu();
        adjustActionMenuState(actionMenu);
        if (actionMenu.isShortcutForSubmenu(inShortcut)) {
            actionMenu.enterSubmenuForShortcut(inShortcut);
            return;
        }
        super.onShortcut(inShortcut, inEvent);
    }

    public boolean eventKeyUp(char c, Event event) {
        if (super.eventKeyUp(c, event)) {
            return true;
        }
        switch (c) {
          case '\u0003':
          case '\u0004':
          case '\b':
                  {
                    Menu actionMenu = getActionMenu();
                    adjustActionMenuState(actionMenu);
                    boolean handled =
                            actionMenu.matchAndDispatchNonMenuShortcut(c, event);
                    if (handled) {
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    public boolean eventWidgetDown(int inWhichWidget, Event event) {
        if (event.isMenuEvent()) {
          return true;
        }
        return super.eventWidgetDown(inWhichWidget, event);
    }

        public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
        {
                if (inEvent.isMenuEvent())
                {
                        adjustActionMenuState(getActionMenu());
                        showActionMenu();
                        return true;
                }
                else
                {
        char shortcutChar = Shortcut.shortcutCharFromWidget(inWhichWidget);
            if (shortcutChar != Shortcut.NONE) {
                Menu actionMenu = getActionMenu();
                adjustActionMenuState(actionMenu);
                if (actionMenu.matchAndDispatchNonMenuShortcut(shortcutChar, inEvent)) {
                    return true;
                }
            }
        }
                return super.eventWidgetUp(inWhichWidget, inEvent);
    }

        private final void showActionMenu() {
            if ((mActionMenu == null)
                && (SysApp.requiredSystemMenuItemCount() > 0)) {
                getActionMenu();
            }
            if (mActionMenu != null) {
                mActionMenu.enterMenu();
            } else {
                Meta.play(Meta.BEEP_COMMAND_REJECTED);
            }
        }

        public void adjustActionMenuState()
        {
                if (mActionMenu != null)
                {
                        mActionMenu.updateTextEditItems(this);
                mActionMenu.updateLinkOptionItems(this);
                }
                
                // Reopen a visible menu so it shows the updated items.
                if (isActionMenuVisible())
                {
                        mActionMenu.exitMenu(false);
                        mActionMenu.enterMenu();
                }
        }

        /**
           Updates the action menu before it is used.
           The default implementation calls adjustActionMenuState().
           A subclass of ScreenWindow may override this to update
           the menu with any changes in its internal state.
        */
        public void adjustActionMenuState(Menu actionMenu)
        {
                adjustActionMenuState();
        }

        public void removeAllChildren() {
            mActionMenu = null;
            super.removeAllChildren();
        }

    protected void aboutToShowMenu() { }
    protected void aboutToHideMenu() { }

    // --------------------------------------------------------- ActionMenu --
    /**
        The Menu that pops up when the user presses the menu widget.
        It adds the system items in front of the window's own items.
    */
    private static class ActionMenu extends Menu
    {
        ActionMenu(ScreenWindow window, String title)
        {
                super(title);
                owner = window;
                setActionMenu(true);
        setAcceptFocus(false);
            }

            final ScreenWindow  owner;

        protected void  onEnter()
        {
                int numRequired = SysApp.requiredSystemMenuItemCount();
                int numExisting = itemCount();
        
        mSystemMenuItemCount = 0;
            if (SysApp.enableHangupPhone()) {
                if (!HardwareCapabilities.hasEndButton()) {
                    MenuItem item = addSystemItem(Strings.get(SystemStrings.ID_PHONE_END_CALL) , SystemEventIds.SCREEN_WINDOW_PHONE_CALL_END);
                    item.setShortcut(Shortcut.LABEL_ONLY,
                                    Strings.get(SystemStrings.ID_PHONE_END_CALL_SHORTCUT));
                    item.setIcon(Bitmaps.get(-3050));
                    if (SysApp.enableHangupAllCalls()) {
                        item = addSystemItem( Strings.get(SystemStrings.ID_PHONE_END_ALL_CALLS) ,
                                                SystemEventIds.SCREEN_WINDOW_PHONE_CALL_END_ALL);
                    }
                }
                if (!HardwareCapabilities.hasVolumeButtons()) {
                    addSystemItem(Strings.get(SystemStrings.ID_PHONE_CALL_VOLUME), SystemEventIds.SCREEN_WINDOW_PHONE_CALL_VOLUME);
                }
            }
                if (SysApp.enableReportConnectionSystemMenu()) {
                    addSystemItem("Report Connection States",
                                  SystemEventIds.SCREEN_WINDOW_REPORT_CONNECTION_STATE);
                }
                if ((numRequired > 0) && (numExisting > 0))
                {
                        addSystemDivider();
                }
        ((ScreenWindow)getWindow()).aboutToShowMenu();
    }
    
        protected void  onExit()
        {
            for (int i =0; i < mSystemMenuItemCount; ++i) {
                removeItem(0);
            }
        mSystemMenuItemCount = 0;
        ((ScreenWindow)getWindow()).aboutToHideMenu();
    }

        protected int systemItemCount()
        {
            return mSystemMenuItemCount;
        }

        private final MenuItem  addSystemItem(String title, int type)
        {
            MenuItem item = new MenuItem(title, type, 0, null, this);
                addItemAtPosition(item , mSystemMenuItemCount++);
        return item;
    }
    
        private final void  addSystemDivider()
        {
                addDividerAtPosition(mSystemMenuItemCount++);
    }

    /**
        Dispatches the system items of the menu, such as hanging up the phone.
    */
        public boolean  receiveEvent(Event event) {
                switch (event.type)
                {
                        case SystemEventIds.SCREEN_WINDOW_PHONE_CALL_VOLUME:
                        {
                   SliderWindow win = new PhoneVolumeSliderWindow();
                    win.setPosition(Screen.getWidth()/2 - win.getWidth()/2,
                                    Screen.getHeight()-win.getHeight());
                   win.show();
                                return true;
                        }
                        case SystemEventIds.SCREEN_WINDOW_PHONE_CALL_END:
                        {
                    SysApp.endActiveVoiceCalls();
                            return true;
                        }
            case SystemEventIds.SCREEN_WINDOW_PHONE_CALL_END_ALL:
                {
                    SysApp.endAllVoiceCalls();
                    return true;
                }

            case SystemEventIds.SCREEN_WINDOW_REPORT_CONNECTION_STATE:
                {
                    DEBUG.p
                        ("SCREEN_WINDOW_REPORT_CONNECTION_STATE");
                    IPCMessage message = new IPCMessage();
                    message.addItem("action",
                                    "report-connection-state-from-screen-window");
                    Registrar.sendMessage("syslog", message, null);
                    return true;
                }

            default:
                return super.receiveEvent(event);
        }
    }

            private int mSystemMenuItemCount;
    }

    private final void this_()
    {
        mTitle = "";
        mRealTitle = "";
        mRealSubTitle = "";
    }

        /** same as ScreenWindow(false) */
        public ScreenWindow()
        {
                this(false);
        }
        
        public ScreenWindow(boolean fullScreen) {
                super();
        this_();
                if (mTitleFont == null)
                        mTitleFont = Font.findBoldOutlineSystemFont();
                if (mSubTitleFont == null)
                        mSubTitleFont = Font.findOutlineSystemFont();

                setFullScreen(fullScreen);

            setReflowAdjustHeight(false);
        }
    
        public ScreenWindow(String inTitle)
        {
                this(false);
                setTitle(inTitle);
        }
    
        public ScreenWindow(String inTitle, Bitmap inIcon)
        {
                this(false);
                setTitle(inTitle);
                setIcon(inIcon);
        }
        
        public ScreenWindow(java.lang.CharSequence inTitle)
        {
                this(false);
                setTitle(inTitle);
        }
    
        public ScreenWindow(java.lang.CharSequence inTitle, Bitmap inIcon)
        {
                this(false);
                setTitle(inTitle);
                setIcon(inIcon);
        }
}	/* class ScreenWindow */
