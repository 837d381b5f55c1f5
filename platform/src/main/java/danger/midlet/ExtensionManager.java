package danger.midlet;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.net.HTTPTransaction;
import danger.net.HiptopTransaction;
import danger.util.SimpleWeakList;

import java.util.HashMap;

/**
 * This class manages J2ME listeners that want to be triggered when a
 * platform event occurs (like window activation/deactivation, for example).
 */

public class ExtensionManager {
    
    /*
     * Maps of bundle names to the listeners registered for that bundle.
     */
    private static HashMap sDisplayListeners = new HashMap();
    /**
     * Keyed by bundle name, so all applications with the same bundle name share one listener list.
     */
    private static HashMap sNetworkListeners = new HashMap();

    /**
     * adds a display event listener associated with the current Application
     * if the listener is already on the list, it will not be added.
     * @param listener the Listener that will handle the event
     */
    public static void addDisplayListener(Listener listener)
    {
        // getBundleName() is called under the lock and may throw for non-MIDlets or launcher
        // MIDlets; add and remove pass that exception on.
        synchronized(sDisplayListeners) {
            String bname = getBundleName();
            EventListeners lv = (EventListeners)sDisplayListeners.get(bname);
            if(lv == null) {
                /* this is our first time */
                lv = new EventListeners();
                sDisplayListeners.put(bname, lv);
            }
            // Duplicate registrations are rejected, so a listener gets each event once.
            if(lv.contains(listener))
                return;
            lv.add(listener);
        }
    }
    
    /**
     * removes a event listener associated with the current Application
     * @param listener the Listener that handles the event
     */
    public static void removeDisplayListener(Listener listener)
    {

        // Removing an unknown listener, or one from an app with no list, does nothing.
        synchronized(sDisplayListeners) {
            String bname = getBundleName();
            EventListeners lv = (EventListeners)sDisplayListeners.get(bname);
            if(lv == null)
                return;
            if(!lv.contains(listener))
                return;
            lv.remove(listener);
        }
    }

   /**
    * Notifies the current application's display listeners that the
    * window has been deactivated.
    */
    public static void windowDeactivateNotify()
    {
        synchronized(sDisplayListeners) {
            String bname;
            // Notifications swallow the bundle-name failure and do nothing, so they can be called
            // from any application.
            try {
                bname = getBundleName();
            } catch (RuntimeException re) {
                return;
            }
            EventListeners lv = (EventListeners)sDisplayListeners.get(bname);
            if(lv == null)
                return;

            // The event code is what tells deactivation (EVENT_MIDLET_DISPLAY_OBSCURED), activation
            // (EVENT_MIDLET_DISPLAY_CLEARED) and network (EVENT_MIDLET_FUNNEL_TRANSACTION) events
            // apart for listeners.
            Event ev = new Event(EventType.EVENT_MIDLET_DISPLAY_OBSCURED);
            lv.forEachAccept(ev);
        }
    }

    /**
    * Notifies the current application's display listeners that the
    * window has been activated.
    */
    public static void windowActivateNotify()
    {
        synchronized(sDisplayListeners) {
            String bname;
            try {
                bname = getBundleName();
            } catch (RuntimeException re) {
                return;
            }
            EventListeners lv = (EventListeners)sDisplayListeners.get(bname);
            if(lv == null)
                return;

            Event ev = new Event(EventType.EVENT_MIDLET_DISPLAY_CLEARED);
            lv.forEachAccept(ev);
        }
    }


    /**
    * Adds an event listener associated with the current Application.
    *
    * @param listener the Listener that will handle the event
    */
    public static void addNetworkListener(Listener listener)
    {
        synchronized(sNetworkListeners) {
            String bname = getBundleName();
            EventListeners lv = (EventListeners)sNetworkListeners.get(bname);
            if(lv == null) {
                /* this is our first time */
                lv = new EventListeners();
                sNetworkListeners.put(bname, lv);
            }
            if(lv.contains(listener))
                return;
            lv.add(listener);
        }
    }

    /**
    * Removes a event listener associated with the current Application.
    * @param listener the Listener that handles the event
    */
    public static void removeNetworkListener(Listener listener)
    {
        synchronized(sNetworkListeners) {
            String bname = getBundleName();
            EventListeners lv = (EventListeners)sNetworkListeners.get(bname);
            if(lv == null)
                return;
            if(!lv.contains(listener))
                return;
            lv.remove(listener);
        }
    }

     /**
      * Dispatches a network event for an {@link danger.net.HTTPTransaction HTTPTransaction}
      * or {@link danger.net.HiptopTransaction HiptopTransaction} to the listeners that
      * were added via {@link #addNetworkListener addNetworkListener}.
      */
    public static void funnelNotify(Object message)
    {
        synchronized(sNetworkListeners) {
            String bname;

            try {
                bname = getBundleName();
            } catch (RuntimeException re) {
                return;
            }

            EventListeners lv = (EventListeners)sNetworkListeners.get(bname);
            if(lv == null)
                return;

            // Any other message type is ignored.
            if (message instanceof HTTPTransaction || message instanceof HiptopTransaction) {
                // The transaction travels as the event's payload.
                Event ev = new Event(EventType.EVENT_MIDLET_FUNNEL_TRANSACTION, 0, message);
                lv.forEachAccept(ev);
            }
        }
    }

    private static final boolean isInLauncher(Application app)
    {
        // Non-MIDlets throw here, so getBundleName() fails for them too.
        if(!(app instanceof MIDletApplication))
            throw new UnsupportedOperationException("unsupported operation for non-midlets");

        MIDletApplication mapp = (MIDletApplication)app;
        if(mapp.getLauncher() == null)
            return false;

        return true;
    }
    
    private static final String getBundleName()
    {
        Application app = Application.getCurrentApp();

        // Only MIDlets with no launcher get a bundle name; the rest cannot use listeners.
        if(isInLauncher(app))
            throw new UnsupportedOperationException("unsupported operation for pure midlets");

        Bundle bundle = app.getBundle();
        if (bundle == null)
            throw new NullPointerException("bundle not found for current app");
            
        return bundle.getName();
    }

    /*
     * Sends each listener its own copy of the event.
     */
    static final class EventListeners extends SimpleWeakList
    {
        protected final void accept(Object lo, Object evo)
        {
            Listener l = (Listener)lo;
            Event ev = (Event) evo;
            l.sendEvent(new Event(ev));
        }
    }

    /**
     * Static-only; never instantiated.
     */
    private ExtensionManager() {
    }
}
