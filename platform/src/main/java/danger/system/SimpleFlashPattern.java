/*
 * Four-frame flash: frame 0 turns every LED on and frame 1 turns them all off. Frames 2 and 3
 * match no case, so at 250 ms per frame the LEDs are on for 250 ms and off for 750 ms.
 */
package danger.system;

/**
 * Flash all the LEDs on and off.
 */
class SimpleFlashPattern extends MoodPattern
{
    private int mFrame;

    public void
    start()
    {
        mFrame = -1;
    }

    public void
    step()
    {
        mFrame = (mFrame + 1) % 4;
        switch (mFrame) {
            case 0:
                Hardware.setLED(1, true);
                Hardware.setLED(2, true);
                Hardware.setLED(4, true);
                Hardware.setLED(3, true);
                break;
            case 1:
                Hardware.setLED(1, false);
                Hardware.setLED(2, false);
                Hardware.setLED(4, false);
                Hardware.setLED(3, false);
                break;
        }
    }
}
