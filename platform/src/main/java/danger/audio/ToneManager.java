package danger.audio;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.Timer;
import danger.util.DEBUG;

import java.util.Vector;

/**
 * The ToneManager is used internally by the AudioManager class to
 * manage the playing of a group of Tones.
 *
 */
class ToneManager extends Listener 
{
   //
   // The static members
   //
   static ToneManager sMe;
   /**
    * Set only by the private constructor; while it is null every add, start, stop and destroy call
    * returns without doing anything.
    */
   static Dispatcher  sDispatcher;
   static Thread      sThread;
   /**
    * ControlTone entries started and not yet swept out; read and changed only while holding the
    * sMe lock.
    */
   static Vector      sTonesPlayed;
   static Timer       sTimer;
   
   //
   // Events
   //
   static private final int EVENT_LOAD_AND_START   = 1000;
   static private final int EVENT_START            = 1001;
   static private final int EVENT_STOP             = 1002;
   static private final int EVENT_DESTROY          = 1003;
   static private final int EVENT_TONE_CALLBACK    = 2000;
   /**
    * First argument to the release Timer, whose events reach receiveEvent as type -26 and drive
    * the sweep.
    */
   static private final int TONE_RELEASE_TIMER     = 750;

   // initialize all static members.  Called once.
   public static void initializeFromSysApp() 
   {

      // The constructor sets sDispatcher, so later calls find it non-null and create nothing.
      DEBUG.p("AUDIO:ToneManager.Initialize");
      // make sure static members aren't initialized
      if ( sDispatcher == null) {
         // we don't have a dispatcher, so initialize the ToneManager
         sMe = new ToneManager();
      }
   }

 /** ToneManager add tone

  This method will add the <code>Tone</code> object to the
  <code>ToneManager</code>'s queue, loading and starting it.

  @param    theTone the tone to add
  */
 public static void add(Tone theTone) {
      if ( theTone != null)
      {
         if ( sDispatcher != null )
         {

            // Only queues the request; loading and starting run later on the ToneManager thread,
            // so this returns before the tone plays and a load failure is only logged.
            sDispatcher.sendEvent(new Event(EVENT_LOAD_AND_START, 0, 0, new ControlTone(theTone))); 
         }
      }
   }


 /** ToneManager add tone with non-default volume specification
  
  This method will add the <code>Tone</code> object to the
  <code>ToneManager</code>'s queue as {@link #add(Tone)} but
  sets the volume to a non-default value.

  @param    theTone the tone to add
  @param    volume the volume to play it at
*/
   public static void add(Tone theTone, int volume)
   {
      if (theTone != null)
      {
         if (sDispatcher != null)
         {

            // The handler applies this volume only after a successful load, and skips it when it
            // is -1.
            sDispatcher.sendEvent(new Event(EVENT_LOAD_AND_START, 0, 0, new ControlTone(theTone, volume))); 
         }
      }
   }

 /**
  Destroys the <code>Tone</code>.
 */
 public static void destroy(Tone theTone) {
      if ( theTone != null)
      {
         if ( sDispatcher != null )
         {

            sDispatcher.sendEvent(new Event(EVENT_DESTROY, 0, 0, new ControlTone(theTone))); 
         }
      }
   }


 /**
  Starts a Tone that's already been added to a ToneManager.
 */
   public static void start(Tone theTone)
   {
      if (theTone != null)
      {
         if (sDispatcher != null)
         {
            sDispatcher.sendEvent(new Event(EVENT_START, 0, 0, new ControlTone(theTone))); 
         }
      }
   }
   
 /** 
  Starts a Tone that's already been added to a ToneManager and
  waits for it to start playback before continuing.
 */
public static void startSync( Tone theTone )
{
   if ( theTone != null)
   {
      if ( sDispatcher != null )
      {
         // because this method needs to be synchronous call, we need to wait/block here until
         // the tone we want to play starts

         ControlTone c = new ControlTone(theTone, true);

         // we'll make the synchronous switch when start() is successful
         sDispatcher.sendEvent(new Event(EVENT_START, 0, 0, c));       
      

         /* wait until tone has officially started */
         synchronized (c) {
            // The handler sets mStarted while holding c, so if it already ran the loop exits
            // without waiting; an interrupt just waits again. The flag is set even when the tone
            // was skipped because the master is muted.
            while(!c.mStarted) {
               try {
                  Tools.debugPrint(0, "AUDIO:ToneManager.startSync() calling ControlTone.wait()");
                  c.wait();
                  Tools.debugPrint(0, "AUDIO:ToneManager.startSync() after ControlTone.wait()");
               } catch (InterruptedException ie) {
                  Tools.debugPrint(0, "AUDIO:ToneManager.startSync() ControlTone.wait() exception");
               }
            }
         }
      }
   }
}

 /** 
  This stops a <code>Tone</code> that's currently playing.
 */
   public static void stop(Tone theTone)
   {
      if (theTone != null)
      {
         if (sDispatcher != null)
         {

            sDispatcher.sendEvent(new Event(EVENT_STOP, 0, 0, new ControlTone(theTone))); 
         }
      }
   }


 /**
  This stops all the <code>Tone</code>s currently playing in the
  <code>ToneManager</code>'s queue.
 */
   public static void stop()
   {
      // Runs on the caller's thread; holding sMe keeps it from interleaving with receiveEvent.
      // Entries cleared here never reach the sweep, so their pDestroy and mute-after-play steps run
      // here instead.
      synchronized(sMe)
      {
         int max = sTonesPlayed.size();  
         ControlTone ct;

         Tools.debugPrint(0, "AUDIO:ToneManager.stop() enter - max = " + max);
         for( int count = 0; count < max; count++ )
         {
           Tools.debugPrint(0, "AUDIO:ToneManager.stop() stopping tone # " + (count + 1 ));

            ct = (ControlTone)sTonesPlayed.elementAt( count );

           Tools.debugPrint(0, "AUDIO:ToneManager.stop() stopping tone " + ct.mTone.getRuntimeID());
            ct.mTone.stop( );

            if ( ct.mMuteAfterPlay )
            {
               ct.mMuteAfterPlay = false;
               // Don't mute if VolumeManager has muted it.
               if (!VolumeManager.isMuted(0))
               {
                  VolumeManager.mute(0);
               }
            }
            ct.mTone.pDestroy();
         
         }
         Tools.debugPrint(0, "AUDIO:ToneManager.stop() setting sTonesPlayed size to zero");

         sTonesPlayed.setSize(0);

         max = sTonesPlayed.size();
         if (max != 0) {
            Tools.debugPrint(0, "AUDIO:ToneManager.stop() sTonesPlayed size nonzero!!! " + max);
         } else {
            Tools.debugPrint(0, "AUDIO:ToneManager.stop() exit");
         }
         
      }   
   }

// start the timer.
private static final void pStartTimer()
{
       // start timer if not already running
       if (sTimer == null)
       {
          // Created once with sMe as its listener and reused; pStopTimer only stops it, so a later
          // start restarts the same Timer.
          sTimer = new Timer( TONE_RELEASE_TIMER, true, sMe );

       }
       if (sTimer !=  null) {
          sTimer.start();
       }

}

// stop the timer
private static final void pStopTimer()
{
       //
       // If there is a timer running, stop it!
       //
       if( sTimer != null )
       {
            sTimer.stop(  );
       }
}

   
public static void displayState() {
  int ii;
  ControlTone ct;

  synchronized(sMe) {
     int max = sTonesPlayed.size();  
     
    System.out.println("#### ToneManager state ####");
    System.out.println("     "+max+" Tones in the ToneManager.");
    
    for (ii = 0; ii < max; ii++) {
       ct = (ControlTone)sTonesPlayed.elementAt(ii);
       Tools.debugPrint(0, "    AUDIO:sTonesPlayed["+ii+"] = "+ct.mTone.getRuntimeID() );
       System.out.println("ControlTone.mMuteAfterPlay "+(ct.mMuteAfterPlay ? "TRUE" : "FALSE"));
       ct.mTone.displayState();
    }
    
    if (max != sTonesPlayed.size()) {
       Tools.debugPrint(0, "    AUDIO:sTonesPlayed size is now "+sTonesPlayed.size()+"!!!!!");
    }

  }
}

// receiveEvent overridden
public boolean receiveEvent( Event e )
{
   int ii;
   int count;
   int max;

   // All event handling runs on the ToneManager thread under the sMe lock, shared with stop() and
   // displayState().
   synchronized(sMe) {
      ControlTone ct;

      switch (e.type) {
         case EVENT_LOAD_AND_START:
             ct = (ControlTone)e.argument;
             
             if (ct != null)
             {
                // A result of 0 means loaded; any other value returns here, so no start step or
                // notify follows.
                int result = ct.mTone.load( true );
                
                if ( result == 0 )
                {
                   if ( ct.mVolume != -1 )
                   {
                      ct.mTone.setVolume( ct.mVolume );
                   }
                }
                else
                {
                   Tools.debugPrint(  0, "AUDIO:Tone failed to load" );
                   return( true );
                }   
             }   
    
             // fall through to the EVENT_START case to continue the process.

          case EVENT_START:
             ct = (ControlTone)e.argument;

             boolean playTone = true;

             if ( ct != null)
             {
                // Cleared on every start so a restarted tone does not carry a flag from an earlier
                // play.
                ct.mMuteAfterPlay = false;
                int klass = ct.mTone.getToneClass();
       
                // volume class 0 is the master volume
                if ( VolumeManager.isMuted( 0 ) )
                {
                   // Unmute the volume if the tone demands it.
                   if ( ( klass & ToneClass.UNMUTABLE ) != 0 )
                   {
                    // mMuteAfterPlay makes the sweep mute the master again once this tone is done.
                    VolumeManager.unmute( 0 );
                    Tools.debugPrint( 0, "AUDIO:unmute because tone demands it" );
                    ct.mMuteAfterPlay = true;
                   }
                   // If it doesn't have any buzzers or flashers, don't play it.
                   else if ( !ct.mTone.hasBuzzer() && !ct.mTone.hasFlasher() )
                   {
                      // With the master muted, a tone that has a buzzer or flasher still starts;
                      // only one with neither is skipped.
                      playTone = false;
                   }
                }
       
                if ( playTone ) 
                {
                   ct.mTone.pStart();

                   Tools.debugPrint(0,  "AUDIO:Load and play tone "+ct.mTone.getRuntimeID());
       
                   // make sure we don't add the same tone twice //
                   boolean bNotInList = true;
                   max = sTonesPlayed.size();

                   ControlTone compareTone;
                   
                   Tools.debugPrint(0, "AUDIO:sTonesPlayed has "+max+" elements:");
                   for (ii = 0; ii < max; ii++) {
                      compareTone = (ControlTone)sTonesPlayed.elementAt(ii);
                      Tools.debugPrint(0, "    AUDIO:sTonesPlayed["+ii+"] = "+compareTone.mTone.getRuntimeID() );
                      // Matched by runtime ID rather than by wrapper, since each call builds a new
                      // ControlTone; the loop does not break, so every entry is logged.
                      if (ct.mTone.getRuntimeID() == compareTone.mTone.getRuntimeID()) {
                         Tools.debugPrint(0, "AUDIO:ToneManager.receiveEvent(EVENT_START) tone " + ct.mTone.getRuntimeID() + " being added twice!!!!!!");
                         bNotInList = false;
                      }
                   }

                   if (bNotInList)
                   {
                      sTonesPlayed.addElement( ct );
                   }
                   // start the timer - it will flip to the sweep method.
                   pStartTimer();
                }
                else
                {
                   Tools.debugPrint( 0, "AUDIO:tone "+ct.mTone.getRuntimeID()+" not played because its muted" );
                }
             }
             
             // make sure we synchronize on the tone object, not the ToneManager
             // this allows us to release early if necessary
             synchronized (ct) {
               /* synchronous notify */
               if (ct.mSync) {
                  // Setting mStarted after notify() is still seen in time: the waiter cannot
                  // re-check the flag until this block releases the monitor of ct.
                  Tools.debugPrint(0, "AUDIO:ToneManager.receiveEvent(EVENT_START) calling tone.notify()");
                  ct.notify();
                  ct.mStarted = true;
                  Tools.debugPrint(0, "AUDIO:ToneManager.receiveEvent(EVENT_START) after tone.notify()");
               }
             }
             
             
       
            break;
          case EVENT_STOP:
             ct = (ControlTone)e.argument;

             if (ct != null) {
                Tools.debugPrint(0, "AUDIO:ToneManager.receiveEvent(EVENT_STOP) calling removeElement("+ct.mTone.getRuntimeID()+')');
                sTonesPlayed.removeElement(ct);
                ct.mTone.pStop();     
             }

            return( false );
          case EVENT_DESTROY:
             ct = (ControlTone)e.argument;
             if (ct != null) {
                Tools.debugPrint(0, "AUDIO:ToneManager.receiveEvent(EVENT_DESTROY) calling removeElement("+ct.mTone.getRuntimeID()+')');
                sTonesPlayed.removeElement(ct);
                ct.mTone.pDestroy();    
             }
             return ( false );
       
         // this is the release timer.  it sweeps out the finished tones.
         case EventType.EVENT_TIMER:
    
            // go through all elements looking for done tones
            max = sTonesPlayed.size();
            // An empty list stops the timer; the next started tone restarts it.
            if (0 != max ) {
                Tools.debugPrint( 0, "AUDIO:ToneManager Vector size: " + max );
                // go *backwards* through the list for quick deletion.
               for(count = max-1; count >= 0; count-- ) {
                  // removeElementAt(count) shifts only entries above count, so walking downward
                  // keeps the indices still to visit valid.
                  ct = (ControlTone)sTonesPlayed.elementAt(count);
    
                  // if its done, need to handle it
                  if (ct.mTone.isDone()) {
                      // Removed before pDestroy so later sweeps, stop() and the duplicate check no
                      // longer see it.
                      sTonesPlayed.removeElementAt(count);
    
                      if ( ct.mMuteAfterPlay  )
                      {
                         ct.mMuteAfterPlay = false;
                         // Don't mute if VolumeManager has muted it.
                         if (!VolumeManager.isMuted(0))
                         {
                            VolumeManager.mute(0);
                         }
                         Tools.debugPrint( 0, "AUDIO:mute, tone done" );
                      }
    
                      Tools.debugPrint(0,  "AUDIO:tone "+ct.mTone.getRuntimeID()+" done (vol = "+ct.mTone.getVolume()+"); about to destroy..."); 
    
                      // release this object.
                      ct.mTone.pDestroy();
                  } else {
                      Tools.debugPrint(0,  "AUDIO:tone "+ct.mTone.getRuntimeID()+" still playing (vol = "+ct.mTone.getVolume()+")..."); 
                  }
               }
                Tools.debugPrint( 0, "AUDIO:ToneMgr sweep" );
            } 
            else 
            {
                // the Vector is empty - stop sweeping.
                pStopTimer();
            }
            break;
         default:
            // Event types not listed here are reported as not handled.
            return( false );
    }

      return( true );
   }
}  // end receiveEvent

private ToneManager() 
{
   //
   // Create everything
   //
   sDispatcher =  new Dispatcher();
   // Every event sent through sDispatcher reaches receiveEvent on this object.
   sDispatcher.setDefaultListener( this );

   sTonesPlayed = new Vector();   

   // The list exists before the thread starts, so no event finds sTonesPlayed null.
   sThread = new Thread(sDispatcher, "ToneManager");
   sThread.start();
}
}
