package danger.content;

import danger.app.Dispatcher;
import danger.app.Listener;
import danger.app.Timer;
import danger.storage.MountPoint;
import danger.storage.StorageManager;
import danger.system.Config;
import danger.system.Settings;
import danger.util.FileUtils;
import danger.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The public interface of the content manager.  The content manager
 * precaches file property information into a persistent metadata store,
 * which allows files throughout a mount to be located, categorized and
 * queried for file-specific metadata.
 *
 */
public class ContentManager {

    /**
     * Installation and initialization
     */

    /**
     * Privatized constructor; intended for internal use only.
     */
    private ContentManager () {
    }

    /**
     * Initializes the content manager.  Intended for internal use only.
     */
    public static void init () {
        // The sListener check makes repeat calls no-ops. The dispatcher thread and listener are
        // created even when the setting disables the content manager; only the event registrations
        // in sListener.init() are skipped. startBatchChange uses sListener as its timer target, so
        // init() must run before it.
        try {
            if (sListener == null) {
                System.out.println(">>> init content manager <<<");

                // create and start content dispatcher thread
                Dispatcher dispatcher = new Dispatcher();
                sDispatcherThread = new Thread(dispatcher, "ContentDispatcher");
                sDispatcherThread.start();

                // create the main content listener and use it as the default
                // dispatcher listener (i.e. we don't need a UIApplication)
                sListener = new ContentListener(dispatcher);
                dispatcher.setDefaultListener(sListener);

                if (Settings.getBooleanValue("content_manager_enabled", true)) {
                    if (Config.INTERNAL) {
                        // create debug services
                        sDebugServices = new DebugServices(dispatcher);

                        // set the content manager's log level
                        int logLevel = Settings.getIntValue("content_log_level", Logger.LOG_DEFAULT);
                        log.setLogLevel(logLevel);
                    }

                    sListener.init();
                }
            }
        } catch (Exception ex) {
            log.error("failed to init: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Registration and event management
     */

    /**
     * Registers the specified file handler.  Each handler must override the
     * {@link FileHandler#getSupportedExtensions()} and/or {@link FileHandler#getSupportedMimeTypes()}
     * method; these extensions/types will be used to map files to the handler for
     * content indexing and property extraction/retrieval.
     *
     * @param fileHandler   The file handler to register.
     */
    public static void registerFileHandler (FileHandler fileHandler) {
        // Each extension and mime type maps to one CompositeFileHandler, so several handlers can
        // share a key. Remove followed by put leaves exactly one entry per key.
        synchronized (sHandlerMapLock) {
            boolean hasMimeType = false;

            String[] exts = fileHandler.getSupportedExtensions();

            // A null extension array is logged, but the handler is still registered for its mime
            // types.
            if (exts != null) {
                for (int i = 0; i < exts.length; i++) {
                    String ext = exts[i];

                    CompositeFileHandler handler =
                        sExtensionHandlerMap.remove(ext);

                    if (handler == null) {
                        // create new handler and register it
                        handler = new CompositeFileHandler();
                    }

                    handler.addHandler(fileHandler);
                    // Keys are stored as given, while locateHandlerByPath looks up the lowercased
                    // extension. Extensions must therefore be supplied in lower case to be found.
                    sExtensionHandlerMap.put(ext, handler);
                }
            } else {
                log.error("exts was null");
            }

            String[] types = fileHandler.getSupportedMimeTypes();

            if (types != null) {
                for (int i = 0; i < types.length; i++) {
                    String type = types[i];

                    CompositeFileHandler handler =
                        sMimeTypeHandlerMap.remove(type);

                    if (handler == null) {
                        // create new handler and register it
                        handler = new CompositeFileHandler();
                    }

                    handler.addHandler(fileHandler);
                    sMimeTypeHandlerMap.put(type, handler);

                    hasMimeType = true;
                }
            } else {
                log.error("types was null");
            }

            // if the handler uses extended file detection, index it accordingly
            if (fileHandler.hasExtendedDetection()) {
                sExtendedHandlerSet.add(fileHandler);
            }

            // This is also logged when the type array is empty, not only when it is null. The
            // handler stays registered either way.
            if (!hasMimeType) {
                log.error("handler advertises no mime-types: " +
                          fileHandler.getClass().getName());
            }
        }
    }

    /**
     * Unregisters the specified file handler.
     *
     * @param fileHandler   The file handler to unregister.
     */
    public static void unregisterFileHandler (FileHandler fileHandler) {
        synchronized (sHandlerMapLock) {
            Iterator i = sExtensionHandlerMap.keySet().iterator();

            while (i.hasNext()) {
                Object key = i.next();
                CompositeFileHandler handler =
                    sExtensionHandlerMap.get(key);

                // Iterator.remove drops the map entry without breaking the iteration. An entry is
                // removed only when this handler was taken out of it and nothing remains.
                if (handler.removeHandler(fileHandler) && handler.isEmpty()) {
                    // clean up empty entries
                    i.remove();
                }
            }

            i = sMimeTypeHandlerMap.keySet().iterator();

            while (i.hasNext()) {
                Object key = i.next();
                CompositeFileHandler handler =
                    sMimeTypeHandlerMap.get(key);

                if (handler.removeHandler(fileHandler) && handler.isEmpty()) {
                    // clean up empty entries
                    i.remove();
                }
            }

            sExtendedHandlerSet.remove(fileHandler);
        }
    }

    /**
     * Writes the set of registered file handlers to the log.  This method is
     * intended for debugging purposes only.
     */
    public static void dumpHandlers () {
        synchronized (sHandlerMapLock) {
            log.info("dump extension/handler map");
            log.info("--------------------------");

            Iterator i = sExtensionHandlerMap.keySet().iterator();

            while (i.hasNext()) {
                Object key = i.next();
                log.info(key + ": ");

                CompositeFileHandler handler =
                    sExtensionHandlerMap.get(key);

                Iterator j = handler.getHandlers();

                while (j.hasNext()) {
                    FileHandler fh = (FileHandler)j.next();
                    log.info(" . " + fh.getClass().getName());
                }
            }

            log.info("dump mime-type/handler map");
            log.info("--------------------------");

            i = sMimeTypeHandlerMap.keySet().iterator();

            while (i.hasNext()) {
                Object key = i.next();
                log.info(key + ": ");

                CompositeFileHandler handler =
                    sMimeTypeHandlerMap.get(key);

                Iterator j = handler.getHandlers();

                while (j.hasNext()) {
                    FileHandler fh = (FileHandler)j.next();
                    log.info(" . " + fh.getClass().getName());
                }
            }

            log.info("dump extended handler set");
            log.info("--------------------------");

            i = sExtendedHandlerSet.iterator();

            while (i.hasNext()) {
                FileHandler fh = (FileHandler)i.next();
                log.info(" . " + fh.getClass().getName());
            }
        }
    }

    /**
     * Registers the specified store state listener to receive store state
     * change events.  Once registered, the listener will receive an initial
     * store state event signaling the current store state.
     *
     * @param storeListener The store state listener to register.
     */
    public static void registerStoreStateListener (Listener storeListener) {
        synchronized (sStoreListenerSet) {
            // A duplicate registration sends nothing. The initial event is sent under the same
            // lock that notifyStoreListeners holds while changing the state, so a new listener
            // gets the current state before any later change.
            if (sStoreListenerSet.add(storeListener)) {
                storeListener.sendEvent(-132, sStoreState);
            } else {
                // ignore, but complain
                log.error("store state listener already registered: " +
                          storeListener.getClass().getName());
            }
        }
    }

    /**
     * Unregisters the specified store state listener.
     *
     * @param storeListener The store state listener to unregister.
     */
    public static void unregisterStoreStateListener (Listener storeListener) {
        synchronized (sStoreListenerSet) {
            if (!sStoreListenerSet.remove(storeListener)) {
                // ignore, but complain
                log.error("store state listener not registered: " +
                          storeListener.getClass().getName());
            }
        }
    }

    /**
     * Writes the set of store listeners to the log.  This method is intended
     * for debugging purposes only.
     */
    public static void dumpStoreListeners () {
        synchronized (sStoreListenerSet) {
            log.info("dump store listener set");
            log.info("-----------------------");

            Iterator i = sStoreListenerSet.iterator();

            while (i.hasNext()) {
                Listener listener = (Listener)i.next();
                log.info(" . " + listener.getClass().getName());
            }
        }
    }

    /**
     * Associates the specified content filter with the specified listener.
     * Whenever a created, modified or deleted file matches such a filter, a
     * content change event will be posted to the listener.  A null filter
     * matches every file.
     *
     * @param contentListener   The listener.
     * @param contentFilter     The content filter.
     */
    public static void registerContentChangeListener (Listener contentListener, ContentFilter contentFilter) {
        synchronized (sContentListenerMap) {
            // Filters accumulate per listener. notifyContentListeners sends a listener at most one
            // event per file, however many of its filters match.
            if (contentFilter == null) {
                contentFilter = new IndiscriminateFilter();
            }

            LinkedList filterList = (LinkedList)sContentListenerMap.get(contentListener);

            if (filterList == null) {
                filterList = new LinkedList();
                sContentListenerMap.put(contentListener, filterList);
            }

            filterList.add(contentFilter);
        }
    }

    /**
     * Unregisters all of the content filters associated with the specified
     * listener.
     *
     * @param contentListener   The listener.
     */
    public static void unregisterContentChangeListener (Listener contentListener) {
        synchronized (sContentListenerMap) {
            // All of the listener's filters are dropped at once; a single filter cannot be removed
            // on its own.
            LinkedList filterList = (LinkedList)sContentListenerMap.remove(contentListener);

            if (filterList == null) {
                // ignore, but complain
                log.error("listener not registered");
            }
        }
    }

    /**
     * Writes the set of content filters indexed by their associates listeners
     * to the log.  This method is intended for debugging purposes only.
     */
    public static void dumpContentListeners () {
        synchronized (sContentListenerMap) {
            log.info("dump content listener/filter map");
            log.info("--------------------------------");

            Iterator i = sContentListenerMap.keySet().iterator();

            while (i.hasNext()) {
                Listener listener = (Listener)i.next();
                log.info("listing filters for listener: " +
                         listener.getClass().getName());

                Iterator j = ((LinkedList)
                    sContentListenerMap.get(listener)).iterator();

                while (j.hasNext()) {
                    ContentFilter filter = (ContentFilter)j.next();
                    filter.dump();
                }
            }
        }
    }

    /**
     * Content retrieval
     */

    /**
     * Returns the unique ID for the specified path.
     *
     * @param path  The path.
     *
     * @return the unique object ID associated with the file.
     */
    public static int getIDFromPath (String path) throws StoreException {
        return Store.getIDFromPath(path);
    }

    /**
     * Returns a set containing all of the files matching the specified filter.
     *
     * @param filter    The filter.
     * @param fileIDs   the list of file IDs
     *
     * @return set containing all of the files matching the specified filter.
     *         Returns null if an error occurs.
     */
    public static FileSet getFiles (ContentFilter filter, int[] fileIDs) {
        try {
            // Returns null on a store error, so callers must check the result.
            FileSet fileSet = new FileSet(filter);

            // load the matching files
            fileSet.load(fileIDs, null);

            return fileSet;
        } catch (StoreException ex) {
            log.error("caught exception getting files: " + ex);
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Cache control
     */

    /**
     * Signals the beginning of a file update batch group.  Until the complete group
     * has been provided, or a {@link #endBatchChange} method is called, file change
     * notifications for the matching path will not be issued.
     *
     * @param path      The subdirectory path beneath which to ignore file changes.
     * @param delay     The time interval, in milliseconds, after which to dispatch
     *                  the cancellation cookie to the default event listener.
     *
     * @return a cookie identifying the delay request.
     */
    public static String startBatchChange (String path, int delay) {
        if (path == null) {
            throw new NullPointerException("path is null");
        }

        String cookie;

        synchronized (sDelayMap) {
            // build cookie and map it to the path
            cookie = "batch_" + System.currentTimeMillis() + "_" + path;
            Timer timer = new Timer(delay, false, sListener, 0, cookie);
            timer.start();
            // Both maps are written together under the sDelayMap lock, so a cookie found in
            // sDelayMap always has a timer in sDelayExpiryMap.
            sDelayMap.put(cookie, path);
            sDelayExpiryMap.put(cookie, timer);
        }

        return cookie;
    }

    /**
     * Signals the ending of a file update batch group.  The specified cookie is
     * used to locate and cancel the matching batch change request entry, and a
     * file change notification is then dispatched for the associated path.
     *
     * @param cookie    The cancellation cookie.
     */
    public static void endBatchChange (String cookie) {
        if (cookie == null) {
            throw new NullPointerException("cookie is null");
        }

        String path;

        // The mapping is removed before the event is sent. The resulting modified event for the
        // path is therefore not suppressed by isNotificationDelayed, unless another batch still
        // covers it.
        synchronized (sDelayMap) {
            // locate and remove the path associated with the cookie
            path = sDelayMap.remove(cookie);

            // An unknown or already ended cookie returns here. This makes a manual end followed by
            // the timer expiry, or the reverse, harmless.
            if (path == null) {
                return;
            }

            // cancel the expiration timer for this cookie
            sDelayExpiryMap.remove(cookie).stop();

            // allow immediate update for the specified path
            sListener.sendEvent(-34867, -3, 0, path);
        }
    }

    /**
     * Writes the set of delayed-change path indexed by cancellation cookies
     * to the log.  This method is intended for debugging purposes only.
     */
    public static void dumpBatchPaths () {
        synchronized (sDelayMap) {
            log.info("dump delayed-notification paths");
            log.info("-------------------------------");

            Iterator i = sDelayMap.keySet().iterator();

            while (i.hasNext()) {
                Object key = i.next();
                String path = sDelayMap.get(key);
                log.info(" . " + path);
            }
        }
    }

    /**
     * Forces an update of the specified path.  This should be used with
     * caution.
     *
     * @param path The path to update.
     */
    public static void forceUpdate (String path) {
        if (path == null) {
            throw new NullPointerException("path is null");
        }

        try {
            // Unlike the file event handlers, this passes true and does not pause the cache
            // manager around the scan.
            PathScanner.process(path, true);
        } catch (StoreException ex) {
            log.error("caught exception forcing update: " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Forces a rebuild of the content store.  This should be used with
     * caution.
     */
    public static void forceStoreRebuild () {
        Store.notifyFaultOccurred(true);
    }

    /**
     * Interrupts and shuts down the content manager, blocking the calling
     * thread until the interrupt completes or the wait times out.
     */
    public static void requestInterrupt () {
        log.info("requesting content manager interrupt...");
        synchronized (sInterruptLock) {
            // An offline store (state -2) returns at once without waiting.
            if (!isStoreOffline()) {
                sInterrupting = true;

                long start = System.currentTimeMillis();
                long now = 0;

                // wait releases sInterruptLock, which lets notifyInterrupted clear the flag; a
                // store missing event does this through handleStoreMissing. Each wait and the
                // total limit are both 2500 ms, so without a notification the first wait already
                // ends the loop. Example: started at 0 and woken at 2500, 2500 - 0 >= 2500 forces
                // the interrupt. Only an early wakeup leads to another notifyMountInfo(null).
                while (sInterrupting) {
                    // re-notify until interrupted or timed out
                    Store.notifyMountInfo(null);

                    try {
                        sInterruptLock.wait(INTERRUPT_WAIT_MSECS);
                    } catch (InterruptedException ex) {
                    }

                    now = System.currentTimeMillis();

                    if (now - start >= INTERRUPT_WAIT_MSECS) {
                        log.info("content manager interrupt timed out--forcing interrupt");

                        sInterrupting = false;
                        break;
                    }
                }

                log.info("content manager interrupted");
            } else {
                log.info("content manager already offline");
            }
        }
    }

    /**
     * Notifies the content manager that the requested interrupt has completed.
     * Intended for internal use only.
     */
    static void notifyInterrupted () {
        synchronized (sInterruptLock) {
            sInterrupting = false;
            sInterruptLock.notify();
        }
    }

    /**
     * Introspection and support
     */

    /**
     * Returns whether an interrupt request has been issued.
     *
     * @return true if an interrupt was requested and has not yet been processed.
     */
    static boolean wasInterruptRequested () {
        synchronized (sInterruptLock) {
            return sInterrupting;
        }
    }

    /**
     * Returns whether the store is in the process of scanning the path
     * set.
     */
    static boolean isStoreScanning () {
        // State codes used throughout: -1 ready, -2 offline, -3 scanning, -4 pre-caching. Only
        // notifyStoreListeners writes the state.
        return sStoreState == -3;
    }

    /**
     * Returns whether the store is in the process of pre-caching.
     */
    static boolean isStorePrecaching () {
        return sStoreState == -4;
    }

    /**
     * Returns whether the store is in the ready state.
     */
    static boolean isStoreReady () {
        return sStoreState == -1;
    }

    /**
     * Returns whether the store is in the unavailable state.
     */
    static boolean isStoreOffline () {
        return sStoreState == -2;
    }

    /**
     * Indicates whether the use of delayed change support is active for
     * the specified path.
     *
     * @param path  The path to check.
     *
     * @return true if the specified path contains a change delay mapping.
     */
    private static boolean isNotificationDelayed (final String path) {
        synchronized (sDelayMap) {
            // A linear scan over every active batch path, done on each file event.
            Iterator i = sDelayMap.values().iterator();

            while (i.hasNext()) {
                String mappedPath = (String)i.next();

                if (FileUtils.isPathContained(path, mappedPath, true)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the mount used to store the content database, or null if
     * none is available.
     */
    static String getMount () {
        String mountPath = null;
        String[] paths = StorageManager.getRemovablePaths();

        // Only the first removable path is considered. Null is returned when there is none or when
        // its root does not exist.
        if (paths.length == 0) {
            return null;
        } else {
            String root = paths[0];

            if (!(new File(root)).exists()) {
                log.error("sanity check failed: root doesn't exist");
                return null;
            }

            mountPath = paths[0];
        }

        return mountPath;
    }

    /**
     * Sets whether file notifications should be passed to listeners.
     *
     * @param enabled   Whether to enable file notifications (default is true).
     */
    static void setNotifyEnabled (boolean enabled) {
        log.info(((enabled) ? "allowing" : "silencing") +  " file notifications");
        sNotifyEnabled = enabled;
    }

    /**
     * Returns whether file notifications are enabled.
     *
     * @return true if file notifications should be passed to listeners.
     */
    static boolean isNotifyEnabled () {
        return sNotifyEnabled;
    }

    /**
     * Event handlers
     */

    /**
     * Handles file system read-only events.
     */
    static void handleFileSystemReadOnly () {
        // Once the store is ready, a mode change does nothing here.
        if (getMount() != null && !isStoreReady()) {
            PathScanner.abort();
            CacheManager.clear();
        }
    }

    /**
     * Handles file system read-write events.
     */
    static void handleFileSystemReadWrite () {
        if (getMount() != null && !isStoreReady()) {
            updateStoreMountInfo();
        }
    }

    /**
     * Handles device mount events.
     */
    static void handleDeviceMounted (String devicePath) {
        // Default handlers are installed once, on the first mount. They are installed before the
        // store gets mount info, so pre-caching can find them.
        if (!sDefaultHandlersInstalled) {
            initDefaultHandlers();
        }

        updateStoreMountInfo();
    }

    /**
     * Handles device unmount events.
     */
    static void handleDeviceUnmounted (String devicePath) {
        // Pending work is dropped and the worker left paused before the store is told the mount
        // changed.
        CacheManager.clear();
        updateStoreMountInfo();
    }

    /**
     * Processes file system create events.
     *
     * @param path  The pathname of the created file.
     * @param flags Flags.
     */
    static void handleFileCreated (String path, int flags) throws StoreException {
        // Only events with zero flags are processed; any flag causes the event to be ignored.
        switch (flags) {
        case 0:
            break;

        default:
            // we don't handle notify flags at this time
            return;
        }

        // Changes under an active batch are skipped, because endBatchChange posts one modified
        // event for the whole batch path instead. The pause that follows also makes the worker
        // commit its open transaction once it finishes its current item.
        if (isNotificationDelayed(path)) {
            // do nothing--delay events will generate a notification
            // update when they expire
            return;
        }

        // prevent cache manager from starting new work
        CacheManager.pause();

        try {
            // process the path
            PathScanner.process(path, false);
        } finally {
            // allow cache manager to resume its work
            CacheManager.resume();
        }
    }

    /**
     * Processes file system deletion events.
     *
     * @param path  The pathname of the deleted file.
     * @param flags Flags.
     */
    static void handleFileDeleted (String path, int flags) throws StoreException {
        // Same rules as handleFileCreated: only zero flags are processed, batches suppress the
        // event, and the worker is paused during the scan.
        switch (flags) {
        case 0:
            break;

        default:
            // we don't handle notify flags at this time
            return;
        }

        if (isNotificationDelayed(path)) {
            // do nothing--delay events will generate a notification
            // update when they expire
            return;
        }

        // prevent cache manager from starting new work
        CacheManager.pause();

        try {
            // process the path
            PathScanner.process(path, false);
        } finally {
            // allow cache manager to resume its work
            CacheManager.resume();
        }
    }

    /**
     * Processes file system modification events.
     *
     * @param path  The pathname of the modified file.
     * @param flags Flags.
     */
    static void handleFileModified (String path, int flags) throws StoreException {
        // Same rules as handleFileCreated.
        switch (flags) {
        case 0:
            break;

        default:
            // we don't handle notify flags at this time
            return;
        }

        if (isNotificationDelayed(path)) {
            // do nothing--delay events will generate a notification
            // update when they expire
            return;
        }

        // prevent cache manager from starting new work
        CacheManager.pause();

        try {
            // process the path
            PathScanner.process(path, false);
        } finally {
            // allow cache manager to resume its work
            CacheManager.resume();
        }
    }

    /**
     * Processes store missing events.
     *
     * @param data      the event data
     * @param timestamp the event timestamp
     */
    static void handleStoreMissing (int data, int timestamp) {
        // A missing-store event completes a pending requestInterrupt instead of selecting a mount
        // again.
        if (wasInterruptRequested()) {
            notifyInterrupted();
        } else {
            updateStoreMountInfo();
        }
    }

    /**
     * Processes store scanning events.
     *
     * @param data      the event data
     * @param timestamp the event timestamp
     */
    static void handleStoreScanning (int data, int timestamp) {
        // notify store state listeners: scanning
        notifyStoreListeners(-3);

        // clear the cache manager before scanning
        CacheManager.clear();

        // start the mount scan
        PathScanner.startMountScan();
    }

    /**
     * Processes store OK events.
     *
     * @param data      the event data
     * @param timestamp the event timestamp
     */
    static void handleStoreOk (int data, int timestamp) {
        // notify store state listeners: pre-caching
        notifyStoreListeners(-4);

        // resume pre-caching
        CacheManager.resume();
    }

    /**
     * Processes store closing events.
     *
     * @param data      the event data
     * @param timestamp the event timestamp
     */
    static void handleStoreClosing (int data, int timestamp) {
        // notify store state listeners: offline
        notifyStoreListeners(-2);

        // abort scanning and drop pending cache work
        PathScanner.abort();
        // clear() leaves the worker paused; the next handleStoreOk resumes it.
        CacheManager.clear();
    }

    /**
     * Sends out appropriate store state events.
     *
     * @param state the store state
     */
    static void notifyStoreListeners (int state) {
        synchronized (sStoreListenerSet) {
            // The state is written under the listener-set lock, so registerStoreStateListener
            // never reports a state that has not been broadcast.
            sStoreState = state;

            Iterator i = sStoreListenerSet.iterator();

            while (i.hasNext()) {
                Listener listener = (Listener)i.next();
                listener.sendEvent(-132, state);
            }
        }
    }

    /**
     * Processes incremental store change events.
     *
     * @param storeFile the created, modified or deleted store file
     */
    static void notifyContentListeners (StoreFile storeFile) throws StoreException {
        synchronized (sContentListenerMap) {
            // figure out the type of change--created, deleted, etc.
            int flags = 0;

            // These codes match the what values of content change events: -1 created, -3 modified,
            // -2 deleted, and 0 if no flag is set. Created is checked first, so a file that is
            // both created and modified reports -1.
            if (storeFile.isCreated()) {
                flags = -1;
            } else if (storeFile.isModified()) {
                flags = -3;
            } else if (storeFile.isDeleted()) {
                flags = -2;
            }

            Iterator i = sContentListenerMap.keySet().iterator();

            while (i.hasNext()) {
                Listener listener = (Listener)i.next();
                Iterator j = ((LinkedList)sContentListenerMap.get(listener)).iterator();

                while (j.hasNext()) {
                    ContentFilter filter = (ContentFilter)j.next();

                    if (filter.accept(storeFile)) {
                        // send the event and stop checking
                        int id = storeFile.getID();
                        String path = null;

                        try {
                            // If the path lookup fails, the event still goes out with a null path,
                            // so listeners must accept a null path.
                            path = storeFile.getPath();
                        } catch (StoreException ex) {
                            log.error("caught exception: " + ex);
                            ex.printStackTrace();
                        }

                        listener.sendEvent(-131, flags, id, path);

                        // Stops at the first matching filter, so each listener gets at most one
                        // event per file.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the first handler found for the specified file path.
     *
     * @param path The absolute file pathname.
     *
     * @return the first handler to claim support for the file, or null if
     *         no such handler was found.
     */
    static FileHandler locateHandlerByPath (String path) {
        synchronized (sHandlerMapLock) {
            // A null path is rejected with IllegalArgumentException, not NullPointerException.
            if (path == null) {
                throw new IllegalArgumentException("path is null");
            }

            String file = FileUtils.getFileName(path);

            // ignore hidden files
            if (file.startsWith(".")) {
                // A file whose name starts with a dot never gets a handler from this method.
                return null;
            }

            // Lowercased so that "Song.MP3" and "song.mp3" find the same handler.
            String ext = FileUtils.getFileExtension(path).toLowerCase();

            // try to locate a handler via the file extension
            FileHandler handler = (FileHandler)sExtensionHandlerMap.get(ext);

            if (handler != null) {
                return handler;
            }

            // if that fails, try each of the extended detection handlers
            Iterator i = sExtendedHandlerSet.iterator();

            // sExtendedHandlerSet is a HashSet, so when several extended handlers claim a file,
            // which one is returned is unspecified.
            while (i.hasNext()) {
                FileHandler fh = (FileHandler)i.next();

                if (fh.getMimeType(path) != null) {
                    return fh;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first handler found for the specified mime-type.
     *
     * @param type The file mime-type, e.g. "image/jpeg".
     *
     * @return the first handler to claim support for the file, or null if
     *         no such handler was found.
     */
    static FileHandler locateHandlerByMimeType (final String type) {
        synchronized (sHandlerMapLock) {
            if (type == null) {
                throw new IllegalArgumentException("type is null");
            }

            // An exact, case-sensitive match; a type with no handler returns null.
            return (FileHandler)sMimeTypeHandlerMap.get(type);
        }
    }

    /**
     * Selects the store database path from the current mount and passes
     * it to the store, or null if no usable mount is available.
     */
    private static void updateStoreMountInfo () {
        MountPoint mountPoint = null;
        String path = getMount();

        if (path != null) {
            mountPoint = StorageManager.findMountByPath(path);
        }

        // With no usable mount, the store is given null.
        if (path == null || mountPoint == null) {
            Store.notifyMountInfo(null);
            return;
        }

        mountPoint.getUniqueID();
        long storeFreeBytes = mountPoint.getFreeSpace();

        // fall back to flash if the mount lacks free space
        String databasePath = path;

        // STORE_REQUIRED_BYTES is 512 KiB (1024 * 1024 / 2 = 524288 bytes). A mount with less free
        // space than that puts the database on /flash.
        if (storeFreeBytes < STORE_REQUIRED_BYTES) {
            databasePath = "/flash";
        }

        log.notice("using " + databasePath + " for the store database");

        // update the store mount info
        Store.notifyMountInfo(databasePath);
    }

    /**
     * Registers the default file handlers.
     */
    private static void initDefaultHandlers () {
        // sDefaultHandlersInstalled is set only after all four registrations complete, so a
        // failure part-way leaves it false.
        registerFileHandler(new AudioHandler());
        registerFileHandler(new VideoHandler());
        registerFileHandler(new JpegHandler());
        registerFileHandler(new KitchenSinkHandler());

        // we've successfully initialized the default handlers
        sDefaultHandlersInstalled = true;
    }

    /**
     * Debugging support
     */
    static final boolean DEBUGGING = false;
    static final boolean PROFILING = false;
    static final Logger log = new Logger("content");

    private static ContentListener sListener;
    private static DebugServices sDebugServices;
    private static Thread sDispatcherThread;

    /**
     * Public constants
     */
    static final String UNKNOWN_TYPE = "application/unknown";
    static final String FOLDER_TYPE = "application/folder";

    /**
     * Private constants
     */
    private static final long STORE_REQUIRED_BYTES = (1024 * 1024) / 2;

    private static boolean sNotifyEnabled = true;
    /**
     * The store state starts offline (-2) until a store state event changes it.
     */
    private static int sStoreState = -2;

    // determines whether default handlers have been initialized
    private static boolean sDefaultHandlersInstalled = false;

    // block trying to interrupt the content manager
    private static Object sInterruptLock = new Object();
    private static boolean sInterrupting = false;

    // interrupt timeout value
    private static final long INTERRUPT_WAIT_MSECS = 2500L;

    // change delay map and delay expiry map
    private static HashMap<String, String> sDelayMap = new HashMap<String, String>();
    private static HashMap<String, Timer> sDelayExpiryMap = new HashMap<String, Timer>();

    // handler management
    private static Object sHandlerMapLock = new Object();
    /**
     * The extension map is keyed as registered, and the mime-type map by exact type string; each
     * value may combine several handlers.
     */
    private static HashMap<String, CompositeFileHandler> sExtensionHandlerMap = new HashMap<String, CompositeFileHandler>();
    private static HashMap<String, CompositeFileHandler> sMimeTypeHandlerMap = new HashMap<String, CompositeFileHandler>();
    private static HashSet<FileHandler> sExtendedHandlerSet = new HashSet<FileHandler>();

    // store state change listeners
    private static HashSet<Listener> sStoreListenerSet = new HashSet<Listener>();

    // content notification listeners and filters
    private static HashMap<Listener, LinkedList<ContentFilter>> sContentListenerMap = new HashMap<Listener, LinkedList<ContentFilter>>();
}
