package danger.ui;

/**
 * The PNG decoder that {@link ImageCodec} hands its PNG work to; the
 * platform installs one with {@link ImageCodec#installPNGImpl}. A decoder
 * works in two steps: {@link #allocate} reads the image's header into an
 * empty bitmap (size, stride, color space, transparent color and palette)
 * and says how many bytes its pixels and palette take, and then
 * {@link #decode(byte[], int, int, Bitmap)} fills a pixel array of that
 * size.
 */
public abstract class PNGCodecImpl {
    /**
     * Sets up bitmap's header from the PNG.
     * @return the bytes the pixels and palette need, or 0 if the data is no
     *         PNG it can read
     */
    abstract int allocate(byte[] data, int offset, int length, Bitmap bitmap);

    /** Decodes the PNG's pixels (and palette) into bitmap's byte array. */
    abstract void decode(byte[] data, int offset, int length, Bitmap bitmap);

    /** Decodes a PNG; null if it can't be read. */
    Bitmap decode(byte[] data, int offset, int length) {
        Bitmap bitmap = new Bitmap(null, 0, 0, ColorSpace.RGB32_ARGB, -1, Bitmap.PALETTE_NONE);
        int size = allocate(data, offset, length, bitmap);
        if (size <= 0) {
            return null;
        }
        bitmap.mPixels = new byte[size];
        decode(data, offset, length, bitmap);
        return bitmap;
    }
}
