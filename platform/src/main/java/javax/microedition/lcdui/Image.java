package javax.microedition.lcdui;

import danger.app.Application;
import danger.midlet.MIDletApplication;
import danger.ui.Bitmap;
import danger.ui.IntBitmap;
import danger.ui.Pen;
import danger.ui.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

/**
 * An image held in a danger.ui.Bitmap. Mutable images are drawn into through getGraphics;
 * immutable ones come from encoded data, resources or other images.
 */
public class Image
{
    private final Bitmap mBitmap;
    private final boolean mMutable;

    /**
     * Wraps bitmap without copying it.
     */
    Image(Bitmap bitmap, boolean mutable)
    {
	mBitmap = bitmap;
	mMutable = mutable;
    }

    Bitmap getDangerBitmap()
    { return mBitmap; }

    //----------------------------------------------------------------
    // Factories
    //----------------------------------------------------------------

    /**
     * A new mutable image, white all over.
     */
    public static Image createImage(int width, int height)
    {
	if (width <= 0 || height <= 0)
	    throw new IllegalArgumentException("invalid size");
	Bitmap b = new Bitmap(width, height);
	Pen pen = b.createPen();
	pen.setColor(0xffffff);
	pen.fillRect(0, 0, width, height);
	return new Image(b, true);
    }

    /**
     * An immutable copy of source, or source itself when it is already immutable.
     */
    public static Image createImage(Image source)
    {
	if (source == null)
	    throw new NullPointerException();
	if (!source.mMutable)
	    return source;
	return new Image(Bitmap.copy(source.mBitmap), false);
    }

    /**
     * Loads an image resource. The name is looked up next to the running MIDlet's classes
     * first, then next to this class.
     */
    public static Image createImage(String name) throws IOException
    {
	if (name == null)
	    throw new NullPointerException();
	InputStream in = null;
	Application app = Application.getCurrentApp();
	if (app instanceof MIDletApplication) {
	    MIDlet midlet = ((MIDletApplication) app).getCurrentMIDlet();
	    if (midlet != null)
		in = midlet.getClass().getResourceAsStream(name);
	}
	if (in == null)
	    in = Image.class.getResourceAsStream(name);
	if (in == null)
	    throw new IOException("image resource not found: " + name);
	try {
	    return createImage(in);
	} finally {
	    in.close();
	}
    }

    public static Image createImage(byte[] imageData, int imageOffset,
				    int imageLength)
    {
	if (imageOffset < 0 || imageLength < 0 ||
	    imageOffset + imageLength > imageData.length)
	    throw new ArrayIndexOutOfBoundsException("invalid offset/length");
	byte[] data = new byte[imageLength];
	System.arraycopy(imageData, imageOffset, data, 0, imageLength);
	return decode(data);
    }

    public static Image createImage(InputStream stream) throws IOException
    {
	if (stream == null)
	    throw new NullPointerException();
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	byte[] buf = new byte[4096];
	int n;
	while ((n = stream.read(buf)) > 0)
	    out.write(buf, 0, n);
	try {
	    return decode(out.toByteArray());
	} catch (IllegalArgumentException e) {
	    throw new IOException(e.getMessage());
	}
    }

    /**
     * An immutable image of a region of image, transformed with one of the Sprite TRANS_
     * values: 0 none, 1 mirror+rot180, 2 mirror, 3 rot180, 4 mirror+rot270, 5 rot90, 6 rot270,
     * 7 mirror+rot90 (rotations clockwise, applied after the mirror).
     */
    public static Image createImage(Image image, int x, int y, int width,
				    int height, int transform)
    {
	if (image == null)
	    throw new NullPointerException();
	if (width <= 0 || height <= 0 || x < 0 || y < 0 ||
	    x + width > image.getWidth() || y + height > image.getHeight())
	    throw new IllegalArgumentException("invalid region");
	if (transform < 0 || transform > 7)
	    throw new IllegalArgumentException("invalid transform");

	if (transform == 0 && !image.mMutable && x == 0 && y == 0 &&
	    width == image.getWidth() && height == image.getHeight())
	    return image;

	Bitmap b = Bitmap.copy(image.mBitmap, new Rect(x, y, x + width, y + height));
	boolean mirror = (transform == 1 || transform == 2 ||
			  transform == 4 || transform == 7);
	int angle;
	switch (transform) {
	case 1: case 3: angle = 180; break;
	case 4: case 6: angle = 270; break;
	case 5: case 7: angle = 90; break;
	default: angle = 0; break;
	}
	if (mirror)
	    b.mirror();
	if (angle != 0)
	    b = b.rotateBy(angle);
	return new Image(b, false);
    }

    public static Image createRGBImage(int[] rgb, int width, int height,
				       boolean processAlpha)
    {
	if (rgb == null)
	    throw new NullPointerException();
	if (width <= 0 || height <= 0)
	    throw new IllegalArgumentException("invalid size");
	if (width * height > rgb.length)
	    throw new ArrayIndexOutOfBoundsException("array too short");
	int[] pixels = new int[width * height];
	System.arraycopy(rgb, 0, pixels, 0, pixels.length);
	if (!processAlpha) {
	    for (int i = 0; i < pixels.length; i++)
		pixels[i] |= 0xff000000;
	}
	// Same pixel format as Graphics.drawRGB: ARGB ints, with the alpha flag when asked for.
	Bitmap b = new IntBitmap(pixels, width, height,
				 (processAlpha ? 1 : 0) + 0x305, -1, 0);
	return new Image(b, false);
    }

    private static Image decode(byte[] data)
    {
	try {
	    Bitmap b = Bitmap.newFromEncodedData(data);
	    if (b == null)
		throw new IllegalArgumentException("undecodable image data");
	    return new Image(b, false);
	} catch (IOException e) {
	    throw new IllegalArgumentException("undecodable image data");
	}
    }

    //----------------------------------------------------------------
    // Accessors
    //----------------------------------------------------------------

    public Graphics getGraphics()
    {
	if (!mMutable)
	    throw new IllegalStateException("image is immutable");
	return GraphicsFactory.getDefaultFactory().newImageGraphics(mBitmap);
    }

    public int getWidth()
    { return mBitmap.getWidth(); }

    public int getHeight()
    { return mBitmap.getHeight(); }

    public boolean isMutable()
    { return mMutable; }

    /**
     * Copies ARGB pixels of the region into rgbData, row by row, scanlength apart.
     */
    public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y,
		       int width, int height)
    {
	if (rgbData == null)
	    throw new NullPointerException();
	if (x < 0 || y < 0 || x + width > getWidth() || y + height > getHeight())
	    throw new IllegalArgumentException("region outside image");
	if (Math.abs(scanlength) < width)
	    throw new IllegalArgumentException("scanlength too small");
	for (int row = 0; row < height; row++) {
	    int base = offset + row * scanlength;
	    if (base < 0 || base + width > rgbData.length)
		throw new ArrayIndexOutOfBoundsException();
	    for (int col = 0; col < width; col++)
		rgbData[base + col] = mBitmap.getPoint(x + col, y + row);
	}
    }
}
