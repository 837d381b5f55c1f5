package danger.content;

/**
 * The properties that the content manager keeps of a filesystem object, shared by its view of the
 * filesystem (LocalFile) and of the store database (StoreFile). Times are seconds since
 * 1970-01-01 GMT.
 */
abstract class ContentFile
{
    /** flag: the object is a directory */
    static final int FLAG_DIRECTORY = 0x01;
    /** flag: the object is hidden (its name starts with a dot) */
    static final int FLAG_HIDDEN = 0x02;
    /** flag: the object cannot be written */
    static final int FLAG_READONLY = 0x04;

    protected String mPath;
    protected String mName;
    protected String mMimeType;
    protected int mSize;
    protected int mFlags;
    protected long mCreated;
    protected long mModified;

    /**
     * The absolute pathname.
     */
    public abstract String getPath() throws StoreException;

    public String getName()
    {
        return mName;
    }

    public int getSize()
    {
        return mSize;
    }

    public int getFlags()
    {
        return mFlags;
    }

    public long getCreatedTime()
    {
        return mCreated;
    }

    public long getModifiedTime()
    {
        return mModified;
    }

    /**
     * The mime type; ContentManager.FOLDER_TYPE for a directory and ContentManager.UNKNOWN_TYPE
     * when no handler knows the file.
     */
    public String getMimeType()
    {
        return (mMimeType == null) ? ContentManager.UNKNOWN_TYPE : mMimeType;
    }

    public boolean isDirectory()
    {
        return (mFlags & FLAG_DIRECTORY) != 0;
    }
}
