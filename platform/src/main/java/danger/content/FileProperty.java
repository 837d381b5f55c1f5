package danger.content;

/**
 * One metadata property of a file, as a handler extracts it for the store: a property ID and its
 * value (a String or an Integer). A property made from its ID alone carries the default value,
 * which replaces a stale value in the store.
 */
class FileProperty
{
    // property IDs
    static final int ID_TITLE = 1;
    static final int ID_ARTIST = 2;
    static final int ID_ALBUM = 3;
    static final int ID_YEAR = 4;
    static final int ID_GENRE = 5;
    static final int ID_TRACK = 6;
    static final int ID_WIDTH = 7;
    static final int ID_HEIGHT = 8;

    private final int mID;
    private final Object mValue;

    /**
     * A property with the default value (none).
     */
    FileProperty(int id)
    {
        this(id, null);
    }

    FileProperty(int id, String value)
    {
        this(id, (Object) value);
    }

    FileProperty(int id, int value)
    {
        this(id, new Integer(value));
    }

    private FileProperty(int id, Object value)
    {
        mID = id;
        mValue = value;
    }

    int getID()
    {
        return mID;
    }

    /**
     * The value, or null for the default.
     */
    Object getValue()
    {
        return mValue;
    }

    boolean isDefault()
    {
        return mValue == null;
    }

    public String toString()
    {
        return "FileProperty[" + mID + "=" + mValue + "]";
    }
}
