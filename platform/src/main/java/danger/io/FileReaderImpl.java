package danger.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The platform's access to plain files, installed with FileReader.installImpl (the simulator
 * installs SimFileReaderImpl). Failures give null or are logged; they are not thrown.
 */
public abstract class FileReaderImpl {

    /**
     * Opens the file path/file for reading, or returns null.
     */
    abstract InputStream read(String path, String file);

    /**
     * Replaces the content of path/file with bytes.
     */
    abstract void write(byte[] bytes, String path, String file);

    /**
     * Writes bytes to a stream that openFile returned.
     */
    public abstract void write(byte[] bytes, OutputStream s);

    /**
     * Creates or truncates path/file and returns a stream to it, or null.
     */
    public abstract OutputStream openFile(String path, String file);

    public abstract void closeFile(OutputStream s);
}
