package danger.app;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.system.SysApp;
import danger.util.ByteArray;
import danger.util.DEBUG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * The <code>SettingsDB</code> class stores a series of name/value pairs
 * in a DataStore that is kept sorted by key.
 * <br><br>
 * Values can be integers, strings, byte arrays, or objects that implement
 * the Storable interface (these are serialized into a byte array).
 * <br><br>
 * <b>See Also:</b><br>
 * <list>
 * <item>danger.io.ObjectInputStream
 * <item>danger.io.ObjectOutputStream
 * <item>danger.io.Storable
 * </list>
 */

public
class SettingsDB extends Listener {
    /**
     * One comparator is shared by all instances and defines the stored record order. find() and
     * find2() binary-search with String.compareTo, so they only work while that order matches it.
     */
    private static KeyByteComparator sByteComparator = new KeyByteComparator();

    /**
     * The limit counts key characters, not encoded bytes. validateKey enforces it.
     */
    static final int MAX_KEY_LENGTH = 128;

    /** predefined type for integer data */
    public static final int DATA_TYPE_INTEGER   = 1;
    /** predefined type for string data */
    public static final int DATA_TYPE_STRING    = 2;
    /** predefined type for byte array data */
    public static final int DATA_TYPE_BYTES     = 3;

    /**
      * Record flag marking a value that was set as a default setting
     */
    protected static final int  DEFAULT_SETTING = 0x0010;
        
    // debugging flags
    protected static final boolean IS_DEBUG = false;
    
    /** general debugging of autosync conflict resolution */
    protected static final boolean DEBUG_CONFLICT_RESOLVE = IS_DEBUG || true;
    /** verbose debugging of autosync conflict resolution */
    protected static final boolean DEBUG_CONFLICT_RESOLVE_VERBOSE = IS_DEBUG || false;
    
    /** debugging of sort routine */
    protected static final boolean DEBUG_SORT = IS_DEBUG || false;

    //-----------------------------------------------------------------------
    /** the data store used for settings in this db */
    protected DataStore mDataStore;
    //-----------------------------------------------------------------------

    /**
      * The Listener for conflict resolve callbacks
     */
    protected Listener  mAutoSyncNotifyee;

    //-----------------------------------------------------------------------
    
    /**
     * This receiveEvent function will be called when the conflict resolution
     * process is invoked. Standard apps will not need to care about this.
     * @param e Standard event structure containing which event was received.
     */
    public boolean receiveEvent(Event e)
    {
        // EVENT_DATASTORE_RESTORED is the autosync-done event that resolveAutoSyncConflicts also
        // sends out.
        switch (e.type) {
            case EventType.EVENT_DATASTORE_RESTORED: // autosync done
                resolveAutoSyncConflicts();
                return true;
        }
        return super.receiveEvent( e );
    }

    /**
      * Find an SettingsDB.
     */
    public static boolean findDB(String inFileName)
    {
        if (DataStore.findDataStore(inFileName) != null) {
            return true;
        }
        return false;
    }

    public static boolean findDB(String inFileName, boolean inIsInternal)
    {
        if (DataStore.findDataStore(inFileName, inIsInternal) != null) {
            return true;
        }
        return false;
    }


    /**
     * Returns the number of (key/value) pairs in this settings db
     *
     * @return int number of pairs in this stettings db
     */
    public int getNumEntries()
    {
        return mDataStore.getRecordCount();
    }



    /**
     * Returns the type of the data indexed by element inIndex.
     * If inIndex doesn't contain a valid key/value pair, -1 is returned as the type.
     *
     * @param inIndex the index number of a (key/value) pair
     * @return int the data type for the value located in element inIndex
     */
    public int getDataType(int inIndex)
    {
        if (inIndex >= 0 && inIndex < mDataStore.getRecordCount()) {
            byte[] data = mDataStore.getRecordData(inIndex);
            // Every record starts with its type byte, so the type can be read without decoding the
            // key.
            return data[0];
        }

        return -1;
    }



    /**
     * returns the key (a String name) associated with the inIndex'th (key/value) pair in this DB
     *
     * @param inIndex the index number of a (key/value) pair
     * @return String the key for the data value located in element inIndex
     */
    public String getKey(int inIndex)
    {
        byte[] data = null;
        try {
            if (inIndex < 0 || inIndex >= mDataStore.getRecordCount()) {
                return null;
            }
            
            data = mDataStore.getRecordData(inIndex);
            // Record layout is type byte, key length byte, key bytes, then the value. The key
            // starts at offset 2.
            int keyLength = data[1] & 0xff;       
            return new String(data, 2, keyLength);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


	// Rename a key/value.  The value is copied over.
    public boolean renameKey(String inOldKey, String inNewKey)
    {
        int oldIndex = find(inOldKey);
        if (oldIndex == -1) {
            return false;
        }
        return renameKey(oldIndex, inNewKey);
    }
    
    public boolean renameKey(int inIndex, String inNewKey)
    {        
        if (inIndex < 0 || inIndex >= mDataStore.getRecordCount()) return false;
        int existingIndex = find(inNewKey);
        if (existingIndex >= 0 && existingIndex != inIndex) return false;
        byte[] oldRecordData = mDataStore.getRecordData(inIndex);
        byte[] newRecordData = null;

        switch (oldRecordData[0]) {
            case DATA_TYPE_INTEGER:
                try {
                    int oldValue = getIntValue(inIndex);
                    newRecordData = writeInt(inNewKey, oldValue);
                } catch (SettingsDBException e) {
                    return false;
                }
                break;
            
            case DATA_TYPE_STRING:
                String oldString = getStringValue(inIndex);
                newRecordData = writeString(inNewKey, oldString);
                break;
                
            case DATA_TYPE_BYTES:
                try {
                    byte[] oldBytes = getBytes(inIndex);
                    newRecordData = writeBytes(inNewKey, oldBytes);
                } catch (SettingsDBException e) {
                    return false;
                }
                break;
            
            default:
                break;
        }

        // The record stays at the same index under its new key, so the order can be broken until
        // the sort below restores it.
        mDataStore.setRecordData(inIndex, newRecordData);
        sort();
        return true;
    }

    /**
     * Find the element index of a (key/value) pair given its key. Since the db is kept sorted a binary
     * search is used to locate the (key/values) pair. The index of the settings data is returned if
     * the key exists in the group of settings. If no matching key value is found, -1 is returned.
     *
     * @param inKey the String name to locate
     * @return int the element containing the value.
     */
    public int find(String inKey)
    {
        if (inKey == null) {
            return -1;
        }

        int b = 0;
        int t = mDataStore.getRecordCount() - 1;

        // Standard binary search over the sorted keys. An empty store gives t = -1 and returns -1
        // at once.
        while (b <= t) {
            int i = (b+t)/2;
            String key = getKey(i);

            int result = inKey.compareTo(key);

            if (result > 0) {
                b = i+1;
            } else if (result < 0) {
                t = i-1;
            } else {
                return i;
            }
        }

        return -1;
    }
    
    /**
     * Returns the index of the last record whose key is not greater than inKey,
     * or -1 if there is none.
     */
    protected int find2(String inKey)
    {
        if (inKey == null) return -1;

        // Invariant: keys at index <= b are <= inKey, and keys at index >= t are greater. The loop
        // stops when b and t are adjacent. With keys [a, c, e], "d" gives 1, "c" gives 1, and a
        // key before "a" gives -1.
        int b = -1;
        int t = mDataStore.getRecordCount();

        while (b+1 != t) {
            int i = (b+t)/2;
            String key = getKey(i);

            int result = inKey.compareTo(key);

            if (result >= 0) {
                b = i;
            }
            else { // result < 0
                t = i;
            }
        }

        return b;
    }
    

    protected void sort()
    {
        mDataStore.sort(sByteComparator);
    }


    /**
     * Debug only - dump this DB to the console (System.err).
     */
    public void dump()
    {
        // debug dump
        int count = mDataStore.getRecordCount();
        System.err.println("SettingsDB : " + mDataStore.getFullName() + " -----");
        for (int i = 0; i < count; i++) {
            String key = getKey(i);
            int flags = mDataStore.getRecordFlags(i);
            System.err.println(i + ": " + key + ", flags = " + flags);
            byte[] data = mDataStore.getRecordData(i);

            switch (data[0]) {
                case DATA_TYPE_INTEGER:
                    try {System.err.println("    " + getIntValue(i));} catch (SettingsDBException e) {}
                    break;
                    
                case DATA_TYPE_STRING:
                    System.err.println("    " + getStringValue(i));
                    break;
                    
                case DATA_TYPE_BYTES:
                    try {System.err.println("    " + getBytes(i));} catch (SettingsDBException e) {}
                    break;
            }
        }
        System.err.println("------");
    }


    /**
     * Clear out all key/value pairs in the DB.
     */
    public void clearAll()
    {
        // empty the data store
        mDataStore.removeAllRecords();
    }


    
    //
    // Writes a record at its sorted position: if the record at inInsertion has the same
    // key, its data is replaced; otherwise the new record is inserted after it.
    //
    private final void setData(int inInsertion, String inKey, byte[] inData, boolean inIsDefaultSetting)
    {
        // check for existence...
        String oldKey = null;
        // Flags are kept only when the record with the same key is overwritten. The
        // default-setting bit follows inIsDefaultSetting.
        int flags = 0;
        if (inInsertion >= 0) {
            oldKey = getKey(inInsertion);
            if (inKey.equals(oldKey)) {
                flags = mDataStore.getRecordFlags(inInsertion);
            }
        }
        if (inIsDefaultSetting) {
            flags |= DEFAULT_SETTING;
        } else {
            flags &= ~DEFAULT_SETTING;
        }

        // if our key already exists, write in the new data otherwise insert our new region
        if (oldKey != null && inKey.equals(oldKey)) {
            // The key is already present, so the record is overwritten in place and the sort order
            // is unchanged.
            mDataStore.setRecordData(inInsertion, inData);
            mDataStore.setRecordFlags(inInsertion, flags);
        }
        else {
            // Inserting just after the last smaller key keeps the store sorted. An index of -1
            // inserts at position 0.
            mDataStore.insertRecord(inData, (inInsertion + 1), flags);
        }
    }

    /**
     * Retrieves a named int field in the DB.  Throws a SettingsDBException
     * if the field isn't found or is of the wrong type.
     *
     * @param inKey the String name of the integer field to retrieve
     * @return int value of the key
     * @exception danger.app.SettingsDBException name doesn't exist or is of the wrong type
     */
    public int getIntValue(String inKey) throws SettingsDBException
    {
        validateKey(inKey);

        // make sure we have a key
        int recordIndex = find(inKey);        
        if (recordIndex < 0) {
            throw new SettingsDBException("record not found");
        }
            
        return getIntValue(recordIndex);
    }

    /**
     * Retrieves the inIndex'th (key/value) pair as an int. If the index (inIndex) doesn't
     * contain a valid key/value pair or if the value stored in inIndex is not an integer,
     * then an exception is thrown.
     *
     * @param inIndex which data spot to retrieve
     * @return int the value stored at the location defined by the key at inIndex
     * @exception danger.app.SettingsDBException in the case that the record pointed to by an inKey value
     * is the wrong type.
     */
    public int getIntValue(int inIndex) throws SettingsDBException
    {
        int value = 0;
        byte[] data;
        
        try {
            data = mDataStore.getRecordData(inIndex);
            
            // make sure we have an integer
            if (data[0] != DATA_TYPE_INTEGER) {
                throw new SettingsDBException("record is wrong type");
            }

            // The key length byte tells how far to skip before the value.
            int ptr = 2 + (data[1] & 0xff); // skip type, keyLen, key

            // The value is stored as 4 bytes, high byte first. For example, 00 00 01 2C reads as
            // 300.
            value = ((data[ptr++] & 0xff) << 24);
            value |= ((data[ptr++] & 0xff) << 16);
            value |= ((data[ptr++] & 0xff) <<  8);
            value |= (data[ptr] & 0xff);
            
            return value;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new SettingsDBException("record index was out of bounds");
        }
    }

    /**
     * Sets a named integer field to a value. Creates the field if it doesn't
     * exist, and converts an existing field to an integer if it isn't already
     * one.
     *
     * @param inKey the String name of the integer to set
     * @param inValue the int value to be placed into the db
     * @exception NullPointerException if the key is a null pointer
     */
    public void setIntValue(String inKey, int inValue) 
    {
        setIntValue(inKey, inValue, false);
    }

    /**
     * Same as setIntValue(), but specifies that this setting is a default setting.
     */
    public void setIntValue(String inKey, int inValue, boolean inIsDefaultSetting)
    {
        validateKey(inKey);

        // check if we have the record as an int value.  if so, compare the new value
        int recordIndex = find(inKey);        
        if (recordIndex >= 0) {
            try {
                int oldValue = getIntValue(recordIndex);
                // An unchanged value returns without writing, so the default-setting flag is left
                // as it was. A record of another type throws and is overwritten as an int below.
                if (oldValue == inValue) {
                    // no change to value -- no need to set
                    return;
                }
            } catch (SettingsDBException e) {}
        }

        // make the integer record
        byte[] data = writeInt(inKey, inValue);
        // find() returns -1 for a missing key, so the insertion point is found again with find2().
        recordIndex = find2(inKey);
        setData(recordIndex, inKey, data, inIsDefaultSetting);
    }


    /**
     * Retrieves a named String field
     *
     * @param inKey the String name of the field to retrieve
     * @return a String with the value. Null if the name is not found. Null if the value
     * is not a string value.
     *
     * @exception NullPointerException if the key is a null pointer
     */
    public String getStringValue(String inKey)
    {
        validateKey(inKey);

        int elementNumber = find(inKey);
        if (elementNumber < 0) {
            return null;
        }
        
        return getStringValue(elementNumber);
    }

    /**
     * Retrieves the inIndex'th (key/value) pair as a String. If the key doesn't exist or if the
     * value doesn't exist or if the value is not a string value, null is returned.
     *
     * @param inIndex the element number of the data to be retrieved from this db
     * @return a string value.  null is returned if no string data exists at inIndex
     */
    public String getStringValue(int inIndex)
    {
        String value = null;
        byte[] data;
        
        try {
            data = mDataStore.getRecordData(inIndex);
            if (data[0] != DATA_TYPE_STRING) {
                return null;
            }

            int ptr = 2 + (data[1] & 0xff); // skip type, key len, key
            int dataSize = data.length - ptr;
            // An empty stored string comes back as "", while a missing or non-string record gives
            // null.
            if (dataSize > 0) {
                value = new String(data, ptr, dataSize);
            }
            else {
                value = "";
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            value = null;
        }
        
        return value;
    }

    /**
     * Sets a named string field to a value. Creates the string field if it doesn't
     * exist and converts an existing one into the new string field.
     *
     * @param inKey the String name of this data element
     * @param inValue string to be put into the db
     * @exception NullPointerException if the key is a null pointer
     */
    public void setStringValue(String inKey, String inValue)
    {
        setStringValue(inKey, inValue, false);
    }

    /**
     * Same as setStringValue, but marks value as a default prefs value.
     */
    public void setStringValue(String inKey, String inValue, boolean inIsDefaultSetting)
    {
        validateKey(inKey);

        byte[] old_data = null;        
        int recordIndex = find(inKey);        
        if (recordIndex >= 0) {
            old_data = mDataStore.getRecordData(recordIndex);
        }
        byte[] new_data = writeString(inKey, inValue);

        // Whole encoded records are compared, so a change of type or value makes them differ. A
        // null inValue throws NullPointerException in writeString.
        if (ByteArray.equals(old_data, new_data)) {
            // no change to value -- no need to set
            return;
        }
        
        recordIndex = find2(inKey);        
        setData(recordIndex, inKey, new_data, inIsDefaultSetting);
    }

    /**
     * Retrieves a named byte array field
     *
     * @param inKey the String name of the object to retrieve
     * @return a byte array with the value
     *
     * @exception SettingsDBException if the key is not found or if
     * the key is not a byte array value
     * @exception NullPointerException if the key is a null pointer
     */
    public byte[] getBytes(String inKey) throws SettingsDBException
    {
        validateKey(inKey);

        // make sure we have a key
        int recordIndex = find(inKey);        
        if (recordIndex < 0) {
            throw new SettingsDBException("record not found");
        }
        
        return getBytes(recordIndex);
    }

    /**
     * Retrieves the inIndex'th (key/value) pair as a byte array. If the value stored
     * in inIndex is not a byte array, then an exception is thrown.
     *
     * @param inIndex which data spot to retrieve
     * @return a copy of the byte array stored in node inIndex, or null if it is empty
     * @exception SettingsDBException if the value stored at inKey isn't a bytes area
     */
    public byte[] getBytes(int inIndex) throws SettingsDBException
    {
        byte[] value = null;
        byte[] data;
        
        try {
            data = mDataStore.getRecordData(inIndex);
            if (data[0] != DATA_TYPE_BYTES) {
                throw new SettingsDBException("wrong type");
            }

            int ptr = 2 + (data[1] & 0xff); // skip type, key len, key
            int dataSize = data.length - ptr;
            // An empty byte value returns null, not an empty array. The caller gets its own copy.
            if (dataSize > 0) {
                value = new byte[dataSize];
                System.arraycopy(data, ptr, value, 0, dataSize);
            }
        } catch (ArrayIndexOutOfBoundsException e) {}
        
        return value;
    }

    /**
     * Sets a named byte array to a value. Creates the byte array if it doesn't
     * exist and converts an existing one into the new byte array.
     *
     * @param inKey the String name of this data element
     * @param inValue byte array to be put into the db
     * @exception NullPointerException if the key is a null pointer
     */
    public void setBytes(String inKey, byte[] inValue)
    {
        setBytes(inKey, inValue, false);
    }

    /**
     * Same as setBytes, but marks value as a default prefs value.
     */
    public void setBytes(String inKey, byte[] inValue, boolean inIsDefaultSetting)
    {
        validateKey(inKey);

        byte[] old_data = null;        
        int recordIndex = find(inKey);        
        if (recordIndex >= 0) {
            old_data = mDataStore.getRecordData(recordIndex);
        }
        byte[] new_data = writeBytes(inKey, inValue);

        if (ByteArray.equals(old_data, new_data)) {
            // no change to value -- no need to set
            return;
        }
        
        recordIndex = find2(inKey);        
        setData(recordIndex, inKey, new_data, inIsDefaultSetting);
    }


    /**
     * Stores a named storable object.  The Storable object is serialized into the DB so
     * that the DB has an exact copy of the object, in serialized format.
     * Errors during serialization are ignored.
     *
     * @param inKey the String key name of the object to store
     * @param inObject a reference to an object that implements the Storable interface.
     */
    public void setObject(String inKey, Storable inObject)
    {
        setObject(inKey, inObject, false);
    }

    /**
     * Same as setObject(), but flags this as a default setting
     */
    public void setObject(String inKey, Storable inObject, boolean inIsDefaultSetting)
    {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        ObjectOutputStream o = new ObjectOutputStream(s);
        try {
            // The stored layout is the class version int followed by the object's own fields.
            // getObject reads the same version back first. Any failure leaves the stored value
            // untouched.
            o.writeInt(inObject.getClassVersion());
            inObject.writeToStream(o);
            byte[] data = s.toByteArray();
            setBytes(inKey, data, inIsDefaultSetting);
        } catch (Throwable e) {}
    }

    /**
     * Retrieves a named Storable object from the DB.  The object is restored to the 
     * state when it was previously stored.  Does not create any new objects.
     *
     * @param inKey the String key name of the object to retrieve
     * @param ioObject a reference to a storable object (must have already been set via
     * setObject).
     * @exception SettingsDBException the object was not found or was invalid.
     */
    public void getObject(String inKey, Storable ioObject) throws SettingsDBException
    {
        byte[] b = getBytes(inKey);
        // An object stored with no bytes also reads back as null and is reported as not found.
        if (b == null) {
            throw new SettingsDBException("record not found");
        }

        ByteArrayInputStream s = new ByteArrayInputStream(b);
        ObjectInputStream o = new ObjectInputStream(s);
        // filter the exception and send a SettingsDB Exception
        try {
            // The stored class version is handed to the object so it can read the matching layout.
            ioObject.readFromStream(o, o.readInt());
        } catch (Exception e) {
            throw new SettingsDBException("error reading object stream");
        }
    }
    

    /**
     * Removes an element from the DB.
     *
     * @param inKey the String name of the object to remove
     * @return a reference to the key string that was removed, or null if it was not found
     * @exception NullPointerException if the key is a null pointer
     */
    public String remove(String inKey)
    {
        validateKey(inKey);

        // make sure we have a key
        int recordIndex = find(inKey);        
        if (recordIndex < 0) {
            return null;
        }

        // remove the key and delete the data
        mDataStore.removeRecord(recordIndex);
        return inKey;
    }


    //-----------------------------------------------------------------------
    // methods for generating record data
    
    private final byte[] writeInt(String inKey, int inValue)
    {
        int i = 0;
        byte[] in_key_data = inKey.getBytes();
        int in_key_length = in_key_data.length;

        // The size is 2 header bytes, the key bytes and 4 value bytes. Key "vol" with value 300
        // gives 1, 3, 'v', 'o', 'l', 0, 0, 1, 0x2C, which is 9 bytes.
        byte[] data = new byte[2 + in_key_length + 4];
        data[i++] = DATA_TYPE_INTEGER;
        data[i++] = (byte)in_key_length;
        System.arraycopy(in_key_data, 0, data, i, in_key_length);
        i += in_key_length;
        
        // Written high byte first, matching the order getIntValue reads.
        data[i++] = (byte)(inValue >> 24);
        data[i++] = (byte)(inValue >> 16);
        data[i++] = (byte)(inValue >> 8);
        data[i] = (byte)inValue;

        return data;
    }
    
    private final byte[] writeString(String inKey, String inValue)
    {
        int i = 0;
        byte[] in_key_data = inKey.getBytes();
        // Strings are encoded with the default charset, the same charset getStringValue decodes
        // with.
        byte[] in_string_data = inValue.getBytes();
        int in_key_length = in_key_data.length;
        int len = in_string_data.length;

        byte[] data = new byte[2 + in_key_length + len];
        data[i++] = DATA_TYPE_STRING;
        data[i++] = (byte)in_key_length;
        System.arraycopy(in_key_data, 0, data, i, in_key_length);
        i += in_key_length;
        System.arraycopy(in_string_data, 0, data, i, len);

        return data;
    }

    private final byte[] writeBytes(String inKey, byte[] inValue)
    {
        int i = 0;
        byte[] in_key_data = inKey.getBytes();
        int in_key_length = in_key_data.length;
        int len = inValue.length;

        byte[] data = new byte[2 + in_key_length + len];
        data[i++] = DATA_TYPE_BYTES;
        data[i++] = (byte)in_key_length;
        System.arraycopy(in_key_data, 0, data, i, in_key_length);
        i += in_key_length;
        System.arraycopy(inValue, 0, data, i, len);

        return data;
    }


    //-----------------------------------------------------------------------
    // AutoSync Conflict resolution code    
    
    /**
      * Eliminate duplicates and other trivial conflict sources.
     */
    protected void resolveAllRecords()
    {
        // After sorting, records with duplicate keys are adjacent, so each
        //  record only needs to be compared with the records following it
        //  that have the same type, key length and key.

        sort();

        for (int i = 0; i < mDataStore.getRecordCount(); i++) {
            byte[] recordDataA = mDataStore.getRecordData(i);
            
            // Empty records are skipped. preflight_RemoveBogusRecords normally removes them first.
            if (recordDataA == null || recordDataA.length == 0) {
                continue;
            }
            int dataTypeA = recordDataA[0];
            int keyLengthA = recordDataA[1];

            // Duplicates are adjacent after the sort, so the scan stops at the first record that
            // differs in type, key length or key.
            for (int j = i + 1; j < mDataStore.getRecordCount(); j++) {
                // Only check records that are dupe key records
                byte[] recordDataB = mDataStore.getRecordData(j);
                if (recordDataB == null || recordDataB.length == 0) {
                    break;
                }
                
                // Compare types                
                int dataTypeB = recordDataB[0];
                if (dataTypeB != dataTypeA) {
                    break;
                }
                
                // Compare key lengths
                int keyLengthB = recordDataB[1];
                if (keyLengthB != keyLengthA) {
                    break;
                }
                
                // Compare the keys themselves, using the same comparator
                //  the records were sorted with.
                if (sByteComparator.compare(recordDataA, recordDataB) != 0) {
                    break;
                }

                // The uids are read fresh on each pass because removals shift the indices.
                int uidA = mDataStore.getRecordUID(i);
                int uidB = mDataStore.getRecordUID(j);

                //***********************************************************************
                // UID treatment:
                //  A negative: unless it is awaiting confirmation for B, copy A's data
                //   into B (if A is not a default setting); then remove A.
                //  B negative: the same with the roles swapped; then remove B.
                //  Both positive: keep the lower uid and remove the other; if the uids
                //   are equal, remove B without autosync.
                //***********************************************************************
                if (uidA < 0) {
                    // A negative uid paired with the same positive uid while waiting for
                    // confirmation only has its wait state cleared, and its data is not copied.
                    if ((uidA == -uidB) && mDataStore.autoSyncWaitForConfirm(i)) {
                        mDataStore.autoSyncWaitForConfirm(i, false);
                        
                    } else {
                        // A default setting must not overwrite the other record's data.
                        int flag = mDataStore.getRecordFlags(i);
                        if ((flag & DEFAULT_SETTING) == 0) {  // don't save off the setting if it is a default
                            mDataStore.setRecordData(j,recordDataA);
                        }
                     }
                    // whatever happens, take out the autosync record
                    mDataStore.removeRecord(i);
                    // step back so the record now at index i is processed next
                    --i;
                    // Stepping i back and breaking makes the outer loop's i++ land on the record
                    // that moved into index i.
                    break;
                    
                } else {    /* uidA is positive */

                    if (uidB < 0) {
                        // Mirror of the A-negative case, with B as the autosync record.
                        if (uidB == -uidA && mDataStore.autoSyncWaitForConfirm(j)) {
                            mDataStore.autoSyncWaitForConfirm(j, false);
                            
                        } else {
                            int flag = mDataStore.getRecordFlags(j);
                            if ((flag & DEFAULT_SETTING) == 0) {  // don't save off the setting if it is a default
                                mDataStore.setRecordData(i,recordDataB);
                            }
                        }
                        // remove B, keep A, and try again.
                        mDataStore.removeRecord(j);
                        // Stepping j back makes the record that moved into index j the next one
                        // compared with A.
                        --j;
                        continue;
                    }
                    
                    // A and B both positive: keep the lower uid and remove the other.
                    DEBUG.p("### SettingsDB(" + mDataStore.getFullName() + "): dupl. recs with +uids");
                    // When both uids are positive, the lower uid is kept.
                    if (uidA < uidB) {  // keep A
                        DEBUG.p("- remove rec, uid = " + uidB);
                        mDataStore.removeRecord(j);
                        j--;
                    } else if (uidA > uidB) {   // keep B
                        DEBUG.p("- remove rec, uid = " + uidA);
                        mDataStore.removeRecord(i);
                        // step back so the record now at index i is processed next
                        --i;
                        break;
                    } else {    // equal uids
                        DEBUG.p("- ALERT: dupl. recs have matching uids!");
                        DEBUG.p("- remove rec " + j + ", no autosync");
                        // Equal uids take the removal path without autosync.
                        mDataStore.removeRecordWithoutAutoSync(j);
                        --j;
                    }
                    
                }
                
            } // for j
        } // for i
   }

    //-----------------------------------------------------------------------
    
    /**
      * Get rid of records that have no data.
     */
    private final void preflight_RemoveBogusRecords()
    {
        for (int i = 0; i < mDataStore.getRecordCount(); i++) {
            byte[] data = mDataStore.getRecordData(i);
            if (data == null || data.length == 0) {
                // The post-decrement checks the same index again, since the next record has
                // shifted into it. The count is re-read on every pass.
                mDataStore.removeRecord( i-- );
            }
        }
    }
    
    //-----------------------------------------------------------------------

    /**
      * Resolves autosync conflicts and notifies the listeners.
     */
    protected void resolveAutoSyncConflicts()
    {
        try {
            // Locking the store keeps other holders of this lock out while records are removed and
            // reordered.
            synchronized( mDataStore ) {
                preflight_RemoveBogusRecords();
                resolveAllRecords();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // This runs even after an exception, so the store always learns that resolution ended.
        mDataStore.doneResolvingConflict();
        
        // Notify the listener
        Application app = Application.getCurrentApp();

        if (app != null) {

            // Send the registered notification event
            if (mAutoSyncNotifyee != null && mAutoSyncNotifyee != app) {
                // The targeted event is skipped when the notifyee is the current app. The app
                // still gets the generic event below, which carries the store's full name.
                app.sendEvent( app.event( mAutoSyncNotifyee, EventType.EVENT_DATASTORE_RESTORED, 0, 0, null ));
            }

            // Also send a more generic event for notification
            app.sendEvent( app.event( EventType.EVENT_DATASTORE_RESTORED, 0,
                0, mDataStore.getFullName() ));
        }
    }
    
    /**
      * Provide notification of conflict resolve completion.
     */
    public void setAutoSyncNotifyee( Listener inNotifyee ) {
        mAutoSyncNotifyee = inNotifyee;
        DataStore.registerListenerForAutoSyncDone( mAutoSyncNotifyee );
    }


    /**
      * Provide a generic notification of conflict resolve completion
      *  to a Bundle as well as to the registered notifyee (above).
     */
    public void registerAutoSyncBundleListener( Bundle bundle ) {
        mDataStore.setAutoSyncNotifyee( this, bundle );
    }

    //-----------------------------------------------------------------------
    // init methods
    //-----------------------------------------------------------------------

	private static final void validateKey(String key) {
		int len = key.length();
		// A null key throws NullPointerException here. The length must be 1..128 characters, or an
		// IllegalArgumentException is thrown.
		if ( len < 1 || len > MAX_KEY_LENGTH)
            throw new IllegalArgumentException("bad key: " + key);
    }

    public SettingsDB(String inDBName, boolean inEnableAutoSync, boolean inIsInternal)
    {
        mDataStore = DataStore.findDataStore(inDBName, inIsInternal);
        if (mDataStore == null) {
            mDataStore = DataStore.createDataStore(inDBName, inEnableAutoSync, inIsInternal);
        }
        else {
            // if this db has already been created, but autosync is wanted, and
            //  the data has been synced, act as though we've been resumed into
            //  a sync state.
            if (inEnableAutoSync) {
                // An existing autosync store is either resolved, which also sorts it, or just
                // sorted. Either way the binary searches can rely on the order.
                if (SysApp.hasAutoSynced()) {
                    resolveAutoSyncConflicts();
                } else {
                    sort();
                }
            }
        }

        if (inEnableAutoSync) {
            // register the current app for the autosync done event
            Application app = Application.getCurrentApp();
            if (app != null) {
                // The current app is registered so it receives the autosync-done event.
                DataStore.registerListenerForAutoSyncDone(app);
            }
            
            // A null bundle registers this db as the autosync notifyee with no bundle attached.
            registerAutoSyncBundleListener( null );
        }
    }


    /**
     * Create a settings database with autosync not enabled.
     *
     * @param inDBName the filename of the settings file to be created/opened. Cannot be a directory name
     */
    public SettingsDB(String inDBName)
    {
        this(inDBName, false, false);
    }


    /**
     * Create a settings database.
     *
     * @param inDBName the filename of the settings file to be created/opened. Cannot be a directory name
     * @param inEnableAutoSync whether or not autosync is enabled for this db.
     */
    public SettingsDB(String inDBName, boolean inEnableAutoSync)
    {
        this(inDBName, inEnableAutoSync, false);
    }
    
}
