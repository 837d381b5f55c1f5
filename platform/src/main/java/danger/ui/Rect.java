package danger.ui;

/**
 * An integer-based rectangle.  Note that the coordinate system is
 * "flipped", so y grows downwards, as you might expect
 * from a "screen" coordinate space.
 */
public class Rect {
    /**
     * Fields are public and unchecked. Per contains, left and top lie inside the rectangle while
     * right and bottom lie just outside, so the width is right - left.
     */
    public int top;
    public int right;
    public int bottom;
    public int left;
    
    /**
     * Shortcut to make a new rectangle from a position and a size
     */
    static public Rect newXYWH(int inLeft, int inTop, int inWidth, int inHeight) {
        // Example: newXYWH(10, 20, 30, 40) gives right 40 and bottom 60.
        return new Rect(inLeft, inTop, inLeft+inWidth, inTop+inHeight);
    }

    /**
     * Translate the rectangle.
     * @param inX the amount to translate horizontally
     * @param inY the amount to translate vertically
     */
    public final void translate(int inX, int inY) {
        left += inX;
        right += inX;
        top += inY;
        bottom += inY;
    }
    
    /** Translate the rectangle by the point's offset */
    public final void translate(Point inP) {
        left += inP.h;
        right += inP.h;
        top += inP.v;
        bottom += inP.v;
    }
    
    /** Set this rect to base translated by deltaX and deltaY */
    public final void translate(Rect base, int deltaX, int deltaY) {
        left = base.left + deltaX;
        top = base.top + deltaY;
        right = base.right + deltaX;
        bottom = base.bottom + deltaY;
    }

    /** Grow this rectangle to bound both this and the passed rect */
    public final void union(Rect r) {
        // An empty receiver takes r's edges outright, so its old position does not stretch the
        // result. An empty r changes nothing.
        if (isEmpty()) {
            left=r.left;
            top=r.top;
            right=r.right;
            bottom=r.bottom;
        } else if (!r.isEmpty()) {
            if (r.left < left)
                left = r.left;
            if (r.right > right)
                right = r.right;
            if (r.top < top)
                top = r.top;
            if (r.bottom > bottom)
                bottom = r.bottom;
        }
    }

    /**
     * Perform an integer clip between two rectangles, put the result
     * of the clipping in this rectangle. The result might be an empty
     * rectangle.
     * @param thisRect The rectangle that is to be clipped
     * @param thatRect The rectangle to clip against
     * @return this rectangle
     */
    public final Rect clip(Rect thisRect, Rect thatRect) {
        // Unlike intersection, a disjoint pair is not normalized. The result can have left >
        // right, and isEmpty is then true.
        if (thisRect.left < thatRect.left)
            left = thatRect.left;
        else
            left = thisRect.left;
        if (thisRect.right > thatRect.right)
            right = thatRect.right;
        else
            right = thisRect.right;
        if (thisRect.top < thatRect.top)
            top = thatRect.top;
        else
            top = thisRect.top;
        if (thisRect.bottom > thatRect.bottom)
            bottom = thatRect.bottom;
        else
            bottom = thisRect.bottom;

        return this;
    }

    /**
     * Like clip, but the result is shifted by -deltaX and -deltaY. This is
     * used in situations where the origin of thisRect is different
     * than thatRect.
     */
    public final Rect clipAdjust(Rect thisRect, Rect thatRect, int deltaX, int deltaY) {
        // Example: thisRect left 5, thatRect left 0 and deltaX 5 give left 0.
        if (thisRect.left < thatRect.left)
            left = thatRect.left - deltaX;
        else
            left = thisRect.left - deltaX;
        if (thisRect.right > thatRect.right)
            right = thatRect.right - deltaX;
        else
            right = thisRect.right - deltaX;
        if (thisRect.top < thatRect.top)
            top = thatRect.top - deltaY;
        else
            top = thisRect.top - deltaY;
        if (thisRect.bottom > thatRect.bottom)
            bottom = thatRect.bottom - deltaY;
        else
            bottom = thisRect.bottom - deltaY;

        return this;
    }

    /**
     * Move the rect to the specified x and y, maintaining the same width/height
     */
    public final void setPosition(int x, int y) {
        // right must move first because it uses the old left. Example: left 10, right 30 and
        // setPosition(0, y) give right 20, left 0.
        right += x-left;
        left = x;
        bottom += y-top;
        top = y;
    }

    /** Set the rectangle's size (left and top unaffected) */
    public final void setSize(int width, int height) {
        // Negative sizes are stored as given and make the rect empty.
        bottom = top + height;
        right = left + width;
    }

    /** Set the rectangle to the passed value */
    public final void setTo(Rect inRect) {
        setTo(inRect.left, inRect.top, inRect.right, inRect.bottom);
    }

    /** Set the rectangle to the passed value */
    public final void setTo(int inLeft, int inTop, int inRight, int inBottom) {
        this.left = inLeft;
        this.top = inTop;
        this.right = inRight;
        this.bottom = inBottom;
    }

    /** Inset this rect by this x and y amount */
    public final void inset(int deltax, int deltay) {
        // Positive deltas shrink the rect and negative ones grow it. Example: left 0, right 10 and
        // inset(2, 0) give 2..8.
        left += deltax;
        right -= deltax;
        top += deltay;
        bottom -= deltay;
    }

    /** Inset this rect by this non-directional amount */
    public final void inset(int delta) {
        left += delta;
        right -= delta;
        top += delta;
        bottom -= delta;
    }
    
    /** Accessor */
    public final int getWidth() { 
        return right - left; 
    }
    
    /** Accessor */
    public final int getHeight() { 
        return bottom - top; 
    }
    
    /** 
     * Does this rectangle contain this point? 
     * Rectangle is inclusive on top and left, but exclusive on bottom
     * and right.
     */
    public final boolean contains(int x, int y) {
        return (x >= left && x < right && y >= top && y < bottom);
    }

    /** Vector version of contains */
    public final boolean contains(Point p) {
        return contains(p.h, p.v);
    }
    
    /** Does this rectangle contain this rectangle? */
    public final boolean contains(Rect r) {
        // Edges may coincide, so a rect contains itself.
        if (r.left < left) 
            return false;
        if (r.top < top) 
            return false;
        if (r.right > right) 
            return false;
        if (r.bottom > bottom) 
            return false;
        return true;
    }
    
    /** Does this rectangle intersect with a rectangle? */
    public final boolean intersects(Rect rect) {
        return intersects(rect.left, rect.top, rect.right, rect.bottom);
    }

    /** Does this rectangle intersect with this rectangle? */
    public final boolean intersects(int inLeft, int inTop, int inRight, int inBottom) {
        // Touching edges do not count: right 10 against inLeft 10 means no overlap.
        if (top >= inBottom) return false;
        if (bottom <= inTop) return false;
        if (left >= inRight) return false;
        if (right <= inLeft) return false;
        return true;
    }

    /**
     * Place the intersection of this rectangle with the passed
     * rectangle in the passed result rectangle.
     * @param inR the rect to do the intersection with
     * @param outResult the result of the intersection operation
     * @return the outResult, for convenience
     */
    public final Rect intersection(Rect inR, Rect outResult) {
        // outResult may be this or inR, since each field is read before it is written and no field
        // depends on another.
        if (left > inR.left)
            outResult.left = left;
        else
            outResult.left = inR.left;
        if (top > inR.top)
            outResult.top = top;
        else
            outResult.top = inR.top;
        if (right < inR.right)
            outResult.right = right;
        else
            outResult.right = inR.right;
        if (bottom < inR.bottom)
            outResult.bottom = bottom;
        else
            outResult.bottom = inR.bottom;
        // Every empty overlap collapses to all zeros, so it reads back as one and the same zero
        // rect.
        if (outResult.left >= outResult.right || outResult.top >= outResult.bottom)
            outResult.left = outResult.top = outResult.right = outResult.bottom = 0;

        return outResult;
    }

    /** Is this rectangle empty (less than 1 unit in either direction?) */
    public final boolean isEmpty() {
        if (left >= right) return true;
        if (top >= bottom) return true;
        return false;
    }

    /** Are these two rects equivalent? */
    public final boolean equals(Rect r) {
        // This overload is chosen when the static type is Rect. It compares the same four edges as
        // equals(Object).
        if (this == r) return true;
        if (r == null) return false;
        
        return (left == r.left && right == r.right &&
                top == r.top && bottom == r.bottom);
    }
    
    /** Are these two rects equivalent? */
    @Override
    public final boolean equals(Object rhs) {
        if (this == rhs) return true;
        if (!(rhs instanceof Rect)) return false;
        
        Rect r = (Rect) rhs;
        
        return (left == r.left && right == r.right &&
                top == r.top && bottom == r.bottom);
    }
    
    public final int hashCode() {
        // Uses the same four edges as equals, so equal rects hash alike.
        int result = 17;
        result = 37 * result + left;
        result = 37 * result + right;
        result = 37 * result + top;
        result = 37 * result + bottom;
        return result;
    }

    /** Make a human-readable version of the rect */
    public String toString() {
        StringBuffer bfr = new StringBuffer();
        bfr.append("<rect (").append(left);
        bfr.append(',').append(top).append(") -> (");
        bfr.append(right).append(',').append(bottom);
        bfr.append(")>");
        return bfr.toString();
    }

    /** Make a copy of a rect */
    public Rect(Rect r) {
        super();
        top = r.top; bottom = r.bottom; 
        left = r.left; right = r.right;
    }

    /** Make a zero rect */
    public Rect() { 
        // All four edges are zero from the default field values.
        super(); 
    }

    /** Make a rect with the upper corner at the origin */
    public Rect(int width, int height) { 
        super(); 
        left=top=0; 
        right=width; bottom=height; 
    }

    /** Make a rect with all components provided */
    public Rect(int inLeft, int inTop, int inRight, int inBottom) {
        super();
        left = inLeft;
        top = inTop;
        right = inRight;
        bottom = inBottom;
    }

}
