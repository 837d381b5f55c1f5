package danger.lock;

/**
 * The keyguard's own view, used when no application's view is selected: the window's blank
 * background, over which the keyguard window draws its title bar cluster, alert and exit hint.
 */
class DefaultKeyGuardView extends CustomKeyGuardView {
    DefaultKeyGuardView(int width, int height) {
        super(0, 0, width, height);
    }
}
