package danger.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * The body of an object that is handed to its application as a stream. ObjectInputStream writes
 * the bytes into the buffer as they arrive; for streamable classes the stream is dispatched first,
 * so the application reads while the rest still arrives, and a read waits for more bytes. When the
 * connection breaks first, the stream is marked truncated and reads past the received part fail.
 */
public class ProgressiveInputStream extends InputStream {

    private final byte[] mBytes;
    private int          mWriteOffset;
    private int          mReadOffset;
    private int          mMark;
    private boolean      mTruncated;
    private int          mDataType;
    private int          mDataVersion;

    public ProgressiveInputStream(int size) {
        mBytes = new byte[size];
    }

    /** the size of the whole body */
    public int getSize() {
        return mBytes.length;
    }

    /** the buffer that the body is written into */
    byte[] getBytes() {
        return mBytes;
    }

    /** the number of bytes received so far */
    public synchronized int getWriteOffset() {
        return mWriteOffset;
    }

    synchronized void setWriteOffset(int offset) {
        mWriteOffset = offset;
        notifyAll();
    }

    /** the class ID of the object */
    public int getDataType() {
        return mDataType;
    }

    void setDataType(int type) {
        mDataType = type;
    }

    /** the class version of the object */
    public int getDataVersion() {
        return mDataVersion;
    }

    void setDataVersion(int version) {
        mDataVersion = version;
    }

    synchronized void setIsTruncated(boolean truncated) {
        mTruncated = truncated;
        notifyAll();
    }

    /**
     * Waits until a byte past the read position arrived; false at the end of the body.
     */
    private boolean waitForData() throws IOException {
        while (mReadOffset >= mWriteOffset) {
            if (mReadOffset >= mBytes.length) {
                return false;
            }
            if (mTruncated) {
                throw new IOException("stream truncated after " + mWriteOffset + " of "
                                      + mBytes.length + " bytes");
            }
            try {
                wait();
            } catch (InterruptedException e) {
                throw new java.io.InterruptedIOException();
            }
        }
        return true;
    }

    public synchronized int read() throws IOException {
        if (!waitForData()) {
            return -1;
        }
        return mBytes[mReadOffset++] & 0xFF;
    }

    public synchronized int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (!waitForData()) {
            return -1;
        }
        int n = mWriteOffset - mReadOffset;
        if (n > len) {
            n = len;
        }
        System.arraycopy(mBytes, mReadOffset, b, off, n);
        mReadOffset += n;
        return n;
    }

    public synchronized long skip(long n) throws IOException {
        long left = n;
        while (left > 0 && waitForData()) {
            int step = mWriteOffset - mReadOffset;
            if (step > left) {
                step = (int) left;
            }
            mReadOffset += step;
            left -= step;
        }
        return n - left;
    }

    public synchronized int available() {
        return mWriteOffset - mReadOffset;
    }

    public boolean markSupported() {
        return true;
    }

    public synchronized void mark(int readlimit) {
        mMark = mReadOffset;
    }

    public synchronized void reset() {
        mReadOffset = mMark;
    }
}
