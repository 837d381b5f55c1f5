package danger.messaging;

/**
 * The outcome of an IM service request handled by IMIPCServices: a code (0 when the request was
 * handled normally, -1 when it was not understood) and optional data for the caller.
 */
public class IMIPCResult
{
    private final int mCode;
    private final Object mData;

    public IMIPCResult(int iCode, Object iData)
    {
        mCode = iCode;
        mData = iData;
    }

    public int getCode()
    {
        return mCode;
    }

    public Object getData()
    {
        return mData;
    }
}
