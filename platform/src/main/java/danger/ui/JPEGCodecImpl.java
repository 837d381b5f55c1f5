package danger.ui;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * The JPEG coder that {@link ImageCodec} hands its JPEG work to; the
 * platform installs one with {@link ImageCodec#installJPEGImpl}. Sizes and
 * counts are in bytes; a quality is 0 to 100, a rotation in degrees
 * clockwise. The byte-array methods that write return the number of bytes
 * written, or 0 when they fail.
 */
public abstract class JPEGCodecImpl {
    /** Encodes the bitmap into dst. */
    abstract int encode(Bitmap pixels, byte[] dst, int quality);

    /** Encodes the bitmap with a thumbnail and a date/time comment into dst. */
    abstract int encode(Bitmap pixels, Bitmap thumbPixels, String dateTime, byte[] dst, int quality);

    abstract void encode(Bitmap pixels, FileOutputStream out, int quality) throws IOException;

    abstract void encode(Bitmap pixels, Bitmap thumbPixels, String dateTime, FileOutputStream out,
                         int quality) throws IOException;

    abstract Bitmap decode(byte[] src, int offset, int length);

    /**
     * Decodes into the given color space; with size hints other than -1 the
     * image may be scaled down towards that size.
     */
    abstract Bitmap decode(byte[] src, int offset, int length, int colorSpace, int widthHint,
                           int heightHint);

    abstract Bitmap decode(FileInputStream in) throws IOException;

    abstract Bitmap decode(FileInputStream in, int colorSpace, int widthHint, int heightHint)
        throws IOException;

    /** A picture of the image no bigger than the given size. */
    abstract Bitmap decodeThumbnail(byte[] src, int offset, int length, int maxWidth, int maxHeight);

    abstract Bitmap decodeThumbnail(FileInputStream in, int maxWidth, int maxHeight)
        throws IOException;

    /** When the picture was taken, or null if the file doesn't say. */
    abstract Date getDateTime(byte[] src, int offset, int length);

    abstract Date getDateTime(FileInputStream in) throws IOException;

    /** Writes the image turned by the given degrees into dst. */
    abstract int rotate(byte[] src, int offset, int length, byte[] dst, int rotation);

    abstract void rotate(FileInputStream in, FileOutputStream out, int rotation) throws IOException;

    /** Writes the image with the given thumbnail into dst. */
    abstract int setThumbnail(byte[] src, int offset, int length, byte[] dst, Bitmap thumbnail,
                              int quality);

    abstract void setThumbnail(FileInputStream in, FileOutputStream out, Bitmap thumbnail,
                               int quality) throws IOException;

    /** The image's size, as a rectangle at (0, 0). */
    abstract Rect getDimensions(byte[] src, int offset, int length);

    abstract Rect getDimensions(FileInputStream in) throws IOException;
}
