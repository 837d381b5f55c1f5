package danger.vm;

/**
 *  Controls the VM behavior for the current thread.
 *
 *  Allows an application to reduce the thread stack size.
 *
 *  Also allows an application to enable/disable out of memory exceptions for the current thread.
 */
public final class ThreadControl
{
    /**
     *  Disables out of memory errors for the current thread.
     *  The simulator ignores this request.
     */
    public static final void disableOOME()
    {
        System.err.println("NOTE: simulator ignores disableOOME()");
    }


    /**
     *  Enables out of memory errors for the current thread.
     *  The simulator ignores this request.
     */
    public static final void enableOOME()
    {
        System.err.println("NOTE: simulator ignores enableOOME()");
    }   

    /**
     *  Requests a reduced or enlarged thread stack size.
     *
     *  The requested size is clamped to the range 50 to 700; requests that
     *  work out to less than 8K bytes fall back to the application default.
     *
     *  @param thread - the requesting thread
     *  @param sizeInK - the requested thread stack size, 0 for application default size.
     */
    public static final void requestStackSize( Thread thread, int sizeInK )
    {
        // Null is rejected here even though the request itself is later ignored.
        if ( thread == null )
        {
            throw new NullPointerException( "thread == null" );
        }

        if ( sizeInK < 50 )
            sizeInK = 50;
        else if ( sizeInK > 700 )
            sizeInK = 700;

        // Example: the minimum 50 gives 50 * 104 + 2048 = 7248 bytes, which is under 8K and so
        // becomes the default. 60 gives 8288, the smallest size kept. 700 gives 74848.
        int sizeInB = (sizeInK * 104) + 2 * 1024;

        if ( sizeInB < 8 * 1024 )
            sizeInB = 0;

        requestStackSize0( thread, sizeInB );
    }


    /**
     *  Passes the stack size request on; the simulator ignores it.
     *
     *  @param thread - the requesting thread
     *  @param sizeInBytes - appplication stack size, in bytes, 0 for default application size.
     */
    private static final void requestStackSize0( Thread thread, int sizeInBytes )
    {
        System.err.println("NOTE: simulator ignores requestStackSize()");
    }

    private static final void dumpStack0( String id ) {

        System.err.println("NOTE: simulator ignores dumpStack0()");
    }

    /**
     * Only static methods; never instantiated.
     */
    private ThreadControl() {}
}
