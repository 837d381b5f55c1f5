package danger.content;

/**
 * A connection to the store database, handed out by Store.acquireConnection and given back with
 * release(). Changes made inside beginTransaction/commitTransaction are applied together, or not
 * at all after rollbackTransaction.
 */
class StoreConnection
{
    private int mHandle;
    private boolean mInTransaction;

    StoreConnection(int handle)
    {
        mHandle = handle;
    }

    /**
     * The native database handle the store routines take.
     */
    int getHandle()
    {
        if (mHandle == 0){
            throw new IllegalStateException("connection was released");
        }
        return mHandle;
    }

    /**
     * True until the connection is released.
     */
    boolean isValid()
    {
        return mHandle != 0;
    }

    boolean hasActiveTransaction()
    {
        return mInTransaction;
    }

    void beginTransaction() throws StoreException
    {
        if (mInTransaction){
            throw new StoreException(StatusCodes.STORE_ERR_TRANSACTION, "transaction already active");
        }
        StatusDecoder.toException(Store._beginTransaction(getHandle()));
        mInTransaction = true;
    }

    void commitTransaction() throws StoreException
    {
        if (!mInTransaction){
            throw new StoreException(StatusCodes.STORE_ERR_TRANSACTION, "no active transaction");
        }
        // a failed commit leaves the transaction open, so the caller can roll it back
        StatusDecoder.toException(Store._commitTransaction(getHandle()));
        mInTransaction = false;
    }

    /**
     * Discards the changes of the active transaction. A failure is logged; the transaction counts
     * as ended either way.
     */
    void rollbackTransaction()
    {
        if (!mInTransaction){
            return;
        }
        mInTransaction = false;
        try {
            StatusDecoder.toException(Store._rollbackTransaction(getHandle()));
        } catch (StoreException ex){
            ContentManager.log.error("rollback failed: " + ex);
        }
    }

    /**
     * Gives the connection back to the store; an active transaction is rolled back first.
     * Releasing twice does nothing.
     */
    void release()
    {
        if (mHandle == 0){
            return;
        }
        rollbackTransaction();
        int handle = mHandle;
        mHandle = 0;
        Store.releaseConnection(handle);
    }
}
