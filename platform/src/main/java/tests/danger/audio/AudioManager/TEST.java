package tests.danger.audio.AudioManager;

import danger.app.Event;
import danger.app.Listener;
import danger.audio.AudioException;
import danger.audio.AudioManager;
import danger.audio.Sound;
import danger.audio.VolumeManager;
import danger.ui.Bitmap;

import junit.framework.TestCase;

import tests.danger.audio.Common.Utils;
import tests.testmonkey.annotation.Bug;

/**
 * Tests of the static AudioManager API. Most tests register a media player named after the running
 * test method. This lets setUp find and remove a player left behind by an earlier run of the same
 * test.
 */
public class TEST extends TestCase {

	//for debugging output
	protected static final boolean VERBOSE=false;
	/**
	 * Each level is set and read back in turn. The last one stays in effect after the test, since
	 * nothing restores the earlier level.
	 */
	static final int [] DEBUG_LEVELS={
		0,
				1,
				2,
				16,
				32,
				64,
				128
	};

    /**
     * The isMediaStream tests expect this value and the ids below it to be media streams, and the
     * id one above it not to be.
     */
    protected static final int MEDIA_ID_DANGER_BASE = -1000;
    protected static final int MEDIA_ID_3RD_PARTY_BASE = 1000;
    /**
     * Expected not to be a registered media stream. It is used where a call must reject or ignore
     * an unknown id.
     */
    protected static final int INVALID_MEDIA_STREAM_ID = -500;

    protected static void log(String s)
    {
      // Output is printed only when VERBOSE is true; otherwise every log call is silent.
      if (VERBOSE)
      {
        System.out.println(s);
      }
    }

    /**
     * Zero means this test registered no player. Only the volume helper sets it. tearDown
     * unregisters it, and VolumeEventListener ignores events for any other id.
     */
    int registeredPlayerId; //stores ID if test registered a media player

    // variables for use in some (but not all) test cases:
    private Sound testSound;
    /**
     * Monitor shared by the test thread and the listener callbacks. The listeners write the two
     * flags below while holding it.
     */
    private Object testThread;
    /**
     * Set by VolumeEventListener when the change notice for registeredPlayerId arrives.
     * doTestOfSetMediaStreamVolume waits until it is true.
     */
    private boolean volumeChanged;
    /**
     * Holds the what code of the last event AudioEventListener saw; zero means none has arrived
     * yet.
     */
    private int audioEventReceived;

    /**
     * Set state used by the event-driven test cases.
     */
     protected synchronized void setUpSync()
     {
        // this test object serves as the monitor for event notification
        testThread = this;

        // Both flags are cleared before any listener is registered, so a leftover value cannot end
        // a wait or a poll early.
        volumeChanged=false;
        audioEventReceived=0;
        log("end of setUpSync(): audioEventReceived = " + audioEventReceived);
     }


     /**
      * Does nothing and ignores its argument, so the calls spread through the tests have no
      * effect.
      */
     protected void logMediaPlayers(int verboseValue)
     {
        // no-op; media player logging is disabled
     }

    /**
     * Called before each test method.
     */
    protected void setUp() throws Exception {
        // Cleared first so tearDown only unregisters an id that this test registered.
        registeredPlayerId=0;
        setUpSync();

        String myName = this.getName();

        testSound            = null;

        //unregister any leftover media player from previous test
        int oldId=AudioManager.getMediaStreamPlayerIDFromName(myName);
        if ((oldId != 0) && (AudioManager.isMediaStream(oldId))){
            try {
            AudioManager.unregisterMediaPlayer(oldId);
            } catch (RuntimeException e) {
            	// Only logged, so a failed cleanup does not abort the test before it runs.
            	log("setUp() before " + getName() + ": unregisterMediaPlayer threw AudioException: " + e.getMessage());
            }
        }

        log("Entering " + getName());
    }

    /**
     * Called after each test method.
     */
    protected void tearDown() throws Exception {
       	log("Leaving " + getName());
    	//unregister media player
    	if (AudioManager.isMediaStream(registeredPlayerId) ){
    		try {
    			AudioManager.unregisterMediaPlayer(registeredPlayerId);
    		} catch (RuntimeException e) {
    			log("tearDown() after " + getName() + ": unregisterMediaPlayer threw AudioException: " + e.getMessage());
    		}		
            // Reset even when unregistering threw, so the same id is not tried again.
            registeredPlayerId=0;
    	}

    	// Only test_isActive_whenMediaPlaying loads a sound. It is destroyed here so it is
    	// released even when that test fails.
    	if (testSound != null) {
            testSound.destroy();
            testSound=null;
    	}
    }

    ///////////////////////////////////////////////////////////////////////////
    //test cases

    /**
     * Verify that the canCreateRecorder() method returns TRUE on this platform.
     * 
     * @throws Exception if a problem occurs
     */
    public void test_canCreateRecorder() throws Exception
    {
        assertTrue("AudioManager.canCreateRecorder() returned false",
            AudioManager.canCreateRecorder());
    }

    /**
     * Verify that the createRecorder() method returns a non-null Recorder object.
     * 
     * @throws Exception if a problem occurs
     * @see Recorder#destroy
     */
    public void test_createRecorder() throws Exception
    {
        // create the recorder object under test
        try {
            assertNotNull("AudioManager.createRecorder() returned null",AudioManager.createRecorder());
        }
        catch (AudioException e) {
            fail("AudioManager.createRecorder() threw AudioException:"+e.getMessage());
        }
        
        // nothing to wrap up since we haven't added codec data to the Recorder()
    }

    /**
     * Verify that the method createSequence() method returns a non-null Sequence object reference.
     * 
     * @throws Exception if a problem occurs
     * @see Sequence#destroy
     */
    public void test_createSequence() throws Exception
    {
        // get a Sequence object to finish testing
        try {
            assertNotNull("AudioManager.createSequence() returned null",AudioManager.createSequence());
        }
        catch (AudioException e) {
            fail("AudioManager.createSequence() threw AudioException");
        }
        
        // nothing to wrap up since we haven't added codec data to the Sequence()
    }

    /**
     * Verify that the method createSound() returns non-null Sound object reference.
     * 
     * @throws Exception if a problem occurs
     * @see Sound#destroy
     */
    public void test_createSound() throws Exception
    {
        // get a Sound object to finish testing
        Sound testObject=null;
        try {
            testObject=AudioManager.createSound();
            assertNotNull("AudioManager.createSound() returned null",testObject);
        }
        catch (AudioException e) {
            fail("AudioManager.createSound() threw AudioException");
        }
        
        // nothing to wrap up since we haven't added codec data to the Sound()
    }

    /**
     * Verify that the method createStream() returns a non-null MediaStream object reference.
     * 
     * @throws Exception if a problem occurs
     * @see MediaStream#destroy
     */
    public void test_createStream() throws Exception
    {
        // get a MediaStream object to finish testing
        try {
            assertNotNull("AudioManager.createStream() returned null",AudioManager.createStream());
		}
        catch (AudioException e) {
            fail("AudioManager.createStream() threw AudioException: " + e.getMessage());
        }
        
        // nothing to wrap up since we haven't added codec data to the MediaStream()
    }

    /**
     * Verify that the setDebugLevel/getDebugLevel() method work for legal
     * values.
     *
     * @throws Exception if a problem occurs
     */
    public void test_getDebugLevel_setGetLegalValues() throws Exception
    {
        for (int i=0; i<DEBUG_LEVELS.length; i++) {
            int testValue=DEBUG_LEVELS[i];
            AudioManager.setDebugLevel(testValue);
            assertEquals("set/getDebugLevel() mis-match",
                testValue,AudioManager.getDebugLevel());
        }
    }

    /**
     * Verify that getMediaStreamIcon() method returns null for a media player
     * registered without an icon.
     * 
     * @throws Exception if a problem occurs
     */
    public void test_getMediaStreamIcon_null() throws Exception
    {
    	//register media player
        Listener listener = new Listener();
	    String myName = this.getName();
	    
	    int mediaPlayerID = 0;
	    try {
	    	Bitmap icon= null;  //generally needs and actual icon, but none required here
	    	// Registered under the test name, and registration with a null icon must still
	    	// succeed.
	    	mediaPlayerID = AudioManager.registerMediaPlayer(listener, myName, icon); //returns media stream id of match media player
	    } catch (RuntimeException e) {
	    	fail("registerMediaPlayer threw RuntimeException: " + e.getMessage());
	    } finally {
	    	logMediaPlayers(mediaPlayerID);
	    }
	    
	    assertTrue("invalid media stream id: " + mediaPlayerID, AudioManager.isMediaStream( mediaPlayerID ));

	    //can only check icon after registration 
	    Bitmap bitmap=AudioManager.getMediaStreamIcon(mediaPlayerID);


	    //unregister media player
	    try {
	    	// Unregistered before the assertion below, so a failing icon check does not leave the
	    	// player registered.
	    	AudioManager.unregisterMediaPlayer(mediaPlayerID);
	    } catch (RuntimeException e) {
	    	fail("unregisterMediaPlayer(" + mediaPlayerID + ") threw AudioException: " + e.getMessage());
	    }

	    assertNull("AudioManager.getMediaStreamIcon() returned a non-null icon",
	    		bitmap);
    }

    /**
     * Verify that getMediaStreamPlayerName() method returns the name used to
     * register the MediaStream.
     * 
     * @throws Exception if a problem occurs
     */
    public void test_getMediaStreamPlayerName() throws Exception
    {
    	//register media player
        Listener listener = new Listener();
	    String myPlayerName = this.getName();
	    int mediaPlayerID = 0;
	    try {
	    	Bitmap icon= null;  //generally needs and actual icon, but none required here
	    	mediaPlayerID = AudioManager.registerMediaPlayer(listener, myPlayerName, icon); //returns media stream id of match media player
	    } catch (RuntimeException e) {
	    	fail("registerMediaPlayer threw RuntimeException: " + e.getMessage());
	    } finally {
	    	logMediaPlayers(mediaPlayerID);
	    }
	    
	    assertTrue("invalid media stream id: " + mediaPlayerID, AudioManager.isMediaStream( mediaPlayerID ));

	    //can only check name after registration 
	    String playerName=AudioManager.getMediaStreamPlayerName(mediaPlayerID);


	    //unregister media player
	    try {
	    	// Done before the name check, so a mismatch still leaves nothing registered.
	    	AudioManager.unregisterMediaPlayer(mediaPlayerID);
	    } catch (RuntimeException e) {
	    	fail("unregisterMediaPlayer(" + mediaPlayerID + ") threw AudioException: " + e.getMessage());
	    }

	    assertEquals("AudioManager.getMediaStreamPlayerName() returned wrong value",
		    	myPlayerName, playerName);
    }

    /**
     * Verify that the isActive() method returns false when when no MediaPlayers
     * or MediaStreams are active.
     * 
     * @throws Exception if a problem occurs
     */
    public void test_isActive_noAudio() throws Exception {
        assertFalse("AudioManager.isActive() returned true when no audio playing",
                AudioManager.isActive());
    }

    /**
     * Verify that the isActive() returns true while a Sound is playing.
     * <p>The test will fail if the number of times isActive() returns false
     * while waiting for the Sound to stop is greater than the number of times
     * it returns true.</p>
     * <p>Note that the test may fail intermittently if interrupted by other
     * audio activity.</p>
     * 
     * @throws Exception if a problem occurs
     * @see AudioManager.isActive
     */
    public void test_isActive_whenMediaPlaying() throws Exception
    {   	
		int soundId = Utils.SYSTEM_SOUNDS[1];  //new test sound

    	int isActiveYesCount = 0;
		int isActiveNoCount = 0;

		AudioEventListener aListener = new AudioEventListener();
		// Registered before play() so the stop event cannot arrive unobserved.
		AudioManager.registerForAudioEvents(aListener);
		try {

    	testSound  = Sound.load( soundId );
    	assertNotNull("Sound.load(" + soundId + ") returned null", testSound);
        testSound.play();

        log(getName() + ": right before while loop (waiting for event), " +
        		"audioEventReceived = " + audioEventReceived);

    	// Busy-polls isActive() until AudioEventListener records an event. Any event ends the
    	// loop, not only a stop; the assertion below checks which one it was.
    	while ( audioEventReceived == 0 )  {

       		log(getName() + " in while loop, audioEventReceived = " +
       				audioEventReceived + ", isActive() = " +
       				AudioManager.isActive());


    		// The flag is checked again under the monitor, so no isActive() sample is counted
    		// after the event was recorded.
    		synchronized (testThread) {
    			if (audioEventReceived == 0) {
    				if ( AudioManager.isActive() ) {
    					isActiveYesCount++;
    				}
    				else isActiveNoCount++;
    			}
    			else break;
    		}
    	}

        //verify that the event received was what we expected
        assertEquals("WHAT_SOUND_STOPPED", Utils.getAudioEventName(audioEventReceived));

        log(getName() + ": isActiveYesCount = " + isActiveYesCount);
        log(getName() + ": isActiveNoCount = " + isActiveNoCount);

    	// A majority vote. A few false readings, such as before playback has begun, are tolerated
    	// as long as true readings outnumber them. For example, 3 false and 40 true passes, while
    	// 41 false and 40 true fails.
    	if ( isActiveNoCount > isActiveYesCount ) {
    		fail("AudioManager.isActive() returned false while sound playing");
    	}
    	
    	} finally {
    	//unregister event listener
    	AudioManager.unregisterForAudioEvents(aListener);
    	}
    }

    /**
     * Verify that the isBuiltIn() method returns true.
     * 
     * @throws Exception if a problem occurs
     */
    public void test_isBuiltIn() throws Exception {
        //not sure how to change the built-in status to test false
		assertTrue("AudioManager.isBuiltIn() returned false",
                AudioManager.isBuiltIn());
    }

    /**
     * Verify that the media player registration status is true for a registered
     * media player.
     * 
     * @throws Exception if a problem occurs
     * @see isMediaPlayerRegistered()
     */
    public void test_isMediaPlayerRegistered_registered() throws Exception
    {
    	//register media player
        Listener listener = new Listener();
	    String myName = this.getName();
	    
	    int mediaPlayerID = 0;
	    try {
	    	Bitmap icon= null;  //generally needs and actual icon, but none required here
	    	mediaPlayerID = AudioManager.registerMediaPlayer(listener, myName, icon); //returns media stream id of match media player
	    } catch (RuntimeException e) {
	    	fail("registerMediaPlayer threw RuntimeException: " + e.getMessage());
	    } finally {
	    	logMediaPlayers(mediaPlayerID);
	    }
	    
	    assertTrue("invalid media stream id: " + mediaPlayerID, AudioManager.isMediaStream( mediaPlayerID ));

	    // Looked up by listener rather than by id or name.
	    boolean isRegistered = AudioManager.isMediaPlayerRegistered(listener);


	    //unregister media player
	    try {
	    	AudioManager.unregisterMediaPlayer(mediaPlayerID);
	    } catch (RuntimeException e) {
	    	fail("unregisterMediaPlayer(" + mediaPlayerID + ") threw AudioException: " + e.getMessage());
	    }

		assertTrue("isMediaPlayerRegistered() returned false for registered listener",
				isRegistered);
    }

    /**
     * Verify that the media player registration status is false for an unregistered
     * listener.
     * 
     * @throws Exception if a problem occurs
     * @see isMediaPlayerRegistered()
     */
    public void test_isMediaPlayerRegistered_notRegistered() throws Exception
    {
        // just create a listener we never plan to register
        Listener listener = new Listener();

		// A listener that was never registered must report false.
		assertFalse("isMediaPlayerRegistered() returned true for unregistered listener",
				AudioManager.isMediaPlayerRegistered(listener) );
    }

    /**
     * Verify that a known valid MediaStream ID is indeeed a MediaStream.
     * 
     * @see AudioManager.isMediaStream
     */
    public void test_isMediaStream_valid1()
    {
		// MEDIA_ID_DANGER_BASE itself, the upper end of the range expected to be media streams.
		assertTrue("AudioManager.isMediaStream(-1000) returned false",
				AudioManager.isMediaStream(MEDIA_ID_DANGER_BASE));
    }

    /**
     * Verify that a known valid MediaStream ID is indeeed a MediaStream.
     * 
     * @see AudioManager.isMediaStream
     */
    public void test_isMediaStream_valid2()
    {
		assertTrue("AudioManager.isMediaStream(-1001) returned false",
				AudioManager.isMediaStream(MEDIA_ID_DANGER_BASE-1));
    }

    /**
     * Verify that a known valid MediaStream ID is indeeed a MediaStream.
     * 
     * @see AudioManager.isMediaStream
     */
    public void test_isMediaStream_valid3()
    {
		assertTrue("AudioManager.isMediaStream(-1150) returned false",
				AudioManager.isMediaStream(MEDIA_ID_DANGER_BASE - 150));
    }

    /**
     * Verify that a known invalid MediaStream ID is not a MediaStream.
     * 
     * @see AudioManager.isMediaStream
     */
    public void test_isMediaStream_invalid1()
    {   	
		// One above the base, just outside the range expected to be media streams.
		assertFalse("AudioManager.isMediaStream(-999) returned true",
				AudioManager.isMediaStream(MEDIA_ID_DANGER_BASE+1));
    }

    /**
     * Verify that isMediaStreamPlaying() method correctly indicates that a
     * non-playing MediaStream is not active.
     * 
     * @throws Exception if a problem occurs
     * @see AudioManager.isMediaStreamPlaying
     */
    public void test_isMediaStreamPlaying_validIdNotPlaying() throws Exception
    {   	
        boolean activeStatus;

        //register player without calling play()
        Listener listener = new Listener();
        int mediaId=0;
	    // Not wrapped in try, so any exception from registration fails the test directly.
	    mediaId = AudioManager.registerMediaPlayer(listener, this.getName(), null); //returns media stream id of match media player
		assertTrue("AudioManager.isMediaStream(" + mediaId + ") returned false",
				AudioManager.isMediaStream(mediaId));

		// Registered but never played, so it must report not playing.
		activeStatus = AudioManager.isMediaStreamPlaying(mediaId);
		assertFalse("AudioManager.isMediaStreamPlaying(" + mediaId +
				") returned true", activeStatus);
		
		//unregister the media player
		AudioManager.unregisterMediaPlayer( mediaId );
		mediaId=0;
    }

    /**
     * Verify that isMediaStreamPlaying() method returns false when called
     * with an invalid MediaStream ID.
     * <p>Note that a prima facie reading of the API documentation indicates
     * that an exception should be thrown in this case.</p>
     * 
     * @throws Exception if a problem occurs
     * @see AudioManager.isMediaStreamPlaying
     */
    public void test_isMediaStreamPlaying_invalidId1() throws Exception
    {
    	int mediaId = INVALID_MEDIA_STREAM_ID;
    	
    	// The id is first confirmed not to be a stream; otherwise the playing check below would
    	// prove nothing.
    	boolean isStream = AudioManager.isMediaStream(mediaId);

		assertFalse("AudioManager.isMediaStream(" + mediaId +
				") returned true", isStream);

		boolean rc = false;
		// Either outcome passes. An exception is only logged and rc stays false, and a normal
		// return must give false.
		try {
			rc = AudioManager.isMediaStreamPlaying(mediaId);
		} catch (Exception e) {
            log(getName() + ": AudioManager.isMediaStreamPlaying(" + mediaId + ") threw Exception (expected?): " + e);
		}
        assertFalse("AudioManager.isMediaStreamPlaying(" + mediaId + ") returned true", rc);
    }

    /**
     * Verify that isMediaStreamPlaying() method returns the appropriate Boolean
     * status when the MEDIA_ANY stream ID is passed in.
     * 
     * @throws Exception if a problem occurs
     * @see AudioManager.isMediaStreamPlaying
     */
    public void test_isMediaStreamPlaying_any1() throws Exception
    {
        // 0 asks about any stream, so the check assumes no other audio is playing on the device.
        boolean isPlaying = AudioManager.isMediaStreamPlaying(0); // MEDIA_ANY

    	assertFalse("isMediaStreamPlaying(MEDIA_ANY) returned true when no media was playing!?",
    			isPlaying);
    }

    /**
     * Verify that registerForAudioEvents() method throws an Exception when
     * passed a null Listener.
     * <p>Note that a prima facie reading of the API documentation indicates
     * that an exception should be thrown in this case.</p>
     *
     * @see AudioManager.registerForAudioEvents
     */
    @Bug(bugNumber=49703, dateFiled="2/23/07")
    public void test_registerForAudioEvents_nullListener()
    {
        try {
            AudioManager.registerForAudioEvents(null);
            // fail() throws AssertionFailedError, which is an Error rather than an Exception. The
            // catch below does not swallow it, so a call that returns normally fails the test.
            fail("AudioManager.registerForAudioEvents(null) did not throw any Exception");
        }
        catch (Exception e) {
            log(getName() + ": AudioManager.registerForAudioEvents(null) threw (expected) Exception: " + e);
        }
    }
    
    /**
     * Verify that registerMediaPlayer() returns a valid ID that matches the one
     * returned by getMediaStreamPlayerIDFromName().
     * 
     * @throws Exception if a problem occurs
     * @see isMediaPlayerRegistered()
     */
    public void test_registerMediaPlayer() throws Exception
    {
    	//register media player
        Listener listener = new Listener();
	    String myName = this.getName();
	    
	    int mediaPlayerID = 0;
	    try {
	    	Bitmap icon= null;  //generally needs and actual icon, but none required here
	    	mediaPlayerID = AudioManager.registerMediaPlayer(listener, myName, icon); //returns media stream id of match media player
	    } catch (RuntimeException e) {
	    	fail("registerMediaPlayer threw RuntimeException: " + e.getMessage());
	    } finally {
	    	log(getName() + ": after calling registerMediaPlayer, mediaPlayerId=" + mediaPlayerID);
	    	logMediaPlayers(mediaPlayerID);
	    }
	    
	    assertTrue("invalid media stream id: " + mediaPlayerID, AudioManager.isMediaStream( mediaPlayerID ));
		log(getName() + ": registerMediaPlayer() returned id = " + mediaPlayerID);

		//use get method to check mediaPlayerID is stored correctly
		int mediaPlayerID2 = AudioManager.getMediaStreamPlayerIDFromName(myName);
		log(getName() + ": getMediaStreamPlayerIDFromName() returned id = " + mediaPlayerID2);
		assertEquals("getMediaStreamPlayerIDFromName() returned different id from registerMediaPlayer()",
				mediaPlayerID, mediaPlayerID2);
		assertTrue("invalid media stream id: " + mediaPlayerID2, AudioManager.isMediaStream( mediaPlayerID2 ));

	    //unregister media player
	    try {
	    	AudioManager.unregisterMediaPlayer(mediaPlayerID);
	    } catch (RuntimeException e) {
	    	fail("unregisterMediaPlayer(" + mediaPlayerID + ") threw AudioException: " + e.getMessage());
	    }
    }

    /**
     * Verify that registerMediaPlayer() throws a RuntimeException when
     * called with a previously used name.
     * 
     * @throws Exception if a problem occurs
     */
    public void test_registerMediaPlayer_duplicateName() throws Exception
    {
    	//register media player
        Listener listener1 = new Listener();
        Listener listener2 = new Listener();
        // A fixed name that is not tied to the test name, so setUp's leftover cleanup does not
        // cover it. The block below removes it instead.
        final String myName = "DuplicateNameTest";

        //intialized to 0 so unregister code
        //(in "finally" clause) is called right
	    int mediaPlayerID1 = 0, mediaPlayerID2 = 0;

	    //remove earlier version of this test media player
	    	int mediaStreamID = AudioManager.getMediaStreamPlayerIDFromName(myName);
	    	// Zero means no player holds the name.
	    	if ( mediaStreamID != 0 ) {
				AudioManager.unregisterMediaPlayer( mediaStreamID );
	    	}

	    // register a little something
	    try {
	    	mediaPlayerID1 = AudioManager.registerMediaPlayer(listener1, myName, null);
	    } catch (RuntimeException e) {
            fail("first call to registerMediaPlayer() threw unexpected " + e);
	    }
	    logMediaPlayers(mediaPlayerID1);

	    // now try registering that same media player name again
	    try {
	    	// Must throw because listener1 already holds the name. When it throws, mediaPlayerID2
	    	// stays 0.
	    	mediaPlayerID2 = AudioManager.registerMediaPlayer(listener2, myName, null);
	    	// AssertionFailedError is not a RuntimeException, so this failure passes through the
	    	// catch below.
	    	fail("expected exception was NOT thrown by registerMediaPlayer()");
	    } catch (RuntimeException e) {
	    	log(getName() + ": (EXPECTED) RuntimeException was caught: " + e);
	    } finally {
	    	//unregister media player again
	    	if ( mediaPlayerID2 != 0 ) {
	    		// Non-zero only if the second registration returned instead of throwing. In that
	    		// case both ids are released.
	    		AudioManager.unregisterMediaPlayer( mediaPlayerID2 );
	    	}
	    	if ( mediaPlayerID1 != 0 ) {
	    		AudioManager.unregisterMediaPlayer( mediaPlayerID1 );
	    	}
	    	log("Just before leaving " + getName() + ":");
	    	logMediaPlayers(mediaPlayerID1);
	    	
	    }
    }

    /**
     * Helper method for setMediaStreamVolume test cases.
     * 
     * @param newVolume the volume value to use on the Test MediaStream
     * @throws Exception if an exception occurs
     */
    protected void doTestOfSetMediaStreamVolume(int newVolume) throws Exception
    {
       // delegate volume request if its for our id
       VolumeEventListener testVolumeListener = new VolumeEventListener();
       int currentVolume;
       String myName = this.getName();
       log("In doTestOfSetMediaStreamVolume("+newVolume+"), myName = "+myName);

       //register media stream
       try {
           // Stored in registeredPlayerId so tearDown unregisters it and VolumeEventListener acts
           // only on this player.
           registeredPlayerId = AudioManager.registerMediaPlayer(testVolumeListener, myName, null);
       } catch (RuntimeException e) {
           fail("registerMediaPlayer threw RuntimeException: " + e.getMessage());
       } finally {
           logMediaPlayers(registeredPlayerId);
       }
       assertTrue("invalid media player id: " + registeredPlayerId,
               AudioManager.isMediaStream(registeredPlayerId));


   		log(getName() + ": right before call to setMediaStreamVolume()");
   		// This only requests the change. The listener receives the request event and applies it
   		// with VolumeManager.setVolume, then gets the change notice that sets volumeChanged.
   		AudioManager.setMediaStreamVolume(registeredPlayerId, newVolume);

    	log(getName() + ": right before calling testThread.wait()");
    	// The flag is tested in a loop under the monitor. A notice that arrived before wait() is
    	// not missed, and a spurious wakeup just waits again. The wait has no timeout, so the test
    	// blocks until the notice arrives.
    	synchronized (testThread) {
    		while (volumeChanged == false) {
    			testThread.wait();
    		}
    	}

    	log(getName() + ": after wait() returned, about to call getMediaStreamVolume()");
        //get the volume Level
		currentVolume = AudioManager.getMediaStreamVolume(registeredPlayerId);
		log(getName() + ": getMediaStreamVolume() returned " + currentVolume);

		assertEquals("set/getMediaStreamVolume mismatch", newVolume, currentVolume);
    }

    /**
     * Verify that setMediaStreamVolume() method sets the minimum volume (0).
     * 
     * @throws Exception if a problem occurs
     * @see AudioManager.setMediaStreamVolume
     * @see AudioManager.getMediaStreamVolume
     */
    public void test_setMediaStreamVolume_min() throws Exception
    {
    	// 0 is the low end of the 0-100 range that the request event carries.
    	doTestOfSetMediaStreamVolume(0);
    }

    /**
     * Verify that setMediaStreamVolume() method sets the full volume (100).
     * 
     * @throws Exception if a problem occurs
     * @see AudioManager.setMediaStreamVolume
     * @see AudioManager.getMediaStreamVolume
     */
    public void test_setMediaStreamVolume_full() throws Exception
    {
    	// 100 is the high end of the 0-100 range that the request event carries.
    	doTestOfSetMediaStreamVolume(100);
    }

    /**
     * Verify that unregisterMediaPlayer() method successfully unregisters
     * 20 media players registered in sequential order.
     * 
     * @throws Exception if a problem occurs
     * @see AudioManager.unregisterMediaPlayer
     */
    public void test_unregisterMediaPlayer_manySequentialPlayers()
        throws Exception
    {
        int mediaId=0;
        // Each player is released before the next is registered, so at most one of these is
        // registered at a time. The names player1 to player20 are not tied to the test name, so
        // setUp's cleanup does not cover them.
        for (int i = 0; i < 20; i++) { 
        	String name = new String("player"+(i+1));

        	Listener l = new Listener();
        	try {
        		mediaId = AudioManager.registerMediaPlayer( l , name, null);
        	} catch ( Exception e) {
        		e.printStackTrace();
        		fail("i="+i+", registerMediaPlayer() threw " + e);
        	}
        	log(getName() + ": in for loop (i=" + i +
        			"), after call to registerMediaPlayer():");
        	logMediaPlayers(mediaId);
        	
       		//de-register player
       		try {
               AudioManager.unregisterMediaPlayer(mediaId);
       		} catch ( Exception e) {
       		   	e.printStackTrace();
       			fail("AudioManager.unregisterMediaPlayer(" + mediaId + ")"
           				+ " threw " + e);
       		}
            log(getName() + ": in for loop (i=" + i +
            		"), after call to unregisterMediaPlayer():");
       		logMediaPlayers(mediaId);
        }
    }

    /**
     * Verify that unregisterMediaPlayer() method successfully unregisters
     * a registered media player.
     * 
     * @throws Exception if a problem occurs
     * @see AudioManager.unregisterMediaPlayer
     */
    public void test_unregisterMediaPlayer_validId() throws Exception
    {
        //create the Listener
        String myName = this.getName();
        int registeredId = 0;
        VolumeEventListener volumeListener = new VolumeEventListener();
        assertNotNull("failed to create listener", volumeListener);

        // Checked first, so the true result later shows that registration caused it.
        assertFalse("isMediaPlayerRegistered() returned true before player registered", AudioManager.isMediaPlayerRegistered(volumeListener));

        // register the test media player
        registeredId = AudioManager.registerMediaPlayer( volumeListener, myName,null);
        // A zero id is treated as a failed registration before the id itself is checked.
        if ( registeredId == 0 ) {
           	fail("Failed to register media player (mediaPlayerId=" + registeredId + ")");
        }
        if ( ! AudioManager.isMediaStream(registeredId) ) {
           	fail("Failed to register media player (mediaPlayerId=" + registeredId + ")");
        }
        assertTrue("isMediaPlayerRegistered() returned false after player registered", AudioManager.isMediaPlayerRegistered(volumeListener));

        //unregister player
        AudioManager.unregisterMediaPlayer(registeredId);
        // After unregistering, the lookup by listener must report false again.
        assertFalse("isMediaPlayerRegistered() returned true after unregister", AudioManager.isMediaPlayerRegistered(volumeListener));
   }
    
    /**
     * Verify that unregisterMediaPlayer() method throws an AudioException when
     * passed an invalid id.
     * <p>Note that a prima facie reading of the API documentation indicates
     * that an exception should be thrown in this case.</p>
     * 
     * @throws Exception if a problem occurs
     * @see AudioManager.unregisterMediaPlayer
     */
    public void test_unregisterMediaPlayer_invalidId()
        throws Exception
    {
    	try {
    		// The exact exception type is not checked, so any RuntimeException passes. fail()
    		// throws an Error, so the catch below does not catch it.
    		AudioManager.unregisterMediaPlayer(INVALID_MEDIA_STREAM_ID);
    		fail("unregisterMediaPlayer(" + INVALID_MEDIA_STREAM_ID +
    				") did NOT throw the expected AudioException.");
    	} catch (RuntimeException e) {
            log(getName() + ": expected AudioException received: " + e.getMessage());
    	}
    }
    
    /**
     * Verify that unregisterMediaPlayer() method throws an Exception when called 
     * a second time on the same MediaStream.
     * <p>Note that a prima facie reading of the API documentation indicates
     * that an exception should be thrown in this case.</p>
     * 
     * @throws Exception if a problem occurs
     * @see AudioManager.unregisterMediaPlayer
     */
    public void test_unregisterMediaPlayer_calledTwice()
    	throws Exception
    {
    	//register media player
        Listener listener = new Listener();
	    String myName = this.getName();
	    
	    int mediaPlayerID = 0;
	    try {
	    	Bitmap icon= null;  //generally needs and actual icon, but none required here
	    	mediaPlayerID = AudioManager.registerMediaPlayer(listener, myName, icon); //returns media stream id of match media player
	    } catch (RuntimeException e) {
	    	fail("registerMediaPlayer threw RuntimeException: " + e.getMessage());
	    } finally {
	    	logMediaPlayers(mediaPlayerID);
	    }
	    
	    assertTrue("invalid media stream id: " + mediaPlayerID, AudioManager.isMediaStream( mediaPlayerID ));

	    assertTrue("isMediaPlayerRegistered() returned false for registered listener",
	    		AudioManager.isMediaPlayerRegistered(listener));

	    //unregister media player first time
	    try {
	    	AudioManager.unregisterMediaPlayer(mediaPlayerID);
	    } catch (RuntimeException e) {
	    	fail("first call to unregisterMediaPlayer(" + mediaPlayerID +
	    			") threw unexpected AudioException: " + e.getMessage());
	    }

	    //unregister media player second time (yes, it's on purpose)
	    try {
	    	// The id is no longer registered, so this second call must throw.
	    	AudioManager.unregisterMediaPlayer(mediaPlayerID);
	    	fail("second call to unregisterMediaPlayer(" + mediaPlayerID +
	    			") did NOT throw expected AudioException.");
	    } catch (RuntimeException e) {
	    	// The message must match exactly. For an id of -1003 it reads "Media stream ID not
	    	// registered: -1003".
	    	assertEquals("Received expected AudioException, but with unexpected message",
	    			"Media stream ID not registered: " + mediaPlayerID,
	    			e.getMessage());
	    }
    }

    //////////////////////////////////////////////////////////////////////
    //support classes for these test cases
	private class VolumeEventListener extends Listener {
		/**
		 * Handles volume requests and change notices for registeredPlayerId only. Anything else
		 * goes to Listener's default handling.
		 */
		public boolean receiveEvent( Event event ) {
	        boolean handled=false;
			int mediaStreamId;

			int eventType = event.getType();
			switch (eventType) {
			case -122: // volume change requested for a media stream
				// Requests for other streams are left unhandled.
				if ((mediaStreamId=event.getWhat()) == registeredPlayerId) {
					//data = (int)(range:0-100)
					VolumeManager.setVolume(mediaStreamId,event.data);
					handled=true;
				}
				break;
			case -117: // media stream volume changed
				mediaStreamId=event.getWhat();
				// Notices for other streams do not wake the waiting test.
				boolean doNotify = (mediaStreamId == registeredPlayerId);

				//call synchronized to guarantee test thread blocks on wait()
				if (doNotify) {
					log("VolumeEventListener.receiveEvent: calling testThread.notify()");
					// The flag is set and the notify sent under the monitor the waiter holds, so
					// the change cannot land between the waiter's check and its wait().
					synchronized (testThread) {
						volumeChanged = true;
						testThread.notifyAll();
						handled=true;
					}
				}
				break;
			default:
			}
			if (handled) return true;
			// Unhandled events go to Listener's own receiveEvent.
			return super.receiveEvent(event);
		}
	}

	private class AudioEventListener extends Listener {
		/**
		 * Records every event it receives and treats the audio codes listed below as handled.
		 */
		public boolean receiveEvent(Event event) {
			int what = event.getWhat();
			boolean handled=false;
			int eventType = event.getType();

			// Recorded for every event before the type is checked, so the what code of any event
			// ends the polling loop in test_isActive_whenMediaPlaying.
			synchronized (testThread) {
				audioEventReceived = what;
			}


			switch (eventType) {
			case -18: // audio event
				// Every listed code from -16 to -1 counts as handled, and only -2 is logged. Other
				// what codes fall through to the default handling.
				switch (event.getWhat()) {
				case -16:
					handled=true;
					break;
				case -15:
					handled=true;
					break;
				case -14:
					handled=true;
					break;
				case -13:
					handled=true;
					break;
				case -12:
					handled=true;
					break;
				case -11:
					handled=true;
					break;
				case -10:
					handled=true;
					break;
				case -9:
					handled=true;
					break;
				case -8:
					handled=true;
					break;
				case -7:
					handled=true;
					break;
				case -6:
					handled=true;
					break;
				case -5:
					handled=true;
					break;
				case -4:
					handled=true;
					break;
				case -3:
					handled=true;
					break;
				case -2: // sound stopped
					log("AudioEventListener:receiveEvent() received Event.WHAT_SOUND_STOPPED");
					handled=true;
					break;
				case -1:
					handled=true;
					break;
				default:
				} //switch(event.getWhat)
			} //switch eventType

			// Wakes threads waiting on the monitor. The isActive test polls instead of waiting, so
			// it relies on the field written above.
			if (handled) {
				synchronized (testThread) {
					testThread.notifyAll();
				}
				return true;
			}
			return super.receiveEvent(event);
		} //receiveEvent() 
	} //inner class AudioEventListener
	 
} //TEST class for AudioManager
