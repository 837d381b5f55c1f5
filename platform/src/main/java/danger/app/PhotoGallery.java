package danger.app;

import danger.io.NetworkObject;
import danger.io.PhotoGallerySyncObjectStore;
import danger.io.SyncObjectStore;
import danger.system.Settings;
import danger.util.DEBUG;
import danger.util.VectorUtils;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * Process-wide photo gallery. Each record lives both in mRecords and, as bytes, in the shared data
 * store at the same index. Every add and remove changes both, so the two indexes stay aligned. A
 * worker thread forwards locally added records to the object store.
 */
public final class PhotoGallery extends Listener implements Runnable
{
    /**
     * Return an instance of the PhotoGallery. 
     * Ensures Singleton pattern.
     */
    public static final PhotoGallery instance()
    {
        synchronized (sSingletonLock)
        {
            if (sInstance == null)
            {
                sInstance = new PhotoGallery();
                // sInstance is set first so that a reentrant call to instance() on this thread
                // during openGallery returns this object instead of building a second one. A call
                // from the new thread waits on sSingletonLock until this block exits and then sees
                // this object.
                sInstance.openGallery(); /* Must be called AFTER the above statement (circular reference/initialization) */
            }
        }
        return sInstance;
    }

    /**
     * Initialize a PhotoGalleryController
     * <p>
     * @param gc  the PhotoGalleryController to be initialized
     * <p>
     * @param l   the Listener to be added as an observer, may be null
     */
    public final void initGalleryController(PhotoGalleryController gc, Listener l)
    {
        synchronized (mGalleryLock)
        {
            // The controller gets the same Vector object this class keeps. It is read while no add
            // or remove holding the gallery lock can run.
            gc.initWithPhotoRecords(mRecords);
            if (l != null)
                addObserver(l);
        }
    }

    /**
     * Handle an incoming Event
     * <p>
     * @param event  the Event to be received
     * <p>
     * @return Returns true when the Event was consumed, false otherwise
     */
    public final boolean receiveEvent(Event event)
    {
        switch (event.type)
        {
            case SyncObjectStore.EVENT_SYNCOBJECT_ADD:
                handleObjectAdd((PhotoRecord)event.argument);
                return true;
            case SyncObjectStore.EVENT_SYNCOBJECT_DELETE_ALL:
                handleObjectDeleteAll();
                return true;
            case SyncObjectStore.EVENT_SYNCOBJECT_DELETE:
                handleObjectDelete((PhotoRecord)event.argument);
                return true;
            case SyncObjectStore.EVENT_SYNCOBJECT_UPDATE_ALL:
                handleObjectUpdateAll((Vector)event.argument);
                return true;
            case SyncObjectStore.EVENT_SYNCOBJECT_UPDATE:
                handleObjectUpdate((PhotoRecord)event.argument);
                return true;
            // event.data carries the offered version.
            case SyncObjectStore.EVENT_SYNCOBJECT_VERSION_PREF:
                handleObjectVersionPref(event.data);
                return true;
            case EventType.EVENT_PHOTO_RECORD: // record property change
                PhotoRecord pr = (PhotoRecord)event.argument;
                synchronized (mGalleryLock)
                {
                    if (event.what == EventType.NAME_CHANGED)
                    {
                        /*
                         * We have been renamed, let the sync'er know.
                         */
                        mObjectStore.renameRecord(pr);
                    }
                    // Every property change rewrites the stored bytes of the record found by uid.
                    // Only the rename case also tells the object store.
                    mGalleryDB.setRecordData(getIndexForRecordWithUid(pr.getUid()), pr.getByteArray());
                }
                return true;
            case EventType.EVENT_APP_NETWORK:
                networkEvent(event.argument);
                return true;
            default:
                return super.receiveEvent(event);
        }
    }

    /*=================================
        Public Method: networkEvent

      Process a network event (just pass to object store).
      
     =================================*/
    public final void networkEvent(Object event)
    {
        mObjectStore.handleNetworkEvent(event);
    }


    /*****************************************************************************
     *
     * Multi-Threaded private code
     *
     *****************************************************************************/

    /*=================================
        Method: run

      For the PhotoGallery thread.  Responsible for synchronizing with
      Object Store.
      
     =================================*/
    public final void run()
    {
        // Loading and object store setup already ran in openGallery, so this call returns at once.
        initGallery();

        while (mKeepWorking)
        {
            try
            {
                PhotoRecord pr = null;

                // Takes one queued Event per pass in FIFO order. addRecordInternal queues them and
                // notifies this lock.
                synchronized(mPendingRecordsToAdd)
                {                    
                    while(mPendingRecordsToAdd.size() < 1 && mKeepWorking)
                    {
                        mPendingRecordsToAdd.wait();
                    }            
                    // Get one Event off the Pending Records Queue
                    final Event e = (Event) mPendingRecordsToAdd.elementAt(0); // FIFO
                    mPendingRecordsToAdd.removeElementAt(0);
                    pr = (PhotoRecord) e.argument;
                }

                // An Event without a PhotoRecord argument is dropped.
                if (pr == null)
                {
                    continue;
                }

                // Called outside the queue lock so new records can be queued while the store
                // handles this one.
                mObjectStore.addAndUpdateObject(pr);
            }
            catch(Throwable e)
            {                
                // A failure is logged and the loop goes on while mKeepWorking stays true.
                DEBUG.p("*** SHOW ALEX ***");
                DEBUG.p("PhotoGallery.Run threw an exception!");
                e.printStackTrace();
            }
        }

        // Cleared so openGallery can start a fresh thread.
        mGalleryThread = null;
    }


    /*****************************************************************************
     *
     * Public interface
     *
     *****************************************************************************/

    /*=================================
        Public Method: getProtocolVersion

        Return the PhotoGallery protocol version.
    =================================*/
    public static final int getProtocolVersion()
    {
        return PROTOCOL_VERSION;
    }

    
    /*=================================
        Public Method: addObserver

        Add a listener to be notified of gallery changes.
      
     =================================*/
    public final void addObserver(Listener l)
    {
        synchronized (mObservers)
        {
            // Held weakly so registering does not keep a listener alive; cleared entries are
            // dropped in notifyObservers. Adding the same listener twice gives two entries and two
            // notifications per change.
            WeakReference wr = new WeakReference(l);
            mObservers.addElement(wr);
        }
    }
    
    
    /*=================================
        Public Method: removeObserver

        Remove a listener.
      
     =================================*/
    public final void removeObserver(Listener l)
    {
        synchronized (mObservers)
        {
            int i;
            int s = mObservers.size() - 1;
            // Runs from the end so removeElementAt does not shift entries not yet checked. Every
            // entry for l is removed, duplicates included.
            for (i = s; i >= 0; --i)
            {
                WeakReference wr = (WeakReference)mObservers.elementAt(i);
                if (l == wr.get())
                {
                    mObservers.removeElementAt(i);
                }
            }
        }
    }

    /*=================================
        Public Method: rotateRecord

        Rotate the given Photo Record by rot degrees.
     =================================*/
    public final void rotateRecord(PhotoRecord pr, int rot)
    {
        mObjectStore.rotateRecord(pr, rot);
    }


    /*=================================
        Private Method: addRecordInternal

        Add a new record to the gallery data store.

        @return Returns true if successful, false if the record could not be added.
                The record is only queued for ObjectStore sync when syncWithOS is true.
     =================================*/
    private final boolean addRecordInternal(PhotoRecord pr, boolean syncWithOS)
    {
        DEBUG.p("PhotoGallery.addRecordInternal CALLED with photo record of size "+pr.getRawBitmapDataSize());
        DEBUG.p("         Gallery current size = "+getCurrentSize());
        DEBUG.p("    Gallery absolute max size = "+DEFAULT_MAX_SIZE_SERVER);

        synchronized (mGalleryLock)
        {
            // Only the absolute limit is checked here; the user quota is enforced by addRecord.
            // Sync handlers call this directly, so records from the server can fill the store up
            // to DEFAULT_MAX_SIZE_SERVER. The test is strict: with 3,000,000 bytes used, a
            // 670,016-byte record sums to 3,670,016 and is rejected.
            if (pr.getRawBitmapDataSize()+getCurrentSize() >= DEFAULT_MAX_SIZE_SERVER)
            {
                DEBUG.p("addRecordInternal REJECTING photo record of size "+pr.getRawBitmapDataSize()+" due to absolute limit");
                return false;
            }
            
            // add the record to the data store
            mGalleryDB.addRecord(pr.getByteArray());
            mRecords.addElement(pr);

            // Registers for property changes so edits are written back through the -100 case of
            // receiveEvent.
            pr.addObserver(this); // receive property changes
            // Marked synced even when not queued, as for records that came from the store.
            pr.setSyncedWithObjectStore(true);
        }
        
        if (syncWithOS)
        {
            synchronized(mPendingRecordsToAdd)
            {
                // Priority is always 1, since this branch runs only when syncWithOS is true.
                mPendingRecordsToAdd.addElement(
                    new Event(0, 0, syncWithOS ? 1 : 0 /* priority */, pr));
                mPendingRecordsToAdd.notify();
            }
        }
        // Sent after both locks are released. Observers get what 1 for an add and 2 for a remove.
        notifyObservers(EventType.EVENT_PHOTO_GALLERY, EventType.RECORD_ADDED, 0, pr);
        return true;
    }


    /*=================================
        Public Method: addRecord

        Add a new record to the gallery data store.

        @return Returns true if successful, false if the record could not be added.
     =================================*/
    public final boolean addRecord(PhotoRecord pr, boolean syncWithOS)
    {
        if (pr == null)
        {
            return false;
        }
        DEBUG.p("PhotoGallery.addRecord CALLED with photo record of size "+pr.getRawBitmapDataSize());
        DEBUG.p("    Gallery current size = "+getCurrentSize());
        DEBUG.p("    Gallery maximum size = "+getMaximumSize());

        synchronized (mGalleryLock)
        {
            // Quota check against sMaxSize. With the default 1,835,008 and 1,800,000 bytes used, a
            // 35,008-byte record sums to the limit and is refused. The lock is held across
            // addRecordInternal, which takes it again and checks only the absolute limit.
            if (isFull() || pr.getRawBitmapDataSize()+getCurrentSize() >= getMaximumSize())
            {
                DEBUG.p("addRecord REJECTING photo record of size "+pr.getRawBitmapDataSize()+" due to quota limit");
                return false;
            }
            return addRecordInternal(pr, syncWithOS);
        }
    }


    /*=================================
        Public Method: removeRecord

        Remove the PhotoRecord from the data store with matching uid.

        @return Returns true if successful, false if the record could not be removed.
     =================================*/
    public final boolean removeRecord(PhotoRecord pr)
    {
        boolean removed = false;
        synchronized (mGalleryLock)
        {
            // pr must be non-null. An unknown uid gives index -1 and a false result. The object
            // store is told as well.
            int idx = getIndexForRecordWithUid(pr.getUid());
            removed = removeRecordAtIndex(idx, true);
        }
        return removed;
    }
    
    /*=================================
        Public Method: getRecordIndexWithUid

        Fetch the index of the PhotoRecord from the data store with matching uid.

        @return Returns an int >= 0 if successful, -1 otherwise.
     =================================*/
    public final int getRecordIndexWithUid(int uid)
    {
        // The first match wins; the result is -1 when no record has the uid.
        return getIndexForRecordWithUid(uid);
    }

    /*=================================
        Public Method: getRecordWithUid

        Fetch the PhotoRecord from the data store with matching uid.

        @return Returns the PhotoRecord if successful, null otherwise.
     =================================*/
    public final PhotoRecord getRecordWithUid(int uid)
    {
        PhotoRecord pr = null;
        synchronized (mGalleryLock)
        {
            int idx = getIndexForRecordWithUid(uid);
            pr = getRecordAtIndex(idx);
        }
        return pr;
    }


    /*=================================
        Public Method: getRecordAtIndex

        Fetch the PhotoRecord from the data store at the given index.

        @return Returns the PhotoRecord if successful, null otherwise.
     =================================*/
    public final PhotoRecord getRecordAtIndex(int idx)
    {
        PhotoRecord pr = null;
        synchronized (mGalleryLock)
        {
            // Out-of-range indexes, including -1 from a failed uid lookup, give null rather than
            // an exception.
            if (idx < 0 || idx >= mRecords.size())
            {
                return null;
            }

            // fetch the appropriate record
            pr = (PhotoRecord)mRecords.elementAt(idx);
        }
        return pr;
    }

    /*=================================
        Public Method: getRecordCount

        @return Returns the count of PhotoRecord's stored
     =================================*/
    public final int getRecordCount()
    {
        return mRecords.size();
    }
    
    
    /*=================================
        Public Method: lowMemoryPanic

        Release all our decoded bitmap memory.
      
     =================================*/
    public final void lowMemoryPanic()
    {
        synchronized(mGalleryLock)
        {
            int i;
            int s = mRecords.size();
            for (i = 0; i < s; ++i)
            {
                PhotoRecord pr = (PhotoRecord)mRecords.elementAt(i);
                // Only decoded bitmaps are released; records and stored bytes stay.
                pr.releaseDecodedBitmap();
            }
        }
    }


    /*=================================
        Public Method: getCurrentSize

        @return Returns the current byte count for all stored records.
     =================================*/
    public final int getCurrentSize()
    {
        int bytesUsed = 0;
        synchronized (mGalleryLock)
        {
            // This is the used byte count as the data store reports it, not a sum over mRecords.
            bytesUsed = mGalleryDB.getBytesUsed();
        }
        
        return bytesUsed;
    }

    /*=================================
        Public Method: getMaximumSize

        @return Returns the maximum byte count allowed for all stored records.
     =================================*/
    public static final int getMaximumSize()
    {
        // Starts at DEFAULT_MAX_SIZE and can only be raised, once, in initGallery.
        return sMaxSize;
    }



    /*=================================
        Public Method: getMaxRecordCount

        @return Returns the maximum number of photo records.
          DEPRECATED.  Use getCurrentSize & getMaximumSize
     =================================*/
    public static final int getMaxRecordCount()
    {
        DEBUG.p(" * ");
        DEBUG.p(" * PhotoGallery.getMaxRecordCount() is deprecated");
        DEBUG.p(" *     use getCurrentSize() & getMaximumSize()");
        DEBUG.p(" * ");
        // Always DEFAULT_MAX_RECORD_COUNT. Nothing in this class assigns it again, and no add
        // checks it.
        return sMaxRecordCount;
    }
    
    
    /*=================================
        Public Method: isFull

        @return True if there's no room for more photos, false otherwise.
     =================================*/
    public final boolean isFull()
    {
        boolean full = false;
        // The gallery also counts as full at exactly the maximum.
        if (getCurrentSize() >= getMaximumSize())
        {
            full = true;
        }
        return full;
    }



    /*****************************************************************************
     *
     * Private ObjectStore Methods
     *
     *****************************************************************************/
    /*=================================
        Private Method: handle*

        Handle synchronization events for the gallery.
      
     =================================*/
    private final void handleObjectVersionPref(int ver)
    {
        // Clamps to what this side supports: an offer of 5 gives 3, and an offer of 2 stays 2.
        if (ver > PROTOCOL_VERSION)
        {
            mProtocolVersion = PROTOCOL_VERSION;
        }
        else
        {
            mProtocolVersion = ver;
        }
    }
    private final void handleObjectAdd(PhotoRecord pr)
    {
        synchronized (mGalleryLock)
        {
            // Any local record with this uid is removed without telling the store. The incoming
            // one is then added without being queued back. If the absolute limit rejects the new
            // one, neither copy remains.
            int idx = getIndexForRecordWithUid(pr.getUid());
            removeRecordAtIndex(idx, false);
            addRecordInternal(pr, false); // re-add the new one
        }
    }
    private final void handleObjectUpdate(PhotoRecord pr)
    {
        // updates are ignored
    }
    private final void handleObjectUpdateAll(Vector v)
    {
        synchronized (mGalleryLock)
        {
            // Removes from the last index down, so each removal leaves the lower indexes valid in
            // both the data store and mRecords.
            int i;
            // delete all records from the shared data store
            for (i = mGalleryDB.getRecordCount() - 1; i >= 0; --i)
            {
                removeRecordAtIndex(i, false);
            }

            // add all the records passed in (don't add to OS)
            int s = v.size();
            // Records are added in order, each against the absolute limit, so once it is reached
            // the rest are skipped without notice. Each removal and each add notifies observers.
            for (i = 0; i < s; ++i)
            {
                PhotoRecord pr = (PhotoRecord)v.elementAt(i);
                addRecordInternal(pr, false);
            }
        }
    }
    private final void handleObjectDelete(PhotoRecord pr)
    {
        synchronized (mGalleryLock)
        {
            // An unknown uid leaves the gallery unchanged.
            int idx = getIndexForRecordWithUid(pr.getUid());
            removeRecordAtIndex(idx, false);
        }
    }
    private final void handleObjectDeleteAll()
    {
        synchronized (mGalleryLock)
        {
            for (int i = mGalleryDB.getRecordCount() - 1; i >= 0; --i)
            {
                removeRecordAtIndex(i, false);
            }
        }
    }

    /*=================================
        Private Method: getIndexForRecordWithUid

        Find the index of the PhotoRecord with the given uid.
      
        @return Returns index of the record if found, -1 otherwise.
     =================================*/
    private final int getIndexForRecordWithUid(int uid)
    {
        int idx = -1;
        synchronized (mGalleryLock)
        {
            int i;
            int s = mRecords.size();
            for (i = 0; i < s; ++i)
            {
                PhotoRecord pr = (PhotoRecord)mRecords.elementAt(i);
                if (pr.getUid() == uid)
                {
                    idx = i;
                    break;
                }
            }
        }

        return idx;
    }

    private final boolean removeRecordAtIndex(int idx, boolean removeFromObjectStore)
    {
        // Bounds are checked there, so -1 just returns false.
        PhotoRecord pr = getRecordAtIndex(idx);

        if (pr == null)
        {
            return false;
        }

        /*
         *  Remove the entry from the "to-be-added" list.
         */
        synchronized(mPendingRecordsToAdd)
        {
            // Drops the first queued Event with this uid, so the worker does not send a record
            // that is already gone. Callers holding mGalleryLock take this queue lock inside it,
            // and the worker never takes the gallery lock while holding the queue lock.
            int s = mPendingRecordsToAdd.size();
            for (int i = 0; i < s; ++i)
            {
                Event e = (Event) mPendingRecordsToAdd.elementAt(i);
                PhotoRecord ppr = (PhotoRecord) e.argument;
                if (pr.getUid() == ppr.getUid())
                {
                    mPendingRecordsToAdd.removeElementAt(i);
                    break;
                }
            }
        }

        synchronized (mGalleryLock)
        {
            if (removeFromObjectStore)
            {
                mObjectStore.removeObject(pr);
            }
            // This keeps the store and mRecords in step only while idx is the position of pr in
            // both. The store removes by index and mRecords by identity.
            mGalleryDB.removeRecord(idx);
            VectorUtils.eqRemoveElement(mRecords, pr);
            pr.removeObserver(this);
            notifyObservers(EventType.EVENT_PHOTO_GALLERY, EventType.RECORD_REMOVED, 0, pr);
        }
        return true;
    }

    /*=================================
        Private Method: notifyObservers

        Send the given event to all Observers
      
     =================================*/
    private final void notifyObservers(int type, int what, int data, Object argument)
    {
        synchronized (mObservers)
        {
            int s = mObservers.size();
            for (int i = 0; i < s; ++i)
            {
                WeakReference wr = (WeakReference)mObservers.elementAt(i);
                Listener obs = (Listener)wr.get();
                if (obs != null)
                {
                    obs.sendEvent(type, what, data, argument);
                }
                else
                {
                    // Cleared references are pruned here. Stepping s and i back re-examines the
                    // entry that shifted into slot i.
                    mObservers.removeElementAt(i);
                    --s;
                    --i;
                }
            }
        }
    }

    /*=================================
        Private Method: openGallery
      
        Initializes the Gallery & its ObjectStore, then starts the gallery thread
     =================================*/    
    private final void openGallery()
    {
        synchronized (mGalleryLock)
        {
            initGallery();
            if (mGalleryThread == null)
            {
                // Set before start so run() enters its loop. The null check keeps one worker per
                // instance.
                mKeepWorking = true;
                mGalleryThread = new Thread(this, "PhotoGallery");
                mGalleryThread.start(); // run()
            }
        }
    }


    /*=================================
        Private Method: initGallery

        Load the stored records and start syncing with the ObjectStore
     =================================*/    
    private final void initGallery()
    {
        synchronized (mGalleryLock)
        {
            // The flag is static, so loading and store setup happen once per process.
            if (!sInitialized)
            {
                /* get the max gallery size from the settings */
                int maxSize = Settings.getIntValue(MAX_SIZE_IN_BYTES, -1);
                // A setting can only raise the limit, and the -1 default leaves it unchanged. For
                // example 4,000,000 replaces 1,835,008, while 1,000,000 is ignored.
                if (maxSize > sMaxSize)
                {
                    /* set the new max gallery size */
                    sMaxSize = maxSize;
                }
                
                /*** reformat the existing data store **/
                int i;
                int s = mGalleryDB.getRecordCount();
                for (i = 0; i < s; ++i)
                {
                    // Each stored record is parsed and written back in the form getByteArray
                    // produces now. It also gets this gallery as observer, as new records do.
                    PhotoRecord pr = new PhotoRecord(mGalleryDB.getRecordData(i));
                    mGalleryDB.setRecordData(i, pr.getByteArray()); // update record
                    pr.addObserver(this);
                    mRecords.addElement(pr);
                }

                /* register handler __before__ sync'ing w/ obj store */
                Application theApp = Application.getCurrentApp();
                // The descriptor names an array of PhotoRecordTransaction; passing false makes
                // classForName return its component class. The result is cached in a static.
                if (sPhotoRecordTransactionClass == null)
                {
                    sPhotoRecordTransactionClass = 
                        classForName("[Ldanger.app.PhotoRecordTransaction;", false);
                }

                NetworkObject.registerHandler(55, theApp, this, sPhotoRecordTransactionClass);
                mObjectStore = new PhotoGallerySyncObjectStore(1,
                                                                this, new PhotoRecordTransaction());
                mObjectStore.debugAppName("PhotoGallery"); 

                // Add all existing records to object store
                s = mRecords.size();   
                for (i = 0; i < s; ++i)
                {
                    PhotoRecord pr = (PhotoRecord)mRecords.elementAt(i);
                    if (pr != null)
                    {
                        // Existing records are in the store before start() runs.
                        mObjectStore.addObject(pr);
                    }
                }
                    
                // Reset to the local version on start; a server preference can lower it
                // afterwards.
                mProtocolVersion = PROTOCOL_VERSION;
                mObjectStore.start(mProtocolVersion); // establish protocol
                sInitialized = true;
            }
        }
    }

    static Class classForName(String className, boolean isArray)
    {
        try
        {
            Class c = Class.forName(className);
            // With isArray false, className must name an array type, because getComponentType
            // returns null for a non-array class.
            if (!isArray)          // only returns components if NOT array
            {
                c = c.getComponentType();
            }
            return c;
        }
        catch (ClassNotFoundException e)
        {
            // The checked ClassNotFoundException becomes a NoClassDefFoundError, which callers
            // need not declare or catch.
            String msg = e.getMessage();
            throw new NoClassDefFoundError(msg);
        }
    }

    private PhotoGallery()
    {
        // The field initializer has already looked the store up by name. The store is created only
        // when that lookup gave null.
        if (mGalleryDB == null)
        {
            // create the shared data store if it doesn't exist yet
            mGalleryDB = DataStore.createSharedDataStore(DATA_STORE_NAME, false);
        }
        mObservers = new Vector();
        mRecords = new Vector();
        mPendingRecordsToAdd = new Vector();
    }

    /**************************************************
     *
     *   Private
     *
     **************************************************/
    private static int DEFAULT_MAX_SIZE = 1835008;
    /**
     * This is a literal, not derived from DEFAULT_MAX_SIZE. Change both together to keep that
     * relation.
     */
    private static int DEFAULT_MAX_SIZE_SERVER = 3670016; /* 2 * DEFAULT_MAX_SIZE */
    private static int DEFAULT_MAX_RECORD_COUNT = 36;
    private static final String MAX_SIZE_IN_BYTES = "max_size_in_bytes";

    private static final String DATA_STORE_NAME = "photoGallery";
    private static final int PROTOCOL_VERSION = 3;

    private static PhotoGallery sInstance = null;       /* The PhotoGallery singleton instance */
    private static boolean sInitialized = false;        /* is gallery initialized? */
    private static Object sSingletonLock = new Object();/* Token for Singleton Pattern Enforcement */


    private static int sMaxRecordCount = DEFAULT_MAX_RECORD_COUNT;
    private static int sMaxSize = DEFAULT_MAX_SIZE; /* about 1.75MB of photo data */
    private Vector mObservers;        /* Listeners to be notified of gallery changes. */
    private Vector mRecords;        /* Photo records in the gallery */
    private Vector mPendingRecordsToAdd; /* Photo record to be sent to ObjStore */
    
    
    private Object mGalleryLock = new Object(); /* shared lock */
    private int mProtocolVersion = PROTOCOL_VERSION;
    /**
     * Runs before the constructor body, which creates the store when this finds none.
     */
    private DataStore mGalleryDB = DataStore.findSharedDataStore(DATA_STORE_NAME);
    private PhotoGallerySyncObjectStore mObjectStore;
    private Thread mGalleryThread; /* PhotoGallery::run() */
    private boolean mKeepWorking; /* keeps the gallery thread running */
    static Class sPhotoRecordTransactionClass = null; 
    // component class of the PhotoRecordTransaction array, used for the network handler
}
