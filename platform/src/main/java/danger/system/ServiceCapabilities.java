package danger.system;

/**
 * Process-wide flag, false until set. ServiceInfo turns it on when the service sends a parseable
 * chunk size or sender interval.
 */
public class ServiceCapabilities
{
    /**
     * Set the state of big object chunking unconditionally.
     */
    public static void setBigObjectChunking(boolean flag) {
        mBigObjectChunking = flag;
    }

    /**
     * Determine the state of big object chunking.
     *
     * @return the current state of this setting.
     */
    public static boolean getBigObjectChunking() {
        return mBigObjectChunking;
    }

    static boolean mBigObjectChunking;

    ServiceCapabilities() {
    }
};
