package danger.lock;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;

import java.io.PrintStream;
import java.util.Vector;

/**
 * A single thread hands queued events one at a time to the "system-lock" handler by IPC. It waits
 * up to QUEUE_WAIT_TIMEOUT for each one before taking the next.
 */
class SystemLockQueue extends Thread
{
    /** The Singleton instance. */
    static SystemLockQueue sInstance;
                                            
    static Vector sEvents = new Vector();
    static int sMessageID;
    static Event sCurrentEvent;
    
    static final long QUEUE_WAIT_TIMEOUT = 5000; // 5000ms event wait timeout.
    
    /**
     * Initialize.  This starts up the SystemLockQueue thread.
     */
    static void init() {
        // Start our queue handler thread.
        if (sInstance == null) {
            sInstance = new SystemLockQueue();
            sInstance.start();
        }
    }
                    
    /**
     * Dispatch an event to the system lock handler thread.
     * @param e the event to be dispatched.
     */

    static void addEvent(Event e) {
        // Holding the sEvents lock makes notifyAll legal and wakes the waiting thread. Events are
        // taken in the order they were added.
        synchronized(sEvents) {
            SystemLockManager.debug("queue event: " + 
                    SystemLockManager.getEventString(e));
            sEvents.addElement(e);
            sEvents.notifyAll();
        }
    }

    static void addEvent(int type) {
        addEvent(new Event(type));
    }

    static void addEvent(int type, int what) {
        addEvent(new Event(type, what));
    }

    static void addEvent(int type, int what, int data) {
        addEvent(new Event(type, what, data));
    }
    
    static void addEvent(int type, int what, Object argument) {
        addEvent(new Event(type, what, argument));
    }

    static void addEvent(int type, int what, int data, Object argument) {
        addEvent(new Event(type, what, data, argument));
    }

    /**
     * Get the current event (the one being processed).
     * @return the current event.
     */
    static Event getCurrentEvent() {
        return sCurrentEvent;
    }

    /**
     * Main method for the SystemLockQueue thread.
     */
    public void run() {

        while (true) {

            // Wait for an event to show up in the queue.
            while (sEvents.size() == 0) {
                synchronized(sEvents) {
                    try {
                        sEvents.wait(QUEUE_WAIT_TIMEOUT);
                    } catch (InterruptedException ex) {
                    }
                }
            }

            // Process the event.
            sCurrentEvent = (Event) sEvents.remove(0);
            
            SystemLockManager.debug("process event: " +
                    SystemLockManager.getEventString(sCurrentEvent));

            // Notify the system-lock handler that an event is pending.
            IPCMessage msg = new IPCMessage();
            // The message carries only an ID and an action, not the event; the event stays
            // reachable through getCurrentEvent().
            msg.addItem("messageID", sMessageID);
            msg.addItem("action", "event");

            // Now we wait for the event to be processed.
            synchronized(sCurrentEvent) {
                try {
                    // The wait ends early only on a notify on sCurrentEvent; otherwise it ends
                    // after 5000 ms.
                    SystemLockManager.setQueueEventHandled(false);
                    // sent with the lock held, so that the handler's notify cannot come before
                    // the wait
                    Registrar.sendMessage("system-lock", msg, null);
                    sCurrentEvent.wait(QUEUE_WAIT_TIMEOUT);

                    // If the event was not processed in time, we print out
                    // a message and plow onwards.
                    
                    if (SystemLockManager.queueEventHandled() == false) {
                        SystemLockManager.debug("event wait() timed out after " + 
                                QUEUE_WAIT_TIMEOUT + "ms ... hoping for the best");
                    }
                    
                } catch (InterruptedException ex) {
                }
            }
            // Advances once per event whether or not it was handled, so IDs run 0, 1, 2 and so on.
            sMessageID++;
        }
    }

    /**
     * Dump the contents of the queue to a print stream.
     * @param out the output stream
     */

    static void dumpQueue(PrintStream out) {
        out.println("------- pending system lock event queue -------");
        synchronized(sEvents) {
            for (int i = 0; i < sEvents.size(); i++) {
                Event event = (Event) sEvents.elementAt(i);
                out.println(SystemLockManager.getEventString(event));
            }
        }
        out.println("--------------------------------------------");
    }
    
    /**
     * A thread constructor.  Named appropriately.
     */

    private SystemLockQueue() {
        super("system lock queue");
    }
}
