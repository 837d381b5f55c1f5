/*
 * Implements the lcdui drawing calls on top of a danger.ui Pen supplied through setPen or the Pen
 * constructor; the no-argument constructor leaves the pen unset, so setPen must run before any
 * method that uses it. The object keeps an opaque ARGB color, a font, a stroke style and two
 * clips: the clip read from the pen, and a current clip that clipRect and setClip keep inside it.
 * Public calls lock GRAPHICS_LOCK, and draw calls get their pen from getClippedPen, which applies
 * color and clip, then turn x/y/width/height into left/top/right/bottom.
 */
package javax.microedition.lcdui;

import danger.ui.Bitmap;
import danger.ui.IntBitmap;
import danger.ui.Pen;
import danger.ui.Rect;

public class Graphics
{
    public static final int HCENTER       = 1;
    public static final int VCENTER       = 2;
    public static final int LEFT          = 4;
    public static final int RIGHT         = 8;
    public static final int TOP           = 16;
    public static final int BOTTOM        = 32;
    public static final int BASELINE      = 64;
    public static final int SOLID         = 0;
    public static final int DOTTED        = 1;

    private static final int TOP_LEFT        = TOP | LEFT;
    private static final int BASELINE_LEFT   = BASELINE | LEFT;
    private static final int VCENTER_LEFT    = VCENTER | LEFT;
    private static final int BOTTOM_LEFT     = BOTTOM | LEFT;

    private static final int TOP_HCENTER      = TOP | HCENTER;
    private static final int BASELINE_HCENTER = BASELINE | HCENTER;
    private static final int VCENTER_HCENTER  = VCENTER | HCENTER;
    private static final int BOTTOM_HCENTER   = BOTTOM | HCENTER;

    private static final int TOP_RIGHT        = TOP | RIGHT;
    private static final int BASELINE_RIGHT   = BASELINE | RIGHT;
    private static final int VCENTER_RIGHT    = VCENTER | RIGHT;
    private static final int BOTTOM_RIGHT     = BOTTOM | RIGHT;

    /**
     * Package-visible monitor created in initFields; getClippedPen relies on its callers already
     * holding it.
     */
    Object GRAPHICS_LOCK;

    /**
     * Packed ARGB color whose top byte every setter forces to 0xff, so it starts as opaque black
     * and stays opaque.
     */
    int mColor;

    private Pen mDangerPen;
    private Font mFont;
    /**
     * Clip read from the pen in setPen; setClip intersects against this, so no clip can grow
     * beyond it.
     */
    private Rect mOriginalClip;
    /**
     * Clip that drawing actually uses; equal to mOriginalClip until clipRect or setClip narrows
     * it.
     */
    private Rect mCurrentClip;
    private int mStrokeStyle;
    
    /**
     * Reads the pen's clip into both existing Rect objects, so initFields must have allocated them
     * first; it also resets any earlier clipRect narrowing.
     */
    void setPen(Pen dangerPen)
    {
        mDangerPen = dangerPen;
        mFont = Font.findFont(dangerPen.getFont());
        dangerPen.getClip(mOriginalClip);
        dangerPen.getClip(mCurrentClip);
    }
    
    /**
     * Caller must hold GRAPHICS_LOCK. With no narrowing the shared pen is returned and recolored
     * in place; otherwise a clone carries the narrower clip, so the shared pen's own clip is left
     * as it was.
     */
    Pen getClippedPen()
    {
        if (mOriginalClip.equals(mCurrentClip)) {
            mDangerPen.setColorAlpha(mColor);
            return mDangerPen;
        }
        else {
            Pen toReturn = mDangerPen.clonePen();
            toReturn.setClip(mCurrentClip.left, mCurrentClip.top, 
                             mCurrentClip.right, mCurrentClip.bottom);
            toReturn.setColorAlpha(mColor);
            return toReturn;
        }
    }
    
    /**
     * Moves the pen origin and shifts both clips the opposite way, so the clip stays over the same
     * pixels but is reported in the new coordinates; e.g. translate(10, 5) turns a clip left of 0
     * into -10. Calls accumulate.
     */
    public void translate(int x, int y)
    {
        synchronized (GRAPHICS_LOCK) {
            mDangerPen.offset(x, y);
            mOriginalClip.translate(-x, -y);
            mCurrentClip.translate(-x, -y);
        }
    }

    public int getTranslateX()
    {
        synchronized (GRAPHICS_LOCK) {         
            return mDangerPen.getLeft();
        }
    }

    public int getTranslateY()
    {
        synchronized (GRAPHICS_LOCK) { 
            return mDangerPen.getTop();
        }
    }

    public int getColor()
    {
        synchronized (GRAPHICS_LOCK) { 
            // Drops the forced alpha byte so callers get plain 0xRRGGBB.
            return mColor & 0x00ffffff;
        }
    }

    public int getRedComponent()
    {
        synchronized (GRAPHICS_LOCK) { 
            return (mColor >> 16) & 0x000000ff;
        }
    }

    public int getGreenComponent()
    {
        synchronized (GRAPHICS_LOCK) { 
            return (mColor >> 8) & 0x000000ff;
        }
    }

    public int getBlueComponent()
    {
        synchronized (GRAPHICS_LOCK) {
            return (mColor >> 0) & 0x000000ff;
        }
    }

    /**
     * The weights 77+150+29 sum to 256, so after the shifts this is (77r+150g+29b)/256 rounded;
     * white gives 255, pure red gives 77.
     */
    public int getGrayScale()
    {
        synchronized (GRAPHICS_LOCK) {
            int r = (mColor >> 16) & 0x000000ff;
            int g = (mColor >> 8) & 0x000000ff;
            int b = (mColor >> 0) & 0x000000ff;
            return (77*(r<<8)+150*(g<<8)+29*(b<<8)+ 32768) >> 16;
        }
    }

    public void setColor(int red, int green, int blue)
    {
        // Any bit outside 0..255 in any component, including a negative sign bit, rejects the
        // call; red=256 sets bit 8 and throws.
        if (((red | green | blue) & ~255) != 0) {
            throw new IllegalArgumentException("invalid rgb component");
        }
        synchronized (GRAPHICS_LOCK) { 
            mColor = 0xff000000 | (red << 16) | (green << 8) | blue;
        }
    }

    /**
     * No range check: high bits in RGB are absorbed because the alpha byte is ORed to 0xff anyway.
     */
    public void setColor(int RGB)
    {
        synchronized (GRAPHICS_LOCK) { 
            mColor = 0xff000000 | RGB;
        }
    }

    public void setGrayScale(int value)
    {
        if ((value & ~255) != 0) {
            throw new IllegalArgumentException("invalid grayscale value");
        }
        synchronized (GRAPHICS_LOCK) { 
            mColor = 0xff000000 | (value << 16) | (value << 8) | value;
        }
    }

    /**
     * Returns the color rounded to what the screen can show; the result carries no alpha byte.
     */
    public int getDisplayColor(int color)
    {
        if (danger.ui.Screen.isColor()) {
            // Keeps the top 5 bits of red and blue and the top 6 of green, then copies their high
            // bits into the cleared low bits; red 0x80 becomes 0x84 and green 0x80 becomes 0x82.
            return (color & 0x00f800f8) | 
                ((color & 0x00e000e0) >> 5) | 
                ((color & 0x0000fc00) | ((color & 0x0000c000) >> 6));
        }
        else {
            // r + 2g + b is at most 1020, so dividing by 64 gives a 0..15 level, which is repeated
            // into every nibble; 0x808080 gives 8 and returns 0x888888.
            int gray4 = ((((color >> 16) & 0xff) + 
                          ((color >> 8) & 0xff) * 2 +
                          (color & 0xff)) / 64);
            return gray4 << 20 | gray4 << 16 | gray4 << 12 |
                gray4 << 8 | gray4 << 4 | gray4;
        }
    }


    public Font getFont()
    {
        synchronized (GRAPHICS_LOCK) {
            return mFont;
        }
    }

    /**
     * Only SOLID and DOTTED are accepted; DOTTED turns on the pen's dashed mode.
     */
    public void setStrokeStyle(int style)
    {
        if (style != SOLID && style != DOTTED) {
            throw new IllegalArgumentException("invalid stroke style");
        }
        synchronized (GRAPHICS_LOCK) { 
            mStrokeStyle = style;
            mDangerPen.setDashed(style==DOTTED);
        }
    }

    public int getStrokeStyle()
    {
        synchronized (GRAPHICS_LOCK) { 
            return mStrokeStyle;
        }
    }

    /**
     * A null font falls back to the default font; the pen's font is changed too so drawChars
     * measures text with matching metrics.
     */
    public void setFont(Font font)
    {
        if (font == null) {
            font = Font.getDefaultFont();
        }
        synchronized (GRAPHICS_LOCK) {
            mFont = font;
            mDangerPen.setFont(font.getDangerFont());
        }
    }

    public int getClipX()
    {
        synchronized (GRAPHICS_LOCK) {
            return mCurrentClip.left;
        }
    }

    public int getClipY()
    {
        synchronized (GRAPHICS_LOCK) {
            return mCurrentClip.top;
        }
    }

    public int getClipWidth()
    {
        synchronized (GRAPHICS_LOCK) {
            return mCurrentClip.getWidth();
        }
    }

    public int getClipHeight()
    {
        synchronized (GRAPHICS_LOCK) {
            return mCurrentClip.getHeight();
        }
    }

    /**
     * Intersects the current clip with the new rectangle in place, so repeated calls can only
     * shrink it.
     */
    public void clipRect(int x, int y, int width, int height)
    {
        synchronized (GRAPHICS_LOCK) {
            mCurrentClip.intersection(new Rect(x, y, x + width, y + height), 
                                      mCurrentClip);
        }
    }

    /**
     * Starts from the pen's clip rather than the current one, so this can widen a clip that
     * clipRect narrowed, but only up to the pen's clip.
     */
    public void setClip(int x, int y, int width, int height)
    {
        synchronized (GRAPHICS_LOCK) {
            mOriginalClip.intersection(new Rect(x, y, x + width, y + height), 
                                       mCurrentClip);                                
        }
    }

    public void drawLine(int x1, int y1, int x2, int y2)
    {
        synchronized (GRAPHICS_LOCK) { 
            getClippedPen().drawLine(x1, y1, x2, y2);
        }
    }


    public void fillRect(int x, int y, int width, int height)
    {
        // Zero or negative sizes draw nothing; right and bottom are x + width and y + height.
        if (width > 0 && height > 0) {
            synchronized (GRAPHICS_LOCK) { 
                getClippedPen().fillRect(x, y, x + width, y + height);
            }
        }
    }

    public void drawRect(int x, int y, int width, int height)
    {
        // Zero size is allowed: the outline spans width + 1 pixels, so drawRect(0, 0, 10, 5)
        // passes (0, 0, 11, 6) and a zero size still draws one pixel.
        if (width < 0 || height < 0) {
            // negative sizes draw nothing
        }
        else {
            synchronized (GRAPHICS_LOCK) { 
                getClippedPen().drawRect(x, y, x + width + 1, y + height + 1);
            }
        } 
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        synchronized (GRAPHICS_LOCK) { 
            // Arc width and height are halved before being passed on, so arcWidth 10 becomes 5. No
            // size check is made.
            getClippedPen().drawRoundRect(x, y, x + width, y + height, 
                                          arcWidth >> 1, arcHeight >> 1);
        }
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        synchronized (GRAPHICS_LOCK) { 
            getClippedPen().fillRoundRect(x, y, x + width, y + height, 
                                          arcWidth >> 1, arcHeight >> 1);
        }
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
    {
        if (width > 0 && height > 0) {
            synchronized (GRAPHICS_LOCK) {
                Pen pen = getClippedPen();
                // A full 0 to 360 degree arc is drawn as an oval; any other angle pair goes to
                // fillArc.
                if (startAngle==0 && arcAngle==360) {
                    pen.fillOval(x, y, x + width, y + height);
                }
                else {
                    pen.fillArc(x, y, x + width, y + height, startAngle, arcAngle);
                }
            }
        }
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
    {
        if (width < 0 || height < 0) {
            // negative sizes draw nothing
        }
        else {
            synchronized (GRAPHICS_LOCK) {
                Pen pen = getClippedPen();
                if (startAngle==0 && arcAngle==360) {
                    pen.drawOval(x, y, x + width, y + height);
                }
                else {
                    pen.drawArc(x, y, x + width, y + height, startAngle, arcAngle);
                }
            }

        }
    }

    public void drawString(String str, int x, int y, int anchor)
    {
        // A null string throws NullPointerException from toCharArray.
        drawChars(str.toCharArray(), 0, str.length(), x, y, anchor);
    }

    public void drawSubstring(String str, int offset, int len, int x, int y, int anchor)
    {
        if (offset < 0 || len < 0 || offset + len > str.length()) {
            throw new StringIndexOutOfBoundsException("invalid offset/length");
        }
        if (len == 0) {
            return;
        }
        // Only reachable when offset + len overflowed to a negative value and passed the first
        // check, e.g. offset Integer.MAX_VALUE and len 1.
        if (offset >= str.length() || len > str.length()) {
            throw new StringIndexOutOfBoundsException("invalid offset/length");
        }
        drawChars(str.toCharArray(), offset, len, x, y, anchor);
    }


    public void drawChar(char character, int x, int y, int anchor)
    {
        drawChars(new char[] { character }, 0, 1, x, y, anchor);
    }


    public void drawChars(char[] data, int offset, int length, int x, int y, int anchor)
    {
        if (offset < 0 || length < 0 || offset + length > data.length) {
            throw new ArrayIndexOutOfBoundsException("invalid offset/length");
        }
        if (length == 0) {
            return;
        }
        // Catches offset + length overflowing past the first check, as in drawSubstring.
        if (offset >= data.length || length > data.length) {
            throw new ArrayIndexOutOfBoundsException("invalid offset/length");
        }

        // Anchor 0 means TOP|LEFT. Only the nine TOP, BASELINE or BOTTOM with LEFT, HCENTER or
        // RIGHT pairs pass; VCENTER is rejected for text.
        switch (anchor) {
        case 0:
            anchor = TOP_LEFT;
            break;

        case TOP_LEFT:
        case BASELINE_LEFT:
        case BOTTOM_LEFT:
        case TOP_HCENTER:
        case BASELINE_HCENTER:
        case BOTTOM_HCENTER:
        case TOP_RIGHT:
        case BASELINE_RIGHT:
        case BOTTOM_RIGHT:
            break;

        default:
            throw new IllegalArgumentException("invalid text anchor");
        }
        synchronized (GRAPHICS_LOCK) {
            // The pen draws at the baseline: TOP adds the ascent, BOTTOM takes away the descent,
            // and BASELINE leaves y unchanged.
            if (0 == (anchor & TOP)) {
                if (0 != (anchor & BOTTOM)) {
                    y -= mDangerPen.getFont().getDescent();
                }
            }
            else {
                y += mDangerPen.getFont().getAscent();
            }
            // HCENTER takes away half the text width and RIGHT all of it; TOP|HCENTER at (100, 20)
            // with ascent 10 and width 40 draws at (80, 30).
            if (0 == (anchor & LEFT)) {
                if (0 != (anchor & HCENTER)) {
                    x -= mDangerPen.getFont().getWidth(data, offset, length)/2;
                }
                else if (0 != (anchor & RIGHT)) {
                    x -= mDangerPen.getFont().getWidth(data, offset, length);
                }
            }
            getClippedPen().drawText(x, y, data, offset, length);
        }
    }
    
    public void drawImage(Image img, int x, int y, int anchor)
    {
        drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                   0, x, y, anchor); 
    }

    public void drawRegion(Image src, int x_src, int y_src, int width, int height,
                           int transform, int x_dest, int y_dest, int anchor)
    {
        if (transform == 0) {
            if (src == null) {
                throw new NullPointerException();
            }
            // Image anchors pair VCENTER rather than BASELINE with a horizontal flag; anchor 0
            // becomes TOP|LEFT.
            switch (anchor) {
            case 0:
                anchor = TOP_LEFT;
                break;

            case TOP_LEFT:
            case VCENTER_LEFT:
            case BOTTOM_LEFT:
            case TOP_HCENTER:
            case VCENTER_HCENTER:
            case BOTTOM_HCENTER:
            case TOP_RIGHT:
            case VCENTER_RIGHT:
            case BOTTOM_RIGHT:
                break;

            default:
                throw new IllegalArgumentException("invalid image anchor");
            }
            if (x_src < 0 || y_src < 0) {
                throw new IllegalArgumentException("invalid x/y");
            }
            // Non-positive sizes return before the bounds check, so they never throw.
            if (width <= 0 || height <= 0) {
                return;
            }
            if (x_src + width > src.getWidth() || y_src + height > src.getHeight()) {
                throw new IllegalArgumentException("invalid width/height");
            }

            synchronized (GRAPHICS_LOCK) {
                // Moves the point to the region's top-left; BOTTOM|RIGHT for a 20x10 region at
                // (50, 50) draws from (30, 40).
                if (0 != (anchor & VCENTER)) {
                    y_dest -= height/2;
                }
                else if (0 != (anchor & BOTTOM)) {
                    y_dest -= height;
                }
                if (0 != (anchor & HCENTER)) {
                    x_dest -= width/2;
                }
                else if (0 != (anchor & RIGHT)) {
                    x_dest -= width;
                }
                getClippedPen().drawBitmap(x_dest, y_dest, 
                                           src.getDangerBitmap(), 
                                           x_src, y_src, 
                                           x_src + width,
                                           y_src + height);
            }
        }
        else {
            // draw a transformed copy of the region
            src = Image.createImage(src, x_src, y_src, width, height, transform);
            // The transformed copy is drawn with transform 0, so this recursion runs the
            // untransformed branch once.
            drawImage(src, x_dest, y_dest, anchor);
        }
    }

    public void copyArea(int x_src, int y_src, int width, int height, int x_dest, int y_dest, int anchor)
    {
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
    {
        synchronized (GRAPHICS_LOCK) { 
            getClippedPen().fillTriangle(x1, y1, x2, y2, x3, y3);
        }
    }

    public void drawRGB(int[] rgbData, int offset, int scanlength, 
                        int x, int y, int width, int height, 
                        boolean processAlpha)
    {
        if (rgbData == null) {
            throw new NullPointerException("null pixel array");
        }
        if (width <= 0 || height <= 0) {
            return;
        }
        int src_left;
        int src_top;
        int src_right;
        int src_bottom;
        // With a zero or negative scan length, rows are copied one by one into a tight
        // width*height array; each row starts scanlength after the previous, so 0 repeats one row
        // and negative values read rows backwards.
        if (scanlength <= 0) {
            // need to copy data
            int[] subrect = new int[width * height];
            int y_dst = 0;
            for (int yy = y, bottom = y+height; yy < bottom; yy++) {
                System.arraycopy(rgbData, offset, 
                                 subrect, y_dst,
                                 width);
                offset += scanlength;
                y_dst += width;
            }
            rgbData = subrect;
            src_top = 0;
            src_left = 0;
            src_right = width;
            src_bottom = height;
        }
        else {
            // calc bitmap bounds
            src_top = offset/scanlength;
            src_left = offset - src_top*scanlength;
            src_right = src_left + width;
            src_bottom = src_top + height;

            // array bounds check
            if (src_top * scanlength + src_left < 0 ||
                ((src_bottom-1)*scanlength) + src_right > rgbData.length) 
            {
                throw new ArrayIndexOutOfBoundsException();
            }
            // The whole array is wrapped as a bitmap scanlength pixels wide, and the source
            // rectangle picks the region out of it.
            width = scanlength;
            // A short last row of the region is padded out to a whole row. Other trailing
            // elements that don't fill a whole row are left out of the bitmap.
            if (rgbData.length < src_bottom * scanlength) {
                int[] padded = new int[src_bottom * scanlength];
                System.arraycopy(rgbData, 0, padded, 0, rgbData.length);
                rgbData = padded;
            }
            height = rgbData.length / scanlength;
        }
        // The format argument passed to IntBitmap is one higher when processAlpha is set.
        Bitmap bitmap = new IntBitmap(rgbData, width, height, 
                                      (processAlpha?1:0) + 0x305, 
                                      -1, 0);

        synchronized (GRAPHICS_LOCK) {
            getClippedPen().drawBitmap(x, y, bitmap, 
                                       src_left, src_top, 
                                       src_right, src_bottom);
        }
    }

    /**
     * Allocates the lock and both Rect objects that setPen fills, and starts the color at opaque
     * black.
     */
    private final void initFields()
    {
        GRAPHICS_LOCK = new Object();
        mColor = 0xff000000;
        mOriginalClip = new Rect();
        mCurrentClip = new Rect();
    }
    
    Graphics()
    {
        initFields();
    }
    
    Graphics(Pen dangerPen)
    {
        initFields();
        setPen(dangerPen);
    }
    
}
