/*
 * Makes several file handlers answer as one, in the order they were added. getMimeType asks each
 * handler in turn and keeps the first non-null answer. Extensions, mime types and property IDs are
 * merged without duplicates. Precache properties are merged the same way, with the earlier
 * handler's value winning. Callers can use isEmpty to tell when the last handler has been removed.
 */
package danger.content;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The handlers registered for one extension or mime type, acting as one: the first handler that
 * knows a file decides its mime type, and the properties of all of them are combined.
 */
class CompositeFileHandler extends FileHandler
{
    /**
     * Order matters: the registration order decides which handler wins a mime type or a duplicate
     * property.
     */
    private final ArrayList<FileHandler> mHandlers = new ArrayList<FileHandler>();

    void addHandler(FileHandler handler)
    {
        // A handler already present (by equals) is not added again, so it keeps its first position
        // and is never asked twice.
        if (!mHandlers.contains(handler)){
            mHandlers.add(handler);
        }
    }

    /**
     * @return true if the handler was part of this one.
     */
    boolean removeHandler(FileHandler handler)
    {
        return mHandlers.remove(handler);
    }

    boolean isEmpty()
    {
        return mHandlers.isEmpty();
    }

    Iterator getHandlers()
    {
        // The iterator runs over the live list, not a copy.
        return mHandlers.iterator();
    }

    public String[] getSupportedExtensions()
    {
        ArrayList<String> all = new ArrayList<String>();
        for (FileHandler h : mHandlers){
            addAll(all, h.getSupportedExtensions());
        }
        return all.toArray(new String[all.size()]);
    }

    public String[] getSupportedMimeTypes()
    {
        ArrayList<String> all = new ArrayList<String>();
        for (FileHandler h : mHandlers){
            addAll(all, h.getSupportedMimeTypes());
        }
        return all.toArray(new String[all.size()]);
    }

    public boolean hasExtendedDetection()
    {
        for (FileHandler h : mHandlers){
            if (h.hasExtendedDetection()){
                return true;
            }
        }
        return false;
    }

    public String getMimeType(String path)
    {
        // With handlers A, which returns null, then B, which returns "audio/mpeg", the result is
        // B's type; with no handlers, or none that know the file, the result is null.
        for (FileHandler h : mHandlers){
            String type = h.getMimeType(path);
            if (type != null){
                return type;
            }
        }
        return null;
    }

    public int[] getSupportedPropertyIDs()
    {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (FileHandler h : mHandlers){
            int[] hids = h.getSupportedPropertyIDs();
            // A null array from a handler is skipped; IDs keep their first-seen order, so [1,2]
            // followed by [2,3] gives [1,2,3].
            for (int i = 0; hids != null && i < hids.length; i++){
                Integer id = new Integer(hids[i]);
                if (!ids.contains(id)){
                    ids.add(id);
                }
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++){
            result[i] = ids.get(i).intValue();
        }
        return result;
    }

    /**
     * The properties of every handler; where two give the same property, the earlier handler's
     * value is kept.
     */
    public FileProperty[] getPrecacheProperties(String path)
    {
        ArrayList<FileProperty> props = new ArrayList<FileProperty>();
        for (FileHandler h : mHandlers){
            FileProperty[] hprops = h.getPrecacheProperties(path);
            for (int i = 0; hprops != null && i < hprops.length; i++){
                boolean known = false;
                for (FileProperty p : props){
                    // Properties match by ID alone; if A gives a title and B gives a title and a
                    // year, the result is A's title plus B's year.
                    if (p.getID() == hprops[i].getID()){
                        known = true;
                        break;
                    }
                }
                if (!known){
                    props.add(hprops[i]);
                }
            }
        }
        return props.toArray(new FileProperty[props.size()]);
    }

    private static void addAll(ArrayList<String> list, String[] items)
    {
        // A null array is skipped, and contains keeps each string only once.
        for (int i = 0; items != null && i < items.length; i++){
            if (!list.contains(items[i])){
                list.add(items[i]);
            }
        }
    }
}
