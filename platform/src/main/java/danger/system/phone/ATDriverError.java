/*
 * Checked exception for AT driver failures, identified by an integer code from the constants
 * below.
 */
package danger.system.phone;

public class ATDriverError extends Exception {
    public static final int ERROR_CHANNEL_CLOSED = 0;
    public static final int ERROR_RADIO_NOT_PRESENT = 1;
    public static final int ERROR_INVALID_RESPONSE = 2;
    public static final int ERROR_OTHER = 3;
    public static final int ERROR_INVALID_THREAD = 5;
    public static final int ERROR_ILLEGAL_COMMAND = 6;
    public static final int ERROR_COMMAND_TIMEOUT = 7;

    /**
     * One of the ERROR_ constants; the value 4 has no constant.
     */
    public final int mCode;

    public ATDriverError(int inCode) {
        mCode = inCode;
    }
}
