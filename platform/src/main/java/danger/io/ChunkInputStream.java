package danger.io;

import danger.util.NETDEBUG;

import java.io.IOException;
import java.io.InputStream;

/**
 * Limits reading to the body of one object, whose length the frame header gave, so that a Storable
 * that reads too little or too much cannot throw the stream out of step: check() and recover()
 * skip what the object left unread, and a read past the end throws SizeMismatchException.
 */
class ChunkInputStream extends InputStream {

    private final InputStream mStream;
    private final int         mLength;
    private final int         mClassID;
    private int               mRead;
    private boolean           mPacketTracing;

    ChunkInputStream(InputStream stream, int length, int classID) {
        mStream = stream;
        mLength = length;
        mClassID = classID;
    }

    void enablePacketTracing(boolean enable) {
        mPacketTracing = enable;
    }

    public int read() throws IOException {
        if (mRead >= mLength) {
            throw new SizeMismatchException("class ID " + mClassID + " read past its body of "
                                            + mLength + " bytes");
        }
        int b = mStream.read();
        if (b < 0) {
            throw new IOException("End of stream");
        }
        mRead++;
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        int left = mLength - mRead;
        if (left <= 0) {
            throw new SizeMismatchException("class ID " + mClassID + " read past its body of "
                                            + mLength + " bytes");
        }
        int got = mStream.read(b, off, (len < left) ? len : left);
        if (got < 0) {
            throw new IOException("End of stream");
        }
        mRead += got;
        return got;
    }

    public int available() throws IOException {
        int left = mLength - mRead;
        int avail = mStream.available();
        return (avail < left) ? avail : left;
    }

    /**
     * Skips the rest of the body.
     */
    void recover() throws IOException {
        int left = mLength - mRead;
        if (mPacketTracing && left > 0) {
            NETDEBUG.p("(ois)   skipping " + left + " unread bytes of class ID " + mClassID);
        }
        while (mRead < mLength) {
            int n = mStream.read();
            if (n < 0) {
                throw new IOException("End of stream");
            }
            mRead++;
        }
    }

    /**
     * Called when the object is read: skips what it left unread. An object that read part of its
     * body but not all of it throws SizeMismatchException after that, with the stream at the next
     * object; a body that was not read at all (no object was made for it) is skipped quietly.
     */
    void check() throws IOException {
        int read = mRead;
        recover();
        if (read != 0 && read != mLength) {
            throw new SizeMismatchException("class ID " + mClassID + " read " + read + " of "
                                            + mLength + " bytes");
        }
    }
}
