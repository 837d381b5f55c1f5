package danger.lock;

/**
 * A view that an application supplies for the screen saver window. It is registered with
 * SystemLockManager.registerScreenSaverView() and picked by its class name.
 */
public abstract class CustomScreenSaverView extends CustomSystemLockView {
    /**
     * Creates the view with a fixed position and size.
     */
    public CustomScreenSaverView(int x, int y, int width, int height) {
        super(x, y, width, height);
    }
}
