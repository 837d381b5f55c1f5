/*
 * Reads whole files into byte arrays and builds slash-separated paths, with helpers that turn the
 * bytes into a bitmap, text or a tone. load throws on I/O errors, while loadDontThrow turns any
 * Throwable into null. Every other loader goes through loadDontThrow, so a missing or unreadable
 * file gives null instead of an exception.
 */
package danger.internal.theme;

import danger.audio.Tone;
import danger.audio.ToneGallery;
import danger.ui.Bitmap;
import danger.ui.ImageCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Static utility class for manipulating data from Java's java.io classes.
 * This is an implementation class with no constructor; all methods are static.
 * 
 * @hide
 */

public final class FileUtils
{
    public static final byte [] load(String path) throws FileNotFoundException, IOException {
        byte bytes[] = null;
        File f = new File(path);
        // The buffer is sized from the file length at the time of the call, cast to int.
        bytes = new byte[(int) f.length()];
        int offset = 0;
        FileInputStream fis = new FileInputStream(f);
        try {
            int read = fis.read(bytes, offset, bytes.length);
            // Reads continue until the stream ends or the buffer is full. For a 1000-byte file
            // read as 600 and then 400, offset+read reaches 1000 and the loop stops. If the stream
            // ends early, the rest of the array stays zero.
            while (read != -1 && offset + read < bytes.length) {
                offset += read;
                read = fis.read(bytes, offset, bytes.length - offset);
            }
        } finally {
            // The stream is closed even when a read throws, and the exception still reaches the
            // caller.
            fis.close();
        }
        return bytes;
    }

    public static final byte []  loadDontThrow(String path) {
        try {
            return (FileUtils.load(path));
        } catch (Throwable t) {
           return null;
        }
    }
    
    public static final String loadToString(String path) {
        byte[] b = FileUtils.loadDontThrow(path);
        if (b != null)
            return new String(b);
        return null;
    }
    
    public static final String makePath (String path, String filename)
    {
        // makePath("themes", "bg.png") gives "themes/bg.png". No slashes are trimmed, so "themes/"
        // gives "themes//bg.png".
        return new StringBuffer().append(path).append('/').append(filename).toString();
    }
    
    public static final String makePath (String path,
                                         String filename,
                                         String subdir)
    {
        StringBuffer sb = new StringBuffer();
        // The segments are joined in argument order, so ("a", "b", "c") gives "a/b/c".
        return sb.append(path).append('/').append(filename).append('/').append(subdir).toString();
    }
    
    public static final String makePath (String basePath,
                                         String nextSegment,
                                         String nextNext, 
                                         String finalSegment)
    {
        StringBuffer sb = new StringBuffer();
        return sb.append(basePath).append('/').append(nextSegment).append('/').append(nextNext).append('/').append(finalSegment).toString();
    }

    public static final Bitmap loadBitmap (String path)
    {
        byte[] data;
        Bitmap bm = null;
        data = FileUtils.loadDontThrow(path);
        if (data != null) {
            bm = ImageCodec.decodeImage(data);
        }
        return bm;
    }
    
    public static final String loadTextFile (String path)
    {
        byte[] data;
        String s = null;
        data = FileUtils.loadDontThrow(path);
        if (data != null) {
            s = new String(data);
        }
        return s;
    }
    
    
    public static final Tone loadSound (String path)
    {
        byte[] data = FileUtils.loadDontThrow(path);
        Tone t = null;
        if (data != null)
        {
            // Each call gets a fresh ID from ToneGallery, so loading the same file twice gives two
            // tones with different IDs. The other arguments are fixed.
            t = new Tone(data, ToneGallery.generateResourceID(), false, false, 5, 90, 1, 4, "open!", "##UI");
        }
        return t;
    }
    
    
    /**
     * The private constructor stops instantiation, since every member is static.
     */
    private FileUtils()
    {
    }
}
