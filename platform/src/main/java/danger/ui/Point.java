package danger.ui;

/**
 * An integer point.  Like {@link Rect}, the coordinate system is "flipped":
 * h grows to the right and v grows downwards.
 */
public class Point {
    /** Horizontal coordinate. Public and unchecked, like Rect's edges. */
    public int h;
    /** Vertical coordinate. */
    public int v;

    /** Makes the point (0, 0). */
    public Point() {
    }

    /** Makes the point (inH, inV). */
    public Point(int inH, int inV) {
        h = inH;
        v = inV;
    }

    /** Makes a copy of p. */
    public Point(Point p) {
        this(p.h, p.v);
    }

    /** Moves the point by (inDeltaH, inDeltaV). */
    public final void translate(int inDeltaH, int inDeltaV) {
        h += inDeltaH;
        v += inDeltaV;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Point)) {
            return false;
        }
        Point p = (Point) o;
        return p.h == h && p.v == v;
    }

    public int hashCode() {
        return (h << 16) ^ v;
    }

    public String toString() {
        return "(" + h + "," + v + ")";
    }
}
