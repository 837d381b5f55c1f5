package danger.internal.ring;

import danger.app.Event;
import danger.app.Listener;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * A <code>Notifier</code> is an object that implements the observer pattern.
 */
public abstract class Notifier extends Listener {

    //
    // Public API:
    //

    /**
     * Add a new observer of the notifier.
     *
     * @param observer The observer to add.
     */
    public final void addObserver(Listener observer) {
        // Observers are held by weak reference, so registering a listener does not keep it alive.
        // A listener already present is not added again.
        synchronized (mObservers) {
            boolean replacedObserver = false;
            WeakReference ref;
            int sz = mObservers.size();
            
            // Compares instances, not equality; the scan stops at the first match.
            for (int i = sz - 1; (i >= 0) && !replacedObserver; i--) {
                ref = (WeakReference) mObservers.elementAt(i);
                if (observer == (Listener) ref.get()) {
                    replacedObserver = true;
                }
            }
            if (!replacedObserver) {
                ref = new WeakReference(observer);
                mObservers.addElement(ref);
            }
        }
    }

    /**
     * Remove an existing observer of the notifier.
     *
     * @param observer The observer to remove.
     */
    public final void removeObserver(Listener observer) {
        synchronized (mObservers) {
            WeakReference ref;
            int sz = mObservers.size();
            
            // Walks backward so that removing an entry does not skip the next one. Every matching
            // entry is removed.
            for (int i = sz - 1; i >= 0; i--) {
                ref = (WeakReference) mObservers.elementAt(i);
                if (observer == (Listener) ref.get()) {
                    mObservers.removeElementAt(i);
                }
            }
        }
    }

    //
    // Protected Methods:
    //

    /**
     * Sends the given event to all observers, dropping observers that have been collected.
     *
     * @param type The type of event
     * @param what A "what" value
     * @param data An integer datum
     * @param argument An argument, or {@code null} if none
     */
    protected void notifyObservers(int type, int what, int data, Object argument) {
        synchronized (mObservers) {
            WeakReference ref;
            int sz = mObservers.size();
            for (int i = 0; i < sz; i++) {
                ref = (WeakReference) mObservers.elementAt(i);
                Listener listener = (Listener) ref.get();
                // A cleared reference means the listener was collected. It is dropped, and i steps
                // back so the next entry is not skipped.
                if (listener != null) {
                    // Events go out in registration order while the observer list lock is held.
                    listener.sendEvent(type, what, data, argument);
                }
                else {
                    mObservers.removeElementAt(i);
                    sz--;
                    i--;
                }
            }
        }
    }
    
    protected void dumpObservers() {
        synchronized (mObservers) {
            WeakReference ref;
            int sz = mObservers.size();
            for (int i = 0; i < sz; i++) {
                ref = (WeakReference) mObservers.elementAt(i);
                Listener listener = (Listener) ref.get();
                if (listener != null) {
                    System.out.println(i + ": " + listener);
                }
            }
        }
    }

    /**
     * These overloads fill the unused fields with 0 and null.
     */
    protected void notifyObservers(int type) {
        notifyObservers(type, 0, 0, null);
    }

    protected void notifyObservers(int type, int what) {
        notifyObservers(type, what, 0, null);
    }

    protected void notifyObservers(int type, Object argument) {
        notifyObservers(type, 0, 0, argument);
    }

    protected void notifyObservers(Event e) {
        notifyObservers(e.type, e.what, e.data, e.argument);
    }


    //
    // private implementation details
    //

    private final void initFields() {
        mObservers = new Vector();
    }


    //
    // member variables
    //

    /** The list of observers. */
    private Vector mObservers;


    //
    // Constructors
    //

    public Notifier() {
        initFields();
    }

}
