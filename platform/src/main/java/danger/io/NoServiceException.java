package danger.io;

import java.io.IOException;

/**
 * Thrown when the service or the network cannot be reached. The result is the connection error
 * code that NoServiceErrorHandler turns into a message (for example 9: no radio signal, 21:
 * insufficient funds).
 */
public class NoServiceException extends IOException {

    private final int mResult;

    public NoServiceException(int result) {
        this(result, "no service (" + result + ")");
    }

    public NoServiceException(int result, String message) {
        super(message);
        mResult = result;
    }

    /**
     * The connection error code.
     */
    public int getResult() {
        return mResult;
    }
}
