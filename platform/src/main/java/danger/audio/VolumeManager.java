package danger.audio;

import danger.app.Event;
import danger.app.EventType;
import danger.system.Preferences;
import danger.ui.EventManager;
import danger.util.DEBUG;

/**
   The VolumeManager class is used to manage the "virtual
   mixer" that controls all the volumes in the system. 

   Ten classes of volume are maintained with the VolumeManager. Each
   class of volume is used to control the levels of a particular group of
   sounds that are played on the device. A volume control for any class
   of sound can disable the playing of that class of sound entirely, or
   can control the range of loudness from full volume all the way down
   to silence.

   Volume values can range from 0 (Silent) to 100 (Max volume).

   Volume classes: 0 master, 1 foreground, 2 background, 4 system,
   5 keys, 7 buzzer, 8 flash, 9 trackball.
   */
public class VolumeManager 
{
   public static void displayState()
   {
      DEBUG.p("#### VolumeManager state ####");
      DEBUG.p("\tkMaster muted: "+isMuted( 0 ));
      DEBUG.p("\tkMaster volume "+getVolume(0));
  
      DEBUG.p("\tkForeground muted: "+isMuted( 1 ));
      DEBUG.p("\tkForeground volume "+getVolume(1));

      DEBUG.p("\tkBackground muted: "+isMuted( 2 ));
      DEBUG.p("\tkBackground volume "+getVolume(2));
      
      DEBUG.p("\tkSystem muted: "+isMuted( 4 ));
      DEBUG.p("\tkSystem volume "+getVolume(4));

      DEBUG.p("\tkKeys muted: "+isMuted(5));
      DEBUG.p("\tkKeys volume "+getVolume(5));

      DEBUG.p("\tkFlash muted: "+isMuted(8));

      DEBUG.p("\tkBuzzer muted: "+isMuted(7));

      DEBUG.p("\tkTrackball volume "+getVolume(9));
   }

//
// Sets all levels and mute states back to their defaults.
//
static void resetDefaults()
{

   // These levels match the initial sVolumeState table; change both together. Media stream classes
   // go to AudioManager, not the table.
   setVolume( 0,100 );
   setVolume( 3,100 );
   setVolume( 1,100 );
   setVolume( 2,100 );
   setVolume( 4,40 );
   setVolume( 5,40 );
   setVolume( 7,100 );
   setVolume( 8,100 );
   setVolume( 6,100 );
   setVolume( 9, 5 );

   // Each setMute also pushes the effective volume to AudioManager, so it runs after the levels
   // are set.
   setMute( 0,false );
   setMute( 3,false );
   setMute( 1,false );
   setMute( 2,false );
   setMute( 4,false );
   setMute( 5,false );
   setMute( 7,false );
   setMute( 8,false );
   setMute( 6,false );
   setMute( 9, false );
   
}

private static final class VolumeState
{
   VolumeState( int idClass, int level )
   {
      mLevel = level;
      mMuted = false;
      mIDClass = idClass;
   }

   private int    mIDClass;
   private int mLevel;
   private boolean    mMuted;
}

private static final int VOLUME_CLASSES=10;
/**
 * Entries are not ordered by class id; lookups scan for mIDClass. Ids missing here are ignored by
 * setters and read as unmuted at volume 100.
 */
private static final VolumeState[] sVolumeState =
{
    new VolumeState( 0, 100 ),
    new VolumeState( 3, 100 ),
    new VolumeState( 1, 100 ),
    new VolumeState( 2, 100 ),
    new VolumeState( 4, 40 ),
    new VolumeState( 5, 40 ),
    new VolumeState( 7, 100 ),
    new VolumeState( 8, 100 ),
    new VolumeState( 6, 100 ),
    new VolumeState( 9,5 )
    
};

// return the size of this guy.
private static final int pGetSizeOfVolumePool( )
{
    return (sVolumeState.length);
}
// return the class at this index.
private static final VolumeState pGetVolumeStateFromIndex( int index )
{
    // No bounds check; callers keep index below the table length.
    return( sVolumeState[ index ]);
}
// find the state for this volume.
private static final VolumeState pGetVolumeState( int idClass )
{
	// loop through the array.
    int sz = pGetSizeOfVolumePool( );
    for( int ii = 0; ii < sz; ii++ )
    {
		// if we have it, get out.
        VolumeState volume = pGetVolumeStateFromIndex(ii);
        if( volume.mIDClass == idClass )return( volume );
    }
    return( null );
}

// unknown classes report full volume
static int pGetVolume( int idClass )
{
    VolumeState vs = pGetVolumeState( idClass );
    if( vs != null )return( vs.mLevel );
    return( 100 );
}

// set it.
static void pSetVolume( int idClass, int volume )
{
    VolumeState vs = pGetVolumeState( idClass );
    if( vs != null )
    {
	vs.mLevel = volume;
	// Sends the effective level, combined with master and mute, as setMute does.
	AudioManager.setVolume(getVolume(idClass), idClass);
    }
}


// Set the volume using the profile
static void setVolumes( Profile profile )
{
		// set both
		pSetVolume( 1, profile.getForegroundVolume( ) );
		pSetVolume( 2, profile.getBackgroundVolume( ) );

		// Set system
		pSetVolume( 4, profile.getSystemVolume( ) );

		// For keys
		int volume = profile.getSystemVolume( ) * profile.getKeyVolume( ) / 100;

		pSetVolume( 5, volume );


		
		// set whether to mute buzzer and flash
		setMute( 7, !profile.allowBuzz( ) );

		setMute( 8, !profile.allowFlash( ) );

		// if trackball volume is 0 then set volume to 0
		if (profile.getTrackballVolume() == 0) {
		   pSetVolume( 9, 0);
		} else {
		   // TRACKBALL:  three volumes calculated from system volume
		         int trackballVol;
		         int systemVolume = profile.getSystemVolume();
		         
		         
		         // The profile trackball value is only tested for zero; otherwise system up to 20
		         // gives 5, 21 to 80 gives 10, above 80 gives 25.
		         if (systemVolume <= 20)
		         {
		            trackballVol = 5;
		         }
		         else
		         {
		            if (systemVolume <= 80)
		            {
		               trackballVol = 10;
		            }
		            else
		            {
		               trackballVol = 25;
		            }
		         }
		         	pSetVolume( 9, trackballVol);
		}
			
		// An unset preference reads true, which leaves the trackball unmuted.
		setMute(9, !Preferences.getBooleanValue("TRCL", true));
}


/**********************************************************************
 * Volume Manager Public Methods
 *********************************************************************/

public static void setVolume(int volClass, int level)
{
    // Media stream classes bypass the table: the level goes straight to AudioManager and event
    // EVENT_AUDIO_MEDIA_VOLUME_CHANGED is posted with class and level.
    if (AudioManager.isMediaStream(volClass))
    {
        AudioManager.setVolume(level, volClass);
        EventManager.processEvent(
            new Event(
                EventType.EVENT_AUDIO_MEDIA_VOLUME_CHANGED,
                volClass, level, null));
    }
    else
    {
        pSetVolume(volClass, level);
    }
}


   /***********************************************************************/

   /** This method gets the current volume for a particular class of volume.

       @param volClass   The class of sound to get the volume for.  
       @param isolated   This specifies if the volume returned should ignore
                         the Master volume class.  If you specify FALSE the
                         "real" volume, taking into account the Master volume
                         and the mute states, will be returned.  Otherwise,
                         the volume as set with the current volume class is
                         returned.

       @return The volume that has been set for the volClass given.  A value of
               0 means the class of sounds is unplayable (i.e. muted) or
               repesents "none", and value of 100 means play at max volume or
               represents "full".
   */
public static int getVolume(int volClass, boolean isolated )
{
    int vol = 0;

    if( isolated )return( pGetVolume( volClass ));

	// 
    // Only audible if neither the master nor this class is muted.
	//
    if( !isMuted( 0 ))
    {
        // Effective level is class times master over 100, e.g. class 40 with master 50 gives 20;
        // class 0 itself reports the master level.
        if( !isMuted( volClass ))vol = ( volClass == 0 ) ? pGetVolume( 0 ) : pGetVolume( volClass ) * pGetVolume( 0 ) / 100;
    }
	//
	int level = AudioManager.getDebugLevel( );
    if( level > 1 )
    {
        danger.util.DEBUG.p( "AUDIO:" + "GetVolume " + volClass + " = " + pGetVolume( volClass ) + ", " + vol );
    }
    return( vol );    
    
}

   /** This method gets the current "real" volume of the device for a particular
       class of sound.  The Master volume level will be taken into account in
       the returned value.  For example, the master class will report 0 if
       the user has set the Master volume to 0.

       @param volClass   The class of sound to get the real volume for. 

       @return The output volume that has been set for the volClass given.  A
               value of 0 means the class of sounds is unplayable (i.e. muted, or represents "none"), and value of 100 means play at max volume (or represents full, or maxmum volume).
   */
public static int getVolume( int volClass )
{
	// if it has a sound system number, then include it.
	if( AudioManager.isMediaStream( volClass ))return( AudioManager.getVolume( volClass ));
    // Media stream volumes come from AudioManager, with no master scaling or mute.
    return( getVolume( volClass, false ));
}

/**
    This method checks whether a particular class of sound is muted or not.

    @param volClass    The volume class to check the mute state of.
    @return      True - The class of sound is muted and will not play.  False -
                 The class of sound is not muted and will play.
    */
public static boolean isMuted( int volClass )
{
    VolumeState vs = pGetVolumeState( volClass );
    if( vs != null )return( vs.mMuted );
    return( false );
}


/**
   This method is used to set the mute state of a particular class of sounds.

   @param volClass  The class of sounds to mute or unmute.
   @param muteState True to mute, false to unmute.
   */
public static void setMute( int volClass, boolean muteState )
{
	// change the state.
 	VolumeState vs = pGetVolumeState( volClass );
    if( vs != null )
    {
		vs.mMuted = muteState;

		if( AudioManager.getDebugLevel( ) > 1 )
		{
	    	danger.util.DEBUG.p( "VolumeManager.SetMute " + volClass +  ' ' + muteState );
		}
		// Only this class's volume is pushed, so muting the master does not re-push the other
		// classes.
		AudioManager.setVolume( getVolume( volClass ), volClass );
	}
}

/**
	This method mutes the given class of sound.
	@param volClass    The volume class to mute.
	*/
public static void mute( int volClass )
{
	setMute( volClass, true );
}

/**
This method unmutes the given class of sound.
@param volClass    The volume class to unmute.
*/
public static void unmute( int volClass )
{
	setMute( volClass, false );
}

    static public void initialize(  )
    {
    }
}
