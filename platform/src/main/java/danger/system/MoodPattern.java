package danger.system;

/**
 * Use MoodManager to manipulate LED's.
 *
 * @see MoodManager
 */
public abstract class MoodPattern
{
    /**
     * Called on every timer tick while this pattern is current; start() runs before the first
     * tick.
     */
    public abstract void
    step();

    public void
    start() {
    }

    public void
    stop() {
    }
}
