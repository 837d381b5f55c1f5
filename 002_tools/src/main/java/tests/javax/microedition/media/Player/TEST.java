/*
 * JUnit tests for MMAPI players that run the same checks on each player from getPlayers: a tone
 * device player, a MIDI player and a WAV player read from class resources. Each test realizes a
 * player and gives it a short tone sequence when it has a ToneControl. It then attaches
 * MyPlayerListener instances and blocks in wait() on a listener's monitor until events arrive or a
 * timeout passes. Each player is closed in an inner finally after its check and again in an outer
 * finally, so a failed assertion does not leave one open. Subclasses can override getPlayers and
 * isControlSupported.
 */
package tests.javax.microedition.media.Player;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

import junit.framework.TestCase;

public  class TEST extends TestCase  {

    /**
     * Creates fresh, unrealized players on each call; the calling test owns them and must close
     * every one, which both tests do in their outer finally blocks.
     */
    protected Player[] getPlayers() throws IOException, MediaException {
        return new Player[] {
                    Manager.createPlayer("device://tone"),
                    Manager.createPlayer(getClass().getResourceAsStream("resources/sp_midi.mid"), "audio/midi"),
                    Manager.createPlayer(getClass().getResourceAsStream("resources/tck1.wav"), "audio/wav")
        };
    }

    /**
     * Reports every control as supported for every player, whatever the arguments.
     */
    protected boolean isControlSupported(String control, String player) {
        return true;
    }

    /**
     * Checks the loop count behaviour.
     *
     * <p>Each player is realized, its loop count is set to 2 and it is started.
     * END_OF_MEDIA must be delivered exactly twice, the player must not be left
     * in the STARTED state and playback must not start again afterwards.</p>
     */
    public void test_Player2062()
            throws IOException, MediaException {
        Player[] players = getPlayers();

        // Holds the player under test so the finally block can close it; it is null only before
        // the first iteration.
        Player player = null;
        // Extra allowance in milliseconds (20 s) added on top of the media duration for each
        // wait() below.
        long timeout = 20 * 1000;

        try {
        for (int i = 0; i < players.length; i ++) {
            try {
                player = players[i];
                // getControl and a known duration need at least the REALIZED state, so a realize
                // failure ends the test.
                player.realize();
            } catch (MediaException me) {
                // The failing player and every player after it are closed.
                for (int j = i; j < players.length; j ++) {
                    players[j].close();
                }
                // fail throws AssertionFailedError, so the loop stops here; players before index i
                // were already closed by their own finally block.
                fail(
                        "URL: " + players[i] + " " +
                        "Unexpected exception: " + me);
            }

            // Players without a ToneControl get null here and play their own data instead of a
            // sequence.
            ToneControl control = (ToneControl)player.getControl("ToneControl");
            if (control != null) {
                control.setSequence(new byte[] {
                            ToneControl.VERSION, 1, -9, 64, 60, 8
                        });
            }
            // A new listener per player keeps one player's event counts out of the next player's
            // checks.
            MyPlayerListener listener = new MyPlayerListener();
            player.addPlayerListener(listener);
            try {
                // The listener's monitor is taken before start() because wait() below is only
                // legal while holding it; wait() releases it while blocked, and calling it without
                // the monitor would throw IllegalMonitorStateException.
                synchronized (listener) {
                    listener.clear();
                    // A loop count of 2 makes the media play twice, so exactly two END_OF_MEDIA
                    // events are expected.
                    player.setLoopCount(2);
                    player.start();

                    // With no known duration the timeouts below cannot be computed, so the player
                    // is skipped; continue still runs the finally that closes it.
                    if (player.getDuration() == Player.TIME_UNKNOWN) {
                        System.out.println("URL: " + players[i] + " " + "-- TIME_UNKNOWN");
                        continue;
                    } else if (player.getDuration() == 0) {
                        // A zero-length medium is skipped the same way.
                        continue;
                    }

                    // Blocks until the first END_OF_MEDIA. getDuration is in microseconds, so
                    // dividing by 1000 gives milliseconds: a 3,000,000 µs clip waits 3000 + 20000
                    // = 23000 ms.
                    while (!listener.isEnded()) {
                        try {
                            listener.clearUpdated();
                            listener.wait(player.getDuration() /
                                    1000 + timeout);
                            // isUpdated still false after wait returns means the wait timed out
                            // with no event at all.
                            if (!listener.isUpdated()) {
                                fail("URL: " + players[i] + ". " +
                                     "END_OF_MEDIA event never delivered.");
                            }
                        } catch (InterruptedException ie) {
                            fail("URL: " + players[i] + " " +
                                 "InterruptedException thrown");
                        }
                    }
                    // If only one end has arrived, the flag is reset and a second end is awaited;
                    // otherwise both ends already arrived and the count must be exactly 2.
                    if (listener.getEndedCount() == 1) {
                        listener.clearEnded();
                        while (!listener.isEnded()) {
                            try {
                                listener.clearUpdated();
                                listener.wait(player.getDuration() /
                                        1000 + timeout);
                                if (!listener.isUpdated()) {
                                    fail("URL: " + players[i] + ". " +
                                         "END_OF_MEDIA event never delivered.");
                                }
                            } catch (InterruptedException ie) {
                                fail("URL: " + players[i] + " " +
                                     "InterruptedException thrown");
                            }
                        }
                        // After the second wait the total must be exactly 2.
                        if (listener.getEndedCount() != 2) {
                            fail("URL: " + players[i] + " " +
                                 "1. END_OF_MEDIA delivered more than expected!");
                        }
                    } else if (listener.getEndedCount() != 2) {
                        fail("URL: " + players[i] + " " +
                             "2. END_OF_MEDIA delivered more than expected!");
                    }
                    // After the last loop the player must have stopped by itself rather than begin
                    // a third pass.
                    if ((players[i].getState()) == Player.STARTED) {
                        fail("URL: " + players[i] + " " +
                             "Played more times than expected");
                    }

                    listener.clear();
                    // Watches for any later STARTED event: each pass clears the flags and waits up
                    // to 21 s, and a pass with no update ends the watch by break.
                    while (!listener.isStarted()) {
                        try {
                            listener.clear();
                            listener.wait(1 * 1000 + timeout);
                            if (!listener.isUpdated()) {
                                break;
                            }
                        } catch (InterruptedException ie) {
                            fail("URL: " + players[i] + " " +
                                 "InterruptedException thrown");
                        }
                    }
                    // Any STARTED event seen after the two loops means playback began again.
                    if (listener.isStarted()) {
                        fail("URL: " + players[i] + " " +
                             "Played more than expected!");
                    }
                }
            } catch (MediaException me) {
                fail("URL: " + players[i] + ". " +
                     "Unexpected exception:" + me);
            } finally {
                // Closes this player whether the check passed, failed or was skipped by continue.
                if (player != null) {
                    player.close();
                }
            }
        }
        } finally {
            // Closes every player from getPlayers, including ones already closed above, so players
            // never reached after an early fail are released too.
            for (int j = 0; j < players.length; j ++) {
                players[j].close();
            }
        }
    }

    /**
     * Checks that a removed listener is no longer updated.
     *
     * <p>1.Create Player <br/>
     * 2.Add 2 listeners <br/>
     * 3.Remove 1 listener <br/>
     * 4.Call start() <br/>
     * 5.Expected result the listener which has been removed doesn't perform any actions <br/>
     */
    public void test_Player2004()
            throws IOException, MediaException {


        Player[] players = getPlayers();
        Player player = null;

        long timeout = 20 * 1000;
        try {
        for (int i = 0; i < players.length; i ++) {
            try {
                player = players[i];
                player.realize();
            } catch (MediaException me) {
                for (int j = i; j < players.length; j ++) {
                    players[j].close();
                }
                fail(
                        "URL: " + players[i] + " " +
                        "Unexpected exception: " + me);
            }

            // pl1 is added and at once removed, so only pl0 should receive events from here on.
            MyPlayerListener pl0 = new MyPlayerListener();
            MyPlayerListener pl1 = new MyPlayerListener();
            player.addPlayerListener(pl0);
            player.addPlayerListener(pl1);
            player.removePlayerListener(pl1);
            // Both flags are reset so that state left over from registration is not taken for an
            // event after start().
            pl0.clear();
            pl1.clear();

            ToneControl control = (ToneControl)player.getControl("ToneControl");
            if (control != null) {
                control.setSequence(new byte[] {
                            ToneControl.VERSION, 1, -9, 64, 60, 8
                        });
            }
            try {
                player.start();
                // Waits for pl0's first event to prove that events are being delivered at all;
                // each wait lasts at most 20 s.
                synchronized (pl0) {
                    while (!pl0.isUpdated()) {
                        try {
                            pl0.clear();
                            pl0.wait(timeout);
                            if (!pl0.isUpdated()) {
                                fail("URL: " + players[i] + " " +
                                     "Events were never delivered");
                            }
                        } catch (InterruptedException ie) {
                            fail("URL: " + players[i] + " " +
                                 "InterruptedException thrown: " + ie);
                        }
                    }
                }
                // Then pauses for 21 s on this test's own monitor, giving any event still bound
                // for pl1 time to arrive; an interrupt only ends the pause early.
                synchronized (this) {
                    try {
                        this.wait(1 * 1000 + timeout);
                    } catch (InterruptedException ie) {
                        //just waiting
                    }
                }
                // pl1 seeing any event means removePlayerListener had no effect.
                if (pl1.isUpdated()) {
                    fail("URL: " + players[i] + " " +
                         "removePlayerListener did not remove the listener");
                }
            } catch (MediaException me) {
                fail("URL: " + players[i] + ". " +
                     "Unexpected exception:" + me);
            } finally {
                if (player != null) {
                    player.close();
                }
            }
        }
        } finally {
            // Same cleanup as in test_Player2062: all players are closed even after an early fail.
            for (int j = 0; j < players.length; j ++) {
                players[j].close();
            }
        }
    }

    /** tone string */
    protected String TONE = "Tone";
    /** tag of volume control */
    protected String VOLUME = "Volume";
    /** tone url locator */
    protected String TONE_DEVICE_LOCATOR = "device://tone";
}
