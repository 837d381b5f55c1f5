package danger.internal.theme;

import danger.audio.Tone;
import danger.audio.ToneGallery;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.system.Settings;
import danger.ui.Bitmap;
import danger.ui.ImageCodec;
import danger.ui.Style;
import danger.util.DEBUG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Theme class whose resources are held in a Hashtable and can be
 * serialized to and from a byte[].
 * @hide
 */
public final class InstallableTheme extends Theme
{

    /**
     * Returns a byte[] suitable for storing in a database record.
     */
    public final byte[] getBytes() throws IOException
    {
        // Layout: a version int and an entry count int, then for each entry a type tag int, the
        // key string and the value. Tags are 1 String, 2 flattened Bitmap preceded by its size, 4
        // Boolean written as 1 or 0, 5 Integer, and 7 byte[] preceded by its length. The tags must
        // match the switch in the byte[] constructor.
        byte data[] = null;
        ObjectOutputStream oos = null;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeInt(CURRENT_DB_VERSION);
            // The count includes entries skipped below (a non-String key, or a value with no tag
            // such as a Style), so it can exceed the entries written. The reader's break on a
            // failed tag read covers that case.
            int numEntries = mHash.size();
            oos.writeInt(numEntries);
            
            final Enumeration  keys = mHash.keys();
            while (keys.hasMoreElements())
            {
                Object key = keys.nextElement();
                Object value = mHash.get(key);
                if (!(key instanceof String))
                    continue;
                if (value instanceof String)
                {
                    oos.writeInt(1);
                    oos.writeString((String)key);
                    oos.writeString((String)value);             
                }
                else if (value instanceof Bitmap)
                {
                    Bitmap bitmap = (Bitmap)value;
                    int bitmapFlatSize = Bitmap.getFlattenedSize(bitmap);
                    byte bitmapData[] = new byte[bitmapFlatSize];
                    Bitmap.flatten(bitmap, bitmapData, 0);
                    oos.writeInt(2);
                    oos.writeString((String)key);
                    oos.writeInt(bitmapFlatSize);
                    oos.writeBytes(bitmapData);
                }
                
                else if (value instanceof Integer)
                {
                    oos.writeInt(5);
                    oos.writeString((String)key);
                    oos.writeInt(((Integer)value).intValue());
                }
                else if (value instanceof Boolean)
                {
                    oos.writeInt(4);
                    oos.writeString((String)key);
                    boolean boolValue = ((Boolean)value).booleanValue();
                    oos.writeInt(boolValue ? 1 : 0);
                }
                else if (value instanceof byte[]) // need to prefix w/ length
                {
                    oos.writeInt(7);
                    oos.writeString((String)key);
                    oos.writeInt(((byte[])(value)).length);
                    oos.writeBytes((byte[])(value));                    
                }
            }
            // Any failure is logged and returns null instead of throwing, so callers must check
            // for null.
            data = baos.toByteArray();
        }
        catch (Throwable t)
        {
            DEBUG.p("InstallableTheme.getBytes() exception: " + t);
        }
        finally
        {
            if (oos != null)
            {
                oos.close();
                oos = null;
            }
        }
        return data;
    }
    
    /**
     * equals() test overridden to compare UIDs rather than physical objects.
     * We want to allow two different InstallableTheme objects to be "equal"
     * so long as they share UIDs.
     * 
     * @param obj Object to compare against
     * @return boolean true if objects are equal or have identical UIDs.
     */
    public final boolean equals(Object obj)
    {
        boolean result = false;
        if (obj instanceof InstallableTheme)
        {
            String objUID = ((InstallableTheme)obj).getUniqueIdentifier();
            String uid = this.getUniqueIdentifier();
            if (objUID != null && uid != null)
            {
                result = objUID.equalsIgnoreCase(uid);
            }
        }
        if (!result)
        {
            // When the UIDs do not match, equality falls back to the superclass test.
            result = super.equals(obj);
        }
        return result;
    }
    
    /**
     * Overridden hashCode() that uses UID to compute.
     * Uses {@link java.lang.String#hashCode()} from the String UID stored in this hash.
     * 
     * @return int Calculated hash value
     */
    public final int hashCode()
    {
        String uid = this.getUniqueIdentifier();
        return (uid != null) ? uid.toUpperCase().toLowerCase().hashCode() : super.hashCode();
    }
    
    /**
     * Get the name of this theme.
     * @return the name
     */
    public final String getName()
    {
        // Looks up "name-" plus the lower-cased locale first, then "name", then returns an empty
        // string. For example, locale string en_US reads key name-en_us.
        String locale = (Settings.getLocale()).toString();
        Object value = null;
        if (locale != null && locale != "")
        {
            value = ((mHash != null) ? (mHash.get(new StringBuffer("name-").append(locale.toLowerCase()).toString())) : null);
            if (value instanceof String)
            {
                return (String)value;
            }
        }
        value = ((mHash != null) ? (mHash.get("name")) : null);
        return (value instanceof String) ? (String)value : "";
    }
    
    /**
     * Gets the unique identifier for this theme.
     * @return the unique identifier or an empty string if not present
     */
    public final String getUniqueIdentifier()
    {
        Object value = ((mHash != null) ? (mHash.get("uid")) : null);
        return (value instanceof String) ? (String)value : "";
    }
    
    public final void setRecordIndex(int recordIndex)
    {
        // Set here or by the byte[] constructor; the Hashtable constructor leaves it at 0.
        mRecordIndex = recordIndex;
    }
    
    public final int getRecordIndex()
    {
        return mRecordIndex;
    }
    
    /**
     * Load a Bitmap.
     * @param key Key of the resource table entry.
     * @return Bitmap object, or the superclass result if the key didn't hold a bitmap.
     */
    public final Bitmap getBitmap(String key)
    {
        Object value = ((mHash != null) ? (mHash.get(key)) : null);
        if (value instanceof Bitmap)
        {
            return (Bitmap)value;
        }
        else if (value instanceof byte[])
        {
            // Raw bytes are decoded on every call, and nothing is cached back into the table.
            return ImageCodec.decodeImage((byte[])value);
        }
        else
        {
            return super.getBitmap(key);
        }
    }
    
    /**
     * Load raw bitmap data.
     * @param key Key of the resource table entry.
     * @return byte[] blob with the data, or the superclass result if the key didn't hold one.
     */
    public final byte[] getBitmapData(String key)
    {
        Object value = ((mHash != null) ? (mHash.get(key)) : null);
        return (value instanceof byte[]) ? (byte[])value : super.getBitmapData(key);
    }
    
    /**
     * Get a boolean.
     * @param key Key of the resource table entry.
     * @return Value of the boolean, or the superclass result if the key didn't hold one.
     */
    public final boolean getBoolean(String key)
    {
        Object value = ((mHash != null) ? (mHash.get(key)) : null);
        return (value instanceof Boolean) ? ((Boolean)value).booleanValue() : super.getBoolean(key);
    }
    
    /**
     * Get an integer.
     * @param key Key of the resource table entry.
     * @return Value of the integer, or the superclass result if the key didn't hold one.
     */
    public final int getInteger(String key)
    {
        Object value = ((mHash != null) ? (mHash.get(key)) : null);
        return (value instanceof Integer) ? ((Integer)value).intValue() : super.getInteger(key);
    }
    
    /**
     * Load a Tone.
     * @param key Key of the resource table entry.
     * @return Tone object, or the superclass result if the key didn't hold sound data.
     */
    public final Tone getSound(String key)
    {
        Object value = ((mHash != null) ? (mHash.get(key)) : null);
        if (value instanceof byte[])
        {
            // Each call builds a new Tone, with a fresh resource ID, from the stored bytes.
            return new Tone((byte[])value, ToneGallery.generateResourceID(), false, false, 5, 90, 1, 4, "open!", "##UI");
        }
        else
        {
            return super.getSound(key);
        }
    }
    
    /**
     * Get a String.
     * @param key Key of the resource table entry.
     * @return the String value associated with that key, or the superclass result if the key didn't hold one.
     */
    public final String getString(String key)
    {
        Object value = ((mHash != null) ? (mHash.get(key)) : null);
        return (value instanceof String) ? (String)value : super.getString(key);
    }
    
    /**
     * Load a Style.
     * @param key Key of the resource table entry.
     * @return Style object.
     */
    public final Style getStyle(String key)
    {
        Object value = ((mHash != null) ? (mHash.get(key)) : null);
        if (value instanceof Style)
        {
            return (Style)value;
        }
        else if (value instanceof String)
        {
            // A String entry is parsed into a new Style on every call.
            return new Style((String)value);
        }
        else
        {
            return super.getStyle(key);
        }
    }
    
    // Loading from disk is not supported
    
    protected final Bitmap loadBitmap (String path, String key)
    {
        // This theme holds everything in its table, so no resource is ever loaded by path.
        return null;
    }
    protected final Tone loadSound (String path, String key)
    {
        return null;
    }
    protected final Style loadStyle (String path, String key)
    {
        return null;
    }
    protected final byte[] loadBitmapData (String path, String key)
    {
        return null;
    }
    
    private InstallableTheme(){}

    private InstallableTheme (String path, String description)
    {
    }
    /**
     * CTOR for an InstallableTheme object which constructs the resource table from a
     * formatted Hashtable.
     * 
     * @param resourceTable Hashtable with resources as key-value pairs
     * @throws IllegalArgumentException if specified Hashtable lacks the name, uid
     * or ring background entry.
     */
    public InstallableTheme(Hashtable resourceTable) throws IllegalArgumentException
    {
        // All three checks run before the table is stored. The table is kept by reference, so
        // later changes made by the caller show through. ring-background may be a decoded Bitmap
        // or raw image bytes, matching what getBitmap accepts.
        if (!(resourceTable.get("name") instanceof String))
            throw new IllegalArgumentException("Theme hash doesn't specify Theme.THEME_NAME");
        if (!(resourceTable.get("uid") instanceof String))
            throw new IllegalArgumentException("Theme hash doesn't specify Theme.THEME_UID");
        if (!((resourceTable.get("ring-background") instanceof Bitmap)
              || (resourceTable.get("ring-background") instanceof byte[])))
            throw new IllegalArgumentException("Theme hash doesn't specify Theme.THEME_RING_BACKGROUND");
        mHash = resourceTable;
    }
    
    /**
     * CTOR for an InstallableTheme object which constructs the resource table from
     * its serialized form.
     * 
     * @param _data byte[] Serialized form of the Theme loaded from DB.
     * @param _recordIndex int Index within the DB at which this theme is loaded.
     * @throws IllegalArgumentException if the byte[] is null.
     * @throws IOException if there was an error reading from the byte[].
     */
    public InstallableTheme(byte[] _data, int _recordIndex) throws IllegalArgumentException, NullPointerException, IOException
    {
        if (_data == null)
            throw new IllegalArgumentException("Null Theme byte[]");
        Hashtable ht = new Hashtable();
        ByteArrayInputStream bais = new ByteArrayInputStream(_data);
        ObjectInputStream ois = new ObjectInputStream(bais);
        int version = ois.readInt();
        // A record written under any other version is rejected outright rather than read.
        if (version != CURRENT_DB_VERSION)
            throw new IOException("Invalid DB version");
        int numItems = ois.readInt();
        for (int item = 0; item < numItems; item++)
        {
            int type = 0;
            try
            {
                // Running out of data before numItems tags ends the loop early and keeps the
                // entries read so far. A failure inside an entry's payload still throws.
                type = ois.readInt();
            }
            catch (IOException ioe)
            {
                break;
            }
            switch (type)
            {
                case 1:
                    {
                        String key = ois.readString();
                        String value = ois.readString();
                        ht.put(key, value);
                        break;
                    }
                case 2:
                    {
                        String key = ois.readString();
                        // checkedSize caps a length at the whole record's size before allocating.
                        // For example, a length of 5000 in a 100-byte record throws instead of
                        // allocating.
                        int bitmapFlatSize = checkedSize(ois.readInt(), _data);
                        byte bitmapData[] = new byte[bitmapFlatSize];
                        ois.readBytes(bitmapData);
                        Bitmap bitmap = Bitmap.newFromFlattenedData(bitmapData, 0);
                        ht.put(key, bitmap);                        
                        break;
                    }
                case 7:
                {
                        String key = ois.readString();
                        int byteArraySize = checkedSize(ois.readInt(), _data);
                        byte[] byteArray = new byte[byteArraySize];
                        ois.readBytes(byteArray);
                        ht.put(key, byteArray);
                        break;
                }
                case 4:
                    {
                        String key = ois.readString();
                        int value = ois.readInt();
                        // Any nonzero value reads as true, matching the 1 or 0 written by
                        // getBytes.
                        Boolean boolValueObj = new Boolean(value != 0);
                        ht.put(key, boolValueObj);
                        break;
                    }
                case 5:
                    {
                        String key = ois.readString();
                        int value = ois.readInt();
                        Integer intValueObj = new Integer(value);
                        ht.put(key, intValueObj);
                        break;
                    }
                default:;
            }
        }
        mHash = ht;
        mRecordIndex = _recordIndex;
    }
    
    /**
     * Returns a length read from serialized data if it can fit within that data.
     */
    private static int checkedSize(int size, byte[] data) throws IOException
    {
        // The whole record also holds headers, so this is a loose upper bound; negative lengths
        // are rejected as well.
        if (size < 0 || size > data.length)
            throw new IOException("Invalid entry size");
        return size;
    }
    
    private Hashtable mHash;
    /** Index within the underlying theme DB of this Theme's stored record. */
    private int mRecordIndex;
    /**
     * getBytes writes this value and the byte[] constructor requires it exactly, so changing it
     * makes previously stored records unreadable.
     */
    private static int CURRENT_DB_VERSION = 1;
}
