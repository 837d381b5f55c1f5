/*
 * Recognises video files by extension and MIME type only, handing three fixed tables to
 * ExtensionHandler.
 */
package danger.content;

/**
 * Handles video files by their extension. No properties are extracted from them.
 */
class VideoHandler extends ExtensionHandler
{
    private static final String[] EXTENSIONS = { "3gp", "3g2", "mp4", "m4v", "mpg", "mpeg", "avi" };

    private static final String[] MIME_TYPES = {
        "video/3gpp", "video/3gpp2", "video/mp4", "video/mpeg", "video/x-msvideo"
    };

    /**
     * One entry per EXTENSIONS entry, in the same order, so m4v (fourth) lines up with video/mp4.
     */
    private static final String[] EXTENSION_TYPES = {
        "video/3gpp", "video/3gpp2", "video/mp4", "video/mp4", "video/mpeg", "video/mpeg",
        "video/x-msvideo"
    };

    VideoHandler()
    {
        super(EXTENSIONS, MIME_TYPES, EXTENSION_TYPES);
    }
}
