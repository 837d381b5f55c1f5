package danger.content;

import java.util.HashMap;

/**
 * Maps directory paths to their store object IDs and back, so that the parent of a store file can
 * be found without asking the store. Cleared before and after each scan.
 */
final class PathCache
{
    private static final HashMap<String, Integer> sIDs = new HashMap<String, Integer>();
    private static final HashMap<Integer, String> sPaths = new HashMap<Integer, String>();

    private PathCache()
    {
    }

    /**
     * Records that path has the object ID id. An ID of 0 (unknown) is not recorded.
     */
    static synchronized void addMapping(String path, int id)
    {
        if (path == null || id == 0){
            return;
        }

        Integer key = new Integer(id);
        Integer old = sIDs.put(path, key);

        if (old != null && !old.equals(key)){
            sPaths.remove(old);
        }
        sPaths.put(key, path);
    }

    /**
     * The object ID of path, or 0 when it is not known.
     */
    static synchronized int getID(String path)
    {
        Integer id = (path == null) ? null : sIDs.get(path);
        return (id == null) ? 0 : id.intValue();
    }

    /**
     * The path of the object ID, or null when it is not known.
     */
    static synchronized String getPath(int id)
    {
        return sPaths.get(new Integer(id));
    }

    static synchronized void clear()
    {
        sIDs.clear();
        sPaths.clear();
    }
}
