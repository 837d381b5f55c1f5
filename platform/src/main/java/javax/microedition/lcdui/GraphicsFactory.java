package javax.microedition.lcdui;

import danger.ui.Bitmap;
import danger.ui.Rect;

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

	/**
	 * Copies a region of the image to another place in it. The source is taken before
	 * anything is drawn, so overlapping regions copy correctly; the destination is clipped.
	 */
	public void copyArea(int x_src, int y_src, int width, int height,
			     int x_dest, int y_dest, int anchor)
	{
	    if (anchor == 0)
		anchor = TOP | LEFT;
	    int h = anchor & (LEFT | HCENTER | RIGHT);
	    int v = anchor & (TOP | VCENTER | BOTTOM);
	    if ((h != LEFT && h != HCENTER && h != RIGHT) ||
		(v != TOP && v != VCENTER && v != BOTTOM) ||
		(anchor & ~(h | v)) != 0)
		throw new IllegalArgumentException("invalid anchor");
	    synchronized (GRAPHICS_LOCK) {
		int sx = x_src + getTranslateX();
		int sy = y_src + getTranslateY();
		if (width < 0 || height < 0 || sx < 0 || sy < 0 ||
		    sx + width > mBitmap.getWidth() ||
		    sy + height > mBitmap.getHeight())
		    throw new IllegalArgumentException("region outside image");
		if (width == 0 || height == 0)
		    return;
		if (h == HCENTER)
		    x_dest -= width / 2;
		else if (h == RIGHT)
		    x_dest -= width;
		if (v == VCENTER)
		    y_dest -= height / 2;
		else if (v == BOTTOM)
		    y_dest -= height;
		Bitmap region = Bitmap.copy(mBitmap, new Rect(sx, sy, sx + width, sy + height));
		getClippedPen().drawBitmap(x_dest, y_dest, region, 0, 0, width, height);
	    }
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
