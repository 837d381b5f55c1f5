package danger.audio;

/**
 * Thrown when the audio system cannot create or handle an audio object, for example when the
 * hardware is missing.
 */
public class AudioException extends Exception {

    public AudioException() {
        super();
    }

    public AudioException(String message) {
        super(message);
    }
}
