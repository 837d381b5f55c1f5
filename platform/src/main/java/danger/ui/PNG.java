package danger.ui;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Reads a PNG image for the PNG codec: the header fields describe the
 * bitmap the image becomes, and, given a pixel array, the image's pixels
 * are decoded into it. Images are decoded to 32-bit ARGB (one byte each of
 * alpha, red, green and blue per pixel, see {@link ColorSpace#RGB32_ARGB}),
 * which keeps the PNG's transparency, so no palette or transparent color is
 * used.
 */
public class PNG {
    private static final byte[] SIGNATURE = { (byte) 137, 80, 78, 71, 13, 10, 26, 10 };

    /** Size in pixels. */
    public int width;
    public int height;
    /** Bytes per row of the decoded pixels. */
    public int stride;
    /** The color space of the decoded pixels. */
    public int colorspace;
    /** The transparent color, -1 for none. */
    public int transparent;
    /** The palette format (Bitmap.PALETTE_ flags), PALETTE_NONE for none. */
    public int paletteType;
    /** The number of palette entries. */
    public int paletteSize;

    /**
     * Reads the PNG header of the length bytes at offset in data, and with
     * a non-null pixels array also decodes the pixels into it (at least
     * stride * height bytes).
     * @throws IOException if the data is no PNG that can be read
     */
    public PNG(byte[] data, int offset, int length, byte[] pixels) throws IOException {
        readHeader(data, offset, length);
        colorspace = ColorSpace.RGB32_ARGB;
        stride = width * 4;
        transparent = -1;
        paletteType = Bitmap.PALETTE_NONE;
        paletteSize = 0;
        if (pixels != null) {
            decodePixels(data, offset, length, pixels);
        }
    }

    /** Checks the signature and reads the size from the IHDR chunk, which comes first. */
    private void readHeader(byte[] data, int offset, int length) throws IOException {
        if (length < 24) {
            throw new IOException("PNG too short");
        }
        for (int i = 0; i < SIGNATURE.length; i++) {
            if (data[offset + i] != SIGNATURE[i]) {
                throw new IOException("not a PNG");
            }
        }
        if (data[offset + 12] != 'I' || data[offset + 13] != 'H'
                || data[offset + 14] != 'D' || data[offset + 15] != 'R') {
            throw new IOException("PNG has no IHDR chunk");
        }
        width = readInt(data, offset + 16);
        height = readInt(data, offset + 20);
        if (width <= 0 || height <= 0) {
            throw new IOException("bad PNG size " + width + "x" + height);
        }
    }

    private void decodePixels(byte[] data, int offset, int length, byte[] pixels)
        throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data, offset, length));
        if (image == null) {
            throw new IOException("PNG can't be decoded");
        }
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            image.getRGB(0, y, width, 1, row, 0, width);
            int pos = y * stride;
            for (int x = 0; x < width; x++) {
                int argb = row[x];
                pixels[pos++] = (byte) (argb >>> 24);
                pixels[pos++] = (byte) (argb >> 16);
                pixels[pos++] = (byte) (argb >> 8);
                pixels[pos++] = (byte) argb;
            }
        }
    }

    /** A big-endian int, as PNG stores them. */
    private static int readInt(byte[] data, int pos) {
        return ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16)
            | ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
    }
}
