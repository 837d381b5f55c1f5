package danger.app;

import danger.system.Hardware;
import danger.system.SysApp;
import danger.util.DEBUG;

/**
 * The Alarm class allows you to set up a notification to occur after a delay.
 *
 */
public class Alarm
{
    static final boolean _DEBUG = false;

    /**
     * Looked up once from the system app and then shared by every Alarm.
     */
    static AlarmDispatcher mDispatcher;

    private final void debug(String s) {
        if (_DEBUG) {
            StringBuffer sb = new StringBuffer("Alarm");
            sb.append(' ');
            sb.append(s);
            DEBUG.p(sb.toString());
            }
        }


    static AlarmDispatcher getDispatcher()
    {
    	if( mDispatcher == null )
    	{
            SysApp sa = (SysApp)Registrar.getSysAppBundle().mApp;
    		mDispatcher = sa.getAlarmDispatcher();
    	}
    	return mDispatcher;
    }


	/**
     * activate() turns on an Alarm that has been created.
     * @see Alarm
     */ 
    public void activate()
    {
    	// Does nothing if the node is already active, so changing the time of a live alarm needs
    	// resetWake.
    	getDispatcher().activateAlarm(mNode);
    }


    /**
     * deactivate() cancels an active Alarm.
     * @see Alarm
     */
    public void deactivate()
    {
    	getDispatcher().deactivateAlarm(mNode);
    }


	/**
     * resetWake() deactivates the Alarm and re-activates it at a
     * new point in time.
     * @param inWake A relative time in seconds from now when you want
     * the alarm to activate.  For example, if you set inWake to 10, the
     * alarm will go off 10 seconds from now.
     * @see Alarm
     */ 
    public void resetWake(int inWake)
    {
        // Holding the dispatcher's lock across all three steps keeps the dispatch thread from
        // seeing the node unlinked or firing it at its old time. The nested locks in activate and
        // deactivate re-enter this same monitor.
        synchronized( getDispatcher().getLock() )
        {
		    debug("RESET ALARM wake in "+inWake);
		    deactivate();
            // Wake may change only while the node is off the queue, because the queue is kept
            // sorted by wake.
            this.mNode.wake = Hardware.getAbsoluteTime() + inWake;
	    	activate();
    	}
    }


	/**
     * getNextAlarmTime() will return the next time that an alarm will activate.
     * @return The time that the next Alarm will be activated, or -1 if there
     * are no alarms active.
     */
    public static int getNextAlarmTime( )
    {
    	// Returns the absolute wake time of the queue head, not a delay from now.
    	return getDispatcher().getNextAlarmTime();
    }


    /**
     * forceProcessAlarms is an emergency use only method that will force the alarm
     * scheduler to process any alarms that should have already activated.
     */
    public static void forceProcessAlarms( )
    {
    	// This only wakes the dispatch thread, which then fires any alarm whose wake has already
    	// passed.
    	getDispatcher().notifyAlarms();
    }


    /**
     * Alarm creates a new Alarm object.  Before the alarm performs its actions,
     * it must be activate()'ed.  The alarm will be dispatched to the appropriate 
     * Application.
     * @param inWake The time in seconds after which the Alarm should activate.
     */
    public Alarm(int inWake)
    {
        this(inWake, null, null);
    }


    /**
     * Alarm creates a new Alarm object.  Before the alarm performs its actions,
     * it must be activate()'ed.  The alarm will be dispatched to the Application
     * associated with the passed target Listener.
     * @param inWake The time in seconds after which the Alarm should activate.
     * @param inTarget The Listener to which the alarm will be sent.
     */
    public Alarm(int inWake, Listener inTarget)
    {
        this(inWake, inTarget, null);
    }


    /**
     * Alarm creates a new Alarm object.  Before the alarm performs its actions,
     * it must be activate()'ed.  The alarm will be dispatched to the Application
     * associated with the passed target Listener.
     * @param inWake The time in seconds after which the Alarm should activate.
     * @param inTarget The Listener to which the alarm will be sent.
     * @param inContext A free Object reference that can be provided to the
     * Listener when the alarm activates.
     */
    public Alarm(int inWake, Listener inTarget, Object inContext)
    {
        this(inWake, inTarget, 0, inContext);
    }


    /**
     * Alarm creates a new Alarm object.  Before the alarm performs its actions,
     * it must be activate()'ed.  The alarm will be dispatched to the Application
     * associated with the passed target Listener.
     * @param inWake The time in seconds after which the Alarm should activate.
     * @param inTarget The Listener to which the alarm will be sent.
     * @param inData A data field that can be provided to the Listener when the
     * alarm activates.
     * @param inContext A free Object reference that can be provided to the
     * Listener when the alarm activates.
     */
    public Alarm(int inWake, Listener inTarget, int inData, Object inContext)
    {
        // Wake is absolute time in seconds. For example, now 1000 and inWake 10 gives wake 1010.
        this.mNode.wake = Hardware.getAbsoluteTime() + inWake;
        this.mNode.target = inTarget;
        // The application is captured at construction, not at activate.
        this.mNode.app = Application.getCurrentApp();
        this.mNode.data = inData;
        this.mNode.context = inContext;

        debug("NEW ALARM wake in "+inWake);
            
        // An alarm with a target but no current application is allowed. Only both missing is
        // rejected.
        if (inTarget == null && this.mNode.app == null) {
            throw new RuntimeException("Alarm: app or target must be provided");
        }
    }


	/**
	 * Each Alarm owns one node for its lifetime. Its active flag makes repeated activate or
	 * deactivate calls harmless.
	 */
	AlarmNode  mNode = new AlarmNode();


}


// end of Alarm.java
