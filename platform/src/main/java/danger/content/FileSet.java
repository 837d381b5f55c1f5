package danger.content;

import java.util.ArrayList;

/**
 * The store files that match a filter, out of a list of file IDs.
 *
 * @see ContentManager#getFiles
 */
public class FileSet
{
    private final ContentFilter mFilter;
    private final ArrayList<StoreFile> mFiles = new ArrayList<StoreFile>();

    /**
     * @param filter the filter the files must match; null matches every file.
     */
    FileSet(ContentFilter filter)
    {
        mFilter = (filter == null) ? new IndiscriminateFilter() : filter;
    }

    /**
     * Loads the files with the given IDs from the store and keeps those the filter accepts.
     *
     * @param conn the connection to use, or null to use one of its own.
     */
    void load(int[] fileIDs, StoreConnection conn) throws StoreException
    {
        if (fileIDs == null){
            throw new IllegalArgumentException("fileIDs is null");
        }

        boolean owner = false;

        if (conn == null){
            owner = true;
            conn = Store.acquireConnection(true);
        }

        try {
            for (int i = 0; i < fileIDs.length; i++){
                StoreFile file = new StoreFile(fileIDs[i], conn);
                if (mFilter.accept(file)){
                    mFiles.add(file);
                }
            }
        }

        finally {
            if (owner){
                conn.release();
            }
        }
    }

    /**
     * The matching files, in the order of their IDs.
     */
    public StoreFile[] getFiles()
    {
        return mFiles.toArray(new StoreFile[mFiles.size()]);
    }
}
