package javax.microedition.media;

/**
 * Thrown when a Player cannot carry out a request because of its media, its content type or the
 * audio system.
 */
public class MediaException extends Exception {

	public MediaException() {
		super();
	}

	public MediaException(String reason) {
		super(reason);
	}
}
