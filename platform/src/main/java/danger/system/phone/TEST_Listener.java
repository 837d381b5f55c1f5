package danger.system.phone;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;

/**
TEST_Listener: a listener whose events can be fetched one at a time,
blocking until an event is dispatched to it.

Each listener runs its own Dispatcher thread with itself as the default
listener, so no run() method is needed to handle the events.

    public void
    theTest()
    {
        TEST_Listener listener = TEST_Listener.New("my test");

        systemPhone.registerForNetworkRegistrationChanged(listener, 1);

        // cause the underlying code to issue a callback

        // get that callback 
        Event event = listener.getNextEvent();
    }
 */
final class
TEST_Listener
    extends Listener
{
    /**
     * The only way to build a TEST_Listener. Every instance gets its own running Dispatcher thread
     * that delivers events to it.
     */
    static final TEST_Listener
    New(String threadName)
    {
        Dispatcher     dispatcher = new Dispatcher();
        TEST_Listener     ret = new TEST_Listener(dispatcher);

        dispatcher.setDefaultListener(ret);
        ret.mThread = new Thread(dispatcher, threadName);
        ret.mThread.start();

        return ret;
    }

    /**
     * A one-slot mailbox. The dispatcher thread blocks here until the previous event has been
     * claimed. If it is interrupted while waiting, the event is dropped but still reported as
     * handled.
     */
    public final boolean
    receiveEvent(Event e)
    {
        try
        {
            // First wait until the last event has been claimed.
            synchronized(mInterlock)
            {
                while (mEvent != null)
                    mInterlock.wait();
            }
    
            synchronized (this)
            {
                // assign a copy of the new event to mEvent: the dispatcher recycles e
                mEvent = new Event(e);
                // wake up anybody that's waiting
                notify();
            }
        }
        catch (InterruptedException ex)
        {
            // Ok
        }
	// returns true, or never returns.
        return true;
    }


    /**
     * Blocks until an event arrives, and forever if none is ever dispatched. Returns null if
     * interrupted. notify() wakes a single waiter, so one consumer thread is expected.
     */
    public final Event
    getNextEvent()
    {
        Event nextEvent;
        try
        {
            // Wait until a new event has been assigned to mEvent
            synchronized(this)
            {
                while (mEvent == null)
                    wait();
            }

            // claim the new event from mEvent, and notify in case someone's
            // waiting for the event to be claimed.
            synchronized(mInterlock)
            {
                nextEvent = mEvent;
                mEvent = null;
                mInterlock.notify();
            }
        }
        catch (InterruptedException ex)
        {
            nextEvent = null;
        }

        return nextEvent;
    }



    /**
     * A per-instance lock means one listener's claims never wake another listener's dispatcher.
     */
    private final void
    initInterlock()
    {
        // make sure each listener has its own interlock
        mInterlock = new Object();
    }

    private Event  mEvent;
    private Thread mThread;
    private Object mInterlock;

    private
    TEST_Listener(Dispatcher d)
    {
        super(d);
        initInterlock();
    }
};
