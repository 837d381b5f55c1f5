package danger.content;

import danger.lock.SystemLockManager;
import danger.storage.StorageManager;
import danger.util.FileUtils;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Mirrors one filesystem tree into the store. All queues and the abort flag are static, so one
 * scan's state is shared by every caller, and reset() wipes it.
 */
class PathScanner
{
    private static MountScanner sMountScanner; 
    
    /**
     * Store entries still waiting to be compared with the filesystem, walked breadth-first.
     */
    private static LinkedList<StoreFile> sStoreFileList     = new LinkedList();    
    /**
     * Local entries keyed by path, waiting for a store entry at the same path. Whatever is left
     * after the store walk is new on disk.
     */
    private static HashMap<String, LocalFile> sLocalFileMap = new HashMap();
    /**
     * Local entries with no store counterpart, queued for creation in FIFO order so a directory is
     * created before its children.
     */
    private static LinkedList<LocalFile> sLocalFileList     = new LinkedList();
    private static volatile boolean sWasAborted = false;
    
    /**
     * Only raises the flag. The running scan notices it at its next queue step and unwinds.
     */
    public static void abort()
    {
        synchronized (PathScanner.class){
            sWasAborted = true;
        }
    }
    
    /**
     * Fails before any thread exists when the filesystem is in safe mode. Creating the
     * MountScanner resets the shared state, which also clears an abort requested earlier.
     */
    public static void startMountScan()
    {
        if (StorageManager.inSafeMode()){
            ContentManager.log.error("unable to start mount scan: filesystem safe-mode on");
            throw new IllegalStateException("filesystem is read-only");
        }

        synchronized (PathScanner.class){
            if (sMountScanner != null && sMountScanner.isAlive()){
                sWasAborted = true;
                try {
                    sMountScanner.join();
                } catch (InterruptedException ex){
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException("interrupted while stopping previous mount scan");
                }
            }
            sMountScanner = new MountScanner();
            sMountScanner.start();
        }
    }
    
    /**
     * The exception leaves process() with its transaction still open, so the finally block rolls
     * back the whole pass.
     */
    private static void checkIfAborted()
    {
        if (sWasAborted){
            ContentManager.log.error("path processing has been aborted");
            throw new IllegalStateException("path processing has been aborted");
        }
    }
    
    /**
     * Also clears PathCache, so path-to-ID lookups from a previous scan are never reused.
     */
    private static void reset()
    {
        PathCache.clear();
        
        sWasAborted = false;
        sLocalFileMap.clear();
        sLocalFileList.clear();
        sStoreFileList.clear();
    }
    
    // process(): synchronizes a given pathname between the file system and
    // the store, walking down through all of its children.
    //
    // When forceUpdate is set, every file present in both places is updated
    // in the store, even if size and times match.
    
    
    public static void process(String path, boolean forceUpdate) throws StoreException
    {
        // Everything runs in one transaction: either every change from both passes is committed,
        // or none is.
        StoreConnection conn = null;
        
        try {
            conn = Store.acquireConnection(false);
            conn.beginTransaction();
            
            LocalFile localFile = null;
            StoreFile storeFile = null;
            
            // start with the path
            
            try {
                // Failures here are swallowed. A path missing on disk makes its store entry get
                // deleted, and a path missing from the store is created in the second pass.
                localFile = new LocalFile(path);
                sLocalFileMap.put(localFile.getPath(), localFile);
            } catch (StoreException ex){
            }
            
            try {
                storeFile = new StoreFile(path, conn);
                sStoreFileList.add(storeFile);
            } catch (StoreException ex){
            } 

            // update queue for foreach object with any existing files
            // - - -
            while (sStoreFileList.isEmpty() == false){
                checkIfAborted();

                try {
                    storeFile = sStoreFileList.removeFirst();
                    // A null result means the entry no longer exists on disk, and updateStore
                    // deletes it.
                    localFile = sLocalFileMap.remove(storeFile.getPath());
            
                    // do the update..
                    // - - -
                    updateStore(localFile, storeFile, conn, forceUpdate);
                    // - - -

                    if (!storeFile.isDeleted() && storeFile.isDirectory()){
                        StoreFile[] children = storeFile.getChildren();
                        for (int i=0; i<children.length; i++){
                            sStoreFileList.add(children[i]);
                        }
                    }
                
                    // Local children go into the map before their store siblings are dequeued.
                    // Since the store walk is breadth-first, each store child finds its local twin
                    // by path.
                    if (localFile != null && localFile.isDirectory()){
                        LocalFile[] lchildren = localFile.getChildren();
                        for (int i=0; i<lchildren.length; i++){
                            sLocalFileMap.put(lchildren[i].getPath(), lchildren[i]);
                        }
                    }
                } catch (StoreException ex){
                    // A failure on one entry is logged and skipped. Changes already made stay in
                    // the transaction.
                    ContentManager.log.error("caught exception: "+ex);
                    ex.printStackTrace();
                
                    ContentManager.log.notice("skipping...");
                }
            }

            // all files in the store have been processed, so take the remaining
            // files in the map - they should be added to the list for insertion
            // into the store..
        
            sLocalFileList.addAll(sLocalFileMap.values());
            sLocalFileMap.clear();

            // update queue for foreach object without an existing file
            // - - -
            while (sLocalFileList.isEmpty() == false){
                checkIfAborted();

                try {
                    localFile = sLocalFileList.removeFirst();
                    // do the update..
                    // - - -
                    updateStore(localFile, null, conn, forceUpdate);
                    // - - -
                
                    if (localFile.isDirectory()){
                        LocalFile[] children = localFile.getChildren();
                        for (int i=0; i<children.length; i++){
                            sLocalFileList.add(children[i]);
                        }
                    }
                } catch (StoreException ex){
                    ContentManager.log.error("caught exception: "+ex);
                    ex.printStackTrace();
                
                    ContentManager.log.notice("skipping...");
                }
            }

            // Reached only if both passes finish. An abort or other exception skips this, and the
            // finally block rolls back.
            conn.commitTransaction();
        }

        finally {
            if (conn != null && conn.isValid()){
                if (conn.hasActiveTransaction()){
                    conn.rollbackTransaction();
                }
                conn.release();
            }
        }
    }
    
    /**
     * Rules apply in order: gone locally, delete; under /removable0/hiptop, leave alone; absent
     * from store, create; size or time differs, update; forced, update; mime type unknown in store
     * but known locally, update. Otherwise nothing changes.
     */
    private static void updateStore(LocalFile localFile, StoreFile storeFile, 
                StoreConnection conn, boolean forceUpdate) throws StoreException 
    {
        String path = (localFile != null)? localFile.getPath(): storeFile.getPath();
        
        if (localFile == null){
            storeFile.delete();
            return;
        }
        
        // do not update any files that are under /removable0/hiptop
        if (FileUtils.isPathContained(localFile.getPath(), "/removable0/hiptop", false)){
            return;
        }
        
        // if we have a local file, but not a matching store file, create the 
        // store file.
        
        if (storeFile == null){
            new StoreFile(localFile, conn);
        }
        
        // if the files don't match based on size and times, update it
        
        else if (storeFile.matches(localFile) == false){
            storeFile.update(localFile);
        }
        
        else if (forceUpdate == true){
            storeFile.update(localFile);
        }
        
        // if the mimetype is unknown in the store, but different from the one
        // on the local file system, update it

        else if (storeFile.getMimeType().equals("application/unknown") && 
                localFile.getMimeType().equals("application/unknown") == false){
            storeFile.update(localFile);
        }
    }
    
    /**
     * The constructor runs on the starting thread, so the queues are empty before run() begins.
     */
    static class MountScanner extends Thread
    {        
        public MountScanner()
        {
            super("MountScanner");
            PathScanner.reset();
        }
        
        public void run()
        {
            // Stays null unless the sleep constraint was taken, so finally removes only what was
            // added.
            String token = null;
            try {
                String root = ContentManager.getMount();
                if (root == null){
                    ContentManager.log.error("no mount to scan");
                    // Routed to the catch below, which reports the scan as failed.
                    throw new NullPointerException("root is null");
                }

                // prevent the system from sleeping

                token = SystemLockManager.addSystemSleepConstraint(getClass().getName());

                // process the mount, looking for new, updated and deleted files

                process(root, false);
            }

            catch (Throwable ex){
                ContentManager.log.error("mount scan aborted");
                ContentManager.log.error(" . caught exception: "+ex.getMessage());
                ex.printStackTrace();
                Store.notifyScanCompleted(false);
                return;
            }

            finally {
                // allow the system to sleep again
                
                if (token != null){
                    SystemLockManager.removeSystemSleepConstraint(token);
                    token = null;
                }

                // Cleared after every scan, whether it succeeded or failed.
                PathCache.clear();
            }

            // Reached only when process() returned normally.
            Store.notifyScanCompleted(true);
        }
    }
}
