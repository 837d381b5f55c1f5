package danger.io;

import java.io.IOException;

/**
 * Thrown when a Storable read a different number of bytes than its frame header announced. The
 * stream has then been moved to the end of the object, so the next object can still be read.
 */
public class SizeMismatchException extends IOException {

    public SizeMismatchException(String message) {
        super(message);
    }
}
