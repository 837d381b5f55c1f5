/*
 * Keeps the registry of loaded application bundles and decides which one is on screen. New bundles
 * arrive through notifyAppAdded, which either swaps a new version in for a loaded bundle with the
 * same name and class or appends the bundle to sApps with its own BundleData. The chooser ring,
 * the chooser menu and the gallery count are derived from sApps under sAppLock, and chooser
 * listeners are told of each change. A second, name-keyed provider registry lets apps offer
 * services: sendMessage picks the highest-priority provider, files an IPCCompletionRecord under a
 * fresh token in sCompletions, and completeMessage or reportMessageProgress later look the token
 * up to fire the sender's events. PDM category ids map to chooser categories, and each bundle's
 * assigned id is persisted in Settings as one colon-separated string.
 */
package danger.app;

import danger.SystemStrings;
import danger.internal.theme.Theme;
import danger.internal.theme.ThemeManager;
import danger.lock.SystemLockManager;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.KeyboardManager;
import danger.system.Settings;
import danger.ui.Bitmap;
import danger.ui.Screen;
import danger.ui.TitleBar;
import danger.ui.WindowManager;
import danger.util.DEBUG;
import danger.util.SimpleWeakList;
import danger.util.StringUtils;
import danger.util.VectorUtils;
import danger.util.WeakHashtable;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public final class Registrar {

    // default partner ID used by the simulator when none is configured
    private static final int kDangerPartnerID = 100;

    public final static String CHOOSER_CATEGORY_MAIN = "main";
    public final static String CHOOSER_CATEGORY_APPLICATIONS = "apps";
    public final static String CHOOSER_CATEGORY_GAMES = "games";
    public final static String CHOOSER_CATEGORY_INSTANT_MESSAGING = "im";
    public final static String CHOOSER_CATEGORY_MIDLETS = "midlets";
    public final static String CHOOSER_CATEGORY_MULTIMEDIA_APPLICATIONS = "multimedia-apps";
    public final static String CHOOSER_CATEGORY_COMMUNITY_APPLICATIONS = "community-apps";
    public final static String CHOOSER_CATEGORY_NETWORK_GAMES = "network-games";
    public final static String CHOOSER_CATEGORY_PHONE_MESSAGING = "sms";
    public final static String CHOOSER_CATEGORY_PIM = "pim";                    // personal information management (contacts, todo, notepad, etc.)
    public final static String CHOOSER_CATEGORY_SERVICES = "services";
    public final static String CHOOSER_CATEGORY_TEST_APPLICATIONS = "test";

    /**
     * The launcher bundle, set on the first successful showChooser call; while it is null,
     * chooserIsActive reports false.
     */
    private static Bundle sChooserBundle;
    private static Bundle sTelephoneBundle;
    private static Bundle sRegistrationBundle;
    private static Bundle sSysBundle;
    private static Bundle sPushToTalkBundle;
    private static Bundle sMy5Bundle;
    /**
     * Every registered bundle, in registration order; every change to it is made while holding
     * sAppLock.
     */
    private static Vector sApps = new Vector();
    /**
     * Set by isSysAppReady and polled by initializeSystemApp.
     */
    private static boolean sSysAppReady;
    /**
     * Service name to a Vector of IPCRegistryRecord; a name is removed together with its last
     * record, so a stored vector is never empty.
     */
    private static final Hashtable sProviders = new Hashtable();
    private static boolean sCategoryCacheInited;
    private static final Hashtable sCategoryHash = new Hashtable();
    /**
     * Maps a bundle to the bundle to show after it; each entry is consumed once by
     * bringToForegroundFollowing.
     */
    private static WeakHashtable sFollowing = new WeakHashtable();
    /**
     * Integer token to IPCCompletionRecord for messages not yet completed.
     */
    private static final Hashtable sCompletions = new Hashtable();
    private static int sChooserRingGalleryCount;
    private static final Object sAppLock = new Object();
    /**
     * Derived from sApps by updateChooserRingApps or addChooserRingApp; callers only ever get
     * clones.
     */
    private static Vector sChooserRingApps = new Vector(32);
    private static Vector sChooserMenuApps = new Vector();
    /**
     * Set by prelaunchApps; from then on addApp launches launch-on-boot bundles itself.
     */
    private static boolean sPreLaunchDone = false;

    /**
     * Returns true when the bundle was new and has been added. Returns false when it matched a
     * loaded bundle by both name and class name and was attached to that bundle as its replacement
     * instead.
     */
    static final boolean notifyAppAdded(Bundle bundle) {
        /*
         * First, check to see if there's a matching app on the list of loaded
         * apps. If there is, it indicates that a new version of an
         * application was just loaded. In that case, we ask the old version
         * to shut down and we use the new one.
         */
        String bundlename = bundle.getName();
        String bundleclass = bundle.getClassName();

        synchronized (sAppLock) {

            int l = sApps.size();
            for (int i = 0; i < l; i++) {
                Bundle b = (Bundle)sApps.elementAt(i);
                String bname = b.getName();
                String bclass = b.getClassName();

                if (bname.equals(bundlename) && bclass.equals(bundleclass)) {
                    System.err.println("*** APP '" + bundlename + "' UPDATED ***");

                    // we tell the old app to quit, and keep a reference to the new one so
                    // that when the app actually quits we can replace it;

                    if (b.mApp != null) {
                        System.err.println("*** ASKING APP '" + bundlename + "' to QUIT ***");

                        // While the old instance is still quitting, only the first pending
                        // replacement is kept; a second update that arrives before it quits is not
                        // recorded.
                        if (b.mReplacement == null) {
                            b.mReplacement = bundle;
                        }

                        b.quitApp();
                    } else {
                        // With no running instance, the replacement is stored unconditionally and
                        // the old bundle is unloaded at once.
                        b.mReplacement = bundle;
                        b.unload();
                    }

                    // The new bundle is not put in sApps here; it is reachable only through the
                    // old bundle's mReplacement.
                    return false;
                }
            }
        }

        /*
         * The application was not in the list, so we add it.
         */
        addApp(bundle);

        // Reached only when no loaded bundle matched, after addApp has registered the bundle.
        return true;
    }

    private static final void addApp(Bundle bundle) {
        synchronized (sAppLock) {
            // BundleData is built only once per bundle, so a bundle that is added again keeps its
            // computed category and flags.
            if (bundle.mRegistrarData == null) {
                bundle.mRegistrarData = new Registrar.BundleData(bundle);
            }
            sApps.addElement(bundle);
            // A ring bundle is appended without a rebuild, while a menu bundle forces the whole
            // menu list to be rebuilt; a bundle goes to at most one of the two lists.
            if (showAppInChooserRing(bundle)) {
                addChooserRingApp(bundle);
            } else if (showAppInChooserMenu(bundle)) {
                updateChooserMenuApps();
            }

            // notify the listeners that we've added an app
            notifyChooserAppListChanged();
        }
        // Runs outside the lock. Bundles added after prelaunchApps are launched and then suspended
        // right away, the same as bundles started at boot.
        if (sPreLaunchDone && bundle.launchOnBoot()) {
            Application.launchApp(bundle);
            bundle.suspend();
        }
    }

    /**
     * Expects mRegistrarData to be set, which addApp does before a bundle becomes visible to the
     * list methods.
     */
    public static final boolean isAppInGallery(Bundle bundle) {
        synchronized (sAppLock) {
            return ((BundleData)bundle.mRegistrarData).mIsInGallery;
        }
    }

    public static final boolean isAppChooser(Bundle bundle) {
        synchronized (sAppLock) {
            return ((BundleData)bundle.mRegistrarData).mIsChooser;
        }
    }

    /**
     * Combines the bundle's own showInChooserRing() with the rule that the chooser never lists
     * itself.
     */
    public static final boolean showAppInChooserRing(Bundle bundle) {
        synchronized (sAppLock) {
            BundleData data = (BundleData)bundle.mRegistrarData;
            return bundle.showInChooserRing() && !data.mIsChooser;
        }
    }

    /**
     * Stores the flag in BundleData, notifies listeners, then rebuilds the ring list and the
     * gallery count from sApps.
     */
    static final void setShowAppInChooserRing(Bundle bundle, boolean showInChooserRing) {
        synchronized (sAppLock) {
            ((BundleData)bundle.mRegistrarData).mShowInChooserRing = showInChooserRing;
            notifyChooserAppListChanged();
            updateChooserRingApps();
        }
    }

    private static final boolean showAppInChooserMenu(Bundle bundle) {
        synchronized (sAppLock) {
            return ((BundleData)bundle.mRegistrarData).mShowInChooserMenu;
        }
    }

    /**
     * The menu list is recomputed before the notification, so it is already current when listeners
     * are told.
     */
    static final void setShowAppInChooserMenu(Bundle bundle, boolean showInChooserMenu) {
        synchronized (sAppLock) {
            ((BundleData)bundle.mRegistrarData).mShowInChooserMenu = showInChooserMenu;
            // we need to recompute the "applications" menu here...
            updateChooserMenuApps();
            notifyChooserAppListChanged();
        }
    }

    /**
     * Refuses "library", "midp" and any non-MIDlet bundle whose name starts with "apps."; for
     * example a plain "apps.foo" is refused, while a MIDlet named "apps.bar" can be discarded.
     */
    public static final void discardApp(Bundle bundle, boolean remove_datastores) {
        String name = bundle.getName();
        if ((name.equals("library")) ||
            (name.equals("midp")) ||
            ((name.startsWith("apps.")) && (!bundle.isMIDlet()))) {
            System.err.println("Bundle cannot be discarded: " + bundle.getName());
            return;   // cannot be discarded.
        }

        // A non-zero result from the flash removal is only logged; the bundle is still quit,
        // removed and dropped from the lists.
        int result = Hardware.removeBundleFromFlash(bundle);
        if (result != 0) {
            System.err.println("Failed to remove '" + bundle.getName() + "' from flash.");
        }

        bundle.quitApp();

        Bundle.removeBundle(bundle);

        // Data stores are deleted only on request; the one-argument overload keeps them.
        if (remove_datastores) {
            DataStore.discardDataStores(bundle);
        }

        synchronized (sAppLock) {
            VectorUtils.eqRemoveElement(sApps, bundle);
            // The bundle has already left sApps, so either rebuild leaves it out; its BundleData
            // is still read to decide which list to rebuild.
            if (showAppInChooserRing(bundle)) {
                updateChooserRingApps();
            } else if (showAppInChooserMenu(bundle)) {
                updateChooserMenuApps();
            }
            notifyChooserAppListChanged();
        }

        // Sent after the list-changed event, with the discarded bundle's name as the argument.
        notifyListeners(SystemEventIds.REGISTRAR_APPLICATION_DISCARDED, 0, 0, bundle.getName());
    }

    public static final void discardApp(Bundle bundle) {
        discardApp(bundle, false);
    }

    /**
     * This allows the listener to be notified of various events affecting
     * changes to the application chooser. Listener.sendEvent(int, int, int, Object)
     * will be called with the event parameters.
     * @param listener the listener
     */

    public static final void registerChooserListener(Listener listener) {
        synchronized (sAppLock) {
            sChooserListeners.add(listener);
        }
    }

    /**
     * Notify all of our listeners that we have an event to dispatch to them
     * @param type
     * @param what
     * @param data
     * @param arg
     */

    private static final void notifyListeners(int type, int what, int data, Object arg) {
        // The event fields sit in statics that ChooserListeners.accept reads during dispatch.
        // Holding sAppLock keeps a second notification from overwriting them partway through the
        // loop.
        synchronized (sAppLock) {
            sNotifyType = type;
            sNotifyWhat = what;
            sNotifyData = data;
            sChooserListeners.forEachAccept(arg);
        }
    }

    private static final void notifyChooserAppListChanged() {
        notifyListeners(SystemEventIds.REGISTRAR_APP_LIST_CHANGED, 0, 0, null);
    }

    /**
     * Returns false for every bundle, whatever is passed in.
     */
    public static final boolean getAppCanDiscard(Bundle bundle) {
        return false;
    }

    public static final int getGalleryAppCount() {
        synchronized (sAppLock) {
            return sChooserRingGalleryCount;
        }
    }

    /**
     * Fills sCategoryHash from Config.CATEGORY_MAP(), or from the empty default map, with
     * "className=category" entries. For example, "apps.foo.Foo=games" maps to "games", while
     * "apps.bar.Bar" or "apps.bar.Bar=" maps to "" because split drops trailing empty strings;
     * BundleData then turns "" into the main category.
     */
    private static final void buildCategoryHash() {
        sCategoryHash.clear();
        String[] categories = Config.CATEGORY_MAP();
        if (categories == null) {
            categories = DEFAULT_CATEGORY_MAP;
        }

        if (categories != null) {
            for (int catIndex = 0; catIndex < categories.length; catIndex++) {
                String categoryItem = categories[catIndex];
                String[] keyValue = categoryItem.split("=");
                if (keyValue.length >= 1) {
                    String className = keyValue[0];
                    String category = keyValue.length == 2 ? keyValue[1] : "";
                    sCategoryHash.put(className, category);
                }
            }
        }
    }

    public static final String getAppChooserCategory(Bundle bundle) {
        synchronized (sAppLock) {
            return ((Registrar.BundleData)bundle.mRegistrarData).mChooserCategory;
        }
    }

    /**
     * Returns null rather than an empty array when the cached gallery count is zero. Otherwise it
     * fills an array sized by that count with the gallery bundles, in sApps order.
     */
    public static final Bundle[] getGalleryApps() {
        synchronized (sAppLock) {
            int count = getGalleryAppCount();
            if (count == 0) {
                return null;
            } else {
                Bundle[] galleryBundles = new Bundle[count];
                int k = 0;
                int sz = sApps.size();
                for (int i = 0; i < sz; i++) {
                    Bundle bundle = (Bundle)sApps.elementAt(i);
                    if (isAppInGallery(bundle)) {
                        galleryBundles[k++] = bundle;
                    }
                }
                return galleryBundles;
            }
        }
    }


    /**
     * Rebuilds the ring list from scratch and recounts gallery bundles; the count covers every
     * gallery bundle in sApps, whether or not it is in the ring.
     */
    private static final void updateChooserRingApps() {
        synchronized (sAppLock) {
            sChooserRingApps.removeAllElements();
            sChooserRingGalleryCount = 0;

            int sz = sApps.size();
            for (int i = 0; i < sz; i++) {
                Bundle bundle = (Bundle)sApps.elementAt(i);
                if (showAppInChooserRing(bundle)) {
                    sChooserRingApps.addElement(bundle);
                }
                if (isAppInGallery(bundle)) {
                    sChooserRingGalleryCount += 1;
                }
            }
        }
    }

    /**
     * Incremental form used by addApp: appends one bundle and counts it if it is a gallery bundle.
     */
    private static final void addChooserRingApp(Bundle bundle) {
        synchronized (sAppLock) {
            sChooserRingApps.addElement(bundle);
            if (isAppInGallery(bundle)) {
                sChooserRingGalleryCount += 1;
            }
        }
    }

    private static final void updateChooserMenuApps() {
        synchronized (sAppLock) {
            sChooserMenuApps.removeAllElements();

            int sz = sApps.size();
            for (int i = 0; i < sz; i++) {
                Bundle bundle = (Bundle)sApps.elementAt(i);
                if (showAppInChooserMenu(bundle)) {
                    sChooserMenuApps.addElement(bundle);
                }
            }
        }
    }

    /**
     * Returns a clone, so callers can iterate without holding sAppLock while the shared list is
     * rebuilt.
     */
    public static final Vector getChooserRingApps() {
        synchronized (sAppLock) {
            return (Vector)sChooserRingApps.clone();
        }
    }

    public static final Vector getChooserMenuApps() {
        synchronized (sAppLock) {
            return (Vector)sChooserMenuApps.clone();
        }
    }

    /**
     * Reflects whether the Launcher is currently foregrounded or not.
     * The Launcher is also known as the Application Chooser.
     * @return Returns true if the launcher is currently in the foreground.
     */

    public static final boolean chooserIsActive() {
        if (sChooserBundle == null) {
            return false;
        }
        return WindowManager.isApplicationActive(sChooserBundle.mApp);
    }

    /**
     * The first call does the one-time setup: PDM categories, the font, the launcher lookup by
     * class, the list build and the launch. If the launcher class is not found it returns early,
     * and the setup is tried again on the next call.
     */
    public static final void showChooser(boolean selectDefaultApp) {
        if (sChooserBundle == null) {
            pdmCategoriesInit();

            initChooserFont();

            System.err.println("Launcher: FINDING");
            sChooserBundle = Bundle.findByClassName("apps.launcher.Launcher");
            if (sChooserBundle == null) {
                System.err.println("Launcher: WHERE ARE YOU?!");
                return;
            }

            // we set up the chooser apps here...
            updateChooserRingApps();
            updateChooserMenuApps();

            System.err.println("Launcher: START");
            Application.launchApp(sChooserBundle);
        }

        // The select-default event is posted even when the chooser is already on screen.
        if (selectDefaultApp) {
            notifyListeners(SystemEventIds.REGISTRAR_CHOOSER_SELECT_DEFAULT_APP, 0, 0, null);
        }

        // prevent the chooser from invoking itself...
        if (currentBundle() == sChooserBundle) {
            return;
        }

        // Suspends the visible app before resuming the chooser; suspendCurrentApp leaves the
        // system app running.
        suspendCurrentApp();

        // Clear out any persistent keyboard overlays
        KeyboardManager.setActiveOverlay(null);

        sChooserBundle.resume();

        TitleBar titleBar = TitleBar.getInstance();
        if (titleBar != null) {
            titleBar.show();
        }
    }

    public static final void showChooser() {
        showChooser(false);
    }

    /**
     * The chooser is shown first, then a select-app event carrying the bundle is posted to
     * listeners.
     */
    public static final void showChooser(Bundle bundle) {
        showChooser(false);
        // this posts the event that will inform the chooser to display the new bundle...
        notifyListeners(SystemEventIds.REGISTRAR_CHOOSER_SELECT_APP, 0, 0, bundle);
    }

    /**
     * Copies the system resource into a new array of exactly its size and installs it as a font; a
     * missing resource is only logged, and the chooser still starts.
     */
    private static final void initChooserFont() {
        Resource splash_font = ResourceDatabase.getSysResource(1000, -13000);
        if (splash_font == null) {
            System.err.println("could not load splash screen font");
        } else {
            int len = splash_font.getSize();
            byte[] ba = new byte[len];
            splash_font.getBytes(ba, 0, len);
            Hardware.installFont("FicusGothic", ba, "ficus", 23, 128);
        }

    }
    /**
     * Asks each bundle in sApps to quit, reading the list without taking sAppLock.
     */
    public static final void quitApps() {
        // this basically runs through all of the
        // high level apps running on the system and
        // politely asks them to exit
        int sz = sApps.size();
        for (int i = 0; i < sz; i++) {
            Bundle info = (Bundle)sApps.elementAt(i);
            info.quitApp();
        }
    }

    // completeIPC/returnToSender
    // for when apps just want to send back an "OK"
    public static final void completeIPC(IPCIncoming inIPC) {
        if (inIPC != null) {
            inIPC.complete();
        }
    }

    public static final void completeIPCReturnToSender(IPCIncoming inIPC) {
        if (inIPC != null) {
            inIPC.completeReturnToSender();
        }
    }

    public static final void bringToForeground(Bundle bundle) {
        bringToForeground(bundle, false);
    }

    /**
     * Records the currently visible bundle as the return-to-sender bundle, which the next
     * updateRecentlyUsedAppList call drops from the recent list. It then shows the target unless
     * that bundle is hidden from the user.
     */
    static final void returnToSenderFromIPCIncoming(Bundle bundle) {
        synchronized (sRecentlyUsedApps) {
            sReturnToSenderBundle = currentBundle();
        }
        if (!bundle.invisibleToUser()) {
            bringToForeground(bundle);
        }
    }

    /**
     * The keyboard overlay is cleared in every case. Without force, a bundle that is already on
     * screen is left alone; with force, the visible app is suspended and the bundle is launched
     * and resumed even when it is that same app.
     */
    public static final void bringToForeground(Bundle bundle, boolean force) {
        // Clear out any persistent keyboard overlays
        KeyboardManager.setActiveOverlay(null);

        // don't bring the current app up to the foreground if it's already foreground.
        if (!force && (bundle == currentBundle())) {
            return;
        }

        suspendCurrentApp();
        Application.launchApp(bundle);
        bundle.resume();
    }

    public static final void bringToForeground(Application app) {
        bringToForeground(app.mBundle);
    }

    /**
     * Both currentBundle and getVisibleBundle resolve to the app of the active screen window, and
     * return null when no app is active.
     */
    public static final Bundle currentBundle() {
        return getVisibleBundle();
    }

    public static final Bundle getVisibleBundle() {
        Application visibleApp = getVisibleApp();
        return visibleApp == null ? null : visibleApp.mBundle;
    }

    public static final Application getVisibleApp() {
        return WindowManager.getActiveScreenWindowApp();
    }

    /**
     * The system app bundle is never suspended here.
     */
    private static final void suspendCurrentApp() {
        Bundle c = currentBundle();
        if ((c != null) && (c != sSysBundle)) {
            c.suspend();
        }
    }

    /**
     * Creates, launches and resumes the system app only once, then blocks, polling every 250 ms,
     * until isSysAppReady is called; interruptions are ignored and the wait continues. Only after
     * that is the app installed in the window manager.
     */
    public static final void initializeSystemApp() {
        if (sSysBundle == null) {
            sSysBundle = new Bundle("SysApp", "danger.system.SysApp");

            // launch and resume the system app, then wait until it reports that it is ready
            Application.launchApp(sSysBundle);
            sSysBundle.resume();

            while (!sSysAppReady) {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException ex) {
                }
            }

            WindowManager.installSystemApp(sSysBundle.mApp);
        }
    }

    /**
     * Sets the ready flag that initializeSystemApp waits on.
     */
    public static final void isSysAppReady() {
        sSysAppReady = true;
    }

    public static final Bundle getLauncherBundle() {
        return sChooserBundle;
    }

    /**
     * Fallback chain: first the class named by the chooser_default_ring_app setting, if it exists
     * and is visible to the user; then getMy5Bundle()'s bundle, if visible; otherwise the phone
     * bundle, which may itself be null.
     */
    public static final Bundle getDefaultAppBundle() {
        String defaultAppClassName = Settings.getStringValue("chooser_default_ring_app");
        if (defaultAppClassName != null) {
            Bundle defaultAppBundle = Bundle.findByClassName(defaultAppClassName);
            if (defaultAppBundle != null  && !defaultAppBundle.invisibleToUser()) {
                return defaultAppBundle;
            }
        }

        Bundle my5Bundle = getMy5Bundle();
        if (my5Bundle != null  && !my5Bundle.invisibleToUser()) {
            return my5Bundle;
        } else {
            return getPhoneBundle();
        }
    }

    /**
     * A null bundle, or one without a class name, clears the setting so that getDefaultAppBundle
     * falls back. Either way, listeners are notified and the ring is rebuilt.
     */
    public static final void setDefaultAppBundle(Bundle bundle) {
        String className = bundle != null ? bundle.getClassName() : null;
        if (className != null) {
            Settings.setStringValue("chooser_default_ring_app", className);
        } else {
            Settings.remove("chooser_default_ring_app");
        }
        notifyChooserAppListChanged();
        updateChooserRingApps();
    }

    /**
     * A bundle is cached once found, while a null result is looked up again on the next call; the
     * three getters below work the same way.
     */
    public static final Bundle getPhoneBundle() {
        if (sTelephoneBundle == null) {
            sTelephoneBundle = Bundle.findByClassName("apps.telephone.Telephone");
        }

        return sTelephoneBundle;
    }

    public static final Bundle getRegistrationBundle() {
        if (sRegistrationBundle == null) {
            sRegistrationBundle = Bundle.findByClassName("apps.registration.RegistrationApp");
        }

        return sRegistrationBundle;
    }

    public static final Bundle getPushToTalkBundle() {
        if (sPushToTalkBundle == null) {
            sPushToTalkBundle = Bundle.findByClassName("com.orange.talknow.TalkNow");
        }

        return sPushToTalkBundle;
    }

    public static final Bundle getMy5Bundle() {
        if (sMy5Bundle == null) {
            sMy5Bundle = Bundle.findByClassName("com.ixrador.my5client.My5ClientApp");
        }

        return sMy5Bundle;
    }

    /**
     * Sets the flag first so addApp launches any launch-on-boot bundle added from now on. Every
     * "libs." bundle is launched, whether or not it is marked launch-on-boot, before any other
     * bundle. Each is suspended right after launch. The bundle that Config.BOOT_APP names launches
     * as if marked launch-on-boot.
     */
    public static final void prelaunchApps() {
        sPreLaunchDone = true;
        // start the bundles that launch on boot
        {
            // launch the libs first...

                int sz = sApps.size();
                // The size is read once. Bundles added during these loops are launched by addApp
                // instead, since the flag is already set.
                for (int i = 0; i < sz; i++) {
                    Bundle bundle = (Bundle)sApps.elementAt(i);
                    if (bundle.getName().startsWith("libs.")) {
                        Application.launchApp(bundle);
                        bundle.suspend();
                    }
                }

                // The second pass skips "libs." bundles so that none of them is launched twice.
                for (int i = 0; i < sz; i++) {
                    Bundle bundle = (Bundle)sApps.elementAt(i);
                    if ((bundle.launchOnBoot() || bundle.getName().equals(Config.BOOT_APP())) &&
                        !bundle.getName().startsWith("libs.")) {
                        Application.launchApp(bundle);
                        bundle.suspend();
                    }
                }
        }
    }

    public static final Bundle getSysAppBundle() {
        return sSysBundle;
    }

    private static final Vector sRecentlyUsedApps = new Vector();
    private static Bundle sReturnToSenderBundle;

    /**
     * Keeps at most four bundles, newest first, with no duplicates. For example, [A,B,C,D] plus E
     * gives [E,A,B,C,D], so sz is 5 and n is 1, and index 4 is removed, leaving [E,A,B,C]; using A
     * again instead simply moves it to the front.
     */
    static final void updateRecentlyUsedAppList(Bundle bundle) {
        synchronized (sRecentlyUsedApps) {
            boolean isSys = bundle.getName().startsWith("sys:");
            boolean isLauncher = bundle.getName().startsWith("apps.launcher");
            boolean isSystemLock = (bundle == SystemLockManager.getSystemLockBundle());
            // System ("sys:"), launcher and system-lock bundles never enter the list, but the
            // return-to-sender removal below still runs for them.
            boolean canAdd = !(isSys || isLauncher || isSystemLock);

            // how many recently used items do we keep? default is four...
            int maxSize = 4;

            // The bundle recorded by returnToSenderFromIPCIncoming is removed and the record is
            // cleared on every call, so it affects only the next update.
            if (sReturnToSenderBundle != null) {
                sRecentlyUsedApps.removeElement(sReturnToSenderBundle);
            }
            sReturnToSenderBundle = null;



            if (canAdd) {
                // only keep the most recent four apps
                // don't let duplicates in the list
                sRecentlyUsedApps.removeElement(bundle);
                sRecentlyUsedApps.insertElementAt(bundle, 0);

                int sz = sRecentlyUsedApps.size();
                if (sz > maxSize) {
                    int n = sz - maxSize;
                    for (int i = 0; i < n; i++) {
                        // sz-1-i walks down from the last index, so each removal leaves the
                        // indices still to be removed unchanged.
                        sRecentlyUsedApps.remove(sz-1-i);
                    }
                }

            }
        }
    }

    public static final Vector getRecentlyUsedApps() {
        // Returns a new Vector, so callers can change it without touching the shared list.
        return new Vector(sRecentlyUsedApps);
    }

    /**
     * This function has been hooked up to a native function that fills in the
     * version info for a registered firmware component.  This is the preferred
     * method of accessing component version information.
     */

    private static final native boolean findNativeComponentVersionByName(ComponentVersion cv);

    /**
     * "radio" is always answered by the phone interface. Any other name goes to the native lookup,
     * and null comes back when that lookup reports false. If the lookup throws, the simulator
     * builds versions for recovery, OS, library and poweranim, and every other case returns null.
     */
    public static final ComponentVersion findComponentVersionByName(String name) {
        // Simulator handling:
        // 1. We try to use the native call as we normally would.
        // 2. If it succeeds, return whatever it got.
        // 3. If it throws an exception and Config.SIMULATOR() then we do shim code to return
        //    a copy of a ComponentVersion structure that looks like what we want.

        if (name.equals("radio")) {
            return Hardware.getPhoneInterface().getRadioComponentVersion();
        }

        try {
            ComponentVersion cv = new ComponentVersion(name);
            if (!findNativeComponentVersionByName(cv)) {
                return null;
            }

            return cv;
        } catch (Throwable t) {
            // An exception is thrown if we aren't running on the device.
            if (Config.SIMULATOR() &&
                (name.equals("recovery") || name.equals("OS") || name.equals("library") ||
                 name.equals("poweranim"))) {
                ComponentVersion cv = new ComponentVersion(name);
                cv.mOrigin = "simulator";
                cv.mPubPartner = Settings.getSimulatorPartnerID();
                // A negative stored partner id counts as unset: the default is written to Settings
                // and used.
                if (cv.mPubPartner < 0) {
                    Settings.setSimulatorPartnerID(kDangerPartnerID); // default partner ID
                    cv.mPubPartner = kDangerPartnerID; // default partner ID
                }

                // Only recovery on a color screen and OS get version numbers set; library,
                // poweranim and recovery on other screens keep whatever the constructor set.
                if (Screen.isColor() && name.equals("recovery")) {
                    cv.mPubMajor = 0x50001;
                    cv.mPubMinor = 1;
                } else if (name.equals("OS")) {
                    // For example, an os_version of "3.2" gives major 3 and minor 2 << 24 =
                    // 33554432. An empty value, or one with no period or a leading period, sets
                    // nothing. A parse failure is logged, and any field parsed before it stays
                    // set.
                    String os_version = System.getProperty("com.ixrador.os_version", "");
                    if (!StringUtils.isEmpty(os_version)) {
                        System.err.println("SIMULATOR: read os_version = " + os_version);
                        int period = os_version.indexOf('.');
                        if (period > 0) {
                            String majorVerStr = os_version.substring(0, period);
                            String minorVerStr = os_version.substring(period+1);

                            try {
                                cv.mPubMajor = Integer.parseInt(majorVerStr);
                                cv.mPubMinor = Integer.parseInt(minorVerStr);
                                cv.mPubMinor = cv.mPubMinor << 24;
                            } catch (Exception ex1) {
                                System.err.println("findComponentVersionByName: caught exception trying to parse version number");
                            }
                        }
                    }
                }

                return cv;
            } else {
                return null;
            }
        }
    }

    /**
     * This function collects and returns the list of all the component
     * versions in the system. The first elements are recovery, OS, radio
     * and poweranim, when present. The rest are the applications and libraries
     * (to some level of granularity);
     */

    public static final ComponentVersion[] getComponentVersionList() {
        // Fixed order: recovery, OS, radio and poweranim when each is found, then one entry per
        // bundle in sApps order.
        Vector cvec = new Vector();
        ComponentVersion cv;

        cv = findComponentVersionByName("recovery");
        if (cv != null) {
            cvec.addElement(cv);
        }

        cv = findComponentVersionByName("OS");
        if (cv != null) {
            cvec.addElement(cv);
        }

        cv = findComponentVersionByName("radio");
        if (cv != null) {
            cvec.addElement(cv);
        }

        cv = findComponentVersionByName("poweranim");
        if (cv != null) {
            cvec.addElement(cv);
        }

        synchronized (sAppLock) {
            int l = sApps.size();
            for (int i = 0; i < l; i++) {
                Bundle b = (Bundle)sApps.elementAt(i);
                // Starts with an empty name for the bundle to fill in; bundles that leave it empty
                // are logged and left out.
                cv = new ComponentVersion("");      // we don't know the name yet...
                b.getComponentVersion(cv);
                // some of the test bundles don't have components.xml, so some times
                // the ComponentVersion will be blank. we only want to deliver ones
                // that have a real value.
                if (cv.mName.equals("")) {
                    System.err.println("!!! INVALID CV for bundle '" + b.getName() + "'");
                } else {
                    cvec.addElement(cv);
                }
            }
        }

        ComponentVersion[] cvs = new ComponentVersion[cvec.size()];
        for (int i = 0; i < cvs.length; i++) {
            cvs[i] = (ComponentVersion)cvec.elementAt(i);
        }

        return cvs;
    }

    /**
     * Per-bundle chooser state, computed once by addApp and kept in Bundle.mRegistrarData.
     */
    private static final class BundleData {
        boolean mIsInGallery;
        boolean mIsGallery;
        boolean mIsChooser;
        boolean mShowInChooserMenu;
        boolean mShowInChooserRing;
        String mChooserCategory;

        BundleData(Bundle bundle) {
            String name = bundle.getName();

            // TODO: need to support the case where there are new PDM categories that come in over the wire

            mIsInGallery = name.startsWith("pdm");
            // Gallery bundles are those whose names start with "pdm"; only the bundle named
            // exactly "apps.launcher" counts as the chooser.
            mIsChooser = (name.equals("apps.launcher"));
            mShowInChooserMenu = bundle.showInChooserMenu();

            // try and grab the category hash from Config
            if (!sCategoryCacheInited) {
                // The first BundleData built also builds the category cache, so later changes to
                // Config's map are not read.
                sCategoryCacheInited = true;
                buildCategoryHash();
            }

            String className = bundle.getClassName();
            String bundleConfigCategory = className != null ? (String)sCategoryHash.get(className) : null;

            // we first check the category hash to see if there's a class name based category override
            // there. if there is, we use it. if not, we have to look into the bundle.

            if (bundleConfigCategory != null) {
                // Precedence: a class-name entry from the config map, then the stored PDM category
                // for gallery bundles, then the MIDlet category, then the bundle's own category.
                mChooserCategory = bundleConfigCategory;
            } else if (mIsInGallery) {
                int catid = pdmGetCategoryForBundle(bundle.getName());
                mChooserCategory = pdmGetChooserCategory(catid);
            } else if (bundle.isMIDlet()) {
                mChooserCategory = CHOOSER_CATEGORY_MIDLETS;
            } else {
                mChooserCategory = bundle.getChooserCategory();
            }
            // A null or empty result from any source becomes the main category, for example ""
            // from a config entry with no value, or null from an unknown PDM id.
            if (mChooserCategory == null || mChooserCategory.equals("")) {
                mChooserCategory = CHOOSER_CATEGORY_MAIN;
            }
        }
    }

    // we notify the listeners of any events.

    private static class ChooserListeners extends SimpleWeakList {
        /**
         * Called once per listener by forEachAccept; it reads the event fields that
         * notifyListeners set just before.
         */
        protected void accept(Object obj, Object arg) {
            ((Listener)obj).sendEvent(sNotifyType, sNotifyWhat, sNotifyData, arg);
        }
    }

    private static int sNotifyType;
    private static int sNotifyWhat;
    private static int sNotifyData;
    private static ChooserListeners sChooserListeners = new ChooserListeners();

    public static final void registerBluetoothDaemon(Application inDaemon)
    {
        // Holds a single daemon; a later registration replaces the earlier one.
        sBluetoothDaemon = inDaemon;
    }

    public static final Application getBluetoothDaemon()
    {
        return sBluetoothDaemon;
    }

    public static final boolean registerProvider(String name, Listener listener, int what)
    {
        // Defaults: no icon, the current app's display name as the menu name, and shortcut char 0.
        return registerProvider(name, listener, what, null, Application.getCurrentApp().getBundle().getDisplayName());
    }

    public static final boolean registerProvider(String name, Listener listener, int what, Bitmap menuItemIcon, String menuItemName)
    {
        return registerProvider(name, listener, what, menuItemIcon, menuItemName, (char)0);
    }

    /**
     * Builds a priority-0 record for the current app. It returns false and stores nothing when the
     * listener or its dispatcher is null.
     */
    public static final boolean registerProvider(String name, Listener listener, int what, Bitmap menuItemIcon, String menuItemName, char menuItemShortcut)
    {
        synchronized (sProviders) {
            IPCRegistryRecord record = new IPCRegistryRecord();

            record.app = Application.getCurrentApp();
            record.listener = listener;
            record.what = what;
            record.name = name;
            record.priority = 0;
            record.menuItemIcon = menuItemIcon;
            record.menuItemName = menuItemName;
            record.menuItemShortcut = menuItemShortcut;

            if ((listener == null) || (listener.getDispatcher() == null)) {
                DEBUG.p("registerProvider: listener or dispatcher is null: " + name + ", " + listener);
                return false;
            }

            // The vector is created only after the null check has passed, so no service name is
            // ever left with an empty list.
            Vector vec = (Vector)sProviders.get(name);
            if (vec == null) {
                vec = new Vector();
                sProviders.put(name, vec);
            }

            // "send-via" providers are kept sorted by menu item name
            if (name.equals("send-via")) {
                VectorUtils.insertSorted(vec, record, new IPCRegistryRecordComparator());
            } else {
                // New records go to the front, and getProvider and sendMessage take the first
                // record with the highest priority, so among equal priorities the most recent
                // registrant wins.
                vec.insertElementAt(record, 0);
            }

            return true;
        }
    }

    private static final class IPCRegistryRecordComparator
    implements Comparator {
        /**
         * Orders records by their menu item names using compareTo.
         */
        public final int compare(Object obj1, Object obj2) {
            IPCRegistryRecord rec1 = (IPCRegistryRecord)obj1;
            IPCRegistryRecord rec2 = (IPCRegistryRecord)obj2;
            return rec1.getMenuItemName().compareTo(rec2.getMenuItemName());
        }
    }

    /**
     * An unknown name (null vector) or an empty vector ends in a caught exception and returns
     * null. Otherwise the strict comparison keeps the earliest record on ties; for example,
     * priorities [0,5,5] pick index 1.
     */
    public static final Bundle getProvider(String name)
    {
        synchronized (sProviders) {
            Vector vec = (Vector)sProviders.get(name);
            IPCRegistryRecord provider;
            int sz;

            try {
                provider = (IPCRegistryRecord)vec.elementAt(0);
                sz = vec.size();
            } catch (NullPointerException ex) {
                return null;
            } catch (IndexOutOfBoundsException ex1) {
                return null;
            }

            for (int i = 1; i < sz; i++) {
                IPCRegistryRecord p = (IPCRegistryRecord)vec.elementAt(i);

                if (p.priority > provider.priority) {
                    provider = p;
                }
            }

            return provider.app.getBundle();
        }
    }

    /**
     * Returns the records in stored order as a new array; an unknown name gives an empty array,
     * never null.
     */
    public static final IPCRegistryRecord[] getProviderList(String name)
    {
        synchronized (sProviders) {
            Vector vec = (Vector)sProviders.get(name);

            if ((vec != null) && (vec.size() >= 1)) {
                int num = vec.size();
                IPCRegistryRecord[] results = new IPCRegistryRecord[num];

                for (int i = 0; i < num; i++) {
                    results[i] = (IPCRegistryRecord)vec.elementAt(i);
                }

                return results;
            }

            return new IPCRegistryRecord[0];
        }
    }

    /**
     * Updates only the first record that belongs to the current app. Returns false when the name
     * is unknown or the app is not registered for it.
     */
    public static final boolean changeProviderPriority(String name, int priority)
    {
        synchronized (sProviders) {
            Vector vec = (Vector)sProviders.get(name);

            if (vec == null) {
                DEBUG.p("Registrar.ChangeProviderPriority: no provider registered for " + name);
                return false;
            }

            Application app = Application.getCurrentApp();
            int num = vec.size();

            boolean found = false;
            for (int i = 0; i < num; i++) {
                IPCRegistryRecord provider = (IPCRegistryRecord)vec.elementAt(i);

                if (provider.app == app) {
                    provider.priority = priority;
                    found = true;

                    break;
                }
            }

            if (!found) {
                DEBUG.p("Registrar.ChangeProviderPriority: " + app.getClass().getName() + " isn't registered as a provider for " + name);
            }

            return found;
        }
    }

    /**
     * Removes every record of the current app across all services. After each removal the scan
     * breaks out and starts again with a fresh enumeration, because the vector or table it was
     * walking has just changed. It stops after a full pass removes nothing.
     */
    public static final void deregisterAllProviders()
    {
        Application app = Application.getCurrentApp();

        synchronized (sProviders) {
            boolean maybe_more;

            do {
                Enumeration items = sProviders.elements();
                maybe_more = false;

                while (items.hasMoreElements()) {
                    Vector vec = (Vector)items.nextElement();
                    int num = vec.size();

                    for (int i = 0; i < num; i++) {
                        IPCRegistryRecord rec = (IPCRegistryRecord)vec.elementAt(i);
                        if (rec.app == app) {
                            System.err.println(app.getClass().getName() + ": deregistering '" + rec.name + '\'');
                            maybe_more = true;
                            // drop the whole service once its last provider goes away
                            if (num == 1) {
                                sProviders.remove(rec.name);
                            } else {
                                vec.removeElementAt(i);
                            }

                            break;
                        }
                    }

                    if (maybe_more) {
                        break;
                    }

                }

            } while (maybe_more);
        }
    }

    public static final void listAllProviders()
    {
        synchronized (sProviders) {
            Enumeration items = sProviders.elements();

            while (items.hasMoreElements()) {
                Vector vec = (Vector)(items.nextElement());
                int num = vec.size();

                for (int i = 0; i < num; i++) {
                    IPCRegistryRecord rec = (IPCRegistryRecord)(vec.elementAt(i));
                    // The priority is printed only when it is non-zero.
                    System.err.println(rec.app.getClass().getName() + ": provides '" + rec.name + '\'' + (rec.priority == 0 ? "" : (" priority " + rec.priority)));
                }
            }
        }
    }

    public static final void setFollowing(Bundle from, Bundle to)
    {
        // Each from bundle has one pending follower, and a later call replaces it.
        sFollowing.put(from, to);
    }

    public static final void bringToForegroundFollowing(Bundle from)
    {
        if (from != null) {
            // The mapping is removed when it is used, so a second call for the same bundle does
            // nothing.
            Bundle to = (Bundle)sFollowing.remove(from);

            if (to != null) {
                bringToForeground(to);
            }
        }
    }

    public static final void changeURLSchemeHandlerPriority(String inScheme, int inPriority)
    {
        // Changes the priority of the current app's record for the "url." service of that scheme.
        changeProviderPriority("url." + inScheme, inPriority);
    }

    /**
     * The current app must itself be the Listener. Foreground handlers use what MESSAGE_GOTO_URL
     * under "url.", background handlers use what MESSAGE_GOTO_URL_IN_BACKGROUND under
     * "background_url.".
     */
    public static final boolean registerURLSchemeHandler(String inScheme)
    {
        return registerProvider("url." + inScheme, Application.getCurrentApp(), EventType.MESSAGE_GOTO_URL);
    }

    public static final boolean registerBackgroundURLSchemeHandler(String inScheme)
    {
        return registerProvider("background_url." + inScheme, Application.getCurrentApp(), EventType.MESSAGE_GOTO_URL_IN_BACKGROUND);
    }

    public static final boolean serviceExists(String name)
    {
        synchronized(sProviders) {
            // The registry never holds an empty vector, so a present key means at least one
            // provider.
            return (Registrar.sProviders.get(name) != null);
        }
    }

    // no listener interested in finding out the status
    public static final int sendMessage(String name, IPCMessage message, Event completeEvent)
    {
        return sendMessage(name, message, completeEvent, null, null);
    }

    // no listener interested in finding out the status
    public static final int sendMessage(IPCRegistryRecord target, IPCMessage message, Event completeEvent)
    {
        return sendMessage(target, message, completeEvent, null, null);
    }

    // no listener interested in finding out progress
    public static final int sendMessage(String name, IPCMessage message, Event completeEvent, Listener listener)
    {
        return sendMessage(name, message, completeEvent, listener, null);
    }

    // no listener interested in finding out progress
    public static final int sendMessage(IPCRegistryRecord target, IPCMessage message, Event completeEvent, Listener listener)
    {
        return sendMessage(target, message, completeEvent, listener, null);
    }

    /**
     * Chooses the highest-priority provider, the first one on ties, under the sProviders lock,
     * then sends outside it. It returns 0 without sending when the service is unknown; tokens
     * start at 1, so 0 means nothing was sent.
     */
    public static final int sendMessage(String name, IPCMessage message, Event completeEvent, Listener listener, Event progressEvent)
    {
        IPCRegistryRecord provider = null;

        synchronized (sProviders) {
            Vector providers = (Vector)sProviders.get(name);

            if (providers == null) {
                // no service available
                System.err.println("Registrar: no service for '" + name + "'!");
                return 0;
            }

            int num = providers.size();

            for (int i = 0; i < num; i++) {
                IPCRegistryRecord irr = (IPCRegistryRecord)providers.elementAt(i);

                if ((provider == null) || (irr.priority > provider.priority)) {
                    provider = irr;
                }
            }
        }

        return sendMessage(provider, message, completeEvent, listener, progressEvent);
    }

    /**
     * Allocates a token, files the completion record, stamps both events with the message and
     * token, then delivers EVENT_MESSAGE with target.what to the provider's listener.
     */
    public static final int sendMessage(IPCRegistryRecord target, IPCMessage message, Event completeEvent, Listener listener, Event progressEvent)
    {

        Bundle callingBundle = null;
        int token;

        IPCCompletionRecord completion = new IPCCompletionRecord();

        synchronized (sCompletions) {
            token = ++sMessageToken;

            // When no listener is given, the current app becomes the listener and its bundle is
            // passed as the caller; an explicit listener leaves the calling bundle null.
            if (listener == null) {
                Application curApp = Application.getCurrentApp();
                if (curApp != null) {
                    listener = curApp;
                    callingBundle = curApp.getBundle();
                }
            }
            completion.listener = listener;
            // The message and token are put on the event so that the sender can match the
            // completion to its request.
            if ((completion.event = completeEvent) != null) {
                completeEvent.argument = message;
                completeEvent.data = token;
            }
            if ((completion.progressEvent = progressEvent) != null) {
                progressEvent.argument = message;
                progressEvent.data = token;
            }

            // Stored before dispatch, so a provider that completes at once still finds the record.
            sCompletions.put(new Integer(token), completion);
        }

        IPCIncoming toSend = new IPCIncoming(message, callingBundle, token);
        completion.toSend = toSend;
        // cancelMessage and cleanupAppForUnload compare against this app.
        completion.app = Application.getCurrentApp();

        // ask the provider to complete this request
        target.listener.sendEvent(EventType.EVENT_MESSAGE, target.what, 0, toSend);

        return token;
    }

    /**
     * Removes the record first, then fires the event outside the lock; an unknown or already
     * completed token is ignored, so a completion fires at most once.
     */
    static final void completeMessage(int token) {
        IPCCompletionRecord completion;

        synchronized (sCompletions) {
            completion = (IPCCompletionRecord)sCompletions.remove(new Integer(token));
        }

        if (completion != null) {
            if (completion.listener != null && completion.event != null) {
                completion.listener.sendEvent(completion.event);
            }
        }
    }

    /**
     * The record is left in place. The listener's dispatcher builds an event from the stored
     * progress template, and its what field carries the progress value.
     */
    static final void reportMessageProgress(int token, int progress) {
        IPCCompletionRecord completion;

        synchronized (sCompletions) {
            completion = (IPCCompletionRecord)sCompletions.get(new Integer(token));
        }

        if (completion != null) {
            if (completion.listener != null && completion.progressEvent != null) {
                Event e = completion.listener.getDispatcher().event(completion.progressEvent);
                e.what = progress;
                completion.listener.sendEvent(e);
            }
        }
    }

    /**
     * Only the app that sent the message can cancel it. Cancelling sets a flag on the IPCIncoming
     * handed to the provider, and the record stays until completion or unload.
     */
    public static final void cancelMessage(int token)
    {
        IPCCompletionRecord completion;

        synchronized(sCompletions) {
            completion = (IPCCompletionRecord)sCompletions.get(new Integer(token));
        }

        Application app = Application.getCurrentApp();

        if ((completion != null) && (completion.app == app)) {
            completion.toSend.mCancelled = true;
        }
    }

    /**
     * Bookkeeping for one in-flight IPC message, stored in sCompletions under its token from send
     * until completeMessage, or the unload of the sending app, removes it.
     */
    private static final class IPCCompletionRecord {
        Listener listener;
        Event event;
        Event progressEvent;
        IPCIncoming toSend;
        Application app;
    }

    private static int sMessageToken = 0;
    private static Application sBluetoothDaemon;

    // called when an app is unloaded...
    static final void cleanupAppForUnload(Bundle app) {
        // Collects the matching tokens first and removes them after the enumeration ends, so the
        // table is not changed while it is being walked. The unloaded app's pending completion
        // events are dropped without firing.
        synchronized (sCompletions) {
            Vector dead = new Vector();
            Enumeration keys = sCompletions.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                IPCCompletionRecord completion = (IPCCompletionRecord)sCompletions.get(key);
                if (completion.app != null && completion.app.getBundle() == app) {
                    dead.addElement(key);
                }
            }
            for (int i = 0; i < dead.size(); i++) {
                sCompletions.remove(dead.elementAt(i));
            }
        }
    }

    // sends the SystemUpgrade message...
    public static final void offerSystemUpgrade() {
        // Sent through the chooser listeners.
        notifyListeners(SystemEventIds.SYSTEM_OFFER_SYSTEM_UPGRADE, 0, 0, null);
    }

    /**
     * Used when Config supplies no map, which leaves no class-name overrides.
     */
    private static String[] DEFAULT_CATEGORY_MAP = {
    };

    /** Key-based shortcut that jumps to the application chooser. **/
    public final static char JUMP_TO_CHOOSER_SHORTCUT = ' ';

    // default PDM category for installed bundles
    private final static int PDM_DEFAULT_CATEGORY = 1003;

    /**
     * Which bundles are which PDM categories..
     */
    private static Hashtable BUNDLE_CATEGORIES = new Hashtable();
    /**
     * Settings key that holds the "name=id:name=id" string of per-bundle PDM categories.
     */
    private final static String BUNDLE_CATEGORIES_SETTING =
            "pdm_bundle_categories";

    /**
     * One PDM category: its id, its localized title and its chooser category string.
     */
    private final static class Category {
        int mPdmCategory;
        String mTitle;
        String mChooserCategory;
        Category(int pdmCategory,
                 String title,
                 String chooserCategory) {
            mPdmCategory = pdmCategory;
            mTitle = title;
            mChooserCategory = chooserCategory;
        }
    }

    /**
     * Stays null until pdmCategoriesInit runs; the null check is the only init guard.
     */
    private static Hashtable PDM_TO_CHOOSER_MAP = null;

    /**
     * Builds the table only once; the titles are read from the system resources at that moment.
     */
    private static final void pdmCategoriesInit() {
        if (PDM_TO_CHOOSER_MAP != null) {
            return;
        }

        // PDM category id, title resource id, chooser category
        PDM_TO_CHOOSER_MAP = new Hashtable();
        pdmAddCategory(PDM_TO_CHOOSER_MAP, 1000,
                SystemStrings.ID_CHOOSER_CATEGORY_TITLE_INSTANT_MESSAGING, CHOOSER_CATEGORY_INSTANT_MESSAGING);
        pdmAddCategory(PDM_TO_CHOOSER_MAP, 1001,
                SystemStrings.ID_CHOOSER_CATEGORY_TITLE_PHONE_MESSAGING, CHOOSER_CATEGORY_PHONE_MESSAGING);
        pdmAddCategory(PDM_TO_CHOOSER_MAP, 1002,
                SystemStrings.ID_CHOOSER_CATEGORY_TITLE_MIDLETS, CHOOSER_CATEGORY_MIDLETS);
        pdmAddCategory(PDM_TO_CHOOSER_MAP, PDM_DEFAULT_CATEGORY,
                SystemStrings.ID_CHOOSER_CATEGORY_TITLE_APPLICATIONS, CHOOSER_CATEGORY_APPLICATIONS);
        pdmAddCategory(PDM_TO_CHOOSER_MAP, 1004,
                SystemStrings.ID_CHOOSER_CATEGORY_TITLE_NETWORK_GAMES, CHOOSER_CATEGORY_NETWORK_GAMES);
        pdmAddCategory(PDM_TO_CHOOSER_MAP, 1005,
                SystemStrings.ID_CHOOSER_CATEGORY_TITLE_GAMES, CHOOSER_CATEGORY_GAMES);
        pdmAddCategory(PDM_TO_CHOOSER_MAP, 1006,
                SystemStrings.ID_CHOOSER_CATEGORY_TITLE_SERVICES, CHOOSER_CATEGORY_SERVICES);
        pdmAddCategory(PDM_TO_CHOOSER_MAP, 1007,
                SystemStrings.ID_CHOOSER_CATEGORY_TITLE_PIM, CHOOSER_CATEGORY_PIM);
        pdmAddCategory(PDM_TO_CHOOSER_MAP, 1008,
                SystemStrings.ID_CHOOSER_CATEGORY_TITLE_MULTIMEDIA_APPLICATIONS, CHOOSER_CATEGORY_MULTIMEDIA_APPLICATIONS);
        pdmAddCategory(PDM_TO_CHOOSER_MAP, 1009,
                SystemStrings.ID_CHOOSER_CATEGORY_TITLE_COMMUNITY_APPLICATIONS, CHOOSER_CATEGORY_COMMUNITY_APPLICATIONS);
    }

    /**
     * Picks the first known category from the categories a bundle
     * claims. If none is given or none is known, the default
     * category is returned.
     */
    public static final int pdmSelectCategory(int[] categories) {
        if (categories == null || categories.length == 0) {
            System.err.println("pdmSelectCategory: no categories provided, returning DEFAULT_CATEGORY");
            return PDM_DEFAULT_CATEGORY;
        }
        // The first known id in array order wins; for example, {42, 1005, 1000} returns 1005,
        // since 42 is not in the table.
        for (int i = 0; i < categories.length; i++) {
            if (pdmCategoryIsKnown(categories[i])) {
                return categories[i];
            }
        }
        System.err.println("pdmSelectCategory: no known categories found in '" + categories + "', returning DEFAULT_CATEGORY");
        return PDM_DEFAULT_CATEGORY;
    }

    /**
     * Save the category <-> bundle association made
     * during initial category assignment.
     */
    public final static void pdmSetCategoryForBundle(
            int catid, String bundleName) {
        // Every accessor reloads from Settings, so BUNDLE_CATEGORIES is only the last copy loaded
        // and Settings holds the real state; the whole table is written back afterwards.
        BUNDLE_CATEGORIES = loadBundleCategories();
        BUNDLE_CATEGORIES.put(bundleName, new Integer(catid));
        saveBundleCategories(BUNDLE_CATEGORIES);
    }

    /**
     * Get the category for a bundle from the assignments stored in
     * Settings. If a bundle isn't in an assignment we assume it goes
     * to the default category.
     */
    public final static int pdmGetCategoryForBundle(String bundleName) {
        BUNDLE_CATEGORIES = loadBundleCategories();
        Object o = BUNDLE_CATEGORIES.get(bundleName);
        if (o == null) {
            System.err.println("pdmGetCategoryForBundle: no category found for bundle '" + bundleName + "' in BundleCategories: " + BUNDLE_CATEGORIES);
            // A bundle with no stored entry falls back to the default, 1003, which maps to the
            // applications category.
            return PDM_DEFAULT_CATEGORY;
        } else {
            return ((Integer)o).intValue();
        }
    }

    public final static void pdmRemoveCategoryForBundle(String bundleName) {
        BUNDLE_CATEGORIES = loadBundleCategories();
        BUNDLE_CATEGORIES.remove(bundleName);
        saveBundleCategories(BUNDLE_CATEGORIES);
    }

    private static final Hashtable loadBundleCategories() {
        String s = Settings.getStringValue(BUNDLE_CATEGORIES_SETTING);
        // bootstrap if no setting found
        if (s == null || s.length() <= 0) {
            return new Hashtable();
        }
        return loadBundleCategories(s);
    }

    // parses "name=id:name=id:..."
    private final static Hashtable loadBundleCategories(String s) {
        // For example, "pdm.a=1005:pdm.b=1003" gives {pdm.a: 1005, pdm.b: 1003}; each token is
        // expected to hold '=' followed by a decimal integer.
        Hashtable t = new Hashtable();
        StringTokenizer tokenizer = new StringTokenizer(s, ":");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            int i = token.indexOf('=');
            String key = token.substring(0, i);
            String vs = token.substring(i + 1);
            int value = Integer.parseInt(vs);
            t.put(key, new Integer(value));
        }
        return t;
    }

    private static final void saveBundleCategories(Hashtable t) {
        String s = saveBundleCategoriesToString(t);
        Settings.setStringValue(BUNDLE_CATEGORIES_SETTING, s);
    }

    /**
     * Joins the entries in the table's enumeration order with no trailing colon, the format the
     * parser above reads; an empty table gives "".
     */
    private static final String saveBundleCategoriesToString(Hashtable t) {
        Enumeration keys = t.keys();
        Enumeration values = t.elements();
        StringBuffer buffer = new StringBuffer();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            Integer value = (Integer)values.nextElement();
            buffer.append(key);
            buffer.append("=");
            buffer.append(value);
            if (keys.hasMoreElements()) {
                buffer.append(":");
            }
        }
        return buffer.toString();
    }

    public final static String pdmGetCategoryTitle(int catid) {
        Category category = pdmGetCategory(catid);
        return category != null ? category.mTitle : null;
    }

    /**
     * Looks up the icon by chooser category string in the active theme; an unknown id gives null.
     */
    public final static Bitmap pdmGetCategoryIcon(int catid, boolean large) {
        Category category = pdmGetCategory(catid);
        if (category == null) {
            return null;
        }

        Theme theme = ThemeManager.getActiveTheme();
        return theme.getChooserCategoryBitmap(category.mChooserCategory, large);
    }

    public final static String pdmGetChooserCategory(int catid) {
        Category category = pdmGetCategory(catid);
        return category != null ? category.mChooserCategory : null;
    }

    /**
     * Ensures the table exists before the lookup, so callers need no init step.
     */
    private final static Category pdmGetCategory(int catid) {
        pdmCategoriesInit();
        Object o = PDM_TO_CHOOSER_MAP.get(new Integer(catid));
        return (o == null) ? null : (Category)o;
    }

    private final static boolean pdmCategoryIsKnown(int catid) {
        pdmCategoriesInit();
        boolean known = false;
        if (PDM_TO_CHOOSER_MAP.get(new Integer(catid)) != null) {
            known = true;
        }
        return known;
    }

    private final static void pdmAddCategory(Hashtable map,
                                             int pdmCategory,
                                             int titleResourceId,
                                             String chooserCategory) {
        map.put(new Integer(pdmCategory),
                new Category(pdmCategory,
                        ResourceDatabase.getSystemResources().getString(titleResourceId),
                        chooserCategory));
    }

    /**
     * Private, so no instances exist; everything is used statically.
     */
    private Registrar() {
    }
}
