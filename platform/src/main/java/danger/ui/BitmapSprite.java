package danger.ui;

/**
 * A bitmap that moves: it is drawn centered on its position, and each
 * {@link #advance()} moves it by its velocity. Position and velocity are
 * kept in 16:16 fixed point, so a sprite can move by fractions of a pixel
 * per step.
 */
public class BitmapSprite {
    private Bitmap mBitmap;
    /** Position of the bitmap's center, 16:16 fixed point. */
    private int mX;
    private int mY;
    /** Movement per step, 16:16 fixed point. */
    private int mVelocityX;
    private int mVelocityY;

    public BitmapSprite() {
    }

    /** The bitmap drawn; null draws nothing. */
    public void setBitmap(Bitmap inBitmap) {
        mBitmap = inBitmap;
    }

    /** Centers the sprite on the point p (whole pixels). */
    public void setPosition(Point p) {
        mX = p.h << 16;
        mY = p.v << 16;
    }

    /** Sets the movement per step, in 16:16 fixed point pixels. */
    public void setVelocity(int inVelocityX, int inVelocityY) {
        mVelocityX = inVelocityX;
        mVelocityY = inVelocityY;
    }

    /** Moves the sprite one step. */
    public void advance() {
        mX += mVelocityX;
        mY += mVelocityY;
    }

    public void paint(Pen p) {
        if (mBitmap == null) {
            return;
        }
        int x = (mX >> 16) - mBitmap.getWidth() / 2;
        int y = (mY >> 16) - mBitmap.getHeight() / 2;
        p.drawBitmap(x, y, mBitmap);
    }
}
