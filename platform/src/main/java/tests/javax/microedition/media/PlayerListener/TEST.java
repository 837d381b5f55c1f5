/*
 * Records each event name a tone player sends to listeners, in arrival order, and checks the
 * recorded lists after a volume change and two closes.
 */
package tests.javax.microedition.media.PlayerListener;

import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import junit.framework.TestCase;

/**
 * Checks which events a PlayerListener hears from the tone player: volume changes while it is
 * added, nothing after it is removed, and CLOSED once when the player closes.
 */
public class TEST extends TestCase {

    static class RecordingListener implements PlayerListener {
        final Vector mEvents = new Vector();

        public void playerUpdate(Player player, String event, Object eventData) {
            // Only the event name is kept; player and data are ignored.
            mEvents.addElement(event);
        }
    }

    public void test_listenerHearsEventsWhileAdded() throws Exception {
        Player p = Manager.createPlayer(Manager.TONE_DEVICE_LOCATOR);
        p.realize();
        VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
        assertNotNull("tone player has no VolumeControl", vc);

        RecordingListener added = new RecordingListener();
        RecordingListener removed = new RecordingListener();
        p.addPlayerListener(added);
        p.addPlayerListener(removed);
        p.removePlayerListener(removed);

        // Chooses a level different from the current one so a change really occurs: 10 becomes 20,
        // anything else becomes 10.
        vc.setLevel(vc.getLevel() == 10 ? 20 : 10);
        // Checked right after setLevel, so the event must be recorded before setLevel returns.
        assertEquals(1, added.mEvents.size());
        assertEquals(PlayerListener.VOLUME_CHANGED, added.mEvents.elementAt(0));

        p.close();
        p.close();
        // Two entries after closing twice means the second close added no further event.
        assertEquals(2, added.mEvents.size());
        assertEquals(PlayerListener.CLOSED, added.mEvents.elementAt(1));
        assertEquals(0, removed.mEvents.size());
    }
}
