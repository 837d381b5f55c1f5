package danger.lock;

/**
 * A view that an application supplies for the keyguard window, shown while the keys are
 * locked. It is registered with SystemLockManager.registerKeyGuardView() and picked by its
 * class name.
 */
public abstract class CustomKeyGuardView extends CustomSystemLockView {
    /**
     * Creates the view with a fixed position and size.
     */
    public CustomKeyGuardView(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    /**
     * Returns true if the system must not go to sleep while this view is shown, for example
     * because it animates; the keyguard then holds a system sleep constraint. The default is
     * false.
     */
    public boolean blocksSystemSleep() {
        return false;
    }
}
