/*
 * Queues store files and property sets from any thread and saves them on one background worker
 * thread. The worker opens a store transaction on the first save and commits it only when the
 * queue runs dry or work is paused, so a burst of changes costs one commit. Every access to the
 * queue and the pause flag happens under the queue's monitor, and both enqueueing and resuming
 * wake the worker. While the store is pre-caching, draining the queue reports state -1 to store
 * listeners, after which the store counts as ready.
 */
package danger.content;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

/*
 * Pre-caching is performed asynchronously by a worker thread.
 * File insertions are batched to reduce the number of transaction
 * start/commit operations.
 */
class CacheManager {

    /**
     * Created during class initialization; its constructor builds the queue and starts the thread,
     * so the queue exists before any static method can run. sQueue and sPaused carry no
     * initializers, so the values set in that constructor are not overwritten afterwards.
     */
    private static CacheWorker sWorker = new CacheWorker();
    private static Queue sQueue;
    /**
     * Checked only before the worker takes the next item, so pausing never stops an item that is
     * already being saved.
     */
    private static boolean sPaused;

    /**
     * Pauses the worker and discards all queued work.
     */
    public static void clear () {
        // Holding the lock across pause and clear keeps the worker from taking an item in between.
        // The worker stays paused afterwards until resume is called.
        synchronized (sQueue) {
            pause();
            sQueue.clear();
        }
    }

    /**
     * Prevents the worker from starting new work.
     */
    public static void pause() {
        synchronized (sQueue) {
            sPaused = true;
        }
    }

    /**
     * Allows the worker to resume its work.
     */
    public static void resume () {
        synchronized (sQueue) {
            sPaused = false;
            // Wakes the single worker, which rechecks both the queue and the flag before going on.
            sQueue.notify();
        }
    }

    /**
     * caches the specified file property set
     *
     * @param propSet
     *
     * @see FilePropertySet
     */
    public static void cache (FilePropertySet propSet) {
        synchronized (sQueue) {
            // The notify lets a waiting worker pick the item up; items are taken from the head, so
            // they are processed in insertion order.
            sQueue.add(propSet);
            sQueue.notify();
        }
    }

    /**
     * caches the specified store file
     *
     * @param storeFile
     *
     * @see StoreFile
     */
    public static void cache (StoreFile storeFile) {
        synchronized (sQueue) {
            // Store files share the queue with property sets; the worker tells them apart by type.
            sQueue.add(storeFile);
            sQueue.notify();
        }
    }

    /**
     * Worker thread that saves queued files and property sets to the store.
     */
    static class CacheWorker extends Thread {

        /**
         * Constructor
         */
        public CacheWorker () {
            super("CacheWorker");

            sQueue = new LinkedList();
            sPaused = false;
            // start runs last, after the queue exists, so run never sees a null queue.
            start();
        }

        @Override
        public void run () {
            // These locals are reset on every pass, but connection persists across passes so that
            // saves are batched into one transaction.
            FilePropertySet propSet = null;
            StoreFile storeFile = null;
            StoreConnection connection = null;

            while (true) {
                try {
                    propSet = null;
                    storeFile = null;

                    synchronized (sQueue) {
                        // A while loop rather than an if, so a wakeup from notify or an interrupt
                        // proceeds only when there is work and the worker is not paused.
                        while (sQueue.isEmpty() || sPaused) {
                            // Commits the batch before sleeping, so saved items never sit in an
                            // open transaction while the worker is idle.
                            if (connection != null) {
                                connection.commitTransaction();
                                connection.release();
                                connection = null;
                            }

                            // if there isn't anything to do, notify listeners
                            if (ContentManager.isStorePrecaching()) {
                                // notifyStoreListeners records -1 as the store state, so later
                                // drains do not resend it and content listeners start being
                                // notified.
                                ContentManager.notifyStoreListeners(-1);
                            }

                            // wait for file system events to queue work
                            try {
                                // An interruption is ignored; the enclosing loop simply rechecks
                                // its condition.
                                sQueue.wait();
                            } catch (InterruptedException ex) {
                            }
                        }

                        // Cannot fail, because the loop guarantees a non-empty queue. An element
                        // of any other type leaves both locals null and is dropped.
                        Object element = sQueue.remove();

                        if (element instanceof StoreFile) {
                            storeFile = (StoreFile)element;
                        } else if (element instanceof FilePropertySet) {
                            propSet = (FilePropertySet)element;
                        }
                    }

                    if (storeFile != null) {
                        // skip directories
                        if (storeFile.isDirectory()) {
                            // Directories are never saved from here.
                            continue;
                        }

                        // locate a handler for this type of file
                        FileHandler handler =
                            ContentManager.locateHandlerByMimeType(storeFile.getMimeType());

                        // Files whose mime type has no registered handler are skipped and not
                        // saved.
                        if (handler == null) {
                            ContentManager.log.error("no handler found for " + 
                                                     storeFile.getPath());

                            continue;
                        }

                        // get the properties
                        FileProperty[] props = null;

                        props = handler.getPrecacheProperties(storeFile.getPath());

                        if (props == null) {
                            ContentManager.log.error("properties are null??");
                            continue;
                        }

                        // For a file that is not newly created, each supported property missing
                        // from the handler's list gets a default FileProperty, so values stored
                        // for an earlier version are replaced. Example: with supported IDs {1, 2,
                        // 3} and returned properties with IDs 1 and 3, the inner loop finds no
                        // match for 2, so the saved set holds three properties, the last one a
                        // default for ID 2.
                        if (!storeFile.isCreated()) {
                            // append properties, to retract any possible stale
                            // ones
                            LinkedList list = new LinkedList();
                            list.addAll(Arrays.asList(props));

                            // add default values of any missing properties
                            int[] propIDs = handler.getSupportedPropertyIDs();

                            for (int i = 0; i < propIDs.length; i++) {
                                boolean found = false;

                                for (int j = 0; j < props.length; j++) {
                                    if (propIDs[i] == props[j].getID()) {
                                        found = true;
                                    }
                                }

                                if (!found) {
                                    list.add(new FileProperty(propIDs[i]));
                                }
                            }

                            props = (FileProperty[])
                                list.toArray(new FileProperty[0]);
                        }

                        // From here a store file follows the same save path as a queued property
                        // set.
                        propSet = new FilePropertySet(storeFile, props);
                    }

                    if (propSet != null) {
                        // The connection and its transaction are opened lazily on the first save
                        // after an idle period or an error.
                        if (connection == null) {
                            connection = Store.acquireConnection(true);
                            connection.beginTransaction();
                        }

                        // save file and properties
                        propSet.save(connection);
                    }

                    // Listeners hear of the file only once the store is ready; no content events
                    // are sent during pre-caching.
                    if (storeFile != null && ContentManager.isStoreReady()) {
                        // notify content listeners
                        ContentManager.notifyContentListeners(storeFile);
                    }
                } catch (StoreException ex) {
                    ContentManager.log.error("caught exception: " + ex);
                    ex.printStackTrace();

                    // Rolling back discards every save since the last commit, not only the failing
                    // one. Clearing connection makes the next save open a fresh transaction.
                    if (connection != null) {
                        if (connection.isValid() && connection.hasActiveTransaction()) {
                            connection.rollbackTransaction();
                        }

                        connection.release();
                        connection = null;
                    }
                }
            }
        }
    }
}
