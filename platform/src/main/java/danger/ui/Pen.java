package danger.ui;

import danger.util.ArrayUtils;
import danger.util.StringUtils;
import danger.util.StringWrapper;

import java.lang.ref.WeakReference;

/**
 *  An abstract class for rendering operations.
 *  A sub-class of Pen is passed to View<code>#paint</code> implementations.
 */

public abstract class Pen
{
    /**
     *  Draw a single point
     */
    public abstract void
    drawPoint
        (int x,
         int y);

    public abstract void
    drawLine
        (int x1,
         int y1,
         int x2,
         int y2);

    public abstract void
    drawRect
        (int left,
         int top,
         int right,
         int bottom);

    public abstract void
    fillRect
        (int left,
         int top,
         int right,
         int bottom);

    public abstract void
    drawOval
        (int left,
         int top,
         int right,
         int bottom);

    public abstract void
    drawArc
        (int left,
         int top,
         int right,
         int bottom,
         int startAngle,
         int arcAngle);

    public void
    drawArc
        (Rect bounds,
         int  startAngle,
         int  arcAngle)
    {
        drawArc(bounds.left, bounds.top, bounds.right, bounds.bottom,
                startAngle, arcAngle);
    }

    public abstract void
    fillArc
        (int left,
         int top,
         int right,
         int bottom,
         int startAngle,
         int arcAngle);

    public void
    fillArc
        (Rect bounds,
         int  startAngle,
         int  arcAngle)
    {
        fillArc(bounds.left, bounds.top, bounds.right, bounds.bottom,
                startAngle, arcAngle);
    }

    public abstract void
    fillOval
        (int left,
         int top,
         int right,
         int bottom);

    public abstract int
    drawChar
        (int x,
         int y,
         char c);

    /** Draws the text in the String.
     */
    public abstract int
    drawText
        (int x,
         int y,
         String text);

    /**
     *  Draws the text in the CharSequence.
     */
    public int
    drawText
        (int          x,
         int          y,
         CharSequence str)
    {
        return drawText(x, y, str, 0, str.length());
    }

    /**
     *  Draws the specified number of characters from the specified String.
     *  @param beginIndex always relative to the beginning of the string.
     */
    public int
    drawText
        (int     x,
         int     y,
         String  str,
         int     beginIndex,
         int     length)
    {
        // beginIndex + length is the end index, so the range must lie inside str or substring
        // throws.
        return drawText(x, y, str.substring(beginIndex, beginIndex + length));
    }

    /**
     *  Draws the substring in the CharSequence.<p>
     *  <em>Implementation Notes:</em> The default implementation can draw
     *  either Strings or StringWrappers directly.  If the CharSequence is
     *  some other kind of class the implementation creates (and caches, if
     *  possible) a temporary array of characters and draws those characters.
     *  Subclasses are encouraged to overload this function if there is an
     *  efficient way to draw a CharSequence directly.
     *  @param beginIndex always relative to the beginning of the string.
     */
    public int
    drawText
        (int          x,
         int          y,
         CharSequence str,
         int          beginIndex,
         int          length)
    {
        if (str instanceof String) {
            return drawText(x, y, (String)str, beginIndex, length);
        } else if (str instanceof StringWrapper) {
            // StringWrapper goes through toString and then the String overload.
            return drawText(x, y, str.toString(), beginIndex, length);
        } else {
            // Reuses one shared scratch array across calls, held weakly so the collector can
            // reclaim it between draws.
            char[] temp = null;
            WeakReference ref;
            synchronized (sBufLock) {
                ref = sBufTemp;
                if (null != ref) temp = (char[])ref.get();
                // Reuse only if the cached array holds at least length chars; otherwise allocate a
                // larger one at the ideal size.
                if (null == temp || temp.length < length) {
                    temp = new char[ArrayUtils.idealCharArrayLength(length)];
                    ref = new WeakReference(temp);
                }
                // Clearing the slot while the array is in use makes another thread arriving now
                // allocate its own array instead of writing into this one.
                sBufTemp = null;
            }
            StringUtils.getChars(str, beginIndex, beginIndex + length, temp, 0);
            int ret = drawText(x, y, temp, 0, length);
            synchronized (sBufLock) {
                // Put the array back after drawing; a newly allocated larger array replaces the
                // smaller one.
                sBufTemp = ref;
            }
            return ret;
        }
    }

    /**
     *  Draws the specified number of characters from a byte array.
     *  @param offset index in the byte array of the first character to be drawn.
     *  @param length Number of characters to draw, starting at offset.
     */
    public int
    drawText
        (int  x,
         int  y,
         byte data[],
         int  offset,
         int  length)
    {
        // The bytes are decoded with the platform default charset.
        return(drawText(x, y, new String(data, offset, length)));
    }

    /**
     *  Draws the substring in the char array.
     *  @param offset index in the char array of the first character to be drawn.
     *  @param length number of characters to draw, starting at offset.
     */
    public int
    drawText
        (int    x,
         int    y,
         char   data[],
         int    offset,
         int    length)
    {
        return(drawText(x, y, new String(data, offset, length)));
    }

    /**
     *  <em>Implementation Notes:</em> All non-native Pen classes must implement this operation.
     */
    public abstract void
    drawBitmap
        (int    x,
         int    y,
         Bitmap bitmap);

    /**
     *  Draws a sub-bitmap within <b>bitmap</b> whose boundary is defined by arguments <b>left</b>,
     *  <b>top</b>, <b>width</b> and <b>height</b>
     *
     *  <em>Implementation Notes:</em> All non-native Pen classes must implement this operation.
     *
     *  @param left x coordinate of upper left corner of sub-bitmap to draw
     *  @param top y coordinate of upper left corner of sub-bitmap to draw
     *  @param width width of the drawn image
     *  @param height height of the drawn image
     */
    public abstract void
    drawBitmap
        (int    x,
         int    y,
         Bitmap bitmap,
         int    left,
         int    top,
         int    width,
         int    height);

    /**
     *  Draws the specified rectange of bitmap.
     */
    public void drawBitmap(int x, int y, Bitmap bm, Rect r) {
        drawBitmap(x, y, bm, r.left, r.top, r.right - r.left, r.bottom - r.top);
    }

    /**
     *  Draws a bitmap with transparency.
     */
    public abstract void
    drawBitmap
        (int     x,
         int     y,
         Bitmap  bitmap,
         boolean transparency);

    /**
     * Draw a bitmap with the given alpha (0 -> 255) weight.
     *
     * @param inBitmap Bitmap to be drawn
     * @param weight blending weight (0 -> 255)
     */
    public void
    drawBitmap
        (int    x,
         int    y,
         Bitmap inBitmap,
         int    weight)
    {
        // the default implementation draws nothing
    }

    /**
     * Draw a bitmap blending between two bitmaps.
     *
     * @param x x position to draw
     * @param y y position to draw
     * @param bm1 Bitmap 1 to blend
     * @param a1 alpha weighting for Bitmap 1 (0 -> 255); a1 and a2 must sum to 0xFF
     * @param bm2 Bitmap 2 to blend
     * @param a2 alpha weighting for Bitmap 2 (0 -> 255)
     */
    public void
    drawBitmap
        (int x, int y, Bitmap bm1, int a1, Bitmap bm2, int a2) {
        // Blending requires equal sizes; the check runs before any drawing.
        if ((bm1.getWidth() != bm2.getWidth()) ||
            (bm1.getHeight() != bm2.getHeight()))
        {
            throw new IllegalArgumentException("cannot blend different size bitmaps");
        }
        // sanitize alpha
        if (a1 > 255)
            a1 = 255;
        else if (a1 < 0)
            a1 = 0;
        // Each alpha is clamped to 0..255 before the sum is checked, so a1 = 300 and a2 = -5
        // become 255 and 0 and pass.
        if (a2 > 255)
            a2 = 255;
        else if (a2 < 0)
            a2 = 0;
        // validate alphas sum
        if ((a1 + a2) != 255)
            throw new IllegalArgumentException("alpha values do not sum to 0xFF");
        // draw the bitmap
        drawBitmap(x, y, bm1);
        // bm1 is drawn opaque and bm2 over it with weight a2; a1 is only validated. The base
        // weighted drawBitmap draws nothing, so only bm1 appears unless a subclass overrides it.
        drawBitmap(x, y, bm2, a2);
    }

    /**
     *  Draws a rounded rectangle.
     *  @param arcWidth   width of the arc used to round the corner
     *  @param arcHeight  height of the arc used to round the corner
     */
    public abstract void
    drawRoundRect
        (int left,
         int top,
         int right,
         int bottom,
         int arcWidth,
         int arcHeight);

    /**
     *  Fills a rounded rectangle.
     *  @param arcWidth   width of the arc used to round the corner
     *  @param arcHeight  height of the arc used to round the corner
     */
    public abstract void
    fillRoundRect
        (int left,
         int top,
         int right,
         int bottom,
         int arcWidth,
         int arcHeight);

    public void
    drawRect
        (Rect r)
    {
        drawRect(r.left, r.top, r.right, r.bottom);
    }

    public void
    drawPoint
        (Point p)
    {
        drawPoint(p.h, p.v);
    }

    public void
    fillRect
        (Rect r)
    {
        fillRect(r.left, r.top, r.right, r.bottom);
    }

    public void
    drawOval
        (Rect r)
    {
        drawOval(r.left, r.top, r.right, r.bottom);
    }

    public void
    fillOval
        (Rect r)
    {
        fillOval(r.left, r.top, r.right, r.bottom);
    }

    public void
    drawRoundRect
        (Rect r,
         int  arcWidth,
         int  arcHeight)
    {
        drawRoundRect(r.left, r.top, r.right, r.bottom, arcWidth, arcHeight);
    }

    public void
    fillRoundRect
        (Rect r,
         int  arcWidth,
         int  arcHeight)
    {
        fillRoundRect(r.left, r.top, r.right, r.bottom, arcWidth, arcHeight);
    }

    public abstract void
    drawTriangle
        (int x1,
         int y1,
         int x2,
         int y2,
         int x3,
         int y3);

    public abstract void
    fillTriangle
        (int x1,
         int y1,
         int x2,
         int y2,
         int x3,
         int y3);

    public abstract void
    drawPoly
        (int x[],
         int y[]);

    public abstract void
    fillPoly
        (int x[],
         int y[]);

    /**
     *  fillTexturedPoly fill a polygon with a texture
     */
    public abstract void
    fillTexturedPoly
        (Bitmap bitmap,
         int x[],
         int y[],
         int u[],
         int v[]);

    public abstract void
    fillTexturedPoly
        (Bitmap bitmap,
         int x[],
         int y[],
         int u[],
         int v[],
         int topLeftX,
         int topLeftY);

    /**
     *  Offsets the pen's origin.
     */
    public abstract void
    offset
        (int dx,
         int dy);

    public abstract Rect
    getClipGlobal(Rect logicalClip);

    public abstract Rect
    getClip(Rect localClip);

    public Rect
    getClipGlobal() {
        return getClipGlobal(RectCache.uninitialized());
    }

    public Rect
    getClip() {
        return getClip(RectCache.uninitialized());
    }

    /**
     *  Set the pen color including its alpha channel.
     */
    public abstract void
    setColorAlpha
        (int packedColor);

    /**
     *  Set the pen color.
     */
    public void
    setColor
        (int packedColor)
    {
        // The alpha byte is forced to 0xFF, so 0x00336699 is set as 0xFF336699.
        int opaquePackedColor = packedColor | 0xFF000000;
        setColorAlpha(opaquePackedColor);
    }

    /**
     *  Set the pen color with r,g,b in [0..255]
     */
    public void
    setColor
        (int r,
         int g,
         int b)
    {
        // Each component is masked to 8 bits, so 256 wraps to 0; r=255, g=128, b=0 packs to
        // 0xFFFF8000.
        setColor(0xFF000000 |
                 (r & 0xFF) << 16 |
                 (g & 0xFF) << 8 |
                 b & 0xFF);
    }

    /**
     *  Set the pen color with r,g,b,a in [0..255]
     */
    public void
    setColor
        (int r,
         int g,
         int b,
         int a)
    {
        setColorAlpha((a & 0xFF) << 24 |
                 (r & 0xFF) << 16 |
                 (g & 0xFF) << 8 |
                 b & 0xFF);
    }

    public void
    setColor
        (Color c)
    {
        setColor(c.toPacked());
    }

    public abstract int
    getColor();

    /** Set the text outline color.
     */
    public abstract void
    setTextOutlineColor
        (int packedColor);

    /**
     *  Set the text outline color with r,g,b in [0..255]
     */
    public void
    setTextOutlineColor
        (int r,
         int g, int b)
    {
        setTextOutlineColor(0xFF000000 |
                            (r & 0xFF) << 16 |
                            (g & 0xFF) << 8 |
                            b & 0xFF);
    }

    public void
    setTextOutlineColor
        (Color c)
    {
        setTextOutlineColor(c.toPacked());
    }

    /**
     *  Get the text outline color.
     */
    public abstract int
    getTextOutlineColor();

    public abstract void
    setFont
        (Font font);

    public abstract Font getFont();

    public abstract void
    setSize
        (int width,
         int height);

    public abstract void
    setClipGlobal
        (int left,
         int top,
         int right,
         int bottom);

    /**
     *  Return whether the pen clip is empty
     */
    public boolean
    isClipEmpty
        ()
    {
        // The base class never reports an empty clip; subclasses that track clipping override
        // this.
        return false;
    }

    public void
    setClip
        (int l,
         int t,
         int r,
         int b)
    {
        // Local clip edges become global by adding the pen origin; with origin (10,20),
        // setClip(0,0,5,5) sets (10,20,15,25).
        int left = getLeft();
        int top = getTop();
        setClipGlobal(l + left, t + top, r + left, b + top);
    }

    /**
     * Return the top origin of this pen.
     */
    public abstract int
    getTop
        ();

    /**
     *  Return the left origin of this pen.
     */
    public abstract int
    getLeft
        ();

    /**
     *  return a clone of this pen
     */
    public abstract Pen
    clonePen
        ();

    /**
     *  return visible rect of the pen in global coordinates in the rect parameter.
     */
    public abstract void
    getVisibleRect
        (Rect rect);

    public abstract int
    getVisibleTop();

    public abstract int
    getVisibleBottom();

    /**
     *  Set drawing mode to use dashed line rendering.
     */
    public abstract void
    setDashed
        (boolean dashed);

    /**
     * Is drawing mode using dashed line rendering enabled?
     */
    public abstract boolean
    isDashed
        ();

    /**
     *  Sets this pen's properties to be identical to a source pen.  Used internally
     *  by pushing and popping.
     */
    protected abstract void
    copy
        (Pen source);

    /**
     *  Saves the current state of the pen on a LIFO stack.  pop() will
     *  restore the currently active saved state.
     */
    public void
    push
        ()
    {
        Pen p;

        // The saved state reuses a node from the free list when one exists and clones the pen only
        // when the list is empty.
        if (freelist == null) {
            p = clonePen();
            // A fresh clone must not share this pen's free list.
            p.freelist = null;
        } else {
            p = freelist;
            p.copy(this);
            // Detach the reused node from the free list before it joins the state stack.
            freelist = p.freelist;
            p.freelist = null;
        }

        // Each saved state links to the one saved before it, forming a LIFO chain.
        p.statestack = statestack;

        statestack = p;
    }

    /**
     *  Restores the most recently saved Pen state.  @see push()
     */
    public void
    pop
        ()
    {
        // An empty statestack shows up as a NullPointerException.
        try {
            Pen p;

            p = statestack;
            // With an empty stack p is null, and dereferencing it at the latest on the next line
            // throws, which is reported as a UIException.
            copy(p);
            statestack = p.statestack;
            p.statestack = null;
            // The popped node goes onto the free list for the next push.
            p.freelist = freelist;
            freelist = p;
        } catch (NullPointerException ex) {
            throw(new UIException("Pen.Pop(): empty statestack"));
        }
    }

    public int
    maxStack()
    {
        // Nodes are created only when the free list is empty, so with nothing pushed this count
        // equals the deepest nesting reached; states dropped by popAll are not counted.
        int i = 0;
        for (Pen p = freelist; p != null; ++i, p = p.freelist)
            ;

        return i;
    }

    public void
    popAll()
    {
        Pen p = null;

        // Walks to the oldest saved state, which holds the pen as it was before the first push.
        while (statestack != null) {
            p = statestack;
            statestack = p.statestack;
        }

        // The discarded states are not returned to the free list.
        statestack = null;
        // An empty stack leaves the pen unchanged.
        if (p != null)
            copy(p);
    }

    private static final Object sBufLock = new Object();
    /**
     * Shared by all pens; read and written only under sBufLock.
     */
    private static WeakReference sBufTemp;

    /**
     * States are linked through this field on the free list and through statestack on the
     * saved-state stack, never both at once.
     */
    private Pen freelist;  /* The head of this pen's list of reusable states */
    private Pen statestack;

}
