/*
 * Maps an integer filesystem status either to a normal return or to a thrown exception.
 * Non-negative values pass through, and each negative value selects an exception type and message
 * through a switch over constants inherited from FSILdefines. Nothing is stored between calls, so
 * callers simply pass each status to decode right after the call that produced it.
 */
package danger.storage;

import java.io.IOException;
import java.io.InterruptedIOException;

/* Turns negative filesystem status codes into the matching exceptions. */

public final class StatusDecoder implements FSILdefines {

/**
 * Never returns normally for a negative status, because every case and the default throw, so code
 * after a decode call runs only on success. Case labels must be distinct compile-time constants,
 * so two status names sharing one value would fail to compile.
 */
public final static void decode( final int status ) throws IOException {
    // Zero counts as success along with positive values, so any constant with a non-negative value
    // could never reach its case.
    if ( status >= 0 ) return;
    switch ( status ) {
    case D_ERROR:
        throw new IOException("Generic error");
    case D_OUT_OF_MEMORY:
        // D_OUT_OF_MEMORY, D_NULL_POINTER and D_INVALID_ARG throw unchecked types rather than
        // IOException, so a caller catching only IOException will not see them.
        throw new  OutOfMemoryError();
    case D_BAD_ID:
        throw new IOException("Bad ID");
    case D_TIMED_OUT:
        throw new IOException("Timed out");
    case D_BAD_VALUE:
        throw new IOException("Bad value");
    case D_BAD_HANDLE:
        throw new IOException("Bad handle");
    case D_LOCKED:
        throw new IOException("Locked");
    case D_NULL_POINTER:
        throw new NullPointerException();
    case D_NOT_FOUND:
        throw new IOException("Not found");
    case D_TYPE_MISMATCH:
        throw new IOException("Type mismatch");
    // InterruptedIOException extends IOException, so IOException handlers still catch it, but a
    // caller can catch it first to tell an interruption apart from other failures.
    case D_INTERRUPTED:
        throw new InterruptedIOException();
    case D_AGAIN:
        throw new IOException("Again");
    case D_NO_PERMISSION:
        throw new IOException("No permission");
    case D_UNIMPLEMENTED:
        throw new IOException("Unimplemented");
    case D_NOT_ALLOWED:
        throw new IOException("Not allowed");
    case D_INVALID_ARG:
        throw new IllegalArgumentException();
    case D_READ_ONLY:
        throw new IOException("Read-only");
    case D_IO_ERROR:
        throw new IOException("Generic I/O error");
    case D_IO_MEDIACHANGED:
        throw new IOException("Media changed");
    case D_IO_DISCARD:
        throw new IOException("Discard error");
    case D_IO_WRITE:
        throw new IOException("Write error");
    case D_IO_READ:
        throw new IOException("Read error");
    case D_IO_VERIFY:
        throw new IOException("Verify error");
    case D_IO_FLUSH:
        throw new IOException("Flush error");
    case D_IO_FORCECHANGE:
        throw new IOException("Force change");
    case D_IO_RESET:
        throw new IOException("I/O Reset");

    case D_OPERATION_NOT_AVAILABLE:
        throw new IOException("Operation not available");
    case D_VOLUME_FULL:
        throw new IOException("Volume full");
    case D_BAD_BLOCK:
        throw new IOException("Bad block");
    case D_PATH_TOO_LONG:
        throw new IOException("Path too long");
    case D_BAD_PATH:
        throw new IOException("Bad path");
    case D_VOLUME_UNFORMATTED:
        throw new IOException("Volume unformatted");
    case D_NO_SUCH_FS:
        throw new IOException("No such filesystem");
    case D_NO_SUCH_DEVICE:
        throw new IOException("No such device");
    case D_NO_SUCH_FILE:
        throw new IOException("No such file");
    case D_FILE_CHANGED:
        throw new IOException("File changed");
    case D_NO_SUCH_PATH:
        throw new IOException("No such path");
    case D_IS_DIR:
        throw new IOException("Is a directory");
    case D_NOT_DIR:
        throw new IOException("Not a directory");
    case D_ALREADY_EXISTS:
        throw new IOException("Already exists");
    case D_DIR_NOT_EMPTY:
        throw new IOException("Directory not empty");
    case D_ACCESS_DENIED:
        throw new IOException("Access denied");
    case D_DEVICE_FULL:
        throw new IOException("Device full");
    case D_READ_ONLY_FS:
        throw new IOException("Read-only filesystem");
    case D_DIR_FULL:
        throw new IOException("Directory full"); 
    case D_EOF:
        throw new IOException("EOF"); 
    // Negative codes without a case still fail rather than pass silently. The message carries the
    // raw number, so a status of -999 that matched no case would read unknown error:-999.
    default: 	
        throw new IOException(new StringBuffer
                              ("unknown error:").append( status ).toString());
    }
}
/**
 * The private constructor stops the class from being instantiated, so decode is only used
 * statically.
 */
private StatusDecoder() {}
}
