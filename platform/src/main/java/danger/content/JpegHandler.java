/*
 * Recognises JPEG files and reads their pixel size for the store. getMimeType first tries the
 * extension through the base class, then falls back to sniffing the first two bytes, which is why
 * hasExtendedDetection is true. getPrecacheProperties checks the same two bytes, then walks the
 * segment markers until it reaches a frame header and returns width and height from it. Any
 * malformed or truncated file yields an empty property array rather than an exception.
 */
package danger.content;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Handles JPEG images, found by extension or by their content (a file that starts with the JPEG
 * start-of-image marker). The width and height are read from the frame header.
 */
class JpegHandler extends FileHandler
{
    private static final String JPEG_TYPE = "image/jpeg";

    /**
     * Entries must stay lower-case, because the base getMimeType lower-cases the path's extension
     * before comparing.
     */
    private static final String[] EXTENSIONS = { "jpg", "jpeg", "jpe" };
    private static final String[] MIME_TYPES = { JPEG_TYPE };
    private static final int[] PROPERTY_IDS = { FileProperty.ID_WIDTH, FileProperty.ID_HEIGHT };

    public String[] getSupportedExtensions()
    {
        return EXTENSIONS;
    }

    public String[] getSupportedMimeTypes()
    {
        return MIME_TYPES;
    }

    public boolean hasExtendedDetection()
    {
        return true;
    }

    public String getMimeType(String path)
    {
        // The base class returns the first supported mime type, which is this same JPEG_TYPE.
        if (super.getMimeType(path) != null){
            return JPEG_TYPE;
        }

        // no JPEG extension: look at the content
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // The && evaluates left to right, so the second byte is read only after a 0xFF; an
            // empty file reads -1 and gives null.
            return (in.read() == 0xFF && in.read() == 0xD8) ? JPEG_TYPE : null;
        } catch (IOException ex){
            // A missing or unreadable file is treated as not JPEG.
            return null;
        } finally {
            close(in);
        }
    }

    public int[] getSupportedPropertyIDs()
    {
        return PROPERTY_IDS;
    }

    public FileProperty[] getPrecacheProperties(String path)
    {
        InputStream in = null;

        try {
            in = new BufferedInputStream(new FileInputStream(path));

            // A file named .jpg that lacks the marker gets no properties.
            if (in.read() != 0xFF || in.read() != 0xD8){
                return new FileProperty[0];
            }

            // walk the segments up to a start-of-frame marker
            while (true){
                int b = in.read();
                if (b < 0){
                    return new FileProperty[0];
                }
                // Any byte that is not 0xFF is passed over until the next possible marker.
                if (b != 0xFF){
                    continue;
                }

                int marker = in.read();
                // Extra 0xFF fill bytes may come before the marker code.
                while (marker == 0xFF){
                    marker = in.read();
                }
                if (marker < 0 || marker == 0xD9 || marker == 0xDA){
                    // end of image or start of scan before any frame header
                    return new FileProperty[0];
                }
                if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)){
                    // markers without a length
                    continue;
                }

                int length = readShort(in);
                // The length counts its own two bytes, so a segment with length 16 has 14 payload
                // bytes, which are skipped below.
                if (length < 2){
                    return new FileProperty[0];
                }

                // 0xC4, 0xC8 and 0xCC fall inside this range but are not frame headers.
                boolean frame = marker >= 0xC0 && marker <= 0xCF
                    && marker != 0xC4 && marker != 0xC8 && marker != 0xCC;

                if (frame){
                    in.read(); // sample precision
                    // The frame header stores height before width.
                    int height = readShort(in);
                    int width = readShort(in);
                    return new FileProperty[] {
                        new FileProperty(FileProperty.ID_WIDTH, width),
                        new FileProperty(FileProperty.ID_HEIGHT, height)
                    };
                }

                skipFully(in, length - 2);
            }
        } catch (IOException ex){
            ContentManager.log.error("unable to read " + path + ": " + ex);
            return new FileProperty[0];
        } finally {
            close(in);
        }
    }

    private static int readShort(InputStream in) throws IOException
    {
        int hi = in.read();
        int lo = in.read();
        if (hi < 0 || lo < 0){
            throw new IOException("unexpected end of file");
        }
        // Big-endian: hi 0x01, lo 0x40 gives 320.
        return (hi << 8) | lo;
    }

    private static void skipFully(InputStream in, long n) throws IOException
    {
        while (n > 0){
            long skipped = in.skip(n);
            // skip may return 0 before end of file, so reading one byte tells a stalled skip from
            // a truncated file.
            if (skipped <= 0){
                if (in.read() < 0){
                    throw new IOException("unexpected end of file");
                }
                skipped = 1;
            }
            n -= skipped;
        }
    }

    /**
     * Close failures are ignored because the result has already been decided.
     */
    private static void close(InputStream in)
    {
        if (in != null){
            try {
                in.close();
            } catch (IOException ex){
            }
        }
    }
}
