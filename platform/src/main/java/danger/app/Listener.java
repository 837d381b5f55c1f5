package danger.app;

import danger.system.Config;

/** A Listener receives events through its Dispatcher.
*/
public class Listener {
    private Dispatcher mDispatcher;

    /**
     * Ignores every event by default; subclasses return true for events they handle.
     */
    public boolean receiveEvent( Event e ){ return false; }
    
    // you must return true if you processed this event, 
    // false if you did not process this event, and
    // the Application instance (or whatever chains higher)
    // should process it.
    public boolean eventProblem( Event e, Throwable t ){
        // Hands the problem to the dispatcher, which decides whether it was handled.
        return mDispatcher.eventProblem( e, t );    
    }

    public final void sendEvent( Event e ){

        // An event without a target is addressed to this listener. Delivery uses the target's
        // dispatcher, not necessarily this one.
        if( e.target == null )
            e.target=this;
            
        if(e.target.mDispatcher==null){          /*  mDispatcher == null 
                                                    if this Listener was instantiated NOT during the
                                                    main thread loop, like during "boot()" or in an 
                                                    EventManager thread.  To allow this, simply instantiate
                                                    the problem Listener like this:
                                                        mListener = new YourListener( mApp.getDispatcher() );
                                                */
            System.out.println( "ERROR: '"+e.target.getClass().getName()+"' has null Dispatcher");
            System.out.println( "       (happens when a Listener is instantiated outside of an");
            System.out.println( "        Application thread, like in Boot or EventManager threads)");
        }
        else{
            e.target.mDispatcher.sendEvent( e );
        }
    }
    
    public final void sendLowPriorityEvent( Event e ){
        if( e.target == null )
            e.target=this;
        // Routes through the target's dispatcher.
        e.target.mDispatcher.sendLowPriorityEvent( e );
    }

    public final void sendEvent( int type, int what, int data, Object ex ) {
        sendEvent( mDispatcher.event( this, type, what, data, ex ) );
    }

    public final void sendEvent( int type, int what, int data ){
        sendEvent( mDispatcher.event( this, type, what, data ) );
    }

    public final void sendEvent( int type, int what ){
        sendEvent( mDispatcher.event( this, type, what ) );
    }

    public final void sendEvent( int type ){
        sendEvent( mDispatcher.event( this, type ) );
    }
    
    public final void cancelEvents( int type, int what ){
        mDispatcher.cancelEvents( type, what );
    }
     
    public final boolean childEventPump() { return mDispatcher.childRun(); }
    public final boolean childEventPumpDone() { return mDispatcher.childRunDone(); }
    public final boolean isDispatchingThread() { return mDispatcher.isDispatchingThread(); }
    // you must return true to get cancelEvents called.
    protected boolean receiveEventInternal( Event e ){ return false; }

    /** @hide */
    void setDispatcher( Dispatcher d ){ 
        // A null dispatcher is accepted, with only a warning.
        if( d==null )
            System.err.println("WARNING: Listener ("+this+") has null dispatcher");
        mDispatcher=d;                  
    }
    /** @hide */
    final Dispatcher getDispatcher( ){
        return mDispatcher;                  
    }
        
        
    public Listener()    {  this( null );    }   
    	
    public Listener( Dispatcher d ) {
        // With no dispatcher given, the current app's is used. On the simulator it falls back to
        // the last running app; otherwise a warning is printed and the dispatcher stays null.
        if(d==null){
            try{
                d = Application.getCurrentApp().getDispatcher();
            } catch(NullPointerException t){
                if( Config.SIMULATOR() ){
                    d = Application.sLastRunningApp.getDispatcher();
                } else {
                    System.err.println("WARNING: Listener ("+this+") has null dispatcher");
                }
            }
        }
        mDispatcher=d;        
    }

    /**
     * Leaves the dispatcher null without any lookup or warning; the flag is not read.
     */
    Listener( boolean unused ) {
        mDispatcher = null;
    }
}
