package danger.ui;

import danger.app.Bundle;

/**
 * An application's splash screen: a layout of views, decoded from a splash
 * screen resource, that is never shown as a window of its own but drawn into
 * the launcher's preview area with {@link #paint(View, Pen)}.
 */
public class SplashScreen extends Window {
    public SplashScreen() {
        super(0, 0, Bundle.SPLASH_WIDTH, Bundle.SPLASH_HEIGHT);
    }

    /**
     * Draws the splash screen with the pen.
     * @param inFrame the area to draw into, whose size the splash screen
     *        takes; null draws at the splash screen's own size
     * @param inPen draws at the area's top left corner
     */
    public void paint(View inFrame, Pen inPen) {
        if (inFrame != null
                && (inFrame.getWidth() != getWidth() || inFrame.getHeight() != getHeight())) {
            setSize(inFrame.getWidth(), inFrame.getHeight());
        }
        inPen.push();
        inPen.setClip(0, 0, getWidth(), getHeight());
        if (!isTransparent()) {
            clear(inPen);
        }
        paintChildren(inPen);
        inPen.pop();
    }
}
