/*
 * Keeps, for each title-bar icon type, an insertion-ordered map of named indicator icons, each
 * owned by the app that registered it, and tracks which ones are visible. Keys are qualified with
 * an app or "system" prefix before every lookup. Registering or changing icons posts an
 * indicators-changed event to each registered listener, and timer ticks post a flash-index event
 * instead. Visibility changes recount the visible icons for the type, reset the shared cycle
 * index, and start or stop the cycler and pending ring depending on whether any visible indicator,
 * and any with sound, remains. All state is guarded by one lock, which is the cycler object
 * itself.
 */
package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.SystemEventIds;
import danger.app.Timer;
import danger.util.SimpleWeakList;

import java.util.Iterator;
import java.util.LinkedHashMap;

final class PendingIconManager
{
    /**
     * Listeners are reached through PendingIconListeners.accept, which posts each notification to
     * them as an Event.
     */
    static final void registerListener(Listener l)
    {
        synchronized (sLock) {
            sListeners.add(l);
        }
    }

    public static final int INDICATOR_ICON_WIDTH = 20;
    public static final int INDICATOR_ICON_HEIGHT = 11;

    private static final int HAS_VISIBLE_INDICATOR = 1;
    private static final int HAS_VISIBLE_SOUND_INDICATOR = 2;
    
    /**
     * Both dimensions may be at most 20x11, so a 20x11 bitmap passes and a 21x11 bitmap fails.
     */
    private static final boolean isIndicatorIconValid(Bitmap b)
    {
        return (b.getWidth() <= INDICATOR_ICON_WIDTH &&
                b.getHeight() <= INDICATOR_ICON_HEIGHT);
    }
    
    /**
     * Both bitmaps are checked before any map is touched, so a rejected call leaves the state
     * unchanged. A new indicator starts hidden and without sound, and it is owned by the current
     * app.
     */
    static final void registerIcon(int type, String key,
                                   Bitmap icon, Bitmap iconInChooser)
    {
        synchronized (sLock) {
            key = constructFullKey(key);
            if (!isIndicatorIconValid(icon)) {
                throw new UIException("Bitmap size must be " +
                                      INDICATOR_ICON_WIDTH + "x" +
                                      INDICATOR_ICON_HEIGHT +
                                      " or smaller.");
            }
            if (!isIndicatorIconValid(iconInChooser)) {
                throw new UIException("Bitmap size must be " +
                                      INDICATOR_ICON_WIDTH + "x" +
                                      INDICATOR_ICON_HEIGHT +
                                      " or smaller.");
            }
            // The map for each type is created lazily on first registration.
            if (sIndicators[type] == null) {
                sIndicators[type] = new LinkedHashMap();
            }
            if (sIndicators[type].get(key) != null) {
                // For a duplicate key only the bitmaps are replaced, and owner and visibility are
                // kept. The key is already qualified because it contains ':', so constructFullKey
                // returns it unchanged inside changePendingIcon.
                changePendingIcon(type, key, icon, iconInChooser);
            } else {
                Indicator indi = new Indicator(key,
                                               icon,
                                               iconInChooser,
                                               Application.getCurrentApp());
                sIndicators[type].put(key, indi);
            }
        }
    }
    
    /**
     * Removes every indicator owned by the current app, in all types.
     */
    static final void deregisterAllIcons()
    {
        synchronized (sLock) {
            Application curApp = Application.getCurrentApp();
            for (int i = 0; i < NotificationManager.TITLE_BAR_ICON_TYPES; i++) {
                if (sIndicators[i] != null) {
                    Iterator iter = sIndicators[i].values().iterator();
                    while (iter.hasNext()) {
                        Indicator indi = (Indicator) iter.next();
                        if (indi.mApp == curApp) {
                            if (indi.mVisible) {
                                // A visible indicator is hidden first, so the counts, listeners,
                                // cycler and ring are updated. setIconVisible only changes fields
                                // and does not change the map's structure, so the iterator stays
                                // valid for the remove that follows.
                                setIconVisible(i, indi.mKey, false, false);
                            }
                            iter.remove();
                        }
                    }
                }
            }
        }
    }
    
    static final void setIconVisible(int type, String key, 
                                     boolean visible, boolean withSound)
    {
        synchronized (sLock) {
            key = constructFullKey(key);
            Indicator i = (sIndicators[type] == null) ? null
                          : (Indicator)sIndicators[type].get(key);
            // An unknown key, or a type with no map yet, throws UIException.
            if (i == null) {
                throw new UIException("No such pending icon '" + key + 
                                      '\'');
            }
            i.mVisible = visible;
            i.mWithSound = withSound;
            // The count is recomputed from scratch, and getVisibleIcons relies on this cached
            // value to size its array.
            sVisibleIconCount[type] = computeVisibleIndicatorCount(type);
            // Any change in visibility restarts the cycle from the first icon.
            sCurrentStackedIndex = 0;
            notifyIndicatorsChanged();
            // The state covers all types, so the cycler keeps running while any type still has a
            // visible icon. start is called again even when the timer already runs, so the pending
            // ring can switch on or off.
            int visibleIndicatorState = getVisibleIndicatorState();
            if ((visibleIndicatorState & HAS_VISIBLE_INDICATOR) != 0) {
                sCycler.start((visibleIndicatorState &
                               HAS_VISIBLE_SOUND_INDICATOR) != 0);
            } else {
                sCycler.stop();
            }
        }
    }
    
    /**
     * Replaces only the bitmaps. Visibility, the counts and the cycler are left as they are, so
     * only the indicators-changed event is sent.
     */
    public static final void changePendingIcon(int type, String key,
					       Bitmap icon, Bitmap iconInChooser)
    {
        synchronized (sLock) {
            key = constructFullKey(key);
            if (!isIndicatorIconValid(icon)) {
                throw new UIException("Bitmap size must be " +
                                      INDICATOR_ICON_WIDTH + "x" +
                                      INDICATOR_ICON_HEIGHT +
                                      " or smaller.");
            }
            if (!isIndicatorIconValid(iconInChooser)) {
                throw new UIException("Bitmap size must be " +
                                      INDICATOR_ICON_WIDTH + "x" +
                                      INDICATOR_ICON_HEIGHT +
                                      " or smaller.");
            }
            if (sIndicators[type] == null) {
                throw new UIException("No such pending icon '" + key + 
                                      '\'');
            }
            Indicator i = (Indicator)sIndicators[type].get(key);
            if (i == null) {
                throw new UIException("No such pending icon '" + key + 
                                      '\'');
            }
            i.mIcon = icon;
            i.mIconInChooser = iconInChooser;
            notifyIndicatorsChanged();
        }
    }

    private static final void notifyIndicatorsChanged()
    {
        synchronized (sLock) {
            // sNotifyType is shared with PendingIconListeners.accept. Setting it and broadcasting
            // under the same lock gives every listener in one pass the same event type.
            sNotifyType = SystemEventIds.PENDING_ICON_MANAGER_INDICATORS_CHANGED;
            sListeners.forEachAccept();
        }
    }
    
    private static final void notifyBitmapFlashIndexChanged()
    {
        synchronized (sLock) {
            sNotifyType = SystemEventIds.PENDING_ICON_MANAGER_BITMAP_FLASH_INDEX_CHANGED;
            sListeners.forEachAccept();
        }
    }
    
    private static final int computeVisibleIndicatorCount(int type)
    {
        synchronized (sLock) {
            int count = 0;
            if (sIndicators[type] == null) {
                return 0;
            }
            Iterator iter = sIndicators[type].values().iterator();
            while (iter.hasNext()) {
                Indicator i = (Indicator)iter.next();
                if (i.mVisible) {
                    count++;
                }
            }
            return count;
        }
    }
    
    /**
     * Bit 1 means at least one indicator is visible, and bit 2 means at least one visible
     * indicator has sound. A hidden indicator whose sound flag is set counts for neither.
     */
    private static final int getVisibleIndicatorState()
    {
        synchronized (sLock) {
            int state = 0;
            for (int type = 0; type < NotificationManager.TITLE_BAR_ICON_TYPES; type++) {
                if (sIndicators[type] == null) {
                    continue;
                }
                Iterator iter = sIndicators[type].values().iterator();
                while (iter.hasNext()) {
                    Indicator i = (Indicator) iter.next();
                    if (i.mVisible) {
                        state |= HAS_VISIBLE_INDICATOR;
                        if (i.mWithSound) {
                            state |= HAS_VISIBLE_SOUND_INDICATOR;
                            return state; // Both flags set; nothing more to find.
                        }
                    }
                }
            }
            return state;
        }
    }
    
    /**
     * Returns null instead of an empty array when nothing is visible. Icons come in registration
     * order, because changes alter existing entries in place and never re-insert them.
     */
    static final Bitmap[] getVisibleIcons(int index, boolean inChooser)
    {
        synchronized (sLock) {
            int count = sVisibleIconCount[index];
            if (count == 0) {
                return null;
            }
            Bitmap[] bitmaps = new Bitmap[count];
            int i = 0;
            Iterator iter = sIndicators[index].values().iterator();
            while (iter.hasNext()) {
                Indicator ind = (Indicator)iter.next();
                if (ind.mVisible) {
                    bitmaps[i++] = (inChooser
                                    ? ind.mIconInChooser
                                    : ind.mIcon);
                }
            }
            return bitmaps;
        }
    }

    /**
     * The raw index only grows, and it is reduced modulo the visible count here. For example,
     * index 7 with 3 visible icons gives 1. The zero check avoids division by zero.
     */
    static final int getCycleIndex(int type)
    {
        synchronized (sLock) {
            if (sVisibleIconCount[type] == 0) {
                return 0;
            } else {
                return sCurrentStackedIndex % sVisibleIconCount[type];
            }
        }
    }

    /**
     * A key containing ':' is treated as already qualified. Otherwise it gets the current app's
     * bundle name as a prefix, so "mail" from a bundle named "Foo" becomes "Foo:mail". With no
     * current app, or with the system or launcher bundle, the prefix is "system:".
     */
    static final String constructFullKey(String key)
    {
        Application curApp = Application.getCurrentApp();
        if (key.indexOf(':') != -1) {
            return key;
        } else if (curApp != null && 
                   (curApp.getBundle() != Registrar.getSysAppBundle() &&
                    curApp.getBundle() != Registrar.getLauncherBundle())) {
            return curApp.getBundle().getName() + ':' + key;
        } else {
            return "system:" + key;
        }
    }
    
    private PendingIconManager()
    {
    }
    
    private static final class Indicator
    {
	Bitmap mIcon, mIconInChooser;
	String mKey;
	boolean mVisible;
	boolean mWithSound;
        Application mApp;
	
	Indicator(String key, Bitmap icon, 
		  Bitmap iconInChooser,
                  Application app)
	{
	    mKey = key;
	    mIcon = icon;
	    mIconInChooser = iconInChooser;
            mApp = app;
	}
    }
    
    private static final class Cycler extends Listener
    {
	Timer mTimer;
	
	Cycler()
	{
            super();
	    // The timer is given this Cycler as its listener, so its EVENT_TIMER ticks arrive in
	    // receiveEvent below.
	    mTimer = new Timer(1000, true, this);
	}
	
	final void start(boolean hasSoundIndicator)
	{
	    mTimer.start();
	    if (hasSoundIndicator) {
		NotificationManager.startPendingRing(NotificationManager.FLAG_PENDING_MESSAGE);
	    }
	    else {
		NotificationManager.stopPendingRing(NotificationManager.FLAG_PENDING_MESSAGE);
	    }
	}

	final void stop()
	{
	    mTimer.stop();
	    NotificationManager.stopPendingRing(NotificationManager.FLAG_PENDING_MESSAGE);
            // Resetting here means the next start shows the first icon of each type.
            sCurrentStackedIndex = 0;
	}
	
	public final boolean receiveEvent(Event ev)
	{
	    switch (ev.type) {
	      case EventType.EVENT_TIMER:
		  synchronized (sLock) {
		      // Each tick advances one shared index for all types, and getCycleIndex maps it into
		      // each type's range.
		      sCurrentStackedIndex++;
		      notifyBitmapFlashIndexChanged();
		  }
		  return true;
	    }
	    return false;
	}
    }
    
    /**
     * Each listener receives a new Event carrying whatever sNotifyType the current broadcast set.
     */
    private static class PendingIconListeners extends SimpleWeakList
    {
        protected void accept(Object obj)
        {
            Listener l = (Listener)obj;
            Event ev = new Event(l, sNotifyType);
            ev.sendToTarget();
        }
    }
    
    /**
     * These cached counts are updated only in setIconVisible.
     */
    private static int[] sVisibleIconCount = new int[NotificationManager.TITLE_BAR_ICON_TYPES];
    private static Cycler sCycler = new Cycler();
    private static int sCurrentStackedIndex = 0;
    private static PendingIconListeners sListeners = new PendingIconListeners();
    private static int sNotifyType;
    
    private static LinkedHashMap[] sIndicators =
	new LinkedHashMap[NotificationManager.TITLE_BAR_ICON_TYPES];

    /**
     * sLock aliases sCycler, so the manager and the Cycler's timer handler share one monitor. It
     * must be declared after sCycler, because static initializers run in order and it would
     * otherwise be null.
     */
    private static final Object sLock = sCycler;
}
