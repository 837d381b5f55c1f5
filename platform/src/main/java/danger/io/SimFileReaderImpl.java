/*
 * Maps file reads, writes, opens and closes onto java.io streams, resolving each file name against
 * a directory built from the path string. Failures end in a null result or are swallowed, so
 * callers must null-check what read and openFile return. Both of those hand back an open stream
 * that the caller owns, and output opened here is closed through closeFile.
 */
package danger.io;

import danger.util.DEBUG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File access for the simulator through java.io. Failures are logged or ignored, never thrown.
 */
public class SimFileReaderImpl extends FileReaderImpl {

    /**
     * Returns null when the file cannot be opened.
     */
    InputStream read(String path, String file) {
        FileInputStream fis = null;
        File dir = new File(path);
        try {
            // Opening throws FileNotFoundException, an IOException, when the file is missing, so
            // fis stays null.
            fis = new FileInputStream(new File(dir, file));
        } catch (IOException e) {
            DEBUG.p("SimFileReaderImpl.read: failed to read file, path = " + path + ", file = " + file);
        }
        return fis;
    }

    /**
     * Replaces any existing content of the file.
     */
    void write(byte[] bytes, String path, String file) {
        FileOutputStream fos = null;
        File dir = new File(path);
        try {
            File theFile = new File( dir, file );
            fos = new FileOutputStream( theFile );
            fos.write( bytes );
            fos.close();
        } catch (IOException e) {
            DEBUG.p("SimFileReaderImpl.write: failed to write to file, path = " + path + ", file = " + file);
        } finally {
            // fos is still null only if opening failed, so this closes just a stream that was
            // actually opened, including after a failed write.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * IOExceptions are ignored.
     */
    public void write(byte[] bytes, OutputStream s) {
        try {
            // A caller cannot tell when the write failed.
            s.write(bytes);
        } catch (IOException e) {
        }
    }

    /**
     * Returns null on failure. An existing file is truncated.
     */
    public OutputStream openFile(String path, String file) {
        FileOutputStream fos = null;
        try {
            File dir = new File(path);
            File theFile = new File( dir, file );
            fos = new FileOutputStream(theFile);
        } catch (IOException e) {
            DEBUG.p("SimFileReaderImpl.openFile: failed to open file, path=" + path + ", file=" + file);
        }
        return fos;
    }

    /**
     * s must not be null, since a NullPointerException is not caught.
     */
    public void closeFile(OutputStream s) {
        try {
            s.close();
        } catch (IOException e) {
        }
    }
}
