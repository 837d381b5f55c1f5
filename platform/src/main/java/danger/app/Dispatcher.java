package danger.app;

import danger.audio.Meta;
import danger.lock.SystemLockManager;
import danger.system.SystemTimer;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * <p>
 * A Dispatcher is basically an Event queue and a timer queue.
 * </p>
 *
 * <p>
 * The key methods in the Dispatcher are <b>sendEvent()</b>, used to post an event to 
 * the dispatcher, and <b>eventProblem()</b>, called when a <a href=Listener.html>Listener</a> 
 * throws an exception while it's processing an event.
 * </p>
 *
 * <b>sendEvent() and Timers</b>
 *
 * <p>
 * An Event is enqueued in the Dispatcher, which is responsible for delivering 
 * the event to its target <a href=Listener.html>Listener</a>, or to the default
 * Listener if the event has no target.
 * </p>
 *
 * <p>
 * Timers are kept as TimerNodes in a list ordered by wake time. When a timer
 * expires, a timer event is delivered to its target; repeating timers are
 * rescheduled.
 * </p>
 * 
 * @see Listener
 * @see Event
 * 
 **/
public class Dispatcher 
    implements Runnable
{	
    static private final boolean mDebug = false;
    
    // == Event Queue ==
    private Thread mThread;
    
    private final Event mQueue;

    private Event mNiceQueue; // low priority (see Dispatcher.run)

    private TimerNode mTimers;
    
    private int mChildRunDepth;
    
    private Listener mDefault;

    private boolean mAbort; // if the dispatcher thread should abort

    private boolean mStop; // if an abort must also end the loops around a child run
    
    private Event mCache;
    private int mCacheCount;
    
    /**
     * Sets the Dispatcher's default Listener.
     **/
    
    public void setDefaultListener(Listener l) {
	mDefault = l;
    }

    public void abort() {
	synchronized(mQueue) {
	    mAbort = true;
	    mStop = true;
	    mQueue.notify();
	}
    }
    
    /**
     * Enqueues an event consisting of type, code, data, and an arbitrary
     * Object argument.  An event that names a target
     * <a href=Listener.html>Listener</a> must belong to this Dispatcher.
     **/

    public final void sendEvent(int type, int code, int data, Object arg) {
	sendEvent(event(type, code, data, arg));
    }
			       
    /**
     * 
     * @see sendEvent
     **/

    public final void sendEvent(int type, int code, int data) {
	sendEvent(event(type, code, data));
    }

			       
    /**
     * 
     * @see sendEvent
     **/

    public final void sendEvent(int type, int code) {
	sendEvent(event(type, code));
    }
    
    /**
     * 
     * @see sendEvent
     **/

    public final void sendEvent(int type) {
	sendEvent(event(type));
    }
	

    /**
     * 
     * @see sendEvent
     **/
    
    public final void sendEvent(Event e) {
	sendEventToQueue(e, mQueue);
    }
    
    public final void sendLowPriorityEvent(Event e) {
	sendEventToQueue(e, mNiceQueue);
    }

    private final void sendEventToQueue(Event e, Event queue) {
	try {
	    if (e.sent) {
		throw new RuntimeException("Event instances can only be sent once");
	    }
	} catch (NullPointerException ex) {
	    // A null event only prints a stack trace and is not queued.
	    ex.printStackTrace();
	    return;
	}
	
	Listener target = e.target;
	// Events aimed at another dispatcher's listener are rejected before being marked sent.
	if (target != null && target.getDispatcher() != this) 
	    throw new RuntimeException("Called Dispatcher.sendEvent with another Dispatcher's events");
	
	// Marked sent before the lock, so an event dropped as a duplicate or merged into another still
	// counts as sent and must not be reused.
	e.sent = true;
	// This one monitor guards both queues, the timer list, the event cache and mAbort.
	synchronized (mQueue) {
	    // only one event of this type may be pending at a time;
	    // if one is already in the list, don't add another one.
	    if (SystemEventIds.APPLICATION_SPLASH_PAINT == e.type) {
		// get the next item
		Event q = queue.next;
		// loop until the enclosing queue head is reached
		while (q != queue) {
		    // if the item has the same type, don't add the event
		    if (SystemEventIds.APPLICATION_SPLASH_PAINT == q.type) {
			return;
		    }
		    // point at the next item
		    q = q.next;
		}
	    }

	    /* 
	     * Just before sending the event we check to see if it can be merged 
	     * into an event that is already queued.
	     */
	    try {
		if (processNavigationEvents(e, queue)) {
		    return;
		}
		
		if (processMultiplePageEvents(e, queue)) {
		    return;
		}
		
		// append to the end of the queue
		e.prev = queue.prev;
		e.next = queue;
		e.prev.next = e;
		queue.prev = e;
		
		mQueue.notify();
	    } catch( RuntimeException x ) {
		x.printStackTrace();
	    }

	}
    };

    private final boolean processNavigationEvents(Event e, Event queue) {
	byte hor = 0, ver = 0;

	if (e.type == EventType.EVENT_WIDGET_UP) {
	    if (e.what != EventType.DEVICE_WHEEL) 
		return false;
	    ver = -1;
	    e.modifiers |= EventType.EVENT_MODIFIER_WHEEL;
	    e.type = EventType.EVENT_WIDGET_DOWN;
	} else if (e.type == EventType.EVENT_WIDGET_DOWN) {
	    switch (e.what) {
	    case SystemEventIds.DEVICE_TRACKBALL_DOWN: ver =  1; e.modifiers |= EventType.EVENT_MODIFIER_TRACKBALL; break;
	    case SystemEventIds.DEVICE_TRACKBALL_UP: ver = -1; e.modifiers |= EventType.EVENT_MODIFIER_TRACKBALL; break;
	    case SystemEventIds.DEVICE_TRACKBALL_RIGHT: hor =  1; e.modifiers |= EventType.EVENT_MODIFIER_TRACKBALL; break;
	    case SystemEventIds.DEVICE_TRACKBALL_LEFT: hor = -1; e.modifiers |= EventType.EVENT_MODIFIER_TRACKBALL; break;
	    case EventType.DEVICE_WHEEL: ver =  1; e.modifiers |= EventType.EVENT_MODIFIER_WHEEL; break;
	    default:
		return false;
	    }
	} else 
	    return false;

	// map to nav event
	e.what = EventType.DEVICE_NAVIGATION;
	// pack horizontal and vertical steps into the data field
	e.data = ((hor << 8) & 0xFF00) | (ver & 0xFF);
	
	if (queue.prev == queue )
	    return false;
	Event prev = queue.prev;
	// Walks back from the newest queued event, skipping type EVENT_RAW_KEY_DOWN. It merges only into a nav event
	// that moves in no direction opposite to this one, and each sum wraps in 8 bits.
	do { // search for an existing nav event to add new one to
	    if (prev.type != EventType.EVENT_RAW_KEY_DOWN) {
		if ((prev.type != EventType.EVENT_WIDGET_DOWN)            ||
		    (prev.what != EventType.DEVICE_NAVIGATION)                ||
		    (hor * (byte) ((prev.data >> 8) & 0xFF)) < 0 ||
		    (ver * (byte) (prev.data & 0xFF)) < 0 ) 
		    return false;
		
		/* Combine event's data */
		prev.data = ((((byte) ((prev.data >> 8) & 0xFF)) + hor) << 8) & 0xFF00 |
		    (((byte) (prev.data & 0xFF)) + ver) & 0xFF;
		return true;
	    }
	    prev = prev.prev;
	} while (prev != null);
	return false;
    }

    private final boolean processMultiplePageEvents(Event e, Event queue) {
	if (e.type == EventType.EVENT_WIDGET_UP ) {
	    if (e.what != EventType.DEVICE_WHEEL_PAGE_UP) 
		return false;
	} else if (e.type == EventType.EVENT_WIDGET_DOWN ) {
	    if (e.what != EventType.DEVICE_WHEEL_PAGE_DOWN) 
		return false;
	} else 
	    return false;

	if (queue.prev == queue) 
	    return false;
	Event prev = queue.prev;
	// Adds this event's data into the newest queued event of the same type and code, skipping
	// types EVENT_RAW_KEY_DOWN and EVENT_RAW_KEY_REPEAT. Any other event in between stops the merge.
	do { // search for an existing page event to add new one to
	    if (prev.type != EventType.EVENT_RAW_KEY_DOWN &&
		prev.type != EventType.EVENT_RAW_KEY_REPEAT) {
		if ((prev.type != e.type)      ||
			(prev.what != e.what)) 
		    return false;
		
		/* Combine event's data */
		prev.data += e.data;
		return true;
	    }
	    prev = prev.prev;
	} while (prev != null);
	return false;
    }
    
    private final void insert(TimerNode tn) {
	synchronized (mQueue) {
	    /* keep the timer list sorted by wake time */
	    TimerNode n = mTimers;
	    // Goes past nodes with the same wake time, so timers due together fire in the order they
	    // were inserted.
	    while (n.next != mTimers && n.next.wake.compareTo(tn.wake) <= 0) 
		n = n.next;

	    tn.prev = n;
	    tn.next = n.next;
	    n.next.prev = tn;
	    n.next = tn;

	    mQueue.notify();
	}
    }

    /**
     * Called if a <a href=Listener.html>Listener</a> throws an Exception while 
     * processing an event.  
     *
     * @param x The Event that was being processed
     * @param t The Throwable object that was thrown
     * @return true to continue processing, false to abort the <a href=Dispatcher.html>Dispatcher</a>
     **/
    
    public final boolean eventProblem( Event x, Throwable t ) {

	// Returning false for ThreadDeath lets the dispatching thread die.
	if ( t instanceof ThreadDeath ) {
	    return false;
	    
	} else {
	    System.err.println( this + ": while processing event: " + x );
	    System.err.println( this + ": caught exception:" );
	    t.printStackTrace();
	    return true;
	}
    }
    
    public boolean childRun() {
	if (isDispatchingThread() && ! mAbort) {
	    mChildRunDepth++;
	    // Runs a nested loop on the dispatching thread until childRunDone() aborts it. Clearing
	    // mAbort afterwards, unless abort() or a fatal error asked to stop, lets the outer loop carry on.
	    run();
	    synchronized(mQueue) {
		mAbort = mStop;
	    }
	    return true;
	}
	
	return false;
    }
    
    public boolean childRunDone() {
	if (isDispatchingThread() && mChildRunDepth > 0) {
	    synchronized(mQueue) {
		mAbort = true;
		mQueue.notify();
	    }
	    mChildRunDepth--;
	    return true;
	}
	
	return false;
    }
    
    public boolean isDispatchingThread() {
	return Thread.currentThread() == mThread;
    }

    /**
     * <p>
     * run() pulls events from the queue, including timer events and low priority
     * events, and delivers each to its target Listener's receiveEventInternal()
     * method, falling back to receiveEvent() if receiveEventInternal() did not
     * handle it.  It runs until the Dispatcher is aborted.
     * </p>
     */

    public void run() {
	Event x = null;
	
	mThread = Thread.currentThread();
	
	for (;;) {
	    try {
		/* 
		 * In order to deliver events to the receiver, we need to 
		 * remove the oldest event from the queue under a lock. If 
		 * there's no event in the queue, we'll wait for 
		 * notification.  */
		
		synchronized(mQueue) {
		    if (mAbort && x == null) {
			return;
		    }
		}
		
		// Delivery happens outside the lock, on the loop pass after the event was unlinked, so
		// other threads can enqueue while a listener runs.
		if (x != null) {
		    /* Deliver the event taken off a queue last time round */
		    dispatchEvent(x);
		    recycleEvent(x);
		    x = null;
		}
		
		synchronized (mQueue) {
		    if (mAbort) {
			return;
		    }
		    // Normal events always go first. Expired timers come next, and low priority events run
		    // only when no normal event is waiting, even while an unexpired timer is pending.
		    if (mQueue.next != mQueue) {
			/* Take the oldest event off the queue and send it */
			x = mQueue.next;
			x.next.prev = x.prev;
			x.prev.next = x.next;
			x.next = null;
			x.prev = null;
			continue;
    
		    } else if (mTimers.next != mTimers) {
			/* We have no events, but we do have timers. If 
			 * the timer has "expired" send off its event. If 
			 * the timer hasn't expired yet and there is no low
			 * priority event, wait till it does. */
    
			if (mTimers.next.wake.hasExpired()) {
			    TimerNode tn = mTimers.next;
			    x = event(tn.target, EventType.EVENT_TIMER); 
			    x.argument = tn.context;
			    x.data = tn.data;
    
			    /* Remove this node from the list */
			    tn.prev.next = tn.next;
			    tn.next.prev = tn.prev;
			    tn.next = null;
			    tn.prev = null;
    
			    if (tn.repeats) {
				/* Reset its time to the next expiration, and 
				 * re-insert it. */
				tn.wake.setTimeout(tn.delay);
				insert(tn);
			    }
			    else {
				tn.active = false;
			    }
			    continue;
			} else if ( mNiceQueue.next == mNiceQueue ) { // idle
			    // Sleeps only until the next timer is due. An enqueue, insert or abort notifies
			    // and cuts the wait short.
			    int to = mTimers.next.wake.timeToExpiration();
			    if (to > 0) {
				try {
				    mQueue.wait(to);
				} catch (InterruptedException ie) {
				} 
			    }
			    continue;
			}
		    }
		    
		    if (mNiceQueue.next != mNiceQueue) {
			/* Take the event off the low priority queue */
			x = mNiceQueue.next;
			x.next.prev = x.prev;
			x.prev.next = x.next;
			x.next = null;
			x.prev = null;
		    }
		    else {
			/* Nothing left for us to do. */
    
		    	synchronized(mQueue) {
			    if (mAbort) {
				return;
			    }
			}
			
			// Waits with no timeout. Sending an event, inserting a timer or aborting notifies.
			mQueue.wait();
		    }
		}
	    }
	    catch(Throwable t) {
		// true if the dispatcher loop should abort
		boolean cont = true;
		try {
		    if (x == null) {
			/* We threw an exception before we had an event. */
			System.err.println(this
				+ ": internal dispatcher exception:");
			
			t.printStackTrace();
			cont = false;
		    }
		    else {
			/* Check if we want this thread to die */
		    
			if (mDefault == null) {
			    cont = eventProblem(x, t);
			}
			else {
			    cont = mDefault.eventProblem(x, t);
			}	
		    
			// Listeners return true to keep going. Inverting makes cont mean abort, matching the
			// paths here that set it directly.
			cont = !cont;
		    }
		}
		catch(Throwable tx) {
		    System.err.println(this + ": exception while handling exception:");
		    tx.printStackTrace();
		    cont = true;
		}
		
		// An event whose delivery threw is dropped rather than recycled.
		x = null;
		if (cont) {
		    mStop = true;
		    mAbort = true;
		}
	    }
	}
    }

    private final void dispatchEvent(Event x) {
	// Falls back to the default listener. If none is set, the call below throws and the run loop's
	// handler reports it against this event.
	if (x.target == null)
	    x.target = mDefault;
	
	beforeDispatchNotifications(x);
	try {
	    if (!x.target.receiveEventInternal(x)) {
		x.target.receiveEvent(x);
	    }
	} finally {
	    // IPC completion runs even if the listener threw, and any error from it is ignored.
	    if (x.type == EventType.EVENT_MESSAGE) {
		try {
		    IPCIncoming ipc = (IPCIncoming)x.argument;
		    if (ipc.autoComplete()) {
			ipc.complete();
		    }
		} catch (Throwable t) {
		}
	    }
	}
    }    

    private final void beforeDispatchNotifications(Event e) {
	if (SystemLockManager.inSystemLock()) {
	    // avoid playing any audio while the system is locked
	    return;
	}

	if (e.type == EventType.EVENT_WIDGET_DOWN && e.what == EventType.DEVICE_WHEEL_PAGE_DOWN) {
    	    Meta.play(Meta.FEEDBACK_PAGE_DOWN);
	} else if (e.type == EventType.EVENT_WIDGET_UP && e.what == EventType.DEVICE_WHEEL_PAGE_UP) {
	    Meta.play(Meta.FEEDBACK_PAGE_UP);
	}
    }
	
    void startTimer(TimerNode x) {
	synchronized(mQueue) {
	    // The active flag keeps a node from being linked into the timer list twice.
	    if (x.active) {
		/* If this node is already active, leave the queue 
		 * alone and do nothing. */
	    }
	    else {
		/* Set this node as active */
		x.active = true;

		if (x.wake == null) {
		    /* We've never initialized this node. Initialize it. */
		    x.wake = new SystemTimer(x.delay);
		}
		else {
		    /* This node has been used before. Reset it. */
		    x.wake.setTimeout(x.delay);
		}

		/* Insert the node into the Dispatcher's queue */
		insert(x);
	    }
	}
    }

    void stopTimer(TimerNode x) {
	synchronized(mQueue) {
	    if (x.active == false) {
		/* This node isn't running, so there is nothing to do. */
	    }
	    else {
		/* We are running, so set the node as inactive */
		x.active = false;
		
		/* And remove it from the queue */
		x.prev.next = x.next;
		x.next.prev = x.prev;
		x.next = null;
		x.prev = null;
	    }    
	}
    }
    
    /**
     * Removes queued events with the supplied type and code from both queues.
     **/

    void cancelEvents(int type, int code) {
	cancelEventsFromQueue(type, code, mQueue);
	cancelEventsFromQueue(type, code, mNiceQueue);
    }

    private final void cancelEventsFromQueue(int type, int code, 
	    Event queue) {
	synchronized(mQueue) {
	    Event e = queue.next;
	    while (e != queue) {
		// Saves the successor before unlinking, since unlinking clears e.next. Cancelled events
		// are not recycled.
		Event n = e.next;
		if (e.type == type && e.what == code) {
		    e.prev.next = e.next;
		    e.next.prev = e.prev;
		    e.next = null;
		    e.prev = null;
		}
		e = n;
	    }
	}
    }
    
    /**
     * Weak references let a dispatcher be collected while it is still listed.
     */
    private final static Vector sAllDispatchers = new Vector();
    
    public static boolean anyActiveDispatchers() {
	synchronized (sAllDispatchers) {
	    int n = sAllDispatchers.size();
	    // Walks backwards so removing a cleared reference does not skip the next entry. Pending
	    // timers alone do not count as activity.
	    for (int i = n - 1; i >= 0; i--) {
		WeakReference wr = (WeakReference) sAllDispatchers.elementAt(i);
		Dispatcher d = (Dispatcher) wr.get();
		if (d != null) {
		    synchronized (d.mQueue) {
			if (!d.mAbort) {
			    if (d.mQueue.next != d.mQueue) {
				return true;
			    }
			    if (d.mNiceQueue.next != d.mNiceQueue) {
				return true;
			    }
			}
		    }			
		} else {
		    sAllDispatchers.removeElementAt(i);
		}
	    }
	    
	    return false;
	}
    }
    
    /**
     * Returns a new or recycled event initialized with the given values.
     ***/

    public Event event(Listener target, int type, int code, int data, int modifiers, int when, Object arg) {
	Event e = newOrRecycledEvent();
	e.init(target, type, code, data, modifiers, when, arg);
	return e;
    }

    /**
     * Returns a new or recycled event initialized with the given values.
     ***/

    public Event event(Listener target, int type, int code, int data, Object arg) {
	Event e = newOrRecycledEvent();
	e.init(target, type, code, data, arg);
	return e;
    }

    /**
     * Returns a new or recycled event initialized with the given values.
     ***/

    public Event event(Listener target, int type, int code, int data, int modifiers) {
	Event e = newOrRecycledEvent();
	e.init(target, type, code, data, modifiers);
	return e;
    }
    
    /**
     * Returns a new or recycled event initialized with the given values.
     ***/

    public Event event(int type, int code, int data, Object arg) {
	Event e = newOrRecycledEvent();
	e.init(type, code, data, arg);
	return e;
    }

    /**
     * Returns a new or recycled event initialized with the given values.
     ***/

    public Event event(int type, int code, int data) {
	Event e = newOrRecycledEvent();
	e.init(type, code, data);
	return e;
    }

    /**
     * Returns a new or recycled event initialized with the given values.
     ***/

    public Event event(int type, int code) {
	Event e = newOrRecycledEvent();
	e.init(type, code);
	return e;
    }
    
    /**
     * Returns a new or recycled event initialized with the given values.
     ***/

    public Event event(int type ) {
	Event e = newOrRecycledEvent();
	e.init(type);
	return e;
    }

    /**
     * Returns a new or recycled event with default values.
     ***/

    public Event event( ) {
	Event e = newOrRecycledEvent();
	e.init();
	return e;
    }

    /**
     * Returns a new or recycled event initialized with the given values.
     ***/

    public Event event(Listener target, int type, int code, int data ) {
	Event e = newOrRecycledEvent();
	e.init(target, type, code, data);
	return e;
    }

    /**
     * Returns a new or recycled event initialized with the given values.
     ***/

    public Event event(Listener target, int type, int code) {
	Event e = newOrRecycledEvent();
	e.init(target, type, code);
	return e;
    }

    /**
     * Returns a new or recycled event initialized with the given values.
     ***/

    public Event event(Listener target, int type) {
	Event e = newOrRecycledEvent();
	e.init(target, type);
	return e;
    }

    public Event event(Event x) {
	Event e = newOrRecycledEvent();
	e.init(x);
	return e;
    }

    Event newOrRecycledEvent() {
	synchronized(mQueue) {
	    if ( mCacheCount == 0 )
		return Event.makeBlankEvent();

	    // The cache is a stack linked through next.
	    Event e = mCache;
	    mCache = e.next;
	    mCacheCount--;
	    return e;
	}
    }

    void recycleEvent(Event e ) {
	// clear references so the cached event doesn't hold on to objects
	e.target = null;
	e.argument = null;
	e.prev = null;

	synchronized(mQueue) {
	    // keep 10 per dispatcher
	    if ( mCacheCount >= 10 ) {
		e.next = null;
		return;
	    }

	    e.next = mCache;
	    mCache = e;
	    mCacheCount++;
	}
    }

    public Dispatcher() {
	mQueue = Event.makeBlankEvent();
	// A head that points at itself marks an empty list, and the head itself is never delivered.
	mQueue.next = mQueue;
	mQueue.prev = mQueue;
	
	// low priority queue
	mNiceQueue = Event.makeBlankEvent();
	mNiceQueue.next = mNiceQueue;
	mNiceQueue.prev = mNiceQueue;
	
	mTimers = new TimerNode();
	mTimers.next = mTimers;
	mTimers.prev = mTimers;
	
	mCache = null;
	mCacheCount = 0;
	
	synchronized (sAllDispatchers) {
	    sAllDispatchers.addElement(new WeakReference(this));
	}
    }
}
