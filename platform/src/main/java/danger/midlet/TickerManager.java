package danger.midlet;

import danger.app.Application;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;

import java.util.WeakHashMap;

/**
 * Shows each MIDlet application's ticker as a title bar marquee while the application is
 * running, and takes it down while the application is suspended.
 */
public final class TickerManager
{
    /** The current marquee of each application. */
    private static final WeakHashMap sMarquees = new WeakHashMap();
    /** Applications whose marquee is on the title bar. */
    private static final WeakHashMap sShown = new WeakHashMap();

    private TickerManager()
    {
    }

    /**
     * Replaces app's marquee; null removes it. A shown application's title bar changes at once.
     */
    public static void setMarquee(Application app, MarqueeAlert marquee)
    {
	synchronized (sMarquees) {
	    MarqueeAlert old = (MarqueeAlert) sMarquees.get(app);
	    if (old == marquee)
		return;
	    if (marquee != null)
		sMarquees.put(app, marquee);
	    else
		sMarquees.remove(app);
	    if (sShown.containsKey(app)) {
		if (old != null)
		    NotificationManager.marqueeAlertRemove(old);
		if (marquee != null)
		    NotificationManager.marqueeAlertNotify(marquee);
	    }
	}
    }

    /** Puts app's marquee, if any, on the title bar. */
    public static void show(Application app)
    {
	synchronized (sMarquees) {
	    if (sShown.put(app, Boolean.TRUE) == null) {
		MarqueeAlert m = (MarqueeAlert) sMarquees.get(app);
		if (m != null)
		    NotificationManager.marqueeAlertNotify(m);
	    }
	}
    }

    /** Takes app's marquee off the title bar; it comes back with show. */
    public static void hide(Application app)
    {
	synchronized (sMarquees) {
	    if (sShown.remove(app) != null) {
		MarqueeAlert m = (MarqueeAlert) sMarquees.get(app);
		if (m != null)
		    NotificationManager.marqueeAlertRemove(m);
	    }
	}
    }
}
