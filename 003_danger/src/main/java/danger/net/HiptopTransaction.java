package danger.net;

/**
 * A hiptop transaction from the service's funnel, delivered to the application it names as the
 * argument of a network event.
 */
public class HiptopTransaction {

    private FunnelTransaction mFunnelTransaction;

    public void setFunnelTransaction(FunnelTransaction transaction) {
        mFunnelTransaction = transaction;
    }

    /**
     * The funnel transaction that carries the data.
     */
    public FunnelTransaction getFunnelTransaction() {
        return mFunnelTransaction;
    }
}
