package danger.ui;

/**
  An instance of the <code>ImmutableBitmap</code> class is
  a special kind of bitmap, one that is read only. It shares the
  pixel data and cache of its source bitmap.

  @see Bitmap
*/
public class ImmutableBitmap extends Bitmap
{
    /**
     * The source is kept so the cache is shared with it; see getCache and setCache.
     */
    private Bitmap mSrc;

    /**
      Get a pen for drawing to an image. In the case of an
      <code>ImmutableBitmap</code>, a pen can't be gotten, as
      the image is read only.

      @return Null
    */
    public Pen createPen(int dx, int dy)
    {
        // Every mutator throws UIException; the return values after cantDoThat() are never
        // reached.
        cantDoThat();
        return null;
    }

    /**
      The ImmutableBitmap is <i>READONLY</i>, so don't do this!
    */
    public final void setTo(Bitmap src) {
        cantDoThat();
    }

    /**
      The ImmutableBitmap is <i>READONLY</i>, so don't do this!
    */
    public final void copyScaled(Bitmap src) {
        cantDoThat();
    }

    /**
      The ImmutableBitmap is <i>READONLY</i>, so don't do this!
    */
    public final boolean copyRotated(Bitmap from, int rotateDegrees) {
        cantDoThat();
        return false;
    }

    /**
      The ImmutableBitmap is <i>READONLY</i>, so don't do this!
    */
    public void replaceColor(int oldColor, int newColor) {
        cantDoThat();
    }

    /**
      The ImmutableBitmap is <i>READONLY</i>, so don't do this!
    */
    public void replacePaletteColor(int oldColor, int newColor) {
        cantDoThat();
    }

    /**
      The ImmutableBitmap is <i>READONLY</i>, so don't do this!
    */
    public void setTransparentColor(int inTransparentColor) {
        cantDoThat();
    }

    /**
      The ImmutableBitmap is <i>READONLY</i>, so don't do this!
    */
    public void setTransparentColorRGB(int inTransparentColorXRGB) {
        cantDoThat();
    }

    /**
      The ImmutableBitmap is <i>READONLY</i>, so its pixels can't
      be gotten.

      @return Null
    */
    public byte[] getPixels() {
        // Throws as well, so the shared pixel array is not handed out through this bitmap.
        cantDoThat();
        return null;
    }

    void copyFrom(Bitmap other) {
        throw new UIException("Bitmap is immutable.");
    }

    boolean isImmutable () {
        return true;
    }
    /**
     * Cache reads and writes go to the source, so a cache set or cleared through either bitmap is
     * seen by both.
     */
    Object getCache() {
        return mSrc.mCache;
    }

    void setCache(Object cache) {
        mSrc.mCache = cache;
    }

    private static final void cantDoThat() {
        throw new UIException("immutable bitmap");
    }


    /**
      Create an ImmutableBitmap sharing the image data of another bitmap.

      @param src The bitmap to use as the source image data
    */
    public ImmutableBitmap(Bitmap src)
    {
        // Size, stride, color space and flags are copied once. The pixel array is shared by
        // reference, so in-place pixel changes made through the source show here.
        mWidth = src.mWidth;
        mHeight = src.mHeight;
        mStride = src.mStride;
        mColorSpace = src.mColorSpace;
        mTransparentColor = src.mTransparentColor;
        mPixels = src.mPixels;
        mPaletteFlags = src.mPaletteFlags;

        // Keep a ref to the source, whose cache is shared
        mSrc = src;
    }
}
