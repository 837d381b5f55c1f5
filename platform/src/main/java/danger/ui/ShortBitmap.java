/*
 * Stores one 16-bit pixel per short in mPixels, row by row, at index y * mWidth + x, and converts
 * between those shorts and 32-bit ARGB ints. The constructor checks the colorspace and size, then
 * either adopts the caller's array or allocates one, and sets the stride to two bytes per pixel.
 * getPoint decodes a stored short by colorspace, and setPoint encodes a colour into one, first
 * blending partly transparent colours against the pixel that getPoint reads back. Both methods
 * keep the shorts byte-swapped except in colorspaces 265 and 521, so the two must agree on that
 * rule.
 */
package danger.ui;

/**
 * @hide
 */
public class ShortBitmap extends Bitmap {
    
    /**
     * Returns the bitmap's own backing array, not a copy, so writes to it change the pixels.
     */
    public short[] getShorts() {
        return (short[])mPixels;
    }

    /**
     * Any exception while reading, such as an out-of-range x or y, makes the pixel read as 0.
     */
    public int getPoint (int x, int y) {
        int pixel16;
        try {
            short[] shorts = (short[])mPixels;
            // The mask undoes sign extension, so the stored short 0x8001 gives 0x8001, not
            // 0xffff8001.
            pixel16 = shorts[(y * mWidth) + x] & 0xffff;
        } catch (Throwable t) {
            // Unreadable pixels read as 0
            return 0;
        }

        // Apart from colorspaces 265 and 521 the shorts are stored
        // byte-swapped; swap them back before decoding
        if ((mColorSpace != 265) &&
            (mColorSpace != 521)) {
            // Swaps the two bytes back, for example 0x1234 becomes 0x3412.
            pixel16 = (pixel16 & 0xff00) >> 8 | (pixel16 & 0xff) << 8;
        }
        
        switch (mColorSpace) {
            // Uses the low 12 bits as three 4-bit channels and widens each nibble by ORing in rgb
            // << 4: 0x0A5F gives rgb 0x0A050F, and 0x0A050F | 0xA050F0 is 0xAA55FF.
            case 776: {
                pixel16 &= 0xfff;
                int alpha;
                if (pixel16 == mTransparentColor) {
                    alpha = 0;
                } else {
                    alpha = 0xff000000;
                }
                int red = (pixel16 & 0xf00) << 8;
                int green = (pixel16 & 0xf0) << 4;
                int blue = (pixel16 & 0xf);
                int rgb = red | green | blue;

                return (alpha | rgb | (rgb << 4));
            }

            case 780: {
                // The top nibble becomes alpha and is widened the same way, so 0xF000 ends as
                // alpha 0xFF.
                int alpha = (pixel16 & 0xf000) << 12;
                int red = (pixel16 & 0xf00) << 8;
                int green = (pixel16 & 0xf0) << 4;
                int blue = (pixel16 & 0xf);
                int argb = alpha | red | green | blue;

                return (argb | (argb << 4));
            }

            // The top bit is dropped before the comparison, so the transparent colour must be
            // given as a 15-bit value to match.
            case 781: {
                pixel16 &= 0x7fff;
                int alpha;
                if (pixel16 == mTransparentColor) {
                    alpha = 0;
                } else {
                    alpha = 0xff000000;
                }
                int red = (pixel16 & 0x7c00) << 9;
                int green = (pixel16 & 0x3e0) << 6;
                int blue = (pixel16 & 0x1f) << 3;
                int rgb = red | green | blue;

                // Widens each 5-bit channel by copying its top three bits into the low three: 0x1F
                // gives 0xF8 | 0x07 = 0xFF, and 0x10 gives 0x84.
                return (alpha | rgb | ((rgb & 0xe0e0e0) >> 5));
            }
            case 782: {
                int alpha;
                // Here the top bit alone decides alpha, and mTransparentColor is not consulted.
                if ((pixel16 & 0x8000) == 0) {
                    alpha = 0;
                } else {
                    alpha = 0xff000000;
                }
                int red = (pixel16 & 0x7c00) << 9;
                int green = (pixel16 & 0x3e0) << 6;
                int blue = (pixel16 & 0x1f) << 3;
                int rgb = red | green | blue;

                return (alpha | rgb | ((rgb & 0xe0e0e0) >> 5));
            }

            case 9:
            case 521: {
                int alpha;
                if (pixel16 == mTransparentColor) {
                    alpha = 0;
                } else {
                    alpha = 0xff000000;
                }
                // Red takes the top five bits, green the middle six and blue the low five.
                int red = (pixel16 & 0xf800) << 8;
                int green = (pixel16 & 0x7e0) << 5;
                int blue = (pixel16 & 0x1f) << 3;
                int rgb = red | green | blue;

                // Green has six bits, so only its top two are copied down by the shift of 6: a
                // green value of 0x3F gives 0xFC | 0x03 = 0xFF.
                return (alpha | rgb | ((rgb & 0xe000e0) >> 5) |
                        ((rgb & 0xc000) >> 6));
            }
            case 265: {
                int alpha;
                if (pixel16 == mTransparentColor) {
                    alpha = 0;
                } else {
                    alpha = 0xff000000;
                }
                // Same 5-6-5 widening as above, but red sits in the low five bits and blue in the
                // high five.
                int red = (pixel16 & 0x1f) << 19;
                int green = (pixel16 & 0x7e0) << 5;
                int blue = (pixel16 & 0xf800) >> 8;
                int rgb = red | green | blue;

                return (alpha | rgb | ((rgb & 0xe000e0) >> 5) |
                        ((rgb & 0xc000) >> 6));
            }

            default:
                break;
        }
        throw new IllegalArgumentException ("Implement Me! getPoint(" +
                                            ColorSpace.getName(mColorSpace) +
                                            ")");
    }

    /**
     * Unlike getPoint, it catches nothing, so an out-of-range offset throws.
     */
    void setPoint (int x, int y, int color, int mode) {
        int pixel16;
        short[] shorts;
        int offset;

        shorts = (short[])mPixels;
        offset = (y * mWidth) + x;

        // The unsigned shift gives alpha as 0..255.
        int a = color >>> 24;
        
        // With mode bit 8 set, alpha 0 stores the transparent colour, byte-swapped like other
        // pixels outside 265 and 521. Any other alpha is encoded unblended.
        if ((mode & 8) != 0) {
            if (a == 0) {
                // A fully transparent pixel is stored as the transparent color
                if ((mColorSpace == 265) || (mColorSpace == 521)) {
                    shorts[offset] = (short) mTransparentColor;
                } else {
                    pixel16 = (mTransparentColor & 0xff00) >> 8 | (mTransparentColor & 0xff) << 8;
                    shorts[offset] = (short) pixel16;
                }
                return;
            }
        } else if ((mode & 2) != 0) {
            // ALLOW TRANSPARENCY, DON'T ALLOW SEMITRANSPARENCY                
        } else {
            // Semitransparency is allowed. We cannot store an alpha channel so we blend.              
            if ((mode & 0x10) != 0) {                  
                // The top byte of mode scales alpha, and the next line divides by about 255: 255 *
                // 255 = 65025, and (65025 + 254 + 1) >> 8 = 255.
                int alpha_multiplier = mode >>> 24;
                a = a * alpha_multiplier;
                a = (a + (a >> 8) + 1) >> 8;
            }      
            
            // Nothing is written when alpha is 0, or when mode bit 4 is set and alpha is not fully
            // opaque.
            if (a == 0) return;         // Shortcut - alpha is zero so we don't draw anything.
            else if ((mode & 4) != 0 && a != 0xff) return; // Opaque only and alpha not 255, we don't draw anything
                
            // Blends against the current pixel as decoded by getPoint, so a colorspace getPoint
            // cannot decode throws here before any write.
            if (a != 0xff) {  // Blend with the current pixel
                int sr = (color >> 16) & 0xff;
                int sg = (color >> 8) & 0xff;
                int sb = color & 0xff;
                    
                int prev = getPoint(x, y);
                int dr = (prev >> 16) & 0xff;
                int dg = (prev >> 8) & 0xff;
                int db = prev & 0xff;
                    
                int da = 0xff - a;
                    
                sr = (sr * a) + (dr * da);
                sg = (sg * a) + (dg * da);
                sb = (sb * a) + (db * da);
                // For example, a source of 255 at alpha 128 over 0 gives 32640, then (32640 + 127
                // + 1) >> 8 = 128.
                sr = ((sr) + (sr >> 8) + 1) >> 8;
                sg = ((sg) + (sg >> 8) + 1) >> 8;
                sb = ((sb) + (sb >> 8) + 1) >> 8;
                // The blended colour is opaque, so colorspace 782 then sets its top bit.
                color = (0xff << 24) | (sr << 16) | (sg << 8) | sb;
                a = 0xff;
            }
        }
        
        // Only 521 and 265 clear this flag, matching the no-swap cases in getPoint.
        boolean endianSwap = true;
        
        switch (mColorSpace) {
            // Falls into case 9 after clearing the swap, so both use the same 5-6-5 packing.
            case 521: {
                endianSwap = false;
            }
            // falls through
            
            case 9:
                // Keeps the top 5, 6 and 5 bits of red, green and blue: 0xFF8040 packs to 0xFC08.
                pixel16 = ( ((color >> 8) & 0xf800) |
                            ((color >> 5) & 0x7e0) | 
                            ((color >> 3) & 0x1f) );
                break;

            case 265: {
                // Mirrors case 9 with red in the low five bits and blue in the high five.
                pixel16 = ( ((color << 8) & 0xf800) |
                            ((color >> 5) & 0x7e0)  |
                            ((color >> 19) & 0x1f) );
                endianSwap = false;
                break;
                   }

            case 776: {
                // Keeps only the top nibble of each channel, and the colour's alpha is dropped.
                int r = (color >> 12) & 0x0f00;
                int g = (color >> 8) & 0x00f0;
                int b = (color >> 4) & 0x000f;
                pixel16 = r | g | b;
                break;
            }

            case 780: {
                // Alpha keeps its top nibble too, in bits 12 to 15.
                int alpha = (color >> 16) & 0xf000;
                int r = (color >> 12) & 0x0f00;
                int g = (color >> 8) & 0x00f0;
                int b = (color >> 4) & 0x000f;
                pixel16 = alpha | r | g | b;
                break;
            }

            case 781: {
                int r = (color >> 9) & 0x7c00;
                int g = (color >> 6) & 0x03e0;
                int b = (color >> 3) & 0x001f;
                pixel16 = r | g | b;
                break;
            }

            case 782: {
                int r = (color >> 9) & 0x7c00;
                int g = (color >> 6) & 0x03e0;
                int b = (color >> 3) & 0x001f;
                // Only alpha exactly 0xff sets the top bit, so anything less is stored as clear.
                int a_mask = ((color >>> 24) == 0xff) ? 0x8000 : 0;
                pixel16 = a_mask | r | g | b;
                break;
            }

            default:
                throw new IllegalArgumentException ("Implement Me! setPoint(" +
                                                    ColorSpace.getName(mColorSpace) +
                                                    ")");
        }

        if (endianSwap)
            pixel16 = (pixel16 & 0xff00) >> 8 | (pixel16 & 0xff) << 8;
        shorts[offset] = (short) pixel16;

        // If this is a cached bitmap, lose the cache
        setCache(null);
    }

    public ShortBitmap(short[] pixels, int width, int height, int colorSpace, int transparentColor, int paletteSize) {
        int allocHeight;

        if (!ColorSpace.isValid(colorSpace)) {
            throw new IllegalArgumentException("Invalid bitmap colorspace: " + colorSpace);
        }
        // ORing the two ints gives a negative value when either is negative, so one test covers
        // both.
        if ((width | height) < 0) {
            if (width < 0) throw new IllegalArgumentException("width < 0");
            throw new IllegalArgumentException("height < 0");
        }
        mColorSpace = colorSpace;
        mWidth = width;
        mHeight = height;
        mTransparentColor = transparentColor;

        int streamWidth = 0;
        allocHeight = mHeight;

        // Each accepted colorspace uses one short per pixel, and any other colorspace that passed
        // isValid is rejected.
        switch (mColorSpace) {
            case 9:
            case 265:
            case 521:
            case 776:
            case 780:
            case 781:
            case 782: {
                streamWidth = mWidth * 2;
                // A non-zero palette size is refused with UIException rather than
                // IllegalArgumentException.
                if (paletteSize != 0) {
                    throw new UIException("short[] bitmaps may not have palettes");
                }
                mPaletteFlags = 0;
                // streamWidth is in bytes, so halving gives width * height shorts. A supplied
                // array may be longer and is kept as given.
                int length = (streamWidth * allocHeight) / 2;
                if (pixels != null) {
                    if (pixels.length < length) {
                        throw new IllegalArgumentException("Bad bitmap array size");
                    }
                    mPixels = pixels;
                } else {
                    mPixels = new short[length];
                }
            }
            break;

            default:
                throw new IllegalArgumentException("Unsupported bitmap colorspace: " +
                                                   mColorSpace);
        }

        // The stride is the number of bytes per row, two per pixel.
        mStride = streamWidth;

    }

    public ShortBitmap(ShortBitmap src) {
        setTo(src);
    }

}
