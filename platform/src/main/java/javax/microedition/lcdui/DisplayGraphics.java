package javax.microedition.lcdui;

import danger.ui.Bitmap;

//
// DisplayGraphics : Graphics
//   A subclass of Graphics that talks directly to the display's Screen.
//
class DisplayGraphics extends FastGraphicsImpl
{
    /**
     * Always throws, because this Graphics draws to the display rather than to an image.
     */
    public void copyArea(int x_src, int y_src, int width, int height,
			 int x_dest, int y_dest, int anchor)
    {
	throw new IllegalStateException
	    ("destination of this Graphics object is the display device");
    }

    Bitmap mBackingstore;

    public Bitmap getDangerBitmap()
    {
	return mBackingstore;
    }

    /**
     * getDangerBitmap returns this bitmap.
     */
    DisplayGraphics(Bitmap backingstore)
    {
	mBackingstore = backingstore;
    }
}
