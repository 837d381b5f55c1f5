/*
 * JPEG encoding, decoding, rotation and size queries for the simulator, built on javax.imageio.
 * The byte-array methods wrap the caller's array in a ByteArrayInputStream or
 * ByteArrayOutputStream, and the FileInputStream and FileOutputStream methods cast their streams
 * to the plain stream types; most of both sets then reach the same private stream implementations
 * at the bottom. The byte-array methods catch IOException, print it and return 0 or null, while
 * the file methods let it propagate. Encoding paints the Bitmap onto an RGB BufferedImage and
 * writes it at an explicit quality, and decoding reads a BufferedImage and can shrink it by 2, 4
 * or 8 toward a thumbnail size.
 */
package danger.ui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

public class SimJPEGCodecImpl extends JPEGCodecImpl {

        // byte array entry points
        
        int encode(Bitmap pixels, byte dst[], int quality) {
        
                // Same as the five-argument form, with no thumbnail bitmap and no date string.
                return encode(pixels, null, null, dst, quality);
        }
        
        /**
         * Encodes into a growable buffer first, because the output size is unknown until writing
         * ends, then copies the result into dst and returns the byte count. dst must hold the
         * whole result or System.arraycopy throws, and that exception is not caught here; an
         * IOException instead yields 0.
         */
        int encode(Bitmap pixels, Bitmap thumbPixels, String dateTime, byte dst[], int quality) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                        encode(pixels, thumbPixels, out, quality);
                } catch (IOException e) {
                        System.err.println("SimJPEGCodecImpl.encode() caught exception!");
                        e.printStackTrace();
                        return 0;
                }
                
                byte[] encoded = out.toByteArray();
                System.arraycopy(encoded, 0, dst, 0, encoded.length);
                return encoded.length;
        }
        
        Bitmap decode(byte src[], int offset, int length) {
        
                // Colour space 773 with both thumbnail bounds at -1 makes the private decode
                // return the decoded bitmap as is, with no scaling or colour-space conversion.
                return decode(src, offset, length, 773, -1, -1);
        }
        
        /**
         * The stream covers only length bytes starting at offset, so the JPEG need not begin at
         * the start of the array.
         */
        Bitmap decode(byte src[], int offset, int length, int colorSpace, int thumbWidth, int thumbHeight) {
                // creates an input stream from the byte array
                ByteArrayInputStream in = new ByteArrayInputStream(src, offset, length);
                try {
                        return decode(in, colorSpace, thumbWidth, thumbHeight);
                } catch (IOException e) {
                        System.err.println("SimJPEGCodecImpl.decode() caught io exception!");
                        e.printStackTrace();
                        return null;
                }
        }
        
        Bitmap decodeThumbnail(byte src[], int offset, int length, int maxWidth, int maxHeight) {
                // creates an input stream from the byte array
                ByteArrayInputStream in = new ByteArrayInputStream(src, offset, length);
                try {
                        return decodeThumbnail(in, maxWidth, maxHeight);
                } catch (IOException e) {
                        System.err.println("SimJPEGCodecImpl.decodeThumbnail() caught io exception!");
                        e.printStackTrace();
                        return null;
                }
        }
        
        Date getDateTime(byte src[], int offset, int length) {
                // creates an input stream from the byte array
                ByteArrayInputStream in = new ByteArrayInputStream(src, offset, length);
                try {
                        return getDateTime(in);
                } catch (IOException e) {
                        System.err.println("SimJPEGCodecImpl.decodeDateTime() caught io exception!");
                        e.printStackTrace();
                        return null;
                }
        }
        
        /**
         * Decodes, rotates through Bitmap.rotateBy and re-encodes into dst at a fixed quality of
         * 95, returning the encoded length. It returns 0 when decoding gives null, which the
         * three-argument decode does after an IOException.
         */
        int rotate(byte src[], int offset, int length, byte dst[], int rotation) {
                /* decode the jpeg to a bitmap */
                Bitmap bitmap = decode(src, offset, length);
                if (bitmap == null) {
                        return 0;
                }
                
                /* rotate the bitmap */
                bitmap = bitmap.rotateBy(rotation);
                
                /* re-encode the jpeg */
                return encode(bitmap, dst, 95);
        }
        
        /**
         * Copies length bytes from src at offset to the start of dst and returns length.
         */
        int setThumbnail(byte src[], int offset, int length, byte dst[], Bitmap thumbnail, int quality) {
                System.arraycopy(src, offset, dst, 0, length);
                return length;
        }
        
        /**
         * Reads only the size of the JPEG in the given slice; an IOException is printed and yields
         * null.
         */
        Rect getDimensions(byte src[], int offset, int length) {
                ByteArrayInputStream in = new ByteArrayInputStream(src, offset, length);
                try {
                        return getDimensions(in);
                } catch (IOException e) {
                        System.err.println("SimJPEGCodecImpl.getDimensions() caught io exception!");
                        e.printStackTrace();
                        return null;
                }
        }
        
        
        // file entry points
        
        void encode(Bitmap pixels, FileOutputStream out, int quality) throws IOException {
        
                // Delegates with no thumbnail and no date.
                encode(pixels, null, null, out, quality);
        }
        
        void encode(Bitmap pixels, Bitmap thumbPixels, String dateTime, FileOutputStream out, int quality) throws IOException {
        
                // With out still typed as FileOutputStream, the only four-argument encode is the
                // private OutputStream one, so no cast is needed here, unlike the decode and
                // rotate forwards below.
                encode(pixels, thumbPixels, out, quality);
        }
        
        Bitmap decode(FileInputStream in) throws IOException {
        
                return decode(in, 773, -1, -1);
        }
        
        Bitmap decode(FileInputStream in, int colorSpace, int thumbWidth, int thumbHeight) throws IOException {
                
                // The cast to InputStream is what selects the private overload; without it the
                // call would resolve to this same public method and recurse until the stack
                // overflowed.
                return decode((InputStream) in, colorSpace, thumbWidth, thumbHeight);
        }
        
        Bitmap decodeThumbnail(FileInputStream in, int maxWidth, int maxHeight) throws IOException {
        
                return decodeThumbnail((InputStream) in, maxWidth, maxHeight);
        }
        
        Date getDateTime(FileInputStream in) throws IOException {
        
                return getDateTime((InputStream) in);
        }
        
        void rotate(FileInputStream in, FileOutputStream out, int rotation) throws IOException {
                
                // Both casts steer overload resolution to the private stream version, as in the
                // decode forward above.
                rotate((InputStream) in, (OutputStream) out, rotation);
        }
        
        void setThumbnail(FileInputStream in, FileOutputStream out, Bitmap thumbnail, int quality) throws IOException {
                
                setThumbnail((InputStream) in, (OutputStream) out, thumbnail, quality);
        }
        
        Rect getDimensions(FileInputStream in) throws IOException {
        
                return getDimensions((InputStream) in);
        }
        
        
        // private implementations
        
        private void encode(Bitmap pixels, Bitmap thumbPixels, OutputStream out, int quality) throws IOException {
                
                // first paint pixels to a buffered image
                BufferedImage bImage = new BufferedImage(pixels.getWidth(), pixels.getHeight(), BufferedImage.TYPE_INT_RGB);
                // SimPen draws the Bitmap through the image's Graphics2D, leaving an opaque
                // raster, since TYPE_INT_RGB has no alpha channel.
                SimPen pen = new SimPen((Graphics2D) bImage.getGraphics(), 0, 0);
                pen.drawBitmap(0, 0, pixels);
                
                // now pass image to jpeg encoder
                Iterator iter = ImageIO.getImageWritersByFormatName("jpeg");
                // Takes the first JPEG writer ImageIO has registered; if there is none, next()
                // throws NoSuchElementException.
                ImageWriter writer = (ImageWriter) iter.next();
                ImageWriteParam param = writer.getDefaultWriteParam();
                
                // use the given quality (as a percent)
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                // The 0 to 100 quality maps onto ImageIO's 0.0 to 1.0 scale, so the fixed 95 used
                // by rotate becomes 0.95f. A quality outside 0 to 100 gives a coefficient that
                // setCompressionQuality rejects with IllegalArgumentException.
                float coef = ((float) quality) / 100.0f;
                param.setCompressionQuality(coef);
                
                // write to the stream
                ImageOutputStream ios = ImageIO.createImageOutputStream(out);
                // The finally block disposes the writer and closes the image output stream whether
                // or not the write succeeds.
                try {
                        writer.setOutput(ios);
                        writer.write(null, new IIOImage(bImage, null, null), param);
                } finally {
                        writer.dispose();
                        ios.close();
                }
        }
        
        /**
         * Reads the whole image and copies its pixels into a bitmap in colour space 773. If a
         * thumbnail bound is given or another colour space is asked for, it then builds a smaller
         * or converted copy.
         */
        private Bitmap decode(InputStream in, int colorSpace, int thumbWidth, int thumbHeight) throws IOException {
                // first decode the input stream to a java image
                BufferedImage bImage = ImageIO.read(in);
                
                // get the width and height
                int imgWidth = bImage.getWidth();
                int imgHeight = bImage.getHeight();
                                
                // grab the rgb data from the image into an int array
                int rgb[] = bImage.getRGB(0, 0, imgWidth, imgHeight, null, 0, imgWidth);
                
                // create a bitmap from the data
                Bitmap bitmap = null;
                // rgb holds one ARGB int per pixel in row-major order with scansize imgWidth, so
                // pixel (x, y) sits at y * imgWidth + x. The full-size bitmap always starts in
                // colour space 773, whatever colorSpace the caller wants; any conversion happens
                // in the copy below.
                bitmap = new IntBitmap(rgb, imgWidth, imgHeight, 773, -1, 0);
                
                // determine the scale factor
                int scale = 1; // start at 1 by default ie no scale
                
                // if we are supposed to thumb bound the width
                if (thumbWidth > 0 && thumbHeight > 0) {
                        // test for the thumb bounding this width
                        if (thumbWidth <= (imgWidth / 8) && thumbHeight <= (imgHeight / 8)) {
                                // Picks the largest of 8, 4 and 2 whose reduced image still covers
                                // the thumbnail bounds in both directions, using integer division.
                                // For a 640x480 JPEG with bounds 80x60, 640/8 = 80 and 480/8 = 60
                                // both fit, so scale is 8 and the result is 80x60. With bounds
                                // 100x60, 100 exceeds 80 but fits 640/4 = 160, so scale is 4 and
                                // the result is 160x120.
                                scale = 8;
                        } else if (thumbWidth <= (imgWidth / 4) && thumbHeight <= (imgHeight / 4)) {
                                scale = 4;
                        } else if (thumbWidth <= (imgWidth / 2) && thumbHeight <= (imgHeight / 2)) {
                                scale = 2;
                        }
                }
                
                // do we need to scale or convert, or is the original sufficient
                if (scale == 1 && colorSpace == 773) {
                        // no so just return the bitmap
                        return bitmap;
                }
                
                // otherwise we need to create a scaled pixmap so do so
                Bitmap scaledMap = new Bitmap(null, imgWidth / scale, imgHeight / scale, colorSpace, -1, 0);
                // The new bitmap measures the image dimensions divided by scale, again with
                // integer division, and has the requested colour space; copyScaled fills it from
                // the full-size bitmap. With scale 1 and a colour space other than 773, the size
                // stays the same and only the colour space changes.
                scaledMap.copyScaled(bitmap);
                                
                // return the scaled bitmap
                return scaledMap;
        }
        
        private Bitmap decodeThumbnail(InputStream in, int maxWidth, int maxHeight) throws IOException {
                return null;
        }
        
        private Date getDateTime(InputStream in) throws IOException {
                return null;
        }
        
        /**
         * Unlike the byte-array rotate, a failed decode here ends in an exception rather than a 0
         * return; the re-encode also uses quality 95.
         */
        private void rotate(InputStream in, OutputStream out, int rotation) throws IOException {
                /* decode the jpeg to a bitmap */
                Bitmap bitmap = decode(in, 773, -1, -1);
                
                /* rotate the bitmap */
                bitmap = bitmap.rotateBy(rotation);
                
                /* re-encode the jpeg */
                encode(bitmap, null, out, 95);
        }
        
        private void setThumbnail(InputStream in, OutputStream out, Bitmap thumbnail, int quality) throws IOException {
                int r;
                // Copies the stream one byte at a time until read() returns -1, leaving the data
                // unchanged.
                while ((r = in.read()) != -1) {
                        out.write(r);
                }
        }
        
        /**
         * Gets the width and height of image index 0 through an ImageReader rather than
         * ImageIO.read, so no BufferedImage is built.
         */
        private Rect getDimensions(InputStream in) throws IOException {
                Iterator iter = ImageIO.getImageReadersByFormatName("jpeg");
                // Takes the first registered JPEG reader; if there is none, next() throws
                // NoSuchElementException.
                ImageReader reader = (ImageReader) iter.next();
                
                ImageInputStream iis = ImageIO.createImageInputStream(in);
                try {
                        reader.setInput(iis);
                        
                        /* create the return rect */
                        Rect dimRect = new Rect(reader.getWidth(0), reader.getHeight(0));
                        
                        return dimRect;
                } finally {
                        // The reader and the stream are released even when a size query throws,
                        // and after the return value has been computed.
                        reader.dispose();
                        iis.close();
                }
        }
        
}
