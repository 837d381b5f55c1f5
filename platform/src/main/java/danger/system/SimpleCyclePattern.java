/*
 * Four-frame chase that lights one LED at a time in the order 1, 2, 3, 4. Each frame turns on the
 * next LED and turns off the previous one. Frame 0 turns off LED 4, which was left on by the
 * previous lap.
 */
package danger.system;

/**
 * Turn the LEDs on and off in turn.
 */
class SimpleCyclePattern extends MoodPattern
{
    private int mFrame;

    public void
    start()
    {
        // Starting at -1 makes the first step land on frame 0.
        mFrame = -1;
    }

    public void
    step()
    {
        mFrame = (mFrame + 1) % 4;
        switch (mFrame) {
            case 0:
                Hardware.setLED(1, true);
                Hardware.setLED(4, false);
                break;
            case 1:
                Hardware.setLED(2, true);
                Hardware.setLED(1, false);
                break;
            case 2:
                Hardware.setLED(3, true);
                Hardware.setLED(2, false);
                break;
            case 3:
                Hardware.setLED(4, true);
                Hardware.setLED(3, false);
                break;
        }
    }
}
