package danger.lock;

import danger.ui.Color;

/**
 * The screen saver's own view, used when no application's view is selected: the whole screen
 * dark.
 */
class DefaultScreenSaverView extends CustomScreenSaverView {
    DefaultScreenSaverView(int width, int height) {
        super(0, 0, width, height);
        setBackgroundColor(Color.BLACK);
    }
}
