/*
 * Shows a bitmap inside a ScrollView that fills the window: each setImage call adds an ImageView
 * at the origin, sized to the bitmap, and gives it focus. The back and cancel buttons hide the
 * window.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;

/**
  The <code>ImageWindow</code> class creates a view that displays an
  image.


  @see ImageView
*/
public class ImageWindow extends ScreenWindow
{
    private ScrollView mView = new ScrollView();

    public void setFullScreen(boolean fullScreen) {
        super.setFullScreen(fullScreen);
        // mView is null only while the superclass constructor runs, before field initializers, so
        // a call from there skips the resize.
        if (mView != null)
            mView.setActualSize(getWidth(), getHeight());
    }

    public void setImage(Bitmap inImage) {
        ImageView image = new ImageView(inImage);
        // A null image leaves the view at the zero size ImageView starts with.
        if (inImage != null)
            image.setSize(inImage.getWidth(), inImage.getHeight());
        image.setPosition(0, 0);
        mView.addChild(image);
        image.show();
        mView.setFocusedChild(image);
    }

    public boolean eventWidgetUp(int inWhichWidget, Event event) {
        // The back and cancel buttons both close the window.
        if (inWhichWidget == EventType.DEVICE_BUTTON_BACK ||
            inWhichWidget == EventType.DEVICE_BUTTON_CANCEL) {
            hide ();
            return true;
        }
        return super.eventWidgetUp(inWhichWidget, event);
    }

    public ImageWindow() {
        this(null);
    }
    public ImageWindow(Bitmap inImage) {
        mView.setPosition(0, 0);
        mView.setActualSize(getWidth(), getHeight());
        addChild(mView);
        mView.show();
        setFocusedChild(mView);
        setImage(inImage);
    }

}
