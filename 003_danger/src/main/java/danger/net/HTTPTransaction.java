package danger.net;

/**
 * An HTTP answer from the service's funnel, delivered to the application that made the request
 * (see HTTPConnection) as the argument of a network event.
 */
public class HTTPTransaction {

    private FunnelTransaction mFunnelTransaction;

    public void setFunnelTransaction(FunnelTransaction transaction) {
        mFunnelTransaction = transaction;
    }

    /**
     * The funnel transaction that carries the answer: its sequence ID, URL, headers and data.
     */
    public FunnelTransaction getFunnelTransaction() {
        return mFunnelTransaction;
    }
}
