package danger.io;

import java.io.IOException;

/**
 * Thrown by a Storable's readFromStream when the body holds data it cannot understand, such as an
 * unsupported class version. ObjectInputStream logs it and skips the rest of the object.
 */
public class ObjectFormatException extends IOException {

    public ObjectFormatException() {
        super();
    }

    public ObjectFormatException(String message) {
        super(message);
    }
}
