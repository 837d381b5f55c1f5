package danger.net;

/**
 * Thrown when a URL cannot be opened, for example when no application handles its scheme.
 */
public class URLException extends Exception {

    public URLException(String message) {
        super(message);
    }
}
