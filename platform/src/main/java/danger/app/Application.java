package danger.app;

import danger.io.ConnectionStatus;
import danger.io.NetworkObject;
import danger.io.Service;
import danger.lock.SystemLockManager;
import danger.net.URL;
import danger.system.QuickAccessWindow;
import danger.system.Security;
import danger.system.SysApp;
import danger.ui.AlertWindow;
import danger.ui.BaseMenu;
import danger.ui.Bitmap;
import danger.ui.DialogWindow;
import danger.ui.EventManager;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.RecordingPen;
import danger.ui.Screen;
import danger.ui.ScreenWindow;
import danger.ui.Shadow;
import danger.ui.TextInputAlertWindow;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.WindowManager;

public class Application extends Listener {

    // Platform implementation that launches applications and holds their flags.
    static AppImpl sAppImpl;

    // The application's Bundle
    Bundle mBundle;

    // View handed to renderSplashScreen() when painting the preview.
    private View mSplashView;

    // The alternate listener object to receive networking events
    private Listener mNetworkListener;

    private int mLastConnectionStatus;
    private Shadow mShadow;

    private BaseMenu mActiveMenu;
    private boolean mHidingActiveMenu;

    // Constants for mActiveState
    private static final int ACTIVE_STATE_UNDEFINED = -1;
    private static final int ACTIVE_STATE_SUSPENDED = 0;
    private static final int ACTIVE_STATE_RESUMED = 1;
    private int mActiveState;

    // an application can request permissions based on these bits
    private static final int BF_ALLOW_SYSTEM = 0x01;
    private static final int BF_ALLOW_NETWORK = 0x02;

    private static final boolean SECURE = true;

    // last application known to be running
    static Application sLastRunningApp;

    public boolean receiveEvent(Event e) {
        switch (e.type) {
        case SystemEventIds.APPLICATION_QUIT:
            // Reset before quit() so the flag shows whether this particular quit reached the end
            // of unload(); otherwise a flag left over from an earlier unload would skip the
            // fallback.
            mUnloadCalled = false;
            quit(); // normally this triggers unload()

            // quit implementations may not call unload()
            if (mUnloadCalled == false) {
                unload();
            }
            break;

        case SystemEventIds.APPLICATION_LAUNCHER_MENU_SHORTCUT:
            boolean resume = handleLauncherMenuShortcut((char)e.what);
            if (resume) {
                Registrar.bringToForeground(this);
            }

            // tell the launcher whether the shortcut was handled
            Bundle choosrb = Registrar.getLauncherBundle();
            // Reply to the launcher with what 0 and argument 1 if the shortcut was handled, 0 if
            // not.
            choosrb.sysSendEvent(choosrb.event
                                 (SystemEventIds.APPLICATION_LAUNCHER_MENU_SHORTCUT_HANDLED, 0, (resume?1:0)));
            break;

        case SystemEventIds.APPLICATION_SPLASH_PAINT: // preview screen
            paintSplashScreen();
            break;

        case SystemEventIds.APPLICATION_RESUME:
            handleResumeEvent();
            return true;

        case SystemEventIds.APPLICATION_SUSPEND:
            handleSuspendEvent();
            return true;

        case SystemEventIds.APPLICATION_LAUNCH:
            launch();
            return true;

        case SystemEventIds.APPLICATION_NO_LONGER_UNRESPONSIVE:
            WindowManager.noLongerUnresponsive(this);
            return true;

        case SystemEventIds.APPLICATION_PENDING_ITEM_SELECTED: // quick access item selected
            // The item is removed before the callback, so each selection is delivered only once.
            removeQuickAccessItem(e.argument);
            onQuickAccessItemSelected(e.argument);
            bringToForeground();
            return true;

        case EventType.EVENT_APP_NETWORK:
            if (e.argument instanceof ConnectionStatus) {
                if (handleConnectionEvent((ConnectionStatus)e.argument)) {
                    return true;
                }
            }
            // ConnectionStatus values other than 1 and 2, and repeated ones, reach networkEvent()
            // like any other network argument.
            networkEvent(e.argument);
            break;

        case EventType.EVENT_MESSAGE: // IPC
            if (e.what == EventType.MESSAGE_GOTO_URL) {
                URL u = new URL(((IPCIncoming)e.argument).getMessage().findString("url"));
                openURL(u);
                return true;
            } else if (e.what == EventType.MESSAGE_GOTO_URL_IN_BACKGROUND) {
                URL u = new URL(((IPCIncoming)e.argument).getMessage().findString("url"));
                openURLInBackground(u);
                return true;
            }
            break;

        default:
            return false;
        }
        // Every handled case that breaks reports the event as consumed. Unmatched IPC codes and
        // unknown types fall through here too; only the default case returns false.
        return true;
    }

    private final boolean handleConnectionEvent(ConnectionStatus e) {
        // A repeated status is not consumed, so it falls through to networkEvent().
        // mLastConnectionStatus starts at -1, so the first status 1 or 2 always counts as a
        // change.
        if (e.mConnectionStatus == mLastConnectionStatus) return false;
        mLastConnectionStatus = e.mConnectionStatus;

        if (e.mConnectionStatus == 1) {
            // equivalent to a connectivity event
            return sendConnectivityEvent(true);
        } else if (e.mConnectionStatus == 2) {
            // equivalent to a connectivity lost event
            return sendConnectivityEvent(false);
        }
        return false;
    }

    private final boolean sendConnectivityEvent(boolean connected) {
        // Connected maps to event type EVENT_CONNECTION_UP and lost maps to EVENT_CONNECTION_DOWN.
        // The event goes through receiveEvent, so overrides see it, and mLastConnectionStatus is
        // not touched.
        return receiveEvent
            (event(EventType.EVENT_CONNECTION_DOWN - (connected ? 1 : 0)));
    }

    // Called when the application starts up.
    public void launch() {
        // copy and query the bundle
        Bundle ai = mBundle;
        // The preview is painted at startup only for bundles shown in the chooser ring.
        if (ai.showInChooserRing()) {
            paintSplashScreen();
        }
    }

    public boolean allowEntryInSystemLock() {
        return false;
    }

    private final void handleResumeEvent() {
        // if another bundle holds the system lock, exit it or ask for unlock
        if (SystemLockManager.inSystemLock() &&
            SystemLockManager.getSystemLockBundle() != mBundle) {
            System.err.println("tried to resume " + mBundle.getDisplayName() +
                               " while still in system lock");
            // With security off, the lock is simply left and this resume ends without calling
            // resume(). With security on, an application that disallows lock entry asks for unlock
            // instead. An allowed one continues to a normal resume.
            if (!Security.isSecurityEnabled()) { // we can exit system lock
                SystemLockManager.exitSystemLockFromApplication(getClass().getName());
                mBundle.resumeCompleted();
                return;
            } else if (!allowEntryInSystemLock()) {
                SystemLockManager.enterPrivacyUnlockFromApplication(getClass().getName());
                mBundle.resumeCompleted();
                return;
            }
        }

        // resumeCompleted() is signalled on every path of a resume, including a cancelled one, so
        // a pending resume is always acknowledged.
        boolean cancelResume = mBundle.resumeWasPreempted();
        mBundle.resumeCompleted();
        if (cancelResume) return;
        // Starting from UNDEFINED or SUSPENDED, resume() runs once. A repeated resume event skips
        // the hook but still updates the front application and the recently used list below.
        if (mActiveState != ACTIVE_STATE_RESUMED) {
            mActiveState = ACTIVE_STATE_RESUMED;

            // guard against throwing exceptions from a resume
            try {
                resume();
                if (getFrontScreenWindow() != null) {
                    // Only a resume that leaves a front screen window records this application as
                    // the last one running.
                    sLastRunningApp = this;
                }
            } catch (Throwable t) {
                // unexpected exception: fall back to the chooser
                System.err.println("Failed to resume " + mBundle.getDisplayName());
                t.printStackTrace();
                // Falling back to SUSPENDED lets the next resume event call resume() again.
                mActiveState = ACTIVE_STATE_SUSPENDED;
                Registrar.showChooser(true);
                return;
            }
        }

        Screen.setFrontApplication(this);

        // Update the Most Recently Used Applications list
        Registrar.updateRecentlyUsedAppList(mBundle);
    }

    private final void handleSuspendEvent() {
        // The active menu is hidden on every suspend event, even when the application is already
        // suspended.
        hideActiveMenu();

        // Starting from UNDEFINED, the first suspend event also runs suspend().
        if (mActiveState != ACTIVE_STATE_SUSPENDED) {
            mActiveState = ACTIVE_STATE_SUSPENDED;
            suspend();
        }
    }

    public boolean handleLauncherMenuShortcut(char inChar) {
        return false;
    }

    public void receiveMessage(int inMessage, int inData, Object inArgument) {
    }

    // Called with network event arguments that aren't consumed as
    // connection status changes.
    public void networkEvent(Object inObject) {
    }

    public void resume() {
    }

    public void suspend() {
    }

    // By default quitting just unloads the application.
    public void quit() {
        unload();
    }

    protected final void unload() {
        // keep a ref to our bundle, because unload will destroy it
        Bundle b = mBundle;

        // drop registrations held for this application
        Registrar.deregisterAllProviders();
        NotificationManager.deregisterAllPendingIcons();
        removeAllQuickAccessItems();

        // unload data from the Bundle
        b.unload();

        // stop dispatching
        getDispatcher().abort();

        // bring the next application to the foreground
        Registrar.bringToForegroundFollowing(b);

        // Set last, so a receiveEvent fallback is skipped only when unload ran all the way
        // through.
        mUnloadCalled = true;
    }

    private boolean mUnloadCalled;

    // Override to draw the launcher preview of this application.
    public void renderSplashScreen(View inView, Pen p) {
    }

    // Ask the launcher to refresh this application's preview screen.
    public void updatePreviewScreen() {
        Bundle b = Registrar.getLauncherBundle();
        try {
            // re-render preview icons
            b.sysSendEvent
                (b.event(SystemEventIds.APPLICATION_SPLASH_SCREEN_CHANGED, 0, 0, mBundle));
        } catch (Exception x) {
            System.err.println("updatePreviewScreen: " +
                               "could not update preview screen: " +
                               x.getMessage());
        }
    }

    // Ask the launcher to refresh this application's icons.
    public void updateIcons() {
        Bundle b = Registrar.getLauncherBundle();
        try {
            b.sysSendEvent
                (b.event(SystemEventIds.APPLICATION_ICONS_CHANGED, 0, 0, mBundle));
        } catch (Exception x) {
            System.err.println("updateIcons: could not update icons: " +
                               x.getMessage());
        }
    }

    public void setLargeIcon(Bitmap inBitMap) {
        mBundle.setLargeIcon(inBitMap);
    }

    public void setSmallIcon(Bitmap inBitMap) {
        mBundle.setSmallIcon(inBitMap);
    }

    // Record the splash screen and hand it to the launcher.
    public void paintSplashScreen() {
        RecordingPen p = new RecordingPen();
        try {
            // an empty renderSplashScreen method records nothing
            renderSplashScreen(mSplashView, p);

            // The stored splash pen is replaced only when something was drawn, but the launcher is
            // notified either way.
            if (p.hasBeenUsed()) {
                mBundle.setSplashPen(p.getRecord());
            }
            Bundle b = Registrar.getLauncherBundle();
            b.sysSendEvent
                (b.event(SystemEventIds.APPLICATION_SPLASH_SCREEN_PAINTED, 0, 0, mBundle));
        } catch (Exception x) {
            System.err.println("paint preview failed? " + x);
            x.printStackTrace();
        }
    }

    public void setChooserFolderLabel(CharSequence label) {
        mBundle.setChooserFolderLabel(label);
    }

    public CharSequence getChooserFolderLabel() {
        return mBundle.getChooserFolderLabel();
    }

    protected void addQuickAccessItem(Bitmap bitmap,
                                            CharSequence text, Object data) {
        QuickAccessWindow.addPending(bitmap, text, this, data);
    }

    public void removeQuickAccessItem(Object data) {
        QuickAccessWindow.removePending(this, data);
    }

    public void removeAllQuickAccessItems() {
        QuickAccessWindow.removeAllPending(this);
    }

    protected void onQuickAccessItemSelected(Object argument) {
        // do nothing
    }

    public void openURL(URL url) {

    }

    public void openURLInBackground(URL url) {

    }

    public void bringToForeground() {
        Registrar.bringToForeground(mBundle);
    }

    public final void returnToLauncher() {
        Registrar.showChooser(mBundle);
    }
    
    public static Application getCurrentApp() {
        // Returns null on a thread with no inherited application, and after clearCurrentApp.
        return (Application)sAppMap.get();
    }

    static void clearCurrentApp() {
        sAppMap.set(null);
    }

    public static void launchApp(Bundle inBundle) {
        // Holding the bundle's monitor makes the check and set of mRunning atomic. Because the
        // flag is set before launching, a concurrent or reentrant launchApp for the same bundle
        // does nothing. Nothing here ever clears the flag.
        synchronized (inBundle) {
            if (!inBundle.mRunning) {
                inBundle.mRunning = true;   // mark running before launching
                sAppImpl.launchApp(inBundle);
            }
        }
    }

    public static void setAppImpl(AppImpl inAppImpl) {
        // Only the first non-null implementation is kept; later calls are ignored.
        if ( sAppImpl == null ) {
            sAppImpl = inAppImpl;
        }
    }

    public Bundle getBundle() {
        return mBundle;
    }

    // Returns this application's front window.
    public Window getFrontWindow() {
        return WindowManager.getFrontWindow(this);
    }

    // Returns this application's front screen window.
    public ScreenWindow getFrontScreenWindow() {
        return WindowManager.getFrontScreenWindow(this);
    }

    // The Resource Database holding the bundle's strings, bitmaps and dialogs.
    public ResourceDatabase getResources() {
        return mBundle.mResources;
    }

    // Retrieve and show an AlertWindow with the requested ID
    public AlertWindow showAlert(int id) {
        return showAlert(id, null);
    }

    // Retrieve and show an AlertWindow with the requested ID
    public AlertWindow showAlert(int id, Listener listener) {
        AlertWindow alert = getAlert(id, listener);
        alert.show();
        return alert;
    }

    // Retrieve but do not show an AlertWindow with the requested ID
    public AlertWindow getAlert(int id, Listener listener) {
        return mBundle.mResources.getAlert(id, listener);
    }

    // Retrieve and show an TextInputAlertWindow with the requested ID
    public TextInputAlertWindow showTextInputAlert(int id, Listener listener) {
        TextInputAlertWindow window = getTextInputAlert(id, listener);
        window.show();
        return window;
    }

    // Retrieve but do not show an TextInputAlertWindow with the requested ID
    public TextInputAlertWindow getTextInputAlert(int id, Listener listener) {
        return mBundle.mResources.getTextInputAlert(id, listener);
    }

    // Retrieve and show an DialogWindow with the requested ID
    public DialogWindow showDialog(int id, Listener listener) {
        DialogWindow dialog = getDialog(id, listener);
        dialog.show();
        return dialog;
    }

    // Retrieve but do not show an DialogWindow with the requested ID
    public DialogWindow getDialog(int id, Listener listener) {
        return mBundle.mResources.getDialog(id, listener);
    }

    // Retrieve the String with the requested ID.
    public String getString(int id) {
        return mBundle.mResources.getString(id);
    }

    // Retrieve the String with the requested ID for the given locale.
    public String getLocaleString(String locale, int id) {
        return mBundle.mResources.getLocaleString(locale, id);
    }

    public String[] getStringArray(int id) {
        return mBundle.mResources.getStringArray(id);
    }

    // Retrieve the Bitmap with the requested ID.
    public Bitmap getBitmap(int id) {
        return mBundle.mResources.getBitmap(id);
    }

    // Retrieve the Resource with the requested Type and ID.
    public Resource getResource(int type, int id) {
        // Returns null when the bundle has no resource database; the other resource getters here
        // dereference it directly.
        if (mBundle.mResources != null) {
            return mBundle.mResources.getResource(type, id);
        } else {
            return null;
        }
    }

    public final Shadow getShadow() {
        return mShadow;
    }

    // application-wide menu management...

    // Remember the active menu, hiding any previously active one.
    public void setActiveMenu(BaseMenu menu) {
        // Setting the menu that is already active neither hides nor replaces it.
        if (menu == mActiveMenu) return;

        hideActiveMenu();
        mActiveMenu = menu;
    }

    // Exit the active menu, if any.
    public void hideActiveMenu() {
        // A nested call made while the menu is exiting returns at once, so exitMenu is not entered
        // twice.
        if (mHidingActiveMenu) return; // disallow reentrancy
        mHidingActiveMenu = true;

        if (mActiveMenu != null) {
            mActiveMenu.exitMenu(false);
            mActiveMenu = null;
        }

        mHidingActiveMenu = false;
    }

    public void hideActiveMenuIfOrphaned() {
        if ((mActiveMenu != null) && !(mActiveMenu.ownerWindowIsActive())) {
            hideActiveMenu();
        }
    }

    // EVENTS

    // Build events from the dispatcher's recycled pool.
    public Event event(Listener target, int type, int what, int data,
                        int modifiers, int timestamp, Object inObject)
    {
        // All event() overloads take an instance from this application's dispatcher pool rather
        // than always allocating.
        Event e = getDispatcher().newOrRecycledEvent();
        e.init(target, type, what, data, modifiers, timestamp, inObject);
        return e;
    }

    public Event event(Listener target, int type, int what, int argument,
                        Object inObject)
    {
        Event e = getDispatcher().newOrRecycledEvent();
        e.init(target, type, what, argument, inObject);
        return e;
    }

    public Event event(Listener target, int type, int what, int argument,
            int modifiers)
    {
        Event e = getDispatcher().newOrRecycledEvent();
        e.init(target, type, what, argument, modifiers);
        return e;
    }

    public Event event(int type, int what, int argument, Object inObject) {
        Event e = getDispatcher().newOrRecycledEvent();
        e.init(type, what, argument, inObject);
        return e;
    }

    public Event event(int type, int what, int arg) {
        Event e = getDispatcher().newOrRecycledEvent();
        e.init(type, what, arg);
        return e;
    }

    public Event event(int type, int what) {
        Event e = getDispatcher().newOrRecycledEvent();
        e.init(type, what);
        return e;
    }

    public Event event(int type) {
        Event e = getDispatcher().newOrRecycledEvent();
        e.init(type);
        return e;
    }

    public Event event() {
        Event e = getDispatcher().newOrRecycledEvent();
        e.init();
        return e;
    }

    public Event event(Listener target, int type, int what, int argument)
    {
        Event e = getDispatcher().newOrRecycledEvent();
        e.init(target, type, what, argument);
        return e;
    }

    public Event event(Listener target, int type, int what)
    {
        Event e = getDispatcher().newOrRecycledEvent();
        e.init(target, type, what);
        return e;
    }

    public Event event(Listener target, int type)
    {
        Event e = getDispatcher().newOrRecycledEvent();
        e.init(target, type);
        return e;
    }

    public Event event(Event other) {
        Event e = getDispatcher().newOrRecycledEvent();
        e.init(other);
        return e;
    }

    // RECYCLING - return an event to this application's dispatcher
    // pool once it has been handled.
    public final void recycleEvent(Event e) {
        // Returns the event to the pool that the event() factories draw from.
        getDispatcher().recycleEvent(e);
    }

    // Get the listener who is receiving calls from the network
    public final Listener getNetworkListener() {
        // Without a separate network listener, the application itself receives network calls.
        return (mNetworkListener != null) ? mNetworkListener : this;
    }

    // Route network events to another listener instead of this application.
    protected void setNetworkListener(Listener inListener) {
        mNetworkListener = inListener;
    }

    // Bundle mods

    protected void setName(String inNewName) {
        mBundle.setDisplayName(inNewName);
    }

    protected void setShowInChooserMenu(boolean inShowInMenu) {
        mBundle.setShowInChooserMenu(inShowInMenu);
    }

    protected void setReceiveConnectivityEvents(boolean askForConnectivity) {
        if (askForConnectivity) {
            NetworkObject.registerListener(this);
            // The current state is delivered at once. It does not update mLastConnectionStatus, so
            // a following ConnectionStatus with the same state is delivered again.
            sendConnectivityEvent(Service.isConnectionUp());
        } else {
            NetworkObject.deregisterListener(this);
        }
    }

    // Static methods for event registration
    public static boolean registerForEvent(Listener listener, int eventType) {
        return EventManager.registerForEvent(listener, eventType);
    }

    public static boolean unregisterForEvent(Listener listener, int eventType) {
        return EventManager.unregisterForEvent(listener, eventType);
    }

    // only voicenotes and voicerecorder may register for the left
    // shoulder at priority 100 or above
    public static boolean registerForLeftShoulderHeld(String bundlename,
                                                      IPCMessage msg,
                                                      int priority) {
        // Priority 99 or lower is open to any bundle; 100 or higher is refused for all other
        // names. A null name throws NullPointerException only on the high-priority path.
        if (priority >= 100 &&
            !bundlename.equals("voicenotes") &&
            !bundlename.equals("voicerecorder")) {
            return false;
        }

        return SysApp.registerForLeftShoulderHeld(bundlename, msg, priority);
    }

    public static void unregisterForLeftShoulderHeld(String bundlename) {
        SysApp.unregisterForLeftShoulderHeld(bundlename);
    }

    /**
     * Make sure the app has been granted system level access.
     */
    static void requireSystemFlag() {
        // Tests a single permission bit, e.g. flags 0x02 pass requireNetworkFlag but fail this
        // check.
        if ((sAppImpl.getFlags() & BF_ALLOW_SYSTEM) == 0) {
            SecurityException se;
            se = new SecurityException("Application does not have " +
                                       "SYSTEM permission.");
            BANNER(se);
            throw se;
        }
    }

    /**
     * Make sure the app is allowed to access the network.
     */
    public static void requireNetworkFlag() {
        if ((sAppImpl.getFlags() & BF_ALLOW_NETWORK) == 0) {
            SecurityException se;
            se = new SecurityException("Application does not have " +
                                       "NETWORK permission.");
            BANNER(se);
            throw se;
        }
    }

    /**
     * Prints the stack trace between separator lines before the caller throws.
     */
    private static final void BANNER(SecurityException se) {
        System.err.println("- - - - - - - - - - - - - - - - - - - - - - - - -");
        se.printStackTrace();
        System.err.println("- - - - - - - - - - - - - - - - - - - - - - - - -");
    }

    // ************
    // *CONSTRUCTOR
    // ************

    private final void initFields() {
        // UNDEFINED matches neither RESUMED nor SUSPENDED, so whichever lifecycle event comes
        // first runs its hook.
        mActiveState = ACTIVE_STATE_UNDEFINED;
        mHidingActiveMenu = false;
        // -1 is outside the handled statuses 1 and 2, so the first real status always counts as a
        // change.
        mLastConnectionStatus = -1;
    }

    public Application() {
        super(false);
        initFields();

        // Get a copy of our Bundle.  All applications have one
        mBundle = Bundle.getStartupAI();
        // make this application the dispatcher's default listener
        Dispatcher d = mBundle.mDispatcher;
        setDispatcher(d);
        // This application becomes the dispatcher's default listener.
        d.setDefaultListener(this);

        // set up our current app thread local so we can find out who we are
        sAppMap.set(this);

        // default drop shadow
        mShadow = new Shadow();

        // This runs after the bundle, dispatcher and thread-local are set, so they are already in
        // place when the window manager attaches.
        WindowManager.attach(this);

        // build a default splash screen
        mSplashView = new View(0, 0, 148, 136);
    }

    /**
     * Inheritable, so threads started from the application's thread resolve the same current
     * application.
     */
    private static final InheritableThreadLocal sAppMap =
               new InheritableThreadLocal();
}
