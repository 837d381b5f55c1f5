/*
 * Exposes Graphics internals through the FastGraphics interface: a clipped pen, an Image's bitmap,
 * a Displayable's display lock and GRAPHICS_LOCK itself. Callers can then draw directly while
 * taking the same locks Graphics and Display use.
 */
package javax.microedition.lcdui;

import danger.midlet.FastGraphics;
import danger.ui.Bitmap;
import danger.ui.Pen;

abstract class FastGraphicsImpl extends Graphics implements FastGraphics
{
    //----------------------------------------------------------------
    // getClippedPen
    //----------------------------------------------------------------

    public Pen getClippedPen()
    {
	// Holds GRAPHICS_LOCK around the superclass call, so the pen is read consistently with other
	// drawing.
	synchronized (GRAPHICS_LOCK) {
	    return super.getClippedPen();
	}
    }

    //----------------------------------------------------------------
    // getDangerBitmap
    //----------------------------------------------------------------

    public Bitmap getDangerBitmap(Image image)
    { return image.getDangerBitmap(); }

    //----------------------------------------------------------------
    // getDisplayLock
    //----------------------------------------------------------------

    public Object getDisplayLock(Displayable displayable)
    { return displayable.getDisplayLock(); }

    public Object getGraphicsLock()
    { return GRAPHICS_LOCK; }

    //----------------------------------------------------------------
    // Initialization
    //----------------------------------------------------------------

    FastGraphicsImpl()
    {}

    FastGraphicsImpl(Pen dangerPen)
    {
	super(dangerPen);
    }
}
