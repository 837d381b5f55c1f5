package danger.app;

import danger.io.BackingStoreTransaction;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.system.SysApp;
import danger.util.ArrayUtils;
import danger.util.Collections;
import danger.util.DateUtils;
import danger.util.SimpleWeakList;
import danger.util.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Comparator;
import java.util.Vector;

/**
* This class stores persistent data as named lists of binary records.
* <p>Each DataStore is identified by two distinct parts, as follows
* <ul><b><i>full name</i> = </b>&nbsp;<i>app_class_name</i><tt>:</tt><i>db_name</i></ul>
* <ul><i>app_class_name</i> is the name of the application that owns and
* maintains the DataStore, and <i>db_name</i> is a name uniquely identifying
* it as belonging to that app.</ul>
* <p>A shared DataStore is named as follows
* <blockquote><i>full name</i> = "shared:" + <i>db_name</i></blockquote>
* Such DataStore can be created or found from <i>any</i> application.
*/
public final class DataStore implements Comparable
{
    /**
     * Sentinel head of a circular doubly linked list of all open stores; its name is null and it
     * is never returned.
     */
    private static final DataStore sList = new DataStore();
    private static boolean sAllowAutoSyncToService=false;
    private static final DataStoreListenerList mAutoSyncListeners = new DataStoreListenerList();

    /*
    ** Journal related data
    */
    private static final String DS_JOURNAL_NAME = "DSJournal";
    /**
     * Null until initialize() runs, and the journal methods synchronize on it, so they must not
     * run before initialize().
     */
    private static SettingsDB sJournal;
    private static final Object sAccessKey = new Object();
    public static final String DS_SCHEDULED_FOR_ACTIVATION = "com.ixrador.DSActivationList";

    // bits of mDBFlags
    private static final int AUTO_SYNC = (1 << 0);
    /**
     * Set by every change that needs sending, and cleared by backingStoreToService.
     */
    private static final int PENDING_AUTO_SYNC = (1 << 1);
    /**
     * Set by deleteLocalDataStore and discardAllOnReboot.
     */
    private static final int DO_NOT_PRESERVE = (1 << 2);
    private static final int BUSY = (1 << 3);

    /**
    ** EXTERNAL:
    ** Dirty bit, this record has been changed
    **/
    public static final int RECORD_MODIFIED = (1 << 0);

    /**
    ** EXTERNAL:
    ** Sync bit, this record is not dirty but is waiting for server acknowledgment
    **/
    public static final int AUTO_SYNC_WAIT_FOR_CONFIRM = (1 << 1);

    /**
    ** EXTERNAL:
    ** Mask of the internal record flag bits
    **/
    public static final int RECORD_FLAG_MASK = 0x0F;

    /**
    ** This is the base UID used to temporarily mark new records for autoSync
    **/
    private static final int AUTO_SYNC_BASE_UID = -1;

    /**
    ** EXTERNAL:
    ** Enable debug information for the auto sync feature
    **/
    public static final boolean DEBUG_AUTO_SYNC = false;

    /**
    ** EXTERNAL:
    ** Enable debug information for the auto sync UIDs
    **/
    public static final boolean DEBUG_AUTO_SYNC_UID = false;

    private static final int INITIAL_ARRAY_LENGTH =
            ArrayUtils.idealIntArrayLength(4);

        // Written first by flatten() to mark the current stream format;
        // older streams begin with the record count instead.
    private static final int SIM_DATASTORE_MAGIC = 0x434A4472;

    private int mRecordCount; // number of records in use
    private int mDBFlags;
    private String mName;
    private long mLastModified;
    private long mLastSynced;
    private byte[][] mRecords;
    private int[] mFlags;
    /**
     * UID sign rule: positive means confirmed by the service, negative means a local record not
     * yet confirmed, and zero means not synced.
     */
    private int[] mUIDs;
    private int mVersion;

    /**
     * Always below every record UID on auto-sync stores, and zero on other stores.
     */
    private int mAutoSyncNextUID;
    private int mDeletedCount;
    /**
     * Every delete reported to the service that is not yet confirmed. Confirmed entries are
     * zeroed, then dropped.
     */
    private int[] mDeletedUIDs;

    private Bundle mAutoSyncNotifyeeBundle;
    private Listener mAutoSyncNotifyee;
    private boolean mBlockAutoSyncToService;

    private DataStore mNext;
    private DataStore mPrev;

    /**
     * Deletes not yet sent, taken in full by each backingStoreToService pass.
     */
    private int[] mPendingUIDsForDelete;
    private int mPendingUIDsForDeleteCount;



    /**
     * Runs once: later calls return null, so only the first caller receives the access key for
     * journalReconcile.
     */
    public static final Object initialize()
    {
        if (sJournal != null)
            return(null);
        sJournal = new SettingsDB(DS_JOURNAL_NAME, true);

        try 
        {
            BackingStoreTransaction bst = new BackingStoreTransaction();
            bst.setDBName("danger.system.SysApp:" + DS_JOURNAL_NAME);
            // Command 3 is sent for the journal's own store. The key is returned even if this send
            // throws.
            bst.setCommand((short)3);
            Service.send(bst);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return(sAccessKey);
    }




    /**
    * Tells if there are any datastore(s) that were scheduled
    * for activation.
    */
    public static final boolean dataStoresPendingActivation()
    {
        boolean exists = (findSharedDataStore(DS_SCHEDULED_FOR_ACTIVATION) != null);
        return(exists);
    }



    /**
     * The field order here must match DataStore(ObjectInputStream) exactly. The magic number comes
     * first so the reader can tell this format from the older one.
     */
    private final void flatten(ObjectOutputStream s) throws IOException
    {
        int     length = mRecordCount;

        s.writeInt(SIM_DATASTORE_MAGIC);
        s.writeInt(mRecordCount);  // goes BEFORE mDBFlags
        s.writeInt(mDBFlags);
        s.writeString(mName);
        s.writeLong(mLastModified);
        s.writeLong(mLastSynced);

        for(int i=0; i < length; i++)
        {
            s.writeBinary(mRecords[i]);
            s.writeInt(mFlags[i]);
            s.writeInt(mUIDs[i]);
        }

        s.writeInt(mVersion);
        s.writeInt(mAutoSyncNextUID);
        s.writeInt(mDeletedCount);    

        // The whole array is written, spare zero slots included; updatePendingDeleteList depends
        // on this to find the real count.
        if (mDeletedUIDs != null)
        {
            length = mDeletedUIDs.length;

            s.writeInt(length);    

            for(int i=0; i < length; i++)
                s.writeInt(mDeletedUIDs[i]);    
        }
        else
            s.writeInt(0);    
    }



    public static final void flattenStores() throws IOException
    {
        DataStore             ds;

        for(ds = sList.mNext; ds != sList; ds = ds.mNext)
        {
            // Each store is written to its own stream, keyed by its full name.
            OutputStream    dOut = Application.sAppImpl.makeDataStoreOutputStream(ds.mName);
            ObjectOutputStream oStream = new ObjectOutputStream(dOut);

            ds.flatten(oStream);
            dOut.close();
        }
    }



    private static final String constructFullName(String inName)
    {
        Application             app = Application.getCurrentApp();

        // With no current app, the store is named under "system:".
        if (app == null)
            inName = "system:" + inName;
        else
            inName = app.getBundle().getClassName() + ':' + inName;

        return(inName);
    }



    private static final String constructSharedName(String inName)
    {
        inName = "shared:" + inName;
        return(inName);
    }



    /**
    * create or open a datastore
    *
    * @param inName the name of the datastore to create
    * @param autoSync boolean indicating whether to create an <i>sync enabled</i> store
    * @param fullName boolean indicating whether <tt>inName</tt> is a <b>full</b> datastore name.
    * <p>WARNING: do <tt>not</tt> use the <tt>fullName</tt> == <tt>true</tt> unless you really
    * know what your doing <b>AND</b> you reallly have to, otherwise you may create a
    * shared datastore (visible to all programs).
    */
    public static final DataStore createDataStore(String inName, boolean autoSync, boolean fullName)
    {
        DataStore           ds;

        if (!fullName)
            inName = constructFullName(inName);

        // The lookup and the insert share one lock, so two callers with the same name get the same
        // store rather than two copies.
        synchronized(sList)
        {
            ds = _findDataStore(inName);

            if (ds != null)
                return(ds);

            ds = new DataStore(inName);

            // Appends before the sentinel, which makes the new store the tail of the circular
            // list.
            ds.mNext = sList;
            ds.mPrev = sList.mPrev;
            sList.mPrev.mNext = ds;
            sList.mPrev = ds;

            if (autoSync)
            {
                ds.autoSync(true);
                ds.mAutoSyncNextUID = ds.autoSyncGetNextUID();
            }
            else
                ds.mAutoSyncNextUID = 0;

            // Send an empty add transaction for the new DS
            if (autoSync)
            {
                // The empty add creates the store on the service side and journals a '+'. Its
                // response carries no UIDs, which is what clears that '+' entry.
                try 
                {
                    BackingStoreTransaction bst = new BackingStoreTransaction();
                    bst.setDBName(ds.mName);
                    bst.setDBVersion(ds.mVersion);
                    bst.setCommand((short)0);
                    bst.setUIDs(new int[0]); // no records
                    Service.send(bst);

                    journalSubmit(ds.mName, true);
                }
                catch(Exception ex)
                {
                }
            }
        }

        return(ds);
    }



    /**
    ** Delete all the datastores owned by the given bundle
    **/
    static final void discardDataStores(Bundle inBundle)
    {
        // The ':' is part of the prefix, so an app named "a" does not match stores owned by "ab".
        String                  className = inBundle.getClassName() + ':';

        synchronized(sList)
        {
            for(DataStore ds = sList.mNext, dsNext; ds != sList; ds = dsNext)
            {
                // The next link is taken first because deleting the store sets its links to null.
                dsNext = ds.mNext;

                if (ds.mName.startsWith(className))
                    deleteDataStore(ds);
            }
        }
    }



    /**
    ** Dump a data store list to stderr
    **/
    public static final void dumpList()
    {
        DataStore               ds;

        synchronized(sList)
        {
            Vector                  v = new Vector();

            for(ds = sList.mNext; ds != sList; ds = ds.mNext)
                v.addElement(ds);

            Collections.sort(v);

            int n = v.size();

            for(int i=0; i < n; i++)
            {
                ds = (DataStore)v.elementAt(i);
                System.err.println("DS '" + ds.mName + "' r=" + ds.mRecordCount + " b=" + ds.getByteSize() + " u=" + ds.getBytesUsed());
            }
        }
    }




    public final int compareTo(Object inThat)
    {
        return(mName.compareTo(((DataStore)inThat).mName));
    }



    /**
    ** Mark all data stores to be discarded on reboot.
    */
    public static final void discardAllOnReboot()
    {
        synchronized(sList)
        {
            DataStore               ds;

            for(ds = sList.mNext; ds != sList; ds = ds.mNext)
            {
                synchronized(ds)
                {
                    ds.discardOnReboot(true);
                }
            }
        }
    }



    /**
    * create or open a data store using an unqualified
    * name.
    *
    * @param name the name of the data store to create.
    * @return the data store with the name specified.
    */
    public static final DataStore createDataStore(String name)
    {
        return(createDataStore(name, false, false));
    }



    /**
    * create or open a data store using an unqualified
    * name.
    *
    * @param name the name of the data store to create.
    * @param autoSync whether to create a <i>sync enabled</i> store
    * @return the data store with the name specified.
    */
    public static final DataStore createDataStore(String name, boolean autoSync)
    {
        return(createDataStore(name, autoSync, false));
    }



    /**
    * use this API to open a "system" wide store.
    *
    * @param name the name of the data store to open
    */
    public static final DataStore createSharedDataStore(String name)
    {
        name = constructSharedName(name);
        return(createDataStore(name, false, true));
    }



    /**
    * use this API to open a "system" wide store.
    *
    * @param name the name of the data store to open
    * @param autoSync whether to create a <i>sync enabled</i> store
    */
    public static final DataStore createSharedDataStore(String name, boolean autoSync)
    {
        name = constructSharedName(name);
        return(createDataStore(name, autoSync, true));
    }

    /**
    * Method for deleting a datastore and
    * telling the server this ds needs to be deleted
    * on the server too.<p>
    * <i>note:</i> this API is not generally
    * recommended for general purpose usage as it can delete
    * persistent data and not just non-volatile memory.
    *
    * @param inDS the data store to delete
    */
    public static final void deleteDataStore(DataStore inDS)
    {
        // Null links mean the store is already unlinked, and a second delete is a no-op.
        if (inDS.mNext == null || inDS.mPrev == null)
            return;

        synchronized(sList)
        {
            deleteLocalDataStore(inDS);

            if (inDS.autoSync())
            {
                journalSubmit(inDS.mName, false);

                try 
                {
                    BackingStoreTransaction bst = new BackingStoreTransaction();
                    bst.setDBName(inDS.mName);
                    bst.setDBVersion(inDS.mVersion);
                    bst.setCommand((short)1);
                    bst.setUIDs(new int[0]); // no records
                    Service.send(bst);
                }
                catch(Exception ex)
                {
                }
            }
        }
    }

    /**
    * Method for deleting a datastore
    * without telling the server.
    *
    * @param inDS the data store to delete
    */
    public static final void deleteLocalDataStore(DataStore inDS)
    {
        DataStore           ds;

        if (inDS.mNext == null || inDS.mPrev == null)
            return;

        synchronized(sList)
        {
            ds = _findDataStore(inDS.mName);

            if (ds == null)
                return;

            // Marked before unlinking, so the store is not kept across a reboot even while callers
            // still hold a reference to it.
            ds.discardOnReboot(true);

            ds.mPrev.mNext = ds.mNext;
            ds.mNext.mPrev = ds.mPrev;
            ds.mPrev = null;
            ds.mNext = null;
        }
    }



    /**
    ** EXTERNAL (system): recover all of the data stores
    */
    public static final void recoverDataStores()
    {
        DataStore           ds;

        synchronized(sList)
        {
            // Each recovered store is appended to the list. Auto-sync stores have their
            // unconfirmed sends queued again, and their next UID is recomputed from the records.
            while((ds = Application.sAppImpl.recoverDataStore()) != null)
            {
                ds.mNext = sList;
                ds.mPrev = sList.mPrev;
                sList.mPrev.mNext = ds;
                sList.mPrev = ds;

                if (ds.autoSync())
                {
                    ds.autoSyncPrepareForResend();
                    ds.mAutoSyncNextUID = ds.autoSyncGetNextUID();
                }
                else
                    ds.mAutoSyncNextUID = 0;
            }
        }
    }



    /**
    * This api returns the list of <i>fullnames</i> for all the
    * existing datastores.
    * Note that result, an array of strings is a snapshot
    * of all datastores names. As this is a
    * snapshot, names may disappear or appear without
    * notice.
    *
    * @return the names of data store available, empty if no data stores are available.
    */
    public static final String[] getAllFullNames()
    {
        Vector                  v = new Vector();
        String[]                names;

        synchronized(sList)
        {
            for(DataStore ds = sList.mNext; ds != sList; ds = ds.mNext)
                v.addElement(ds.mName);
        }

        names = new String[v.size()];
        v.copyInto(names);
        return(names);
    }



    /**
    * for a given name, obtain the reference of the
    * existing data store.<p>
    *
    * @param name the name of the data store to open
    * @return a valid data store reference or null if there was no data store with that name.
    */
    public static final DataStore findDataStore(String name)
    {
        return(findDataStore(name, false));
    }



    /**
    * for a given name, obtain the reference of the
    * existing data store.<p>
    *
    * @param name the name of the data store to open
    * @param isFullPath a boolean indicating that the <tt>name</tt> represents a fully qualified name.
    * @return the data store or null if there was no datastore with that name.
    */
    public static final DataStore findDataStore(String name, boolean isFullPath)
    {
        if (!isFullPath)
            name = constructFullName(name);

        return(_findDataStore(name));
    }



    /**
    * use this API to find a "system" wide store.
    *
    * @param name the name of the data store to open
    */
    public static final DataStore findSharedDataStore(String name)
    {
        name = constructSharedName(name);
        return(_findDataStore(name));
    }



    private static final DataStore _findDataStore(String inName)
    {
        DataStore             ds;

        synchronized(sList)
        {
            for(ds = sList.mNext; ds != sList; ds = ds.mNext)
            {
                if (inName.equals(ds.mName) == true)
                    return(ds);
            }
        }

        return(null);
    }



    /**
    * @param inVersion the byte rec version to set
    */
    public final void setVersion(int inVersion)
    {
        synchronized(this)
        {
            mVersion = inVersion;
        }
    }



    /**
    * @return the byte rec version of this data store.
    */
    public final int getVersion()
    {
        return(mVersion);
    }


    /**
     * Picks a local UID below every UID in the store. Positive UIDs push it to minus one more than
     * the largest of them, and negative UIDs push it one below the lowest. With UIDs 2 and -7 the
     * result is -8; with only 5 and -3 it is -6; with no records it is -1.
     */
    private final int autoSyncGetNextUID()
    {
        int                 nextUID = -1;

        synchronized(this)
        {
            for(int i=0; i < mRecordCount; i++)
            {
                int uid = getRecordUID(i);

                if (uid > 0)
                {
                    // find the highest negative nextUID
                    //
                    if (uid >= (-nextUID))
                    nextUID = -(uid + 1);
                }
                else if (uid < 0)
                {
                    // stay below the lowest local UID
                    //
                    if (uid <= nextUID)
                    nextUID = (uid - 1);
                }
            }
        }

        return(nextUID);
    }



    /**
    * Returns false if auto sync to the service is not allowed or
    * a store could not send its changes
    */
    public static final boolean autoSyncToService()
    {
        if (sAllowAutoSyncToService == false)
            return(false);
    
        boolean result = true;

        try 
        {
            synchronized(sList)
            {
                for(DataStore ds = sList.mNext, dsNext; ds != sList; ds = dsNext)
                {
                    // the store may be unlinked by journalReconcile
                    dsNext = ds.mNext;

                    // journalReconcile can delete and unlink the store, in which case nothing is
                    // sent for it.
                    boolean deleted = journalReconcile(sAccessKey, ds.getFullName());

                    if (deleted == false)
                    {
                        boolean doIt = false;

                        synchronized(ds)
                        {
                            doIt = (ds.autoSync() && ds.pendingAutoSync());
                        }

                        if (doIt)
                        {
                            if (ds.backingStoreToService() == false)
                            result = false;
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            result = false;
        }

        return(result);
    }



    /**
    ** Sends pending adds, updates and deletes of this store to the service.
    ** @return false if sending to the service is blocked, true otherwise
    */
    private final boolean backingStoreToService()
    {
        String                  debugString=null;

        int[]                   addList=null, updateList=null, deleteList=null;
        byte[][]                addRecordsList=null, updateRecordsList=null;
        BackingStoreTransaction addBST=null, updateBST=null;
        BackingStoreTransaction deleteBST=null;

        synchronized(this)
        {
            // While conflicts from a service sync are unresolved, nothing is sent, and the pending
            // flag stays set so a later pass retries.
            if (mBlockAutoSyncToService)
                return(false);

            // STEP 1:  check if we have any changes to send
            //
            int                 addCount=0, updateCount=0;

            // The counting loop and the filling loop below must use the same tests in the same
            // order, or the add and update arrays would be overrun or left with null slots.
            for(int i=0; i < mRecordCount; i++)
            {
                if (getRecordUID(i) < 0 && autoSyncWaitForConfirm(i) == false)
                    addCount++;
                else if (isRecordDirty(i))
                    updateCount++;
            }

            if (addCount > 0)
            {
                addList = new int[addCount];
                addRecordsList = new byte[addCount][];
                addBST = new BackingStoreTransaction();
            }

            if (updateCount > 0)
            {
                updateList = new int[updateCount];
                updateRecordsList = new byte[updateCount][];
                updateBST = new BackingStoreTransaction();
            }

            if (addCount > 0 || updateCount > 0)
            {
                int             addListIndex=0, updateListIndex=0;

                // A negative UID without the wait bit is a new record and goes out as an add.
                // Anything else that is dirty goes out as an update. Both get the wait bit, so the
                // next pass does not send them again.
                for(int i=0; i < mRecordCount; i++)
                {
                    int uid = getRecordUID(i);

                    if (uid < 0 && autoSyncWaitForConfirm(i) == false)
                    {
                        // The service is given the positive form of the local UID and replies with
                        // that same value, which processBackingStoreAddOrUpdateResponse matches by
                        // absolute value.
                        uid = -uid; // revert back to positive uid
                        addList[addListIndex] = uid;
                        addRecordsList[addListIndex++] = getRecordData(i);
                        autoSyncWaitForConfirm(i, true);
                    }
                    else if (isRecordDirty(i))
                    {
                        int absUID = Math.abs(uid);
                        // The dirty bit is cleared as the update is queued; a later change sets it
                        // again and queues a new update.
                        setRecordDirty(i, false);

                        updateList[updateListIndex] = absUID;
                        updateRecordsList[updateListIndex++] = getRecordData(i);
                        autoSyncWaitForConfirm(i, true);
                    }
                }
            }

            // Pending deletes are moved out and the pending list emptied, so each delete is sent
            // once per pass. mDeletedUIDs keeps them until the service confirms.
            if (mPendingUIDsForDeleteCount > 0)
            {
                deleteBST = new BackingStoreTransaction();
                deleteList = new int[mPendingUIDsForDeleteCount];
                System.arraycopy(mPendingUIDsForDelete, 0, deleteList, 0, mPendingUIDsForDeleteCount);
                mPendingUIDsForDeleteCount = 0;
                mPendingUIDsForDelete = null;
            }

            // Cleared while still under the lock; any change made after this point sets the flag
            // again and is picked up by the next pass.
            pendingAutoSync(false);
        }

        // The transactions are sent outside the store lock, so record access is not held up by
        // Service.send. A send that throws leaves its records marked as waiting;
        // autoSyncPrepareForResend clears those marks after recovery so they go out again.
        try 
        {
            // Deletes go first, then adds, then updates.
            if (deleteBST != null)
            {
                deleteBST.setDBName(mName);
                deleteBST.setDBVersion(mVersion);
                deleteBST.setCommand((short)1);
                deleteBST.setUIDs(deleteList);
                deleteBST.setRecords(null);
                Service.send(deleteBST);
            }

            if (addBST != null)
            {
                addBST.setDBName(mName);
                addBST.setDBVersion(mVersion);
                addBST.setCommand((short)0);
                addBST.setUIDs(addList);
                addBST.setRecords(addRecordsList);
                Service.send(addBST);
            }

            if (updateBST != null)
            {
                updateBST.setDBName(mName);
                updateBST.setDBVersion(mVersion);
                updateBST.setCommand((short)2);
                updateBST.setUIDs(updateList);
                updateBST.setRecords(updateRecordsList);
                Service.send(updateBST);
            }
        }
        catch (Exception e)
        {
        }

        return(true);
    }


    /**
    ** EXTERNAL (system): handles the service's response to a backing
    ** store transaction
    */
    public static final void processBackingStoreResponse(BackingStoreTransaction inBST)
    {
        try 
        {
            String                  dbName = inBST.getDBName();
            String                  debugString=null;

            // Responses with no store name are ignored. A response for a store that no longer
            // exists can only acknowledge a journaled delete.
            if (StringUtils.isEmpty(dbName) == false)
            {
                DataStore           ds = _findDataStore(dbName);

                if (ds != null)
                {
                    switch(inBST.getCommand())
                    {
                        case 0: // add
                        case 2: // update
                            ds.processBackingStoreAddOrUpdateResponse(inBST);
                        break;

                        case 1: // remove
                            ds.processBackingStoreRemoveResponse(inBST);
                        break;
                    }
                }
                else
                    journalACK(dbName, false);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }



    /**
     * For each UID the service returns, the record with that absolute UID is made positive and its
     * wait bit cleared. This ends the record's add or update round trip.
     */
    private final void processBackingStoreAddOrUpdateResponse(BackingStoreTransaction inBST)
    {
        synchronized(this)
        {
            int[]                   retUID = inBST.getUIDs();
            int                     numItems = retUID.length;

            for(int i=0; i < numItems; i++)
            {
                int uid = retUID[i];

                for(int j=0; j < mRecordCount; j++)
                {
                    int u = Math.abs(getRecordUID(j));

                    if (uid == u)
                    {
                        setRecordUID(j, uid);
                        autoSyncWaitForConfirm(j, false);
                        break;
                    }
                }
            }

            try 
            {
                // A response with no UIDs answers the empty add sent when the store was created,
                // and acknowledges the '+' entry in the journal.
                if (numItems == 0)
                    journalACK(inBST.getDBName(), true);
            }
            catch(Exception ex)
            {
            }
        }
    }



    /**
     * Each delete the service confirms is zeroed in mDeletedUIDs, and the zeroed entries are then
     * dropped. Zero therefore marks a confirmed entry, which works because a deleted UID is always
     * the absolute value of a non-zero UID.
     */
    private final void processBackingStoreRemoveResponse(BackingStoreTransaction inBST)
    {
        synchronized(this)
        {
            int[]                   retUID = inBST.getUIDs();
            int                     numItems = retUID.length;

            for(int i=0; i < numItems; i++)
            {
                int uid = retUID[i];

                for(int j=0; j < mDeletedCount; j++)
                {
                    int u = mDeletedUIDs[j];

                    if (uid == u)
                    {
                        mDeletedUIDs[j] = 0;
                        break;
                    }
                }
            }

            updateDeleteList();
        }
    }



    /**
    * @return the current number of records in this data store.
    */
    public final int getRecordCount()
    {
        return(mRecordCount);
    }



    /**
    * @return the last time the content of this data store has been modified in milliseconds
    */
    public final long getLastModifiedMillis()
    {
        return(mLastModified);
    }



    /**
    * @return the last time the content of this data store has been modified in Danger Seconds
    */
    public final int getLastModified()
    {
        return(DateUtils.unixMillisToDangerSec(mLastModified));
    }



    /**
    * @return the last time the content of this data store has been synced with the server in milliseconds (unix time)
    */
    public final long getLastSyncedMillis()
    {
        return(mLastSynced);
    }



    /**
    * @return the last time the content of this data store has been synced with the server in danger seconds
    */
    public final int getLastSynced()
    {
        return(DateUtils.unixMillisToDangerSec(mLastSynced));
    }



    /**
    * @return the (qualified) name of this data store
    */
    public final String getFullName()
    {
        return(mName);
    }



    /**
    * Return the datastore's naked database name minus the
    * name of the app it belongs to.
    */
    public final String getDBName()
    {
        // Strips the owner through the first ':', so "shared:x" gives "x". A name with no ':' is
        // returned unchanged.
        int             i = mName.indexOf(':');

        if (i == -1)
            return(mName);

        return(mName.substring(i+1));
    }



    /**
    ** EXTERNAL: set the last modification time of this data store to now
    */
    public final void updateLastModified()
    {
        mLastModified = System.currentTimeMillis();
    }



    /**
    **  set the last synchronization time of this data store to now
    */
    public final void updateLastSynced()
    {
        mLastSynced = System.currentTimeMillis();
    }



    /**
    * indicate whether this DS should NOT be preserved across reboots
    */
    public final void discardOnReboot(boolean inDiscard)
    {
        synchronized(this)
        {
            if (inDiscard)
                mDBFlags |= DO_NOT_PRESERVE;
            else
                mDBFlags &= ~DO_NOT_PRESERVE;
        }
    }



    /**
    ** @return true if this DS is not preserved across reboots
    */
    public final boolean discardOnReboot()
    {
        boolean             res;

        res = ((mDBFlags & DO_NOT_PRESERVE) != 0);
        return(res);
    }



    public final boolean autoSync()
    {
        boolean             res;

        res = ((mDBFlags & AUTO_SYNC) != 0);
        return(res);
    }



    private final void autoSync(boolean inAutoSync)
    {
        synchronized(this)
        {
            if (inAutoSync)
                mDBFlags |= AUTO_SYNC;
            else
                mDBFlags &= ~AUTO_SYNC;
        }
    }



    private final boolean pendingAutoSync()
    {
        boolean             res;

        res = ((mDBFlags & PENDING_AUTO_SYNC) != 0);
        return(res);
    }



    private final void pendingAutoSync(boolean inPendingAutoSync)
    {
        synchronized(this)
        {
            if (inPendingAutoSync)
                mDBFlags |= PENDING_AUTO_SYNC;
            else
                mDBFlags &= ~PENDING_AUTO_SYNC;
        }
    }



    private final void setBusy(boolean inBusy)
    {
        synchronized(this)
        {
            if (inBusy)
                mDBFlags |= BUSY;
            else
                mDBFlags &= ~BUSY;
        }
    }



    private final void requestAutoSync()
    {
       pendingAutoSync(true);
       SysApp.needAutoSync();
    }



    /**
    ** @return the UID that will be assigned to the next auto synced record
    */
    public final int getAutoSyncNextUID()
    {
        return(mAutoSyncNextUID);
    }



    /**
    * Add a record to a data store. <p>
    * When the maximum capacity is reached, the capacity
    * will be increased by a system determined delta
    * for optimal processing.
    * @param inRecord the record image to add.
    */
    public final int addRecord(byte[] inRecord)
    {
        return(addRecord(inRecord, 0));
    }



    /**
    * Add a record to a data store. <p>
    * When the maximum capacity is reached, the capacity
    * will be increased by a system determined delta
    * for optimal processing.
    * @param inRecord the record image to add.
    * @param inFlags the flags of the record.
    */
    public final int addRecord(byte[] inRecord, int inFlags)
    {
        int             index;

        synchronized(this)
        {
            int uid = 0;

            // Post-decrement: the record takes the current value and the counter moves one lower,
            // for example -6 now and -7 next. Stores without auto-sync use UID 0.
            if (autoSync())
                uid = mAutoSyncNextUID--;

            index = addRecord(inRecord, inFlags, uid);
        }

        return(index);
    }



    /**
    ** Append the data image on this datastore
    **/
    public final int addRecord(byte[] inRecord, int inFlags, int nullOrAutoSyncableUID)
    {
        int res;

        synchronized(this)
        {
            setBusy(true);
            res = _addRecord(inRecord, inFlags, nullOrAutoSyncableUID);
            updateLastModified();
            setBusy(false);
        }

        // Only a negative UID asks for a sync; a caller-given positive UID is taken as already
        // known to the service.
        if (autoSync() && nullOrAutoSyncableUID < 0)
            requestAutoSync();

        return(res);
    }



    private final int _addRecord(byte[] inRecord, int inFlags, int nullOrAutoSyncableUID)
    {
        int             index;

        if (mRecords.length == mRecordCount)
        {
            // Grows by half plus 10 before rounding; for example, a length of 8 asks for 22.
            int newLength = ArrayUtils.idealIntArrayLength((mRecords.length * 3) / 2 + 10);
            byte[][] newRecords = new byte[newLength][];
            int[] newFlags = new int[newLength];
            int[] newUIDs = new int[newLength];

            System.arraycopy(mRecords, 0, newRecords, 0, mRecordCount);
            System.arraycopy(mFlags, 0, newFlags, 0, mRecordCount);
            System.arraycopy(mUIDs, 0, newUIDs, 0, mRecordCount);

            mRecords = newRecords;
            mFlags = newFlags;
            mUIDs = newUIDs;
        }

        index = mRecordCount++;
        mRecords[index] = inRecord;
        // Called after the count is raised so the index check passes. The slot's internal bits are
        // zero, because removals clear vacated slots, so the caller's low four bits are dropped.
        setRecordFlags(index, inFlags);
        mUIDs[index] = nullOrAutoSyncableUID;
        return(index);
    }



    /**
    * Insert a record to a data store at the specified index.  The intent
    * of this call is to make a sorted array using an insertion sort.
    * It is the client's responsibility to make sure the array is sorted
    * in the first place.
    * Indices of all the records after this index add 1.
    * When the maximum capacity is reached, the capacity
    * will be increased by a system determined delta
    * for optimal processing.
    * @param inRecord the record image to add.
    * @param inIndex the index to insert at.
    */
    public final int insertRecord(byte[] inRecord, int inIndex)
    {
        return(insertRecord(inRecord, inIndex, 0));
    }



    /**
    * Insert a record to a data store at the specified index with the
    * given flags.  The intent of this call is to make a sorted array
    * using an insertion sort.
    * It is the client's responsibility to make sure the array is sorted
    * in the first place.
    * Indices of all the records after this index add 1.
    * When the maximum capacity is reached, the capacity
    * will be increased by a system determined delta
    * for optimal processing.
    * @param inRecord the record image to add.
    * @param inIndex the index to insert at.
    * @param inFlags the flags of the record.
    */
    public final int insertRecord(byte[] inRecord, int inIndex, int inFlags)
    {
        boolean             autoSync = autoSync();
        int                 res;

        synchronized(this)
        {
            if (inIndex < 0 || inIndex > mRecordCount)
                throw new ArrayIndexOutOfBoundsException();

            setBusy(true);
            // On a store without auto-sync, mAutoSyncNextUID is 0, so the record gets UID 0.
            res = _insertRecord(inRecord, inIndex, inFlags, mAutoSyncNextUID);

            if (autoSync)
                mAutoSyncNextUID--;

            updateLastModified();
            setBusy(false);
        }

        if (autoSync)
            requestAutoSync();

        return(res);
    }



    private final int _insertRecord(byte[] inRecord, int inIndex, int inFlags, int nullOrAutoSyncableUID)
    {
        byte[][]            recs = mRecords;
        int[]               f = mFlags;
        int[]               u = mUIDs;

        // When growing, only the records before inIndex are copied here; the rest are copied one
        // place further along just below.
        if (mRecords.length == mRecordCount)
        {
            int newLength = ArrayUtils.idealIntArrayLength((mRecords.length * 3) / 2 + 10);
            recs = new byte[newLength][];
            f = new int[newLength];
            u = new int[newLength];

            System.arraycopy(mRecords, 0, recs, 0, inIndex);
            System.arraycopy(mFlags, 0, f, 0, inIndex);
            System.arraycopy(mUIDs, 0, u, 0, inIndex);
        }

        int nextIndex = inIndex + 1;
        int copyCount = mRecordCount - inIndex;
        // arraycopy handles the overlap when recs is the same array as mRecords.
        System.arraycopy(mRecords, inIndex, recs, nextIndex, copyCount);
        System.arraycopy(mFlags, inIndex, f, nextIndex, copyCount);
        System.arraycopy(mUIDs, inIndex, u, nextIndex, copyCount);

        mRecords = recs;
        mFlags = f;
        mUIDs = u;

        mRecordCount++;
        mRecords[inIndex] = inRecord;
        mFlags[inIndex] = 0;
        setRecordFlags(inIndex, inFlags);
        mUIDs[inIndex] = nullOrAutoSyncableUID;
        return(inIndex);
    }



    /**
    * Remove the specified record form a data store.
    * @param inIndex the index where the record is located
    */
    public final void removeRecord(int inIndex)
    {
        boolean             autoSync;

        synchronized(this)
        {
            if (inIndex < 0 || inIndex >= mRecordCount)
                return;

            setBusy(true);
            autoSync = false;

            if (autoSync())
            {
                // Only records the service already knows about go on the delete list. Positive
                // UIDs are confirmed records; a negative UID with the wait bit set has had its add
                // sent. A negative UID without the bit has never left the device, so it is dropped
                // locally with no delete sent.
                int uid = getRecordUID(inIndex);

                // REMINDER: don't do a uid < 0 test!
                if (uid > 0 || autoSyncWaitForConfirm(inIndex))
                {
                    addToDeletedList(Math.abs(uid));
                    autoSync = true;
                }
            }

            _removeRecord(inIndex);
            updateLastModified();
            setBusy(false);
        }

        if (autoSync)
            requestAutoSync();
    }



    /**
    * Remove the specified record form a data store without telling the service.
    * @param inIndex the index where the record is located
    */
    public final void removeRecordWithoutAutoSync(int inIndex)
    {
        synchronized(this)
        {
            if (inIndex < 0 || inIndex >= mRecordCount)
                return;

            setBusy(true);
            _removeRecord(inIndex);
            updateLastModified();
            setBusy(false);
        }
    }



    /**
    * Remove the first record with the specified UID form a data store.
    * @param inUID the UID of the record
    */
    public final void removeRecordByUID(int inUID)
    {
        synchronized(this)
        {
            for(int i=0; i < mRecordCount; i++)
            {
                if (mUIDs[i] == inUID)
                {
                    // removeRecord takes this same lock again, which Java allows, and applies the
                    // same delete reporting rules.
                    removeRecord(i);
                    break;
                }
            }
        }
    }



    private final void _removeRecord(int inIndex)
    {
        int             lastIndex = mRecordCount - 1;

        if (inIndex < lastIndex)
        {
            int copyCount = lastIndex - inIndex;
            int nextIndex = inIndex + 1;

            System.arraycopy(mRecords, nextIndex, mRecords, inIndex, copyCount);
            System.arraycopy(mFlags, nextIndex, mFlags, inIndex, copyCount);
            System.arraycopy(mUIDs, nextIndex, mUIDs, inIndex, copyCount);
        }

        // cleanup old entry
        mRecords[lastIndex] = null;
        // Vacated slots are zeroed so a later add or insert starts with no leftover flags or UID.
        mFlags[lastIndex] = 0;
        mUIDs[lastIndex] = 0;
        mRecordCount--;

        // Shrink array when is too big
        //
        if (mRecords.length >= (mRecordCount * 4) && mRecords.length > 100)
        {
            // Shrinks only when the capacity is over 100 and at least four times the count. For
            // example, a capacity of 120 with 30 records shrinks to the ideal length for 30.
            int newLength = ArrayUtils.idealIntArrayLength(mRecordCount);
            byte[][] newRecords = new byte[newLength][];
            int[] newFlags = new int[newLength];
            int[] newUIDs = new int[newLength];

            System.arraycopy(mRecords, 0, newRecords, 0, mRecordCount);
            System.arraycopy(mFlags, 0, newFlags, 0, mRecordCount);
            System.arraycopy(mUIDs, 0, newUIDs, 0, mRecordCount);

            mRecords = newRecords;
            mFlags = newFlags;
            mUIDs = newUIDs;
        }
    }



    /**
    * Remove all the records in a DataStore
    * The difference between this method and
    * deleteDataStore() is that the
    * latter will remove the DataStore itself.<p>
    * @see #deleteDataStore
    */
    public final void removeAllRecords()
    {
        boolean                 autoSync;

        synchronized(this)
        {
            setBusy(true);
            autoSync = false;

            if (autoSync())
            {
                for(int i=0; i < mRecordCount; i++)
                {
                    // Same rule as removeRecord: only confirmed records, or records whose add is
                    // in transit, are reported as deleted. The absolute value is used because the
                    // service knows the UID as positive.
                    int uid = getRecordUID(i);

                    // REMINDER: don't do a uid < 0 test!
                    if (uid > 0 || autoSyncWaitForConfirm(i))
                    {
                        addToDeletedList(Math.abs(uid));
                        autoSync = true;
                    }
                }
            }

            _removeAllRecords();
            updateLastModified();
            setBusy(false);
        }

        if (autoSync)
            requestAutoSync();
    }



    private final void _removeAllRecords()
    {
        // An empty store keeps its current arrays.
        if (mRecordCount == 0)
            return;

        mRecordCount = 0;
        mRecords = null;
        mFlags = null;
        mUIDs = null;

        mRecords = new byte[INITIAL_ARRAY_LENGTH][];
        mFlags = new int[INITIAL_ARRAY_LENGTH];
        mUIDs = new int[INITIAL_ARRAY_LENGTH];
    }



    /**
    * Add record's UID to the list of all deleted records UIDs
    * and to the list of UIDs pending deletion
    */
    private final void addToDeletedList(int uid)
    {
        int[]                   uids;

        // Add to all deleted list
        if (mDeletedUIDs == null)
        {
            mDeletedUIDs = new int[INITIAL_ARRAY_LENGTH];
            mDeletedCount = 0;
        }

        if (mDeletedUIDs.length == mDeletedCount)
        {
            int newLength = ArrayUtils.idealIntArrayLength((mDeletedCount * 3) / 2 + 10);

            uids = new int[newLength];
            System.arraycopy(mDeletedUIDs, 0, uids, 0, mDeletedCount);

            mDeletedUIDs = uids;
        }

        mDeletedUIDs[mDeletedCount++] = uid;

        // Add to pending list
        if (mPendingUIDsForDelete == null)
        {
            mPendingUIDsForDelete = new int[INITIAL_ARRAY_LENGTH];
            mPendingUIDsForDeleteCount = 0;
        }

        if (mPendingUIDsForDelete.length == mPendingUIDsForDeleteCount)
        {
            int newLength = ArrayUtils.idealIntArrayLength((mPendingUIDsForDeleteCount * 3) / 2 + 10);

            uids = new int[newLength];
            System.arraycopy(mPendingUIDsForDelete, 0, uids, 0, mPendingUIDsForDeleteCount);

            mPendingUIDsForDelete = uids;
        }

        mPendingUIDsForDelete[mPendingUIDsForDeleteCount++] = uid;
    }



    /**
    * Remove confirmed (zeroed) deleted UIDs from the master array of deleted items
    */
    private final void updateDeleteList()
    {
        // Compacts mDeletedUIDs to its non-zero entries. With nothing left, the array becomes null
        // and the count 0. For example, [7, 0, 9] becomes [7, 9].
        if (mDeletedCount == 0)
            return;

        int[]                   newDeleteUIDs = null;
        int                     count = mDeletedCount;
        int                     validCount = 0;

        // count the items that are not removed
        //
        for(int i=0; i < count; i++)
        {
            if (mDeletedUIDs[i] != 0)
                validCount++;
        }    

        if (validCount == mDeletedCount)
            return;

        if (validCount > 0)
        {
            newDeleteUIDs = new int[validCount];

            // Keep only items that still require confirmation
            //
            for(int i=0, j=0; i < count; i++)
            {
                if (mDeletedUIDs[i] != 0)
                    newDeleteUIDs[j++] = mDeletedUIDs[i];
            }    
        }

        mDeletedUIDs = newDeleteUIDs;
        mDeletedCount = validCount;
    }



    /**
    * Rebuild the pending delete list from the deleted UIDs
    */
    private final void updatePendingDeleteList()
    {
        // Rebuilds the pending delete list after recovery. The stream stores the whole
        // mDeletedUIDs array, including its zero-filled spare capacity, so the count is taken from
        // the array length minus the trailing zeros.
        if (mDeletedUIDs == null)
        {
            mDeletedCount = 0;
            mPendingUIDsForDeleteCount = 0;
            mPendingUIDsForDelete = null;
            return;
        }

        // For example, [7, 9, 0, 0] has two trailing zeros, giving a count of 2, and both UIDs are
        // queued for resending.
        int                 index=0;

        // skip the unused slots at the end
        //
        for(int i=(mDeletedUIDs.length-1); i >= 0; i--)
        {
            if (mDeletedUIDs[i] != 0)
                break;

            index++;
        }

        mDeletedCount = (mDeletedUIDs.length - index);

        if (mDeletedCount > 0)
        {
            mPendingUIDsForDeleteCount = mDeletedCount;
            mPendingUIDsForDelete = new int[mPendingUIDsForDeleteCount];
            System.arraycopy(mDeletedUIDs, 0, mPendingUIDsForDelete, 0, mPendingUIDsForDeleteCount);
            pendingAutoSync(true);
        }
    }



    /**
    * Remove the autosync confirmation bits so the records get resent;
    * records with a confirmed UID are marked modified
    */
    private final void autoSyncClearUnconfirmedFlags()
    {
        // Records that were sent but never confirmed lose their wait bit. A positive UID is marked
        // modified so it is resent as an update; a negative UID is resent as an add by the
        // no-wait-bit rule in backingStoreToService.
        synchronized(this)
        {
            boolean anyFound = false;

            for(int i=0; i < mRecordCount; i++)
            {
                if ((mFlags[i] & AUTO_SYNC_WAIT_FOR_CONFIRM) != 0)
                {
                    mFlags[i] &= ~AUTO_SYNC_WAIT_FOR_CONFIRM;

                    if (mUIDs[i] > 0)
                        mFlags[i] |= RECORD_MODIFIED;

                    anyFound = true;
                }
            }

            if (anyFound)
                pendingAutoSync(true);
        }
    }



    /**
    * Prepare pending deletes and unconfirmed records to be resent
    * to the service.
    */
    private final void autoSyncPrepareForResend()
    {
        try 
        {
            updatePendingDeleteList();
            autoSyncClearUnconfirmedFlags();
        }
        catch(Exception ex)
        {
        }
    }



    /**
    * @return all the records in a DataStore.
    */
    public final byte[][] getRecords()
    {
        byte[][]                records;

        synchronized(this)
        {
            records = new byte[mRecordCount][];
            // Only the outer array is new; the record arrays are shared with the store.
            System.arraycopy(mRecords, 0, records, 0, mRecordCount);
        }

        return(records);
    }


    /**
    * @param inIndex the location index of the record.
    * @return the record data at the given index.
    */
    public final byte[] getRecordData(int inIndex)
    {
        synchronized(this)
        {
            if (inIndex < 0 || inIndex >= mRecordCount)
                return(null);

            // Returns the stored array itself. Changing its bytes changes the record without
            // setting the dirty bit.
            return(mRecords[inIndex]);
        }
    }



    /**
    * @param inUID the uid of the record
    * @return the index of the first record with the given uid, or -1
    */
    public final int getRecordIndexByUID(int inUID)
    {
        synchronized(this)
        {
            for(int i=0; i < mRecordCount; i++)
            {
                if (mUIDs[i] == inUID)
                    return(i);
            }

            return(-1);
        }
    }



    /**
    * @param inUID the uid of the record
    * @return the data item of the first record that matches the given uid, or null
    */
    public final byte[] getRecordDataByUID(int inUID)
    {
        synchronized(this)
        {
            for(int i=0; i < mRecordCount; i++)
            {
                if (mUIDs[i] == inUID)
                    return(mRecords[i]);
            }

            return(null);
        }
    }



    /**
    * @param inIndex the location index of the record.
    * @return the record flags [modified=1,waiting for confirm=2] at the given index.
    */
    public final int getRecordFlags(int inIndex)
    {
        synchronized(this)
        {
            if (inIndex < 0 || inIndex >= mRecordCount)
                return(0);

            return(mFlags[inIndex]);
        }
    }



    /**
    * @param inIndex the location index of the record.
    * @return <b>true</b> if the record has been modified since the last synchronization, <b>false</b> otherwise.
    */
    public final boolean isRecordDirty(int inIndex)
    {
        boolean                 f;

        synchronized(this)
        {
            if (inIndex < 0 || inIndex >= mRecordCount)
                return(false);

            f = (mFlags[inIndex] & RECORD_MODIFIED) != 0;
        }

        return(f);
    }



    /**
    ** Record has been put in transit, it is now waiting for its server sync acknowledgment
    */
    final boolean autoSyncWaitForConfirm(int inIndex)
    {
        boolean             result;

        synchronized(this)
        {
            if (inIndex < 0 || inIndex >= mRecordCount)
                return(false);

            result = (mFlags[inIndex] & AUTO_SYNC_WAIT_FOR_CONFIRM) != 0;
        }

        return(result);
    }



    /**
    *
    * Gets the UID value for the record at the given index in this
    * DataStore.
    *
    * @param inIndex the location index of the record.
    * @return the UID assigned to this item (may not be unique)
    */
    public final int getRecordUID(int inIndex)
    {
        int                 uid;

        synchronized(this)
        {
            if (inIndex < 0 || inIndex >= mRecordCount)
                return(0);

            uid = mUIDs[inIndex];
        }

        return(uid);
    }



    /**
    * Changes data at the specified index of the datastore and marks it dirty.
    *
    * @param inIndex the location index of the record to modify.
    * @param inData the new record image to replace the old one with.
    */
    public final void setRecordData(int inIndex, byte[] inData)
    {
        synchronized(this)
        {
            setRecordData(inIndex, inData, true);
        }
    }



    /**
    * Changes data at the specified index of the datastore.
    *
    * @param inIndex the location index of the record to modify.
    * @param inData the new record image to replace the old one with.
    * @param inDirty if (yes/no) the call to setRecordData() should set the dirty flag
    */
    public final void setRecordData(int inIndex, byte[] inData, boolean inDirty)
    {
        synchronized(this)
        {
            if (inIndex < 0 || inIndex >= mRecordCount)
                return;

            mRecords[inIndex] = inData;

            if (inDirty)
            {
                setRecordDirty(inIndex, true);
                updateLastModified();
            }
        }
    }



    /**
    * Changes data of the <i>first</i> record with a matching uid
    * and marks it dirty.
    *
    * @param inUID the uid of the record to modify.
    * @param inData the new record image to replace the old one with.
    */
    public final void setRecordDataByUID(int inUID, byte[] inData)
    {
        setRecordDataByUID(inUID, inData, true);
    }



    /**
    * Changes data at the <i>first</i> instance with a matching uid
    * of the datastore.
    * @param inUID the uid to match with the uid of the record to match
    * @param inData the new record image to replace the old one with.
    * @param inMakeDirty tells this method whether dirty flag should be modified too.
    */
    public final void setRecordDataByUID(int inUID, byte[] inData, boolean inMakeDirty)
    {
        synchronized(this)
        {
            int                 i;

            for(i=0; i < mRecordCount; i++)
            {
                if (mUIDs[i] == inUID)
                {
                    mRecords[i] = inData;
                    break;
                }
            }

            // When no UID matches, i equals the count and nothing is marked dirty.
            if (inMakeDirty && i < mRecordCount)
            {
                setRecordDirty(i, true);
                updateLastModified();
            }
        }
    }



    /**
    * Changes flags at the specified index of the datastore.
    * @param inIndex the location index of the record
    * @param inFlags the new flags to replace the old ones with
    */
    public final void setRecordFlags(int inIndex, int inFlags)
    {
        synchronized(this)
        {
            if (inIndex < 0 || inIndex >= mRecordCount)
                return;

            setBusy(true);
            // The low four bits are internal and are kept from the record's current flags. Flags
            // 0x03 set with 0x31 give 0x33.
            inFlags &= ~RECORD_FLAG_MASK;  // do not write our internal flags!
            inFlags |= (mFlags[inIndex] & RECORD_FLAG_MASK);
            mFlags[inIndex] = inFlags;
            updateLastModified();
            setBusy(false);
        }
    }



    /**
    * Changes flags of the <i>first</i> instance with a matching uid
    * of the datastore.
    * @param inUID the uid to match with the uid of the record to match
    * @param inFlags the new flags to replace the old ones with
    */
    public final void setRecordFlagsByUID(int inUID, int inFlags)
    {
        synchronized(this)
        {
            setBusy(true);

            for(int i=0; i < mRecordCount; i++)
            {
                if (mUIDs[i] == inUID)
                {
                    inFlags &= ~RECORD_FLAG_MASK;  // do not write our internal flags!
                    inFlags |= (mFlags[i] & RECORD_FLAG_MASK);
                    mFlags[i] = inFlags;
                    updateLastModified();
                    break;
                }
            }

            setBusy(false);
        }
    }



    /**
    * set the 'dirty' bit of the selected record.
    * @param inIndex the record where the operation will take place.
    * @param inDirty the bit element determines the state to set. (true is dirty).
    */
    public final void setRecordDirty(int inIndex, boolean inDirty)
    {
        synchronized(this)
        {
            if (inIndex < 0 || inIndex >= mRecordCount)
                return;

            setBusy(true);
            _setRecordDirty(inIndex, inDirty);
            setBusy(false);
        }

        // Clearing the dirty bit never requests a sync.
        if (inDirty && autoSync())
            requestAutoSync();
    }



    private final void _setRecordDirty(int inIndex, boolean inDirty)
    {
        if (inDirty)
            mFlags[inIndex] |= RECORD_MODIFIED;
        else
            mFlags[inIndex] &= ~RECORD_MODIFIED;
    }



    /**
    ** This flag indicates if a record has been sent to the service for archival
    ** and its UID has not been updated backed from the service
    */
    final void autoSyncWaitForConfirm(int inIndex, boolean inValue)
    {
        synchronized(this)
        {
            if (inValue)
                mFlags[inIndex] |= AUTO_SYNC_WAIT_FOR_CONFIRM;
            else
                mFlags[inIndex] &= ~AUTO_SYNC_WAIT_FOR_CONFIRM;
        }
    }



    /**
    * set the UID of the selected record.
    * Each UID given to a record should be unique
    * if this record is autoSync'ed.
    * @param inIndex the record where the operation will take place.
    * @param inUID the UID to set.
    */
    public final void setRecordUID(int inIndex, int inUID)
    {
        try 
        {
            synchronized(this)
            {
                if (inIndex < 0 || inIndex >= mRecordCount)
                    return;

                mUIDs[inIndex] = inUID;
            }
        }
        catch(Exception ex)
        {
        }
    }

    /**
    * sort the records in this data store given the specified policy.
    * @param c policy to sort the records.
    */
    public final void sort(Comparator c)
    {
        synchronized(this)
        {
            int                 i, j;
            byte[]              d1, d2;

            // move the smallest record to the front as a sentinel
            for(i=1; i < mRecordCount; ++i)
            {
                d1 = mRecords[0];
                d2 = mRecords[i];

                // The comparator must be consistent, or the sentinel may not be the minimum and
                // the inner loop can run past index 0.
                if (c.compare(d1, d2) > 0)
                    swapRecords(0, i);
            }

            // The sentinel at index 0 is the minimum, so the inner loop stops there without a j >
            // 0 check. Index 1 is already in order with index 0, so the loop starts at 2.
            for(i=2; i < mRecordCount; ++i)
            {
                j = i;
                d1 = mRecords[i];
                int f = mFlags[i];
                int u = mUIDs[i];

                // The flags and UID move together with the record data, so the three arrays stay
                // aligned.
                while(c.compare(d1, mRecords[j-1]) < 0)
                {
                    mRecords[j] = mRecords[j-1];
                    mFlags[j] = mFlags[j-1];
                    mUIDs[j] = mUIDs[j-1];
                    j--;
                }

                mRecords[j] = d1;
                mFlags[j] = f;
                mUIDs[j] = u;
            }
        }
    }



    public final void sortByUID()
    {
        synchronized(this)
        {
            int                 i, j;
            byte[]              d1;

            // move the smallest UID to the front as a sentinel
            for(i=1; i < mRecordCount; ++i)
            {
                if ((mUIDs[i] - mUIDs[0]) < 0)
                    swapRecords(0, i);
            }

            // Same sentinel insertion sort as sort(), ordered by UID.
            for(i=2; i < mRecordCount; ++i)
            {
                j = i;
                d1 = mRecords[i];
                int f = mFlags[i];
                int u = mUIDs[i];

                while((mUIDs[j-1] - u) > 0)
                {
                    mRecords[j] = mRecords[j-1];
                    mFlags[j] = mFlags[j-1];
                    mUIDs[j] = mUIDs[j-1];
                    j--;
                }

                mRecords[j] = d1;
                mFlags[j] = f;
                mUIDs[j] = u;
            }
        }
    }



    /**
    * insert item given the specified policy.
    * Run the binary search to locate the bucket where we can slip this in.
    *
    * @param inComparator sort policy of the records.
    * @param inItem record data to be added according to the sort policy.
    */
    public final int insertRecordSorted(Comparator inComparator, byte[] inItem)
    {
        int                 i;

        synchronized(this)
        {
            i = binarySearchFaster(inComparator, inItem);
            // Inserting after the last equal record keeps earlier records with the same key ahead
            // of the new one.
            i += 1;
            insertRecord(inItem, i);
        }

        return(i);
    }



    /**
    ** Uses UIDs instead of full comparison (much faster)
    ** ((!!!Records should already be sorted by UID!!!))
    ** otherwise results are _undefined_ !!!
    */
    public final int insertRecordSorted(int inUID, byte[] inItem)
    {
        int                 i;

        synchronized(this)
        {
            i = binarySearchFaster(inUID);
            i += 1;
            insertRecord(inItem, i);
            // insertRecord has already given the record the next auto-sync UID, and moved the
            // counter down, on auto-sync stores; that UID is replaced here.
            setRecordUID(i, inUID);
        }

        return(i);
    }



    /**
    * find the record with the given UID in this data store.
    * @param inUID the UID to search for.
    * @return the index of the item that matched, or -1.
    */
    public final int binarySearch(int inUID)
    {
        // The UIDs must already be sorted ascending, for example by sortByUID, for this search to
        // be meaningful.
        int                 low = 0, high = mRecordCount - 1, mid;

        while(low <= high)
        {
            mid = (low + high) >> 1;
            int result = mUIDs[mid] - inUID;

            if (result > 0)
                high = mid - 1;
            else if (result < 0)
                low = mid + 1;
            else
                return(mid);
        }

        return(-1);
    }



    /**
    * find the record that matches inKey in this data store.
    * @param inComparator compare class that describes the search policy.
    * @param inKey the record data to search for.
    * @return the index of the item that matched the pattern, or -1.
    */
    public final int binarySearch(Comparator inComparator, byte[] inKey)
    {
        int                 low = 0, high = mRecordCount - 1, mid;

        while(low <= high)
        {
            mid = (low + high) >> 1;
            int result = inComparator.compare(inKey, mRecords[mid]);

            if (result < 0)
                high = mid - 1;
            else if (result > 0)
                low = mid + 1;
            else
                return(mid);
        }

        return(-1);
    }



    /**
    ** Returns the index of the last record not greater than inKey, or -1
    **/
    private final int binarySearchFaster(Comparator inComparator, byte[] inKey)
    {
        // Loop rule: low is -1 or an index whose record is not greater than the key, and high is
        // the record count or an index whose record is greater. With records [1,3,3,5] and key 3,
        // the result is 2.
        int                 low = -1, high = mRecordCount, mid;

        while((low + 1) != high)
        {
            mid = (low + high) >> 1;

            if (inComparator.compare(inKey, mRecords[mid]) >= 0)
                low = mid;
            else
                high = mid;
        }

        return(low);
    }



    private final int binarySearchFaster(int inUID)
    {
        // Returns the last index whose UID is below inUID, or -1. With UIDs [2,4,4,7] and inUID 4
        // the result is 0, so the new record lands before the existing 4s.
        int                 low = -1, high = mRecordCount, mid;

        while((low + 1) != high)
        {
            mid = (low + high) >> 1;

            if (mUIDs[mid] < inUID)
                low = mid;
            else
                high = mid;
        }

        return(low);
    }



    /**
    * swap two records in this data store.
    * @param inRec1 index of the first record to swap.
    * @param inRec2 index of the second record to swap.
    */
    public final void swapRecords(int inRec1, int inRec2)
    {
        synchronized(this)
        {
            if (inRec1 < 0 || inRec1 >= mRecordCount)
                return;

            if (inRec2 < 0 || inRec2 >= mRecordCount)
                return;

            setBusy(true);
            byte[] r = mRecords[inRec2];
            int f = mFlags[inRec2];
            int id = mUIDs[inRec2];

            mRecords[inRec2] = mRecords[inRec1];
            mFlags[inRec2] = mFlags[inRec1];
            mRecords[inRec1] = r;
            mFlags[inRec1] = f;
            mUIDs[inRec2] = mUIDs[inRec1];
            mUIDs[inRec1] = id;
            updateLastModified();
            setBusy(false);
        }
    }



    /**
    ** EXTERNAL (system):
    ** Called by the system when the synchronization from the
    ** service is done.
    */
    public final void autoSyncFromServiceDone()
    {
        if (autoSync() == false)
            return;

        updateLastSynced();

        synchronized(this)
        {
            // Sending to the service stays blocked until doneResolvingConflict runs.
            mBlockAutoSyncToService = true;
        }

        String                  str, dbName=null;
        int                     i = mName.indexOf(':');
        // An explicitly set notifyee bundle takes priority. Otherwise the bundle is found from the
        // class name before the ':', and failing that the system app bundle is used.
        Bundle                  b = mAutoSyncNotifyeeBundle;

        if (i != -1)
        {
            str = mName.substring(0, i);
            dbName = mName.substring(i+1);

            if (b == null)
                b = Bundle.findByClassName(str);
        }

        if (b == null)
            b = Registrar.getSysAppBundle();

        if (b != null)
        {
            // With no listener to resolve conflicts, they are treated as resolved at once.
            if (mAutoSyncNotifyee == null)
                doneResolvingConflict();  // mark here as resolved

            try 
            {
                // A NullPointerException here is taken to mean the owning app has not been
                // started.
                b.sysSendEvent(b.event(mAutoSyncNotifyee, EventType.EVENT_DATASTORE_RESTORED, 0, 0, dbName));
            }
            catch(NullPointerException ex)
            {
                System.err.println("NOTE: DataStore \"" + mName + "\" was done resolving conflicts before its app was started");
            }
        }
        else
            doneResolvingConflict();  // mark here as resolved
    }



    public final void doneResolvingConflict()
    {
        synchronized(this)
        {
            try 
            {
                // A failure while resolving UIDs still unblocks sending.
                autoSyncResolveUIDs();
            }
            catch(Exception ex)
            {
            }

            mBlockAutoSyncToService = false;
        }
    }


    /**
     * After a sync from the service, negative local UIDs are moved clear of the positive service
     * UIDs. Add responses match records by absolute UID, so a local -3 and a service UID 3 would
     * be taken for the same record.
     */
    private final void autoSyncResolveUIDs()
    {
        // Scan positive UID to find the largest to offset all negative local UID
        //
        int maxPositiveUID = 0;

        for(int i=0; i < mRecordCount; i++)
        {
            int uid = getRecordUID(i);

            if (uid > 0)
            {
                if (uid > maxPositiveUID)
                    maxPositiveUID = uid;
            }
        }

        // With no positive UID there is nothing to collide with, and the UIDs and the next UID are
        // left unchanged.
        if (maxPositiveUID > 0)
        {
            // Scan negative UID to see if we really have to offset the indexes
            //
            boolean needToOffset = false;

            for(int i=0; i < mRecordCount; i++)
            {
                int uid = getRecordUID(i);

                if (uid < 0)
                {
                    if ((-uid) <= maxPositiveUID)
                    {
                        needToOffset = true;
                        break;
                    }
                }
            }

            if (needToOffset)
            {
                // Shifts every local UID down by the largest service UID. With a maximum of 10,
                // local -3 and -4 become -13 and -14.
                int offset = -maxPositiveUID;

                for(int i=0; i < mRecordCount; i++)
                {
                    int uid = getRecordUID(i);

                    if (uid < 0)
                    {
                        uid = offset + uid;
                        setRecordUID(i, uid);

                        // mAutoSyncNextUID is moved below each shifted UID that falls under it, so
                        // later adds keep counting downward from there.
                        if (uid < mAutoSyncNextUID)
                            mAutoSyncNextUID = uid - 1;
                    }
                }
            }
            else
                mAutoSyncNextUID = Math.min(mAutoSyncNextUID, -maxPositiveUID - 1);
        }
    }



    /**
    **
    ** Optional. Set the listener that gets an event when the
    ** synchronization from the service is done.
    */
    public final void setAutoSyncNotifyee(Listener inNotifyee)
    {
        mAutoSyncNotifyee = inNotifyee;
    }

    public final void setAutoSyncNotifyee(Listener inNotifyee, Bundle b)
    {
        mAutoSyncNotifyee = inNotifyee;
        mAutoSyncNotifyeeBundle = b;
    }

    /**
     * Starts false, so autoSyncToService sends nothing until this is enabled.
     */
    public static final void allowAutoSyncToService(boolean allow)
    {
        synchronized(sList)
        {
            sAllowAutoSyncToService = allow;
        }
    }

    private final int calculateSize(boolean inWithAlignment)
    {
        byte[][]            b;
        int                 i, byte_count=0;

        try 
        {
            b = mRecords;

            for(i=0; i < mRecordCount; i++)
            {
                // skip null records
                if (b[i] != null)
                {
                    if (inWithAlignment)
                        byte_count += ArrayUtils.idealByteArrayLength(b[i].length);
                    else
                        byte_count += b[i].length;
                }
            }
        }
        catch(Throwable th)
        {
        }

        return(byte_count);
    }

    /**
    *
    * Get the total storage size in bytes of this DataStore,
    * taking storage alignment of the records into account.
    *
    * @return size in bytes that this DataStore takes up in memory
    */
    public final int getByteSize()
    {
        int                 byte_count;

        // Adds 12 bytes per record on top of the aligned data sizes; for example, 10 records add
        // 120.
        byte_count = calculateSize(true);

        // -- size of flattened header
        byte_count += (mRecordCount * 12);    // * itemsize (4 bytes * 3 arrays)
        return(byte_count);
    }



    /**
    *
    * Get the sum of the record data sizes in bytes of this DataStore.
    *
    * @return size in bytes of the record data
    */
    public final int getBytesUsed()
    {
        int                 byte_count;

        byte_count = calculateSize(false);
        return(byte_count);
    }



    /**
    ** Register a listener for the end of auto sync
    */
    public static final void registerListenerForAutoSyncDone(Listener inListener)
    {
        if (inListener == null)
            return;

        synchronized(mAutoSyncListeners)
        {
            // Null and duplicate registrations are ignored.
            if (mAutoSyncListeners.contains(inListener) == false)
                mAutoSyncListeners.add(inListener);
        }
    }



    /**
    ** Remove a previously registered event listener
    */
    public static final void deregisterListenerForAutoSyncDone(Listener inListener)
    {
        synchronized(mAutoSyncListeners)
        {
            mAutoSyncListeners.remove(inListener);
        }
    }



    /**
    ** EXTERNAL (system): private
    */
    public static final void broadcastAutoSyncDone()
    {
        synchronized(mAutoSyncListeners)
        {
            System.err.println("### DataStore.broadcastAutoSyncDone: broadcast to " + mAutoSyncListeners.size() + " listeners");
            mAutoSyncListeners.forEachAccept();
        }
    }



    /**
    ** Append an add ('+') or delete ('-') entry to the journal of the datastore
    **/
    private static final void journalSubmit(String inDBName, boolean inAdd)
    {
        // The journal keeps one string per store of '+' for create and '-' for delete, oldest
        // first. For example, a create followed by a delete gives "+-".
        synchronized(sJournal)
        {
            String history = sJournal.getStringValue(inDBName);
            char flag = (inAdd ? '+' : '-');

            if (history == null)
                history = String.valueOf(flag);
            else
                history += flag;

            sJournal.setStringValue(inDBName, history);
        }
    }



    /**
    ** Remove the oldest journal entry of the datastore if it matches the acknowledged operation
    **/
    private static final void journalACK(String inDBName, boolean inAdd)
    {
        // Only the oldest entry can be acknowledged. With "+-", an add acknowledgement leaves "-",
        // while a delete acknowledgement matches nothing and changes nothing. An empty result
        // removes the key.
        synchronized(sJournal)
        {
            String history = sJournal.getStringValue(inDBName);
            char flag = (inAdd ? '+' : '-');

            // With no history, a remove acknowledgement is ignored and an add acknowledgement is
            // recorded as a single '+'.
            if (history == null)
            {
                // invalid journal
                if (inAdd == false)
                    return;

                history = String.valueOf(flag);
            }
            else
            {
                // invalid journal
                if (flag != history.charAt(0))
                    return;

                if (history.length() > 1)
                    history = history.substring(1);
                else
                    history = "";
            }

            if (StringUtils.isEmpty(history))
                sJournal.remove(inDBName);
            else
                sJournal.setStringValue(inDBName, history);
        }
    }



    /**
    ** Clears the journal of the datastore and deletes it again if its last
    ** journal entry is a delete. Returns true if the datastore was deleted.
    **/
    public static final boolean journalReconcile(Object inKey, String inDSFullName)
    {
        // Only the holder of the key returned by the first initialize() call can reconcile.
        if (inKey != sAccessKey)
            return(false);

        synchronized(sJournal)
        {
            DataStore           ds = _findDataStore(inDSFullName);

            if (ds == null)
                return(false);

            if (ds.autoSync() == false)
                return(false);

            // the datastore does not have pending deletion
            //
            String history = sJournal.getStringValue(inDSFullName);

            if (history == null)
                return(false);

            sJournal.remove(inDSFullName);

            // A trailing '-' means the last delete was never acknowledged. The store is deleted
            // again, which also journals and sends a fresh delete.
            if (history.charAt(history.length() - 1) == '-')
            {
                // deletion is still pending, do it again
                //
                deleteDataStore(ds);
                return(true);
            }

            return(false);
        }
    }




    /**
     * Only used for the sentinel; the list is empty when mNext is the sentinel itself.
     */
    private DataStore()
    {
        mPrev = this;
        mNext = this;
        updateLastModified();
    }



    private DataStore(String name)
    {
        mName = name;
        mRecords = new byte[INITIAL_ARRAY_LENGTH][];
        mFlags = new int[INITIAL_ARRAY_LENGTH];
        mUIDs = new int[INITIAL_ARRAY_LENGTH];
    }



    /**
     * Sets capacity only; the name, count and flags stay at their defaults.
     */
    DataStore(int inRecordCount)
    {
        inRecordCount = ArrayUtils.idealIntArrayLength(inRecordCount);
        mRecords = new byte[inRecordCount][];
        mFlags = new int[inRecordCount];
        mUIDs = new int[inRecordCount];
    }



    /**
    * Reads a DataStore written by flatten(), or an older stream that
    * begins with the record count and stores the times in danger seconds.
    */
    DataStore(ObjectInputStream s) throws IOException
    {
        // Rule for telling the formats apart: if the first int is SIM_DATASTORE_MAGIC, the record
        // count follows and the times are longs in milliseconds. Otherwise the first int is itself
        // the record count and the times are ints in danger seconds.
        int                     length;

        length = s.readInt();
        boolean doesnotlook_like_this_ds = (length != SIM_DATASTORE_MAGIC);

        if (doesnotlook_like_this_ds)
            mRecordCount = length;
        else
            mRecordCount = s.readInt();  // goes BEFORE mDBFlags

        // Capacity is rounded up from the record count, so later adds have room to grow.
        length = ArrayUtils.idealIntArrayLength(mRecordCount);

        mDBFlags = s.readInt();
        mName = s.readString();

        if (doesnotlook_like_this_ds)
        {
            mLastModified = DateUtils.dangerSecToUnixMillis(s.readInt());
            mLastSynced = DateUtils.dangerSecToUnixMillis(s.readInt());
        }
        else
        {
            mLastModified = s.readLong();
            mLastSynced = s.readLong();
        }

        mRecords = new byte[length][];
        mFlags = new int[length];
        mUIDs = new int[length];

        for(int i=0; i < mRecordCount; i++)
        {
            mRecords[i] = s.readBinary();
            mFlags[i] = s.readInt();
            mUIDs[i] = s.readInt();
        }

        mVersion = s.readInt();

        mAutoSyncNextUID = s.readInt();

        mDeletedCount = s.readInt();    
        // mDeletedCount was read from the stream but can include spare slots;
        // updatePendingDeleteList recomputes it from the trailing zeros when the store is
        // recovered.
        length = s.readInt();    
        mDeletedUIDs = new int[length];

        for(int i=0; i < length; i++)
            mDeletedUIDs[i] = s.readInt();    
    }




    static final class DataStoreListenerList extends SimpleWeakList
    {
        protected final void accept(Object inItem)
        {
            Listener            one = (Listener)inItem;

            // Each listener is sent event EVENT_AUTO_SYNC_DONE on its own dispatcher.
            one.sendEvent(one.getDispatcher().event(one, EventType.EVENT_AUTO_SYNC_DONE));
        }
    }
}
