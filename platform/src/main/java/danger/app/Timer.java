package danger.app;

/**
 * The <CODE>Timer</CODE> class is used to perform an action after a
 * certain time or at periodic intervals of time. The delay or periodic
 * rate is specified as the number of milliseconds. You can create a
 * timer by calling a constructor with the desired target object and
 * data. The <CODE>start</CODE> method starts the timer.
 */
public class Timer
{
    /* package */ static final int MIN_TIMER_DELAY = 30;
    
    /**
     * Start the timer.
     */
    public void start()
    {
        mDispatcher.startTimer(mNode);
    }
    
    /**
     * Stop the timer.
     */
    public void stop()
    {
        mDispatcher.stopTimer(mNode);
    }

    /**
     * Stop the timer and set the timer delay to <CODE>inDelay</CODE>.
     * Then restart the timer with the new settings.
     */
    public void resetDelay(int inDelay)
    {
        // The node is stopped before the delay changes and started afterwards, so the new delay is
        // counted from this call.
        stop();
        mNode.delay = inDelay;
        start();
    }

    /**
     * Create a timer with the specified <CODE>delay</CODE>, which is
     * specified in milliseconds.
     */
    public Timer (int delay)
    {
        // This is a one-shot timer with no target, so the dispatcher is taken from the current
        // application.
        this(delay, false, null);
    }
    
    /**
     * Create a timer with the specified <CODE>delay</CODE>, which is
     * specified in milliseconds. <CODE>doesRepeat</CODE> determines whether
     * the timer should repeat or stop after the first time it
     * fires. The <CODE>target</CODE> and <CODE>data</CODE> parameters give
     * you more information about the timer when an event is generated.
     */
    public Timer (int delay, boolean doesRepeat, Listener target)
    {
        // data defaults to 0 and context to null.
        this(delay, doesRepeat, target, 0, null);
    }
    
    /**
     * Create a timer with the specified <CODE>delay</CODE>, which is
     * specified in milliseconds. <CODE>doesRepeat</CODE> determines whether
     * the timer should repeat or stop after the first time it
     * fires. The <CODE>target</CODE> and <CODE>data</CODE> parameters give
     * you more information about the timer when an event is generated.
     */
    public Timer (int delay, boolean doesRepeat, Listener target, int data)
    {
        this(delay, doesRepeat, target, data, null);
    }
    
    /**
     * Create a timer with the specified <CODE>delay</CODE>, which is
     * specified in milliseconds. <CODE>doesRepeat</CODE> determines whether
     * the timer should repeat or stop after the first time it
     * fires. The <CODE>target</CODE> and <CODE>data</CODE> parameters give
     * you more information about the timer when an event is generated.
     */
    public Timer (int delay, boolean doesRepeat, Listener target, Object context)
    {
        this(delay, doesRepeat, target, 0, context);
    }

    /**
     * Create a timer with the specified <CODE>delay</CODE>, which is
     * specified in milliseconds. <CODE>doesRepeat</CODE> determines whether
     * the timer should repeat or stop after the first time it
     * fires. The <CODE>target</CODE> and <CODE>data</CODE> parameters give
     * you more information about the timer when an event is generated.
     */
    public Timer (int delay, boolean doesRepeat, Listener target, int data, Object context)
    {
        // Any delay below 30 ms, including zero and negative values, is raised to 30. For example,
        // new Timer(10) fires after 30 ms.
        if (delay < MIN_TIMER_DELAY) {
            delay = MIN_TIMER_DELAY;
        }
        mNode = new TimerNode();
        mNode.delay = delay;
        mNode.repeats = doesRepeat;
        mNode.target = target;
        mNode.data = data;
        mNode.context = context;
        
        // Use the target's dispatcher, or the current application's if there is no target.
        if (target != null) {
            // The dispatcher is fixed here. Every later start() and stop() goes to this same
            // dispatcher.
            mDispatcher = target.getDispatcher();
        } else {
            // With a null target, there must be a current application at the moment of
            // construction.
            mDispatcher = Application.getCurrentApp().getDispatcher();
        }
    }

    /**
     * Each Timer has one node, reused across start and stop. A restart keeps the same delay,
     * target, data and context.
     */
    private TimerNode mNode;
    private Dispatcher mDispatcher;
}
