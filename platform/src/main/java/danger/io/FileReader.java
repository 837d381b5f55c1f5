package danger.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static access to plain files through the installed FileReaderImpl.
 */
public class FileReader {

    private static FileReaderImpl sImpl;

    public static void installImpl(FileReaderImpl impl) {
        sImpl = impl;
    }

    /**
     * Opens path/file for reading; null when it cannot be opened or no implementation is
     * installed.
     */
    public static InputStream read(String path, String file) {
        return (sImpl == null) ? null : sImpl.read(path, file);
    }

    /**
     * Replaces the content of path/file with bytes.
     */
    public static void write(byte[] bytes, String path, String file) {
        if (sImpl != null) {
            sImpl.write(bytes, path, file);
        }
    }

    public static OutputStream openFile(String path, String file) {
        return (sImpl == null) ? null : sImpl.openFile(path, file);
    }

    public static void write(byte[] bytes, OutputStream s) {
        if (sImpl != null) {
            sImpl.write(bytes, s);
        }
    }

    public static void closeFile(OutputStream s) {
        if (sImpl != null) {
            sImpl.closeFile(s);
        }
    }

    private FileReader() {}
}
