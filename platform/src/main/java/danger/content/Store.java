package danger.content;

import danger.app.Event;
import danger.ui.EventManager;

/**
 * The store database that holds the content manager's file metadata. The content manager tells it
 * where the database goes (notifyMountInfo) and about scans and faults; the store answers with
 * store state events (type -34968, what: -1 missing, -2 scanning, -3 ok, -4 closing), which
 * ContentListener hands to the ContentManager. Work on the database goes through connections from
 * acquireConnection.
 *
 * The database routines themselves (the _ methods) are the device's native store library, which,
 * like StoreFile's, has no simulator implementation.
 */
final class Store
{
    static final int EVENT_STORE_STATE = -34968;

    static final int STATE_MISSING = -1;
    static final int STATE_SCANNING = -2;
    static final int STATE_OK = -3;
    static final int STATE_CLOSING = -4;

    /**
     * The most connections open at once; the scanner, the cache worker and a query.
     */
    private static final int MAX_CONNECTIONS = 3;

    private static final Object sLock = new Object();
    private static String sDatabasePath;        // folder of the open database, null when closed
    private static int sOpenConnections;

    private Store()
    {
    }

    /**
     * Returns a connection to the open database.
     *
     * @param wait  whether to wait for a connection when all are in use; otherwise the call fails
     *              with STORE_ERR_LOCKED_FILE.
     * @throws StoreException STORE_ERR_NOT_READY when no database is open.
     */
    static StoreConnection acquireConnection(boolean wait) throws StoreException
    {
        synchronized (sLock){
            while (true){
                if (sDatabasePath == null){
                    throw new StoreException(StatusCodes.STORE_ERR_NOT_READY,
                                             "store database is not open");
                }
                if (sOpenConnections < MAX_CONNECTIONS){
                    break;
                }
                if (!wait){
                    throw new StoreException(StatusCodes.STORE_ERR_LOCKED_FILE,
                                             "all store connections are in use");
                }
                try {
                    sLock.wait();
                } catch (InterruptedException ex){
                    throw new StoreException(StatusCodes.STORE_ERR_LOCKED_FILE,
                                             "interrupted waiting for a store connection");
                }
            }

            int handle = _openConnection(sDatabasePath);
            StatusDecoder.toException(handle);
            sOpenConnections++;
            return new StoreConnection(handle);
        }
    }

    /**
     * Closes a connection that StoreConnection.release gave back.
     */
    static void releaseConnection(int handle)
    {
        synchronized (sLock){
            _closeConnection(handle);
            sOpenConnections--;
            sLock.notifyAll();
        }
    }

    /**
     * The object ID of the file at path.
     *
     * @throws StoreException STORE_ERR_NOT_FOUND when the store holds no such file.
     */
    static int getIDFromPath(String path) throws StoreException
    {
        if (path == null){
            throw new IllegalArgumentException("path is null");
        }

        StoreConnection conn = acquireConnection(true);

        try {
            int id = _getIDFromPath(conn.getHandle(), path);
            StatusDecoder.toException(id);
            return id;
        }

        finally {
            conn.release();
        }
    }

    /**
     * Tells the store where to keep its database: a folder, or null when there is no usable
     * mount. A new folder closes the current database and opens the one there, which is then
     * scanned; null closes it and reports the store missing.
     */
    static void notifyMountInfo(String databasePath)
    {
        synchronized (sLock){
            if (databasePath != null && databasePath.equals(sDatabasePath)){
                return;
            }

            closeDatabase();

            if (databasePath == null){
                postState(STATE_MISSING);
                return;
            }

            if (!openDatabase(databasePath)){
                postState(STATE_MISSING);
                return;
            }
        }

        // a newly opened database is brought up to date with the mount
        postState(STATE_SCANNING);
    }

    /**
     * Called when the mount scan ended; a completed scan makes the store ready for pre-caching, a
     * failed one takes the database offline.
     */
    static void notifyScanCompleted(boolean success)
    {
        if (success){
            postState(STATE_OK);
            return;
        }

        ContentManager.log.error("mount scan failed; closing the store");

        synchronized (sLock){
            closeDatabase();
        }
        postState(STATE_MISSING);
    }

    /**
     * Called when the database was found faulty. With rebuild, the database is deleted and made
     * anew from a full scan; otherwise it is closed.
     */
    static void notifyFaultOccurred(boolean rebuild)
    {
        String path;

        synchronized (sLock){
            path = sDatabasePath;
            closeDatabase();

            if (!rebuild || path == null){
                postState(STATE_MISSING);
                return;
            }

            ContentManager.log.notice("rebuilding the store database in " + path);

            int status = _deleteDatabase(path);
            if (status < 0){
                ContentManager.log.error("unable to delete the store database: " + status);
            }

            if (!openDatabase(path)){
                postState(STATE_MISSING);
                return;
            }
        }

        postState(STATE_SCANNING);
    }

    // opens the database in path; false (after logging) when that fails

    private static boolean openDatabase(String path)
    {
        int status = _openDatabase(path);

        if (status < 0){
            ContentManager.log.error("unable to open the store database in " + path + ": " + status);
            return false;
        }

        sDatabasePath = path;
        return true;
    }

    // closes the open database, if any, telling the content manager first. Open connections
    // fail from then on.

    private static void closeDatabase()
    {
        if (sDatabasePath == null){
            return;
        }

        postState(STATE_CLOSING);

        int status = _closeDatabase(sDatabasePath);
        if (status < 0){
            ContentManager.log.error("closing the store database failed: " + status);
        }
        sDatabasePath = null;
    }

    private static void postState(int state)
    {
        EventManager.processEvent(new Event(EVENT_STORE_STATE, state, 0, null));
    }

    /**
     * native store routines: each returns a status (StatusCodes), or a handle/ID when >= 0. They
     * have no simulator implementation.
     * - - -
     */

    private static int _openDatabase(String path)
    {
        throw new UnsupportedOperationException("no simulator implementation");
    }

    private static int _closeDatabase(String path)
    {
        throw new UnsupportedOperationException("no simulator implementation");
    }

    private static int _deleteDatabase(String path)
    {
        throw new UnsupportedOperationException("no simulator implementation");
    }

    private static int _openConnection(String path)
    {
        throw new UnsupportedOperationException("no simulator implementation");
    }

    private static int _closeConnection(int handle)
    {
        throw new UnsupportedOperationException("no simulator implementation");
    }

    private static int _getIDFromPath(int handle, String path)
    {
        throw new UnsupportedOperationException("no simulator implementation");
    }

    static int _beginTransaction(int handle)
    {
        throw new UnsupportedOperationException("no simulator implementation");
    }

    static int _commitTransaction(int handle)
    {
        throw new UnsupportedOperationException("no simulator implementation");
    }

    static int _rollbackTransaction(int handle)
    {
        throw new UnsupportedOperationException("no simulator implementation");
    }
}
