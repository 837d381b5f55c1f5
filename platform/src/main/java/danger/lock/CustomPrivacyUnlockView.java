package danger.lock;

/**
 * A view that an application supplies for the privacy unlock window, where the user enters the
 * passcode. It is registered with SystemLockManager.registerPrivacyUnlockView() and picked by
 * its class name.
 */
public abstract class CustomPrivacyUnlockView extends CustomSystemLockView {
    /**
     * Creates the view with a fixed position and size.
     */
    public CustomPrivacyUnlockView(int x, int y, int width, int height) {
        super(x, y, width, height);
    }
}
