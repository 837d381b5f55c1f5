package danger.midlet;

import danger.ui.Bitmap;
import danger.ui.Pen;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Direct access to what stands behind a javax.microedition.lcdui.Graphics, for platform code
 * that draws with danger.ui pens: the clipped pen, the bitmaps and the locks to hold.
 */
public interface FastGraphics
{
    /** The pen with the Graphics's color and clip; hold getGraphicsLock while using it. */
    Pen getClippedPen();

    /** The bitmap this Graphics draws into. */
    Bitmap getDangerBitmap();

    /** The bitmap behind an image. */
    Bitmap getDangerBitmap(Image image);

    /** The lock a displayable's state is guarded by. */
    Object getDisplayLock(Displayable displayable);

    /** The lock this Graphics's state is guarded by. */
    Object getGraphicsLock();
}
