/*
 * Six-frame chase: LED 1 lights first, and each frame lights the next LED in the order 1, 3, 4, 2
 * while turning off the previous one. Frame 4 turns LED 2 off, and frame 5 matches no case,
 * leaving all LEDs dark as a pause before repeating.
 */
package danger.system;

/**
 * Turn the LEDs on and off one after another, then pause.
 */
class SimpleCrossPattern extends MoodPattern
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
        mFrame = (mFrame + 1) % 6;
        switch (mFrame) {
            case 0:
                Hardware.setLED(1, true);
                break;
            case 1:
                Hardware.setLED(3, true);
                Hardware.setLED(1, false);
                break;
            case 2:
                Hardware.setLED(4, true);
                Hardware.setLED(3, false);
                break;
            case 3:
                Hardware.setLED(2, true);
                Hardware.setLED(4, false);
                break;
            case 4:
                Hardware.setLED(2, false);
                break;
        }
    }
}
