package danger.io;

import java.io.IOException;

/**
 * Thrown when drop box sequence information is asked for before any exists, for example the last
 * received sequence number before the service sent a sequenced object.
 */
public class DropBoxException extends IOException {

    public DropBoxException(String message) {
        super(message);
    }
}
