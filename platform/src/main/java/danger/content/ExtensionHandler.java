package danger.content;

/**
 * A handler that knows its files by extension alone, each extension with its own mime type.
 */
abstract class ExtensionHandler extends FileHandler
{
    private final String[] mExtensions;
    private final String[] mMimeTypes;
    private final String[] mExtensionTypes;

    /**
     * extensionTypes[i] is the mime type of extensions[i]; mimeTypes lists each type once.
     */
    ExtensionHandler(String[] extensions, String[] mimeTypes, String[] extensionTypes)
    {
        mExtensions = extensions;
        mMimeTypes = mimeTypes;
        mExtensionTypes = extensionTypes;
    }

    public String[] getSupportedExtensions()
    {
        return mExtensions;
    }

    public String[] getSupportedMimeTypes()
    {
        return mMimeTypes;
    }

    public String getMimeType(String path)
    {
        String ext = danger.util.FileUtils.getFileExtension(path).toLowerCase();
        for (int i = 0; i < mExtensions.length; i++){
            if (mExtensions[i].equals(ext)){
                return mExtensionTypes[i];
            }
        }
        return null;
    }
}
