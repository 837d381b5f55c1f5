package danger.ui;

import danger.font.FontManager;

import java.awt.image.BufferedImage;

/**
 * Simulator only: a Pen that draws onto a Bitmap. It draws with java.awt into the bitmap's host
 * image (SimPen.imageOf) and writes each changed area back into the bitmap's own pixels.
 */
class SimBitmapPen extends SimPen
{
	SimBitmapPen(Bitmap bitmap, int left, int top)
	{
		this(bitmap, imageOf(bitmap), left, top);
	}

	private SimBitmapPen(Bitmap bitmap, BufferedImage image, int left, int top)
	{
		super(image.createGraphics(), left, top);
		mBitmap = bitmap;
		mImage = image;
		// The image may be larger than an empty bitmap (it is at least 1x1).
		mSurfaceRight = mClipRight = bitmap.getWidth();
		mSurfaceBottom = mClipBottom = bitmap.getHeight();
		// Like the screen's pens (SimScreen.createPen), a bitmap's pen starts with the default font.
		mFont = FontManager.findDefaultFont();
	}

	/**
	 * Draws into the bitmap's current host image: when the bitmap was changed some other way
	 * since, its image is made again.
	 */
	boolean begin()
	{
		BufferedImage image = imageOf(mBitmap);
		if (image != mImage) {
			mImage = image;
			mGraphics = image.createGraphics();
		}
		return super.begin();
	}

	void end(int left, int top, int right, int bottom)
	{
		super.end(left, top, right, bottom);
		int l = Math.max(mClipLeft, left + mLeft);
		int t = Math.max(mClipTop, top + mTop);
		int r = Math.min(mClipRight, right + mLeft);
		int b = Math.min(mClipBottom, bottom + mTop);
		for (int y = t; y < b; y++)
			for (int x = l; x < r; x++) {
				int argb = mImage.getRGB(x, y);
				// A pixel left transparent holds the bitmap's transparent colour already.
				if ((argb >>> 24) != 0)
					mBitmap.setPoint(x, y, argb, Bitmap.COPYBITS_SRCOVER_TRANS);
				// The image takes the pixel as the bitmap stores it, a transparent colour included.
				mImage.setRGB(x, y, mBitmap.getPoint(x, y));
			}
		// Writing pixels clears the bitmap's cache; the image shows the bitmap exactly.
		mBitmap.setCache(mImage);
	}

	public Pen clonePen()
	{
		SimBitmapPen p = new SimBitmapPen(mBitmap, mImage, mLeft, mTop);
		p.copy(this);
		return p;
	}

	protected void copy(Pen source)
	{
		super.copy(source);
		if (source instanceof SimBitmapPen) {
			SimBitmapPen s = (SimBitmapPen) source;
			mBitmap = s.mBitmap;
			mImage = s.mImage;
		}
	}

	private Bitmap mBitmap;
	private BufferedImage mImage;
}
