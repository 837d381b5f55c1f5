/*
 * Stores an image as a packed pixel array in one of many color spaces, optionally followed by a
 * 16-bit palette, and converts between that layout and 32-bit ARGB ints. getPoint decodes one
 * pixel to ARGB and setPoint encodes one ARGB value back, so copying, scaling, rotating, mirroring
 * and color replacement are all loops of getPoint on a source and setPoint on a destination. The
 * static factories pick a byte, short or int backed class by color space. copy, scaleTo and
 * rotateBy transfer the palette before any pixels, so indexed destinations can look colors up. The
 * mutating methods clear mCache afterwards, and byte-backed bitmaps can be flattened into a
 * versioned byte record and rebuilt from it.
 */
package danger.ui;

import danger.app.ResourceDatabase;
import danger.util.ByteArray;

import java.io.IOException;

/**
 * A more-or-less generic bitmap class.
 */
public class Bitmap
{
    // COPYBITS flags.
    public static final int COPYBITS_INVERTED         = 0x0001;
    /**
     * Makes setPoint store the source color as given: no alpha test, no blending with the
     * destination pixel and no global fade.
     */
    public static final int COPYBITS_SRCOVER          = 0x0002;
    /** Skip source pixels that are not fully opaque */
    public static final int COPYBITS_CLAMP_TRANSPARENCY = 0x0004;
    /** Source pixels with an alpha of zero are written as the transparent color. */
    public static final int COPYBITS_SRCOVER_TRANS    = 0x0008;
    /** Fade entire source by an alpha value, which is encoded in the upper 8 bits of the COPYBITS_ flags. */
    public static final int COPYBITS_ALPHA            = 0x0010;
    /** Using this flag indicates that interpolation should be done when scaling. Default is to use nearest-neighbor filtering. */
    public static final int COPYBITS_INTERPOLATED     = 0x0020;
    
    /**
     * The copy flags share one int with a global fade value: option bits live in the low 24 bits,
     * and the fade alpha used by COPYBITS_ALPHA sits in the top 8 bits, where setPoint reads it
     * with flags >>> 24.
     */
    public static final int COPYBITS_FLAGS_MASK       = 0x00FFFFFF;
    /**
     * Example: COPYBITS_ALPHA | (128 << 24) asks setPoint to fade every source pixel's alpha to
     * about half.
     */
    public static final int COPYBITS_ALPHA_MASK       = 0xFF000000;
    
    // Palette stuff. Flags and sizes are packed together.
    public static final int PALETTE_NONE              = 0x00000000;
    /** BGR16 palette format */
    public static final int PALETTE_BGR16             = 0x01000000;
    /** BGR16 palette format, followed by one alpha byte per entry */
    public static final int PALETTE_BGR16_ALPHA       = 0x02000000;
    /** BGR16 palette format, palette offset stored in the low 24 bits */
    public static final int PALETTE_BGR16_OFFSET      = 0x03000000;
    /** RGB16 little endian palette format */
    public static final int PALETTE_RGB16_LE          = 0x04000000;
    /** RGB16 little endian palette format, followed by one alpha byte per entry */
    public static final int PALETTE_RGB16_LE_ALPHA    = 0x05000000;
    /** RGB16 little endian palette format, palette offset stored in the low 24 bits */
    public static final int PALETTE_RGB16_LE_OFFSET   = 0x06000000;
    
    /**
     * mPaletteFlags packs the palette format into the top byte and a size or byte offset into the
     * low 24 bits; getPaletteSize and getPaletteOffset split the two parts with these masks.
     */
    public static final int PALETTE_FLAGS_MASK        = 0xFF000000;
    public static final int PALETTE_SIZE_MASK         = 0x00FFFFFF;
    
    /**
     * Readable names for the boolean argument of convertToScreenColorSpace(Bitmap, boolean).
     */
    public static final boolean PRESERVE_TRANSPARENCY = true;
    public static final boolean DONT_PRESERVE_TRANSPARENCY = false;
    
    /**
     * Dimensions in pixels; the constructor rejects negative values.
     */
    int         mWidth;
    int         mHeight;
    /**
     * Bytes per pixel row for byte-backed storage, derived from width and color space in the
     * constructor. Every offset in getPoint and setPoint starts at y * mStride.
     */
    int         mStride;
    /**
     * A ColorSpace constant; it selects the decode and encode branch in getPoint, setPoint and the
     * transparent color conversions.
     */
    int         mColorSpace;
    /**
     * The transparent color in this bitmap's own encoding (raw pixel value or palette index), not
     * ARGB; -1 means none, which init sets and getTransparentColorRGB reports back as -1.
     */
    int         mTransparentColor;
    
    /** Either byte[], short[] or int[], containing the pixel data, and optionally the palette */
    Object      mPixels;
    
    /**
     * Palette format and size or offset, packed as described by PALETTE_FLAGS_MASK and
     * PALETTE_SIZE_MASK; zero means no palette.
     */
    protected int       mPaletteFlags;
    
    /**
     * Opaque per-bitmap data reached through getCache and setCache; mutating methods reset it to
     * null so anything derived from old pixels is dropped.
     */
    Object      mCache;
    
    /**
     * Duplicates a bitmap while keeping its runtime class, so a short or int backed bitmap is
     * copied by its own class instead of being cast to byte storage.
     */
    public static Bitmap copy(Bitmap src)
    {
        // The subclass tests come before the plain Bitmap fallback; the order matters, since every
        // subclass is also a Bitmap.
        if (src instanceof IntBitmap)
            return new IntBitmap((IntBitmap) src);
        else if (src instanceof ShortBitmap)
            return new ShortBitmap((ShortBitmap) src);
        return new Bitmap(src);
    }
    
    /**
     * Copies the top-left w by h region of src into a new bitmap.
     */
    public static Bitmap copy(Bitmap src, int w, int h)
    {
        // The rect is borrowed from RectCache and handed back in the finally block, even when the
        // copy throws.
        Rect r = RectCache.make(0, 0, w, h);
        try  {
            return copy(src, r);
        } finally {
            RectCache.release(r);
        }
    }
    
    /**
     * Builds a new bitmap the size of r in src's format and copies the part of r that lies inside
     * src into it at the origin. Parts of r beyond src's right or bottom edge are clipped from
     * both rects, so the 1:1 branch of copyBitsNoCheckSlow is used instead of scaling.
     */
    public static Bitmap copy(Bitmap src, Rect r)
    {
        // The palette flags are passed through, so the new bitmap gets room for a palette of the
        // same size.
        Bitmap dup = createOptimalBitmap(null, r.right - r.left, r.bottom - r.top, src.mColorSpace,
                src.mTransparentColor, src.mPaletteFlags);
        Rect sr, dr;
        // Example: src 10x10 and r = (2,2,14,14) give a 12x12 duplicate; the source rect becomes
        // (2,2,10,10) and the destination (0,0,8,8), both 8x8, so only the overlapping pixels are
        // copied.
        if (dup.getWidth() > src.getWidth() && dup.getHeight() > src.getHeight()) {
            sr = RectCache.make(r.left, r.top, src.getWidth(), src.getHeight());
            dr = RectCache.make(0, 0, src.getWidth() - r.left, src.getHeight() - r.top);
        } else if (dup.getWidth() > src.getWidth()) {
            sr = RectCache.make(r.left, r.top, src.getWidth(), r.bottom);
            dr = RectCache.make(0, 0, src.getWidth() - r.left, dup.getHeight());
        } else if (dup.getHeight() > src.getHeight()) {
        	sr = RectCache.make(r.left, r.top, r.right, src.getHeight());
            dr = RectCache.make(0, 0, dup.getWidth(), src.getHeight() - r.top);
        } else {
            // Inside src, the caller's rect is used directly as the source rect and must not be
            // released here.
            sr = r;
            dr = RectCache.make(0, 0, dup.getWidth(), dup.getHeight());
        }
        // The palette is copied first, because setPoint into an indexed destination searches that
        // palette with findPaletteIndex.
        dup.copyPalette(dup, src);
        // COPYBITS_SRCOVER makes the copy exact: alpha and blending are ignored, and pixels are
        // just moved.
        copyBits(dup, dr, src, sr, COPYBITS_SRCOVER);
        RectCache.release(dr);
        // Only rects obtained from RectCache in this method are released; when sr is the caller's
        // r, it stays owned by the caller.
        if (sr != r) {
            RectCache.release(sr);
        }
        return dup;
    }
    
    /**
     * Chooses the storage class by color space: 16-bit RGB variants go to ShortBitmap, 32-bit BGR
     * variants to IntBitmap, and everything else to the byte-backed Bitmap. pixels may be null and
     * must otherwise be an array of the matching element type, or the cast throws
     * ClassCastException.
     */
    public static Bitmap createOptimalBitmap(Object pixels, int w, int h, int colorspace,
            int transparentColor, int paletteSize)
    {
        switch (colorspace) {
            case ColorSpace.RGB16_RGB:
            case ColorSpace.RGB16_RGB_444:
            case ColorSpace.RGB16_ARGB_4444:
            case ColorSpace.RGB16_RGB_555:
            case ColorSpace.RGB16_ARGB_1555:
                return new ShortBitmap((short[]) pixels, w, h, colorspace, transparentColor,
                        paletteSize);

            case ColorSpace.RGB32_BGRx:
            case ColorSpace.RGB32_BGRA:
                return new IntBitmap((int[]) pixels, w, h, colorspace, transparentColor, paletteSize);

            default:
                return new Bitmap((byte[]) pixels, w, h, colorspace, transparentColor, paletteSize);
        }
    }    

    /**
     * These three factories hand the encoded bytes straight to ImageCodec and return its result;
     * decoding errors surface as IOException.
     */
    static public Bitmap newFromPNGData(byte[] pngData) throws IOException
    {
        return ImageCodec.decodePNG(pngData);
    }

    static public Bitmap newFromJPEGData(byte[] jpegData) throws IOException
    {
        return ImageCodec.decodeJPEG(jpegData);
    }
    
    static public Bitmap newFromEncodedData(byte[] imageData) throws IOException
    {
        return ImageCodec.decodeImage(imageData);
    }
    
    /** 
     * Creates a new bitmap object from flattened data, assuming it originated from the given
     * <code>flatten()</code> method. Throws RuntimeException if data is bad.
     * @param srcOffset An offset into the flattened bitmap array
     */
    static public Bitmap newFromFlattenedData(byte[] src, int srcOffset)
    {
        Bitmap bitmap = null;
        // A truncated record makes a read run past the array; the try turns that into a
        // RuntimeException.
        try {
            // skip the version
            int offset = 2;
            int width = ByteArray.readInt(src, offset + srcOffset); offset += 4;
            int height = ByteArray.readInt(src, offset + srcOffset); offset += 4;
            // skip the stride
            offset += 4;
            int colorSpace = ByteArray.readInt(src, offset + srcOffset); offset += 4;
            int transparentColor = ByteArray.readInt(src, offset + srcOffset); offset += 4;
            int paletteFlags = ByteArray.readInt(src, offset + srcOffset); offset += 4;
            int dataSize = ByteArray.readInt(src, offset + srcOffset); offset += 4;
            // The data is copied into a fresh array, so the bitmap does not share storage with the
            // caller's buffer.
            byte[] dstInt = new byte[dataSize];
            System.arraycopy(src, offset + srcOffset, dstInt, 0, dataSize);
            // Passing the stored palette flags back in lets the constructor check that the data is
            // large enough for pixels plus palette.
            bitmap = new Bitmap(dstInt, width, height, colorSpace, transparentColor, paletteFlags);
        } catch (ArrayIndexOutOfBoundsException exception) {
            throw new RuntimeException("ArrayIndexOutOfBoundsException when unflattening bitmap.");
        }
        return bitmap;
    }
    
    /**
     * Writes src into dst starting at dsti in the layout newFromFlattenedData reads. Only
     * byte-backed bitmaps can be flattened, because mPixels is cast to byte[].
     */
    public static void flatten(Bitmap src, byte[] dst, int dsti)
    {
        // The size check compares against the whole dst length, not the space after dsti.
        if (dst.length < getFlattenedSize(src))
            throw new RuntimeException("Bad destination size when flattening bitmap.");

        byte[] srcBytes = (byte[]) src.mPixels;
        // ByteArray writes a 16-bit version value of 1 ahead of the header fields.
        ByteArray.writeShort(dst, dsti, 1); // version
        dsti += 2;
        ByteArray.writeInt(dst, dsti, src.mWidth);
        dsti += 4;
        ByteArray.writeInt(dst, dsti, src.mHeight);
        dsti += 4;
        ByteArray.writeInt(dst, dsti, src.mStride);
        dsti += 4;
        ByteArray.writeInt(dst, dsti, src.mColorSpace);
        dsti += 4;
        ByteArray.writeInt(dst, dsti, src.mTransparentColor);
        dsti += 4;
        ByteArray.writeInt(dst, dsti, src.mPaletteFlags);
        dsti += 4;
        ByteArray.writeInt(dst, dsti, srcBytes.length);
        dsti += 4;
        // The whole pixel array is copied, including any palette stored after the pixels.
        System.arraycopy(srcBytes, 0, dst, dsti, srcBytes.length);
    }    
    
    /**
     * The header is 2 + 7 * 4 = 30 bytes; a 10x3 GRAY8 bitmap with no palette flattens to 30 + 30
     * = 60 bytes.
     */
    public static int getFlattenedSize(Bitmap src)
    {
        byte[] srcBytes = (byte[]) src.mPixels;
        return 2 + 7 * 4 + srcBytes.length;
    }
    
    /**
     * Creates a pen for drawing onto this bitmap. Only a few color spaces can be drawn onto.
     * If you want to modify other bitmaps, use convertToScreenColorSpace(). Note however that any
     * changes you make will not be reflected in the original bitmap.
     */
    public Pen createPen(int dx, int dy)
    {
        switch (mColorSpace) {
            case ColorSpace.GRAY4:
            case ColorSpace.RGB16_BGR:
            case ColorSpace.RGB16_RGB_LE:
            case ColorSpace.RGB24_RGB:
                return Screen.sRoot.createBitmapPen(this, dx, dy);

            default:
                throw new UnsupportedOperationException("Cannot draw onto this bitmap. Use convertToScreenColorSpace().");
        }
    }
    
    public Pen createPen()
    {
        return createPen(0, 0);
    }

    /**
     * Decodes the pixel at (x, y) into a 32-bit ARGB int. Alpha comes from the pixel's own alpha
     * field where the format has one, and otherwise is zero when the raw value equals
     * mTransparentColor and 0xff when it does not. A read beyond the pixel array makes the method
     * return 0 (transparent black) instead of throwing; x and y are not checked against the width
     * or height.
     */
    public int getPoint(int x, int y)
    {
        int i, r, g, b, a, p, lo, hi;
        int pos = 0;
        // Only byte storage is decoded here; the ShortBitmap and IntBitmap classes hold other
        // array types in mPixels.
        byte[] img = (byte[]) mPixels;

        switch(mColorSpace) {
            case ColorSpace.RGB16_RGB:
                // 16-bit pixels in big-endian order, high byte first.
                pos = y * mStride + 2 * x;
                try {
                    hi = img[pos++] & 0xff;
                    lo = img[pos] & 0xff;
                } catch(Throwable t) {
                    return 0;
                }
                p = (hi << 8) | lo;
                // The transparency test uses the raw 16-bit value, before expansion to 8 bits per
                // channel.
                a = (p == mTransparentColor) ? 0x00000000 : 0xff000000;
                // Spreads 5-6-5 fields into bytes, then copies each field's top bits into the
                // empty low bits. Example: raw 0xffff becomes 0xf8fcf8, and the extra 0x070307
                // fills it up to 0xffffff, so full intensity maps to 255.
                p = ((p & 0xf800) << 8) | ((p & 0x7e0) << 5) | ((p & 0x1f) << 3); 
                return a | p | ((p & 0x00e000e0) >> 5) | ((p & 0x0000c000) >> 6);
            case ColorSpace.YCB_CR420_UYVYYY:
            case ColorSpace.YCB_CR420_YYYYUV: {
                // YUV 4:2:0, six bytes for each 2x2 block
                pos = (y & ~1) * mStride + (x & ~1) * 3;
                int y1pos = pos;
                int y2pos = pos;
                int y3pos = pos;
                int y4pos = pos;
                int upos = pos;
                int vpos = pos;
                switch (mColorSpace) {
                    case ColorSpace.YCB_CR420_UYVYYY:
                        y1pos++;
                        vpos += 2;
                        y2pos += 3;
                        y3pos += 4;
                        y4pos += 5;
                        break;
                    case ColorSpace.YCB_CR420_YYYYUV:
                        y2pos++;
                        y3pos += 2;
                        y4pos += 3;
                        upos += 4;
                        vpos += 5;
                        break;
                    default:
                        return 0;
                }
                int lum, u, v;
                try {
                    // Odd columns average chroma with the next block, six bytes along; even
                    // columns use their own block's chroma unchanged.
                    if ((x & 1) != 0) {
                        if ((y & 1) != 0)
                            lum = img[y4pos] & 0xff;
                        else
                            lum = img[y2pos] & 0xff;
                        u = ((img[upos] & 0xff) + (img[upos + 6] & 0xff)) >> 1;
                        v = ((img[vpos] & 0xff) + (img[vpos + 6] & 0xff)) >> 1;
                    } else {
                        if ((y & 1) != 0)
                            lum = img[y3pos] & 0xff;
                        else
                            lum = img[y1pos] & 0xff;
                        u = img[upos] & 0xff;
                        v = img[vpos] & 0xff;
                    }
                } catch(Throwable t) {
                    return 0;
                }
                return YUVtoRGB(lum, u, v);
            }
            case ColorSpace.YCB_CR422_UYVY:
            case ColorSpace.YCB_CR422_YYVU:
            case ColorSpace.YCB_CR422_YYUV:
            case ColorSpace.YCB_CR422_VYUY:
            case ColorSpace.YCB_CR422_YUYV: {
                // YUV 4:2:2 packed, four bytes for each pair of pixels
                pos = y * mStride + (x & ~1) * 2;
                int y1pos = pos;
                int y2pos = pos;
                int upos = pos;
                int vpos = pos;
                switch (mColorSpace) {
                    case ColorSpace.YCB_CR422_UYVY:
                        y1pos++;
                        vpos += 2;
                        y2pos += 3;
                        break;
                    case ColorSpace.YCB_CR422_YYVU:
                        y2pos++;
                        vpos += 2;
                        upos += 3;
                        break;
                    case ColorSpace.YCB_CR422_YYUV:
                        y2pos++;
                        upos += 2;
                        vpos += 3;
                        break;
                    case ColorSpace.YCB_CR422_VYUY:
                        y1pos++;
                        upos += 2;
                        y2pos += 3;
                        break;
                    case ColorSpace.YCB_CR422_YUYV:
                        upos++;
                        y2pos += 2;
                        vpos += 3;
                        break;
                    default:
                        return 0;
                }
                int lum, u, v;
                try {
                    // For the odd pixel of a pair, chroma is averaged with the following pair four
                    // bytes on.
                    if ((x & 1) != 0) {
                        lum = img[y2pos] & 0xff;
                        u = ((img[upos] & 0xff) + (img[upos + 4] & 0xff)) >> 1;
                        v = ((img[vpos] & 0xff) + (img[vpos + 4] & 0xff)) >> 1;
                    } else {
                        lum = img[y1pos] & 0xff;
                        u = img[upos] & 0xff;
                        v = img[vpos] & 0xff;
                    }
                } catch(Throwable t) {
                    return 0;
                }
                return YUVtoRGB(lum, u, v);
            }
            case ColorSpace.RGB16_RGB_LE:
                // Same decode as RGB16_RGB, but the low byte comes first.
                pos = y * mStride + 2 * x;
                try {
                    lo = img[pos++] & 0xff;
                    hi = img[pos++] & 0xff;
                } catch(Throwable t) {
                    return 0;
                }
                p = (hi << 8) | lo;
                a = (p == mTransparentColor) ? 0x00000000 : 0xff000000;
                p = ((p & 0xf800) << 8) | ((p & 0x7e0) << 5) | ((p & 0x1f) << 3); 
                return a | p | ((p & 0x00e000e0) >> 5) | ((p & 0x0000c000) >> 6);
            case ColorSpace.GRAY1:
            case ColorSpace.GRAY1_PACKED:
            case ColorSpace.GRAY1_VERTICAL:
                // One bit per pixel, most significant bit first. For GRAY1_PACKED the byte offset
                // counts pixels continuously across rows, with no row padding. For GRAY1_VERTICAL
                // each byte holds eight vertically stacked pixels at bit y & 7, and each band of
                // eight rows is mWidth bytes.
                i = 7 - (x & 7);
                // Default one-bit layout: each row padded to whole bytes, with x / 8 choosing the
                // byte and bit 7 - (x & 7) the pixel.
                pos = (y * mStride) + (x / 8);
                if (mColorSpace == ColorSpace.GRAY1_PACKED)
                    pos = (mWidth * y + x) / 8;
                if (mColorSpace == ColorSpace.GRAY1_VERTICAL) {
                    // Example: x=3, y=10 reads byte mWidth + 3 at bit 2.
                    pos = (y / 8) * mWidth + x;
                    i = y & 7; 
                }
                try {
                    p = img[pos];
                } catch(Throwable t) {
                    return 0;
                }
                p >>= i;
                // A set bit decodes as white and a clear bit as black; mTransparentColor 0 or 1
                // picks which of the two gets zero alpha.
                if ((p & 1) == 1)
                    return mTransparentColor == 1 ? 0x00ffffff : 0xffffffff;
                return mTransparentColor == 0 ? 0x00000000 : 0xff000000;
            case ColorSpace.GRAY2:
                // Four pixels per byte, leftmost in the top two bits. Example: x=1 gives shift (3
                // - 1) << 1 = 4, so bits 5..4.
                pos = y * mStride + (2 * x) / 8;
                i = (3 - (x & 3)) << 1;
                try {
                    p = img[pos];
                } catch(Throwable t) {
                    return 0;
                }
                p >>= i;
                p &= 3;
                // The four levels map to 0x00, 0x55, 0xaa and 0xff grey; the one equal to
                // mTransparentColor gets zero alpha.
                switch (p) {
                    case 0: return mTransparentColor == 0 ? 0x00000000 : 0xff000000;
                    case 1: return mTransparentColor == 1 ? 0x00555555 : 0xff555555;
                    case 2: return mTransparentColor == 2 ? 0x00aaaaaa : 0xffaaaaaa;
                }
                return mTransparentColor == 3 ? 0x00ffffff : 0xffffffff;
            case ColorSpace.GRAY4:
                pos = y * mStride + (4 * x) / 8;
                try {
                    p = img[pos];
                } catch(Throwable t) {
                    return 0;
                }
                // Even columns take the high nibble, odd columns the low one.
                if ((x & 1) == 0)
                    p >>= 4;   
                p &= 0xf;
                a = p == mTransparentColor ? 0x00000000 : 0xff000000;
                // The nibble scale is inverted: 0 decodes to white and 15 to black. Example:
                // nibble 0 becomes 15, and repeating it in every nibble of the result gives
                // 0xffffff.
                p = 15 - p;
                return a | (p << 20) | (p << 16) | (p << 12) | (p << 8) | (p << 4) | p;
            case ColorSpace.GRAY8:
                pos = y * mStride + x;
                try {
                    p = img[pos] & 0xff;
                } catch(Throwable t) {
                    return 0;
                }
                return (p == mTransparentColor ? 0x00000000 : 0xff000000) | 
                    (p << 16) | (p << 8) | p;
            case ColorSpace.INDEXED8:
                pos = y * mStride + x;
                try {
                    p = img[pos] & 0xff;
                } catch(Throwable t) {
                    return 0;
                }
                // indexToRGB resolves the index through the palette stored in the same array.
                return indexToRGB(img, p);
            case ColorSpace.GRAY16:
                pos = y * mStride + 2 * x;
                try {
                    // Big-endian 16-bit grey; only the high byte becomes the output grey, but
                    // transparency compares the full 16-bit value.
                    r = img[pos++] & 0xff;
                    lo = img[pos] & 0xff;
                } catch(Throwable t) {
                    return 0;
                }
                a = ((r << 8) | lo) == mTransparentColor ? 0x00000000 : 0xff000000;
                return (a | (r << 16) | (r << 8) | r);
            case ColorSpace.GRAY16_ALPHA:
                pos = y * mStride + (2 * x);
                try {
                    // One grey byte followed by one alpha byte; no transparent-color test, because
                    // alpha is stored per pixel.
                    r = img[pos++] & 0xff;
                    a = img[pos] & 0xff;
                } catch(Throwable t) {
                    return 0;
                }
                return (a << 24 | (r << 16) | (r << 8) | r);
            case ColorSpace.GRAY32_ALPHA:
                pos = y * mStride + (4 * x);
                try {
                    r = img[pos++] & 0xff;
                    // Grey comes from the first byte at the pixel offset, and alpha from two bytes
                    // after it.
                    a = img[pos + 1] & 0xff;
                } catch(Throwable t) {
                    return 0;
                }
                return (a << 24 | (r << 16) | (r << 8) | r);
            case ColorSpace.RGB16_BGR:
                // Little-endian 5-6-5 with red in the low five bits and blue in the high five; the
                // bit moves put each field in its ARGB position before the same low-bit fill as
                // RGB16_RGB.
                pos = y * mStride + x * 2;
                try {
                    lo = img[pos++] & 0xff;
                    hi = img[pos++] & 0xff;
                } catch(Throwable t) {
                    return 0;
                }
                p = (hi << 8) | lo;
                a = (p == mTransparentColor) ? 0x00000000 : 0xff000000;
                p = ((p & 0x1f) << 19) | ((p & 0x7e0) << 5) | ((p & 0x0000f800) >> 8); 
                return a | p | ((p & 0x00e000e0) >> 5) | ((p & 0x0000c000) >> 6);
            case ColorSpace.INDEXED1:
                // One-bit index, leftmost pixel in the most significant bit, looked up in the
                // palette.
                pos = y * mStride + x / 8;
                i = 7 - (x & 7);
                try {
                    p = img[pos];
                } catch(Throwable t) {
                    return 0;
                }
                p >>= i;
                p &= 1;
                return indexToRGB(img, p);
            case ColorSpace.INDEXED2:
                pos = y * mStride + (2 * x) / 8;
                i = 3 - (x & 3);
                i <<= 1;
                try {
                    p = img[pos];
                } catch(Throwable t) {
                    return 0;
                }
                p >>= i;
                p &= 3;
                return indexToRGB(img, p);
            case ColorSpace.INDEXED4:
                pos = y * mStride + (4 * x) / 8;

                try {
                    p = img[pos];
                } catch(Throwable t) {
                    return 0;
                }

                if ((x & 1) == 0)
                    p >>= 4;
                p &= 0xf;
                return indexToRGB(img, p);
            case ColorSpace.RGB32_ARGB:
                pos = y * mStride + (4 * x);
                try {
                    // Four bytes per pixel in A, R, G, B order, so the stored alpha is used as is.
                    p = img[pos + 0] & 0xff;
                    r = img[pos + 1] & 0xff;
                    g = img[pos + 2] & 0xff;
                    b = img[pos + 3] & 0xff;
                } catch (Throwable t) {
                    return 0;
                }
                return b | (g << 8) | (r << 16) | (p << 24);
            case ColorSpace.RGB64_ARGB:
                pos = y * mStride + (8 * x);
                try {
                    // Eight bytes per pixel, two per channel; only the high byte of each 16-bit
                    // channel is kept.
                    p = img[pos + 0] & 0xff;
                    r = img[pos + 2] & 0xff;
                    g = img[pos + 4] & 0xff;
                    b = img[pos + 6] & 0xff;
                } catch (Throwable t) {
                    return 0;
                }
                return (r << 16) | (g << 8) | b | (p << 24);
            case ColorSpace.RGB32_BGRx:
                pos = y * mStride + (4 * x);
                try {
                    b = img[pos + 0] & 0xff;
                    g = img[pos + 1] & 0xff;
                    r = img[pos + 2] & 0xff;
                } catch (Throwable t) {
                    return 0;
                }
                p = (r << 16) | (g << 8) | b;
                // The stored transparent value is compared in B, G, R byte order; a match returns
                // the color with zero alpha.
                if (((b << 16) | (g << 8) | r) == mTransparentColor)
                    return p;
                return 0xff000000 | p;
            case ColorSpace.RGB32_BGRA:
                pos = y * mStride + (4 * x);
                try {
                    b = img[pos++] & 0xff;
                    g = img[pos++] & 0xff;
                    r = img[pos++] & 0xff;
                    a = img[pos++] & 0xff;
                } catch (Throwable t) {
                    return 0;
                }
                p = (r << 16) | (g << 8) | b;
                return p | (a << 24);
            case ColorSpace.RGB24_RGB:
                pos = y * mStride + (3 * x);
                try {
                    r = img[pos + 0] & 0xff;
                    g = img[pos + 1] & 0xff;
                    b = img[pos + 2] & 0xff;
                } catch (Throwable t) {
                    return 0;
                }
                p = (r << 16) | (g << 8) | b;
                // A pixel equal to the transparent 24-bit color is returned without alpha bits,
                // that is, with alpha zero.
                if (p == mTransparentColor)
                    return p;
                return 0xff000000 | p;
            case ColorSpace.RGB48_RGB: {
                pos = y * mStride + (6 * x);
                long r1, r2, g1, g2, b1, b2;
                try {
                    r1 = img[pos + 0] & 0xff;
                    r2 = img[pos + 1] & 0xff;
                    g1 = img[pos + 2] & 0xff;
                    g2 = img[pos + 3] & 0xff;
                    b1 = img[pos + 4] & 0xff;
                    b2 = img[pos + 5] & 0xff;
                } catch(Throwable t) {
                    return 0;
                }
                // The 8-bit transparent channels are doubled into 16-bit keys (0xab becomes
                // 0xabab), so a pixel counts as transparent only when both bytes of every channel
                // match.
                long tr = (mTransparentColor >> 16) & 0xff;
                long tg = (mTransparentColor >> 8) & 0xff;
                long tb = mTransparentColor & 0xff;
                long lp = (r1 << 40) | (r2 << 32) | (g1 << 24) |
                     (g2 << 16) | (b1 << 8) | b2;
                long ltran = (tr << 40) | (tr << 32) | (tg << 24) |
                     (tg << 16) | (tb << 8) | tb;
                // The result keeps only the high byte of each 16-bit channel.
                p = (int) ((r1 << 16) | (g1 << 8) | b1);
                if (lp == ltran)
                    return p;
                return 0xff000000 | p;
            }
            case ColorSpace.RGB8_RGB_332:
                pos = y * mStride + x;
                try {
                    p = img[pos] & 0xff;
                } catch(Throwable t) {
                    return 0;
                }
                a = p == mTransparentColor ? 0x00000000 : 0xff000000;
                // Red is bits 7..5, green 4..2 and blue 1..0. The shifts repeat each field to fill
                // a byte, and the final term fills the two lowest red and green bits. Example:
                // 0xff expands to 0xfcfcff, and adding 0x030300 gives 0xffffff.
                r = p & 0xE0;
                g = p & 0x1C;
                b = p & 0x03;
                p = r<<16 | r<<13 | g<<11 | g<<8 | b<<6 | b<<4 | b<<2 | b; 
                return a | p | ((p & 0x00C0C000) >> 6);
            case ColorSpace.RGB16_RGB_444: 
                pos = y * mStride + 2 * x;
                try {
                    // The top nibble of the high byte is masked off, and the remaining 12 bits are
                    // compared against mTransparentColor.
                    hi = img[pos++] & 0xf;
                    lo = img[pos++] & 0xff;
                } catch(Throwable t) {
                    return 0;
                }
                p = (hi << 8) | lo;
                a = (p == mTransparentColor) ? 0x00000000 : 0xff000000;
                r = p >> 8;
                g = lo >> 4;
                b = lo & 0xf;
                p = r << 16 | g << 8 | b;
                // p | (p << 4) copies each 4-bit channel into both nibbles of its byte. Example:
                // raw 0xfff becomes 0x0f0f0f, then 0xffffff.
                a |= p | (p <<4 );
                return a;
            case ColorSpace.RGB16_ARGB_4444:
                pos = y * mStride + 2 * x;
                try {
                    hi = img[pos++] & 0xff;
                    lo = img[pos++] & 0xff;
                } catch(Throwable t) {
                    return 0;
                }
                // Alpha comes from the top nibble and is widened by the same nibble doubling, so
                // 0xf becomes 0xff; mTransparentColor is not consulted.
                a = hi >> 4;
                r = hi & 0xf;
                g = lo >> 4;
                b = lo & 0xf;
                r = a << 24 | r << 16 | g << 8 | b;
                r |= r << 4;
                return r;
            case ColorSpace.RGB16_RGB_555:
                pos = y * mStride + 2 * x;
                try {
                    // Bit 15 is dropped, leaving 5-5-5; each field moves to its byte and its top
                    // three bits are copied down into the low bits.
                    hi = img[pos++] & 0x7f;
                    lo = img[pos++] & 0xff;
                } catch(Throwable t) {
                   return 0;
                }
                p = (hi << 8) | lo;
                a = (p == mTransparentColor) ? 0x00000000 : 0xff000000;
                p = ((p & 0x7c00) << 9) | ((p & 0x3e0) << 6) | ((p & 0x1f) << 3);
                return a | p | ((p & 0xe0e0e0) >> 5);
            case ColorSpace.RGB16_ARGB_1555:
                pos = y * mStride + 2 * x;
                try {
                    hi = img[pos++] & 0xff;
                    lo = img[pos++] & 0xff;
                } catch(Throwable t) {
                   return 0;
                }
                p = (hi << 8) | lo;
                // top bit is the alpha bit
                a = (p & 0x8000) == 0 ? 0x00000000 : 0xff000000;
                p = ((p & 0x7c00) << 9) | ((p & 0x3e0) << 6) | ((p & 0x1f) << 3);
                return a | p | ((p & 0xe0e0e0) >> 5);
            }

        throw new IllegalArgumentException("Implement Me! getPoint("
                + ColorSpace.getName(mColorSpace) + ")");
    }
    
    /**
     * Turns a palette index into ARGB. Entries are two bytes each, starting at getPaletteOffset,
     * and the ALPHA formats keep one alpha byte per entry right after the size * 2 color bytes.
     * There is no range check on colorIndex.
     */
    private final int indexToRGB(byte[] img, int colorIndex)
    {
        int pos = getPaletteOffset();
        int r = 0;
        int g = 0;
        int b = 0;
        int a = 0;
        int flags = mPaletteFlags & PALETTE_FLAGS_MASK;
        if (flags == PALETTE_BGR16_ALPHA ||
                flags == PALETTE_RGB16_LE_ALPHA)
            a = img[pos + ((mPaletteFlags & PALETTE_SIZE_MASK) * 2) + colorIndex] << 24;
        else
            a = (mTransparentColor == colorIndex) ? 0x00000000 : 0xff000000;
        pos += colorIndex * 2;
        // Each entry is read as a little-endian 16-bit value: x is the low byte and y the high
        // byte.
        int x = img[pos++] & 0xff;
        int y = img[pos] & 0xff;
        switch(flags) {
            // BGR16 entries hold red in bits 4..0, green in 10..5 and blue in 15..11; the RGB16_LE
            // branch reverses red and blue.
            case PALETTE_BGR16:
            case PALETTE_BGR16_ALPHA:
            case PALETTE_BGR16_OFFSET: 
                r = (x & 0x1F) << 3; 
                g = ((x & 0xE0) >> 3) | ((y & 0x7) << 5);
                b = y & 0xf8;
                break;
            case PALETTE_RGB16_LE:
            case PALETTE_RGB16_LE_ALPHA:
            case PALETTE_RGB16_LE_OFFSET:
                r = y & 0xf8;
                g = ((y & 0x7) << 5) | ((x & 0xE0) >> 3);
                b = (x & 0x1F) << 3;
                break;
        }
        a |= r << 16 | g << 8 | b;
        // Fills the low bits of each widened channel from its top bits, so 5-bit 31 becomes 255
        // rather than 248.
        return a | ((a & 0x00E000E0) >> 5) | ((a & 0x0000C000) >> 6);
    }
    
    /**
     * Converts a luma and two chroma bytes to opaque RGB in 8.8 fixed point, with luma offset 16
     * and chroma offset 128. The multipliers 359, 88, 183 and 454 are the usual conversion factors
     * scaled by 256. Example: y=16 with cb=cr=128 gives 0 on every channel, so black.
     */
    private static final int YUVtoRGB(int y, int cb, int cr)
    {
        y = (y - 16) << 8;
        cr -= 128;
        cb -= 128;

        int r = (y + 359 * cr) >> 8;
        int g = (y - 88 * cb - 183 * cr) >> 8;
        int b = (y + 454 * cb) >> 8;

        // Out-of-range results are clamped into 0..255 before packing.
        if (r > 255)
            r = 0xff;
        else if (r < 0)
            r = 0x00;
        if (g > 255)
            g = 0xff;
        else if (g < 0)
            g = 0x00;
        if (b > 255)
            b = 0xff;
        else if (b < 0)
            b = 0x00;

        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Convenience overload taking a Point, with h as x and v as y.
     */
    public int getPoint(Point p)
    {
        return getPoint(p.h, p.v);
    }

    /**
     * Encodes ARGB color into the pixel at (x, y) under the COPYBITS flags. SRCOVER_TRANS replaces
     * fully transparent input with mTransparentColor. Without SRCOVER, alpha (optionally faded by
     * the flag's top byte) decides: zero alpha, or non-opaque input under CLAMP_TRANSPARENCY,
     * writes nothing, and partial alpha is blended over the current pixel. Indexed formats store
     * the first palette entry whose RGB matches and fall back to the highest index when none does.
     * There is no bounds check, so an offset outside the array throws.
     */
    void setPoint(int x, int y, int color, int flags)
    {
        int a = (color >>> 24);
        if ((flags & COPYBITS_SRCOVER_TRANS) != 0) {
            if (a == 0)
                color = mTransparentColor;
        } else if ((flags & COPYBITS_SRCOVER) == 0) {
            if ((flags & COPYBITS_ALPHA) != 0) {
                // Multiplies pixel alpha by the global fade from flags >>> 24. (v + (v >> 8) + 1)
                // >> 8 divides by 255 with rounding. Example: 255 * 128 = 32640, and (32640 + 127
                // + 1) >> 8 = 128.
                a = (a * (flags >>> 24));
                a = ((a) + ((a) >> 8) + 1) >> 8;
            }
            if (a == 0 || ((flags & COPYBITS_CLAMP_TRANSPARENCY) != 0 && a != 0xff))
                return;
            // Blending reads the destination through getPoint, so the destination must be
            // decodable in its color space. Example: pure red at alpha 128 over black gives red
            // (255 * 128 + 0) / 255, about 128.
            if (a != 255) {
                // blend with the current destination pixel
                int sr = (color >> 16) & 0xff;
                int sg = (color >> 8) & 0xff;
                int sb = (color) & 0xff;
                int pixel = getPoint(x, y);
                int dr = (pixel >> 16) & 0xff;
                int dg = (pixel >> 8) & 0xff;
                int db = (pixel) & 0xff;
                int da = 255 - a;
                sr = sr * a + dr * da;
                sg = sg * a + dg * da;
                sb = sb * a + db * da;
                sr = ((sr) + ((sr) >> 8) + 1) >> 8;
                sg = ((sg) + ((sg) >> 8) + 1) >> 8;
                sb = ((sb) + ((sb) >> 8) + 1) >> 8;
                // After blending the result is treated as fully opaque, so formats that store
                // alpha record 255.
                color = 0xff000000 | (sr << 16) | (sg << 8) | sb;
                a = 255;
            }
        }
        byte[] img = (byte[]) mPixels;
        int grey, pos, lo;
        switch(mColorSpace) {
            case ColorSpace.RGB16_RGB:
                // Packs 8-bit channels down to 5-6-5 by keeping their top bits, then stores them
                // big-endian.
                color = (((color >> 8) & 0xf800) | ((color >> 5) & 0x07e0) | ((color >> 3) & 0x001f));
                pos = y * mStride + 2 * x;
                img[pos++] = (byte) (color >> 8);
                img[pos] = (byte) (color & 0xff);
                break;
            case ColorSpace.INDEXED1:
                // A color missing from the palette is written as index 1, the last entry of a
                // two-color palette.
                color = findPaletteIndex((byte[]) mPixels, color);
                if (color < 0)
                    color = 1;
                pos = y * mStride + x / 8;
                lo = 7 - (x & 7);
                // Clears the pixel's bit before OR-ing in the new value, so neighbouring pixels in
                // the byte are preserved.
                img[pos] &= ~(1 << lo);
                img[pos] |= color << lo;
                break;
            case ColorSpace.GRAY1:
            case ColorSpace.GRAY1_PACKED:
            case ColorSpace.GRAY1_VERTICAL:
                // Adding 127 before the divide-by-255 idiom thresholds grey at about half.
                // Example: grey 0 gives 127 → 0; grey 128 gives 255 → 1; grey 255 gives 382 → 1.
                grey = color = rgb24togray8(color) + 127;
                grey = ((grey) + ((grey) >> 8) + 1) >> 8;
                lo = 7 - (x & 7);
                pos = y * mStride + x / 8;
                if (mColorSpace == ColorSpace.GRAY1_PACKED)
                    pos = (mWidth * y + x) / 8;
                if (mColorSpace == ColorSpace.GRAY1_VERTICAL) {
                    pos = (y / 8) * mWidth + x;
                    lo = y & 7; 
                }
                img[pos] &= ~(1 << lo);
                img[pos] |= ((byte) grey) << lo;
                break;
            case ColorSpace.GRAY2:
                grey = rgb24togray8(color);
                // Rounds 0..255 grey to the nearest of four levels: (grey + 42) / 85, so grey 128
                // becomes 2, which getPoint decodes as 0xaaaaaa.
                grey = (grey+42) / 85;
                pos = y * mStride + (2 * x) / 8;
                lo = 3 - (x & 3);
                lo <<= 1;
                img[pos] &= ~(3 << lo);
                img[pos] |= ((byte) grey) << lo;
                break;
            case ColorSpace.GRAY4:
                // Grey is inverted before quantizing to 0..15, to match getPoint's inverted nibble
                // scale: white has grey 255, so it stores 0, which decodes back to 0xffffff.
                grey = 255 - rgb24togray8(color);
                grey = (grey + 8) / 17;
                pos = y * mStride + (4 * x) / 8;
                if ((x & 1) == 0) { 
                    img[pos] &= 0x0f;
                    img[pos] |= ((byte) grey) << 4;
                } else { 
                    img[pos] &= 0xf0;
                    img[pos] |= (byte) grey;
                }
                break;
            case ColorSpace.GRAY8:
                grey = rgb24togray8(color);
                pos = y * mStride + x;
                img[pos] = (byte) grey;
                break;
            case ColorSpace.GRAY16:
                grey = rgb24togray8(color);
                pos = y * mStride + 2 * x;
                // Grey is written into both bytes of the 16-bit value, so 8-bit grey g becomes g *
                // 257.
                img[pos++] = (byte) grey;
                img[pos] = (byte) grey;
                break;
            case ColorSpace.GRAY16_ALPHA:
                grey = rgb24togray8(color);
                pos = y * mStride + (2 * x);
                img[pos++] = (byte) grey;
                // Stores the pixel's alpha, which is 255 after any blend above.
                img[pos] = (byte) a;
                break;
            case ColorSpace.GRAY32_ALPHA:
                grey = rgb24togray8(color);
                pos = y * mStride + 4 * x;
                img[pos++] = (byte) grey;
                img[pos++] = (byte) grey;
                img[pos++] = (byte) a;
                img[pos] = (byte) a;
                break;
            case ColorSpace.RGB16_BGR:
                // Packs red into the low five bits and blue into the high five, then writes the
                // high byte at pos + 1 and the low byte at pos, giving little-endian order.
                color = ((color << 8) & 0xf800) | ((color >> 5) & 0x07e0) | ((color >> 19) & 0x001f); 
                pos = y * mStride + 2 * x;
                img[++pos] = (byte) (color >> 8);
                img[--pos] = (byte) color;
                break;
            case ColorSpace.RGB16_RGB_LE:
                color = (((color >> 8) & 0xf800) | ((color >> 5) & 0x07e0) | ((color >> 3) & 0x001f));
                pos = y * mStride + 2 * x;
                img[++pos] = (byte) (color >> 8);
                img[--pos] = (byte) color;
                break;
            case ColorSpace.INDEXED8:
                // A color missing from the palette becomes index 255; INDEXED2 and INDEXED4 below
                // use 3 and 15 the same way.
                color = findPaletteIndex((byte[]) mPixels, color);
                if (color < 0)
                    color = 255;
                pos = y * mStride + x;
                img[pos] = (byte) color;
                break;
            case ColorSpace.INDEXED2:
                color = findPaletteIndex((byte[]) mPixels, color);
                if (color < 0)
                    color = 3;
                lo = 3 - (x & 3);
                lo <<= 1;
                pos = y * mStride + (2 * x) / 8;
                img[pos] &= ~(3 << lo);
                img[pos] |= ((byte) color) << lo;
                break;
            case ColorSpace.INDEXED4:
                color = findPaletteIndex((byte[]) mPixels, color);
                if (color < 0)
                    color = 15;
                pos = y * mStride + (4 * x) / 8;
                if ((x & 1) == 0) { 
                    img[pos] &= 0x0f;
                    img[pos] |= ((byte) color) << 4;
                } else { 
                    img[pos] &= 0xf0;
                    img[pos] |= (byte) color;
                }
                break;
            case ColorSpace.RGB32_ARGB:
                pos = y * mStride + (4 * x);
                // ARGB is written byte for byte, alpha included, so a transparent source stays
                // transparent here.
                img[pos++] = (byte) (color >> 24);
                img[pos++] = (byte) (color >> 16);
                img[pos++] = (byte) (color >> 8);
                img[pos] = (byte) color;
                break;
            case ColorSpace.RGB32_BGRx:
                pos = y * mStride + (4 * x);
                // Only three bytes are written; the fourth byte of the pixel is left unchanged.
                img[pos++] = (byte) color; //b
                img[pos++] = (byte) (color >> 8); //g
                img[pos] = (byte) (color >> 16); //r
                break;
            case ColorSpace.RGB32_BGRA:
                pos = y * mStride + (4 * x);
                img[pos++] = (byte) color;
                img[pos++] = (byte) (color >> 8);
                img[pos++] = (byte) (color >> 16);
                img[pos] = (byte) (color >> 24);
                break;
            case ColorSpace.RGB24_RGB:
                pos = y * mStride + (3 * x);
                img[pos++] = (byte) (color >> 16);
                img[pos++] = (byte) (color >> 8);
                img[pos] = (byte) color;
                break;
            case ColorSpace.RGB48_RGB:
                pos = y * mStride + (6 * x);
                // The red, green and blue bytes (held in lo, mid and hi) are each written twice,
                // filling both bytes of a 16-bit channel.
                lo = (byte) (color >> 16);
                int mid = (byte) (color >> 8);
                int hi = (byte) color;
                img[pos++] = (byte) lo;
                img[pos++] = (byte) lo;
                img[pos++] = (byte) mid;
                img[pos++] = (byte) mid;
                img[pos++] = (byte) hi;
                img[pos] = (byte) hi;
                break;
            case ColorSpace.RGB64_ARGB:
                pos = y * mStride + (8 * x);
                lo = (byte) (color >> 16);
                mid = (byte) (color >> 8);
                hi = (byte) color;
                // Alpha is doubled into a 16-bit field in the same way as the color channels.
                img[pos++] = (byte) a;
                img[pos++] = (byte) a;
                img[pos++] = (byte) lo;
                img[pos++] = (byte) lo;
                img[pos++] = (byte) mid;
                img[pos++] = (byte) mid;
                img[pos++] = (byte) hi;
                img[pos] = (byte) hi;
                break;
            case ColorSpace.RGB16_RGB_444:
                // Keeps the top nibble of each channel and stores the 12-bit value big-endian.
                color = (((color >> 12) & 0x0f00) |
                           ((color >> 8) & 0x00f0) | ((color >> 4) & 0x000f));
                pos = y * mStride + (2 * x);
                img[pos++] = (byte) (color >> 8);
                img[pos] = (byte) color;
                break;
            case ColorSpace.RGB16_ARGB_4444:
                color = (((color >> 16) & 0xf000) | ((color >> 12) & 0x0f00) |
                           ((color >> 8) & 0x00f0) | ((color >> 4) & 0x000f));
                pos = y * mStride + (2 * x);
                img[pos++] = (byte) (color >> 8);
                img[pos] = (byte) color;
                break;
            case ColorSpace.RGB8_RGB_332:
                // Keeps the top three bits of red and green and the top two of blue, matching the
                // layout getPoint decodes.
                color = (((color >> 16) & 0xe0) |
                           ((color >> 11) & 0x1c) | ((color >> 6) & 0x03));
                pos = y * mStride + x;
                img[pos] = (byte) color;
                break;
            case ColorSpace.RGB16_RGB_555:
                color = ((color >> 9) & 0x7c00 |
                        (((color >> 6) & 0x3e0)) | ((color >> 3) & 0x1f)); 
                pos = y * mStride + (2 * x);
                img[pos++] = (byte) (color >> 8);
                img[pos] = (byte) color;
                break;
            case ColorSpace.RGB16_ARGB_1555:
                // The alpha bit is set only for fully opaque input; any lower alpha stores 0.
                color = ((color >>> 24) == 255 ? 0x8000 : 0) | ((color >> 9) & 0x7c00) |
                        ((color >> 6) & 0x3e0) | ((color >> 3) & 0x1f); 
                pos = y * mStride + (2 * x);
                img[pos++] = (byte) (color >> 8);
                img[pos] = (byte) color;
                break;
            default:
                throw new IllegalArgumentException("Implement Me! setPoint("
                        + ColorSpace.getName(mColorSpace) + ")");
        }
        // Pixel data changed, so any cached data is dropped.
        setCache(null);
    }

    /**
     * Weighted luma with weights 77, 150 and 29, which sum to 256, in 16.16 fixed point; the added
     * 32768 rounds the result. Example: white gives (255 * 256 * 256 + 32768) >> 16 = 255.
     */
    static int rgb24togray8(int x)
    {
        int r = (x >> 16) & 0xff;
        int g = (x >> 8) & 0xff;
        int b = x & 0xff;
        int v = (r << 8) * 77 + (g << 8) * 150 + (b << 8) * 29 + 32768;
        return v >> 16;
    }

    /**
     * Linear search through the palette for an entry with the same 24-bit RGB, ignoring alpha.
     * Returns the first match, or -1 when there is no match or no palette.
     */
    final int findPaletteIndex(byte[] img, int rgb24)
    {
        int i;
        rgb24 &= 0xffffff;
        int size = getPaletteSize();
        for (i = 0; i < size; i++)
            if ((indexToRGB(img, i) & 0xffffff) == rgb24)
                return i;
        return -1;
    }

    /**
     * Number of palette entries. Plain and ALPHA formats take it from the low 24 bits of the
     * flags; OFFSET formats use those bits for the offset, so the count is implied by the indexed
     * depth (2, 4, 16 or 256). Zero means no palette.
     */
    public int getPaletteSize()
    {
        switch(mPaletteFlags & Bitmap.PALETTE_FLAGS_MASK) {
            case Bitmap.PALETTE_BGR16:
            case Bitmap.PALETTE_BGR16_ALPHA:
            case Bitmap.PALETTE_RGB16_LE:
            case Bitmap.PALETTE_RGB16_LE_ALPHA:
                return mPaletteFlags & PALETTE_SIZE_MASK;
            case Bitmap.PALETTE_BGR16_OFFSET: 
            case Bitmap.PALETTE_RGB16_LE_OFFSET:
                switch (mColorSpace) {
                    case ColorSpace.INDEXED1:
                        return 2;
                    case ColorSpace.INDEXED2:
                        return 4;
                    case ColorSpace.INDEXED4:
                        return 16;
                    case ColorSpace.INDEXED8:
                        return 256;
                }
        }
        return 0;
    }

    /**
     * Makes this bitmap a deep copy of that: the pixel array of any of the three element types is
     * duplicated, so later writes to either bitmap do not affect the other.
     */
    public void setTo(Bitmap that)
    {
        mWidth = that.mWidth;
        mHeight = that.mHeight;
        mStride = that.mStride;
        mColorSpace = that.mColorSpace;
        mTransparentColor = that.mTransparentColor;
        if (that.mPixels instanceof byte[]) {
            byte srcb[] = (byte[]) that.mPixels;
            byte dstb[] = new byte[srcb.length];
            System.arraycopy(srcb, 0, dstb, 0, srcb.length);
            mPixels = dstb;
        } else if (that.mPixels instanceof int[]) {
            int srcb[] = (int[]) that.mPixels;
            int dstb[] = new int[srcb.length];
            System.arraycopy(srcb, 0, dstb, 0, srcb.length);
            mPixels = dstb;
        } else if (that.mPixels instanceof short[]) {
            short srcb[] = (short[]) that.mPixels;
            short dstb[] = new short[srcb.length];
            System.arraycopy(srcb, 0, dstb, 0, srcb.length);
            mPixels = dstb;
        } else
            throw new UIException("Unknown pixel format");
        mPaletteFlags = that.mPaletteFlags;
        // copyPalette also resets the cache; setCache is still called after it for this bitmap.
        copyPalette(that, this);
        setCache(null);
    }

    /**
     * Returns a new bitmap of the same format scaled to nw by nh with nearest-neighbour sampling.
     * SRCOVER copies pixel values without alpha blending.
     */
    public Bitmap scaleTo(int nw, int nh)
    {
        Bitmap b = createOptimalBitmap(null, nw, nh, mColorSpace, mTransparentColor,
                mPaletteFlags);
        b.copyPalette(b, this);
        Rect r1 = RectCache.make(0, 0, nw, nh);
        Rect r2 = RectCache.make(0, 0, mWidth, mHeight);
        Bitmap.copyBits(b, r1, this, r2, Bitmap.COPYBITS_SRCOVER);
        RectCache.release(r1);
        RectCache.release(r2);
        return b;
    }

    /**
     * Scales src into the whole of this bitmap. Flags are 0, so setPoint uses alpha: transparent
     * source pixels leave this bitmap's pixels unchanged and partial alpha is blended.
     */
    public void copyScaled(Bitmap src)
    {
        Rect sr = RectCache.make(0, 0, src.mWidth, src.mHeight);
        Rect dr = RectCache.make(0, 0, mWidth, mHeight);
        copyBits(this, dr, src, sr);
        RectCache.release(sr);
        RectCache.release(dr);
    }

    /**
     * Like copyScaled, but requests bilinear sampling through COPYBITS_INTERPOLATED.
     */
    public void copyInterpolated(Bitmap src)
    {
        Rect sr = RectCache.make(0, 0, src.mWidth, src.mHeight);
        Rect dr = RectCache.make(0, 0, mWidth, mHeight);
        copyBitsInterpolated(this, dr, src, sr);
        RectCache.release(sr);
        RectCache.release(dr);
    }
    
    /**
     * Low level method to perform blitting of part of one bitmap onto another. 
     * Normally you should use a Pen to draw onto the screen, and use this method only for off 
     * screen bitmap manipulation.
     */
    public final void copyBitsTo(Bitmap to, Rect r0, Rect r1)
    {
        // The receiver is the source here: r0 is the destination rect in to, and r1 the source
        // rect in this bitmap.
        copyBits(to, r0, this, r1);
    }

    /**
     * Low level method to perform blitting of one bitmap onto another, copying scaled.
     */
    public static void copyBits(Bitmap to, Rect r0, Bitmap from, Rect r1)
    {
        // Flags 0 means alpha-aware copying with nearest-neighbour sampling.
        copyBits(to, r0, from, r1, 0);
    }
    
    /* package */ static boolean fastPath(Bitmap from, int dstColorSpace, int flags)
    {
        // Chooses between copyBitsNoCheck and the slow path. True for source YCB_CR422_UYVY into
        // destination RGB16_BGR without INVERTED or ALPHA. Otherwise all of these must hold: the
        // destination has at least 8 bits per pixel and the source at least 4; the source palette
        // has no alpha bytes; an indexed destination needs the same color space and
        // COPYBITS_SRCOVER; and interpolation is allowed only from RGB16_BGR or RGB16_RGB_LE.
        int p = from.mPaletteFlags & Bitmap.PALETTE_FLAGS_MASK;
        return 
            (from.mColorSpace == ColorSpace.YCB_CR422_UYVY && 
                    dstColorSpace == ColorSpace.RGB16_BGR && 
                    (flags & (COPYBITS_INVERTED | COPYBITS_ALPHA)) == 0)
                || 
            (ColorSpace.bitsPerPixel(dstColorSpace) >= 8 && 
                    ColorSpace.bitsPerPixel(from.mColorSpace) >= 4 &&
                    (p != PALETTE_BGR16_ALPHA && p != PALETTE_RGB16_LE_ALPHA) &&
                    // If the destination is indexed, only when the color spaces match
                    (!ColorSpace.isIndexed(dstColorSpace) ||
                            from.mColorSpace == dstColorSpace && (flags & COPYBITS_SRCOVER) != 0)
            &&
            // Unless interpolating...
            ((flags & COPYBITS_INTERPOLATED) == 0 
                || from.mColorSpace == ColorSpace.RGB16_BGR || from.mColorSpace == ColorSpace.RGB16_RGB_LE));
    }
    
    /**
     * Normal nearest neighbor scaling blit.
     * @param to destination bitmap
     * @param r0 destination bounds
     * @param from source bitmap
     * @param r1 source bounds
     * @param flags defined by COPYBITS_XXX.
     */
    public static void copyBits(Bitmap to, Rect r0, Bitmap from, Rect r1, int flags)
    {
        // isImmutable returns false in this class, so this check passes for plain Bitmap
        // instances.
        if (to.isImmutable())
            throw new RuntimeException("'To' Bitmap is immutable.");

        if (fastPath(from, to.mColorSpace, flags))
            copyBitsNoCheck(to, r0, from, r1, flags);
        else
            copyBitsNoCheckSlow(to, r0, from, r1, flags);
    }
    
    
    /**
     * Delegates to copyBitsNoCheckSlow, so both outcomes of fastPath reach the same per-pixel
     * loop.
     */
    private final static void copyBitsNoCheck(Bitmap to, Rect r0, Bitmap from, Rect r1, int flags)
    {
        copyBitsNoCheckSlow(to, r0, from, r1, flags);
    }
    
    /**
     * Copies r1 of from into r0 of to by calling getPoint and setPoint for each destination pixel.
     * Equal sizes use a 1:1 walk; otherwise 16.16 fixed-point steps map each destination pixel
     * back to a source position. An empty rect on either side copies nothing. Rects are not
     * clipped here.
     */
    private final static void copyBitsNoCheckSlow(Bitmap to, Rect r0, Bitmap from, Rect r1, int flags)
    {
        int width0 = r0.getWidth();
        int height0 = r0.getHeight();
        int width1 = r1.getWidth();
        int height1 = r1.getHeight();

        if (width0 > 0 && height0 > 0 && width1 > 0 && height1 > 0) {
            int sx, sy, sx_max, sy_max;
            int dx, dy, dx_max, dy_max;
            // Equal sizes: source and destination advance together, with no scaling arithmetic.
            if (width0 == width1 && height0 == height1) {
                sy = r1.top;
                sy_max = r1.bottom;
                dy = r0.top;
                sx_max = r1.right;
                while (sy < sy_max) {
                    sx = r1.left;
                    dx = r0.left;
                    while (sx < sx_max) {
                        to.setPoint(dx, dy, from.getPoint(sx, sy), flags);
                        sx++;
                        dx++;
                    }
                    sy++;
                    dy++;
                }
            } else if((flags & COPYBITS_INTERPOLATED) != 0) {
                // bilinear interpolation, 16.16 fixed point
                int sy_fixed = r1.top << 16;
                dy_max = r0.bottom;
                dy = r0.top;
                dx_max = r0.right;
                // Source distance per destination pixel in 16.16 fixed point. Example: 10 source
                // columns into 20 destination columns gives 0x8000, half a pixel, so each source
                // column is used twice.
                int xincr = (width1 << 16) / width0;
                int yincr = (height1 << 16) / height0;
                while (dy < dy_max) {
                    sy = sy_fixed >> 16;
                    int sx_fixed = r1.left << 16;
                    // Only the top eight fraction bits are kept, as a weight from 0 to 255.
                    int yfract = (sy_fixed & 0xff00) >> 8;
                    int spix0, spix1, spix2, spix3;
                    int pixel0fract, pixel1fract, pixel2fract, pixel3fract;
                    int destPixel;
                    dx = r0.left;
                    while (dx < dx_max) {
                        int xfract = (sx_fixed & 0xff00) >> 8;
                        // Exactly on a source pixel: copies it unchanged, alpha included.
                        if ((xfract | yfract) == 0) {
                            to.setPoint(dx, dy, from.getPoint(sx_fixed >> 16, sy), flags);
                        } else if (xfract == 0) {
                            sx = sx_fixed >> 16;
                            spix0 = from.getPoint(sx, sy);
                            spix2 = from.getPoint(sx, sy + 1);
                            // pixel2fract holds the negated weight, so subtracting it adds spix2 *
                            // yfract; the sum is spix0 * (256 - yfract) + spix2 * yfract, shifted
                            // down by 8. Each channel is masked in place before and after.
                            pixel0fract = 256 - yfract;
                            pixel2fract = -yfract;
                            destPixel = ((((spix0 & 0x00ff0000) * pixel0fract
                                    - (spix2 & 0x00ff0000) * (pixel2fract)) >>
                                    8) & 0x00ff0000) |
                                    ((((spix0 & 0x0000ff00) * pixel0fract -
                                    (spix2 & 0x0000ff00) * (pixel2fract)) >>
                                    8) & 0x0000ff00) |
                                    ((((spix0 & 0x000000ff) * pixel0fract -
                                    (spix2 & 0x000000ff) * (pixel2fract)) >>
                                    8) & 0x000000ff);
                            // Interpolated output is always opaque; the sources' alpha is not
                            // blended.
                            to.setPoint(dx, dy, destPixel | 0xff000000, flags);
                        } else if (yfract == 0) {
                            sx = sx_fixed >> 16;
                            spix0 = from.getPoint(sx, sy);
                            // The neighbour at sx + 1 is read without a bounds check; getPoint
                            // yields 0 when the offset falls outside the array.
                            spix1 = from.getPoint(sx + 1, sy);
                            pixel0fract = 256 - xfract;
                            pixel1fract = -xfract;
                            destPixel = ((((spix0 & 0x00ff0000) * pixel0fract -
                                    (spix1 & 0x00ff0000) * (pixel1fract)) >>
                                    8) & 0x00ff0000) |
                            ((((spix0 & 0x0000ff00) * pixel0fract -
                                    (spix1 & 0x0000ff00) * (pixel1fract)) >>
                                    8) & 0x0000ff00) |
                            ((((spix0 & 0x000000ff) * pixel0fract -
                                    (spix1 & 0x000000ff) * (pixel1fract)) >>
                                    8) & 0x000000ff);

                            to.setPoint(dx, dy, destPixel | 0xff000000, flags);
                        } else {
                            sx = sx_fixed >> 16;
                            spix0 = from.getPoint(sx, sy);
                            spix1 = from.getPoint(sx + 1, sy);
                            spix2 = from.getPoint(sx, sy + 1);
                            spix3 = from.getPoint(sx + 1, sy + 1);
                            // The four weights are products of the x and y fractions; the two
                            // middle ones are negative and subtracted, so every term adds.
                            // Example: xfract = yfract = 128 gives each pixel weight 64, an even
                            // average.
                            pixel3fract = (xfract * yfract) >> 8;
                            pixel2fract = ((xfract - 256) * yfract) >> 8;
                            pixel1fract = (xfract * (yfract - 256)) >> 8;
                            pixel0fract = ((xfract - 256) * (yfract - 256)) >> 8;
                            destPixel = ((((spix0 & 0x00ff0000) * pixel0fract -
                                    (spix1 & 0x00ff0000) * (pixel1fract) -
                                    (spix2 & 0x00ff0000) * (pixel2fract) +
                                    (spix3 & 0x00ff0000) * (pixel3fract)) >> 8) & 0x00ff0000) |
                            ((((spix0 & 0x0000ff00) * pixel0fract -
                                    (spix1 & 0x0000ff00) * (pixel1fract) -
                                    (spix2 & 0x0000ff00) * (pixel2fract) +
                                    (spix3 & 0x0000ff00) * (pixel3fract)) >> 8) & 0x0000ff00) |
                            ((((spix0 & 0x000000ff) * pixel0fract -
                                    (spix1 & 0x000000ff) * (pixel1fract) -
                                    (spix2 & 0x000000ff) * (pixel2fract) +
                                    (spix3 & 0x000000ff) * (pixel3fract)) >> 8) & 0x000000ff);
                            to.setPoint(dx, dy, destPixel | 0xff000000, flags);
                        }
                        dx++;
                        sx_fixed += xincr;
                    }
                    dy++;
                    sy_fixed += yincr;
                }
            } else {
                // nearest neighbor, 16.16 fixed point
                int sy_fixed = r1.top << 16;
                dy_max = r0.bottom;
                dy = r0.top;
                dx_max = r0.right;
                int xincr = (width1 << 16) / width0;
                int yincr = (height1 << 16) / height0;
                while (dy < dy_max) {
                    sy = sy_fixed >> 16;
                    int sx_fixed = r1.left << 16;
                    dx = r0.left;
                    while (dx < dx_max) {
                        to.setPoint(dx, dy, from.getPoint(sx_fixed >> 16, sy), flags);
                        dx++;
                        sx_fixed += xincr;
                    }
                    dy++;
                    sy_fixed += yincr;
                }
            }
        }
    }        	
    
    /**
     * Bilinearly-interpolated scaling blit.
     */
    public static void copyBitsInterpolated(Bitmap to, Rect r0, Bitmap from, Rect r1)
    {
        // Same as copyBits with only the interpolation flag set, so alpha-aware writes with
        // bilinear sampling.
        copyBits(to, r0, from, r1, COPYBITS_INTERPOLATED);
    }
    
    /**
     * Returns a new bitmap rotated by a multiple of 90 degrees, or null for any other angle.
     * Angles are first folded into 0..359, so -90 acts as 270.
     */
    public Bitmap rotateBy(int angle)
    {
        while (angle < 0)
            angle += 360;
        while (angle >= 360)
            angle -= 360;
        int w, h;
        // Quarter turns swap width and height.
        switch (angle) {
            case 0:
            case 180:
                w = getWidth();
                h = getHeight();
                break;
            case 90:
            case 270:
                w = getHeight();
                h = getWidth();
                break;
            default:
                return null;
        }
        
        // The rotated bitmap has the same color space, which copyRotated requires, and is sized so
        // its dimension check passes.
        Bitmap rot = createOptimalBitmap(null, w, h, mColorSpace, mTransparentColor, mPaletteFlags);
        rot.copyPalette(rot, this);
        return rot.copyRotated(this, angle) ?  rot : null; 
    }    

    /**
     * Copies from into to rotated by angle. Returns false when to's size does not match the
     * rotation, and throws UIException when the color spaces differ. Pixels are copied with
     * SRCOVER, so values move unchanged.
     */
    private static final boolean copyRotated(Bitmap to, Bitmap from, int angle)
    {
        if (to.mColorSpace != from.mColorSpace)
            throw new UIException("copyRotated: to and from must be same colorspace");
        
        // The cache is cleared before pixels change.
        to.mCache = null;
        int toWidth = to.mWidth;
        int toHeight = to.mHeight;
        int fromWidth = from.mWidth;
        int fromHeight = from.mHeight;
        
        while (angle < 0)
            angle += 360;
        while (angle >= 360)
            angle -= 360;

        switch (angle) {
            case 90:
            case 270:
                if (toWidth != fromHeight || toHeight != fromWidth)
                    return false;
                break;
            default:
                if (toWidth != fromWidth || toHeight != fromHeight)
                    return false;
                break;
        }

        int fromStartX, fromStartY, xStepper, yStepper;
        boolean flipOrder = false;
        // Start corner and step direction in the source for each angle. For 90 and 270 the source
        // is walked down columns instead of along rows, so each source column becomes a
        // destination row.
        if (angle == 180) {
            fromStartX = fromWidth - 1;
            fromStartY = fromHeight - 1;
            xStepper = -1;
            yStepper = -1;
        } else if (angle == 90) {
            fromStartX = 0;
            fromStartY = fromHeight - 1;
            xStepper = 1;
            yStepper = -1;
            flipOrder = true;
        } else if (angle == 270) {
            fromStartX = fromWidth - 1;
            fromStartY = 0;
            xStepper = -1;
            yStepper = 1;
            flipOrder = true;
        } else {
            fromStartX = 0;
            fromStartY = 0;
            xStepper = 1;
            yStepper = 1;
        }        
        
        int fromX = fromStartX;
        int fromY = fromStartY;
        // Example at 90: a source 2 wide by 3 tall becomes 3 by 2, and destination row 0 is source
        // column 0 read from the bottom up.
        if (flipOrder) {
            for (int toY = 0; toY < toHeight; toY++) {
                for (int toX = 0; toX < toWidth; toX++) {
                    int pixel = from.getPoint(fromX, fromY);
                    to.setPoint(toX, toY, pixel, Bitmap.COPYBITS_SRCOVER);
                    // The source cursor moves one step per destination pixel. When it leaves the
                    // source it returns to the start row and moves to the next column; this stays
                    // aligned only because the dimensions were checked above.
                    fromY += yStepper;
                    if (fromY < 0 || fromY >= fromHeight) {
                        fromY = fromStartY;
                        fromX += xStepper;
                    }
                }
            }
        } else {
            for (int toY = 0; toY < toHeight; toY++) {
                for (int toX = 0; toX < toWidth; toX++) {
                    int pixel = from.getPoint(fromX, fromY);
                    to.setPoint(toX, toY, pixel, Bitmap.COPYBITS_SRCOVER);
                    fromX += xStepper;
                    if (fromX < 0 || fromX >= fromWidth) {
                        fromX = fromStartX;
                        fromY += yStepper;
                    }
                }
            }
        }

        return true;        
    }
    
    /**
     * Instance form with this bitmap as the destination.
     */
    public boolean copyRotated(Bitmap from, int angle)
    {
        return copyRotated(this, from, angle);    
    }
    
    /**
     * Flips the bitmap left to right in place by swapping column pairs from the outside inward.
     */
    public void mirror()
    {
        int b = 0, e = mWidth - 1;
        int trans_save = mTransparentColor;
        // A width of 0 or 1 has nothing to swap.
        if (e <= 0)
            return;
        // getPoint gives pixels equal to the transparent color zero alpha; clearing it for the
        // swap keeps them reported as plain values, and the saved value is restored at the end.
        mTransparentColor = -1;

        // A one-column scratch bitmap in the same color space, with no transparent color and no
        // palette.
        Bitmap tmp = createOptimalBitmap(null, 1, mHeight, mColorSpace, -1, 0);
        Rect tmp_r = RectCache.make(0, 0, 1, mHeight);
        Rect beg_r = RectCache.make(0, 0, 1, mHeight);
        Rect end_r = RectCache.make(mWidth - 1, 0, mWidth, mHeight);
        
        // Example: width 5 swaps columns 0 and 4, then 1 and 3, and leaves column 2 in place.
        while (b < e) {
            // swap the two columns through the one column temporary bitmap
            copyBits(tmp, tmp_r, this, end_r, COPYBITS_SRCOVER);
            copyBits(this, end_r, this, beg_r, COPYBITS_SRCOVER);
            copyBits(this, beg_r, tmp, tmp_r, COPYBITS_SRCOVER);
            beg_r.translate(1, 0); 
            end_r.translate(-1, 0); 
            b++;
            e--;
        } 
        RectCache.release(tmp_r);
        RectCache.release(beg_r);
        RectCache.release(end_r);

        mTransparentColor = trans_save;
        setCache(null);
    }

    public final int getWidth()
    {
        return mWidth;
    }

    public final int getHeight()
    {
        return mHeight;
    }

    public final int getStride()
    {
        return mStride;
    }

    public final int getColorSpace()
    {
        return mColorSpace;
    }

    public final int getTransparentColor()
    {
        return mTransparentColor;
    }

    /**
     * Converts mTransparentColor from this bitmap's encoding to opaque ARGB, or returns -1 when no
     * transparent color is set. Unknown color spaces throw IllegalArgumentException.
     */
    public int getTransparentColorRGB()
    {
        if (mTransparentColor == -1)
            return -1;
        byte[] img = (byte[]) mPixels;
        int r, g, b;
        switch(mColorSpace) {
        case ColorSpace.RGB16_RGB:
        case ColorSpace.RGB16_RGB_LE:
            {
                // Same 5-6-5 expansion and low-bit fill as getPoint uses for these formats.
                int p = ((mTransparentColor & 0xf800) << 8) | ((mTransparentColor & 0x7e0) << 5) | ((mTransparentColor & 0x1f) << 3); 
                return 0xff000000 | p | ((p & 0x00e000e0) >> 5) | (p & 0x0000c000) >> 6;
            }
            
        case ColorSpace.GRAY1:
        case ColorSpace.GRAY1_PACKED:
        case ColorSpace.GRAY1_VERTICAL: 
            if ((mTransparentColor & 1) == 0)
                return 0xff000000;
            return 0xffffffff;
        case ColorSpace.GRAY2:
            switch(mTransparentColor & 3) {
            case 0:
                return 0xff000000;
            case 1:
                return 0xff555555;
            case 2:
                return 0xffaaaaaa;
            case 3:
                return 0xffffffff;
            }
            return 0;
        case ColorSpace.GRAY4:
            // Grey nibbles are inverted, as in getPoint: index 0 is white.
            r = 15 - mTransparentColor;
            return r | (r << 4) | (r << 8) | (r << 12) |
            (r << 16) | (r << 20) | 0xff000000;
        case ColorSpace.GRAY8:
        case ColorSpace.GRAY16_ALPHA:
            return mTransparentColor | (mTransparentColor << 8) | (mTransparentColor << 16) | 0xff000000;
        case ColorSpace.GRAY16:
        case ColorSpace.GRAY32_ALPHA:
            {
                // For 16-bit grey only the high byte becomes the 8-bit grey.
                int temp = mTransparentColor >> 8;
                return temp | (temp << 8) | (temp << 16) | 0xff000000;
            }
        case ColorSpace.RGB16_BGR:
            {
                int p = ((mTransparentColor & 0x001f) << 19) | ((mTransparentColor & 0x7e0) << 5) | ((mTransparentColor & 0xf800) >> 8); 
                return 0xff000000 | p | ((p & 0x00e000e0) >> 5) | (p & 0x0000c000) >> 6;
            }
            
        case ColorSpace.INDEXED1: 
        case ColorSpace.INDEXED2: 
        case ColorSpace.INDEXED4: 
        case ColorSpace.INDEXED8: 
            // Indexed formats resolve the index through the palette and force the result opaque.
            return indexToRGB(img, mTransparentColor) | 0xff000000;
            
        case ColorSpace.RGB24_RGB:
        case ColorSpace.RGB32_ARGB:
        case ColorSpace.RGB48_RGB:
        case ColorSpace.RGB64_ARGB:
            return mTransparentColor;
            
        case ColorSpace.RGB32_BGRx:
        case ColorSpace.RGB32_BGRA:
            // The stored value keeps blue in the high byte of the 24 bits; swapping the outer
            // bytes returns ordinary RGB.
            return ((mTransparentColor & 0x00ff0000) >> 16) | (mTransparentColor & 0x0000ff00) | ((mTransparentColor & 0xff) << 16) | 0xff000000;
            
        case ColorSpace.RGB16_RGB_444:
        case ColorSpace.RGB16_ARGB_4444:
            r = (mTransparentColor >> 8) & 0xf;
            g = (mTransparentColor >> 4) & 0xf;
            b = mTransparentColor & 0xf;
            // Each 4-bit channel is doubled into a byte, so 0xf becomes 0xff.
            return 0xff000000 | (r << 20) | (r << 16) | (g << 12) | (g << 8) | (b << 4) | b; 

        case ColorSpace.RGB8_RGB_332:
            r = (mTransparentColor & 0xE0);
            g = (mTransparentColor & 0x1C);
            b = (mTransparentColor & 0x03);
            r = r << 16 | r << 13 | g << 11 | g << 8 | b << 6 | b << 4 | b << 2 | b; 
            return 0xff000000 | r | ((r & 0x00C0C000) >> 6);
            
        case ColorSpace.RGB16_RGB_555:
        case ColorSpace.RGB16_ARGB_1555:
            r = ((mTransparentColor & 0x7c00) << 9) | ((mTransparentColor & 0x3e0) << 6) | ((mTransparentColor & 0x1f) << 3);
            return 0xff000000 | r | ((r & 0x00E0E0E0) >> 5);
            
        default:
            throw new IllegalArgumentException("Unknown colorspace: " + ColorSpace.getName(mColorSpace));
        }
    }

    /** 
     * Gets the encoded bytes for the bitmap. Their layout depends on the ColorSpace and
     * palette flags of the bitmap.
     */
    public byte[] getPixels()
    {
        // Returns the live array, not a copy: writes through it change this bitmap without
        // clearing its cache. The bytes include any palette stored after the pixels.
        if (mPixels instanceof byte[])
            return (byte []) mPixels;
        throw new UIException("getPixels() called on non byte[] bitmap");
    }

    /**
     * Takes a value already in this bitmap's encoding (raw pixel value or palette index); use
     * setTransparentColorRGB for an RGB color.
     */
    public void setTransparentColor(int transparentColor)
    {
        mTransparentColor = transparentColor;
        setCache(null);
    }

    /**
     * Sets the transparent color from an RGB value, converting it to this bitmap's color space.
     */
    public void setTransparentColorRGB(int transparentColorRGB)
    {
        int r, g, b;
        transparentColorRGB |= 0xff000000;
        byte[] img = (byte[]) mPixels;

        switch (mColorSpace) {
            case ColorSpace.RGB16_RGB:
            case ColorSpace.RGB16_RGB_LE:
                // Example: 0xff8040 packs to red 0xf800, green 0x0400 and blue 0x08, so 0xfc08.
                r = transparentColorRGB >> 8;
                b = transparentColorRGB >> 3;
                g = transparentColorRGB >> 5;
                transparentColorRGB = ((r & 0xf800) | (g & 0x07e0) | (b & 0x001f));
                break;
            case ColorSpace.INDEXED1:
                transparentColorRGB = findPaletteIndex((byte[]) mPixels,
                        transparentColorRGB);
                if (transparentColorRGB < 0)
                    transparentColorRGB = 1;
                break;
            case ColorSpace.GRAY1:
            case ColorSpace.GRAY1_PACKED:
            case ColorSpace.GRAY1_VERTICAL:
                // Uses the same grey threshold as setPoint, so the result is 0 or 1.
                transparentColorRGB = rgb24togray8(transparentColorRGB) + 127;
                transparentColorRGB = ((transparentColorRGB) + ((transparentColorRGB) >> 8) + 1) >> 8;
                break;
            case ColorSpace.GRAY2:
                transparentColorRGB = rgb24togray8(transparentColorRGB);
                transparentColorRGB = (transparentColorRGB + 42) / 85;
                break;
            case ColorSpace.GRAY4:
                transparentColorRGB = rgb24togray8(transparentColorRGB);
                // Inverts the quantized grey to match the GRAY4 nibble scale used by getPoint.
                transparentColorRGB = 15 - ((transparentColorRGB + 8) / 17);    
                break;
            case ColorSpace.GRAY8:
                transparentColorRGB = rgb24togray8(transparentColorRGB);
                break;
            case ColorSpace.GRAY16:
                transparentColorRGB = rgb24togray8(transparentColorRGB);
                // 16-bit grey repeats the 8-bit grey in both bytes, as setPoint writes it.
                transparentColorRGB = (transparentColorRGB | (transparentColorRGB << 8));
                break;
            case ColorSpace.GRAY16_ALPHA:    
                transparentColorRGB = rgb24togray8(transparentColorRGB);
                break;
            case ColorSpace.GRAY32_ALPHA:
                transparentColorRGB = rgb24togray8(transparentColorRGB);
                transparentColorRGB = transparentColorRGB | (transparentColorRGB << 8);
                break;
            case ColorSpace.RGB16_BGR:
                transparentColorRGB = ((transparentColorRGB << 8) & 0xf800) | ((transparentColorRGB >> 5) & 0x07e0) | ((transparentColorRGB >> 19) & 0x001f); 
                break;
    
            case ColorSpace.INDEXED8: 
                transparentColorRGB = findPaletteIndex(img, transparentColorRGB);
                if (transparentColorRGB < 0)
                    transparentColorRGB = 255;
                break;
            case ColorSpace.INDEXED2: 
                transparentColorRGB = findPaletteIndex(img, transparentColorRGB);
                if (transparentColorRGB < 0)
                    transparentColorRGB = 3;
                break;
            case ColorSpace.INDEXED4:
                transparentColorRGB = findPaletteIndex(img, transparentColorRGB);
                if (transparentColorRGB < 0)
                    transparentColorRGB = 15;
                break;
            case ColorSpace.RGB24_RGB:
            case ColorSpace.RGB32_ARGB:
            case ColorSpace.RGB48_RGB:
            case ColorSpace.RGB64_ARGB:
                break;
                
            case ColorSpace.RGB32_BGRx:
            case ColorSpace.RGB32_BGRA:
                transparentColorRGB = ((transparentColorRGB >> 8) & 0xff00) | ((transparentColorRGB << 8) & 0xff0000) | ((transparentColorRGB << 24) & 0xff000000);   
                break;
                
            case ColorSpace.RGB16_RGB_444:
            case ColorSpace.RGB16_ARGB_4444:
                transparentColorRGB = ((transparentColorRGB >> 12) & 0xf00) | ((transparentColorRGB >> 8) & 0x0f0) | ((transparentColorRGB >> 4) & 0x0f);
                break;
            
            case ColorSpace.RGB8_RGB_332:
                transparentColorRGB = ((transparentColorRGB >> 16) & 0xE0) | ((transparentColorRGB >> 11) & 0x1C) | ((transparentColorRGB >> 6) & 0x03);
                break;
            
            case ColorSpace.RGB16_RGB_555:
            case ColorSpace.RGB16_ARGB_1555:
                transparentColorRGB = ((transparentColorRGB >> 9) & 0x7c00) | ((transparentColorRGB >> 6) & 0x3e0) | ((transparentColorRGB >> 3) & 0x1f);
                break;
                
            default:
                throw new IllegalArgumentException("Unknown colorspace: " + ColorSpace.getName(mColorSpace));
        }
        // Goes through setTransparentColor so the cache is cleared.
        setTransparentColor(transparentColorRGB);
    }

    /**
     * Replaces every palette entry equal to colorFrom with colorTo. Both colors are reduced to
     * 5-6-5 in the palette's field order; with no palette the method returns without changes.
     * Example: colorFrom 0xff0000 in a BGR16 palette becomes 31, stored as the bytes 0x1f, 0x00.
     */
    public void replacePaletteColor(int colorFrom, int colorTo) {
        int r0, g0, b0, r1, g1, b1, c0, c1;

        /* Convert incoming RGB color */
        r0 = (colorFrom >> 16) & 0xff;
        g0 = (colorFrom >> 8) & 0xff;
        b0 = colorFrom & 0xff;
        r0 >>= 3;
        g0 >>= 2;
        b0 >>= 3;

        r1 = (colorTo >> 16) & 0xff;
        g1 = (colorTo >> 8) & 0xff;
        b1 = colorTo & 0xff;

        r1 >>= 3;
        g1 >>= 2;
        b1 >>= 3;

        switch (mPaletteFlags & PALETTE_FLAGS_MASK) {
            case PALETTE_BGR16:
            case PALETTE_BGR16_ALPHA:
            case PALETTE_BGR16_OFFSET: {
                // BGR16 order puts blue in the top five bits and red in the bottom five, matching
                // indexToRGB.
                c0 = (b0 << 11) | (g0 << 5) | r0;
                c1 = (b1 << 11) | (g1 << 5) | r1;
                break;
            }
            case PALETTE_RGB16_LE:
            case PALETTE_RGB16_LE_ALPHA:
            case PALETTE_RGB16_LE_OFFSET: {
                c0 = (r0 << 11) | (g0 << 5) | b0;
                c1 = (r1 << 11) | (g1 << 5) | b1;
                break;
            }
            default:
                return;
        }

        byte[] b = (byte[]) mPixels;
        int c, i = getPaletteOffset();
        // The scan stops at the end of the color entries or of the array, whichever comes first,
        // so ALPHA bytes after the entries are not read.
        int end = Math.min(i + getPaletteSize() * 2, b.length);
        // Scans two bytes at a time from the palette offset to the end of the color entries.
        while (i < end) {
            // Entries are little-endian: low byte first.
            c = b[i] & 0xff;
            c |= (b[i + 1] & 0xff) << 8;
            if (c0 == c) {
                b[i] = (byte) (c1 & 0xff);
                b[i + 1] = (byte) ((c1 >> 8) & 0xff);
                // Continue if more than one entry.
            }
            i += 2;
        }
        setCache(null);
    }
  
    /**
     * Takes a flat array of from, to pairs and applies each in order, so an earlier pair's output
     * can be changed again by a later pair. An odd length throws before anything is changed.
     */
    public void replacePaletteColors(int[] colorSubs) {
        if ((colorSubs.length & 1) != 0) {
            throw new RuntimeException("Need even number of color pairs.");
        } else {
            for (int i = 0, length = colorSubs.length; i < length; i += 2) {
                replacePaletteColor(colorSubs[i], colorSubs[i+1]);
            }
        }
    }
    
    /**
     * Replaces every pixel whose decoded ARGB equals color, alpha included, so pass an alpha byte
     * (usually 0xff) for opaque pixels. New values are written with SRCOVER, unblended.
     */
    public void replaceColor(int color, int newColor)
    {
        for (int y = 0; y < mHeight; y++) {
            for (int x = 0; x < mWidth; x++) {
                if (color == getPoint(x, y))
                    setPoint(x, y, newColor, COPYBITS_SRCOVER);
            }
        }
    }
    
    /**
     * Returns a copy of bitmap in the screen color space, or null for null. The copy is first
     * filled with bgColor, then only fully opaque source pixels are copied over it
     * (CLAMP_TRANSPARENCY), so transparent and partly transparent pixels show the background.
     */
    public static Bitmap convertToScreenColorSpace(Bitmap bitmap, int bgColor) {
        if (bitmap == null)
            return null;
        // Already in screen format: a plain deep copy is enough.
        if (bitmap.getColorSpace() == Screen.getColorSpace())
            return new Bitmap(bitmap);

        // The new bitmap takes the screen color space, which createPen accepts only for the four
        // color spaces listed there.
        Bitmap newBitmap = new Bitmap(bitmap.getWidth(), bitmap.getHeight());
        Pen pen = newBitmap.createPen();
        pen.setColor(bgColor);
        pen.fillRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect r = RectCache.make(0, 0, bitmap.getWidth(), bitmap.getHeight());
        copyBits(newBitmap, r, bitmap, r, COPYBITS_CLAMP_TRANSPARENCY);

        RectCache.release(r);
        return newBitmap;
    }
    
    public static Bitmap convertToScreenColorSpace(Bitmap bitmap) {
        return convertToScreenColorSpace(bitmap, 0x00FFFFFF);
    }

    /**
     * Converts to the screen color space while keeping transparency as a transparent key color.
     * Without preserveTransparency this is the background-fill conversion with white.
     */
    public static Bitmap convertToScreenColorSpace(Bitmap bitmap, boolean preserveTransparency) {
        if (bitmap == null)
            return null;
        if (!preserveTransparency)
            return convertToScreenColorSpace(bitmap);
        if (bitmap.getColorSpace() == Screen.getColorSpace())
            return new Bitmap(bitmap);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        
        // get the transparency color
        int transparencyColor = bitmap.getTransparentColorRGB();
        
        // substitute the color if we need to 
        if (transparencyColor == -1) {
            // No key is set, so pure green becomes the key. Any opaque pure green pixel already in
            // the source is first changed to 0x00FE00 so it is not keyed; this modifies the
            // caller's bitmap.
            transparencyColor = 0x00FF00;
            int substituteColor = 0x00FE00;
            bitmap.replaceColor(0xff000000 | transparencyColor, 0xff000000 | substituteColor);
        }
        
        // The transparent color passed to the constructor is overwritten at once by
        // setTransparentColorRGB, which converts the RGB key into the screen encoding.
        Bitmap newBitmap = new Bitmap(null, width, height, Screen.getColorSpace(), transparencyColor);
        newBitmap.setTransparentColorRGB(transparencyColor);
        
        // The whole bitmap is filled with the key color before drawing, so areas the source does
        // not cover stay transparent.
        Pen newBitmapPen = newBitmap.createPen();
        newBitmapPen.setColor(transparencyColor);
        newBitmapPen.fillRect(0, 0, width, height);
        newBitmapPen.drawBitmap(0, 0, bitmap);
        
        return newBitmap;
    }

    public boolean isGrayscale()
    {
        return ColorSpace.isGray(mColorSpace);
    }

    public boolean canDrawInverted()
    {
        // Always true in this class.
        return true;
    }

    /**
     * Checked by copyBits before writing; false in this class.
     */
    boolean isImmutable()
    {
        return false;
    }

    /**
     * Package-level access to mCache; the class itself sets it only to null, clearing it after
     * each change.
     */
    Object getCache()
    {
        return mCache;
    }

    void setCache(Object o)
    {
        mCache = o;
    }

    /**
     * Debug text with the size, stride, color space in hex, raw transparent value and raw palette
     * flags.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<bitmap: ");
        String sep = ", ";
        sb.append("width=").append(mWidth);
        sb.append(sep).append("height=").append(mHeight);
        sb.append(sep).append("stride=").append(mStride);
        sb.append(sep).append("cs=0x").append(Integer.toHexString(mColorSpace));
        sb.append(sep).append("trans=").append(mTransparentColor);
        sb.append(sep).append("palette=").append(mPaletteFlags);
        sb.append('>');
        return sb.toString();
    }


    /**
     * Byte offset of the palette inside mPixels, or -1 when there is no palette. Plain and ALPHA
     * palettes follow the pixel rows, rounded up to a multiple of 4; OFFSET palettes take the
     * offset from the low 24 bits of the flags. Example: INDEXED8 10x3 has 30 pixel bytes, so the
     * palette starts at (30 + 3) & ~3 = 32.
     */
    protected int getPaletteOffset()
    {
        switch (mPaletteFlags & Bitmap.PALETTE_FLAGS_MASK) {
            case Bitmap.PALETTE_BGR16:
            case Bitmap.PALETTE_BGR16_ALPHA:
            case Bitmap.PALETTE_RGB16_LE:
            case Bitmap.PALETTE_RGB16_LE_ALPHA:
                int align = 4;
                // palette follows the pixels, aligned to 4 bytes
                return (mStride * mHeight + align - 1) & (~(align - 1));
            case Bitmap.PALETTE_BGR16_OFFSET:
            case Bitmap.PALETTE_RGB16_LE_OFFSET:
                return mPaletteFlags & PALETTE_SIZE_MASK;
        }
        return -1;
    }

    /**
     * Copies everything from from's palette offset to the end of its array into to at to's own
     * palette offset, then copies the flags over. Both arrays must be byte[], and to's array must
     * have room for that tail. A bitmap without palette flags is skipped.
     */
    private final void copyPalette(Bitmap to, Bitmap from)
    {
        if ((from.mPaletteFlags & PALETTE_FLAGS_MASK) == 0)
            return;
        byte[] fb = (byte[]) from.mPixels;
        byte[] db = (byte[]) to.mPixels;
        System.arraycopy(fb, from.getPaletteOffset(), db, to.getPaletteOffset(),
                fb.length - from.getPaletteOffset());
        to.mPaletteFlags = from.mPaletteFlags;
        to.setCache(null);
    }

    /** Takes over the pixel data of the other Bitmap without copying it */
    void copyFrom(Bitmap that)
    {
        mWidth = that.mWidth;
        mHeight = that.mHeight;
        mStride = that.mStride;
        mColorSpace = that.mColorSpace;
        mTransparentColor = that.mTransparentColor;
        mPixels = that.mPixels;
        mPaletteFlags = that.mPaletteFlags;
        mCache = null;
        setCache(null);
    }
    
    
    /**
     * Returns a resource-tagged bitmap that shares this bitmap's pixel array and settings; rdb and
     * rID are stored only for the getters.
     */
    public final FromResource wrapAsResource(ResourceDatabase rdb, int rID)
    {
        FromResource br = new FromResource(rdb, rID);
        br.copyFrom(this);
        return br;
    }
    
    protected final int getPaletteFlags() 
    {
        return mPaletteFlags;
    }

    /**
     * Defaults shared by every constructor: no transparent color and no palette.
     */
    private final void init()
    {
        mTransparentColor = -1;
        mPaletteFlags = PALETTE_NONE;
    }
    
    /**
     * Creates a bitmap
     * 
     * @param pixels The source pixel array to wrap, or null to allocate one
     * @param width The width of the bitmap 
     * @param height The height of the bitmap
     * @param colorSpace The color space of the bitmap, see {@link danger.ui.ColorSpace}
     * @param transparentColor A color (or an index) to use for the transparent background
     * @param paletteFlags 0 for no palette, a plain palette size for a BGR16 palette,
     *      or PALETTE_ flags packed into the high byte
     */
    public Bitmap(byte pixels[], int width, int height,
            int colorSpace, int transparentColor, int paletteFlags)
    {
        // init runs first, so the fields have their defaults even when a check below throws.
        init();
        
        if (!ColorSpace.isValid(colorSpace))
            throw new IllegalArgumentException("Invalid bitmap colorspace: " + colorSpace);
        // OR-ing the two values is negative when either one is negative.
        if ((width | height) < 0)
            throw new IllegalArgumentException(width < 0 ? "width < 0" : "height < 0");

        mColorSpace = colorSpace;
        mWidth = width;
        mHeight = height;
        mTransparentColor = transparentColor;
        int pixelStride, paletteStride;
        
        // Bytes allocated per row. 4:2:0 data is sized for an even number of rows, because it
        // stores rows in pairs.
        int reqHeight = mHeight;
        switch (mColorSpace) {
            case ColorSpace.RGB16_RGB:
            case ColorSpace.GRAY16:
            case ColorSpace.GRAY16_ALPHA:
            case ColorSpace.RGB16_BGR:
            case ColorSpace.RGB16_RGB_LE:
                pixelStride = mWidth * 2;
                break;
            case ColorSpace.YCB_CR420_UYVYYY:
            case ColorSpace.YCB_CR420_YYYYUV:
                // Each 2x2 block needs six bytes, and each pair of rows spans two strides.
                // Example: width 5 gives stride 3 * 3 = 9, and 18 bytes per row pair for three
                // blocks.
                pixelStride = (mWidth+1) / 2 * 3;
                reqHeight = (mHeight+1) & ~1;
                break;
            case ColorSpace.YCB_CR422_UYVY:
            case ColorSpace.YCB_CR422_YYVU:
            case ColorSpace.YCB_CR422_YYUV:
            case ColorSpace.YCB_CR422_VYUY:
            case ColorSpace.YCB_CR422_YUYV:
                // Width is rounded up to even, at two bytes per pixel. Example: width 5 gives 6 *
                // 2 = 12.
                pixelStride = ((mWidth+1) & ~1) * 2;
                break;
            case ColorSpace.GRAY1:
            case ColorSpace.GRAY1_PACKED:
            case ColorSpace.GRAY1_VERTICAL:
            case ColorSpace.INDEXED1:
                // Rows round up to whole bytes. Example: width 10 at one bit per pixel needs 2
                // bytes.
                pixelStride = (mWidth + 7) / 8;
                break;
            case ColorSpace.GRAY2:
            case ColorSpace.INDEXED2:
                pixelStride = (mWidth + 3) / 4;
                break;
            case ColorSpace.GRAY4:
            case ColorSpace.INDEXED4:
                pixelStride = (mWidth + 1) / 2;
                break;
            case ColorSpace.GRAY8:
            case ColorSpace.INDEXED8:
            case ColorSpace.RGB8_RGB_332:
                pixelStride = mWidth;
                break;
            case ColorSpace.GRAY32_ALPHA:
            case ColorSpace.RGB32_ARGB:
                pixelStride = mWidth * 4;
                break;
            case ColorSpace.RGB24_RGB:
                pixelStride = mWidth * 3;
                break;
            case ColorSpace.RGB48_RGB:
                pixelStride = mWidth * 6;
                break;
            case ColorSpace.RGB64_ARGB:
                pixelStride = mWidth * 8;
                break;
            default:
                throw new IllegalArgumentException(
                    "Unsupported bitmap colorspace: " + mColorSpace);
         }

        // mStride and mPaletteFlags must be set before getPaletteOffset or getPaletteSize are
        // called below, since both read them.
        mStride = pixelStride;
        int paletteSize = 0;
        int sz;
        paletteStride = 0;
        if (paletteFlags == PALETTE_NONE) {
            // Not using a palette
            mPaletteFlags = 0;
            sz = mStride * reqHeight;
        } else if ((paletteFlags & PALETTE_FLAGS_MASK) == 0x00000000) {
            // if there is no flag... then it is a straight palette size specifier
            mPaletteFlags = PALETTE_BGR16 | paletteFlags;
            paletteStride = getPaletteOffset();
            sz = paletteStride + paletteFlags * 2;
        } else {
            mPaletteFlags = paletteFlags;
            paletteSize = getPaletteSize();
            paletteStride = getPaletteOffset();
            switch (mPaletteFlags & PALETTE_FLAGS_MASK) {
                case PALETTE_BGR16_OFFSET:
                case PALETTE_RGB16_LE_OFFSET:
                    // OFFSET palettes sit at a fixed byte offset; when no array is supplied, room
                    // for the entries after that offset is allocated.
                    if (pixels == null)
                        sz = paletteStride + paletteSize * 2;
                    else
                        sz = paletteStride;
                    break;
                case PALETTE_BGR16_ALPHA:
                case PALETTE_RGB16_LE_ALPHA:
                    // Two color bytes plus one alpha byte per entry.
                    sz = paletteStride + paletteSize * 3;
                    break;
                case PALETTE_BGR16:
                case PALETTE_RGB16_LE:
                    sz = paletteStride + paletteSize * 2;
                    break;
                default:
                    throw new IllegalArgumentException("invalid palette specifier");
            }
        }
        
        // A supplied array is kept without copying and may be longer than needed; a shorter one is
        // rejected.
        if (pixels != null) {
            if (pixels.length < sz)
                throw new IllegalArgumentException("Bad bitmap array size");
            else
                mPixels = pixels;
        } else {
            mPixels = new byte[sz];
        }
    }

    public Bitmap()
    {
        this(0, 0);
    }

    /**
     * A blank bitmap in the current screen color space, with no transparent color and no palette.
     */
    public Bitmap(int width, int height)
    {
        this(null, width, height, Screen.getColorSpace(), -1, PALETTE_NONE);
    }

    public Bitmap(byte pixels[], int width, int height,
            int colorSpace, int transparentColor)
    {
        this(pixels, width, height, colorSpace, transparentColor, PALETTE_NONE);
    }
    
    /**
     * Deep copy through setTo.
     */
    public Bitmap(Bitmap that)
    {
        init();
        setTo(that);
    }

    /**
     * Copies the top-left w by h region of that: copy builds the region, and setTo copies it into
     * this object.
     */
    public Bitmap(Bitmap that, int w, int h)
    {
        init();
        Rect r = RectCache.make(0,0,w,h);
        setTo(copy(that, r));
        RectCache.release(r);
    }

    public Bitmap (Bitmap that, Rect rect)
    {
        init();
        Bitmap b = copy(that,rect);
        setTo(b);
    }
    
    /**
     * Wraps or allocates pixels in the screen color space with no palette.
     */
    public Bitmap (byte pixels[], int width, int height,
            int transparentColor)
    {
        this(pixels, width, height, Screen.getColorSpace(), transparentColor);
    }

    /**
     * A bitmap tagged with the resource database and ID it came from. Instances are built only
     * through wrapAsResource, which then takes over another bitmap's state.
     */
    public static class FromResource extends Bitmap
    {
        public ResourceDatabase getResourceDatabase()
        {
            return mRDB;
        }

        public int getID()
        {
            return mID;
        }

        /**
         * With no explicit super call, Bitmap() runs first and allocates a 0x0 screen-format
         * bitmap; copyFrom replaces that state right after construction.
         */
        private FromResource(ResourceDatabase rdb, int id)
        {
            mRDB = rdb;
            mID = id;
        }

        private ResourceDatabase mRDB;
        private int mID;
    }
}
