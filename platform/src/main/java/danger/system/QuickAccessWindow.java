package danger.system;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.SystemEventIds;
import danger.ui.Bitmap;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.Rect;
import danger.util.format.StringFormat;

import java.util.Vector;

/**
 * QuickAccessWindow is a small dialog for switching back to the last used
 * application or acting on pending notifications. At most 9 entries are
 * listed.
 * 
 * @see Registrar
 */
public class QuickAccessWindow extends DialogWindow
{
    /** Focus the first menu item in the list that matches an enabled bundle */
    public static final int FOCUS_FIRST_ENABLED = 1;

    /** Focus the most recently accessed bundle menu item */
    public static final int FOCUS_RECENT = 2;

    /** Focus the first list item that is a pending alert */
    public static final int FOCUS_PENDING = 3;

    // There can be only one Quick Access Window
    private static QuickAccessWindow sInstance;

    /**
     * Guards creation of sInstance and the hide and show-state calls on it. sPendingItems is
     * guarded by its own monitor.
     */
    private static Object sLock = new Object();

    private ListView mListView;
    
    // Pending items (notification toasts)
    private static Vector sPendingItems = new Vector();

    /**
     * Event types that list items send back to this window. receiveEvent dispatches on them.
     */
    static final int EVENT_SELECT_BUNDLE = 1100;

    static final int EVENT_SELECT_PENDING = 1101;

    private static final int MAX_NUM_MENU_ITEMS = 9;

    private MenuItem mLastItem;

    private MenuItem mFirstPendingMenuItem;

    private static final class PendingItem
    {
        PendingItem(Bitmap bitmap, CharSequence text, Application application, Object argument)
        {
            mBitmap = bitmap;
            mText = text;
            mApplication = application;
            mArgument = argument;
        }

        public final void sendEvent()
        {
            Bundle b = mApplication.getBundle();
            // The argument given to addPending comes back to the application as the event
            // argument.
            b.sysSendEvent(new Event(SystemEventIds.APPLICATION_PENDING_ITEM_SELECTED, 0, 0, mArgument));
        }
        
        public Bitmap mBitmap;

        public CharSequence mText;

        public Application mApplication;

        public Object mArgument;
    }

    public static void open(int whatToFocus)
    {
        if (Config.NO_QUICK_ACCESS())
            return;

        // show() rebuilds the list (onShow), so the focus is set on the new items after it.
        QuickAccessWindow qaw = getInstance();
        synchronized (sLock)
        {
            qaw.show();
            qaw.setFocus(whatToFocus);
        }
    }

    /**
     * Hiding a window that was never created would only force its creation.
     */
    public static void close()
    {
        // If there's no static instance of Quick Access yet, we simply return
        // and procrastinate the creation.
        if (sInstance == null)
            return;

        QuickAccessWindow qaw = getInstance();
        synchronized (sLock)
        {
            qaw.hide();
        }
    }

    /**
     * Lazily builds the single window. sInstance is assigned only after layout(), so it is never
     * published without its list view.
     */
    static QuickAccessWindow getInstance()
    {
        synchronized (sLock)
        {
            if (sInstance == null)
            {
                QuickAccessWindow w = new QuickAccessWindow();
                w.layout();
                sInstance = w;
            }
        }
        return sInstance;
    }

    /**
     * Any nonzero show state counts as showing. With no instance yet this returns false without
     * creating one.
     */
    static boolean isShowing()
    {
        if (sInstance == null)
            return false;
        QuickAccessWindow w = getInstance();
        int state = 0;
        synchronized (sLock)
        {
            state = w.getShowState();
        }

        return (state != 0);
    }

    final void layout()
    {
        // Provisional size; onShow resizes the dialog around the list.
        setSize(200, 50);
        Rect r = getContentRect();
    
        mListView = new ListView();
    
        Font f = Font.findBoldSystemFont();
        mListView.setFont(f, Font.findBoldItalicSystemFont());
        // Two pixels of leading beyond the font's ascent plus descent.
        mListView.setLineHeight(f.getAscent() + f.getDescent() + 2);
        
        addChild(mListView);
        mListView.setHasBorder(false);
        // A one-pixel inset on every side, hence the width and height less 2.
        mListView.setPosition(r.left + 1, r.top + 1);
        mListView.setWidth((r.right - r.left) - 2);
        mListView.setHeight((r.bottom - r.top) - 2);
        mListView.snapHeight();
        mListView.show();
        setFocusedChild(mListView);
    }

    /**
     * Values other than FOCUS_PENDING and FOCUS_FIRST_ENABLED are treated as FOCUS_RECENT. If the
     * chosen item is null the fallback is tried. If that is null too, the selection is left alone.
     */
    protected void setFocus(int whatToFocus)
    {
        MenuItem item = null;
        switch (whatToFocus)
        {
            case FOCUS_PENDING:
                item = mFirstPendingMenuItem;
                break;
    
            case FOCUS_FIRST_ENABLED:
                item = getFirstFocusedItem();
                break;
    
            default:
            case FOCUS_RECENT:
                item = mLastItem;
                break;
        }
        if (item == null)
            item = getFirstFocusedItem();

        if (item != null)
            mListView.setSelection(item);
    }

    /**
     * Returns mLastItem, else mFirstPendingMenuItem, which may be null.
     */
    private final MenuItem getFirstFocusedItem()
    {
        if (mLastItem != null)
            return mLastItem;
        if (mFirstPendingMenuItem != null)
            return mFirstPendingMenuItem;
        return mFirstPendingMenuItem;
    }

    /**
     * Returns the first entry that is not currentBundle, compared by identity. Returns null if the
     * list is empty or holds only the current bundle.
     */
    private final Bundle findLastAppBundle(Vector recentBundles, Bundle currentBundle)
    {
        int sz = recentBundles.size();
        for (int i = 0; i < sz; ++i)
        {
            Bundle b = (Bundle) recentBundles.elementAt(i);
            if (b != currentBundle)
                return b;
        }
        return null;
    }

    private final void updateListView()
    {
        int menuItemCount = 0;
        mListView.removeAllItems();
        mLastItem = null;

        // Pull a list of recently used apps
        Vector recentBundles = Registrar.getRecentlyUsedApps();
        recentBundles.size();

        // Find the last accessed bundle (at most one slot)
        Bundle lastAccessedB = findLastAppBundle(recentBundles, Registrar.currentBundle());
        // The disabled placeholder in the else branch takes a row but is not counted in
        // menuItemCount.
        if (lastAccessedB != null)
        {
            String uiName = StringFormat.fromRsrc(SystemStrings.ID_QUICK_ACCESS_LAST_FORMAT, lastAccessedB.getDisplayName());
            mLastItem = mListView.addItem(uiName, this, EVENT_SELECT_BUNDLE, 0, lastAccessedB);
            try
            {
                // A failure to set the icon is ignored, and the entry stays without one.
                mLastItem.setIcon(lastAccessedB.getMiniIcon());
            }
            catch (Throwable e)
            {
            }

            ++menuItemCount;
        }
        else
        {
            MenuItem tmp = mListView.addItem(
                ResourceDatabase.getSystemResources().getString(SystemStrings.ID_QUICK_ACCESS_LAST_NONE), null, 0, 0, null);
            tmp.disable();
        }

        // With a last-app entry this is 9 - 1 - 1 = 7, and the loop's <= test then admits up to 8
        // pending rows. Without one it is 8, admitting up to 9.
        int maxNumPendingItems = MAX_NUM_MENU_ITEMS - menuItemCount - 1;
        // Now we go ahead and populate the list of Pending items (if any)
        synchronized (sPendingItems)
        {
            int sz = sPendingItems.size();
            mFirstPendingMenuItem = null;
            int pendingItemsAdded = 0;
            if (sz > 0)
            {
                // Traverse the list in reverse order so we get the most recent items at a top
                for (int j = sz - 1; j >= 0 && pendingItemsAdded <= maxNumPendingItems; --j, ++pendingItemsAdded)
                {
                    PendingItem pitem = (PendingItem) sPendingItems.elementAt(j);
                    MenuItem menuItem = mListView.addItem(pitem.mText, this, EVENT_SELECT_PENDING, 0, pitem);

                    menuItem.setIcon(pitem.mBitmap);
                    if (mFirstPendingMenuItem == null)
                        mFirstPendingMenuItem = menuItem;
                }
            }
            else
            {
                // Add a "no pending items" item
                MenuItem tmp = mListView.addItem(
                    ResourceDatabase.getSystemResources().getString(SystemStrings.ID_QUICK_ACCESS_PENDING_NONE), null, 0,
                    0, null);
                tmp.disable();
            }
        }
    
        // That should do for a set of items
        mListView.autoResize(true);
    }

    private final void hideVariousWidgets()
    {
        SysApp.hideMiniMediaPlayer();
        SysApp.hideSoundControls();
    }

    private final void onBundleSelected(Bundle bundle, int modifiers)
    {
        if (bundle == null)
            return;
        // Hide the Media player, just in case.
        hideVariousWidgets();
        // The launcher is reached through the chooser rather than being brought to the foreground.
        if (bundle == Registrar.getLauncherBundle())
        {
            // Force a chooser show
            Registrar.showChooser(true);
        }
        else
        {
            Registrar.bringToForeground(bundle);
        }
    }

    private final void onPendingSelected(PendingItem item)
    {
        // Hide the Media player, just in case.
        hideVariousWidgets();
        item.sendEvent();
    }

    public boolean receiveEvent(Event event)
    {
        switch (event.type)
        {
            case EVENT_SELECT_BUNDLE:
                onBundleSelected((Bundle) event.argument, event.data);
                // Must hide the dialog
                hide();
                return true;
    
            case EVENT_SELECT_PENDING:
                onPendingSelected((PendingItem) event.argument);
                // Must hide the dialog
                hide();
                return true;
    
            default:
                return super.receiveEvent(event);
        }
    }

    public boolean eventWidgetUp(int which, Event event)
    {
        switch (which)
        {
            // Any of these three widget ids dismisses the window.
            case -20:
            case -9:
            case -3:
                // Hide the window
                hide();
                return true;
        }
        return super.eventWidgetUp(which, event);
    }

    public void onHide()
    {
    }

    /**
     * The list is rebuilt on every show, so pending items added while hidden appear next time. The
     * dialog is the list plus 14 wide and 28 high: a 180x100 list gives 194x128.
     */
    protected void onShow()
    {
        updateListView();

        // Now obtain the list size
        int w = mListView.getWidth();
        int h = mListView.getHeight();

        // Size the dialog around the list
        int width = w + 14;
        int height = h + 28;
        setSize(width, height);
        positionDialog();
    }

    protected void positionDialog()
    {
        centerHorizontal();
        centerVertical();
    }

    /**
     * Adds a "pending" item that will be triggered at some later time by the
     * user selection.
     */
    public static void addPending(Bitmap bitmap, CharSequence text, Application application, Object argument)
    {
        // Keeps at most 9 items, so adding a tenth drops the oldest at index 0.
        synchronized (sPendingItems)
        {
            PendingItem item = new PendingItem(bitmap, text, application, argument);
            sPendingItems.addElement(item);
            if (sPendingItems.size() > MAX_NUM_MENU_ITEMS)
                sPendingItems.removeElementAt(0);
        }
    }

    /**
     * Removes a "pending" item given an application and argument
     */
    public static void removePending(Application application, Object argument)
    {
        // Both application and argument are compared by identity. Only the first match is removed,
        // and no match changes nothing.
        synchronized (sPendingItems)
        {
            for (int i = 0; i < sPendingItems.size(); i++)
            {
                PendingItem item = (PendingItem) sPendingItems.elementAt(i);
                if ((item.mApplication == application) && item.mArgument == argument)
                {
                    sPendingItems.remove(item);
                    return;
                }
            }
        }
    }

    /**
     * Removes all pending items for the given application
     */
    public static void removeAllPending(Application application)
    {
        synchronized (sPendingItems)
        {
            // Matches are collected first and removed afterwards, so removal does not shift
            // indices during the scan.
            Vector forRemoval = new Vector();
            for (int i = 0; i < sPendingItems.size(); i++)
            {
                PendingItem item = (PendingItem) sPendingItems.elementAt(i);
                if (item.mApplication == application)
                {
                    forRemoval.addElement(item);
                }
            }
            for (int i = 0; i < forRemoval.size(); i++)
            {
                PendingItem item = (PendingItem) forRemoval.elementAt(i);
                sPendingItems.removeElement(item);
            }
        }
    }

    private final void resetMenuItems()
    {
        mLastItem = null;
        mFirstPendingMenuItem = null;
    }

    QuickAccessWindow()
    {
        super(Strings.get(SystemStrings.ID_QUICK_ACCESS_TITLE), 0, false);
        // No menu items exist until the first show fills the list.
        resetMenuItems();
    }
}
