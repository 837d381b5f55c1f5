package danger.system;

public class SimObexPortImpl extends ObexPortImpl {

    /**
     * Get the next incoming object.  The simulator never receives one, so this never returns.
     */
    public synchronized ObexObject getNextObject() {
        // Loops forever, so a wakeup or an interrupt never lets this return.
        while (true) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
    }
        
    public boolean isObexSupported() {
        return false;
    }

    public boolean sendObject(ObexObject obj) {
        return false;
    }
}
