package danger.storage;

import java.io.IOException;
import java.io.InterruptedIOException;

/* Turns negative filesystem status codes into the matching exceptions. */

public final class StatusDecoder implements FSILdefines {

/**
 * Every status of zero or above returns normally; only negative values throw. The order of the
 * cases does not matter, since each value matches one label.
 */
public final static void decode( final int status ) throws IOException {
    if ( status >= 0 ) return;
    switch ( status ) {
    case -1:
        throw new IOException("Generic error");
    case -2:
        // -2, -8 and -16 throw unchecked types rather than IOException, so a caller catching only
        // IOException will not see them.
        throw new  OutOfMemoryError();
    case -4:
        throw new IOException("Bad ID");
    case -3:
        throw new IOException("Timed out");
    case -5:
        throw new IOException("Bad value");
    case -6:
        throw new IOException("Bad handle");
    case -7:
        throw new IOException("Locked");
    case -8:
        throw new NullPointerException();
    case -9:
        throw new IOException("Not found");
    case -10:
        throw new IOException("Type mismatch");
    case -11:
        // InterruptedIOException is a subclass of IOException, so it still falls under the
        // declared throws clause.
        throw new InterruptedIOException();
    case -12:
        throw new IOException("Again");
    case -13:
        throw new IOException("No permission");
    case -14:
        throw new IOException("Unimplemented");
    case -15:
        throw new IOException("Not allowed");
    case -16:
        throw new IllegalArgumentException();
    case -17:
        throw new IOException("Read-only");
    case -18:
        throw new IOException("Generic I/O error");
    case -19:
        throw new IOException("Media changed");
    case -20:
        throw new IOException("Discard error");
    case -21:
        throw new IOException("Write error");
    case -22:
        throw new IOException("Read error");
    case -23:
        throw new IOException("Verify error");
    case -24:
        throw new IOException("Flush error");
    case -25:
        throw new IOException("Force change");
    case -26:
        throw new IOException("I/O Reset");

    case -104:
        throw new IOException("Operation not available");
    case -118:
        throw new IOException("Volume full");
    case -117:
        throw new IOException("Bad block");
    case -112:
        throw new IOException("Path too long");
    case -115:
        throw new IOException("Bad path");
    case -116:
        throw new IOException("Volume unformatted");
    case -105:
        throw new IOException("No such filesystem");
    case -101:
        throw new IOException("No such device");
    case -102:
        throw new IOException("No such file");
    case -103:
        throw new IOException("File changed");
    case -106:
        throw new IOException("No such path");
    case -107:
        throw new IOException("Is a directory");
    case -108:
        throw new IOException("Not a directory");
    case -109:
        throw new IOException("Already exists");
    case -110:
        throw new IOException("Directory not empty");
    case -111:
        throw new IOException("Access denied");
    case -113:
        throw new IOException("Device full");
    case -114:
        throw new IOException("Read-only filesystem");
    case -119:
        throw new IOException("Directory full"); 
    case -100:
        throw new IOException("EOF"); 
    // Any negative code without a case still throws, with the number appended; for example, -27
    // gives "unknown error:-27".
    default: 	
        throw new IOException(new StringBuffer
                              ("unknown error:").append( status ).toString());
    }
}
/**
 * There is no instance; decode is used statically.
 */
private StatusDecoder() {}
}
