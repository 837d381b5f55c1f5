package danger.audio;

import danger.app.Event;
import danger.app.EventType;
import danger.ui.EventManager;

import java.util.Vector;

/**
 * Delivers the audio engine's events: it advances the engine's voices every few milliseconds and
 * hands each due event (type -18) to the EventManager, like the device's audio driver does.
 */
class EventSender extends Thread {
    private static final int PERIOD_MS = 10;

    private final JAudio mAudio;

    EventSender(JAudio audio) {
        super("AudioEventSender");
        mAudio = audio;
        setDaemon(true);
    }

    public void run() {
        while (true) {
            Vector events = mAudio.pollEvents();
            for (int i = 0; i < events.size(); i++) {
                int[] e = (int[]) events.elementAt(i);
                try {
                    Event event = new Event(EventType.EVENT_AUDIO, e[0], e[1]);
                    event.modifiers = e[2];
                    EventManager.processEvent(event);
                } catch (RuntimeException ex) {
                    System.err.println("AUDIO: event " + e[0] + " for " + e[1] + " failed: " + ex);
                }
            }
            try {
                Thread.sleep(PERIOD_MS);
            } catch (InterruptedException ie) {
                return;
            }
        }
    }
}
