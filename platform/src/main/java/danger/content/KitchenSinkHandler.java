package danger.content;

/**
 * Handles the common kinds of file that no other handler takes (images other than JPEG, text,
 * documents, archives, applications), by extension. No properties are extracted from them.
 */
class KitchenSinkHandler extends ExtensionHandler
{
    private static final String[] EXTENSIONS = {
        "gif", "png", "bmp", "txt", "htm", "html", "xml", "vcf", "vcs", "pdf", "zip", "jar", "jad"
    };

    private static final String[] EXTENSION_TYPES = {
        "image/gif", "image/png", "image/bmp", "text/plain", "text/html", "text/html", "text/xml",
        "text/x-vcard", "text/x-vcalendar", "application/pdf", "application/zip",
        "application/java-archive", "text/vnd.sun.j2me.app-descriptor"
    };

    private static final String[] MIME_TYPES = {
        "image/gif", "image/png", "image/bmp", "text/plain", "text/html", "text/xml",
        "text/x-vcard", "text/x-vcalendar", "application/pdf", "application/zip",
        "application/java-archive", "text/vnd.sun.j2me.app-descriptor"
    };

    KitchenSinkHandler()
    {
        super(EXTENSIONS, MIME_TYPES, EXTENSION_TYPES);
    }
}
