package danger.content;

import danger.util.FileUtils;

/**
 * Knows a kind of file: the extensions and mime types it handles, and the properties it extracts
 * from such files for the store. A handler overrides getSupportedExtensions() and/or
 * getSupportedMimeTypes(); one that recognises files by their content rather than their extension
 * also overrides hasExtendedDetection() and getMimeType().
 *
 * @see ContentManager#registerFileHandler
 */
public abstract class FileHandler
{
    /**
     * The lower-case file extensions handled, without the dot.
     */
    public String[] getSupportedExtensions()
    {
        return new String[0];
    }

    /**
     * The mime types handled; the first is the type of files found by extension.
     */
    public String[] getSupportedMimeTypes()
    {
        return new String[0];
    }

    /**
     * Whether getMimeType recognises files that getSupportedExtensions does not name.
     */
    public boolean hasExtendedDetection()
    {
        return false;
    }

    /**
     * The mime type of the file at path, or null when this handler does not handle it. By default
     * a file whose extension is supported gets the first supported mime type.
     */
    public String getMimeType(String path)
    {
        String[] types = getSupportedMimeTypes();
        String[] exts = getSupportedExtensions();

        if (path == null || types == null || types.length == 0 || exts == null){
            return null;
        }

        String ext = FileUtils.getFileExtension(path).toLowerCase();

        for (int i = 0; i < exts.length; i++){
            if (exts[i].equals(ext)){
                return types[0];
            }
        }
        return null;
    }

    /**
     * The IDs of every property this handler extracts.
     */
    public int[] getSupportedPropertyIDs()
    {
        return new int[0];
    }

    /**
     * The properties found in the file at path that the store keeps; those the file lacks are
     * left out.
     */
    public FileProperty[] getPrecacheProperties(String path)
    {
        return new FileProperty[0];
    }
}
