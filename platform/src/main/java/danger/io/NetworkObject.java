/*
 * Keeps a process-wide registry that maps integer class IDs to Storable classes, to per-class
 * flags, and to the one application and listener that receive objects of that class. The entries
 * live in a fixed 127-bucket hash table of chained nodes, locked on the table array. The static
 * initializer creates an entry for each built-in ID, so makeObject and getName work before any
 * application calls registerHandler. Incoming objects and streams are looked up by class ID and
 * posted as network events to the registered application, while broadcast sends an object to every
 * listener in the shared list. Funnel transactions take a separate path: they are routed by
 * command code to the application bundle named in them, and a table of disabled users blocks all
 * but the re-enabling command.
 */
package danger.io;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.net.FunnelTransaction;
import danger.net.HTTPTransaction;
import danger.net.HiptopTransaction;
import danger.util.SimpleWeakList;

import java.util.Hashtable;

public class NetworkObject
{
    /**
     * Bucket count; a class ID goes to bucket cid % 127, so 0x34 (52) lands in bucket 52, while an
     * ID of 127 would share bucket 0 with TYPE_NONE.
     */
    private static final int HASH_SIZE = 127;

    /**
     * Buckets of singly linked HashNode chains, filled as IDs are registered; the array is also
     * the lock object for every table read and write in this class.
     */
    private static HashNode sHashTable[] = new HashNode[HASH_SIZE];
    /**
     * Listeners that broadcast reaches; registerHandler adds its listener here too, so a handler's
     * listener also gets every broadcast object. All access synchronizes on this list.
     */
    private static NetworkObjectListenerList mListeners =
        new NetworkObjectListenerList();

    /**
     * App IDs whose funnel transactions are dropped, stored with the ID as both key and value; it
     * is null whenever no user is disabled, which lets isFunnelUserDisabled answer false without a
     * lookup.
     */
    private static Hashtable mDisabledFunnelUsers;

    /**
     * Register a handler for all instances of a given class.
     *
     * @param inClassID the class ID to register.
     * @param inApp the app to send events to.
     * @param inListener the listener to send events to.
     * @param inClass the class to create.
     */
    public static void registerHandler(int inClassID, Application inApp,
                                              Listener inListener, Class inClass)
    {
        // Ensures a node exists for the ID before the lookup below and records inClass for it; if
        // the ID was registered with another class, registerClassID warns and the new class
        // replaces it.
        registerClassID(inClassID, inClass);

        // Lookup and handler changes happen under one lock, so concurrent registrations for the
        // same ID create only one dispatcher.
        synchronized (sHashTable) {
            HashNode classNode = lookupNode(inClassID);

            if (classNode == null) {
	            System.err.println(
                    "NetworkObject: registerHandler called for unknown class ID " +
                     inClassID);
                return;
            }

            // The handler is created on first registration and reused after
	        if (classNode.mHandler == null) {
        		classNode.mHandler = new ObjectDispatcher();
            }

	        // There is one dispatcher per class ID, so a later registerHandler for the same ID
	        // from another app replaces this application and listener; only the latest
	        // registration receives the objects.
	        classNode.mHandler.setApplication(inApp);
	        classNode.mHandler.setListener(inListener);
	        // Remembered so that clearCache(inApp) can drop the classes this app registered.
	        classNode.mApp = inApp;
        }

		// Done outside the table lock, so this method never holds the table lock and the
		// listener-list lock at the same time.
		registerListener(inListener);
    }

    /**
     * Unregister all handler for a given application.
     *
     * @param inApp remove the application from the list of those listening
     * for objects.
     */
    public static void unregister(Application inApp)
    {
        // Only the handler is dropped; the class and mApp stay. makeObject still works for these
        // IDs, but dispatch logs "No handler" and drops their objects until registerHandler
        // creates a new dispatcher. The listener also stays in the broadcast list.
        synchronized (sHashTable) {
            int tableSize = sHashTable.length;

		    for (int i = 0; i < tableSize; i++) {
    		    if (sHashTable[i] == null) {
    		        continue;
    		    }

    			HashNode objectNode = sHashTable[i];

                while (objectNode != null) {
        		    if (objectNode.mHandler != null &&
        		          objectNode.mHandler.getApplication() == inApp) {
        		        objectNode.mHandler = null;
                    }

                    objectNode = objectNode.next;
                }
            }
	    }
    }

    /**
     * Return the flags set for a class ID.
     *
     * @param cid A classID.
     * @return the flags, or 0 if the class ID is unknown.
     */
    public static int getFlags(int cid)
    {
        // An unknown ID gives 0, the same value as a known ID with no flags set.
        HashNode node = lookupNode(cid);

        if (node == null) {
		    return 0;
        }

        return node.mFlags;
    }

    /**
     * Set the flags for a class ID; unknown class IDs are ignored.
     *
     * @param cid a class ID.
     * @param inFlags the flags to set.
     */
    public static void setFlags(int cid, int inFlags)
    {
        // Flags can only be attached to an ID already in the table, and the value replaces the old
        // flags rather than being ORed into them.
        HashNode classNode = lookupNode(cid);

        if (classNode != null) {
    	    classNode.mFlags = inFlags;
        }
    }

    /**
     * return a boolean indicating whether objects of this class should be
     * handled by an InputStream or an Object.
     *
     * @return true if objects should be dispatched as streams.
     */
    public static boolean getDispatchStream(int inFlags)
    {
        // Example: flags 0x3 give true here and in getIsStreamable; flags 0x2 give false here but
        // true there.
        boolean dispatch = false;

        if ((inFlags & FLAG_DISPATCH_STREAM) != 0) {
        	dispatch = true;
        }

		return dispatch;
    }

    /** return a boolean indicating whether the streamable flag is set.
     *
     * @return true if the flags contain FLAG_STREAMABLE.
     */
    public static boolean getIsStreamable(int inFlags)
    {
        boolean streamable = false;

        // Tests bit 0x2 only, independent of the dispatch-stream bit 0x1.
        if ((inFlags & FLAG_STREAMABLE) != 0) {
        	streamable = true;
        }

		return streamable;
    }

    /**
     * Return the ObjectDispatcher for the registered handle of classID.
     *
     * @param inClassID the class ID whose handler we are getting
     * @return the ObjectDispatcher, or null if it couldn't be found.
     */
    static ObjectDispatcher getObjectDispatcher(int inClassID)
    {
        // Returns null both for an unknown ID, which is logged, and for a known ID whose handler
        // was never registered or was cleared by unregister, which is not logged.
        HashNode classNode = lookupNode(inClassID);

        if (classNode == null) {
    	    System.err.println(
                "NetworkObject.getObjectDispatcher: classID is unknown");
		    return null;
        }

		return classNode.mHandler;
	}

    /**
     * Return the ObjectDispatcher for the given object.
     *
     * @param inObject an object to find the handler for
     * @return the ObjectDispatcher, or null if it couldn't be found.
     */
    static ObjectDispatcher getObjectDispatcher(Storable inObject)
    {
	    ObjectDispatcher handler = null;
        // Stays 0 (TYPE_NONE) for a Response with no request, which makes the method return null
        // without a lookup.
        int classID = 0;

        /**
         * Make special exception for the response object since it takes
         * on the handler for the request it is responding to.
         */
        if (inObject instanceof Response) {
            // A Response is routed by the class ID of its request, so it reaches the application
            // that handles that request type; the Response's own ID is not consulted.
            Storable obj = ((Response)inObject).mRequest;

            if (obj != null) {
                classID = obj.getClassID();
            }
        }
        else {
            classID = inObject.getClassID();
        }

        if (classID != 0) {
            handler = getObjectDispatcher(classID);
        }

        return handler;
    }

    /**
     * Dispatch an object to the application we have registered to receive it.
     *
     * If no handler is registered, the object is dropped, otherwise, it is
     * sent only to the registered Listener.
     */
    public static void dispatch(Storable inObject)
    {
        Event event;

        int classID = 0;

    	try {
            ObjectDispatcher objectDispatcher;

            // Read here so the catch block can report it; routing below may use a different ID
            // when the object is a Response.
            classID = inObject.getClassID();

            objectDispatcher = getObjectDispatcher(inObject);

            if (objectDispatcher == null)
            {
	    	    System.err.println("NetworkObject.dispatch: No handler for '"
	    	        + inObject.getClass().getName() + "', dropping");
		        return;
            }

	        // The event targets the dispatcher's listener and is posted through that dispatcher's
	        // application, so only one receiver gets it, unlike broadcast.
	        event = new Event(objectDispatcher.getListener(),
                                  EventType.EVENT_APP_NETWORK,
                                  0,
                                  0, inObject);

			// send the object
    		objectDispatcher.getApplication().sendEvent(event);
	    } catch (Exception ex) {
		    // Any exception while routing or posting is logged with the object's class, ID and
		    // version, then swallowed, so the caller never sees a failure.
		    System.err.println("NetworkObject.Dispatch caught "
                               + ex.getClass().getName()
                               + "('"
                               + ex.getMessage() + "')");

    		System.err.println("attemping to dispatch '"
                               + inObject.getClass().getName()
                               + "' Class ID " + classID
                               + " version " + inObject.getClassVersion());

            ex.printStackTrace();
        }

	    return;
    }

    /**
     * Dispatch a stream to the application we have registered to receive
     * it. If no handler is registered, the stream is dropped, otherwise,
     * it is sent only to the registered Listener.
     */
    public static void dispatch(ProgressiveInputStream inStream)
    {
        // A null stream is ignored without a message, unlike an unknown ID, which is logged.
        if (inStream == null) {
            return;
        }

        Event               event;
        ObjectDispatcher    objectDispatcher = null;
        int                 classID = 0;

	    try {
            // The stream's data type is used directly as the class ID; there is no Response
            // special case here, unlike getObjectDispatcher(Storable).
            classID = inStream.getDataType();

            // Looked up directly rather than through getObjectDispatcher(int), so unknown IDs and
            // missing handlers each get their own message.
            HashNode classNode = lookupNode(classID);

            if (classNode == null) {
                System.err.println(
                    "NetworkObject.dispatch: class id " + classID +
                     " is unknown");

                return;
            }

            objectDispatcher = classNode.mHandler;

            // A known ID with no handler means no application registered for it, or unregister
            // cleared it.
            if (objectDispatcher == null) {
    		    System.err.println(
                    "NetworkObject.dispatch: No handler for '"
                    + getName(classID) + "', dropping");

                return;
            }

	        event = new Event(objectDispatcher.getListener(),
                                  EventType.EVENT_APP_NETWORK,
                                  0,
                                  0, inStream);

			// send the object
    		objectDispatcher.getApplication().sendEvent(event);
	    } catch (Exception ex) {
		    // Same swallowing as the object path; the message adds the stream's data version and
		    // the registered class name, which is null for IDs without a class.
		    System.err.println(
                "NetworkObject.Dispatch caught " + ex + "('"
                + ex.getMessage() + "')");

    		System.err.println(
                "attemping to dispatch classId " + classID +
                ", version " + inStream.getDataVersion() + ", '" +
                getName(classID) + "'");

            ex.printStackTrace();
        }

	    return;
    }

    /**
     * Route a funnel transaction to the application named in it, or update
     * the list of disabled funnel users.
     *
     * @param inObject a FunnelTransaction.
     */
    public static void dispatchFunnelTransaction(Storable inObject)
    {
		HiptopTransaction   hiptopTransaction;
		HTTPTransaction     httpTransaction;
		Bundle              appInfo;

        int command;
        String appClassName;
        String appID;

        FunnelTransaction funnelTransaction;

        try {
    		// An argument that is not a FunnelTransaction throws ClassCastException here, which
    		// the catch below logs.
    		funnelTransaction = (FunnelTransaction) inObject;
            command = funnelTransaction.getCommand();
            appClassName = funnelTransaction.getAppClassName();
            appID = funnelTransaction.getAppID();

            // A transaction must name an app by class name or by ID; with neither, nothing is
            // changed or routed.
            if (appClassName == null && appID == null) {
                return;
            }

            // A disabled user only gets the command that enables it again
            if (isFunnelUserDisabled(appID) && command != -808) {
                // Example: after a -805 for some app, a -807 for that app returns here, while a
                // -808 passes and re-enables it.
                return;
            }

            // -805 disables the user
		    if (command == -805) {
		        // The table is created on the first disable and discarded again when the last user
		        // is enabled.
		        if (mDisabledFunnelUsers == null) {
    		        mDisabledFunnelUsers = new Hashtable();
		        }
                // Disabling an app that is already disabled is a no-op, so repeated -805 commands
                // leave a single entry.
                if (mDisabledFunnelUsers.get(appID) == null) {
       	            mDisabledFunnelUsers.put(appID, (Object)appID);
		        }
            // -808 enables the user again
    		} else if (command == -808) {
		        // Enabling an app that was never disabled, or enabling when no table exists,
		        // changes nothing.
		        if (mDisabledFunnelUsers != null) {
		            mDisabledFunnelUsers.remove(appID);

		            // Resetting to null keeps the rule that an existing table is never empty,
		            // which isFunnelUserDisabled relies on for its short cut.
		            if (mDisabledFunnelUsers.size() == 0) {
		                mDisabledFunnelUsers = null;
		            }
		        }
		    } else if (command == -807 || command == -804) {
			    // Commands -807 and -804 are wrapped in a HiptopTransaction, and -803, -802 and
			    // -801 in an HTTPTransaction; any other command falls through with no effect. The
			    // bundle is found by class name only, so an appID alone cannot route.
			    hiptopTransaction = new HiptopTransaction();
			    hiptopTransaction.setFunnelTransaction(funnelTransaction);
			    appInfo = Bundle.findByClassName(appClassName);
		        appInfo.sendNetworkEvent(
                    new Event(EventType.EVENT_APP_NETWORK, 0, 0, hiptopTransaction));
		    } else if (command == -803 || command == -802 ||
			           command == -801) {
		        // The event carries no listener and goes through the bundle's sendNetworkEvent
		        // rather than a registered ObjectDispatcher, so registerHandler plays no part in
		        // funnel routing.
		        httpTransaction = new HTTPTransaction();
			    httpTransaction.setFunnelTransaction(funnelTransaction);
			    appInfo = Bundle.findByClassName(appClassName);
			    appInfo.sendNetworkEvent(
                    new Event(EventType.EVENT_APP_NETWORK, 0, 0, httpTransaction));
            }
        }
        catch (Exception exc) {
            // Covers a wrong argument type, a failed bundle lookup or a send failure; in each case
            // the transaction is dropped.
            System.err.println("DispatchHTTPTransaction caught: " + exc);
	    }
	}

    /*
     * Check if this App provider is on the disabled list
     *
     */
    public static boolean isFunnelUserDisabled(String inAppID)
    {
        boolean result = false;

        // A null table means no app is disabled, so any ID, null included, gives false without
        // touching the table.
        if ((mDisabledFunnelUsers != null) &&
            (mDisabledFunnelUsers.get(inAppID) != null)) {
            result = true;
        }

        return result;
    }

	/**
	 * Adds a listener to the broadcast list at most once; null is ignored, and the contains check
	 * keeps a listener from being stored twice.
	 */
	public static void registerListener(Listener inListener)
	{
	    // sanity
		if (inListener == null) {
		    return;
		}

        synchronized (mListeners) {
            if (!mListeners.contains(inListener)) {
                mListeners.add(inListener);
            }
        }
	}

	/**
	 * Removes the listener from broadcasts only; a handler registered through registerHandler
	 * still receives dispatched objects.
	 */
	public static void deregisterListener(Listener inListener)
	{
        synchronized (mListeners) {
            mListeners.remove(inListener);
        }
	}

    /**
     * Sends the object to every listener in the list, regardless of its class ID or any registered
     * handler. The list lock is held for the whole pass, so listeners added or removed meanwhile
     * wait until it finishes.
     */
    public static void broadcast(Storable inObject)
	{
        synchronized (mListeners) {
            mListeners.forEachAccept(inObject);
        }
	}

    /**
     * List type used by broadcast; its accept override turns each stored entry into a Listener and
     * posts the broadcast object to it.
     */
    static class NetworkObjectListenerList extends SimpleWeakList
    {
        // The object being broadcast is the second parameter
        protected void accept(Object inListener, Object inObject)
        {
    	    Listener listener = (Listener) inListener;

            // Each listener is also the event's target, so every receiver gets its own event
            // addressed to itself.
            listener.sendEvent(
                new Event(listener, EventType.EVENT_APP_NETWORK, 0, 0, inObject)
            );
        }
    }

    /**
     * Creates an empty Storable object based on the classID.
     *
     * @param cid the class whose object to create.
     * @return the newly create Storable or null if it could not be created.
     */
    public static Storable makeObject(int cid)
    {
        // Returns a fresh instance of the class registered for cid. It returns null for an unknown
        // ID, for an ID registered without a class (such as TYPE_NONE or the placeholder IDs in
        // the static block), for a class removed by clearCache, or when instantiation fails.
        Storable obj = null;

        try {
            // The lock is held across the lookup and the instantiation, so clearCache cannot
            // remove the class between the null check and newInstance.
            synchronized (sHashTable) {
                HashNode classNode = lookupNode(cid);

                if (classNode == null) {
		            System.err.println("NetworkObject.makeObject: class ID "
                       + cid + " is unknown");

                    return null;
                }

                if (classNode.mClass == null) {
    	            System.err.println(
                        "NetworkObject.makeObject: no class registered?!");

		            return null;
                }

		        // newInstance needs an accessible no-argument constructor; a class without one
		        // throws here and the catch below returns null. The cast fails the same way if the
		        // registered class is not a Storable.
		        obj = (Storable)classNode.mClass.newInstance();
            }
        }
        catch (Exception exc) {
		    System.err.println("NetworkObject.MakeObject: exception:" + exc);
		    exc.printStackTrace();

            return null;
        }

        return obj;
    }

    /**
     * Creates or updates the node for clsid. Re-registering the same class is silent; a different
     * class, null included, replaces the old one, with a warning only when an old class existed.
     * Registering null creates a node with no class, so the ID counts as known to lookups, but
     * makeObject and getName return null for it.
     */
    public static void registerClassID(int clsid, Class myclass)
    {
        synchronized (sHashTable) {
            HashNode classNode = lookupNode(clsid);

            if (classNode != null) {
                // A class with this ID is already registered.
                if ((classNode.mClass != null) &&
                     (classNode.mClass != myclass)) {
                    // It's a different class.
                    System.err.println("!! NetworkObject.registerClassID: " +
                                       "attempt to register ID with " +
                                       "different class");
                    System.err.println("!! Class ID " + clsid + " original " +
                                       "name " + classNode.mClass.getName() +
                                       " new name " +
                                       (myclass == null ? null : myclass.getName()));
                }

                // Replaces the class unconditionally, even after the warning, so the latest
                // registration always wins.
                classNode.mClass = myclass;
            }
            else {
                // Insert a node for the new class.
                addNode(new HashNode(clsid, myclass));
            }
        }
    }

    /**
     * Given a class ID, return the class name.
     *
     * @param cid class ID to lookup
     * @return the name of the class for this class ID, or <code>null</code>
     *         if the classID is not known.
     */
    public static String getName(int cid)
    {
        // Also null for IDs registered without a class; Class.getName gives the fully qualified
        // name.
        HashNode classNode = lookupNode(cid);

        if ((classNode == null) || (classNode.mClass == null)) {
            return null;
        }

        return classNode.mClass.getName();
    }

    /**
     * Given a class, return the class ID it is registered under.
     *
     * @return the class ID, or TYPE_NONE if the class is not registered.
     */
    public static int getClassID(Class inClass)
    {
        // Scans every bucket in index order and returns the first node whose class matches, so a
        // class registered under two IDs yields the one found first. For null, the first node
        // without a class matches; with only the built-in entries, that is TYPE_NONE in bucket 0,
        // giving 0.
        synchronized (sHashTable) {
            for (int i = 0; i < sHashTable.length; i++) {
                for (HashNode node = sHashTable[i]; node != null; node = node.next) {
                    if (node.mClass == inClass) {
                        return node.mClassId;
                    }
                }
            }
        }

        // Same value as the TYPE_NONE entry's ID, so callers cannot tell an unregistered class
        // from that entry.
        return TYPE_NONE;
    }

	/**
	 * Removes the class from each node that inApp registered through registerHandler, or from
	 * every node, built-in ones included, when inApp is null. Nodes and handlers stay, so objects
	 * of these IDs can still be dispatched, but makeObject returns null for them until a class is
	 * registered again.
	 */
	public static void clearCache(Application inApp)
	{
	    int tableSize;
	    HashNode objectNode;

	    synchronized (sHashTable) {
            tableSize = sHashTable.length;

    		for (int i = 0; i < tableSize; i++) {
        		if (sHashTable[i] == null) {
        		    continue;
        		}

        		objectNode = sHashTable[i];
                while (objectNode != null) {
        		    // mApp is set only by registerHandler, so with a non-null inApp, nodes created
        		    // by registerClassID alone are never touched.
        		    if (inApp == null || objectNode.mApp == inApp) {
            			System.err.println("NetworkObject: Deregistering '" +
            		                       objectNode.mClass + "'");

        			    objectNode.mClass = null;
        		    }

                    objectNode = objectNode.next;
                }
            }
        }
	}

    /**
     * Returns the node for cid, or null. The lock is reentrant, so callers that already hold it,
     * such as registerClassID, can call this without deadlock.
     */
    private static final HashNode lookupNode(int cid)
    {
        // Example: cid 0x45 (69) gives bucket 69, and the chain there is walked until a node with
        // exactly that ID is found.
        int hashValue = cid % HASH_SIZE;

        synchronized (sHashTable) {
    		HashNode objectNode = sHashTable[hashValue];

    		while (objectNode != null) {
       		    if (objectNode.mClassId == cid) {
       		        break;
       		    }

       		    objectNode = objectNode.next;
            }

            return objectNode;
        }
    }

    /**
     * Prepends the node to its bucket chain without checking for an existing node with the same
     * ID; registerClassID does that check with lookupNode under the same lock first.
     */
    private static final void addNode(HashNode node)
    {
        int hashValue = node.mClassId % HASH_SIZE;

        synchronized (sHashTable) {
            // Order matters: the new node must point at the old head before it becomes the head,
            // or the existing chain would be lost.
            node.next = sHashTable[hashValue];
            sHashTable[hashValue] = node;
        }
    }

    /*
     * Loads a class by name; for an array descriptor the component type is
     * returned unless bary is set.
     */
	static Class resolveClass(String classname, boolean bary)
	{
	    Class clazz;

	    try {
    		// Class.forName accepts array descriptors and returns the array class; an array class
    		// has no static initializer of its own, so the element class is not initialized here.
    		clazz = Class.forName(classname);

    		if (!bary) {
    	        // For a name that is not an array descriptor, getComponentType returns null, so
    	        // null would be registered.
    	        clazz = clazz.getComponentType();

    		}
        }
        catch (ClassNotFoundException e) {
            // This is an Error, so thrown during the static initializer it propagates unwrapped,
            // NetworkObject fails to initialize, and later uses of the class fail too.
            throw new NoClassDefFoundError(e.getMessage());
        }

		return clazz;
	}

    /**
     * Cached element classes, one per built-in type; the static block fills each before
     * registering it, and other classes in this package can read them.
     */
    static Class ackClass;
    static Class pingClass;
    static Class pongClass;
    static Class responseClass;
    static Class connectionStatusClass;
    static Class uniqueIdClass;
    static Class systemUpgradeClass;
    static Class systemVersionInfoClass;
    static Class ringToneObjectClass;
    static Class serviceLoginClass;
    static Class dropBoxInfoClass;
    static Class createAccountInfoClass;
    static Class createAccountResultClass;
    static Class accountDetailsInfoClass;
    static Class accountDetailsResultClass;
    static Class funnelTransactionClass;
    static Class crashLogClass;
    static Class genericAppResponseClass;
    static Class photoRecordClass;
    static Class sessionLocationCheckClass;
    static Class sessionLocationResultClass;
    static Class cellLocationClass;
    static Class simPropertiesClass;
    static Class simPropertiesRequestClass;
    static Class chunkedObjectClass;

	static {
		// Runs after the static field initializers above, so sHashTable and mListeners exist when
		// registerClassID is called; the TYPE_ values are compile-time constants and are usable
		// although declared later.
		Class myclass;

		// Special case for the empty case when no class is registered
		registerClassID(NetworkObject.TYPE_NONE, null);

		// Each block follows the same steps: use the cached class if set, otherwise resolve it
		// from its array descriptor and cache it, then register it under its ID. A class that
		// cannot be found aborts the whole initializer through resolveClass.
		myclass = ackClass;
		if (myclass == null) {
		    myclass = resolveClass("[Ldanger.io.ServiceObjects.Ack;", false);

		    ackClass = myclass;
		}
		registerClassID(NetworkObject.TYPE_ACK_OBJECT, myclass);

		myclass = pingClass;
		if (myclass == null) {
		    myclass = resolveClass("[Ldanger.io.ServiceObjects.Ping;", false);

		    pingClass = myclass;
		}
		registerClassID(NetworkObject.TYPE_PING_REQUEST, myclass);

		myclass = pongClass;
		if (myclass == null) {
		    myclass = resolveClass("[Ldanger.io.ServiceObjects.Pong;", false);

		    pongClass = myclass;
		}
		registerClassID(NetworkObject.TYPE_PING_REPLY, myclass);

		myclass = responseClass;
		if (myclass == null) {
		    myclass = resolveClass("[Ldanger.io.Response;", false);

		    responseClass = myclass;
		}
		registerClassID(NetworkObject.TYPE_RESPONSE, myclass);

		myclass = connectionStatusClass;
		if (myclass == null) {
		    myclass = resolveClass("[Ldanger.io.ConnectionStatus;", false);

		    connectionStatusClass = myclass;
		}
		registerClassID(NetworkObject.TYPE_CONNECTION_STATUS, myclass);

		myclass = uniqueIdClass;
		if (myclass == null) {
		    myclass = resolveClass("[Ldanger.io.UniqueID;", false);

		    uniqueIdClass = myclass;
		}
		registerClassID(NetworkObject.TYPE_UID, myclass);

		myclass = systemUpgradeClass;
		if (myclass == null) {
		    myclass = resolveClass("[Ldanger.io.SystemUpgrade;", false);

		    systemUpgradeClass = myclass;
		}
		registerClassID(NetworkObject.TYPE_SYSTEM_UPGRADE, myclass);

		myclass = systemVersionInfoClass;
		if (myclass == null) {
		    myclass = resolveClass("[Ldanger.io.SystemVersionInfo;", false);

		    systemVersionInfoClass = myclass;
		}
		registerClassID(NetworkObject.TYPE_SYSTEM_VERSION_INFO, myclass);

		/*
		 * objects in danger.audio
		 */

		myclass = ringToneObjectClass;
		if (myclass == null) {
		    myclass = resolveClass("[Ldanger.audio.RingToneObject;", false);

		    ringToneObjectClass = myclass;
		}
		registerClassID(NetworkObject.TYPE_RINGTONE_OBJECT, myclass);

		/*
		 * objects in danger.io.ServiceObjects
		 */

		myclass = serviceLoginClass;
		if (myclass == null) {
		    myclass = resolveClass("[Ldanger.io.ServiceObjects.ServiceLogin;", false);

		    serviceLoginClass = myclass;
		}
		registerClassID(NetworkObject.TYPE_SERVICE_LOGIN, myclass);

		myclass = dropBoxInfoClass;
		if (myclass == null) {
		    myclass = resolveClass("[Ldanger.io.ServiceObjects.DropBoxInfo;", false);

		    dropBoxInfoClass = myclass;
		}
		registerClassID(NetworkObject.TYPE_DROP_BOX_INFO, myclass);

		myclass = createAccountInfoClass;
		if (myclass == null) {
		    myclass =
                resolveClass("[Ldanger.io.ServiceObjects.CreateAccountInfo;", false);

		    createAccountInfoClass = myclass;
		}
		registerClassID(NetworkObject.TYPE_CREATE_ACCOUNT_INFO, myclass);

		myclass = createAccountResultClass;
		if (myclass == null) {
	    	myclass =
                resolveClass("[Ldanger.io.ServiceObjects.CreateAccountResult;", false);

		    createAccountResultClass = myclass;
		}
		registerClassID(NetworkObject.TYPE_CREATE_ACCOUNT_RESULT, myclass);

		myclass = accountDetailsInfoClass;
		if (myclass == null) {
		    myclass =
                resolveClass("[Ldanger.io.ServiceObjects.AccountDetailsInfo;", false);

		    accountDetailsInfoClass = myclass;
		}
		registerClassID(NetworkObject.TYPE_ACCOUNT_DETAILS_INFO, myclass);

		myclass = accountDetailsResultClass;
		if (myclass == null) {
		    myclass =
                resolveClass("[Ldanger.io.ServiceObjects.AccountDetailsResult;", false);

		    accountDetailsResultClass = myclass;
		}
		registerClassID(NetworkObject.TYPE_ACCOUNT_DETAILS_RESULT, myclass);

		myclass = funnelTransactionClass;
		if (myclass == null) {
		    myclass = resolveClass("[Ldanger.net.FunnelTransaction;", false);

		    funnelTransactionClass = myclass;
		}
		registerClassID(NetworkObject.TYPE_FUNNEL_TRANSACTION, myclass);

		myclass = crashLogClass;
		if (myclass == null) {
		    myclass = resolveClass("[Ldanger.io.ServiceObjects.CrashLog;", false);

		    crashLogClass = myclass;
		}
		registerClassID(NetworkObject.TYPE_CRASH_LOG, myclass);

		myclass = genericAppResponseClass;
		if (myclass == null) {
		    myclass = resolveClass("[Ldanger.io.GenericAppResponse;", false);

		    genericAppResponseClass = myclass;
		}
		registerClassID(NetworkObject.TYPE_GENERIC_APP_RESPONSE, myclass);

		myclass = photoRecordClass;
		if (myclass == null) {
		    myclass = resolveClass("[Ldanger.app.PhotoRecord;", false);

		    photoRecordClass = myclass;
		}
		registerClassID(NetworkObject.TYPE_PHOTO_RECORD, myclass);

		myclass = sessionLocationCheckClass;
		if (myclass == null) {
		    myclass =
                resolveClass("[Ldanger.io.ServiceObjects.SessionLocationCheck;", false);

		    sessionLocationCheckClass = myclass;
		}
		registerClassID(NetworkObject.TYPE_SESSION_LOCATION_CHECK, myclass);

		myclass = sessionLocationResultClass;
		if (myclass == null) {
		    myclass =
                resolveClass("[Ldanger.io.ServiceObjects.SessionLocationResult;", false);

		    sessionLocationResultClass = myclass;
		}
		registerClassID(NetworkObject.TYPE_SESSION_LOCATION_RESULT, myclass);

		myclass = cellLocationClass;
		if (myclass == null) {
		    myclass = resolveClass("[Ldanger.io.ServiceObjects.CellLocation;", false);

		    cellLocationClass = myclass;
		}
		registerClassID(NetworkObject.TYPE_CELL_LOCATION, myclass);

		// These IDs get nodes with no class, so lookups know them and setFlags works for them, but
		// makeObject and getName return null.
		registerClassID(NetworkObject.TYPE_MONITOR_DUMMY, null);
		registerClassID(NetworkObject.TYPE_GENERAL_AOLMAIL_INFO, null);
		registerClassID(NetworkObject.TYPE_DISPATCHER_SESSION, null);
		registerClassID(NetworkObject.TYPE_ICON_RECORD, null);
		registerClassID(NetworkObject.TYPE_ICON_RECORD_TRANSACTION, null);

		myclass = simPropertiesClass;
		if (myclass == null) {
		    myclass = resolveClass("[Ldanger.io.ServiceObjects.SIMProperties;", false);

	        simPropertiesClass = myclass;
		}
		registerClassID(NetworkObject.TYPE_SIM_PROPERTIES, myclass);

		myclass = simPropertiesRequestClass;
		if (myclass == null) {
		    myclass =
                resolveClass("[Ldanger.io.ServiceObjects.SIMPropertiesRequest;",
		            false);

		    simPropertiesRequestClass = myclass;
		}
		registerClassID(
            NetworkObject.TYPE_SIM_PROPERTIES_REQUEST, myclass);

		// Same class-less registration as the placeholder IDs above.
		registerClassID(NetworkObject.TYPE_TRANSCODER_REQUEST, null);
		registerClassID(NetworkObject.TYPE_TRANSCODER_RESPONSE, null);

		myclass = chunkedObjectClass;
		if (myclass == null) {
		    myclass =
                resolveClass("[Ldanger.io.ServiceObjects.ChunkedObject;", false);

	        chunkedObjectClass = myclass;
		}
		registerClassID(NetworkObject.TYPE_CHUNKED_OBJECT, myclass);
    }

    /**
     * Flag marking objects of a class as streamable.
     */
    public static final int FLAG_STREAMABLE = 0x2;

    /**
     * Flag marking objects of a class to be dispatched as streams.
     */
    public static final int FLAG_DISPATCH_STREAM = 0x1;

    /**
     * TYPE_NONE doubles as "no class": getObjectDispatcher(Storable) skips ID 0, and getClassID
     * returns it for unregistered classes.
     */
    public final static int TYPE_NONE = 0;
    public final static int TYPE_GENERAL_MAIL_INFO = 0x1;
    public final static int TYPE_UNUSED2 = 0x3;
    public final static int TYPE_MAIL_TRANSACTION = 0x4;
    public final static int TYPE_IM_YAHOO = 0x6;
    public final static int TYPE_CONTACTS_TRANSACTION = 0x7;
    public final static int TYPE_UNUSED3 = 0x8;
    public final static int TYPE_MAIL_PROFILE_TRANSACTION = 0x9;
    public final static int TYPE_UNUSED4 = 0xa;
    public final static int TYPE_BACKINGSTORE_TRANSACTION = 0xb;
    public final static int TYPE_UNUSED5 = 0xc;
    public final static int TYPE_UNUSED6 = 0xd;
    public final static int TYPE_ACK_OBJECT = 0xe;
    public final static int TYPE_PING_REQUEST = 0xf;
    public final static int TYPE_PING_REPLY = 0x10;
    public final static int TYPE_UNUSED7 = 0x11;
    public final static int TYPE_RESPONSE = 0x12;
    public final static int TYPE_UNUSED8 = 0x13;
    public final static int TYPE_CONNECTION_STATUS = 0x14;
    public final static int TYPE_CONTACTS_RECORD = 0x15;
    public final static int TYPE_SERVICE_TIME = 0x1b;
    public final static int TYPE_DEVICE_INFO = 0x1d;
    public final static int TYPE_CALENDAR_TRANSACTION = 0x1e;
    public final static int TYPE_CALENDAR_EVENT = 0x1f;
    public final static int TYPE_NOTES_TRANSACTION = 0x20;
    public final static int TYPE_NOTES_RECORD = 0x21;
    public final static int TYPE_TODO_TRANSACTION = 0x22;
    public final static int TYPE_TODO_RECORD = 0x23;
    public final static int TYPE_UID = 0x24;
    public final static int TYPE_SYSTEM_UPGRADE = 0x25;
    public final static int TYPE_SYSTEM_VERSION_INFO = 0x26;
    public final static int TYPE_MAIL_PROFILE = 0x27;
    public final static int TYPE_GAMELOBBY = 0x28;
    public final static int TYPE_RINGTONE_OBJECT = 0x29;
    public final static int TYPE_SERVICE_INFO = 0x2a;
    public final static int TYPE_SERVICE_LOGIN = 0x2b;
    public final static int TYPE_SERVICE_LOGIN_RESULT = 0x2c;
    public final static int TYPE_IDENTITY_CHECK = 0x2d;
    public final static int TYPE_IDENTITY_CHECK_RESULT = 0x2e;
    public final static int TYPE_DROP_BOX_INFO = 0x2f;
    public final static int TYPE_CREATE_ACCOUNT_INFO = 0x30;
    public final static int TYPE_CREATE_ACCOUNT_RESULT = 0x31;
    public final static int TYPE_ACCOUNT_DETAILS_INFO = 0x32;
    public final static int TYPE_ACCOUNT_DETAILS_RESULT = 0x33;
    public final static int TYPE_FUNNEL_TRANSACTION = 0x34;
    public final static int TYPE_IM_AIM = 0x35;
    public final static int TYPE_IM_JABBER = 0x36;

    public final static int TYPE_PHOTO_RECORD_TRANSACTION = 0x37;

    public final static int TYPE_CRASH_LOG = 0x38;
    public final static int TYPE_GENERIC_SERVICE_EVENT_LOG = 0x39;
    public final static int TYPE_GENERIC_APP_RESPONSE = 0x3a;
    public final static int TYPE_BROWSER_INFO = 0x3c;
    public final static int TYPE_IM_SAY2 = 0x3d;
    public final static int TYPE_PHOTO_RECORD = 0x3e;
    public final static int TYPE_CUSTOMER_CARE_TOOLS = 0x3f;

    public final static int TYPE_SESSION_LOCATION_CHECK = 0x40;
    public final static int TYPE_SESSION_LOCATION_RESULT = 0x41;
    public final static int TYPE_SERVICE_TIME_SETTINGS = 0x42;
    public final static int TYPE_CELL_UPDATE = 0x44;
    public final static int TYPE_CELL_LOCATION = 0x45;
    public final static int TYPE_END_DISPATCHER_SESSION = 0x46;
    public final static int TYPE_DOGZ_TRANSACTION = 0x47;

    public final static int TYPE_PDM_TRANSACTION = 0x48;

    // Another dummy type for our Monitor objects
    public final static int TYPE_MONITOR_DUMMY = 0x49;

    public final static int TYPE_SYSTEM_DIALOG_FROM_NETWORK = 0x4a;

    public final static int TYPE_PLOG_TRANSACTION = 0x51;

    public final static int TYPE_GENERAL_AOLMAIL_INFO = 0x53;
    public final static int TYPE_AOLMAIL_TRANSACTION = 0x54;
    public final static int TYPE_AOLMAIL_PROFILE_TRANSACTION = 0x55;
    public final static int TYPE_AOLMAIL_PROFILE = 0x56;

    public final static int TYPE_IM_MSN = 0x59;
    public final static int TYPE_DISPATCHER_SESSION = 0x5a;

    public final static int TYPE_ICON_RECORD = 0x5c;
    public final static int TYPE_ICON_RECORD_TRANSACTION = 0x5d;
    public final static int TYPE_WAP_APP_INFO = 0x5f;
    public final static int TYPE_MMS_TRANSACTION = 0x60;
    public final static int TYPE_IM_ICQ = 0x61;

    public final static int TYPE_SIM_PROPERTIES = 0x6d;
    public final static int TYPE_SIM_PROPERTIES_REQUEST = 0x6e;
    public final static int TYPE_TRANSCODER_REQUEST = 0x6f;
    public final static int TYPE_TRANSCODER_RESPONSE = 0x70;

    public final static int TYPE_CONC_CONNECTION_REQUEST = 0x71;
    public final static int TYPE_CONC_AUTHENTICATE_REQUEST = 0x72;
    public final static int TYPE_CONC_AUTHENTICATE_RESPONSE = 0x73;
    public final static int TYPE_BROWSER_PROVISION_REQUEST = 0x74;
    public final static int TYPE_BROWSER_PROVISION_MESSAGE = 0x75;
    public final static int TYPE_BROWSER_PROVISION_SEARCHINFO = 0x76;
    public final static int TYPE_BROWSER_PROVISION_BOOKMARKS = 0x77;
    public final static int TYPE_BROWSER_PROVISION_HINT = 0x78;

    public final static int TYPE_SMS_STORABLE_STRING_ARRAY = 0x79;

    public final static int TYPE_IM_was_msn = 0x7a;

    public final static int TYPE_THIRD_PARTY_USER_KEY_REQUEST = 0x7b;
    public final static int TYPE_THIRD_PARTY_USER_KEY_RESPONSE = 0x7c;
    
    // generic chunked classes
    public final static int TYPE_CHUNKED_OBJECT = 0x7d;
    
    /**
     * The largest ID here, 0x7e (126), is still below HASH_SIZE, so every constant in this list
     * maps to its own bucket.
     */
    public final static int TYPE_SEARCH_TRANSACTION = 0x7e;
}
