package danger.net;

/**
 * Carries a transaction from the service's funnel to an application, as the argument of a
 * network event.
 */
abstract class FunnelTransactionHolder {

    private FunnelTransaction mFunnelTransaction;

    public void setFunnelTransaction(FunnelTransaction transaction) {
        mFunnelTransaction = transaction;
    }

    /**
     * The funnel transaction that carries the data: its sequence ID, URL, headers and data.
     */
    public FunnelTransaction getFunnelTransaction() {
        return mFunnelTransaction;
    }
}
