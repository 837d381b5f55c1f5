package danger.content;

/**
 * Handles video files by their extension. No properties are extracted from them.
 */
class VideoHandler extends FileHandler
{
    private static final String[] EXTENSIONS = { "3gp", "3g2", "mp4", "m4v", "mpg", "mpeg", "avi" };

    private static final String[] MIME_TYPES = {
        "video/3gpp", "video/3gpp2", "video/mp4", "video/mpeg", "video/x-msvideo"
    };

    private static final String[] EXTENSION_TYPES = {
        "video/3gpp", "video/3gpp2", "video/mp4", "video/mp4", "video/mpeg", "video/mpeg",
        "video/x-msvideo"
    };

    public String[] getSupportedExtensions()
    {
        return EXTENSIONS;
    }

    public String[] getSupportedMimeTypes()
    {
        return MIME_TYPES;
    }

    public String getMimeType(String path)
    {
        String ext = danger.util.FileUtils.getFileExtension(path).toLowerCase();
        for (int i = 0; i < EXTENSIONS.length; i++){
            if (EXTENSIONS[i].equals(ext)){
                return EXTENSION_TYPES[i];
            }
        }
        return null;
    }
}
