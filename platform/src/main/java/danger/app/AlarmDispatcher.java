package danger.app;

import danger.system.Hardware;
import danger.util.DEBUG;

/**
	The AlarmDispatcher is used by the Alarm class to do its work.

	The SysApp is responsible for providing the AlarmDispatcher
	used when an Alarm object is activated.
*/
public class AlarmDispatcher implements Runnable 
{

	private static final boolean _DEBUG = false;


	public void		run()
	{
        // The event is delivered outside the mAlarms lock, so other threads can use the queue
        // while a listener runs.
        AlarmEvent thisEvent = null;
        for ( ; ; ) 
        {
            try 
            {
	            //
	            // the first thing that this loop attempts to do is to send out
	            // any remaining alarm event, if any.  We then try to send the
	            // event, which internally by-passes any NullPointerException 
	            // (by substituting the Application to send it to).
	            //
	            if ( thisEvent != null )
	            {
	                 thisEvent.dispatch();
                     thisEvent = null;
                }


	            //
	            // this synchronized block takes the Alarm structure and searches for 
	            // the alarm that should next be dispatched. If its time has come,
	            // create an event and notify the target or Application. If its time has
	            // not come, sleep until its time does come. If there is no alarm, sleep until
 	            // one is added.
	            //
                synchronized(mAlarms) 
                {
                    if ( mAlarms.next == mAlarms ) 
                    {
                        /* nothing on the queue, so wait forever */
                        mAlarms.wait();
                    } 

                    else 
                    {
                        /* Check to see if the next Alarm is ready to fire */
                        int now = Hardware.getAbsoluteTime();
                        // Only one due alarm is taken per pass. The next pass delivers it and
                        // rechecks, so several due alarms fire one per loop.
                        if (mAlarms.next.wake <= now) 
                        {
                    	    AlarmNode an = mAlarms.next;
                    	    thisEvent = new AlarmEvent(an.app, an.target, EventType.EVENT_ALARM, an.data, an.context);

                    	    // Unlinked and marked inactive before delivery, so the listener may
                    	    // activate it again.
                    	    an.prev.next = an.next;
                    	    an.next.prev = an.prev;
                    	    an.active = false;
                        } 

                        else 
                        {
                            int active = mAlarms.next.wake - now;
                            if (active > 0) 
	                        {
	                            /*
	                             * Sleep until the time has come.  Int time is
	                             * seconds, while Object.wait is msec.
	                             */
	                            try 
	                            {
	                                // 1000L makes the multiply long. For example, wake 1010 and
	                                // now 1000 waits 10000 ms. A notify ends the wait early and
	                                // the loop rechecks the head.
	                                mAlarms.wait(active * 1000L);
	                            } 
	                            catch (InterruptedException e) { }
		    	            }
                        }
                    }
                }
            } 
            catch (Exception x) {DEBUG.p("AlarmDispatcher: caught " + x); x.printStackTrace();}
        }
    } 


    void activateAlarm(AlarmNode t) 
    {
        try 
        {
            synchronized(mAlarms) 
            {
                if(  !t.active ) 
                {
		            t.active = true;
		            AlarmNode an = mAlarms;
		            // Stops after every node with wake <= t.wake, so the queue stays ascending and
		            // equal times fire in activation order.
		            for(an = mAlarms; an.next != mAlarms && an.next.wake <= t.wake; an = an.next);
		            t.prev = an;
		            t.next = an.next;
		            an.next.prev = t;
		            an.next = t;

		            // A new head may be earlier than the time the thread is waiting for.
		            mAlarms.notify();  // unblock the dispatch thread
		        }
            }
        } 
        catch (Exception x) {}
    }


    void deactivateAlarm(AlarmNode t) 
    {
        try 
        {
            synchronized(mAlarms) 
            {
                // An inactive node is not in the list, so unlinking it again would corrupt its
                // neighbours.
                if ( t.active ) 
                {
                    t.active = false;
                    t.prev.next = t.next;
                    t.next.prev = t.prev;
                }
            }
        } 
        catch (Exception x) {}
    }


    int getNextAlarmTime() 
    {
        synchronized(mAlarms) 
        {
            if (mAlarms.next != mAlarms) 
            {
                return mAlarms.next.wake;
            }
            return -1;
        }
    }


	/**
	    notifyAlarms makes the alarm scheduler check the 
	    alarm queue to see if any alarms should be moved
	    to the occurred state.
	*/
    void notifyAlarms( )
    {
        try 
        {
            synchronized( mAlarms )
            {
		        mAlarms.notify();
		    }
        }
        catch (Exception x) {}
    }


    /**
     * Exposed so Alarm.resetWake can hold this monitor across deactivate and activate.
     */
    Object   getLock() {return mAlarms;}

 
    public AlarmDispatcher() 
    {
        // The sentinel pointing at itself means the queue is empty, which run and getNextAlarmTime
        // test for.
        mAlarms.next = mAlarms;
        mAlarms.prev = mAlarms;	
	}  	

    private AlarmNode mAlarms = new AlarmNode();

	
	/**
		helper class: AlarmEvent object to strap on the alarm node after its time has come
		and is ready to be signalled
		
		when the alarm event is dispatched, the call to dispatch() will substitute the
		app for the target if no target was provided at alarm time.
	*/
	class AlarmEvent
	{
		Event 		event;
		Application	app;

		void	 	dispatch( )
		{
			// With no target, the application becomes the target.
			if (event.target == null) event.target = app;

			try 
			{
	            if ( app != null )
	            {
					app.sendEvent(event);
				}
	            else
	            {
					event.sendToTarget( );
				}
			}
	        catch ( NullPointerException ex ) 
	        {
	        	DEBUG.p("AlarmDispatcher dispatch: caught " + ex);
	            ex.printStackTrace( );
	        }
		}	
		
	
		public AlarmEvent( Application inApp, Listener inTarget, int inType, int inData, Object inArg )
		{
			event = new Event( inTarget, inType, 0, inData, inArg );
			app = inApp;
		}
	}

} 

// end of AlarmDispatcher.java
