/*
 * Loads Java resources from a ResourceDatabase by absolute path into byte arrays and turns them
 * into a PNG bitmap, a tone or a string. load opens the stream, loadFromStream drains it, and load
 * closes it once the stream was found. Each public helper returns null when the resource is
 * missing or reading fails.
 */
package danger.internal.theme;

import danger.app.ResourceDatabase;
import danger.audio.Tone;
import danger.audio.ToneGallery;
import danger.ui.Bitmap;
import danger.ui.ImageCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static utility class for loading Java resources from a ResourceDatabase.
 * This is an implementation class with no constructor; all methods are static.
 */

public final class JavaResourceUtils
{
    public static final Bitmap loadBitmap (ResourceDatabase db, String path)
    {
        byte[] data;
        Bitmap bm = null;
        data = JavaResourceUtils.load(db, path);
        if (data != null)
        {
            // Uses the PNG decoder, where FileUtils.loadBitmap uses the general
            // ImageCodec.decodeImage.
            bm = ImageCodec.decodePNG(data);
        }
        return bm;
    }
    public static final Tone loadSound (ResourceDatabase db, String path)
    {
        byte[] data = JavaResourceUtils.load(db, path);
        if (data == null)
        {
            return null;
        }
        // Built with the same fixed arguments as FileUtils.loadSound, with a new resource ID on
        // each call.
        return new Tone(data, ToneGallery.generateResourceID(), false, false, 5, 90, 1, 4, "open!", "##UI");
    }
    public static final String loadTextFile (ResourceDatabase db, String path)
    {
        byte[] data = JavaResourceUtils.load(db, path);
        if (data == null)
        {
            return null;
        }
        return new String(data);
    }
    
    /**
     * Reads a raw InputStream to its end and returns the bytes,
     * or null if reading failed.
     */
    private static final byte[]
    loadFromStream(InputStream physStream)
    {
        try
        {
            byte buf[] = new byte[512];
            int y = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len;
            // Reads in 512-byte chunks until read returns a negative value. A zero-length read
            // writes nothing and the loop goes on.
            while ((len = physStream.read(buf)) >= 0)
            {
                baos.write(buf, 0, len);
            }
            return baos.toByteArray();
        }
        catch (IOException ex)
        {
            // On an IOException any bytes read so far are dropped and null is returned.
            System.out.println("Launcher: Caught eggception reading file stream " + ex);
            return null;
        }
    }
    
    public static final byte []  load(ResourceDatabase db, String path)
    {
        // A resource that is not found gives a null stream, so this returns null with nothing to
        // close.
        InputStream physStream = db.findAbsoluteJavaResource(path);
        if (physStream == null)
        {
            return null;
        }
        try
        {
            return loadFromStream(physStream);
        }
        finally
        {
            // Errors from close are ignored, so they never replace the bytes already returned from
            // the try block.
            try
            {
                physStream.close();
            }
            catch (IOException ex)
            {
            }
        }
    }
    
    public static final String loadToString(ResourceDatabase db, String path)
    {
        byte[] b = JavaResourceUtils.load(db, path);
        if (b != null)
            return new String(b);
        return null;
    }
    
    /**
     * The private constructor stops instantiation, since every member is static.
     */
    private JavaResourceUtils()
    {
    }
}
