package danger.content;

/**
 * A failure reported by the store routines. The status is one of the negative StatusCodes.
 */
public class StoreException extends Exception
{
    private final int mStatus;

    public StoreException(int status, String message)
    {
        super(message);
        mStatus = status;
    }

    public String toString()
    {
        return "StoreException(" + mStatus + "): " + getMessage();
    }
}
