/*
 * JUnit tests for MMAPI players. Each test builds a tone-device player, a MIDI file player and a
 * WAV file player, realizes them in turn, attaches MyPlayerListener instances and blocks on the
 * listener's monitor until the expected events arrive or a timeout passes. One test checks that a
 * loop count of two gives exactly two END_OF_MEDIA events and no later restart. The other checks
 * that a removed listener gets no events. If a player fails to realize, it and the players after
 * it are closed before the failure, and every player is closed again in an outer finally block.
 */
package tests.javax.microedition.media.Player;

import java.io.FileInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

import junit.framework.TestCase;

public class TEST extends TestCase {

	/**
	 * Filled in by initialize(), which the instance initializer runs before the constructor body.
	 */
	protected String TONE;
	protected String VOLUME;
	protected String TONE_DEVICE_LOCATOR;
	
	/**
	 * The file players read fixed paths on the device's removable storage, so creating them throws
	 * IOException if those files are absent.
	 */
	protected Player [] getPlayers() throws IOException, MediaException {
		return new Player [] {
				Manager.createPlayer ( "device://tone" ),
				Manager.createPlayer(new FileInputStream("/removable0/tests/resources/javax/microedition/media/sp_midi.mid"), "audio/midi"),
				Manager.createPlayer(new FileInputStream("/removable0/tests/resources/javax/microedition/media/tck1.wav"), "audio/wav")
		};
	}
	
	/**
	 * Ignores both arguments and reports every control as supported.
	 */
	protected boolean isControlSupported(String url, String controlName) {
		
		return true;
	}

    /**
     * This test should exercise the following API: javax.microedition.media.Player.setLoopCount(int count) javax.microedition.media.PlayerListener.playerUpdate((Player player, String event, Object eventData)
     */
    public void test_Player2062() throws java.io.IOException, javax.microedition.media.MediaException {
    	Player urls[] = getPlayers();
    	long timeout = 20000;
    	Player p = null; 
    	
    	try {
    	for (int i = 0; i < urls.length; i++) {
    	        try {
    	            p=urls[i];
    	            p.realize();
    	        } catch (MediaException me) {
    	            // Closed before fail, with the players after it, because fail throws and the
    	            // finally block below is not yet entered.
    	            for (int j = i; j < urls.length; j++) {urls[j].close();}
    	            fail("URL: " + urls[i] + " Unexpected exception: " + me);

    	        }
    	        
        		/* Set tone if tone control exists */
                ToneControl tc=(ToneControl)p.getControl("ToneControl");
                if (tc!=null) {
                	byte[] sequence = {(byte)0xfe,0x01,(byte)0xf7,0x40,0x3c,0x08};
                	tc.setSequence(sequence);   //play one long note.
                }
                
    	        MyPlayerListener mpl =new MyPlayerListener();
    	        p.addPlayerListener(mpl);
    	        try {
        	        // Holding the listener's lock from clear() through start() makes any event
        	        // raised by start wait until mpl.wait releases the lock, so no notification is
        	        // lost.
        	        synchronized (mpl) {
        	        	mpl.clear();
        	        	
		                // With two loops the media should end twice, so two END_OF_MEDIA events
		                // are expected.
		                p.setLoopCount(2);
		                p.start();
		                
		                 /* If TIME_UNKNOWN skip rest of test */
		                 if (p.getDuration() == Player.TIME_UNKNOWN) 
			                System.out.println("URL: " + urls[i] + " -- TIME_UNKNOWN");
			                else if (p.getDuration()!=0) {
			
			                 /* Make sure Player has been played 2 times */
			            
			                 /* Wait until playback has completed */
							while(!mpl.isEnded()) {
					            try {
					            	mpl.clearUpdated();
					            	// getDuration is in microseconds, so dividing by 1000 gives
					            	// milliseconds; for a 3,000,000 µs clip the wait is 3000 +
					            	// 20000 = 23000 ms.
					            	mpl.wait(p.getDuration()/1000+timeout);
					            	// updated was cleared before the wait, so if it is still false
					            	// the wait ended with no event at all.
					            	if (!mpl.isUpdated())  fail("URL: " + urls[i] + ". END_OF_MEDIA event never delivered.");
		                    	} 
		                    	catch (InterruptedException ie) { 
		                    		fail("URL: " + urls[i] + " InterruptedException thrown"); 
		                    	}
							}	                 
	        	    	    // If only the first END_OF_MEDIA has arrived, clear the flag and wait
	        	    	    // for the second; otherwise the count must already be 2.
	        	    	    if (mpl.getEndedCount() == 1) {
	        	    	    	mpl.clearEnded();
	        	    	    	while(!mpl.isEnded()) {
	        	    	            try {
	        	    	            	mpl.clearUpdated();
	        	    	            	mpl.wait(p.getDuration()/1000+timeout);
	        	    	            	if (!mpl.isUpdated())  fail("URL: " + urls[i] + ". END_OF_MEDIA event never delivered.");
	        	                	} 
	        	                	catch (InterruptedException ie) { 
	        	                		fail("URL: " + urls[i] + " InterruptedException thrown"); 
	        	                	}
	        	    	    	}
	        	    	    	if (mpl.getEndedCount() != 2)
	        	    	    		fail("URL: " + urls[i] + " 1. END_OF_MEDIA delivered more than expected!");
	        	    	    } else if (mpl.getEndedCount() != 2) 
	        	    	    	fail("URL: " + urls[i] + " 2. END_OF_MEDIA delivered more than expected!");
	        	    		
		                    /* Check that player has stopped playing */
		                    if (p.getState() == Player.STARTED) 
		                    	fail("URL: " + urls[i] + " Played more times than expected");
		                    
		                    
		                    /* After playback has completed, no further STARTED event should arrive */
		                    mpl.clear();
							// Each pass clears the flags and waits; a quiet wait of 21 s ends the
							// loop, other events loop again, and a STARTED event exits the loop
							// and fails below.
							while(!mpl.isStarted()) {
			                    try {
			                    	mpl.clear();
	        	                    mpl.wait(1000+timeout);
			                    	if (!mpl.isUpdated()) break;
								} 
			                    catch (InterruptedException ie) { 
			                    	fail("URL: " + urls[i] + " InterruptedException thrown");
			                    }
							}
							if (mpl.isStarted()) 
								fail("URL: " + urls[i] + " Played more than expected!");
		                }
        	        }
    	        } catch (MediaException me) {
    	        	fail("URL: " + urls[i] + ". Unexpected exception:" + me);
    	        } finally {
    	            // Closes the current player even when a fail above throws; the outer finally
    	            // closes all of them again.
    	            if (p != null) {p.close();}	            
    	        }
    	    } 
    	} finally {
    	    for (int j = 0; j < urls.length; j++) {urls[j].close();}
    	}
    }    
    
    /**
     * This test should exercise the following API:
     * javax.microedition.media.Player.addPlayerListener(javax.microedition.media.PlayerListener)
     * javax.microedition.media.Player.removePlayerListener(javax.microedition.media.PlayerListener)
     */
    public void test_Player2004() throws java.io.IOException, javax.microedition.media.MediaException {
        	long timeout=20000;
            Player p = null;
            Player urls[] = getPlayers();

            try {
            for (int i = 0; i < urls.length; i++) {
                try {
                        p=urls[i];
                        p.realize();
                } catch (MediaException me) {
                        for (int j = i; j < urls.length; j++) {urls[j].close();}
                        fail("URL: " + urls[i] + " Unexpected exception: " + me);
                }

                MyPlayerListener mpl =new MyPlayerListener();
                MyPlayerListener mpl_removed =new MyPlayerListener();
                
                           
                /* 
                 * Add PlayerListeners.
                 * Remove mpl_removed from the player to make sure removePlayerListener removes the listener 
                 */
                p.addPlayerListener(mpl);
                // Add and then remove mpl_removed, so that only mpl should stay registered.
                p.addPlayerListener(mpl_removed);
                p.removePlayerListener(mpl_removed);
                mpl.clear();
                mpl_removed.clear();

        		/* Set tone if tone control exists */
                ToneControl tc=(ToneControl)p.getControl("ToneControl");
                if (tc!=null) {
                	byte[] sequence = {(byte)0xfe,0x01,(byte)0xf7,0x40,0x3c,0x08};
                	tc.setSequence(sequence);   //play one long note.
                }
                
                try {
                	/* Start the Player */
                	p.start();
                	
                	/* Wait until the events has been delivered to mpl */
                    synchronized (mpl) {
                        // Skipped if an event reached mpl before the lock was taken; otherwise
                        // flags are cleared and the thread waits up to 20 s for any event.
                        while(!mpl.isUpdated()) {
                            try {
                                mpl.clear();
                                mpl.wait(timeout);
                               	if (!mpl.isUpdated())
                            		fail("URL: " + urls[i] + " Events were never delivered");
                            } catch (InterruptedException ie) { fail("URL: " + urls[i] + 
                            		" InterruptedException thrown: "+ ie);}
                        }
                	}
                	
                	// Nothing in these tests notifies the test object, so this acts as a fixed
                	// delay of up to 21 s that lets any late events reach a listener that is still
                	// registered.
                	synchronized (this) {
                		try {	this.wait(1000+timeout); }
                			catch (InterruptedException ie) {}
                		}
                    /*  Verify that no events were delivered to the removed player listener */
                	if (mpl_removed.isUpdated()) 
                		fail("URL: " + urls[i] + " removePlayerListener did not remove the listener");

                	}
                	catch (MediaException me) {
                		fail("URL: " + urls[i] + ". Unexpected exception:" + me);
                	} finally {
                	    if (p != null) {p.close();}
                	}
            }
            } finally {
                for (int j = 0; j < urls.length; j++) {urls[j].close();}
            }

    }

    
	
	{
	// Instance initializer: runs for every TEST instance, before the constructor body.
	initialize();
}
	
	/**
	 * Sets the control names and the tone device locator used by the tests.
	 */
	private final void initialize() {
		
		TONE = "Tone";
		VOLUME = "Volume";
		TONE_DEVICE_LOCATOR = "device://tone";

	}
}
