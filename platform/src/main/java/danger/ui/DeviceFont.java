package danger.ui;

import danger.util.ByteArray;

/**
 * A bitmap font read from the device's font data ("FFSS" data). Each
 * subclass reads one pixel depth of glyph images. Characters the font has
 * no glyph for are measured in the fallback fonts, in order, and then as
 * the font's default character.
 *
 * <h3>Data layout</h3>
 * Numbers are little-endian (as danger.util.ByteArray reads them); s8 and
 * s16 are signed.
 * <pre>
 *   0  "FFSS"
 *   4  u8  format: 1, 2, 3 or 8, for 1, 2, 4 or 8 bits per pixel
 *   5  u8  reserved
 *   6  s16 ascent, 8 s16 descent, in pixels
 *  10  s16 gap: extra space between characters (negative tightens)
 *  12  u16 first character, 14 u16 glyph count n
 *  16  u16 default character (measured for characters found nowhere)
 *  18  u16 reserved
 *  20  n glyph records of 12 bytes:
 *        s8 left bearing, u8 width, u8 height, s8 top (pixels above the
 *        baseline), u8 advance, 3 reserved bytes,
 *        int offset of the glyph image in the image area
 *  20 + 12n  image area: each glyph's image is height rows of
 *        (width * bits per pixel + 7) / 8 bytes, most significant bits first
 * </pre>
 */
public abstract class DeviceFont extends Font {
    private static final int HEADER_SIZE = 20;
    private static final int RECORD_SIZE = 12;

    private final String mName;
    private final String mFamily;
    private final int mSize;
    private final int mStyle;
    private final DeviceFont[] mFallbacks;
    private final int mBitsPerPixel;

    private final int mAscent;
    private final int mDescent;
    private final int mGap;
    private final int mFirstChar;
    private final int mDefaultChar;
    private final byte[] mLeftBearing;
    private final byte[] mWidth;
    private final byte[] mHeight;
    private final byte[] mTop;
    private final byte[] mAdvance;

    /**
     * @param inData the font data
     * @param inName the font's old-style name, e.g. "BortBold9"
     * @param inFallbacks fonts for characters this one lacks, or null
     * @param inFamily the family, e.g. "bort"
     * @param inSize the point size
     * @param inStyle the style bits (F_*)
     * @param inBitsPerPixel the glyph image depth of the subclass's format
     * @throws IllegalArgumentException if the data is no font of that format
     */
    DeviceFont(byte[] inData, String inName, DeviceFont[] inFallbacks, String inFamily,
               int inSize, int inStyle, int inBitsPerPixel) {
        mName = inName;
        mFamily = inFamily;
        mSize = inSize;
        mStyle = inStyle;
        mFallbacks = inFallbacks;
        mBitsPerPixel = inBitsPerPixel;

        if (inData.length < HEADER_SIZE || inData[0] != 'F' || inData[1] != 'F'
                || inData[2] != 'S' || inData[3] != 'S') {
            throw new IllegalArgumentException("not font data: " + inName);
        }
        mAscent = (short) ByteArray.readShort(inData, 6);
        mDescent = (short) ByteArray.readShort(inData, 8);
        mGap = (short) ByteArray.readShort(inData, 10);
        mFirstChar = ByteArray.readShort(inData, 12);
        int count = ByteArray.readShort(inData, 14);
        mDefaultChar = ByteArray.readShort(inData, 16);

        int imageStart = HEADER_SIZE + count * RECORD_SIZE;
        if (inData.length < imageStart) {
            throw new IllegalArgumentException("font data too short: " + inName);
        }
        mLeftBearing = new byte[count];
        mWidth = new byte[count];
        mHeight = new byte[count];
        mTop = new byte[count];
        mAdvance = new byte[count];
        for (int i = 0; i < count; i++) {
            int rec = HEADER_SIZE + i * RECORD_SIZE;
            mLeftBearing[i] = inData[rec];
            mWidth[i] = inData[rec + 1];
            mHeight[i] = inData[rec + 2];
            mTop[i] = inData[rec + 3];
            mAdvance[i] = inData[rec + 4];
            int offset = ByteArray.readInt(inData, rec + 8);
            int imageSize = (mHeight[i] & 0xff) * rowBytes(mWidth[i] & 0xff);
            if (offset < 0 || imageStart + offset + imageSize > inData.length) {
                throw new IllegalArgumentException("bad glyph " + (mFirstChar + i) + " in " + inName);
            }
        }
    }

    public String getName() {
        return mName;
    }

    public String getFamily() {
        return mFamily;
    }

    public int getSize() {
        return mSize;
    }

    public int getStyle() {
        return mStyle;
    }

    public int getAscent() {
        return mAscent;
    }

    public int getDescent() {
        return mDescent;
    }

    public int getGap() {
        return mGap;
    }

    public int charWidth(int ch) {
        int g = glyphIndex(ch);
        if (g >= 0) {
            return mAdvance[g] & 0xff;
        }
        DeviceFont f = fallbackFor(ch);
        if (f != null) {
            return f.charWidth(ch);
        }
        g = glyphIndex(mDefaultChar);
        return (g >= 0) ? (mAdvance[g] & 0xff) : 0;
    }

    public boolean getMetrics(char ch, GlyphMetrics gm) {
        int g = glyphIndex(ch);
        if (g < 0) {
            DeviceFont f = fallbackFor(ch);
            if (f != null) {
                return f.getMetrics(ch, gm);
            }
            g = glyphIndex(mDefaultChar);
            if (g < 0) {
                return false;
            }
        }
        int width = mWidth[g] & 0xff;
        int height = mHeight[g] & 0xff;
        int advance = mAdvance[g] & 0xff;
        gm.setLeftBearing(mLeftBearing[g]);
        gm.setRightBearing(advance - mLeftBearing[g] - width);
        gm.setWidth(width);
        gm.setHeight(height);
        gm.setAscent(mTop[g]);
        gm.setDescent(height - mTop[g]);
        gm.setAdvance(advance);
        return true;
    }

    /** Does this font itself have a glyph for ch? */
    public boolean hasGlyph(int ch) {
        return glyphIndex(ch) >= 0;
    }

    private int glyphIndex(int ch) {
        int g = ch - mFirstChar;
        if (g < 0 || g >= mAdvance.length) {
            return -1;
        }
        // A glyph with no image and no advance is a hole in the range.
        return ((mWidth[g] | mAdvance[g]) == 0) ? -1 : g;
    }

    private DeviceFont fallbackFor(int ch) {
        if (mFallbacks == null) {
            return null;
        }
        for (int i = 0; i < mFallbacks.length; i++) {
            DeviceFont f = mFallbacks[i];
            if (f != null && f != this && f.hasGlyph(ch)) {
                return f;
            }
        }
        return null;
    }

    private int rowBytes(int width) {
        return (width * mBitsPerPixel + 7) / 8;
    }

    public String toString() {
        return mName;
    }
}
