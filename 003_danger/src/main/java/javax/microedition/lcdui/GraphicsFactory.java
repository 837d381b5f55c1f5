package javax.microedition.lcdui;

import danger.ui.Bitmap;

/**
 * Makes the Graphics objects that draw into a Canvas's buffer and into mutable images.
 */
class GraphicsFactory
{
    private static final GraphicsFactory sDefault = new GraphicsFactory();

    static GraphicsFactory getDefaultFactory()
    { return sDefault; }

    /**
     * A Graphics for a Canvas backing store. It gets its pen from the Canvas before each paint.
     */
    DisplayGraphics newDisplayGraphics(Bitmap backingstore)
    {
	return new DisplayGraphics(backingstore);
    }

    /**
     * A Graphics drawing into a mutable image, clipped to the whole image.
     */
    Graphics newImageGraphics(Bitmap bitmap)
    {
	return new ImageGraphics(bitmap);
    }

    /**
     * Graphics of a mutable image.
     */
    static final class ImageGraphics extends FastGraphicsImpl
    {
	private final Bitmap mBitmap;

	public Bitmap getDangerBitmap()
	{
	    return mBitmap;
	}

	ImageGraphics(Bitmap bitmap)
	{
	    super(bitmap.createPen());
	    mBitmap = bitmap;
	}
    }

    private GraphicsFactory()
    {
    }
}
