package danger.content;

/**
 * A store file with the properties a handler extracted for it, queued to the CacheManager and
 * saved to the store in the worker's transaction.
 */
class FilePropertySet
{
    private final StoreFile mFile;
    private final FileProperty[] mProperties;

    FilePropertySet(StoreFile file, FileProperty[] properties)
    {
        if (file == null || properties == null){
            throw new IllegalArgumentException("file or properties is null");
        }
        mFile = file;
        mProperties = properties;
    }

    StoreFile getFile()
    {
        return mFile;
    }

    FileProperty[] getProperties()
    {
        return mProperties;
    }

    /**
     * Writes every property of the file to the store over conn. A default-valued property removes
     * the stored value.
     */
    void save(StoreConnection conn) throws StoreException
    {
        int fileID = mFile.getID();

        for (int i = 0; i < mProperties.length; i++){
            FileProperty prop = mProperties[i];
            Object value = prop.getValue();
            int status;

            if (value == null){
                status = _removeProperty(conn.getHandle(), fileID, prop.getID());
            } else if (value instanceof Integer){
                status = _saveIntProperty(conn.getHandle(), fileID, prop.getID(),
                                          ((Integer) value).intValue());
            } else {
                status = _saveStringProperty(conn.getHandle(), fileID, prop.getID(),
                                             value.toString());
            }

            StatusDecoder.toException(status);
        }
    }

    /**
     * native store routines; no simulator implementation.
     * - - -
     */

    private static int _saveIntProperty(int handle, int fileID, int propID, int value)
    {
        throw new UnsupportedOperationException("no simulator implementation");
    }

    private static int _saveStringProperty(int handle, int fileID, int propID, String value)
    {
        throw new UnsupportedOperationException("no simulator implementation");
    }

    private static int _removeProperty(int handle, int fileID, int propID)
    {
        throw new UnsupportedOperationException("no simulator implementation");
    }
}
