package danger.content;

import danger.util.DEBUG;
import danger.util.FileUtils;

import java.util.LinkedList;

/**
 * A store database entry mirroring one filesystem object. Path, parent and children load lazily,
 * and mState records the last successful create, update or delete.
 */
class StoreFile extends ContentFile
{
    private int mID;
    private int mParentID;
    
    private StoreFile[] mChildren; 
    
    /**
     * Times are in microseconds. dump() prints 2500000 as 2500ms and 2s using integer division.
     */
    private int mLoadElapsed;               // time to load from store
    private int mCreateElapsed;             // time to create
    private int mUpdateElapsed;             // time to update
    private int mDeleteElapsed;             // time to delete
    private int mPathElapsed;               // time to load path
    private int mParentElapsed;             // time to load parent
    private int mChildrenElapsed;           // time to load children
    
    /**
     * When null, each operation acquires its own connection and releases it afterwards.
     */
    private StoreConnection mConnection;    // database connection to use
    
    // operation state
    
    private int mState = NONE;
    
    private static final int NONE = 0;
    private static final int CREATED = 1;
    private static final int MODIFIED = 2;
    private static final int DELETED = 3;
    
    /**
     * constructors
     * - - -
     */

    // constructs a StoreFile from the store.db file

    public StoreFile(int id, StoreConnection conn) throws StoreException
    {
        // IDs must be positive, because 0 means "not loaded" for mParentID and "no mapping" from
        // PathCache.
        if (id <= 0){
            throw new IllegalArgumentException("ID is invalid");
        }
        
        mID = id;
        mConnection = conn;

        // use a temporary connection if none was given

        boolean owner = false;

        // Only a connection acquired here is released here. A caller's connection stays open.
        if (conn == null){
            owner = true;
            conn = Store.acquireConnection(true);
        }
        
        try {
            int status = _loadFromID(conn.getHandle());
            StatusDecoder.toException(status);
        }

        finally {
            if (owner){
                conn.release();
            }
        }
    }
    
    // constructs a StoreFile from the store.db file via its path
    
    public StoreFile(String path, StoreConnection conn) throws StoreException
    {
        if (path == null){
            throw new IllegalArgumentException("path is null");
        }
        
        mPath = path;
        mConnection = conn;

        // use a temporary connection if none was given

        boolean owner = false;

        if (conn == null){
            owner = true;
            conn = Store.acquireConnection(true);
        }
        
        try {
            int status = _loadFromPath(conn.getHandle());
            StatusDecoder.toException(status);

            // if it's a directory, add the mapping for looking up the parent
            // dirname in the PathCache whithout having to ask for the object

            if (isDirectory()){
                // Lets children resolve their parent ID from PathCache without another query.
                PathCache.addMapping(mPath, mID);
            }
        }

        finally {
            if (owner){
                conn.release();
            }
        }
    }

    // constructs a StoreFile from a LocalFile object. used when a new file is 
    // discovered, and we need to create a matching filesystem object in the 
    // store database.

    public StoreFile(LocalFile file, StoreConnection conn) throws StoreException
    {
        // LocalFile is mandatory!
        
        if (file == null){
            throw new IllegalArgumentException("LocalFile is null");
        }
        
        // copy from LocalFile to StoreFile...

        mConnection = conn;
        
        mPath = file.getPath();
        mName = file.getName();
        mSize = file.getSize();
        mFlags = file.getFlags();
        mCreated = file.getCreatedTime();
        mModified = file.getModifiedTime();
        mPath = file.getPath();
        mMimeType = file.getMimeType();            

        // there should NEVER be any size on the filesystem root!
        
        if (getParentID() == 1 && mSize > 0){
            ContentManager.log.error(mPath+" should never have a size > 0... "+
                    "is there a dot-file in the root?");
            throw new StoreException(StatusCodes.STORE_ERR_FSIL, "filesystem root is corrupted");
        }

        // use a temporary connection if none was given

        boolean owner = false;

        if (conn == null){
            owner = true;
            conn = Store.acquireConnection(true);
        }

        try {
            int status = _create(conn.getHandle());
            StatusDecoder.toException(status);
            
            // if create worked, mark the state as CREATED...
            
            mState = CREATED;
            CacheManager.cache(this);

            // if it's a directory, add the mapping for looking up the parent
            // dirname in the PathCache whithout having to ask for the object

            if (isDirectory()){
                PathCache.addMapping(mPath, mID);
            }
        }

        finally {
            if (owner){
                conn.release();
            }
        }
    }

    // sets the connection used for later lazy-loading
    
    public void setConnection(StoreConnection conn)
    {
        mConnection = conn;
    }
    
    /**
     * querying the object
     * - - -
     */
    
    public int getID()
    {
        return mID;
    }

    /**
     * Zero means not yet known. PathCache is tried first, and that still works after delete. The
     * database is used only for entries not deleted.
     */
    public int getParentID() throws StoreException
    {
        if (mParentID == 0){
            int id = 0;
            
            // first try from the PathCache
            // - - -
            
            id = PathCache.getID(FileUtils.getDirName(mPath));

            if (id != 0){
                mParentID = id;
                return mParentID;
            }
            
            if (mState == DELETED){
                throw new IllegalStateException("file was deleted");
            }

            // fall back to the database
            // - - - 
            
            DEBUG.timer();
            
            StoreConnection conn = mConnection;

            if (conn == null){
                conn = Store.acquireConnection(true);
            }
            
            try {
                int status = _loadParentID(conn.getHandle());
                StatusDecoder.toException(status);

                // add the mapping for the parent so that we don't have to 
                // ask for it again next time.
                
                PathCache.addMapping(FileUtils.getDirName(mPath), new Integer(mParentID));
            }
            
            finally {
                if (mConnection == null){
                    conn.release();
                }
            }
        }
        
        return mParentID;
    }

    public String getPath() throws StoreException
    {
        if (mPath == null){
            // Builds the path from the parent's cached path. Parent "/a" and name "b" give "/a/b".
            String path = PathCache.getPath(getParentID());

            if (path != null){
                mPath = path +"/"+ mName;
                return mPath;
            }

            if (mState == DELETED){
                throw new IllegalStateException("file was deleted");
            }

            StoreConnection conn = mConnection;

            if (conn == null){
                conn = Store.acquireConnection(true);
            }
            
            try {
                int status = _loadPath(conn.getHandle());
                StatusDecoder.toException(status);
            }

            finally {
                if (mConnection == null){
                    conn.release();
                }
            }
            
            // add the mapping for this path so we can look up children of this
            // directory in the PathCache

            if (isDirectory()){
                PathCache.addMapping(mPath, mID);
            }

            // Records the parent directory's ID for later getParentID() calls.
            PathCache.addMapping(FileUtils.getDirName(mPath), mParentID);
        }
        
        return mPath;
    }
    
    /**
     * Computed once and then reused. Non-directories and paths starting with "/removable0/hiptop"
     * get an empty array, never null.
     */
    public StoreFile[] getChildren() throws StoreException
    {
        if (mChildren == null){
            if (mState == DELETED){
                throw new IllegalStateException("file was deleted");
            }

            try {
                String path = getPath();

                if (isDirectory() == false){
                    mChildren = new StoreFile[0];
                } 

                // don't descend into any /removable0/hiptop mounts
                // - - -

                else if (path.startsWith("/removable0/hiptop")){
                    mChildren = new StoreFile[0];
                }

                // otherwise, go ahead and do the query
                // - - -

                else {
                    StoreConnection conn = mConnection;

                    if (conn == null){
                        conn = Store.acquireConnection(true);
                    }

                    try {
                        int status = _loadChildren(conn.getHandle());
                        StatusDecoder.toException(status);

                        // once we've done this, if we have a StoreConnection,
                        // push it into the child objects, so they can do 
                        // lazy-loading if they need to...

                        if (mConnection != null){
                            for (int i=0; i<mChildren.length; i++){
                                mChildren[i].setConnection(mConnection);
                            }
                        }
                    }

                    finally {
                        if (mConnection == null){
                            conn.release();
                        }
                    }
                }
            }
            
            catch (StoreException ex){
                throw ex;
            }
        }

        return mChildren;
    }
    
    /**
     * modifying, creating and deleting the object. this function expects to
     * have only the data retrieved from the filesystem with which to update
     * the object. it can not be used to explicitly update certain fields that
     * are not actually representative of any filesystem element. thus this 
     * function is essentially meant only for the context of PathScanner.
     * 
     * note: this function will not allow you to modify the filesystem Root 
     * object if the filesize is > 0.
     * 
     * - - -
     */
    
    public void update(LocalFile local) throws StoreException
    {
        if (local == null){
            throw new IllegalArgumentException("LocalFile is null");
        }
        
        if (mState == DELETED){
            throw new IllegalStateException("file was deleted");
        }

        // Checked before any field changes, so a rejected update leaves this object unchanged.
        if (getParentID() == 1 && local.getSize() > 0){
            ContentManager.log.error(local.getPath()+" should never have a size > 0... "+
                    "is there a dot-file in the root?");
            throw new StoreException(StatusCodes.STORE_ERR_FSIL, "filesystem root is corrupted");
        }

        int flags = local.getFlags();
        if (flags > 0){
            mFlags = flags;
        }

        int size = local.getSize();
        if (size >= 0){
            mSize = size;
        }
        
        long created = local.getCreatedTime();
        if (created > 0){
            mCreated = created;
        }

        long modified = local.getModifiedTime();
        if (modified > 0){
            mModified = modified;
        }
        
        mMimeType = local.getMimeType();
        
        // use a temporary connection if none was given

        boolean owner = false;
        StoreConnection conn = mConnection;

        if (conn == null){
            owner = true;
            conn = Store.acquireConnection(true);
        }
        
        try {
            int status = _update(conn.getHandle());
            StatusDecoder.toException(status);
            
            // Set only after _update succeeded.
            mState = MODIFIED;
            CacheManager.cache(this);
        }

        finally {
            if (owner){
                conn.release();
            }
        }
    }
    
    /**
     * Fails on an entry already deleted, so each object is deleted at most once.
     */
    public void delete() throws StoreException
    {
        if (mState == DELETED){
            throw new IllegalStateException("file was deleted");
        }

        // if this object has children, each child object is deleted from
        // the database before the parent.
        
        StoreConnection conn = mConnection;
        
        if (conn == null){
            conn = Store.acquireConnection(true);
        }
        
        try {
            // delete children first... if needed
            // - - -
            
            LinkedList<StoreFile> files = new LinkedList();
            
            if (isDirectory()){
                LinkedList<StoreFile> checkList = new LinkedList();
                checkList.add(this);
                
                StoreFile file = null;
                StoreFile[] children = null;
                
                // Breadth-first walk. Plain files are deleted at once through their own delete().
                // Directories are pushed to the front of files, so deeper ones come first. For /a
                // containing /a/b containing /a/b/c, files ends as [c, b, a].
                while (checkList.size() > 0){
                    file = checkList.removeFirst();
                    children = file.getChildren();
                    
                    ContentManager.log.debug("deleting "+children.length+" children");
                    
                    for (int i=0; i<children.length; i++){
                        StoreFile child = children[i];
                        if (child.isDirectory()){
                            checkList.addLast(child);
                        } else {
                            child.delete();
                        }
                    }
                    
                    files.addFirst(file);
                }
            } 
            
            else {
                files.add(this);
            }            
            
            // then delete the parent
            // - - -
            
            for (StoreFile file: files){

                // A failure stops the loop. Entries handled earlier stay marked DELETED.
                int status = file._delete(conn.getHandle());
                StatusDecoder.toException(status);

                file.mState = DELETED;

                // notify listeners only if in running state
                
                if (ContentManager.isStoreReady()){
                    ContentManager.notifyContentListeners(file);
                }
            }
        }

        finally {
            if (mConnection == null){
                conn.release();
            }
        }
    }
    
    public boolean isCreated()
    {
        return (mState == CREATED);
    }

    public boolean isDeleted()
    {
        return (mState == DELETED);
    }

    public boolean isModified()
    {
        return (mState == MODIFIED);
    }
    
    /********************************************************/
    
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("StoreFile: [");
        sb.append("name='"+mName+"'");
        sb.append(", id="+mID);
        sb.append(", parent="+mParentID);
        sb.append(", mime="+mMimeType);
        sb.append(", flags="+Integer.toBinaryString(mFlags));
        sb.append(", size="+mSize);
        sb.append(", created="+mCreated);
        sb.append(", modified="+mModified);
        sb.append("]");
        return sb.toString();
    }
    
    public void dump()
    {
        ContentManager.log.info(""+this);

        // display all elapsed times that are greater than 0us
        // - - -
        
        if (mLoadElapsed > 0){
            ContentManager.log.info(" . load object:   "+mLoadElapsed+"us | "+(mLoadElapsed/1000)+"ms | "+(mLoadElapsed/1000/1000)+"s");
        }
        if (mCreateElapsed > 0){
            ContentManager.log.info(" . create object: "+mCreateElapsed+"us | "+(mCreateElapsed/1000)+"ms | "+(mCreateElapsed/1000/1000)+"s");
        }
        if (mUpdateElapsed > 0){
            ContentManager.log.info(" . update object: "+mUpdateElapsed+"us | "+(mUpdateElapsed/1000)+"ms | "+(mUpdateElapsed/1000/1000)+"s");
        }
        if (mDeleteElapsed > 0){
            ContentManager.log.info(" . delete object: "+mDeleteElapsed+"us | "+(mDeleteElapsed/1000)+"ms | "+(mDeleteElapsed/1000/1000)+"s");
        }
        if (mPathElapsed > 0){
            ContentManager.log.info(" . load path:     "+mPathElapsed+"us | "+(mPathElapsed/1000)+"ms | "+(mPathElapsed/1000/1000)+"s");
        }
        if (mParentElapsed > 0){
            ContentManager.log.info(" . load parent:   "+mParentElapsed+"us | "+(mParentElapsed/1000)+"ms | "+(mParentElapsed/1000/1000)+"s");
        }
        if (mChildrenElapsed > 0){
            ContentManager.log.info(" . load children: "+mChildrenElapsed+"us | "+(mChildrenElapsed/1000)+"ms | "+(mChildrenElapsed/1000/1000)+"s");
        }
        
        ContentManager.log.info("path: '"+mPath+"'");
        
        if (mChildren != null){
            ContentManager.log.info("start children - - - - -");
            for (int i=0; i<mChildren.length; i++){
                mChildren[i].dump();
            }
            ContentManager.log.info("end children - - - - -");
        }
    }

    /********************************************************/

    // this hits on three elements that can indicate a filesystem element has 
    // been modified:
    // . the size has changed
    // . the mtime has changed
    // . the ctime has changed
    
    boolean matches(LocalFile local)
    {
        if (local == null){
            throw new IllegalArgumentException("LocalFile is null");
        }
        
        return (mSize == local.getSize() && 
                mModified == local.getModifiedTime() && 
                mCreated == local.getCreatedTime());
    }    
    
    /**
     * these functions have no simulator implementation.
     * - - -
     */

    private int _loadFromPath(int handle)
    {
        // Each native routine returns a status that callers pass to StatusDecoder.
        throw new UnsupportedOperationException("no simulator implementation");
    }

    private int _loadFromID(int handle)
    {
        throw new UnsupportedOperationException("no simulator implementation");
    }
    
    private int _create(int handle)
    {
        throw new UnsupportedOperationException("no simulator implementation");
    }
    
    private int _update(int handle)
    {
        throw new UnsupportedOperationException("no simulator implementation");
    }
    
    private int _delete(int handle)
    {
        throw new UnsupportedOperationException("no simulator implementation");
    }
    
    private int _loadPath(int handle)
    {
        throw new UnsupportedOperationException("no simulator implementation");        
    }

    private int _loadParentID(int handle)
    {
        throw new UnsupportedOperationException("no simulator implementation");        
    }
    
    private int _loadChildren(int handle)
    {
        throw new UnsupportedOperationException("no simulator implementation");        
    }
}
