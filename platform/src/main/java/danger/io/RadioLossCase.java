package danger.io;

/**
 * Ends a simulated radio outage: started by SimSocketImpl.simulateRadioLoss, it waits for the
 * outage length and then puts the simulated radio back into the connected state.
 */
class RadioLossCase implements Runnable {

    private final int mMsecs;

    /**
     * @param msecs the outage length in milliseconds; 0 or less takes defaultMsecs.
     */
    RadioLossCase(int msecs, int defaultMsecs) {
        mMsecs = (msecs > 0) ? msecs : defaultMsecs;
    }

    public void run() {
        try {
            Thread.sleep(mMsecs);
        } catch (InterruptedException ex) {
        }
        System.out.println("Simulated radio responding again\n");
        SimSocketImpl.setState(SimSocketImpl.kRadioConnected);
    }
}
