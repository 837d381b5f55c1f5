/*
 * Keeps a bitmap whose pixels are an int array, one 32-bit value per pixel in row-major order, for
 * the two 32-bit color spaces the constructor accepts. getPoint and setPoint both compare pixels
 * against mTransparentColorXRGB, which setTransparentColor derives, and every write clears the
 * cache.
 */
package danger.ui;

public class IntBitmap extends Bitmap
{
    public int[] getInts()
    {
        return (int[])mPixels;
    }

    public int getPoint(int inX, int inY)
    {
        int pt;
        try {
            // An index outside the array makes the read return 0 instead of throwing.
            pt = ((int[])mPixels)[inY * mWidth + inX];
        } catch (Throwable t) {return 0;}

        switch (mColorSpace) {
        default:
            throw new IllegalArgumentException("Implement Me! getPoint("+ColorSpace.getName(mColorSpace)+")");

        case ColorSpace.RGB32_BGRx:
            // The top byte is dropped, so the transparent color comes back with alpha 0 and any
            // other pixel is forced opaque; the 0xFFFFFFFF sentinel never matches.
            pt &= 0xFFFFFF;
            return pt == mTransparentColorXRGB ? pt : (pt | 0xFF000000);

        case ColorSpace.RGB32_BGRA:
            return pt;
        }
    }

    void setPoint (int inX, int inY, int srcColor, int inFlags)
    {
        // Flag 8 maps zero alpha to the transparent color, 2 writes unchanged, otherwise 0x10
        // scales alpha by the flags' top byte and 4 skips partial alpha.
        int alpha = srcColor >>> 24;
        if ((inFlags & 8) != 0) {
            if (alpha == 0)
                srcColor = mTransparentColorXRGB;
        } else if ((inFlags & 2) != 0) {
            // nothing to do
        }  else {
            if ((inFlags & 0x10) != 0) {
                alpha *= (inFlags >>> 24);
                // (x + (x>>8) + 1) >> 8 approximates x / 255: 255*255 = 65025 gives 255.
                alpha = ((alpha + (alpha>>8) + 1) >> 8);
            }

            if (alpha == 0 || ((inFlags & 4) != 0 && alpha != 255)) {
                // nothing to do
                return;
            } else if (alpha != 255) {
                // composite with the destination pixel
                int sr = (srcColor >> 16) & 0xff;
                int sg = (srcColor >> 8) & 0xff;
                int sb = srcColor & 0xff;

                int d = getPoint(inX, inY);
                int dr = (d >> 16) & 0xff;
                int dg = (d >> 8) & 0xff;
                int db = d & 0xff;

                // Each channel becomes (src*alpha + dst*(255-alpha)) / 255; alpha 128, red 255
                // over 0 gives 128.
                int dst_a = 255 - alpha;

                // alpha premultiplied and composited
                sr = sr * alpha + dr * dst_a;
                sr += (sr >> 8) + 1;
                sr >>= 8;

                sg = sg * alpha + dg * dst_a;
                sg += (sg >> 8) + 1;
                sg >>= 8;

                sb = sb * alpha + db * dst_a;
                sb += (sb >> 8) + 1;
                sb >>= 8;

                srcColor = 0xFF000000 | (sr << 16) | (sg << 8) | sb;
                alpha = 255;
            }
        }

        int[] dst = (int[])mPixels;
        switch (mColorSpace) {
        default:
            throw new IllegalArgumentException("Implement Me! setPoint("+ColorSpace.getName(mColorSpace)+")");

        case ColorSpace.RGB32_BGRx:
        case ColorSpace.RGB32_BGRA:
               dst[inY * mWidth + inX] = srcColor;
               setCache(null);
               break;
        }
    }

    public void setTransparentColor(int inTransparentColor) {
        mTransparentColor = inTransparentColor;

        // Moves bytes so 0xAABBCCDD becomes 0x00CCBBAA, the 24-bit form getPoint compares.
        mTransparentColorXRGB = (inTransparentColor == 0xFFFFFFFF)
            ? 0xFFFFFFFF
            : ((inTransparentColor & 0x0000FF00) << 8) |
            ((inTransparentColor & 0x00FF0000) >> 8) | (inTransparentColor >>> 24);
        setCache(null);
    }

    private int mTransparentColorXRGB;

    public IntBitmap(IntBitmap src)
    {
        super();

        setTo(src);
    }

    public IntBitmap(int[] data, int width, int height,
                     int colorSpace, int transparentColor,
                     int paletteLength)
    {
        super();

        if (!ColorSpace.isValid(colorSpace))
            throw new IllegalArgumentException("Invalid bitmap colorspace: "+colorSpace);

        // OR-ing tests both sign bits at once; the inner test only picks the message.
        if ((width|height) < 0) {
            if (width < 0) throw new IllegalArgumentException("width < 0");
            else           throw new IllegalArgumentException("height < 0");
        }

        mColorSpace = colorSpace;
        mWidth = width;
        mHeight = height;
        setTransparentColor(transparentColor);

        int allocHeight = mHeight;

        switch (mColorSpace) {
          case ColorSpace.RGB32_BGRA:
          case ColorSpace.RGB32_BGRx:
            mStride = mWidth * 4;
            if (paletteLength != 0)
                throw new UIException ("int[] bitmaps may not have palettes");
            mPaletteFlags = 0;
            // Stride is in bytes, so this is width*height ints: 10 by 3 needs 30.
            int minLength = (mStride * allocHeight) / 4;

            if (data != null) {
                if (data.length < minLength)
                    throw new IllegalArgumentException("Bad bitmap array size");
                mPixels = data;
            } else
                mPixels = new int[minLength];
            break;

          default:
            throw new IllegalArgumentException("Unsupported int[] bitmap colorspace: "+mColorSpace);
        }

    }


}
