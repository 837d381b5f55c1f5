/*
 * Keeps a process-wide registry of IM services and tells interested listeners about changes. Each
 * service is stored under the class name of the application that registered it. The status calls
 * (loggedOn, loggedOff, addBuddies, removeBuddies) therefore act only on the calling app's own
 * entry, and they do nothing if that app never called registerIMService. Every status change is
 * broadcast to weakly held listeners as an IPCMessage tagged with the service's name, label and
 * IPC name. Separately, apps can register for events about a single buddy, keyed by service and
 * normalized buddy name, and providers trigger these through broadcastBuddyEvent. Clients look
 * services up by label, and chat sends an IPC request to the matching provider.
 */
package danger.messaging;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.util.Collections;
import danger.util.SimpleWeakList;
import danger.util.StringUtils;
import danger.util.VectorUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class IMServices
{
    /**
     * Maps an application class name to its PrivateIMServiceInfo; a second registration from the
     * same app replaces the first.
     */
    private static Hashtable sServices = new Hashtable();

    /**
     * Weakly held listeners. Each broadcast reaches them as event EVENT_IM_SERVICES with the
     * IPCMessage as argument.
     */
    static class IMServicesListenerList extends SimpleWeakList
    {
        protected void accept(Object iListener, Object iMessage)
        {
            Listener   listener = (Listener)iListener;
            IPCMessage message = (IPCMessage)iMessage;

            listener.sendEvent(EventType.EVENT_IM_SERVICES, 0, 0, message);
        }
    }

    private static IMServicesListenerList sListeners = new IMServicesListenerList();

    /* Event for when a service was registered. */
    public static final int EVENT_SERVICE_ADD = 1852143475;

    /* Event for when a service was unregistered. */
    public static final int EVENT_SERVICE_REMOVE = 1684368499;

    /* Event for when a service has signed on. */
    public static final int EVENT_SERVICE_SIGN_ON = 1819240235;

    /* Event for when a service has signed off. */
    public static final int EVENT_SERVICE_SIGN_OFF = 1819240237;

    /* Event for when a service's buddy list has changed. It's up to the buddy list manager
       to decide how it might want to respond. */
    public static final int EVENT_BUDDY_LIST_CHANGED = 1651860601;

    /* Event for when a person is in your messaging universe. */
    public static final int EVENT_BUDDY_ONLINE = 1650751787;

    /* Event for when a person leaves your messaging universe. */
    public static final int EVENT_BUDDY_OFFLINE = 1650751789;

    /* Event for when a person is inactive in your messaging universe. */
    public static final int EVENT_BUDDY_AWAY = 1650751870;

    /* Event for when a person writes you some messages. */
    public static final int EVENT_BUDDY_MESSAGE = 1650751853;

    /**
     * Three levels of Hashtable: IPC service name, then normalized buddy name, then application
     * class name, ending in one BuddyEventListenerInfo. An app therefore holds at most one
     * registration per buddy per service, and registering again replaces the listener and event
     * type.
     */
    private static Hashtable sBuddyEventListeners = new Hashtable();

    public static final void registerIMService(String iName,
                                               String iLabel,
                                               String iIPCserviceName)
    {
        IMServiceInfo             im = new IMServiceInfo(iName, iLabel, iIPCserviceName);
        IPCMessage               out = new IPCMessage();
        PrivateIMServiceInfo     pim = new PrivateIMServiceInfo();

        pim.mBaseInfo = im;
        sServices.put(getAppClass(), pim);
        out.addItem("action", EVENT_SERVICE_ADD);
        broadcast(out, im);
    }

    /**
     * @param iEventType Must be one of the buddy events: EVENT_BUDDY_ONLINE/EVENT_BUDDY_OFFLINE/EVENT_BUDDY_AWAY/EVENT_BUDDY_MESSAGE
     */
    public static final void registerForBuddyEvents(String iIPCServiceName, Listener iListener, String iBuddyName, int iEventType)
    {
        Application app = Application.getCurrentApp();
        String appClass = app.getBundle().getClassName();

        // Normalizing here lets a later broadcast for "Ab Cd" reach a registration made for
        // "abcd".
        String buddyName = normalizeBuddyName(iBuddyName);

        BuddyEventListenerInfo info = new BuddyEventListenerInfo();
        info.mServiceName = iIPCServiceName;
        info.mBuddyName = buddyName;
        info.mEventType = iEventType;
        info.mListener = iListener;
        info.mApplication = app;

        synchronized (sBuddyEventListeners)
        {
            Hashtable serviceTable = (Hashtable) sBuddyEventListeners.get(iIPCServiceName);

            if (serviceTable == null)
            {
                serviceTable = new Hashtable();
                sBuddyEventListeners.put(iIPCServiceName, serviceTable);
            }

            Hashtable buddyTable = (Hashtable) serviceTable.get(buddyName);

            if (buddyTable == null)
            {
                buddyTable = new Hashtable();
                serviceTable.put(buddyName, buddyTable);
            }

            buddyTable.put(appClass, info);
        }
    }

    public static final void unregisterForBuddyEvents(String iIPCServiceName,
                                                      String iBuddyName)
    {
        String appClass = Application.getCurrentApp().getBundle().getClassName();

        String buddyName = null;

        // A null buddy name means every buddy of this service, so the app is removed from each
        // buddy table.
        if (iBuddyName != null)
            buddyName = normalizeBuddyName(iBuddyName);

        synchronized (sBuddyEventListeners)
        {
            Hashtable serviceTable = (Hashtable) sBuddyEventListeners.get(iIPCServiceName);

            if (serviceTable != null)
            {
                if (buddyName == null)
                {
                    // Enumerates the keys of a clone because emptied buddy tables are removed from
                    // serviceTable inside the loop.
                    Enumeration keys = ((Hashtable) serviceTable.clone()).keys();
                    while (keys.hasMoreElements())
                    {
                        Object key = keys.nextElement();
                        Hashtable table = (Hashtable) serviceTable.get(key);
                        table.remove(appClass);
                        if (table.size() == 0)
                            serviceTable.remove(key);
                    }
                }

                Hashtable buddyTable = (buddyName == null) ? null : (Hashtable) serviceTable.get(buddyName);

                if (buddyTable != null)
                {
                    buddyTable.remove(appClass);

                    if (buddyTable.size() == 0)
                        serviceTable.remove(buddyName);
                }

                // Empty tables are pruned at each level so the map keeps no empty entries.
                if (serviceTable.size() == 0)
                    sBuddyEventListeners.remove(iIPCServiceName);
            }
        }
    }

    public static final void broadcastBuddyEvent(String iIPCServiceName, String iBuddyName, int iEventWhat)
    {
        IMServices.broadcastBuddyEvent(iIPCServiceName, iBuddyName, iEventWhat, null);
    }

    public static final void broadcastBuddyEvent(String iIPCServiceName, String iBuddyName, int iEventWhat, Object iEventArgument)
    {
        Hashtable serviceTable = (Hashtable) sBuddyEventListeners.get(iIPCServiceName);
        String buddyName = normalizeBuddyName(iBuddyName);

        synchronized (sBuddyEventListeners)
        {
            serviceTable = (Hashtable) sBuddyEventListeners.get(iIPCServiceName);

            if (serviceTable != null)
            {
                Hashtable buddyTable = (Hashtable) serviceTable.get(buddyName);

                if (buddyTable != null)
                {
                    Enumeration elements = buddyTable.elements();

                    while (elements.hasMoreElements())
                    {
                        BuddyEventListenerInfo info = (BuddyEventListenerInfo) elements.nextElement();

                        String[] argument;
                        // The lookup used the normalized name, but the default argument carries
                        // the name exactly as passed in.
                        if (iEventArgument == null)
                        {
                            argument = new String[1];
                            argument[0] = iBuddyName;
                        } else
                        {
                            argument = (String[])iEventArgument;
                        }

                        // The event type is the one chosen at registration and the what is the
                        // caller's code; when no argument is given, each listener gets its own
                        // one-element array.
                        Event e = new Event(info.mListener,
                                            info.mEventType,  iEventWhat, 0, argument);
                        info.mListener.sendEvent(e);
                    }
                }
            }
        }
    }

    private static final String getAppClass()
    {
        Application             app = Application.getCurrentApp();
        Bundle                   b = app.getBundle();

        return b.getClassName();
    }

    private static final PrivateIMServiceInfo getPIM()
    {
        String                 key = getAppClass();

        // Returns null when the calling app has not registered a service, which each caller treats
        // as a silent no-op.
        return (PrivateIMServiceInfo) sServices.get(key);
    }

    public static final void loggedOn()
    {
        PrivateIMServiceInfo pim = getPIM();
        if (pim == null)
            return;

        pim.mLoggedIn = true;
        IPCMessage               out = new IPCMessage();
        out.addItem("action", EVENT_SERVICE_SIGN_ON);
        broadcast(out, pim.mBaseInfo);
    }

    public static final void loggedOff()
    {
        PrivateIMServiceInfo     pim = getPIM();

        if (pim == null)
            return;

        pim.mLoggedIn = false;
        // Going offline empties the online list and announces that change before the sign-off
        // event.
        pim.mOnlineBuddies.removeAllElements();
        broadcastBuddyListChanged();

        IPCMessage               out = new IPCMessage();

        out.addItem("action", EVENT_SERVICE_SIGN_OFF);
        broadcast(out, pim.mBaseInfo);
    }

    public static final void addBuddies(String[] iBuddies)
    {
        PrivateIMServiceInfo     pim = getPIM();
        if (pim == null)
            return;

        for (int i=0; i<iBuddies.length; i++)
        {
            String buddy = normalizeBuddyName(iBuddies[i]);
            // insertUniqueSorted keeps mOnlineBuddies sorted and free of duplicates, which the
            // binary search in isBuddyOnline relies on.
            VectorUtils.insertUniqueSorted(pim.mOnlineBuddies, buddy);
        }
        broadcastBuddyListChanged();
    }

    /** @hide */
    public static final void addBuddy(String iBuddyName)
    {
        PrivateIMServiceInfo     pim = getPIM();
        if (pim == null)
            return;

        String buddy = normalizeBuddyName(iBuddyName);
        VectorUtils.insertUniqueSorted(pim.mOnlineBuddies, buddy);
        broadcastBuddyListChanged();
    }

    public static final void removeBuddies(String[] iBuddies)
    {
        PrivateIMServiceInfo     pim = getPIM();
        if (pim == null)
            return;

        for (int i=0; i<iBuddies.length; i++)
        {
            String buddy = normalizeBuddyName(iBuddies[i]);
            // Removal matches the normalized name, so names that differ only by spaces or case
            // remove the same entry.
            pim.mOnlineBuddies.removeElement(buddy);
        }
        broadcastBuddyListChanged();
    }

    /** @hide */
    public static final void removeBuddy(String iBuddyName)
    {
        PrivateIMServiceInfo     pim = getPIM();
        if (pim == null)
            return;

        String buddy = normalizeBuddyName(iBuddyName);
        pim.mOnlineBuddies.removeElement(buddy);
        broadcastBuddyListChanged();
    }

    public static final int getNumServices()
    {
        return sServices.size();
    }

    public static final IMServiceInfo[] getServices()
    {
        // Builds a snapshot array under the lock; the order follows Hashtable enumeration and is
        // not defined.
        Vector                   s = new Vector();

        synchronized (sServices)
        {
            Enumeration          e = sServices.elements();
            while (e.hasMoreElements())
            {
                PrivateIMServiceInfo pim = (PrivateIMServiceInfo) e.nextElement();
                s.addElement(pim.mBaseInfo);
            }
        }

        IMServiceInfo[]               out = new IMServiceInfo[s.size()];
        s.copyInto(out);

        return out;
    }

    public static final void registerListener(Listener iListener)
    {
        synchronized (sListeners)
        {
            sListeners.add(iListener);
        }
    }

    private static final void broadcastBuddyListChanged()
    {
        PrivateIMServiceInfo     pim = getPIM();
        if (pim == null)
            return;

        IPCMessage               out = new IPCMessage();
        out.addItem("action", EVENT_BUDDY_LIST_CHANGED);

        broadcast(out, pim.mBaseInfo);
    }

    private static final void broadcast(IPCMessage iMessage, IMServiceInfo iService)
    {
        // Adds the service's name, label and IPC name to the caller's message, so every broadcast
        // carries the action plus these three items.
        iMessage.addItem("name", iService.getName());
        iMessage.addItem("label", iService.getLabel());
        iMessage.addItem("ipc", iService.getIPCServiceName());

        synchronized (sListeners)
        {
            sListeners.forEachAccept(iMessage);
        }
    }

    /**
     * Returns the first service whose label matches. Labels are not checked for uniqueness, so
     * with duplicates the match depends on enumeration order.
     */
    private static final PrivateIMServiceInfo pimFromLabel(String iLabel)
    {
        synchronized (sServices)
        {
            Enumeration          e = sServices.elements();
            while (e.hasMoreElements())
            {
                PrivateIMServiceInfo pim = (PrivateIMServiceInfo) e.nextElement();

                if (iLabel.equals(pim.mBaseInfo.getLabel()))
                    return pim;
            }
        }

        return null;
    }

    /**
     * True only when the labelled service exists, is signed on, and has the normalized name in its
     * sorted online list.
     */
    public static final boolean isBuddyOnline(String iBuddyName, String iServiceLabel)
    {
        PrivateIMServiceInfo     pim = pimFromLabel(iServiceLabel);
        if (pim == null)
            return false;

        if (!pim.mLoggedIn)
            return false;

        String buddy = normalizeBuddyName(iBuddyName);
        if (Collections.binarySearch(pim.mOnlineBuddies, buddy) < 0)
            return false;

        return true;
    }

    public static final boolean isServiceOnline(String iServiceLabel)
    {
        PrivateIMServiceInfo     pim = pimFromLabel(iServiceLabel);
        if (pim == null)
            return false;

        return pim.mLoggedIn;
    }

    public static final boolean chat(String iBuddyName,
                                     String iMessage,
                                     String iServiceLabel)
    {
        // Fails without sending if the label is unknown or the name normalizes to empty. A true
        // result means only that the request went out.
        PrivateIMServiceInfo     pim = pimFromLabel(iServiceLabel);
        if (pim == null)
            return false;

        String buddy = normalizeBuddyName(iBuddyName);
        if (StringUtils.isEmpty(buddy))
            return false;

        IPCMessage               message = new IPCMessage();

        message.addItem("action", "chat");
        message.addItem("buddy", buddy);

        // An empty message is left out, so the request then carries only the action and the buddy.
        if (!StringUtils.isEmpty(iMessage))
            message.addItem("message", iMessage);

        Registrar.sendMessage(pim.mBaseInfo.getIPCServiceName(), message, null);

        return true;
    }

    /** @hide */
    public static boolean isValidBuddyName(String iBuddyName)
    {
        // Example: "  " trims to length 0 and is rejected; null is rejected without trimming.
        return ((iBuddyName != null) && (iBuddyName.trim().length() > 0));
    }

    public static boolean isValidServiceLabel(String iLabel)
    {
        if (iLabel == null)
            return false;

        synchronized (sServices)
        {
            Enumeration          e = sServices.elements();
            while (e.hasMoreElements())
            {
                PrivateIMServiceInfo pim = (PrivateIMServiceInfo) e.nextElement();

                if (iLabel.equals(pim.mBaseInfo.getLabel()))
                    return true;
            }
        }

        return false;
    }

    public static String normalizeBuddyName(String iBuddyName)
    {
        // Removes every space and lowercases, so "Ab Cd" and "abcd" become the same key in every
        // table and list.
        return StringUtils.stripChar(iBuddyName, ' ').toLowerCase();
    }

    /** @hide Not meant to be instantiated. */
    private IMServices()
    {
    }
    
}
