/*
 * Keeps a list of LED patterns and runs at most one at a time. A repeating 250 ms timer delivers
 * ticks to MoodListener, which calls step() on the active pattern. nextPattern walks the list in
 * registration order: it stops the current pattern and the timer and clears the LEDs, then starts
 * the next pattern. After the last pattern it goes idle. An index of -1 marks the idle state.
 */
package danger.system;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.Timer;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the registered LED patterns.
 */
public class MoodManager
{
    private final static int PATTERN_FRAME_MSECS = 250;
    private static List<MoodPattern> sPatterns = new ArrayList<MoodPattern>();
    private static int sPatternIndex = -1;
    private static Listener sListener = new MoodListener();
    /**
     * Declared after sListener because static fields initialize in textual order; otherwise the
     * timer would be built with a null listener.
     */
    private static Timer sTimer = new Timer(PATTERN_FRAME_MSECS, true, sListener);

    static {
        // Registration order fixes the order nextPattern cycles through: flash, cycle, then cross.
        registerPattern(new SimpleFlashPattern());
        registerPattern(new SimpleCyclePattern());
        registerPattern(new SimpleCrossPattern());
    }

    public static void
    registerPattern(MoodPattern pattern)
    {
        if (pattern == null) {
            throw new NullPointerException("pattern is null");
        }
        sPatterns.add(pattern);
    }

    static class MoodListener extends Listener
    {
        public boolean
        receiveEvent(Event e)
        {
            switch (e.type) {
                case EventType.EVENT_TIMER:
                    // Timer tick: advance the current pattern.
                    if (sPatternIndex != -1) {
                        MoodPattern pattern = sPatterns.get(sPatternIndex);
                        pattern.step();
                    }
                    return true;
            }
            return super.receiveEvent(e);
        }
    }

    /**
     * Stops the current pattern and starts the next registered one;
     * after the last one, no pattern runs.
     */
    public static void nextPattern() {
        if (sPatternIndex != -1) {
            MoodPattern pattern = sPatterns.get(sPatternIndex);
            pattern.stop();
            sTimer.stop();
            clearLEDs();
        }

        sPatternIndex++;
        // With three patterns, the index runs -1, 0, 1, 2, then back to -1 (idle), so the
        // following call starts pattern 0 again.
        if (sPatternIndex >= sPatterns.size()) {
            sPatternIndex = -1;
        } else {
            MoodPattern pattern = sPatterns.get(sPatternIndex);
            pattern.start();
            sTimer.start();
        }
    }

    public static void
    clearLEDs()
    {
        Hardware.setLED(1, false);
        Hardware.setLED(4, false);
        Hardware.setLED(2, false);
        Hardware.setLED(3, false);
    }
}
